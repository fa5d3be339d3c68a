/*
 * Play Games calls take the backend's API client and answer in ResultCallbacks. The screens start
 * under the backend's request codes, and their results must be passed back to
 * onSendRequestUIClosed or onRequestInboxClosed. Every outcome becomes a SocialGamingManager fire.
 * Conversions go through toSocialGamingRequest, and nothing is kept between calls beyond the
 * backend and the debug flag.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.Requests;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.SocialGamingRequest;
import com.hg.framework.manager.SocialGamingRequest.RecipientStatus;
import com.hg.framework.manager.SocialGamingRequest.RequestType;

import java.util.ArrayList;

/**
 * Play Games gifts and wishes for SocialGamingBackendGooglePlay: each call does the Requests call
 * of its name and reports the outcome through SocialGamingManager under the backend's module
 * identifier. A GameRequest is reported as a SocialGamingRequest with its recipients, after its
 * sender is created as a player.
 */
public class RequestHelper
{
	private static final String LOG_TAG = SocialGamingBackendGooglePlay.LOG_TAG;

	private final SocialGamingBackendGooglePlay mBackend;
	private final boolean mEnableDebugLogs;

	public RequestHelper(SocialGamingBackendGooglePlay backend, boolean enableDebugLogs)
	{
		mBackend = backend;
		mEnableDebugLogs = enableDebugLogs;
	}

	private void log(String message)
	{
		if (mEnableDebugLogs)
			Log.i(LOG_TAG, "RequestHelper(" + mBackend.getModuleIdentifier() + "): " + message);
	}

	/**
	 * The sender is created as a native player before the request that names it by id. TYPE_GIFT
	 * maps to GIFT, and any other type maps to WISH. Only RECIPIENT_STATUS_ACCEPTED counts as
	 * accepted, and every other recipient status is reported as pending. The third addRecipient
	 * argument is always false here.
	 */
	private SocialGamingRequest toSocialGamingRequest(GameRequest gameRequest)
	{
		mBackend.createNativePlayer(gameRequest.getSender());
		final SocialGamingRequest request = new SocialGamingRequest(mBackend.getModuleIdentifier(), gameRequest.getRequestId(), gameRequest.getSender().getPlayerId(),
				gameRequest.getType() == GameRequest.TYPE_GIFT ? RequestType.GIFT : RequestType.WISH, gameRequest.getData());
		for (Player recipient : gameRequest.getRecipients())
		{
			final boolean accepted = gameRequest.getRecipientStatus(recipient.getPlayerId()) == GameRequest.RECIPIENT_STATUS_ACCEPTED;
			request.addRecipient(recipient.getPlayerId(), accepted ? RecipientStatus.RECIPIENT_STATUS_ACCEPTED : RecipientStatus.RECIPIENT_STATUS_PENDING, false);
		}
		return request;
	}

	/**
	 * Reports the player's pending requests; the flag goes back to the game as it came.
	 */
	public void getRequests(final boolean reload)
	{
		// Loads inbound requests of every type, with those expiring soonest first.
		Games.Requests.loadRequests(mBackend.getApiClient(), Requests.REQUEST_DIRECTION_INBOUND, GameRequest.TYPE_ALL, Requests.SORT_ORDER_EXPIRING_SOON_FIRST)
				.setResultCallback(new ResultCallback<Requests.LoadRequestsResult>()
		{
			@Override
			public void onResult(Requests.LoadRequestsResult result)
			{
				final int statusCode = result.getStatus().getStatusCode();
				log("getRequests status " + statusCode);
				if (statusCode != GamesStatusCodes.STATUS_OK)
				{
					// The failure always reports false, whatever reload was, while the success
					// below passes reload through.
					SocialGamingManager.fireOnFailedToReceiveRequests(mBackend.getModuleIdentifier(), false);
					return;
				}
				// Each entry is converted before close(), as DataBuffer entries are read from the
				// open buffer. Three entries give three SocialGamingRequests, in the same order.
				final GameRequestBuffer buffer = result.getRequests(GameRequest.TYPE_ALL);
				final ArrayList<SocialGamingRequest> requests = new ArrayList<SocialGamingRequest>();
				for (int i = 0; i < buffer.getCount(); i++)
					requests.add(toSocialGamingRequest(buffer.get(i)));
				buffer.close();
				SocialGamingManager.fireOnReceivedRequests(mBackend.getModuleIdentifier(), reload, requests);
			}
		});
	}

	/**
	 * Starts the Play Games send screen; its close reports sent or failed.
	 */
	public void sendRequest(RequestType type, byte[] data, byte[] contentIconData, String message)
	{
		// Null icon data gives no icon. Bytes that BitmapFactory cannot decode also give null.
		final Bitmap icon = contentIconData != null ? BitmapFactory.decodeByteArray(contentIconData, 0, contentIconData.length) : null;
		// GIFT maps to TYPE_GIFT and any other type maps to TYPE_WISH, and the request lives for
		// the default number of days.
		final Intent intent = Games.Requests.getSendIntent(mBackend.getApiClient(), type == RequestType.GIFT ? GameRequest.TYPE_GIFT : GameRequest.TYPE_WISH, data,
				Requests.REQUEST_DEFAULT_LIFETIME_DAYS, icon, message);
		// The result comes back under the backend's send code and belongs to
		// onSendRequestUIClosed.
		FrameworkWrapper.getActivity().startActivityForResult(intent, mBackend.getSendRequestRequestCode());
	}

	public void acceptRequest(final String requestId)
	{
		Games.Requests.acceptRequest(mBackend.getApiClient(), requestId).setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>()
		{
			@Override
			public void onResult(Requests.UpdateRequestsResult result)
			{
				if (succeeded(result, requestId))
					SocialGamingManager.fireOnRequestAccepted(mBackend.getModuleIdentifier(), requestId);
				else
					SocialGamingManager.fireOnFailedToAcceptRequest(mBackend.getModuleIdentifier(), requestId);
			}
		});
	}

	public void dismissRequest(final String requestId)
	{
		Games.Requests.dismissRequest(mBackend.getApiClient(), requestId).setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>()
		{
			@Override
			public void onResult(Requests.UpdateRequestsResult result)
			{
				if (succeeded(result, requestId))
					SocialGamingManager.fireOnRequestDismissed(mBackend.getModuleIdentifier(), requestId);
				else
					SocialGamingManager.fireOnFailedToDismissRequest(mBackend.getModuleIdentifier(), requestId);
			}
		});
	}

	/**
	 * Success needs both a STATUS_OK status and a success outcome for this request id. For
	 * example, status OK with a failed outcome still counts as failure. Both values are logged
	 * first when debug logs are on.
	 */
	private boolean succeeded(Requests.UpdateRequestsResult result, String requestId)
	{
		final int outcome = result.getRequestOutcome(requestId);
		log("update " + requestId + " status " + result.getStatus().getStatusCode() + " outcome " + outcome);
		return result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && outcome == Requests.REQUEST_UPDATE_OUTCOME_SUCCESS;
	}

	/**
	 * Starts the Play Games inbox; the requests picked there are reported on its close.
	 */
	public void showRequests()
	{
		// The result comes back under the backend's inbox code and belongs to
		// onRequestInboxClosed.
		FrameworkWrapper.getActivity().startActivityForResult(Games.Requests.getInboxIntent(mBackend.getApiClient()), mBackend.getShowRequestInboxRequestCode());
	}

	public void onSendRequestUIClosed(int resultCode, Intent intent)
	{
		log("send screen closed with " + resultCode);
		// Only RESULT_OK counts as sent. A cancel or any other code reports a failed send, passing
		// false.
		if (resultCode == Activity.RESULT_OK)
			SocialGamingManager.fireOnRequestSent(mBackend.getModuleIdentifier());
		else
			SocialGamingManager.fireOnFailedToSendRequest(mBackend.getModuleIdentifier(), false);
	}

	/**
	 * The picks come from the inbox, not with the sign-in, so the flag is false; then the closed
	 * screen is reported.
	 */
	public void onRequestInboxClosed(int resultCode, Intent intent)
	{
		// A cancel or a missing intent skips the selection but still reports the closed screen.
		if (resultCode == Activity.RESULT_OK && intent != null)
			onRequestsSelected(Games.Requests.getGameRequestsFromInboxResponse(intent), false);
		SocialGamingManager.fireOnSocialGamingUIClosed(mBackend.getModuleIdentifier());
	}

	/**
	 * null or no requests report nothing.
	 */
	public void onRequestsSelected(ArrayList<GameRequest> gameRequests, boolean fromSignIn)
	{
		if (gameRequests == null || gameRequests.isEmpty())
			return;
		final ArrayList<SocialGamingRequest> requests = new ArrayList<SocialGamingRequest>();
		for (GameRequest gameRequest : gameRequests)
			requests.add(toSocialGamingRequest(gameRequest));
		// All picks go out in one report. For example, two picks give a single call carrying both,
		// in the order the list holds them.
		SocialGamingManager.fireOnRequestsSelected(mBackend.getModuleIdentifier(), requests, fromSignIn);
	}

	public void onRequestReceived(GameRequest request)
	{
		// A single incoming request is converted right away, and its sender is created first.
		SocialGamingManager.fireOnRequestReceived(mBackend.getModuleIdentifier(), toSocialGamingRequest(request));
	}

	public void onRequestRemoved(String requestId)
	{
		// Only the id is reported, and no player is created.
		SocialGamingManager.fireOnRequestRemoved(mBackend.getModuleIdentifier(), requestId);
	}
}
