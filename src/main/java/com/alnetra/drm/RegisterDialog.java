/*
 * Builds an alert dialog with two input fields for a serial number, each capped at eight
 * characters, and reports the outcome once, from the dismiss listener. A single Inner object
 * serves as the click, key and dismiss listener. Clicks and the back key record which button ended
 * the dialog and mark the dismissal as a user action. onDismiss then passes both texts for the
 * positive button, or two nulls otherwise, to an observer held through a weak reference.
 */
package com.alnetra.drm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.alnetra.handysafeshareware.R;

import java.lang.ref.WeakReference;

public class RegisterDialog {

	public static Dialog create(Context aContext, OnInputSerialNumber aObserver) {
		Inner onClickListener = new Inner(aObserver);
		AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
		builder.setTitle(R.string.txt_register_command);
		builder.setPositiveButton(R.string.txt_ok, onClickListener);
		builder.setNegativeButton(R.string.txt_cancel_softkey, onClickListener);

		LayoutInflater li = (LayoutInflater) aContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.serial_number_input, null);
		EditText password = (EditText) view.findViewById(R.id.InputPassword);
		password.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
		EditText confirmPassword = (EditText) view.findViewById(R.id.ConfirmPassword);
		confirmPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
		builder.setView(view);

		builder.setOnKeyListener(onClickListener);
		Dialog dialog = builder.create(); 
		dialog.setOnDismissListener(onClickListener);
		return dialog;
	}

	/**
	 * Called on every dismissal, with isUserAction false when no click or back key preceded it.
	 */
	interface OnInputSerialNumber {

		/**
		 * @param password - null if canceled
		 */
		void onInputSerialNumberResult(String password, String confirmPassword, boolean isUserAction);
	}
	
	private static final class Inner implements
			DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
			DialogInterface.OnKeyListener {

		/**
		 * If the observer has been garbage-collected, results are dropped without notice.
		 */
		private WeakReference<OnInputSerialNumber> mObserver;
		/**
		 * This field is not reset in onDismiss, so it keeps the last recorded button until the
		 * next click or back key.
		 */
		private int mWhichButtonClicked;
		private boolean mIsUserAction;

		public Inner(OnInputSerialNumber aObserver) {
			mObserver = new WeakReference<OnInputSerialNumber>(aObserver);
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mIsUserAction = true;
			mWhichButtonClicked = which;
		}

		@Override
		public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Only the first event of a back press, with repeat count 0, is recorded.
				// Returning false leaves the dialog's normal back handling, which dismisses it.
				if (event.getRepeatCount() == 0) {
					mIsUserAction = true;
					mWhichButtonClicked = DialogInterface.BUTTON_NEGATIVE;
				}
			}
			return false;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			Dialog d = (Dialog) dialog;
			EditText passwordE = (EditText) d.findViewById(R.id.InputPassword);
			EditText confirmPasswordE = (EditText) d.findViewById(R.id.ConfirmPassword);
			// The fields are read before they are cleared below.
			if (mWhichButtonClicked == DialogInterface.BUTTON_POSITIVE) {
				final String password = passwordE.getText().toString();
				final String confirmPassword = confirmPasswordE.getText().toString();
				OnInputSerialNumber observer = mObserver.get();
				if (observer != null) {
					observer.onInputSerialNumberResult(password, confirmPassword, mIsUserAction);
				}
			} else {
				OnInputSerialNumber observer = mObserver.get();
				if (observer != null) {
					observer.onInputSerialNumberResult(null, null, mIsUserAction);
				}
			}
			// Fields are cleared only after a user dismissal, so the cached dialog opens empty
			// next time; a dismissal that is not from the user keeps the typed text.
			if (mIsUserAction) {
				passwordE.setText("");
				confirmPasswordE.setText("");
			}
			// Reset so that a later dismissal without a click or back key reports isUserAction as
			// false.
			mIsUserAction = false;
		}
		
	}

}
