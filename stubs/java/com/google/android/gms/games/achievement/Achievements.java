// Stand-in for the Play Games achievements API (the Play services SDK is not available here):
// the server's achievements, seeded with add(...); unlocks and steps change them for later loads.
// unreachable(true) takes the server off the network: loads then fail.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Achievements
{
	public static class LoadAchievementsResult implements Result
	{
		private final int mStatusCode;
		private final AchievementBuffer mAchievements;

		LoadAchievementsResult(int statusCode, AchievementBuffer achievements)
		{
			mStatusCode = statusCode;
			mAchievements = achievements;
		}

		@Override
		public Status getStatus()
		{
			return new Status(mStatusCode);
		}

		public AchievementBuffer getAchievements()
		{
			return mAchievements;
		}
	}

	private static final LinkedHashMap<String, Achievement> sAchievements = new LinkedHashMap<String, Achievement>();
	private static boolean sUnreachable;

	/** Seeds an achievement, locked and at 0 steps; totalSteps 0 makes a standard one. */
	public static void add(String id, String name, int totalSteps)
	{
		sAchievements.put(id, new Achievement(id, name, totalSteps > 0 ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD, totalSteps));
	}

	public static void unreachable(boolean unreachable)
	{
		sUnreachable = unreachable;
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		if (sUnreachable)
			return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA, new AchievementBuffer(new ArrayList<Achievement>())));
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(GamesStatusCodes.STATUS_OK, new AchievementBuffer(new ArrayList<Achievement>(sAchievements.values()))));
	}

	public void unlock(GoogleApiClient client, String id)
	{
		Achievement achievement = sAchievements.get(id);
		if (achievement != null)
			achievement.mState = Achievement.STATE_UNLOCKED;
	}

	/** Steps only move up, to the total at most, which unlocks. */
	public void setSteps(GoogleApiClient client, String id, int numSteps)
	{
		Achievement achievement = sAchievements.get(id);
		if (achievement == null || achievement.getType() != Achievement.TYPE_INCREMENTAL)
			return;
		achievement.mCurrentSteps = Math.max(achievement.mCurrentSteps, Math.min(numSteps, achievement.getTotalSteps()));
		if (achievement.mCurrentSteps == achievement.getTotalSteps())
			achievement.mState = Achievement.STATE_UNLOCKED;
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.ACHIEVEMENTS");
	}
}
