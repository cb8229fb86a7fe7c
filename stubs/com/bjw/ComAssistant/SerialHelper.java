// Stand-in for the serial port library's SerialHelper (a device: the customer display on a serial port). The port
// opens as a present one would; what is sent to the display is logged.
package com.bjw.ComAssistant;

import android.util.Log;

import com.bjw.bean.ComBean;

import java.io.IOException;
import java.security.InvalidParameterException;

public abstract class SerialHelper {
	private String port;
	private boolean abierto;

	public void setiDelay(int delay) {
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setBaudRate(String baudRate) {
	}

	public void open() throws SecurityException, IOException, InvalidParameterException {
		abierto = true;
	}

	public void close() {
		abierto = false;
	}

	public void stopSend() {
	}

	public boolean isOpen() {
		return abierto;
	}

	public void sendHex(String hex) {
		Log.i("SerialHelper", port + " hex " + hex);
	}

	public void sendTxt(String txt) {
		Log.i("SerialHelper", port + " txt " + txt);
	}

	protected abstract void onDataReceived(ComBean ComRecData);
}
