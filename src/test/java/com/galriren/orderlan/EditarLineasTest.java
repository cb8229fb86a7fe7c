package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.galriren.Flujo;
import com.galriren.dialogs.ContextMenuDialog;
import java.util.List;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** J13 edit lines through the line's menu (in icon mode ContextMenuDialog, request 107), and the rules under it. */
public class EditarLineasTest extends Flujo {

	/** The clickable view under raiz whose tag (the group or article code, the course number...) is the one given. */
	static View conTag(View raiz, String tag) {
		if (tag.equals(String.valueOf(raiz.getTag())) && raiz.hasOnClickListeners()) return raiz;
		if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				View v = conTag(((ViewGroup) raiz).getChildAt(i), tag);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** J10: the waiter taps a group button, then an article button, and the line comes back from the server. */
	static void anadir(Comanda comanda, String grupo, String articulo) throws Exception {
		conTag(comanda.findViewById(R.id.comanda_contenedor_grupos), grupo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int n = comanda.Ticket.getLineas().size();
		conTag(comanda.findViewById(R.id.comanda_contenedor_articulos), articulo).performClick();
		esperar(() -> comanda.Ticket.getLineas().size() > n);
	}

	/** The row of the ticket's line on screen (the list scrolled to it). */
	static View fila(Comanda comanda, int linea) throws Exception {
		ListView lv = comanda.findViewById(R.id.comanda_lv_lineas_ticket);
		lv.setSelection(linea);
		esperar(() -> lv.getFirstVisiblePosition() <= linea && linea < lv.getFirstVisiblePosition() + lv.getChildCount());
		return lv.getChildAt(linea - lv.getFirstVisiblePosition());
	}

	static String columna(Comanda comanda, int linea, int id) throws Exception {
		return ((TextView) fila(comanda, linea).findViewById(id)).getText().toString();
	}

	static String total(Comanda comanda) {
		return ((TextView) comanda.findViewById(R.id.comanda_tv_total)).getText().toString();
	}

	/** The waiter taps the line and presses the option's button in the line's menu (one button for each visible item). */
	static void opcionLinea(Comanda comanda, int linea, int opcion) throws Exception {
		ListView lv = comanda.findViewById(R.id.comanda_lv_lineas_ticket);
		lv.performItemClick(fila(comanda, linea), linea, lv.getItemIdAtPosition(linea));
		shadowOf(Looper.getMainLooper()).idle();
		ContextMenuDialog menu = (ContextMenuDialog) comanda.getSupportFragmentManager().findFragmentByTag("Dialog");
		List<MenuItem> opciones = ReflectionHelpers.getField(menu, "mListaOpciones");
		int k = 0;
		for (MenuItem item : opciones) {
			if (item.getItemId() == opcion) break;
			if (item.isVisible()) k++;
		}
		((ViewGroup) menu.getDialog().findViewById(R.id.flowlayout_opciones)).getChildAt(k).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cambiaLaCantidadYElPrecioDeLasLineas() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "1", "COCA");
		anadir(comanda, "2", "ENSALADA");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_cantidad);
		pulsar(DialogInterface.BUTTON_POSITIVE, "3");
		opcionLinea(comanda, 1, R.id.menu_linea_comanda_precio);
		pulsar(DialogInterface.BUTTON_POSITIVE, "8");
		assertEquals("3.00", columna(comanda, 0, R.id.item_linea_ticket_tv_cantidad));
		assertEquals("6.60", columna(comanda, 0, R.id.item_linea_ticket_tv_total));
		assertEquals("8.00", columna(comanda, 1, R.id.item_linea_ticket_tv_total));
		// Prices include VAT (the server's setting): the ticket's total is the sum of its lines
		assertEquals("14.60", total(comanda));
	}

	@Test
	public void elDescuentoDeLineaVaDe0a100() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "2", "ENSALADA");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_dto);
		pulsar(DialogInterface.BUTTON_POSITIVE, "10");
		assertEquals("0.75", columna(comanda, 0, R.id.item_linea_ticket_tv_dto));
		assertEquals("6.75", columna(comanda, 0, R.id.item_linea_ticket_tv_total));
		assertEquals("6.75", total(comanda));

		opcionLinea(comanda, 0, R.id.menu_linea_comanda_dto);
		pulsar(DialogInterface.BUTTON_POSITIVE, "100.5");
		assertEquals(comanda.getString(R.string.error_dto_limites), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertEquals("10.00", columna(comanda, 0, R.id.item_linea_ticket_tv_por_dto));

		opcionLinea(comanda, 0, R.id.menu_linea_comanda_dto);
		pulsar(DialogInterface.BUTTON_POSITIVE, "100");
		assertEquals("0.00", total(comanda));
	}

	@Test
	public void invitarDejaGratisLasUnidadesInvitadas() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "1", "COCA");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_cantidad);
		pulsar(DialogInterface.BUTTON_POSITIVE, "3");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_invitar);
		pulsar(DialogInterface.BUTTON_POSITIVE, "1");
		assertEquals("2.00", columna(comanda, 0, R.id.item_linea_ticket_tv_cantidad));
		assertEquals("1.00", columna(comanda, 1, R.id.item_linea_ticket_tv_cantidad));
		assertEquals("0.00", columna(comanda, 1, R.id.item_linea_ticket_tv_total));
		assertEquals("4.40", total(comanda));

		// more units than the line has are refused
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_invitar);
		pulsar(DialogInterface.BUTTON_POSITIVE, "5");
		assertEquals(comanda.getString(R.string.error_uds_invitar), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertEquals("4.40", total(comanda));

		// a price of 0 invites the whole line
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_precio);
		pulsar(DialogInterface.BUTTON_POSITIVE, "0");
		assertEquals(true, comanda.Ticket.getLineas().get(0).isInvitacion());
		assertEquals("0.00", total(comanda));
	}

	@Test
	public void anularAnadeLaLineaEnNegativo() throws Exception {
		Comanda comanda = comanda();
		anadir(comanda, "1", "COCA");
		anadir(comanda, "2", "ENSALADA");
		opcionLinea(comanda, 1, R.id.menu_linea_comanda_anular_linea);
		assertEquals(3, comanda.Ticket.getLineas().size());
		assertEquals(true, comanda.Ticket.getLineas().get(1).isAnulada());
		assertEquals("-1.00", columna(comanda, 2, R.id.item_linea_ticket_tv_cantidad));
		assertEquals("-7.50", columna(comanda, 2, R.id.item_linea_ticket_tv_total));
		assertEquals("2.20", total(comanda));
	}

	@Test
	public void sinPermisoNoSeInvitaNiSeAnulaNiSePoneEnNegativo() throws Exception {
		Comanda comanda = actualizarDatos(abrirTurno(turno(1, "luis")));
		anadir(comanda, "1", "COCA");
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_invitar);
		assertEquals("No tiene permisos para invitar a lineas de ticket", textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_anular_linea);
		assertEquals("No tiene permisos para anular lineas de ticket", textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		opcionLinea(comanda, 0, R.id.menu_linea_comanda_cantidad);
		pulsar(DialogInterface.BUTTON_POSITIVE, "-2");
		assertEquals(comanda.getString(R.string.error_permiso_guardar_lineas_negativas), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertEquals(1, comanda.Ticket.getLineas().size());
		assertEquals("1.00", columna(comanda, 0, R.id.item_linea_ticket_tv_cantidad));
		assertEquals("2.20", total(comanda));
	}
}
