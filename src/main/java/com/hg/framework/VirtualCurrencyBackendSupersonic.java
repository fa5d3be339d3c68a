package com.hg.framework;

import android.os.Handler;
import android.util.Log;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.util.HashMap;
import java.util.Map;

public class VirtualCurrencyBackendSupersonic implements IActivityLifecycleListener, SupersonicCurrencyUpdateListener, VirtualCurrencyBackend, OfferwallListener
{
			// Debug 
	private static final String LOG_TAG = "VirtualCurrencyBackend-Supersonic";
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "supersonic.application.identifier"; // Your application id
	private static final String BACKEND_KEY_APPLICATION_NAME = "supersonic.application.name"; // Your application name
	
	public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "supersonic.debug.logs"; // Set to TRUE to enable logging
	public static final String BACKEND_KEY_ENABLE_TESTMODE = "supersonic.debug.testmode"; // Set to TRUE to enable test mode
	public static final String BACKEND_KEY_USE_LOCAL_CALLBACKS = "supersonic.use.local.callbacks"; // If the backend supports server side updates and callbacks, set to TRUE if you would like the updates to be handled locally

	// time (in seconds) for polling the offerwall server if we use local callbacks
	// it moves from the first pos towards the last pos of the timer data after each poll response
	// and is reset when the requestCurrencyUpdate() method is called
	private static final int sTimerData[] = {1, 10, 30, 60, 120, 300};
    /**
     * Always in the range 0 to sTimerData.length - 1. requestCurrencyUpdate() sets it back to 0 so
     * a new polling round starts at 1 s.
     */
    private int mTimerIndex = 0;
	
			// Module variables
	private final String mModuleIdentifier; // hash table key = identifier for this module
	private final String mApplicationIdentifier; // The application identifier
	private final String mApplicationName; // The application name
	private final boolean mEnableDebugLogs; // TRUE enables the log messages for debugging purposes
	private final boolean mUseLocalCallbacks; // Do not use the server side callback feature from supersonic
	private final boolean mEnableTestMode; // TRUE to display "test" offers only
	private boolean mOfferWallIsVisible; // Flag for whether the offer wall is visible or not
	private boolean mHasPendingRequest; // Flag for pending requests
	private boolean mOfferwallInitComplete; // Flag for offerwall init activity completion
	private boolean mOfferwallInitSuccess; // Flag for offerwall init success
	private Supersonic mAdsAgent; // The Supersonic Offerwall Publisher
    private Handler mCurrencyHandler;
    private Runnable mCurrencyRunner = new Runnable()
    {
        @Override
        public void run()
        {
            // A poll still queued after dispose() finds mAdsAgent null and does nothing.
            if (mAdsAgent != null)
            {
                mAdsAgent.getOfferwallCredits();
            }
        }
    };
    
    /**
     * Moves one step along sTimerData per call with increaseTimer set, stopping at the last entry,
     * so the delay never exceeds 300 s. For example, starting at index 0, three increasing calls
     * reach index 3 and post the poll 60 * 1000 = 60000 ms later.
     */
    private void scheduleCurrencyUpdate(boolean increaseTimer)
    {
        if (increaseTimer && mTimerIndex < sTimerData.length - 1)
        {
            mTimerIndex++;
        }
        
        // mCurrencyHandler is only created in init(), so this must not run before init(). A run
        // of mCurrencyRunner still pending is replaced, so only one polling chain runs.
        mCurrencyHandler.removeCallbacks(mCurrencyRunner);
        mCurrencyHandler.postDelayed(mCurrencyRunner, sTimerData[mTimerIndex] * 1000);
    }

	//-------------------------------------------------------------------------------------------------
	// Public Class Interface
	
	/**
	 * Constructor for this class
	 * 
	 * @param moduleIdentifier Identifier for this module
	 * @param params Map of all parameters
	 */
	public VirtualCurrencyBackendSupersonic(String moduleIdentifier, HashMap<String, String> params)
	{
		mModuleIdentifier = moduleIdentifier;
		
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, params, false);
		mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, params, null);
		mApplicationName = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_NAME, params, null);
		mUseLocalCallbacks = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_USE_LOCAL_CALLBACKS, params, false);
		mEnableTestMode = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_TESTMODE, params, false);
		
		// Throw an exception if the application identifier, application name or user identifier is invalid
		if (mApplicationIdentifier == null || (!mUseLocalCallbacks && mApplicationName == null) || getUserIdentifier().length() == 0)
		{
			Log.e(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): init()");
			Log.e(LOG_TAG, "    ERROR initializing the plugin");
			
			if (mApplicationIdentifier == null || mApplicationIdentifier.length() == 0)
				Log.e(LOG_TAG, "    Missing application identifier, use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to specifiy a correct identifier");
			
			if (mUseLocalCallbacks == false && mApplicationName == null)
				Log.e(LOG_TAG, "    Missing application name, use " + BACKEND_KEY_APPLICATION_NAME + " to specifiy a correct identifier");
			
			if (getUserIdentifier().length() == 0)
				Log.e(LOG_TAG, "    Missing user identifier, there was an error creating or retrieving the user identifier");
			
			throw new IllegalArgumentException("Failed to create " + LOG_TAG + " module: " + mModuleIdentifier);
		}
	}
	
	//-------------------------------------------------------------------------------------------------
	// IActivityLifecycleListener Interface Implementation
	
	/**
	 * Clean up and release the offerwall ad listener
	 */
	@Override
	public void dispose()
	{
		if (mEnableDebugLogs == true)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): dispose()");
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		if (mAdsAgent != null)
		{
			// Release and unregister only when a publisher is held. Clearing mAdsAgent makes a
			// second dispose() a no-op.
			SupersonicManager.sharedInstance().releasePublisher();
			
			PluginRegistry.unregisterActivityLifecycleListener(this);
			mAdsAgent = null;
		}
	}
	
	/**
	 * Create lifecycle state, not used
	 */
	@Override
	public void onCreate()
	{
	}

	/**
	 * Destroy lifecycle state, not used
	 */
	@Override
	public void onDestroy()
	{
	}

	/**
	 * Notify the Supersonic SDK that the application is in it's pause lifecycle
	 */
	@Override
	public void onPause()
	{
		if (mAdsAgent != null)
		{
			mAdsAgent.onPause(FrameworkWrapper.getActivity());
		}
	}

	/**
	 * Restart lifecycle state, not used
	 */
	@Override
	public void onRestart()
	{
	}
	
	/**
	 * Notify the Supersonic SDK that the application is in it's resume lifecycle state
	 */
	@Override
	public void onResume()
	{
		if (mAdsAgent != null)
			mAdsAgent.onResume(FrameworkWrapper.getActivity());
		
	    if (mOfferWallIsVisible)
	    {
	    	// Cleared before firing so that a later onOfferwallClosed() for the same showing sees
	    	// the flag false and does not report a second close.
	    	mOfferWallIsVisible = false; 
	    	VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
	    	
	    	// ask for an update, necessary if there are no callbacks
	    	requestCurrencyUpdate();
	    }
	}

	/**
	 * Start lifecycle state, not used
	 */
	@Override
	public void onStart()
	{
	}

	/**
	 * Stop lifecycle state, not used
	 */
	@Override
	public void onStop()
	{
	}
	
	//-------------------------------------------------------------------------------------------------
	// SupersonicCurrencyUpdateListener / OfferwallListener Interface Implementation
	
	@Override
	public void onGetOfferwallCreditsFail(SupersonicError error)
	{
		if (mEnableDebugLogs == true)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onGetOfferwallCreditsFail()");
			if (error != null)
			{
				Log.i(LOG_TAG, "    Error Code: " + error.getErrorCode());
				Log.i(LOG_TAG, "    Error Message: " + error.getErrorMessage());
			}
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// Without local callbacks no polling round is running, so a failure here schedules
		// nothing.
		if (mUseLocalCallbacks)
		{
		    // start the timer again with a longer delay
		    scheduleCurrencyUpdate(true);
		}
	}

	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag)
	{
		if (mEnableDebugLogs == true)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onOfferwallAdCredited()");
			Log.i(LOG_TAG, "    Credits: " + credits);
			Log.i(LOG_TAG, "    TotalCredits: " + totalCredits);
			Log.i(LOG_TAG, "    TotalCreditsFlag: " + totalCreditsFlag);
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		if (mUseLocalCallbacks)
		{
			// poll again later for further credits
			scheduleCurrencyUpdate(true);
			
			// Zero or negative credits are not forwarded to VirtualCurrencyManager.
			if (credits > 0)
			{
				VirtualCurrencyManager.fireOnCurrencyUpdate(mModuleIdentifier, credits);
			}
			
			// the credits are handled locally
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void onOfferwallClosed()
	{
		if (mEnableDebugLogs == true)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onOfferwallClosed()");
		}
		
		// ignore the callback if we are eg. in onResume() state, because then it's safe to assume that the offerwall was closed if onResume() is called
		if (mOfferWallIsVisible)
		{
			mOfferWallIsVisible = false;
			VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
			
			// ask for an update, necessary if there are no callbacks
			requestCurrencyUpdate();
		}
	}

	@Override
	public void onOfferwallInitFail(SupersonicError error)
	{
	    if (mEnableDebugLogs == true)
	    {
	        Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onOfferwallInitFail()");
	        if (error != null)
	        {
	            Log.i(LOG_TAG, "    Error Code: " + error.getErrorCode());
	            Log.i(LOG_TAG, "    Error Message: " + error.getErrorMessage());
	        }
	        Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
	    }
	    
	    mOfferwallInitComplete = true;
	    mOfferwallInitSuccess = false;
	      
	    // if we have a pending request, respond with "offer wall closed" (and no rewards earned)
	    if (mHasPendingRequest)
	    {
	        mHasPendingRequest = false;
	        VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
	    }
	}

	@Override
	public void onOfferwallInitSuccess()
	{
	    if (mEnableDebugLogs == true)
	    {
	        Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onOfferwallInitSuccess()");
	        Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
	    }
	    
	    mOfferwallInitComplete = true;
	    mOfferwallInitSuccess = true;
	      
	    // we have a pending request, so reopen the offerwall
	    if (mHasPendingRequest)
	    {
	    	mHasPendingRequest = false;
	    	requestOffers();
	    }
	}

	@Override
	public void onOfferwallOpened()
	{
	    // not needed, it's already handled in requestOffers()
	    if (mEnableDebugLogs == true)
	    {
	        Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onOfferwallOpened()");
	        Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
	    }
	}

	@Override
	public void onOfferwallShowFail(SupersonicError error)
	{
        if (mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onOfferwallShowFail()");
            if (error != null)
            {
                Log.i(LOG_TAG, "    Error Code: " + error.getErrorCode());
                Log.i(LOG_TAG, "    Error Message: " + error.getErrorMessage());
            }
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
	}

	@Override
	public void onReceivedCurrency(int amount)
	{
		if (mEnableDebugLogs == true)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onReceivedCurrency()");
			Log.i(LOG_TAG, "    Amount: " + amount);
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// just notify the virtual currency api of the amount earned
		if (amount > 0)
			VirtualCurrencyManager.fireOnCurrencyUpdate(mModuleIdentifier, amount);
	}
	
	//-------------------------------------------------------------------------------------------------
	// VirtualCurrencyBackend Interface Implementation
	
	/**
	 * Get the name of the application associated with the user application identifier
	 * 
	 * @return The name of the application
	 */
	@Override
	public String getApplicationName()
	{
	    // The thread warning is logged only when debug logs are enabled. The value is returned on
	    // any thread.
	    if (mEnableDebugLogs == true && !FrameworkWrapper.isRunningOnMainThread())
	    {
	        Log.w(LOG_TAG, "VirtualCurrencyBackendSuperSonic("+ mModuleIdentifier + "): getApplicationName()");
	        Log.w(LOG_TAG, "    WARNING: Method should be called on the main UI thread");
	    }
	    
		return mApplicationName;
	}
	
	/**
	 * Get a unique identifier to identify a user (such as a user ID, username, etc) within the backend's system
	 * 
	 * @return The unique identifier for the user
	 */
	@Override
	public String getUserIdentifier()
	{
	    if (mEnableDebugLogs == true && !FrameworkWrapper.isRunningOnMainThread())
	    {
	        Log.w(LOG_TAG, "VirtualCurrencyBackendSuperSonic("+ mModuleIdentifier + "): getUserIdentifier()");
	        Log.w(LOG_TAG, "    WARNING: Method should be called on the main UI thread");
	    }
		// In test mode every installation reports the same fixed user identifier instead of the
		// installation ID.
		return (mEnableTestMode == true) ? "ExampleStudio" : FrameworkWrapper.getUniqueInstallationID();
	}

	/**
	 * Initializes the Supersonic integration
	 */
	@Override
	public void init()
	{
		// init() resets all offerwall state flags, so calling it again starts from "not
		// initialized, nothing pending".
		mOfferWallIsVisible = false;
	    mOfferwallInitComplete = false;
	    mOfferwallInitSuccess = false;
		mHasPendingRequest = false;
    	// Handler() binds to the looper of the calling thread, so init() must run on a thread with
    	// a looper, and the polling runnable runs on that same thread.
    	mCurrencyHandler = new Handler();
		
		try
		{
			// create the manager instance
			mAdsAgent = SupersonicManager.sharedInstance().createPublisher();
			PluginRegistry.registerActivityLifecycleListener(this);

			// use client side callbacks if we have no server side callbacks
			if (mUseLocalCallbacks)
				SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
			else
			    SupersonicManager.sharedInstance().registerCurrencyUpdateListener(this);
			
			// set the custom test pamram if we want to test offers
			if (mEnableTestMode == true)
			{
				Map<String, String> customOfferWallParams = new HashMap<String, String>();
				customOfferWallParams.put("demoCampaigns", "1");
				SupersonicConfig.getConfigObj().setOfferwallCustomParams(customOfferWallParams);
			}
			
			// enable the debug log messages if necessary
			if (mEnableDebugLogs == true)
				SupersonicManager.sharedInstance().enableDebugLogs();
			
			// Set the offerwall event listener
			mAdsAgent.setOfferwallListener(this);
			
			// Initialize the offerwall (but don't show it, yet)
			mAdsAgent.initOfferwall(FrameworkWrapper.getActivity(), mApplicationIdentifier, getUserIdentifier());
		}
		catch (Exception e)
		{
			// After a failure mAdsAgent is null, so the lifecycle callbacks and dispose() skip the
			// SDK, requestCurrencyUpdate() does nothing and requestOffers() reports the offerwall
			// closed.
			SupersonicManager.sharedInstance().releasePublisher();
			mAdsAgent = null;
			mOfferwallInitComplete = true;
		}
		
		if (mEnableDebugLogs == true)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): init()");
			Log.i(LOG_TAG, "    Application ID: " + mApplicationIdentifier);
			Log.i(LOG_TAG, "    Application Name: " + mApplicationName);
			Log.i(LOG_TAG, "    Use local callbacks: " + ((mUseLocalCallbacks == true)? "Yes" : "No"));
			Log.i(LOG_TAG, "    User ID: " + getUserIdentifier());
			Log.i(LOG_TAG, "    TestMode: " + mEnableTestMode);
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
	}
	
	/**
	 * Request the latest offer wall updates and pass them on to the VirtualCurrencyManagerActivity via the VirtualCurrencyManager interfaces.
	 */
	@Override
	public void requestCurrencyUpdate()
	{
		if (mEnableDebugLogs == true)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): requestCurrencyUpdate()");
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// Does nothing until the offerwall init has reported success, so a call made before that
		// is dropped rather than queued.
		if (mAdsAgent != null && mOfferwallInitComplete && mOfferwallInitSuccess)
		{
		    if (mUseLocalCallbacks)
		    {
		        // we have no callbacks, so set up a timer to check on the reward server until we get the rewards
		        mTimerIndex = 0;
	            // Passing false keeps index 0, so the first poll of a new round comes after 1 s
	            // instead of skipping to 10 s.
	            scheduleCurrencyUpdate(false);
		    }
		    else
		    {
		        // we have callbacks, so just ask for the update
		        SupersonicManager.sharedInstance().requestCurrencyUpdate();
		    }
		}
	}
	
	/**
	 * Request the virtual currency interface to open the offer wall
	 */
	@Override
	public void requestOffers()
	{
		if (mEnableDebugLogs == true)
		{
			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): requestOffers()");
			Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		// the init has not completed yet, so remember the request until it does
		if (!mOfferwallInitComplete)
		{
		    mHasPendingRequest = true;
		    return;
		}
		
		// we've completed the init, so check for the agent existing and handle if we don't have it or the success flag was not set
		if (mAdsAgent == null)
		{
		    // something went wrong during the creation of the SDK, so respond with offerwall closed callback
		    // this is the nicest way of telling the user that the offerwall cannot not be opened. 
		    VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
		    return;
		}
		
		if (!mOfferwallInitSuccess)
		{
		    // the initialisation failed, maybe there's a working connection again?
		    mOfferwallInitComplete = false; // allow to setup again
		    mHasPendingRequest = true; // remember that we want to use the offerwall
		    
		    // re-init if we can to see if the initialization completes now
            mAdsAgent.initOfferwall(FrameworkWrapper.getActivity(), mApplicationIdentifier, getUserIdentifier());
            
            return;
		}
		
		// we are already set up correctly, so open the offerwall
		mOfferWallIsVisible = true;
		mAdsAgent.showOfferwall();
	}
}
