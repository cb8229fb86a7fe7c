// Stand-in for the Bixolon Bluetooth printer SDK (a device): the printer is present. connect reports the device
// name (what 4, "device_name") and the connected state (what 1, arg1 2) to the Handler, disconnect the
// not-connected state (arg1 0). Page-mode text is appended to impresoras.PrinterFile, one line per vertical
// print position.
package com.bixolon.printer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import impresoras.PrinterFile;

public class BixolonPrinter {
	private final Handler handler;
	private int posicionVertical = -1;

	public BixolonPrinter(Context context, Handler handler, Looper looper) {
		this.handler = handler;
	}

	public void connect(String address) {
		Message msg = handler.obtainMessage(4);
		Bundle data = new Bundle();
		data.putString("device_name", address);
		msg.setData(data);
		msg.sendToTarget();
		handler.obtainMessage(1, 2, 0).sendToTarget();
	}

	public void disconnect() {
		handler.obtainMessage(1, 0, 0).sendToTarget();
	}

	public void initialize() {
	}

	public void setSingleByteFont(int font) {
	}

	public void getDefinedNvImageKeyCodes() {
	}

	public void defineNvImage(String path, int width, int level, int keyCode) {
	}

	public void printNvImage(int keyCode, boolean getResponse) {
	}

	public void setPageMode() {
		posicionVertical = -1;
	}

	public void setPrintSpeed(int speed) {
	}

	public void setPrintDirection(int direction) {
	}

	public void setPrintArea(int x, int y, int width, int height) {
	}

	public void setAbsolutePrintPosition(int position) {
	}

	public void setAbsoluteVerticalPrintPosition(int position) {
		if (posicionVertical >= 0 && position != posicionVertical)
			PrinterFile.escribir("\n");
		posicionVertical = position;
	}

	public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
		PrinterFile.escribir(text);
	}

	public void printDotMatrixText(String text, int alignment, int attribute, int size, boolean getResponse) {
		PrinterFile.escribir(text);
	}

	public void formFeed(boolean getResponse) {
		if (posicionVertical >= 0)
			PrinterFile.escribir("\n");
		posicionVertical = -1;
	}
}
