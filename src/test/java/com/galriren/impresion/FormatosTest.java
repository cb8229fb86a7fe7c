/*
 * The tests drive GestionFormatos, opened from a Comanda option. A file is added by answering the
 * file chooser's request with the URI of a temp file. Row actions go through the list's context
 * menu, which appears as an AlertDialog, and an item is picked by matching its string title.
 * Results are checked in two places: the row labels, which append the document type in
 * parentheses, and the bdPrefs key kept for each document type. The second test also shows that a
 * ".fmt.bak" file is listed, yet choosing it as the invoice default stores nothing.
 */
package com.galriren.impresion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Print formats (GestionFormatos): list, add, default per document type, delete. */
public class FormatosTest extends Flujo {

	/**
	 * Opens the management activity from the request Comanda records for the option.
	 */
	private GestionFormatos formatos() throws Exception {
		Comanda comanda = comanda();
		opcion(comanda, "ord_boton_gestion_formatos");
		return abrir(GestionFormatos.class, siguienteActividad());
	}

	/** The waiter adds a format file through the file chooser (menu "añadir"). */
	private void anadir(GestionFormatos gestion, String nombre) throws Exception {
		// A fresh temp directory per call keeps same-named files from different calls apart. The
		// content "formato " plus the name makes the file non-empty.
		File f = new File(Files.createTempDirectory("fmt").toFile(), nombre);
		Files.write(f.toPath(), ("formato " + nombre).getBytes());
		shadowOf(gestion).clickMenuItem(R.id.menu_anadir);
		ShadowActivity.IntentForResult peticion = shadowOf(gestion).getNextStartedActivityForResult();
		// Answers the menu's own request with RESULT_OK and the file URI as data, and then idles
		// so the list can reload.
		shadowOf(gestion).receiveResult(peticion.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of the file named (its text starts with the name), through the list's context menu option given. */
	private void menu(GestionFormatos gestion, String nombre, int opcion) {
		// Only the rows that currently exist as children are searched, so a row outside the
		// laid-out range is not found and the AssertionError below is thrown.
		ListView lista = gestion.findViewById(R.id.formatos_lv_formatos);
		// Drains pending layout work so the list's children exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < lista.getChildCount(); i++) {
			View fila = lista.getChildAt(i);
			// Matched with startsWith because a default row carries a suffix, for example
			// "factura_8cm.fmt  (Factura)".
			if (((TextView) fila.findViewById(R.id.formato_tv_nombre)).getText().toString().startsWith(nombre)) {
				lista.showContextMenuForChild(fila);
				shadowOf(Looper.getMainLooper()).idle();
				// The option's string resource is resolved to text because the menu items are
				// compared by toString.
				String titulo = gestion.getString(opcion);
				AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
				ListView opciones = menu.getListView();
				for (int j = 0; j < opciones.getAdapter().getCount(); j++) {
					// There is no break, so every item whose text equals the title gets clicked.
					if (opciones.getAdapter().getItem(j).toString().equals(titulo)) shadowOf(menu).clickOnItem(j);
				}
				shadowOf(Looper.getMainLooper()).idle();
				// Returns after the first matching row, so a later row with the same prefix is
				// never used.
				return;
			}
		}
		// Reached when no child row's label starts with the name.
		throw new AssertionError("no está " + nombre);
	}

	private static String fila(GestionFormatos gestion, int i) {
		ListView lista = gestion.findViewById(R.id.formatos_lv_formatos);
		// Reads the label of child row i, including any default-type suffix.
		return ((TextView) lista.getChildAt(i).findViewById(R.id.formato_tv_nombre)).getText().toString();
	}

	@Test
	public void anadeDaPorDefectoYBorraUnFormato() throws Exception {
		GestionFormatos gestion = formatos();
		assertEquals(View.VISIBLE, gestion.findViewById(R.id.formatos_tv_no_formatos).getVisibility());
		anadir(gestion, "factura_8cm.fmt");
		menu(gestion, "factura_8cm.fmt", R.string.formato_defecto_factura);
		// The label is the name, two spaces, and the type in parentheses.
		assertEquals("factura_8cm.fmt  (Factura)", fila(gestion, 0));
		assertEquals("factura_8cm.fmt", OrderLan.bdPrefs.getString(gestion.getString(R.string.key_formato_defecto_factura), ""));
		// "No" keeps the file and its default; "Si" deletes both
		menu(gestion, "factura_8cm.fmt", R.string.formato_eliminar);
		// Declining the confirmation must leave the stored default untouched.
		pulsar(DialogInterface.BUTTON_NEGATIVE, null);
		assertEquals("factura_8cm.fmt", OrderLan.bdPrefs.getString(gestion.getString(R.string.key_formato_defecto_factura), ""));
		menu(gestion, "factura_8cm.fmt", R.string.formato_eliminar);
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		assertFalse(new File(OrderLan.pathFormatos, "factura_8cm.fmt").exists());
		// The null default makes the check prove that the key still exists, now holding an empty
		// string.
		assertEquals("", OrderLan.bdPrefs.getString(gestion.getString(R.string.key_formato_defecto_factura), null));
		// With its only file gone, the list shows its empty notice again.
		assertEquals(View.VISIBLE, gestion.findViewById(R.id.formatos_tv_no_formatos).getVisibility());
	}

	@Test
	public void cadaTipoDeDocumentoTieneSuFormato() throws Exception {
		GestionFormatos gestion = formatos();
		anadir(gestion, "a.fmt");
		anadir(gestion, "b.fmt");
		// A backup-named file is added to check how non-".fmt" names are handled.
		anadir(gestion, "c.fmt.bak");
		String ticket = gestion.getString(R.string.key_formato_defecto_ticket_borrador);
		String simplificada = gestion.getString(R.string.key_formato_defecto_factura_simplificada);
		String factura = gestion.getString(R.string.key_formato_defecto_factura);
		menu(gestion, "a.fmt", R.string.formato_defecto_ticket_borrador);
		menu(gestion, "b.fmt", R.string.formato_defecto_factura_simplificada);
		menu(gestion, "c.fmt.bak", R.string.formato_defecto_factura);
		assertEquals("a.fmt", OrderLan.bdPrefs.getString(ticket, ""));
		assertEquals("b.fmt", OrderLan.bdPrefs.getString(simplificada, ""));
		// Choosing the ".bak" file as invoice default left the key absent.
		assertFalse(OrderLan.bdPrefs.contains(factura));
		menu(gestion, "a.fmt", R.string.formato_defecto_quitar);
		// "quitar" empties the value instead of removing the key, which the null default proves.
		assertEquals("", OrderLan.bdPrefs.getString(ticket, null));
		assertEquals("b.fmt", OrderLan.bdPrefs.getString(simplificada, ""));
		ListView lista = gestion.findViewById(R.id.formatos_lv_formatos);
		java.util.List<String> filas = new java.util.ArrayList<>();
		for (int i = 0; i < lista.getChildCount(); i++) filas.add(fila(gestion, i));
		// The rows are sorted because the test does not fix the list order.
		java.util.Collections.sort(filas);
		// Only b.fmt keeps a suffix; a.fmt lost its default and c.fmt.bak never got one.
		assertEquals("[a.fmt, b.fmt  (Factura simplificada), c.fmt.bak]", filas.toString());
	}
}
