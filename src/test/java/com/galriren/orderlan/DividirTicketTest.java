/*
 * Opens DividirTicket from Comanda's bar and moves units between the original ticket and a new one
 * by clicking rows of the two lists. The dividir helper keeps the start request, so a test can
 * later hand DividirTicket's result back to Comanda with receiveResult. Tests check both totals
 * after each move, parking of the new ticket, the rules for leaving the screen, and what stays
 * when the server is stopped. Every test runs with tablet qualifiers.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import com.galriren.clases.TTicket;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import servidor.Servidor;

/** Split a ticket: DividirTicket from Comanda's bar. */
@Config(qualifiers = "w600dp-h1024dp")
public class DividirTicketTest extends FlujoTicket {

	/** Split screen for the current ticket, opened from the bar. */
	DividirTicket dividir(Comanda comanda, ShadowActivity.IntentForResult[] peticion) throws InterruptedException {
		opcion(comanda, "ord_boton_ticket_dividir");
		// peticion is a one-element array used as an out parameter: the captured request is needed
		// later to deliver the result to Comanda.
		peticion[0] = shadowOf(comanda).getNextStartedActivityForResult();
		return abrir(DividirTicket.class, peticion[0].intent);
	}

	static void tocar(DividirTicket dividir, int lista, int fila) {
		ListView lv = dividir.findViewById(lista);
		lv.performItemClick(lv.getChildAt(fila), fila, fila);
	}

	@Test
	public void apartaUnidadesEnUnTicketNuevo() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA", "3");
		anadir(comanda, "1", "COCA", "1");
		// Three diners at a table set for four
		comanda.findViewById(R.id.comanda_tv_comensales).performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE, "3");
		ShadowActivity.IntentForResult[] peticion = new ShadowActivity.IntentForResult[1];
		DividirTicket dividir = dividir(comanda, peticion);
		tocar(dividir, R.id.dividir_ticket_lv_ticket_original, 0);
		tocar(dividir, R.id.dividir_ticket_lv_ticket_original, 1);
		// AGUA 3 × 1.50 plus COCA 2.20 make 6.70; one tap per row moves one AGUA and the COCA,
		// leaving 3.00 and moving 3.70.
		assertEquals("3.00", texto(dividir, R.id.dividir_ticket_et_total_original));
		assertEquals("3.70", texto(dividir, R.id.dividir_ticket_et_total_dividido));
		boton(dividir.getWindow().getDecorView(), dividir.getString(R.string.aparcar)).performClick();
		// Parking is done once TicketDividir is cleared; the parked M1 ticket then holds the two
		// moved lines.
		esperar(() -> dividir.TicketDividir == null);
		TTicket t = aparcado("M1");
		assertEquals(2, t.getLineas().size());
		assertEquals(3.70, t.getTotal(), 0.001);
		boton(dividir.getWindow().getDecorView(), dividir.getString(R.string.cancelar)).performClick();
		// Cancel finishes the screen; its result goes back to Comanda, which keeps only the AGUA
		// line at 3.00 and the 3 diners.
		shadowOf(comanda).receiveResult(peticion[0].intent, shadowOf(dividir).getResultCode(), shadowOf(dividir).getResultIntent());
		esperar(() -> true);
		assertEquals(1, ((ListView) comanda.findViewById(R.id.comanda_lv_lineas_ticket)).getCount());
		assertEquals("3.00", texto(comanda, R.id.comanda_tv_total));
		assertEquals(3, comanda.Ticket.getnComensales());
	}

	@Test
	public void lasUnidadesVanYVuelvenYLosTotalesCuadran() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "M2");
		anadir(comanda, "1", "AGUA", "1.5");
		anadir(comanda, "1", "COCA", "2");
		DividirTicket dividir = dividir(comanda, new ShadowActivity.IntentForResult[1]);
		int original = R.id.dividir_ticket_lv_ticket_original, dividido = R.id.dividir_ticket_lv_ticket_divivido;
		// Each tap moves one unit, or the part of a unit left; the totals of both tickets always add up to 6.65
		String[][] pasos = {{"5.15", "1.50"}, {"4.40", "2.25"}, {"2.20", "4.45"}, {"3.70", "2.95"}, {"4.45", "2.20"}};
		int[][] toques = {{original, 0}, {original, 0}, {original, 1}, {dividido, 0}, {dividido, 0}};
		for (int i = 0; i < pasos.length; i++) {
			tocar(dividir, toques[i][0], toques[i][1]);
			assertEquals("paso " + i, pasos[i][0], texto(dividir, R.id.dividir_ticket_et_total_original));
			assertEquals("paso " + i, pasos[i][1], texto(dividir, R.id.dividir_ticket_et_total_dividido));
		}
		// All 1.5 AGUA units are back on the original, the new ticket's AGUA is at 0, and one of
		// the two COCA remains on the original.
		assertEquals(1.5, dividir.Ticket.getLineas().get(0).getCantidad(), 0.001);
		assertEquals(0, dividir.TicketDividir.getLineas().get(0).getCantidad(), 0.001);
		assertEquals(1, dividir.Ticket.getLineas().get(1).getCantidad(), 0.001);
	}

	@Test
	public void recuperarAparcaElOriginalYSigueConLoApartado() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "M3");
		anadir(comanda, "1", "AGUA", "2");
		anadir(comanda, "1", "COCA", "1");
		ShadowActivity.IntentForResult[] peticion = new ShadowActivity.IntentForResult[1];
		DividirTicket dividir = dividir(comanda, peticion);
		View botones = dividir.getWindow().getDecorView();
		// Nothing moved yet: nothing to park
		boton(botones, dividir.getString(R.string.aparcar)).performClick();
		esperar(() -> textoDialogo() != null);
		assertEquals(dividir.getString(R.string.ticket_dividido_sin_lineas), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		tocar(dividir, R.id.dividir_ticket_lv_ticket_original, 1);
		// Units on the new ticket: the screen can't be left
		boton(botones, dividir.getString(R.string.cancelar)).performClick();
		esperar(() -> textoDialogo() != null);
		assertEquals(dividir.getString(R.string.ticket_dividido_no_salir), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertEquals(false, dividir.isFinishing());
		// Recuperar finishes the screen: the original with its AGUA line is parked at M3 at 3.00,
		// and Comanda carries on with the moved COCA at 2.20.
		boton(botones, dividir.getString(R.string.recuperar)).performClick();
		esperar(dividir::isFinishing);
		TTicket t = aparcado("M3");
		assertEquals(1, t.getLineas().size());
		assertEquals(3.00, t.getTotal(), 0.001);
		shadowOf(comanda).receiveResult(peticion[0].intent, shadowOf(dividir).getResultCode(), shadowOf(dividir).getResultIntent());
		esperar(() -> true);
		assertEquals(1, ((ListView) comanda.findViewById(R.id.comanda_lv_lineas_ticket)).getCount());
		assertEquals("COCA", comanda.Ticket.getLineas().get(0).getArticulo_());
		assertEquals("2.20", texto(comanda, R.id.comanda_tv_total));
	}

	@Test
	public void siNoSePuedeAparcarLoApartadoSigueEnPantalla() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "M4");
		anadir(comanda, "1", "AGUA", "2");
		anadir(comanda, "1", "COCA", "1");
		DividirTicket dividir = dividir(comanda, new ShadowActivity.IntentForResult[1]);
		tocar(dividir, R.id.dividir_ticket_lv_ticket_original, 1);
		// The dialog text after the tap is kept so the wait below can tell a new message from it.
		String aviso = textoDialogo();
		int puerto = servidor.getPort();
		// Stopping the test server makes the park fail; its port is kept to start it again.
		servidor.parar();
		try {
			boton(dividir.getWindow().getDecorView(), dividir.getString(R.string.aparcar)).performClick();
			esperar(() -> dividir.TicketDividir == null || textoDialogo() != null && !textoDialogo().equals(aviso));
			// The park failed: the moved unit stays on the new ticket and the waiter is told why
			assertNotNull(dividir.TicketDividir);
			assertEquals(1, dividir.TicketDividir.getLineas().size());
			assertTrue(textoDialogo() != null && !textoDialogo().equals(aviso));
		} finally {
			// Restarting in finally puts a server back on the same port even when an assertion
			// fails.
			servidor = Servidor.iniciar(puerto);
		}
	}

	@Test
	public void unaLineaYaVaciaNoSeMueve() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "M4");
		anadir(comanda, "1", "AGUA");
		DividirTicket dividir = dividir(comanda, new ShadowActivity.IntentForResult[1]);
		int original = R.id.dividir_ticket_lv_ticket_original, dividido = R.id.dividir_ticket_lv_ticket_divivido;
		tocar(dividir, original, 0);
		// The second tap finds the original line already at 0 and moves nothing, so the new ticket
		// still has exactly 1 unit.
		tocar(dividir, original, 0);
		assertEquals(0, dividir.Ticket.getLineas().get(0).getCantidad(), 0.001);
		assertEquals(1, dividir.TicketDividir.getLineas().get(0).getCantidad(), 0.001);
		tocar(dividir, dividido, 0);
		// The same holds in the other direction.
		tocar(dividir, dividido, 0);
		assertEquals(1, dividir.Ticket.getLineas().get(0).getCantidad(), 0.001);
		assertEquals(0, dividir.TicketDividir.getLineas().get(0).getCantidad(), 0.001);
	}
}
