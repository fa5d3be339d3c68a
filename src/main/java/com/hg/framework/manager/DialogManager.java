package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Static registry of dialog backends by name. Requests and checks answer the backend at once (the
 * backend shows its dialog on the UI thread); the other calls are posted to the UI thread.
 */
public class DialogManager {
	
	/**
	 * The ordinal is the method id passed to native code.
	 */
	public enum CallbackMethods {
		CALLBACK_ON_DIALOG_BUTTON_PRESSED
	}
	
	private static HashMap<String, DialogBackend> backends = new HashMap<String, DialogBackend>();
	private static int callbackId = 0;
	
	private static DialogBackend createBackend(String id, String backendName, HashMap<String, String> parameters) {
		DialogBackend result = null;
		
		try {
			result = (DialogBackend) Class.forName(backendName).getConstructor(String.class, HashMap.class).newInstance(id, parameters);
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
		DialogManager.callbackId = callbackId;
	}
	
	/**
	 * Creates and registers a new dialog
	 * @param id - Unique id for the backend
	 * @param backendName - Fully qualified class name of the backend implementation
	 * @param parameters - HashMap with parameters that are passed to the constructor of the backend implementation
	 * @return true if the backend was created and registered
	 */
	public static boolean create(String id, String backendName, HashMap<String, String> parameters) {
		DialogBackend backend = createBackend(id, backendName, parameters);
		
		if(backend != null) {
			backends.put(id, backend);
			return true;
		}
		
		return false;
	}
	
	public static void init(String id) {
		DialogBackend backend = backends.get(id);
		FrameworkWrapper.getActivity().runOnUiThread(new InitDialogTask(backend));
	}
	
	public static void dispose(String id) {
		DialogBackend backend = backends.remove(id);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new DisposeDialogTask(backend));
		}
	}
	
	/**
	 * @param requestType - ordinal of a DialogRequestType
	 * @return true if the dialog will be shown; false for an unknown id
	 */
	public static boolean checkShowDialog(String id, int requestType) {
		DialogBackend backend = backends.get(id);
		
		if(backend != null) {
			return backend.checkShowDialog(DialogRequestType.values()[requestType]);
		}
		
		return false;
	}
	
	/**
	 * @param requestType - ordinal of a DialogRequestType
	 * @return true if the dialog was queued for showing; false for an unknown id
	 */
	public static boolean requestDialog(String id, int requestType) {
		DialogBackend backend = backends.get(id);
		
		if(backend != null) {
			return backend.requestDialog(DialogRequestType.values()[requestType]);
		}
		
		return false;
	}
	
	/**
	 * Presses a button of the dialog as if the user had
	 * @param dialogButton - index of the button, as the backend counts them
	 */
	public static void sendDialogButtonPressed(String id, int dialogButton) {
		DialogBackend backend = backends.get(id);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new DialogButtonPressedTask(backend, dialogButton));
		}
	}
	
	/**
	 * Fires the native callback method when a button of the dialog was pressed
	 * @param id - Unique id for the backend
	 * @param buttonIndex - index of the button, sent as text
	 */
	public static void fireOnDialogButtonPressed(String id, int buttonIndex) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_DIALOG_BUTTON_PRESSED.ordinal(), id, new String[]{String.valueOf(buttonIndex)});
	}
}
