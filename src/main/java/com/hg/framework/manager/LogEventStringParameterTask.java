/*
 * Runnable that logs an event with one named string parameter through logEventWithParameters, so
 * no numeric value goes along, unlike the integer-parameter task, which uses the combined call.
 */
package com.hg.framework.manager;

class LogEventStringParameterTask implements Runnable
{
	private final AnalyticsBackend backend;
	private final String eventName;
	private final String parameterName;
	private final String parameterValue;

	LogEventStringParameterTask(AnalyticsBackend backend, String eventName, String parameterName, String parameterValue)
	{
		this.backend = backend;
		this.eventName = eventName;
		this.parameterName = parameterName;
		this.parameterValue = parameterValue;
	}

	@Override
	public void run()
	{
		backend.logEventWithParameters(eventName, parameterName, parameterValue);
	}
}
