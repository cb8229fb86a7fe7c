package com.galriren.orderlan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowActivity;

/** Steps shared by the bill, charge and kitchen-state tests: a table, a line, a Bluetooth printer. */
public abstract class Caja extends Flujo {

	@After
	public void soltarImpresora() {
		// Static state of the process: a new start has no printer connected yet.
		OrderLan.ImpresionBTStd = null;
		OrderLan.bIntentarConectarBTPrinter = true;
	}

	static View conTag(View raiz, String tag) {
		if (tag.equals(raiz.getTag()) && raiz.hasOnClickListeners()) return raiz;
		if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				View v = conTag(((ViewGroup) raiz).getChildAt(i), tag);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** J10: a group button, then an article button. */
	void anadir(Comanda comanda, String grupo, String articulo) throws Exception {
		conTag(comanda.findViewById(R.id.comanda_contenedor_grupos), grupo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int n = comanda.Ticket.getLineas().size();
		conTag(comanda.findViewById(R.id.comanda_contenedor_articulos), articulo).performClick();
		esperar(() -> comanda.Ticket.getLineas().size() > n);
	}

	/** The list of tables (bar option localizador_texto), loaded. */
	LocalizadoresTexto mesas(Comanda comanda) throws Exception {
		opcion(comanda, "ord_boton_localizador_texto");
		LocalizadoresTexto mesas = abrir(LocalizadoresTexto.class, shadowOf(comanda).peekNextStartedActivityForResult().intent);
		ListView lista = mesas.findViewById(R.id.localizadores_lv_listaclientes);
		esperar(() -> lista.getAdapter() != null && lista.getChildCount() > 0);
		return mesas;
	}

	/** Position of the table in the list. */
	static int posicion(LocalizadoresTexto mesas, String localizador) {
		ListView lista = mesas.findViewById(R.id.localizadores_lv_listaclientes);
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			if (((TLocalizador) lista.getAdapter().getItem(i)).getLocalizador_().equals(localizador)) return i;
		}
		return -1;
	}

	/** J8: the waiter picks the table from the list and goes back to Comanda. */
	void mesa(Comanda comanda, String localizador) throws Exception {
		LocalizadoresTexto mesas = mesas(comanda);
		ShadowActivity.IntentForResult peticion = shadowOf(comanda).getNextStartedActivityForResult();
		ListView lista = mesas.findViewById(R.id.localizadores_lv_listaclientes);
		int i = posicion(mesas, localizador);
		lista.performItemClick(lista.getChildAt(i), i, lista.getAdapter().getItemId(i));
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(mesas).getResultCode(), shadowOf(mesas).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses a bar option that opens Cobrar (request 30) and opens it. */
	Cobrar cobrar(Comanda comanda, String opcion) throws Exception {
		opcion(comanda, opcion);
		return abrir(Cobrar.class, shadowOf(comanda).peekNextStartedActivityForResult().intent);
	}

	/** Cobrar's bottom buttons, from the right: 0 cancel, 1 no print, 2 print. */
	static View botonCobrar(Cobrar cobrar, int desdeLaDerecha) {
		ViewGroup botonera = cobrar.findViewById(R.id.cobrar_botonera);
		return botonera.getChildAt(botonera.getChildCount() - 1 - desdeLaDerecha);
	}

	/** Waits for Cobrar to close and gives its result to Comanda. */
	void volver(Comanda comanda, Cobrar cobrar) throws Exception {
		esperar(cobrar::isFinishing);
		ShadowActivity.IntentForResult peticion = shadowOf(comanda).getNextStartedActivityForResult();
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(cobrar).getResultCode(), shadowOf(cobrar).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The documents of a type ("T" tickets, "F" invoices) charged today, as the server keeps them. */
	static JSONArray documentos(String tipo) throws Exception {
		JSONObject datos = new JSONObject().put("DOC", tipo).put("FECHA", OrderLan.dateFormat.format(new Date()));
		DSProxy.TOrderLanServerMethods.GetDocumentosReturns ret = OrderLan.ServerMethods.GetDocumentos(OrderLan.getJSONLoginDevice(), new TJSONObject(datos), "");
		return new JSONArray(ret.returnValue.toString());
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A device with Bluetooth on and a paired RT printer (not Bixolon), chosen in the settings. */
	void impresoraBluetooth(File salida) {
		System.setProperty("orderlan.printer.file", salida.getPath());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		OrderLan.setBooleanPref(OrderLan.bdPrefs, app.getString(R.string.key_impresora_movil), true);
		OrderLan.setStringPref(OrderLan.bdPrefs, app.getString(R.string.key_impresora_bluetooth), "00:11:22:33:44:55");
	}

	/** What the first run after installing does (Splash.copiarFormatos): the print formats of the assets into pathFormatos. */
	void copiarFormatos() throws Exception {
		AssetManager assets = app.getAssets();
		for (String nombre : assets.list("")) {
			if (!nombre.endsWith(".fmt")) continue;
			try (InputStream in = assets.open(nombre)) {
				Files.copy(in, new File(OrderLan.pathFormatos, nombre).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
