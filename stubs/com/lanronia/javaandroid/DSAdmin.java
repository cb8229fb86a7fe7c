// Stand-in for the DataSnap REST client's DSAdmin: the base of the generated proxy, it keeps the connection.
package com.lanronia.javaandroid;

public class DSAdmin {
	private DSRESTConnection connection;

	public DSAdmin(DSRESTConnection Connection) {
		connection = Connection;
	}

	protected DSRESTConnection getConnection() {
		return connection;
	}
}
