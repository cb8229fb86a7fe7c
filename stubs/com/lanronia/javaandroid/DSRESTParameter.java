// Stand-in for the DataSnap REST client's DSRESTParameter: one parameter of a command and its value.
package com.lanronia.javaandroid;

public class DSRESTParameter {
	final DSRESTParameterMetaData metaData;
	private final DBXValue value = new DBXValue();

	DSRESTParameter(DSRESTParameterMetaData metaData) {
		this.metaData = metaData;
	}

	public DBXValue getValue() {
		return value;
	}
}
