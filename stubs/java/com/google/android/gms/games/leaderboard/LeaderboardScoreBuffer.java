// Stand-in for a Play Games score list (the Play services SDK is not available here).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore>
{
	LeaderboardScoreBuffer(List<LeaderboardScore> scores)
	{
		super(scores);
	}
}
