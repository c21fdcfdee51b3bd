package com.alnetra.handysafeshareware.gfx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnetra.handysafeshareware.model.MCard;
import com.alnetra.handysafeshareware.model.MGraphicalCard;
import com.alnetra.handysafeshareware.model.MItem;

import java.io.IOException;

/**
 * Shows one card: its background, its name, each field as prompt and value, and its note. On a
 * card with graphics the fields placed on it stand at their places and the others are left off.
 * Each entry can take focus and is tagged with its index in the scheme of
 * CardFieldContextMenuUtils: 0 the name, 1 to FieldCount the fields, then the note.
 */
public class CardView extends FrameLayout {

	private MCard mCard;
	private boolean mShowPasswords = false;
	private Bitmap mBackground;

	public CardView(Context aContext) {
		super(aContext);
		setWillNotDraw(false);
	}

	public void loadCard(MCard aCard) throws IOException {
		mCard = aCard;
		fill();
	}

	/**
	 * Password values are masked until shown.
	 */
	public void setShowPasswords(boolean aShowPasswords) {
		mShowPasswords = aShowPasswords;
		fill();
	}

	/**
	 * Frees the decoded background; it is decoded again when drawn.
	 */
	public void recycle() {
		if (mBackground != null) {
			mBackground.recycle();
			mBackground = null;
		}
	}

	/**
	 * The index of the entry that has focus, or -1.
	 */
	public int getFocusedField(MItem aCard) {
		View focused = findFocus();
		return focused != null && focused.getTag() != null ? (Integer) focused.getTag() : -1;
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		int background = mCard instanceof MGraphicalCard ? ((MGraphicalCard) mCard).Background() : 0;
		if (background != 0) {
			if (mBackground == null) {
				mBackground = BitmapFactory.decodeResource(getResources(), background);
			}
			aCanvas.drawBitmap(mBackground, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	private void fill() {
		removeAllViews();
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		addView(list);
		boolean graphics = mCard instanceof MGraphicalCard && Form.HasGraphics((MGraphicalCard) mCard);
		int count = mCard.FieldCount();
		list.addView(entry(0, mCard.Name()));
		for (int i = 0; i < count; i++) {
			// 6 is the password field type
			String value = mCard.FieldType(i) == 6 && !mShowPasswords ? "******" : mCard.Value(i);
			TextView entry = entry(i + 1, mCard.Prompt(i) + ": " + value);
			Rect place = graphics ? ((MGraphicalCard) mCard).Field(i).Graphics() : null;
			if (place != null) {
				LayoutParams lp = new LayoutParams(place.width(), place.height());
				lp.leftMargin = place.left;
				lp.topMargin = place.top;
				addView(entry, lp);
			} else if (!graphics) {
				list.addView(entry);
			}
		}
		list.addView(entry(count + 1, mCard.Note()));
	}

	private TextView entry(int aIndex, String aText) {
		TextView entry = new TextView(getContext());
		entry.setText(aText);
		entry.setTag(aIndex);
		entry.setFocusable(true);
		entry.setFocusableInTouchMode(true);
		return entry;
	}

}
