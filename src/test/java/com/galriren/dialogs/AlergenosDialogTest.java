package com.galriren.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.galriren.Flujo;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** J38 article card: a long press on an article, or the line menu's "ficha", shows its data, allergens and tariffs. */
public class AlergenosDialogTest extends Flujo {

	@Before
	public void dialogosDeUnaAppNueva() {
		ReflectionHelpers.setStaticField(AvisoDialog.class, "dialog", null);
		ReflectionHelpers.setStaticField(AlergenosDialog.class, "dialog", null);
		ReflectionHelpers.setStaticField(ContextMenuDialog.class, "dialog", null);
	}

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

	private static View ficha(Comanda comanda) {
		shadowOf(Looper.getMainLooper()).idle();
		AlergenosDialog d = (AlergenosDialog) comanda.getSupportFragmentManager().findFragmentByTag("Dialog");
		return d.getDialog().getWindow().getDecorView();
	}

	private static String texto(View ficha, int id) {
		return ((TextView) ficha.findViewById(id)).getText().toString();
	}

	@Test
	public void laPulsacionLargaEnUnArticuloMuestraSuFicha() throws Exception {
		Comanda comanda = enComanda();
		conTag(comanda.findViewById(R.id.comanda_contenedor_grupos), "2").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		conTag(comanda.findViewById(R.id.comanda_contenedor_articulos), "SOPA").performLongClick();
		View ficha = ficha(comanda);
		assertEquals("SOPA", texto(ficha, R.id.articulo_tv_codigo));
		assertEquals("Sopa castellana", texto(ficha, R.id.articulo_tv_nombre));
		assertEquals("COC - Cocina", texto(ficha, R.id.articulo_tv_familia));
		assertEquals("PLA - Platos", texto(ficha, R.id.articulo_tv_subfamilia));
		assertEquals(2, ((ViewGroup) ficha.findViewById(R.id.flowlayout_alergenos)).getChildCount());
		assertEquals(View.GONE, ficha.findViewById(R.id.articulo_tv_no_alergenos).getVisibility());
		TableRow tarifa1 = (TableRow) ((TableLayout) ficha.findViewById(R.id.articulo_tl_tarifas)).getChildAt(0);
		assertEquals("6.00", ((TextView) tarifa1.getChildAt(1)).getText().toString());
	}

	@Test
	public void laFichaDeUnaLineaSinAlergenosLoDice() throws Exception {
		Comanda comanda = enComanda();
		conTag(comanda.findViewById(R.id.comanda_contenedor_grupos), "1").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		conTag(comanda.findViewById(R.id.comanda_contenedor_articulos), "COCA").performClick();
		esperar(() -> comanda.Ticket.getLineas().size() > 0);
		ListView lv = comanda.findViewById(R.id.comanda_lv_lineas_ticket);
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		ContextMenuDialog menu = (ContextMenuDialog) comanda.getSupportFragmentManager().findFragmentByTag("Dialog");
		List<MenuItem> opciones = ReflectionHelpers.getField(menu, "mListaOpciones");
		int k = 0;
		for (MenuItem item : opciones) {
			if (item.getItemId() == R.id.menu_linea_comanda_ficha) break;
			if (item.isVisible()) k++;
		}
		((ViewGroup) menu.getDialog().findViewById(R.id.flowlayout_opciones)).getChildAt(k).performClick();
		View ficha = ficha(comanda);
		assertEquals("Coca-Cola", texto(ficha, R.id.articulo_tv_nombre));
		assertEquals(View.VISIBLE, ficha.findViewById(R.id.articulo_tv_no_alergenos).getVisibility());
		assertEquals(View.GONE, ficha.findViewById(R.id.flowlayout_alergenos).getVisibility());
		// Tariffs 1 and 2 (2.20 and 2.50); no third.
		assertEquals(2, ((TableLayout) ficha.findViewById(R.id.articulo_tl_tarifas)).getChildCount());
	}
}
