// Stand-in for the DataSnap REST client's DSRESTParameterMetaData: name, direction (1 in, 2 out, 3 in/out,
// 4 return), DBX type and type name of one parameter of a server method.
package com.lanronia.javaandroid;

public class DSRESTParameterMetaData {
	final String name;
	final int direction;
	final int dbxType;
	final String typeName;

	public DSRESTParameterMetaData(String name, int direction, int dbxType, String typeName) {
		this.name = name;
		this.direction = direction;
		this.dbxType = dbxType;
		this.typeName = typeName;
	}
}
