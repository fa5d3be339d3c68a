/*
 * Turns Android key and joystick motion events into framework input events tagged with backendId,
 * and keeps a list of the joystick-class devices it has reported as connected. The constructor
 * registers the object as an input and activity-lifecycle listener. From JELLY_BEAN on it also
 * posts a RefreshDevicesTask to the UI thread and turns polling off; on older versions update()
 * polls the device list instead. New and vanished device IDs are staged in addedDeviceIds and
 * removedDeviceIds and only moved into connectedDeviceIds by commitDeviceChanges(), so calls must
 * stage first and commit after.
 */
package com.hg.framework.input;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.cocos2dx.Application;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.IActivityLifecycleListener;
import com.hg.framework.IInputListener;
import com.hg.framework.PluginRegistry;
import com.hg.framework.manager.InputBackend;
import com.hg.framework.manager.InputManager;

import java.util.ArrayList;
import java.util.HashMap;

public class InputBackendSystem implements InputBackend, IInputListener,
		IActivityLifecycleListener {
	private final boolean debugLogs;

	final String backendId;

	/**
	 * Stays true below JELLY_BEAN, where update() is the only path that discovers devices.
	 */
	private boolean usePolling = true;
	private HashMap<Integer, float[]> axisValues;
	private ArrayList<Integer> connectedDeviceIds;
	private ArrayList<Integer> addedDeviceIds;
	/**
	 * Package-private, unlike the other lists, so code in this package can stage removals before
	 * commitDeviceChanges() runs.
	 */
	ArrayList<Integer> removedDeviceIds;
	private RefreshDevicesTask refreshDevicesTask;

	@SuppressLint("NewApi")
	public InputBackendSystem(String backendId, HashMap<String, String> configuration) {
		this.backendId = backendId;
		
		debugLogs = FrameworkWrapper.getBooleanProperty("system.debug.logs", configuration, false);
		if (debugLogs) {
			FrameworkWrapper.logDebug("InputBackendSystem(" + backendId + "): init()\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		// Holds the last value for axis indices 0-24, per device.
		// onGenerericMotionEvent fires only when a value differs from this.
		axisValues = new HashMap<Integer, float[]>();
		connectedDeviceIds = new ArrayList<Integer>();
		addedDeviceIds = new ArrayList<Integer>();
		removedDeviceIds = new ArrayList<Integer>();
		
		// dispose() later runs this task's dispose on the UI thread, matching the thread it is
		// posted to here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			usePolling = false;
			Application.getInstance().runOnUiThread(refreshDevicesTask = new RefreshDevicesTask(this));
		}

		PluginRegistry.registerInputListener(this);
		PluginRegistry.registerActivityLifecycleListener(this);
	}
	
	/**
	 * Looks up the product ID by the device name and the number of devices
	 * with the same name and a lower ID.
	 */
	@SuppressLint("NewApi")
	private String getProductIdFor(InputDevice device) {
		// The count makes identical controllers distinguishable: with three devices named "Pad"
		// and IDs 5, 7 and 9, the one with ID 9 gets sameNameCount 2 and the one with ID 5 gets 0.
		int[] deviceIds = InputDevice.getDeviceIds();
		int sameNameCount = 0;
		String name = device.getName();
		for (int i = 0; i < deviceIds.length; i++) {
			InputDevice d = InputDevice.getDevice(deviceIds[i]);
			
			if (device.getId() > d.getId() && name.equals(d.getName())) {
				sameNameCount++;
			}
		}
		
		return InputManager.getNativeProductId(backendId, name, sameNameCount);
	}
	
	/**
	 * Removals are applied before additions, so an ID that is both removed and re-added in one
	 * batch ends up connected.
	 */
	final void commitDeviceChanges() {
		int size = removedDeviceIds.size();
		for (int i = 0; i < size; i++) {
			// removedDeviceIds.get(i) is an Integer, so this calls List.remove(Object) and drops
			// the matching ID value, not the element at that index.
			connectedDeviceIds.remove(removedDeviceIds.get(i));
		}
		removedDeviceIds.clear();
		
		connectedDeviceIds.addAll(addedDeviceIds);
		addedDeviceIds.clear();
	}
	
	/**
	 * Looks up the vendor ID by the device name and the number of devices
	 * with the same name and a lower ID.
	 */
	@SuppressLint("NewApi")
	private String getVendorIdFor(InputDevice device) {
		int[] deviceIds = InputDevice.getDeviceIds();
		int sameNameCount = 0;
		String name = device.getName();
		for (int i = 0; i < deviceIds.length; i++) {
			InputDevice d = InputDevice.getDevice(deviceIds[i]);
			
			if (device.getId() > d.getId() && name.equals(d.getName())) {
				sameNameCount++;
			}
		}
		
		return InputManager.getNativeVendorId(backendId, name, sameNameCount);
	}
	
	/**
	 * Returns true only when the device is a joystick-class source not already in
	 * connectedDeviceIds; the ID is only staged and becomes connected at the next commit.
	 */
	@SuppressLint("NewApi")
	final boolean registerDevice(InputDevice device) {
		int deviceId = device.getId();
		if (!connectedDeviceIds.contains(deviceId) && (device != null && ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0))) {
			String vendorId = "";
			String productId = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Hex is left-padded to four digits, so a vendor ID of 0x45e becomes "045e";
				// toHexString never returns an empty string, so the fallback below is taken only
				// below KITKAT.
				vendorId = Integer.toHexString(device.getVendorId());
				while (vendorId.length() < 4) {
					vendorId = "0" + vendorId;
				}
				productId = Integer.toHexString(device.getProductId());
				while (productId.length() < 4) {
					productId = "0" + productId;
				}
			}
			
			if (vendorId.length() == 0 || productId.length() == 0) {
				vendorId = getVendorIdFor(device);
				productId = getProductIdFor(device);
			}
			
			// The connect event fires immediately, while the ID only reaches connectedDeviceIds in
			// commitDeviceChanges().
			addedDeviceIds.add(deviceId);
			InputManager.fireOnDeviceConnected(backendId, String.valueOf(deviceId), device.getName(), vendorId, productId);
			return true;
		}
		return false;
	}
	
	@Override
	public void dispose() {
		if (debugLogs) {
			FrameworkWrapper.logDebug("InputBackendSystem(" + backendId + "): dispose()\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		PluginRegistry.unregisterInputListener(this);
		PluginRegistry.unregisterActivityLifecycleListener(this);
		if (refreshDevicesTask != null) {
			Application.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshDevicesTask.dispose();
				}
			});
		}
	}

	@Override
	public void init() {
		
	}

	@Override
	public void onCreate() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onGenerericMotionEvent(MotionEvent event) {
		if (debugLogs) {
			FrameworkWrapper.logVerbose("InputBackendSystem(" + backendId + "): onGenerericMotionEvent()\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// Only ACTION_MOVE from joystick-class sources is handled, and only from HONEYCOMB_MR1,
		// where getAxisValue(int) is available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			int deviceId = event.getDeviceId();
			float[] lastValues = axisValues.get(deviceId);
			// A new device starts with all axes at 0, so its first event reports only the axes
			// that are not zero.
			if (lastValues == null) {
				axisValues.put(deviceId, lastValues = new float[25]);
			}
			for (int axis = 0; axis < 25; axis++) {
				float value = event.getAxisValue(axis);
				if (value != lastValues[axis]) {
					lastValues[axis] = value;
					if (debugLogs) {
						FrameworkWrapper.logVerbose("fireOnAxisChanged: (" + axis + ")" + value);
					}
					InputManager.fireOnAxisChanged(backendId, String.valueOf(deviceId), axis, value);
				}
			}
		}
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (debugLogs) {
			FrameworkWrapper.logVerbose("InputBackendSystem(" + backendId + "): onKeyDown()\n    KeyCode: " + keyCode + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		final InputDevice device = event.getDevice();
		// Events from joystick-class devices, or with no device attached, are reported with the
		// real device ID and the hardware scan code; any other device is reported as "<internal>"
		// with the key code in both code positions.
		if (device == null || ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)) {
			InputManager.fireOnButtonPressed(backendId, String.valueOf(event.getDeviceId()), event.getScanCode(), event.getKeyCode());
		
		} else {
			InputManager.fireOnButtonPressed(backendId, "<internal>", event.getKeyCode(), event.getKeyCode());
		}
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		if (debugLogs) {
			FrameworkWrapper.logVerbose("InputBackendSystem(" + backendId + "): onKeyUp()\n    KeyCode: " + keyCode + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		final InputDevice device = event.getDevice();
		// Uses the same device split as onKeyDown so press and release of one key carry the same
		// ID and codes.
		if (device == null || ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)) {
			
			InputManager.fireOnButtonReleased(backendId, String.valueOf(event.getDeviceId()), event.getScanCode(), event.getKeyCode());
		
		} else {
			InputManager.fireOnButtonReleased(backendId, "<internal>", event.getKeyCode(), event.getKeyCode());
		}
	}

	@Override
	public void onPause() {
		// Only committed devices get a reset; IDs still waiting in addedDeviceIds are skipped.
		for (Integer deviceId : connectedDeviceIds) {
			InputManager.fireOnResetKeys(backendId, String.valueOf(deviceId));
		}
	}

	@Override
	public void onRestart() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onStop() {
		
	}

	@SuppressLint("NewApi")
	@Override
	public void update() {
		if (usePolling) {
			// InputDevice.getDeviceIds() needs GINGERBREAD, so below that no device is ever
			// discovered.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				int[] deviceIds = InputDevice.getDeviceIds();
					
				for (int deviceId : deviceIds) {
					InputDevice device = InputDevice.getDevice(deviceId);
					if (device != null) {
						registerDevice(device);
					}
				}
				
				// check for changes in connected devices 
				int size = connectedDeviceIds.size();
				int length = deviceIds.length;
				// New IDs staged above are not yet in connectedDeviceIds, so only previously
				// committed devices are checked for disappearance.
				for (int i = 0; i < size; i++) {
					int deviceId = connectedDeviceIds.get(i);
					
					boolean contains = false;
					for (int j = 0; j < length; j++) {
						if (deviceIds[j] == deviceId) {
							contains = true;
							break;
						}
					}
					
					if (!contains) {
						removedDeviceIds.add(deviceId);
						InputManager.fireOnDeviceDisconnected(backendId, String.valueOf(deviceId));
					}
				}
				// Commits after both passes so the connected list is not changed while it is being
				// iterated.
				commitDeviceChanges();
			}
		}
	}

}
