/*
 * Loads the app's key=value settings from an ini file in the given directory into one static
 * Properties object that other code can read. If the file does not exist yet, it is first written
 * with default entries for debug, text size and url, and then read back like any existing file. If
 * the external storage state is neither mounted nor mounted read-only, an alert is shown and
 * nothing is loaded. Any IO failure is only logged.
 */
package com.galriren.orderlan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Config extends Activity {

	/**
	 * Static, so every instance shares one set of values; load adds or overwrites keys and never
	 * clears old ones.
	 */
	public static Properties propiedades = new Properties();

	public Config(File fpathInterno) {
		try {

			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				crearDialogoAlerta("Error", "No se tiene acceso de escritura al dispositivo. Reinstale la aplicación.").show();
			} else {

				File fpropiedades = new File(fpathInterno, "ordelan.ini");

				// Defaults are written only when the file is missing, so an existing file and its
				// edits are kept.
				if (!fpropiedades.exists()) {
					// Generar el fichero de propiedades.
					FileOutputStream fop = new FileOutputStream(fpropiedades);
				
					// if file doesnt exists, then create it
					fpropiedades.createNewFile();
				
					// get the content in bytes
					String contenido = "debug=0";
					byte[] contentInBytes = contenido.getBytes();
					fop.write(contentInBytes);
				
					// Each later entry starts with a newline so that load sees three separate
					// key=value lines.
					contenido = "\ntextsize=12";
					contentInBytes = contenido.getBytes();
					fop.write(contentInBytes);
				
					contenido = "\nurl=http://127.0.0.1:8888/$/start";
					contentInBytes = contenido.getBytes();
					fop.write(contentInBytes);
				
					// flush and close the output stream
					fop.flush();
					fop.close();
				}
				// The same file is reopened whether it was just created or already existed, so
				// there is one load path.
				FileInputStream fis = new FileInputStream(new File(fpathInterno, "ordelan.ini"));
				try {
					propiedades.load(fis);
				} finally {
					fis.close();
				}

			}
		} catch (IOException e) {
			// Any IO error ends here, and propiedades keeps whatever it held before.
			Log.e("Error",e.getMessage());
		}
	}

	// Funciones genéricas
	private Dialog crearDialogoAlerta(String titulo, String texto) {
		// The dialog is only built here; the caller must show it, and its OK button finishes this
		// activity.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		dialogBuilder.setTitle(titulo);
		dialogBuilder.setMessage(texto);
		dialogBuilder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		return dialogBuilder.create();
	}

}
