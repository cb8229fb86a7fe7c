/*
 * Plain ProgressDialog subclass that adds no behavior of its own.
 */
package com.galriren.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgresoDialog extends ProgressDialog {

	public ProgresoDialog(Context context) {
		super(context);
	}
}
