package com.hg.framework.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.InputDevice;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.InputManager;

import java.util.ArrayList;

/**
 * Registers the gamepads present, then follows devices being added and removed (API 16 and up).
 * Only removals of devices the backend took as gamepads are reported.
 */
@SuppressLint("NewApi")
class RefreshDevicesTask implements Runnable, android.hardware.input.InputManager.InputDeviceListener
{
	private final InputBackendSystem backend;
	private final ArrayList<Integer> registeredIds = new ArrayList<Integer>();

	RefreshDevicesTask(InputBackendSystem backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		for (int deviceId : InputDevice.getDeviceIds())
			onInputDeviceAdded(deviceId);
		inputManager().registerInputDeviceListener(this, null);
	}

	/** Stops following devices; the backend calls this when it is disposed. */
	void dispose()
	{
		inputManager().unregisterInputDeviceListener(this);
	}

	private static android.hardware.input.InputManager inputManager()
	{
		return (android.hardware.input.InputManager) FrameworkWrapper.getActivity().getSystemService(Context.INPUT_SERVICE);
	}

	@Override
	public void onInputDeviceAdded(int deviceId)
	{
		InputDevice device = InputDevice.getDevice(deviceId);
		if (device != null && backend.registerDevice(device))
			registeredIds.add(deviceId);
		backend.commitDeviceChanges();
	}

	@Override
	public void onInputDeviceRemoved(int deviceId)
	{
		if (registeredIds.remove(Integer.valueOf(deviceId)))
		{
			backend.removedDeviceIds.add(deviceId);
			InputManager.fireOnDeviceDisconnected(backend.backendId, String.valueOf(deviceId));
			backend.commitDeviceChanges();
		}
	}

	@Override
	public void onInputDeviceChanged(int deviceId)
	{
	}
}
