/*
 * Runnable that disposes the given input backend; a null backend would throw.
 */
package com.hg.framework.manager;

class DisposeInputTask implements Runnable
{
	private final InputBackend backend;

	DisposeInputTask(InputBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.dispose();
	}
}
