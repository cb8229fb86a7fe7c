// Stand-in for the RT Bluetooth printer driver (a device): the printer is present. connect reports to the Handler
// (Bundle "flag"/"state") the connected state (flag 32, state 17) and then success (flag 34), stop the
// not-connected state (flag 32, state 16). Text bytes are ISO-8859-1 and are appended, with line feeds and raw
// commands, to impresoras.PrinterFile; each block of text sent is printed as a line of its own.
package com.mocoo.hang.rtprinter.driver;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;

import impresoras.PrinterFile;

public class HsBluetoothPrintDriver {
	private static final HsBluetoothPrintDriver instance = new HsBluetoothPrintDriver();
	private Handler handler;

	public static HsBluetoothPrintDriver getInstance() {
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void avisar(int flag, int state) {
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("flag", flag);
		data.putInt("state", state);
		msg.setData(data);
		msg.sendToTarget();
	}

	public void start() {
	}

	public void connect(BluetoothDevice device) {
		avisar(32, 17);
		avisar(34, 0);
	}

	public void stop() {
		avisar(32, 16);
	}

	public void BT_Write(byte[] data) {
		PrinterFile.escribir(data);
	}

	public void SetAlignMode(byte mode) {
	}

	public void SetFontEnlarge(byte size) {
	}

	public void printByteData(byte[] data) {
		String texto = new String(data, StandardCharsets.ISO_8859_1);
		if (texto.isEmpty()) return;
		PrinterFile.escribir(texto.endsWith("\n") ? texto : texto + "\n");
	}

	public void LF() {
		PrinterFile.escribir("\n");
	}

	public void printImage(Bitmap bitmap) {
	}
}
