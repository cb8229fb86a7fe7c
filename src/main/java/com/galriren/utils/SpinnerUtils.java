package com.galriren.utils;

/**
 * Key/value item for spinners; the value is the text shown.
 */
public class SpinnerUtils {
	private String key;
	private String value;

	public SpinnerUtils(String keyAux, String valueAux) {
		key = keyAux;
		value = valueAux;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
