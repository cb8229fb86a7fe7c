// Stand-in for the DataSnap REST client's DBXValue: the value held by a parameter, set before and read after execute.
package com.lanronia.javaandroid;

import java.util.Date;

public class DBXValue {
	Object value;

	public void SetAsJSONValue(TJSONValue value) {
		this.value = value;
	}

	public void SetAsString(String value) {
		this.value = value;
	}

	public void SetAsAnsiString(String value) {
		this.value = value;
	}

	public void SetAsInt32(int value) {
		this.value = value;
	}

	public void SetAsDateTime(Date value) {
		this.value = value;
	}

	public void SetAsDouble(double value) {
		this.value = value;
	}

	public String GetAsString() {
		return value == null ? "" : value.toString();
	}

	public String GetAsAnsiString() {
		return GetAsString();
	}

	public TJSONValue GetAsJSONValue() {
		return (TJSONValue) value;
	}

	public boolean GetAsBoolean() {
		return (Boolean) value;
	}

	public int GetAsInt32() {
		return (Integer) value;
	}

	public TStream GetAsStream() {
		return (TStream) value;
	}
}
