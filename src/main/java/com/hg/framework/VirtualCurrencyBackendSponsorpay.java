/*
 * Connects the framework's virtual currency interface to the Fyber SDK: it opens the offer wall,
 * then polls the SDK for earned coins and reports positive gains to VirtualCurrencyManager. The
 * constructor only reads and checks settings. init() must run before any other call, because it
 * creates the Handler and gets the activity-result request code that polling and the offer wall
 * use. The offer wall is launched with startActivityForResult, and its result restarts polling and
 * fires the closed event. Polling is a Handler chain whose delay steps through sTimerData on
 * success and stays the same on error.
 */
package com.hg.framework;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.HashMap;

public class VirtualCurrencyBackendSponsorpay implements RequestCallback, IActivityResultListener, VirtualCurrencyBackend
{	
	private static final String LOG_TAG = "VirtualCurrencyBackend-Sponsorpay";

	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "sponsorpay.debug.logs";
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "sponsorpay.application.identifier";
	private static final String BACKEND_KEY_SECURITY_TOKEN = "sponsorpay.security.token";
	
	// Delays in seconds between currency polls, growing after each successful poll
	private static final int[] sTimerData = {1, 10, 30, 60, 120, 300};
		
	private final String mModuleIdentifier;
    /**
     * Created in init(), so scheduling a poll before init() would use a null handler.
     */
    private Handler mCurrencyHandler;
    /**
     * Index into sTimerData for the next poll delay; requestCurrencyUpdate resets it to 0 and it
     * is capped at the last entry.
     */
    private int mTimerIndex = 0;
	/**
	 * Code that PluginRegistry returns in init(); it ties launches in onAdAvailable to results in
	 * onActivityResult.
	 */
	private int mCurrencyRequestCode;
	
	private final boolean mEnableDebugLogs;
	private final String mApplicationIdentifier;
	private final String mApplicationSecret;
	
	/**
	 * Each run starts one currency request whose outcome arrives in mCurrencyCallback, which
	 * schedules the next run, so the chain continues until dispose() removes it.
	 */
	private Runnable currencyRunner = new Runnable() 
	{	
		@Override
		public void run() 
		{
			VirtualCurrencyRequester.create(mCurrencyCallback).request(FrameworkWrapper.getActivity());
		}
	};
	
	public VirtualCurrencyBackendSponsorpay(String pModuleIdentifier, HashMap<String, String> pParameters)
	{
		mModuleIdentifier = pModuleIdentifier;

		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, pParameters, false);
		mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, pParameters, null);
		mApplicationSecret = FrameworkWrapper.getStringProperty(BACKEND_KEY_SECURITY_TOKEN, pParameters, null);

		// Both the identifier and the token are required; if either is missing, what is absent is
		// logged whatever the debug flag, and construction aborts.
		if ((mApplicationIdentifier == null) || (mApplicationSecret == null))
		{
			Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): init()");
			Log.i(LOG_TAG, "    ERROR initializing the plugin");

			if (mApplicationIdentifier == null)
			{
				Log.i(LOG_TAG, "    Missing application identifier, use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to specifiy a correct identifier");
			}

			if (mApplicationSecret == null)
			{
				Log.i(LOG_TAG, "    Missing security token, use " + BACKEND_KEY_SECURITY_TOKEN + " to specifiy a correct token");
			}
		    
		    throw new IllegalArgumentException("Failed to create VirtualCurrencyBackend-Sponsorpay module: " + mModuleIdentifier);
		}
	}

	/**
	 * pAdvanced moves to the next longer delay, capped at the last entry; for example, after four
	 * successes from index 0 the delay is 120 s, and from index 5 further successes stay at 300 s.
	 */
	private void scheduleCurrencyUpdate(boolean pAdvanced)
	{
		if (pAdvanced && (mTimerIndex < sTimerData.length - 1))
		{
			mTimerIndex++;
		}
		
		// Table values are in seconds and postDelayed takes milliseconds, so 30 becomes 30000.
		// A poll still pending is replaced, so only one polling chain runs.
		mCurrencyHandler.removeCallbacks(currencyRunner);
		mCurrencyHandler.postDelayed(currencyRunner, sTimerData[mTimerIndex] * 1000);
	}
	
	@Override
	public void dispose()
	{
		if (mEnableDebugLogs)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): dispose()");
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// Releases what init() set up, using the request code registered there, and stops polling.
		SponsorpayManager.dispose();		
		PluginRegistry.unregisterActivityResultListener(mCurrencyRequestCode);
		mCurrencyHandler.removeCallbacks(currencyRunner);
	}
	
	@Override
	public void init()
	{
		SponsorpayManager.create(mApplicationIdentifier, mApplicationSecret, FrameworkWrapper.getUniqueInstallationID());
		mCurrencyHandler = new Handler();
		// Registering here yields the code that dispose() later unregisters.
		mCurrencyRequestCode = PluginRegistry.registerActivityResultListener(this);
		
		if (mEnableDebugLogs)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): init()");
			Log.i(LOG_TAG, "    Application ID: " + mApplicationIdentifier);
			// The secret is masked in the debug log while the identifier is printed.
			Log.i(LOG_TAG, "    Application Secret: ***");
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}		
	}
		
	@Override
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) 
	{
		// Results with other request codes are ignored here.
		if (pRequestCode == mCurrencyRequestCode)
		{
			if (mEnableDebugLogs)
			{
				Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + ") : onActivityResult()");
				Log.i(LOG_TAG, "    Request Code: " + pRequestCode);
				Log.i(LOG_TAG, "    Result Code: " + pResultCode);
				Log.i(LOG_TAG, "    Data: " + pData);
				Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
			}
			
			// Returning from the offer wall restarts polling at the shortest delay, so rewards
			// earned there are picked up quickly.
			requestCurrencyUpdate();
			VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
		}
	}

	@Override
	public void onAdAvailable(Intent pIntent)
	{
		if (mEnableDebugLogs)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): onAdAvailable()");
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// Launching with the registered code routes the closing of the offer wall back to
		// onActivityResult.
		FrameworkWrapper.getActivity().startActivityForResult(pIntent, mCurrencyRequestCode);
	}

	@Override
	public void onAdNotAvailable(AdFormat pFormat)
	{
		if (mEnableDebugLogs)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): onAdNotAvailable()");
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// With no offer wall to show, callers still receive the closed event, as on the error and
		// result paths.
		VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
	}

	@Override
	public void onRequestError(RequestError pError)
	{
		if (mEnableDebugLogs)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): onRequestError()");
			Log.i(LOG_TAG, "    Reason: " + pError.getDescription());
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
				
		VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
	}

	@Override
	public void requestCurrencyUpdate()
	{
		if (mEnableDebugLogs)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): requestCurrencyUpdate()");
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// Resetting, then scheduling without advancing, makes the next poll run after 1 s and
		// replaces any poll already pending.
		mTimerIndex = 0;
		scheduleCurrencyUpdate(false);
	}
	
	@Override
	public void requestOffers()
	{
		if (mEnableDebugLogs)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): requestOffers()");
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
	    // The outcome arrives in onAdAvailable, onAdNotAvailable or onRequestError of this object.
	    OfferWallRequester requester = OfferWallRequester.create(this);
	    requester.request(FrameworkWrapper.getActivity());		
	}

	
	/**
	 * Handles the results of polls started by currencyRunner; every outcome schedules another
	 * poll, so polling only stops when dispose() removes the pending run.
	 */
	VirtualCurrencyCallback mCurrencyCallback = new VirtualCurrencyCallback()
	{
		@Override
		public void onError(VirtualCurrencyErrorResponse pError)
		{
			if (mEnableDebugLogs)
			{
				Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): onVirtualCurrencyError()");
				Log.i(LOG_TAG, "    Response: " + pError.getErrorMessage());
				Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
			}
			
			// Errors retry at the current delay without backing off further; the same holds for
			// request errors below.
			scheduleCurrencyUpdate(false);
		}

		@Override
		public void onRequestError(RequestError pError)
		{
			if (mEnableDebugLogs)
			{
				Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): onVirtualCurrencyRequestError()");
				Log.i(LOG_TAG, "    Response: " + pError.getDescription());
				Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
			}

			scheduleCurrencyUpdate(false);
		}

		@Override
		public void onSuccess(VirtualCurrencyResponse pResponse)
		{
			if (mEnableDebugLogs)
			{
				Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): onVirtualCurrencySuccess()");
				Log.i(LOG_TAG, "    Coins: " + pResponse.getDeltaOfCoins());
				Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
			}
			
			// Rounds fractional coin deltas up, so 2.3 becomes 3. A delta of 0.0 or below gives 0
			// or less and is not reported.
			int currencyDelta = (int) Math.ceil(pResponse.getDeltaOfCoins());
			
			if(currencyDelta > 0)
			{
				VirtualCurrencyManager.fireOnCurrencyUpdate(mModuleIdentifier, currencyDelta);
			}

			// Advancing here is what lengthens the interval after each successful poll, even when
			// no coins were gained.
			scheduleCurrencyUpdate(true);
		}
	};
}
