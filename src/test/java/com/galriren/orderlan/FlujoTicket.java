package com.galriren.orderlan;

import static org.robolectric.Shadows.shadowOf;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TTicket;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;

/**
 * The waiter's steps on a ticket at Comanda: a table, lines, parking; and the parked tickets at the server. On a tablet-sized
 * screen, where the parked-ticket list shows several rows to drag between.
 */
@Config(qualifiers = "w600dp-h1024dp")
public abstract class FlujoTicket extends Flujo {

	/** The clickable view whose tag is the code given (group and article buttons carry their code). */
	static View codigo(View raiz, String codigo) {
		if (codigo.equals(raiz.getTag()) && raiz.hasOnClickListeners()) return raiz;
		if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				View v = codigo(((ViewGroup) raiz).getChildAt(i), codigo);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** J8: the waiter picks a table by its code on the text locator screen. */
	protected void mesa(Comanda comanda, String mesa) throws InterruptedException {
		opcion(comanda, "ord_boton_localizador_texto");
		ShadowActivity.IntentForResult peticion = shadowOf(comanda).getNextStartedActivityForResult();
		LocalizadoresTexto loc = abrir(LocalizadoresTexto.class, peticion.intent);
		ListView lista = loc.findViewById(R.id.localizadores_lv_listaclientes);
		esperar(() -> lista.getCount() > 0);
		for (int i = 0; i < lista.getCount(); i++) {
			if (((TLocalizador) lista.getItemAtPosition(i)).getLocalizador_().equals(mesa)) lista.performItemClick(null, i, 0);
		}
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
	}

	/** J10: a line as the waiter adds it: the quantity typed, the group button, then the article button. */
	protected void anadir(Comanda comanda, String grupo, String articulo, String cantidad) throws InterruptedException {
		int lineas = comanda.Ticket.getLineas().size();
		((EditText) comanda.findViewById(R.id.comanda_et_cantidad)).setText(cantidad);
		codigo(comanda.getWindow().getDecorView(), grupo).performClick();
		esperar(() -> codigo(comanda.getWindow().getDecorView(), articulo) != null);
		codigo(comanda.getWindow().getDecorView(), articulo).performClick();
		esperar(() -> comanda.Ticket.getLineas().size() > lineas);
	}

	/** J17: a ticket of drinks (one unit each) at a table, parked from the bar; Comanda is left with a new ticket. */
	protected void aparcarEn(Comanda comanda, String mesa, String... bebidas) throws InterruptedException {
		mesa(comanda, mesa);
		for (String b : bebidas) anadir(comanda, "1", b, "1");
		opcion(comanda, "ord_boton_aparcar");
		esperar(() -> comanda.Ticket.getLineas().isEmpty());
	}

	/** The tickets parked at the server, as the app's own client reads them. */
	protected static TJSONArray aparcados() throws Exception {
		return OrderLan.ServerMethods.GetTicketsAparcadosJSON(OrderLan.getJSONLoginDevice(), "S", 0, "", "").returnValue;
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

	protected static String total(Comanda comanda) {
		return ((TextView) comanda.findViewById(R.id.comanda_tv_total)).getText().toString();
	}

	protected static int fila(ListView lista, String mesa) {
		for (int i = 0; i < lista.getCount(); i++) {
			if (((TTicket) lista.getItemAtPosition(i)).getLocalizador_().equals(mesa)) return i;
		}
		return -1;
	}

	/** J18: the parked-ticket list opened from the bar, loaded. */
	protected TicketsAparcados buscarAparcados(Comanda comanda, ShadowActivity.IntentForResult[] peticion) throws InterruptedException {
		opcion(comanda, "ord_boton_buscar_aparcado");
		peticion[0] = shadowOf(comanda).getNextStartedActivityForResult();
		TicketsAparcados lista = abrir(TicketsAparcados.class, peticion[0].intent);
		ListView lv = lista.findViewById(R.id.tickets_aparcados_lv_tickets_aparcados);
		esperar(() -> lv.getCount() > 0 && !lista.bBloquearRecarga);
		return lista;
	}

	/** J18: a tap on the table's ticket recovers it into Comanda. */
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
		Object arrastrado = lv.getItemAtPosition(origen);
		for (int accion : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
			lv.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(accion).setLocalState(arrastrado)
					.setX(vd.getLeft() + vd.getWidth() / 2f).setY(vd.getTop() + vd.getHeight() / 2f).build());
		}
	}

	/** Another terminal (marta's) logged in at the server, through the app's client. */
	protected static TJSONObject otroTerminal() throws Exception {
		TJSONObject login = new TJSONObject(new org.json.JSONObject(OrderLan.getJSONLoginDevice().toString()))
				.addPairs("FIELD_LOGIN", "marta").addPairs("FIELD_PASS", "5678").addPairs("id", "otro-terminal");
		OrderLan.ServerMethods.LoginJSON(login, "");
		return login;
	}
}
