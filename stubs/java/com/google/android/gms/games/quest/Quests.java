// Stand-in for the Play Games quests API (the Play services SDK is not available here): the
// server's quests, seeded with add(...), each with one milestone counting one event; events count
// for accepted quests, and a milestone reached completes its quest and tells the listener.
package com.google.android.gms.games.quest;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A concrete class with static, client-independent state, unlike the SDK's Quests interface; add,
 * find and onEvent exist only here.
 */
public class Quests
{
	public static final String EXTRA_QUEST = "quest";
	/**
	 * Selectors here are matched against quest states, so these three cover every state a seeded
	 * quest can reach.
	 */
	public static final int[] SELECT_ALL_QUESTS = { Quest.STATE_OPEN, Quest.STATE_ACCEPTED, Quest.STATE_COMPLETED };
	public static final int SORT_ORDER_ENDING_SOON_FIRST = 1;

	public static class LoadQuestsResult implements Result
	{
		private final QuestBuffer mQuests;

		LoadQuestsResult(QuestBuffer quests)
		{
			mQuests = quests;
		}

		@Override
		public Status getStatus()
		{
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public QuestBuffer getQuests()
		{
			return mQuests;
		}
	}

	public static class AcceptQuestResult implements Result
	{
		private final Status mStatus;
		private final Quest mQuest;

		AcceptQuestResult(int statusCode, Quest quest)
		{
			mStatus = new Status(statusCode);
			mQuest = quest;
		}

		@Override
		public Status getStatus()
		{
			return mStatus;
		}

		public Quest getQuest()
		{
			return mQuest;
		}
	}

	public static class ClaimMilestoneResult implements Result
	{
		private final Status mStatus;
		private final Quest mQuest;

		ClaimMilestoneResult(int statusCode, Quest quest)
		{
			mStatus = new Status(statusCode);
			mQuest = quest;
		}

		@Override
		public Status getStatus()
		{
			return mStatus;
		}

		public Quest getQuest()
		{
			return mQuest;
		}

		public Milestone getMilestone()
		{
			return mQuest == null ? null : mQuest.getCurrentMilestone();
		}
	}

	private static final LinkedHashMap<String, Quest> sQuests = new LinkedHashMap<String, Quest>();
	private static QuestUpdateListener sListener;

	/** Seeds an open quest whose milestone needs target counts of eventId ("null" URL: none). */
	public static void add(String questId, String name, String description, String iconUrl, String bannerUrl, String milestoneId, String eventId, long target)
	{
		sQuests.put(questId, new Quest(questId, name, description, iconUrl == null ? null : Uri.parse(iconUrl),
				bannerUrl == null ? null : Uri.parse(bannerUrl), new Milestone(milestoneId, eventId, target)));
	}

	public static Quest find(String questId)
	{
		return sQuests.get(questId);
	}

	/**
	 * Ignores sortOrder and forceReload and keeps seeding order; a selector listed twice adds the
	 * quest twice.
	 */
	public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload)
	{
		ArrayList<Quest> quests = new ArrayList<Quest>();
		for (Quest quest : sQuests.values())
			for (int state : questSelectors)
				if (quest.getState() == state)
					quests.add(quest);
		return new PendingResult<LoadQuestsResult>(new LoadQuestsResult(new QuestBuffer(quests)));
	}

	public PendingResult<AcceptQuestResult> accept(GoogleApiClient client, String questId)
	{
		Quest quest = sQuests.get(questId);
		// An unseeded id gets the same failure status as a quest already accepted or completed,
		// with a null quest.
		if (quest == null || quest.mState != Quest.STATE_OPEN)
			return new PendingResult<AcceptQuestResult>(new AcceptQuestResult(GamesStatusCodes.STATUS_QUEST_NO_LONGER_AVAILABLE, quest));
		quest.mState = Quest.STATE_ACCEPTED;
		return new PendingResult<AcceptQuestResult>(new AcceptQuestResult(GamesStatusCodes.STATUS_OK, quest));
	}

	public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId)
	{
		Quest quest = sQuests.get(questId);
		Milestone milestone = quest == null ? null : quest.getCurrentMilestone();
		if (milestone == null || !milestone.getMilestoneId().equals(milestoneId) || milestone.mState != Milestone.STATE_COMPLETED_NOT_CLAIMED)
			return new PendingResult<ClaimMilestoneResult>(new ClaimMilestoneResult(GamesStatusCodes.STATUS_MILESTONE_CLAIM_FAILED, quest));
		milestone.mState = Milestone.STATE_CLAIMED;
		return new PendingResult<ClaimMilestoneResult>(new ClaimMilestoneResult(GamesStatusCodes.STATUS_OK, quest));
	}

	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors)
	{
		return new Intent("com.google.android.gms.games.QUESTS");
	}

	public Intent getQuestIntent(GoogleApiClient client, String questId)
	{
		return new Intent("com.google.android.gms.games.QUEST").putExtra(EXTRA_QUEST, questId);
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener)
	{
		sListener = listener;
	}

	public void unregisterQuestUpdateListener(GoogleApiClient client)
	{
		sListener = null;
	}

	/** The server's side of an event increment (see Events). */
	public void onEvent(String eventId, int amount)
	{
		for (final Quest quest : sQuests.values())
		{
			Milestone milestone = quest.getCurrentMilestone();
			if (quest.mState != Quest.STATE_ACCEPTED || !milestone.getEventId().equals(eventId))
				continue;
			milestone.mCurrentProgress += amount;
			if (milestone.mCurrentProgress < milestone.getTargetProgress())
				continue;
			milestone.mState = Milestone.STATE_COMPLETED_NOT_CLAIMED;
			quest.mState = Quest.STATE_COMPLETED;
			// The callback uses the listener registered when the milestone was reached, and it
			// runs later on the main thread.
			final QuestUpdateListener listener = sListener;
			if (listener != null)
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onQuestCompleted(quest);
					}
				});
		}
	}
}
