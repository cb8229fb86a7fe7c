// Stand-in for the DataSnap REST client's TJSONArray: a JSON array kept in an org.json.JSONArray.
package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TJSONArray extends TJSONValue {
	final JSONArray json;

	public TJSONArray() {
		json = new JSONArray();
	}

	TJSONArray(JSONArray json) {
		this.json = json;
	}

	Object asJSON() {
		return json;
	}

	public static TJSONArray Parse(String text) {
		try {
			return new TJSONArray(new JSONArray(text));
		} catch (JSONException e) {
			return null;
		}
	}

	public TJSONArray add(TJSONObject value) {
		json.put(value == null ? JSONObject.NULL : value.json);
		return this;
	}

	public TJSONArray add(String value) {
		json.put(value == null ? JSONObject.NULL : value);
		return this;
	}

	public int size() {
		return json.length();
	}

	public TJSONObject getJSONObject(int index) {
		JSONObject value = json.optJSONObject(index);
		return value == null ? null : new TJSONObject(value);
	}

	public TJSONObject getAsJsonObject(int index) {
		return getJSONObject(index);
	}

	public String getString(int index) {
		Object value = json.opt(index);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	public String toString() {
		return json.toString();
	}
}
