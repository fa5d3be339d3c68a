// Stand-in for a Play Games request, a gift or a wish (the Play services SDK is not available
// here).
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A concrete class here, unlike the SDK's GameRequest interface; recipients carry only their id,
 * with null name and icon.
 */
public class GameRequest
{
	public static final int TYPE_GIFT = 1;
	public static final int TYPE_WISH = 2;
	public static final int TYPE_ALL = TYPE_GIFT | TYPE_WISH;
	public static final int RECIPIENT_STATUS_PENDING = 0;
	public static final int RECIPIENT_STATUS_ACCEPTED = 1;

	private final String mRequestId;
	private final Player mSender;
	private final int mType;
	private final byte[] mData;
	private final ArrayList<Player> mRecipients = new ArrayList<Player>();
	final HashMap<String, Integer> mRecipientStatus = new HashMap<String, Integer>();

	GameRequest(String requestId, Player sender, int type, byte[] data, String[] recipientIds)
	{
		mRequestId = requestId;
		mSender = sender;
		mType = type;
		mData = data;
		for (String recipientId : recipientIds)
		{
			mRecipients.add(new Player(recipientId, null, null));
			mRecipientStatus.put(recipientId, RECIPIENT_STATUS_PENDING);
		}
	}

	public String getRequestId()
	{
		return mRequestId;
	}

	public Player getSender()
	{
		return mSender;
	}

	public int getType()
	{
		return mType;
	}

	public byte[] getData()
	{
		return mData;
	}

	public List<Player> getRecipients()
	{
		return mRecipients;
	}

	/** -1 for a player the request was not sent to. */
	public int getRecipientStatus(String playerId)
	{
		Integer status = mRecipientStatus.get(playerId);
		return status == null ? -1 : status;
	}
}
