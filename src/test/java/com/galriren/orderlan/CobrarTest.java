/*
 * Drives the Cobrar screen from a Comanda ticket and checks what it shows and the T document it
 * leaves. Each test builds a ticket with the inherited helpers, opens Cobrar, acts on its fields
 * or buttons, then calls volver so Comanda gets the result before documentos is read. The last
 * entry of the T array is taken as the document just charged.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.DialogFragment;
import com.galriren.Dispositivo;
import com.galriren.clases.OrderLan;
import com.galriren.dialogs.ReservasHoteLanDialog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Charge a ticket, charge to a hotel room; the rules of payment totals, change and document numbers. */
public class CobrarTest extends FlujoTicket {

	@Test
	public void cobraEnEfectivoYDaElCambio() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		anadir(comanda, "1", "AGUA");
		Cobrar cobrar = cobrar(comanda, "ord_boton_cobrar");
		// Two AGUA at 1.50 make 3.00, so tendering 5 leaves 2.00 change and nothing pending.
		assertEquals("3.00", texto(cobrar, R.id.cobrar_et_total));
		((EditText) cobrar.findViewById(R.id.cobrar_et_contado)).setText("5");
		assertEquals("2.00", texto(cobrar, R.id.cobrar_et_cambio));
		assertEquals("0.00", texto(cobrar, R.id.cobrar_et_pendiente));
		botonCobrar(cobrar, 1).performClick();
		volver(comanda, cobrar);

		assertEquals(0, comanda.Ticket.getLineas().size());
		JSONArray tickets = documentos("T");
		JSONObject doc = tickets.getJSONObject(tickets.length() - 1);
		assertEquals(5.0, doc.getDouble("F"), 0);
		assertEquals(2.0, doc.getDouble("J"), 0);
	}

	@Test
	public void cargaLaCuentaAUnaHabitacionDelHotel() throws Exception {
		Comanda comanda = comanda();
		// With the hotel preference on, child 0 of the button bar is expected to open
		// ReservasHoteLanDialog, which the wait below checks.
		OrderLan.setBooleanPref(OrderLan.bdPrefs, app.getString(R.string.key_hotelan_activado), true);
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		Cobrar cobrar = cobrar(comanda, "ord_boton_cobrar");
		((ViewGroup) cobrar.findViewById(R.id.cobrar_botonera)).getChildAt(0).performClick();
		// The dialog and then its reservation rows are polled for before the first reservation is
		// clicked.
		esperar(() -> cobrar.getSupportFragmentManager().findFragmentByTag("Dialog") instanceof ReservasHoteLanDialog);
		ListView reservas = ((DialogFragment) cobrar.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog()
				.findViewById(R.id.popup_reservas_hotelan_lv_lineas);
		esperar(() -> reservas.getChildCount() > 0);
		reservas.performItemClick(reservas.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(textoDialogo().contains("Habitación: 101"));
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertEquals(app.getString(R.string.desea_imprimir), textoDialogo());
		pulsar(DialogInterface.BUTTON_NEGATIVE, null);
		volver(comanda, cobrar);

		JSONArray tickets = documentos("T");
		assertEquals("101", tickets.getJSONObject(tickets.length() - 1).getString("hab"));
	}

	@Test
	public void noCobraMientrasQuedeImportePendiente() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		anadir(comanda, "1", "AGUA");
		Cobrar cobrar = cobrar(comanda, "ord_boton_cobrar");
		((EditText) cobrar.findViewById(R.id.cobrar_et_contado)).setText("1");
		((EditText) cobrar.findViewById(R.id.cobrar_et_tarjeta)).setText("1");
		// Worked case: total 3.00, 1 in cash plus 1 by card leaves 1.00 pending and no change.
		assertEquals("1.00", texto(cobrar, R.id.cobrar_et_pendiente));
		assertEquals("0.00", texto(cobrar, R.id.cobrar_et_cambio));
		botonCobrar(cobrar, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.error_importe_pendiente), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertFalse(cobrar.isFinishing());

		((EditText) cobrar.findViewById(R.id.cobrar_et_bonif)).setText("1");
		// A bonus of 1 lowers the amount to pay to 2.00, so the 1 + 1 already typed now leaves
		// nothing pending and the charge goes through.
		assertEquals("2.00", texto(cobrar, R.id.cobrar_et_a_pagar));
		assertEquals("0.00", texto(cobrar, R.id.cobrar_et_pendiente));
		botonCobrar(cobrar, 1).performClick();
		volver(comanda, cobrar);

		JSONArray tickets = documentos("T");
		JSONObject doc = tickets.getJSONObject(tickets.length() - 1);
		// Each of the three amounts typed is stored as 1.0, and with no change given the document
		// has no J key.
		assertEquals(1.0, doc.getDouble("F"), 0);
		assertEquals(1.0, doc.getDouble("H"), 0);
		assertEquals(1.0, doc.getDouble("N"), 0);
		assertFalse(doc.has("J"));
	}

	/** An express charge on a device with a customer display (Rockchip): the display shows this ticket's total and change. */
	@Test
	public void elCobroExpressMuestraSuTotalYSuCambioEnElVisor() throws Exception {
		Comanda comanda = comanda();
		OrderLan.setBooleanPref(OrderLan.bdPrefs, app.getString(R.string.key_impresora_integrada), true);
		// Reporting a ROCKCHIP rk3288 device lets the connect option set up
		// OrderLan.ImpresionRockchip; its connected flag is awaited before charging.
		Dispositivo.marcaYModelo("ROCKCHIP", "rk3288");
		opcion(comanda, "ord_boton_conectar_impresora");
		esperar(() -> OrderLan.ImpresionRockchip != null && OrderLan.ImpresionRockchip.conectado);
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		ShadowLog.clear();
		volver(comanda, cobrar(comanda, "ord_boton_cobrar_express"));

		List<String> visor = new ArrayList<>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SerialHelper")) {
			// Display writes are logged under SerialHelper; adding 5, the length of " txt ", keeps
			// only the text after that marker.
			if (l.msg.contains(" txt ")) visor.add(l.msg.substring(l.msg.indexOf(" txt ") + 5));
		}
		assertEquals(List.of("OrderLan", "Total: 1,50 Eur.", "Total: 1,50 Eur.", "Cambio: 0,00 Eur."), visor.subList(0, 4));
	}

	@Test
	public void elCobroConservaElNumeroQueElServidorDioAlImprimir() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		opcion(comanda, "ord_boton_imprimir_cuenta");
		// Printing the bill sets a definitive number; once it is non-zero it is kept and compared
		// with the charged document's key a.
		esperar(() -> comanda.Ticket.getNumero_def() != 0);
		int numeroCuenta = comanda.Ticket.getNumero_def();
		volver(comanda, cobrar(comanda, "ord_boton_cobrar_express"));

		JSONArray tickets = documentos("T");
		JSONObject cuenta = tickets.getJSONObject(tickets.length() - 1);
		assertEquals("M1", cuenta.getString("g"));
		assertEquals(1, cuenta.getInt("c"));
		assertEquals(numeroCuenta, cuenta.getInt("a"));
	}
}
