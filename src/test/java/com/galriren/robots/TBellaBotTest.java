/*
 * Tests robot delivery against a local NubeRobot server. conRobot stores the robot settings in the
 * database preferences before Comanda opens, localizadores opens the table-buttons screen, and
 * menuMesa long-presses a table and reads the menu's item list by reflection. The tests send the
 * robot to a table, queue tray deliveries, and check that the robot items are hidden without a
 * connection. They also feed delivery notices straight into OrderLan.mBellaBot to move its current
 * location. Each test stops the server in finally, and the @After method clears the static robot
 * fields so the next test starts without a robot.
 */
package com.galriren.robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.fragment.app.DialogFragment;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.FlujoTicket;
import com.galriren.orderlan.LocalizadoresBotones;
import com.galriren.orderlan.LocalizadoresTexto;
import com.galriren.orderlan.R;
import com.galriren.orderlan.SeleccionarTurno;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import robots.NubeRobot;

/** Robot delivery: a table's menu in the Localizadores screen sends the robot through its cloud (stand-in NubeRobot). */
public class TBellaBotTest extends FlujoTicket {

	@After
	public void sinRobot() {
		OrderLan.bRobotActivado = false;
		OrderLan.mBellaBot = null;
	}

	/** Ana at Comanda with the robot of the cloud given set up for the Comedor (salon 1), based at the Barra. */
	private Comanda conRobot(NubeRobot nube, String clave) throws Exception {
		SeleccionarTurno turno = turno(0, "1234");
		// The values are committed before comanda(turno) so that Comanda starts with the robot
		// enabled, salon 1 and Barra as the base.
		OrderLan.bdPrefs.edit().putBoolean(app.getString(R.string.key_activar_robot), true)
				.putString(app.getString(R.string.key_tipo_robot), app.getString(R.string.key_robot_bellabot))
				.putString(app.getString(R.string.key_robot_url_conexion), nube.getUrl())
				.putString(app.getString(R.string.key_robot_deviceid), "tablet-1")
				.putString(app.getString(R.string.key_robot_key), clave)
				.putString(app.getString(R.string.key_robot_salon), "1")
				.putString(app.getString(R.string.key_robot_localizador_base), "Barra")
				.putString(app.getString(R.string.key_modo_seleccion_localizadores), "2").commit();
		return comanda(turno);
	}

	private LocalizadoresBotones localizadores(Comanda comanda) throws Exception {
		opcion(comanda, "ord_boton_localizador");
		// The option starts LocalizadoresBotones for a result, and the test opens that screen from
		// the recorded intent.
		return abrir(LocalizadoresBotones.class, shadowOf(comanda).getNextStartedActivityForResult().intent);
	}

	/** Long press on the table at position i of the Comedor (Barra, Mesa 1, Mesa 2...): its icon menu. */
	private static List<MenuItem> menuMesa(LocalizadoresBotones botones, int i) throws Exception {
		ViewGroup salon = botones.findViewById(R.id.localizadores_vp_salon);
		esperar(() -> salon.getChildCount() > 0);
		((ViewGroup) ((ViewGroup) salon.getChildAt(0)).getChildAt(0)).getChildAt(i).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The items come from the private field mListaOpciones of the fragment tagged Dialog, not
		// from views on screen.
		return ReflectionHelpers.getField(botones.getSupportFragmentManager().findFragmentByTag("Dialog"), "mListaOpciones");
	}

	@Test
	public void enviaElRobotALaMesaYLaEntregaPorBandejas() throws Exception {
		NubeRobot nube = NubeRobot.iniciar(0, "R1", "Barra", "Mesa 1", "Mesa 2");
		try {
			Comanda comanda = conRobot(nube, "secreto");
			// The connection is made after Comanda opens, so the test waits for bConectado before
			// checking the notification URL, which points back to the local test server.
			esperar(() -> OrderLan.mBellaBot.bConectado);
			assertEquals("http://127.0.0.1:" + servidor.getPort() + "/datasnap/rest/TOrderLanServerMethods/NotificacionBellabot/", nube.getUrlNotificaciones());
			LocalizadoresBotones botones = localizadores(comanda);

			// Position 2 is Mesa 2, and the send option must make exactly one cloud call, naming
			// that table.
			menuMesa(botones, 2);
			opcionMenu(botones, R.id.menu_localizadores_enviar_robot);
			esperar(() -> !nube.getLlamadas().isEmpty());
			assertEquals(Arrays.asList("Mesa 2"), nube.getLlamadas());

			menuMesa(botones, 1);
			opcionMenu(botones, R.id.menu_localizadores_anadir_entrega_robot);
			DialogFragment lista = (DialogFragment) botones.getSupportFragmentManager().findFragmentByTag("Dialog");
			// The delivery dialog lists Mesa 1 first, on tray 1.
			TLocalizador bandeja = (TLocalizador) ((ListView) lista.getDialog().findViewById(R.id.popup_lista_entrega_lv_localizadores)).getItemAtPosition(0);
			assertEquals("Mesa 1", bandeja.getDescripcion());
			assertEquals(1, bandeja.getBandeja());
			lista.getDialog().findViewById(R.id.popup_bt_iniciar).performClick();
			esperar(() -> !nube.getEntregas().isEmpty());
			// One delivery carries four tray slots, and only the first names a table while the
			// rest are empty strings.
			assertEquals(Arrays.asList(Arrays.asList("Mesa 1", "", "", "")), nube.getEntregas());
			esperar(() -> !OrderLan.mBellaBot.hayEntregasPendientes());
			assertFalse(OrderLan.mBellaBot.hayEntregasPendientes());

			// The same from the list of tables: Mesa 2 on a tray, and the list sends it
			LocalizadoresTexto texto = mesas(comanda);
			((ListView) texto.findViewById(R.id.localizadores_lv_listaclientes)).getChildAt(2).performLongClick();
			shadowOf(Looper.getMainLooper()).idle();
			opcionMenu(texto, R.id.menu_localizadores_anadir_entrega_robot);
			((DialogFragment) texto.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog().findViewById(R.id.popup_bt_iniciar).performClick();
			esperar(() -> nube.getEntregas().size() > 1);
			assertEquals(Arrays.asList("Mesa 2", "", "", ""), nube.getEntregas().get(1));
		} finally {
			nube.parar();
		}
	}

	@Test
	public void sinConexionConLaNubeLaMesaNoOfreceElRobot() throws Exception {
		NubeRobot nube = NubeRobot.iniciar(0, "R1", "Barra", "Mesa 1", "Mesa 2");
		try {
			// The cloud refuses a device without its secret: the app stays unconnected and says so.
			Comanda comanda = conRobot(nube, "");
			NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification 300 is polled until its text shows the connection error, because
			// connecting runs after Comanda opens.
			esperar(() -> shadowOf(avisos).getNotification(300) != null
					&& "Error conectando con BellaBot".equals(shadowOf(avisos).getNotification(300).extras.getString("android.text")));
			assertEquals("Error conectando con BellaBot", shadowOf(avisos).getNotification(300).extras.getString("android.text"));
			assertFalse(OrderLan.mBellaBot.bConectado);
			// With no connection, both robot items must be hidden, while the plain select item
			// stays visible.
			for (MenuItem item : menuMesa(localizadores(comanda), 2)) {
				if (item.getItemId() == R.id.menu_localizadores_enviar_robot || item.getItemId() == R.id.menu_localizadores_anadir_entrega_robot)
					assertFalse(item.getTitle().toString(), item.isVisible());
				if (item.getItemId() == R.id.menu_localizadores_seleccionar) assertTrue(item.isVisible());
			}
		} finally {
			nube.parar();
		}
	}

	@Test
	public void elAvisoDeEntregaSituaAlRobotYAlCompletarlaVuelveASuBase() throws Exception {
		NubeRobot nube = NubeRobot.iniciar(0, "R1", "Barra", "Mesa 1", "Mesa 2");
		try {
			conRobot(nube, "secreto");
			esperar(() -> OrderLan.mBellaBot.bConectado);
			// Three trays: Mesa 1 and Mesa 2 each take a status placeholder and the third is
			// empty, and format fills the device id first, then the two statuses.
			String bandejas = "{\"destinations\":[{\"destination\":\"Mesa 1\",\"status\":\"%s\"}]},{\"destinations\":[{\"destination\":\"Mesa 2\",\"status\":\"%s\"}]},{\"destinations\":[]}";
			String aviso = "{\"deviceId\":\"%s\",\"msgType\":\"notifyDeliveryTask\",\"data\":{\"trays\":[" + bandejas + "]}}";
			// Mesa 1 Arrived with Mesa 2 waiting puts the robot at Mesa 1.
			OrderLan.mBellaBot.notificacionRecibida(String.format(aviso, "tablet-1", "Arrived", "Await"));
			assertEquals("Mesa 1", OrderLan.mBellaBot.getUbicacionActual().getDescripcion());
			// A notice for another device is not this robot's.
			OrderLan.mBellaBot.notificacionRecibida(String.format(aviso, "otra", "Complete", "Arrived"));
			assertEquals("Mesa 1", OrderLan.mBellaBot.getUbicacionActual().getDescripcion());
			// Mesa 1 Complete with Mesa 2 OnTheWay moves the current location to Mesa 2.
			OrderLan.mBellaBot.notificacionRecibida(String.format(aviso, "tablet-1", "Complete", "OnTheWay"));
			assertEquals("Mesa 2", OrderLan.mBellaBot.getUbicacionActual().getDescripcion());
			// Once both trays are Complete, the robot is back at its base, Barra.
			OrderLan.mBellaBot.notificacionRecibida(String.format(aviso, "tablet-1", "Complete", "Complete"));
			assertEquals("Barra", OrderLan.mBellaBot.getUbicacionActual().getDescripcion());
		} finally {
			nube.parar();
		}
	}
}
