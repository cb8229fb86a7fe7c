/*
 * Each test reaches a help legend through a chain of activities started for a result. A Comanda
 * option starts a list activity, and the test builds it from the captured intent. It then clicks
 * that activity's help menu item and builds AyudaDialog from the next captured intent. The legend
 * text is read as a Spanned so that its ImageSpan icons can be counted, and the first test also
 * checks icon size and closing by touch.
 */
package com.galriren.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.LocalizadoresBotones;
import com.galriren.orderlan.R;
import com.galriren.orderlan.TicketsAparcados;
import org.junit.Test;

/** Help legends: the help menu of Localizadores and TicketsAparcados opens AyudaDialog with its legend. */
public class AyudaDialogTest extends Flujo {

	@Test
	public void laLeyendaDeLosLocalizadoresConSusIconos() throws Exception {
		Comanda comanda = comanda();
		// Selection mode "2" is stored before the option runs, and commit() writes it
		// synchronously. The intent Comanda starts next is then opened as LocalizadoresBotones.
		OrderLan.bdPrefs.edit().putString(app.getString(R.string.key_modo_seleccion_localizadores), "2").commit();
		opcion(comanda, "ord_boton_localizador");
		// getNextStartedActivityForResult removes the recorded request from the shadow's queue, so
		// each call sees the next one.
		LocalizadoresBotones botones = abrir(LocalizadoresBotones.class, shadowOf(comanda).getNextStartedActivityForResult().intent);
		shadowOf(botones).clickMenuItem(R.id.localizadores_menu_ayuda);
		AyudaDialog ayuda = abrir(AyudaDialog.class, shadowOf(botones).getNextStartedActivityForResult().intent);
		assertEquals("Leyenda de localizadores", ((TextView) ayuda.findViewById(R.id.popup_ayuda_titulo)).getText().toString());
		Spanned texto = (Spanned) ((TextView) ayuda.findViewById(R.id.popup_ayuda_texto)).getText();
		assertTrue(texto.toString().contains("Ticket bloqueado por otro terminal"));
		// Each legend line has its icon, 40 px wide as its <img src="name#40"> asks.
		ImageSpan[] iconos = texto.getSpans(0, texto.length(), ImageSpan.class);
		// The localizadores legend has five icons, one for each line carrying an img tag.
		assertEquals(5, iconos.length);
		// Each icon's drawable bounds are 40 wide, the size requested after '#' in its source.
		for (ImageSpan icono : iconos) assertEquals(40, icono.getDrawable().getBounds().width());
		// A touch closes it.
		ayuda.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(ayuda.isFinishing());
	}

	@Test
	public void laLeyendaDeLosTicketsAparcados() throws Exception {
		Comanda comanda = comanda();
		opcion(comanda, "ord_boton_buscar_aparcado");
		// The intent is kept in a local before use because popping it a second time would return
		// the next request or null.
		Intent intent = shadowOf(comanda).getNextStartedActivityForResult().intent;
		TicketsAparcados aparcados = abrir(TicketsAparcados.class, intent);
		shadowOf(aparcados).clickMenuItem(R.id.tickets_aparcados_menu_ayuda);
		AyudaDialog ayuda = abrir(AyudaDialog.class, shadowOf(aparcados).getNextStartedActivityForResult().intent);
		assertEquals("Leyenda de tickets aparcados", ((TextView) ayuda.findViewById(R.id.popup_ayuda_titulo)).getText().toString());
		Spanned texto = (Spanned) ((TextView) ayuda.findViewById(R.id.popup_ayuda_texto)).getText();
		assertTrue(texto.toString().contains("Comanda finalizada"));
		// The parked-tickets legend has six icons, one more than the localizadores legend.
		assertEquals(6, texto.getSpans(0, texto.length(), ImageSpan.class).length);
	}
}
