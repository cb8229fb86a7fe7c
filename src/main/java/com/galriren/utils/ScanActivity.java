package com.galriren.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import camara.Camara;

/**
 * QR reader: decodes the camera's frame and returns its text in the extra "SCAN_RESULT".
 */
public class ScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sTexto = null;
		Bitmap frame = Camara.capturarFrame();
		if (frame != null) {
			try {
				int ancho = frame.getWidth();
				int alto = frame.getHeight();
				int[] pixels = new int[ancho * alto];
				frame.getPixels(pixels, 0, ancho, 0, 0, ancho, alto);
				BinaryBitmap imagen = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(ancho, alto, pixels)));
				sTexto = new QRCodeReader().decode(imagen).getText();
			} catch (Exception e) {
				Log.e("OrderLan", "Error en ScanActivity::onCreate", e);
			}
		}

		if (sTexto == null) {
			Toast.makeText(this, "No se ha podido leer ningún código QR", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", sTexto));
		}
		finish();
	}
}
