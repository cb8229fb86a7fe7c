/*
 * Tests that printing from Comanda writes the expected text into the file used by the Bluetooth
 * printer, and that a charge prints as a simplified invoice with its number. conImpresora prepares
 * most of the tests: it downloads the formats, writes the printer settings through
 * impresoraBluetooth, then connects from the bar and waits until the printer reports connected.
 * Each test then adds lines, picks a bar option, waits for the output file to fill and reads it
 * back as ISO-8859-1 text. The test without a connection skips that step and follows the fallback
 * of printing at the server.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import com.galriren.clases.OrderLan;
import java.io.File;
import java.util.Date;
import org.json.JSONArray;
import org.junit.Test;

/** Print the bill; the printed charge (simplified invoice) on the local printer. */
public class ImprimirTest extends FlujoTicket {

	/** A waiter at Comanda with the formats installed and the Bluetooth printer of the settings connected from the bar. */
	Comanda conImpresora(File salida) throws Exception {
		Comanda comanda = comanda();
		descargarFormatos(comanda);
		impresoraBluetooth(salida);
		// The connection is requested only after impresoraBluetooth has set the output file and
		// the printer preferences.
		opcion(comanda, "ord_boton_conectar_impresora");
		esperar(() -> OrderLan.ImpresionBTStd != null && OrderLan.ImpresionBTStd.conectado);
		return comanda;
	}

	@Test
	public void imprimeLaCuentaEnLaImpresoraBluetooth() throws Exception {
		File salida = File.createTempFile("impresora", ".txt");
		Comanda comanda = conImpresora(salida);
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		anadir(comanda, "1", "CAFE");
		opcion(comanda, "ord_boton_imprimir_cuenta");
		// Printing finishes asynchronously, so the test polls until the output file has content
		// before reading it.
		esperar(() -> salida.length() > 0);

		String impreso = leer(salida);
		assertTrue(impreso, impreso.contains("Restaurante La Plaza\nCUENTA\nMesa: Mesa 1\n"));
		// Each printed block ends its line: the waiter's line and the first detail line stand apart.
		assertTrue(impreso, impreso.matches("(?s).*\nCamarero: [^\n]+\n1  Agua mineral .*"));
		assertTrue(impreso, impreso.contains("1  Agua mineral            1.50\n1  Cafe solo               1.30"));
		// 1.50 for the water plus 1.30 for the coffee gives 2.80.
		assertTrue(impreso, impreso.contains("TOTAL                      2.80"));
		assertTrue(comanda.Ticket.isImpreso_borrador());
	}

	@Test
	public void laCuentaConsolidadaSeImprimeComoFacturaSimplificadaConSuNumero() throws Exception {
		File salida = File.createTempFile("impresora", ".txt");
		Comanda comanda = conImpresora(salida);
		// Set after connecting but before printing, so this bill is consolidated; the header then
		// carries series 01 and the definitive number padded to five digits, for example 7 becomes
		// 01/00007.
		OrderLan.setBooleanPref(OrderLan.bdPrefs, app.getString(R.string.key_consolidar_al_imprimir), true);
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		opcion(comanda, "ord_boton_imprimir_cuenta");
		esperar(() -> salida.length() > 0);

		String impreso = leer(salida);
		assertTrue(impreso, impreso.contains(String.format("FACTURA SIMPLIFICADA 01/%05d\n%s", comanda.Ticket.getNumero_def(), OrderLan.dateFormat.format(new Date()))));
		assertTrue(impreso, impreso.contains("TOTAL                      1.50"));
	}

	@Test
	public void sinImpresoraConectadaOfreceImprimirEnElServidor() throws Exception {
		File salida = File.createTempFile("impresora", ".txt");
		Comanda comanda = comanda();
		descargarFormatos(comanda);
		impresoraBluetooth(salida);
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		opcion(comanda, "ord_boton_imprimir_cuenta");
		// With no printer connected, the bill option shows a dialog; the positive button accepts
		// printing at the server.
		assertEquals(app.getString(R.string.error_conexion_imp_bt_txt), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// A non-zero definitive number shows that the server has processed the bill.
		esperar(() -> comanda.Ticket.getNumero_def() != 0);

		// Nothing was written locally, since the printing went to the server.
		assertEquals(0, salida.length());
		assertTrue(comanda.Ticket.isImpreso_borrador());
		assertEquals(1, comanda.Ticket.getSerie_def());
		assertTrue(comanda.Ticket.getNumero_def() > 0);
	}

	@Test
	public void alCobrarImprimeLaFacturaSimplificadaConSuNumero() throws Exception {
		File salida = File.createTempFile("impresora", ".txt");
		Comanda comanda = conImpresora(salida);
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		anadir(comanda, "1", "AGUA");
		Cobrar cobrar = cobrar(comanda, "ord_boton_cobrar");
		((EditText) cobrar.findViewById(R.id.cobrar_et_contado)).setText("5");
		// Index 2 from the right is the print button, so the charge prints locally.
		botonCobrar(cobrar, 2).performClick();
		volver(comanda, cobrar);

		JSONArray tickets = documentos("T");
		// The last of today's tickets at the server is taken as this charge, and its "a" field as
		// its number.
		int numero = tickets.getJSONObject(tickets.length() - 1).getInt("a");
		String impreso = leer(salida);
		assertTrue(impreso, impreso.contains(String.format("FACTURA SIMPLIFICADA 01/%05d\n", numero)));
		// Two waters at 1.50 come to 3.00, and 5.00 handed over leaves 2.00 in change.
		assertTrue(impreso, impreso.contains("TOTAL                      3.00\nEntregado                  5.00\nCambio                     2.00"));
	}
}
