/*
 * Runnable that logs an event with a key, a string value and a numeric value in one backend call.
 * All four arguments are captured at construction and passed in the same order, so the logged
 * values are the ones the task was built with.
 */
package com.hg.framework.manager;

class LogEventStringParameterAndValueTask implements Runnable
{
	private final AnalyticsBackend backend;
	private final String eventName;
	private final String parameterKey;
	private final String parameterValue;
	private final int parameterNumericalValue;

	LogEventStringParameterAndValueTask(AnalyticsBackend backend, String eventName, String parameterKey, String parameterValue, int parameterNumericalValue)
	{
		this.backend = backend;
		this.eventName = eventName;
		this.parameterKey = parameterKey;
		this.parameterValue = parameterValue;
		this.parameterNumericalValue = parameterNumericalValue;
	}

	@Override
	public void run()
	{
		backend.logEventWithParametersAndValue(eventName, parameterKey, parameterValue, parameterNumericalValue);
	}
}
