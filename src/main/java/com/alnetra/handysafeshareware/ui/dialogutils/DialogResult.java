package com.alnetra.handysafeshareware.ui.dialogutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Records the button or Back key that closes a dialog and gives the result once, from onDismiss.
 * Back counts as a user action with no button, 0.
 */
abstract class DialogResult implements DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {

	private int mWhichButtonClicked;
	private boolean mIsUserAction;

	Dialog create(AlertDialog.Builder aBuilder) {
		aBuilder.setOnKeyListener(this);
		Dialog dialog = aBuilder.create();
		dialog.setOnDismissListener(this);
		// Makes the buttons now, so that onPrepareDialog can relabel them before the first show.
		dialog.create();
		return dialog;
	}

	/**
	 * The observer is held weakly by the subclass; a collected observer gets no result.
	 */
	abstract void onResult(int aWhichButton, boolean aIsUserAction);

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mIsUserAction = true;
		mWhichButtonClicked = which;
	}

	@Override
	public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mIsUserAction = true;
		}
		return false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		onResult(mWhichButtonClicked, mIsUserAction);
		// The managed dialog is reused, so the next dismissal starts with no button and no user
		// action.
		mWhichButtonClicked = 0;
		mIsUserAction = false;
	}

}
