package com.hg.framework;

import android.content.Intent;

import com.google.games.GameHelper;

import java.util.ArrayList;

/**
 * The one Play Games sign-in that every Google Play backend shares: each backend attaches as a
 * client, gets the shared GameHelper and hears of sign-in, sign-out, closed screens and stop. The
 * activity's start and stop and the results of the screens started with getUnusedResultCode go to
 * the GameHelper.
 */
public class GooglePlayServicesWrapper implements GameHelper.GameHelperListener, IActivityLifecycleListener, IActivityResultListener
{
	private static GooglePlayServicesWrapper sInstance;

	private final ArrayList<GameHelper.GameHelperListener> mClients = new ArrayList<GameHelper.GameHelperListener>();
	private GameHelper mGameHelper;

	public static synchronized GooglePlayServicesWrapper getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new GooglePlayServicesWrapper();
			PluginRegistry.registerActivityLifecycleListener(sInstance);
		}
		return sInstance;
	}

	/**
	 * The first client after none makes a new GameHelper for the running activity.
	 */
	public GameHelper attachClient(GameHelper.GameHelperListener client)
	{
		if (mClients.isEmpty())
		{
			mGameHelper = new GameHelper(FrameworkWrapper.getActivity());
			mGameHelper.setup(this);
		}
		if (!mClients.contains(client))
			mClients.add(client);
		return mGameHelper;
	}

	public void detachClient(GameHelper.GameHelperListener client)
	{
		mClients.remove(client);
	}

	/**
	 * A request code from PluginRegistry, so no other plug-in uses it; its one result goes to the
	 * GameHelper.
	 */
	public int getUnusedResultCode()
	{
		return PluginRegistry.registerActivityResultListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		PluginRegistry.unregisterActivityResultListener(requestCode);
		if (mGameHelper != null)
			mGameHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSignInFailed()
	{
		for (GameHelper.GameHelperListener client : new ArrayList<GameHelper.GameHelperListener>(mClients))
			client.onSignInFailed();
	}

	@Override
	public void onSignInSucceeded(GameHelper helper)
	{
		for (GameHelper.GameHelperListener client : new ArrayList<GameHelper.GameHelperListener>(mClients))
			client.onSignInSucceeded(helper);
	}

	@Override
	public void onSignOut()
	{
		for (GameHelper.GameHelperListener client : new ArrayList<GameHelper.GameHelperListener>(mClients))
			client.onSignOut();
	}

	@Override
	public void onClosedUI()
	{
		for (GameHelper.GameHelperListener client : new ArrayList<GameHelper.GameHelperListener>(mClients))
			client.onClosedUI();
	}

	@Override
	public void onPlayServicesWillStop()
	{
		for (GameHelper.GameHelperListener client : new ArrayList<GameHelper.GameHelperListener>(mClients))
			client.onPlayServicesWillStop();
	}

	@Override
	public void onStart()
	{
		if (mGameHelper != null)
			mGameHelper.onStart();
	}

	@Override
	public void onStop()
	{
		if (mGameHelper != null)
			mGameHelper.onStop();
	}

	@Override
	public void onCreate()
	{
	}

	@Override
	public void onRestart()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onDestroy()
	{
	}
}
