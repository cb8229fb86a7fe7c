/*
 * Plays a short tone and a brief vibration together for key feedback, reusing one ToneGenerator.
 */
package com.galriren.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

/**
 * Short beep and vibration used as feedback on key presses.
 */
public class BeepManager {
	private Context context;
	private ToneGenerator toneGenerator;

	public BeepManager(Context contextAux) {
		context = contextAux;
		// Notification stream at volume 80 on ToneGenerator's 0 to 100 scale.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
	}

	public void playBeepSoundAndVibrate() {
		try {
			// A 100 ms tone with a 50 ms vibration. Any failure is only logged, so the caller's
			// key handling goes on.
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) vibrator.vibrate(50);
		} catch (Exception e) {
			Log.e("OrderLan", "Error BeepManager::playBeepSoundAndVibrate", e);
		}
	}
}
