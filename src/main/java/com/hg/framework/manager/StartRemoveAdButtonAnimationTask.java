/*
 * Runnable that starts the remove-ad button animation on its ad backend when run.
 */
package com.hg.framework.manager;

class StartRemoveAdButtonAnimationTask implements Runnable
{
	private final AdBackend backend;

	StartRemoveAdButtonAnimationTask(AdBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.startRemoveAdButtonAnimation();
	}
}
