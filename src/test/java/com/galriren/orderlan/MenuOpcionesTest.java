/*
 * Checks the options menu round trip. Comanda starts MenuOpciones for a result, the chosen button
 * finishes that menu, and its result code and intent are handed back to Comanda through
 * receiveResult before Comanda's next start is read. A second test turns on the admin-only
 * preference and checks two cases: a waiter's password is refused with a dialog, while the admin
 * password lets MenuOpciones start.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Options menu: the bar's "opciones" opens MenuOpciones, whose choice Comanda carries out. */
public class MenuOpcionesTest extends Flujo {

	@Test
	public void laOpcionElegidaLaHaceLaComanda() throws Exception {
		Comanda comanda = comanda();
		boton(comanda.getWindow().getDecorView(), "ord_boton_opciones").performClick();
		ShadowActivity.IntentForResult peticion = shadowOf(comanda).getNextStartedActivityForResult();
		assertEquals(OrderLan.REQUEST_CODE_MENU_OPCIONES, peticion.requestCode);
		MenuOpciones menu = abrir(MenuOpciones.class, peticion.intent);
		boton(menu.getWindow().getDecorView(), "ord_boton_buscar_aparcado").performClick();
		assertTrue(menu.isFinishing());
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		// The test polls until Comanda has recorded a started activity, because reading the queue
		// straight after receiveResult could find it empty.
		esperar(() -> shadowOf(comanda).peekNextStartedActivity() != null);
		assertEquals(TicketsAparcados.class.getName(), shadowOf(comanda).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void soloElAdministradorAbreLasOpciones() throws Exception {
		Comanda comanda = comanda();
		OrderLan.bdPrefs.edit().putBoolean(app.getString(R.string.key_opciones_solo_admin), true).commit();
		// Clears what Comanda started earlier, so the null check below sees only what this button
		// press starts.
		shadowOf(comanda).clearNextStartedActivities();
		boton(comanda.getWindow().getDecorView(), "ord_boton_opciones").performClick();
		// With the admin-only preference set, the button asks for a password, and the waiter's own
		// password is expected to be refused.
		pulsar(DialogInterface.BUTTON_POSITIVE, "1234");
		assertEquals(app.getString(R.string.opciones_solo_administrador), textoDialogo());
		assertNull(shadowOf(comanda).getNextStartedActivityForResult());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);

		boton(comanda.getWindow().getDecorView(), "ord_boton_opciones").performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE, "OrderLanAdmin");
		assertEquals(MenuOpciones.class.getName(), shadowOf(comanda).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
