// Stand-in for the Play Games quest listener (the Play services SDK is not available here).
package com.google.android.gms.games.quest;

public interface QuestUpdateListener
{
	void onQuestCompleted(Quest quest);
}
