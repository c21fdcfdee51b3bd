package com.alnetra.handysafeshareware.ui;

import android.app.Activity;

/**
 * Closes the app's screens after a logout: each finishes when it resumes while the flag is set.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		if (LoginActivity.isLogingOut()) {
			finish();
		}
	}

}
