package com.galriren.notifications;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from a notification: it closes at once, so the app's screen comes back.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
