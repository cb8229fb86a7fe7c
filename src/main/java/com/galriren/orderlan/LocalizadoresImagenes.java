/*
 * Shows the dining rooms as zoomable floor-plan images in a pager, draws each table locator with
 * the state of its parked tickets on top, and returns the locator the user picks to the calling
 * screen as an activity result. onCreate reads the incoming ticket and room from the intent and
 * loads the rooms from the local database. onResume registers for local broadcasts and runs
 * RecargaTicketsParaImagenes, which starts CargarTicketsAparcadosParaImagenes to fetch parked
 * tickets and then rebuilds SalonesImageAdapter. Taps reach doClick and doLongClick, which
 * hit-test the touch point against each locator's stored rectangle. The static flags
 * bBloquearRecarga, bPantallaMostrada and actualizar are shared by the activity, its reload task
 * and the loader to keep reloads from overlapping and to choose between a blocking dialog and a
 * small progress bar. When a robot is enabled, connected and assigned to the room on screen,
 * UbicarBellabot places its icon as an extra image layer.
 */
package com.galriren.orderlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.ortiz.touch.TouchImageView;

import java.io.File;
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

import pl.droidsonroids.gif.GifImageView;

public class LocalizadoresImagenes extends FragmentActivity implements LocalizadoresInterface, DialogoInterface{	
	/**
	 * Divisor applied to every stored locator coordinate and size, and also passed as
	 * BitmapFactory inSampleSize, so decoded images, drawn indicators and touch hit-testing stay
	 * on one scale. With the value 1 coordinates are used as stored; a value of 2 would map a
	 * stored left of 300 to 150.
	 */
	private static int REDUCCION_RESOLUCION = 1;
	/**
	 * iTicket and iSerie hold the parked number and series of the incoming ticket; the loader
	 * compares them with each fetched ticket to mark it as the current one. orientacion holds the
	 * orientation preference: 2 forces portrait, 3 forces landscape, any other value leaves
	 * rotation free.
	 */
	private int iTicket, iSerie, orientacion;		
	/**
	 * Static, so the static click handlers can read them and their values survive from one
	 * instance to the next; onCreate resets all three. actualizar is false until the first reload
	 * has been dispatched, bPantallaMostrada is true between onResume and onPause, and
	 * bBloquearRecarga is raised while a reload, a context menu or a locator selection is in
	 * progress so RecargaTicketsParaImagenes skips its work.
	 */
	private static boolean actualizar = false, bPantallaMostrada=false, bBloquearRecarga=false;
	/**
	 * True until the first successful load; it makes the loader add the page change listener and
	 * jump to SalonActual's page exactly once.
	 */
	private boolean bPrimeraCarga = true;
	/**
	 * Shown during background refreshes instead of the blocking progress dialog used on the first
	 * load.
	 */
	public ProgressBar pbLoading;
	/**
	 * Rooms in pager order; page index i shows Salones.get(i), and the room button bar and page
	 * listener rely on that match.
	 */
	ArrayList<TSalon> Salones;
	TextView tv_nombre;
	/**
	 * Assigned by the loader's onPostExecute and by UbicarBellabot; it stays null until then.
	 */
	ExtendedViewPager mViewPager;
	/**
	 * Static so doClick and doLongClick can read the room on screen; the page change listener
	 * keeps it in step with the visible page.
	 */
	private static TSalon SalonActual;
	/**
	 * Locator under the last long press or robot-room tap, set before the context menu opens; null
	 * means the press hit no locator, which switches the menu to the room-level items.
	 */
	private static TLocalizador LocalizadorActual;
	
	/**
	 * Raw JSON of the incoming ticket, kept so onSaveInstanceState can write it back under the
	 * same key.
	 */
	private String StringTicket;
	private TTicket Ticket;
	/**
	 * Room number requested by the caller, defaulting to 1 when the extra is absent.
	 */
	private int salon;
	private FlowLayout flBotoneraSalones;
	private SalonesImageAdapter salonesImageAdapter;
	private Timer timer; private RecargaTicketsParaImagenes myTimerTask;
	/**
	 * Kept so onFinishFragmentDialog can re-inflate the menu items into it when the icon-style
	 * menu dialog returns a choice.
	 */
	private ContextMenu mContextMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			String keyAutoSize = "";
			
			// The static flags outlive the previous instance of this screen, so they are cleared
			// before anything can trigger a reload.
			actualizar = false; bPantallaMostrada = false; bBloquearRecarga = false; bPrimeraCarga=true;
			orientacion = 1;
	        keyAutoSize = getResources().getString(R.string.key_modo_orientacion_salones);
	        // The preference is stored as text and parsed here; values 2 and 3 lock the
	        // orientation in the switch below.
	        orientacion = Integer.valueOf(OrderLan.bdPrefs.getString(keyAutoSize, "1"));
	        // 2: vertical, 3: horizontal
			switch (orientacion) {
				case 2:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case 3:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				default:
					break;
			}
			final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		  	Display display = wm.getDefaultDisplay();
		  	// Rotation 90 or 270 means the display is turned sideways from its natural
		  	// orientation; the action bar is then hidden, and getActionBar returns null when the
		  	// theme has no action bar, hence the check.
		  	int rotation = display.getRotation(); 
			if (getActionBar()!=null) {
			  	if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			  		getActionBar().hide();
			  	} else {
			  		getActionBar().show();
			  	}
			}
			super.onCreate(savedInstanceState);
			setContentView(R.layout.localizadores_imagenes);
			pbLoading = (ProgressBar) findViewById(R.id.localizadores_pb_loading);
			
			StringTicket = this.getIntent().getStringExtra("DATA_TICKET");
			salon = this.getIntent().getIntExtra("DATA_SALON", 1);
			// Both stay 0 when DATA_TICKET is missing or malformed, because the JSON constructor
			// throws before Ticket is created and the empty catch leaves Ticket null.
			iTicket = 0; iSerie=0;
			try {
				TJSONObject JSONTicket = new TJSONObject(new JSONObject(StringTicket));
				Ticket = new TTicket();
				Ticket.ticketFromJSONObject(JSONTicket);
				iTicket = Ticket.getNumero_aparcado(); iSerie = Ticket.getSerie_aparcado();
				// A ticket that already has lines is being moved to another locator, so the title
				// switches to the change-locator text.
				if (Ticket.getLineas().size()>0) setTitle(R.string.cambio_localizador);
			} catch (Exception e) {
			}
			OrderLan.openDBRead();
		    DSSalon dsSalon = new DSSalon();
			Salones = dsSalon.loadSalones();
			// loadSalon looks the requested room up by number; when it is not found the first room
			// is used, and when there are no rooms at all actualizarDatos opens the data-update
			// screen and finishes this one.
			SalonActual = dsSalon.loadSalon(salon);
			if (SalonActual==null) {
				OrderLan.openDBRead();
				SalonActual = dsSalon.loadFirstSalon();
			}
			if (SalonActual == null) actualizarDatos();
			OrderLan.closeDB();

			flBotoneraSalones = (FlowLayout) findViewById(R.id.localizadores_botonera_salones);
	        String keyBotoneraSalones = getResources().getString(R.string.key_mostrar_botonera_salones);
			boolean botoneraSalones = OrderLan.bdPrefs.getBoolean(keyBotoneraSalones, true);
	    	// The room button bar is a preference; when it is off the FlowLayout is hidden and no
	    	// buttons are built.
	    	if (botoneraSalones){
	    		flBotoneraSalones.setVisibility(View.VISIBLE);
	            pintarBotoneraSalones();
	    	} else {
	    		flBotoneraSalones.setVisibility(View.GONE);
	    	}

	    	tv_nombre = (TextView) findViewById(R.id.localizadores_tv_salon);
	        String key = getResources().getString(R.string.key_tamano_texto_barra_localizador);
			// The stored slider value is mapped to a text size by OrderLan.getSizeText and applied
			// in dip units to the room name bar.
			float tamano_localizadores = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
			tv_nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_localizadores);

	  		String key2 = OrderLan.context.getResources().getString(R.string.key_reconectar_turno);
			String JSONTurno = OrderLan.bdPrefs.getString(key2, "");
			TTurno Turno = new TTurno();
			// An empty or invalid stored shift JSON makes the JSONObject constructor throw here,
			// and the outer catch logs it after the views above are already set up.
			Turno.turnoFromJSONObject(new TJSONObject(new JSONObject(JSONTurno)));
	        key2 = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
			OrderLan.bdPrefs.getString(key2, "").trim();
		} catch (Exception e) {
			Log.e("OrderLan", "Error en LocalizadoresImagenes:onCreate", e);
		}
		
		OrderLan.resetBloqueoUsuario(this);
	}

	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		OrderLan.resetBloqueoUsuario(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		outState.putString("DATA_TICKET", StringTicket);
		outState.putInt("DATA_SALON", salon);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
		    super.onConfigurationChanged(newConfig);
			switch (orientacion) {
				case 2:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case 3:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				default:
					break;
			}
			final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		  	Display display = wm.getDefaultDisplay();
		  	int rotation = display.getRotation(); 
			if (getActionBar()!=null) {
			  	if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			  		getActionBar().hide();
			  	} else {
			  		getActionBar().show();
			  	}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en LocalizadoresImagenes::onConfigurationChanged", e);
		}
	}
	
	/**
	 * Static entry point for a tap at image coordinates (x, y): reloads the locators of
	 * SalonActual from the database and hit-tests the point against each locator's rectangle
	 * scaled by REDUCCION_RESOLUCION. A locator at left 100, top 50, width 80, height 60 covers x
	 * 100 to 179 and y 50 to 109 because Rect.contains excludes the right and bottom edges, so a
	 * tap at (150, 90) hits it. The context must implement LocalizadoresInterface, and any
	 * exception, including a null SalonActual, is swallowed.
	 */
	public static void doClick(Context context, float x, float y) {		
		try {
			//Emito sonido del TouchScreen
			AudioManager audiomanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			audiomanager.playSoundEffect(AudioManager.FX_KEY_CLICK);
	        OrderLan.openDBRead();
			DSLocalizador dsLocalizador = new DSLocalizador();
			ArrayList<TLocalizador> listaLocalizadores = dsLocalizador.loadLocalizadores(SalonActual.getSalon_());
			OrderLan.closeDB();
			Iterator<TLocalizador> iterLocalizadores = listaLocalizadores.iterator();
			while (iterLocalizadores.hasNext()) {
				TLocalizador Localizador = iterLocalizadores.next();
				int left = (Localizador.getLeft()/REDUCCION_RESOLUCION);
				int top = (Localizador.getTop()/REDUCCION_RESOLUCION);
				int right = ((Localizador.getWidth()/REDUCCION_RESOLUCION)+left);
				int bottom = ((Localizador.getHeight()/REDUCCION_RESOLUCION)+top);
				
				Rect rect = new Rect(left, top, right, bottom);
				boolean puntoDentro = rect.contains((int) x, (int) y) ? true: false;
				if(puntoDentro){
					//Submenu para el robot BellaBot
					if (OrderLan.bRobotActivado && OrderLan.mBellaBot.bConectado && OrderLan.mBellaBot.getSALON().toUpperCase().equals(String.valueOf(SalonActual.getSalon_()).toUpperCase())) {
						LocalizadoresInterface locInterface = (LocalizadoresInterface) context;
						LocalizadorActual = Localizador;
						locInterface.pulsarLongLocalizador();
					} else {
						LocalizadoresInterface locInterface = (LocalizadoresInterface) context;
						locInterface.pulsarLocalizador(Localizador);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same hit-test as doClick, but exceptions are not caught here. Every matching locator becomes
	 * LocalizadorActual and opens the context menu, so with overlapping locators the last one in
	 * the list is the one left set; a press outside all locators clears LocalizadorActual and
	 * opens the room-level menu.
	 */
	public static void doLongClick(Context context, float x, float y) {		
		//Emito sonido del TouchScreen
		AudioManager audiomanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audiomanager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        boolean localizadorLongClick = false;
        OrderLan.openDBRead();
		DSLocalizador dsLocalizador = new DSLocalizador();
		ArrayList<TLocalizador> listaLocalizadores = dsLocalizador.loadLocalizadores(SalonActual.getSalon_());
		OrderLan.closeDB();
		Iterator<TLocalizador> iterLocalizadores = listaLocalizadores.iterator();
		while (iterLocalizadores.hasNext()) {
			TLocalizador Localizador = iterLocalizadores.next();
			int left = (Localizador.getLeft()/REDUCCION_RESOLUCION);
			int top = (Localizador.getTop()/REDUCCION_RESOLUCION);
			int right = ((Localizador.getWidth()/REDUCCION_RESOLUCION)+left);
			int bottom = ((Localizador.getHeight()/REDUCCION_RESOLUCION)+top);
			
			Rect rect = new Rect(left, top, right, bottom);
			if (rect.contains((int) x, (int) y)) {
				// Se ha tocado sobre un localizador
				LocalizadoresInterface locInterface = (LocalizadoresInterface) context;
				LocalizadorActual = Localizador;
				locInterface.pulsarLongLocalizador();
				localizadorLongClick = true;
			}
		}
		if (!localizadorLongClick) {
			// no se ha tocado sobre un localizador
			LocalizadorActual = null;
			LocalizadoresInterface locInterface = (LocalizadoresInterface) context;
			locInterface.pulsarLongSalon();
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		try {
		    MenuInflater menu_inflater = getMenuInflater();
		    menu_inflater.inflate(R.menu.localizadores_menu, menu);
		} catch (Exception e) {
			Log.e("OrderLan", "Error en LocalizadoresImagenes::onCreateOptionsMenu", e);
		}
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.localizadores_menu_ayuda) {
				Intent intent = new Intent(this, AyudaDialog.class);
				intent.putExtra("KEY_AYUDA", OrderLan.AYUDA_LOCALIZADORES);
				startActivityForResult(intent, 0);
			} else if (item.getItemId() == R.id.localizadores_menu_recargar) {
				// Calls run directly rather than scheduling it; the task's body posts itself to
				// the UI thread and still obeys bBloquearRecarga and bPantallaMostrada.
				new RecargaTicketsParaImagenes().run();
			} else {
				return super.onOptionsItemSelected(item);
			}
			return true;
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Localizadores::onOptionsItemSelected", e);
			return true;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			mContextMenu = menu;
			bBloquearRecarga = true;
			super.onCreateContextMenu(menu, v, menuInfo);
			String key = getResources().getString(R.string.key_tamano_texto_linea_comanda);
			float tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
			View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);
			TextView titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo); 
			titulo.setText(R.string.menu_localizadores);
			titulo.setTextSize(tamano);
			menu.setHeaderView(headerView);
			MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.localizadores_menu_context, menu);

		    // Room items (default room, remember last room, reset default room) are visible when
		    // no locator was pressed; locator items (default locator, kitchen status, select) are
		    // visible when one was.
		    for (int i = 0; i < menu.size(); i++) {
			    MenuItem item = menu.getItem(i);
			    if (item.getItemId() == R.id.menu_localizadores_marcar_salon_defecto) {
			    	item.setVisible(LocalizadorActual==null);
				} else if (item.getItemId() == R.id.menu_localizadores_recordar_ultimo_salon) {
			    	item.setVisible(LocalizadorActual==null);
				} else if (item.getItemId() == R.id.menu_localizadores_resetear_salon_defecto) {
			    	item.setVisible(LocalizadorActual==null);
			    } else if (item.getItemId() == R.id.menu_localizadores_marcar_localizador_defecto) {
			    	item.setVisible(LocalizadorActual!=null);
			    } else if (item.getItemId() == R.id.menu_localizadores_resetear_localizador_defecto) {
			    	item.setVisible(LocalizadorActual!=null);
			    } else if (item.getItemId() == R.id.menu_localizadores_info_estado_cocina) {
			    	item.setVisible(LocalizadorActual!=null);
		    	} else if (item.getItemId() == R.id.menu_localizadores_enviar_robot||item.getItemId() == R.id.menu_localizadores_anadir_entrega_robot) {
		    		item.setVisible(false);
					if (OrderLan.bRobotActivado && OrderLan.mBellaBot.bConectado && OrderLan.mBellaBot.getSALON().toUpperCase().equals(String.valueOf(SalonActual.getSalon_()).toUpperCase())) {
						if (LocalizadorActual !=null) {
							ArrayList<TLocalizador> alLocalizadoresRobot = OrderLan.mBellaBot.getLOCALIZADORES_ROBOT();
							for (int j = 0; j < alLocalizadoresRobot.size(); j++) {
								TLocalizador LocalizadorRobot = alLocalizadoresRobot.get(j);
								if (LocalizadorRobot.getDescripcion().toUpperCase().equals(LocalizadorActual.getDescripcion().toUpperCase())) {
									item.setVisible(true);
								}
							}
						}
					}
			    } else if (item.getItemId() == R.id.menu_localizadores_iniciar_entrega_robot) {
		    		item.setVisible(false);
					if (OrderLan.bRobotActivado && OrderLan.mBellaBot.bConectado && OrderLan.mBellaBot.getSALON().toUpperCase().equals(String.valueOf(SalonActual.getSalon_()).toUpperCase()) && OrderLan.mBellaBot.hayEntregasPendientes()) {
						item.setVisible(true);
					}
		    	} else if (item.getItemId() == R.id.menu_localizadores_seleccionar) {
			    	item.setVisible(LocalizadorActual!=null);
		    	}
			}
			// In icon-menu mode the filled menu is handed to ContextMenuDialog and then cleared;
			// the chosen item comes back through onFinishFragmentDialog with
			// REQUEST_CODE_CONTEXT_MENU, which re-inflates the menu into mContextMenu and calls
			// onContextItemSelected.
			if (OrderLan.bMostrarMenusIconos) {
				int iRequest = OrderLan.REQUEST_CODE_CONTEXT_MENU;
				ContextMenuDialog dialogFragment = ContextMenuDialog.newInstance(iRequest);
				dialogFragment.setTituloTxt(getResources().getString(R.string.menu_localizadores));
				dialogFragment.setCancelable(true);
				dialogFragment.setOptionsMenu(menu);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
				menu.clearHeader();menu.clear();
			}			
		} catch (Exception e) {
			Log.e("OrderLan", "Error en LocalizadoresImagenes::onCreateContextMenu ", e);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.menu_localizadores_marcar_salon_defecto) {
				//Guardamos el salon en las preferencias
		        String key2 = OrderLan.context.getResources().getString(R.string.key_salon_defecto);
		        OrderLan.setIntPref(OrderLan.bdPrefs, key2, SalonActual.getSalon_());
		        //Guardamos preferencia Recordar último salon en las preferencias
		        key2 = OrderLan.context.getResources().getString(R.string.key_recordar_ultimo_salon);
				OrderLan.setBooleanPref(OrderLan.bdPrefs, key2, false);
			} else if (item.getItemId() == R.id.menu_localizadores_recordar_ultimo_salon) {
				//Guardamos el salon en las preferencias
		        String key2 = OrderLan.context.getResources().getString(R.string.key_salon_defecto);
		        OrderLan.setIntPref(OrderLan.bdPrefs, key2, SalonActual.getSalon_());
		        //Guardamos preferencia Recordar último salon en las preferencias
		        key2 = OrderLan.context.getResources().getString(R.string.key_recordar_ultimo_salon);
				OrderLan.setBooleanPref(OrderLan.bdPrefs, key2, true);
			} else if (item.getItemId() == R.id.menu_localizadores_marcar_localizador_defecto) {
				//Guardamos el localizador en las preferencias
		        String key2 = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
		        OrderLan.setStringPref(OrderLan.bdPrefs, key2, LocalizadorActual.getLocalizador_());
			} else if (item.getItemId() == R.id.menu_localizadores_resetear_salon_defecto) {
				//Borramos salon defecto preferencias
		        String key2 = OrderLan.context.getResources().getString(R.string.key_salon_defecto);
		        OrderLan.setIntPref(OrderLan.bdPrefs, key2, -1);
		        //Guardamos preferencia Recordar último salon en las preferencias
				key2 = OrderLan.context.getResources().getString(R.string.key_recordar_ultimo_salon);
				OrderLan.setBooleanPref(OrderLan.bdPrefs, key2, false);
			} else if (item.getItemId() == R.id.menu_localizadores_resetear_localizador_defecto) {
				//Borramos localizador defecto preferencias
		        String key2 = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
		        OrderLan.setStringPref(OrderLan.bdPrefs, key2, "");
			} else if (item.getItemId() == R.id.menu_localizadores_info_estado_cocina) {
				//Consultamos estado cocina
				new ConsultarEstadoCocina(this, LocalizadorActual.getLocalizador_()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (item.getItemId() == R.id.menu_localizadores_enviar_robot) {
				//Enviamos robot
				OrderLan.mBellaBot.enviarRobotLocalizador(LocalizadorActual);
				// The robot branches clear the reload block and return false early; the other
				// branches fall through to the common clear and return true.
				bBloquearRecarga = false;
				return false;
			} else if (item.getItemId() == R.id.menu_localizadores_anadir_entrega_robot) {
				//Añadimos la entrega y mostramos la lista de entregas
				int iRequest = OrderLan.REQUEST_CODE_LISTA_ENTREGA_ROBOT; int iPos = -1;
				// setBandejaEntrega answers -1 when the locator could not be placed on a tray; a
				// warning is shown in that case, and the delivery list dialog is shown either way.
				iPos = OrderLan.mBellaBot.setBandejaEntrega(LocalizadorActual);
				if (iPos==-1) {
					String sTitulo = getResources().getString(R.string.lista_entrega_robot);
					String sTexto = getResources().getString(R.string.robot_completo);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogFragment.setNegativeButton(false);
					dialogFragment.show(getSupportFragmentManager(), "Dialog");
				}
				ListaEntregaRobotDialog dialogFragment = ListaEntregaRobotDialog.newInstance(iRequest, OrderLan.mBellaBot.listaBandejasEntrega);
				dialogFragment.setCancelable(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
				bBloquearRecarga = false;
				return false;
			} else if (item.getItemId() == R.id.menu_localizadores_iniciar_entrega_robot) {
				//Iniciamos entrega de lista de entregas
				if (OrderLan.mBellaBot.hayEntregasPendientes())
				OrderLan.mBellaBot.enviarRobotListaEntregas();
			} else if (item.getItemId() == R.id.menu_localizadores_seleccionar) {
				// Same effect as a plain tap on the locator: narrows the parked list and returns
				// the locator to the caller.
				pulsarLocalizador(LocalizadorActual);
			}
	   } catch (Exception e) {
			Log.e("OrderLan", "Error en LocalizadoresImagenes::onContextItemSelected ", e);
		}
		bBloquearRecarga = false;
		return true;
	}
	
	@Override
	public void onContextMenuClosed(Menu menu) {
		// Clearing the block here covers a menu dismissed without choosing an item, which
		// onContextItemSelected never sees.
		bBloquearRecarga = false;
		closeContextMenu();
		super.onContextMenuClosed(menu);
	}
	
	@Override
	public void pulsarLocalizador(TLocalizador Localizador) {
		bBloquearRecarga=true;
		try {
	    	//Dejo en ListaTicketsAparcados solo los aparcados asociados al localizador pulsado
	    	Iterator<TTicket> iterTicketsAparcados = Comanda.ListaTicketsAparcados.iterator();
	    	ArrayList<TTicket> nuevaLista = new ArrayList<TTicket>();
	    	while (iterTicketsAparcados.hasNext()) {
	    		TTicket TicketAux = iterTicketsAparcados.next();
	    		if (TicketAux.getLocalizador_().equals(Localizador.getLocalizador_()) && TicketAux.getPosTicketAparcado()!=-1) {
	    		      OrderLan.openDBRead();
	    		      DSLocalizador dsLocalizador = new DSLocalizador();
	    			  TLocalizador Loc = dsLocalizador.loadLocalizador(TicketAux.getLocalizador_());
	    			  TicketAux.setDescripcionLocalizador(Loc.getDescripcion());
	    			  OrderLan.closeDB();
	    			  nuevaLista.add(TicketAux);
	    		}
	    	}
	    	Comanda.ListaTicketsAparcados = nuevaLista;
	    	volverAComanda(Localizador);
	    } catch (Exception e) {
	    	Log.e("OrderLan", "Error en LocalizadoresImagenes::pulsarLocalizador ", e);
	    }
	}

	@Override
	public void pulsarLongLocalizador() {
		// Both long-press callbacks open the pager's context menu; what it shows depends only on
		// LocalizadorActual, which the caller sets beforehand, and mViewPager must already have
		// been set by the loader.
		mViewPager.showContextMenu();
	}

	@Override
	public void pulsarLongSalon() {
		mViewPager.showContextMenu();
	}
	
	@Override
	protected void onPause(){
		try {
			//Nos desconectamos del receiver
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocImagenesReceiver);
		} catch (Exception e) {
			Log.e("OrderLan", "LocalizadoresImagenes:onPause ", e);
		}
		bPantallaMostrada = false;
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		bPantallaMostrada = true;
		super.onResume();
		OrderLan.resetBloqueoUsuario(this);
		try {
			//Escuchamos mensajes de cambios y recargamos los tickets aparcados
			RecargaTicketsParaImagenes mRecargaTicket = new RecargaTicketsParaImagenes();
			LocalBroadcastManager.getInstance(this).registerReceiver(mLocImagenesReceiver, new IntentFilter("UDP_RELOAD_TICKETS"));
			LocalBroadcastManager.getInstance(this).registerReceiver(mLocImagenesReceiver, new IntentFilter("UDP_RELOAD_COMANDAS"));
			LocalBroadcastManager.getInstance(this).registerReceiver(mLocImagenesReceiver, new IntentFilter("UDP_REPAINT_BELLABOT"));			
			mRecargaTicket.run();
		} catch (Exception e) {
			Log.e("OrderLan", "LocalizadoresImagenes:onResume ", e);
		}
	}
	
	/**
	 * Ticket or order changes sent by the configured server host trigger a reload, a forced reload
	 * is accepted from any sender, and robot repaint messages move the robot icon. For robot
	 * messages the sender extra is looked up as a locator description in the current room:
	 * arriving and on-the-way states show the arriving icon, while arrived, cancel and complete
	 * show the parked icon.
	 */
	private BroadcastReceiver mLocImagenesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String sender = intent.getStringExtra("KEY_SENDER");
				String message = intent.getStringExtra("KEY_MESSAGE");
				String host = OrderLan.systemPrefs.getString("host_orderlan_server", "").trim();
				if (sender.equals(host)&&message.equals("BM_TICKETS_CHANGE")) {
					new RecargaTicketsParaImagenes().run();
				} else if (message.equals("BM_TICKETS_FORCE_RELOAD")) {
					new RecargaTicketsParaImagenes().run();
				} else if (sender.equals(host)&&message.equals("BM_COMANDAS_CHANGE")) {
					new RecargaTicketsParaImagenes().run();
				} else if (intent.getAction().equals("UDP_REPAINT_BELLABOT")) {
					if (message.equals("Arriving") || message.equals("OnTheWay")) {
						OrderLan.openDBRead();
						DSLocalizador dsLocalizador = new DSLocalizador();
						TLocalizador mLocBellabot = dsLocalizador.loadLocalizadorSalonDescripcion(SalonActual.getSalon_(), sender);
						OrderLan.closeDB();
						UbicarBellabot(mLocBellabot, R.drawable.bellabot_llegando);
					} else if (message.equals("Arrived")) {
						OrderLan.openDBRead();
						DSLocalizador dsLocalizador = new DSLocalizador();
						TLocalizador mLocBellabot = dsLocalizador.loadLocalizadorSalonDescripcion(SalonActual.getSalon_(), sender);
						OrderLan.closeDB();
						UbicarBellabot(mLocBellabot, R.drawable.bellabot_parado);
					} else if (message.equals("Cancel")) {
						OrderLan.openDBRead();
						DSLocalizador dsLocalizador = new DSLocalizador();
						TLocalizador mLocBellabot = dsLocalizador.loadLocalizadorSalonDescripcion(SalonActual.getSalon_(), sender);
						OrderLan.closeDB();
						UbicarBellabot(mLocBellabot, R.drawable.bellabot_parado);
					} else if (message.equals("Complete")) {
						OrderLan.openDBRead();
						DSLocalizador dsLocalizador = new DSLocalizador();
						TLocalizador mLocBellabot = dsLocalizador.loadLocalizadorSalonDescripcion(SalonActual.getSalon_(), sender);
						OrderLan.closeDB();
						UbicarBellabot(mLocBellabot, R.drawable.bellabot_parado);
					}
				}
				Log.d("OrderLan", "LocalizadoresImagenes:Recibido mensaje por broadcast: " + message);			
			} catch (Exception e) {
				Log.e("OrderLan", "LocalizadoresImagenes:Recibido mensaje por broadcast: ", e);
			}
		}
	};
			
	@Override
	public void onBackPressed() {
		try {
			String keyLoc = getResources().getString(R.string.key_ventana_localizadores_defecto);
			boolean mostrarLocalizadoresDefecto = OrderLan.bdPrefs.getBoolean(keyLoc, false);
			if (mostrarLocalizadoresDefecto) {
				String sTitulo = getResources().getString(R.string.localizadores);
				String sTexto = getResources().getString(R.string.texto_necesario_localizador_seleccionar_defecto);
				int iRequest = OrderLan.REQUEST_CODE_LOCALIZADOR_DEFECTO;
				ConfirmacionDialog dialogFragment = ConfirmacionDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else {
				volverAComanda(null);			
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en LocalizadoresImagenes::onBackPressed ", e);
		}
	}
	
    private void volverAComanda (TLocalizador Localizador) {
		volverAComanda(Localizador, false);
    }
    
    /**
     * Result rules: null gives RESULT_CANCELED with an empty DATA_LOCALIZADOR, a default locator
     * gives RESULT_CANCELED with its code, and a chosen locator gives RESULT_OK with its code. The
     * two cancel cases therefore differ only in whether the extra is empty, and bBloquearRecarga
     * stays raised while the screen finishes.
     */
    private void volverAComanda (TLocalizador Localizador, boolean bDefecto) {
		bBloquearRecarga=true;
        Intent intentVolver = new Intent();
		if (Localizador==null){
			intentVolver.putExtra("DATA_LOCALIZADOR", "");
			setResult(RESULT_CANCELED, intentVolver);
		}else{
			if (bDefecto) {
				intentVolver.putExtra("DATA_LOCALIZADOR", Localizador.getLocalizador_());
				setResult(RESULT_CANCELED, intentVolver);
			} else {
				intentVolver.putExtra("DATA_LOCALIZADOR", Localizador.getLocalizador_());
		        setResult(RESULT_OK, intentVolver);				
			}
		}
        finish();
    }
	
	
	/** ACTUALIZAMOS DATOS **/
	private void actualizarDatos() {
		try {
			Intent actDatosIntent = new Intent(this, ActualizarDatos.class);
			if (Ticket!=null) actDatosIntent.putExtra("DATA_TICKET", Ticket.ticketToJSONObject().toString());
		    startActivity(actDatosIntent);
		    finish();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Builds one button per room. Width is a slider percentage of 90% of the screen width, and
	 * height is half the width, or a quarter when the display is rotated 90 or 270 degrees. With a
	 * 1080 px screen and a 20% setting: 972 px times 0.20 gives 194 px wide, 97 px high normally
	 * and 48 px high when rotated.
	 */
	private void pintarBotoneraSalones(){
		Iterator<TSalon> iterSalones = Salones.iterator();
        flBotoneraSalones.removeAllViews();
        final double anchoPantallaPx = OrderLan.mScreenWidthPixels * 0.90;

		CharSequence[] mSummaries = getResources().getStringArray(R.array.ancho_botones_salones_values);
        String key = getResources().getString(R.string.key_ancho_botones_salones);
        float value = OrderLan.bdPrefs.getFloat(key, OrderLan.ANCHO_BOTONES_SALONES_DEFECTO);
        int bt_width = (int) (anchoPantallaPx * (OrderLan.getValueSlider(value, mSummaries) / 100.0f));
        int bt_height;
        bt_height = (bt_width / 2);
        final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	  	Display display = wm.getDefaultDisplay();
	  	int rotation = display.getRotation(); 
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
        	bt_height = (bt_width / 4);
        }
        
        while(iterSalones.hasNext()){
        	final TSalon SalonBotonera = iterSalones.next();
        	View nuevoBoton;
        	nuevoBoton = OrderLan.crearBotonSalon(SalonBotonera, bt_width, bt_height);		         
        	nuevoBoton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						OrderLan.beepManager.playBeepSoundAndVibrate();
						// Moving the pager fires the page change listener, which updates
						// SalonActual, so the name shown next is the room just selected once that
						// listener exists.
						mViewPager.setCurrentItem(Salones.indexOf(SalonBotonera));						
						tv_nombre.setText(SalonActual.getNombre());
					} catch (Exception e) {
						Log.e("OrderLan", "Error en LocalizadoresImagenes::pintarBotoneraSalones::onClick", e);
					}
				}     
			});
            flBotoneraSalones.addView(nuevoBoton);
        }
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) 
	{
		try {			
			// On confirmation, an empty stored default locator only produces a warning and the
			// screen stays open; otherwise a TLocalizador carrying just that code is returned
			// through the default-locator path of volverAComanda.
			if (RequestCode == OrderLan.REQUEST_CODE_LOCALIZADOR_DEFECTO) {
				if (result == RESULT_OK) {
			    	String key2 = getResources().getString(R.string.key_localizador_defecto);
			    	String loc_defecto = OrderLan.bdPrefs.getString(key2, "").trim();
					if(loc_defecto.isEmpty()){
						//Mostramos aviso que deberá definir un localizador por defecto
						String sTitulo = getResources().getString(R.string.localizadores);
						String sTexto = getResources().getString(R.string.no_localizador_defecto);
						int iRequest = OrderLan.REQUEST_CODE_VOID;
						AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
						dialogFragment.setNegativeButton(false);
						dialogFragment.show(getSupportFragmentManager(), "Dialog");
					} else {
						//Cerramos pantalla y volvemos a la comanda con el localizador por defecto
				        final boolean bLocalizadorDefecto = true;
						TLocalizador Localizador;
						Localizador = new TLocalizador();
						Localizador.setLocalizador_(loc_defecto);
						volverAComanda(Localizador, bLocalizadorDefecto);
					}
				}
			} else if (RequestCode == OrderLan.REQUEST_CODE_TIMEOUT) {
				// Resetting actualizar makes the retry show the blocking progress dialog, and it
				// also lets the loader reuse Comanda.ListaTicketsAparcados, when that list is not
				// null, instead of fetching again; cancelling behaves like the back key.
				if (result == RESULT_OK) {
					actualizar=false; 
					new RecargaTicketsParaImagenes().run();
				}else if (result == RESULT_CANCELED) {
					onBackPressed();						
				}
			} else if (RequestCode == OrderLan.REQUEST_CODE_LISTA_ENTREGA_ROBOT) {
				//Tenemos la lista de entregas para el robot
				TLocalizador[] listaBandejasEntrega = (TLocalizador[]) data.getParcelableArrayExtra("KEY_LISTA_LOCALIZADORES");
				OrderLan.mBellaBot.setListaEntregas(listaBandejasEntrega);
				if (result == RESULT_OK) {
					OrderLan.mBellaBot.enviarRobotListaEntregas();
				}else if (result == RESULT_CANCELED) {
					UbicarBellabot(null, R.drawable.bellabot_parado);
				}
			} else if (RequestCode == OrderLan.REQUEST_CODE_CONFIRMAR_ELIMINAR_BANDEJA) {
				//Eliminamos una entrega de la lista del robot
				TLocalizador[] parcelableArrayExtra = (TLocalizador[]) data.getParcelableArrayExtra("KEY_LISTA_LOCALIZADORES");
				if (result == RESULT_OK) {
					String sLocalizador = data.getStringExtra("KEY_LOCALIZADOR");
					OrderLan.mBellaBot.eliminarEntrega(sLocalizador);
				}
			} else if (RequestCode == OrderLan.REQUEST_CODE_CONTEXT_MENU) {
				int itemID = data.getIntExtra("KEY_ID",0);
				if (result == RESULT_OK) {
					MenuInflater inflater = getMenuInflater();
				    inflater.inflate(R.menu.localizadores_menu_context, mContextMenu);
				    MenuItem item = mContextMenu.findItem(itemID);
				    onContextItemSelected(item);
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en LocalizadoresImagenes::onFinishFragmentDialog", e);
		}
	}
	
	/**
	 * Redraws the robot icon as the second layer of the current page's LayerDrawable; the page is
	 * looked up only when actualizar is set and an adapter exists. Pages of the robot's room hold
	 * a LayerDrawable built by SalonesImageAdapter, and layer 0, the room image, is kept. When the
	 * robot is parked but has deliveries pending, the pending icon replaces the parked one.
	 */
	public void UbicarBellabot(TLocalizador mLocalizador, int iResIcon) {
		mViewPager = (ExtendedViewPager)findViewById(R.id.localizadores_vp_salon);
		TouchImageView mTouchImageView = null;
		try {
			if (actualizar&&salonesImageAdapter!=null) {
				int iPageSelected = mViewPager.getCurrentItem();
				mTouchImageView = (TouchImageView) salonesImageAdapter.instantiateItem(mViewPager, iPageSelected);
			}
		} catch (Exception e) {
		}
		Drawable mDrawable = mTouchImageView.getDrawable();
		if (mDrawable instanceof LayerDrawable) {
			LayerDrawable mLayerDrawableOriginal = ((LayerDrawable) mTouchImageView.getDrawable());
			Drawable drawables[] = new Drawable[2];
			drawables[0] = mLayerDrawableOriginal.getDrawable(0);
			GifImageView gifView = new GifImageView(OrderLan.context);
			if (iResIcon==R.drawable.bellabot_parado && OrderLan.mBellaBot.hayEntregasPendientes()) {
				gifView.setImageResource(R.drawable.bellabot_pendiente);
			} else {
				gifView.setImageResource(iResIcon);
			}
			drawables[1] = gifView.getDrawable();

			LayerDrawable mLayerDrawableNuevo = new LayerDrawable(drawables);
			int fAnchoSalon = drawables[0].getIntrinsicWidth();
			int fAltoSalon = drawables[0].getIntrinsicHeight();
			
			Bitmap bmIcono = BitmapFactory.decodeResource(OrderLan.context.getResources(), iResIcon);
			int fAnchoIcono = bmIcono.getWidth();
			int fAltoIcono = bmIcono.getHeight();
			// Without a target or a known robot location the icon sits near the bottom-right
			// corner: a 1024 by 768 room with a 100 by 80 icon puts it at x 874 (1024 minus 150)
			// and y 668 (768 minus 100).
			int fPosicionX = fAnchoSalon - (int) (fAnchoIcono*1.5);
			int fPosicionY = fAltoSalon - (int) (fAltoIcono*1.25);

			TLocalizador mLocalizadorActual = OrderLan.mBellaBot.getUbicacionActual();
			if (mLocalizador!=null) {
				// Places the icon above and right of the locator's top-left corner: left 300, top
				// 200 with a 100 by 80 icon gives x 300 plus 66 equals 366 and y 200 minus 32
				// equals 168, both then divided by REDUCCION_RESOLUCION.
				fPosicionX = mLocalizador.getLeft()+(int) (fAnchoIcono/1.5);
				fPosicionX/=REDUCCION_RESOLUCION;
				fPosicionY = mLocalizador.getTop()-(int) (fAltoIcono/2.5);
				fPosicionY/=REDUCCION_RESOLUCION;
			}  else if (mLocalizadorActual!=null) {
				fPosicionX = mLocalizadorActual.getLeft()+(int) (fAnchoIcono/1.5);
				fPosicionX/=REDUCCION_RESOLUCION;
				fPosicionY = mLocalizadorActual.getTop()-(int) (fAltoIcono/2.5);
				fPosicionY/=REDUCCION_RESOLUCION;
			}			
			// LayerDrawable insets are distances from each edge of the room image, so the icon's
			// box follows from its position and size: in the example above, right inset 1024 minus
			// 366 minus 100 equals 558 and bottom inset 768 minus 168 minus 80 equals 520, leaving
			// exactly 100 by 80 for the icon.
			int iMarginLeft = fPosicionX;
			int iMarginRight = fAnchoSalon - fPosicionX - fAnchoIcono;
			int iMarginTop = fPosicionY;
			int iMarginBottom = fAltoSalon - fPosicionY - fAltoIcono;
			
			mLayerDrawableNuevo.setLayerInset(1, iMarginLeft, iMarginTop, iMarginRight, iMarginBottom);
			mTouchImageView.setImageDrawable(mLayerDrawableNuevo);
			mTouchImageView.invalidate();
		}
	}
	
	@Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EMPLEADO) {
			try {
				if (resultCode == RESULT_OK) {
					OrderLan.bPidiendoUsuario = false;
				} else {
					OrderLan.seleccionarEmpleado(this);
				}
			} catch (Exception e) {
				Log.e("OrderLan", "Error en LocalizadoresImagenes::onActivityResult", e);
			}
		}
	}
	
	
	
	/**
	 * TimerTask whose run hops to the UI thread and starts a parked-ticket load when no reload is
	 * blocked, the screen is shown and OrderLan.pantallaActiva() allows it. The block flag is
	 * raised before the loader starts; the loader's onPostExecute clears it, and this method
	 * clears it itself when starting fails. actualizar becomes true after the first pass, so the
	 * first load shows the blocking dialog and later loads show the small progress bar and keep
	 * the page zoom.
	 */
	public class RecargaTicketsParaImagenes extends TimerTask {
	/** CLASE PARA ACTUALIZACION TICKET AUTOMATICA **/		
		@Override
	    public void run() {
			runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					if (!bBloquearRecarga&&bPantallaMostrada&&OrderLan.pantallaActiva()){
						bBloquearRecarga = true;
						try {
							String keyTurno = OrderLan.context.getResources().getString(R.string.key_reconectar_turno);
							String JSONTurno = OrderLan.bdPrefs.getString(keyTurno, "");
							TTurno Turno = new TTurno();
							Turno.turnoFromJSONObject(new TJSONObject(new JSONObject(JSONTurno)));
							String keyLoc = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
						    String loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();
						    new CargarTicketsAparcadosParaImagenes(LocalizadoresImagenes.this, actualizar, OrderLan.Vendedor.getVendedor_(), Turno.getTurno(), loc_defecto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} catch (Exception e) {
							bBloquearRecarga = false;
							Log.e("OrderLan", "Error en LocalizadoreImagenes:TimerRecargaTicketsImagenes", e);
						}
						actualizar = true;
					}
				  }
			});
		}
	}

	
	/**
	 * Background load of parked tickets for the pager. Its own actualizar field holds a copy of
	 * the activity flag taken at construction, so later changes to the static flag do not affect a
	 * running load.
	 */
	private class CargarTicketsAparcadosParaImagenes extends  AsyncTask<Boolean, Void, ArrayList<TTicket>>{
		private ProgresoDialog dialog;
		private FragmentActivity activity;
		private String ExceptionMsg;
		private boolean actualizar;
		String sUsuario;
		int iCaja;
		String sLocalizador;
		
		public CargarTicketsAparcadosParaImagenes (FragmentActivity activityAux, boolean forzarAux,
												   String sUsuarioAux, int iCajaAux,
												   String sLocalizadorAux){
			this.activity = activityAux;
			this.dialog = new ProgresoDialog(activity);
			this.actualizar = forzarAux;
			this.sUsuario = sUsuarioAux;
			this.iCaja = iCajaAux;
			this.sLocalizador=sLocalizadorAux;
		} 
			
		@Override
		protected void onPreExecute() {
			try {
				if(!actualizar){
					dialog.setCancelable(false);
					dialog.setMessage(getResources().getString(R.string.cargando_tickets_aparcados));
					dialog.show();
				}else{
					pbLoading.setVisibility(View.VISIBLE);
					pbLoading.bringToFront();
				}
			} catch (Exception e) {
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TTicket> doInBackground(Boolean... params) {
			ArrayList<TTicket> ticketsAparcados = new ArrayList<TTicket>();
			TJSONArray JSONTickets;
			if(Comanda.ListaTicketsAparcados!=null && !actualizar){
				ticketsAparcados = Comanda.ListaTicketsAparcados;
			}else{			
				try {
					CargarTicketsAparcadosFromMenuLan CargarAparcados = new CargarTicketsAparcadosFromMenuLan(iCaja,sLocalizador);
					FutureTask<TJSONArray> ftCargarTicketsAparcados = new FutureTask<TJSONArray>(CargarAparcados);
					ExecutorService eS = Executors.newSingleThreadExecutor();
					eS.submit(ftCargarTicketsAparcados);
					// shutdown lets the executor's thread end after its one task, while the
					// FutureTask get call below bounds how long this thread waits.
					eS.shutdown();
					JSONTickets = new TJSONArray();
					JSONTickets = ftCargarTicketsAparcados.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
						
					for (int i = 0; i < JSONTickets.size(); i++) {
						try {
							TJSONObject JSONTicket = JSONTickets.getJSONObject(i);
							TTicket Ticket = new TTicket();
							Ticket.ticketFromJSONObject(JSONTicket);
							//Si es el ticket actual lo marcamos con posición -1
							if(iTicket == Ticket.getTicket_() && iSerie == Ticket.getSerie_()){
								Ticket.setPosTicketAparcado(-1);
							} else {
								Ticket.setPosTicketAparcado(i);
							}
							// The database is closed in finally so a failed locator lookup does
							// not leave it open; any exception for a single ticket skips only that
							// ticket.
							OrderLan.openDBRead();
							try {
								DSLocalizador dsLocalizador = new DSLocalizador();
								TLocalizador Loc = dsLocalizador.loadLocalizador(Ticket.getLocalizador_());
								Ticket.setDescripcionLocalizador(Loc.getDescripcion());
							} finally {
								OrderLan.closeDB();
							}
							ticketsAparcados.add(Ticket);
						} catch (Exception e) {
						}				
					}
				} catch (TimeoutException eto) {
					ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido_aux_2);
					ticketsAparcados = null;
					Log.e("OrderLan", OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido_aux_2), eto);
				} catch (Exception e) {
					
					// Exceptions other than TimeoutException whose message mentions a timeout get
					// the same user message as a real timeout; any other message is shown as it
					// is.
					if(e.getMessage().toLowerCase().contains("timed out"))
					{
						ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido_aux_2);
					}else{
						ExceptionMsg = e.getMessage();
					}
					ticketsAparcados = null;
					Log.e("OrderLan", "Error aparcando ticket", e);
				}
			}
				return ticketsAparcados;
		}

		@Override
		protected void onPostExecute(ArrayList<TTicket> ticketsAparcados) {
			try {
				if(this.dialog.isShowing()){
		            try {
		                this.dialog.dismiss();
		            } catch (Exception e) {
		            	//Ignore
		            }
		        }
				pbLoading.setVisibility(View.GONE);
				if(ticketsAparcados==null){//Excepción
					Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), activity);
				}else{
					OrderLan.ULTIMA_ACCION=0;
					Comanda.ListaTicketsAparcados = ticketsAparcados;
					// An incoming ticket with lines that is not parked and not already in the list
					// is added with position -1, so its locator is drawn as the current one.
					if(Ticket!=null && Ticket.getLineas().size()>0 && !Ticket.isAparcado() && !Comanda.ListaTicketsAparcados.contains(Ticket)){
						//Añadimos el ticket actual sin aparcar a la lista
						Ticket.setPosTicketAparcado(-1);
						Comanda.ListaTicketsAparcados.add(Ticket);
					}
					// Before the adapter is replaced, the view of the page on screen is captured;
					// instantiateItem returns the view already in the pager when one carries that
					// room's name tag, so nothing new is drawn.
					mViewPager = (ExtendedViewPager)findViewById(R.id.localizadores_vp_salon);
					TouchImageView tiv = null; int item=0;
					try {
						if (actualizar&&salonesImageAdapter!=null) {
							item = mViewPager.getCurrentItem();
							tiv = (TouchImageView) salonesImageAdapter.instantiateItem(mViewPager, item);
						}
					} catch (Exception e) {
					}
					salonesImageAdapter = new SalonesImageAdapter(Salones, Comanda.ListaTicketsAparcados, actualizar);
					mViewPager.setAdapter(salonesImageAdapter);
					//Volvemos a aplicar el zoom que tenía la imagen
					try {
						if (actualizar&&tiv!=null) {
							// The new adapter's view for the same page takes over the captured
							// zoom through TouchImageView.setZoom, and the pager is moved back to
							// that page.
							TouchImageView tivAux = (TouchImageView)salonesImageAdapter.instantiateItem(mViewPager, item);
							tivAux.setZoom(tiv);
							mViewPager.setCurrentItem(item);
						}
					} catch (Exception e) {
					}
	
					registerForContextMenu(mViewPager);
					// The page change listener is added on the first load only, so reloads do not
					// stack duplicate listeners.
					if (bPrimeraCarga) mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				        @Override
				        public void onPageSelected(int arg0) {
				        	// Each page change updates SalonActual, which the click handlers read,
				        	// and the room name bar; with the remember-last-room preference on,
				        	// the room is also stored as the default.
				        	SalonActual = Salones.get(arg0);
				        	tv_nombre.setText(SalonActual.getNombre());
					        String key2 = OrderLan.context.getResources().getString(R.string.key_recordar_ultimo_salon);
							boolean bRecordarSalon = OrderLan.bdPrefs.getBoolean(key2, false);
							if (bRecordarSalon) {
								//Guardamos el salon en las preferencias
						        key2 = OrderLan.context.getResources().getString(R.string.key_salon_defecto);
						        OrderLan.setIntPref(OrderLan.bdPrefs, key2, SalonActual.getSalon_());
							}
							if (OrderLan.bRobotActivado && OrderLan.mBellaBot.bConectado) {
								String.valueOf(SalonActual.getSalon_()).equals(OrderLan.mBellaBot.getSALON());
							}
				        }

				        @Override
				        public void onPageScrolled(int arg0, float arg1, int arg2) {
				        }

						@Override
						public void onPageScrollStateChanged(int arg0) {
					    }
				    });     
					// On the first load the pager jumps to the page whose room number matches
					// SalonActual, which was chosen in onCreate from the intent or from the first
					// room.
					if(bPrimeraCarga){
						bPrimeraCarga=false;
						Iterator<TSalon> iterSalones = Salones.iterator();
						while(iterSalones.hasNext()){
							TSalon Salon = iterSalones.next();
							if(Salon.getSalon_() == SalonActual.getSalon_()){
								mViewPager.setCurrentItem(Salones.indexOf(Salon));						
								tv_nombre.setText(SalonActual.getNombre());
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("OrderLan", "Error en CargarTicketsAparcadosParaImagenes::onPostExecute", e);
			}
			bBloquearRecarga=false;
		}
	}


	/**
	 * Pager adapter whose pages are TouchImageView instances showing the room bitmap with locators
	 * drawn into it. Its data fields are static, so each new adapter overwrites them for every
	 * instance, and instantiateItem reads whatever the latest constructor stored.
	 */
	static class SalonesImageAdapter extends PagerAdapter {		
	    private static boolean actualizando;
		private static ArrayList<TSalon> Salones;
		private static ArrayList<TTicket> TicketsAparcados;
		/**
		 * Zoom given to pages created during refreshes; it stays 1.0 unless setZoom is called.
		 */
		float zoom = 1.0f;
		
		public SalonesImageAdapter(ArrayList<TSalon> SalonesAux, ArrayList<TTicket> TicketsAparcadosAux, boolean actualizandoAux) {
			Salones = SalonesAux;
			TicketsAparcados = TicketsAparcadosAux;		
			actualizando = actualizandoAux;
		}

	    @Override
	    public int getCount() {
	        return Salones.size();
	    }
	    
	    public void setZoom(float zoomAux) {
	    	zoom = zoomAux;
	    }


	    @Override
	    public View instantiateItem(ViewGroup container, int position) {
	        TouchImageView mTouchImageView = new TouchImageView(container.getContext());
	        TSalon mSalonActual = Salones.get(position);
	        final String sTag = mSalonActual.getNombre();
	        if(container.findViewWithTag(sTag)==null){
	        	mTouchImageView.setTag(sTag);    
	        	try {
	        		Bitmap bmSalon = cargarImagenSalon(Salones.get(position));
	        		if (bmSalon != null) 
	        			mTouchImageView.setImageBitmap(bmSalon);
		            container.addView(mTouchImageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);	
		            // On the first load, display mode 1 opens the page zoomed three times around
		            // its centre and any other value fits the whole image; during refreshes the
		            // adapter's zoom field is applied instead.
		            if (!actualizando) {
		            	String key = container.getContext().getResources().getString(R.string.key_modo_visualizacion_salones);
		        		if (Integer.valueOf(OrderLan.bdPrefs.getString(key, "2")).intValue() == 1) {
		            		mTouchImageView.setZoom(3.0f, 0.5f, 0.5f, ImageView.ScaleType.FIT_CENTER);
		            	} else 
		            		mTouchImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            	} else 
	            		mTouchImageView.setZoom(zoom);
	        	} catch (Exception e) {
	        	}
	            //Si el robot está en este salón preparamos una capa para su icono
				if (OrderLan.bRobotActivado && OrderLan.mBellaBot.bConectado && String.valueOf(mSalonActual.getSalon_()).equals(OrderLan.mBellaBot.getSALON())) {
					container.removeView(mTouchImageView);

					Drawable[] imageDrawables = new Drawable[2];
					imageDrawables[0] = mTouchImageView.getDrawable();
					LayerDrawable layerDrawable = new LayerDrawable(imageDrawables);
					mTouchImageView.setImageDrawable(layerDrawable);
		            container.addView(mTouchImageView);
					
					//Añadimos icono bellabot
					LocalizadoresImagenes imagenes;
					FragmentActivity f = (FragmentActivity) container.getContext();
					imagenes = ((LocalizadoresImagenes) f);
					((LocalizadoresImagenes) f).UbicarBellabot(null, R.drawable.bellabot_parado);
				}
	        } else 
	        	return container.findViewWithTag(sTag);
	        
	        return mTouchImageView;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	    	// Removes the page view from the pager when it leaves the cached page range;
	    	// isViewFromObject below matches because instantiateItem returns the view itself as
	    	// the key.
	    	container.removeView((View) object);
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }

	    /** CARGAMOS IMAGEN SALON Y OBJETOS SOBRE ELLA **/		
	    private Bitmap cargarImagenSalon(TSalon Salon) {
	    	Bitmap bmSalon = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
	    	Bitmap mutableBitmap =  null;
	    	try {
	    		String path;
		    	path = Salon.getImage_path_orderlan();
				if (path!=null && !path.equals("")) {
					File imgFile = new File(OrderLan.pathImages, path);
					if(imgFile.exists()){
						BitmapFactory.Options options = new BitmapFactory.Options(); 
				        options.inSampleSize = REDUCCION_RESOLUCION;
		                bmSalon = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);  
					}
				}				      

	            Bitmap workingBitmap =  Bitmap.createBitmap(bmSalon);
	            mutableBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
	            workingBitmap.recycle();
		        
		        // Agregamos todos los aparcados a la imagen
		        Iterator<TLocalizador> iterLocalizadores;
		        ArrayList<TLocalizador> listaLocalizadores = cargarLocalizadoresConDetalles(Salon, TicketsAparcados);
				iterLocalizadores = listaLocalizadores.iterator();
				while (iterLocalizadores.hasNext()) {
					//Pintamos cada localizador con sus indicadores sobre la imagen del salón
					TLocalizador Localizador = iterLocalizadores.next();
					PintarLocalizador lienzoLoc = new PintarLocalizador(OrderLan.context, Localizador);
					Canvas canvas = new Canvas(mutableBitmap);			        
					lienzoLoc.draw(canvas);
				}
			}catch (NullPointerException e) {
				Log.e("ORDERLAN", e.getMessage());
			}catch (OutOfMemoryError e) {
			}catch (Exception e) {
				Log.e("ORDERLAN", e.getMessage());
			}
			return mutableBitmap;
		}
		
		/** CARGA LOS LOCALIZADORES CON DETALLES DE APARCADOS **/		
		private ArrayList<TLocalizador> cargarLocalizadoresConDetalles(TSalon Salon, ArrayList<TTicket> listaTicketsAparcados){
			ArrayList<TLocalizador> listaLocalizadores = new ArrayList<TLocalizador>();
			OrderLan.openDBRead();
			DSLocalizador dsLocalizador = new DSLocalizador();
			listaLocalizadores = dsLocalizador.loadLocalizadores(Salon.getSalon_());
			OrderLan.closeDB();
			Iterator<TLocalizador> iterLocalizadores = listaLocalizadores.iterator();
			while (iterLocalizadores.hasNext()) {
				TLocalizador Localizador = iterLocalizadores.next();
				Iterator<TTicket> iterTickets = listaTicketsAparcados.iterator();
				while (iterTickets.hasNext()) {
					TTicket Ticket = iterTickets.next();
					if (Ticket.getLocalizador_().equals(Localizador.getLocalizador_())) {
						Localizador.setHayTicketAparcado(true);
						if(Ticket.isImpreso_borrador()) Localizador.setHayTicketBorrador(true);
						if(Ticket.isBloqueado()) Localizador.setEstaBloqueado(true);
						if(Ticket.getPosTicketAparcado()== -1) Localizador.setEsTicketActual(true);						
						Localizador.setHoraTicketAparcado(Ticket.getFechaApertura());
						Localizador.setMaxOrdenEnviado(Ticket.getMax_orden_enviado());

						if ((!Ticket.getsEstadoCocina().equals("-1"))&&(!Localizador.getsEstadoCocina().equals("-1"))) {
							if ((!Ticket.getsEstadoCocina().equals("-1"))&&(Ticket.getsEstadoCocina().equals("2"))) {
								Localizador.setsEstadoCocina("2");
							} else if ((!Ticket.getsEstadoCocina().equals("-1"))&&(Ticket.getsEstadoCocina().equals("4"))) {
								Localizador.setsEstadoCocina("4");
							} else if ((!Ticket.getsEstadoCocina().equals("-1"))&&(Ticket.getsEstadoCocina().equals("1"))&&(!Localizador.getsEstadoCocina().equals("2"))) {
								Localizador.setsEstadoCocina("1");
							}
						} else {
							Localizador.setsEstadoCocina("-1");
						}
					}
				}
			}
			return listaLocalizadores;
		}
    
	    /**
	     * View used as a drawing helper: one is made per locator and drawn straight onto the room
	     * bitmap's Canvas through draw(), so its coordinates are the locator's absolute position
	     * on the image. Display preferences are read once in the constructor, and the locator's
	     * own image, if any, is decoded there too.
	     */
	    public class PintarLocalizador extends  View{
		    private TLocalizador Localizador = null;
		    private boolean bPintarHoraLocalizadores = true;
		    private boolean bPintarMaxOrdenEnviado = true;
		    private boolean bPintarEstados = false;
		    private Paint paint;
		    private Bitmap bmLocalizador, bmAux;
		    private File imgFile;
	    	
			public PintarLocalizador (Context mContext, TLocalizador LocAux) {
				super(mContext);
				this.Localizador = LocAux;
				try {
					// mTextPaint and tf are field initializers, which Java runs after super() and
					// before the rest of the constructor body, so both are ready here.
					mTextPaint.setTypeface(tf);
					//Cargamos las preferencias una única vez
					String keyTiempo = getResources().getString(R.string.key_mostrar_tiempo_ticket_aparcado);
				    bPintarHoraLocalizadores = OrderLan.bdPrefs.getBoolean(keyTiempo, true);
					String keyOrden = getResources().getString(R.string.key_mostrar_max_orden_enviado);
				    bPintarMaxOrdenEnviado = OrderLan.bdPrefs.getBoolean(keyOrden, true);
			        String keyVerEstado = OrderLan.context.getResources().getString(R.string.key_mostrar_estados_cocina);
			        bPintarEstados = OrderLan.bdPrefs.getBoolean(keyVerEstado, false);
	
			        
					String path = this.Localizador.getImage_path_orderlan();
					if (path!=null && !path.equals("")) {
						imgFile = new File(OrderLan.pathImages, path);
						if(imgFile.exists()){
							BitmapFactory.Options options = new BitmapFactory.Options(); 
					        options.inSampleSize = REDUCCION_RESOLUCION;
			                bmLocalizador = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
			                int locWidth = (this.Localizador.getWidth()/REDUCCION_RESOLUCION), locHeight =  (this.Localizador.getHeight()/REDUCCION_RESOLUCION);
			                // The image is rotated by the locator's angle first and then scaled to
			                // the locator's box; a 100 by 50 image turned 90 degrees becomes 50 by
			                // 100 before it is scaled to width by height.
			                if	(this.Localizador.getAngulo()!= 0){
			                	Matrix matrix = new Matrix();
			                	matrix.postRotate(Localizador.getAngulo());
			                	bmLocalizador = Bitmap.createBitmap(bmLocalizador, 0, 0, bmLocalizador.getWidth(),bmLocalizador.getHeight(), matrix, true);
			                }
							bmLocalizador = Bitmap.createScaledBitmap(bmLocalizador, locWidth, locHeight, false);
						}
					}					
					paint = new Paint();
					paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			    }catch (NullPointerException e) {
					Log.e("ORDERLAN", e.getMessage());
				}catch (OutOfMemoryError e) {
					Log.e("ORDERLAN", e.getMessage());
				}catch (Exception e) {
					Log.e("ORDERLAN", e.getMessage());
				}
		    }

			StaticLayout mTextLayout;
			TextPaint mTextPaint = new TextPaint();
		    Typeface tf = Typeface.create ( "Helvetica" , Typeface.NORMAL) ;
		    
			@Override
			public void onDraw(Canvas canvas) {
				try {
					//Posición del localizador
					int left = (this.Localizador.getLeft()/REDUCCION_RESOLUCION);
					int top = (this.Localizador.getTop()/REDUCCION_RESOLUCION);
					int width = (this.Localizador.getWidth()/REDUCCION_RESOLUCION);
					int height = (this.Localizador.getHeight()/REDUCCION_RESOLUCION);
					
					//Si no hay imagen personalizada pintamos un rectángulo azul
                    if (bmLocalizador != null) {
						// A locator with a decoded custom image draws it at its top-left corner; a
						// locator without one gets a plain blue rectangle of its size.
						paint.setStyle(Paint.Style.FILL);
                		canvas.drawBitmap(bmLocalizador, left, top, paint);
	  	            }else{
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.BLUE);
						canvas.drawRect(left, top, left+width, top+height, paint);
					}
		            
		            //Indicadores:
		            //"verde": ticket actual
		            //"amarillo": impreso un ticket borrador
		            //"rojo": ticket aparcado
		            //"candado": hay un ticket bloqueado
		            //"olla": ticket estado en cocina

					CharSequence[] mSummaries = getResources().getStringArray(R.array.tamano_indicadores_values);
			        String key = getResources().getString(R.string.key_tamano_indicadores_localizadores);
					float value = OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_INDICADORES_LOCALIZADORES_DEFECTO);
					// The indicator radius is the smallest of width, height and the slider value,
					// then capped at half the smaller side. Width 120, height 80 and a slider
					// value of 50 give 50, which exceeds 40 (half the height), so the radius
					// becomes 40.
					float tamanoIndicador = Math.min(Math.min(width, height), OrderLan.getValueSlider(value, mSummaries));
					if ((tamanoIndicador > (width/2)) || (tamanoIndicador>(height/2))) {
							if ((width/2) > (height/2)) {
								tamanoIndicador = (height/2);
							} else {
								tamanoIndicador = (width/2);
							}
					}
					
					// The circle is centred in the locator while the gradient centre sits half a
					// radius higher, which puts the white highlight above the middle; a 120 by 80
					// locator at left 100, top 50 has its centre at (160, 90) and its gradient
					// centre at y 70.
					int xPos = left + (width/2);
					int yPos = top + (height/2);					
					int yPosGrad = yPos-(int)tamanoIndicador/2;
					
					// One circle at most is drawn, chosen in priority order: current ticket green,
					// printed draft yellow, plain parked red. Each gets a black outline of width
					// radius divided by 15, and the paint is reset in between so the shader does
					// not leak into later drawing.
					if(this.Localizador.esTicketActual()){
						//Ticket actual: círculo con gradiente de blanco a verde
						paint.setStyle(Paint.Style.FILL);
						RadialGradient gradient = new RadialGradient(xPos, yPosGrad, tamanoIndicador, Color.WHITE, Color.GREEN, Shader.TileMode.CLAMP); //CLAMP al final todo verde
						paint.setDither(true);
						paint.setShader(gradient);
						canvas.drawCircle(xPos, yPos, tamanoIndicador, paint);
						paint.reset();
						paint.setFlags(Paint.ANTI_ALIAS_FLAG);
						paint.setColor(Color.BLACK);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(tamanoIndicador/15);
						canvas.drawCircle(xPos, yPos, tamanoIndicador, paint);
					} else if(this.Localizador.hayTicketBorrador()){
						//Ticket con borrador impreso: círculo con gradiente de blanco a amarillo
						paint.setStyle(Paint.Style.FILL);
						RadialGradient gradient = new RadialGradient(xPos, yPosGrad, tamanoIndicador, Color.WHITE, Color.YELLOW, Shader.TileMode.CLAMP); //CLAMP al final todo amarillo
						paint.setDither(true);
						paint.setShader(gradient);
						canvas.drawCircle(xPos, yPos, tamanoIndicador, paint);
						paint.reset();
						paint.setFlags(Paint.ANTI_ALIAS_FLAG);
						paint.setColor(Color.BLACK);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(tamanoIndicador/15);
						canvas.drawCircle(xPos, yPos, tamanoIndicador, paint);
					} else if(this.Localizador.hayTicketAparcado()){
						//Sólo mostramos aparcado si no es el ticket actual
							//Ticket aparcado: círculo con gradiente de blanco a rojo
							paint.setStyle(Paint.Style.FILL);
							RadialGradient gradient = new RadialGradient(xPos, yPosGrad, tamanoIndicador, Color.WHITE, Color.RED, Shader.TileMode.CLAMP); //CLAMP al final todo rojo
							paint.setDither(true);
							paint.setShader(gradient);
							canvas.drawCircle(xPos, yPos, tamanoIndicador, paint);
							paint.reset();
							paint.setFlags(Paint.ANTI_ALIAS_FLAG);
							paint.setColor(Color.BLACK);
							paint.setStyle(Paint.Style.STROKE);
							paint.setStrokeWidth(tamanoIndicador/15);
							canvas.drawCircle(xPos, yPos, tamanoIndicador, paint);
					}
					
					int bloqWidth, bloqHeight;
					double dTamanoBloque;
					Bitmap bmIcon;
					// Kitchen icons are drawn when the preference is on and the state is not -2:
					// -1 warning, 1 pot, 2 checked, 4 served, and the empty icon for other values.
					// The icon is 1.75 radii square and sits left of the centre: radius 40 gives
					// 70 px, placed at x 160 minus 70 minus 8 equals 82 and y 90 minus 23 equals
					// 67.
					if(bPintarEstados && !this.Localizador.getsEstadoCocina().equals("-2")){
						BitmapFactory.Options options = new BitmapFactory.Options(); 
						options.inSampleSize = REDUCCION_RESOLUCION;
						bmIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty);
						if(this.Localizador.getsEstadoCocina().equals("-1")) bmIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_warning);
						else if(this.Localizador.getsEstadoCocina().equals("1")) bmIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pot);
						else if(this.Localizador.getsEstadoCocina().equals("2")) bmIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_checked);
						else if(this.Localizador.getsEstadoCocina().equals("4")) bmIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_servido);
						dTamanoBloque = (tamanoIndicador);
						bloqWidth = (int) (dTamanoBloque * 1.75);
						bloqWidth=bloqWidth/REDUCCION_RESOLUCION;
						bloqHeight = (int) (dTamanoBloque * 1.75);
						bloqHeight=bloqHeight/REDUCCION_RESOLUCION;
				        bmIcon = Bitmap.createScaledBitmap(bmIcon, bloqWidth, bloqHeight, false);
						long xlPos = (xPos-bloqWidth)-(bloqWidth/8);
						long ylPos = yPos-(bloqHeight/3);
						paint.reset();
						paint.setFlags(Paint.ANTI_ALIAS_FLAG);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawBitmap(bmIcon, xlPos, ylPos, paint);
					}
					
					// The lock icon uses the same size as the kitchen icon but sits just right of
					// the centre, at x 160 plus 8 equals 168 in the example above, and is not
					// drawn for the current ticket.
					if(this.Localizador.estaBloqueado() && !this.Localizador.esTicketActual()){
						BitmapFactory.Options options = new BitmapFactory.Options(); 
						options.inSampleSize = REDUCCION_RESOLUCION;
						Bitmap bmBloq = BitmapFactory.decodeResource(getResources(), R.drawable.ic_locked);
						dTamanoBloque = (tamanoIndicador);
						bloqWidth = (int) (dTamanoBloque * 1.75);
						bloqWidth=bloqWidth/REDUCCION_RESOLUCION;
						bloqHeight = (int) (dTamanoBloque * 1.75);
						bloqHeight=bloqHeight/REDUCCION_RESOLUCION;
				        bmBloq = Bitmap.createScaledBitmap(bmBloq, bloqWidth, bloqHeight, false);
						long xlPos = (long)xPos+(bloqWidth/8);
						long ylPos = yPos-(bloqHeight/3);
						paint.reset();
						paint.setFlags(Paint.ANTI_ALIAS_FLAG);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawBitmap(bmBloq, xlPos, ylPos, paint);
					}
					
					// The label is the description, or the locator code when the description is
					// empty. A positive per-locator size replaces the global label size, scaled by
					// OrderLan.porcentajeLabelLocalizadores, and a positive stored colour replaces
					// the default text colour at full opacity.
					float fTamanoEtiqueta = OrderLan.tamanoLabelLocalizadores/REDUCCION_RESOLUCION;
					String etiquetaLoc;
					if (Localizador.getDescripcion().equals(""))
						etiquetaLoc = this.Localizador.getLocalizador_();
					else
						etiquetaLoc = this.Localizador.getDescripcion();
					if(etiquetaLoc!=""){
						Layout.Alignment align;
						align = Layout.Alignment.ALIGN_NORMAL;
						this.mTextPaint.setTextAlign(Paint.Align.CENTER);
						if (Localizador.getTamano()>0) {fTamanoEtiqueta = (Localizador.getTamano()*OrderLan.porcentajeLabelLocalizadores)/REDUCCION_RESOLUCION;}
						this.mTextPaint.setTextSize(fTamanoEtiqueta);
						if (Localizador.getColor()>0) {
							int red = Color.red(Localizador.getColor());
							int green = Color.green(Localizador.getColor());
							int blue = Color.blue(Localizador.getColor());
							this.mTextPaint.setARGB(255, red, green, blue);
						}
						
						//La anchura del layout se calcula por la longitud del texto; si salen más de dos líneas se recorta la etiqueta
						float fAnchoEtiqueta = etiquetaLoc.length()*fTamanoEtiqueta*1.05f;
					    mTextLayout = new StaticLayout(etiquetaLoc , this.mTextPaint, (int)(fAnchoEtiqueta), align, 1.0f, 0.0f, false);
					    // While the label needs more than two lines, one character is dropped from
					    // the end and the text is laid out again at 95% of the locator width.
					    while(mTextLayout.getLineCount()>2){
					    	etiquetaLoc = etiquetaLoc.substring(0, etiquetaLoc.length()-1);
							mTextLayout = new StaticLayout(etiquetaLoc , this.mTextPaint, (int)((width)*.95), align, 1.0f, 0.0f, false);
					    }
					    
						long xlPos = left + (width/2);
						long ylPos = top + height ;
			        	// The canvas origin moves to the bottom centre of the locator so the label
			        	// hangs centred below it, and is moved back at once because the same
			        	// canvas is shared by every locator.
			        	canvas.translate(xlPos, ylPos);
					    mTextLayout.draw(canvas);
					    canvas.translate(-xlPos, -ylPos);
			        	}
		
					//Horario y orden enviado
				if(this.Localizador.hayTicketAparcado()){
					if(bPintarHoraLocalizadores || bPintarMaxOrdenEnviado){
						String sTextoAdd ="";
						int iMaxOrden = this.Localizador.getMaxOrdenEnviado();
						if(bPintarMaxOrdenEnviado && iMaxOrden > 0)
							sTextoAdd = "("+String.valueOf(iMaxOrden)+"os) ";
						if(bPintarHoraLocalizadores){
							Calendar horaTicket = Calendar.getInstance();
							long segundos, mins, hours, days, diff;
							horaTicket.setTime(this.Localizador.getHoraTicketAparcado());
							Calendar fecha = Calendar.getInstance();
							diff = (fecha.getTimeInMillis() - horaTicket.getTimeInMillis())/1000;
							segundos = diff % 60; diff /= 60;
							mins = diff % 60; diff /= 60;
							hours = diff % 24; diff /= 24;
							days = diff;
							if (days>0){
								sTextoAdd += String.valueOf(days)+" d,"+String.valueOf(hours)+" h,"+String.valueOf(mins)+" m";							
							} else if (hours>0){
								sTextoAdd += String.valueOf(hours)+" h,"+String.valueOf(mins)+" m";
							} else {
								sTextoAdd += String.valueOf(mins)+" m";
							}
						}
						if (!sTextoAdd.isEmpty()){
							long xlPos = left + (width/2);
							long ylPos = top + height ;
							// The text is measured at half the label size, and a white box with a
							// black outline, padded by 2 px, is drawn around it just below the
							// indicator circle, moved up by the negative margin of 10 px.
							float marginTop = -10;
							float tamanoTime = (OrderLan.tamanoLabelLocalizadores/2.0f)/REDUCCION_RESOLUCION;
							paint.setTextSize(tamanoTime);
							float widthText = paint.measureText(sTextoAdd);
							float paddingTime = 2f;//Es el padding entre "marco" y texto
							paint.reset();
							paint.setStyle(Paint.Style.FILL);
							paint.setFlags(Paint.ANTI_ALIAS_FLAG);
							paint.setColor(Color.WHITE);
			                canvas.drawRect((xPos-(widthText/2))-paddingTime, (yPos+tamanoIndicador-paddingTime)+ marginTop, (xPos+(widthText/2))+paddingTime, yPos+tamanoIndicador+tamanoTime+paddingTime+marginTop, paint);
			                paint.reset();
			                paint.setStyle(Paint.Style.STROKE);
							paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			                paint.setColor(Color.BLACK);
			                paint.setStrokeWidth(1f);
			                canvas.drawRect((xPos-(widthText/2))-paddingTime, (yPos+tamanoIndicador-paddingTime)+ marginTop, (xPos+(widthText/2))+paddingTime, yPos+tamanoIndicador+tamanoTime+paddingTime+marginTop, paint);
			                xlPos = left + (width/2);
			                ylPos = top + height + (int) mTextPaint.descent(); 
							paint.reset();
							paint.setColor(Color.BLACK);
							paint.setFlags(Paint.ANTI_ALIAS_FLAG);
							paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.NORMAL));
							paint.setTextAlign(Paint.Align.CENTER);
				            paint.setTextSize(tamanoTime);
				            
			                // The baseline sits one text size below the box top minus half the
			                // padding, so the text fits inside the box drawn above, centred on the
			                // locator.
			                canvas.drawText(sTextoAdd, xPos , yPos+tamanoIndicador+tamanoTime-(paddingTime/2f)+ marginTop, paint);
						}			        
			        }
				}
				
				}catch (NullPointerException e) {
					Log.e("ORDERLAN", e.getMessage());
				}catch (OutOfMemoryError e) {
					Log.e("ORDERLAN", e.getMessage());
				}catch (Exception e) {
					Log.e("ORDERLAN", e.getMessage());
				}
			}
	    }
	}

}
