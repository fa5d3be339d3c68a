// Stand-in for the Google Analytics SDK's entry point (the analytics service can't be had here):
// hands out trackers and writes each activity start and stop it is told of as one log line.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics
{
	static final String LOG_TAG = "GoogleAnalytics";
	private static GoogleAnalytics sInstance;
	private final Logger mLogger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public Logger getLogger()
	{
		return mLogger;
	}

	public Tracker newTracker(String trackingId)
	{
		if (mLogger.getLogLevel() <= Logger.LogLevel.INFO)
			Log.i(LOG_TAG, "new tracker " + trackingId);
		return new Tracker(trackingId);
	}

	/** Activities are reported here only through reportActivityStart and reportActivityStop. */
	public void enableAutoActivityReports(Application application)
	{
	}

	public void reportActivityStart(Activity activity)
	{
		Log.i(LOG_TAG, "activity start " + activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity)
	{
		Log.i(LOG_TAG, "activity stop " + activity.getClass().getName());
	}
}
