/*
 * Builds an alert that cannot be cancelled, from the backend's title, message and button labels.
 * The task doubles as the click listener, so both buttons come back to onClick.
 */
package com.hg.framework.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.framework.FrameworkWrapper;

/**
 * Shows the rate-me dialog: rateButton (positive) and laterButton (negative), each reaching the backend.
 */
class RateMeDialogTask implements Runnable, DialogInterface.OnClickListener
{
	private final DialogBackendRateMe backend;

	RateMeDialogTask(DialogBackendRateMe backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		// setCancelable(false) leaves the two buttons as the only way out, so every close ends in
		// a callback.
		new AlertDialog.Builder(FrameworkWrapper.getActivity()).setTitle(backend.title).setMessage(backend.message)
				.setPositiveButton(backend.rateButton, this).setNegativeButton(backend.laterButton, this).setCancelable(false).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button reaches onRateClicked; any other value goes to onBackClicked.
		if (which == DialogInterface.BUTTON_POSITIVE)
			backend.onRateClicked();
		else
			backend.onBackClicked();
	}
}
