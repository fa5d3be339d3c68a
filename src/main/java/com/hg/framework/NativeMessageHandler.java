/*
 * Every overload ends in the single native nativeCallback, filling absent parameters and data with
 * null. The native library that defines that method must be loaded before any call, or Java throws
 * UnsatisfiedLinkError.
 */
package com.hg.framework;

/**
 * Hands the plug-ins' callbacks to the game's native code.
 */
public class NativeMessageHandler
{
	public static void fireNativeCallback(int callbackId, int method, String identifier)
	{
		fireNativeCallback(callbackId, method, identifier, null, null);
	}

	public static void fireNativeCallback(int callbackId, int method, String identifier, String[] parameters)
	{
		fireNativeCallback(callbackId, method, identifier, parameters, null);
	}

	public static void fireNativeCallback(int callbackId, int method, String identifier, String[] parameters, byte[] data)
	{
		nativeCallback(callbackId, method, identifier, parameters, data);
	}

	private static native void nativeCallback(int callbackId, int method, String identifier, String[] parameters, byte[] data);
}
