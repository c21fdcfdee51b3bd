package com.alnetra.handysafeshareware.ui;

import android.view.Menu;
import android.view.MenuItem;

public class BaseCommandsActivity extends BaseActivity {

	/**
	 * Each command is its own group, so it can be enabled or hidden by its id.
	 */
	public static MenuItem add(Menu aMenu, int aId, int aTitleId) {
		return aMenu.add(aId, aId, Menu.NONE, aTitleId);
	}

}
