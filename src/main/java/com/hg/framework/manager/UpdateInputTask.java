/*
 * Runnable that InputManager.update posts to the UI thread to update one input backend.
 */
package com.hg.framework.manager;

class UpdateInputTask implements Runnable
{
	private final InputBackend backend;

	UpdateInputTask(InputBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.update();
	}
}
