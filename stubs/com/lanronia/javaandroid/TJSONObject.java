// Stand-in for the DataSnap REST client's TJSONObject: a JSON object kept in an org.json.JSONObject. Getters are
// lenient (getString on a number gives its text, getInt/getDouble parse numeric strings); get(name) is non-null
// exactly when the name exists. Nested objects/arrays are shared, not copied.
package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TJSONObject extends TJSONValue {
	final JSONObject json;

	public TJSONObject() {
		json = new JSONObject();
	}

	public TJSONObject(JSONObject json) {
		this.json = json;
	}

	Object asJSON() {
		return json;
	}

	private TJSONObject put(String name, Object value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return this;
	}

	public TJSONObject addPairs(String name, String value) {
		return put(name, value);
	}

	public TJSONObject addPairs(String name, int value) {
		return put(name, value);
	}

	public TJSONObject addPairs(String name, double value) {
		return put(name, value);
	}

	public TJSONObject addPairs(String name, boolean value) {
		return put(name, value);
	}

	public TJSONObject addPairs(String name, TJSONValue value) {
		return put(name, value == null ? null : value.asJSON());
	}

	public TJSONObject addPairs(TJSONPair pair) {
		return put(pair.name, pair.value);
	}

	public Object get(String name) {
		Object value = json.opt(name);
		if (value instanceof JSONObject)
			return new TJSONObject((JSONObject) value);
		if (value instanceof JSONArray)
			return new TJSONArray((JSONArray) value);
		return value;
	}

	public boolean has(String name) {
		return json.has(name);
	}

	public String getString(String name) {
		Object value = json.opt(name);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	public int getInt(String name) {
		return json.optInt(name);
	}

	public double getDouble(String name) {
		return json.optDouble(name, 0);
	}

	public boolean getBoolean(String name) {
		return json.optBoolean(name);
	}

	public TJSONArray getJSONArray(String name) {
		JSONArray value = json.optJSONArray(name);
		return value == null ? null : new TJSONArray(value);
	}

	public TJSONObject getJSONObject(String name) {
		JSONObject value = json.optJSONObject(name);
		return value == null ? null : new TJSONObject(value);
	}

	public String toString() {
		return json.toString();
	}
}
