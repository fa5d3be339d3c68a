package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.hg.framework.manager.SocialGamingManager;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Play Games quests for SocialGamingBackendGooglePlay: each call does the Quests call of its name
 * and reports the outcome through SocialGamingManager under the backend's module identifier.
 */
public class QuestHelper
{
	private static final String LOG_TAG = SocialGamingBackendGooglePlay.LOG_TAG;

	/**
	 * The one listener registered with Play Games for all backends; a completed quest is reported
	 * by every attached helper whose backend is signed in.
	 */
	public static class UpdateListener implements QuestUpdateListener
	{
		static boolean isAttached;

		private final boolean mEnableDebugLogs;
		private final ArrayList<QuestHelper> mHelpers = new ArrayList<QuestHelper>();

		public UpdateListener(boolean enableDebugLogs)
		{
			mEnableDebugLogs = enableDebugLogs;
		}

		public void attachListener(QuestHelper helper)
		{
			if (helper != null && !mHelpers.contains(helper))
				mHelpers.add(helper);
		}

		public void removeListener(QuestHelper helper)
		{
			mHelpers.remove(helper);
		}

		@Override
		public void onQuestCompleted(Quest quest)
		{
			if (mEnableDebugLogs)
				Log.i(LOG_TAG, "QuestHelper: onQuestCompleted(" + quest.getQuestId() + ")");
			for (QuestHelper helper : mHelpers)
				if (helper.mBackend.isAuthorized())
					helper.fireQuestCompleted(quest);
		}
	}

	private final SocialGamingBackendGooglePlay mBackend;
	private final boolean mEnableDebugLogs;

	public QuestHelper(SocialGamingBackendGooglePlay backend, boolean enableDebugLogs)
	{
		mBackend = backend;
		mEnableDebugLogs = enableDebugLogs;
	}

	private void log(String message, int statusCode)
	{
		if (mEnableDebugLogs)
			Log.i(LOG_TAG, "QuestHelper(" + mBackend.getModuleIdentifier() + "): " + message + " status " + statusCode);
	}

	/**
	 * Reports every quest, then loaded.
	 */
	public void loadQuests()
	{
		Games.Quests.load(mBackend.getApiClient(), Quests.SELECT_ALL_QUESTS, Quests.SORT_ORDER_ENDING_SOON_FIRST, true).setResultCallback(new ResultCallback<Quests.LoadQuestsResult>()
		{
			@Override
			public void onResult(Quests.LoadQuestsResult result)
			{
				final int statusCode = result.getStatus().getStatusCode();
				log("loadQuests", statusCode);
				if (statusCode != GamesStatusCodes.STATUS_OK)
				{
					SocialGamingManager.fireOnFailedToLoadQuests(mBackend.getModuleIdentifier());
					return;
				}
				final QuestBuffer quests = result.getQuests();
				for (int i = 0; i < quests.getCount(); i++)
					fireQuestReceived(quests.get(i));
				quests.close();
				SocialGamingManager.fireOnQuestsLoaded(mBackend.getModuleIdentifier());
			}
		});
	}

	/**
	 * Play Games has no category, repetition or completion count for a quest: they go as "", 0
	 * and 0, and the flags carry the quest's state. The milestone goes as the UTF-8 text
	 * "milestoneId;eventId;currentProgress;targetProgress;state".
	 */
	private void fireQuestReceived(Quest quest)
	{
		final Milestone milestone = quest.getCurrentMilestone();
		final String milestones = milestone.getMilestoneId() + ";" + milestone.getEventId() + ";" + milestone.getCurrentProgress() + ";"
				+ milestone.getTargetProgress() + ";" + milestone.getState();
		SocialGamingManager.fireOnQuestReceived(mBackend.getModuleIdentifier(), quest.getQuestId(), quest.getName(), quest.getDescription(), "",
				quest.getStartTimestamp(), quest.getEndTimestamp(), toString(quest.getIconImageUri()), toString(quest.getBannerImageUri()), 0, 0,
				quest.getState(), milestones.getBytes(Charset.forName("UTF-8")));
	}

	private static String toString(Uri uri)
	{
		return uri != null ? uri.toString() : "";
	}

	private void fireQuestCompleted(Quest quest)
	{
		SocialGamingManager.fireOnQuestCompleted(mBackend.getModuleIdentifier(), quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
	}

	/**
	 * An empty or null id shows all quests. Both screens answer on the backend's quests code.
	 */
	public void showQuests(String questId)
	{
		final Intent intent = (questId == null || questId.length() == 0) ? Games.Quests.getQuestsIntent(mBackend.getApiClient(), Quests.SELECT_ALL_QUESTS)
				: Games.Quests.getQuestIntent(mBackend.getApiClient(), questId);
		FrameworkWrapper.getActivity().startActivityForResult(intent, mBackend.getShowQuestsRequestCode());
	}

	/**
	 * Nothing is reported here; a quest the event completes is reported through UpdateListener.
	 */
	public void sendQuestEvent(String eventId, int increment)
	{
		Games.Events.increment(mBackend.getApiClient(), eventId, increment);
	}

	public void acceptQuest(final String questId)
	{
		Games.Quests.accept(mBackend.getApiClient(), questId).setResultCallback(new ResultCallback<Quests.AcceptQuestResult>()
		{
			@Override
			public void onResult(Quests.AcceptQuestResult result)
			{
				final int statusCode = result.getStatus().getStatusCode();
				log("acceptQuest(" + questId + ")", statusCode);
				if (statusCode == GamesStatusCodes.STATUS_OK)
					SocialGamingManager.fireOnQuestAccepted(mBackend.getModuleIdentifier(), questId);
				else
					SocialGamingManager.fireOnFailedToAcceptQuest(mBackend.getModuleIdentifier(), questId);
			}
		});
	}

	public void claimQuest(final String questId, final String milestoneId)
	{
		Games.Quests.claim(mBackend.getApiClient(), questId, milestoneId).setResultCallback(new ResultCallback<Quests.ClaimMilestoneResult>()
		{
			@Override
			public void onResult(Quests.ClaimMilestoneResult result)
			{
				final int statusCode = result.getStatus().getStatusCode();
				log("claimQuest(" + questId + ", " + milestoneId + ")", statusCode);
				if (statusCode == GamesStatusCodes.STATUS_OK)
					SocialGamingManager.fireOnQuestClaimed(mBackend.getModuleIdentifier(), milestoneId);
				else
					SocialGamingManager.fireOnFailedToClaimQuest(mBackend.getModuleIdentifier(), questId, milestoneId);
			}
		});
	}

	/**
	 * The quest the player picked on the screen, if any, is handled as selected; then the closed
	 * screen is reported.
	 */
	public void onQuestsUIClosed(int resultCode, Intent intent)
	{
		if (resultCode == Activity.RESULT_OK && intent != null)
			onQuestSelected((Quest) intent.getParcelableExtra(Quests.EXTRA_QUEST));
		SocialGamingManager.fireOnSocialGamingUIClosed(mBackend.getModuleIdentifier());
	}

	/**
	 * A selected quest whose milestone waits to be claimed is reported completed, so the game can
	 * claim it. null is ignored.
	 */
	public void onQuestSelected(Quest quest)
	{
		if (quest != null && quest.getCurrentMilestone().getState() == Milestone.STATE_COMPLETED_NOT_CLAIMED)
			fireQuestCompleted(quest);
	}
}
