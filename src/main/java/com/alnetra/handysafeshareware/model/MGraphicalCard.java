package com.alnetra.handysafeshareware.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card drawn on a background, with some of its fields placed on its face.
 */
public class MGraphicalCard extends MCard {

	MGraphicalCard(JSONObject aData) {
		super(aData);
	}

	/**
	 * A copy of aCard with the same name, parent, fields and note, no field placed and no
	 * background.
	 */
	public MGraphicalCard(MCard aCard) {
		this(Copy(aCard.iData));
		for (int i = 0; i < FieldCount(); i++) {
			FieldData(i).remove("graphics");
		}
		SetBackground(0);
	}

	public int GraphicalFieldCount() {
		return FieldCount();
	}

	public MGraphicalField Field(int aIndex) {
		return new MGraphicalField(FieldData(aIndex));
	}

	/**
	 * The background's drawable id, 0 for none.
	 */
	public int Background() {
		return iData.optInt("background");
	}

	public void SetBackground(int aResourceId) {
		Put(iData, "background", aResourceId);
	}

	private static JSONObject Copy(JSONObject aData) {
		try {
			return new JSONObject(aData.toString());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

}
