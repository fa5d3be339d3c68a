// Stand-in for a Play Games achievement list (the Play services SDK is not available here).
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class AchievementBuffer extends AbstractDataBuffer<Achievement>
{
	AchievementBuffer(List<Achievement> achievements)
	{
		super(achievements);
	}
}
