/*
 * Tests choosing a table on each of the three table screens, the text list under an early filter
 * and under recreation, and changing the table of a ticket. localizadores stores the screen mode
 * in the preferences and opens the bar option. It keeps the started request in the peticion field,
 * and volver later hands that screen's result back to Comanda with the same request. A call to
 * volver therefore needs a call to localizadores, direct or through elegirEnLista, earlier in the
 * same test. Tests check the header text, the ticket's table code and, for parked tickets, what
 * the server holds.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.lanronia.javaandroid.TJSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Pick a table (LocalizadoresImagenes, LocalizadoresBotones, LocalizadoresTexto), change the ticket's table. */
public class LocalizadoresTest extends Flujo {
	/**
	 * Shared by localizadores and volver; each new screen overwrites it.
	 */
	private ShadowActivity.IntentForResult peticion;

	/** The table screen of the mode given (key_modo_seleccion_localizadores), opened from the bar option "localizador". */
	private <T extends Activity> T localizadores(Comanda comanda, String modo, Class<T> pantalla) throws Exception {
		while (shadowOf(comanda).getNextStartedActivityForResult() != null);
		// commit writes the mode at once, so it is in place before the bar option reads it.
		OrderLan.bdPrefs.edit().putString(comanda.getString(R.string.key_modo_seleccion_localizadores), modo).commit();
		opcion(comanda, "ord_boton_localizador");
		peticion = shadowOf(comanda).getNextStartedActivityForResult();
		assertEquals(OrderLan.REQUEST_CODE_SELECCION_LOCALIZADOR, peticion.requestCode);
		return abrir(pantalla, peticion.intent);
	}

	private void volver(Comanda comanda, Activity pantalla) {
		shadowOf(comanda).receiveResult(peticion.intent, shadowOf(pantalla).getResultCode(), shadowOf(pantalla).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses the table at position i of LocalizadoresTexto (mode 3). */
	private void elegirEnLista(Comanda comanda, int i) throws Exception {
		LocalizadoresTexto texto = localizadores(comanda, "3", LocalizadoresTexto.class);
		ListView lista = texto.findViewById(R.id.localizadores_lv_listaclientes);
		esperar(() -> lista.getCount() > 0);
		// Only the position matters here; the click passes no row view and an id of 0.
		lista.performItemClick(null, i, 0);
		volver(comanda, texto);
	}

	@Test
	public void eligeLaMesaEnLasTresPantallas() throws Exception {
		Comanda comanda = comanda();
		TextView cabecera = comanda.findViewById(R.id.comanda_tv_localizador);

		// 1: a tap on the table drawn on the floor plan
		LocalizadoresImagenes imagenes = localizadores(comanda, "1", LocalizadoresImagenes.class);
		ViewPager salones = imagenes.findViewById(R.id.localizadores_vp_salon);
		esperar(() -> salones.findViewWithTag("Comedor") != null);
		ImageView plano = salones.findViewWithTag("Comedor");
		float[] mesa2 = {270, 110};
		// The point is given in image coordinates and mapped through the image matrix into the
		// view's coordinates, where touches land.
		plano.getImageMatrix().mapPoints(mesa2);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap.
		plano.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mesa2[0], mesa2[1], 0));
		plano.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, mesa2[0], mesa2[1], 0));
		volver(comanda, imagenes);
		assertEquals("Mesa 2", cabecera.getText().toString());

		// 2: the table's button on the salon's page
		LocalizadoresBotones botones = localizadores(comanda, "2", LocalizadoresBotones.class);
		ViewPager paginas = botones.findViewById(R.id.localizadores_vp_salon);
		esperar(() -> paginas.getChildCount() > 0);
		((ViewGroup) ((ViewGroup) paginas.getChildAt(0)).getChildAt(0)).getChildAt(3).performClick();
		volver(comanda, botones);
		assertEquals("Mesa 3", cabecera.getText().toString());

		// 3: the table in the list
		elegirEnLista(comanda, 5);
		// The header shows the table's name, while the ticket keeps its code.
		assertEquals("Terraza 1", cabecera.getText().toString());
		assertEquals("T1", comanda.Ticket.getLocalizador_());
	}

	/** The list's filter typed before the list has loaded, the table's menu open while the screen is recreated. */
	@Test
	public void laListaAguantaUnFiltroTempranoYSerRecreada() throws Exception {
		Comanda comanda = comanda();
		while (shadowOf(comanda).getNextStartedActivityForResult() != null);
		OrderLan.bdPrefs.edit().putString(comanda.getString(R.string.key_modo_seleccion_localizadores), "3").commit();
		opcion(comanda, "ord_boton_localizador");
		// Typed as the screen opens, before its list has loaded
		ActivityController<LocalizadoresTexto> pantalla = Robolectric.buildActivity(LocalizadoresTexto.class,
				shadowOf(comanda).getNextStartedActivityForResult().intent).create().start().postCreate(null);
		((EditText) pantalla.get().findViewById(R.id.localizadores_et_localizador)).setText("Mesa");
		pantalla.resume().visible();
		ListView lista = pantalla.get().findViewById(R.id.localizadores_lv_listaclientes);
		esperar(() -> lista.getChildCount() > 0);
		// The table's context menu is shown as a dialog fragment tagged "Dialog".
		lista.showContextMenuForChild(lista.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(pantalla.get().getSupportFragmentManager().findFragmentByTag("Dialog"));

		// Rebuilt without its options, the menu closes
		LocalizadoresTexto recreada = pantalla.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(recreada.getSupportFragmentManager().findFragmentByTag("Dialog"));
	}

	/** Comanda opened with no ticket while the table screen is to be shown first: an empty ticket with no table. */
	@Test
	public void sinTicketAlAbrirComandaEmpiezaUnoSinMesa() throws Exception {
		comanda();
		// Set after the first comanda() has set up the app; the new Comanda gets a plain intent
		// that carries no ticket.
		OrderLan.setBooleanPref(OrderLan.bdPrefs, app.getString(R.string.key_ventana_localizadores_defecto), true);
		Comanda nueva = abrir(Comanda.class, new Intent(app, Comanda.class));
		assertEquals("", nueva.Ticket.getLocalizador_());
		assertEquals(0, nueva.Ticket.getLineas().size());
	}

	@Test
	public void cambiaLaMesaDeUnTicketAparcado() throws Exception {
		Comanda comanda = comanda();
		elegirEnLista(comanda, 1);
		anadir(comanda, "1", "AGUA");
		opcion(comanda, "ord_boton_aparcar");
		esperar(() -> comanda.Ticket.getLineas().isEmpty());
		// The table with a parked ticket opens the parked tickets; the waiter takes it up again
		elegirEnLista(comanda, 1);
		ShadowActivity.IntentForResult recuperar = shadowOf(comanda).getNextStartedActivityForResult();
		TicketsAparcados aparcados = abrir(TicketsAparcados.class, recuperar.intent);
		ListView lista = aparcados.findViewById(R.id.tickets_aparcados_lv_tickets_aparcados);
		esperar(() -> lista.getCount() > 0);
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		esperar(aparcados::isFinishing);
		shadowOf(comanda).receiveResult(recuperar.intent, shadowOf(aparcados).getResultCode(), shadowOf(aparcados).getResultIntent());
		// The ticket counts as recovered once Comanda marks it as parked.
		esperar(() -> comanda.Ticket.isAparcado());

		elegirEnLista(comanda, 4);
		// Moving a recovered parked ticket to another table asks for confirmation first.
		assertEquals(comanda.getString(R.string.confirm_cambio_localizador), textoDialogo());
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		TextView cabecera = comanda.findViewById(R.id.comanda_tv_localizador);
		// The wait also needs Comanda to finish processing, so that the server has been updated
		// before it is read.
		esperar(() -> cabecera.getText().toString().equals("Mesa 4") && !comanda.isComandaProcesando());
		assertEquals(1, comanda.Ticket.getLineas().size());
		TJSONArray enServidor = aparcados();
		assertEquals(1, enServidor.size());
		// The server holds one parked ticket, now with "g" set to M4, so the ticket was moved and
		// not copied.
		assertEquals("M4", enServidor.getJSONObject(0).getString("g"));
	}

	@Test
	public void laMesaDeUnTicketConLineasSoloCambiaTrasConfirmar() throws Exception {
		Comanda comanda = comanda();
		TextView cabecera = comanda.findViewById(R.id.comanda_tv_localizador);
		elegirEnLista(comanda, 1);
		anadir(comanda, "1", "AGUA");
		elegirEnLista(comanda, 2);
		// Declining the change keeps the ticket at M1.
		pulsar(DialogInterface.BUTTON_NEGATIVE, null);
		assertEquals("M1", comanda.Ticket.getLocalizador_());
		assertEquals("Mesa 1", cabecera.getText().toString());

		// Going back from the table screen keeps the ticket and its lines
		LocalizadoresTexto texto = localizadores(comanda, "3", LocalizadoresTexto.class);
		// Going back returns a result that Comanda must still receive, so volver passes it on.
		texto.onBackPressed();
		volver(comanda, texto);
		assertEquals("M1", comanda.Ticket.getLocalizador_());
		assertEquals(1, comanda.Ticket.getLineas().size());

		// The same table again asks nothing and changes nothing
		elegirEnLista(comanda, 1);
		// No dialog text means that no confirmation was asked.
		assertNull(textoDialogo());
		assertEquals("Mesa 1", cabecera.getText().toString());
	}
}
