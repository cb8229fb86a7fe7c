/*
 * Both tests open the article card for one article, by two different routes, and read its views
 * through the ficha helper. The first long-presses the SOPA button in group "2". The second adds
 * COCA and picks the card option on the first ticket line. They then check the header texts,
 * whether the allergen flow layout or its empty notice is shown, and the tariff table rows.
 */
package com.galriren.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.galriren.Flujo;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;
import org.junit.Test;

/** Article card: a long press on an article, or the line menu's "ficha", shows its data, allergens and tariffs. */
public class AlergenosDialogTest extends Flujo {

	/**
	 * Gets the card's views from the dialog window's decor view. An AlergenosDialog must already
	 * be shown under tag "Dialog"; if not, findFragmentByTag returns null and the next call throws
	 * NullPointerException.
	 */
	private static View ficha(Comanda comanda) {
		// Fragment transactions commit asynchronously, so the main looper is drained first;
		// otherwise the dialog fragment may not be added yet when it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlergenosDialog d = (AlergenosDialog) comanda.getSupportFragmentManager().findFragmentByTag("Dialog");
		return d.getDialog().getWindow().getDecorView();
	}

	@Test
	public void laPulsacionLargaEnUnArticuloMuestraSuFicha() throws Exception {
		Comanda comanda = comanda();
		tocar(comanda, R.id.comanda_contenedor_grupos, "2");
		boton(comanda.findViewById(R.id.comanda_contenedor_articulos), "SOPA").performLongClick();
		View ficha = ficha(comanda);
		assertEquals("SOPA", texto(ficha, R.id.articulo_tv_codigo));
		assertEquals("Sopa castellana", texto(ficha, R.id.articulo_tv_nombre));
		assertEquals("COC - Cocina", texto(ficha, R.id.articulo_tv_familia));
		assertEquals("PLA - Platos", texto(ficha, R.id.articulo_tv_subfamilia));
		// SOPA shows two allergen views, so the "no allergens" notice below must be hidden.
		assertEquals(2, ((ViewGroup) ficha.findViewById(R.id.flowlayout_alergenos)).getChildCount());
		assertEquals(View.GONE, ficha.findViewById(R.id.articulo_tv_no_alergenos).getVisibility());
		// Row 0 of the table is tariff 1, and column 1 holds its price formatted with two
		// decimals.
		TableRow tarifa1 = (TableRow) ((TableLayout) ficha.findViewById(R.id.articulo_tl_tarifas)).getChildAt(0);
		assertEquals("6.00", ((TextView) tarifa1.getChildAt(1)).getText().toString());
	}

	@Test
	public void laFichaDeUnaLineaSinAlergenosLoDice() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "1", "COCA");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_ficha);
		View ficha = ficha(comanda);
		assertEquals("Coca-Cola", texto(ficha, R.id.articulo_tv_nombre));
		// With no allergens the notice is shown and the flow layout hidden, the reverse of the
		// SOPA case.
		assertEquals(View.VISIBLE, ficha.findViewById(R.id.articulo_tv_no_alergenos).getVisibility());
		assertEquals(View.GONE, ficha.findViewById(R.id.flowlayout_alergenos).getVisibility());
		// Tariffs 1 and 2 (2.20 and 2.50); no third.
		assertEquals(2, ((TableLayout) ficha.findViewById(R.id.articulo_tl_tarifas)).getChildCount());
	}
}
