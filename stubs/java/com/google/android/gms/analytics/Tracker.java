// Stand-in for the Google Analytics SDK's tracker (the analytics service can't be had here): sends
// nothing anywhere, but writes each hit it is given as one log line, with the screen name where set.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker
{
	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId)
	{
		mTrackingId = trackingId;
	}

	/** Activities are reported here only through GoogleAnalytics.reportActivityStart/Stop. */
	public void enableAutoActivityTracking(boolean enabled)
	{
	}

	public void setScreenName(String screenName)
	{
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit)
	{
		StringBuilder line = new StringBuilder("hit");
		for (Map.Entry<String, String> parameter : hit.entrySet())
			line.append(' ').append(parameter.getKey()).append('=').append(parameter.getValue());
		if (mScreenName != null)
			line.append(" screen=").append(mScreenName);
		Log.i(GoogleAnalytics.LOG_TAG, line.append(" tracker=").append(mTrackingId).toString());
	}
}
