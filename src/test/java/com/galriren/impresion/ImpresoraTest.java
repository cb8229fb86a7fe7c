package com.galriren.impresion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.galriren.Dispositivo;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.FlujoTicket;
import com.galriren.orderlan.R;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Connect a printer: Comanda's start tries the Bluetooth printer of the settings (here the adapter is off:
 * it is switched on), and Comanda's option "conectar impresora" connects it. The bill then prints line by line on
 * each printer kind that the app tells apart: Bixolon and RT by the MAC, the integrated one by the device's brand.
 */
public class ImpresoraTest extends FlujoTicket {

	/** Comanda's option "imprimir cuenta"; what the printer printed. */
	private String imprimirCuenta(Comanda comanda) throws Exception {
		File salida = File.createTempFile("impresora", ".txt");
		System.setProperty("orderlan.printer.file", salida.getPath());
		opcion(comanda, "ord_boton_imprimir_cuenta");
		esperar(() -> salida.length() > 0);
		String impreso = leer(salida);
		assertTrue(impreso, impreso.matches("(?s).*Restaurante La Plaza\nCUENTA\nMesa: Mesa 1\n[^\n]+\nCamarero: [^\n]+\n1 *Agua mineral *1\\.50\nTOTAL *1\\.50\n.*"));
		return impreso;
	}

	/** The Bluetooth link drops: the app hears it and may connect again. */
	private void desconectada() {
		LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void conectaCadaImpresoraEImprimeLaCuentaLineaALinea() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		String movil = app.getString(R.string.key_impresora_movil), bluetooth = app.getString(R.string.key_impresora_bluetooth);
		String integrada = app.getString(R.string.key_impresora_integrada);
		ajustesDelTerminal().putBoolean(movil, true).putString(bluetooth, "74:F0:7D:00:00:01").commit();
		Comanda comanda = comanda();
		assertEquals("El adaptador Bluetooth está desactivado. Intentando activarlo.", ShadowToast.getTextOfLatestToast());
		assertTrue(OrderLan.ImpresionBixolon_2.conectado);
		// The link drops; the waiter connects again from Comanda's option
		OrderLan.ImpresionBixolon_2.desconectar(false);
		desconectada();
		assertFalse(ImpresionBixolon.conectado);
		opcion(comanda, "ord_boton_conectar_impresora");
		esperar(() -> ImpresionBixolon.conectado);
		assertTrue(OrderLan.ImpresionBixolon_2.conectado);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("[Impresora BT 74:F0:7D:00:00:01, Impresora conectada]", Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

		descargarFormatos(comanda);
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		imprimirCuenta(comanda);

		// An RT printer instead
		OrderLan.ImpresionBixolon_2.desconectar(false);
		desconectada();
		OrderLan.setStringPref(OrderLan.bdPrefs, bluetooth, "00:11:22:33:44:55");
		opcion(comanda, "ord_boton_conectar_impresora");
		esperar(() -> OrderLan.ImpresionBTStd != null && OrderLan.ImpresionBTStd.conectado);
		imprimirCuenta(comanda);

		// No Bluetooth printer: the integrated one of a Sunmi, then of a Rockchip device
		OrderLan.ImpresionBTStd.desconectar(false);
		desconectada();
		OrderLan.setBooleanPref(OrderLan.bdPrefs, movil, false);
		OrderLan.setBooleanPref(OrderLan.bdPrefs, integrada, true);
		Dispositivo.marcaYModelo("SUNMI", "V2");
		opcion(comanda, "ord_boton_conectar_impresora");
		esperar(() -> OrderLan.ImpresionSunmi != null && OrderLan.ImpresionSunmi.conectado);
		imprimirCuenta(comanda);

		OrderLan.ImpresionSunmi = null;
		Dispositivo.marcaYModelo("ROCKCHIP", "rk3288");
		opcion(comanda, "ord_boton_conectar_impresora");
		esperar(() -> OrderLan.ImpresionRockchip != null && OrderLan.ImpresionRockchip.conectado);
		imprimirCuenta(comanda);
	}

	/** Without the chosen format's file the bill prints nothing and the waiter is told to choose a format (Sunmi). */
	@Test
	public void sinElFicheroDelFormatoPideElegirUno() throws Exception {
		Comanda comanda = comanda();
		OrderLan.setStringPref(OrderLan.bdPrefs, app.getString(R.string.key_formato_defecto_ticket_borrador), "no_existe.fmt");
		OrderLan.setBooleanPref(OrderLan.bdPrefs, app.getString(R.string.key_impresora_integrada), true);
		Dispositivo.marcaYModelo("SUNMI", "V2");
		opcion(comanda, "ord_boton_conectar_impresora");
		esperar(() -> OrderLan.ImpresionSunmi != null && OrderLan.ImpresionSunmi.conectado);
		// The notice still open (no counter-sale customer) is read
		pulsar(DialogInterface.BUTTON_POSITIVE, null);
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		// The waiter touches Comanda's screen again
		comanda.onUserInteraction();
		opcion(comanda, "ord_boton_imprimir_cuenta");
		esperar(() -> textoDialogo() != null);
		assertEquals(app.getString(R.string.debe_seleccionar_formato), textoDialogo());
	}

	/** A LINEA after the detail block keeps its own IF condition (Sunmi). */
	@Test
	public void laLineaTrasElDetalleRespetaSuCondicion() throws Exception {
		String integrada = app.getString(R.string.key_impresora_integrada);
		Comanda comanda = comanda();
		descargarFormatos(comanda);
		Files.write(new File(OrderLan.pathFormatos, "prueba_sunmi.fmt").toPath(), (
				"<DOCUMENTO ALIGN=\"LEFT\" SIZE=\"H3\">\n"
				+ "<LINEA SIZE=\"H3\">\n<DETALLE SIZE=\"H3\">\n<DATO VALUE=\"LINEA_CONCEPTO\" X=\"0\"/>\n</DETALLE>\n</LINEA>\n"
				+ "<LINEA SIZE=\"H3\" IFNCLICON=\"1\">\n<ETIQUETA VALUE=\"CLIENTE\" X=\"0\"/>\n</LINEA IFNCLICON=\"1\">\n"
				+ "<LINEA SIZE=\"H3\">\n<ETIQUETA VALUE=\"FIN\" X=\"0\"/>\n</LINEA>\n</DOCUMENTO>\n").getBytes());
		OrderLan.setStringPref(OrderLan.bdPrefs, app.getString(R.string.key_formato_defecto_ticket_borrador), "prueba_sunmi.fmt");
		OrderLan.setBooleanPref(OrderLan.bdPrefs, integrada, true);
		Dispositivo.marcaYModelo("SUNMI", "V2");
		opcion(comanda, "ord_boton_conectar_impresora");
		esperar(() -> OrderLan.ImpresionSunmi != null && OrderLan.ImpresionSunmi.conectado);
		mesa(comanda, "M1");
		anadir(comanda, "1", "AGUA");
		File salida = File.createTempFile("impresora", ".txt");
		System.setProperty("orderlan.printer.file", salida.getPath());
		opcion(comanda, "ord_boton_imprimir_cuenta");
		esperar(() -> salida.length() > 0);
		assertEquals(OrderLan.CLIENTE_CONTADO, comanda.Ticket.getCliente().getCliente_());
		assertEquals("Agua mineral\nFIN\n", leer(salida));
	}
}
