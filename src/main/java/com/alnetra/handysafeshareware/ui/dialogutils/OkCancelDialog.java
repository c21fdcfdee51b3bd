/*
 * Wires both buttons to one DialogResult, which turns the recorded button into a boolean when the
 * dialog is dismissed.
 */
package com.alnetra.handysafeshareware.ui.dialogutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alnetra.handysafeshareware.R;

/**
 * A question with OK and Cancel buttons.
 */
public class OkCancelDialog {

	public static Dialog create(Context aContext, int aTitleId, int aMessageId,
			OnOkCancelDialogResult aObserver) {
		DialogResult<OnOkCancelDialogResult> listener =
			new DialogResult<OnOkCancelDialogResult>(aObserver) {
			@Override
			void onResult(OnOkCancelDialogResult aObserver, int aWhichButton, boolean aIsUserAction) {
				// Back leaves the button at 0, which is not BUTTON_POSITIVE (-1), so it reads as
				// Cancel, and a dismissal made by code also reads as Cancel but with isUserAction
				// false.
				aObserver.onOkCancelDialogResult(
						aWhichButton == DialogInterface.BUTTON_POSITIVE, aIsUserAction);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
		builder.setTitle(aTitleId);
		builder.setMessage(aMessageId);
		builder.setPositiveButton(R.string.txt_ok, listener);
		builder.setNegativeButton(R.string.txt_cancel_softkey, listener);
		return listener.create(builder);
	}

	public interface OnOkCancelDialogResult {

		/**
		 * @param result - true for OK, false for Cancel or Back
		 */
		void onOkCancelDialogResult(boolean result, boolean isUserAction);
	}

}
