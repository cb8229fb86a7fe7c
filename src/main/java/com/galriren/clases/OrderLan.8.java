package com.galriren.clases;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import androidx.multidex.MultiDexApplication;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.impresion.ImpresionBTStd;
import com.galriren.impresion.ImpresionBixolon;
import com.galriren.impresion.ImpresionRockchip;
import com.galriren.impresion.ImpresionSunmi;
import com.galriren.lanupdates.THuella;
import com.galriren.orderlan.R;
import com.galriren.robots.TBellaBot;
import com.galriren.utils.Permisos;
import com.galriren.utils.UtilsClasses;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * Application subclass that holds process-wide state in static fields: the session, screen data,
 * preferences and printer connections. context must be set before most of these methods are used.
 */
public class OrderLan extends MultiDexApplication
{
    public static String version;
    public static TConexion Conexion;
    public static TTurno Turno;
    public static TTicket Ticket;
    public static TVendedor Vendedor;

    public static String IP;
    public static String MARCA;
    public static String MODELO;
    public static String DEVICE_ID;
    public static TJSONObject JSONTicketVacio;
    public static Context context;


    //********************************************************
    //Parametros de configuración
    public static int ORDERLAN_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;
    public static boolean bPrimeraEjecucion=false;

    //********************************************************
    //Conexión
    public static SharedPreferences systemPrefs;
    public static String bd;
    public static SharedPreferences bdPrefs;

    public static int iSegundosBloqueo;

    public static boolean bMostrarImagenes;
    public static boolean bOcultarTextoSiImagen;
    private static boolean bMostrarEtiquetasBotones;

    public static int iResThemeId;
    public static boolean bMostrarMenusIconos;
    public static boolean bBloqueoPantalla;
    public static boolean bAvisoStockMinimo;

    public static float tamanoLabelLocalizadores;
    public static float porcentajeLabelLocalizadores;



    //********************************************************
    //Datos de la pantalla
    public static int mScreenWidthPixels;
    public static int mScreenHeightPixels;
    public static double mScreenInches;
    public static double mTextDefSize;
    public static float TAMANO_TEXTO_DEFECTO;


    //********************************************************
    //Debug
    public static SimpleDateFormat dateNameFormat;
    public static File pathDebug;

    //********************************************************
    //Handler
    public static Handler handler = new Handler();

    //********************************************************
    //Impresión
    public static ImpresionBixolon ImpresionBixolon = null;
    public static ImpresionBTStd ImpresionBTStd = null;
    public static ImpresionSunmi ImpresionSunmi = null;
    public static ImpresionRockchip ImpresionRockchip = null;

    //Prefijos MAC impresoras BT
    public static String MAC_BIXOLON_1 = "74:F0:7D";
    public static String MAC_BIXOLON_2 = "00:19:01";
    public static String MAC_BIXOLON_3 = "00:15:94";
    public static String MAC_BIXOLON_4 = "78:59:5E";
    public static String MAC_BIXOLON_5 = "40:19:20";
    public static String MAC_RONGTA = "DC:0D:30";
    public static String MAC_NETUM = "5A:4A:19";


    //********************************************************
    //BLUETOOTH
    public static BluetoothAdapter mBluetoothAdapter = null;
    private static boolean bMostrarMensajeBTPrinter = true;
    public static boolean bIntentarConectarBTPrinter = true;

    //ROBOTS
    public static TBellaBot mBellaBot=null;
    public static boolean bRobotActivado=false;

	public static void conectarImpresora(Activity activity)
	{
	    try
        {
            if(null== bdPrefs)return;

            if (bIntentarConectarBTPrinter)
            {
                String keyImpresionMovil=context.getResources().getString(R.string.key_impresora_movil);
                String keyImpresora=context.getResources().getString(R.string.key_impresora_bluetooth);
                String keyImpresoraIntegrada=context.getResources().getString(R.string.key_impresora_integrada);
                String mPrintMAC = bdPrefs.getString(keyImpresora,"");
                boolean bHayImpresoraMovil=bdPrefs.getBoolean(keyImpresionMovil,false);

                // The Bluetooth branch runs only when the mobile-printer flag is on and a MAC is
                // stored; an empty MAC or "0" skips it. The integrated-printer check below still
                // runs either way.
                if (bHayImpresoraMovil&&(!mPrintMAC.equals("")&&!mPrintMAC.equals("0")))
                {
                    Permisos.verificarPermisosBluetooth(activity);

                    if (null == mBluetoothAdapter)
                    {
                        //No hay BT, dejamos un mensaje
                        if (bMostrarMensajeBTPrinter)
                        {
                            bMostrarMensajeBTPrinter = false;
                            mostrarToastDesdeThread("Este dispositivo no tiene adaptador Bluetooth");
                        }
                    }
                    else if ((null!= mBluetoothAdapter &&!mBluetoothAdapter.isEnabled()))
                    {
                        // bMostrarMensajeBTPrinter is cleared on the first pass, so both the toast
                        // and the enable() attempt happen at most once per process.
                        if (bMostrarMensajeBTPrinter)
                        {
                            bMostrarMensajeBTPrinter = false;
                            mostrarToastDesdeThread("El adaptador Bluetooth está desactivado. Intentando activarlo.");

                            try
                            {
                                mBluetoothAdapter.enable();

                            }
                            catch (Exception e)
                            {
                            }
                        }

                    }
                    else if (mPrintMAC.startsWith(MAC_BIXOLON_1)||mPrintMAC.startsWith(MAC_BIXOLON_2)||mPrintMAC.startsWith(MAC_BIXOLON_3)||mPrintMAC.startsWith(MAC_BIXOLON_4)||mPrintMAC.startsWith(MAC_BIXOLON_5))
                    {
                        // The printer instances are kept in static fields and reused; conectar()
                        // is called only while not connected.
                        if (null == ImpresionBixolon )
                        {
                            ImpresionBixolon = new ImpresionBixolon();
                        }
                        if(!ImpresionBixolon.conectado)
                        {
                            ImpresionBixolon.conectar();
                        }
                    }
                    else if (mPrintMAC.startsWith(MAC_RONGTA)||mPrintMAC.startsWith(MAC_NETUM)||bHayImpresoraMovil)
                    {
                        if (null == ImpresionBTStd )
                        {
                            ImpresionBTStd = new ImpresionBTStd();
                        }
                        if(!ImpresionBTStd.conectado)
                        {
                            ImpresionBTStd.conectar();
                        }
                    }
                }
                boolean bHayImpresoraIntegrada=bdPrefs.getBoolean(keyImpresoraIntegrada,false);
                if (bHayImpresoraIntegrada)
                {
                    // Sunmi takes precedence over Rockchip when both would match.
                    if(hayImpresoraSunmi())
                    {
                        if (null == ImpresionSunmi )
                        {
                            ImpresionSunmi = new ImpresionSunmi();
                        }
                        if(!ImpresionSunmi.conectado)
                        {
                            ImpresionSunmi.conectar();
                        }
                    }
                    else if(hayImpresoraRockchip())
                    {
                        if (null == ImpresionRockchip )
                        {
                            ImpresionRockchip = new ImpresionRockchip();
                        }
                        if(!ImpresionRockchip.conectado)
                        {
                            ImpresionRockchip.conectar();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("OrderLan","Error en OrderLan::conectarImpresoraMovil",e);
        }
	}
	/**
	 * Needs MARCA and MODELO to be set. The brand must match exactly, ignoring case; the model
	 * only has to contain one of the codes.
	 */
	public static boolean hayImpresoraSunmi()
    {
        boolean bEsSunmi=false;
        if((MARCA.toUpperCase().equals("SUNMI")) &&(MODELO.toUpperCase().contains("V1")||MODELO.toUpperCase().contains("V2")||MODELO.toUpperCase().contains("T2MINI_S")))
        {
            bEsSunmi=true;
        }
        return bEsSunmi;
    }

    public static boolean hayImpresoraRockchip()
    {
        boolean bEsRockchip=false;
        if((MARCA.toUpperCase().equals("ROCKCHIP")) &&  (MODELO.toUpperCase().contains("RK3288")))
        {
            bEsRockchip=true;
        }
        return bEsRockchip;
    }

    /**
     * bRobotActivado is refreshed from the preferences on every call. Each call with BellaBot
     * selected replaces mBellaBot with a new instance.
     */
    public static void conectarRobot()
    {
        try
        {
            if(null== bdPrefs)return;

            String keyRobotActivado=context.getResources().getString(R.string.key_activar_robot);
            bRobotActivado = bdPrefs.getBoolean(keyRobotActivado, false);

            if(bRobotActivado)
            {
                String keyModelo=context.getResources().getString(R.string.key_tipo_robot);
                String sModelo=bdPrefs.getString(keyModelo,"");
                String keyBellaBot=context.getResources().getString(R.string.key_robot_bellabot);
                if(sModelo.equals(keyBellaBot))
                {
                    mBellaBot=new TBellaBot();
                    mBellaBot.obtenerDatosConexion();
                }
            }
        }
        catch (Exception e)
        {
            Log.e("OrderLan","Error en OrderLan::conectarRobot",e);
        }
    }

    /**
     * Also true while the network is still connecting, not only when it is fully connected.
     */
    public static boolean hayInternet()
    {
        ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo=cm.getActiveNetworkInfo();
        return (netInfo!=null&&netInfo.isConnectedOrConnecting());
    }

    public static boolean hayRed()
    {
        // Get Ready for Network Connection testing
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        return (mWifi!=null&&mWifi.isConnectedOrConnecting());
    }

	public static void initBDPrefs(String bd)
	{
        try
        {
            //Cargo los valores de las prefs
            bdPrefs = context.getSharedPreferences(OrderLan.bd, MODE_PRIVATE);

            //Mostrar imagenes
            String keyImagenes=context.getResources().getString(R.string.key_mostrar_imagenes);
            bMostrarImagenes= bdPrefs.getBoolean(keyImagenes,false);


            String keyOcultarTextos=context.getResources().getString(R.string.key_ocultar_texto_si_imagen);
            bOcultarTextoSiImagen= bdPrefs.getBoolean(keyOcultarTextos,false);

            String keyEtiquetasBotones=context.getResources().getString(R.string.key_mostrar_etiquetas_botones);
            bMostrarEtiquetasBotones= bdPrefs.getBoolean(keyEtiquetasBotones,false);

            String keyMenusIconos=context.getResources().getString(R.string.key_mostrar_menus_iconos);
            bMostrarMenusIconos= bdPrefs.getBoolean(keyMenusIconos,true);

            String keyStockMinimo=context.getResources().getString(R.string.key_aviso_stock_minimo);
            bAvisoStockMinimo= bdPrefs.getBoolean(keyStockMinimo,false);

            iSegundosBloqueo=0;
            try
            {
                String keySegsBloqueo=context.getResources().getString(R.string.key_segundos_bloqueo);
                // The value is stored as a string. A non-numeric value leaves 0.
                iSegundosBloqueo= Integer.parseInt(bdPrefs.getString(keySegsBloqueo,"0"));
            }
            catch (Exception e){}

            String keyBloqueoPantalla=context.getResources().getString(R.string.key_bloqueo_pantalla);
            bBloqueoPantalla= bdPrefs.getBoolean(keyBloqueoPantalla,false);


            //obtenemos el valor de modoApaisado
            ORDERLAN_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;

            String keyModoApaisado=context.getResources().getString(R.string.key_modo_apaisado);
            boolean bModoApaisado=bdPrefs.getBoolean(keyModoApaisado,false);
            if(bModoApaisado)
            {
                ORDERLAN_ORIENTATION = Configuration.ORIENTATION_LANDSCAPE;
            }

            // Must run before the first-run block, which writes mTextDefSize into every text-size
            // preference.
            initSizePrefs();

            //Si es la primera ejecución, valores por defecto
            if(bPrimeraEjecucion)
            {
                //Ponemos por defecto el tamaño de texto calculado según la pantalla
                SharedPreferences.Editor edit=bdPrefs.edit();
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_barra_total),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_barra_cabecera),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_etiquetas_localizadores),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_barra_localizador),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_linea_comanda),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_botones_articulo),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_botones_grupo),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_botones_camarero),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_botones_salones),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_botones_localizadores),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_comentario),(float)mTextDefSize);
                edit.putFloat(context.getResources().getString(R.string.key_tamano_texto_ventana_cobro),(float)mTextDefSize);

                edit.commit();
                // Cleared after commit so the screen-based defaults are written only once and
                // later user changes are not overwritten.
                bPrimeraEjecucion=false;
            }

            try
            {
                //Gestión del Theme
                String keyTema=context.getResources().getString(R.string.key_tema_iconos);
                String sTema= bdPrefs.getString(keyTema,"flat");

                //Por defecto todos son flat
                context.setTheme(R.style.OrderLan_V2);
                iResThemeId=R.style.OrderLan_V2;

                // Any value other than "clasico", in any case, keeps the V2 theme. iResThemeId is
                // kept in step with setTheme so activities can apply the same style.
                if(sTema.toLowerCase().equals("clasico"))
                {
                    context.setTheme(R.style.OrderLan);
                    iResThemeId=R.style.OrderLan;
                }

            }
            catch (Exception e)
            {
                Log.e("OrderLan","Error OrderLan::Seleccionando Tema",e);
            }

            tamanoLabelLocalizadores=getSizeText((float)mTextDefSize);
            porcentajeLabelLocalizadores=(float)1;
            try
            {
                String keyTxt=context.getResources().getString(R.string.key_tamano_texto_etiquetas_localizadores);
                tamanoLabelLocalizadores=getSizeText(bdPrefs.getFloat(keyTxt, TAMANO_TEXTO_DEFECTO));
                // The stored text size plus one, e.g. a stored 0.4 gives 1.4. If the preference
                // read throws, the defaults set just above stay.
                porcentajeLabelLocalizadores=bdPrefs.getFloat(keyTxt, TAMANO_TEXTO_DEFECTO)+(float)1;
            }
            catch(Exception e){}
        }
        catch (Exception e)
        {
            Log.e("OrderLan", "Error en OrderLan::InitBDPrefs", e);
        }
	}

    private static void initSizePrefs()
    {

        try
        {
            //Obtener los datos Base de la pantalla
            Resources r = context.getResources();
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());

            DisplayMetrics display = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(display);

            //defecto
            int ancho=display.widthPixels;
            int alto=display.heightPixels;
            //mirar el valor real
            try
            {
                Point realSize = new Point();
                // getRealSize is called by reflection and includes the system bars. If it fails,
                // the getMetrics size above is kept.
                Display.class.getMethod("getRealSize", Point.class).invoke(windowManager.getDefaultDisplay(), realSize);
                ancho = realSize.x;
                alto = realSize.y;
            }
            catch (Exception e)
            {
                //Si falla nos quedamos con esos valores por defecto
            }



            // Pulgadas de la pantalla
            double x = Math.pow(ancho/display.xdpi, 2);
            double y = Math.pow(alto/display.ydpi, 2);
            mScreenInches = Math.sqrt(x + y);

            mScreenWidthPixels=ancho;
            mScreenHeightPixels=alto;

            // Width in scaled dp in the current orientation, so landscape gives a larger value.
            // Font scale also affects it through scaledDensity. Example: 1080 px at scaledDensity
            // 3.0 gives 360, which is <=360 and so 0.3; 1440 px at 2.0 gives 720, which is 0.5.
            float sw=(float)ancho/display.scaledDensity;

            // If anything above throws, mTextDefSize keeps its previous value.
            if(sw<=360)
            {
                mTextDefSize=0.3;
            }
            else if (sw>360&&sw<=601)
            {
                mTextDefSize=0.4;
            }
            else
            {
                mTextDefSize=0.5;
            }


        }
        catch (Exception e)
        {
            Log.e("OrderLan","Error configurando tamaño pantalla",e);
        }
    }


	public static boolean pantallaActiva()
	{
        boolean isScreenOn=false;
        PowerManager powerManager=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if(powerManager.isScreenOn())
        {
            isScreenOn=true;
        }
        return isScreenOn;
	}
	
	public static String getLogin()
	{
		return Vendedor.getLogin();
	}
	
	public static String getLoginDevice()
	{
		// Format is "login||deviceId". Needs Vendedor to be set.
		return Vendedor.getLogin()+"||"+DEVICE_ID;
	}
	
	public static TJSONObject getJSONLoginDevice()
	{
		TJSONObject JSONDatos=new TJSONObject();
		JSONDatos.addPairs("FIELD_BD",Conexion.getIdBD());
		JSONDatos.addPairs("FIELD_LOGIN",Vendedor.getLogin());
		JSONDatos.addPairs("id",DEVICE_ID);
		return JSONDatos;
	}
	
	public static TJSONObject getJSONLoginDeviceCompleto()
	{
		THuella Huella=new THuella();
		Huella.loadHuella(systemPrefs);
		
		TJSONObject JSONDatos=new TJSONObject();

        JSONDatos.addPairs("cli",Huella.getCliente());
        JSONDatos.addPairs("cont",Huella.getContrato());
        JSONDatos.addPairs("bund",Huella.getBundle());
        JSONDatos.addPairs("reg",Huella.getDetalleContrato());
        JSONDatos.addPairs("id",DEVICE_ID);
        JSONDatos.addPairs("marca",MARCA);
		JSONDatos.addPairs("mod",MODELO);
		
		String keyAlias=context.getResources().getString(R.string.key_alias_dispositivo);
        // The alias falls back to DEVICE_ID when it is missing or only whitespace.
        String sAlias= systemPrefs.getString(keyAlias,DEVICE_ID).trim();
        //El alias se considera nulo si queda en blanco
        if(sAlias.isEmpty())sAlias=DEVICE_ID;
		JSONDatos.addPairs("alias", sAlias);        
		
		//Actualiza la IP
		try{IP= UtilsClasses.getIpAddress(context);}catch(Exception e){}
		JSONDatos.addPairs("ip",IP);
		JSONDatos.addPairs("appver",version);
		
		return JSONDatos;
	}
	
	public static TJSONObject getJSONTicketActual()
	{
        // When ticketToJSONObject throws, the result stays the empty-ticket template.
        TJSONObject JSONTicketActual = JSONTicketVacio;
        try
        {
            if(null!=Ticket)
            {
                JSONTicketActual= Ticket.ticketToJSONObject();
            }
            else
            {
                // This branch runs when Ticket is null and fills it from the current Turno and
                // DEVICE_ID.
                Ticket.Turno = Turno.clone();
                Ticket.almacen_= Turno.getAlmacen_();
                Ticket.caja_=Turno.getCaja_();
                Ticket.fechaAperturaTurno=Turno.getFecha_apertura();
                Ticket.serie_=Turno.getSerie_();
                Ticket.Vendedor=Turno.getVendedor().clone();
                Ticket.id_terminal=DEVICE_ID;
                JSONTicketActual= Ticket.ticketToJSONObject();
            }
        }
        catch(Exception e)
        {
            Log.e("OrderLan","Error en OrderLan:getJSONTicketActual",e);
        }

		return JSONTicketActual;
	}
	
	/**
	 * Every object in the graph must be Serializable. Any failure returns null, so callers must
	 * check the result.
	 */
	public static Object deepClone(Object object) 
	{
		try 
		{
		   ByteArrayOutputStream baos = new ByteArrayOutputStream();
		   ObjectOutputStream oos = new ObjectOutputStream(baos);
		   oos.writeObject(object);
		   ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		   ObjectInputStream ois = new ObjectInputStream(bais);
		   return ois.readObject();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Only AC charging counts. USB or wireless charging returns false. ACTION_BATTERY_CHANGED is
	 * sticky, so a null receiver still returns the last battery intent.
	 */
	private boolean deviceIsInCradle() 
    {
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        return (acCharge);
    }
	
	public static void mostrarToastDesdeThread(final String msg)
	{
		mostrarToastDesdeThread(msg,Toast.LENGTH_LONG);
	}
	
	/**
	 * The toast is posted through the handler so this can be called from background threads. A
	 * null message shows no toast.
	 */
	public static void mostrarToastDesdeThread(final String msg, final int iTime)
	{
		handler.post(new Runnable() 
		{
		@Override
		     public void run() 
			 {
		         if(msg!=null)
		         {
		        	 Toast.makeText(context,msg,iTime).show();
		         }
		     }
		});
		
		Log.d("OrderLan", msg);
	}
	
	/**
	 * Writes one line per non-loopback IPv4 address, as "timestamp||method||interface||address".
	 * If there is no such address, nothing is written. Any exception stops the remaining lines.
	 */
	public static void logDebug(String activityMethod)
	{
		try
		{
	        String sTimeStamp = OrderLan.dateNameFormat.format(new Date());
	        String sep=File.separator;
	        
			//LOG DEBUG
			//file path
			File folderDebug  = new File(OrderLan.pathDebug.getPath());

			// mkdir creates only the last folder level; the parent folders must exist already.
			if(!folderDebug.exists()){folderDebug.mkdir();}

		    String filenameDebug=sep+"log_debug.txt";

		    File logDebugFile = new File(folderDebug,filenameDebug);
		    String sIntf="";
	    	String address;
		    for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces()))
		    {
		        sIntf=intf.getName();
		        
		        for (InetAddress addr : Collections.list(intf.getInetAddresses())) 
		        {
		            if (!addr.isLoopbackAddress()) 
		            {
		                if (addr instanceof Inet4Address)
		                {
		                	address = addr.getHostAddress();
		                	
		                	String s=(new StringBuilder()).append(sTimeStamp).append("||").append(activityMethod).append("||").append(sIntf).append("||").append(address).toString();
							
		                	String logString=new String(s);
							// The file is reopened in append mode for every line, so earlier
							// entries are kept.
							FileOutputStream fileOutputStream = new FileOutputStream(logDebugFile,true);
							OutputStreamWriter writer=new OutputStreamWriter(fileOutputStream);
							
							writer.append(logString+"\n");
							
							
							writer.close();
							fileOutputStream.close();
		                }
		            }
		        }
		}
			
	    } 
		catch (Exception e) 
		{
			Log.w("OrderLan", "Ex getting IP value " + e.getMessage());
	    }
	}
	
	public static void ocultarTeclado(Activity activity,View view) 
	{
		// A null view is replaced by a detached View. Its window token is null, so the hide call
		// below may do nothing; clearing the focused view still runs.
		if(null==view)
		{
			view=new View(context);
		}
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);            
        }
		
		if(activity!=null)
		{
			View focusedView = activity.getWindow().getCurrentFocus();
			if (null != focusedView)
			{
				focusedView.clearFocus();				
			}
		}
		
	}
	
	//REVISAR REVISAR REVISAR
	public static void mostrarTeclado(Activity activity,View view) 
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		try
		{
			if(activity!=null)
			{
				// ADJUST_PAN pans the window instead of resizing the layout while the keyboard is
				// shown.
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			
			if(null!=imm)
			{
				// Uses the given view, else the activity's current focus. With neither, no
				// keyboard is requested.
				if(null!=view)
				{
					imm.showSoftInputFromInputMethod(view.getWindowToken(), InputMethodManager.SHOW_FORCED);
				}
				else
				{
					if(null!=activity && null!=activity.getCurrentFocus())
					{
						imm.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED);						
					}

				}
			}
		}
		catch (Exception e)
		{
			Log.e("OrderLan","Error en OrderLan::mostrarTeclado",e);
		}
	}
	
    public static void crearNotificacion(final int ID,final String msg1,final String msg2,final int ico,final int timeoutSecs)
    {
		// Posts to the main looper so it can be called from any thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{@Override
            public void run()
			 {
                 OrderLan.sendNotification(ID,msg1,msg2,ico,timeoutSecs);
             }
		});
    }

}
