/*
 * Runnable that logs an event with one named integer parameter. It goes through the backend's
 * combined call, with null as the string value and the integer as the numeric value.
 */
package com.hg.framework.manager;

class LogEventIntegerParameterTask implements Runnable
{
	private final AnalyticsBackend backend;
	private final String eventName;
	private final String parameterName;
	private final int parameterValue;

	LogEventIntegerParameterTask(AnalyticsBackend backend, String eventName, String parameterName, int parameterValue)
	{
		this.backend = backend;
		this.eventName = eventName;
		this.parameterName = parameterName;
		this.parameterValue = parameterValue;
	}

	@Override
	public void run()
	{
		backend.logEventWithParametersAndValue(eventName, parameterName, null, parameterValue);
	}
}
