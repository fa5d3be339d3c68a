/*
 * Runnable that passes the request identifier given at construction to
 * SocialGamingBackend.acceptRequest when it runs.
 */
package com.hg.framework.manager;

class AcceptRequestTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String requestIdentifier;

	AcceptRequestTask(SocialGamingBackend backend, String requestIdentifier)
	{
		this.backend = backend;
		this.requestIdentifier = requestIdentifier;
	}

	@Override
	public void run()
	{
		backend.acceptRequest(requestIdentifier);
	}
}
