/*
 * Callback for an action that finishes and returns a request code, a result code and an Intent.
 */
package com.galriren.interfaces;

import android.content.Intent;

public interface AccionInterface {
    public void onFinishAccion(int requestCode, int resultCode, Intent data);
}
