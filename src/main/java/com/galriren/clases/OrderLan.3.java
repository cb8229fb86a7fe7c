package com.galriren.clases;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;
import com.galriren.lanupdates.TVersion;
import com.galriren.ocm.OrderLanBroadcastReceiver;
import com.galriren.ocm.UDPListenerService;
import com.galriren.orderlan.R;
import com.galriren.utils.BeepManager;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Application subclass whose static fields hold process-wide state. Most are filled in onCreate,
 * so they are only valid after it has run, and they are lost when the process dies.
 */
public class OrderLan extends MultiDexApplication 
	{
	public static float ANCHO_BOTONES_COMENTARIOS_DEFECTO;
	public static float ANCHO_BOTONES_LOCALIZADORES_DEFECTO;
	public static float ANCHO_BOTONES_MENU_DEFECTO;
	public static float ANCHO_BOTONES_SALONES_DEFECTO;
	public static String BOTONES_ARTICULOS_LINEA_DEFECTO;
	public static String BOTONES_GRUPOS_LINEA_DEFECTO;
	public static int BOTON_BASE_HEIGHT;
	public static int BOTON_BASE_WIDTH;
	public static String DEVICE_ID;
	public static Date FECHA_BLANCO;
	public static String FILAS_BOTONES_ARTICULOS_HORIZONTAL_DEFECTO;
	public static String FILAS_BOTONES_GRUPOS_HORIZONTAL_DEFECTO;
	public static Intent IntentUDPListener;
	public static String MARCA;
	public static int MARGIN_BOTON_ARTICULO_BOTTOM;
	public static int MARGIN_BOTON_ARTICULO_LEFT;
	public static int MARGIN_BOTON_ARTICULO_RIGHT;
	public static int MARGIN_BOTON_ARTICULO_TOP;
	public static int MARGIN_BOTON_GRUPO_BOTTOM;
	public static int MARGIN_BOTON_GRUPO_LEFT;
	public static int MARGIN_BOTON_GRUPO_RIGHT;
	public static int MARGIN_BOTON_GRUPO_TOP;
	public static String MODELO;
	public static int PADDING_BOTON_ACTION_BOTTOM;
	public static int PADDING_BOTON_ACTION_LEFT;
	public static int PADDING_BOTON_ACTION_RIGHT;
	public static int PADDING_BOTON_ACTION_TOP;
	public static int PADDING_BOTON_ARTICULO_BOTTOM;
	public static int PADDING_BOTON_ARTICULO_LEFT;
	public static int PADDING_BOTON_ARTICULO_RIGHT;
	public static int PADDING_BOTON_ARTICULO_TOP;
	public static int PADDING_BOTON_BASE_BOTTOM;
	public static int PADDING_BOTON_BASE_LEFT;
	public static int PADDING_BOTON_BASE_RIGHT;
	public static int PADDING_BOTON_BASE_TOP;
	public static int PADDING_BOTON_GRUPO_BOTTOM;
	public static int PADDING_BOTON_GRUPO_LEFT;
	public static int PADDING_BOTON_GRUPO_RIGHT;
	public static int PADDING_BOTON_GRUPO_TOP;
	public static int PADDING_BOTON_SALONES_BOTTOM;
	public static int PADDING_BOTON_SALONES_LEFT;
	public static int PADDING_BOTON_SALONES_RIGHT;
	public static int PADDING_BOTON_SALONES_TOP;
	public static int RADIO_ESQUINA_BOTONES;
	public static int RADIO_ESQUINA_BOTONES_DEF;
	public static int RADIO_ESQUINA_BOTONES_PEQUENOS;
	public static float SEG_REFRESCO_TICKETS_APARCADOS_DEFECTO;
	public static SimpleDateFormat SQLiteDateFormat;
	public static SimpleDateFormat SQLiteSimpleDateFormat;
	public static float TAMANO_BOTONERA_GRUPOS_DEFECTO;
	public static float TAMANO_INDICADORES_LOCALIZADORES_DEFECTO;
	public static float TAMANO_PANEL_COMANDA_DEFECTO;
	public static float TAMANO_TEXTO_BOTONES_DEFECTO;
	public static float TAMANO_TEXTO_COBRO_DEFECTO;
	public static float TAMANO_TEXTO_COMENTARIOS_DEFECTO;
	public static float TAMANO_TEXTO_DEFECTO;
	public static float TAMANO_TEXTO_TOTALES_DEFECTO;
	public static float TIEMPO_REFRESCO_TICKETS_APARCADOS_DEFECTO;
	public static TTurno Turno;
	public static TVersion VersionServicio;
	public static boolean bMostrarConsejos;
	public static String bd;
	public static BeepManager beepManager;
	public static Context context;
	public static double cuatroDecimales;
	public static SimpleDateFormat dateFormat;
	public static SimpleDateFormat dateNameFormat;
	public static SimpleDateFormat datetimeFormat;
	public static DecimalFormat decimalformat;
	public static DecimalFormat doble0dec;
	public static DecimalFormat doble1dec;
	public static DecimalFormat doble2dec;
	public static DecimalFormat doble3dec;
	public static DecimalFormat doble4dec;
	public static double dosDecimales;
	public static String packageName;
	public static File pathBackups;
	public static File pathConfig;
	public static File pathDebug;
	public static File pathFormatos;
	public static File pathImages;
	public static Resources resources;
	public static SharedPreferences systemPrefs;
	public static String version;
	public static boolean mIsInCradle = false;
	public static int SCREEN_ORIENTATION = 2;
	public static BluetoothAdapter mBluetoothAdapter = null;
	public static String[] BotonesSeleccionables = {"ord_boton_actualizar", "ord_boton_aparcar",
			"ord_boton_buscar_aparcado", "ord_boton_empleado", "ord_boton_cobrar", "ord_boton_cobrar_express",
			"ord_boton_conectar_impresora", "ord_boton_combinado", "ord_boton_config", "ord_boton_gestion_formatos",
			"ord_boton_invitar", "ord_boton_enviar_comanda", "ord_boton_enviar_orden", "ord_boton_imprimir_cuenta",
			"ord_boton_localizador", "ord_boton_ticket_anular", "ord_boton_ticket_dividir", "ord_boton_cambiar_orden",
			"ord_boton_editar_extras", "ord_boton_localizador_texto", "ord_boton_aparcar_comandar", "ord_boton_salir",
			"ord_boton_combinado_add", "ord_boton_estado_comanda", "ord_boton_reservas"};
	public static String[] BotonesDefecto = {"ord_boton_localizador", "ord_boton_buscar_aparcado", "ord_boton_aparcar",
			"ord_boton_opciones", "ord_boton_enviar_comanda", "ord_boton_cobrar", "ord_boton_imprimir_cuenta"};
	public static boolean bPidiendoUsuario = false;
	private static Activity mCurrentActivity = null;
	public static List<TAlergeno> ListaAlergenos = new ArrayList<>();

	/**
	 * Runs before onCreate with no Context available, so only system properties are read here.
	 */
	public OrderLan()
		{
		MARCA  =  SystemProperties.get("ro.product.brand");
		MODELO =  SystemProperties.get("ro.product.model");
		
		// Brand and model are both upper-cased before matching, so the check ignores case.
		if (MARCA.toUpperCase().contains("AMAZFIT") || MODELO.toUpperCase().contains("AMAZFIT"))
	    	SCREEN_ORIENTATION = 2;
		}
	
	public void onCreate()
		{
		super.onCreate();
		mIsInCradle = deviceIsInCradle();
		DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		resources = getResources();
		context = getApplicationContext();
		Locale loc = new Locale("es");
		Locale.setDefault(loc);
		Configuration config = new Configuration();
		config.locale = loc;
		// Forces Spanish resources whatever the device language is.
		getBaseContext().getResources().updateConfiguration(config,	getBaseContext().getResources().getDisplayMetrics());

		// Each call creates the directory when needed. It returns null when external storage isn't
		// available.
		pathConfig = getExternalFilesDir("config");
		pathFormatos = getExternalFilesDir("formatos");
		pathImages=getExternalFilesDir("imagenes");
		pathBackups = getExternalFilesDir("backups");
		pathDebug = getExternalFilesDir("debug");
		// Must be set before the tip preference is read below.
		OrderLan.systemPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
        //Recuperamos de las preferencias guardadas el valor del consejo
        try
        	{
    		// If anything fails, bMostrarConsejos keeps its default of false. A missing key gives
    		// true.
    		String keyConsejo = context.getResources().getString(R.string.key_mostrar_consejo_inicio);
        	OrderLan.bMostrarConsejos = OrderLan.systemPrefs.getBoolean(keyConsejo, true );	
        	}
        catch(Exception ex){}
        // Applies the same Spanish configuration again.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        try 
    		{
    		OrderLan.version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;    		
    		} 
    	catch (final PackageManager.NameNotFoundException ex) 
    		{
    		// Empty string if the package info can't be read.
    		OrderLan.version=""; 
    		}
    	OrderLan.VersionServicio = null;
    	// Scale factors of 10^2 and 10^4, one per kept decimal, e.g. 1.2345 * 100 = 123.45.
    	OrderLan.dosDecimales = 100.0;
    	OrderLan.cuatroDecimales = 10000.0;
    	// "######0" always writes at least one integer digit. DecimalFormat rounds half-even by
    	// default, so 0.5 -> "0" and 1.5 -> "2".
    	OrderLan.doble0dec  = new DecimalFormat("######0");
    	// A locale with a '.' decimal separator keeps the output independent of the Spanish
    	// default, e.g. 3.5 -> "3.5" with doble1dec.
    	OrderLan.doble0dec.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
    	
    	OrderLan.doble1dec  = new DecimalFormat("######0.0");
    	OrderLan.doble1dec.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));

    	OrderLan.doble2dec  = new DecimalFormat("######0.00");
    	OrderLan.doble2dec.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
    	OrderLan.doble3dec  = new DecimalFormat("######0.000");
    	OrderLan.doble3dec.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
    	OrderLan.doble4dec  = new DecimalFormat("######0.0000");
    	// This one uses the Spanish symbols, so 1.5 prints as "1,5000".
    	OrderLan.doble4dec.setDecimalFormatSymbols(new DecimalFormatSymbols(loc));
    	// These are built after Locale.setDefault, so they use Spanish as their default locale.
    	// The instances are shared, and SimpleDateFormat keeps state while it works, so using one
    	// from several threads at once needs separate instances or locking.
    	OrderLan.datetimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    	OrderLan.dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    	OrderLan.dateNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    	// Year-first text dates sort as plain strings in time order, e.g. "2023-01-05 09:00:00" <
    	// "2023-11-05 09:00:00".
    	OrderLan.SQLiteDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	OrderLan.SQLiteSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	// Same object as doble2dec, not a copy: changing one changes both.
    	OrderLan.decimalformat = OrderLan.doble2dec;    	
		OrderLan.packageName=getApplicationContext().getPackageName();
		
	    // Both start from the same dimension. The _DEF copy keeps the resource value if
	    // RADIO_ESQUINA_BOTONES is reassigned.
	    RADIO_ESQUINA_BOTONES_DEF = context.getResources().getDimensionPixelSize(R.dimen.radio_esquina_botones);
	    RADIO_ESQUINA_BOTONES = context.getResources().getDimensionPixelSize(R.dimen.radio_esquina_botones);
		RADIO_ESQUINA_BOTONES_PEQUENOS = context.getResources().getDimensionPixelSize(R.dimen.radio_esquina_botones_pequenos);
		// getDimensionPixelSize converts to whole pixels, e.g. 4.5dp at density 2.0 -> 9px.
		PADDING_BOTON_GRUPO_LEFT=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_grupo_left);
		PADDING_BOTON_GRUPO_RIGHT=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_grupo_right);
		PADDING_BOTON_GRUPO_TOP=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_grupo_top);
		PADDING_BOTON_GRUPO_BOTTOM=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_grupo_bottom);		
		MARGIN_BOTON_GRUPO_LEFT = context.getResources().getDimensionPixelSize(R.dimen.margin_boton_grupo_left);
		MARGIN_BOTON_GRUPO_RIGHT = context.getResources().getDimensionPixelSize(R.dimen.margin_boton_grupo_right);
		MARGIN_BOTON_GRUPO_TOP = context.getResources().getDimensionPixelSize(R.dimen.margin_boton_grupo_top);
		MARGIN_BOTON_GRUPO_BOTTOM = context.getResources().getDimensionPixelSize(R.dimen.margin_boton_grupo_bottom);

		PADDING_BOTON_ARTICULO_LEFT=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_articulo_left);
		PADDING_BOTON_ARTICULO_RIGHT=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_articulo_right);
		PADDING_BOTON_ARTICULO_TOP=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_articulo_top);
		PADDING_BOTON_ARTICULO_BOTTOM=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_articulo_bottom);		
		MARGIN_BOTON_ARTICULO_LEFT = context.getResources().getDimensionPixelSize(R.dimen.margin_boton_articulo_left);
		MARGIN_BOTON_ARTICULO_RIGHT = context.getResources().getDimensionPixelSize(R.dimen.margin_boton_articulo_right);
		MARGIN_BOTON_ARTICULO_TOP = context.getResources().getDimensionPixelSize(R.dimen.margin_boton_articulo_top);
		MARGIN_BOTON_ARTICULO_BOTTOM = context.getResources().getDimensionPixelSize(R.dimen.margin_boton_articulo_bottom);
	
		PADDING_BOTON_BASE_LEFT=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_base_left);
		PADDING_BOTON_BASE_RIGHT=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_base_right);
		PADDING_BOTON_BASE_TOP=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_base_top);
		PADDING_BOTON_BASE_BOTTOM=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_base_bottom);		

		PADDING_BOTON_SALONES_LEFT=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_salones_left);
		PADDING_BOTON_SALONES_RIGHT=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_salones_right);
		PADDING_BOTON_SALONES_TOP=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_salones_top);
		PADDING_BOTON_SALONES_BOTTOM=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_salones_bottom);
		
		PADDING_BOTON_ACTION_LEFT=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_action_left);
		PADDING_BOTON_ACTION_RIGHT=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_action_right);
		PADDING_BOTON_ACTION_TOP=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_action_top);
		PADDING_BOTON_ACTION_BOTTOM=context.getResources().getDimensionPixelSize(R.dimen.padding_boton_action_bottom);		

		BOTON_BASE_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.boton_base_width);
		BOTON_BASE_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.boton_base_height);
	    
		// Float.parseFloat ignores the locale, so these resource strings must use '.' as the
		// decimal separator. A non-numeric value throws here, outside any try, and aborts
		// onCreate.
		TAMANO_TEXTO_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_texto_defecto));		
		TAMANO_TEXTO_TOTALES_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_texto_totales_defecto));
		TAMANO_TEXTO_COBRO_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_texto_cobro_defecto));
		TAMANO_TEXTO_BOTONES_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_texto_botones_defecto));
		TAMANO_BOTONERA_GRUPOS_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_botgrupos_defecto));
		TAMANO_TEXTO_COMENTARIOS_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_texto_botones_defecto));
		TIEMPO_REFRESCO_TICKETS_APARCADOS_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tiempo_refresco_tickets_defecto));
		// Fixed at 5, not read from resources.
		SEG_REFRESCO_TICKETS_APARCADOS_DEFECTO = 5;
		TAMANO_INDICADORES_LOCALIZADORES_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_indicadores_defecto));
		BOTONES_ARTICULOS_LINEA_DEFECTO = context.getResources().getString(R.string.botones_articulo_por_linea_def);
		BOTONES_GRUPOS_LINEA_DEFECTO = context.getResources().getString(R.string.botones_grupo_por_linea_def);
		FILAS_BOTONES_ARTICULOS_HORIZONTAL_DEFECTO = context.getResources().getString(R.string.filas_botones_articulo_horizontal_def);
		FILAS_BOTONES_GRUPOS_HORIZONTAL_DEFECTO = context.getResources().getString(R.string.filas_botones_grupo_horizontal_def);
		TAMANO_PANEL_COMANDA_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_panel_comanda_defecto));
		
		ANCHO_BOTONES_COMENTARIOS_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.ancho_botones_comentarios_defecto));
		ANCHO_BOTONES_LOCALIZADORES_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.ancho_botones_localizadores_defecto));
		ANCHO_BOTONES_SALONES_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.ancho_botones_salones_defecto));
		ANCHO_BOTONES_MENU_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.ancho_botones_menu_defecto));
		
		OrderLan.dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		try 
			{
			// Stays null if parsing fails.
			OrderLan.FECHA_BLANCO = OrderLan.dateFormat.parse("31/12/1899");
			} 
		catch (Exception ex) 
			{}
		
		try
			{
			// Turno stays null if construction throws.
			Turno = new TTurno();
			}
		catch(Exception ex)
			{
			Log.e("OrderLan", "Error en OrderLan::Creando nuevo turno", ex);
			}
		
		// Kept so that onTerminate can stop the same service.
		IntentUDPListener = new Intent(context, UDPListenerService.class);
		
		try 
			{
		    //BeepManager: Inicializamos el sistema de sonido
		    beepManager = new BeepManager(this);
			} 
		catch (Exception e1) 
			{
			Log.e("OrderLan", "Error en OrderLan::Creando beepmanager", e1);
			}		
		OrderLan.crearListaAlergenos();
		
		try 
			{
            // Returns null on devices without Bluetooth hardware.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
			// Registrar el filtro de intents

			IntentFilter filter = new IntentFilter();
    		filter.addAction(BluetoothDevice.ACTION_FOUND);         // Se encontró un dispositivo bluetooth
    		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);  
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // Actions sent through LocalBroadcastManager reach only receivers in this process.
            filter.addAction("BM_TICKETS_CHANGE");
            filter.addAction("BM_COMANDAS_CHANGE");
            filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction("BM_TICKETS_CHANGE");		
    		// Action general se invoca siempre
    		filter.addAction("*");            
    		mLocalBroadcastManager.registerReceiver(new OrderLanBroadcastReceiver(), filter);
    		
    		IntentFilter intentFilterScreen = new IntentFilter();
			intentFilterScreen.addAction(Intent.ACTION_SCREEN_ON);
			intentFilterScreen.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilterScreen.addAction(Intent.ACTION_POWER_DISCONNECTED);
			intentFilterScreen.addAction(Intent.ACTION_POWER_CONNECTED);
			// Screen and power broadcasts come from the system, so they are registered on the
			// application context here and not through the local manager.
			registerReceiver(new OrderLanBroadcastReceiver(), intentFilterScreen);    		
			} 
		catch(NoClassDefFoundError ex)
			{
        	Log.e("OrderLan", "NoClassDefFoundError activando mLocalBroadcastManager", ex);
			}
		catch (Exception e) 
			{
        	Log.e("OrderLan", "Error activando mLocalBroadcastManager", e);
			}
		}
	
	/**
	 * Android calls onTerminate only in emulated processes, so this stop can't be relied on for a
	 * real device.
	 */
	public void onTerminate()
		{
    	// Termino el servicio del Listener
    	stopService(IntentUDPListener);
		super.onTerminate();
		}

	/**
	 * Sets the same field as setVendedor.
	 */
	public static void setLogin(TVendedor login) 
		{
		OrderLan.Vendedor = login;
		}
	public static void setVendedor(TVendedor login) 
		{
		OrderLan.Vendedor = login;
		}
	public static void setConexion(TConexion pConexion) 
		{
		OrderLan.Conexion = pConexion;
		}
	public static void setBBDD(String pBd) 
		{
		OrderLan.bd = pBd;
		}

	/**
	 * A session needs a non-empty database name and a Vendedor.
	 */
	public static boolean haySesion() 
		{
		if (OrderLan.bd == null || OrderLan.bd.isEmpty() || OrderLan.Vendedor==null) 
			return false;
		return true;
		}

	/**
	 * A null pPrefs does nothing. commit writes on the calling thread, and its result is ignored,
	 * so a failed write is not reported.
	 */
	public static void setStringPref(SharedPreferences pPrefs, String pKey, String pValor)
		{
		if(pPrefs!=null)
			{
			try
				{
				SharedPreferences.Editor editor = pPrefs.edit();
				editor.putString(pKey, pValor);
				editor.commit();				
				}
			catch(Exception ex)
				{
    			Log.e("OrderLan", "Error en OrderLan::setStringPref", ex);
				}
			}		
		}
	/**
	 * A null pPrefs does nothing. commit writes on the calling thread, and its result is ignored.
	 */
	public static void setIntPref(SharedPreferences pPrefs, String pKey, int pValor)
		{
		if(pPrefs!=null)
			{
			try
				{
				SharedPreferences.Editor editor = pPrefs.edit();
				editor.putInt(pKey, pValor);
				editor.commit();				
				}
			catch(Exception ex)
				{
    			Log.e("OrderLan", "Error en OrderLan::setIntPref", ex);
				}
			}		
		} 
	
	// Carga un drawable por nombre; "nombre#ancho" lo escala a ese ancho manteniendo la proporcion
	public static Html.ImageGetter imgGet = new Html.ImageGetter() 
		{

		@Override
		public Drawable getDrawable(String source)
			{
			try
				{
				String sNewSource = source;
					// Only the part before the first '#' is the resource name, so "logo#120" looks
					// up "logo".
					if(source.contains("#"))
						sNewSource = source.substring(0,source.indexOf("#"));
					// The name is looked up in the "com.galriren.orderlan" package. An unknown name
					// gives 0, getDrawable(0) throws, and the outer catch returns null.
					int path= OrderLan.context.getResources().getIdentifier(sNewSource, "drawable", "com.galriren.orderlan");
					Drawable drawFromPath = OrderLan.context.getResources().getDrawable(path);
			
					int width = drawFromPath.getIntrinsicWidth();
					int height = drawFromPath.getIntrinsicHeight();
					
					int newWidth = width;
					int newHeight = height;
					try
						{
						if(source.contains("#"))
							{
							newWidth = Integer.valueOf(source.substring(source.indexOf("#")+1, source.length()));
							// Integer maths, multiplied before dividing so precision isn't lost: a
							// 64x32 drawable with "#100" gets 100*32/64 = 50. If the text after
							// '#' is not a number, both sizes stay intrinsic. If the intrinsic
							// width is 0, the division throws after newWidth is set, so the height
							// stays intrinsic.
							newHeight = (newWidth*height/width);
							}
						}
					catch(Exception ex)
						{
						Log.e("OrderLan","OrderLan::Html.ImageGetter:Calculando nuevo tamaño ",ex);
						}
					// A Drawable starts with empty bounds and would draw nothing, so bounds must
					// always be set before returning it.
					drawFromPath.setBounds(0, 0, newWidth, newHeight);
					return drawFromPath;
				}
			catch(Exception ex)
				{
				Log.e("OrderLan","OrderLan::Html.ImageGetter ",ex);
				return null;
				}
			}
		
     };
	}
