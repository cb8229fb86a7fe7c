/*
 * Runs Splash against a local HTTP server from servidorLicencias, started before and stopped after
 * each test, and reads the licence text that Splash writes into splash_tv_licencia. comprobar
 * waits for the splash buttons and then lets three seconds of main-looper time pass. registrar
 * fills the four codes of the registration dialog and presses OK. Both tests end with no activity
 * started and LanUpdates.comprobarHuella returning -2.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.lanupdates.LanUpdates;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import licencias.ServidorLicencias;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Start, licence check, register device: Splash and RegisterDeviceDialog against the licence stand-in. */
public class SplashTest extends Flujo {
	/**
	 * Started fresh before each test, so one test can stop it early without touching the next.
	 */
	private HttpServer licencias;

	@Before
	public void iniciarLicencias() throws Exception {
		licencias = servidorLicencias();
	}

	@After
	public void pararLicencias() {
		licencias.stop(0);
	}

	private String licencia(Splash splash) {
		return ((TextView) splash.findViewById(R.id.splash_tv_licencia)).getText().toString();
	}

	/** The licence text once the check has ended, after the splash time has passed. */
	private String comprobar(Splash splash) throws InterruptedException {
		esperar(() -> splash.findViewById(R.id.splash_ll_botonera_splash).isShown());
		// Idling three seconds after the buttons show lets any step queued for after the splash
		// time run, so an activity it starts would show up in the assertions that follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return licencia(splash);
	}

	/** The waiter's registration: the register button, the four codes in RegisterDeviceDialog, Aceptar. */
	private void registrar(Splash splash, String... codigos) {
		splash.findViewById(R.id.splash_bt_registrar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is looked up by the fragment tag FRAG_REGISTER only after idling, because
		// showing a DialogFragment is committed when the main looper runs.
		AlertDialog dialogo = (AlertDialog) ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("FRAG_REGISTER")).getDialog();
		int[] campos = {R.id.popup_registro_et_cliente, R.id.popup_registro_et_contrato, R.id.popup_registro_et_bundle, R.id.popup_registro_et_detalle};
		// codigos must hold at least four values, one for each field in this order: cliente,
		// contrato, bundle, detalle.
		for (int i = 0; i < campos.length; i++) ((EditText) dialogo.findViewById(campos[i])).setText(codigos[i]);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void elServidorRechazaLaLicenciaYElRegistro() throws Exception {
		Splash splash = abrir(Splash.class, new Intent(app, Splash.class));
		assertEquals(ServidorLicencias.RECHAZO, comprobar(splash));
		assertNull(shadowOf(app).peekNextStartedActivity());

		// Records each text the licence view takes during registration, so the test can check it
		// shows the registering message and then the rejection, with nothing in between.
		List<String> textos = new ArrayList<>();
		((TextView) splash.findViewById(R.id.splash_tv_licencia)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				textos.add(s.toString());
			}
		});
		registrar(splash, "12", "345", "6", "7");
		assertEquals(ServidorLicencias.RECHAZO, comprobar(splash));
		assertEquals(Arrays.asList(splash.getString(R.string.registrando_dispositivo), ServidorLicencias.RECHAZO), textos);
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(-2, LanUpdates.comprobarHuella(app, OrderLan.systemPrefs));
	}

	@Test
	public void ningunArranqueNiAjustePasaLaComprobacion() throws Exception {
		// Without network the stored (never confirmed) fingerprint is checked: no licence.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		// A null active network makes the check run offline, and the NetworkInfo saved just above
		// is put back before the next step.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(app.getString(R.string.sinlicencia), comprobar(abrir(Splash.class, new Intent(app, Splash.class))));
		assertNull(shadowOf(app).peekNextStartedActivity());

		// A licence URL where nothing answers: the connection error, and no licence either.
		shadowOf(cm).setActiveNetworkInfo(red);
		// Stopping the server here leaves the licence URL with nothing answering.
		licencias.stop(0);
		Splash splash = abrir(Splash.class, new Intent(app, Splash.class));
		assertTrue(comprobar(splash).startsWith("Error comunicando con el servidor de licencias"));

		// Codes that are not numbers send nothing.
		registrar(splash, "x", "345", "6", "7");
		// Idling covers the splash delay as well, so an activity started after the failed
		// registration would be caught below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(licencia(splash).startsWith("Error comunicando con el servidor de licencias"));
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(-2, LanUpdates.comprobarHuella(app, OrderLan.systemPrefs));
	}
}
