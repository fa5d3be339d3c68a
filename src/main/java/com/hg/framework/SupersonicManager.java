package com.hg.framework;

import android.util.Log;

import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.ArrayList;

/**
 * Shares the one Supersonic publisher among the Supersonic modules, and checks the credits the
 * offer wall service reported on its server side for the modules without local callbacks.
 */
public class SupersonicManager
{
	private static final String LOG_TAG = "SupersonicManager";

	private static SupersonicManager sInstance;

	private final ArrayList<SupersonicCurrencyUpdateListener> mListeners = new ArrayList<SupersonicCurrencyUpdateListener>();
	private Supersonic mPublisher;
	private int mPublisherCount = 0;
	private boolean mEnableDebugLogs = false;

	public static SupersonicManager sharedInstance()
	{
		if (sInstance == null)
			sInstance = new SupersonicManager();
		return sInstance;
	}

	public Supersonic createPublisher()
	{
		if (mPublisherCount == 0)
			mPublisher = SupersonicFactory.getInstance();
		mPublisherCount++;
		return mPublisher;
	}

	/**
	 * The last release of the publisher releases it in the SDK and drops the currency update
	 * listeners; a release without a publisher does nothing.
	 */
	public void releasePublisher()
	{
		if (mPublisherCount > 0 && --mPublisherCount == 0)
		{
			mPublisher.release(FrameworkWrapper.getActivity());
			mPublisher = null;
			mListeners.clear();
		}
	}

	public void registerCurrencyUpdateListener(SupersonicCurrencyUpdateListener listener)
	{
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void enableDebugLogs()
	{
		mEnableDebugLogs = true;
	}

	/**
	 * Asks the service's server side for each listener's new credits and hands on those it finds.
	 */
	public void requestCurrencyUpdate()
	{
		for (SupersonicCurrencyUpdateListener listener : mListeners)
		{
			int amount = Supersonic.takeServerCredits(listener.getApplicationName(), listener.getUserIdentifier());

			if (mEnableDebugLogs)
			{
				Log.i(LOG_TAG, "SupersonicManager: requestCurrencyUpdate()");
				Log.i(LOG_TAG, "    Application Name: " + listener.getApplicationName());
				Log.i(LOG_TAG, "    Credits: " + amount);
			}

			if (amount > 0)
				listener.onReceivedCurrency(amount);
		}
	}
}
