package com.alnetra.handysafeshareware.ui;

import android.app.Activity;
import android.content.Context;

import com.alnetra.handysafeshareware.model.MCard;
import com.alnetra.handysafeshareware.model.MGraphicalCard;
import com.alnetra.handysafeshareware.model.MItem;
import com.alnetra.handysafeshareware.model.Model;

import java.io.IOException;

public class ModelUtils {

	/**
	 * A graphical card with the card's name, parent, fields and note, none placed; it is stored
	 * when the caller saves it.
	 */
	public static MGraphicalCard ConvertToGraphicalCardL(Model.Session aSession, MCard aCard) {
		return new MGraphicalCard(aCard);
	}

	public static void cmdDelete(MItem aItem, Activity aActivity) {
		Model.Session s = null;
		try {
			s = Model.getInstance().SessionL(aActivity);
			s.DeleteL(aItem);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (s != null)
				s.close();
		}
	}

	/**
	 * The card with the id, or null when it cannot be read.
	 */
	static MCard openCard(Context aContext, int aId) {
		Model.Session s = null;
		try {
			s = Model.getInstance().SessionL(aContext);
			return (MCard) s.OpenItemL(aId);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (s != null)
				s.close();
		}
	}

}
