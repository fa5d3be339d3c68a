/*
 * Runnable that starts a logout on its social gaming backend when run.
 */
package com.hg.framework.manager;

class LogoutTask implements Runnable
{
	private final SocialGamingBackend backend;

	LogoutTask(SocialGamingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.logout();
	}
}
