/*
 * Abstract base for robot integrations. Subclasses supply association, disassociation,
 * connection-data retrieval and group assignment, while this class shows and cancels one status
 * notification. Both helpers fetch the notification with TNotification.getInstance(100) and
 * overwrite the shared Notificacion field, so the cancel call acts on the same id the show call
 * used.
 */
package com.galriren.robots;

import android.database.Observable;
import android.util.Log;

import com.android.volley.Response;
import com.galriren.clases.OrderLan;
import com.galriren.notifications.TNotification;
import com.galriren.orderlan.R;

public abstract class RobotsInterface {

	/**
	 * Reassigned on every show or cancel call, so it holds the last instance fetched rather than
	 * state kept between calls.
	 */
	TNotification Notificacion = null;

	public abstract void	   desasociar(String robot, String id);
	public abstract Observable<Response> asociar(String robot, String id, String path, String params);
	public abstract void       obtenerDatosConexion(String robot, String id, String path, String params);
	public abstract void 		grupo_robot(String robot, String grupo);



	/**
	 * Uses the app name as both titles, and the same icon resource for the small and large icon.
	 * An empty text skips its line. A null text throws inside the try and is only logged, so
	 * nothing is shown.
	 */
	public void sendNotification(String msgContent1, String msgContent2, int ico) {
		try{
			Notificacion=TNotification.getInstance(100);
			Notificacion.setContentTitulo(OrderLan.context.getResources().getString(R.string.app_name));
			Notificacion.setBigTitulo(OrderLan.context.getResources().getString(R.string.app_name));

			if (!msgContent1.isEmpty()){
				Notificacion.setContentTexto(msgContent1);
				Notificacion.setBigTextoLinea1(msgContent1);
			}

			if (!msgContent2.isEmpty()){
				Notificacion.setBigTextoLinea2(msgContent2);
			}
			Notificacion.setAutoCancel(true);
			Notificacion.setProgressIndeterminate(false);
			Notificacion.setSmallIcon(ico);
			Notificacion.setLargeIcon(ico);
			Notificacion.showNotification();
		}catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
	}


	public void cancelNotification(){
		try{
			// The instance is fetched again with id 100 rather than reusing the field, so
			// cancelling works even if sendNotification was never called on this object.
			Notificacion=TNotification.getInstance(100);
			Notificacion.cancelNotification();
		}catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionBixolonBT::cancelNotification", e);
		}
	}

}
