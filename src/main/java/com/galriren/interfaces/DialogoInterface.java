/*
 * Callback for a dialog fragment that finishes and returns a request code, a result code and an
 * Intent.
 */
package com.galriren.interfaces;

import android.content.Intent;

public interface DialogoInterface {
    public void onFinishFragmentDialog(int requestCode, int resultCode, Intent data);
}
