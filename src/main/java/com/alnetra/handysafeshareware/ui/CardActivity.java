/*
 * Shows a set of cards as swipeable views in a Gallery and offers edit, details, show or hide
 * passwords, background and delete commands for the card in view. onPostCreate loads the cards,
 * converting each plain card into a graphical one saved under the same id, then wires the buttons,
 * the gallery, and the model and SD-card observers, which onDestroy removes again. The activity's
 * mCards is the same list object the Adapter holds. mCurrentIndex is set by update on each
 * selection and picks the card every command acts on. After a change, the Adapter's state moves
 * into a fresh Adapter so the Gallery rebuilds its views.
 */
package com.alnetra.handysafeshareware.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;

import com.alnetra.handysafeshareware.R;
import com.alnetra.handysafeshareware.gfx.CardView;
import com.alnetra.handysafeshareware.gfx.Form;
import com.alnetra.handysafeshareware.model.ItemCollection;
import com.alnetra.handysafeshareware.model.MCard;
import com.alnetra.handysafeshareware.model.MFolder;
import com.alnetra.handysafeshareware.model.MGraphicalCard;
import com.alnetra.handysafeshareware.model.MGraphicalField;
import com.alnetra.handysafeshareware.model.MItem;
import com.alnetra.handysafeshareware.model.Model;
import com.alnetra.handysafeshareware.ui.dialogutils.OkCancelDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CardActivity extends BaseCommandsActivity {
	/**
	 * Position of the card in view within mCards, or -1 before anything is selected; it is saved
	 * and restored across recreation.
	 */
	private int mCurrentIndex = -1;

	/**
	 * Keeps the edit button's enabled state in step with the SD card's mount state.
	 */
	private final App.SdCardMountObserver mSdCardMountObserver = new App.SdCardMountObserver () {
		@Override
		public void onMountStateChanged(boolean aIsMounted) {
			updateButtons (aIsMounted);
		}		
	};
	
	
	private final AdapterView.OnItemSelectedListener mOnItemSelectedObserver =
		new AdapterView.OnItemSelectedListener (){

	    // Every gallery selection goes through update, which records the new index and refreshes
	    // the title and buttons.
	    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	        update (position);
	    }

	    public void onNothingSelected(AdapterView<?> parent) {}
	};

	private final View.OnClickListener mEditButtonObserver = new View.OnClickListener () {

		public void onClick(View v) {
			Intent i = new Intent (CardActivity.this, EditCardActivity.class);
			i.putExtra("com.alnetra.editcardactivity.card_id", getCurrentItemId ());
			startActivity (i);
		}
		
	};

	protected boolean mShowPasswords = false;
	
	private final View.OnClickListener mShowHidePasswordsObserver = new View.OnClickListener () {

		public void onClick(View v) {
			Button passwordsButton = (Button)findViewById (R.id.Button02);
			// Flips the flag and relabels the button so it names the action the next press will
			// take.
			mShowPasswords = !mShowPasswords;
			passwordsButton.setText (mShowPasswords ? R.string.txt_hide_passwords_command
					: R.string.txt_show_passwords_command);
			Gallery g = (Gallery)findViewById (R.id.cardView);
			Adapter ad = (Adapter) g.getAdapter ();
			// Applies the flag to views already built; views built later read mShowPasswords in
			// getView.
			ad.setShowPasswords (mShowPasswords);
		}
		
	};

	
	private final View.OnClickListener mInfoButtonObserver = new View.OnClickListener () {

		public void onClick(View v) {
			Intent i = new Intent (CardActivity.this, DetailsActivity.class);
			i.putExtra("com.alnetra.handysafeshareware.detailsactivity.cardid", getCurrentItemId ());
			startActivity (i);
		}
		
	};
	
	private final OkCancelDialog.OnOkCancelDialogResult mDeleteObserver = new OkCancelDialog.OnOkCancelDialogResult () {

		public void onOkCancelDialogResult(boolean aResult, boolean aIsUserAction) {
			// Deletes only when the user pressed OK; a cancel, or a result not caused by the user,
			// does nothing.
			if (aIsUserAction && aResult)
				cmdDelete ();
		}
		
	};
	
	
	protected void cmdDelete() {
		// mCurrentIndex must be a valid index into mCards here.
		MItem item = mCards.get(mCurrentIndex);
		ModelUtils.cmdDelete(item, this);
	}

	private static final int DELETE_DIALOG = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
			case DELETE_DIALOG:
				dialog = OkCancelDialog.create(this, R.string.txt_attention_title, R.string.txt_delete_query,
						mDeleteObserver);				
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs before onPostCreate, so a restored index takes precedence over the CARD_ID
		// extra when the selection is set there.
		mCurrentIndex = savedInstanceState.getInt(INDEX, -1);
		mShowPasswords = savedInstanceState.getBoolean(SHOW_PASSWORDS, false);
	}

	private static final String INDEX = "com.alnetra.handysafeshareware.cardactivity.index";
	private static final String SHOW_PASSWORDS = "com.alnetra.handysafeshareware.cardactivity.show_passwords";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(INDEX, mCurrentIndex);
		outState.putBoolean(SHOW_PASSWORDS, mShowPasswords);
	}
	
	private ArrayList<MItem> mCards;
	
	private final Model.AbstractModelObserver mModelObserver = new Model.AbstractModelObserver () {
		@Override
		public void HandleChangeItemL(MItem aItem) {
			// Changes to cards not in this list are ignored. For a listed card, its cached view is
			// cleared and the new item stored, then a new adapter is swapped in so the Gallery
			// draws it again.
			int index = getCardIndex(mCards, aItem.Id());
			if (index == -1)
				return;
			Gallery g = (Gallery)findViewById (R.id.cardView);
			Adapter ad = (Adapter) g.getAdapter ();
			ad.resetItem (index, aItem);			
			resetAdapter (g, ad);
			if (mCurrentIndex == index) {
				update (index);
			}
		}

		@Override
		public void HandleParentChangedL(MItem aItem, int aOldParent) {
			int index = getCardIndex(mCards, aItem.Id());
			if (index == -1)
				return;
			// Removing from mCards also removes the card from the adapter, since both hold the
			// same list; the cache is shrunk below so getCount matches the list again.
			mCards.remove (index);
			Gallery g = (Gallery)findViewById (R.id.cardView);
			Adapter ad = (Adapter) g.getAdapter ();
			CardView[] oldCardViews = ad.mCache;
			// The card moved away was the only one, so the activity closes.
			if (oldCardViews.length == 1) {
				finish ();
				return;
			}
			CardView[] cardViews = new CardView[oldCardViews.length-1];
			// Copies every cached view except the removed slot; with four views and index 1, slots
			// 0, 2 and 3 become 0, 1 and 2.
			for (int i = 0, j = 0; i < oldCardViews.length; i++) {
				if (i != index)
					cardViews[j++] = oldCardViews[i];
			}
			// Clamps the index when the last card went away; index 3 of four becomes 2.
			if (mCurrentIndex >= mCards.size ())
				mCurrentIndex = mCards.size () - 1;
			ad.mCache = cardViews;
			resetAdapter (g, ad);
		}
	};
	
	/**
	 * Serves one CardView per card, built lazily in getView and kept in mCache, which has one slot
	 * per card; a null slot means the view must be built again.
	 */
	private final class Adapter extends BaseAdapter {

		public void setShowPasswords(boolean aShowPasswords) {
			for (CardView cardView : mCache) {
				if (cardView != null) {
					cardView.setShowPasswords (aShowPasswords);
				}
			}
			// Only the view at the current index is invalidated here.
			if (mCurrentIndex != -1 && mCache[mCurrentIndex] != null) {
				mCache[mCurrentIndex].invalidate ();
			}
		}

		/**
		 * Takes over the other adapter's cache and list and empties that adapter, so built views
		 * carry over to the new one; the old adapter cannot be used afterwards.
		 */
		public Adapter(Adapter aCopy) {
			mCache = aCopy.mCache;
			mCards = aCopy.mCards;
			aCopy.mCache = null;
			aCopy.mCards = null;
		}

		public void recycle() {
			CardView[] cache = mCache;
			// Recycles and clears every built view; onDestroy calls this.
			for (int i = 0; i < cache.length; i++) {
				if (cache[i] != null) {
					cache[i].recycle ();
					cache[i] = null;
				}
			}			
		}
		
		public void resetItem(int aIndex, MItem aItem) {
			// Clearing the slot makes getView build a fresh view from the new item.
			mCache [aIndex] = null;
			mCards.set (aIndex, aItem);
		}

		public Adapter(ArrayList<MItem> aCards) {
			int count = aCards.size ();
			mCache = new CardView[count];
			mCards = aCards;
		}

		private final Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT);

		CardView[] mCache; 

		private ArrayList<MItem> mCards;

		public int getCount() {
			// The count comes from the cache length, not from mCards, so both must keep the same
			// length.
			return mCache.length;
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			// Builds a view only the first time a position is asked for, ignoring convertView
			// because each card keeps its own view. A load failure is only printed, and the view
			// is still cached and returned.
			if (mCache[index] == null) {
				CardView w = new CardView (CardActivity.this);
				try {
					w.loadCard ((MCard)mCards.get(index));
				} catch (IOException e) {
					e.printStackTrace();
				}
				w.setLayoutParams(layoutParams);
				w.setShowPasswords (mShowPasswords);
				mCache[index] = w;
			}
			return mCache[index];
		}

	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Cards are loaded before the layout is set and before updateButtons, which reads mCards.
		final ArrayList<MItem> cards = populateCards ();
		mCards = cards;
		setContentView (R.layout.card);
		final Button editButton = (Button) findViewById (R.id.Button01);
		editButton.setOnClickListener (mEditButtonObserver);
		
		final Button passwordsButton = (Button) findViewById (R.id.Button02);
		passwordsButton.setOnClickListener (mShowHidePasswordsObserver);

		final Button infoButton = (Button) findViewById (R.id.Button03);
		infoButton.setOnClickListener (mInfoButtonObserver);

		updateButtons (Model.isSdcardMounted ());
		final Gallery g = (Gallery) findViewById (R.id.cardView);
		g.setAdapter(new Adapter (cards));
		g.setOnItemSelectedListener (mOnItemSelectedObserver);
		// Uses the restored index if there is one, otherwise the position of the CARD_ID card,
		// which is -1 when that card is not in the list.
		g.setSelection (mCurrentIndex != -1 ? mCurrentIndex : getCardIndex(cards, getCardId ()));
		Model.getInstance().RegisterObserverL(mModelObserver);
		App.getInstance (this).registerSdCardMountObserver (mSdCardMountObserver);
		registerForContextMenu(g);
	}
	

	private ArrayList<MItem> populateCards () {
		final ArrayList<MItem> ans;
		// With a CARD_LIST extra the cards come from those ids in that order; otherwise they are
		// the cards of the folder holding the CARD_ID card.
		int[] list = getIntent ().getIntArrayExtra(CARD_LIST);
		if (list != null) {
			ans = new ArrayList<MItem>();
			Model.Session s = null;
			try {
				s = Model.getInstance().SessionL(this);
				for (int id : list) {
					MItem item = s.OpenItemL(id);
					if (!(item instanceof MGraphicalCard)) {
						// A plain card is converted and saved back under its own id, so the stored
						// item becomes graphical as well.
						item = ModelUtils.ConvertToGraphicalCardL(s, (MCard) item);
						item.SaveAsL(s, id);
					}
					ans.add (item);
				}
			} catch (IOException e) {
				// On failure the cards loaded before it are kept and shown.
				e.printStackTrace();
			} finally {
				if (s != null)
					s.close();
			}
		} else {
			ans = getItemsInSameFolder(getCardId());
		}
		return ans;
	}

	public static final String CARD_ID = "com.alnetra.handysafeshareware.cardactivity.cardid";	
	
	public static final String CARD_LIST = "com.alnetra.handysafeshareware.cardactivity.cardlist";
	
	protected void updateButtons(boolean aIsMounted) {
		Button edit = (Button)findViewById (R.id.Button01);
		edit.setEnabled (aIsMounted);
		Button showPasswords = (Button)findViewById (R.id.Button02);
		// The show-passwords button is enabled only when a card is selected and that card has a
		// password field.
		if (mCurrentIndex != -1 && hasPasswordField (mCards.get(mCurrentIndex)))
			showPasswords.setEnabled (true);
		else
			showPasswords.setEnabled (false);
		showPasswords.setText (mShowPasswords ? R.string.txt_hide_passwords_command
				: R.string.txt_show_passwords_command);
	}

	private boolean hasPasswordField(MItem aItem) {
		// Cards with graphics are checked by their graphical fields, skipping fields without
		// graphics; other cards by their plain field types.
		if (Form.HasGraphics((MGraphicalCard)aItem)) {
			final MGraphicalCard card = (MGraphicalCard) aItem;
			int count = card.GraphicalFieldCount ();
			for (int i = 0; i < count; i++) {
				MGraphicalField field = card.Field(i);
				if (field.Graphics () == null)
					continue;
				// 6 is the password field type
				if (field.Type() == 6)
					return true;
			}
		} else {
			final MCard card = (MCard)aItem;
			int count = card.FieldCount ();
			for (int i = 0; i < count; i++) {
				if (card.FieldType(i) == 6)
					return true;
			}						
		}
		return false;
	}

	/**
	 * Stops following the store and the SD card, and recycles every cached card view, when the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Model.getInstance().UnregisterObserverL(mModelObserver);
		App.getInstance (this).unregisterSdCardMountObserver (mSdCardMountObserver);
		Gallery g = (Gallery) findViewById (R.id.cardView);
		Adapter ad = (Adapter) g.getAdapter ();
		ad.recycle ();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Hides group 2 of the base menu and allows the background command only while the SD card
		// is mounted.
		menu.setGroupVisible (2, false);
		menu.setGroupEnabled (13, Model.isSdcardMounted ());
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		add (menu, 13, R.string.txt_select_background_command).setIcon (android.R.drawable.ic_menu_slideshow);
		add (menu, 8, R.string.txt_delete_command).setIcon (android.R.drawable.ic_menu_delete);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()) {
		case 8:
			showDialog (DELETE_DIALOG);
			break;
		case 13:
	        Intent i = new Intent (this, SelectBackgroundActivity.class);
			i.putExtra("com.alnetra.handysafeshareware.selectbackgroundactivity.cardid", getCurrentItemId ());
	        // The chosen background comes back through onActivityResult under SELECT_CODE.
	        startActivityForResult (i, SELECT_CODE);
			break;
		default:
			return super.onOptionsItemSelected (aItem);
		}
		return true;
	}
	
	private static final int SELECT_CODE = 10;

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		switch (aRequestCode) {
		case SELECT_CODE:
			// RESULT_OK ends without saving; any other result code is passed on as the background
			// resource id.
			if (aResultCode == RESULT_OK)
				break;
			saveBackground (getCurrentItemId (), aResultCode);
			break;
		default:
			super.onActivityResult(aRequestCode, aResultCode, aData);
			break;
		}
	}

	/**
	 * Converts the card to a graphical one if needed, sets the background, saves it under its id
	 * and rebuilds its view; errors are only printed, and an opened session is closed in every
	 * case.
	 */
	private void saveBackground(int aCurrentItemId, int aResourceId) {
		Model.Session s = null;
		try {
			s = Model.getInstance().SessionL(this);
			MItem item = s.OpenItemL(aCurrentItemId);
			int id = item.Id();
			
			if (!(item instanceof MGraphicalCard)) {
				item = ModelUtils.ConvertToGraphicalCardL(s, (MCard) item);
			}
			MGraphicalCard card = (MGraphicalCard) item;
			card.SetBackground(aResourceId);
			item.SaveAsL(s, id);
			Gallery g = (Gallery)findViewById (R.id.cardView);
			Adapter ad = (Adapter) g.getAdapter ();
			ad.resetItem (mCurrentIndex, item);			
			resetAdapter (g, ad);
		
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (s != null)
				s.close();
		}
	}

	private void resetAdapter(Gallery g, Adapter ad) {
		// A new adapter that owns the old one's state makes the Gallery drop its views and call
		// getView again; selection, title and buttons are then restored for mCurrentIndex.
		g.setAdapter (new Adapter (ad));
		g.setSelection (mCurrentIndex);
		update (mCurrentIndex);
	}

	private int getCurrentItemId() {
		return mCards.get(mCurrentIndex).Id();
	}

	/**
	 * Besides recording the index and setting the title, it recycles each cached view that is not
	 * currently shown.
	 */
	private void update(int aPosition) {
		setTitle(mCards.get(aPosition).Name());
		mCurrentIndex = aPosition;
		Gallery g = (Gallery) findViewById (R.id.cardView);
		Adapter ad = (Adapter) g.getAdapter ();
		for (CardView cardView : ad.mCache) {
			if (cardView != null && !cardView.isShown())
				cardView.recycle ();
		}
		updateButtons (Model.isSdcardMounted ());
	}

	private int getCardId() {
		// Falls back to 0 when the extra is missing.
		return getIntent ().getIntExtra(CARD_ID, 0);
	}

	private ArrayList<MItem> getItemsInSameFolder(int aCardId) {
		ArrayList<MItem> res = new ArrayList<MItem> ();
		Model.Session s = null;
		try {
			s = Model.getInstance().SessionL(this);
			final MItem card1 = s.OpenItemL(aCardId);
			// The list is built from the cards of the given card's parent folder.
			final MFolder folder = (MFolder)s.OpenItemL(card1.ParentId());
			final ItemCollection cards = folder.GetCardsL(s);
			for (ItemCollection.TIterator it = cards.Iterator (); !it.IsDone(); it.Next()) {
				MItem card = it.CurrentItemL(s);
				int id = card.Id();
				if (!(card instanceof MGraphicalCard)) {
					card = ModelUtils.ConvertToGraphicalCardL(s, (MCard) card);
					card.SaveAsL(s, id);
				}
				res.add (card);
			}
			// Sorts by name ignoring case, so "beta", "Alpha" becomes "Alpha", "beta".
			Collections.sort(res, new Comparator<MItem>() {

				public int compare(MItem l, MItem r) {
					return l.Name().compareToIgnoreCase(r.Name());
				}
				
			});
		} catch (IOException e) {
			// Any failure yields an empty list rather than a partial one.
			res.clear ();
			e.printStackTrace ();
		} finally {
			if (s != null)
				s.close();
		}
		return res;
	}


	private int getCardIndex(ArrayList<MItem> aArray, int aCardId) {
		// Linear search by id; returns -1 when no card matches.
		for (int i = 0; i < aArray.size(); i++) {
			if (aArray.get(i).Id() == aCardId)
				return i;
		}
		return -1;
	}

	private int mFocusedFieldIndex = -1;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final Gallery g = (Gallery) findViewById (R.id.cardView);
		CardView cardView = (CardView)g.getSelectedView ();
		MItem card = mCards.get(info.position);
		// The focused field is kept in mFocusedFieldIndex because onContextItemSelected only
		// receives the menu item; when no field has focus, no entries are added.
		mFocusedFieldIndex = cardView.getFocusedField (card);
		if (mFocusedFieldIndex != -1)
			CardFieldContextMenuUtils.onCreateContextMenu(menu, v, menuInfo, mFocusedFieldIndex, this, card);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// Ids the helper does not handle fall through to the base class.
		boolean result = CardFieldContextMenuUtils.onContextItemSelected(item, mFocusedFieldIndex, this, mCards.get(info.position));
		if (!result)
			return super.onContextItemSelected(item);
		return true;
	}
}
