package com.galriren.lanupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import licencias.ServidorLicencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanUpdatesTest {

	@Test
	public void rechazaUnDispositivoNoRegistrado() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences("system", 0);

		// Never confirmed: Splash denies (-2) and the fingerprint counts as expired (14 or more).
		assertEquals(-2, LanUpdates.comprobarHuella(context, prefs));
		assertTrue(LanUpdates.comprobarCaducidadHuella(prefs) >= 14);

		HttpServer servidor = ServidorLicencias.start(0);
		try {
			prefs.edit().putString("url_servidor_licencias", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/").commit();
			assertEquals(ServidorLicencias.RECHAZO, LanUpdates.registrarDispositivo(context, "ORDA", "9.2.3.0.0.0", 12, 345, 6, 7, prefs));
			assertEquals(ServidorLicencias.RECHAZO, LanUpdates.actualizarHuellaContrato("ORDA", "9.2.3", prefs));
			assertFalse(LanUpdates.actualizarVersionContrato("ORDA", "9.2.3", prefs));
			assertNull(LanUpdates.ultimaVersionDisponible("ORDA", prefs));
		} finally {
			servidor.stop(0);
		}

		// The refusal leaves the device unregistered.
		assertEquals(-2, LanUpdates.comprobarHuella(context, prefs));
		assertTrue(LanUpdates.comprobarCaducidadHuella(prefs) >= 14);
	}
}
