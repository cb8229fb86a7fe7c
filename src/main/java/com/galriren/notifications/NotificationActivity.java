package com.galriren.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened from a notification: shows the text the intent carries, if any, otherwise closes.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String texto = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (texto == null) {
            finish();
        } else {
            TextView tv = new TextView(this);
            tv.setText(texto);
            setContentView(tv);
        }
    }
}
