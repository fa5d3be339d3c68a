/*
 * Runnable that reports the view name stored at construction to AnalyticsBackend.enterView when it
 * runs.
 */
package com.hg.framework.manager;

class EnterViewTask implements Runnable
{
	private final AnalyticsBackend backend;
	private final String view;

	EnterViewTask(AnalyticsBackend backend, String view)
	{
		this.backend = backend;
		this.view = view;
	}

	@Override
	public void run()
	{
		backend.enterView(view);
	}
}
