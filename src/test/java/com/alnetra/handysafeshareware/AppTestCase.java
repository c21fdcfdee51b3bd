package com.alnetra.handysafeshareware;

import android.os.Environment;
import android.os.SystemClock;

import com.alnetra.handysafeshareware.ui.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs at the machine's real date with the SD card mounted and no logout pending.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void setUpApp() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivity.setLogingOut(false);
	}

	/**
	 * Writes the store as a user gives it; single quotes stand for double ones.
	 */
	protected static void writeStore(String aJson) throws IOException {
		File store = new File(Environment.getExternalStorageDirectory(),
				"com.alnetra.handysafeshareware/cards.json");
		store.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(store);
		out.write(aJson.replace('\'', '"').getBytes("UTF-8"));
		out.close();
	}

}
