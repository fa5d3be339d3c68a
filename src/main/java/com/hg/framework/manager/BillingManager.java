package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.billing.BillingBackend;
import com.hg.framework.manager.billing.BillingError;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry of billing backends keyed by id. It also tracks purchased non-consumable item
 * ids in memory only, so that record starts empty in each process and is filled only by success or
 * restore events.
 */
public class BillingManager {
	
	/**
	 * Enum that contains all callback methods that can be fired from the Manager
	 */
	public enum CallbackMethods {
		/**
		 * The native side receives these ordinals as the method index.
		 * CALLBACK_ON_REQUEST_PURCHASE_SUCCESS is 0 and CALLBACK_CREATE_NATIVE_ITEM_INFORMATION is
		 * 5, so the order must not change.
		 */
		CALLBACK_ON_REQUEST_PURCHASE_SUCCESS,
		CALLBACK_ON_REQUEST_PURCHASE_FAILURE,
		CALLBACK_ON_TRANSACTION_RESTORED,
		CALLBACK_ON_INAPP_PURCHASE_SUPPORTED,
		CALLBACK_ON_RECEIVED_ITEM_INFORMATION,
		CALLBACK_CREATE_NATIVE_ITEM_INFORMATION
	}
	
	private static ArrayList<IBillingBackendListener> listeners = new ArrayList<IBillingBackendListener>();
	private static HashMap<String, BillingBackend> backends = new HashMap<String, BillingBackend>();
	private static int callbackId = 0;
	/**
	 * May hold the same id more than once, since success and restore both add without checking.
	 */
	private static ArrayList<String> purchasedItemIds = new ArrayList<String>();
	
	/**
	 * Returns null when the class cannot be found, lacks a public (String, HashMap) constructor,
	 * or its constructor throws.
	 */
	private static BillingBackend createBackend(String id, String backendName, HashMap<String, String> parameters) {
		BillingBackend result = null;
		
		try {
			result = (BillingBackend) Class.forName(backendName).getConstructor(String.class, HashMap.class).newInstance(id, parameters);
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
		BillingManager.callbackId = callbackId;
	}
	
	public static void consumePurchase(String backendId, String itemId) {
		BillingBackend backend = backends.get(backendId);
				
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new ConsumePurchaseTask(backend, itemId));
		}
	}
	
	/**
	 * Creates and registers a new billing service
	 * @param backendId - Unique id for the backend
	 * @param backendName - Fully qualified class name of the backend implementation
	 * @param parameters - HashMap with parameters that are passed to the constructor of the backend implementation
	 * @return true if the backend was created and registered
	 */
	public static boolean create(String backendId, String backendName, HashMap<String, String> parameters) {
		BillingBackend backend = createBackend(backendId, backendName, parameters);
		
		if(backend != null) {
			// Replaces any backend already stored under this id without disposing it.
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
		BillingBackend backend = backends.remove(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new DisposeBillingTask(backend));
		}
	}
	
	public static void fireCreateNativeItemInformation(String backendId, String itemName, String description, String price) {
		// The native side gets the three strings in this order: name, description, price.
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_CREATE_NATIVE_ITEM_INFORMATION.ordinal(), backendId, new String[]{itemName, description, price});
	}
	
	public static void fireOnInAppPurchaseSupported(String backendId, boolean inAppPurchaseSupported) {
		// Support is sent as the text "1" or "0".
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_INAPP_PURCHASE_SUPPORTED.ordinal(), backendId, new String[]{inAppPurchaseSupported ? "1" : "0"});
	}
	
	public static void fireOnReceivedItemInformation(String backendId) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_RECEIVED_ITEM_INFORMATION.ordinal(), backendId);
	}
	
	public static void fireOnRequestPurchaseFailure(String backendId, String itemId, BillingError error) {
		// Arguments are the item id followed by the error ordinal as text.
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_REQUEST_PURCHASE_FAILURE.ordinal(), backendId, new String[]{itemId, String.valueOf(error.ordinal())});
	}
	
	/**
	 * Remembers non-consumable items as purchased before notifying the native side
	 */
	public static void fireOnRequestPurchaseSuccess(String backendId, String itemId, int purchaseId) {
		// Recording before the callback lets a native handler that calls isItemPurchased already
		// see the item. If the backend id is unknown, isItemConsumable returns false and the item
		// is recorded.
		if(!isItemConsumable(backendId, itemId)) {
			purchasedItemIds.add(itemId);
		}
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_REQUEST_PURCHASE_SUCCESS.ordinal(), backendId, new String[]{itemId, String.valueOf(purchaseId)});
	}
	
	/**
	 * Remembers non-consumable items as purchased before notifying the native side
	 */
	public static void fireOnTransactionRestored(String backendId, String itemId, int purchaseId) {
		if(!isItemConsumable(backendId, itemId)) {
			purchasedItemIds.add(itemId);
		}
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_TRANSACTION_RESTORED.ordinal(), backendId, new String[]{itemId, String.valueOf(purchaseId)});
	}
	
	/**
	 * Returns an ArrayList of registered billing backend listeners
	 * @return ArrayList of billing backend listeners
	 */
	public static ArrayList<IBillingBackendListener> getBackendListeners() {
		return listeners;
	}
	
	/**
	 * Initializes the backend
	 * @param backendId - Unique id for the backend
	 */
	public static void init(final String backendId) {
		BillingBackend backend = backends.get(backendId);
		FrameworkWrapper.getActivity().runOnUiThread(new InitBillingTask(backend));
	}
	
	public static boolean isItemConsumable(String backendId, String itemId) {
		BillingBackend backend = backends.get(backendId);
		
		boolean result = false;
		
		if(backend != null) {
			// An unknown backend id reports false, so its items count as non-consumable.
			result = backend.isConsumeableItem(itemId);
		}
		
		return result;
	}
	
	public static boolean isItemPurchased(String backendId, String itemId) {
		// backendId is not consulted, because one record is shared by all backends.
		return purchasedItemIds.contains(itemId);
	}
	
	/**
	 * Register a billing backend listener at the manager
	 * @param listener - billing backend listener
	 */
	public static void registerBackendListener(IBillingBackendListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Reports no support directly when no backend is registered for the id
	 */
	public static void requestInAppPurchaseSupported(String backendId) {
		BillingBackend backend = backends.get(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new RequestInAppPurchaseSupportedTask(backend));
		} else {
			// Fired synchronously on the caller's thread instead of through the UI thread.
			fireOnInAppPurchaseSupported(backendId, false);
		}
	}
	
	public static void requestItemInformation(String backendId) {
		BillingBackend backend = backends.get(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new RequestItemInformationTask(backend));
		}
	}

	public static void requestPurchase(String backendId, String itemId) {
		BillingBackend backend = backends.get(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new RequestPurchaseTask(backend, itemId));
		}
	}
	
	public static void requestRestorePurchases(String backendId) {
		BillingBackend backend = backends.get(backendId);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new RequestRestorePurchasesTask(backend));
		}
	}
	
	/**
	 * Unregisters a billing backend listener
	 * @param listener - billing backend listener
	 */
	public static void unregisterBackendListener(IBillingBackendListener listener) {
		listeners.remove(listener);
	}
}
