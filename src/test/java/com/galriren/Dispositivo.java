package com.galriren;

import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import com.galriren.clases.OrderLan;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Host part: the app's Application as Robolectric starts it, on a device that, like every Android
 * device, has an id and holds the sticky battery broadcast (on battery) before the app starts. robolectric.properties names it.
 */
public class Dispositivo extends OrderLan {
	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		super.onCreate();
	}

	/** Another device: its brand and model (the system properties that the app reads as it starts), and the app started on it. */
	public static void marcaYModelo(String marca, String modelo) {
		ShadowSystemProperties.override("ro.product.brand", marca);
		ShadowSystemProperties.override("ro.product.model", modelo);
		new Dispositivo();
	}
}
