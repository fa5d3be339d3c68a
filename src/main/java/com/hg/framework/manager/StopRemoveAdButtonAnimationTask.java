/*
 * Runnable that stops the remove-ad button animation, passing the hide flag captured at
 * construction to the backend.
 */
package com.hg.framework.manager;

class StopRemoveAdButtonAnimationTask implements Runnable
{
	private final AdBackend backend;
	private final boolean hide;

	StopRemoveAdButtonAnimationTask(AdBackend backend, boolean hide)
	{
		this.backend = backend;
		this.hide = hide;
	}

	@Override
	public void run()
	{
		backend.stopRemoveAdButtonAnimation(hide);
	}
}
