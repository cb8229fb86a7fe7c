package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.fragment.app.DialogFragment;
import com.galriren.dialogs.InfoCocinaDialog;
import org.junit.Test;

/** Kitchen status of a table, from the context menu of the list of tables. */
public class EstadoCocinaTest extends FlujoTicket {

	@Test
	public void muestraElEstadoEnCocinaDeLaMesa() throws Exception {
		Comanda comanda = comanda();
		mesa(comanda, "M2");
		anadir(comanda, "1", "AGUA");
		anadir(comanda, "1", "COCA");
		anadir(comanda, "2", "ENSALADA");
		opcion(comanda, "ord_boton_aparcar_comandar");
		esperar(() -> comanda.Ticket.getLineas().isEmpty());

		LocalizadoresTexto mesas = mesas(comanda);
		ListView lista = mesas.findViewById(R.id.localizadores_lv_listaclientes);
		int i = posicion(mesas, "M2");
		lista.showContextMenuForChild(lista.getChildAt(i));
		shadowOf(Looper.getMainLooper()).idle();
		opcionMenu(mesas, R.id.menu_localizadores_info_estado_cocina);
		esperar(() -> mesas.getSupportFragmentManager().findFragmentByTag("Dialog") instanceof InfoCocinaDialog);
		DialogFragment info = (DialogFragment) mesas.getSupportFragmentManager().findFragmentByTag("Dialog");
		ListView lineas = info.getDialog().findViewById(R.id.popup_info_cocina_lv_lineas);
		// Each line is on the monitor that its article goes to: the drinks on the bar's, the salad on the kitchen's
		Spinner monitores = info.getDialog().findViewById(R.id.popup_info_cocina_spinner_monitor);
		assertEquals("Barra", monitores.getItemAtPosition(0).toString());
		assertEquals(2, lineas.getAdapter().getCount());
		monitores.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Cocina", monitores.getSelectedItem().toString());
		assertEquals(1, lineas.getAdapter().getCount());
	}
}
