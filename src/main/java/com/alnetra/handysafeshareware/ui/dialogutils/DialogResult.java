package com.alnetra.handysafeshareware.ui.dialogutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

/**
 * Records the button or Back key that closes a dialog and gives the result once, from onDismiss.
 * Back counts as a user action with no button, 0.
 */
abstract class DialogResult<Observer> implements DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {

	/**
	 * Held weakly, so the dialog does not keep it alive; a collected observer gets no result.
	 */
	private final WeakReference<Observer> mObserver;
	private int mWhichButtonClicked;
	private boolean mIsUserAction;

	DialogResult(Observer aObserver) {
		mObserver = new WeakReference<Observer>(aObserver);
	}

	Dialog create(AlertDialog.Builder aBuilder) {
		aBuilder.setOnKeyListener(this);
		Dialog dialog = aBuilder.create();
		dialog.setOnDismissListener(this);
		// Makes the buttons now, so that onPrepareDialog can relabel them before the first show.
		dialog.create();
		return dialog;
	}

	abstract void onResult(Observer aObserver, int aWhichButton, boolean aIsUserAction);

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
		Observer observer = mObserver.get();
		if (observer != null) {
			onResult(observer, mWhichButtonClicked, mIsUserAction);
		}
		// The managed dialog is reused, so the next dismissal starts with no button and no user
		// action.
		mWhichButtonClicked = 0;
		mIsUserAction = false;
	}

}
