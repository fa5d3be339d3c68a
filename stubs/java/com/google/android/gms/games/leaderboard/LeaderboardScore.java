// Stand-in for a Play Games leaderboard score (the Play services SDK is not available here).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
	private final Player mScoreHolder;
	private final long mRawScore;
	final long mTimestamp;

	LeaderboardScore(Player scoreHolder, long rawScore, long timestamp)
	{
		mScoreHolder = scoreHolder;
		mRawScore = rawScore;
		mTimestamp = timestamp;
	}

	public Player getScoreHolder()
	{
		return mScoreHolder;
	}

	public long getRawScore()
	{
		return mRawScore;
	}
}
