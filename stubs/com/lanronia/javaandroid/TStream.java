// Stand-in for the DataSnap REST client's TStream: the bytes of a stream result.
package com.lanronia.javaandroid;

public class TStream {
	private final byte[] bytes;

	public TStream(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] asByteArray() {
		return bytes;
	}
}
