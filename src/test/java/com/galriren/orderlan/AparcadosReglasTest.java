/*
 * There are three tests of refusals. The first parks M2 and M3, has another terminal recover M3 on
 * the server and leaves M4 open on Comanda. It then drags rows in TicketsAparcados, checking each
 * refusal message and that both parked tickets keep one line. The second cancels a ticket another
 * terminal already cancelled, answering two dialogs in turn. The third signs in turno 1's user and
 * checks that inviting and splitting are both refused.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Rules of parked tickets: which may be joined, cancelling one the server no longer has, invite and split permissions. */
@Config(qualifiers = "w600dp-h1024dp")
public class AparcadosReglasTest extends FlujoTicket {

	@Test
	public void noSeAgrupaConElTicketActualNiConUnoBloqueado() throws Exception {
		Comanda comanda = comanda();
		aparcarEn(comanda, "M2", "AGUA");
		aparcarEn(comanda, "M3", "COCA");
		TTicket m3 = aparcado("M3");
		java.util.Date hoy = new java.util.Date();
		// Recovering M3 from another terminal, passing its serie, number, turno, caja and the same
		// date twice, marks it as held elsewhere.
		OrderLan.ServerMethods.AparcarYRecuperarTicketJSON(otroTerminal(), new TTicket().ticketToJSONObject(), m3.getSerie_(), m3.getTicket_(),
				m3.getTurno().getTurno(), m3.getCaja_(), "M3", hoy, hoy, m3.getTotal(), "");
		mesa(comanda, "M4");
		anadir(comanda, "1", "CAFE", "1");
		// A one-element array lets buscarAparcados hand back the request it captured.
		ShadowActivity.IntentForResult[] peticion = new ShadowActivity.IntentForResult[1];
		TicketsAparcados lista = buscarAparcados(comanda, peticion);
		ListView lv = lista.findViewById(R.id.tickets_aparcados_lv_tickets_aparcados);
		// Three rows are expected, so M4, still open on Comanda and not parked, is listed too.
		esperar(() -> lv.getCount() == 3);
		// The ticket on Comanda (not parked) can't be joined
		arrastrar(lv, "M2", "M4");
		esperar(() -> textoDialogo() != null);
		assertEquals(lista.getString(R.string.no_agrupar_ticket_actual), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// Waits until reloads are unblocked so the next drag acts on a settled list.
		esperar(() -> !lista.bBloquearRecarga);
		// Nor one that another terminal has recovered
		arrastrar(lv, "M2", "M3");
		esperar(() -> textoDialogo() != null);
		assertEquals(lista.getString(R.string.algun_ticket_bloqueado), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// Neither refused drag changed a ticket: each still has its one line.
		assertEquals(1, aparcado("M2").getLineas().size());
		assertEquals(1, aparcado("M3").getLineas().size());
	}

	@Test
	public void anularUnTicketQueOtroYaAnuloLoQuitaSoloAqui() throws Exception {
		Comanda comanda = comanda();
		aparcarEn(comanda, "T1", "AGUA");
		ShadowActivity.IntentForResult[] peticion = new ShadowActivity.IntentForResult[1];
		recuperar(comanda, buscarAparcados(comanda, peticion), peticion[0], "T1");
		// Another terminal cancels the same recovered ticket first, so the server no longer has
		// it.
		OrderLan.ServerMethods.AnularTicketAparcado(otroTerminal(), comanda.Ticket.ticketToJSONObject(), "");
		opcion(comanda, "ord_boton_ticket_anular");
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// The server no longer has it: the waiter is told, then asked to clear it here
		esperar(() -> textoDialogo() != null && textoDialogo().contains("no se encuentra"));
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		esperar(() -> comanda.getString(R.string.confirmar_anular_ticket_aparcado).equals(textoDialogo()));
		// The lines stay until the second dialog is confirmed.
		assertEquals(1, comanda.Ticket.getLineas().size());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertEquals(0, comanda.Ticket.getLineas().size());
		// Clearing leaves a total of 0.00.
		assertEquals("0.00", total(comanda));
	}

	@Test
	public void sinPermisoNoSeInvitaNiSeDivide() throws Exception {
		// luis may neither invite lines nor keep tickets
		Comanda comanda = comanda(turno(1, "luis"));
		mesa(comanda, "T2");
		anadir(comanda, "1", "COCA", "1");
		opcion(comanda, "ord_boton_invitar");
		esperar(() -> textoDialogo() != null);
		assertEquals("No tiene permisos para invitar a lineas de ticket", textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// The COCA price stays 2.2, so the refused invite changed nothing.
		assertEquals(2.2, comanda.Ticket.getLineas().get(0).getPrecio(), 0.001);
		assertEquals("2.20", total(comanda));
		opcion(comanda, "ord_boton_ticket_dividir");
		esperar(() -> textoDialogo() != null);
		assertEquals(comanda.getString(R.string.error_permiso_guardar_tickets_facturas), textoDialogo());
		// Drains every recorded request until null; each must carry request code -1.
		for (ShadowActivity.IntentForResult p; (p = shadowOf(comanda).getNextStartedActivityForResult()) != null; ) {
			assertEquals(-1, p.requestCode);
		}
	}
}
