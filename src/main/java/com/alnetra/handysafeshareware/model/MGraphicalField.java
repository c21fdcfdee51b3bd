package com.alnetra.handysafeshareware.model;

import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONObject;

public class MGraphicalField {

	MGraphicalField(JSONObject aData) {
		iData = aData;
	}

	public int Type() {
		return iData.optInt("type");
	}

	/**
	 * The field's place on the card's face as left, top, right and bottom, or null when it is not
	 * placed.
	 */
	public Rect Graphics() {
		JSONArray g = iData.optJSONArray("graphics");
		return g == null ? null : new Rect(g.optInt(0), g.optInt(1), g.optInt(2), g.optInt(3));
	}

	private final JSONObject iData;

}
