/*
 * Holds a fixed list of item ids and walks it with an iterator that opens each item only when
 * asked, through the session passed to CurrentItemL.
 */
package com.alnetra.handysafeshareware.model;

import java.io.IOException;
import java.util.ArrayList;

public class ItemCollection {

	ItemCollection(ArrayList<Integer> aIds) {
		iIds = aIds;
	}

	public TIterator Iterator() {
		return new TIterator();
	}

	public class TIterator {

		private int iIndex = 0;

		public boolean IsDone() {
			return iIndex >= iIds.size();
		}

		public void Next() {
			iIndex++;
		}

		/**
		 * After IsDone turns true, the list lookup throws IndexOutOfBoundsException.
		 */
		public MItem CurrentItemL(Model.Session aSession) throws IOException {
			return aSession.OpenItemL(iIds.get(iIndex));
		}
	}

	private final ArrayList<Integer> iIds;

}
