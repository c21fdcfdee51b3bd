/*
 * Holds the static logout flag that BaseActivity reads on every resume. onCreate clears the flag,
 * starts CardActivity on the root folder's first card when there is one, closes its session, runs
 * the trial check and ends itself.
 */
package com.alnetra.handysafeshareware.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnetra.drm.DrmModel;
import com.alnetra.handysafeshareware.model.ItemCollection;
import com.alnetra.handysafeshareware.model.MFolder;
import com.alnetra.handysafeshareware.model.Model;

import java.io.IOException;

/**
 * The start: opens the first card of the root folder, runs the trial check and finishes.
 */
public class LoginActivity extends Activity {

	/**
	 * Static, so it is shared by every screen for the life of the process, and while it is true
	 * each BaseActivity finishes on its next resume.
	 */
	private static boolean sLogingOut = false;

	public static void setLogingOut(boolean aLogingOut) {
		sLogingOut = aLogingOut;
	}

	public static boolean isLogingOut() {
		return sLogingOut;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared first so that screens started from here are not closed by an earlier logout.
		setLogingOut(false);
		Model.Session s = null;
		try {
			s = Model.getInstance().SessionL(this);
			// With no store file the item list is empty, so OpenItemL(0) throws IOException and no
			// card is opened.
			final ItemCollection.TIterator it = ((MFolder) s.OpenItemL(0)).GetCardsL(s).Iterator();
			if (!it.IsDone()) {
				Intent i = new Intent(this, CardActivity.class);
				i.putExtra(CardActivity.CARD_ID, it.CurrentItemL(s).Id());
				startActivity(i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (s != null)
				s.close();
		}
		// Runs whether or not a card was opened, and then this screen finishes while leaving any
		// started one open.
		DrmModel.getInstance().ShowTrialDialogIfNeed(this);
		finish();
	}

}
