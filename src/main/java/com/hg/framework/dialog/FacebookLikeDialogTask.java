/*
 * Builds an alert that cannot be cancelled, from the backend's title, message and button labels.
 * The task itself is the click listener, so every button press comes back to this object's
 * onClick.
 */
package com.hg.framework.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.framework.FrameworkWrapper;

/**
 * Shows the like dialog: likeButton (positive) and backButton (negative), each reaching the backend.
 */
class FacebookLikeDialogTask implements Runnable, DialogInterface.OnClickListener
{
	private final DialogBackendFacebookLike backend;

	FacebookLikeDialogTask(DialogBackendFacebookLike backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		new AlertDialog.Builder(FrameworkWrapper.getActivity()).setTitle(backend.title).setMessage(backend.message)
				.setPositiveButton(backend.likeButton, this).setNegativeButton(backend.backButton, this).setCancelable(false).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button reaches onLikeClicked; any other value of which goes to
		// onBackClicked.
		if (which == DialogInterface.BUTTON_POSITIVE)
			backend.onLikeClicked();
		else
			backend.onBackClicked();
	}
}
