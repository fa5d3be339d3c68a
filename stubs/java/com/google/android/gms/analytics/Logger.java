// Stand-in for the Google Analytics SDK's logger (the analytics service can't be had here): keeps
// the level; the stand-in's own informational lines show at INFO or lower.
package com.google.android.gms.analytics;

public class Logger
{
	public static class LogLevel
	{
		public static final int INFO = 1;
		public static final int WARNING = 2;
	}

	private int mLogLevel = LogLevel.WARNING;

	public void setLogLevel(int level)
	{
		mLogLevel = level;
	}

	public int getLogLevel()
	{
		return mLogLevel;
	}
}
