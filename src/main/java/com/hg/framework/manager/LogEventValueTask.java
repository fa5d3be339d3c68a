/*
 * Runnable that logs an event name together with an integer value captured at construction,
 * through logEventWithValue on its analytics backend.
 */
package com.hg.framework.manager;

class LogEventValueTask implements Runnable
{
	private final AnalyticsBackend backend;
	private final String eventName;
	private final int eventValue;

	LogEventValueTask(AnalyticsBackend backend, String eventName, int eventValue)
	{
		this.backend = backend;
		this.eventName = eventName;
		this.eventValue = eventValue;
	}

	@Override
	public void run()
	{
		backend.logEventWithValue(eventName, eventValue);
	}
}
