// Stand-in for the Supersonic SDK's publisher (an interface there) with its offer wall calls and,
// in memory, for the service behind it: the apps it knows (key and name) and the credits their
// users earned. Scripts and tests seed the service with call (addApp, credit). Listener calls come
// on the main looper, an init's answer half a second later. The wall opens as an activity; the
// game's next resume means it closed.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;

import java.util.HashMap;
import java.util.Map;

public class Supersonic
{
	private static final HashMap<String, String> sApps = new HashMap<String, String>();
	/** Per "appKey/userId": credits not yet reported, and all credits. */
	private static final HashMap<String, int[]> sCredits = new HashMap<String, int[]>();
	private static String sLastUser;
	/** How long the service takes to answer an offer wall's init. */
	private static final long INIT_MILLIS = 500;

	private OfferwallListener mListener;
	private Activity mActivity;
	private String mAppKey;
	private String mUserId;
	private boolean mReady;
	private boolean mShowing;

	public static void addApp(String appKey, String appName)
	{
		sApps.put(appKey, appName);
	}

	/** The user the offer wall was last initialised for earns credits. */
	public static void credit(int amount)
	{
		credits(sLastUser)[0] += amount;
		credits(sLastUser)[1] += amount;
	}

	/**
	 * The server-side check (no call of the SDK): the credits not yet reported for a user of the
	 * app of that name, which count as reported from now on; -1 for an app the service does not know.
	 */
	public static int takeServerCredits(String appName, String userId)
	{
		for (Map.Entry<String, String> app : sApps.entrySet())
		{
			if (app.getValue().equals(appName))
			{
				int[] credits = credits(app.getKey() + "/" + userId);
				int amount = credits[0];
				credits[0] = 0;
				return amount;
			}
		}
		return -1;
	}

	private static int[] credits(String user)
	{
		if (!sCredits.containsKey(user))
			sCredits.put(user, new int[2]);
		return sCredits.get(user);
	}

	private void post(Runnable runnable, long delayMillis)
	{
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}

	public void setOfferwallListener(OfferwallListener listener)
	{
		mListener = listener;
	}

	public void initOfferwall(Activity activity, final String appKey, String userId)
	{
		mActivity = activity;
		mAppKey = appKey;
		mUserId = userId;
		mReady = false;
		sLastUser = appKey + "/" + userId;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				mReady = sApps.containsKey(appKey);
				if (mListener == null)
					return;
				if (mReady)
					mListener.onOfferwallInitSuccess();
				else
					mListener.onOfferwallInitFail(new SupersonicError(1, "Unknown application key " + appKey));
			}
		}, INIT_MILLIS);
	}

	public void showOfferwall()
	{
		if (!mReady)
		{
			mListener.onOfferwallShowFail(new SupersonicError(2, "The offer wall is not initialised"));
			return;
		}
		Intent wall = new Intent().setClassName(mActivity, "com.supersonic.offerwall.OfferwallActivity")
				.putExtra("applicationKey", mAppKey).putExtra("userId", mUserId);
		for (Map.Entry<String, String> param : SupersonicConfig.getConfigObj().getOfferwallCustomParams().entrySet())
			wall.putExtra(param.getKey(), param.getValue());
		mActivity.startActivity(wall);
		mShowing = true;
		mListener.onOfferwallOpened();
	}

	public void getOfferwallCredits()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mListener == null)
					return;
				if (!mReady || !SupersonicConfig.getConfigObj().getClientSideCallbacks())
				{
					mListener.onGetOfferwallCreditsFail(new SupersonicError(3, "No client-side credits without an initialised offer wall and client-side callbacks"));
					return;
				}
				int[] credits = credits(mAppKey + "/" + mUserId);
				// Credits the listener does not take stay for the next check.
				if (mListener.onOfferwallAdCredited(credits[0], credits[1], false))
					credits[0] = 0;
			}
		}, 0);
	}

	public void onPause(Activity activity)
	{
		mActivity = activity;
	}

	public void onResume(Activity activity)
	{
		mActivity = activity;
		if (mShowing)
		{
			mShowing = false;
			mListener.onOfferwallClosed();
		}
	}

	public void release(Activity activity)
	{
		mListener = null;
		mReady = false;
		mShowing = false;
	}
}
