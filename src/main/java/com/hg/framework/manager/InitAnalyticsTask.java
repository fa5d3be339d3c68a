/*
 * Runnable that initialises the analytics backend; a null backend makes it do nothing.
 */
package com.hg.framework.manager;

class InitAnalyticsTask implements Runnable
{
	private final AnalyticsBackend backend;

	InitAnalyticsTask(AnalyticsBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		if (backend != null)
			backend.init();
	}
}
