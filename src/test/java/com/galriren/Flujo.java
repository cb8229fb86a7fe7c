package com.galriren;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.galriren.clases.OrderLan;
import com.galriren.dialogs.AlergenosDialog;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.ContextMenuDialog;
import com.galriren.dialogs.EnviarOrdenDialog;
import com.galriren.dialogs.InfoCocinaDialog;
import com.galriren.dialogs.ListaEntregaRobotDialog;
import com.galriren.dialogs.PosicionComensalDialog;
import com.galriren.dialogs.ReservasHoteLanDialog;
import com.galriren.impresion.GestionFormatos;
import com.galriren.impresion.ImpresionBixolon;
import com.galriren.orderlan.ActualizarDatos;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.Empleados;
import com.galriren.orderlan.Login;
import com.galriren.orderlan.MenuOpciones;
import com.galriren.orderlan.R;
import com.galriren.orderlan.SeleccionarTurno;
import com.lanronia.javaandroid.TJSONArray;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import licencias.ServidorLicencias;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import servidor.Servidor;

/**
 * Test helper: the server stand-in on a free port, the app's settings pointed at it, and the steps a waiter
 * takes from Login to Comanda, each through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Flujo {
	protected static Servidor servidor;
	protected Application app;

	@BeforeClass
	public static void iniciarServidor() throws Exception {
		servidor = Servidor.iniciar(0);
	}

	@AfterClass
	public static void pararServidor() {
		servidor.parar();
	}

	@Before
	public void apuntarAlServidor() {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("host_orderlan_server", "127.0.0.1")
				.putString("port_orderlan_server", String.valueOf(servidor.getPort())).commit();
	}

	@After
	public void cerrarSesion() {
		// The app's static state lives as long as its process; each test is a new start of the app.
		OrderLan.Vendedor = null;
		OrderLan.ServerMethods = null;
		OrderLan.bPidiendoUsuario = false;
		// Its dialogs and its local broadcast manager (holding earlier screens' receivers) are singletons; no printer is connected yet.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		for (Class<?> dialogo : new Class<?>[] {AvisoDialog.class, AlergenosDialog.class, ContextMenuDialog.class, EnviarOrdenDialog.class,
				InfoCocinaDialog.class, ListaEntregaRobotDialog.class, PosicionComensalDialog.class, ReservasHoteLanDialog.class}) {
			ReflectionHelpers.setStaticField(dialogo, "dialog", null);
		}
		OrderLan.ImpresionBTStd = null;
		OrderLan.ImpresionBixolon_2 = null;
		OrderLan.ImpresionSunmi = null;
		OrderLan.ImpresionRockchip = null;
		ImpresionBixolon.conectado = false;
		OrderLan.bIntentarConectarBTPrinter = true;
		ReflectionHelpers.setStaticField(OrderLan.class, "bMostrarMensajeBTPrinter", true);
	}

	/** The licence server stand-in on a free port, with the app's settings pointed at it. */
	protected static HttpServer servidorLicencias() throws IOException {
		HttpServer licencias = ServidorLicencias.start(0);
		OrderLan.systemPrefs.edit().putString("url_servidor_licencias", "http://127.0.0.1:" + licencias.getAddress().getPort() + "/").commit();
		return licencias;
	}

	/** A message of the back office to the device's listener (UDP port 18083). */
	protected static void enviar(String mensaje) throws IOException {
		byte[] m = mensaje.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket udp = new DatagramSocket()) {
			udp.send(new DatagramPacket(m, m.length, InetAddress.getLoopbackAddress(), 18083));
		}
	}

	/** The terminal's settings (BDPrefs, the preferences of the company database), to change before the waiter enters. */
	protected SharedPreferences.Editor ajustesDelTerminal() {
		return app.getSharedPreferences("Restaurante La Plaza", Context.MODE_PRIVATE).edit();
	}

	/** Runs the main looper and lets background work go on until the condition holds (20 s at most). */
	protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Intent siguienteActividad() throws InterruptedException {
		esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("ninguna actividad se abrió", intent);
		return intent;
	}

	/** The print formats that the app ships, installed from GestionFormatos's menu ("descargar formatos"). */
	protected void descargarFormatos(Comanda comanda) throws InterruptedException {
		opcion(comanda, "ord_boton_gestion_formatos");
		GestionFormatos formatos = abrir(GestionFormatos.class, siguienteActividad());
		shadowOf(formatos).clickMenuItem(R.id.menu_descargar_formatos_defecto);
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		formatos.finish();
	}

	protected static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Login with the server's connections loaded. */
	protected Login login() throws InterruptedException {
		Login login = abrir(Login.class, new Intent(app, Login.class));
		Spinner conexiones = login.findViewById(R.id.login_sp_conexiones);
		esperar(() -> conexiones.getCount() > 0);
		return login;
	}

	/** The waiter chooses the company database (the connection) and enters: Empleados opens. */
	protected Empleados entrar(Login login) throws InterruptedException {
		login.findViewById(R.id.login_bt_entrar).performClick();
		Intent intent = siguienteActividad();
		return abrir(Empleados.class, intent);
	}

	/** The waiter at position i of Empleados logs in with the password given; returns the result code. */
	protected int identificarse(Empleados empleados, int i, String pass) throws InterruptedException {
		ViewGroup botones = empleados.findViewById(R.id.empleados_layout_camareros);
		botones.getChildAt(i).performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE, pass);
		esperar(() -> empleados.isFinishing() || textoDialogo() != null);
		return shadowOf(empleados).getResultCode();
	}

	/** The text of the app's notice (layout popup) on screen, or null. */
	protected static String textoDialogo() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		if (dialogo == null || !dialogo.isShowing()) return null;
		TextView texto = dialogo.findViewById(R.id.popup_tv_texto);
		return texto == null ? null : texto.getText().toString();
	}

	/** From Login to SeleccionarTurno, as the given waiter. */
	protected SeleccionarTurno turno(int i, String pass) throws InterruptedException {
		Login login = login();
		Empleados empleados = entrar(login);
		Intent peticion = shadowOf(login).getNextStartedActivityForResult().intent;
		int resultado = identificarse(empleados, i, pass);
		shadowOf(login).receiveResult(peticion, resultado, null);
		return abrir(SeleccionarTurno.class, siguienteActividad());
	}

	/** Opens the selected shift and reaches Comanda. */
	protected Comanda abrirTurno(SeleccionarTurno turno) throws InterruptedException {
		Spinner turnos = turno.findViewById(R.id.abrir_turno_spinner_turno);
		esperar(() -> turnos.getCount() > 0);
		LinearLayout boton = turno.findViewById(R.id.abrir_turno_layout_boton);
		boton.getChildAt(0).performClick();
		esperar(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		if (shadowOf(app).peekNextStartedActivity() == null) pulsar(DialogInterface.BUTTON_POSITIVE, null);
		return abrir(Comanda.class, siguienteActividad());
	}

	/**
	 * The view under raiz whose button name (tag R.string.tag_boton_nombre) is the one given, or the clickable one whose tag is that
	 * code (group and article buttons, course buttons...), or null.
	 */
	protected static View boton(View raiz, String nombre) {
		if (nombre.equals(raiz.getTag(R.string.tag_boton_nombre)) || raiz.hasOnClickListeners() && nombre.equals(String.valueOf(raiz.getTag()))) return raiz;
		if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				View v = boton(((ViewGroup) raiz).getChildAt(i), nombre);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Chooses an option of Comanda's main bar as the waiter does: on the bar, or else through the options screen. */
	protected void opcion(Comanda comanda, String nombre) throws InterruptedException {
		View enBarra = boton(comanda.getWindow().getDecorView(), nombre);
		if (enBarra != null) {
			enBarra.performClick();
		} else {
			boton(comanda.getWindow().getDecorView(), "ord_boton_opciones").performClick();
			Intent peticion = shadowOf(comanda).getNextStartedActivityForResult().intent;
			MenuOpciones menu = abrir(MenuOpciones.class, peticion);
			boton(menu.getWindow().getDecorView(), nombre).performClick();
			shadowOf(comanda).receiveResult(peticion, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The master data downloaded from Comanda's option "actualizar" (everything); returns the new Comanda. */
	protected Comanda actualizarDatos(Comanda comanda) throws InterruptedException {
		opcion(comanda, "ord_boton_actualizar");
		ActualizarDatos actualizar = abrir(ActualizarDatos.class, siguienteActividad());
		actualizar.findViewById(R.id.actualizar_cb_all).performClick();
		shadowOf(actualizar).clickMenuItem(R.id.menu_actualizar);
		esperar(actualizar::isFinishing);
		return abrir(Comanda.class, siguienteActividad());
	}

	/** From the shift screen to Comanda: the first Comanda's notice (no counter-sale customer yet) read, the master data downloaded. */
	protected Comanda comanda(SeleccionarTurno turno) throws InterruptedException {
		Comanda comanda = abrirTurno(turno);
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		return actualizarDatos(comanda);
	}

	/** A waiter (ana) at Comanda, with the master data downloaded. */
	protected Comanda comanda() throws InterruptedException {
		return comanda(turno(0, "1234"));
	}

	/** Taps the button with the code given (its tag) in a panel of the screen, once it is drawn. */
	protected static void tocar(Activity pantalla, int panel, String codigo) throws InterruptedException {
		esperar(() -> boton(pantalla.findViewById(panel), codigo) != null);
		boton(pantalla.findViewById(panel), codigo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The waiter taps the group button, then the article button. */
	protected static void pulsarArticulo(Comanda comanda, String grupo, String articulo) throws InterruptedException {
		tocar(comanda, R.id.comanda_contenedor_grupos, grupo);
		tocar(comanda, R.id.comanda_contenedor_articulos, articulo);
	}

	/** The dragged item, carried onto the middle of the destination row and dropped there. */
	protected static void soltar(ListView lv, Object arrastrado, View destino) {
		for (int accion : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
			lv.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(accion).setLocalState(arrastrado)
					.setX(destino.getLeft() + destino.getWidth() / 2f).setY(destino.getTop() + destino.getHeight() / 2f).build());
		}
	}

	/** A line as the waiter adds it (group, then article); waits for the ticket to have it, or for a new notice. */
	protected static void anadir(Comanda comanda, String grupo, String articulo) throws InterruptedException {
		int lineas = comanda.Ticket.getLineas().size();
		String aviso = textoDialogo();
		pulsarArticulo(comanda, grupo, articulo);
		esperar(() -> comanda.Ticket.getLineas().size() > lineas || textoDialogo() != null && !textoDialogo().equals(aviso));
	}

	/** The quantity typed, then the line added. */
	protected static void anadir(Comanda comanda, String grupo, String articulo, String cantidad) throws InterruptedException {
		((EditText) comanda.findViewById(R.id.comanda_et_cantidad)).setText(cantidad);
		anadir(comanda, grupo, articulo);
	}

	protected static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String texto(Activity pantalla, int id) {
		return texto(pantalla.getWindow().getDecorView(), id);
	}

	protected static String total(Comanda comanda) {
		return texto(comanda, R.id.comanda_tv_total);
	}

	/** The row of the ticket's line on screen (the list scrolled to it). */
	protected static View fila(Comanda comanda, int linea) throws InterruptedException {
		ListView lv = comanda.findViewById(R.id.comanda_lv_lineas_ticket);
		lv.setSelection(linea);
		esperar(() -> lv.getFirstVisiblePosition() <= linea && linea < lv.getFirstVisiblePosition() + lv.getChildCount());
		return lv.getChildAt(linea - lv.getFirstVisiblePosition());
	}

	protected static String columna(Comanda comanda, int linea, int id) throws InterruptedException {
		return texto(fila(comanda, linea), id);
	}

	/** The waiter taps the line and presses the option's button in the line's menu. */
	protected static void opcionLinea(Comanda comanda, int linea, int opcion) throws InterruptedException {
		ListView lv = comanda.findViewById(R.id.comanda_lv_lineas_ticket);
		lv.performItemClick(fila(comanda, linea), linea, lv.getItemIdAtPosition(linea));
		shadowOf(Looper.getMainLooper()).idle();
		opcionMenu(comanda, opcion);
	}

	/** Presses the option's button in the icon menu on the screen (ContextMenuDialog: one button for each visible item). */
	protected static void opcionMenu(FragmentActivity pantalla, int opcion) {
		DialogFragment menu = (DialogFragment) pantalla.getSupportFragmentManager().findFragmentByTag("Dialog");
		List<MenuItem> opciones = ReflectionHelpers.getField(menu, "mListaOpciones");
		int k = 0;
		for (MenuItem item : opciones) {
			if (item.getItemId() == opcion) break;
			if (item.isVisible()) k++;
		}
		((ViewGroup) menu.getDialog().findViewById(R.id.flowlayout_opciones)).getChildAt(k).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tickets parked at the server, as the app's own client reads them. */
	protected static TJSONArray aparcados() throws Exception {
		return OrderLan.ServerMethods.GetTicketsAparcadosJSON(OrderLan.getJSONLoginDevice(), "S", 0, "", "").returnValue;
	}

	/** Fills the text field of the dialog on screen (if a text is given) and presses one of its buttons. */
	protected static void pulsar(int boton, String texto) throws InterruptedException {
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		if (texto != null) ((EditText) dialogo.findViewById(R.id.popup_et_dato)).setText(texto);
		View b = dialogo.getButton(boton);
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
