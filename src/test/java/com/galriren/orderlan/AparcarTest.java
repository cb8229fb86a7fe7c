/*
 * Each test runs a whole flow on Comanda and checks both the screen and the server copy through
 * aparcado. Parking clears the lines and the total. Dragging M2 onto M3 merges them into one
 * three-line ticket, which is then recovered. Cancelling a recovered ticket removes it from the
 * server. Inviting zeroes the prices while keeping quantity and flag. A listener started with
 * UDPListenerService makes the open list grow when another terminal parks a ticket.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.ocm.UDPListenerService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Park, recover and join, cancel, invite: from Comanda's bar, through TicketsAparcados; and the server's UDP
 * notice (BM_TICKETS_CHANGE) through UDPListenerService reloading the parked-ticket list.
 */
@Config(qualifiers = "w600dp-h1024dp")
public class AparcarTest extends FlujoTicket {

	@Test
	public void aparcaElTicket() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA", "1");
		anadir(comanda, "1", "COCA", "1");
		opcion(comanda, "ord_boton_aparcar");
		// Polls until the lines clear, then checks the total, the list view and the server copy.
		esperar(() -> comanda.Ticket.getLineas().isEmpty());
		assertEquals("0.00", total(comanda));
		assertEquals(0, ((ListView) comanda.findViewById(R.id.comanda_lv_lineas_ticket)).getCount());
		TTicket t = aparcado("M1");
		assertEquals(2, t.getLineas().size());
		// AGUA 1.50 plus COCA 2.20 gives 3.70.
		assertEquals(3.70, t.getTotal(), 0.001);
	}

	@Test
	public void recuperaYAgrupa() throws Exception {
		Comanda comanda = comanda();
		aparcarEn(comanda, "M2", "AGUA");
		// M3 gets two lines, so merging with M2's one line gives three.
		aparcarEn(comanda, "M3", "COCA", "CAFE");
		ShadowActivity.IntentForResult[] peticion = new ShadowActivity.IntentForResult[1];
		TicketsAparcados lista = buscarAparcados(comanda, peticion);
		ListView lv = lista.findViewById(R.id.tickets_aparcados_lv_tickets_aparcados);
		// The waiter drags M2's ticket onto M3's and confirms
		arrastrar(lv, "M2", "M3");
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// One row remains, and reloads must be unblocked before the server is read.
		esperar(() -> lv.getCount() == 1 && !lista.bBloquearRecarga);
		// The dragged ticket no longer exists on the server.
		assertEquals(null, aparcado("M2"));
		assertEquals(3, aparcado("M3").getLineas().size());
		recuperar(comanda, lista, peticion[0], "M3");
		assertEquals("M3", comanda.Ticket.getLocalizador_());
		assertEquals(3, ((ListView) comanda.findViewById(R.id.comanda_lv_lineas_ticket)).getCount());
		// 5.00 less AGUA 1.50 and COCA 2.20 leaves 1.30 for CAFE.
		assertEquals("5.00", total(comanda));
	}

	@Test
	public void anulaUnTicketAparcado() throws Exception {
		Comanda comanda = comanda();
		aparcarEn(comanda, "M4", "AGUA", "COCA");
		ShadowActivity.IntentForResult[] peticion = new ShadowActivity.IntentForResult[1];
		recuperar(comanda, buscarAparcados(comanda, peticion), peticion[0], "M4");
		opcion(comanda, "ord_boton_ticket_anular");
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		esperar(() -> comanda.Ticket.getLineas().isEmpty());
		assertEquals("0.00", total(comanda));
		assertEquals(null, aparcado("M4"));
	}

	@Test
	public void invitaElTicket() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "T1");
		// The fourth argument "2" reappears below as the parked line's quantity of 2.
		anadir(comanda, "1", "AGUA", "2");
		anadir(comanda, "1", "COCA", "1");
		opcion(comanda, "ord_boton_invitar");
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		esperar(() -> true);
		assertEquals("0.00", total(comanda));
		ListView lineas = comanda.findViewById(R.id.comanda_lv_lineas_ticket);
		// The first row, AGUA, shows a price of 0.00.
		assertEquals("0.00", ((TextView) lineas.getChildAt(0).findViewById(R.id.item_linea_ticket_tv_pvp)).getText().toString());
		opcion(comanda, "ord_boton_aparcar");
		esperar(() -> comanda.Ticket.getLineas().isEmpty());
		TTicket t = aparcado("T1");
		assertEquals(0, t.getTotal(), 0.001);
		// The parked line keeps its invitation flag and its quantity, with total 0.
		assertEquals(true, t.getLineas().get(0).isInvitacion());
		assertEquals(2, t.getLineas().get(0).getCantidad(), 0.001);
	}

	@Test
	public void laListaSeRecargaConElAvisoDelServidor() throws Exception {
		Comanda comanda = comanda();
		aparcarEn(comanda, "T2", "AGUA");
		ShadowActivity.IntentForResult[] peticion = new ShadowActivity.IntentForResult[1];
		TicketsAparcados lista = buscarAparcados(comanda, peticion);
		ListView lv = lista.findViewById(R.id.tickets_aparcados_lv_tickets_aparcados);
		int filas = lv.getCount();
		// This service is built without OrderLan.IntentUDPListener, unlike the other listener
		// tests.
		ServiceController<UDPListenerService> udp = Robolectric.buildService(UDPListenerService.class).create().startCommand(0, 1);
		try {
			// Gives the listener time to start before the other terminal parks.
			Thread.sleep(500);
			// Another terminal parks a ticket at the bar: the server tells the app by UDP
			TTicket otro = new TTicket("B1");
			// B1 takes the customer of Comanda's ticket.
			otro.setCliente(comanda.Ticket.getCliente());
			OrderLan.ServerMethods.AparcarTicketJSON(otroTerminal(), otro.ticketToJSONObject(), "");
			// The open list must grow by exactly one row without any action in the app.
			esperar(() -> lv.getCount() == filas + 1);
			assertEquals(filas + 1, lv.getCount());
		} finally {
			// Destroyed in finally so a failed wait still stops the listener.
			udp.destroy();
		}
	}
}
