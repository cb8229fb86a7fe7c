package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.ocm.UDPListenerService;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** J33 exit: the bar's "salir" closes the waiter's session and goes back to Login. */
public class SalirTest extends Flujo {

	@Before
	public void dialogosDeUnaAppNueva() {
		ReflectionHelpers.setStaticField(AvisoDialog.class, "dialog", null);
	}

	/** Ana at Comanda with the master data downloaded, having read the notice the first Comanda shows. */
	private Comanda enComanda() throws Exception {
		Comanda c = abrirTurno(turno(0, "1234"));
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		return actualizarDatos(c);
	}

	static View conTag(View raiz, String tag) {
		if (tag.equals(raiz.getTag()) && raiz.hasOnClickListeners()) return raiz;
		if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				View v = conTag(((ViewGroup) raiz).getChildAt(i), tag);
				if (v != null) return v;
			}
		}
		return null;
	}

	@Test
	public void cierraLaSesionYVuelveALogin() throws Exception {
		Comanda comanda = enComanda();
		String keyTurno = app.getString(R.string.key_reconectar_turno);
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
		Comanda comanda = enComanda();
		conTag(comanda.findViewById(R.id.comanda_contenedor_grupos), "1").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		conTag(comanda.findViewById(R.id.comanda_contenedor_articulos), "COCA").performClick();
		esperar(() -> comanda.Ticket.getLineas().size() > 0);
		opcion(comanda, "ord_boton_salir");
		assertEquals(app.getString(R.string.comanda_debe_estar_vacia), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertFalse(comanda.isFinishing());
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) assertNotEquals(Login.class.getName(), i.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStoppedService());
		assertEquals(1, comanda.Ticket.getLineas().size());
	}
}
