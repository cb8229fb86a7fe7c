/*
 * Edits the header of a Comanda ticket and checks each change on screen. Terminal settings are
 * written before comanda() so the ticket keeps the last course and shows its reference on its own
 * line. Diners, reference, customer and course are then changed in turn, and the customer's
 * discount is checked through the total.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import org.junit.Test;

/** Header data: diners, customer (ClienteDialog), reference and next course. */
public class DatosCabeceraTest extends Flujo {

	@Test
	public void cambiaComensalesClienteReferenciaYSiguienteOrden() throws Exception {
		// settings of the terminal (BDPrefs): keep the last course, show the reference on a line of its own
		ajustesDelTerminal().putBoolean(app.getString(R.string.key_modo_ultimo_orden), true)
				.putString(app.getString(R.string.key_referencia_visible_v2), app.getString(R.string.key_ref_mostrar_nueva_linea)).commit();
		// The next course starts at 1, so the change-course option below is expected to move it to
		// 2.
		OrderLan.SIGUIENTE_ORDEN_PLATO = 1;
		Comanda comanda = comanda();
		anadir(comanda, "1", "COCA");

		TextView comensales = comanda.findViewById(R.id.comanda_tv_comensales);
		comensales.performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE, "4");
		assertEquals(comanda.getString(R.string.comens) + ": 4", comensales.getText().toString());

		TextView referencia = comanda.findViewById(R.id.comanda_tv_ticket_ref);
		assertEquals(android.view.View.VISIBLE, referencia.getVisibility());
		referencia.performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE, "Cumpleaños");
		assertEquals("Cumpleaños", ((TextView) comanda.findViewById(R.id.comanda_tv_ticket_ref_linea)).getText().toString());

		// the customer button of the header; the customer Hotel Sol has a 5 % discount
		((ViewGroup) comanda.findViewById(R.id.comanda_layout_total_cli)).getChildAt(0).performClick();
		// Idling the looper opens the customer dialog before its search field is filled; the list
		// is then polled until the search leaves one match.
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog clientes = ((DialogFragment) comanda.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog();
		((EditText) clientes.findViewById(R.id.cliente_et_cliente)).setText("Hotel");
		ListView lista = clientes.findViewById(R.id.cliente_lv_clientes);
		esperar(() -> lista.getChildCount() == 1);
		lista.performItemClick(lista.getChildAt(0), 0, lista.getItemIdAtPosition(0));
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertEquals(2, comanda.Ticket.getCliente().getCliente_());
		// COCA at 2.20 less the customer's 5 % is 2.09.
		assertEquals("2.09", total(comanda));

		opcion(comanda, "ord_boton_cambiar_orden");
		assertEquals(String.format(comanda.getString(R.string.ord_), 2), ((TextView) comanda.findViewById(R.id.comanda_tv_siguiente_orden)).getText().toString());
		anadir(comanda, "2", "ENSALADA");
		// The ENSALADA line added after changing course takes course 2.
		assertEquals("2", columna(comanda, 1, R.id.item_linea_ticket_tv_orden));
	}
}
