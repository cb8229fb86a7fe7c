/*
 * Tests offline mode: the terminal's settings turn it on, with table B1 as default, before Flujo's
 * steps bring a waiter to Comanda, where articles are added only locally. Parking, or choosing to
 * charge, must first synchronise those lines with the server, which then prices them. Offline mode
 * and the pending action are static app state, so they are reset after each test.
 */
package com.galriren.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;
import com.lanronia.javaandroid.TJSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Offline work: lines built in Comanda, then SincronizarComanda with the action's request code. */
public class SincronizarTest extends Flujo {

	@After
	public void conectado() {
		OrderLan.MODO_DESCONECTADO = false;
		OrderLan.ULTIMA_ACCION = 0;
	}

	/** A waiter at Comanda in offline mode, on table B1, with the articles given added (locally). */
	private Comanda desconectado(String... articulos) throws Exception {
		ajustesDelTerminal().putBoolean(app.getString(R.string.key_modo_desconectado), true)
				.putString(app.getString(R.string.key_localizador_defecto), "B1").commit();
		Comanda comanda = comanda();
		for (String a : articulos) anadir(comanda, "1", a);
		return comanda;
	}

	@Test
	public void aparcaSincronizandoLasLineasLocales() throws Exception {
		Comanda comanda = desconectado("AGUA", "COCA");
		// Lines added offline have no price yet; 0 here shows that nothing has reached the server
		// so far.
		assertEquals(0.0, comanda.Ticket.getLineas().get(0).getPrecio(), 0);
		opcion(comanda, "ord_boton_aparcar");
		// The ticket empties only after synchronising and parking have finished.
		esperar(() -> comanda.Ticket.getLineas().isEmpty());
		TJSONArray aparcados = aparcados();
		assertEquals(1, aparcados.size());
		assertEquals(2, aparcados.getJSONObject(0).getJSONArray("D").size());
		// The parked total comes from server prices: AGUA 1.5 plus COCA makes 3.7.
		assertEquals(3.7, aparcados.getJSONObject(0).getDouble("s"), 0.001);
	}

	@Test
	public void alSincronizarSigueLaAccionPendiente() throws Exception {
		// Drains requests from earlier screens, so the next one read is the one that charging
		// starts.
		Comanda comanda = desconectado("AGUA");
		while (shadowOf(comanda).getNextStartedActivityForResult() != null);
		opcion(comanda, "ord_boton_cobrar");
		esperar(() -> shadowOf(comanda).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult cobrar = shadowOf(comanda).getNextStartedActivityForResult();
		assertEquals(OrderLan.REQUEST_CODE_COBRAR, cobrar.requestCode);
		// Once the charge screen is requested, no action is left pending.
		assertEquals(0, OrderLan.ULTIMA_ACCION);
		assertEquals(1.5, comanda.Ticket.getLineas().get(0).getPrecio(), 0);
	}
}
