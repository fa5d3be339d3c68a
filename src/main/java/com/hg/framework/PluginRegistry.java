/*
 * Keeps static registries. Lifecycle and input listeners live in CopyOnWriteArrayLists, so a
 * listener may register or unregister during a dispatch loop, and the loop still sees the list as
 * it was when it began; a repeated registration is refused. Result listeners are keyed by request
 * codes this class hands out, so an activity result reaches its owner. Each on… method must be
 * called from the activity's matching callback, or the listeners hear nothing.
 */
package com.hg.framework;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the activity's lifecycle, input and results on to the plug-ins that registered for them.
 */
public class PluginRegistry
{
	private static final CopyOnWriteArrayList<IActivityLifecycleListener> sLifecycleListeners = new CopyOnWriteArrayList<IActivityLifecycleListener>();
	private static final CopyOnWriteArrayList<IInputListener> sInputListeners = new CopyOnWriteArrayList<IInputListener>();
	/**
	 * Only touched under the class lock, in the synchronized methods and the block in
	 * onActivityResult.
	 */
	private static final HashMap<Integer, IActivityResultListener> sResultListeners = new HashMap<Integer, IActivityResultListener>();
	/**
	 * Starts at 1 and only grows, so a code is not handed out again after it is unregistered.
	 */
	private static int sNextRequestCode = 1;

	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener)
	{
		if (!sLifecycleListeners.contains(listener))
			sLifecycleListeners.add(listener);
	}

	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener)
	{
		sLifecycleListeners.remove(listener);
	}

	public static void registerInputListener(IInputListener listener)
	{
		if (!sInputListeners.contains(listener))
			sInputListeners.add(listener);
	}

	public static void unregisterInputListener(IInputListener listener)
	{
		sInputListeners.remove(listener);
	}

	/**
	 * Each call gives a new request code, also for a listener that is already registered.
	 */
	public static synchronized int registerActivityResultListener(IActivityResultListener listener)
	{
		// Post-increment: the first call answers 1, the next 2, and so on.
		int requestCode = sNextRequestCode++;
		sResultListeners.put(requestCode, listener);
		return requestCode;
	}

	public static synchronized void unregisterActivityResultListener(int requestCode)
	{
		sResultListeners.remove(requestCode);
	}

	/**
	 * The listener is looked up under the lock but called outside it, so the listener's own work
	 * never holds the registry lock. A result for an unknown or removed code is dropped. The
	 * listener stays registered unless it unregisters itself, as GooglePlayServicesWrapper does.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		IActivityResultListener listener;
		synchronized (PluginRegistry.class)
		{
			listener = sResultListeners.get(requestCode);
		}
		if (listener != null)
			listener.onActivityResult(requestCode, resultCode, data);
	}

	public static void onCreate()
	{
		// Each dispatch walks a snapshot of the list, calling listeners in registration order.
		for (IActivityLifecycleListener listener : sLifecycleListeners)
			listener.onCreate();
	}

	public static void onStart()
	{
		for (IActivityLifecycleListener listener : sLifecycleListeners)
			listener.onStart();
	}

	public static void onRestart()
	{
		for (IActivityLifecycleListener listener : sLifecycleListeners)
			listener.onRestart();
	}

	public static void onResume()
	{
		for (IActivityLifecycleListener listener : sLifecycleListeners)
			listener.onResume();
	}

	public static void onPause()
	{
		for (IActivityLifecycleListener listener : sLifecycleListeners)
			listener.onPause();
	}

	public static void onStop()
	{
		for (IActivityLifecycleListener listener : sLifecycleListeners)
			listener.onStop();
	}

	public static void onDestroy()
	{
		for (IActivityLifecycleListener listener : sLifecycleListeners)
			listener.onDestroy();
	}

	public static void onKeyDown(int keyCode, KeyEvent event)
	{
		for (IInputListener listener : sInputListeners)
			listener.onKeyDown(keyCode, event);
	}

	public static void onKeyUp(int keyCode, KeyEvent event)
	{
		for (IInputListener listener : sInputListeners)
			listener.onKeyUp(keyCode, event);
	}

	public static void onGenericMotionEvent(MotionEvent event)
	{
		for (IInputListener listener : sInputListeners)
			listener.onGenerericMotionEvent(event);
	}
}
