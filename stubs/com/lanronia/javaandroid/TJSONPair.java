// Stand-in for the DataSnap REST client's TJSONPair: one name/value member of a TJSONObject.
package com.lanronia.javaandroid;

public class TJSONPair {
	final String name;
	final String value;

	public TJSONPair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
