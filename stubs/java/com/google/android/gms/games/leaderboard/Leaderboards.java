// Stand-in for the Play Games leaderboards API (the Play services SDK is not available here):
// every score submitted or seeded with score(...) is kept with its time; a load ranks each
// player's best within the time span, among the player and the friends for the social collection.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class Leaderboards
{
	public static class LoadScoresResult implements Result
	{
		private final LeaderboardScoreBuffer mScores;

		LoadScoresResult(LeaderboardScoreBuffer scores)
		{
			mScores = scores;
		}

		@Override
		public Status getStatus()
		{
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public LeaderboardScoreBuffer getScores()
		{
			return mScores;
		}
	}

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final HashMap<String, ArrayList<LeaderboardScore>> sBoards = new HashMap<String, ArrayList<LeaderboardScore>>();
	private static final HashSet<String> sFriends = new HashSet<String>();

	/** Seeds another player's score, made daysAgo days ago; friend puts the player in the social collection. */
	public static void score(String leaderboardId, String playerId, String name, long value, int daysAgo, boolean friend)
	{
		board(leaderboardId).add(new LeaderboardScore(new Player(playerId, name, null), value, System.currentTimeMillis() - daysAgo * DAY));
		if (friend)
			sFriends.add(playerId);
	}

	private static ArrayList<LeaderboardScore> board(String leaderboardId)
	{
		ArrayList<LeaderboardScore> board = sBoards.get(leaderboardId);
		if (board == null)
			sBoards.put(leaderboardId, board = new ArrayList<LeaderboardScore>());
		return board;
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		board(leaderboardId).add(new LeaderboardScore(client.getPlayer(), score, System.currentTimeMillis()));
	}

	/** Up to maxResults scores, best first, with the player's in the middle when it has one. */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults)
	{
		long since = span == LeaderboardVariant.TIME_SPAN_DAILY ? System.currentTimeMillis() - DAY
				: span == LeaderboardVariant.TIME_SPAN_WEEKLY ? System.currentTimeMillis() - 7 * DAY : Long.MIN_VALUE;
		String me = client.getPlayer().getPlayerId();
		LinkedHashMap<String, LeaderboardScore> best = new LinkedHashMap<String, LeaderboardScore>();
		for (LeaderboardScore score : board(leaderboardId))
		{
			String id = score.getScoreHolder().getPlayerId();
			if (score.mTimestamp < since || (leaderboardCollection == LeaderboardVariant.COLLECTION_SOCIAL && !id.equals(me) && !sFriends.contains(id)))
				continue;
			if (!best.containsKey(id) || best.get(id).getRawScore() < score.getRawScore())
				best.put(id, score);
		}
		ArrayList<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>(best.values());
		Collections.sort(ranked, new Comparator<LeaderboardScore>()
		{
			@Override
			public int compare(LeaderboardScore a, LeaderboardScore b)
			{
				return Long.compare(b.getRawScore(), a.getRawScore());
			}
		});
		int from = best.containsKey(me) ? ranked.indexOf(best.get(me)) - maxResults / 2 : 0;
		from = Math.max(0, Math.min(from, ranked.size() - maxResults));
		ArrayList<LeaderboardScore> page = new ArrayList<LeaderboardScore>(ranked.subList(from, Math.min(ranked.size(), from + maxResults)));
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(new LeaderboardScoreBuffer(page)));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.LEADERBOARD").putExtra("leaderboard", leaderboardId);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.LEADERBOARDS");
	}
}
