package com.galriren;

import android.content.Intent;
import android.os.BatteryManager;
import com.galriren.clases.OrderLan;

/**
 * Host part: the app's Application as Robolectric starts it, on a device that, like every Android
 * device, holds the sticky battery broadcast (on battery) before the app starts. robolectric.properties names it.
 */
public class Dispositivo extends OrderLan {
	@Override
	public void onCreate() {
		sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		super.onCreate();
	}
}
