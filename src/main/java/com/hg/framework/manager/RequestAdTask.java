/*
 * Runnable that asks its ad backend to request an ad when run.
 */
package com.hg.framework.manager;

class RequestAdTask implements Runnable
{
	private final AdBackend backend;

	RequestAdTask(AdBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.requestAd();
	}
}
