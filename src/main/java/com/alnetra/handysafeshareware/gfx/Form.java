package com.alnetra.handysafeshareware.gfx;

import com.alnetra.handysafeshareware.model.MGraphicalCard;

public class Form {

	/**
	 * True when any field of the card is placed on its face.
	 */
	public static boolean HasGraphics(MGraphicalCard aCard) {
		for (int i = 0; i < aCard.GraphicalFieldCount(); i++) {
			if (aCard.Field(i).Graphics() != null) {
				return true;
			}
		}
		return false;
	}

}
