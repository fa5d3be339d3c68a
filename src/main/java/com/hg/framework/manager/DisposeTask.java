/*
 * Runnable that disposes a social gaming backend; a null backend would throw.
 */
package com.hg.framework.manager;

class DisposeTask implements Runnable
{
	private final SocialGamingBackend backend;

	DisposeTask(SocialGamingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.dispose();
	}
}
