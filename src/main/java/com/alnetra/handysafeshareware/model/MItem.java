package com.alnetra.handysafeshareware.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * An item of the store, read from and written to its JSON entry.
 */
public class MItem {

	MItem(JSONObject aData) {
		iData = aData;
	}

	public int Id() {
		return iData.optInt("id");
	}

	public String Name() {
		return iData.optString("name");
	}

	public int ParentId() {
		return iData.optInt("parent", -1);
	}

	/**
	 * Stores the item under aId and tells the observers.
	 */
	public void SaveAsL(Model.Session aSession, int aId) throws IOException {
		Put(iData, "id", aId);
		aSession.SaveL(this);
	}

	static void Put(JSONObject aData, String aName, Object aValue) {
		try {
			aData.put(aName, aValue);
		} catch (JSONException e) {
			// Only a null name or a number that is not finite is refused.
			throw new AssertionError(e);
		}
	}

	final JSONObject iData;

}
