/*
 * Forwards the framework's analytics calls to Google Analytics through a single Tracker. The
 * constructor only reads settings and rejects a missing application identifier. init() must run
 * before any logging method, because it creates the tracker that every logging method uses
 * directly. Timed events live in two maps keyed by event ID: the logTimedEvent methods store a
 * start time (and optionally an action and label), and endTimedEvent removes them and sends a
 * timing hit with the elapsed milliseconds. After init registers it as a lifecycle listener,
 * activity start and stop are reported to GoogleAnalytics until dispose unregisters it and clears
 * the tracker and both maps.
 */
package com.hg.framework;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.hg.framework.manager.AnalyticsBackend;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsBackendGoogle implements AnalyticsBackend, IActivityLifecycleListener {
	/**
	 * Action and label captured when a timed event starts; endTimedEvent sends them as the timing
	 * variable and label.
	 */
	private static class EventParameters {
		public EventParameters(String action, String label) {
			eventAction = action;
			eventLabel = label;
		}
		public String eventLabel;
		public String eventAction;
	}
	
	/**
	 * Start times in milliseconds from System.currentTimeMillis, keyed by event ID; starting the
	 * same ID again overwrites the earlier start.
	 */
	public HashMap<String,Long> mTimings = new HashMap<String,Long>();
	/**
	 * Filled only by logTimedEventWithParameters; logTimedEvent leaves any entry already stored
	 * for the ID in place, and endTimedEvent then uses it.
	 */
	public HashMap<String,EventParameters> mTimingParameters = new HashMap<String,EventParameters>();
	public static final String LOG_TAG = "AnalyticsBackend-Google";
    public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "google.debug.logs";
    /**
     * Required property: without it the constructor throws.
     */
    private static final String BACKEND_KEY_APPLICATION_ID = "google.application.identifier";
  
    private final String mModuleIdentifier;
    private final boolean mEnableDebugLogs;
    private final String mApplicationIdentifier;
    
    /**
     * Null until init() and again after dispose(); the logging methods call it with no null check.
     */
    private Tracker mTracker;
    
    /**
     * Reads the debug flag (default false) and the application identifier from properties; nothing
     * touches Google Analytics until init().
     */
    public AnalyticsBackendGoogle(String moduleIdentifier, HashMap<String,String> properties) {
        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
        mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_ID, properties, null);
        
        if (mApplicationIdentifier == null) {
            Log.e(LOG_TAG, "AnalyticsBackend-Google(" + mModuleIdentifier + "): ctor()");
            Log.e(LOG_TAG, "    ERROR creating the plugin");
            if(mApplicationIdentifier == null){
            	 Log.e(LOG_TAG, "    Missing application identifier, use "+BACKEND_KEY_APPLICATION_ID + "to set a valid identifier");
            }

            // Logged first, then thrown, so a misconfigured module fails at construction instead
            // of at the first tracking call.
            throw new IllegalArgumentException("Failed to create " + LOG_TAG + " module: " + mModuleIdentifier);
        }
	}

	@Override
	public void dispose() {
        if (this.mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): dispose()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        // Stops onStart/onStop from reaching GoogleAnalytics once this backend is gone.
        PluginRegistry.unregisterActivityLifecycleListener(this);
        mTracker = null;
        mTimings.clear();
        mTimingParameters.clear();
	}

	@Override
	public void endTimedEvent(String eventID) {
		// Both entries are removed before the check, so an ID with parameters but no start time is
		// still cleared.
		Long start = mTimings.remove(eventID);
		EventParameters params = mTimingParameters.remove(eventID);
		
        if(start == null) {
            if (this.mEnableDebugLogs) {
                Log.w(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): endTimedEvent()");
                Log.w(LOG_TAG, "    Event ID: " + eventID + " not found");
            }
            return;
        }

        if (this.mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): endTimedEvent()");
            Log.i(LOG_TAG, "    Event ID: " + eventID);
            if (params != null) {
                Log.i(LOG_TAG, "    Event Action: " + params.eventAction);
                Log.i(LOG_TAG, "    Event Label: " + params.eventLabel);
            }
            // Whole seconds by integer division for the log only, e.g. 2500 ms prints "2s"; the
            // hit below carries the full milliseconds.
            Log.i(LOG_TAG, "    Time: " + (System.currentTimeMillis()-start) / 1000L + "s");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // Without stored parameters the event ID serves as both category and variable, and no
        // label is set.
        if(params == null)
        {
        	mTracker.send(new HitBuilders.TimingBuilder()
    		.setCategory(eventID)
    		.setVariable(eventID)
    		.setValue(System.currentTimeMillis() - start)
    		.build());
        }
        else{
        // Elapsed time is computed again here, so it can be a few milliseconds above the logged
        // value.
        mTracker.send(new HitBuilders.TimingBuilder()
		.setCategory(eventID)
		.setVariable(params.eventAction)
		.setLabel(params.eventLabel)
		.setValue(System.currentTimeMillis() - start)
		.build());
        }
	}

	@Override
	public void enterView(String viewID) {
        if (this.mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): enterView()");
            Log.i(LOG_TAG, "    View: " + viewID);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // The screen name is set only for this hit and reset to null afterwards, so later hits
        // sent on the tracker do not carry it.
        mTracker.setScreenName(viewID);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.setScreenName(null);        
	}

	@Override
	public void init() {
		// Needs FrameworkWrapper.getActivity() to return the running activity; its application is
		// used for the automatic activity reports.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(FrameworkWrapper.getActivity());
        // Library logging is raised to INFO only when debug logs are on.
        if(mEnableDebugLogs)
        	analytics.getLogger().setLogLevel(Logger.LogLevel.INFO);
        mTracker = analytics.newTracker(mApplicationIdentifier);
        mTracker.enableAutoActivityTracking(true);
        analytics.enableAutoActivityReports(FrameworkWrapper.getActivity().getApplication());
        // Reports the current activity as started right away, since onStart callbacks arrive only
        // after the registration below.
        analytics.reportActivityStart(FrameworkWrapper.getActivity());
        PluginRegistry.registerActivityLifecycleListener(this);

        if (mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): init()");
            Log.i(LOG_TAG, "    ApplicationID: " + mApplicationIdentifier);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }

	}

	@Override
	public void logEvent(String eventID) {
        if (this.mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEvent()");
            Log.i(LOG_TAG, "    Event ID: " + eventID);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        // With no extra parameters the event ID fills both category and action.
        mTracker.send(new HitBuilders.EventBuilder()
        				.setCategory(eventID)
        				.setAction(eventID)
        				.build());				
	}

	@Override
	public void logEventWithParameters(String eventID, String eventAction,
			String eventLabel) {
        if (this.mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEventWithParameters()");
            Log.i(LOG_TAG, "    Event Category: " + eventID);
            Log.i(LOG_TAG, "    Event Action: " + eventAction);
            Log.i(LOG_TAG, "    Event Label: " + eventLabel);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        // Category is the event ID; action and label are passed through as given.
        mTracker.send(new HitBuilders.EventBuilder()
						.setCategory(eventID)
						.setAction(eventAction)
						.setLabel(eventLabel)
						.build());
	}

	@Override
	public void logEventWithParametersAndValue(String eventID,
			String eventAction, String eventLabel, int eventValue) {
        if (this.mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEventWithParametersAndValue()");
            Log.i(LOG_TAG, "    Event Category: " + eventID);
            Log.i(LOG_TAG, "    Event Action: " + eventAction);
            Log.i(LOG_TAG, "    Event Label: " + eventLabel);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
		// Same as logEventWithParameters plus an integer value.
		mTracker.send(new HitBuilders.EventBuilder()
        					.setCategory(eventID)
        					.setAction(eventAction)
        					.setLabel(eventLabel)
        					.setValue(eventValue)
        					.build());
	}

	@Override
	public void logEventWithValue(String eventID, int eventValue) {
        if (this.mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEventWithValue()");
            Log.i(LOG_TAG, "    Event ID: " + eventID);
            Log.i(LOG_TAG, "    Event Value: " + eventValue);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        // Category and action are both the event ID, with the value attached.
        mTracker.send(new HitBuilders.EventBuilder()
        				.setCategory(eventID)
        				.setAction(eventID)
        				.setValue(eventValue)
        				.build());

	}

	@Override
	public void logTimedEvent(String eventID) {
        if (this.mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logTimedEvent()");
            Log.i(LOG_TAG, "    Event ID: " + eventID);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
    	// Only records the start; nothing is sent until endTimedEvent is called with the same ID.
    	mTimings.put(eventID, System.currentTimeMillis());
	}

	@Override
	public void logTimedEventWithParameters(String eventID,
			String eventAction, String eventLabel) {
        if (this.mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logTimedEventWithParameters()");
            Log.i(LOG_TAG, "    Event Category: " + eventID);
            Log.i(LOG_TAG, "    Event Action: " + eventAction);
            Log.i(LOG_TAG, "    Event Label: " + eventLabel);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        // Start time and parameters share the event ID key so endTimedEvent can pair them.
        mTimings.put(eventID, System.currentTimeMillis());    
        mTimingParameters.put(eventID, new EventParameters(eventAction, eventLabel));	
	}

	@Override
	public void trackEcommerceEvent(String orderID, String store,
			double totalPrice, String sku, String itemName,
			String currencyCode, int quantity) {
		if (this.mEnableDebugLogs) {
            Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): trackEcommerceEvent()");
            Log.i(LOG_TAG, "    OrderID: " + orderID);
            Log.i(LOG_TAG, "    Store: " + store);
            Log.i(LOG_TAG, "    Price: " + totalPrice);
            Log.i(LOG_TAG, "    Currency: " + currencyCode);
            Log.i(LOG_TAG, "    Quantity: " + quantity);
            Log.i(LOG_TAG, "    Item: " + sku);
            Log.i(LOG_TAG, "    Name: " + itemName);

            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
		
		// totalPrice is used as a per-unit price: revenue is quantity times it, e.g. 3 × 1.99 =
		// 5.97, while tax and shipping are always sent as zero.
		Map<String, String> transaction = new HitBuilders.TransactionBuilder()	
			.setTransactionId(orderID)
			.setAffiliation(store)
			.setRevenue(quantity * totalPrice)
			.setTax(0.0)
			.setShipping(0.0)
			.setCurrencyCode(currencyCode)
			.build();
		mTracker.send(transaction);
		
		// The item hit repeats orderID so it links to the transaction sent just before, with
		// totalPrice as the item price and quantity as the count.
		Map<String, String> items = new HitBuilders.ItemBuilder()
			.setTransactionId(orderID)
			.setName(itemName)
			.setSku(sku)
			.setPrice(totalPrice)
			.setCurrencyCode(currencyCode)
			.setQuantity(quantity)
			.build();
		mTracker.send(items);
	}

	@Override
	public void onCreate() {
		//no op
	}

	@Override
	public void onStart() {
        // Paired with onStop so GoogleAnalytics sees each start and stop of the framework's
        // activity.
        Activity activity = FrameworkWrapper.getActivity();
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}

	@Override
	public void onResume() {
		//no op
	}

	@Override
	public void onPause() {
		//no op
	}

	@Override
	public void onStop() {
        // Looks up the activity again at call time, not a stored reference.
        Activity activity = FrameworkWrapper.getActivity();
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	@Override
	public void onDestroy() {
		//no op
	}

	@Override
	public void onRestart() {
		//no op
	}


}
