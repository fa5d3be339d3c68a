/*
 * Runnable that initialises a social gaming backend; a null backend makes it do nothing.
 */
package com.hg.framework.manager;

class InitTask implements Runnable
{
	private final SocialGamingBackend backend;

	InitTask(SocialGamingBackend backend)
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
