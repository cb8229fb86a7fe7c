// Stand-in for the DataSnap REST client's DBXException: a failed call, with the server's or the transport's text.
package com.lanronia.javaandroid;

public class DBXException extends Exception {
	public DBXException(String message) {
		super(message);
	}
}
