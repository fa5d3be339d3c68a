// Stand-in for the Play Games requests API (the Play services SDK is not available here): the
// server's requests, seeded with add(...) (a registered listener hears of it) and taken back with
// remove(...); accepting or dismissing one is what later loads see. The inbox screen answers with
// the ids of the chosen requests, comma-separated, under EXTRA_REQUESTS.
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A concrete class with static, client-independent requests and a single listener, unlike the
 * SDK's Requests interface; add and remove exist only here.
 */
public class Requests
{
	public static final String EXTRA_REQUESTS = "requests";
	public static final int REQUEST_DIRECTION_INBOUND = 0;
	public static final int REQUEST_DEFAULT_LIFETIME_DAYS = -1;
	public static final int REQUEST_UPDATE_OUTCOME_SUCCESS = 0;
	public static final int REQUEST_UPDATE_OUTCOME_FAIL = 1;
	public static final int SORT_ORDER_EXPIRING_SOON_FIRST = 0;

	public static class LoadRequestsResult implements Result
	{
		private final ArrayList<GameRequest> mRequests;

		LoadRequestsResult(ArrayList<GameRequest> requests)
		{
			mRequests = requests;
		}

		@Override
		public Status getStatus()
		{
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public GameRequestBuffer getRequests(int types)
		{
			ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
			for (GameRequest request : mRequests)
				if ((request.getType() & types) != 0)
					requests.add(request);
			return new GameRequestBuffer(requests);
		}
	}

	public static class UpdateRequestsResult implements Result
	{
		private final String mRequestId;
		private final int mOutcome;

		UpdateRequestsResult(String requestId, int outcome)
		{
			mRequestId = requestId;
			mOutcome = outcome;
		}

		@Override
		public Status getStatus()
		{
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		/**
		 * Holds the outcome of one request only; any other id reports failure.
		 */
		public int getRequestOutcome(String requestId)
		{
			return requestId.equals(mRequestId) ? mOutcome : REQUEST_UPDATE_OUTCOME_FAIL;
		}
	}

	private static final LinkedHashMap<String, GameRequest> sRequests = new LinkedHashMap<String, GameRequest>();
	private static OnRequestReceivedListener sListener;

	/** Seeds a request from senderId to the recipients (type 1 gift, 2 wish; data as UTF-8). */
	public static void add(String requestId, String senderId, String senderName, int type, String data, String[] recipientIds)
	{
		final GameRequest request = new GameRequest(requestId, new Player(senderId, senderName, null), type, data.getBytes(StandardCharsets.UTF_8), recipientIds);
		sRequests.put(requestId, request);
		final OnRequestReceivedListener listener = sListener;
		if (listener != null)
			post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onRequestReceived(request);
				}
			});
	}

	/** The request is gone (expired or taken back). */
	public static void remove(final String requestId)
	{
		// The listener hears of the removal even when no request had that id.
		sRequests.remove(requestId);
		final OnRequestReceivedListener listener = sListener;
		if (listener != null)
			post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onRequestRemoved(requestId);
				}
			});
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener)
	{
		sListener = listener;
	}

	public void unregisterRequestListener(GoogleApiClient client)
	{
		sListener = null;
	}

	/** The requests still pending for the player (only inbound ones are kept here). */
	public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection, int types, int sortOrder)
	{
		// Direction and sortOrder are ignored; types is matched as a bit mask, so TYPE_ALL takes
		// both kinds.
		ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
		for (GameRequest request : sRequests.values())
			if ((request.getType() & types) != 0 && request.getRecipientStatus(client.getPlayer().getPlayerId()) == GameRequest.RECIPIENT_STATUS_PENDING)
				requests.add(request);
		return new PendingResult<LoadRequestsResult>(new LoadRequestsResult(requests));
	}

	public PendingResult<UpdateRequestsResult> acceptRequest(GoogleApiClient client, String requestId)
	{
		return update(client, requestId, false);
	}

	public PendingResult<UpdateRequestsResult> dismissRequest(GoogleApiClient client, String requestId)
	{
		return update(client, requestId, true);
	}

	private PendingResult<UpdateRequestsResult> update(GoogleApiClient client, String requestId, boolean dismiss)
	{
		GameRequest request = sRequests.get(requestId);
		String playerId = client.getPlayer().getPlayerId();
		int outcome = REQUEST_UPDATE_OUTCOME_FAIL;
		if (request != null && request.getRecipientStatus(playerId) == GameRequest.RECIPIENT_STATUS_PENDING)
		{
			// Dismissing deletes the request for every recipient, while accepting marks only this
			// player.
			if (dismiss)
				sRequests.remove(requestId);
			else
				request.mRecipientStatus.put(playerId, GameRequest.RECIPIENT_STATUS_ACCEPTED);
			outcome = REQUEST_UPDATE_OUTCOME_SUCCESS;
		}
		return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult(requestId, outcome));
	}

	public Intent getInboxIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.REQUEST_INBOX");
	}

	public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description)
	{
		return new Intent("com.google.android.gms.games.SEND_REQUEST").putExtra("type", type).putExtra("data", data)
				.putExtra("lifetime", requestLifetimeDays).putExtra("icon", icon).putExtra("description", description);
	}

	public ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent response)
	{
		return getGameRequestsFromBundle(response.getExtras());
	}

	/** null when the bundle names no requests. */
	public ArrayList<GameRequest> getGameRequestsFromBundle(Bundle extras)
	{
		String ids = extras == null ? null : extras.getString(EXTRA_REQUESTS);
		if (ids == null)
			return null;
		ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
		// Ids not seeded are skipped silently.
		for (String id : ids.split(","))
			if (sRequests.containsKey(id))
				requests.add(sRequests.get(id));
		return requests;
	}
}
