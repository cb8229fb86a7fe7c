// Stand-in for the DataSnap REST client's DSHTTPRequestType: the HTTP verb of a command.
package com.lanronia.javaandroid;

public enum DSHTTPRequestType {
	GET, POST
}
