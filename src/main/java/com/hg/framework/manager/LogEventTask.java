/*
 * Runnable that logs a bare event name, with no parameters or value, through its analytics
 * backend.
 */
package com.hg.framework.manager;

class LogEventTask implements Runnable
{
	private final AnalyticsBackend backend;
	private final String eventName;

	LogEventTask(AnalyticsBackend backend, String eventName)
	{
		this.backend = backend;
		this.eventName = eventName;
	}

	@Override
	public void run()
	{
		backend.logEvent(eventName);
	}
}
