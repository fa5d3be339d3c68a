/*
 * Runnable that passes the request identifier given at construction to
 * SocialGamingBackend.dismissRequest when it runs.
 */
package com.hg.framework.manager;

class DismissRequestTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String requestIdentifier;

	DismissRequestTask(SocialGamingBackend backend, String requestIdentifier)
	{
		this.backend = backend;
		this.requestIdentifier = requestIdentifier;
	}

	@Override
	public void run()
	{
		backend.dismissRequest(requestIdentifier);
	}
}
