/*
 * Opens the card named by the intent's id extra and joins it into one block of lines inside a
 * scroll view. When openCard gives null because the store cannot be read or lacks the id, the
 * screen finishes before any view is set.
 */
package com.alnetra.handysafeshareware.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnetra.handysafeshareware.R;
import com.alnetra.handysafeshareware.model.MCard;

/**
 * The card as text: its name, each field's prompt and value and its note.
 */
public class DetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra, the id defaults to 0.
		MCard card = ModelUtils.openCard(this,
				getIntent().getIntExtra("com.alnetra.handysafeshareware.detailsactivity.cardid", 0));
		if (card == null) {
			finish();
			return;
		}
		// Values are shown exactly as stored, with password fields not masked.
		StringBuilder text = new StringBuilder(card.Name());
		for (int i = 0; i < card.FieldCount(); i++) {
			text.append('\n').append(card.Prompt(i)).append(": ").append(card.Value(i));
		}
		text.append('\n').append(getString(R.string.txt_note_label)).append(": ").append(card.Note());
		TextView view = new TextView(this);
		view.setText(text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
	}

}
