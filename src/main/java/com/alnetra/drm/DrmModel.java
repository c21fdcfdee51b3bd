/*
 * Holds the licensing state as a lazily created singleton: the serial number, kept in a small
 * versioned file under the directory given to SetPath, and trial-day counts read through
 * RTrialCounter. SetPath must run before the first getInstance, because the constructor asserts
 * the path is set and then loads the stored serial number. The two show methods start
 * DrmDialogsActivity in a new task, passing the days-left count and a register-only flag as
 * extras. IOExceptions are printed and otherwise ignored, leaving the default serial number in
 * memory.
 */
package com.alnetra.drm;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Time;

import com.alnetra.handysafeshareware.ui.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrmModel {

	static public final boolean DRM_ON = true;
	/**
	 * Cutoff times read by DrmDialogsActivity. After REGISTER_TIME the new-version dialog is
	 * offered; after WORK_TIME, dismissing that dialog logs the user out. Time.set takes month
	 * day, zero-based month, then year.
	 */
	static public final Time REGISTER_TIME = new Time();
	static public final Time WORK_TIME = new Time();
	static {
		REGISTER_TIME.set(1, 11, 2010);
		WORK_TIME.set(15, 11, 2010);
	}
	/**
	 * Both data files sit directly inside aPath, next to each other.
	 */
	static public void SetPath(String aPath) {
		sPath = aPath;
		sTrialCounterFile = aPath + "/.safeinfo";
		sModelFile = aPath + "/.drminfo";
	}
	/**
	 * Not synchronized; creation requires SetPath to have run first, or the constructor throws
	 * AssertionError.
	 */
	static public DrmModel getInstance() {
		if (gInstance == null) {
			gInstance = new DrmModel();
		}
		return gInstance;
	}
	
	private DrmModel() {
		if (sPath == null) {
			throw new AssertionError();
		}
		try {
			LoadL();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean IsRegistered() {
		return IsRegistered(iSerialNumber);
	}

	public void HandleSerialNumberUpdated(TSerialNumber aSerialNumber) {
		if (aSerialNumber != null) {
			iSerialNumber = aSerialNumber;
			try {
				SaveL();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getSerialNumber() {
		return iSerialNumber.AsText();
	}

	public void ShowRegisterActivity(Context ctx) {
		Intent intent = new Intent(App.getInstance(ctx), DrmDialogsActivity.class);
		intent.putExtra(DrmDialogsActivity.DAYS_LEFT, getDaysLeft());
		intent.putExtra(DrmDialogsActivity.REGISTER_ONLY, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		App.getInstance(ctx).startActivity(intent);
	}

	public boolean IsProbablyExpired() {
		return getDaysLeft() == 0;
	}

	/**
	 * Saves the serial number first, which also creates the model file if it is missing. It then
	 * launches the dialogs only when NeedToShow is true and returns whether the activity was
	 * started.
	 */
	public boolean ShowTrialDialogIfNeed(Context ctx) {
		try {
			SaveL();
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean actionTaken = false;
		if (DrmDialogsActivity.NeedToShow()) {
			Intent intent = new Intent(App.getInstance(ctx), DrmDialogsActivity.class);
			intent.putExtra(DrmDialogsActivity.DAYS_LEFT, getDaysLeft());
			intent.putExtra(DrmDialogsActivity.REGISTER_ONLY, false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			App.getInstance(ctx).startActivity(intent);
			actionTaken = true;
		}
		return actionTaken;
	}

	/**
	 * A registered serial number always reports the full 14 days. Otherwise two counters are read,
	 * one in the app path and one on external storage, and each records today as a side effect.
	 * The smaller result is used, so both copies must still show days remaining.
	 */
	int getDaysLeft() {
		int days = 0;
		if (IsRegistered()) {
			days = 14;
		} else {
			RTrialCounter tc = new RTrialCounter(sTrialCounterFile);
			days = tc.GetDaysLeft();
			// second copy of the counter on the SD card
			RTrialCounter tcSafe = new RTrialCounter(Environment.getExternalStorageDirectory()
					+ "/com.alnetra.handysafeshareware/.safeinfo");
			days = Math.min(days, tcSafe.GetDaysLeft()); 
		}
		return days;
	}


	/**
	 * A serial number counts as registered only if it is valid and not OEM.
	 */
	static public boolean IsRegistered(TSerialNumber aSerialNumber) {
		boolean ret = aSerialNumber.IsValid();
		ret = ret && !aSerialNumber.IsOem();
		return ret;
	}

	private static final int KVersion = 1;

	private static String sPath = null;
	private static String sTrialCounterFile = null;
	private static String sModelFile = null;
	private static DrmModel gInstance = null;

	private TSerialNumber iSerialNumber = new TSerialNumber(); 

	/**
	 * The file holds an int version followed by the serial number string. A version other than
	 * KVersion throws AssertionError, which is not an IOException, so the constructor's catch does
	 * not handle it.
	 */
	private void LoadL() throws IOException {
		BufferedInputStream file = null;
		try {
			file = new BufferedInputStream(new FileInputStream(sModelFile), 8192);
			int version = ReadWriteUtils.ReadIntL(file);
			if (version != KVersion) {
				throw new AssertionError();
			}
			String sn = ReadWriteUtils.ReadStringL(file);
			iSerialNumber.Set(sn);
		} finally {
			if (file != null) {
				file.close();
			}
		}
	}

	/**
	 * Rewrites the whole file in the same layout LoadL reads.
	 */
	private void SaveL() throws IOException {
		File f = new File(sModelFile);
		if (!f.exists()) {
			f.createNewFile();
		}
		BufferedOutputStream file = null;
		try {
			file = new BufferedOutputStream(new FileOutputStream(f), 8192);
			ReadWriteUtils.WriteIntL(file, KVersion);
			ReadWriteUtils.WriteStringL(file, iSerialNumber.AsText());
		} finally {
			if (file != null) {
				file.close();
			}
		}
	}

}
