/*
 * Runnable that initialises the ad backend; a null backend does nothing.
 */
package com.hg.framework.manager;

class InitAdTask implements Runnable
{
	private final AdBackend backend;

	InitAdTask(AdBackend backend)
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
