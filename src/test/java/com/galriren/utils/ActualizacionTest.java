package com.galriren.utils;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.Login;
import com.galriren.orderlan.R;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

/** Self-update check at Login: the licence server (stand-in) offers no version, so none is announced. */
public class ActualizacionTest extends Flujo {

	@Test
	public void sinVersionDelServidorDeLicenciasNoAnunciaNinguna() throws Exception {
		HttpServer licencias = servidorLicencias();
		try {
			OrderLan.VersionServicio = null;
			Login login = login();
			esperar(() -> OrderLan.VersionServicio != null);
			// The service's version comes from GetDatosConexion (datos.json: 3.5.0.0).
			assertEquals("3.5.0.0", OrderLan.VersionServicio.toLongString());
			esperar(() -> false);
			assertEquals("Versión " + OrderLan.version, ((TextView) login.findViewById(R.id.login_tv_estado)).getText().toString());
		} finally {
			licencias.stop(0);
		}
	}
}
