package com.hg.framework.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.framework.FrameworkWrapper;

/**
 * Shows the info dialog: policyButton (positive, left out when the policy is disabled) and
 * backButton (negative), each reaching the backend.
 */
class InfoDialogTask implements Runnable, DialogInterface.OnClickListener
{
	private final DialogBackendInfo backend;

	InfoDialogTask(DialogBackendInfo backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(FrameworkWrapper.getActivity()).setTitle(backend.title).setMessage(backend.message)
				.setNegativeButton(backend.backButton, this).setCancelable(false);
		if (!backend.policyDisabled)
			builder.setPositiveButton(backend.policyButton, this);
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
			backend.onPolicyClicked();
		else
			backend.onBackClicked();
	}
}
