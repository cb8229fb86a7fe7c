package com.galriren.lanupdates;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.lanronia.javaandroid.TJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Client of the licence server. Each request is a POST of JSON (app, version, cliente, contrato,
 * bundle, detalle, dispositivo) to the URL in the setting url_servidor_licencias plus the method
 * name. The answer is JSON: "error" holds the refusal ("" when accepted) and an accepted answer
 * may carry "HUELLA" (the confirmed fingerprint, stored) or "VERSION" (the latest version).
 */
public class LanUpdates {
	private static final String URL_POR_DEFECTO = "http://127.0.0.1:8084/";

	/**
	 * -2 when the server never confirmed a fingerprint for this device, -4 when the confirmed one
	 * lacks its customer or contract, -3 when it was confirmed for another device. With a contract
	 * end date less than a week away: the days left, or 0 once it has passed. Otherwise -1: go on
	 * to the expiry check.
	 */
	public static int comprobarHuella(Context context, SharedPreferences prefs) {
		THuella huella = new THuella();
		huella.loadHuella(prefs);
		if (huella.caducidad.isEmpty()) return -2;
		if (huella.cliente <= 0 || huella.contrato <= 0) return -4;
		if (!huella.dispositivo.equals(idDispositivo(context))) return -3;
		if (huella.limite.isEmpty()) return -1;
		try {
			int diasRestantes = -diasDesde(huella.limite);
			if (diasRestantes <= 0) return 0;
			return diasRestantes < 7 ? diasRestantes : -1;
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Days since the fingerprint expired (negative while it is valid). A fingerprint never
	 * confirmed has no expiry and counts as expired long ago.
	 */
	public static int comprobarCaducidadHuella(SharedPreferences prefs) {
		THuella huella = new THuella();
		huella.loadHuella(prefs);
		try {
			return huella.caducidad.isEmpty() ? Integer.MAX_VALUE : diasDesde(huella.caducidad);
		} catch (ParseException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Registers this device with the codes given. Returns "" when the server accepts, otherwise
	 * its text (a warning such as WARNING_REGISTRO_1, a refusal or a connection error).
	 */
	public static String registrarDispositivo(Context context, String app, String version, int cliente, int contrato, int bundle, int detalle, SharedPreferences prefs) {
		try {
			return peticion(prefs, "registrar", datos(app, version, cliente, contrato, bundle, detalle, idDispositivo(context))).optString("error");
		} catch (Exception e) {
			return errorConexion(e);
		}
	}

	/**
	 * Asks the server to confirm the stored fingerprint again. Returns "" or the server's text.
	 */
	public static String actualizarHuellaContrato(String app, String version, SharedPreferences prefs) {
		try {
			return peticion(prefs, "huella", datos(app, version, prefs)).optString("error");
		} catch (Exception e) {
			return errorConexion(e);
		}
	}

	/**
	 * Tells the server the version this device runs. False on any refusal or failure.
	 */
	public static boolean actualizarVersionContrato(String app, String version, SharedPreferences prefs) {
		try {
			return peticion(prefs, "version", datos(app, version, prefs)).optString("error").isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The latest version the server offers to this device, or null when it offers none.
	 */
	public static TVersion ultimaVersionDisponible(String app, SharedPreferences prefs) {
		try {
			JSONObject respuesta = peticion(prefs, "ultima_version", datos(app, "", prefs));
			if (!respuesta.optString("error").isEmpty() || !respuesta.has("VERSION")) return null;
			return new TVersion(new TJSONObject(respuesta.getJSONObject("VERSION")));
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject datos(String app, String version, int cliente, int contrato, int bundle, int detalle, String dispositivo) throws JSONException {
		return new JSONObject().put("app", app).put("version", version).put("cliente", cliente).put("contrato", contrato)
				.put("bundle", bundle).put("detalle", detalle).put("dispositivo", dispositivo);
	}

	private static JSONObject datos(String app, String version, SharedPreferences prefs) throws JSONException {
		THuella huella = new THuella();
		huella.loadHuella(prefs);
		return datos(app, version, huella.cliente, huella.contrato, huella.bundle, huella.detalleContrato, huella.dispositivo);
	}

	private static JSONObject peticion(SharedPreferences prefs, String metodo, JSONObject datos) throws IOException, JSONException {
		URL url = new URL(prefs.getString("url_servidor_licencias", URL_POR_DEFECTO) + metodo);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = con.getOutputStream();
			os.write(datos.toString().getBytes("UTF-8"));
			os.close();

			int codigo = con.getResponseCode();
			JSONObject respuesta = new JSONObject(leer(codigo < 400 ? con.getInputStream() : con.getErrorStream()));
			if ((codigo < 200 || codigo > 299) && respuesta.optString("error").isEmpty()) {
				respuesta.put("error", "Error HTTP " + codigo + " del servidor de licencias");
			}
			if (respuesta.has("HUELLA")) THuella.guardarHuella(prefs, respuesta.getJSONObject("HUELLA"));
			return respuesta;
		} finally {
			con.disconnect();
		}
	}

	private static String leer(InputStream is) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		is.close();
		return bytes.toString("UTF-8");
	}

	private static String errorConexion(Exception e) {
		return "Error comunicando con el servidor de licencias: " + e;
	}

	private static String idDispositivo(Context context) {
		return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	// Whole days from fecha ("yyyy-MM-dd") to today's local date.
	private static int diasDesde(String fecha) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String hoy = sdf.format(new Date());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return (int) ((sdf.parse(hoy).getTime() - sdf.parse(fecha).getTime()) / 86400000L);
	}
}
