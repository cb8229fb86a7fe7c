/*
 * Charges a one-line ticket, then opens Documentos from Comanda's bar and Documento from its list,
 * checking the listed number, title and total. The same Documento intent is opened again under
 * tablet qualifiers to check that its line list gets a height and one row in both sizes.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Documents: the ticket charged through Cobrar is listed in Documentos and shown in Documento. */
public class DocumentosTest extends FlujoTicket {

	@Test
	public void consultaElTicketCobrado() throws Exception {
		ajustesDelTerminal().putString(app.getString(R.string.key_localizador_defecto), "B1").commit();
		Comanda comanda = comanda();
		anadir(comanda, "1", "AGUA");
		while (shadowOf(comanda).getNextStartedActivityForResult() != null);
		Cobrar cobrar = cobrar(comanda, "ord_boton_cobrar");
		((LinearLayout) cobrar.findViewById(R.id.cobrar_botonera)).getChildAt(1).performClick();
		volver(comanda, cobrar);

		opcion(comanda, "ord_boton_consulta_docs");
		Documentos documentos = abrir(Documentos.class, siguienteActividad());
		ListView lista = documentos.findViewById(R.id.documentos_lv_documentos);
		esperar(() -> lista.getAdapter() != null);
		assertEquals(1, lista.getAdapter().getCount());
		// The charged ticket is the only document, and its number appears again in Documento's
		// title.
		assertEquals("0001/0000001", ((TextView) lista.getChildAt(0).findViewById(R.id.item_documento_tv_numero)).getText().toString());
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		Intent intent = siguienteActividad();
		Documento documento = abrir(Documento.class, intent);
		TextView total = documento.findViewById(R.id.documento_tv_total);
		esperar(() -> total.getText().length() > 0);
		assertEquals("Ticket nº 0001/0000001", ((TextView) documento.findViewById(R.id.documento_tv_titulo)).getText().toString());
		assertEquals("Total: 1.50 €", total.getText().toString());
		// Its lines take the height left over, on a phone (Robolectric's default size) and on a tablet
		ListView lineas = documento.findViewById(R.id.documento_lv_lineas_ticket);
		assertTrue(lineas.getHeight() > 0 && lineas.getChildCount() == 1);
		// Reopening with the same intent after switching qualifiers lays Documento out at tablet
		// size.
		RuntimeEnvironment.setQualifiers("w600dp-h1024dp");
		ListView enTableta = abrir(Documento.class, intent).findViewById(R.id.documento_lv_lineas_ticket);
		esperar(() -> enTableta.getAdapter() != null);
		assertTrue(enTableta.getHeight() > 0 && enTableta.getChildCount() == 1);
	}
}
