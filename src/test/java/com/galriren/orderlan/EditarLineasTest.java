/*
 * Changes quantity, price, discount, invitation and voiding of ticket lines through each line's
 * menu and checks each line's columns and the total. Every edit is entered as text in a dialog
 * confirmed with the positive button; refused values show an error dialog and leave the ticket as
 * it was. The last test repeats the edits as a user without the needed rights.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import com.galriren.Flujo;
import org.junit.Test;

/** Edit lines through the line's menu (in icon mode ContextMenuDialog, request 107), and the rules under it. */
public class EditarLineasTest extends Flujo {

	@Test
	public void cambiaLaCantidadYElPrecioDeLasLineas() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "1", "COCA");
		anadir(comanda, "2", "ENSALADA");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_cantidad);
		pulsar(DialogInterface.BUTTON_POSITIVE, "3");
		opcionLinea(comanda, 1, R.id.menu_linea_comanda_precio);
		pulsar(DialogInterface.BUTTON_POSITIVE, "8");
		// COCA 3 × 2.20 = 6.60 and ENSALADA repriced to 8.00 give 14.60.
		assertEquals("3.00", columna(comanda, 0, R.id.item_linea_ticket_tv_cantidad));
		assertEquals("6.60", columna(comanda, 0, R.id.item_linea_ticket_tv_total));
		assertEquals("8.00", columna(comanda, 1, R.id.item_linea_ticket_tv_total));
		// Prices include VAT (the server's setting): the ticket's total is the sum of its lines
		assertEquals("14.60", total(comanda));
	}

	@Test
	public void elDescuentoDeLineaVaDe0a100() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "2", "ENSALADA");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_dto);
		pulsar(DialogInterface.BUTTON_POSITIVE, "10");
		// 10 % of ENSALADA's 7.50 is 0.75, leaving 6.75.
		assertEquals("0.75", columna(comanda, 0, R.id.item_linea_ticket_tv_dto));
		assertEquals("6.75", columna(comanda, 0, R.id.item_linea_ticket_tv_total));
		assertEquals("6.75", total(comanda));

		opcionLinea(comanda, 0, R.id.menu_linea_comanda_dto);
		pulsar(DialogInterface.BUTTON_POSITIVE, "100.5");
		assertEquals(comanda.getString(R.string.error_dto_limites), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// The refused 100.5 leaves the discount at the previous 10 %.
		assertEquals("10.00", columna(comanda, 0, R.id.item_linea_ticket_tv_por_dto));

		opcionLinea(comanda, 0, R.id.menu_linea_comanda_dto);
		pulsar(DialogInterface.BUTTON_POSITIVE, "100");
		// The limit is inclusive: 100 % is accepted and zeroes the ticket.
		assertEquals("0.00", total(comanda));
	}

	@Test
	public void invitarDejaGratisLasUnidadesInvitadas() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "1", "COCA");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_cantidad);
		pulsar(DialogInterface.BUTTON_POSITIVE, "3");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_invitar);
		pulsar(DialogInterface.BUTTON_POSITIVE, "1");
		// Inviting 1 of 3 COCA splits the line: 2 units stay at 4.40 and a new line of 1 unit
		// costs 0.00.
		assertEquals("2.00", columna(comanda, 0, R.id.item_linea_ticket_tv_cantidad));
		assertEquals("1.00", columna(comanda, 1, R.id.item_linea_ticket_tv_cantidad));
		assertEquals("0.00", columna(comanda, 1, R.id.item_linea_ticket_tv_total));
		assertEquals("4.40", total(comanda));

		// more units than the line has are refused
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_invitar);
		pulsar(DialogInterface.BUTTON_POSITIVE, "5");
		assertEquals(comanda.getString(R.string.error_uds_invitar), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertEquals("4.40", total(comanda));

		// a price of 0 invites the whole line
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_precio);
		pulsar(DialogInterface.BUTTON_POSITIVE, "0");
		assertEquals(true, comanda.Ticket.getLineas().get(0).isInvitacion());
		assertEquals("0.00", total(comanda));
	}

	@Test
	public void anularAnadeLaLineaEnNegativo() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "1", "COCA");
		anadir(comanda, "2", "ENSALADA");
		opcionLinea(comanda, 1, R.id.menu_linea_comanda_anular_linea);
		// Voiding keeps the line, marks it voided with a blank sent-units column, and appends a -1
		// line, so 2.20 + 7.50 − 7.50 = 2.20.
		assertEquals(3, comanda.Ticket.getLineas().size());
		assertEquals(true, comanda.Ticket.getLineas().get(1).isAnulada());
		assertEquals("", columna(comanda, 1, R.id.item_linea_ticket_tv_uds_comandadas));
		assertEquals("-1.00", columna(comanda, 2, R.id.item_linea_ticket_tv_cantidad));
		assertEquals("-7.50", columna(comanda, 2, R.id.item_linea_ticket_tv_total));
		assertEquals("2.20", total(comanda));
	}

	@Test
	public void sinPermisoNoSeInvitaNiSeAnulaNiSePoneEnNegativo() throws Exception {
		// The user set up with turno(1, "luis") lacks the rights to invite, void or store negative
		// quantities, so each attempt is refused with a message.
		Comanda comanda = comanda(turno(1, "luis"));
		anadir(comanda, "1", "COCA");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_invitar);
		assertEquals("No tiene permisos para invitar a lineas de ticket", textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_anular_linea);
		assertEquals("No tiene permisos para anular lineas de ticket", textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_cantidad);
		pulsar(DialogInterface.BUTTON_POSITIVE, "-2");
		assertEquals(comanda.getString(R.string.error_permiso_guardar_lineas_negativas), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// After the three refusals the ticket is unchanged: one COCA at 2.20.
		assertEquals(1, comanda.Ticket.getLineas().size());
		assertEquals("1.00", columna(comanda, 0, R.id.item_linea_ticket_tv_cantidad));
		assertEquals("2.20", total(comanda));
	}
}
