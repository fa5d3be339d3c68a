/*
 * Runnable that shows or hides its ad backend's ad according to the flag captured at construction.
 */
package com.hg.framework.manager;

class SetAdVisibilityTask implements Runnable
{
	private final AdBackend backend;
	private final boolean visible;

	SetAdVisibilityTask(AdBackend backend, boolean visible)
	{
		this.backend = backend;
		this.visible = visible;
	}

	@Override
	public void run()
	{
		backend.setAdVisibility(visible);
	}
}
