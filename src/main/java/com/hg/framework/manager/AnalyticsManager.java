package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Static registry of analytics backends keyed by id. It fires no native callbacks, and every call
 * is forwarded to the backend on the UI thread.
 */
public class AnalyticsManager {
	
	private static HashMap<String, AnalyticsBackend> backends = new HashMap<String, AnalyticsBackend>();
	
	/**
	 * Same reflective construction as the other managers: the class needs a public (String,
	 * HashMap) constructor. A missing class, a missing constructor or an exception inside the
	 * constructor is printed and turns into null.
	 */
	private static AnalyticsBackend createBackend(String id, String backendName, HashMap<String, String> parameters) {
		AnalyticsBackend result = null;
		
		try {
			result = (AnalyticsBackend) Class.forName(backendName).getConstructor(String.class, HashMap.class).newInstance(id, parameters);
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
	 * @param callbackId - Id of the native callback, not used
	 */
	public static void configure(int callbackId) {
		// do nothing
	}
	
	/**
	 * Creates and registers a new analytics service
	 * @param backendId - Unique id for the backend
	 * @param backendName - Fully qualified class name of the backend implementation
	 * @param parameters - HashMap with parameters that are passed to the constructor of the backend implementation
	 * @return true if the backend was created and registered
	 */
	public static boolean create(String backendId, String backendName, HashMap<String, String> parameters) {
		AnalyticsBackend backend = createBackend(backendId, backendName, parameters);
		
		if(backend != null) {
			// Creating the same id again replaces the old backend in the map without disposing it.
			backends.put(backendId, backend);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Removes and disposes the backend
	 * @param backendId - Unique id for the backend
	 */
	public static void dispose(final String backendId) {
		// The id is unregistered at once, while the backend's own teardown happens later on the UI
		// thread.
		AnalyticsBackend backend = backends.remove(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new DisposeAnalyticsTask(backend));
		}
	}
	
	/**
	 * Signal that the user enters a view
	 * @param backendId - Unique id for the backend
	 * @param view - Name of the entered view
	 */
	public static void enterView(final String backendId, final String view) {
		// Calls for an id that was never created or was already disposed are dropped with no
		// signal to the caller.
		AnalyticsBackend backend = backends.get(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new EnterViewTask(backend, view));
		}
	}
	
	/**
	 * Initializes the backend
	 * @param backendId - Unique id for the backend
	 */
	public static void init(final String backendId) {
		AnalyticsBackend backend = backends.get(backendId);
		FrameworkWrapper.getActivity().runOnUiThread(new InitAnalyticsTask(backend));
	}

	/**
	 * Signals a new event without a parameter
	 * @param backendId - Unique id for the backend
	 * @param eventName - Name of the signaled event
	 */
	public static void logEvent(final String backendId, final String eventName) {		
		AnalyticsBackend backend = backends.get(backendId);
		
		if(backend != null) {
			// The event is handed over on the UI thread, so it reaches the backend after this
			// method has returned, unless this method is already running on the UI thread.
			FrameworkWrapper.getActivity().runOnUiThread(new LogEventTask(backend, eventName));	
		}
	}
	
	/**
	 * Signals a new event with integer parameters
	 * @param backendId - Unique id for the backend
	 * @param eventName - Name of the signaled event
	 * @param parameterName - Name of the parameter
	 * @param parameterValue - Value of the parameter
	 */
	public static void logEventWithIntegerParameter(final String backendId, final String eventName, final String parameterName, final int parameterValue) {
		AnalyticsBackend backend = backends.get(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new LogEventIntegerParameterTask(backend, eventName, parameterName, parameterValue));
		}
	}
	
	/**
	 * Signals a new event with a string parameter
	 * @param backendId - Unique id for the backend
	 * @param eventName - Name of the signaled event
	 * @param parameterName - Name of the parameter
	 * @param parameterValue - Value of the parameter
	 */
	public static void logEventWithStringParameter(final String backendId, final String eventName, final String parameterName, final String parameterValue) {
		AnalyticsBackend backend = backends.get(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new LogEventStringParameterTask(backend, eventName, parameterName, parameterValue));
		}
	}
	
	/**
	 * Signals a new event with parameters
	 * @param backendId - Unique id for the backend
	 * @param eventName - Name of the signaled event
	 * @param parameterKey - Key for the parameter
	 * @param parameterValue - Value of the parameter
	 * @param parameterNumericalValue - Numerical value of the parameter
	 */
	public static void logEventWithStringParameterAndValue(final String backendId, final String eventName, final String parameterKey, final String parameterValue, final int parameterNumericalValue) {
		AnalyticsBackend backend = backends.get(backendId);
		
		if(backend != null) {
			// Carries both a string value and a separate numeric value for the same key.
			FrameworkWrapper.getActivity().runOnUiThread(new LogEventStringParameterAndValueTask(backend, eventName, parameterKey, parameterValue, parameterNumericalValue));
		}
	}
	
	/**
	 * Signals a new event with a numeric value parameter
	 * @param backendId - Unique id for the backend
	 * @param eventName - Name of the signaled event
	 * @param eventValue - Value of the signaled event
	 */
	public static void logEventWithValue(final String backendId, final String eventName, final int eventValue) {
		AnalyticsBackend backend = backends.get(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new LogEventValueTask(backend, eventName, eventValue));
		}
	}

	/**
	 * Reports a purchase
	 * @param backendId - Unique id for the backend
	 * @param orderId - Id of the order
	 * @param store - Name of the store
	 * @param price - Price of one item
	 * @param sku - Id of the item
	 * @param itemName - Name of the item
	 * @param currencyCode - ISO 4217 code of the price's currency
	 * @param quantity - Number of items bought
	 */
	public static void trackEcommerceEvent(final String backendId, final String orderId, final String store, final double price, final String sku, final String itemName, final String currencyCode, final int quantity) {
		AnalyticsBackend backend = backends.get(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new TrackEcommerceEventTask(backend, orderId, store, price, sku, itemName, currencyCode, quantity));
		}
	}
}
