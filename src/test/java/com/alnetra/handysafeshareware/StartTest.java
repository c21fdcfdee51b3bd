/*
 * Checks which screens follow a start from the launcher. launch() takes the package's launch
 * intent, asserts that it targets LoginActivity and sets that activity up. It then drains every
 * activity start recorded on the application into a map keyed by class name. The two tests run
 * with and without a store written first.
 */
package com.alnetra.handysafeshareware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alnetra.drm.DrmDialogsActivity;
import com.alnetra.handysafeshareware.ui.CardActivity;
import com.alnetra.handysafeshareware.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class StartTest extends AppTestCase {

	/**
	 * Starts the app from its launcher intent and gives the started activities by class name.
	 */
	private Map<String, Intent> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, intent).setup();
		Map<String, Intent> started = new HashMap<String, Intent>();
		// Each start is taken off the shadow's queue once; a second start of the same class would
		// replace the first in the map.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			started.put(i.getComponent().getClassName(), i);
		}
		return started;
	}

	@Test
	public void launcherOpensFirstCardOfRootAndTrialCheck() throws Exception {
		writeStore("[{'id':0,'name':'Root'},{'id':3,'parent':0,'name':'Mail','fields':[],'note':''},"
				+ "{'id':2,'parent':0,'name':'Bank','fields':[],'note':''}]");
		Map<String, Intent> started = launch();
		assertEquals(2, started.size());
		// Mail (id 3) is listed before Bank (id 2) in the store but sorts after it by name, so the
		// expected id shows that the store's order, not the names, picks the card.
		assertEquals(3, started.get(CardActivity.class.getName()).getIntExtra(CardActivity.CARD_ID, -1));
		assertEquals(true, started.containsKey(DrmDialogsActivity.class.getName()));
	}

	@Test
	public void launcherWithoutStoreOnlyChecksTrial() {
		Map<String, Intent> started = launch();
		// With no store on the card, no card screen is started, only the trial check.
		assertEquals(1, started.size());
		assertEquals(true, started.containsKey(DrmDialogsActivity.class.getName()));
	}

}
