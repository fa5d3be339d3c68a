/*
 * Carries a button index to sendDialogButtonPressed; DialogManager posts it to the UI thread only
 * for a registered id.
 */
package com.hg.framework.manager;

class DialogButtonPressedTask implements Runnable
{
	private final DialogBackend backend;
	private final int dialogButton;

	DialogButtonPressedTask(DialogBackend backend, int dialogButton)
	{
		this.backend = backend;
		this.dialogButton = dialogButton;
	}

	@Override
	public void run()
	{
		backend.sendDialogButtonPressed(dialogButton);
	}
}
