/*
 * Builds one edit box for the name, one for each field and one for the note, in that order, so a
 * box's position in mEdits matches the field index scheme. Save copies the boxes back into the
 * card in the same order, stores the card through a new session, closes that session and finishes
 * the screen.
 */
package com.alnetra.handysafeshareware.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnetra.handysafeshareware.R;
import com.alnetra.handysafeshareware.model.MCard;
import com.alnetra.handysafeshareware.model.Model;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Edits the card's name, field values and note; the entry of field_index, in the scheme of
 * CardFieldContextMenuUtils, has focus. Saving stores the card under its id.
 */
public class EditCardActivity extends BaseActivity {

	/**
	 * The card as read in onCreate, and save changes this same object before storing it.
	 */
	private MCard mCard;

	/**
	 * The name, each field and the note, each tagged with its index.
	 */
	private final ArrayList<EditText> mEdits = new ArrayList<EditText>();

	private final View.OnClickListener mSaveObserver = new View.OnClickListener() {

		public void onClick(View v) {
			save();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or unreadable card ends the screen before any box is built, so mEdits stays
		// empty.
		mCard = ModelUtils.openCard(this, getIntent().getIntExtra("com.alnetra.editcardactivity.card_id", 0));
		if (mCard == null) {
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		addEdit(layout, getString(R.string.txt_card_name_label), mCard.Name());
		for (int i = 0; i < mCard.FieldCount(); i++) {
			addEdit(layout, mCard.Prompt(i), mCard.Value(i));
		}
		addEdit(layout, getString(R.string.txt_note_label), mCard.Note());
		Button save = new Button(this);
		save.setText(R.string.txt_save_command);
		save.setOnClickListener(mSaveObserver);
		layout.addView(save);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
		int index = getIntent().getIntExtra("com.alnetra.editcardactivity.field_index", 0);
		// An index past the note is clamped to the last box, for example 9 on a card with 3 fields
		// becomes min(9, 4) = 4, the note.
		mEdits.get(Math.min(index, mEdits.size() - 1)).requestFocus();
	}

	private void addEdit(LinearLayout aLayout, String aPrompt, String aValue) {
		TextView prompt = new TextView(this);
		prompt.setText(aPrompt);
		aLayout.addView(prompt);
		EditText edit = new EditText(this);
		edit.setText(aValue);
		// The tag equals the box's position in mEdits, because it is read before the box is added.
		edit.setTag(mEdits.size());
		aLayout.addView(edit);
		mEdits.add(edit);
	}

	private void save() {
		int count = mCard.FieldCount();
		// Box 0 holds the name, box i + 1 holds field i and box count + 1 holds the note, as laid
		// out in onCreate.
		mCard.SetName(mEdits.get(0).getText().toString());
		for (int i = 0; i < count; i++) {
			mCard.SetValue(i, mEdits.get(i + 1).getText().toString());
		}
		mCard.SetNote(mEdits.get(count + 1).getText().toString());
		Model.Session s = null;
		try {
			s = Model.getInstance().SessionL(this);
			// Saving under the card's own id replaces its entry in place, and since the parent is
			// unchanged the observers get HandleChangeItemL.
			mCard.SaveAsL(s, mCard.Id());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (s != null)
				s.close();
		}
		// Runs whether or not the write succeeded, because an IOException is only logged.
		finish();
	}

}
