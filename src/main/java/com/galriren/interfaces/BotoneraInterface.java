/*
 * Callback for a tap or long press on an ImageView, returning a boolean.
 */
package com.galriren.interfaces;

import android.widget.ImageView;

public interface BotoneraInterface {
    public boolean onBotoneraItemSelected(ImageView view, boolean bLongClick);
}
