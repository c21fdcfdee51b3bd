/*
 * Reads and changes a card's JSON entry in place. Each field is an object in the entry's "fields"
 * array, found by its index, and the setters change the shared object that a later SaveAsL writes.
 */
package com.alnetra.handysafeshareware.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A card: its fields, each with a type, a prompt and a value, and a note.
 */
public class MCard extends MItem {

	MCard(JSONObject aData) {
		super(aData);
	}

	public int FieldCount() {
		return Fields().length();
	}

	public int FieldType(int aIndex) {
		return FieldData(aIndex).optInt("type");
	}

	public String Prompt(int aIndex) {
		return FieldData(aIndex).optString("prompt");
	}

	public String Value(int aIndex) {
		return FieldData(aIndex).optString("value");
	}

	public String Note() {
		return iData.optString("note");
	}

	public void SetName(String aName) {
		Put(iData, "name", aName);
	}

	public void SetValue(int aIndex, String aValue) {
		Put(FieldData(aIndex), "value", aValue);
	}

	public void SetNote(String aNote) {
		Put(iData, "note", aNote);
	}

	JSONArray Fields() {
		// Null when the entry has no "fields" key, but OpenItemL builds an MCard only for an entry
		// that has one.
		return iData.optJSONArray("fields");
	}

	JSONObject FieldData(int aIndex) {
		// An index out of range gives null, so the getters and SetValue then throw
		// NullPointerException.
		return Fields().optJSONObject(aIndex);
	}

}
