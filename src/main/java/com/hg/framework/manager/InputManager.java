package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Static registry of input backends by id. Backend calls are posted to the UI thread; the fire
 * methods call the native side on the thread that invokes them.
 */
public class InputManager {
	
	/**
	 * The ordinal is the method id passed to native code.
	 */
	public enum CallbackMethods {
		CALLBACK_ON_DEVICE_CONNECTED,
		CALLBACK_ON_DEVICE_DISCONNECTED,
		CALLBACK_ON_BUTTON_PRESSED,
		CALLBACK_ON_BUTTON_RELEASED,
		CALLBACK_ON_AXIS_CHANGED,
		CALLBACK_ON_RESET_KEYS
	}
	
	private static HashMap<String, InputBackend> backends = new HashMap<String, InputBackend>();
	private static int callbackId = 0;
	
	private static InputBackend createBackend(String id, String backendName, HashMap<String, String> parameters) {
		InputBackend result = null;
		
		try {
			result = (InputBackend) Class.forName(backendName).getConstructor(String.class, HashMap.class).newInstance(id, parameters);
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
		InputManager.callbackId = callbackId;
	}
	
	/**
	 * Creates and registers a new input backend
	 * @param id - Unique id for the backend
	 * @param backendName - Fully qualified class name of the backend implementation
	 * @param parameters - HashMap with parameters that are passed to the constructor of the backend implementation
	 * @return true if the backend was created and registered
	 */
	public static boolean create(String id, String backendName, HashMap<String, String> parameters) {
		InputBackend backend = createBackend(id, backendName, parameters);
		
		if(backend != null) {
			backends.put(id, backend);
			return true;
		}
		
		return false;
	}
	
	public static void init(String id) {
		InputBackend backend = backends.get(id);
		FrameworkWrapper.getActivity().runOnUiThread(new InitInputTask(backend));
	}
	
	public static void dispose(String id) {
		InputBackend backend = backends.remove(id);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new DisposeInputTask(backend));
		}
	}
	
	public static void update(String id) {
		InputBackend backend = backends.get(id);
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new UpdateInputTask(backend));
		}
	}
	
	/**
	 * Asks the game's native side for the vendor id of a device it knows by name
	 * @param sameNameIndex - number of devices with the same name and a lower device id
	 */
	public static native String getNativeVendorId(String id, String deviceName, int sameNameIndex);
	
	/**
	 * Asks the game's native side for the product id of a device it knows by name
	 * @param sameNameIndex - number of devices with the same name and a lower device id
	 */
	public static native String getNativeProductId(String id, String deviceName, int sameNameIndex);
	
	public static void fireOnDeviceConnected(String id, String deviceId, String name, String vendorId, String productId) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_DEVICE_CONNECTED.ordinal(), id, new String[]{deviceId, name, vendorId, productId});
	}
	
	public static void fireOnDeviceDisconnected(String id, String deviceId) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_DEVICE_DISCONNECTED.ordinal(), id, new String[]{deviceId});
	}
	
	public static void fireOnButtonPressed(String id, String deviceId, int scanCode, int keyCode) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_BUTTON_PRESSED.ordinal(), id, new String[]{deviceId, String.valueOf(scanCode), String.valueOf(keyCode)});
	}
	
	public static void fireOnButtonReleased(String id, String deviceId, int scanCode, int keyCode) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_BUTTON_RELEASED.ordinal(), id, new String[]{deviceId, String.valueOf(scanCode), String.valueOf(keyCode)});
	}
	
	public static void fireOnAxisChanged(String id, String deviceId, int axis, float value) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_AXIS_CHANGED.ordinal(), id, new String[]{deviceId, String.valueOf(axis), String.valueOf(value)});
	}
	
	/**
	 * Tells the native side to release every key it holds for the device
	 */
	public static void fireOnResetKeys(String id, String deviceId) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_RESET_KEYS.ordinal(), id, new String[]{deviceId});
	}
}
