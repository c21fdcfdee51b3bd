package com.alnetra.handysafeshareware;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.alnetra.handysafeshareware.ui.CardActivity;
import com.alnetra.handysafeshareware.ui.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	/**
	 * The root holds Alarm (no password), bank (a password, a phone and a site) and Card (graphics:
	 * only Door is placed; its password is not); folder 4 holds Solo alone.
	 */
	protected static final String CARDS = "[{'id':0,'name':'Root'},{'id':4,'parent':0,'name':'Other'},"
			+ "{'id':1,'parent':0,'name':'bank','note':'Main','fields':[{'type':6,'prompt':'PIN','value':'1234'},"
			+ "{'type':2,'prompt':'Phone','value':'5550100'},{'type':1,'prompt':'Site','value':'www.bank.example'}]},"
			+ "{'id':2,'parent':0,'name':'Alarm','note':'','fields':[{'type':1,'prompt':'Code','value':'42'}]},"
			+ "{'id':3,'parent':0,'name':'Card','note':'Blue','background':0,'fields':["
			+ "{'type':1,'prompt':'Door','value':'A','graphics':[10,20,110,60]},{'type':6,'prompt':'Lock','value':'99'}]},"
			+ "{'id':5,'parent':4,'name':'Solo','note':'','fields':[]}]";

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

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static CardActivity startCard(Intent aIntent) {
		aIntent.setClass(RuntimeEnvironment.getApplication(), CardActivity.class);
		CardActivity activity = Robolectric.buildActivity(CardActivity.class, aIntent).setup().get();
		idle();
		return activity;
	}

	protected static CardActivity startCard(int aCardId) throws IOException {
		writeStore(CARDS);
		return startCard(new Intent().putExtra(CardActivity.CARD_ID, aCardId));
	}

	protected static Gallery gallery(CardActivity aActivity) {
		return (Gallery) aActivity.findViewById(R.id.cardView);
	}

	/**
	 * The colour that the shown card draws at its bottom right corner, clear of its entries.
	 */
	protected static int backgroundColor(CardActivity aActivity) {
		View card = gallery(aActivity).getSelectedView();
		Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
		card.draw(new Canvas(bitmap));
		return bitmap.getPixel(card.getWidth() - 1, card.getHeight() - 1);
	}

	/**
	 * The text of the shown card's entry of that index, or null when the card leaves it off.
	 */
	protected static String entry(CardActivity aActivity, int aIndex) {
		View entry = gallery(aActivity).getSelectedView().findViewWithTag(aIndex);
		return entry == null ? null : ((TextView) entry).getText().toString();
	}

}
