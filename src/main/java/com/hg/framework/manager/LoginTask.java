/*
 * Runnable that starts a login on its social gaming backend when run.
 */
package com.hg.framework.manager;

class LoginTask implements Runnable
{
	private final SocialGamingBackend backend;

	LoginTask(SocialGamingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.login();
	}
}
