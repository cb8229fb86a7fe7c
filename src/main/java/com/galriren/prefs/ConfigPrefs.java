/*
 * Preference screen for the device settings whose summaries mirror the stored values. The
 * summaries are rebuilt on creation, on every change of systemPrefs while the screen is in front,
 * and after a QR scan. A scan result from REQUEST_CODE_QRCODE_RECONECTAR is split into host and
 * port and written into the two server preferences.
 */
package com.galriren.prefs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

/**
 * Device settings (OrderLan.systemPrefs): the OrderLan server's address, which can also be read
 * from a QR code ("host:port" or "host"), the device alias and the licence server.
 */
public class ConfigPrefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.config_prefs);
		actualizarResumenes();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is held only between onResume and onPause, so a screen in the background
		// never rebuilds summaries.
		OrderLan.systemPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		OrderLan.systemPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		actualizarResumenes();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OrderLan.REQUEST_CODE_QRCODE_RECONECTAR && resultCode == RESULT_OK) {
			String sTexto = data.getStringExtra("SCAN_RESULT").trim();
			int i = sTexto.lastIndexOf(':');
			if (i > 0) {
				((android.preference.EditTextPreference) findPreference("port_orderlan_server")).setText(sTexto.substring(i + 1).trim());
				sTexto = sTexto.substring(0, i).trim();
			}
			((EditTextPreference) findPreference("host_orderlan_server")).setValue(sTexto);
			actualizarResumenes();
		}
	}

	private void actualizarResumenes() {
		String keyAlias = getString(R.string.key_alias_dispositivo);
		findPreference("host_orderlan_server").setSummary(OrderLan.systemPrefs.getString("host_orderlan_server", ""));
		// 8083 is only the value shown when no port has been stored.
		findPreference("port_orderlan_server").setSummary(OrderLan.systemPrefs.getString("port_orderlan_server", "8083"));
		findPreference(keyAlias).setSummary(OrderLan.systemPrefs.getString(keyAlias, OrderLan.DEVICE_ID));
		// Same default URL that LanUpdates uses when url_servidor_licencias is unset.
		findPreference("url_servidor_licencias").setSummary(OrderLan.systemPrefs.getString("url_servidor_licencias", "http://127.0.0.1:8084/"));
	}
}
