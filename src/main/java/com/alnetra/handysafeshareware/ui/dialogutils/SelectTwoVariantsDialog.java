package com.alnetra.handysafeshareware.ui.dialogutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A text with two buttons: the first variant is button1, the second is button2.
 */
public class SelectTwoVariantsDialog {

	public static Dialog create(Context aContext, String aTitle, String aText, String aVariant1,
			String aVariant2, OnSelectTwoVariantsDialogResult aObserver) {
		DialogResult<OnSelectTwoVariantsDialogResult> listener =
			new DialogResult<OnSelectTwoVariantsDialogResult>(aObserver) {
			@Override
			void onResult(OnSelectTwoVariantsDialogResult aObserver, int aWhichButton, boolean aIsUserAction) {
				aObserver.onSelectTwoVariantsDialogResult(
						aWhichButton == DialogInterface.BUTTON_NEGATIVE ? 1 : 0, aIsUserAction);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
		builder.setTitle(aTitle);
		builder.setMessage(aText);
		builder.setPositiveButton(aVariant1, listener);
		builder.setNegativeButton(aVariant2, listener);
		return listener.create(builder);
	}

	public interface OnSelectTwoVariantsDialogResult {

		/**
		 * @param result - 0 for the first variant or Back, 1 for the second
		 */
		void onSelectTwoVariantsDialogResult(int result, boolean isUserAction);
	}

}
