/*
 * Runnable that initialises the input backend; a null backend makes it do nothing.
 */
package com.hg.framework.manager;

class InitInputTask implements Runnable
{
	private final InputBackend backend;

	InitInputTask(InputBackend backend)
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
