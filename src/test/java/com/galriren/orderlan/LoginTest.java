/*
 * Drives the login path through the app's screens under Robolectric: login() and entrar pick a
 * company database and show its waiters in Empleados, identificarse tries a password, and
 * turno/abrirTurno carry on to a shift and Comanda. The assertions read the static state that
 * these steps leave on OrderLan: bd, Vendedor, haySesion and Turno.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.datasources.DSBaseDatos;
import org.junit.Test;

/** Choose the company database, log in, open a shift: Login, Empleados, SeleccionarTurno. */
public class LoginTest extends Flujo {

	@Test
	public void eligeLaBaseDeDatosYCargaSusCamareros() throws Exception {
		Empleados empleados = entrar(login());
		assertEquals("Restaurante La Plaza", OrderLan.bd);
		assertTrue(new DSBaseDatos().getBasesDatosAlmacenadas().contains(OrderLan.bd));
		// Three child views in the waiters' layout are expected for the chosen database.
		assertEquals(3, ((ViewGroup) empleados.findViewById(R.id.empleados_layout_camareros)).getChildCount());
	}

	@Test
	public void entraConSuContrasenaYNoConOtra() throws Exception {
		Login login = login();
		Empleados empleados = entrar(login);
		identificarse(empleados, 0, "mala");
		assertEquals("Usuario o contraseña incorrectas", textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// A wrong password leaves Empleados with RESULT_CANCELED and no session, and the same
		// Login is then reused for the right one.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empleados).getResultCode());
		assertFalse(OrderLan.haySesion());

		assertEquals(Activity.RESULT_OK, identificarse(entrar(login), 0, "1234"));
		assertEquals("ana", OrderLan.Vendedor.getLogin());
		assertTrue(OrderLan.haySesion());
	}

	@Test
	public void abreUnTurnoYLlegaALaComanda() throws Exception {
		Comanda comanda = abrirTurno(turno(0, "1234"));
		assertNotNull(OrderLan.Turno);
		assertNotNull(comanda.Ticket);
	}
}
