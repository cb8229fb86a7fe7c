/*
 * Lets the user pick a locator from button grids, one page per salon, and returns the chosen
 * locator code to the calling activity. onCreate reads the incoming ticket and salon from the
 * intent, loads the salons from the local database and paints the salon button bar. onResume
 * registers a local broadcast receiver and starts RecargaTicketsParaBotones, which on the UI
 * thread launches the CargarTicketsAparcadosParaBotones task. That task fetches parked tickets
 * from the server with a timeout, or reuses Comanda.ListaTicketsAparcados, and its onPostExecute
 * installs a new TouchImageAdapter whose pages colour each locator button by the tickets found.
 * The flag bBloquearRecarga is shared by all these paths: starting a load, opening a context menu
 * or leaving sets it, and finishing a load or closing a menu clears it, so reloads do not overlap.
 */
package com.galriren.orderlan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.CargarTicketsAparcadosFromMenuLan;
import com.galriren.actions.ConsultarEstadoCocina;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TSalon;
import com.galriren.clases.TTicket;
import com.galriren.clases.TTurno;
import com.galriren.datasources.DSLocalizador;
import com.galriren.datasources.DSSalon;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.AyudaDialog;
import com.galriren.dialogs.ConfirmacionDialog;
import com.galriren.dialogs.ContextMenuDialog;
import com.galriren.dialogs.ListaEntregaRobotDialog;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.interfaces.LocalizadoresInterface;
import com.galriren.views.FlowLayout;
import com.ortiz.touch.ExtendedViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Implements LocalizadoresInterface so the adapter's button listeners can call back through the
 * static context, and DialogoInterface so dialog fragments deliver their results to
 * onFinishFragmentDialog.
 */
public class LocalizadoresBotones extends FragmentActivity implements
		LocalizadoresInterface, DialogoInterface {

	/**
	 * False until the first reload has been launched, then true. When false the loader shows a
	 * modal progress dialog and reuses Comanda.ListaTicketsAparcados if it is not null; when true
	 * it always asks the server and shows only the small progress bar.
	 */
	private boolean actualizar;
	/**
	 * Set to this in onCreate. The static adapter inflates its pages with it and the button
	 * listeners cast it to LocalizadoresInterface, so clicks always reach the most recently
	 * created instance.
	 */
	private static Context context;
	ArrayList<TSalon> Salones;
	/**
	 * The salon on screen; replaced on each page change and used for the salon preferences and the
	 * robot checks in the context menu.
	 */
	static private TSalon SalonActual;
	/**
	 * Set by a long press on a locator button and cleared by a long press on a salon button; null
	 * shows the salon items of the context menu, non-null shows the locator items.
	 */
	static private TLocalizador LocalizadorActual;
	TextView tv_nombre;
	private FlowLayout flBotoneraSalones;
	ExtendedViewPager mViewPager;
	private TouchImageAdapter touchImageAdapter;
	/**
	 * Salon number from the DATA_SALON extra, 1 when absent; also written to the saved state
	 * bundle.
	 */
	private int salon;
	/**
	 * 2 requests portrait, 3 landscape; 1 or any other value leaves the orientation to the system.
	 * Reapplied in onConfigurationChanged.
	 */
	private int orientacion;
	/**
	 * Kept so that, in icon mode, the item ID returned by ContextMenuDialog can be looked up again
	 * after the menu was cleared.
	 */
	private ContextMenu mContextMenu;
	private String StringTicket;
	private TTicket Ticket;
	/**
	 * Parked number and series of the incoming ticket, 0 when it can't be parsed; the loader gives
	 * the server ticket with this number and series position -1.
	 */
	private int iTicket;
	private int iSerie;
	/**
	 * True only between onResume and onPause; a reload posted while the screen is not shown does
	 * nothing.
	 */
	private boolean bPantallaMostrada;
	/**
	 * Guard against overlapping reloads and against rebuilding the pager while a context menu is
	 * open or the activity is leaving.
	 */
	private boolean bBloquearRecarga;
	/**
	 * Only the first successful load moves the pager to SalonActual; later loads keep the page the
	 * user was on.
	 */
	private boolean bPrimeraCarga;
	private Timer timer;
	public ProgressBar pbLoading;

	// -----------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {

			// Flags are reset before anything that can throw, so a failure later still leaves
			// reloads allowed and the first load pending.
			actualizar = false;
			bPantallaMostrada = false;
			bBloquearRecarga = false;
			bPrimeraCarga = true;

			orientacion = 1;
			String keyOrientacion = getResources().getString(
					R.string.key_modo_orientacion_salones);
			orientacion = Integer.valueOf(OrderLan.bdPrefs.getString(
					keyOrientacion, "1"));
			// Requested before super.onCreate and setContentView so the window is created in the
			// chosen orientation.
			switch (orientacion) {
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 3:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}

			// Llama al onCreate del padre
			super.onCreate(savedInstanceState);
			setContentView(R.layout.localizadores_botones);
			// Assigned after the layout is set; the adapter and listeners rely on it being this
			// activity.
			context = this;

			pbLoading = (ProgressBar) findViewById(R.id.localizadores_pb_loading);

			// If the JSON can't be built or parsed the inner catch ignores it: iTicket and iSerie
			// stay 0, and Ticket stays null when the JSONObject itself fails.
			StringTicket = getIntent().getStringExtra("DATA_TICKET");
			salon = getIntent().getIntExtra("DATA_SALON", 1);
			iTicket = 0;
			iSerie = 0;
			try {
				TJSONObject JSONTicket = new TJSONObject(
						new JSONObject(StringTicket));
				Ticket = new TTicket();
				Ticket.ticketFromJSONObject(JSONTicket);
				iTicket = Ticket.getNumero_aparcado();
				iSerie = Ticket.getSerie_aparcado();
				// A ticket that already has lines switches the title to the cambio_localizador
				// string.
				if (Ticket.getLineas().size() > 0) {
					setTitle(R.string.cambio_localizador);
				}
			} catch (Exception e) {
				// No pasa nada
			}

			// ----------------------------------------
			// Carga la lista de salones
			OrderLan.openDBRead();
			// The database is opened for reading around the salon loads and closed once they are
			// done.
			DSSalon dsSalon = new DSSalon();
			Salones = dsSalon.loadSalones();
			// An unknown salon number gives null, so the first salon is used instead.
			SalonActual = dsSalon.loadSalon(salon);

			// Carga el primer salón
			if (SalonActual == null) {
				SalonActual = dsSalon.loadFirstSalon();
			}

			// Still null means there are no salons at all: actualizarDatos starts ActualizarDatos
			// and finishes this activity.
			if (SalonActual == null) {
				actualizarDatos();
			}
			OrderLan.closeDB();

			// Inicializa la botonera si procede
			flBotoneraSalones = (FlowLayout) findViewById(R.id.localizadores_botonera_salones);
			String keyBotoneraSalones = getResources().getString(
					R.string.key_mostrar_botonera_salones);
			boolean botoneraSalones = OrderLan.bdPrefs.getBoolean(
					keyBotoneraSalones, true);
			// The salon bar is shown unless the preference turns it off; its default is true.
			if (botoneraSalones) {
				flBotoneraSalones.setVisibility(View.VISIBLE);
				pintarBotoneraSalones();
			} else {
				flBotoneraSalones.setVisibility(View.GONE);
			}

			// ----------------------------------------------------------
			// Al iniciar, iremos al salón indicado por la clase
			tv_nombre = (TextView) findViewById(R.id.localizadores_tv_salon);
			String key = getResources().getString(
					R.string.key_tamano_texto_barra_localizador);
			// The salon name bar uses the text size from preferences, converted by
			// OrderLan.getSizeText and applied in dip.
			float tamano_localizadores = OrderLan.getSizeText(OrderLan.bdPrefs
					.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
			tv_nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					tamano_localizadores);

			String keyTurno = OrderLan.context.getResources().getString(
					R.string.key_reconectar_turno);
			String JSONTurno = OrderLan.bdPrefs.getString(keyTurno, "");
			TTurno Turno = new TTurno();
			Turno.turnoFromJSONObject(new TJSONObject(new JSONObject(JSONTurno)));

		} catch (Exception e) {
			Log.e("OrderLan", "Error en LocalizadoresBotones:onCreate", e);
		}

		// Outside the try, so it runs even when setup above failed; onUserInteraction and onResume
		// make the same call.
		OrderLan.resetBloqueoUsuario(this);
	}

	// -----------------------------------------------------------------------
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each touch or key press calls OrderLan.resetBloqueoUsuario again, as onCreate and
		// onResume do.
		OrderLan.resetBloqueoUsuario(this);
	}

	// -----------------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Guarda en el Bundle los datos a persistir
		outState.putString("DATA_TICKET", StringTicket);
		// Stored under the same keys as the launching intent's extras; onCreate itself reads these
		// values from getIntent().
		outState.putInt("DATA_SALON", salon);
		super.onSaveInstanceState(outState);
	}

	// -----------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// Reapplies the orientation chosen in onCreate after every configuration change, using
			// the same 2 and 3 values.
			switch (orientacion) {
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 3:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
		} catch (Exception e) {
			Log.e("OrderLan",
					"Error en LocalizadoresBotones::onConfigurationChanged", e);
		}
	}

	// -----------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			// Cargamos el fichero de menú a plantar
			MenuInflater inflater = getMenuInflater();
			// Options menu with help and reload entries, handled in onOptionsItemSelected.
			inflater.inflate(R.menu.localizadores_menu, menu);
		} catch (Exception e) {
			Log.e("OrderLan",
					"Error en LocalizadoresBotones::onCreateOptionsMenu", e);
		}

		return true;
	}

	// -----------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Help opens AyudaDialog as an activity with the locator help key; its result arrives
			// in onActivityResult, which ignores request code 0.
			if (item.getItemId() == R.id.localizadores_menu_ayuda) {
				Intent intent = new Intent(LocalizadoresBotones.this,
						AyudaDialog.class);
				intent.putExtra("KEY_AYUDA", OrderLan.AYUDA_LOCALIZADORES);
				startActivityForResult(intent, 0);

			} else if (item.getItemId() == R.id.localizadores_menu_recargar) {
				// run() is called directly, so the reload is posted to the UI thread at once and
				// is still subject to the same guards as any other reload.
				new RecargaTicketsParaBotones().run();
			} else {
				return super.onOptionsItemSelected(item);
			}
		} catch (Exception e) {
			Log.e("OrderLan",
					"Error en LocalizadoresBotones::onOptionsItemSelected", e);
		}
		return true;
	}

	// -----------------------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Blocks reloads while the menu is open; onContextItemSelected, onContextMenuClosed or the
		// icon dialog's result clears the flag again.
		mContextMenu = menu;
		bBloquearRecarga = true;

		super.onCreateContextMenu(menu, v, menuInfo);

		try {
			String key = getResources().getString(
					R.string.key_tamano_texto_linea_comanda);
			float tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key,
					OrderLan.TAMANO_TEXTO_DEFECTO));

			// Opción de usar el viewPopUp genérico
			View headerView = getLayoutInflater().inflate(
					R.layout.header_context_menu, null);
			TextView titulo = (TextView) headerView
					.findViewById(R.id.context_menu_titulo);
			titulo.setText(R.string.menu_localizadores);
			titulo.setTextSize(tamano);
			menu.setHeaderView(headerView);

			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.localizadores_menu_context, menu);

			// Ojo a estas dos partes, ensuciando el menu
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);

				if (item.getItemId() == R.id.menu_localizadores_marcar_salon_defecto) {
					item.setVisible(LocalizadorActual == null);
				} else if (item.getItemId() == R.id.menu_localizadores_recordar_ultimo_salon) {
					item.setVisible(LocalizadorActual == null);
				} else if (item.getItemId() == R.id.menu_localizadores_resetear_salon_defecto) {
					item.setVisible(LocalizadorActual == null);
				} else if (item.getItemId() == R.id.menu_localizadores_marcar_localizador_defecto) {
					item.setVisible(LocalizadorActual != null);
				} else if (item.getItemId() == R.id.menu_localizadores_resetear_localizador_defecto) {
					item.setVisible(LocalizadorActual != null);
				} else if (item.getItemId() == R.id.menu_localizadores_info_estado_cocina) {
					item.setVisible(LocalizadorActual != null);
				} else if (item.getItemId() == R.id.menu_localizadores_enviar_robot
						|| item.getItemId() == R.id.menu_localizadores_anadir_entrega_robot) {
					item.setVisible(false);

					// Send and add-delivery appear only when the robot is enabled and connected,
					// its salon equals the current salon number compared as upper-case strings
					// (robot salon "3" matches salon 3), a locator is selected, and that locator's
					// description matches one of the robot's locators ignoring case, for example
					// "Mesa 5" and "MESA 5".
					if ((OrderLan.bRobotActivado)
							&& (OrderLan.mBellaBot.bConectado)
							&& (OrderLan.mBellaBot.getSALON().toUpperCase()
									.equals(String.valueOf(SalonActual
											.getSalon_()).toUpperCase()))
							&& (LocalizadorActual != null)) {
						ArrayList<TLocalizador> alLocalizadoresRobot = OrderLan.mBellaBot
								.getLOCALIZADORES_ROBOT();
						for (int j = 0; j < alLocalizadoresRobot.size(); j++) {
							TLocalizador LocalizadorRobot = alLocalizadoresRobot
									.get(j);
							if (LocalizadorRobot.getDescripcion().toUpperCase()
									.equals(LocalizadorActual.getDescripcion()
											.toUpperCase())) {
								item.setVisible(true);
							}
						}
					}
				} else if (item.getItemId() == R.id.menu_localizadores_iniciar_entrega_robot) {
					// Starting a delivery needs the same robot and salon checks plus pending
					// deliveries, but no selected locator.
					item.setVisible(false);

					if ((OrderLan.bRobotActivado)
							&& (OrderLan.mBellaBot.bConectado)
							&& (OrderLan.mBellaBot.getSALON().toUpperCase()
									.equals(String.valueOf(SalonActual
											.getSalon_()).toUpperCase()))
							&& (OrderLan.mBellaBot.hayEntregasPendientes())) {
						item.setVisible(true);
					}
				} else if (item.getItemId() == R.id.menu_localizadores_seleccionar) {
					item.setVisible(LocalizadorActual != null);
				}
			}

			// Icon mode hands the prepared menu to ContextMenuDialog and then empties the native
			// menu; the chosen item comes back through onFinishFragmentDialog with
			// REQUEST_CODE_CONTEXT_MENU.
			if ((OrderLan.bMostrarMenusIconos)) {
				// Versión con iconos
				int iRequest = OrderLan.REQUEST_CODE_CONTEXT_MENU;
				String sTitulo = getResources().getString(
						R.string.menu_localizadores);
				ContextMenuDialog dialogFragment = ContextMenuDialog
						.newInstance(iRequest);
				dialogFragment.setTituloTxt(sTitulo);
				dialogFragment.setCancelable(true);
				dialogFragment.setOptionsMenu(menu);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
				menu.clearHeader();
				menu.clear();
			}

		} catch (Exception e) {
			Log.e("OrderLan",
					"Error en LocalizadoresBotones::onCreateContextMenu", e);
		}
	}

	// -----------------------------------------------------------------------
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		try {

			// Gestiona la pulsación sobre el menú de contexto
			if (item.getItemId() == R.id.menu_localizadores_marcar_salon_defecto) {
				// Marcar salón por defecto
				String key = OrderLan.context.getResources().getString(
						R.string.key_salon_defecto);
				OrderLan.setIntPref(OrderLan.bdPrefs, key,
						SalonActual.getSalon_());

				key = OrderLan.context.getResources().getString(
						R.string.key_recordar_ultimo_salon);
				OrderLan.setBooleanPref(OrderLan.bdPrefs, key, false);
			} else if (item.getItemId() == R.id.menu_localizadores_recordar_ultimo_salon) {
				// Marcar salón por defecto
				String key = OrderLan.context.getResources().getString(
						R.string.key_salon_defecto);
				OrderLan.setIntPref(OrderLan.bdPrefs, key,
						SalonActual.getSalon_());

				key = OrderLan.context.getResources().getString(
						R.string.key_recordar_ultimo_salon);
				OrderLan.setBooleanPref(OrderLan.bdPrefs, key, true);
			} else if (item.getItemId() == R.id.menu_localizadores_marcar_localizador_defecto) {
				String key = OrderLan.context.getResources().getString(
						R.string.key_localizador_defecto);
				// Stores the locator code; the reload passes it to the loader and the back-button
				// confirmation returns it.
				OrderLan.setStringPref(OrderLan.bdPrefs, key,
						LocalizadorActual.getLocalizador_());
			} else if (item.getItemId() == R.id.menu_localizadores_resetear_salon_defecto) {
				String key = OrderLan.context.getResources().getString(
						R.string.key_salon_defecto);
				// -1 is written as the default salon and remembering is turned off.
				OrderLan.setIntPref(OrderLan.bdPrefs, key, -1);

				key = OrderLan.context.getResources().getString(
						R.string.key_recordar_ultimo_salon);
				OrderLan.setBooleanPref(OrderLan.bdPrefs, key, false);
			} else if (item.getItemId() == R.id.menu_localizadores_resetear_localizador_defecto) {
				String key = OrderLan.context.getResources().getString(
						R.string.key_localizador_defecto);
				// An empty string, after trimming, is treated as no default locator in
				// onFinishFragmentDialog.
				OrderLan.setStringPref(OrderLan.bdPrefs, key, "");
			} else if (item.getItemId() == R.id.menu_localizadores_info_estado_cocina) {
				// The kitchen status query runs on the AsyncTask thread pool, off the UI thread.
				new ConsultarEstadoCocina(LocalizadoresBotones.this,
						LocalizadorActual.getLocalizador_()).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else if (item.getItemId() == R.id.menu_localizadores_enviar_robot) {
				// These branches return false before the common tail below, so they clear
				// bBloquearRecarga themselves.
				OrderLan.mBellaBot.enviarRobotLocalizador(LocalizadorActual);
				bBloquearRecarga = false;
				return false;
			} else if (item.getItemId() == R.id.menu_localizadores_anadir_entrega_robot) {
				int iRequest = OrderLan.REQUEST_CODE_LISTA_ENTREGA_ROBOT;

				// A result of -1 shows the robot_completo warning, but the delivery list dialog
				// below is still shown afterwards.
				if (OrderLan.mBellaBot.setBandejaEntrega(LocalizadorActual) == -1) {
					String sTitulo = getResources().getString(
							R.string.lista_entrega_robot);
					String sTexto = getResources().getString(
							R.string.robot_completo);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(
							iRequest, sTitulo, sTexto);
					dialogFragment.setNegativeButton(false);
					dialogFragment.show(getSupportFragmentManager(), "Dialog");
				}

				// Its result returns as REQUEST_CODE_LISTA_ENTREGA_ROBOT; setCancelable(false)
				// forces the user to close it through its own buttons.
				ListaEntregaRobotDialog dialogFragment = ListaEntregaRobotDialog
						.newInstance(iRequest,
								OrderLan.mBellaBot.listaBandejasEntrega);
				dialogFragment.setCancelable(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
				bBloquearRecarga = false;
				return false;
			} else if (item.getItemId() == R.id.menu_localizadores_iniciar_entrega_robot) {
				if (OrderLan.mBellaBot.hayEntregasPendientes()) {
					OrderLan.mBellaBot.enviarRobotListaEntregas();
				}
			} else if (item.getItemId() == R.id.menu_localizadores_seleccionar) {
				// Same path as a short tap on the locator's button.
				pulsarLocalizador(LocalizadorActual);
			}

		} catch (Exception e) {
			Log.e("OrderLan",
					"Error en LocalizadoresBotones::onContextItemSelected", e);
		}
		// Common tail for every branch that doesn't return early, including after an exception.
		bBloquearRecarga = false;
		return true;
	}

	// -----------------------------------------------------------------------
	@Override
	public void onContextMenuClosed(Menu menu) {
		// Also reached when the menu is dismissed without a choice, so reloads are never left
		// blocked by an abandoned menu.
		bBloquearRecarga = false;
		closeContextMenu();
		super.onContextMenuClosed(menu);
	}

	// -----------------------------------------------------------------------
	@Override
	public void pulsarLocalizador(TLocalizador Localizador) {
		// Stays true because the activity is about to finish. Needs Comanda.ListaTicketsAparcados
		// to be set, which the load does before any button exists.
		bBloquearRecarga = true;
		Iterator<TTicket> iterTicketsAparcados = Comanda.ListaTicketsAparcados
				.iterator();
		ArrayList<TTicket> nuevaLista = new ArrayList<TTicket>();

		// Keeps only the tickets of this locator and drops the current ticket (position -1). For
		// locator "12" with tickets at positions 0 and 3 plus the current one, the new list holds
		// two tickets.
		while (iterTicketsAparcados.hasNext()) {
			TTicket TicketAux = iterTicketsAparcados.next();
			if (TicketAux.getLocalizador_().equals(
					Localizador.getLocalizador_())) {
				if (TicketAux.getPosTicketAparcado() != -1) {
					// Nos aseguramos tener la descripción del localizador
					// actualizada
					OrderLan.openDBRead();
					DSLocalizador dsLocalizador = new DSLocalizador();
					TLocalizador Loc = dsLocalizador.loadLocalizador(TicketAux
							.getLocalizador_());
					TicketAux.setDescripcionLocalizador(Loc.getDescripcion());
					OrderLan.closeDB();

					nuevaLista.add(TicketAux);
				}
			}
		}
		// Replaces the shared list, so the caller sees only this locator's parked tickets; then
		// returns with RESULT_OK.
		Comanda.ListaTicketsAparcados = nuevaLista;
		volverAComanda(Localizador);
	}

	// -----------------------------------------------------------------------
	@Override
	protected void onPause() {
		try {
			// Unregistering here pairs with the two registrations in onResume; clearing
			// bPantallaMostrada makes any reload already posted do nothing.
			LocalBroadcastManager.getInstance(LocalizadoresBotones.this)
					.unregisterReceiver(mLocBotonesReceiver);
		} catch (Exception e) {
			Log.e("OrderLan", "LocalizadoresBotones:onPause ", e);
		}
		bPantallaMostrada = false;
		super.onPause();
	}

	// -----------------------------------------------------------------------
	@Override
	protected void onResume() {
		// bPantallaMostrada is set before the reload below so that reload passes its check.
		OrderLan.resetBloqueoUsuario(this);
		bPantallaMostrada = true;
		super.onResume();
		try {
			// One receiver handles both actions; onReceive decides by the message extra.
			LocalBroadcastManager.getInstance(LocalizadoresBotones.this)
					.registerReceiver(mLocBotonesReceiver,
							new IntentFilter("UDP_RELOAD_TICKETS"));
			LocalBroadcastManager.getInstance(LocalizadoresBotones.this)
					.registerReceiver(mLocBotonesReceiver,
							new IntentFilter("UDP_RELOAD_COMANDAS"));
			// Carga en segundo plano los tickets aparcados
			new RecargaTicketsParaBotones().run();
		} catch (Exception e) {
			Log.e("OrderLan", "LocalizadoresBotones:onResume ", e);
		}
	}

	// -----------------------------------------------------------------------
	private BroadcastReceiver mLocBotonesReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// KEY_SENDER is compared with the trimmed server host from system preferences.
				String sender = intent.getStringExtra("KEY_SENDER");
				String message = intent.getStringExtra("KEY_MESSAGE");
				String host = OrderLan.systemPrefs.getString(
						"host_orderlan_server", "").trim();

				// Change messages count only when they come from the configured host;
				// BM_TICKETS_FORCE_RELOAD triggers a reload whatever its sender.
				if ((sender.equals(host))
						&& (message.equals("BM_TICKETS_CHANGE"))) {
					new RecargaTicketsParaBotones().run();
				} else if (message.equals("BM_TICKETS_FORCE_RELOAD")) {
					new RecargaTicketsParaBotones().run();
				} else if ((sender.equals(host))
						&& (message.equals("BM_COMANDAS_CHANGE"))) {
					new RecargaTicketsParaBotones().run();
				}
				Log.d("OrderLan",
						"LocalizadoresBotones:Recibido mensaje por broadcast: "
								+ message);
			} catch (Exception e) {
				Log.e("OrderLan",
						"LocalizadoresBotones:Recibido mensaje por broadcast: ",
						e);
			}
		}
	};

	// -----------------------------------------------------------------------
	class RecargaTicketsParaBotones extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					// Runs only if no reload or menu is active, the screen is shown and
					// OrderLan.pantallaActiva() is true; the flag is set first so further triggers
					// are dropped until onPostExecute clears it.
					if ((!bBloquearRecarga) && (bPantallaMostrada)
							&& (OrderLan.pantallaActiva())) {
						bBloquearRecarga = true;
						try {
							String keyTurno = OrderLan.context.getResources()
									.getString(R.string.key_reconectar_turno);
							String JSONTurno = OrderLan.bdPrefs.getString(
									keyTurno, "");
							TTurno Turno = new TTurno();
							// The turn number read from preferences is passed as the loader's
							// iCaja argument, and the trimmed default locator as its sLocalizador
							// argument.
							Turno.turnoFromJSONObject(new TJSONObject(
									new JSONObject(JSONTurno)));

							String key = OrderLan.context.getResources()
									.getString(R.string.key_localizador_defecto);
							String loc_defecto = OrderLan.bdPrefs.getString(key,
									"").trim();

							new CargarTicketsAparcadosParaBotones(
									LocalizadoresBotones.this, actualizar,
									OrderLan.Vendedor.getVendedor_(),
									Turno.getTurno(), loc_defecto)
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Boolean[0]);
						} catch (Exception e) {
							// If the task couldn't be started, onPostExecute will never run, so
							// the lock is released here.
							bBloquearRecarga = false;
							Log.e("OrderLan",
									"Error en LocalizadoresBotones:TimerRecargaTicketsBotones",
									e);
						}
						// Set even if starting the task failed, so every later reload asks the
						// server.
						actualizar = true;
					}
				}
			});
		}
	}

	/**
	 * Does nothing; the locator long-click listener records LocalizadorActual and returns false,
	 * leaving the long press unconsumed.
	 */
	@Override
	public void pulsarLongLocalizador() {
	}

	@Override
	public void pulsarLongSalon() {
		// The salon bar is outside the pager, so its long press opens the pager's registered
		// context menu explicitly; mViewPager is set by the first successful load.
		mViewPager.showContextMenu();
	}

	// -----------------------------------------------------------------------
	static class TouchImageAdapter extends PagerAdapter {

		/**
		 * Static, so each new adapter overwrites these lists for every instance; onPostExecute
		 * creates a new adapter on each load.
		 */
		private static ArrayList<TSalon> Salones;
		private static ArrayList<TTicket> TicketsAparcados;
		private static boolean actualizando;
		/**
		 * Both flags come from preferences in the constructor, default true, and control the extra
		 * text on parked-ticket buttons.
		 */
		private boolean bPintarHoraLocalizadores = true;
		private boolean bPintarMaxOrdenEnviado = true;

		public TouchImageAdapter(ArrayList<TSalon> SalonesAux,
				ArrayList<TTicket> TicketsAparcadosAux, boolean actualizandoAux) {
			Salones = SalonesAux;
			TicketsAparcados = TicketsAparcadosAux;
			actualizando = actualizandoAux;

			String keyTiempo = OrderLan.context.getResources().getString(
					R.string.key_mostrar_tiempo_ticket_aparcado);
			bPintarHoraLocalizadores = OrderLan.bdPrefs.getBoolean(keyTiempo,
					true);

			String keyOrden = OrderLan.context.getResources().getString(
					R.string.key_mostrar_max_orden_enviado);
			bPintarMaxOrdenEnviado = OrderLan.bdPrefs.getBoolean(keyOrden, true);
		}

		@Override
		public int getCount() {
			// One page for each salon, in the order of the list loaded in onCreate.
			return Salones.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Pages are built fresh each time the pager asks, so they always reflect the static
			// ticket list current at that moment.
			View view = inflater.inflate(R.layout.flowlayout, null);
			FlowLayout flBotonesLocalizadores = (FlowLayout) view
					.findViewById(R.id.flowlayout);
			flBotonesLocalizadores.removeAllViews();

			try {
				// Calculamos el tamaño de los botones
				double anchoPantalla = OrderLan.mScreenWidthPixels;
				// Button width is 90% of the screen width times the slider value as a percentage.
				// With 1080 px and a value of 20: 1080 × 0.9 = 972, 972 × 0.2 = 194.4, cast to 194
				// px.
				anchoPantalla = anchoPantalla * 0.9;

				CharSequence[] mSummaries = OrderLan.context.getResources()
						.getStringArray(R.array.ancho_botones_localizadores_values);
				String key = OrderLan.context.getResources().getString(
						R.string.key_ancho_botones_localizadores);
				float value = OrderLan.bdPrefs.getFloat(key,
						OrderLan.ANCHO_BOTONES_LOCALIZADORES_DEFECTO);
				// The stored preference is converted by OrderLan.getValueSlider with the values
				// array before being used as a percentage.
				value = OrderLan.getValueSlider(value, mSummaries);

				int bt_width = (int) (anchoPantalla * (value / 100));

				// Cargamos los localizadores relacionados con este salón
				// con detalle de si hay ticket asociado o no
				ArrayList<TLocalizador> listaLocalizadores = cargarLocalizadoresConDetalles(
						Salones.get(position), TicketsAparcados);
				Iterator<TLocalizador> iterLocalizadores = listaLocalizadores
						.iterator();
				// Pintamos los botones de los localizadores codificados por
				// colores
				while (iterLocalizadores.hasNext()) {

					final TLocalizador Localizador = iterLocalizadores.next();

					int color_fondo = context.getResources().getColor(
							R.color.blanco);
					String sTextoAdd = "";
					// Establecemos el color de fondo del botón
					if (Localizador.esTicketActual()) {
						color_fondo = Color.GREEN;
					} else if (Localizador.hayTicketBorrador()) {
						color_fondo = Color.YELLOW;
					} else if (Localizador.hayTicketAparcado()) {
						color_fondo = Color.RED;
					}

					if (Localizador.hayTicketAparcado()) {
						if ((bPintarHoraLocalizadores) || (bPintarMaxOrdenEnviado)) {
							int iMaxOrden = Localizador.getMaxOrdenEnviado();
							// With a maximum order of 3 the text starts with "(3os) "; zero or
							// less adds nothing.
							if ((bPintarMaxOrdenEnviado) && (iMaxOrden > 0)) {
								sTextoAdd = "(" + iMaxOrden + "os) ";
							}

							if (bPintarHoraLocalizadores) {
								Calendar horaTicket = Calendar.getInstance();
								horaTicket.setTime(Localizador
										.getHoraTicketAparcado());
								Calendar today = Calendar.getInstance();

								// Contemplamos días, horas y minutos
								long diff = (today.getTimeInMillis() - horaTicket
										.getTimeInMillis()) / 1000;
								long s = diff % 60;
								diff /= 60;
								long m = diff % 60;
								diff /= 60;
								long h = diff % 24;
								diff /= 24;
								long d = diff;

								if (d > 0) {
									sTextoAdd += String.valueOf(d) + " d,"
											+ String.valueOf(h) + " h,"
											+ String.valueOf(m) + " m";
								} else if (h > 0) {
									sTextoAdd += String.valueOf(h) + " h,"
											+ String.valueOf(m) + " m";
								} else {
									sTextoAdd += String.valueOf(m) + " m";
								}
							}
						}
					}

					// Crea el botón
					View nuevoBoton = OrderLan.crearBotonLocalizador(
							Localizador, sTextoAdd, color_fondo, bt_width);

					// Establece las acciones a realizar si se hace un click
					nuevoBoton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Emite un beep y una vibración
							OrderLan.beepManager.playBeepSoundAndVibrate();

							// Routes the tap through the static context to the activity's
							// pulsarLocalizador.
							LocalizadoresInterface locInterface = (LocalizadoresInterface) context;

							locInterface.pulsarLocalizador(Localizador);
						}
					});

					// Establece las acciones a realizar si se hace un long
					// click
					nuevoBoton
							.setOnLongClickListener(new View.OnLongClickListener() {
								public boolean onLongClick(View v) {
									LocalizadoresInterface locInterface = (LocalizadoresInterface) context;
									// Stored in the static field so onCreateContextMenu shows the
									// locator items for this button.
									LocalizadorActual = Localizador;

									locInterface.pulsarLongLocalizador();
									return false;
								}
							});

					// Añadimos el botón al flowlayout
					flBotonesLocalizadores.addView(nuevoBoton);
				}


			} catch (Exception e) {
				Log.e("OrderLan",
						"Error en LocalizadoresBotones::TouchImageAdapter::instantiateItem", e);
			}

			// The page is added to the container and returned even if building its buttons fails.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Loads the salon's locators from the database, then scans every ticket for each locator
		 * and marks the matches. Flags are only ever set to true, so several tickets on one
		 * locator add up; the opening time and maximum order come from the last matching ticket in
		 * list order.
		 */
		private ArrayList<TLocalizador> cargarLocalizadoresConDetalles(
				TSalon Salon, ArrayList<TTicket> listaTicketsAparcados) {
			ArrayList<TLocalizador> listaLocalizadores = new ArrayList<TLocalizador>();

			// Cargamos los localizadores relacionados con este salón
			OrderLan.openDBRead();
			DSLocalizador dsLocalizador = new DSLocalizador();
			listaLocalizadores = dsLocalizador.loadLocalizadores(Salon
					.getSalon_());
			OrderLan.closeDB();

			// Marca en cada localizador el estado de sus tickets aparcados
			Iterator<TLocalizador> iterLocalizadores = listaLocalizadores
					.iterator();
			while (iterLocalizadores.hasNext()) {

				final TLocalizador Localizador = iterLocalizadores.next();

				// Verifica si tiene ticket aparcado, si lo tiene lo recoge del
				// listado de tickets aparcados
				Iterator<TTicket> iterTickets = listaTicketsAparcados
						.iterator();
				while (iterTickets.hasNext()) {
					TTicket Ticket = iterTickets.next();
					if (Ticket.getLocalizador_().equals(
							Localizador.getLocalizador_())) {
						Localizador.setHayTicketAparcado(true);

						if (Ticket.isImpreso_borrador()) {
							Localizador.setHayTicketBorrador(true);
						}

						if (Ticket.isBloqueado()) {
							Localizador.setEstaBloqueado(true);
						}

						if (Ticket.getPosTicketAparcado() == -1) {
							Localizador.setEsTicketActual(true);
						}

						Localizador.setHoraTicketAparcado(Ticket
								.getFechaApertura());
						Localizador.setMaxOrdenEnviado(Ticket
								.getMax_orden_enviado());

						// Kitchen states merge as follows: "-1" sticks once seen; "2" replaces the
						// value; "4" replaces the value; "1" replaces it only when it is not "2";
						// other values change nothing. Tickets with "1","2","1" end at "2"; "2"
						// then "4" ends at "4".
						if ((Ticket.getsEstadoCocina().equals("-1"))
								|| (Localizador.getsEstadoCocina()
										.equals("-1"))) {
							Localizador.setsEstadoCocina("-1");
						} else if ((!Ticket.getsEstadoCocina()
								.equals("-1"))
								&& (Ticket.getsEstadoCocina().equals("2"))) {
							Localizador.setsEstadoCocina("2");
						} else if ((!Ticket.getsEstadoCocina()
								.equals("-1"))
								&& (Ticket.getsEstadoCocina().equals("4"))) {
							Localizador.setsEstadoCocina("4");
						} else if ((!Ticket.getsEstadoCocina()
								.equals("-1"))
								&& (Ticket.getsEstadoCocina().equals("1"))) {
							if (!Localizador.getsEstadoCocina().equals(
									"2")) {
								Localizador.setsEstadoCocina("1");
							}
						}
					}
				}
			}
			return listaLocalizadores;
		}
	}

	// -----------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// With the always-show-locators preference on, back asks for confirmation instead of
		// leaving; the answer arrives in onFinishFragmentDialog under
		// REQUEST_CODE_LOCALIZADOR_DEFECTO.
		try {
			// Si esta activado el modo de localizadores siempre, debe advertir
			// que no se puede volver atrás sin seleccionar un localizador
			String keyLoc = getResources().getString(
					R.string.key_ventana_localizadores_defecto);
			boolean mostrarLocalizadoresDefecto = OrderLan.bdPrefs.getBoolean(
					keyLoc, false);

			if (mostrarLocalizadoresDefecto) {
				String sTitulo = getResources().getString(
						R.string.localizadores);
				String sTexto = getResources()
						.getString(
								R.string.texto_necesario_localizador_seleccionar_defecto);
				int iRequest = OrderLan.REQUEST_CODE_LOCALIZADOR_DEFECTO;
				ConfirmacionDialog dialogFragment = ConfirmacionDialog
						.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else {
				// Vuelve sin localizador seleccionado
				volverAComanda(null);
			}
		} catch (Exception e) {
			Log.e("OrderLan",
					"Error en LocalizadoresBotones::onBackPressed ", e);
		}
	}

	// -----------------------------------------------------------------------
	private void volverAComanda(TLocalizador Localizador) {
		// A plain choice is never marked as default.
		volverAComanda(Localizador, false);
	}

	// -----------------------------------------------------------------------
	private void volverAComanda(TLocalizador Localizador, boolean bDefecto) {
		// Blocks reloads while the activity finishes.
		bBloquearRecarga = true;
		Intent intentVolver = new Intent();
		if (Localizador == null) {
			intentVolver.putExtra("DATA_LOCALIZADOR", "");
			setResult(Activity.RESULT_CANCELED, intentVolver);
		} else {
			if (bDefecto) {
				intentVolver.putExtra("DATA_LOCALIZADOR",
						Localizador.getLocalizador_());
				setResult(Activity.RESULT_CANCELED, intentVolver);
			} else {
				intentVolver.putExtra("DATA_LOCALIZADOR",
						Localizador.getLocalizador_());
				setResult(Activity.RESULT_OK, intentVolver);
			}
		}
		finish();
	}

	// -----------------------------------------------------------------------
	private void actualizarDatos() {

		try {
			// Va a la actividad actualizar datos
			Intent actDatosIntent = new Intent(LocalizadoresBotones.this,
					ActualizarDatos.class);
			if (Ticket != null) {
				actDatosIntent.putExtra("DATA_TICKET", Ticket.ticketToJSONObject()
						.toString());
			}
			startActivity(actDatosIntent);
			finish();
		} catch (Exception e) {

		}
	}

	// -----------------------------------------------------------------------
	// Botonera de salones
	private void pintarBotoneraSalones() {

		Iterator<TSalon> iterSalones = Salones.iterator();

		// Borra todos los posibles botones
		flBotoneraSalones.removeAllViews();

		// Calculamos el tamaño de los botones
		double anchoPantalla = OrderLan.mScreenWidthPixels;
		anchoPantalla = anchoPantalla * 0.9;

		CharSequence[] mSummaries = getResources().getStringArray(
				R.array.ancho_botones_salones_values);
		String key = getResources().getString(
				R.string.key_ancho_botones_salones);
		float value = OrderLan.bdPrefs.getFloat(key,
				OrderLan.ANCHO_BOTONES_SALONES_DEFECTO);
		value = OrderLan.getValueSlider(value, mSummaries);

		// Width follows the same 90% × percentage rule as the locator buttons but with the salon
		// preference and array.
		final int bt_width = (int) (anchoPantalla * (value / 100));
		final int bt_height;

		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wManager.getDefaultDisplay();
		int orientation = display.getRotation();

		// Corrige el ancho de presentación si es landscape y este es más
		// grande que el alto
		if ((orientation == Surface.ROTATION_90)
				|| (orientation == Surface.ROTATION_270)) {
			bt_height = bt_width / 4;
		} else {
			bt_height = bt_width / 2;
		}

		while (iterSalones.hasNext()) {

			final TSalon SalonBotonera = iterSalones.next();

			// Crea el botón del salón
			View nuevoBoton = OrderLan.crearBotonSalon(SalonBotonera, bt_width,
					bt_height);

			// Establece las acciones a realizar si se hace un click
			nuevoBoton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Emite un beep y una vibración
						OrderLan.beepManager.playBeepSoundAndVibrate();

						// Cargamos el salon
						mViewPager.setCurrentItem(Salones
								.indexOf(SalonBotonera));
						tv_nombre.setText(SalonBotonera.getNombre());
					} catch (Exception e) {
						Log.e("OrderLan",
								"Error en LocalizadoresBotones::pintarBotoneraSalones::onClick",
								e);
					}
				}
			});

			// Establece las acciones a realizar si se hace un long click
			nuevoBoton.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					try {
						// Cargamos el salon
						mViewPager.setCurrentItem(Salones
								.indexOf(SalonBotonera));
						tv_nombre.setText(SalonBotonera.getNombre());
						// Clears the selected locator so the menu shows the salon items, then
						// opens it; returning true consumes the long press.
						LocalizadorActual = null;
						LocalizadoresInterface locInterface = (LocalizadoresInterface) context;
						locInterface.pulsarLongSalon();
					} catch (Exception e) {
						Log.e("OrderLan",
								"Error en LocalizadoresBotones::pintarBotoneraSalones::onLongClick",
								e);
					}
					return true;
				}
			});

			// Añadimos el botón al flowlayout
			flBotoneraSalones.addView(nuevoBoton);
		}
	}

	// -----------------------------------------------------------------------
	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {

		try {
			// Dispatches on the request code passed when each dialog fragment was created.
			if (RequestCode == OrderLan.REQUEST_CODE_LOCALIZADOR_DEFECTO) {
				if (result == Activity.RESULT_OK) {
					// Confirmed back press: without a default locator a notice is shown and the
					// activity stays; with one, a locator carrying only that code is returned as a
					// default (RESULT_CANCELED with the code).
					String keyLocDef = getResources().getString(
							R.string.key_localizador_defecto);
					String loc_defecto = OrderLan.bdPrefs
							.getString(keyLocDef, "").trim();
					if (loc_defecto.isEmpty()) {
						String sTitulo = getResources().getString(
								R.string.localizadores);
						String sTexto = getResources().getString(
								R.string.no_localizador_defecto);
						int iRequest = OrderLan.REQUEST_CODE_VOID;
						AvisoDialog dialogFragment = AvisoDialog.newInstance(
								iRequest, sTitulo, sTexto);
						dialogFragment.setNegativeButton(false);
						dialogFragment.show(getSupportFragmentManager(),
								"Dialog");
					} else {
						TLocalizador Localizador = new TLocalizador();
						Localizador.setLocalizador_(loc_defecto);
						volverAComanda(Localizador, true);
					}
				}

			} else if (RequestCode == OrderLan.REQUEST_CODE_TIMEOUT) {
				// OK resets actualizar, so the next load shows the modal dialog and asks the
				// server only if Comanda.ListaTicketsAparcados is null; cancel goes through
				// onBackPressed.
				if (result == Activity.RESULT_OK) {
					actualizar = false;
					new RecargaTicketsParaBotones().run();
				} else if (result == Activity.RESULT_CANCELED) {
					onBackPressed();
				}

			} else if (RequestCode == OrderLan.REQUEST_CODE_LISTA_ENTREGA_ROBOT) {
				// Tenemos la lista de entregas para el robot
				TLocalizador[] listaBandejasEntrega = (TLocalizador[]) data.getParcelableArrayExtra("KEY_LISTA_LOCALIZADORES");
				OrderLan.mBellaBot.setListaEntregas(listaBandejasEntrega);
				if (result == Activity.RESULT_OK) {
					OrderLan.mBellaBot.enviarRobotListaEntregas();
				}

			} else if (RequestCode == OrderLan.REQUEST_CODE_CONTEXT_MENU) {
				// The icon dialog replaced the native menu, so the lock is released here and the
				// menu is inflated again into mContextMenu, which onCreateContextMenu had cleared,
				// so the returned ID can be found and run.
				bBloquearRecarga = false;
				int itemID = data.getIntExtra("KEY_ID", 0);

				if (result == Activity.RESULT_OK) {
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.localizadores_menu_context,
							mContextMenu);
					MenuItem item = mContextMenu.findItem(itemID);
					onContextItemSelected(item);
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan",
					"Error en LocalizadoresBotones::onFinishFragmentDialog", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the employee selection result is handled: OK clears OrderLan.bPidiendoUsuario, any
		// other result calls OrderLan.seleccionarEmpleado(this).
		if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EMPLEADO) {
			try {
				if (resultCode == Activity.RESULT_OK) {

					OrderLan.bPidiendoUsuario = false;

				} else {
					OrderLan.seleccionarEmpleado(this);
				}
			} catch (Exception e) {
				Log.e("OrderLan",
						"Error en LocalizadoresBotones::onActivityResult", e);
			}
		}
	}

	// ----------------------------------------------------------------------------
	// Clase CargarTicketsAparcadosParaBotones
	private class CargarTicketsAparcadosParaBotones extends
			AsyncTask<Boolean, Void, ArrayList<TTicket>> {

		private ProgresoDialog dialog;
		/**
		 * Own copy of the activity flag taken when the task is created, so a later change to the
		 * activity field doesn't affect a running task.
		 */
		private boolean actualizar;
		String sUsuario;
		int iCaja;
		String sLocalizador;
		/**
		 * Filled in doInBackground when the result is null, and shown through Excepciones in
		 * onPostExecute.
		 */
		private String ExceptionMsg;

		public CargarTicketsAparcadosParaBotones(Activity activity,
				boolean forzarAux, String sUsuarioAux, int iCajaAux,
				String sLocalizadorAux) {
			// Built in the constructor, which runs on the UI thread because the task is created
			// inside runOnUiThread.
			dialog = new ProgresoDialog(activity);
			actualizar = forzarAux;
			sUsuario = sUsuarioAux;
			iCaja = iCajaAux;
			sLocalizador = sLocalizadorAux;
		}

		@Override
		protected void onPreExecute() {

			try {
				// First load blocks the screen with a non-cancellable dialog; refreshes only show
				// the small progress bar, brought to the front.
				if (!actualizar) {
					dialog.setCancelable(false);
					dialog.setMessage(getResources().getString(
							R.string.cargando_tickets_aparcados));
					dialog.show();
				} else {
					pbLoading.setVisibility(View.VISIBLE);
					pbLoading.bringToFront();
				}
			} catch (Exception e) {
				// No hace nada
			}

			super.onPreExecute();
		}

		// ---------------------------------------------------------------------------------------
		// doInBackground
		// ---------------------------------------------------------------------------------------
		@Override
		protected ArrayList<TTicket> doInBackground(Boolean... params) {
			ArrayList<TTicket> ticketsAparcados = new ArrayList<TTicket>();

			// The server is asked when there is no cached list yet or when this is a refresh;
			// otherwise the cached list object itself is returned.
			if ((Comanda.ListaTicketsAparcados == null) || (actualizar)) {
				try {
					// Carga los tickets aparcados del servidor
					CargarTicketsAparcadosFromMenuLan cargarTicketsAparcados = new CargarTicketsAparcadosFromMenuLan(
							iCaja, sLocalizador);
					// The server call runs as a FutureTask on its own single-thread executor;
					// shutdown right after submit lets that thread end once the task completes,
					// and get waits at most OrderLan.max_seg_espera seconds before throwing
					// TimeoutException.
					FutureTask<TJSONArray> ftCargarTicketsAparcados = new FutureTask<TJSONArray>(
							cargarTicketsAparcados);
					ExecutorService es = Executors.newSingleThreadExecutor();
					es.submit(ftCargarTicketsAparcados);
					es.shutdown();

					TJSONArray JSONTickets = new TJSONArray();
					JSONTickets = ftCargarTicketsAparcados.get(
							OrderLan.max_seg_espera, TimeUnit.SECONDS);

					for (int i = 0; i < JSONTickets.size(); i++) {
						try {
							TJSONObject JSONTicket = JSONTickets
									.getJSONObject(i);
							TTicket Ticket = new TTicket();
							Ticket.ticketFromJSONObject(JSONTicket);

							// Este ticket lo fuerzo a -1 aunque el servidor no
							// lo sepa
							if ((iTicket == Ticket.getTicket_())
									&& (iSerie == Ticket.getSerie_())) {
								Ticket.setPosTicketAparcado(-1);
							} else {
								Ticket.setPosTicketAparcado(i);
							}

							// Nos aseguramos tener la descripción del
							// localizador actualizada
							OrderLan.openDBRead();
							try {
								DSLocalizador dsLocalizador = new DSLocalizador();
								TLocalizador Loc = dsLocalizador
										.loadLocalizador(Ticket.getLocalizador_());
								Ticket.setDescripcionLocalizador(Loc
										.getDescripcion());
							} finally {
								OrderLan.closeDB();
							}

							ticketsAparcados.add(Ticket);
						} catch (Exception e) {
							Log.e("OrderLan",
									"Error en LocalizarBotones::CargarTicketAparcadosParaBotones",
									e);
						}
					}
				} catch (TimeoutException eto) {
					// A timeout yields a null list and the localized timeout message.
					ExceptionMsg = OrderLan.context
							.getResources()
							.getString(
									R.string.error_sesion_tiempo_excedido_aux_2);
					ticketsAparcados = null;
					Log.e("OrderLan",
							OrderLan.context
									.getResources()
									.getString(
											R.string.error_sesion_tiempo_excedido_aux_2),
							eto);

				} catch (Exception e) {
					// Other errors whose message contains "timed out" get the same localized
					// message; the rest keep their own message.
					if (e.getMessage().toLowerCase().contains("timed out")) {
						ExceptionMsg = OrderLan.context
								.getResources()
								.getString(
										R.string.error_sesion_tiempo_excedido_aux_2);
					} else {
						ExceptionMsg = e.getMessage();
					}

					ticketsAparcados = null;
					Log.e("OrderLan", "Error aparcando ticket", e);
				}
			} else {
				ticketsAparcados = Comanda.ListaTicketsAparcados;
			}
			return ticketsAparcados;
		}

		// ---------------------------------------------------------------------------------------
		// onPostExecute
		// ---------------------------------------------------------------------------------------
		@Override
		protected void onPostExecute(ArrayList<TTicket> ticketsAparcados) {
			try {
				// The dialog is shown only on first loads, so it is dismissed only when showing;
				// the progress bar is hidden in every case.
				if (dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (final Exception e) {
						// Nothing to do
					}
				}

				pbLoading.setVisibility(View.GONE);

				if (ticketsAparcados == null) {
					// A null list means the load failed; the shared list and the pager are left as
					// they were.
					Excepciones.gestionarExcepcion(new Exception(ExceptionMsg),
							LocalizadoresBotones.this);
				} else {
					OrderLan.ULTIMA_ACCION = 0;

					// Cargamos la lista de tickets aparcados
					Comanda.ListaTicketsAparcados = ticketsAparcados;
					// Incluye en la lista el ticket actual si procede
					if ((Ticket != null) && (Ticket.getLineas().size() > 0)
							&& (!Ticket.isAparcado())
							&& (!Comanda.ListaTicketsAparcados.contains(Ticket))) {
						Ticket.setPosTicketAparcado(-1);
						Comanda.ListaTicketsAparcados.add(Ticket);
					}

					mViewPager = (ExtendedViewPager) findViewById(R.id.localizadores_vp_salon);
					// The current page is read before the adapter is replaced and restored
					// afterwards, so a refresh keeps the same salon on screen.
					int item = 0;
					try {
						if (actualizar) {
							item = mViewPager.getCurrentItem();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					touchImageAdapter = new TouchImageAdapter(Salones,
							Comanda.ListaTicketsAparcados, actualizar);
					mViewPager.setAdapter(touchImageAdapter);

					try {
						if (actualizar) {
							mViewPager.setCurrentItem(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Registered after every load because mViewPager is only looked up here.
					registerForContextMenu(mViewPager);

					mViewPager
							.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageScrollStateChanged(int arg0) {
								}

								@Override
								public void onPageScrolled(int arg0,
										float arg1, int arg2) {
								}

								@Override
								public void onPageSelected(int position) {
									// Keeps SalonActual and the name bar in step with the visible
									// page; with remembering on, each page change also becomes the
									// default salon.
									SalonActual = Salones.get(position);
									tv_nombre.setText(SalonActual.getNombre());

									String keyRecordarSalon = OrderLan.context
											.getResources()
											.getString(
													R.string.key_recordar_ultimo_salon);
									boolean bRecordarSalon = OrderLan.bdPrefs
											.getBoolean(keyRecordarSalon, false);
									if (bRecordarSalon) {
										String key = OrderLan.context
												.getResources()
												.getString(
														R.string.key_salon_defecto);
										OrderLan.setIntPref(OrderLan.bdPrefs,
												key,
												SalonActual.getSalon_());
									}
								}
							});

					// Only once: moves to the salon whose number equals SalonActual, chosen in
					// onCreate from the intent or the first salon.
					if (bPrimeraCarga) {
						bPrimeraCarga = false;
						Iterator<TSalon> iterSalones = Salones.iterator();

						while (iterSalones.hasNext()) {

							TSalon Salon = iterSalones.next();

							// Sitúa el visor en el salón actual
							if (Salon.getSalon_() == SalonActual.getSalon_()) {
								mViewPager.setCurrentItem(Salones
										.indexOf(Salon));
								tv_nombre.setText(SalonActual.getNombre());
							}
						}

					}
				}
			} catch (Exception e) {
				Log.e("OrderLan",
						"Error en CargarTicketsAparcadosParaBotones::onPostExecute",
						e);
			}
			// Released on every path, including failures, so later broadcasts and resumes can
			// reload.
			bBloquearRecarga = false;
		}
	}
}
