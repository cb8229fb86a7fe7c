/*
 * Opens the camera, grabs a single preview frame and decodes it as a QR code with ZXing. The
 * result is returned to the caller: RESULT_OK with the text in "SCAN_RESULT", or RESULT_CANCELED
 * with a toast when opening or decoding fails. The camera is released in onDestroy.
 */
package com.galriren.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR reader: decodes one preview frame of the camera and returns its text in the extra "SCAN_RESULT".
 */
public class ScanActivity extends Activity implements Camera.PreviewCallback {

	private Camera camara;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Camera.open returns null when there is no back-facing camera. The exception that
			// follows lands in the catch block and ends the activity as cancelled.
			camara = Camera.open();
			// An off-screen SurfaceTexture lets the preview run with no visible view.
			camara.setPreviewTexture(new SurfaceTexture(0));
			// One-shot, so only the first frame is tried. A frame without a readable QR code ends
			// the scan as cancelled.
			camara.setOneShotPreviewCallback(this);
			camara.startPreview();
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ScanActivity::onCreate", e);
			terminar(null);
		}
	}

	@Override
	public void onPreviewFrame(byte[] datos, Camera camera) {
		String sTexto = null;
		try {
			// NV21: the Y plane (the luminance) is the first width*height bytes.
			Camera.Size tam = camera.getParameters().getPreviewSize();
			// The whole frame is passed uncropped as luminance, and it is not mirrored.
			BinaryBitmap imagen = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(datos, tam.width, tam.height, 0, 0, tam.width, tam.height, false)));
			sTexto = new QRCodeReader().decode(imagen).getText();
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ScanActivity::onPreviewFrame", e);
		}
		// Called whether or not decoding worked, so the activity always closes after this frame.
		terminar(sTexto);
	}

	private void terminar(String sTexto) {
		if (sTexto == null) {
			Toast.makeText(this, "No se ha podido leer ningún código QR", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", sTexto));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Null when opening failed.
		if (camara != null) camara.release();
		super.onDestroy();
	}
}
