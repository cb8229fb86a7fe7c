package com.galriren.prefs;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

import java.util.Arrays;

/**
 * Settings of the company database in use, kept in the preferences file named after it
 * (OrderLan.bdPrefs).
 */
public class BDPrefs extends PreferenceActivity {

	private static ListPreference lpFormatoLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(OrderLan.bd);
		addPreferencesFromResource(R.xml.bd_prefs);
		lpFormatoLogo = (ListPreference) findPreference(getString(R.string.key_formato_logo));
		cargarFicherosFormatos();
	}

	@Override
	protected void onDestroy() {
		if (lpFormatoLogo != null && lpFormatoLogo.getContext() == this) lpFormatoLogo = null;
		super.onDestroy();
	}

	/**
	 * Offers the files of the formats folder as the choices of the format preference.
	 */
	public static void cargarFicherosFormatos() {
		String[] ficheros = OrderLan.pathFormatos.list();
		if (lpFormatoLogo == null) return;
		if (ficheros == null) ficheros = new String[0];
		Arrays.sort(ficheros);
		lpFormatoLogo.setEntries(ficheros);
		lpFormatoLogo.setEntryValues(ficheros);
	}
}
