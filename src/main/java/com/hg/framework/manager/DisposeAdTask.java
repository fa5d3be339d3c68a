/*
 * Runnable that disposes the given ad backend; a null backend would throw.
 */
package com.hg.framework.manager;

class DisposeAdTask implements Runnable
{
	private final AdBackend backend;

	DisposeAdTask(AdBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.dispose();
	}
}
