/*
 * Sends orders from Comanda and checks how lines and header mark what was sent. comandaEnMesa
 * writes terminal settings before opening Comanda, so sending leaves the ticket on screen. Tests
 * then send the whole order, send a single course through the dialog tagged Dialog, and round-trip
 * that dialog's arguments through a Parcel.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.galriren.utils.PairIntBool;
import java.util.ArrayList;
import org.junit.Test;

/** Send the order (EnviarComanda), send one course (EnviarOrdenDialog, EnviarOrden). */
public class EnviarTest extends FlujoTicket {

	/** A waiter at Comanda whose terminal has table M1 by default and doesn't park tickets on sending (BDPrefs). */
	Comanda comandaEnMesa() throws Exception {
		ajustesDelTerminal().putString(app.getString(R.string.key_localizador_defecto), "M1")
				.putBoolean(app.getString(R.string.key_aparcar_al_comandar), false).commit();
		return comanda();
	}

	@Test
	public void enviaLaComandaYSusLineasQuedanComandadas() throws Exception {
		Comanda comanda = comandaEnMesa();
		mesa(comanda, "M3");
		anadir(comanda, "1", "COCA");
		anadir(comanda, "2", "ENSALADA");
		// Before sending no units count as sent; after it each line shows 1.00 and the header
		// shows the order number.
		assertEquals("0.00", columna(comanda, 0, R.id.item_linea_ticket_tv_uds_comandadas));
		opcion(comanda, "ord_boton_enviar_comanda");
		esperar(() -> comanda.Ticket.getNum_comanda() > 0);
		assertTrue(comanda.Ticket.getLineas().get(0).isImpreso_comanda() && comanda.Ticket.getLineas().get(1).isImpreso_comanda());
		assertEquals("1.00", columna(comanda, 0, R.id.item_linea_ticket_tv_uds_comandadas));
		assertEquals("1.00", columna(comanda, 1, R.id.item_linea_ticket_tv_uds_comandadas));
		TextView numero = comanda.findViewById(R.id.comanda_tv_num_comanda);
		assertEquals(View.VISIBLE, numero.getVisibility());
		assertEquals(comanda.getString(R.string.num) + ": " + comanda.Ticket.getNum_comanda(), numero.getText().toString());
		// Sent again and parked from the bar: a new ticket at the terminal's table, and the header shows it
		anadir(comanda, "1", "COCA");
		opcion(comanda, "ord_boton_aparcar_comandar");
		esperar(() -> comanda.Ticket.getLineas().isEmpty());
		// The fresh ticket takes the terminal's default locator M1, shown as Mesa 1.
		assertEquals("Mesa 1", texto(comanda, R.id.comanda_tv_localizador));
	}

	@Test
	public void enviaUnOrdenYSoloEseQuedaEnviado() throws Exception {
		Comanda comanda = comandaEnMesa();
		anadir(comanda, "2", "ENSALADA");
		anadir(comanda, "2", "MERLUZA");
		opcion(comanda, "ord_boton_enviar_comanda");
		esperar(() -> comanda.Ticket.getNum_comanda() > 0);
		opcion(comanda, "ord_boton_enviar_orden");
		// The course dialog is found by its Dialog tag and course 1 is chosen by its button text.
		boton(((DialogFragment) comanda.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog().getWindow().getDecorView(), "1").performClick();
		esperar(() -> comanda.Ticket.getMax_orden_enviado() == 1);
		// Only the sent course gains the star; the other line keeps 2.
		assertEquals("*1", columna(comanda, 0, R.id.item_linea_ticket_tv_orden));
		assertEquals("2", columna(comanda, 1, R.id.item_linea_ticket_tv_orden));
	}

	@Test
	public void elDialogoDeOrdenesSobreviveAGuardarSuEstado() throws Exception {
		Comanda comanda = comandaEnMesa();
		anadir(comanda, "2", "ENSALADA");
		opcion(comanda, "ord_boton_enviar_comanda");
		esperar(() -> comanda.Ticket.getNum_comanda() > 0);
		opcion(comanda, "ord_boton_enviar_orden");
		Bundle args = comanda.getSupportFragmentManager().findFragmentByTag("Dialog").getArguments();
		Parcel p = Parcel.obtain();
		args.writeToParcel(p, 0);
		p.setDataPosition(0);
		Bundle leido = Bundle.CREATOR.createFromParcel(p);
		// The class loader must be set before PairIntBool items can be read from a Bundle rebuilt
		// from a Parcel.
		leido.setClassLoader(PairIntBool.class.getClassLoader());
		ArrayList<PairIntBool> ordenes = leido.getParcelableArrayList("KEY_ORDENES");
		assertEquals(1, ordenes.get(0).getInt());
		p.recycle();
	}
}
