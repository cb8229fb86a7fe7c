package com.galriren.clases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import com.galriren.Flujo;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.Empleados;
import com.galriren.orderlan.R;
import com.lanronia.javaandroid.DBXException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Test;
import servidor.Servidor;

/** Session recovery: Excepciones logs in again with the stored credentials when the server forgets the session. */
public class ExcepcionesTest extends Flujo {
	private static final String DATOS = "stubs/servidor/datos.json";

	@After
	public void sinIntentos() {
		OrderLan.intentosAbrirSesion = 0;
	}

	private static int lineas(Comanda comanda) {
		return ((ListView) comanda.findViewById(R.id.comanda_lv_lineas_ticket)).getAdapter().getCount();
	}

	/** The server's answer to the session of this device, through the app's client: "" or its error. */
	private static String sesion() throws Exception {
		try {
			return OrderLan.ServerMethods.GetTicketsAparcadosJSON(OrderLan.getJSONLoginDevice(), "S", 1, "", "").error;
		} catch (DBXException e) {
			return e.getMessage();
		}
	}

	/** The server restarts on the same port (with the data file given) and forgets every session. */
	private static void reiniciar(String datos) throws Exception {
		int puerto = servidor.getPort();
		servidor.parar();
		servidor = Servidor.iniciar(puerto, datos);
	}

	@Test
	public void vuelveAEntrarYSigueConLaComanda() throws Exception {
		Comanda comanda = comanda();
		pulsarArticulo(comanda, "1", "COCA");
		esperar(() -> lineas(comanda) == 1);

		reiniciar(DATOS);
		assertTrue(sesion().contains("Invalid session id"));

		shadowOf(app).clearNextStartedActivities();
		pulsarArticulo(comanda, "1", "AGUA");
		Comanda nueva = abrir(Comanda.class, siguienteActividad());
		assertTrue(comanda.isFinishing());
		assertEquals("", sesion());
		assertEquals(1, lineas(nueva));

		// The tap that met the lost session is not replayed: the waiter taps again in the reopened Comanda.
		pulsarArticulo(nueva, "1", "AGUA");
		esperar(() -> lineas(nueva) == 2);
		assertEquals(2, lineas(nueva));
		assertEquals("AGUA", nueva.Ticket.getLineas().get(1).getArticulo_());
	}

	@Test
	public void conLaContrasenaCambiadaAvisaYLoIntentaDosVeces() throws Exception {
		Comanda comanda = comanda();
		// The notice of the screen before the download (no counter-sale customer yet) is closed.
		if (textoDialogo() != null) pulsar(DialogInterface.BUTTON_POSITIVE, null);
		shadowOf(app).clearNextStartedActivities();
		Path datos = Files.createTempFile("datos", ".json");
		Files.writeString(datos, Files.readString(Paths.get(DATOS)).replace("\"pass\": \"1234\"", "\"pass\": \"4321\""));
		reiniciar(datos.toString());
		try {
			for (int i = 0; i < 2; i++) {
				pulsarArticulo(comanda, "1", "AGUA");
				esperar(() -> textoDialogo() != null);
				assertEquals("Usuario o contraseña incorrectas", textoDialogo());
				pulsar(DialogInterface.BUTTON_POSITIVE, null);
			}
			pulsarArticulo(comanda, "1", "AGUA");
			esperar(() -> textoDialogo() != null);
			assertEquals("Invalid session id", textoDialogo());
			// Closing the notice asks for the waiter again (Empleados); the shift is not reopened.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) assertEquals(Empleados.class.getName(), i.getComponent().getClassName());
			assertEquals(0, lineas(comanda));
			assertTrue(sesion().contains("Invalid session id"));
		} finally {
			reiniciar(DATOS);
		}
	}
}
