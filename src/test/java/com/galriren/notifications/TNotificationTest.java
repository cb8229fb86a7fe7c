/*
 * After login the test starts UDPListenerService, sends "MSG_TEST" and polls until notification
 * 400 exists. The service is destroyed in finally, so the listener stops even when the wait fails.
 * It then checks the channel, the timestamp and both text extras. Finally it resolves the content
 * PendingIntent to its saved intent and opens NotificationActivity from it.
 */
package com.galriren.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.ocm.UDPListenerService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Notifications: the server's test message becomes a notification (TNotification) that opens NotificationActivity. */
public class TNotificationTest extends Flujo {

	@Test
	public void elMensajeDePruebaSeAvisaYAbreLaApp() throws Exception {
		login();
		ServiceController<UDPListenerService> servicio = Robolectric.buildService(UDPListenerService.class, OrderLan.IntentUDPListener).create().startCommand(0, 1);
		NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// Gives the service time to start listening before the message is sent.
			Thread.sleep(300);
			enviar("MSG_TEST");
			// 400 is the notification id that the test message produces.
			esperar(() -> shadowOf(avisos).getNotification(400) != null);
		} finally {
			servicio.destroy();
		}
		Notification aviso = shadowOf(avisos).getNotification(400);
		assertEquals("OrderL@n", aviso.getChannelId());
		// The timestamp must not lie in the future.
		assertTrue("when " + aviso.when, aviso.when <= System.currentTimeMillis());
		assertEquals("OrderLan Test", aviso.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Mensaje de TEST recibido", aviso.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
		// The shadow exposes the intent wrapped in the PendingIntent, so the tap can be followed
		// without sending it.
		Intent alPulsar = shadowOf(aviso.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), alPulsar.getComponent().getClassName());
		// Opened from that intent, NotificationActivity is finishing as soon as it is built.
		assertTrue(abrir(NotificationActivity.class, alPulsar).isFinishing());
	}
}
