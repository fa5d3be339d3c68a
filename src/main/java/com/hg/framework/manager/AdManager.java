package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IAdBackendListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry that maps string ids to ad backends and relays their events to the native side.
 * Backend work is posted to the UI thread, while the fire methods call the native side on whatever
 * thread invokes them.
 */
public class AdManager {
	
	/**
	 * Enum that contains all callback methods that can be fired from the Manager
	 */
	public enum CallbackMethods {
		/**
		 * The native side receives the ordinal of each constant as the method index, so reordering
		 * or inserting constants changes which native handler runs. CALLBACK_ON_REQUEST_AD_SUCCESS
		 * is 0 and CALLBACK_ON_PRESS_REMOVE_AD_BUTTON is 5.
		 */
		CALLBACK_ON_REQUEST_AD_SUCCESS,
		CALLBACK_ON_REQUEST_AD_FAILURE,
		CALLBACK_ON_PRESENT_AD,
		CALLBACK_ON_DISMISS_AD,
		CALLBACK_ON_LEAVE_APPLICATION,
		CALLBACK_ON_PRESS_REMOVE_AD_BUTTON
	}
	
	private static ArrayList<IAdBackendListener> listeners = new ArrayList<IAdBackendListener>();
	private static HashMap<String, AdBackend> backends = new HashMap<String, AdBackend>();
	/**
	 * Stays 0 until configure is called, and every fire method passes it through unchanged.
	 */
	private static int callbackId = 0;
	
	/**
	 * Instantiates backendName through its public (String, HashMap) constructor. Any reflective
	 * failure, including an exception thrown inside that constructor, is printed and yields null.
	 */
	private static AdBackend createBackend(String id, String backendName, HashMap<String, String> parameters) {
		AdBackend result = null;
		
		try {
			result = (AdBackend) Class.forName(backendName).getConstructor(String.class, HashMap.class).newInstance(id, parameters);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Static method to configure the instance with the native callback id
	 * @param callbackId - Id of the native callback
	 */
	public static void configure(int callbackId) {
		AdManager.callbackId = callbackId;
	}
	
	/**
	 * Creates and registers a new ad network
	 * @param id - Unique id for the backend
	 * @param backendName - Fully qualified class name of the backend implementation
	 * @param parameters - HashMap with parameters that are passed to the constructor of the backend implementation
	 * @return true if the backend was created and registered
	 */
	public static boolean create(final String id, String backendName, HashMap<String, String> parameters) {
		AdBackend backend = createBackend(id, backendName, parameters);
		
		if(backend != null) {
			// An existing backend under the same id is replaced in the map without being disposed.
			backends.put(id, backend);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Removes and disposes the backend
	 * @param id - Unique id for the backend
	 */
	public static void dispose(final String id) {
		// Removing first makes later calls with this id no-ops, even before the dispose task has
		// run on the UI thread.
		AdBackend backend = backends.remove(id);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new DisposeAdTask(backend));
		}
	}
	
	/**
	 * Fires the native callback method when an ad was dismissed and the application is shown again
	 * @param id - Unique id for the backend
	 */
	public static void fireOnDismissAd(final String id) {
		NativeMessageHandler.fireNativeCallback(AdManager.callbackId, CallbackMethods.CALLBACK_ON_DISMISS_AD.ordinal(), id);		
	}
	
	/**
	 * Fires the native callback method when an ad makes the user leave the application
	 * @param id - Unique id for the backend
	 */
	public static void fireOnLeaveApplication(final String id) {
		NativeMessageHandler.fireNativeCallback(AdManager.callbackId, CallbackMethods.CALLBACK_ON_LEAVE_APPLICATION.ordinal(), id);		
	}
	
	/**
	 * Fires the native callback method when an ad has finished loading and will be presented as overlay
	 * @param id - Unique id for the backend
	 */
	public static void fireOnPresentAd(final String id) {
		NativeMessageHandler.fireNativeCallback(AdManager.callbackId, CallbackMethods.CALLBACK_ON_PRESENT_AD.ordinal(), id);		
	}
	
	/**
	 * Fires the native callback method when the user presses the remove ad button
	 * @param id - Unique id for the backend
	 */
	public static void fireOnPressRemoveAdButton(final String id) {
		NativeMessageHandler.fireNativeCallback(AdManager.callbackId, CallbackMethods.CALLBACK_ON_PRESS_REMOVE_AD_BUTTON.ordinal(), id);
	}
	
	/**
	 * Fires the native callback method when an ad request failed
	 * @param id - Unique id for the backend
	 * @param error - Reason of the failure
	 */
	public static void fireOnRequestAdFailure(final String id, final AdError error) {
		// The error travels as its ordinal in text, so the third AdError constant is sent as "2".
		NativeMessageHandler.fireNativeCallback(AdManager.callbackId, CallbackMethods.CALLBACK_ON_REQUEST_AD_FAILURE.ordinal(), id, new String[]{String.valueOf(error.ordinal())});		
	}

	/**
	 * Fires the native callback method when an ad request succeeded
	 * @param id - Unique id for the backend
	 */
	public static void fireOnRequestAdSuccess(final String id) {
		NativeMessageHandler.fireNativeCallback(AdManager.callbackId, CallbackMethods.CALLBACK_ON_REQUEST_AD_SUCCESS.ordinal(), id);		
	}
	
	/**
	 * Returns the height of the ad that will be shown
	 * @param id - Unique id for the backend
	 * @return Height of the current ad
	 */
	public static int getAdHeight(final String id) {
		// Read directly on the calling thread, not through the UI thread. An unknown id yields 0.
		AdBackend backend = backends.get(id);
		
		int result = 0;
		
		if(backend != null) {
			result = backend.getAdHeight();
		}
		
		return result;
	}
	
	/**
	 * Returns the width of the ad that will be shown
	 * @param id - Unique id for the backend
	 * @return Width of the current ad
	 */
	public static int getAdWidth(final String id) {
		// As with the height, an unknown id yields 0.
		AdBackend backend = backends.get(id);
		
		int result = 0;
		
		if(backend != null) {
			result = backend.getAdWidth();
		}
		return result;
	}
	
	/**
	 * Returns an ArrayList of registered ad backend listeners
	 * @return ArrayList of ad backend listeners
	 */
	public static ArrayList<IAdBackendListener> getBackendListeners() {
		// This is the live list, so changes the caller makes to it change the registration.
		return listeners;
	}
	
	/**
	 * Initializes the backend
	 * @param id - Unique id for the backend
	 */
	public static void init(final String id) {
		AdBackend backend = backends.get(id);
		FrameworkWrapper.getActivity().runOnUiThread(new InitAdTask(backend));
	}
	
	/**
	 * Register a ad backend listener at the manager
	 * @param listener - ad backend listener
	 */
	public static void registerBackendListener(IAdBackendListener listener) {
		// Listeners already present by equals are ignored, so each one is held at most once.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Requests a new ad from the network
	 * @param id - Unique id for the backend
	 */
	public static void requestAd(final String id) {
		final AdBackend backend = backends.get(id);
		
		if(backend != null) {
			// runOnUiThread runs the task at once when already on the UI thread, and otherwise
			// queues it.
			FrameworkWrapper.getActivity().runOnUiThread(new RequestAdTask(backend));
		}
	}
	
	/**
	 * Sets the visibility of the ad
	 * @param id - Unique id for the backend
	 * @param visible - Visibility of the ad
	 */
	public static void setAdVisibility(final String id, final boolean visible) {
		AdBackend backend = backends.get(id);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new SetAdVisibilityTask(backend, visible));
		}
	}
	
	/**
	 * Starts the animation of the remove ad button
	 * @param id - Unique id for the backend
	 */
	public static void startRemoveAdButtonAnimation(final String id) {
		AdBackend backend = backends.get(id);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new StartRemoveAdButtonAnimationTask(backend));
		}
	}
	
	/**
	 * Stops the animation of the remove ad button 
	 * @param id - Unique id for the backend
	 * @param hide - Hides the button after the animation is stopped
	 */
	public static void stopRemoveAdButtonAnimation(final String id, final boolean hide) {
		AdBackend backend = backends.get(id);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new StopRemoveAdButtonAnimationTask(backend, hide));
		}
	}
	
	/**
	 * Unregisters a ad backend listener
	 * @param listener - ad backend listener
	 */
	public static void unregisterBackendListener(IAdBackendListener listener) {
		// Removes one matching entry. An unregistered listener is a no-op.
		listeners.remove(listener);
	}
}
