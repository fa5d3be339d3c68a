/*
 * Runnable that disposes the given analytics backend; a null backend would throw.
 */
package com.hg.framework.manager;

class DisposeAnalyticsTask implements Runnable
{
	private final AnalyticsBackend backend;

	DisposeAnalyticsTask(AnalyticsBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.dispose();
	}
}
