package com.galriren.orderlan;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TTicket;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The waiter's steps on a ticket at Comanda: a table, parking, the bill and its charge, a Bluetooth printer; and the parked tickets
 * and charged documents at the server.
 */
public abstract class FlujoTicket extends Flujo {

	/** The list of tables (bar option localizador_texto), loaded. */
	protected LocalizadoresTexto mesas(Comanda comanda) throws Exception {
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

	/** The waiter picks the table from the list and goes back to Comanda. */
	protected void mesa(Comanda comanda, String localizador) throws Exception {
		LocalizadoresTexto mesas = mesas(comanda);
		ShadowActivity.IntentForResult peticion = shadowOf(comanda).getNextStartedActivityForResult();
		ListView lista = mesas.findViewById(R.id.localizadores_lv_listaclientes);
		int i = posicion(mesas, localizador);
		lista.performItemClick(lista.getChildAt(i), i, lista.getAdapter().getItemId(i));
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(mesas).getResultCode(), shadowOf(mesas).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A ticket of drinks (one unit each) at a table, parked from the bar; Comanda is left with a new ticket. */
	protected void aparcarEn(Comanda comanda, String mesa, String... bebidas) throws Exception {
		mesa(comanda, mesa);
		for (String b : bebidas) anadir(comanda, "1", b, "1");
		opcion(comanda, "ord_boton_aparcar");
		esperar(() -> comanda.Ticket.getLineas().isEmpty());
	}

	/** The ticket parked at the table, read by the app's TTicket, or null. */
	protected static TTicket aparcado(String mesa) throws Exception {
		TJSONArray lista = aparcados();
		for (int i = 0; i < lista.size(); i++) {
			TTicket t = new TTicket();
			t.ticketFromJSONObject(lista.getJSONObject(i));
			if (t.getLocalizador_().equals(mesa)) return t;
		}
		return null;
	}

	protected static int fila(ListView lista, String mesa) {
		for (int i = 0; i < lista.getCount(); i++) {
			if (((TTicket) lista.getItemAtPosition(i)).getLocalizador_().equals(mesa)) return i;
		}
		return -1;
	}

	/** The parked-ticket list opened from the bar, loaded. */
	protected TicketsAparcados buscarAparcados(Comanda comanda, ShadowActivity.IntentForResult[] peticion) throws InterruptedException {
		opcion(comanda, "ord_boton_buscar_aparcado");
		peticion[0] = shadowOf(comanda).getNextStartedActivityForResult();
		TicketsAparcados lista = abrir(TicketsAparcados.class, peticion[0].intent);
		ListView lv = lista.findViewById(R.id.tickets_aparcados_lv_tickets_aparcados);
		esperar(() -> lv.getCount() > 0 && !lista.bBloquearRecarga);
		return lista;
	}

	/** A tap on the table's ticket recovers it into Comanda. */
	protected void recuperar(Comanda comanda, TicketsAparcados lista, ShadowActivity.IntentForResult peticion, String mesa) throws InterruptedException {
		ListView lv = lista.findViewById(R.id.tickets_aparcados_lv_tickets_aparcados);
		int i = fila(lv, mesa);
		lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
		esperar(lista::isFinishing);
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
		esperar(() -> true);
	}

	/** The waiter drags the table's ticket onto another table's ticket in the list. */
	protected static void arrastrar(ListView lv, String de, String a) {
		int origen = fila(lv, de), destino = fila(lv, a);
		View vo = lv.getChildAt(origen - lv.getFirstVisiblePosition()), vd = lv.getChildAt(destino - lv.getFirstVisiblePosition());
		lv.getOnItemLongClickListener().onItemLongClick(lv, vo, origen, origen);
		soltar(lv, lv.getItemAtPosition(origen), vd);
	}

	/** Another terminal (marta's) logged in at the server, through the app's client. */
	protected static TJSONObject otroTerminal() throws Exception {
		TJSONObject login = new TJSONObject(new JSONObject(OrderLan.getJSONLoginDevice().toString()))
				.addPairs("FIELD_LOGIN", "marta").addPairs("FIELD_PASS", "5678").addPairs("id", "otro-terminal");
		OrderLan.ServerMethods.LoginJSON(login, "");
		return login;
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

	/** What the printer printed (its file; the text in ISO-8859-1, as the printers take it). */
	protected static String leer(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** A device with Bluetooth on and a paired RT printer (not Bixolon), chosen in the settings. */
	void impresoraBluetooth(File salida) {
		System.setProperty("orderlan.printer.file", salida.getPath());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		OrderLan.setBooleanPref(OrderLan.bdPrefs, app.getString(R.string.key_impresora_movil), true);
		OrderLan.setStringPref(OrderLan.bdPrefs, app.getString(R.string.key_impresora_bluetooth), "00:11:22:33:44:55");
	}
}
