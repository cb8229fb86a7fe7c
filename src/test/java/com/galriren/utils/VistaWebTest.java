/*
 * Stores the reservation URL, API key, calendar id and start-screen choice in the terminal
 * settings, then opens Comanda's reservations option. It checks that VistaWeb titles itself and
 * loads a URL built from those values.
 */
package com.galriren.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.galriren.Flujo;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;
import org.junit.Test;

/** Web reservations: Comanda's option "reservas" opens the booking page built from the settings in VistaWeb. */
public class VistaWebTest extends Flujo {

	@Test
	public void abreLasReservasEnVistaWeb() throws Exception {
		// The values are committed before Comanda opens, so the option reads them.
		ajustesDelTerminal().putString(app.getString(R.string.key_mas_reservas_url), "http://reservas.example")
				.putString(app.getString(R.string.key_mas_reservas_api_key), "K1")
				.putString(app.getString(R.string.key_mas_reservas_api_calendar_id), "7")
				.putString(app.getString(R.string.key_mas_reservas_pantalla_inicial), app.getString(R.string.key_mas_reservas_diario)).commit();
		Comanda comanda = comanda();
		opcion(comanda, "ord_boton_reservas");
		Intent intent = siguienteActividad();
		VistaWeb web = abrir(VistaWeb.class, intent);
		assertEquals("Reservas", web.getTitle().toString());
		// The WebView is taken as the first child of the content view, so it must be the root of
		// the screen's layout.
		WebView vista = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// With the daily start screen, the key goes into the login query and the calendar id ends
		// the redirect path.
		assertEquals("http://reservas.example/login?api=K1&redirect=/dashboard/restaurant/7", shadowOf(vista).getLastLoadedUrl());
	}
}
