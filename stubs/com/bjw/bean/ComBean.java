// Stand-in for the serial port library's ComBean: data received on a serial port.
package com.bjw.bean;

public class ComBean {
	public byte[] bRec;
	public String sRecTime;
	public String sComPort;
	public int sRecSize;
}
