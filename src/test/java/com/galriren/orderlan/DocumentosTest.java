package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.galriren.Flujo;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** J26 documents: the ticket charged through Cobrar is listed in Documentos and shown in Documento. */
public class DocumentosTest extends Flujo {

	/** A view under raiz whose plain tag is the code given (group and article buttons). */
	public static View conTag(View raiz, String codigo) {
		if (codigo.equals(String.valueOf(raiz.getTag())) && raiz.hasOnClickListeners()) return raiz;
		if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				View v = conTag(((ViewGroup) raiz).getChildAt(i), codigo);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** J10: the waiter taps the article's button (its group is on screen) and the line is added. */
	public static void anadir(Comanda comanda, String articulo) throws InterruptedException {
		int lineas = comanda.Ticket.getLineas().size();
		conTag(comanda.getWindow().getDecorView(), articulo).performClick();
		esperar(() -> comanda.Ticket.getLineas().size() > lineas);
	}

	@Test
	public void consultaElTicketCobrado() throws Exception {
		app.getSharedPreferences("Restaurante La Plaza", Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.key_localizador_defecto), "B1").commit();
		Comanda comanda = comanda();
		anadir(comanda, "AGUA");
		while (shadowOf(comanda).getNextStartedActivityForResult() != null);
		opcion(comanda, "ord_boton_cobrar");
		ShadowActivity.IntentForResult peticion = shadowOf(comanda).getNextStartedActivityForResult();
		Cobrar cobrar = abrir(Cobrar.class, peticion.intent);
		LinearLayout botonera = cobrar.findViewById(R.id.cobrar_botonera);
		botonera.getChildAt(1).performClick();
		esperar(cobrar::isFinishing);
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(cobrar).getResultCode(), shadowOf(cobrar).getResultIntent());

		opcion(comanda, "ord_boton_consulta_docs");
		Documentos documentos = abrir(Documentos.class, siguienteActividad());
		ListView lista = documentos.findViewById(R.id.documentos_lv_documentos);
		esperar(() -> lista.getAdapter() != null);
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("0001/0000001", ((TextView) lista.getChildAt(0).findViewById(R.id.item_documento_tv_numero)).getText().toString());
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		Documento documento = abrir(Documento.class, siguienteActividad());
		TextView total = documento.findViewById(R.id.documento_tv_total);
		esperar(() -> total.getText().length() > 0);
		assertEquals("Ticket nº 0001/0000001", ((TextView) documento.findViewById(R.id.documento_tv_titulo)).getText().toString());
		assertEquals("Total: 1.50 €", total.getText().toString());
	}
}
