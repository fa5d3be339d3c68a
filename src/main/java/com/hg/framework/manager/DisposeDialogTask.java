/*
 * DialogManager posts it only after removing a non-null backend from its registry.
 */
package com.hg.framework.manager;

class DisposeDialogTask implements Runnable
{
	private final DialogBackend backend;

	DisposeDialogTask(DialogBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.dispose();
	}
}
