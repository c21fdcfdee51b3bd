/*
 * Builds the dialog through a DialogResult that ignores which button closed it and hands
 * onErrorDialogResult only whether the user closed it.
 */
package com.alnetra.handysafeshareware.ui.dialogutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.alnetra.handysafeshareware.R;

/**
 * A message with one OK button.
 */
public class ErrorDialog {

	public static Dialog create(Context aContext, int aTitleId, int aMessageId,
			OnErrorDialogResult aObserver) {
		DialogResult<OnErrorDialogResult> listener =
			new DialogResult<OnErrorDialogResult>(aObserver) {
			@Override
			void onResult(OnErrorDialogResult aObserver, int aWhichButton, boolean aIsUserAction) {
				// Called from onDismiss, so a dismissal made by code reports false.
				aObserver.onErrorDialogResult(aIsUserAction);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
		builder.setTitle(aTitleId);
		builder.setMessage(aMessageId);
		builder.setPositiveButton(R.string.txt_ok, listener);
		return listener.create(builder);
	}

	public interface OnErrorDialogResult {
		void onErrorDialogResult(boolean isUserAction);
	}

}
