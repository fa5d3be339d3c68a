/*
 * Routes analytics calls from callers, keyed by instance ID, to backend objects created by
 * reflection from a class name. init must run first for an instance ID: it loads or reuses the
 * backend for the given module type and records the instance-to-type mapping. Every later call
 * resolves that mapping through getBackend and forwards to the backend, passing the instance ID
 * along. Two static maps hold this state for the whole process.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class AnalyticsManager {
    
    public final static String TAG = "Analytics";
    
    /**
     * Reassigned on every init call, so the options of the most recent init decide its value for
     * all instances.
     */
    public static boolean enableLogs = false;
    
    /**
     * One backend per module type, where the module type is a fully qualified class name, e.g. two
     * instance IDs registered with the same type share one backend object.
     */
    private static HashMap<String, AnalyticsBackend> backends = new HashMap<String, AnalyticsBackend>();
    /**
     * Maps each instance ID to the module type it was registered with; a repeated instance ID is
     * overwritten by the later init.
     */
    private static HashMap<String, String> moduleTypes = new HashMap<String, String>();
    
    // public initialization template
    
    public static void init(String moduleType, String instanceID, HashMap<String, String> options) {
        enableLogs = Utility.getBooleanProperty("analyticsmanager.debug.logs", options, true, false);
        AnalyticsBackend backend = backends.get(moduleType);
        // When reflection fails, backend stays null and nothing is registered, so every later call
        // for this instance ID is dropped.
        if (backend == null) backend = createBackend(moduleType);
        if (backend != null) {
            // Backends are keyed by module type, not instance ID: a second init with the same type
            // reuses the backend, which keeps each instance ID's data apart. Both maps are filled
            // before backend.init runs.
            moduleTypes.put(instanceID, moduleType);
            backends.put(moduleType, backend);
            backend.init(instanceID, options);
        }
    }
    
    
    /**
     * The instance-to-type mapping is kept, so calls made after dispose still reach the backend.
     */
    public static void dispose(String instanceID) {
        AnalyticsBackend backend = getBackend(instanceID);
        if (backend != null) backend.dispose(instanceID);
    }
    
    // public interface
    
    public static void logEvent(String instanceID, String eventID) {
        // Each public method resolves the backend and forwards the call; an instance ID never
        // passed to a successful init yields null, and the call does nothing.
        AnalyticsBackend backend = getBackend(instanceID);
        if (backend != null) backend.logEvent(instanceID, eventID);
    }
    
    public static void logEventWithValue(String instanceID, String eventID, int value) {
        AnalyticsBackend backend = getBackend(instanceID);
        if (backend != null) backend.logEventWithValue(instanceID, eventID, value);
    }
    
    public static void logEventWithParameters(String instanceID, String eventID, HashMap<String, String> parameters) {
        AnalyticsBackend backend = getBackend(instanceID);
        if (backend != null) backend.logEventWithParameters(instanceID, eventID, parameters);
    }
    
    public static void logEventWithParametersAndValue(String instanceID, String eventID, HashMap<String, String> parameters, int value) {
        AnalyticsBackend backend = getBackend(instanceID);
        if (backend != null) backend.logEventWithParametersAndValue(instanceID, eventID, parameters, value);
    }
    
    public static void logTimedEvent(String instanceID, String eventID) {
        AnalyticsBackend backend = getBackend(instanceID);
        if (backend != null) backend.logTimedEvent(instanceID, eventID);
    }
    
    public static void logTimedEventWithParameters(String instanceID, String eventID, HashMap<String, String> parameters) {
        AnalyticsBackend backend = getBackend(instanceID);
        if (backend != null) backend.logTimedEventWithParameters(instanceID, eventID, parameters);
    }
    
    public static void endTimedEvent(String instanceID, String eventID) {
        AnalyticsBackend backend = getBackend(instanceID);
        if (backend != null) backend.endTimedEvent(instanceID, eventID);
    }

    public static void enterView( String instanceID ,  String name ) {
        AnalyticsBackend backend = getBackend( instanceID );
        if ( backend != null )
           backend.enterView( instanceID, name );
    }

    public static void resumeSession(String instanceID) {
        AnalyticsBackend backend = getBackend(instanceID);
        if (backend != null) backend.resumeSession(instanceID);
    }

    public static void pauseSession(String instanceID) {
        AnalyticsBackend backend = getBackend(instanceID);
        if (backend != null) backend.pauseSession(instanceID);
    }
    
    // private helper
    @SuppressWarnings("unchecked")
    private static AnalyticsBackend createBackend(String className) {
        AnalyticsBackend backend = null;
        try {
            // The generic cast is unchecked, so a class that is not an AnalyticsBackend fails on
            // the assignment below, where the ClassCastException is caught.
            Class<? extends AnalyticsBackend> backendClass = (Class<? extends AnalyticsBackend>) Class.forName(className);
            // Needs an accessible no-argument constructor, otherwise InstantiationException or
            // IllegalAccessException is caught.
            backend = backendClass.newInstance(); 
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Null here means creation failed; the stack trace is printed, not rethrown.
        return backend;
    }
    
    private static AnalyticsBackend getBackend(String instanceID) {
        String moduleType = moduleTypes.get(instanceID);
        if (moduleType != null) {
            return backends.get(moduleType);
        }
        return null;
    }

}
