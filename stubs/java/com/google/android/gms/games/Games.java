// Stand-in for the Play Games entry points (the Play services SDK is not available here): a
// game's server, plain and in memory; each API seeds its data with static calls.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.Requests;

public final class Games
{
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Players Players = new Players();
	public static final Quests Quests = new Quests();
	public static final Events Events = new Events();
	public static final Requests Requests = new Requests();

	/** Play Games draws its pop-ups itself; none are drawn here. */
	public static void setGravityForPopups(GoogleApiClient client, int gravity)
	{
	}
}
