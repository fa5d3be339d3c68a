/*
 * DialogManager.init posts this for any id; the null backend of an unknown id is skipped.
 */
package com.hg.framework.manager;

class InitDialogTask implements Runnable
{
	private final DialogBackend backend;

	InitDialogTask(DialogBackend backend)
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
