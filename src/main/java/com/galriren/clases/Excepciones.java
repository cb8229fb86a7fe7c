/*
 * Turns an exception raised elsewhere into a response for the user. gestionarExcepcion stores the
 * exception and the calling activity in static fields, then matches the message text against known
 * phrases. It shows an AvisoDialog with a request code chosen per case or, for an expired session,
 * starts a background re-login up to twice. The re-login result comes back through onFinishAccion,
 * which reopens the stored turn (with the last saved ticket if there is one) and then opens
 * Comanda through pasarAComanda. The helpers and callbacks all reach the screen through the static
 * activity, so gestionarExcepcion must have run first. Progress is kept in OrderLan fields such as
 * ULTIMA_ACCION and intentosAbrirSesion.
 */
package com.galriren.clases;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.AbrirTurno;
import com.galriren.actions.AbrirTurnoConTicket;
import com.galriren.actions.HacerLogin;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.LocalizadoresBotones;
import com.galriren.orderlan.LocalizadoresImagenes;
import com.galriren.orderlan.LocalizadoresTexto;
import com.galriren.orderlan.Login;
import com.galriren.orderlan.R;

import org.json.JSONObject;

/**
 * Its work is done in static methods and in the two callbacks, which act on the static fields
 * rather than on any instance state.
 */
public class Excepciones extends FragmentActivity implements DialogoInterface, AccionInterface {
	
	/**
	 * Static, so every instance and every static method share it. It is written by
	 * gestionarExcepcion and setException, and read again by the callbacks, which append its
	 * message to reconnection error dialogs.
	 */
	private static Exception exception = null;
	/**
	 * Supplies the resources, fragment manager and system services that every dialog and screen
	 * change uses. Only gestionarExcepcion sets it, so calling a helper before that dereferences
	 * null.
	 */
	private static FragmentActivity activity = null;
	
	public Excepciones() {
	}
	
	/**
	 * Writes the shared static field, so it also replaces the exception that other instances and
	 * later callbacks see.
	 */
	public void setException(Exception exceptionAux) {
		exception = exceptionAux;
	}
	
	/**
	 * Built with the plain constructor rather than launched through an Intent, so no activity
	 * lifecycle runs for the returned object.
	 */
	public static Excepciones newInstance() {
		Excepciones excepciones = new Excepciones();

	    return excepciones;
	}
		
	
	/**
	 * The branches are tested from top to bottom and only the first one whose phrase appears in
	 * the message runs. Most of them compare the lowercased message, so the case of the server
	 * text does not matter. The request code given to each dialog tells the later callback what to
	 * do.
	 */
	public static void gestionarExcepcion(Exception exceptionAux, FragmentActivity activityAux) {
		exception = exceptionAux;
		activity = activityAux;
		try {
			// A message-less exception, for example new Exception(), cannot match any phrase. It
			// gets the generic error and the request code that onFinishAccion sends to the login
			// screen.
			if (exception.getMessage()==null) {
				OrderLan.ULTIMA_ACCION = 0;
				int Request = OrderLan.REQUEST_CODE_EXCEPCION_NULL;
				String sTitulo = activity.getResources().getString(R.string.error);
				String sTexto = activity.getResources().getString(R.string.error_generico);;
				mostrarDialogFrg(sTitulo, sTexto, Request);
			} else if ((exception.getMessage().toLowerCase().contains("invalid session id") || exception.getMessage().toLowerCase().contains("usuario no valido. sesion expirada"))
					   && OrderLan.intentosAbrirSesion < 2) {
				
				// Counts automatic re-login attempts. The < 2 test allows two (counter at 0, then
				// at 1); a third expiry falls through to the later checks. pasarAComanda resets
				// the counter to 0 once a session is restored.
				OrderLan.intentosAbrirSesion++;
				try {
					// The stored credentials are read from bdPrefs, with empty defaults.
					// onFinishAccion handles the outcome of this login under
					// REQUEST_CODE_HACER_LOGIN.
					String keyLogin = OrderLan.context.getResources().getString(R.string.key_reconectar_usuario);
					String sLogin = OrderLan.bdPrefs.getString(keyLogin, "");
					String keyPass = OrderLan.context.getResources().getString(R.string.key_reconectar_pass);
					String sPass = OrderLan.bdPrefs.getString(keyPass, "");
					OrderLan.Vendedor.setLogin(sLogin);
					new HacerLogin(activity, OrderLan.Conexion, OrderLan.Vendedor, sPass, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {
					// If the re-login cannot even be started, a reconnection error is shown. Its
					// code makes onFinishFragmentDialog open the login screen when the positive
					// button is pressed.
					int Request = OrderLan.REQUEST_CODE_EXCEPCION_RECONECTAR;
					String sTitulo = activity.getResources().getString(R.string.error_reconectando);
					String sTexto = activity.getResources().getString(R.string.error_reconectando_txt) + "\n\n" + exception.getMessage();
					mostrarDialogFrg(sTitulo, sTexto, Request);
				}
			} else if (exception.getMessage().toLowerCase().contains("connection to http") && exception.getMessage().toLowerCase().contains("refused")) {
				
				// A refused connection while the network works points to the server address, so
				// the dialog shows the configured host and port. The host defaults to empty and
				// the port to 8080.
				if (hayInternet()) {
					int Request = OrderLan.REQUEST_CODE_EXCEPCION_SIN_CONEXION_MENULAN;
					String sTitulo = activity.getResources().getString(R.string.error_conexion_menulan);

					String host = OrderLan.systemPrefs.getString("host_orderlan_server", "").trim();
					String port = OrderLan.systemPrefs.getString("port_orderlan_server", "8080").trim();
					
					String sTexto = String.format(activity.getResources().getString(R.string.comprobar_datos_conexion), host, port);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);

					// On the three Localizadores screens the address message is replaced by a
					// timeout dialog under REQUEST_CODE_TIMEOUT, with an icon and a negative
					// button.
					if (activity instanceof LocalizadoresImagenes || activity instanceof LocalizadoresBotones || activity instanceof LocalizadoresTexto) {
						Request = OrderLan.REQUEST_CODE_TIMEOUT;
						sTexto = activity.getResources().getString(R.string.error_sesion_tiempo_excedido_recargar_tickets);
						dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.setIconVisibilty(true);
						dialogFragment.setNegativeButton(true);
					}
					
					dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");
				} else {
					// With no active, connected network the device itself is offline, so the
					// no-internet message is shown instead.
					int Request = OrderLan.REQUEST_CODE_EXCEPCION_NO_INTERNET;
					String sTitulo = activity.getResources().getString(R.string.error_conexion_menulan);
					
					String sTexto = activity.getResources().getString(R.string.no_hay_internet);
					mostrarDialogFrg(sTitulo, sTexto, Request);
				}
			} else if (exception.getMessage().toLowerCase().contains("seleccione un cliente distinto del de contado")) {
				int Request = OrderLan.REQUEST_CODE_FACTURA_CLIENTE_CONTADO;
				String sTitulo = activity.getResources().getString(R.string.error);
				
				// replaceAll takes a regular expression, so each dot in the pattern matches any
				// character. In practice the call removes that prefix, so the dialog shows the
				// message without it.
				String sTexto = exception.getMessage().replaceAll("java.lang.Exception: ", "");
				
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");
				
				// Several branches reset ULTIMA_ACCION to 0. The re-login, connection-refused,
				// anular, GUID, warning and login-incorrect branches leave it unchanged.
				OrderLan.ULTIMA_ACCION = 0;
			} else if (exception.getMessage().toLowerCase().contains("el ticket solicitado ya no se ha encontrado")) {
				int Request = OrderLan.REQUEST_CODE_VOLVER_A_SELECCIONAR_TICKET;
				String sTitulo = activity.getResources().getString(R.string.error);

				String sTexto = exception.getMessage().replaceAll("java.lang.Exception: ", "");

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");

				OrderLan.ULTIMA_ACCION = 0;
			} else if (exception.getMessage().toLowerCase().contains("ticket bloqueado recuperado")) {
				// Uses the same request code as the not-found branch; only the title differs.
				int Request = OrderLan.REQUEST_CODE_VOLVER_A_SELECCIONAR_TICKET;
				String sTitulo = activity.getResources().getString(R.string.ticket_bloqueado);

				String sTexto = exception.getMessage().replaceAll("java.lang.Exception: ", "");

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");

				OrderLan.ULTIMA_ACCION = 0;
			} else if (exception.getMessage().toLowerCase().contains("ticket aparcado no se encuentra. no se puede anular")) {
				int Request = OrderLan.REQUEST_CODE_ANULAR_TICKET;
				String sTitulo = activity.getResources().getString(R.string.ticket_bloqueado);

				String sTexto = exception.getMessage().replaceAll("java.lang.Exception: ", "");

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");
			} else if (exception.getMessage().toLowerCase().contains("el turno ya se ha cerrado")) {
				int Request = OrderLan.REQUEST_CODE_ULTIMA_ACCION_NO_FINALIZADA;
				String sTitulo = activity.getResources().getString(R.string.turno_cerrado);
				String sTexto = exception.getMessage().replaceAll("java.lang.Exception: ", "");

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");

				OrderLan.ULTIMA_ACCION = 0;
			} else if (exception.getMessage().toLowerCase().contains("internal server error") || exception.getMessage().toLowerCase().contains("out of memory") || exception.getMessage().toLowerCase().contains("access violation")) {
				// Both server-fault branches use request code 71 directly and show fixed resource
				// text instead of the exception message.
				int Request = 71;
				String sTitulo = activity.getResources().getString(R.string.server_busy_tit);
				String sTexto = activity.getResources().getString(R.string.server_busy);

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");

				OrderLan.ULTIMA_ACCION = 0;
			} else if (exception.getMessage().toLowerCase().contains("external exception")) {
				int Request = 71;
				String sTitulo = activity.getResources().getString(R.string.external_exception_tit);
				String sTexto = activity.getResources().getString(R.string.external_exception);

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");

				OrderLan.ULTIMA_ACCION = 0;
			} else if (exception.getMessage().toLowerCase().contains("tiempo de espera excedido") || exception.getMessage().toLowerCase().contains("connection timed out") || exception.getMessage().toLowerCase().contains("timed out")) {
				// The broad phrase "timed out" is included, so any message that contains it lands
				// here unless an earlier branch matched.
				if (hayInternet()) {
					int Request = OrderLan.REQUEST_CODE_TIMEOUT;
					String sTitulo = activity.getResources().getString(R.string.error);

					String sTexto = activity.getResources().getString(R.string.error_sesion_tiempo_excedido_aux_2);

					if (activity instanceof LocalizadoresImagenes || activity instanceof LocalizadoresBotones || activity instanceof LocalizadoresTexto) {
						sTexto = activity.getResources().getString(R.string.error_sesion_tiempo_excedido_recargar_tickets);
					}

					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.setIconVisibilty(true);
					dialogFragment.setNegativeButton(false);

					// The negative button is added only on the three Localizadores screens, which
					// matches the reload-tickets text chosen above.
					if (activity instanceof LocalizadoresImagenes || activity instanceof LocalizadoresBotones
							|| activity instanceof LocalizadoresTexto) {
						dialogFragment.setNegativeButton(true);
					}
					dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");
				} else {
					int Request = OrderLan.REQUEST_CODE_EXCEPCION_NO_INTERNET;
					String sTitulo = activity.getResources().getString(R.string.error_conexion_menulan);
					String sTexto = activity.getResources().getString(R.string.no_hay_internet);
					mostrarDialogFrg(sTitulo, sTexto, Request);
				}
				// The reset runs after both the online dialog and the offline dialog.
				OrderLan.ULTIMA_ACCION = 0;
			} else if (exception.getMessage().toLowerCase().contains("guid duplicado")) {
				int Request = OrderLan.REQUEST_CODE_GUID_DUPLICADO;
				String sTitulo = activity.getResources().getString(R.string.mismo_guid_tit);
				String sTexto = activity.getResources().getString(R.string.mismo_guid);

				String sBtnNeg = activity.getResources().getString(R.string.mismo_guid_reenviar);
				String sBtnPos = activity.getResources().getString(R.string.mismo_guid_descartar);

				// The operation named in the message picks the variant. "enviar comanda" changes
				// only the request code. "aparcar comanda" also changes the text and the negative
				// button label. Any other message keeps REQUEST_CODE_GUID_DUPLICADO with the
				// default button texts.
				if (exception.getMessage().toLowerCase().contains("enviar comanda")) {
					Request = OrderLan.REQUEST_CODE_ENVIAR_COMANDA_GUID_DUPLICADO;
				} else if (exception.getMessage().toLowerCase().contains("aparcar comanda")) {
					sTexto = activity.getResources().getString(R.string.mismo_guid_aparcar);
					sBtnNeg = activity.getResources().getString(R.string.mismo_guid_aparcar_actual);
					Request = OrderLan.REQUEST_CODE_APARCAR_GUID_DUPLICADO;
				}

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.setIconVisibilty(true);
				dialogFragment.setNegativeButton(true);
				dialogFragment.setNegativeText(sBtnNeg);
				dialogFragment.setPositiveText(sBtnPos);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");
			} else if (exception.getMessage().contains("LV_APARC_TIENE_ARTICULO")) {
				int Request = OrderLan.REQUEST_CODE_EXCEPCION;
				String sTitulo = activity.getResources().getString(R.string.articulo_no_existe_tit);
				String sTexto = activity.getResources().getString(R.string.articulo_no_existe);

				// Takes the text after "is (" up to, but not including, the final character: "...
				// is (COCA)" gives "COCA". Without "is (", indexOf returns -1, so extraction
				// starts at index 3.
				String sArticuloError = exception.getMessage().substring(exception.getMessage().indexOf("is (") + 4, exception.getMessage().length() - 1);
				String sTexto1 = sTexto + "\n\n" + sArticuloError;
				
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto1);
				dialogFragment.setIconVisibilty(true);
				dialogFragment.setNegativeButton(false);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");

				OrderLan.ULTIMA_ACCION = 0;
			} else if (exception.getMessage().toUpperCase().contains(activity.getResources().getString(R.string.key_warning))) {
				int Request = OrderLan.REQUEST_CODE_EXCEPCION;
				String sTitulo = activity.getResources().getString(R.string.aviso);

				String header = activity.getResources().getString(R.string.key_warning);
				String sTexto = exception.getMessage().replaceAll("java.lang.Exception: ", "").replaceAll(header, "");

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.setNegativeButton(false);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");
			} else if (exception.getMessage().toLowerCase().contains("usuario o contrase\u00f1a incorrectas")) {
				int Request = OrderLan.REQUEST_CODE_LOGIN_INCORRECTO;
				String sTitulo = activity.getResources().getString(R.string.error);
				
				String sTexto = exception.getMessage().replaceAll("java.lang.Exception: ", "");
				
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.setNegativeButton(false);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");
			} else {
				// Any other message is shown as it is, minus the exception prefix, with only the
				// positive button.
				int Request = OrderLan.REQUEST_CODE_EXCEPCION;
				String sTitulo = activity.getResources().getString(R.string.error);

				String sTexto = exception.getMessage().replaceAll("java.lang.Exception: ", "");
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.setNegativeButton(false);
				dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");

				OrderLan.ULTIMA_ACCION = 0;
			}
		} catch (IllegalStateException ise) {
			Log.e("OrderLan", String.valueOf(ise.getMessage()), ise);
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
		
		
	}
	
	/**
	 * Returns true only when an active network exists and reports itself both connected and
	 * available; no active network counts as offline. It reads the static activity, so
	 * gestionarExcepcion must have set it.
	 */
	private static boolean hayInternet() {
		// Comprobamos si hay conexion a Internet
		ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();
	    if (i == null) {
	    	return false;
	    }
	    if (!i.isConnected()) {
	    	return false;
	    }
	    if (!i.isAvailable()) {
	    	return false;
	    }
		return true;
	}
	
	
	/**
	 * Shows a dialog with no icon or button settings changed. Branches that need those settings
	 * build their own dialog.
	 */
	public static void mostrarDialogFrg(String sTitulo, String sTexto, int Request) {
		AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
		dialogFragment.show(activity.getSupportFragmentManager(), "Dialog");
	}

	/**
	 * The current activity is finished after Login starts, so the back button does not return to
	 * the screen that failed.
	 */
	public static void ventanaLogin() {
		Intent intent = new Intent(activity, Login.class);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Only the positive answer to the reconnection error is acted on; every other code and button
	 * is ignored here.
	 */
	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
		if (RequestCode == OrderLan.REQUEST_CODE_EXCEPCION_RECONECTAR) {
			if (result == DialogInterface.BUTTON_POSITIVE) {
				ventanaLogin();
			}
		} 
	}
	
	/**
	 * A successful re-login reopens the stored turn, a successful turn opening moves on to
	 * Comanda, and the null-message code goes to login whatever the result.
	 */
	@Override
	public void onFinishAccion(int RequestCode, int result, Intent data) {
		if (RequestCode == OrderLan.REQUEST_CODE_HACER_LOGIN) {
			if (result == DialogInterface.BUTTON_POSITIVE) {
				// Sesion reabierta: se intenta recuperar el turno y el ultimo ticket
				try {
					// The empty objects are the fallback. A missing or unparseable stored value
					// leaves them empty, because the parse errors are swallowed.
					TJSONObject JSONUltimoTicket = new TJSONObject();
					TJSONObject JSONTurno = new TJSONObject();

					String keyUltTicket = OrderLan.context.getResources().getString(R.string.key_ultimo_ticket);
					String ultimoTicket = OrderLan.bdPrefs.getString(keyUltTicket, "");
					try {
						JSONUltimoTicket = new TJSONObject(new JSONObject(ultimoTicket));
					} catch (Exception e) {}

					String keyTurno = OrderLan.context.getResources().getString(R.string.key_reconectar_turno);
					String sTurno = OrderLan.bdPrefs.getString(keyTurno, "");
					try {
						JSONTurno = new TJSONObject(new JSONObject(sTurno));
					} catch (Exception e) {}

					// Si hay ultimo ticket se abre el turno con ese ticket; si no, solo el turno
					if (!ultimoTicket.equals("")) {
						// The choice depends on the raw stored string, not on whether it parsed. A
						// non-empty but invalid ticket string still takes this path, with an empty
						// ticket object.
						new AbrirTurnoConTicket(activity, JSONTurno, JSONUltimoTicket, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						String key = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
						// The trimmed default localizador from bdPrefs, which is empty when unset.
						String loc_defecto = OrderLan.bdPrefs.getString(key, "").trim();
						new AbrirTurno(activity, JSONTurno, true, loc_defecto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} catch (Exception e) {
					int Request = OrderLan.REQUEST_CODE_EXCEPCION_RECONECTAR;
					String sTitulo = OrderLan.context.getResources().getString(R.string.error_reconectando);
					String sTexto = OrderLan.context.getResources().getString(R.string.error_reconectando_txt)
							+ "\n\n" + exception.getMessage();
					mostrarDialogFrg(sTitulo, sTexto, Request);
				}
			} else {
				// A failed or declined re-login ends in the same reconnection error, with the
				// original exception message taken from the static field.
				int Request = OrderLan.REQUEST_CODE_EXCEPCION_RECONECTAR;
				String sTitulo = OrderLan.context.getResources().getString(R.string.error_reconectando);
				String sTexto = OrderLan.context.getResources().getString(R.string.error_reconectando_txt) + "\n\n" + exception.getMessage();
				mostrarDialogFrg(sTitulo, sTexto, Request);
			}
		} else if (RequestCode == OrderLan.REQUEST_CODE_ABRIR_TURNO || RequestCode == OrderLan.REQUEST_CODE_ABRIR_TURNO_TICKET) {
			if (result == DialogInterface.BUTTON_POSITIVE) {
				try {
					// A null data, a missing DATA_TICKET extra or invalid JSON all throw here and
					// are reported as a reconnection error.
					String sTicket = data.getStringExtra("DATA_TICKET");
					TJSONObject JSONTicket = new TJSONObject(new JSONObject(sTicket));
					pasarAComanda(JSONTicket);
				} catch (Exception e) {
					int Request = OrderLan.REQUEST_CODE_EXCEPCION_RECONECTAR;
					String sTitulo = OrderLan.context.getResources().getString(R.string.error_reconectando);
					String sTexto = OrderLan.context.getResources().getString(R.string.error_reconectando_txt)
							+ "\n\n" + exception.getMessage();
					mostrarDialogFrg(sTitulo, sTexto, Request);
				}
			}
		} else if (RequestCode == OrderLan.REQUEST_CODE_EXCEPCION_NULL) {
			ventanaLogin();
		}
	}

	/**
	 * A null ticket does nothing: the counter is not reset and the screen does not change.
	 */
	public void pasarAComanda(TJSONObject JSONTicket) {
		if (JSONTicket!=null) {
			// Resetear intentos de conexion fallidos
			OrderLan.intentosAbrirSesion = 0;
			Intent ticket_principal = new Intent(activity,Comanda.class);
			// The ticket travels as its JSON string under DATA_TICKET, the same key onFinishAccion
			// reads. Finishing the current activity lets Comanda replace it.
			ticket_principal.putExtra("DATA_TICKET",JSONTicket.toString());
			activity.startActivity(ticket_principal);
			activity.finish();
		}
		
	}
	
}
