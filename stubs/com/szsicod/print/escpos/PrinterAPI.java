// Stand-in for the Rockchip printer SDK's PrinterAPI (a device): a present, ready printer (every call answers 0).
// printString appends the text, encoded in the charset given, to impresoras.PrinterFile (a line feed after it when
// asked); cutPaper appends the ESC/POS cut command GS V m n.
package com.szsicod.print.escpos;

import android.graphics.Bitmap;

import com.szsicod.print.io.InterfaceAPI;

import java.io.UnsupportedEncodingException;

import impresoras.PrinterFile;

public class PrinterAPI {
	private static final PrinterAPI instance = new PrinterAPI();

	public static PrinterAPI getInstance() {
		return instance;
	}

	public int connect(InterfaceAPI io) {
		return 0;
	}

	public int disconnect() {
		return 0;
	}

	public int setAlignMode(int mode) {
		return 0;
	}

	public int printString(String text, String charsetName, boolean saltoLinea) throws UnsupportedEncodingException {
		PrinterFile.escribir(text.getBytes(charsetName));
		if (saltoLinea)
			PrinterFile.escribir("\n");
		return 0;
	}

	public int printRasterBitmap(Bitmap bitmap, boolean centrar, int maxAncho, boolean dobleAncho, boolean dobleAlto) {
		return 0;
	}

	public int cutPaper(int m, int n) {
		PrinterFile.escribir(new byte[]{0x1D, 0x56, (byte) m, (byte) n});
		return 0;
	}
}
