/*
 * Runnable that calls showRequests on its social gaming backend when run.
 */
package com.hg.framework.manager;

class ShowRequestsTask implements Runnable
{
	private final SocialGamingBackend backend;

	ShowRequestsTask(SocialGamingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.showRequests();
	}
}
