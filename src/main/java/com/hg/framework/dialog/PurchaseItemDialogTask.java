/*
 * Builds an alert that cannot be cancelled, from the backend's title, message and button labels.
 * The task is its own click listener, so either button press ends in onClick.
 */
package com.hg.framework.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.framework.FrameworkWrapper;

/**
 * Shows the purchase-item dialog: storeButton (positive) and backButton (negative), each reaching the backend.
 */
class PurchaseItemDialogTask implements Runnable, DialogInterface.OnClickListener
{
	private final DialogBackendPurchaseItem backend;

	PurchaseItemDialogTask(DialogBackendPurchaseItem backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		// With setCancelable(false), the dialog can only be left through one of the two buttons,
		// so a backend callback always follows.
		new AlertDialog.Builder(FrameworkWrapper.getActivity()).setTitle(backend.title).setMessage(backend.message)
				.setPositiveButton(backend.storeButton, this).setNegativeButton(backend.backButton, this).setCancelable(false).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button reaches onStoreClicked; any other value goes to onBackClicked.
		if (which == DialogInterface.BUTTON_POSITIVE)
			backend.onStoreClicked();
		else
			backend.onBackClicked();
	}
}
