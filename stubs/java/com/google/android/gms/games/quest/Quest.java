// Stand-in for a Play Games quest (the Play services SDK is not available here); it travels in
// intents by its id.
package com.google.android.gms.games.quest;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A concrete class here, unlike the SDK's Quest interface, with one milestone that Quests
 * advances.
 */
public class Quest implements Parcelable
{
	public static final int STATE_OPEN = 2;
	public static final int STATE_ACCEPTED = 3;
	public static final int STATE_COMPLETED = 4;
	public static final long UNSET_QUEST_TIMESTAMP = -1;

	public static final Parcelable.Creator<Quest> CREATOR = new Parcelable.Creator<Quest>()
	{
		@Override
		public Quest createFromParcel(Parcel source)
		{
			// Only the id travels, so this returns the seeded object itself, or null for an
			// unseeded id.
			return Quests.find(source.readString());
		}

		@Override
		public Quest[] newArray(int size)
		{
			return new Quest[size];
		}
	};

	private final String mQuestId;
	private final String mName;
	private final String mDescription;
	private final Uri mIconImageUri;
	private final Uri mBannerImageUri;
	private final long mStartTimestamp = System.currentTimeMillis();
	private final Milestone mMilestone;
	int mState = STATE_OPEN;

	Quest(String questId, String name, String description, Uri iconImageUri, Uri bannerImageUri, Milestone milestone)
	{
		mQuestId = questId;
		mName = name;
		mDescription = description;
		mIconImageUri = iconImageUri;
		mBannerImageUri = bannerImageUri;
		mMilestone = milestone;
	}

	public String getQuestId()
	{
		return mQuestId;
	}

	public String getName()
	{
		return mName;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public Uri getIconImageUri()
	{
		return mIconImageUri;
	}

	public Uri getBannerImageUri()
	{
		return mBannerImageUri;
	}

	public long getStartTimestamp()
	{
		return mStartTimestamp;
	}

	/** Quests seeded here stay open without an end. */
	public long getEndTimestamp()
	{
		return UNSET_QUEST_TIMESTAMP;
	}

	public int getState()
	{
		return mState;
	}

	public Milestone getCurrentMilestone()
	{
		return mMilestone;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mQuestId);
	}
}
