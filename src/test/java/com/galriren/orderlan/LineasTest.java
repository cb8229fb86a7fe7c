/*
 * Tests adding lines to a Comanda ticket through its screens: plain articles, a breakdown value, a
 * quick combination, menus with their dishes, and extras with per-group limits. Screens opened for
 * a result are built with abrir, and their result is handed back to Comanda with receiveResult.
 * The main looper is then idled so that Comanda applies the result. filas reads the rows by
 * building each one from the adapter, and pulsables with botonExtra find extras buttons by their
 * text. The last test builds a TTicket by hand and checks how calcular derives the total, the base
 * and the discount.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Add an article line, combined article, breakdown and menu, extras; the rules of line and ticket amounts. */
@Config(qualifiers = "w480dp-h800dp")
public class LineasTest extends Flujo {

	/** The rows of the ticket list as "article|quantity|price|total". */
	private static List<String> filas(Comanda comanda) {
		// Each row is built with getView and no recycled view, so rows outside the visible area
		// are read as well.
		ListView lista = comanda.findViewById(R.id.comanda_lv_lineas_ticket);
		List<String> filas = new ArrayList<>();
		for (int i = 0; i < lista.getCount(); i++) {
			View f = lista.getAdapter().getView(i, null, lista);
			filas.add(texto(f, R.id.item_linea_ticket_tv_articulo).trim() + "|" + texto(f, R.id.item_linea_ticket_tv_cantidad) + "|"
					+ texto(f, R.id.item_linea_ticket_tv_pvp) + "|" + texto(f, R.id.item_linea_ticket_tv_total));
		}
		return filas;
	}

	/** The clickable views under v, in screen order. */
	private static List<View> pulsables(View v, List<View> l) {
		// The walk is depth-first with the parent before its children, so the list follows the
		// order of the view tree.
		if (v.getVisibility() == View.VISIBLE && v.hasOnClickListeners()) l.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pulsables(((ViewGroup) v).getChildAt(i), l);
		}
		return l;
	}

	/** Taps the extra whose button text starts with the text given, once the extras panel shows it. */
	private static void extra(SeleccionExtras extras, String texto) throws Exception {
		// The panel fills after it opens, so the test waits for the button to appear and then
		// looks it up again to tap it.
		esperar(() -> botonExtra(extras, texto) != null);
		botonExtra(extras, texto).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View botonExtra(SeleccionExtras extras, String texto) {
		for (View v : pulsables(extras.findViewById(R.id.seleccion_extras_contenedor_extras), new ArrayList<>())) {
			// The match ignores case and is a prefix match; the first match in tree order wins.
			if (v instanceof TextView && ((TextView) v).getText().toString().toUpperCase().startsWith(texto.toUpperCase())) return v;
		}
		return null;
	}

	private static void aceptar(Activity a, int botonera) {
		((ViewGroup) a.findViewById(botonera)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** FILETE asks for its extras: SeleccionExtras, opened for its result. */
	private ShadowActivity.IntentForResult pedirExtrasFilete(Comanda comanda) throws Exception {
		while (shadowOf(comanda).getNextStartedActivityForResult() != null);
		pulsarArticulo(comanda, "2", "FILETE");
		ShadowActivity.IntentForResult peticion = shadowOf(comanda).getNextStartedActivityForResult();
		assertEquals(OrderLan.REQUEST_CODE_SELECCION_EXTRAS_LINEA_NORMAL, peticion.requestCode);
		return peticion;
	}

	@Test
	public void anadeLineasConSuPrecioYElTotal() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "1", "AGUA");
		// 2 units at 2.20 give 4.40, and 1.50 plus 4.40 gives the 5.90 total.
		anadir(comanda, "1", "COCA", "2");
		assertEquals(List.of("Agua mineral|1.00|1.50|1.50", "Coca-Cola|2.00|2.20|4.40"), filas(comanda));
		assertEquals("5.90", total(comanda));
		TextView cantidad = comanda.findViewById(R.id.comanda_et_cantidad);
		assertEquals("1", cantidad.getText().toString());
		// The quantity's plus button with the field emptied leaves it as it is
		cantidad.setText("");
		// The plus button leaves an empty quantity field empty instead of filling it.
		comanda.findViewById(R.id.comanda_iv_plus_cant).performClick();
		assertEquals("", cantidad.getText().toString());
	}

	@Test
	public void anadeDesgloseCombinadoYMenu() throws Exception {
		Comanda comanda = comanda();
		// Breakdown: CERVEZA shows its values, Jarra (value order 2) is chosen
		pulsarArticulo(comanda, "1", "CERVEZA");
		// The breakdown value is looked up by view id 2, the id its value order gives it.
		comanda.findViewById(R.id.comanda_contenedor_articulos).findViewById(2).performClick();
		esperar(() -> comanda.Ticket.getLineas().size() == 1);
		// Quick combination: GIN, then TONICA among its combinables
		tocar(comanda, R.id.comanda_contenedor_grupos, "1");
		// The quick-combination box must be ticked before GIN, so that TONICA is taken as its
		// combinable and the two form one line.
		comanda.findViewById(R.id.comanda_cb_combinado_rapido).performClick();
		tocar(comanda, R.id.comanda_contenedor_articulos, "GIN");
		tocar(comanda, R.id.comanda_contenedor_articulos, "TONICA");
		esperar(() -> comanda.Ticket.getLineas().size() == 2);
		// Menu: one dish of each group
		while (shadowOf(comanda).getNextStartedActivityForResult() != null);
		pulsarArticulo(comanda, "3", "MENU");
		ShadowActivity.IntentForResult peticion = shadowOf(comanda).getNextStartedActivityForResult();
		assertEquals(OrderLan.REQUEST_CODE_SELECCION_PLATOS_MENU, peticion.requestCode);
		// The list of the chosen dishes takes the height left over, on a tablet and on a phone (Robolectric's default size)
		RuntimeEnvironment.setQualifiers("w600dp-h1024dp");
		assertTrue(abrir(SeleccionarPlatosMenu.class, peticion.intent).findViewById(R.id.seleccion_platos_menu_lv_platos_sel).getHeight() > 0);
		RuntimeEnvironment.setQualifiers("w320dp-h470dp");
		SeleccionarPlatosMenu menu = abrir(SeleccionarPlatosMenu.class, peticion.intent);
		for (String[] plato : new String[][] {{"PRIMEROS", "SOPA"}, {"SEGUNDOS", "MERLUZA"}, {"POSTRE O CAFÉ", "FLAN"}}) {
			tocar(menu, R.id.seleccion_platos_menu_contenedor_grupos, plato[0]);
			tocar(menu, R.id.seleccion_platos_menu_contenedor_articulos, plato[1]);
		}
		ListView platos = menu.findViewById(R.id.seleccion_platos_menu_lv_platos_sel);
		assertTrue(platos.getHeight() > 0 && platos.getChildCount() > 0);
		aceptar(menu, R.id.seleccion_platos_menu_botonera);
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		// Six lines: the beer, the combination, the menu and its three dishes.
		esperar(() -> comanda.Ticket.getLineas().size() == 6);

		assertEquals(List.of("Cerveza Jarra|1.00|3.50|3.50", "Ginebra & Tónica|1.00|8.00|8.00", "Menú del día|1.00|14.50|14.50",
				"(Menu) Sopa castellana|1.00|0.00|", "(Menu) Merluza a la plancha|1.00|2.00|", "(Menu) Flan casero|1.00|0.00|"), filas(comanda));
		// 3.50 + 8.00 + 14.50 = 26.00; the 2.00 shown on the hake dish is not added to the total.
		assertEquals("26.00", total(comanda));
	}

	@Test
	@Config(qualifiers = "w600dp-h1024dp")
	public void anadeElFileteConSusExtras() throws Exception {
		Comanda comanda = comanda();
		ShadowActivity.IntentForResult peticion = pedirExtrasFilete(comanda);
		SeleccionExtras extras = abrir(SeleccionExtras.class, peticion.intent);
		extra(extras, "Al punto");
		extra(extras, "Patatas fritas");
		aceptar(extras, R.id.seleccion_extras_botonera);
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(extras).getResultCode(), shadowOf(extras).getResultIntent());
		// Three lines: the steak and one line for each extra.
		esperar(() -> comanda.Ticket.getLineas().size() == 3);

		assertEquals(List.of("Filete de ternera|1.00|16.50|16.50", "(Ext.) Al punto||0.00|", "(Ext.) Patatas fritas||2.50|"), filas(comanda));
		// The 2.50 of the chips extra is not part of the 16.50 total.
		assertEquals("16.50", total(comanda));

		// A fixed menu comes with its dishes. The steak, dragged down onto its last dish, joins it with its extras.
		menuInfantil(comanda);
		ListView lista = comanda.findViewById(R.id.comanda_lv_lineas_ticket);
		arrastrar(lista, 0, 5);
		assertEquals(List.of("INFANTIL>-1", "SOPA>0", "FLAN>0", "FILETE>0", ">3", "PATATAS>3"), asociadas(comanda));
		// Water, dragged up from below a second menu onto the first dish, joins the first menu; the second keeps its dishes
		menuInfantil(comanda);
		anadir(comanda, "1", "AGUA");
		arrastrar(lista, 9, 1);
		assertEquals(List.of("INFANTIL>-1", "AGUA>0", "SOPA>0", "FLAN>0", "FILETE>0", ">4", "PATATAS>4", "INFANTIL>-1", "SOPA>7", "FLAN>7"), asociadas(comanda));
	}

	/** The fixed children's menu, added with its dishes. */
	private static void menuInfantil(Comanda comanda) throws InterruptedException {
		// The line count is taken first, so the wait can expect exactly three more lines: the menu
		// and its two dishes.
		int lineas = comanda.Ticket.getLineas().size();
		pulsarArticulo(comanda, "3", "INFANTIL");
		ShadowActivity.IntentForResult platos = shadowOf(comanda).getNextStartedActivityForResult();
		SeleccionarPlatosMenu menu = abrir(SeleccionarPlatosMenu.class, platos.intent);
		// The fixed menu's screen returns its result without any taps, since its dishes come with
		// it.
		shadowOf(comanda).receiveResult(platos.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		esperar(() -> comanda.Ticket.getLineas().size() == lineas + 3);
	}

	/** Each line's article and the line it hangs from. */
	private static List<String> asociadas(Comanda comanda) {
		List<String> asociadas = new ArrayList<>();
		for (TLineaTicket l : comanda.Ticket.getLineas()) asociadas.add(l.getArticulo_() + ">" + l.getLinea_asociada());
		return asociadas;
	}

	/** The waiter drags line de onto line a. */
	private static void arrastrar(ListView lista, int de, int a) {
		// Scrolling to the target first makes sure its row is laid out; getChildAt then needs the
		// position minus the first visible one.
		lista.setSelection(a);
		shadowOf(Looper.getMainLooper()).idle();
		soltar(lista, lista.getItemAtPosition(de), lista.getChildAt(a - lista.getFirstVisiblePosition()));
	}

	@Test
	public void losExtrasGuardanElMinimoYElMaximoDeCadaGrupo() throws Exception {
		Comanda comanda = comanda();
		SeleccionExtras extras = abrir(SeleccionExtras.class, pedirExtrasFilete(comanda).intent);
		// "Punto de la carne" needs one: neither accepting nor moving to another group goes on without it
		esperar(() -> botonExtra(extras, "Poco hecho") != null);
		aceptar(extras, R.id.seleccion_extras_botonera);
		// The accept is refused while the required group has no extra chosen, so the screen stays
		// open.
		assertFalse(extras.isFinishing());
		assertEquals(extras.getString(R.string.numero_extras_algun_grupo_inferior), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// Moving to the garnish group is refused for the same reason, with its own message.
		tocar(extras, R.id.seleccion_extras_contenedor_grupos, "GUARN");
		assertEquals(extras.getString(R.string.numero_extras_grupo_inferior), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		// Its maximum (one) reached, the next group shows
		extra(extras, "Muy hecho");
		// "Guarnición" takes two at most
		extra(extras, "Pimientos asados");
		extra(extras, "Patatas fritas");
		// The second chips tap would be the third garnish extra, over the maximum of two, so it is
		// refused with a dialog.
		extra(extras, "Patatas fritas");
		assertEquals(extras.getString(R.string.numero_extras_grupo_superado), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		aceptar(extras, R.id.seleccion_extras_botonera);
		assertEquals(Activity.RESULT_OK, shadowOf(extras).getResultCode());
		// Only three extras come back: the refused third garnish is not kept.
		assertEquals("[Muy hecho, Pimientos asados, Patatas fritas]", shadowOf(extras).getResultIntent().getParcelableArrayListExtra("DATA_EXTRAS").toString());
	}

	@Test
	public void lasLineasNegativasPidenPermiso() throws Exception {
		Comanda comanda = comanda();
		// A lone "-" is -1 unit: ana may
		anadir(comanda, "1", "AGUA", "-");
		assertEquals(List.of("Agua mineral|-1.00|1.50|-1.50"), filas(comanda));
		assertEquals("-1.50", total(comanda));

		// luis may not
		opcion(comanda, "ord_boton_empleado");
		ShadowActivity.IntentForResult peticion = shadowOf(comanda).getNextStartedActivityForResult();
		Empleados empleados = abrir(Empleados.class, peticion.intent);
		// The employee at position 1 identifies at the Empleados screen; its result code is passed
		// back with no data.
		shadowOf(comanda).receiveResult(peticion.intent, identificarse(empleados, 1, "luis"), null);
		anadir(comanda, "1", "COCA", "-");
		assertEquals(comanda.getString(R.string.error_permiso_guardar_lineas_negativas), textoDialogo());
		// The negative line was refused, so only the first line remains.
		assertEquals(1, comanda.Ticket.getLineas().size());
	}

	@Test
	public void sinExistenciasPreguntaAntesDeAnadir() throws Exception {
		Comanda comanda = comanda();
		// 100 units exceed the stock, so a question is shown first; the negative answer adds
		// nothing.
		anadir(comanda, "1", "COCA", "100");
		assertTrue(textoDialogo().startsWith("No hay disponibilidad de Coca-Cola (quedan "));
		pulsar(DialogInterface.BUTTON_NEGATIVE, null);
		assertEquals(0, comanda.Ticket.getLineas().size());

		anadir(comanda, "1", "COCA", "100");
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		esperar(() -> comanda.Ticket.getLineas().size() == 1);
		// Accepted despite the stock: 100 × 2.20 = 220.00.
		assertEquals(List.of("Coca-Cola|100.00|2.20|220.00"), filas(comanda));
	}

	@Test
	public void elTotalSumaLasLineasConSuDescuentoYNoLosExtrasNiLosPlatosDeMenu() throws Exception {
		// comanda() is called only to set up the app state; the ticket below is built by hand.
		comanda();
		TTicket ticket = new TTicket();
		// Worked total: 3 × 2.0 = 6.0, and 2 × 5.5 = 11.0 less 50% gives 5.5. The extra (2.5) and
		// the menu dish (2.0) are left out, so the total is 11.5.
		ticket.getLineas().add(linea(3, 2.0, 10, false, false));
		TLineaTicket conDescuento = linea(2, 5.5, 10, false, false);
		conDescuento.setPor_dto(50);
		ticket.getLineas().add(conDescuento);
		ticket.getLineas().add(linea(1, 2.5, 10, true, false));
		ticket.getLineas().add(linea(1, 2.0, 10, false, true));
		// IVA_INC is a shared static setting, so its value is saved here and restored after use.
		boolean ivaIncluido = OrderLan.IVA_INC;
		OrderLan.IVA_INC = true;
		ticket.calcular();
		assertEquals(11.5, ticket.getTotal(), 1e-9);
		// With tax included at 10%, the base is the total divided by 1.1.
		assertEquals(11.5 / 1.1, ticket.getBase(), 1e-9);
		assertEquals(5.5, conDescuento.getImp_dto(), 1e-9);
		// calcular renumbers the lines from zero, so the fourth line gets 3.
		assertEquals(3, ticket.getLineas().get(3).getNum_linea());

		OrderLan.IVA_INC = false;
		ticket.calcular();
		// Without tax included, tax is added on top: 11.5 × 1.1 = 12.65.
		assertEquals(12.65, ticket.getTotal(), 1e-9);
		OrderLan.IVA_INC = ivaIncluido;

		// Offline, a line the server has not priced (no tax yet) leaves the total at 0
		OrderLan.bdPrefs.edit().putBoolean(OrderLan.context.getString(R.string.key_modo_desconectado), true).commit();
		ticket.getLineas().get(0).setIva_(-1);
		ticket.calcular();
		assertEquals(0, ticket.getTotal(), 0);
		OrderLan.bdPrefs.edit().putBoolean(OrderLan.context.getString(R.string.key_modo_desconectado), false).commit();
	}

	private static TLineaTicket linea(double cantidad, double precio, double iva, boolean extra, boolean menu) {
		TLineaTicket l = new TLineaTicket();
		l.setCantidad(cantidad);
		l.setPrecio(precio);
		l.setPor_iva(iva);
		// A tax id of 1 marks each line as priced; the offline case below sets -1 instead.
		l.setIva_(1);
		l.setExtra(extra);
		l.setParteDeMenu(menu);
		return l;
	}
}
