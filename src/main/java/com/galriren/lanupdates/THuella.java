package com.galriren.lanupdates;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Licence fingerprint of this device, as the licence server last confirmed it, kept in the
 * SharedPreferences under the "huella_" keys. Only a confirmation from the server stores it, so a
 * fingerprint the server never confirmed has no expiry date (caducidad).
 */
public class THuella {
	int cliente, contrato, bundle, detalleContrato;
	String dispositivo, caducidad, limite, ultima_version_registrada;

	public THuella() {
	}

	public void loadHuella(SharedPreferences prefs) {
		cliente = prefs.getInt("huella_cliente", 0);
		contrato = prefs.getInt("huella_contrato", 0);
		bundle = prefs.getInt("huella_bundle", 0);
		detalleContrato = prefs.getInt("huella_detalle", 0);
		dispositivo = prefs.getString("huella_dispositivo", "");
		caducidad = prefs.getString("huella_caducidad", "");
		limite = prefs.getString("huella_limite", "");
		ultima_version_registrada = prefs.getString("huella_version", "");
	}

	/**
	 * Stores the "HUELLA" object of a server answer: cliente, contrato, bundle, detalle,
	 * dispositivo, caducidad and limite ("yyyy-MM-dd"; limite empty when the contract has no end)
	 * and version.
	 */
	static void guardarHuella(SharedPreferences prefs, JSONObject huella) {
		prefs.edit()
				.putInt("huella_cliente", huella.optInt("cliente"))
				.putInt("huella_contrato", huella.optInt("contrato"))
				.putInt("huella_bundle", huella.optInt("bundle"))
				.putInt("huella_detalle", huella.optInt("detalle"))
				.putString("huella_dispositivo", huella.optString("dispositivo"))
				.putString("huella_caducidad", huella.optString("caducidad"))
				.putString("huella_limite", huella.optString("limite"))
				.putString("huella_version", huella.optString("version"))
				.commit();
	}

	public int getCliente() {
		return cliente;
	}

	public int getContrato() {
		return contrato;
	}

	public int getBundle() {
		return bundle;
	}

	public int getDetalleContrato() {
		return detalleContrato;
	}

	public String getUltima_version_registrada() {
		return ultima_version_registrada;
	}
}
