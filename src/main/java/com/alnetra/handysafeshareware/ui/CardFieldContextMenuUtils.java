/*
 * Builds and handles the long-press menu for one field of a card, offering edit, call, SMS, open
 * as web address and copy. Both menu methods and the getters share one index scheme: 0 is the card
 * name, 1 to FieldCount are field index-1, and any larger index is the note. The menu ids added in
 * onCreateContextMenu are the ones onContextItemSelected switches on.
 */
package com.alnetra.handysafeshareware.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.alnetra.handysafeshareware.R;
import com.alnetra.handysafeshareware.model.MCard;
import com.alnetra.handysafeshareware.model.MItem;
import com.alnetra.handysafeshareware.model.Model;

public class CardFieldContextMenuUtils {
	public static void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo, int index, Activity aCtx, MItem aCard) {
		MCard card = (MCard) aCard;
		menu.setHeaderTitle(getPromptByIndex (index, card, aCtx));
		// Edit is offered only while the SD card is mounted.
		if (Model.isSdcardMounted())
			BaseCommandsActivity.add(menu, 4, R.string.txt_edit_command);
		// 2 is the phone field type
		if (getFieldTypeByIndex(index, card) == 2) {
			BaseCommandsActivity.add(menu, 31, R.string.txt_call_command);
			BaseCommandsActivity.add(menu, 32, R.string.txt_sms_command);
		}
		String value = getValueByIndex(index, card);
		if (value.indexOf ("http://") >= 0 || value.indexOf ("www.") == 0)
			BaseCommandsActivity.add (menu, 33, R.string.txt_url_command);
		BaseCommandsActivity.add (menu, 34, R.string.txt_copy_text_command);
	}

	/**
	 * Returns false for ids it did not add, so the caller can pass them on.
	 */
	public static boolean onContextItemSelected(MenuItem item, int index, Activity aCtx, MItem aCard) {
		switch (item.getItemId()) {
		case 4:
			editItem(index, aCard.Id(), aCtx);
			break;
		case 31:
			callItem(getValueByIndex(index,(MCard) aCard), aCtx);
			break;
		case 32:
			sendSmsToItem(getValueByIndex(index,(MCard) aCard), aCtx);
			break;
		case 33:
			openItemAsUrl(getValueByIndex(index,(MCard) aCard), aCtx);
			break;
		case 34:
			copyItemToClipboard(getValueByIndex(index,(MCard) aCard), aCtx);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * With three fields, index 0 gives 0, index 2 gives the type of field 1 and index 4 gives 5.
	 */
	private static int getFieldTypeByIndex(int index, MCard card) {
		if (index == 0)
			return 0;
		// indices past the fields refer to the note
		if (index > card.FieldCount())
			return 5;
		return card.FieldType(index - 1);
	}

	public static String getValueByIndex(int index, MCard card) {
		if (index == 0)
			return card.Name();
		if (index > card.FieldCount())
			return card.Note();
		return card.Value(index - 1);
	}

	public static String getPromptByIndex(int index, MCard card, Context aCtx) {
		if (index == 0)
			return aCtx.getString(R.string.txt_card_name_label);
		if (index > card.FieldCount())
			return aCtx.getString(R.string.txt_note_label);
		return card.Prompt(index - 1);
	}

	private static void copyItemToClipboard(String value, Activity aActivity) {
		ClipboardManager cbm = (ClipboardManager) aActivity
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		cbm.setText(value);
	}

	private static void openItemAsUrl(String value, Activity aActivity) {
		String s = value.indexOf("http://") < 0 ? "http://".concat(value)
				: value;
		aActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
	}

	private static void sendSmsToItem(String value, Activity aActivity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("sms:" + value));
		intent.putExtra("sms_body", "");
		// setType alone would clear the sms: data, so data and type are set together.
		intent.setDataAndType(intent.getData(), "vnd.android-dir/mms-sms");
		aActivity.startActivity(intent);
	}

	private static void callItem(String value, Activity aActivity) {
		// ACTION_CALL places the call directly instead of opening the dialer.
		aActivity.startActivity(new Intent(Intent.ACTION_CALL, Uri
				.parse("tel:" + value)));
	}

	public static void editItem(int index, int id, Activity aActivity) {
		Intent i = new Intent(aActivity, EditCardActivity.class);
		i.putExtra("com.alnetra.editcardactivity.card_id", id);
		// The field index uses the same scheme as the getters above, with 0 meaning the card name.
		i.putExtra("com.alnetra.editcardactivity.field_index", index);
		aActivity.startActivity(i);
	}

}
