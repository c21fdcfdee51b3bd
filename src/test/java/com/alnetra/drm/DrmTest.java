/*
 * Robolectric tests that start the trial or registration flow, open the DrmDialogsActivity it
 * launches, press dialog buttons or Back, and check the dialog shown, the logout flag, the days
 * left, the stored serial number and the stream helpers. After each click the main looper is idled
 * so that the dismissal callbacks and any next dialog have run before the asserts.
 */
package com.alnetra.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alnetra.handysafeshareware.AppTestCase;
import com.alnetra.handysafeshareware.R;
import com.alnetra.handysafeshareware.ui.BaseActivity;
import com.alnetra.handysafeshareware.ui.LoginActivity;
import com.alnetra.handysafeshareware.ui.dialogutils.SelectTwoVariantsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class DrmTest extends AppTestCase {

	/**
	 * One day in milliseconds, which is 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Callback results as text, in the order they arrive.
	 */
	private final ArrayList<String> mResults = new ArrayList<String>();

	/**
	 * Takes the next intent started from the application and runs a full setup on the activity it
	 * launches, so that its first dialog is showing.
	 */
	private DrmDialogsActivity startDialogs() {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		return Robolectric.buildActivity(DrmDialogsActivity.class, intent).setup().get();
	}

	/**
	 * Returns the latest dialog after the click, which is the same dialog when nothing new opened.
	 */
	private static AlertDialog click(int aButton) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(aButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * A down then an up event give the key listener a repeat count of 0 and make the dialog
	 * cancel.
	 */
	private static void pressBack(AlertDialog aDialog) {
		shadowOf(Looper.getMainLooper()).idle();
		aDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		aDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void trialCheckShowsNewVersionPromptWhoseOkLogsOut() {
		// A screen that is already resumed, used to check that a logout closes it only on its next
		// resume.
		ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
		assertTrue(DrmModel.getInstance().ShowTrialDialogIfNeed(mApp));
		DrmDialogsActivity dialogs = startDialogs();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.txt_install_new_version_text),
				shadowOf(prompt).getMessage().toString());
		assertEquals("OK", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Market", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// OK ends the dialog activity and sets the logout flag, but the open screen keeps running
		// until it resumes again.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialogs.isFinishing());
		assertTrue(LoginActivity.isLogingOut());
		assertFalse(screen.get().isFinishing());
		// Resuming runs BaseActivity.onResume, which sees the flag and finishes the screen.
		screen.pause().resume();
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void newVersionMarketOpensSearchAndLogsOut() {
		DrmModel.getInstance().ShowTrialDialogIfNeed(mApp);
		DrmDialogsActivity dialogs = startDialogs();
		click(DialogInterface.BUTTON_NEGATIVE);
		// The second button fires a view intent for a search on the demo package.
		Intent market = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:com.alnetra.handysafesharewaredemo", market.getDataString());
		assertTrue(dialogs.isFinishing());
		assertTrue(LoginActivity.isLogingOut());
	}

	@Test
	public void registrationRefusesNumberAndReturnsToEmptyDialog() {
		// The first prompt's OK leads on to the registration dialog.
		DrmModel.getInstance().ShowRegisterActivity(mApp);
		DrmDialogsActivity dialogs = startDialogs();
		AlertDialog register = click(DialogInterface.BUTTON_POSITIVE);
		EditText number = (EditText) register.findViewById(R.id.InputPassword);
		number.setText("123456789");
		// The input keeps at most 8 characters, so 123456789 becomes 12345678.
		assertEquals("12345678", number.getText().toString());
		((EditText) register.findViewById(R.id.ConfirmPassword)).setText("87654321");
		// TSerialNumber.IsValid returns false, so any number gets the wrong-number error.
		AlertDialog wrong = click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(mApp.getString(R.string.txt_wrong_serial_number_error),
				shadowOf(wrong).getMessage().toString());
		// OK on the error brings back the same registration dialog, still showing and with its
		// inputs cleared.
		assertEquals(register, click(DialogInterface.BUTTON_POSITIVE));
		assertTrue(register.isShowing());
		assertEquals("", number.getText().toString());
		// Cancel while trial days are left closes the activity without logging out.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dialogs.isFinishing());
		assertFalse(LoginActivity.isLogingOut());
	}

	@Test
	public void cancelledRegistrationLogsOutWhenTrialIsUsedUp() {
		// Reading the days left first starts the count from now, so the clock jump below uses up
		// all 14 days.
		DrmModel.getInstance().getDaysLeft();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 14 * DAY);
		DrmModel.getInstance().ShowRegisterActivity(mApp);
		DrmDialogsActivity dialogs = startDialogs();
		// With no days left, cancelling the registration sets the logout flag.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dialogs.isFinishing());
		assertTrue(LoginActivity.isLogingOut());
	}

	@Test
	public void trialCounterTakesTheSmallerOfItsTwoCopies() {
		DrmModel drm = DrmModel.getInstance();
		// A new trial has 14 days, and after 5 days it has 14 − 5 = 9.
		assertEquals(14, drm.getDaysLeft());
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 5 * DAY);
		assertEquals(9, drm.getDaysLeft());
		// With one of the two counter files deleted, the count still reads 9 from the other.
		assertTrue(new File(mApp.getFilesDir(), ".safeinfo").delete());
		assertEquals(9, drm.getDaysLeft());
		assertFalse(drm.IsProbablyExpired());
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 14 * DAY);
		// Once 14 or more days have passed since the start, the count stays at 0 and the trial
		// counts as expired.
		assertEquals(0, drm.getDaysLeft());
		assertTrue(drm.IsProbablyExpired());
	}

	@Test
	public void serialNumberIsSavedAndReadBack() throws Exception {
		// The file that holds the serial number, which the trial check creates.
		File model = new File(mApp.getFilesDir(), ".drminfo");
		DrmModel.getInstance().ShowTrialDialogIfNeed(mApp);
		assertTrue(model.exists());
		TSerialNumber sn = new TSerialNumber();
		// Set joins the two halves, so 1234ABCD and 5678EFGH give 1234ABCD5678EFGH.
		sn.Set("1234ABCD", "5678EFGH");
		DrmModel.getInstance().HandleSerialNumberUpdated(sn);
		Field instance = DrmModel.class.getDeclaredField("gInstance");
		instance.setAccessible(true);
		// Clearing the singleton forces getInstance to build a new model, which must read the
		// number back from the file.
		instance.set(null, null);
		assertEquals("1234ABCD5678EFGH", DrmModel.getInstance().getSerialNumber());
		// The number reads back, but the model still does not count as registered.
		assertFalse(DrmModel.getInstance().IsRegistered());
	}

	@Test
	public void readWriteUtilsRoundTripAndShortFile() throws Exception {
		Time day = new Time();
		// A fixed day that must survive the round trip as milliseconds.
		day.set(17, 11, 2026);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Buffered streams show that the helpers keep no state between calls, and close flushes
		// the bytes.
		BufferedOutputStream out = new BufferedOutputStream(bytes);
		ReadWriteUtils.WriteIntL(out, 42);
		// A non-ASCII letter checks that writeUTF and readUTF agree on its encoding.
		ReadWriteUtils.WriteStringL(out, "Seriál");
		ReadWriteUtils.WriteTimeL(out, day);
		out.close();
		BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(42, ReadWriteUtils.ReadIntL(in));
		assertEquals("Seriál", ReadWriteUtils.ReadStringL(in));
		// Time.compare gives 0 when both stand for the same instant.
		assertEquals(0, Time.compare(day, ReadWriteUtils.ReadTimeL(in)));
		try {
			// Two bytes are fewer than the four an int needs, so readInt throws EOFException.
			ReadWriteUtils.ReadIntL(new BufferedInputStream(new ByteArrayInputStream(new byte[2])));
			fail();
		} catch (EOFException e) {
			// expected
		}
	}

	private final RegisterDialog.OnInputSerialNumber mRegisterObserver =
		new RegisterDialog.OnInputSerialNumber() {
		public void onInputSerialNumberResult(String password, String confirmPassword,
				boolean isUserAction) {
			// Cancel and Back report null texts, as the expected list shows.
			mResults.add(password + "/" + confirmPassword + "/" + isUserAction);
		}
	};

	private final SelectTwoVariantsDialog.OnSelectTwoVariantsDialogResult mVariantsObserver =
		new SelectTwoVariantsDialog.OnSelectTwoVariantsDialogResult() {
		public void onSelectTwoVariantsDialogResult(int result, boolean isUserAction) {
			mResults.add(result + "/" + isUserAction);
		}
	};

	@Test
	public void dialogsReportButtonsAndBack() {
		Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// The same dialog is shown again after each dismissal, and onDismiss resets the button and
		// user flag between uses.
		AlertDialog register = (AlertDialog) RegisterDialog.create(activity, mRegisterObserver);
		register.show();
		((EditText) register.findViewById(R.id.InputPassword)).setText("ab");
		((EditText) register.findViewById(R.id.ConfirmPassword)).setText("cd");
		// OK reports the typed texts with isUserAction true.
		click(DialogInterface.BUTTON_POSITIVE);
		register.show();
		click(DialogInterface.BUTTON_NEGATIVE);
		register.show();
		// Back counts as a user action and, like Cancel, reports null texts.
		pressBack(register);
		AlertDialog variants = (AlertDialog) SelectTwoVariantsDialog.create(activity, "t", "x", "a", "b",
				mVariantsObserver);
		// The positive button reports variant 0 and the negative button reports variant 1.
		for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			variants.show();
			click(button);
		}
		variants.show();
		// Back leaves the button at 0, which is not BUTTON_NEGATIVE, so it reports variant 0.
		pressBack(variants);
		// Six results, in the order of the actions above.
		assertEquals("[ab/cd/true, null/null/true, null/null/true, 0/true, 1/true, 0/true]",
				mResults.toString());
	}

}
