// Stand-in for a Play Games achievement (the Play services SDK is not available here).
package com.google.android.gms.games.achievement;

/**
 * A concrete class whose state and steps Achievements sets directly, unlike the SDK's Achievement
 * interface.
 */
public class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String mId;
	private final String mName;
	private final int mType;
	private final int mTotalSteps;
	int mCurrentSteps;
	int mState = STATE_REVEALED;

	Achievement(String id, String name, int type, int totalSteps)
	{
		mId = id;
		mName = name;
		mType = type;
		mTotalSteps = totalSteps;
	}

	public String getAchievementId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public int getType()
	{
		return mType;
	}

	public int getState()
	{
		return mState;
	}

	public int getCurrentSteps()
	{
		return mCurrentSteps;
	}

	public int getTotalSteps()
	{
		return mTotalSteps;
	}
}
