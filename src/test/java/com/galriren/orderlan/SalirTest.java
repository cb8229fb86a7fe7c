/*
 * Tests the exit option of Comanda. With an empty ticket, confirming the dialog starts Login,
 * finishes Comanda, stops UDPListenerService, clears the stored shift key and leaves
 * OrderLan.ServerMethods null. With a line on the ticket, a dialog blocks the exit and none of
 * these happen.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.ocm.UDPListenerService;
import org.junit.Test;

/** Exit: the bar's "salir" closes the waiter's session and goes back to Login. */
public class SalirTest extends Flujo {

	@Test
	public void cierraLaSesionYVuelveALogin() throws Exception {
		Comanda comanda = comanda();
		String keyTurno = app.getString(R.string.key_reconectar_turno);
		// A shift is stored before exit, so the empty string read after confirming shows that exit
		// cleared it.
		assertFalse(OrderLan.bdPrefs.getString(keyTurno, "").isEmpty());
		opcion(comanda, "ord_boton_salir");
		assertEquals(app.getString(R.string.texto_cerrar_sesion), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		Intent login = siguienteActividad();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue(comanda.isFinishing());
		assertEquals(UDPListenerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("", OrderLan.bdPrefs.getString(keyTurno, null));
		assertNull(OrderLan.ServerMethods);
	}

	@Test
	public void conLineasEnLaComandaNoSale() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "1", "COCA");
		opcion(comanda, "ord_boton_salir");
		assertEquals(app.getString(R.string.comanda_debe_estar_vacia), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertFalse(comanda.isFinishing());
		// Drains every started activity, so a Login start anywhere in the queue fails the test and
		// not only a Login in first place.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) assertNotEquals(Login.class.getName(), i.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStoppedService());
		// The ticket must still hold the one line added before the refused exit.
		assertEquals(1, comanda.Ticket.getLineas().size());
	}
}
