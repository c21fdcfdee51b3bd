package com.alnetra.handysafeshareware.model;

import android.content.Context;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The card store: one JSON file on the SD card holding a list of items. Each item has an id, a
 * parent and a name; a card adds its fields and note, a graphical card its background. The
 * folder with id 0 is the root.
 */
public class Model {

	public static abstract class AbstractModelObserver {

		public void HandleChangeItemL(MItem aItem) {
		}

		public void HandleParentChangedL(MItem aItem, int aOldParent) {
		}
	}

	public static Model getInstance() {
		if (gInstance == null) {
			gInstance = new Model();
		}
		return gInstance;
	}

	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public Session SessionL(Context aContext) throws IOException {
		return new Session();
	}

	/**
	 * The observers are held weakly, and a screen unregisters its own when it is destroyed.
	 */
	public void RegisterObserverL(AbstractModelObserver aObserver) {
		iObservers.add(new WeakReference<AbstractModelObserver>(aObserver));
	}

	public void UnregisterObserverL(AbstractModelObserver aObserver) {
		for (int i = iObservers.size() - 1; i >= 0; i--) {
			if (iObservers.get(i).get() == aObserver)
				iObservers.remove(i);
		}
	}

	/**
	 * The store as read when the session was opened; each save or delete writes it back at once
	 * and tells the observers.
	 */
	public class Session {

		private final File iFile = new File(Environment.getExternalStorageDirectory(),
				"com.alnetra.handysafeshareware/cards.json");
		private JSONArray iItems = new JSONArray();

		Session() throws IOException {
			if (iFile.exists()) {
				byte[] data = new byte[(int) iFile.length()];
				DataInputStream file = new DataInputStream(new FileInputStream(iFile));
				try {
					file.readFully(data);
					iItems = new JSONArray(new String(data, "UTF-8"));
				} catch (JSONException e) {
					throw new IOException(e);
				} finally {
					file.close();
				}
			}
		}

		public MItem OpenItemL(int aId) throws IOException {
			JSONObject data = iItems.optJSONObject(IndexOf(aId));
			if (data == null) {
				throw new IOException("No item " + aId);
			}
			if (!data.has("fields")) {
				return new MFolder(data);
			}
			if (!data.has("background")) {
				return new MCard(data);
			}
			return new MGraphicalCard(data);
		}

		public void DeleteL(MItem aItem) throws IOException {
			iItems.remove(IndexOf(aItem.Id()));
			WriteL();
			NotifyL(aItem, aItem.ParentId());
		}

		public void close() {
			iItems = null;
		}

		void SaveL(MItem aItem) throws IOException {
			int index = IndexOf(aItem.Id());
			JSONObject old = iItems.optJSONObject(index);
			try {
				iItems.put(index == -1 ? iItems.length() : index, aItem.iData);
			} catch (JSONException e) {
				throw new IOException(e);
			}
			WriteL();
			NotifyL(aItem, old == null ? aItem.ParentId() : old.optInt("parent", -1));
		}

		ItemCollection CardsL(int aFolderId) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < iItems.length(); i++) {
				JSONObject data = iItems.optJSONObject(i);
				if (data.has("fields") && data.optInt("parent", -1) == aFolderId) {
					ids.add(data.optInt("id"));
				}
			}
			return new ItemCollection(ids);
		}

		private int IndexOf(int aId) {
			for (int i = 0; i < iItems.length(); i++) {
				if (iItems.optJSONObject(i).optInt("id", -1) == aId) {
					return i;
				}
			}
			return -1;
		}

		private void WriteL() throws IOException {
			iFile.getParentFile().mkdirs();
			FileOutputStream file = new FileOutputStream(iFile);
			try {
				file.write(iItems.toString().getBytes("UTF-8"));
			} finally {
				file.close();
			}
		}

		/**
		 * An item that is still in the store under the same parent is told as changed; one that
		 * left its folder, or was deleted, as a parent change.
		 */
		private void NotifyL(MItem aItem, int aOldParent) {
			boolean changed = aOldParent == aItem.ParentId() && IndexOf(aItem.Id()) != -1;
			for (WeakReference<AbstractModelObserver> ref : iObservers) {
				AbstractModelObserver observer = ref.get();
				if (observer == null) {
					continue;
				}
				if (changed) {
					observer.HandleChangeItemL(aItem);
				} else {
					observer.HandleParentChangedL(aItem, aOldParent);
				}
			}
		}
	}

	private static Model gInstance = null;

	private final ArrayList<WeakReference<AbstractModelObserver>> iObservers =
		new ArrayList<WeakReference<AbstractModelObserver>>();

}
