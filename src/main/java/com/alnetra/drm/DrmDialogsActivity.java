/*
 * Drives the trial and registration prompts as a chain of managed dialogs inside one activity,
 * with the launch extras choosing the first dialog. onPostCreate picks the starting dialog,
 * onCreateDialog builds each dialog, and onPrepareDialog refreshes labels and the day count before
 * each showing. The observer fields react to results by calling showDialog for the next step or
 * finish to close. Some exits also call LoginActivity.setLogingOut(true), when no trial days are
 * left or a cutoff time has passed. The days-left value comes only from the launching intent, so
 * it stays fixed while the activity lives.
 */
package com.alnetra.drm;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.Button;

import com.alnetra.handysafeshareware.R;
import com.alnetra.handysafeshareware.ui.BaseActivity;
import com.alnetra.handysafeshareware.ui.LoginActivity;
import com.alnetra.handysafeshareware.ui.dialogutils.ErrorDialog;
import com.alnetra.handysafeshareware.ui.dialogutils.OkCancelDialog;
import com.alnetra.handysafeshareware.ui.dialogutils.SelectTwoVariantsDialog;

public class DrmDialogsActivity extends BaseActivity {

	/**
	 * Saved-state key that records whether the activity was finishing when its state was saved, so
	 * onPostCreate can tell a fresh start from a recreation whose managed dialogs the framework
	 * restores.
	 */
	private static final String FINISHING = "finishing";
	/**
	 * Dialog ids for showDialog; onCreateDialog maps each of the six to one dialog, and any other
	 * id falls through to the superclass.
	 */
	private static final int NEW_VERSION_DIALOG = 1;
	private static final int DAYS_LEFT_DIALOG = 2;
	private static final int PRE_REGISTER_DIALOG = 3;
	private static final int REGISTER_DIALOG = 4;
	private static final int SN_VALID_DIALOG = 5;
	private static final int WRONG_SN_DIALOG = 6;

	public static final String DAYS_LEFT = "days_left";
	public static final String REGISTER_ONLY = "register_only";

	/**
	 * Once the current time is past DrmModel.REGISTER_TIME this returns true even for registered
	 * users; before that it is true only when the stored serial number is not registered.
	 * DrmModel.ShowTrialDialogIfNeed calls it to decide whether to launch this activity.
	 */
	static boolean NeedToShow() {
		Time now = new Time();
		now.setToNow();
		boolean result = false;
		if (now.after(DrmModel.REGISTER_TIME)) {
			result = true;
		} else {
			DrmModel drm = DrmModel.getInstance();
			result = !drm.IsRegistered();
		}
		return result;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A null bundle means a fresh start, and a bundle without the key counts as one too,
		// because getBoolean defaults to true. The first dialog is skipped only when the saved
		// state says the activity was not finishing, since its dialog is then restored.
		if (savedInstanceState == null
				|| savedInstanceState.getBoolean(FINISHING, true)) {
			// REGISTER_ONLY is set by DrmModel.ShowRegisterActivity and goes straight to the
			// register prompt; otherwise the cutoff time chooses between the new-version and
			// days-left dialogs.
			if (getIntent().getBooleanExtra(REGISTER_ONLY, false)) {
				showDialog(PRE_REGISTER_DIALOG);
			} else {
				Time now = new Time();
				now.setToNow();
				if (now.after(DrmModel.REGISTER_TIME)) {
					showDialog(NEW_VERSION_DIALOG);
				} else {
					showDialog(DAYS_LEFT_DIALOG);
				}
			}

		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(FINISHING, isFinishing());
	}

	/**
	 * The framework caches the dialog built here for each id, so text that must change on every
	 * showing is set in onPrepareDialog instead. Each case wires one observer field that receives
	 * the result when that dialog closes.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case NEW_VERSION_DIALOG: {
			dialog = SelectTwoVariantsDialog.create(this, getString(R.string.txt_attention_title),
					getString(R.string.txt_install_new_version_text),
					getString(R.string.txt_ok),
					getString(R.string.txt_market_button),
					mNewVersionObserver);
		}
		break;
		case DAYS_LEFT_DIALOG: {
			dialog = SelectTwoVariantsDialog.create(this, getString(R.string.txt_days_left_title),
			    getString(R.string.txt_trial_text),
			    getString(R.string.txt_buy_command),
			    getString(R.string.txt_register_command),
			    mDaysLeftObserver);
		}
		break;
		case PRE_REGISTER_DIALOG: {
			dialog = OkCancelDialog.create(this, R.string.txt_register_command,
					R.string.txt_register_text,
					mPreRegisterOserver);
		}
		break;
		case REGISTER_DIALOG: {
			dialog = RegisterDialog.create(this, mRegisterObserver);
			break;
		}
		case SN_VALID_DIALOG: {
			dialog = ErrorDialog.create(this, R.string.txt_attention_title,
					R.string.txt_serial_number_entered_message,
					mSnValidObserver);
		}
		break;
		case WRONG_SN_DIALOG: {
			dialog = ErrorDialog.create(this, R.string.txt_attention_title,
					R.string.txt_wrong_serial_number_error,
					mWrongSnObserver);
		}
		break;
		default:
			dialog = super.onCreateDialog(id);

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// button2 always reads buy, and button1 reads register when no days are left or the trial
		// label otherwise. The title appends the count, so 5 days shows the days-left title
		// followed by " 5".
		if (id == DAYS_LEFT_DIALOG) {
			Button b = (Button) dialog.findViewById(android.R.id.button2);
			b.setText(R.string.txt_buy_command);
			b = (Button) dialog.findViewById(android.R.id.button1);
			final int daysLeft = getDaysLeft();
			b.setText(daysLeft == 0 ?
					R.string.txt_register_command : R.string.txt_trial_command);
			dialog.setTitle(getString(R.string.txt_days_left_title) + " " + daysLeft);
		} else if (id == NEW_VERSION_DIALOG) {
			Button b = (Button) dialog.findViewById(android.R.id.button2);
			b.setText(R.string.txt_market_button);
		}
	}

	/**
	 * The count comes only from the DAYS_LEFT extra and defaults to 0 when absent, so a missing
	 * extra is handled like an expired trial.
	 */
	private int getDaysLeft() {
		return getIntent().getIntExtra(DAYS_LEFT, 0);
	}

	/**
	 * Result 1 opens the store search in a new task, marks logout and finishes. Any other result
	 * marks logout and finishes once WORK_TIME has passed. Before that time, an unregistered user
	 * moves on to the days-left dialog and the activity stays open, while a registered user just
	 * finishes. Dismissals that are not user actions are ignored.
	 */
	private final SelectTwoVariantsDialog.OnSelectTwoVariantsDialogResult mNewVersionObserver =
		new SelectTwoVariantsDialog.OnSelectTwoVariantsDialogResult() {

		@Override
		public void onSelectTwoVariantsDialogResult(int result, boolean isUserAction) {
			if (isUserAction) {
				if (result == 1) {
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
			    			"market://search?q=pname:com.alnetra.handysafesharewaredemo"));
			    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	startActivity(intent);
					LoginActivity.setLogingOut(true);
					finish();
				} else {
					Time now = new Time();
					now.setToNow();
					if (now.after(DrmModel.WORK_TIME)) {
						LoginActivity.setLogingOut(true);
					}  else if (!DrmModel.getInstance().IsRegistered()) {
						// showDialog is skipped once the activity is finishing, but the return
						// still prevents finish from being called again.
						if (!isFinishing()) {
							showDialog(DAYS_LEFT_DIALOG);
						}
						return;
					}
					finish();
				}
			}
		}

	};
	/**
	 * Result 1 opens a web page in a new task and then falls through to finish, marking logout if
	 * no days are left. Any other result with zero days left moves to the pre-register prompt and
	 * keeps the activity open. With days remaining the activity simply finishes, so the trial
	 * continues.
	 */
	private final SelectTwoVariantsDialog.OnSelectTwoVariantsDialogResult mDaysLeftObserver =
		new SelectTwoVariantsDialog.OnSelectTwoVariantsDialogResult() {

		@Override
		public void onSelectTwoVariantsDialogResult(int result, boolean isUserAction) {
			if (isUserAction) {
				if (result == 1) {
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
			    			"http://go.vendor.example/fcgid/go.fcg?prod=5470&lang=English"));
			    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	startActivity(intent);
				} else if (getDaysLeft() == 0){
					if (!isFinishing()) {
				    	showDialog(PRE_REGISTER_DIALOG);
				    }
					return;
				}
				if (getDaysLeft() == 0) {
					LoginActivity.setLogingOut(true);
				}
				finish();
			}
		}

	};

	/**
	 * OK opens the serial number dialog; cancel finishes, marking logout when the trial has no
	 * days left.
	 */
	private final OkCancelDialog.OnOkCancelDialogResult mPreRegisterOserver =
		new OkCancelDialog.OnOkCancelDialogResult() {

		@Override
		public void onOkCancelDialogResult(boolean result, boolean isUserAction) {
			if (isUserAction) {
				if (result) {
					if (!isFinishing()) {
				    	showDialog(REGISTER_DIALOG);
					}
				} else {
					if (getDaysLeft() == 0) {
						LoginActivity.setLogingOut(true);
					}
					finish();
				}
			}
		}

	};
	/**
	 * A null password means the register dialog ended without OK, and it is handled like a cancel
	 * above. Otherwise both fields form a TSerialNumber; if DrmModel accepts it, the model stores
	 * and saves it and a confirmation follows. If not, an error dialog is shown, and dismissing it
	 * reopens the register dialog for another try.
	 */
	private final RegisterDialog.OnInputSerialNumber mRegisterObserver =
		new RegisterDialog.OnInputSerialNumber() {

		@Override
		public void onInputSerialNumberResult(String password, String confirmPassword,
				boolean isUserAction) {
			if (isUserAction) {
				if (password == null) {
					if (getDaysLeft() == 0) {
						LoginActivity.setLogingOut(true);
					}
					finish();
				} else {
					TSerialNumber sn = new TSerialNumber();
					sn.Set(password, confirmPassword);
					if (DrmModel.IsRegistered(sn)) {
						DrmModel.getInstance().HandleSerialNumberUpdated(sn);
						showDialog(SN_VALID_DIALOG);
					} else {
						showDialog(WRONG_SN_DIALOG);
					}
				}
			}
		}
	};
	/**
	 * The confirmation closes the activity only when the user dismisses it.
	 */
	private final ErrorDialog.OnErrorDialogResult mSnValidObserver =
		new ErrorDialog.OnErrorDialogResult() {

		@Override
		public void onErrorDialogResult(boolean isUserAction) {
			if (isUserAction) {
				finish();
			}
		}

	};
	private final ErrorDialog.OnErrorDialogResult mWrongSnObserver =
		new ErrorDialog.OnErrorDialogResult() {

		@Override
		public void onErrorDialogResult(boolean isUserAction) {
			if (isUserAction) {
				showDialog(REGISTER_DIALOG);
			}
		}
	};
}
