/*
 * Each test reaches Comanda, starts UDPListenerService through escuchando, sends one message with
 * enviar and polls for its effect. Before each test Environment's data directory is redirected to
 * a temp tree in which data/<package> links to the app's data directory. After each test the
 * service is destroyed and the saved directory is restored, so later tests see the original value.
 * One test checks a configuration upload through a toast and notification 400. The other checks a
 * restore that writes a shared-preferences XML map into bdPrefs.
 */
package com.galriren.ocm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Server push over UDP: UDPListenerService (port 18083) turns the back office's messages into the app's actions. */
public class UDPListenerServiceTest extends Flujo {
	/**
	 * Stays null unless escuchando ran, which lets the teardown skip destroy.
	 */
	private ServiceController<UDPListenerService> servicio;
	/**
	 * The value of Environment.getDataDirectory() before redirection, put back in teardown.
	 */
	private File dataDispositivo;

	@Before
	public void dispositivo() throws Exception {
		// On a device /data/data/<package> is the app's data folder, where the app finds its settings file.
		dataDispositivo = Environment.getDataDirectory();
		// The layout built is <tmp>/data/<package>, a symbolic link to the app's data directory.
		File data = Files.createTempDirectory("data").toFile();
		new File(data, "data").mkdir();
		Files.createSymbolicLink(new File(data, "data/" + app.getPackageName()).toPath(), app.getDataDir().toPath());
		// DIR_ANDROID_DATA is a private static field, so it is set through reflection.
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
	}

	@After
	public void pararServicio() {
		// The service is stopped before the directory is restored.
		if (servicio != null) servicio.destroy();
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDispositivo);
	}

	/** Ana at Comanda, with the listener running as Login started it. */
	private Comanda escuchando() throws Exception {
		Comanda comanda = comanda();
		// startCommand(0, 1) passes flags 0 and start id 1.
		servicio = Robolectric.buildService(UDPListenerService.class, OrderLan.IntentUDPListener).create().startCommand(0, 1);
		// Gives the listener time to start before any message is sent.
		Thread.sleep(300);
		return comanda;
	}

	@Test
	public void subeLaConfiguracionCuandoElServicioLaPide() throws Exception {
		escuchando();
		enviar("MSG_DOWNLOAD_CONFIG");
		// Polls until the toast matches; the assertion that follows repeats the check so a timeout
		// reports the actual toast.
		esperar(() -> "Configuración enviada correctamente.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Configuración enviada correctamente.", ShadowToast.getTextOfLatestToast());
		NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// "android.textLines" is the key behind Notification.EXTRA_TEXT_LINES.
		assertEquals("Solicitada configuración para almacenar en el servicio", shadowOf(avisos).getNotification(400).extras.getCharSequenceArray("android.textLines")[0].toString());
	}

	@Test
	public void restauraLaConfiguracionQueEnviaElServicio() throws Exception {
		escuchando();
		String clave = app.getString(R.string.key_opciones_solo_admin);
		// The payload after '|' is a preferences map with one boolean, one string and one int
		// entry, each read back with its own getter.
		enviar("MSG_UPDATE_CONFIG|<?xml version='1.0' encoding='utf-8' standalone='yes' ?><map><boolean name=\"" + clave
				+ "\" value=\"true\" /><string name=\"key_robot_salon\">2</string><int name=\"key_salon_defecto\" value=\"2\" /></map>");
		// The boolean is polled because the restore happens after the message arrives; the other
		// two values are checked once it is set.
		esperar(() -> OrderLan.bdPrefs.getBoolean(clave, false));
		assertTrue(OrderLan.bdPrefs.getBoolean(clave, false));
		assertEquals("2", OrderLan.bdPrefs.getString("key_robot_salon", ""));
		assertEquals(2, OrderLan.bdPrefs.getInt("key_salon_defecto", -1));
	}
}
