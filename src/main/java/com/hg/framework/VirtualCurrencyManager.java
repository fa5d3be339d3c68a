package com.hg.framework;

import java.util.HashMap;

/**
 * Static registry of virtual currency (offer wall) backends by name. Backend calls are posted to
 * the activity's UI thread; an unknown name is ignored.
 */
public class VirtualCurrencyManager
{
	private static int callbackId = 0;
	private static HashMap<String, VirtualCurrencyBackend> backends = new HashMap<String, VirtualCurrencyBackend>();

	/**
	 * The ordinal is the method id passed to native code, so the order must not change.
	 */
	public static enum CallbackMethods
	{
		CALLBACK_ON_OFFERWALL_CLOSED,
		CALLBACK_ON_CURRENCY_UPDATE
	};

	/**
	 * Returns null when the class cannot be found or made, lacks a public (String, HashMap)
	 * constructor, its constructor throws, or it is no VirtualCurrencyBackend.
	 */
	private static VirtualCurrencyBackend createBackend(String name, String classIdentifier, HashMap<String, String> settings)
	{
		try
		{
			return (VirtualCurrencyBackend) Class.forName(classIdentifier).getConstructor(String.class, HashMap.class).newInstance(name, settings);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static void configure(int callbackId)
	{
		VirtualCurrencyManager.callbackId = callbackId;
	}

	/**
	 * @return true, if the backend could be created (it replaces one of the same name)
	 */
	public static boolean create(String name, String classIdentifier, HashMap<String, String> settings)
	{
		VirtualCurrencyBackend backend = createBackend(name, classIdentifier, settings);
		if (backend == null)
			return false;
		backends.put(name, backend);
		return true;
	}

	public static void init(String name)
	{
		final VirtualCurrencyBackend backend = backends.get(name);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.init();
				}
			});
		}
	}

	public static void dispose(String name)
	{
		final VirtualCurrencyBackend backend = backends.remove(name);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.dispose();
				}
			});
		}
	}

	public static void requestOffers(String name)
	{
		final VirtualCurrencyBackend backend = backends.get(name);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.requestOffers();
				}
			});
		}
	}

	public static void requestCurrencyUpdate(String name)
	{
		final VirtualCurrencyBackend backend = backends.get(name);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.requestCurrencyUpdate();
				}
			});
		}
	}

	public static void fireOnOfferwallClosed(String name)
	{
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_OFFERWALL_CLOSED.ordinal(), name);
	}

	/**
	 * The amount goes to native code as text.
	 */
	public static void fireOnCurrencyUpdate(String name, int amount)
	{
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_CURRENCY_UPDATE.ordinal(), name, new String[] { String.valueOf(amount) });
	}
}
