/*
 * Static entry points that plug-ins call instead of touching the game directly. The activity,
 * display and package lookups and the view calls all go through Application.getInstance(), so they
 * need the game's activity to exist when they are called. Property reads are handed to Utility,
 * except getLongProperty, which parses the string value itself.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.Utility;

import java.util.HashMap;

/**
 * What the plug-ins need from the running game: its activity, its views, logging and the module
 * properties ("android.<key>" wins over "<key>", as Utility looks them up).
 */
public class FrameworkWrapper
{
	private static final String LOG_TAG = "HGFramework";

	/**
	 * The plug-ins' Activity is the game's Application instance itself, and the other lookups in
	 * this class start from it.
	 */
	public static Activity getActivity()
	{
		return Application.getInstance();
	}

	public static DisplayMetrics getDisplayMetrics()
	{
		return getActivity().getResources().getDisplayMetrics();
	}

	public static String getPackageName()
	{
		return getActivity().getPackageName();
	}

	/**
	 * The view is added to the game's own layout. Like any Android view change, this belongs on
	 * the main thread.
	 */
	public static void addView(View view)
	{
		Application.getInstance().getLayout().addView(view);
	}

	public static void removeView(View view)
	{
		Application.getInstance().getLayout().removeView(view);
	}

	/**
	 * For example, a thread named "main" with id 2 gives "main/2".
	 */
	public static String getThreadInfo()
	{
		return Thread.currentThread().getName() + "/" + Thread.currentThread().getId();
	}

	/**
	 * True only on the thread that runs the main looper, which is the UI thread.
	 */
	public static boolean isRunningOnMainThread()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void logDebug(String message)
	{
		Log.d(LOG_TAG, message);
	}

	public static void logVerbose(String message)
	{
		Log.v(LOG_TAG, message);
	}

	public static void logError(String message)
	{
		Log.e(LOG_TAG, message);
	}

	public static String getStringProperty(String key, HashMap<String, String> properties, String defaultValue)
	{
		return Utility.getStringProperty(key, properties, true, defaultValue);
	}

	public static boolean getBooleanProperty(String key, HashMap<String, String> properties, boolean defaultValue)
	{
		return Utility.getBooleanProperty(key, properties, true, defaultValue);
	}

	public static int getIntegerProperty(String key, HashMap<String, String> properties, int defaultValue)
	{
		return Utility.getIntegerProperty(key, properties, true, defaultValue);
	}

	public static long getLongProperty(String key, HashMap<String, String> properties, long defaultValue)
	{
		// Reading with a null default lets a missing key and unparsable text both fall back to
		// defaultValue. For example, "42" gives 42, while "4.2" or "abc" give defaultValue.
		String value = getStringProperty(key, properties, null);
		try
		{
			return value != null ? Long.parseLong(value) : defaultValue;
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * Never null: a random id made once and kept in the app's preferences.
	 */
	public static String getUniqueInstallationID()
	{
		return Utility.getUuid();
	}

	public static void openURL(String url)
	{
		// If no installed app can open the URL, startActivity throws ActivityNotFoundException,
		// and the exception reaches the caller.
		getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * A null URL opens this package's store page.
	 */
	public static void openRateMe(String url)
	{
		if (url == null)
			Utility.openRateMe();
		else
			openURL(url);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// This only logs each result. The loop stops at the shorter array, so arrays of different
		// lengths are never read out of range.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++)
			logDebug("Permission " + permissions[i] + " (request " + requestCode + "): " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
	}
}
