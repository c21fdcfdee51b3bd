package com.alnetra.handysafeshareware.model;

import org.json.JSONObject;

public class MFolder extends MItem {

	MFolder(JSONObject aData) {
		super(aData);
	}

	/**
	 * The cards whose parent is this folder, in the store's order.
	 */
	public ItemCollection GetCardsL(Model.Session aSession) {
		return aSession.CardsL(Id());
	}

}
