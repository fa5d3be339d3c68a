/*
 * Runnable that passes the reload flag given at construction on to SocialGamingBackend.getRequests
 * when run.
 */
package com.hg.framework.manager;

class GetRequestsTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final boolean reload;

	GetRequestsTask(SocialGamingBackend backend, boolean reload)
	{
		this.backend = backend;
		this.reload = reload;
	}

	@Override
	public void run()
	{
		backend.getRequests(reload);
	}
}
