// Stand-in for the Play Games sign-in helper (not available here): signs in the device's one
// player (GoogleApiClient.account) when asked, reconnects on start after a sign-in, and reports
// to its listener. Requests and a quest that the game was opened with come from the activity's
// intent, by their ids (Requests.EXTRA_REQUESTS comma-separated, Quests.EXTRA_QUEST).
package com.google.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;

public class GameHelper
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded(GameHelper helper);

		void onSignOut();

		void onClosedUI();

		void onPlayServicesWillStop();
	}

	private final Activity mActivity;
	private final GoogleApiClient mClient = new GoogleApiClient();
	private GameHelperListener mListener;
	private boolean mConnectOnStart;
	private ArrayList<GameRequest> mRequests;
	private Quest mQuest;

	public GameHelper(Activity activity)
	{
		mActivity = activity;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
	}

	public GoogleApiClient getApiClient()
	{
		return mClient;
	}

	public boolean isSignedIn()
	{
		return mClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		mClient.connect();
		if (!mClient.isConnected())
		{
			mListener.onSignInFailed();
			return;
		}
		mConnectOnStart = true;
		Bundle hint = mActivity.getIntent().getExtras();
		mRequests = Games.Requests.getGameRequestsFromBundle(hint);
		mQuest = hint == null ? null : Quests.find(hint.getString(Quests.EXTRA_QUEST));
		mListener.onSignInSucceeded(this);
	}

	public void signOut()
	{
		mConnectOnStart = false;
		mClient.disconnect();
	}

	/** A Play Games screen closed with RESULT_RECONNECT_REQUIRED: the player signed out there. */
	public void checkForSignOut(int resultCode)
	{
		if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED && mClient.isConnected())
		{
			signOut();
			mListener.onSignOut();
		}
	}

	public ArrayList<GameRequest> getRequests()
	{
		return mRequests;
	}

	public Quest getQuest()
	{
		return mQuest;
	}

	public void clearQuest()
	{
		mQuest = null;
	}

	public void onStart()
	{
		if (mConnectOnStart && !mClient.isConnected())
			beginUserInitiatedSignIn();
	}

	public void onStop()
	{
		if (mClient.isConnected())
		{
			mListener.onPlayServicesWillStop();
			mClient.disconnect();
		}
	}

	/** The result of a Play Games screen started by the game. */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		checkForSignOut(resultCode);
		mListener.onClosedUI();
	}
}
