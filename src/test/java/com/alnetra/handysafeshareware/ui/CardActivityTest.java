/*
 * Exercises CardActivity against the sample store that startCard writes. The tests cover the
 * gallery's order and title, how a shown card is stored again, the password toggle, drawn layout
 * and background, reactions to store changes, and the field index scheme shared with
 * CardFieldContextMenuUtils. Sessions come from Model.getInstance(), so a save or delete made in a
 * test reaches the open activity through the store. Entry tags follow one scheme: 0 is the name, 1
 * to n are the fields, and n+1 is the note.
 */
package com.alnetra.handysafeshareware.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;

import com.alnetra.handysafeshareware.AppTestCase;
import com.alnetra.handysafeshareware.R;
import com.alnetra.handysafeshareware.model.MCard;
import com.alnetra.handysafeshareware.model.MGraphicalCard;
import com.alnetra.handysafeshareware.model.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

public class CardActivityTest extends AppTestCase {

	/**
	 * Builds each adapter position's view afresh and reads its tag 0 entry, the card name, so
	 * every card is listed, not only the selected one.
	 */
	private static String names(CardActivity aActivity) {
		Gallery g = gallery(aActivity);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			names.append(((android.widget.TextView) g.getAdapter().getView(i, null, g).findViewWithTag(0)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void browsesTheFolderSortedByNameFromTheGivenCard() throws Exception {
		CardActivity activity = startCard(1);
		// "Alarm bank Card" is case-insensitive order; a plain string sort would put "bank" last.
		// Item 4 (Other) and Solo, which lies under it, are left out.
		assertEquals("Alarm bank Card", names(activity));
		assertEquals("bank", activity.getTitle().toString());
		gallery(activity).setSelection(2);
		idle();
		assertEquals("Card", activity.getTitle().toString());
		// With CARD_LIST the gallery keeps the given order 3, 5, 1 and may take cards from
		// different folders; CARD_ID only picks the selected one.
		activity = startCard(new Intent().putExtra(CardActivity.CARD_LIST, new int[] {3, 5, 1})
				.putExtra(CardActivity.CARD_ID, 5));
		assertEquals("Card Solo bank", names(activity));
		assertEquals("Solo", activity.getTitle().toString());
	}

	@Test
	public void plainCardIsSavedBackAsGraphicalCard() throws Exception {
		// Card 1 has no background key in the store; once shown, it opens as an MGraphicalCard
		// with background 0 and its name, parent, fields and note kept.
		startCard(1);
		Model.Session s = Model.getInstance().SessionL(null);
		MGraphicalCard card = (MGraphicalCard) s.OpenItemL(1);
		assertEquals("bank", card.Name());
		assertEquals(0, card.ParentId());
		assertEquals(3, card.FieldCount());
		// Value(1) is the Phone field, so model field indexes start at 0 without the name, one
		// below the entry tags.
		assertEquals("5550100", card.Value(1));
		assertEquals("Main", card.Note());
		assertEquals(0, card.Background());
	}

	@Test
	public void showHidePasswordsFollowsTheShownCard() throws Exception {
		CardActivity activity = startCard(1);
		Button button = (Button) activity.findViewById(R.id.Button02);
		assertTrue(button.isEnabled());
		// The mask is six asterisks for the four-digit PIN, so its length does not follow the
		// value.
		assertEquals("PIN: ******", entry(activity, 1));
		button.performClick();
		assertEquals("PIN: 1234", entry(activity, 1));
		assertEquals(activity.getString(R.string.txt_hide_passwords_command), button.getText().toString());
		button.performClick();
		assertEquals("PIN: ******", entry(activity, 1));
		assertEquals(activity.getString(R.string.txt_show_passwords_command), button.getText().toString());
		// Alarm has no password, and Card's Lock password is not placed on the card, so neither
		// shows a password entry and the button is disabled for both.
		for (int position : new int[] {0, 2}) {
			gallery(activity).setSelection(position);
			idle();
			assertFalse(button.isEnabled());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cardViewShowsEntriesPlacesAndBackground() throws Exception {
		// The drawable id replaces background 0 so that card 3 draws a real background, and the
		// corner pixel is then checked against the expected colour.
		writeStore(CARDS.replace("'background':0", "'background':" + R.drawable.background_blue));
		CardActivity activity = startCard(new Intent().putExtra(CardActivity.CARD_ID, 3));
		assertEquals("Card", entry(activity, 0));
		assertEquals("Door: A", entry(activity, 1));
		// Entry 2 would be Lock, which has no graphics and so is not drawn on a graphical card.
		assertNull(entry(activity, 2));
		assertEquals("Blue", entry(activity, 3));
		View door = gallery(activity).getSelectedView().findViewWithTag(1);
		// The graphics array [10,20,110,60] gives left 10, top 20 and width 110 − 10 = 100, so it
		// reads as left, top, right and bottom.
		assertEquals(10, door.getLeft());
		assertEquals(20, door.getTop());
		assertEquals(100, door.getWidth());
		assertEquals(Color.rgb(160, 200, 240), backgroundColor(activity));
		// Position 1 is bank in the sorted root; it has no graphics, so its entries follow the tag
		// scheme, with the note at 4 after three fields.
		gallery(activity).setSelection(1);
		idle();
		assertEquals("Phone: 5550100", entry(activity, 2));
		assertEquals("Site: www.bank.example", entry(activity, 3));
		assertEquals("Main", entry(activity, 4));
	}

	@Test
	public void storeChangesRedrawOrDropTheCard() throws Exception {
		CardActivity activity = startCard(1);
		Model.Session s = Model.getInstance().SessionL(activity);
		MCard card = (MCard) s.OpenItemL(1);
		card.SetName("Bonds");
		card.SetValue(1, "5550111");
		// Saving through a session made with the activity updates its title and entries after the
		// main looper runs.
		card.SaveAsL(s, 1);
		idle();
		assertEquals("Bonds", activity.getTitle().toString());
		assertEquals("Phone: 5550111", entry(activity, 2));
		s.DeleteL(card);
		idle();
		assertEquals("Alarm Card", names(activity));
		// This second activity is destroyed before its card is renamed and the card is unmounted,
		// so its unchanged title and enabled edit button show that it no longer follows the store
		// or the media state.
		ActivityController<CardActivity> closed = Robolectric.buildActivity(CardActivity.class,
				new Intent(activity, CardActivity.class).putExtra(CardActivity.CARD_ID, 2)).setup().destroy();
		card = (MCard) s.OpenItemL(2);
		card.SetName("Siren");
		card.SaveAsL(s, 2);
		activity.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		idle();
		assertEquals("Alarm", closed.get().getTitle().toString());
		assertTrue(closed.get().findViewById(R.id.Button01).isEnabled());
		activity = startCard(new Intent().putExtra(CardActivity.CARD_ID, 5));
		// Solo is the only card in folder 4. No idle() comes before the check, so the activity is
		// expected to be finishing when DeleteL returns.
		s.DeleteL(s.OpenItemL(5));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fieldIndexSchemeAndMissingItem() throws Exception {
		writeStore(CARDS);
		Model.Session s = Model.getInstance().SessionL(null);
		MCard card = (MCard) s.OpenItemL(1);
		String[] values = {"bank", "1234", "5550100", "www.bank.example", "Main", "Main"};
		String[] prompts = {"Name", "PIN", "Phone", "Site", "Note", "Note"};
		// Indexes 0 to 3 give the name and then the three fields; 4 and 5 both give the note, so
		// an index past the note still resolves to it.
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], CardFieldContextMenuUtils.getValueByIndex(i, card));
			assertEquals(prompts[i], CardFieldContextMenuUtils.getPromptByIndex(i, card,
					org.robolectric.RuntimeEnvironment.getApplication()));
		}
		// An id absent from the store, such as 9, makes OpenItemL throw IOException, which the
		// delete test also relies on.
		try {
			s.OpenItemL(9);
			fail();
		} catch (IOException e) {
			// expected
		}
	}

}
