package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 
 * Google Analytics backend
 * 
 *
 */
public class AnalyticsBackendGoogle implements AnalyticsBackend, IActivityLifecycleListener {

	/**
	 * Google Analytics backend property keys
	 */
	private static final String BACKEND_KEY_APPLICATION_ID = "google.application.identifier";
	private static final String BACKEND_KEY_MANUAL_SESSION_MANAGEMENT = "google.manual.session.management";
	
	
	/**
	 * Per-module state. Each module identifier gets its own tracker and timers.
	 */
	private class AnalyticsData
	{
		/**
		 * Application identifier of the tracker
		 */
		public String applicationId;
		
		public Tracker tracker;
		
		/**
		 * Set for modules whose sessions the game starts and stops itself
		 */
		public boolean manualSessionManagement = false;
		
		/**
		 * This guard makes resumeSession and pauseSession no-ops when called twice in a row.
		 */
		public boolean sessionisRunning = false;
		
		/**
		 * Wall-clock milliseconds from the last resumeSession, used for the session timing.
		 */
		public long 	sessionStarted = 0;

		/**
		 * Keeps tracks of currently running timings
		 */
		public HashMap<String, Long> timings;
		
		/**
		 * Keeps track of running timings parameters
		 */
		public HashMap<String, HashMap<String, String> > timingParameters;

		public AnalyticsData()
		{
			timings = new HashMap<String, Long>();
			timingParameters = new HashMap<String, HashMap<String, String>>();
		}
	}
	
	/**
	 * Stores a hash map of module identifiers to application identifiers
	 * and the tracking data
	 */
	private HashMap<String, AnalyticsData> analyticsData;
	
	public AnalyticsBackendGoogle()
	{
		analyticsData = new HashMap<String, AnalyticsData>();
	}
	
	@Override
	public void init(String moduleIdentifier, HashMap<String, String> backendData) 
	{
		AnalyticsData data = new AnalyticsData();
		
		// Fetch the application identifier from the properties file
		data.applicationId = Utility.getStringProperty(moduleIdentifier+"."+BACKEND_KEY_APPLICATION_ID, backendData, true, null);
		
		if( data.applicationId == null )
		{
			// Init aborts before anything is stored, so no later call for this module has any
			// effect.
			throw new RuntimeException("Google Analytics requires an application identifier."
					+ " Make sure you have put the "+BACKEND_KEY_APPLICATION_ID 
					+ " key into the backend data");
		}
		
		// Fetch the manual session management property from the backend data
		data.manualSessionManagement = Utility.getBooleanProperty(moduleIdentifier+"."+BACKEND_KEY_MANUAL_SESSION_MANAGEMENT, backendData, true, false);
		
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(Cocos2dxActivity.getInstance());
		
		data.tracker = analytics.getTracker(data.applicationId);
		
		// Enable debug mode
		analytics.setDebug(true);
		
		// Put it into memory store
		analyticsData.put(moduleIdentifier, data);
		
		/**
		 * If the manual session management was not set to true we'll handle session management
		 * internally
		 */
		if( !data.manualSessionManagement )
		{
			resumeSession(moduleIdentifier);
			
			// Register as activity lifecycle listener to receive the onResume and onPause events
			PluginRegistry.registerActivityLifecycleListener(this);
		}
	}

	@Override
	public void dispose(String moduleIdentifier) 
	{
		// The module's entry stays in analyticsData, so direct logging calls for it still reach
		// the tracker.
		pauseSession(moduleIdentifier);
		
		// Unregister ourselves as lifecycle listener
		PluginRegistry.unregisterActivityLifecycleListener(this);
	}

	@Override
	public void resumeSession(String moduleIdentifier) 
	{
		AnalyticsData data = analyticsData.get(moduleIdentifier);
		
		// Only if the data for this module was set up correctly
		if( data != null )
		{
			// Don't start anything if a session is already started
			if( data.sessionisRunning )
			{
				return;
			}
			
			if( AnalyticsManager.enableLogs )
			{
				Log.d("Analytics", "Starting Google analytics session with applicationId" + data.applicationId);
			}
	
			// The id was already set therefore init the session now
			data.sessionStarted = System.currentTimeMillis();
			data.sessionisRunning = true;
		}
	}

	@Override
	public void pauseSession(String moduleIdentifier) 
	{

		AnalyticsData data = analyticsData.get(moduleIdentifier);
		
		// Only if the data for this module was set up correctly
		if( data != null )
		{
			// Don't stop anything if no session is running
			if( !data.sessionisRunning )
			{
				return;
			}
	
			if( AnalyticsManager.enableLogs )
			{
				Log.d("Analytics", "GoogleAnalytics: Stopping session");
			}
			
			// Keys are copied because endTimedEvent removes entries from data.timings while the
			// loop runs.
			Set<String> keySet = new HashSet<String>();
			keySet.addAll(data.timings.keySet());
			// Iterate through all timings and end them as soon as possible
			for( String key : keySet)
			{
				endTimedEvent(moduleIdentifier, key);
			}
			
			// Session length in milliseconds since the matching resumeSession.
			long timer = System.currentTimeMillis() - data.sessionStarted;
			
	        data.tracker.sendTiming("Session", timer, "Session", null);
	        
			// Stop the activity tracking of the EasyTracker
			EasyTracker.getInstance().activityStop(Cocos2dxActivity.getInstance());
			
			data.sessionisRunning = false;
		}
	}

	@Override
	public void logEvent(String moduleIdentifier, String event) 
	{
		// Events without a value are sent with value 0.
		logEventWithValue(moduleIdentifier, event, 0);
	}

	@Override
	public void logEventWithValue(String moduleIdentifier, String event, int value) 
	{
		AnalyticsData data = analyticsData.get(moduleIdentifier);
		if( data != null )
		{
			if( AnalyticsManager.enableLogs )
			{
				Log.d("Analytics", "Log Event: "+event);
				Log.d("Analytics", "Event Value:"+value);
			}
	        // The event name is sent as both category and action, with no label.
	        data.tracker.sendEvent(event, event, null, (long)value);
		}
	}

	@Override
	public void logEventWithParameters(String moduleIdentifier, String event,
			HashMap<String, String> parameters) 
	{
		logEventWithParametersAndValue(moduleIdentifier, event, parameters, 0);
	}

	@Override
	public void logEventWithParametersAndValue(String moduleIdentifier, String event,
			HashMap<String, String> parameters, int value) 
	{

		AnalyticsData data = analyticsData.get(moduleIdentifier);
		if( data != null )
		{
			if( AnalyticsManager.enableLogs )
			{
				Log.d("Analytics", "Log Event: "+event);
				Log.d("Analytics", "Event Value:"+value);
				Log.d("Analytics", "Parameters:");
				
				Set<Map.Entry<String,String>> entrySet = parameters.entrySet();
				for( Map.Entry<String,String> entry : entrySet )
				{
					Log.d("Analytics", "    "+entry.getKey()+" -> "+entry.getValue());
				}
			}
			
			// A null parameters map throws here. An empty map sends no event at all.
			Set<Map.Entry<String,String>> entrySet = parameters.entrySet();
			for( Map.Entry<String,String> entry : entrySet )
			{
				// The event name is used as the category, each parameter as action and label
		        data.tracker.sendEvent(
		        		event,
		        		entry.getKey(),
		        		entry.getValue(),
		        		(long)value);
			}
		}

	}

	@Override
	public void logTimedEvent(String moduleIdentifier, String event) 
	{
		// Restarting an event resets its start time. This does not touch timingParameters, so
		// parameters from an earlier start with parameters are still sent at the end.
		AnalyticsData data = analyticsData.get(moduleIdentifier);
		if( data != null )
		{
			if( AnalyticsManager.enableLogs )
			{
				Log.d("Analytics", "Log Timed Event: "+event);
			}
			
	        // Put a timing entry for the event
			data.timings.put(event, System.currentTimeMillis());	
		}
	}

	@Override
	public void logTimedEventWithParameters(String moduleIdentifier, String event,
			HashMap<String, String> parameters) 
	{
		AnalyticsData data = analyticsData.get(moduleIdentifier);
		if( data != null )
		{
			if( AnalyticsManager.enableLogs )
			{
				Log.d("Analytics", "Log Timed Event: "+event);
				Log.d("Analytics", "Parameters:");
				
				Set<Map.Entry<String,String>> entrySet = parameters.entrySet();
				for( Map.Entry<String,String> entry : entrySet )
				{
					Log.d("Analytics", "    "+entry.getKey()+" -> "+entry.getValue());
				}
			}
			
			// Put a timing entry for the event
			data.timings.put(event, System.currentTimeMillis());
			
	        // Put the hash map of parameters into the hash map collection
	        data.timingParameters.put(event, parameters);
		}
	}

	@Override
	public void endTimedEvent(String moduleIdentifier, String event) 
	{
		AnalyticsData data = analyticsData.get(moduleIdentifier);
		if( data != null )
		{
			if( AnalyticsManager.enableLogs )
			{
				Log.d("Analytics", "End Timed Event: "+event);
			}
	        // Remove it from memory
	        Long startTime = data.timings.remove(event);
	        
	        // Remove the parameters from the running parameters
	        HashMap<String,String> parameters = data.timingParameters.remove(event);
	        
	        // Ending an event that was never started sends nothing, but still drops its stored
	        // parameters. Each parameter sends its own timing, and an empty map sends none.
	        if( startTime != null )
	        {
	        	// If no parameters were stored simply send the event only
	        	if( parameters == null )
	        	{
		        	data.tracker.sendTiming(event, System.currentTimeMillis()-startTime, event, "");
	        	}
	        	else
	        	{	        		
	        		Set<Map.Entry<String,String>> entrySet = parameters.entrySet();
	        		for( Map.Entry<String,String> entry : entrySet )
	        		{
			        	data.tracker.sendTiming(event, System.currentTimeMillis()-startTime, entry.getKey(), entry.getValue());
	        		}
	        	}
	        }
		}
	}

	@Override
	public void enterView(String moduleIdentifier, String screenName) 
	{
		AnalyticsData data = analyticsData.get(moduleIdentifier);
		if( data != null )
		{
			if( AnalyticsManager.enableLogs )
			{
				Log.d("Analytics", "Enter View: "+screenName);
			}
			
			data.tracker.sendView(screenName);
		}
	}

	@Override
	public void onCreate() 
	{
	}

	@Override
	public void onStart() 
	{
	}

	@Override
	public void onRestart() 
	{
	}

	@Override
	public void onResume() 
	{
		// On Resume start the session for all plugin backends
		Set<Map.Entry<String, AnalyticsData>> entrySet = analyticsData.entrySet();
		// Modules set to manual session management are left to the game.
		for( Map.Entry<String, AnalyticsData> entry : entrySet )
		{
			if( !entry.getValue().manualSessionManagement )
				resumeSession(entry.getKey());
		}
	}

	@Override
	public void onPause() 
	{
		// On Pause stop the session for all plugin backends
		Set<Map.Entry<String, AnalyticsData>> entrySet = analyticsData.entrySet();
		for( Map.Entry<String, AnalyticsData> entry : entrySet )
		{
			if( !entry.getValue().manualSessionManagement )
				pauseSession(entry.getKey());
		}
	}

	@Override
	public void onStop() 
	{
	}

	@Override
	public void onDestroy() 
	{
	}
}
