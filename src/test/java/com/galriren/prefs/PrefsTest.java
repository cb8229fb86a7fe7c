/*
 * Tests the server connection settings and the terminal settings through their preference screens.
 * fila finds a row by key or class, and escribir taps that row and types into either the platform
 * EditTextPreference dialog or the app's own dialog. escanear drives the QR button through
 * ScanActivity, whose camera image is the PNG that codigoQR writes and points a system property
 * at. The @After method clears that property and resets the static OrderLan.iSegundosBloqueo, so
 * neither carries into a later test.
 */
package com.galriren.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import com.galriren.Arranque;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TConexion;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.Login;
import com.galriren.orderlan.R;
import com.galriren.utils.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The server connection (ConfigPrefs, QRCapturePreference, ScanActivity) and the terminal preferences (BDPrefs). */
public class PrefsTest extends Flujo {

	@After
	public void sinCamara() {
		System.clearProperty("orderlan.camera.image");
		// One test has the app apply 30 here, and without this reset the next test would start
		// with it.
		OrderLan.iSegundosBloqueo = 0;
	}

	/** A port where nothing listens. */
	private static int puertoCerrado() throws Exception {
		// Binding port 0 lets the system pick a free port, and closing the socket on return leaves
		// that port with no listener.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The row of the preference with the given key (or class) on the screen. */
	private static int fila(PreferenceActivity prefs, Object buscada) {
		// Idles first so the preference list adapter is filled before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter adaptador = prefs.getListView().getAdapter();
		for (int i = 0; i < adaptador.getCount(); i++) {
			Preference p = (Preference) adaptador.getItem(i);
			// Checks both a key match and a class match, so buscada can be a String key or a Class
			// such as QRCapturePreference.class, and the first matching row is returned.
			if (buscada.equals(p.getKey()) || buscada.equals(p.getClass())) return i;
		}
		throw new AssertionError("no está la preferencia " + buscada);
	}

	/** The user taps the preference, types the text in the app's EditTextPreference dialog and presses OK. */
	private static void escribir(PreferenceActivity prefs, String key, String texto) {
		ListView lista = prefs.getListView();
		int i = fila(prefs, key);
		// The row's view is built from the adapter and passed to performItemClick, which makes the
		// list open that preference's dialog.
		lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Handles two dialogs: the platform EditTextPreference has its own EditText and positive
		// button, while the app's dialog has pref_et_dato and pref_bt_ok.
		if (prefs.findPreference(key) instanceof android.preference.EditTextPreference) {
			// The platform's dialog (the port's number field)
			((android.preference.EditTextPreference) prefs.findPreference(key)).getEditText().setText(texto);
			dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return;
		}
		((EditText) dialogo.findViewById(R.id.pref_et_dato)).setText(texto);
		dialogo.findViewById(R.id.pref_bt_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ConfigPrefs → QRCapturePreference's button → ScanActivity (the camera) → result 94 back in ConfigPrefs. */
	private static void escanear(ConfigPrefs config) throws Exception {
		ListView lista = config.getListView();
		// The row view is built from the adapter instead of being found on screen, and the QR
		// button inside it is clicked.
		View fila = lista.getAdapter().getView(fila(config, QRCapturePreference.class), null, lista);
		fila.findViewById(R.id.pref_iv_button).performClick();
		ShadowActivity.IntentForResult peticion = shadowOf(config).getNextStartedActivityForResult();
		assertEquals(OrderLan.REQUEST_CODE_QRCODE_RECONECTAR, peticion.requestCode);
		ScanActivity scan = abrir(ScanActivity.class, peticion.intent);
		Arranque.fotograma(scan);
		// ConfigPrefs gets the scanner's result code and intent through receiveResult, the same
		// path a real result would take.
		shadowOf(config).receiveResult(peticion.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
	}

	/** A photo of a QR code with the text given, held in front of the camera. */
	private static void codigoQR(String texto) throws Exception {
		// Encodes the text as a 240 by 240 QR matrix and paints it pixel by pixel into an RGB
		// image, black for set modules and white for the rest.
		BitMatrix m = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage imagen = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++) imagen.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
		// The PNG is a temporary file deleted when the JVM exits, and its path stays in the
		// property until sinCamara clears it.
		File png = File.createTempFile("codigo", ".png");
		png.deleteOnExit();
		ImageIO.write(imagen, "png", png);
		System.setProperty("orderlan.camera.image", png.getPath());
	}

	/** The descriptions of the connections Login lists once its load has ended. */
	private static String conexiones(Login login) throws InterruptedException {
		Spinner sp = login.findViewById(R.id.login_sp_conexiones);
		// Login's load ends either with connections in the spinner or with an error dialog, so the
		// wait stops on either, and null means the list stayed empty.
		esperar(() -> sp.getCount() > 0 || textoDialogo() != null);
		return sp.getCount() == 0 ? null : ((TConexion) sp.getItemAtPosition(0)).getDescripcion();
	}

	private static String servidor() {
		return OrderLan.systemPrefs.getString("host_orderlan_server", "") + ":" + OrderLan.systemPrefs.getString("port_orderlan_server", "");
	}

	@Test
	public void conectaAlServidorEscritoEnLaConfiguracion() throws Exception {
		int cerrado = puertoCerrado();
		OrderLan.systemPrefs.edit().putString("host_orderlan_server", "127.0.0.2").putString("port_orderlan_server", String.valueOf(cerrado)).commit();
		// The controller is kept so Login can be paused, stopped and restarted by hand around the
		// settings screen.
		ActivityController<Login> controlador = Robolectric.buildActivity(Login.class, new Intent(app, Login.class)).setup();
		Login login = controlador.get();
		assertNull(conexiones(login));
		assertEquals(login.getString(R.string.comprobar_datos_conexion, "127.0.0.2", String.valueOf(cerrado)), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);

		login.findViewById(R.id.login_bt_configuracion).performClick();
		// Login is paused and stopped before ConfigPrefs opens, as it would be when another screen
		// covers it.
		controlador.pause().stop();
		ConfigPrefs config = abrir(ConfigPrefs.class, siguienteActividad());
		escribir(config, "host_orderlan_server", "127.0.0.1");
		escribir(config, "port_orderlan_server", String.valueOf(servidor.getPort()));
		assertEquals("127.0.0.1", config.findPreference("host_orderlan_server").getSummary());
		config.finish();
		// Restarting and resuming Login is expected to make it read the new host and port and list
		// the server's database.
		controlador.restart().resume();

		assertEquals("Restaurante La Plaza", conexiones(login));
		assertEquals("127.0.0.1:" + servidor.getPort(), servidor());
		EditText puerto = ((android.preference.EditTextPreference) config.findPreference("port_orderlan_server")).getEditText();
		// Masking with TYPE_MASK_CLASS keeps only the input class, so flags such as signed or
		// decimal do not affect the check that the port field is numeric.
		assertEquals(InputType.TYPE_CLASS_NUMBER, puerto.getInputType() & InputType.TYPE_MASK_CLASS);

		// Back to the closed port: the error, and the earlier server's databases are no longer listed
		OrderLan.systemPrefs.edit().putString("port_orderlan_server", String.valueOf(cerrado)).commit();
		// The full restart cycle again makes Login reload from the port that was just written.
		controlador.pause().stop().restart().resume();
		esperar(() -> textoDialogo() != null);
		assertEquals(0, ((Spinner) login.findViewById(R.id.login_sp_conexiones)).getCount());
	}

	@Test
	public void leeElServidorDeUnCodigoQR() throws Exception {
		// Port 1 is set beforehand, so the host-only scan can be seen to keep it.
		OrderLan.systemPrefs.edit().putString("host_orderlan_server", "127.0.0.2").putString("port_orderlan_server", "1").commit();
		ConfigPrefs config = abrir(ConfigPrefs.class, new Intent(app, ConfigPrefs.class));

		// No code in front of the camera: nothing changes.
		escanear(config);
		assertEquals("127.0.0.2:1", servidor());

		// A code with the host alone keeps the port.
		codigoQR("127.0.0.1");
		escanear(config);
		assertEquals("127.0.0.1:1", servidor());

		// The code has spaces around host:port, and the assertions expect them dropped and both
		// parts stored.
		codigoQR(" 127.0.0.1:" + servidor.getPort() + " ");
		escanear(config);
		assertEquals("127.0.0.1:" + servidor.getPort(), servidor());
		assertEquals(String.valueOf(servidor.getPort()), config.findPreference("port_orderlan_server").getSummary());
		// A fresh Login lists the server's database, which shows that the scanned address is the
		// one used.
		assertEquals("Restaurante La Plaza", conexiones(abrir(Login.class, new Intent(app, Login.class))));
	}

	/** The waiter chooses the bar option "config" in Comanda; returns the request it started, if any. */
	private ShadowActivity.IntentForResult configuracion(Comanda comanda, String pass) throws InterruptedException {
		// Clears earlier starts, so the returned request, or null, comes from this option alone.
		shadowOf(comanda).clearNextStartedActivities();
		opcion(comanda, "ord_boton_config");
		// A null pass means no password dialog is pressed, as with the first waiter's shift.
		if (pass != null) pulsar(DialogInterface.BUTTON_POSITIVE, pass);
		return shadowOf(comanda).getNextStartedActivityForResult();
	}

	@Test
	public void elTerminalAplicaLoQueSeCambiaEnSuConfiguracion() throws Exception {
		Comanda comanda = abrirTurno(turno(0, "1234"));
		ShadowActivity.IntentForResult peticion = configuracion(comanda, null);
		assertEquals(OrderLan.REQUEST_CODE_CONFIGURACION, peticion.requestCode);
		BDPrefs prefs = abrir(BDPrefs.class, peticion.intent);
		String key = app.getString(R.string.key_segundos_bloqueo);
		escribir(prefs, key, "30");
		prefs.finish();
		// The BDPrefs result reaches Comanda through receiveResult, and after idling the new value
		// must be both stored and applied to OrderLan.iSegundosBloqueo.
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The preferences file is named after OrderLan.bd, the chosen database.
		assertEquals("30", app.getSharedPreferences(OrderLan.bd, 0).getString(key, ""));
		assertEquals(30, OrderLan.iSegundosBloqueo);
	}

	@Test
	public void sinPermisoPideLaContrasenaDeAdministrador() throws Exception {
		Comanda comanda = abrirTurno(turno(1, "luis"));
		// The second waiter's own password is refused: no activity starts and a dialog says why.
		assertNull(configuracion(comanda, "1234"));
		assertEquals(app.getString(R.string.configuracion_solo_administrador), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);

		BDPrefs prefs = abrir(BDPrefs.class, configuracion(comanda, "OrderLanAdmin").intent);
		// The lock takes 0 or 10 to 60 seconds: 5 is refused and the dialog stays open.
		String key = app.getString(R.string.key_segundos_bloqueo);
		escribir(prefs, key, "5");
		// A dialog still showing means 5 was not accepted, and the stored value stays empty until
		// 60 is written.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("", OrderLan.bdPrefs.getString(key, ""));
		escribir(prefs, key, "60");
		assertEquals("60", OrderLan.bdPrefs.getString(key, ""));
	}

	@Test
	public void pideLosPermisosBluetoothEnUnaSolaPeticion() throws Exception {
		Comanda comanda = abrirTurno(turno(0, "1234"));
		configuracion(comanda, null);
		// Both Bluetooth permissions must come in one request and in this order, which the last
		// requested permission shows.
		assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN),
				Arrays.asList(shadowOf(comanda).getLastRequestedPermission().requestedPermissions));
	}
}
