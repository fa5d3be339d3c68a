// Stand-in for a Play Games quest milestone (the Play services SDK is not available here).
package com.google.android.gms.games.quest;

/**
 * A concrete class whose state and progress Quests changes directly, unlike the SDK's Milestone
 * interface.
 */
public class Milestone
{
	public static final int STATE_NOT_COMPLETED = 2;
	public static final int STATE_COMPLETED_NOT_CLAIMED = 3;
	public static final int STATE_CLAIMED = 4;

	private final String mMilestoneId;
	private final String mEventId;
	private final long mTargetProgress;
	long mCurrentProgress;
	int mState = STATE_NOT_COMPLETED;

	Milestone(String milestoneId, String eventId, long targetProgress)
	{
		mMilestoneId = milestoneId;
		mEventId = eventId;
		mTargetProgress = targetProgress;
	}

	public String getMilestoneId()
	{
		return mMilestoneId;
	}

	public String getEventId()
	{
		return mEventId;
	}

	public long getCurrentProgress()
	{
		return mCurrentProgress;
	}

	public long getTargetProgress()
	{
		return mTargetProgress;
	}

	public int getState()
	{
		return mState;
	}
}
