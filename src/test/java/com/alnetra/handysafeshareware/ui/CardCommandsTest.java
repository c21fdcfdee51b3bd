/*
 * Drives CardActivity's commands through its buttons, its options menu item ids and the field
 * context menu. Started intents are built by hand into the target activities, and results are
 * delivered back. Each test checks both the redrawn card and the store, through stored(), which
 * opens a new session on every call. The helpers chain: clickItem opens a fresh context menu for a
 * focused entry through contextMenu, clicks one item and returns the activity it started.
 * selectBackground plays a full pick-a-background round trip and returns what was saved.
 */
package com.alnetra.handysafeshareware.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alnetra.handysafeshareware.AppTestCase;
import com.alnetra.handysafeshareware.R;
import com.alnetra.handysafeshareware.model.MGraphicalCard;
import com.alnetra.handysafeshareware.model.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

public class CardCommandsTest extends AppTestCase {

	private static Intent nextStarted(CardActivity aActivity) {
		return shadowOf(aActivity).getNextStartedActivity();
	}

	/**
	 * The cast holds because a card shown in CardActivity is stored again as a graphical card.
	 */
	private static MGraphicalCard stored(int aId) throws IOException {
		return (MGraphicalCard) Model.getInstance().SessionL(null).OpenItemL(aId);
	}

	/**
	 * Focuses the entry of the shown card and opens the card view's context menu.
	 */
	private static AlertDialog contextMenu(CardActivity aActivity, int aIndex) {
		// The menu applies to the focused entry, so focus must be set before it opens; with no
		// focused entry no dialog appears.
		gallery(aActivity).getSelectedView().findViewWithTag(aIndex).requestFocus();
		gallery(aActivity).showContextMenuForChild(gallery(aActivity).getSelectedView());
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String items(AlertDialog aMenu) {
		StringBuilder items = new StringBuilder();
		// Items are joined with a trailing comma, which is why the expected strings end in ','.
		for (int i = 0; i < aMenu.getListView().getAdapter().getCount(); i++) {
			items.append(aMenu.getListView().getAdapter().getItem(i)).append(',');
		}
		return items.toString();
	}

	private static Intent clickItem(CardActivity aActivity, int aIndex, int aItem) {
		shadowOf(contextMenu(aActivity, aIndex)).clickOnItem(aItem);
		idle();
		return nextStarted(aActivity);
	}

	@Test
	public void editStoresNameFieldAndNote() throws Exception {
		CardActivity activity = startCard(1);
		activity.findViewById(R.id.Button01).performClick();
		EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, nextStarted(activity))
				.setup().get();
		// The editor tags its fields with the same scheme as the card view: 0 is the name, 2 is
		// the Phone field and 4 is the note.
		EditText name = (EditText) edit.getWindow().getDecorView().findViewWithTag(0);
		name.setText("Bonds");
		((EditText) edit.getWindow().getDecorView().findViewWithTag(2)).setText("5550111");
		((EditText) edit.getWindow().getDecorView().findViewWithTag(4)).setText("Second");
		ViewGroup form = (ViewGroup) name.getParent();
		// The save control is taken to be the last child of the form that holds the name field.
		form.getChildAt(form.getChildCount() - 1).performClick();
		idle();
		assertTrue(edit.isFinishing());
		assertEquals("Bonds", activity.getTitle().toString());
		assertEquals("Phone: 5550111", entry(activity, 2));
		assertEquals("Second", entry(activity, 4));
		assertEquals("Second", stored(1).Note());
	}

	@Test
	public void detailsListTheWholeCard() throws Exception {
		CardActivity activity = startCard(3);
		activity.findViewById(R.id.Button03).performClick();
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, nextStarted(activity))
				.setup().get();
		ViewGroup scroll = (ViewGroup) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
		// Details list every field, including Lock, which is neither placed on the card nor
		// masked, followed by the note with a "Note: " prefix.
		assertEquals("Card\nDoor: A\nLock: 99\nNote: Blue", ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void deleteAsksAndDeletesOnlyOnOk() throws Exception {
		CardActivity activity = startCard(1);
		// Menu item 8 is delete. A negative answer leaves card 1 stored; a positive one shrinks
		// the gallery from 3 cards to 2 and removes the card from the store.
		shadowOf(activity).clickMenuItem(8);
		AlertDialog query = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.txt_delete_query), shadowOf(query).getMessage().toString());
		query.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("bank", stored(1).Name());
		shadowOf(activity).clickMenuItem(8);
		query.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, gallery(activity).getAdapter().getCount());
		try {
			stored(1);
			fail();
		} catch (IOException e) {
			// deleted
		}
	}

	private static int selectBackground(CardActivity aActivity, int aPosition) throws IOException {
		// Menu item 13 starts SelectBackgroundActivity for a result. A negative position leaves
		// without choosing; otherwise that list row is clicked.
		shadowOf(aActivity).clickMenuItem(13);
		Intent intent = shadowOf(aActivity).getNextStartedActivityForResult().intent;
		SelectBackgroundActivity select = Robolectric.buildActivity(SelectBackgroundActivity.class, intent)
				.setup().get();
		if (aPosition < 0) {
			// Back finishes a screen that is not its task's root, as this one is in the app.
			select.finish();
		} else {
			ListView list = (ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
			shadowOf(list).performItemClick(aPosition);
		}
		assertTrue(select.isFinishing());
		// The result comes back with null data, so only the result code carries the pick to
		// CardActivity.
		shadowOf(aActivity).receiveResult(intent, shadowOf(select).getResultCode(), null);
		idle();
		return stored(1).Background();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void backgroundIsPickedKeptOnBackAndCleared() throws Exception {
		CardActivity activity = startCard(1);
		// Row 1 gives the blue background, leaving keeps it, and row 0 stores 0, after which the
		// corner pixel is 0, since nothing is drawn there.
		assertEquals(R.drawable.background_blue, selectBackground(activity, 1));
		assertEquals(Color.rgb(160, 200, 240), backgroundColor(activity));
		assertEquals(R.drawable.background_blue, selectBackground(activity, -1));
		assertEquals(0, selectBackground(activity, 0));
		assertEquals(0, backgroundColor(activity));
		// A PopupMenu only supplies a Menu so that the options callbacks can be run directly; item
		// 13 is enabled only while the card is mounted.
		Menu menu = new PopupMenu(activity, gallery(activity)).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(13).isEnabled());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(13).isEnabled());
	}

	@Test
	public void fieldContextMenuOffersCommandsForTheFocusedField() throws Exception {
		CardActivity activity = startCard(1);
		Context app = RuntimeEnvironment.getApplication();
		gallery(activity).showContextMenuForChild(gallery(activity).getSelectedView());
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AlertDialog menu = contextMenu(activity, 2);
		// The menu title is the field's prompt. The Phone field offers Call (ACTION_CALL with a
		// tel: URI), Send SMS (ACTION_VIEW with an sms: URI) and Copy, which puts the raw value on
		// the clipboard.
		assertEquals("Phone", shadowOf(menu).getTitle().toString());
		assertEquals("Edit,Call,Send SMS,Copy,", items(menu));
		Intent call = clickItem(activity, 2, 1);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals(Uri.parse("tel:5550100"), call.getData());
		Intent sms = clickItem(activity, 2, 2);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals(Uri.parse("sms:5550100"), sms.getData());
		clickItem(activity, 2, 3);
		assertEquals("5550100", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
				.getText().toString());
		assertEquals("Edit,Open,Copy,", items(contextMenu(activity, 3)));
		assertEquals(Uri.parse("http://www.bank.example"), clickItem(activity, 3, 1).getData());
		Intent edit = clickItem(activity, 3, 0);
		// Edit passes the entry tag under this extra, and the editor gives focus to the view with
		// that tag.
		assertEquals(3, edit.getIntExtra("com.alnetra.editcardactivity.field_index", -1));
		EditCardActivity editor = Robolectric.buildActivity(EditCardActivity.class, edit).setup().get();
		assertEquals(3, editor.getWindow().getDecorView().findFocus().getTag());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// While unmounted, the note entry's menu offers only Copy, with no Edit.
		assertEquals("Copy,", items(contextMenu(activity, 4)));
	}

	@Test
	public void editButtonFollowsTheSdCard() throws Exception {
		// The edit button follows media mount and unmount broadcasts, which take effect once the
		// main looper runs.
		CardActivity activity = startCard(1);
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(activity.findViewById(R.id.Button01).isEnabled());
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		idle();
		assertFalse(activity.findViewById(R.id.Button01).isEnabled());
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		idle();
		assertTrue(activity.findViewById(R.id.Button01).isEnabled());
	}

}
