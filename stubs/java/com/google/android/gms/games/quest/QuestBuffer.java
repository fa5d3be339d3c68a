// Stand-in for a Play Games quest list (the Play services SDK is not available here).
package com.google.android.gms.games.quest;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class QuestBuffer extends AbstractDataBuffer<Quest>
{
	QuestBuffer(List<Quest> quests)
	{
		super(quests);
	}
}
