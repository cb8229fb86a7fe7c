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
import android.content.Intent;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J30 connect a printer: Comanda's start tries the Bluetooth printer of the settings (here the adapter is off:
 * it is switched on), and Comanda's option "conectar impresora" connects it (a Bixolon, by its MAC).
 */
public class ImpresoraTest extends Flujo {

	@Test
	public void conectaLaImpresoraBixolon() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ajustesDelTerminal().putBoolean(app.getString(R.string.key_impresora_movil), true)
				.putString(app.getString(R.string.key_impresora_bluetooth), "74:F0:7D:00:00:01").commit();
		Comanda comanda = comanda();
		assertEquals("El adaptador Bluetooth está desactivado. Intentando activarlo.", ShadowToast.getTextOfLatestToast());
		assertTrue(OrderLan.ImpresionBixolon_2.conectado);
		// The link drops; the waiter connects again from Comanda's option
		OrderLan.ImpresionBixolon_2.desconectar(false);
		LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ImpresionBixolon.conectado);
		opcion(comanda, "ord_boton_conectar_impresora");
		esperar(() -> ImpresionBixolon.conectado);
		assertTrue(OrderLan.ImpresionBixolon_2.conectado);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("[Impresora BT 74:F0:7D:00:00:01, Impresora conectada]", Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
	}
}
