/*
 * Application subclass that keeps the app's process-wide state in static fields and offers static
 * helpers that any class can call through OrderLan.X. onCreate forces the Spanish locale and
 * prepares storage folders, number and date formats, sizes read from resources, and the broadcast
 * receivers. connectDB and initBDPrefs then bind a local SQLite database and the preference file
 * named after it (bd, bdPrefs); the flags, sizes and theme read there decide how the button
 * factories (crearBoton*, pintarBotonera*) draw bitmaps and views and send clicks to the host
 * activity through BotoneraInterface. Other helpers connect printers and a robot from those
 * preferences, build login JSON, post toasts and notifications to a looper, run an inactivity lock
 * timer, and restore preferences or save print formats from strings; nearly all of them read the
 * static context, so none can run before onCreate.
 */
package com.galriren.clases;
import android.content.Intent;
import androidx.multidex.MultiDexApplication;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.notifications.TNotification;
import java.util.Date;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.os.Handler;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.galriren.impresion.ImpresionBTStd;
import com.galriren.impresion.ImpresionBixolon;
import com.galriren.impresion.ImpresionRockchip;
import com.galriren.impresion.ImpresionSunmi;
import com.galriren.lanupdates.TVersion;
import com.galriren.orderlan.R;
import com.galriren.robots.TBellaBot;
import com.galriren.utils.BeepManager;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.galriren.ocm.OrderLanBroadcastReceiver;
import com.galriren.ocm.UDPListenerService;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galriren.datasources.DSBaseDatos;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.prefs.BotoneraPreference;
import java.util.Arrays;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.galriren.lanupdates.THuella;
import com.galriren.utils.Permisos;
import com.galriren.utils.UtilsClasses;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import androidx.core.app.ActivityCompat;
import com.galriren.orderlan.Empleados;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Timer;
import java.util.TimerTask;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Extends MultiDexApplication, so the multidex setup runs in the base class before this code.
 * Almost every member is static, and the instance methods are the constructor, onCreate,
 * onTerminate, deviceIsInCradle and the VersionServicio accessors, so other classes use this type
 * as a shared registry rather than holding the instance.
 */
public class OrderLan extends MultiDexApplication {

	public static final String AppName="ORDA";
	/**
	 * Filled in onCreate from Settings.Secure.ANDROID_ID and null before that. It is the terminal
	 * id in getLoginDevice, both login JSON builders and every new ticket made by
	 * getJSONTicketActual, and the alias falls back to it when none is stored.
	 */
	public static String DEVICE_ID;
	
	 //REQUEST CODE PARA LAS ACTIVITIES
	public final static String KEY_REQUEST_CODE="KEY_REQUEST_CODE";
	
	//IDENTIFICADORES DE LOS ACTIVITIES QUE DEVUELVEN RESULTADOS
	public static final int KEY_COMPROBAR_DESCUENTO_CLIENTE_CABECERA_FIN=5;
	/**
	 * Result identifiers; they share the small range 0 to 5 with other int families in this class
	 * (KEY_INICIAR_PETICIONES and KEY_COMENTARIO_PEDIR_AUTO are both 1), so a value only has
	 * meaning inside the switch that expects this family.
	 */
	public static final int KEY_PEDIR_POSICION_COMENSAL_FIN=4;
	public static final int KEY_PEDIR_COMENTARIO_FIN=3;
	public static final int KEY_MOSTRAR_WARNINGS=0;
	public static final int KEY_MOSTRAR_WARNINGS_FIN=2;
	public static final int KEY_INICIAR_PETICIONES=1;
	
	//MODOS DE PETICION DE COMENTARIO Y POSICION
	public static final int KEY_COMENTARIO_PEDIR_AUTO=1;
	/**
	 * The comment modes and the position modes below reuse the same values 1 to 3, so an int
	 * holding a mode does not say which family it belongs to; the receiving code has to know that
	 * from context.
	 */
	public static final int KEY_COMENTARIO_EDITAR=2;
	public static final int KEY_COMENTARIO_ANADIR_DESDE_DIALOG=3;
	public static final int KEY_POSICION_PEDIR_AUTO=1;
	public static final int KEY_POSICION_EDITAR=2;
	public static final int KEY_POSICION_ANADIR_DESDE_DIALOG=3;
	
	//CLAVE PARA EL BUNDLE
	public final static String KEY_BUNDLE="KEY_BUNDLE";
	
	//ACCIONES SOBRE GUID
	public static final int ACCION_GUID_NULA=0;
	/**
	 * GUID actions take the values 0 to 3, with ACCION_GUID_NULA (0) for no action.
	 */
	public static final int ACCION_GUID_MANTENER_ORDERLAN=1;
	public static final int ACCION_GUID_MANTENER_APARCADO=2;
	public static final int ACCION_GUID_TIMEOUT_ERROR_PREVIO=3;
	
	//CLAVE DEL GRUPO DE ARTÍCULOS MÁS VENDIDOS
	public static final String KEY_GRUPO_MAS_VENDIDOS="##GRUPO_MAS_VENDIDOS##";
	
	//TIPO DE LOCALIZADORES
	public static final int LOCALIZADORES_IMAGENES=1;
	public static final int LOCALIZADORES_BOTONES=2;
	public static final int LOCALIZADORES_TEXTO=3;	
	
	//AYUDAS ONLINE
	public static final int AYUDA_DEFECTO=0;
	public static final int AYUDA_LOCALIZADORES=1;
	public static final int AYUDA_TICKETS_APARCADOS=3;
	
	//ALTO Y ANCHO DE TODA LA PANTALLA
	public static int ALTO_PANTALLA=0;
	public static int ANCHO_PANTALLA=0;
	
	//BOTONERA DOBLE
	public static boolean BOTONERA_DOBLE=false;
	
	//BROADCAST TYPES
	public static final String BROADCAST_IDENTIFICAR="MSG_IDENTIFICAR";
	public static final String BROADCAST_TEST="MSG_TEST";
	public static final String BROADCAST_DOWNLOAD_CONFIG="MSG_DOWNLOAD_CONFIG";
	public static final String BROADCAST_UPLOAD_CONFIG="MSG_UPDATE_CONFIG";
	public static final String BROADCAST_PRINT_FORMAT="MSG_PRINT_FORMAT";
	public static final String BROADCAST_MSG_BELLABOT="MSG_BELLABOT_";
	
	/**
	 * The BM_ action strings; onCreate adds the values of BROADCAST_TICKET_CHANGE and
	 * BROADCAST_COMANDAS_CHANGE to the local receiver filter as string literals rather than
	 * through these constants, so a change here must be made in both places or the filter stops
	 * matching.
	 */
	public static final String BROADCAST_AUTOCONFIG="BM_AUTOCONFIG";
	public static final String BROADCAST_TICKET_CHANGE="BM_TICKETS_CHANGE";
	public static final String BROADCAST_COMANDAS_CHANGE="BM_COMANDAS_CHANGE";
	public static final String BROADCAST_TICKET_FORCE_RELOAD="BM_TICKETS_FORCE_RELOAD";
	
	//NOTIFICATION ID
	public static final int NOTIF_ID_BIXOLON_BT=100;
	/**
	 * Notification IDs passed to crearNotificacion. sendNotification and the delayed
	 * cancelNotification both call TNotification.getInstance with the same ID, so senders that use
	 * one ID share a notification and its automatic cancel.
	 */
	public static final int NOTIF_ID_STANDARD_BT=200;
	public static final int NOTIF_ID_ROCKCHIP_BT=500;
	public static final int NOTIF_ID_ROBOT=300;
	public static final int NOTIF_ID_TEST=400;
		
    /*NOTIFICACIONES*/
	public static TNotification Notificacion;
	/**
	 * Set through setConexion; getJSONLoginDevice calls Conexion.getIdBD() with no null check, so
	 * a connection must be set before any login JSON is built.
	 */
	public static TConexion Conexion;
	public static String IP;
	/**
	 * Built in onCreate but not started anywhere in this class; onTerminate passes it to
	 * stopService.
	 */
	public static Intent IntentUDPListener;
	
	//BD
	public static OrderLanSQLiteHelper DBHelper;
	
	//CONSTANTES PARA CONFIGURACION TERMINAL
	public static final String FIELD_TERMINAL="id";
	/**
	 * JSON keys. getJSONLoginDevice and getJSONLoginDeviceCompleto write the same strings as
	 * literals ("id", "appver", "ip", "marca", "mod", "alias", "cli", "cont", "bund", "reg")
	 * instead of using these constants, so renaming a value here must be repeated there.
	 */
	public static final String FIELD_VERSION_APP="appver";
	public static final String FIELD_CONFIG_FILE="CONFIG_FILE";
	public static final String FIELD_SERIE="SERIE";
	public static final String FIELD_ALMACEN="FIELD_ALMACEN";
	public static final String FIELD_VENDEDOR="VENDEDOR";
	public static final String FIELD_BD="FIELD_BD";
	public static final String FIELD_PERFIL_TERMINAL="FIELD_PERFIL_TERMINAL";
	public static final String FIELD_ALIAS="alias";
	
	public static final String FIELD_LOGIN="FIELD_LOGIN";
	public static final String FIELD_PASS="FIELD_PASS";
	
	public static final String FIELD_IP="ip";
	public static final String FIELD_MARCA="marca";
	public static final String FIELD_MODELO="mod";
	
	public static final String FIELD_HUELLA_CONT="cont";
	public static final String FIELD_HUELLA_BUNDLE="bund";
	public static final String FIELD_HUELLA_REG="reg";
	public static final String FIELD_HUELLA_CLI="cli";
	
	public static final String FIELD_ULTIMO_ACCESO="ult";
	
	public static final String FIELD_DOC="DOC";
	public static final String FIELD_NUMERO="NUMERO";
	public static final String FIELD_FECHA="FECHA";
	public static final String FIELD_TIPO_FECHA="TIPO_FECHA";
	public static final String FIELD_GRUPO="FIELD_GRUPO";
	public static final String FIELD_DESCRIPCION="FIELD_DESCRIPCION";
	public static final String FIELD_ART_INI="FIELD_ART_INI";
	public static final String FIELD_ART_FIN="FIELD_ART_FIN";
	
	/**
	 * Read in the constructor, before onCreate, from the build properties. The printer checks
	 * upper-case them and getJSONLoginDeviceCompleto sends them, so they may hold empty strings
	 * but are set by the time any static helper runs.
	 */
	public static String MARCA;
	public static String MODELO;
	public static boolean MODO_DESCONECTADO=false;
	
	public static final int KEY_OPCION=1;
	public static final String KEY_PERFIL_TERMINAL_DEFECTO="0";
	public static final String KEY_ULTIMA_BASEDATOS="KEY_ULTIMA_BASEDATOS";
	public static final String KEY_IP="KEY_IP";
	public static final String KEY_LISTA_LOCALIZADORES="KEY_LISTA_LOCALIZADORES";
	public static final String KEY_APP_NAME="KEY_APP_NAME";
	public static final String KEY_APP_VERSION="KEY_APP_VERSION";
	public static final String KEY_PORT="KEY_PORT";
	public static final String KEY_GRUPO="KEY_GRUPO";
	public static final String KEY_ARTICULO="KEY_ARTICULO";
	public static final String KEY_CLIENTE="KEY_CLIENTE";
	public static final String KEY_AYUDA="KEY_AYUDA";
	public static final String KEY_ULTIMO_MONITOR="KEY_ULTIMO_MONITOR";
	public static final String KEY_ULTIMA_CAJA="KEY_ULTIMA_CAJA";
	public static final String KEY_BD="bd";
	public static final String KEY_MESSAGE="KEY_MESSAGE";
	public static final String KEY_TITULO="KEY_TITULO";
	public static final String KEY_CONTRATO="KEY_CONTRATO";
	public static final String KEY_ID="KEY_ID";
	public static final String KEY_SENDER="KEY_SENDER";
	public static final String KEY_LINEAS_ESTADOS="KEY_LINEAS_ESTADOS";
	public static final String KEY_RESERVAS_HOTELAN="KEY_RESERVAS_HOTELAN";
	public static final String KEY_ORDEN="KEY_ORDEN";
	public static final String KEY_TEXTO="KEY_TEXTO";
	public static final String KEY_INCREMENTO="KEY_INCREMENTO";
	public static final String KEY_DETALLE="KEY_DETALLE";
	public static final String KEY_POSICION="KEY_POSICION";
	public static final String KEY_POSICION_COMENSAL="KEY_POSICION_COMENSAL";
	public static final String KEY_COMENTARIO="KEY_COMENTARIO";
	public static final String KEY_FAMILIA="KEY_FAMILIA";
	public static final String KEY_LOCALIZADOR="KEY_LOCALIZADOR";
	public static final String KEY_ANCHO_BOTONERA_GRUPO="KEY_ANCHO_BOTONERA_GRUPO";
	public static final String KEY_PANEL_EXTRAS_SELECCIONADOS="KEY_PANEL_EXTRAS_SELECCIONADOS";
	public static final String KEY_TAMANO_PANEL_EXTRAS="KEY_TAMANO_PANEL_EXTRAS";
	public static final String KEY_TAMANO_PANEL_COMANDA="KEY_TAMANO_PANEL_COMANDA";
	public static final String KEY_DATO="KEY_DATO";
	public static final String KEY_WRD="WRD";
	public static final String KEY_WRN="WRN";
	
	
	public static final String KEY_NUMERO="KEY_NUMERO";
	public static final String KEY_PRIMERA_EJECUCION="KEY_PRIMERA_EJECUCION";
	
	public static final String KEY_ULTIMO_TURNO="KEY_ULTIMO_TURNO";
	public static final String KEY_ULTIMO_CONSEJO="KEY_ULTIMO_CONSEJO";
	public static final String KEY_ORDENES="KEY_ORDENES";
	
	public static final String KEY_MOSTRAR_ANTERIORES="KEY_MOSTRAR_ANTERIORES";
	
	//DATA BUNDLE
	public static final String DATA_BUNDLE="DATA_BUNDLE";
	public static final String DATA_ARTICULO="DATA_ARTICULO";
	public static final String DATA_GRUPO="DATA_GRUPO";
	public static final String DATA_TICKET="DATA_TICKET";
	public static final String DATA_VENDEDOR="DATA_VENDEDOR";
	public static final String DATA_EDITAR="DATA_EDITAR";
	public static final String DATA_NUEVO_TICKET="DATA_NUEVO_TICKET";
	public static final String DATA_LINEAS="DATA_LINEAS";
	public static final String DATA_ACTUALIZAR_COMANDA="DATA_ACTUALIZAR_COMANDA";
	public static final String DATA_CANTIDAD="DATA_CANTIDAD";
	public static final String DATA_COMANDA_IMPRESA="DATA_COMANDA_IMPRESA";
	public static final String DATA_TEXTO="DATA_TEXTO";
	public static final String DATA_SOLO_UNO="DATA_SOLO_UNO";
	public static final String DATA_PLATOS_MENU="DATA_PLATOS_MENU";
	public static final String DATA_PRECIO_ORIGINAL="DATA_PRECIO_ORIGINAL";
	public static final String DATA_TICKET_DIVIDIDO="DATA_TICKET_DIVIDIDO";
	public static final String DATA_TICKET_ORIGINAL="DATA_TICKET_ORIGINAL";
	public static final String DATA_CANTIDAD_DIV="DATA_CANTIDAD_DIV";
	public static final String DATA_EXTRAS="DATA_EXTRAS";
	public static final String DATA_PRECIO="DATA_PRECIO";
	public static final String DATA_COMBINADO="DATA_COMBINADO";
	public static final String DATA_DIVIDIR="DATA_DIVIDIR";
	public static final String DATA_LINEA="DATA_LINEA";
	public static final String DATA_IMPRESO_COMANDA="DATA_IMPRESO_COMANDA";
	public static final String DATA_EXTRAS_ORIGINALES="DATA_EXTRAS_ORIGINALES";
	public static final String DATA_ICON="DATA_ICON";
	public static final String DATA_DESGLOSE="DATA_DESGLOSE";
	public static final String DATA_NUMERO="DATA_NUMERO";
	public static final String DATA_SALON="DATA_SALON";
	public static final String DATA_COMENTARIO="DATA_COMENTARIO";
	public static final String DATA_URL="DATA_URL";
	public static final String DATA_RESTAURAR="DATA_RESTAURAR";
	public static final String DATA_COMENSALES="DATA_COMENSALES";
	public static final String DATA_LOCALIZADOR="DATA_LOCALIZADOR";
	
	public static final String DATA_SPLASH="DATA_SPLASH";
	public static final String DATA_DESCRIPCION="DATA_DESCRIPCION";
	public static final String DATA_ANCHO="DATA_ANCHO";
	public static final String DATA_UDS_COMANDADAS="DATA_UDS_COMANDADAS";
	public static final String DATA_EXPRESS="DATA_EXPRESS";
	public static final String DATA_IVA="DATA_IVA";
	public static final String DATA_VALOR="DATA_VALOR";
	public static final String DATA_NUMERO_BOTONES_LINEA="DATA_NUMERO_BOTONES_LINEA";
	public static final String DATA_LONG_CLICK="DATA_LONG_CLICK";
	public static final String DATA_CONCEPTO="DATA_CONCEPTO";
	public static final String DATA_OPCION="DATA_OPCION";
	public static final String DATA_PERMISO_CONFIG="DATA_PERMISO_CONFIG";
	public static final String DATA_SINCRONIZADO="DATA_SINCRONIZADO";
	public static final String DATA_ORDEN="DATA_ORDEN";
	public static final String DATA_MOSTRAR_CONSEJOS="DATA_MOSTRAR_CONSEJOS";
	public static final String DATA_ACERCA_DE="DATA_ACERCA_DE";
	public static final String DATA_MENU="DATA_MENU";
	public static final String DATA_TITULO="DATA_TITULO";
	
	//TAGS FRAGMENTS
	public static final String FRAG_BT_ARTICULOS="Botonera Artículos";
	public static final String FRAG_BT_GRUPOS="Botonera Grupos";
	public static final String FRAG_DIALOG="Dialogo";
	public static final String FRAG_CAPTURE="FRAG_CAPTURE";
	public static final String FRAG_BT_EXTRAS="Botonera Extras";
	public static final String FRAG_BT_EXTRAS_GRUPOS="Botonera Grupos Extras";
	public static final String FRAG_BT_DESGLOSES="Botonera Desgloses";
	public static final String FRAG_BT_LOCALIZADORES="Botonera Localizadores";
	public static final String FRAG_BT_COMBINABLES="Botonera Artículos Combinables";
	public static final String FRAG_BT_CAMAREROS="Botonera Camareros";
	public static final String FRAG_BT_DIALOG="Dialog";
	public static final String FRAG_BT_EXTRAS_SELECCIONADOS="Botonera Extras Seleccionados";
	public static final String FRAG_BT_MENU_ARTICULOS="Botonera Artículos Menu";
	public static final String FRAG_BT_MENU_GRUPOS="Botonera Grupos Menu";
	public static final String FRAG_BT_DIALOG_PRECIO="Dialog Precio";
		
	//APP CONSTANTS
	public static final int INT_VACIO=-1;
	/**
	 * INT_VACIO (-1) marks an unset integer, while NULO is plain 0.
	 */
	public static final int NULO=0;
	
	//OPERACION
    public final static int INFO_ESTADO_COCINA=2;
    public final static int COMPROBAR_DISPONIBILIDAD=0;
    public final static int GESTION_DISPONIBILIDAD_ANADIR=1;
    
		public static final String FIELD_OPERACION="FIELD_OPERACION";
		public static final String FIELD_OBJETO="FIELD_OBJETO";
		
	//REFERENCIAS
	public static final String BOTON_BUSCAR_APARCADO="ord_boton_buscar_aparcado";
	public static final String BOTON_CANCELAR="ord_boton_cancelar";
		
	public static final String BOTON_COBRAR_EXPRESS="ord_boton_cobrar_express";
	public static final String BOTON_COBRAR="ord_boton_cobrar";
	public static final String BOTON_IMPRIMIR_CUENTA="ord_boton_imprimir_cuenta";
	
	public static final String BOTON_APARCAR="ord_boton_aparcar";
	public static final String BOTON_APARCAR_COMANDAR="ord_boton_aparcar_comandar";
	
	public static final String BOTON_ENVIAR_ORDEN="ord_boton_enviar_orden";
	public static final String BOTON_RESERVAS="ord_boton_reservas";
	public static final String BOTON_RECUPERAR="ord_boton_recuperar";
	public static final String BOTON_SALIR="ord_boton_salir";

		public static final String BOTON_VACIO="ord_boton_vacio";
	public static final String BOTON_COMBINADO="ord_boton_combinado";
	public static final String BOTON_COMBINADO_ADD="ord_boton_combinado_add";
	public static final String BOTON_CAMBIAR_ORDEN="ord_boton_cambiar_orden";
	public static final String BOTON_LOCALIZADOR_TEXTO="ord_boton_localizador_texto";
	
	
	public static final String BOTON_GESTION_FORMATOS="ord_boton_gestion_formatos";
	
	public static final String BOTON_CONSULTA_DOCUMENTOS="ord_boton_consulta_docs";
	public static final String BOTON_ESTADO_COMANDA="ord_boton_estado_comanda";
	public static final String BOTON_ENVIAR_COMANDA="ord_boton_enviar_comanda";
	public static final String BOTON_LOCALIZADOR="ord_boton_localizador";
		
	public static final String BOTON_EMPLEADO="ord_boton_empleado";
	public static final String BOTON_CONFIG="ord_boton_config";
	public static final String BOTON_CONECTAR_IMPRESORA="ord_boton_conectar_impresora";
	
	public static final String BOTON_TICKET_DIVIDIR="ord_boton_ticket_dividir";
	public static final String BOTON_ACTUALIZAR="ord_boton_actualizar";
	public static final String BOTON_TICKET_ANULAR="ord_boton_ticket_anular";
	public static final String BOTON_INVITAR="ord_boton_invitar";
	public static final String BOTON_EDITAR_EXTRAS="ord_boton_editar_extras";
	public static final String BOTON_OPCIONES="ord_boton_opciones";
	
	//EXCEPCIONES APARCADOS
	public final static String EXCEPCION_TICKETS_APARCADOS_MODIFICADOS="30";
	
	//CLIENTE DE CONTADO
	public static int CLIENTE_CONTADO=0;
	
	//BOTONES(BASE) Y MARGENES DE BOTONES ARTICULOS Y GRUPOS
	public static int BOTON_BASE_WIDTH=0;
	public static int BOTON_BASE_HEIGHT=0;
	
	/**
	 * The article and group button factories subtract these margins from the width they are given;
	 * for example, width 120 with left and right margins of 4 each gives a bitmap 112 pixels wide.
	 */
	public static int MARGIN_BOTON_ARTICULO_TOP=0;
	public static int MARGIN_BOTON_ARTICULO_LEFT=0;
	public static int MARGIN_BOTON_ARTICULO_RIGHT=0;
	public static int MARGIN_BOTON_ARTICULO_BOTTOM=0;
	
	public static int MARGIN_BOTON_GRUPO_TOP=0;
	public static int MARGIN_BOTON_GRUPO_LEFT=0;
	public static int MARGIN_BOTON_GRUPO_RIGHT=0;
	public static int MARGIN_BOTON_GRUPO_BOTTOM=0;
	
	public static int PADDING_BOTON_BASE_LEFT=0;
	public static int PADDING_BOTON_BASE_RIGHT=0;
	public static int PADDING_BOTON_BASE_BOTTOM=0;
	
	public static int PADDING_BOTON_ARTICULO_LEFT=0;
	public static int PADDING_BOTON_ARTICULO_RIGHT=0;
	
	public static int PADDING_BOTON_ARTICULO_TOP=0;
	public static int PADDING_BOTON_ARTICULO_BOTTOM=0;
	
	public static int PADDING_BOTON_ACTION_LEFT=0;
	public static int PADDING_BOTON_ACTION_RIGHT=0;
	public static int PADDING_BOTON_ACTION_TOP=0;
	public static int PADDING_BOTON_ACTION_BOTTOM=0;
		
	//PREFERENCIAS
	public static String FILAS_BOTONES_ARTICULOS_HORIZONTAL_DEFECTO;
	/**
	 * Loaded as raw strings from resources in onCreate and kept as strings, so whoever uses them
	 * must parse them.
	 */
	public static String FILAS_BOTONES_GRUPOS_HORIZONTAL_DEFECTO;
	
	public static String BOTONES_ARTICULOS_LINEA_DEFECTO;
	public static String BOTONES_GRUPOS_LINEA_DEFECTO;
		
	public static float ANCHO_BOTONES_SALONES_DEFECTO;
	public static float ANCHO_BOTONES_LOCALIZADORES_DEFECTO;
	public static float ANCHO_BOTONES_COMENTARIOS_DEFECTO;
	public static float ANCHO_BOTONES_MENU_DEFECTO;
	
	/**
	 * All start false; nothing in this class sets them.
	 */
	public static boolean MOSTRAR_REFERENCIA=false;
	public static boolean MOSTRAR_NOMBRE_COMERCIAL=false;
	public static boolean MOSTRAR_ORDEN=false;
	public static boolean MOSTRAR_NUM_LINEA=false;
	public static boolean MOSTRAR_CANTIDAD=false;
	public static boolean MOSTRAR_PVP=false;
	public static boolean MOSTRAR_DTO=false;
	public static boolean MOSTRAR_POR_DTO=false;
	public static boolean MOSTRAR_TOTAL=false;
	public static boolean MOSTRAR_CLIENTE=false;
	public static boolean MOSTRAR_EMPLEADO=false;
	public static boolean MOSTRAR_CONCEPTO=false;
	public static boolean MOSTRAR_POSICION=false;
	public static boolean MOSTRAR_UDS_COMANDADAS=false;
	public static boolean MOSTRAR_ESTADO_COMANDA=false;

	public static boolean IVA_INC=false;
	
	public static final String NOMBRE_COMERCIAL="1";
	/**
	 * String forms of iNOMBRE_COMERCIAL and iNOMBRE_FISCAL, holding the same numbers as text.
	 */
	public static final String NOMBRE_FISCAL="2";
		
	public static int NDECIMALES=0;

	/**
	 * Returned by getJSONTicketActual when building the current ticket's JSON fails; it stays null
	 * unless other code assigns it, so callers can receive null.
	 */
	public static TJSONObject JSONTicketVacio=null;
	
	//FECHA EN BLANCO
	public static Date FECHA_BLANCO=null;
	
	//CONSTATES PARA LOG (SOLO INFO AVANZADA)
	public final static String LOG_TICKET="TICKET";
	public final static String LOG_LINEA_TICKET="LINTIC";
	public final static String LOG_EXTRA="EXTRA";
	
	public final static String LOG_DELETE="DEL";
	public final static String LOG_UPDATE="UPD";
	public final static String LOG_CANCEL="CANCEL";
	public final static String LOG_SELECT="SELEC";
	public final static String LOG_COMANDADO_DESC="Marcar comandado ";
	public final static String LOG_DES_COMANDADO_DESC="Desmarcar comandado ";
	public final static String LOG_LINTIC_DTO_DESC="Cambiar dto línea ticket artículo ";
	public final static String LOG_LINTIC_PRECIO_DESC="Cambiar precio línea ticket artículo ";
	public final static String LOG_LINTIC_INVITAR_DESC="Invitar línea ticket artículo ";
	public final static String LOG_LINTIC_COMENTARIO_DESC="Comentario línea ticket ";
	public final static String LOG_LINTIC_CANTIDAD_DESC="Cambiar cantidad línea ticket artículo ";
	public final static String LOG_LINTIC_DEL_DESC="Eliminar línea ticket artículo ";
	public final static String LOG_LINTIC_CANCEL_DESC="Cancelar línea ticket artículo ";
	public final static String LOG_LINTIC_SELECEXTRA_DESC="Seleccionar extras artículo ";
	
	public static boolean LOG_EXTENDIDO=false;
	
	//ESTADOS DE COMANDAS
	public final static String MC_ESTP_NODISPONIBLE="-2";
	/**
	 * Kitchen states as strings. crearBotonLocalizador compares getsEstadoCocina() with the same
	 * literal values ("-2", "-1", "1", "2", "4") instead of these constants when it picks a state
	 * icon.
	 */
	public final static String MC_ESTP_INCIDENCIA="-1";
	public final static String MC_ESTP_ESPERA="0";
	public final static String MC_ESTP_PREPARACION="1";
	public final static String MC_ESTP_LISTO="2";
	public final static String MC_ESTP_FINALIZADO="3";
	public final static String MC_ESTP_SERVIDO="4";
	
    //ESTADOS DE LAS LINEAS
    public static final int LINEA_ESTADO_NO_SERVIDO=0;
    public static final int LINEA_ESTADO_SERVIDO=1;
    
    //LISTA ORDEN LOCALIZADORES
    public final static String ORDEN_COD_LOC="C";
    public final static String ORDEN_DESC_LOC="D";
    public final static String ORDEN_FECHA="F";
    public final static String ORDEN_IMPORTE="I";
    public static final String TAGLOG = "OrderLan";

    public static final String licsFolder = "licences";
    public static final String licsFile = "orderlan.lic";
    public static final String apkFolder = "APK";
    public static final String apkFile = "OrderLan.apk";
    public static final String apkFileBeta = "OrderLan_beta.apk";
    public static final int TAG_VALOR_COMBI = 1;
    public static final int TAG_PROP_COMBI = 2;

    public static final int TIPO_TICKET_BORRADOR = 1;
    public static final int TIPO_TICKET = 0;
    public static final int TIPO_FACTURA = 2;

    public static final String TIPO_ST_TICKET = "T";
    public static final String TIPO_ST_FACTURA = "F";
    public static final String TIPO_FECHA_TURNO = "R";
    public static final String TIPO_FECHA_TICKET = "T";

    public static final String STR_VACIO = "";
    public static final String SPINNER_TODAS = "Todas";
    public static final String SPINNER_TODOS = "Todos";
    public static final String SPINNER_VACIO = "";
    public static final String SPINNER_SELECCIONAR = "Seleccionar...";
    public static final String WARNING_REGISTRO_1 = "WARNING_REGISTRO_1";
    public static final String SEP_REGISTRO = "|";

    /**
     * Style resource id chosen by initBDPrefs (OrderLan_V2 by default, OrderLan for "clasico").
     * pintarBotoneraPrincipal reads icon attributes against it, so before initBDPrefs it is 0.
     */
    public static int iResThemeId;

    //Propiedades tamaño texto
    public static int RADIO_ESQUINA_BOTONES;
	/**
	 * Radio por defecto de las esquinas de los botones
	 */
	public static int RADIO_ESQUINA_BOTONES_DEF;
    /**
     * Smaller corner radius used by the hall (salon) and locator buttons.
     */
    public static int RADIO_ESQUINA_BOTONES_PEQUENOS;
    public static float TAMANO_BOTONERA_GRUPOS_DEFECTO;
    /**
     * TIEMPO_REFRESCO comes from a resource string in onCreate, while SEG_REFRESCO is fixed at 5
     * there.
     */
    public static float TIEMPO_REFRESCO_TICKETS_APARCADOS_DEFECTO;
    public static float TAMANO_INDICADORES_LOCALIZADORES_DEFECTO;
    public static float SEG_REFRESCO_TICKETS_APARCADOS_DEFECTO;
    public static float TAMANO_PANEL_COMANDA_DEFECTO;

	/**
	 * Tamaño de letra por defecto de las etiquetas de los botones
	 */
	public static float TAMANO_TEXTO_DEFECTO;
  // VALORES POR DEFECTO
  public static float TAMANO_TEXTO_BOTONES_DEFECTO;
    /**
     * onCreate fills this from the same resource string as TAMANO_TEXTO_BOTONES_DEFECTO, so the
     * two start equal.
     */
    public static float TAMANO_TEXTO_COMENTARIOS_DEFECTO;
    public static float TAMANO_TEXTO_TOTALES_DEFECTO;
    public static float TAMANO_TEXTO_COBRO_DEFECTO;

    /**
     * Set by initBDPrefs: the label size comes through getSizeText, and the percentage is the raw
     * stored slider value plus 1.
     */
    public static float tamanoLabelLocalizadores;
    public static float porcentajeLabelLocalizadores;

    /**
     * Filled from dimension resources in onCreate; the hall and locator buttons use the SALONES
     * set, the group buttons the GRUPO set.
     */
    public static int
            PADDING_BOTON_BASE_TOP, PADDING_BOTON_GRUPO_TOP, PADDING_BOTON_GRUPO_BOTTOM, PADDING_BOTON_GRUPO_LEFT, PADDING_BOTON_GRUPO_RIGHT,
            PADDING_BOTON_SALONES_TOP, PADDING_BOTON_SALONES_BOTTOM, PADDING_BOTON_SALONES_LEFT, PADDING_BOTON_SALONES_RIGHT;
	/**
	 * Recurso de los botones invisibles
	 */
	public static final int BOTONERA_BOTON_VACIO = R.drawable.ic_empty_light;

	/**
	 * Mostrar etiquetas bajo los botones de la botonera principal
	 */
	private static boolean bMostrarEtiquetasBotones;
    /**
     * When an image file loads in crearBoton, this drops the caption under it; the drawCenter
     * image path does not check it.
     */
    public static boolean bOcultarTextoSiImagen;
  // AJUSTES GENERALES
  public static boolean bMostrarImagenes;
    /**
     * Default true when the preference is missing, unlike the other display flags, which default
     * false.
     */
    public static boolean bMostrarMenusIconos;

    public static final int iNOMBRE_COMERCIAL = 1;
    public static final int iNOMBRE_FISCAL = 2;

    public static final String PASS_ADMIN_1 = "ADMIN_PASSWORD_1_PLACEHOLDER";
    public static final String PASS_ADMIN_2 = "ADMIN_PASSWORD_2_PLACEHOLDER";

    /**
     * Created in onCreate without an explicit locale, so they follow the Spanish default set
     * there. SimpleDateFormat keeps mutable state and is not thread-safe, so these shared
     * instances should not be used from several threads at once.
     */
    public static SimpleDateFormat dateFormat;
    public static SimpleDateFormat SQLiteSimpleDateFormat;
    public static SimpleDateFormat SQLiteDateFormat;


    //********************************************************
    //Debug
    public static SimpleDateFormat dateNameFormat;
    public static SimpleDateFormat datetimeFormat;

    /**
     * Real display height in pixels, set by initSizePrefs; pintarBotoneraPrincipal caps icon
     * height at a seventh of it in landscape.
     */
    public static int mScreenHeightPixels;



    //********************************************************
    //Datos de la pantalla
    public static int mScreenWidthPixels;
    /**
     * Set by initSizePrefs to 0.3, 0.4 or 0.5. It is a slider position passed to getSizeText, not
     * a size in points.
     */
    public static double mTextDefSize;
    public static double mScreenInches;

    /**
     * All built in onCreate. decimalformat, moneda and porcentaje point to the same object as
     * doble2dec, so changing the pattern or symbols of one changes all four.
     */
    public static DecimalFormat doble0dec;
    public static DecimalFormat doble1dec;
    public static DecimalFormat doble2dec;
    public static DecimalFormat doble4dec;
    public static DecimalFormat moneda;
    public static DecimalFormat porcentaje;

    public static DecimalFormat decimalformat;

    public static double cuatroDecimales;

    /**
     * App-specific external folders from getExternalFilesDir in onCreate. That call can return
     * null when shared storage is not available, and sharedPrefsToSD, logDebug, crearBoton and
     * guardarFormato use these values without a null check.
     */
    public static File pathConfig;
    public static File pathBackups;
    public static File pathImages;
    public static File pathDebug;

    /*FICHEROS*/
    public static File pathFormatos;
  /**
   * Name of the active local database. It also names the preference file read by initBDPrefs and
   * RestaurarUserPrefs and the source file copied by sharedPrefsToSD. Set by setBBDD or by a
   * successful connectDB, and set to null when connectDB fails.
   */
  public static String bd;
    /**
     * Not assigned in this class; getServerMethods returns whatever other code stored in
     * ServerMethods.
     */
    public static DSRESTConnection conn;
    public static DSProxy.TOrderLanServerMethods ServerMethods;
    /**
     * Preferences of the current database; null until initBDPrefs runs. conectarImpresora and
     * conectarRobot return early while it is null, but the button factories read it without a
     * check.
     */
    public static SharedPreferences bdPrefs;

    //********************************************************
    //Conexión
    public static SharedPreferences systemPrefs;
    /**
     * Last handle opened by openDBRead or openDBWrite; closeDB dereferences it, so it needs one of
     * those calls first.
     */
    public static SQLiteDatabase database;

    public static final String urlServer = "http://www.updates.example/actualizaciones/OrderLan";

    public static final String UDP_BROADCAST = "UDP_BROADCAST";
    public static final String UDP_AUTOCONFIG = "UDP_AUTOCONFIG";
    public static final String UDP_RELOAD_TICKETS = "UDP_RELOAD_TICKETS";
    public static final String UDP_RELOAD_COMANDAS = "UDP_RELOAD_COMANDAS";
    public static final String UDP_REPAINT_BELLABOT = "UDP_REPAINT_BELLABOT";

    /**
     * Captured once in onCreate through deviceIsInCradle and not refreshed in this class.
     */
    public static boolean mIsInCradle = false;
	/**
	 * Versión de la BD SQLLITE
	 */
	public static int VERSION_DB = 57;

    public static Resources resources;

    public static int seg_espera_conectar = 30;
    public static int max_seg_espera = 45;

    public static String versionServicioMinima = "9.2.2";
    public static String versionBDMinima = "9.2.0";

    public static boolean DEBUG = false;


    //********************************************************
    //Parametros de configuración
    public static int ORDERLAN_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Starts at 2; the constructor may assign 2 again for one device marker.
     */
    public static int SCREEN_ORIENTATION = 2;

    /**
     * When true at initBDPrefs, every text-size preference is seeded from mTextDefSize and the
     * flag is cleared, so the seeding happens once per process.
     */
    public static boolean bPrimeraEjecucion = false;
    public static boolean BDReseteada = false;

    public static String version;
  // BACKUPS
  public static String packageName;

    /**
     * Built with the no-argument constructor when the class is initialized, so it posts to the
     * looper of the thread that first loaded the class; mostrarToastDesdeThread sends every toast
     * through it.
     */
    public static Handler handler = new Handler();
    
    /**
     * Application context assigned in onCreate. Almost every static helper dereferences it, so
     * calls made before onCreate fail with NullPointerException.
     */
    public static Context      context=null;

    /**
     * Stays null if BeepManager construction fails in onCreate; the click and touch listeners call
     * it without a check.
     */
    public static BeepManager beepManager;

    /**
     * Request codes for startActivityForResult; results are told apart by value, and the values
     * are not in declaration order.
     */
    public static final int REQUEST_CODE_TICKET_APARCADO = 1;
    public static final int REQUEST_CODE_SELECCION_PLATOS_MENU = 2;
    public static final int REQUEST_CODE_DIVIDIR_TICKET = 3;
    public static final int REQUEST_CODE_MENU_OPCIONES = 4;
    public static final int REQUEST_CODE_SELECCION_EMPLEADO = 5;
    public static final int REQUEST_CODE_SELECCION_LOCALIZADOR = 6;
    public static final int REQUEST_CODE_EDITAR_CONCEPTO = 7;
    public static final int REQUEST_CODE_EDITAR_CANTIDAD = 9;
    public static final int REQUEST_CODE_EDITAR_PRECIO = 10;
    public static final int REQUEST_CODE_EDITAR_DTO = 11;
    public static final int REQUEST_CODE_DIALOGO_AVISO = 12; // Mensaje de aviso
    public static final int REQUEST_CODE_CERRAR_APLICACION = 13;
    public static final int REQUEST_CODE_CAMBIAR_COMENSALES = 14;
    public static final int REQUEST_CODE_ELIMINAR_LINEA = 15;
    public static final int REQUEST_CODE_NO_COMBINABLE = 16;
    public static final int REQUEST_CODE_CAMBIO_LOCALIZADOR_ACTUAL = 17;
    public static final int REQUEST_CODE_ANULAR_TICKET = 18;
    public static final int REQUEST_CODE_INVITAR_TICKET = 19;
    public static final int REQUEST_CODE_EXCEPCION = 20;
    public static final int REQUEST_CODE_SELECCION_CLIENTE = 21;
    public static final int REQUEST_CODE_IMPRIMIR_TICKET = 22;
    public static final int REQUEST_CODE_ABRIR_TURNO = 23;
    public static final int REQUEST_CODE_ABRIR_TURNO_TICKET = 24;
    public static final int REQUEST_CODE_HACER_LOGIN = 25;
    public static final int REQUEST_CODE_CONFIRMAR_DESCARGA = 34;
    public static final int REQUEST_CODE_EXCEPCION_RECONECTAR = 26;
    public static final int REQUEST_CODE_EXCEPCION_SIN_CONEXION_MENULAN = 27;
    public static final int REQUEST_CODE_EXCEPCION_NO_INTERNET = 28;
    public static final int REQUEST_CODE_SELEC_PREFS = 33;
    public static final int REQUEST_CODE_REGISTRAR = 32;
    public static final int REQUEST_CODE_FACTURA_CLIENTE_CONTADO = 29;
    public static final int REQUEST_CODE_COBRAR = 30;
    public static final int REQUEST_CODE_EXCEPCION_NULL = 31;
    public static final int REQUEST_CODE_SINCRONIZACION_MANUAL = 35;
    public static final int REQUEST_CODE_APARCAR = 36;
    public static final int REQUEST_CODE_COBRO_EXPRESS = 37;
    public static final int REQUEST_CODE_BUSCAR_APARCADOS = 38;
    public static final int REQUEST_CODE_ENVIAR_COMANDA = 39;
    public static final int REQUEST_CODE_IMPRIMIR_CUENTA = 40;
    public static final int REQUEST_CODE_PREFERENCIAS = 41;
    public static final int REQUEST_CODE_ANADIR_LINEA = 42;
    public static final int REQUEST_CODE_ANADIR_LINEA_COMBINADO = 43;
    public static final int REQUEST_CODE_ANADIR_LINEA_DESGLOSE = 44;
    public static final int REQUEST_CODE_ANADIR_LINEA_MENU = 45;
    public static final int REQUEST_CODE_APARCARYRECUPERAR = 46;
    public static final int REQUEST_CODE_CARGAR_TICKETS_APARCADOS = 47;
    public static final int REQUEST_CODE_CAMBIAR_VENDEDOR = 48;
    public static final int REQUEST_CODE_ELIMINAR_LINEA_MENU = 49;
    public static final int REQUEST_CODE_INVITAR_LINEA = 50;
    public static final int REQUEST_CODE_NUEVO_TICKET = 51;
    public static final int REQUEST_CODE_CONFIGURACION = 52;
    public static final int REQUEST_CODE_CAMBIAR_ORDEN = 53;
    public static final int REQUEST_CODE_ENVIAR_ORDEN = 54;
    public static final int REQUEST_CODE_PEDIR_ORDEN_ENVIAR = 55;
    public static final int REQUEST_CODE_RESETEAR_ENVIO_ORDEN = 56;
    public static final int REQUEST_CODE_CAMBIAR_ORDEN_LINEA_MENU = 57;
    public static final int REQUEST_CODE_SELECCION_EXTRAS_LINEA_NORMAL = 58;
    public static final int REQUEST_CODE_SELECCION_EXTRAS_LINEA_DESGLOSE = 61;
    public static final int REQUEST_CODE_SELECCION_EXTRAS_LINEA_MENU = 60;
    public static final int REQUEST_CODE_VOLVER_A_SELECCIONAR_TICKET = 62;
    public static final int REQUEST_CODE_VOLVER_DE_TICKETS_APARCADOS = 59;
    public static final int REQUEST_CODE_RESTAURAR_CONFIG = 63;
    public static final int REQUEST_CODE_RESTAURAR_BD = 64;
    public static final int REQUEST_CODE_RESTAURAR_HUELLA = 65;
    public static final int REQUEST_CODE_DESCARGAR_BETA = 66;
    public static final int REQUEST_CODE_EXPORTAR_BD = 67;
    public static final int REQUEST_CODE_IMPRIMIR_CUENTA_BT = 68;
    public static final int REQUEST_CODE_IMPRIMIR_CUENTA_EN_MENULAN = 69;
    public static final int REQUEST_CODE_AGRUPAR_TICKETS = 77;
    public static final int REQUEST_CODE_ULTIMA_ACCION_NO_FINALIZADA = 71;
    public static final int REQUEST_CODE_CONSOLIDAR_CUENTA = 70;
    public static final int REQUEST_CODE_CANCELAR_PROCESO = 73;
    public static final int REQUEST_CODE_ERROR_ANADIR_LINEA_MENU = 72;
    public static final int REQUEST_CODE_CONSOLIDAR_IMPRIMIR_CUENTA_BT = 74;
    public static final int REQUEST_CODE_CAMBIAR_LOCALIZADOR_APARCADO = 75;
    public static final int REQUEST_CODE_CONFIRMAR_ANULAR_TICKET_APARCADO = 76;
    public static final int REQUEST_CODE_AGRUPAR_AVISO = 78;
    public static final int REQUEST_CODE_VOID = 79;
    public static final int REQUEST_CODE_MARCAR_COMANDADO = 80;
    public static final int REQUEST_CODE_MARCAR_TODO_COMANDADO = 81;
    public static final int REQUEST_CODE_PLATOS_CAMBIAR = 82;
    public static final int REQUEST_CODE_CAMBIAR_COMENSALES_ANADIR_COMANDA_DEFECTO = 83;
    public static final int REQUEST_CODE_SINCRONIZACION_COMANDA_DEFECTO = 84;
    public static final int REQUEST_CODE_EDITAR_REFERENCIA = 85;
    public static final int REQUEST_CODE_DESGLOSAR_INVITACION = 86;
    public static final int REQUEST_CODE_CAMBIAR_ORDEN_DESGLOSAR = 87;
    public static final int REQUEST_CODE_DIVIDIR_LINEA = 88;
    public static final int REQUEST_CODE_CONSULTAR_ESTADO_COCINA = 89;
    public static final int REQUEST_CODE_GUID_DUPLICADO = 90;
    public static final int REQUEST_CODE_ENVIAR_COMANDA_GUID_DUPLICADO = 91;
    public static final int REQUEST_CODE_APARCAR_GUID_DUPLICADO = 92;
    public static final int REQUEST_CODE_TIMEOUT = 93;
    public static final int REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE = 123;
    public static final int REQUEST_CODE_QRCODE_RECONECTAR = 94;
    public static final int REQUEST_CODE_SELECCIONAR_FICHERO = 95;
    public static final int REQUEST_CODE_COMBINADO_NO_EXISTE = 96;
    public static final int REQUEST_CODE_LOCALIZADOR_DEFECTO = 97;
    public static final int REQUEST_CODE_PERMISOS = 98;
    public static final int REQUEST_CODE_COMENTARIO = 99;
    public static final int REQUEST_CODE_COMENTARIO_AUTO = 100;
    public static final int REQUEST_CODE_POSICION_COMENSAL = 101;
    public static final int REQUEST_CODE_POSICION_COMENSAL_AUTO = 102;
    public static final int REQUEST_CODE_WARNING_REGISTRO = 103;
    public static final int REQUEST_CODE_ERROR_LICENCIA = 104;
    public static final int REQUEST_CODE_LISTA_ENTREGA_ROBOT = 105;
    public static final int REQUEST_CODE_CONFIRMAR_ELIMINAR_BANDEJA = 106;
    public static final int REQUEST_CODE_CONTEXT_MENU = 107;
    public static final int REQUEST_CODE_SINCRONIZACION_CAMBIO_LOCALIZADOR = 108;
    public static final int REQUEST_CODE_ELIMINAR_RESERVA = 109;
    public static final int REQUEST_CODE_LOGIN_INCORRECTO = 110;
    public static final int REQUEST_CODE_CONFIRMAR_DESCARGA_PASS = 111;
    public static final int REQUEST_CODE_CONFIRMAR_DESCARGA_BETA = 112;
    public static final int REQUEST_CODE_CONFIRMAR_DESCARGA_BETA_PASS = 113;
    public static final int REQUEST_CODE_MOSTRAR_CONSEJO = 114;
    public static final int REQUEST_CODE_CONFIGURACION_RECIBIDA = 115;
    public static final int REQUEST_CODE_CONFIRMAR_RESERVA = 116;
    public static final int REQUEST_CODE_CONFIRMAR_RESERVA_IMPRIMIR = 117;
    public static final int REQUEST_CODE_MOSTRAR_WARNINGS = 118;
    public static final int REQUEST_CODE_ALERGENOS = 119;
    public static final int REQUEST_CODE_MOSTRAR_MEJORAS = 120;
    public static final int REQUEST_CODE_NO_ES_ULTIMA_CAJA = 121;
    public static final int REQUEST_CODE_FORMATO_RECIBIDO = 122;
    public static final int REQUEST_CODE_SINCRONIZACION_SIN_COMANDA_DEFECTO = 124;

    public static final int SINCRONIZAR_SOLO = 0;
    public static final int SINCRONIZAR_APARCAR = 1;
    public static final int SINCRONIZAR_ENVIAR_COMANDA = 2;
    public static final int SINCRONIZAR_ENVIAR_COMANDA_APARCAR = 3;
    public static final int SINCRONIZAR_IMPRIMIR_CUENTA = 4;
    public static final int SINCRONIZAR_IMPRIMIR_CUENTA_APARCAR = 5;
    public static final int SINCRONIZAR_COBRAR = 6;
    public static final int SINCRONIZAR_IMPRIMIR_ORDEN = 7;
    public static final int SINCRONIZAR_IMPRIMIR_ORDEN_APARCAR = 8;
    public static final int SINCRONIZAR_CONSOLIDAR_IMPRIMIR_BT = 9;

    public static final int PERMISO_BORRAR = 1;
    /**
     * Powers of two, so they combine with | into one mask and are tested with &; for example
     * PERMISO_BORRAR | PERMISO_GUARDAR is 5, and 5 & PERMISO_MODIFICAR is 0.
     */
    public static final int PERMISO_MODIFICAR = 2;
    public static final int PERMISO_GUARDAR = 4;
    public static final int PERMISO_CONSULTA = 8;

    public static final int PERMISSION_REQUEST_CODE = 100;  // solicitud de permisos

    public static double dosDecimales;

    public static final String VALUE_PERFIL_TERMINAL_DEFECTO = "Por defecto";

    public static int SIGUIENTE_ORDEN_PLATO = 1;
    public static int ORDEN_A_ENVIAR = -1;

    public static ImpresionBixolon ImpresionBixolon_2 = null;
    /**
     * Printer drivers created lazily by conectarImpresora and kept for reuse; each is connected
     * only while its conectado flag is false.
     */
    public static ImpresionBTStd ImpresionBTStd = null;
    public static ImpresionSunmi ImpresionSunmi = null;
    public static ImpresionRockchip ImpresionRockchip = null;

    /**
     * Prefixes compared with startsWith against the saved printer MAC in conectarImpresora. The
     * comparison is case-sensitive, so a MAC stored in lower case does not match these upper-case
     * prefixes and falls through to the generic branch.
     */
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

    /**
     * Shows the Bluetooth warning only once. After the first warning it is false for the rest of
     * the process, and the attempt to enable the adapter, which shares its block, is not tried
     * again either.
     */
    private static boolean bMostrarMensajeBTPrinter = true;
    /**
     * Master switch checked first in conectarImpresora; while false no printer is connected.
     */
    public static boolean bIntentarConectarBTPrinter = true;
    /**
     * Both loaded by initBDPrefs from the database preferences.
     */
    public static boolean bAvisoStockMinimo;
    public static boolean bBloqueoPantalla;
    public static boolean bMostrarConsejos;

    public static boolean VOLVER_A_GRUPO_FAVORITO;
    public static boolean VOLVER_A_GRUPO_TRAS_DESGLOSE;

    public static TJSONObject ULTIMO_TICKET = null;
    public static TJSONObject ULTIMO_TICKET_RESTO = null;

    public static DecimalFormat doble3dec;

    /**
     * Created in onCreate; getJSONTicketActual copies the store, till, opening date, series and
     * vendor from it into a new ticket.
     */
    public static TTurno Turno;
    public static TVendedor Vendedor;
    public static TTicket Ticket;
    public static TBellaBot mBellaBot = null;

    /*VERSION*/
	public static TVersion VersionServicio;

    /**
     * Only one countdown exists: resetBloqueoUsuario cancels the old timer before it starts a new
     * one.
     */
    private static CountDownTimer timerBloqueo; //TEMPORIZADOR PARA EL BLOQUEO
    //endregion

	public static int iSegundosBloqueo;

    /**
     * Reloaded on every conectarRobot call, so it reflects the last preference read.
     */
    public static boolean bRobotActivado = false;

    public static int intentosAbrirSesion = 0;

    private static int COLOR_BORDE_BOTON = 0xFF767676;
    public static float MULTI_TEXTO_PEQ = 0.75f;
    /**
     * Snapshot of a last action; every field starts as an empty string, -1, false or null, and
     * nothing in this class writes them after that.
     */
    public static int ULTIMA_ACCION = 0;
    public static String ULTIMO_ARTICULO = "";
    public static String ULTIMO_ARTICULO_BASE = "";
    public static String ULTIMO_ARTICULO_COMBINADO = "";
    public static String ULTIMO_ARTICULO_PROPIEDAD = "";
    public static String ULTIMO_ARTICULO_VALOR = "";
    public static String ULTIMO_CANTIDAD = "";
    public static String ULTIMO_COMENTARIO = "";
    public static String ULTIMO_GRUPO = "";
    public static String ULTIMO_DESCRIPCION = "";
    public static String ULTIMO_VALOR = "";
    public static String ULTIMO_VENDEDOR = "";
    public static String ULTIMO_LOCALIZADOR = "";
    public static String ULTIMO_CONCEPTO = "";
    public static String ULTIMO_LINEA = "";
    public static int ULTIMO_NUM_LINEA = -1;
    public static double ULTIMA_CANTIDAD = -1.0;
    public static double ULTIMO_DTO = -1.0;
    public static double ULTIMO_PRECIO = -1.0;
    public static int ULTIMO_NUMERO = -1;

    public static ArrayList<TArtMenu> ULTIMO_PLATOS_MENU = null;
    public static boolean ULTIMO_COMANDA_IMPRESA = false;
    public static int ULTIMO_IVA = -1;
    public static boolean ULTIMO_FACTURAR = false;
    public static boolean ULTIMO_DIVIDIR = false;
    public static boolean ULTIMO_IMPRIMIR = false;
    public static boolean ULTIMO_IMPRIMIR_BT = false;

    /**
     * 26 theme attributes. pintarBotoneraPrincipal declares a local array with the same name and
     * resolves attributes by name, so it does not read this array.
     */
    public static int[] IconAttrs = {
            R.attr.ord_boton_actualizar,
            R.attr.ord_boton_aparcar,
            R.attr.ord_boton_buscar_aparcado,
            R.attr.ord_boton_empleado,
            R.attr.ord_boton_cobrar,
            R.attr.ord_boton_cobrar_express,
            R.attr.ord_boton_conectar_impresora,
            R.attr.ord_boton_combinado,
            R.attr.ord_boton_config,
            R.attr.ord_boton_gestion_formatos,
            R.attr.ord_boton_invitar,
            R.attr.ord_boton_enviar_comanda,
            R.attr.ord_boton_enviar_orden,
            R.attr.ord_boton_imprimir_cuenta,
            R.attr.ord_boton_localizador,
            R.attr.ord_boton_ticket_anular,
            R.attr.ord_boton_ticket_dividir,
            R.attr.ord_boton_cambiar_orden,
            R.attr.ord_boton_editar_extras,
            R.attr.ord_boton_localizador_texto,
            R.attr.ord_boton_aparcar_comandar,
            R.attr.ord_boton_salir,
            R.attr.ord_boton_combinado_add,
            R.attr.ord_boton_estado_comanda,
            R.attr.ord_boton_reservas,
            R.attr.ord_boton_consulta_docs
    };
	/**
	 * 25 names in the same order as the first 25 entries of IconAttrs; it has no
	 * "ord_boton_consulta_docs", the 26th attribute.
	 */
	public static String[] BotonesSeleccionables = {"ord_boton_actualizar", "ord_boton_aparcar",
			"ord_boton_buscar_aparcado", "ord_boton_empleado", "ord_boton_cobrar", "ord_boton_cobrar_express",
			"ord_boton_conectar_impresora", "ord_boton_combinado", "ord_boton_config", "ord_boton_gestion_formatos",
			"ord_boton_invitar", "ord_boton_enviar_comanda", "ord_boton_enviar_orden", "ord_boton_imprimir_cuenta",
			"ord_boton_localizador", "ord_boton_ticket_anular", "ord_boton_ticket_dividir", "ord_boton_cambiar_orden",
			"ord_boton_editar_extras", "ord_boton_localizador_texto", "ord_boton_aparcar_comandar", "ord_boton_salir",
			"ord_boton_combinado_add", "ord_boton_estado_comanda", "ord_boton_reservas"};
	/**
	 * Seven default names; it includes "ord_boton_opciones", which is not in
	 * BotonesSeleccionables, and that button gets the long-click handler in
	 * pintarBotoneraPrincipal.
	 */
	public static String[] BotonesDefecto = {"ord_boton_localizador", "ord_boton_buscar_aparcado", "ord_boton_aparcar",
			"ord_boton_opciones", "ord_boton_enviar_comanda", "ord_boton_cobrar", "ord_boton_imprimir_cuenta"};
	/**
	 * Set true by seleccionarEmpleado so the employee screen cannot be opened twice; while true,
	 * resetBloqueoUsuario starts no timer. Nothing in this class sets it back to false.
	 */
	public static boolean bPidiendoUsuario = false;
    /**
     * Static reference to an activity, stored by setCurrentActivity and by every
     * resetBloqueoUsuario call.
     */
    private static Activity mCurrentActivity = null;

    /*ALERGENOS*/
    public static List<TAlergeno> ListaAlergenos = new ArrayList<>();

	/**
	 * Runs before onCreate, while no context exists, so it only reads build properties.
	 */
	public OrderLan()
		{
		MARCA  =  SystemProperties.get("ro.product.brand");
		MODELO =  SystemProperties.get("ro.product.model");
		
		// For this one brand or model marker the orientation is set to 2; the value is upper-cased
		// first, so the match ignores case.
		if (MARCA.toUpperCase().contains("AMAZFIT") || MODELO.toUpperCase().contains("AMAZFIT"))
	    	SCREEN_ORIENTATION = 2;
		}
	
	/**
	 * Startup order matters: the context and systemPrefs must exist before the later reads, and
	 * the number formats, paths and sizes set here are used by every helper. Failures in the tip
	 * flag, version lookup, Turno, BeepManager and receiver setup are caught, so those leave their
	 * fields at defaults instead of aborting start-up.
	 */
	public void onCreate()
		{
		super.onCreate();
		// Needs registerReceiver, which works here because the Application is already a Context
		// after super.onCreate.
		mIsInCradle = deviceIsInCradle();
		DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		resources = getResources();
		context = getApplicationContext();
		// Locale.setDefault changes default-locale formatting for the whole process, including the
		// SimpleDateFormats below that take no locale. updateConfiguration makes resources resolve
		// Spanish strings.
		Locale loc = new Locale("es");
		Locale.setDefault(loc);
		Configuration config = new Configuration();
		config.locale = loc;
		getBaseContext().getResources().updateConfiguration(config,	getBaseContext().getResources().getDisplayMetrics());

		// Each call makes the folder under the app's external files area if it is missing.
		pathConfig = getExternalFilesDir("config");
		pathFormatos = getExternalFilesDir("formatos");
		pathImages=getExternalFilesDir("imagenes");
		pathBackups = getExternalFilesDir("backups");
		pathDebug = getExternalFilesDir("debug");
		OrderLan.systemPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
        //Recuperamos de las preferencias guardadas el valor del consejo
        try
        	{
    		String keyConsejo = context.getResources().getString(R.string.key_mostrar_consejo_inicio);
        	// Defaults to true when the key is missing; if reading the key string throws, the
        	// field keeps its uninitialised value false.
        	OrderLan.bMostrarConsejos = OrderLan.systemPrefs.getBoolean(keyConsejo, true );	
        	}
        catch(Exception ex){}
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        try 
    		{
    		// An empty version string means the package lookup failed.
    		OrderLan.version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;    		
    		} 
    	catch (final PackageManager.NameNotFoundException ex) 
    		{
    		OrderLan.version=""; 
    		}
    	OrderLan.VersionServicio = null;
    	OrderLan.dosDecimales = 100.0;
    	OrderLan.cuatroDecimales = 10000.0;
    	// Pattern "######0" means at least one integer digit and no decimals; with "######0.00",
    	// 3.456 becomes "3.46" and 0.5 becomes "0.50", using the separator from the symbols set on
    	// the next line.
    	OrderLan.doble0dec  = new DecimalFormat("######0");
    	OrderLan.doble0dec.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
    	
    	OrderLan.doble1dec  = new DecimalFormat("######0.0");
    	OrderLan.doble1dec.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));

    	OrderLan.doble2dec  = new DecimalFormat("######0.00");
    	OrderLan.doble2dec.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
    	OrderLan.doble3dec  = new DecimalFormat("######0.000");
    	OrderLan.doble3dec.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
    	OrderLan.doble4dec  = new DecimalFormat("######0.0000");
    	// Unlike the four formats above, which use the symbols of Locale("us"), this one uses the
    	// Spanish locale, whose decimal separator is a comma, so its output can differ in
    	// separator from the others.
    	OrderLan.doble4dec.setDecimalFormatSymbols(new DecimalFormatSymbols(loc));
    	OrderLan.datetimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    	OrderLan.dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    	OrderLan.dateNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    	// The SQLite forms run from year down to seconds with fixed widths, so their strings sort
    	// in date order when compared as text.
    	OrderLan.SQLiteDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	OrderLan.SQLiteSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	OrderLan.decimalformat = OrderLan.doble2dec;    	
    	OrderLan.moneda = OrderLan.doble2dec;
    	OrderLan.porcentaje = OrderLan.doble2dec;
		OrderLan.packageName=getApplicationContext().getPackageName();
		
	    // The default and the current radius start from the same dimension; only the current one
	    // is later overwritten, on each crearBoton call.
	    RADIO_ESQUINA_BOTONES_DEF = context.getResources().getDimensionPixelSize(R.dimen.radio_esquina_botones);
	    RADIO_ESQUINA_BOTONES = context.getResources().getDimensionPixelSize(R.dimen.radio_esquina_botones);
		RADIO_ESQUINA_BOTONES_PEQUENOS = context.getResources().getDimensionPixelSize(R.dimen.radio_esquina_botones_pequenos);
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
	    
		// These resource strings must parse as floats; a malformed value throws
		// NumberFormatException out of onCreate, since these lines are outside any try.
		TAMANO_TEXTO_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_texto_defecto));		
		TAMANO_TEXTO_TOTALES_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_texto_totales_defecto));
		TAMANO_TEXTO_COBRO_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_texto_cobro_defecto));
		TAMANO_TEXTO_BOTONES_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_texto_botones_defecto));
		TAMANO_BOTONERA_GRUPOS_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_botgrupos_defecto));
		TAMANO_TEXTO_COMENTARIOS_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tamano_texto_botones_defecto));
		TIEMPO_REFRESCO_TICKETS_APARCADOS_DEFECTO = Float.parseFloat(context.getResources().getString(R.string.tiempo_refresco_tickets_defecto));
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
		
		// Recreated with the same pattern right before the parse that sets FECHA_BLANCO.
		OrderLan.dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		try 
			{
			OrderLan.FECHA_BLANCO = OrderLan.dateFormat.parse("31/12/1899");
			} 
		catch (Exception ex) 
			{}
		
		try
			{
			// If this throws, Turno stays null and getJSONTicketActual fails until another Turno
			// is set.
			Turno = new TTurno();
			}
		catch(Exception ex)
			{
			Log.e("OrderLan", "Error en OrderLan::Creando nuevo turno", ex);
			}
		
		// Only builds the Intent; the service is not started here.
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
		// Runs every start-up; the list is cleared first, so repeated calls do not duplicate
		// entries.
		OrderLan.crearListaAlergenos();
		
		try 
			{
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
            filter.addAction("BM_TICKETS_CHANGE");
            filter.addAction("BM_COMANDAS_CHANGE");
            filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction("BM_TICKETS_CHANGE");		
    		// Action general se invoca siempre
    		filter.addAction("*");
            filter.addAction(BROADCAST_UPLOAD_CONFIG);
            filter.addAction(BROADCAST_PRINT_FORMAT);            
    		mLocalBroadcastManager.registerReceiver(new OrderLanBroadcastReceiver(), filter);
    		
    		// ACTION_SCREEN_ON and ACTION_SCREEN_OFF are delivered only to receivers registered in
    		// code, as this one is, and this receiver is registered on the application context so
    		// it lasts for the process.
    		IntentFilter intentFilterScreen = new IntentFilter();
			intentFilterScreen.addAction(Intent.ACTION_SCREEN_ON);
			intentFilterScreen.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilterScreen.addAction(Intent.ACTION_POWER_DISCONNECTED);
			intentFilterScreen.addAction(Intent.ACTION_POWER_CONNECTED);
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
	 * Android calls onTerminate only in emulated process environments, never on production
	 * devices, so this stopService cannot be relied on to end the listener.
	 */
	public void onTerminate()
		{
    	// Termino el servicio del Listener
    	stopService(IntentUDPListener);
		super.onTerminate();
		}

	/**
	 * setLogin and setVendedor both just store the vendor; haySesion and the login helpers read
	 * it.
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
	 * True only when both a non-empty database name and a vendor are set; an empty bd counts as no
	 * session.
	 */
	public static boolean haySesion() 
		{
		if (OrderLan.bd == null || OrderLan.bd.isEmpty() || OrderLan.Vendedor==null) 
			return false;
		return true;
		}

	/**
	 * Writes with commit, which is synchronous and blocks the calling thread until the write
	 * finishes; a null store is ignored and any exception is only logged.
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

		// Returns null on any failure, such as an unknown name, so the caller receives no drawable
		// for that image.
		@Override
		public Drawable getDrawable(String source)
			{
			try
				{
				String sNewSource = source;
					// Only the part before the first '#' names the drawable; the rest is read as
					// the target width below.
					if(source.contains("#"))
						sNewSource = source.substring(0,source.indexOf("#"));
					// The name is looked up in the "com.galriren.orderlan" package. An unknown name
					// gives 0, getDrawable(0) throws, and the outer catch returns null.
					int path= OrderLan.context.getResources().getIdentifier(sNewSource, "drawable", "com.galriren.orderlan");
					Drawable drawFromPath = OrderLan.context.getResources().getDrawable(path);
			
					// Intrinsic size of the drawable, used both when there is no '#' and as the
					// ratio for scaling.
					int width = drawFromPath.getIntrinsicWidth();
					int height = drawFromPath.getIntrinsicHeight();
					
					int newWidth = width;
					int newHeight = height;
					try
						{
						if(source.contains("#"))
							{
							// Height keeps the aspect ratio using integer arithmetic: a 200x100
							// drawable with "#50" gets 50 * 100 / 200 = 25. If the text after '#'
							// is not a number, the inner catch keeps the intrinsic size.
							newWidth = Integer.valueOf(source.substring(source.indexOf("#")+1, source.length()));
							newHeight = (newWidth*height/width);
							}
						}
					catch(Exception ex)
						{
						Log.e("OrderLan","OrderLan::Html.ImageGetter:Calculando nuevo tamaño ",ex);
						}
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

	/**
	 * Same commit-and-log pattern as setStringPref; a null store is a no-op.
	 */
	public static void setBooleanPref(SharedPreferences prefs, String key , boolean valor) {
		try {
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(key, valor);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en " + OrderLan.class.getSimpleName() + "::setBooleanPref", e);
		}
	}

	/**
	 * Deletes the key and commits synchronously; a null store is a no-op.
	 */
	public static void removePref(SharedPreferences prefs, String key){
		try {
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove(key);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en " + OrderLan.class.getSimpleName() + "::setBooleanPref", e);
		}
	}

	// METODOS DE SQLITE
	/**
	 * conectarse a la base de datos SQLite de lectura
	 */
	public static void openDBRead(){
		// Replaces the shared database field with a readable handle; needs DBHelper from
		// connectDB.
		database = DBHelper.getReadableDatabase();
	}
	/**
	 * conectarse a la base de datos SQLite de lectura y escritura
	 */
	public static void openDBWrite(){
		// Replaces the shared database field with a writable handle; closeDB should close the
		// previous handle first, since the field keeps only the last one.
		database = DBHelper.getWritableDatabase();
	}
	/**
	 * Opening once right after construction makes the helper create or upgrade the file now, so
	 * problems surface here rather than on first use. bd is set only after that succeeds.
	 */
	public static void connectDB(String base){
		try {
			//get the database	
			DBHelper = new OrderLanSQLiteHelper(context, base,null, VERSION_DB);
			DBHelper.getReadableDatabase();
			DBHelper.close();
			bd = base;
		} catch (Exception e) {
			Log.e("OrderLan", "Error en " + OrderLan.class.getSimpleName() + "::connectDB", e);
			//intercepta un error grave: se elimina la base de datos local
			DSBaseDatos dsBaseDatos = new DSBaseDatos();
			dsBaseDatos.eliminarBaseDatos(base);
			Log.w("OrderLan","Restaurada la base de datos "+base);
			bd = null;
			DBHelper.close();
		}		
	}
	/**
	 * cerrar base de datos
	 */
	public static void closeDB(){
		// Ending a transaction that was never marked successful rolls it back, so pending changes
		// are discarded before the handle closes.
		if(database.isOpen() && database.inTransaction()){
			database.endTransaction();
		}	
		database.close();	
	}

	// CONEXIONES REMOTAS DATASNAP
	public static DSProxy.TOrderLanServerMethods getServerMethods(){
		return ServerMethods;		
	}

	/**
	 * Maps a slider fraction to one of the allowed sizes: the index is (int)(count * valor),
	 * capped at the last entry. With 10 entries, 0.4 gives index 4 and 1.0 gives 10, capped to 9.
	 * A negative valor gives a negative index and throws.
	 */
	public static float getSizeText(float valor){
		CharSequence[] mSummaries;	
		mSummaries = context.getResources().getStringArray(R.array.tamano_texto_seleccionable_values);
		String stValue = String.valueOf(valor);
		if (mSummaries != null && mSummaries.length > 0) {
			int index = (int) (mSummaries.length * valor);
			index = Math.min(index, mSummaries.length -1);
			stValue = mSummaries[index].toString();
		}
		return Float.valueOf(stValue);
	}

	/**
	 * Same mapping as getSizeText but over the caller's array; with a null or empty array the
	 * input itself is parsed back as the result.
	 */
	public static float getValueSlider(float valor, CharSequence[] mSummaries){
		String stValue = String.valueOf(valor);
		if (mSummaries != null && mSummaries.length > 0) {
			int index = (int) (mSummaries.length * valor);
			index = Math.min(index, mSummaries.length -1);
			stValue = mSummaries[index].toString();
		}
		return Float.valueOf(stValue);
	}

	/**
	 * @param activityOrigenAux Activity que se usa para lanzar los eventos
	 * @param panel_botonera Layout donde se pintarán los botones
	 */
	public static void pintarBotoneraPrincipal(final Activity activityOrigenAux, LinearLayout panel_botonera){
		// Rebuilds the main button bar from the saved button list. Each name is resolved to an
		// icon through the current theme; a button whose icon is missing or equals
		// BOTONERA_BOTON_VACIO is left out, and a click is passed to the activity, which must
		// implement BotoneraInterface.
		final Activity activityOrigen = activityOrigenAux;
		// The saved order of names is the order of the buttons in the bar.
		String[] listaBotones = BotoneraPreference.loadBotonesBotonera();
		String[] btDisponiblesLabel = context.getResources().getStringArray(R.array.botones_seleccionables_txt);
		final int iAnchoPanelBotonera = mScreenWidthPixels;
		final int iAltoPanelBotonera = mScreenHeightPixels;
		int iResIcon;
		int iResIconClassic;
		int btsRes [];
		// Resource ids of the selectable icons, in the same order as the label array
		// botones_seleccionables_txt, so one index gives both icon and label.
		TypedArray ids = context.getResources().obtainTypedArray(
		R.array.botones_seleccionables);
		btsRes = new int[ids.length()];
		for (int i = 0; i < ids.length(); i++) {
			int resId = ids.getResourceId(i, -1);
			btsRes[i] = resId;
		}
		ids.recycle();
		// Turns the id array into string tokens for lookup: [12, 34] becomes "[12,34]" after
		// removing spaces, then "12" and "34" once the brackets are cut off and it is split on
		// commas.
		String st = Arrays.toString(btsRes).replace(" ","");
		String btDisponiblesResources[] =  st.substring(1, st.length()-1).split(",");

		// Clears old buttons so repeated calls do not stack up.
		panel_botonera.removeAllViewsInLayout();
		for (int i = 0; i < listaBotones.length; i++) {
			iResIcon = 0;
			iResIconClassic = 0;
			final ImageView imageView = new ImageView(context);
			try {
				String imageName = listaBotones[i];
				imageName = "drawable/"+imageName+"_v2";
				// Fallback icon "drawable/<name>_v2", used when the theme does not define the
				// attribute; it is 0 if that drawable does not exist either.
				int iResIconDef = context.getResources().getIdentifier(imageName, null, context.getPackageName());
				int[] IconAttrs = new int[1];
				String sAttrButton = "attr/"+listaBotones[i];
				IconAttrs[0] = context.getResources().getIdentifier(sAttrButton, null, context.getPackageName());
				// The icon is resolved twice, once against the active theme and once against the
				// classic style, so the label search below can match whichever id appears in the
				// selectable list.
				TypedArray a = context.getTheme().obtainStyledAttributes(iResThemeId, IconAttrs);
				iResIcon = a.getResourceId(0,iResIconDef);
				TypedArray taB = context.getTheme().obtainStyledAttributes(R.style.OrderLan, IconAttrs);
				iResIconClassic = taB.getResourceId(0,iResIconDef);
				a.recycle();
				taB.recycle();
			}catch (Exception e){
				Log.e("OrderLan","Error",e);
			}
			// Portrait: each button is a vertical cell with weight 1 and width 0, so the cells
			// share the bar width equally.
			if (ORDERLAN_ORIENTATION == 1 || ORDERLAN_ORIENTATION == 0) {
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setGravity(Gravity.CENTER);
				// Buttons with no resolved icon or the empty placeholder add no cell at all, so
				// the remaining buttons widen to fill the space.
				if (iResIcon != BOTONERA_BOTON_VACIO && iResIcon > 0){
					imageView.setImageResource(iResIcon);
					imageView.setId(iResIcon);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					imageView.setPadding(5, 5, 5, 5);
					// Caps each icon at a seventh of the screen width.
					imageView.setMaxWidth(iAnchoPanelBotonera/ 7);
					imageView.setClickable(true);
					imageView.setAdjustViewBounds(true);
					// The tag carries the button name, which the activity uses to tell buttons
					// apart; the view id is the icon resource id.
					imageView.setTag(R.string.tag_boton_nombre, listaBotones[i]);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The cast happens at click time, so an activity that does not
							// implement BotoneraInterface fails only when a button is pressed.
							BotoneraInterface btInterface = (BotoneraInterface) activityOrigen;
							btInterface.onBotoneraItemSelected(imageView,false);
							beepManager.playBeepSoundAndVibrate();
						}
					});
					// Only this button has a long-click, reported with the second argument set to
					// true.
					if (listaBotones[i].equals("ord_boton_opciones")){
						imageView.setLongClickable(true);
						imageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
								BotoneraInterface btInterface = (BotoneraInterface) activityOrigen;
								btInterface.onBotoneraItemSelected(imageView, true);
                                return true;
                            }
                        });
					}
					linearLayout.addView(imageView);

					if (bMostrarEtiquetasBotones){
						TextView textView = new TextView(context);
						try	{
							textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							textView.setGravity(Gravity.CENTER);
							// The label index comes from where the themed icon id sits in the
							// selectable list; if it is not there, the classic id is tried. If
							// neither matches, the label stays empty but is still added.
							if (Arrays.asList(btDisponiblesResources).contains(String.valueOf(iResIcon))){
								int index = Arrays.asList(btDisponiblesResources).indexOf(String.valueOf(iResIcon));
								String key = context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
								float tamano = getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
								textView.setTextSize(tamano);
								textView.setText(btDisponiblesLabel[index]);
								imageView.setPadding(5, 5, 5, 0);
								textView.setPadding(0,0,0,5);
							}else{
								if (Arrays.asList(btDisponiblesResources).contains(String.valueOf(iResIconClassic))){
									int index = Arrays.asList(btDisponiblesResources).indexOf(String.valueOf(iResIconClassic));
									String key = context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
									float tamano = getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
									textView.setTextSize(tamano);
									textView.setText(btDisponiblesLabel[index]);
									imageView.setPadding(5, 5, 5, 0);
									textView.setPadding(0,0,0,5);
								}
							}
							textView.setMaxLines(1);
							textView.setTextAppearance(context,R.style.Botonera_labels);
						}
						catch (Exception e)	{							
						}
						linearLayout.addView(textView);
					}
				panel_botonera.addView(linearLayout);
				}				
			} else if (ORDERLAN_ORIENTATION == 2) {
				RelativeLayout relativeLayout = new RelativeLayout(context);
				relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
				relativeLayout.setGravity(Gravity.CENTER);
				if (iResIcon != BOTONERA_BOTON_VACIO && iResIcon > 0){

					// A fresh id lets the icon be placed ABOVE the label inside the
					// RelativeLayout.
					int idTv = View.generateViewId(); //id único para el TextView

					TextView textView = new TextView(context);
					if(bMostrarEtiquetasBotones) {
						textView.setId(idTv);
						try {
							RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
							tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							tvLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							textView.setLayoutParams(tvLayoutParams);
							if (Arrays.asList(btDisponiblesResources).contains(String.valueOf(iResIcon))) {
								int index = Arrays.asList(btDisponiblesResources).indexOf(String.valueOf(iResIcon));
								String key = context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
								float tamano = getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
								textView.setTextSize(tamano);
								textView.setText(btDisponiblesLabel[index]);
								imageView.setPadding(5, 5, 5, 0);
								textView.setPadding(0, 0, 0, 5);
							} else {
								if (Arrays.asList(btDisponiblesResources).contains(String.valueOf(iResIconClassic))) {
									int index = Arrays.asList(btDisponiblesResources).indexOf(String.valueOf(iResIconClassic));
									String key = context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
									float tamano = getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
									textView.setTextSize(tamano);
									textView.setText(btDisponiblesLabel[index]);
									imageView.setPadding(5, 5, 5, 0);
									textView.setPadding(0, 0, 0, 5);
								}
							}
							textView.setMaxLines(1);
							textView.setTextAppearance(context, R.style.Botonera_labels);
						} catch (Exception e) {
						}
						relativeLayout.addView(textView);
					}

					RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
					ivLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ivLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					// With labels on, the icon sits above the label; without them it is simply
					// centred.
					if(bMostrarEtiquetasBotones)
						ivLayoutParams.addRule(RelativeLayout.ABOVE,idTv);

					imageView.setLayoutParams(ivLayoutParams);
					imageView.setImageResource(iResIcon);
					imageView.setId(iResIcon);
					if(bMostrarEtiquetasBotones)
						imageView.setPadding(5, 0, 5, 0);
					else
						imageView.setPadding(5, 5, 5, 5);
					imageView.setClickable(true);
					imageView.setAdjustViewBounds(true);
					imageView.setTag(R.string.tag_boton_nombre, listaBotones[i]);
					// Caps icon height at a seventh of the screen height.
					imageView.setMaxHeight(iAltoPanelBotonera / 7);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BotoneraInterface btInterface = (BotoneraInterface) activityOrigen;
							btInterface.onBotoneraItemSelected(imageView, false);
							beepManager.playBeepSoundAndVibrate();
						}
					});
					if (listaBotones[i].equals("ord_boton_opciones")) {
						imageView.setLongClickable(true);
						imageView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								BotoneraInterface btInterface = (BotoneraInterface) activityOrigen;
								btInterface.onBotoneraItemSelected(imageView, true);
								return true;
							}
						});
						imageView.setMaxHeight(iAltoPanelBotonera / 7);
						// The options button's label is squeezed to zero height, so in landscape
						// it shows no caption.
						textView.setHeight(0);
					}
					relativeLayout.addView(imageView);
					panel_botonera.addView(relativeLayout);
				}
			}

		}
	}

	/**
	 * @param activityOrigenAux Activity que se usa para lanzar los eventos
	 * @param panel_botonera Layout donde se pintarán los botones
	 */
	public static void pintarBotoneraDividirTicket(final Activity activityOrigenAux, LinearLayout panel_botonera){
		// Fixed five-button bar for the split-ticket screen, built the same way as the portrait
		// main bar.
		final Activity activityOrigen = activityOrigenAux;
		//Opciones
		Drawable[] listaDrawables = { activityOrigen.getApplicationContext().getDrawable(R.drawable.ord_boton_cobrar_v2),
				activityOrigen.getApplicationContext().getDrawable(R.drawable.ord_boton_localizador_v2),
				activityOrigen.getApplicationContext().getDrawable(R.drawable.ord_boton_aparcar_v2),
				activityOrigen.getApplicationContext().getDrawable(R.drawable.ord_boton_recuperar_v2),
				activityOrigen.getApplicationContext().getDrawable(R.drawable.ord_boton_cancelar_v2)
		};
		String[] listaBotonesLabel = {activityOrigen.getApplicationContext().getResources().getString(R.string.cobrar),
				activityOrigen.getApplicationContext().getResources().getString(R.string.localizador),
				activityOrigen.getApplicationContext().getResources().getString(R.string.aparcar),
				activityOrigen.getApplicationContext().getResources().getString(R.string.recuperar),
				activityOrigen.getApplicationContext().getResources().getString(R.string.cancelar)
		};
		final int iAnchoPanelBotonera = mScreenWidthPixels;

		panel_botonera.removeAllViewsInLayout();
		for (int i = 0; i < listaDrawables.length; i++) {
			final ImageView imageView = new ImageView(context);
			Drawable iconDrawable = listaDrawables[i];
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER);
			imageView.setImageDrawable(iconDrawable);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 5, 5, 5);
			imageView.setClickable(true);
			imageView.setAdjustViewBounds(true);
			if (ORDERLAN_ORIENTATION == 1 || ORDERLAN_ORIENTATION == 0) {
				// A seventh of the screen width in orientation 0 or 1, a fourteenth otherwise.
				imageView.setMaxWidth(iAnchoPanelBotonera/ 7);
			}else{
				imageView.setMaxWidth(iAnchoPanelBotonera/ 14);
			}
			// Unlike the main bar, the tag here is the translated label text, so the activity must
			// compare against those labels.
			imageView.setTag(R.string.tag_boton_nombre, listaBotonesLabel[i]);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BotoneraInterface btInterface = (BotoneraInterface) activityOrigen;
					btInterface.onBotoneraItemSelected(imageView,false);
					beepManager.playBeepSoundAndVibrate();
				}
			});
			linearLayout.addView(imageView);

			if (bMostrarEtiquetasBotones){
				TextView textView = new TextView(context);
				try	{
					textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					textView.setGravity(Gravity.CENTER);
					String key = context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
					float tamano = getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
					textView.setTextSize(tamano);
					textView.setText(listaBotonesLabel[i]);
					imageView.setPadding(5, 5, 5, 0);
					textView.setPadding(0,0,0,5);
					textView.setMaxLines(1);
					textView.setTextAppearance(context,R.style.Botonera_labels);
				}
				catch (Exception e)	{
				}
				linearLayout.addView(textView);
			}
			panel_botonera.addView(linearLayout);
		}
	}
	/**
	 * Short form with a 1-pixel black border.
	 */
	public static Button crearBotonTexto(String texto, int width, int height, float tamano, int color_fondo){
		return crearBotonTexto( texto,	width,	height,	tamano,	color_fondo, 1, Color.BLACK);
	}
	/**
	 * Plain text Button used when images are off. Its background is the given colour at alpha 150
	 * with rounded corners, and it darkens while pressed.
	 */
	public static Button crearBotonTexto(String texto, int width, int height, float tamano, int color_fondo, int tamano_borde, int color_borde){
		Button nuevoBoton = new Button(context);
		nuevoBoton.setText(texto);
		nuevoBoton.setWidth(width);
		// The text is drawn 4 units smaller than asked, so 18 gives 14.
		nuevoBoton.setTextSize(tamano - 4);
		nuevoBoton.setTextColor(context.getResources().getColor(R.color.gris_oscuro_mas));
		nuevoBoton.setMaxLines(4);
		nuevoBoton.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

		final int colorTouch = 0x77000000;

		GradientDrawable gd = new GradientDrawable();
		try {
			int a,r,g,b;
			r = Color.red(color_fondo);
			g = Color.green(color_fondo);
			b = Color.blue(color_fondo);
			// Color.argb builds the same colour with alpha fixed at 150, so the button is
			// semi-transparent whatever alpha color_fondo had.
			a = Color.argb(  150, r, g, b );
			gd.setCornerRadius(RADIO_ESQUINA_BOTONES_DEF);
			gd.setColor( a );
			gd.setStroke(tamano_borde, color_borde);
			nuevoBoton.setBackground(gd);
		} catch (NoSuchMethodError nsme) {
			nuevoBoton.setBackgroundDrawable(gd);
		} catch (Exception e) {
		}

		// Pressing puts a translucent black filter over the background and releasing removes it;
		// the listener returns false so normal click handling still runs.
		nuevoBoton.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						Button view = (Button) v;
						view.getBackground().setColorFilter(colorTouch, PorterDuff.Mode.SRC_ATOP);
						view.invalidate();
						break;
					}
					// No break here: after the beep, ACTION_UP falls into the ACTION_CANCEL case,
					// which clears the filter.
					case MotionEvent.ACTION_UP:
						beepManager.playBeepSoundAndVibrate();
					case MotionEvent.ACTION_CANCEL: {
						Button view = (Button) v;
						view.getBackground().clearColorFilter();
						view.invalidate();
						break;
					}
				}
				return false;
			}
		});
		return nuevoBoton;
	}
	/**
	 * Every crearBoton overload adds defaults and passes on until the 15-argument version at the
	 * end does the drawing.
	 */
	public static ImageView crearBoton(final String path, final String texto,final int width,final int height,final float tamano, final int color_fondo, boolean backgroundFull){
		return crearBoton( path,  texto, Color.BLACK, width,  height,  tamano, color_fondo, Color.BLACK, 1, RADIO_ESQUINA_BOTONES_DEF, backgroundFull);
	}
	public static ImageView crearBoton(final String path, final String texto,final int width,final int height,final float tamano, final int color_fondo){
		return crearBoton( path,  texto, Color.BLACK, width,  height,  tamano, color_fondo, Color.BLACK, 1, RADIO_ESQUINA_BOTONES_DEF,false);
	}
	public static ImageView crearBoton(final String path, final String texto, int color_texto, final int width,final int height,final float tamano, final int color_fondo){
		return crearBoton( path,  texto, color_texto, width,  height,  tamano, color_fondo, Color.BLACK, 1, RADIO_ESQUINA_BOTONES_DEF,false);
	}
	public static ImageView crearBoton(final String path, final String texto,final int width,final int height,final float tamano, final int color_fondo, final int borderRadius){
		return crearBoton( path,  texto, Color.BLACK, width,  height,  tamano, color_fondo, Color.BLACK, 1, borderRadius,false);
	}
	public static ImageView crearBoton(Drawable leftIcon, Drawable rightIcon, final String texto, final int width,final int height,final float tamano, final int color_fondo, final int borderRadius){
		return crearBoton( leftIcon,  rightIcon, "", texto, Color.BLACK, width,  height,  tamano, color_fondo, Color.BLACK, 1, borderRadius,false);
	}	
	public static ImageView crearBoton(final String path, final String texto,final int width,final int height,final float tamano, final int color_fondo, int color_borde, int tam_borde){
		return crearBoton( path,  texto, Color.BLACK, width,  height,  tamano, color_fondo, color_borde, tam_borde, RADIO_ESQUINA_BOTONES_DEF,false);
	}
	public static ImageView crearBoton(final String path, final String texto, int color_texto,final int width,final int height,final float tamano, final int color_fondo, int color_borde, final int tam_borde, final int borderRadius, boolean backgroundFull){
		return crearBoton(null, null,  path, texto,  color_texto, width,  height,  tamano, color_fondo, color_borde, tam_borde, borderRadius, backgroundFull);
	}
	public static ImageView crearBoton(Drawable leftIcon, Drawable rightIcon, final String path, final String texto, int color_texto,final int width,final int height,final float tamano, final int color_fondo, int color_borde, final int tam_borde, final int borderRadius, boolean backgroundFull){
		return crearBoton(leftIcon, rightIcon, null, path, texto, color_texto, width, height, tamano, color_fondo, color_borde, tam_borde, borderRadius, backgroundFull);
	}
	/**
	 * The boolean passed as backgroundFull lands in the bold-text parameter (bNegrita) of the
	 * final version, and bBotonArticulo is false.
	 */
	public static ImageView crearBoton(Drawable leftIcon, Drawable rightIcon, Drawable centerIcon, final String path, final String texto, int color_texto,final int width,final int height,final float tamano, final int color_fondo, int color_borde, int tam_borde, final int borderRadius, boolean backgroundFull) {
		return crearBoton(leftIcon, rightIcon, centerIcon, path, texto, color_texto, width, height, tamano, color_fondo, color_borde, tam_borde, borderRadius, backgroundFull, false);
	}

    /**
     * Draws the whole button into one bitmap: a background filled with colour (or the image's
     * corner pixel), the image scaled in, optional icons in the corners, a rounded mask and
     * border, then text on or below it. Any failure is caught and returns the bare ImageView.
     */
    public static ImageView crearBoton (Drawable drawLeft, Drawable drawRight, Drawable drawCenter, String sRutaImagen, String text, int textColor,
                                        int width, int height, float tamanoLetra,
                                        int colorBoton, int colorBorde, int anchoBorde, int radioEsquina, boolean bNegrita, boolean bBotonArticulo) {

        ImageView boton = new ImageView(context);
        // Writes the shared radius, so crearBotonIcono and crearBotonExtra later draw with
        // whatever radius this call used.
        RADIO_ESQUINA_BOTONES = radioEsquina;
        String sTextoSobre = text;
        String sTextoDebajo = "";
        Bitmap bmImagen = null;
        StaticLayout mTextLayout=null;

        int xPosTxt = 0;
        int yPosTxt = 0;
        int height2 = height;
        // The gap around the article caption is 2.5 percent of the height, so 200 pixels gives 5.
        int margenPanelTexto = (int) (height * 0.025);
        double escalaImagenBotonArticulo = 0.85;

        try {
            // An image file is looked up in pathImages; when it decodes, the text moves below the
            // image (or is dropped when bOcultarTextoSiImagen is set).
            if (sRutaImagen != null && !sRutaImagen.equals("")) {

                //Bitmap de la imagen o drawable
                File imgFile = new File(pathImages, sRutaImagen);
                if (imgFile.exists()) {
                    bmImagen = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    if (bmImagen != null) {
                        sTextoSobre = "";
                        sTextoDebajo = text;
                        if (bOcultarTextoSiImagen) sTextoDebajo = "";
                    }
                }
            } else if (drawCenter != null) {
                // The cast needs a BitmapDrawable; any other drawable type throws
                // ClassCastException, and the outer catch returns the bare ImageView.
                bmImagen = ((BitmapDrawable) drawCenter).getBitmap();
                if (bmImagen != null) {
                    sTextoSobre = "";
                    sTextoDebajo = text;
                }
            }


            //Ajustar la transparencia del color del boton: opaco si alpha es 254, semitransparente en otro caso
            int alpha = Color.alpha(colorBoton);
            if (alpha == 254) alpha = 255;
            else alpha = 150;
            int red = Color.red(colorBoton);
            int green = Color.green(colorBoton);
            int blue = Color.blue(colorBoton);


                //Calcular layout de la primera linea del texto
            if (!sTextoSobre.equals("")) {
                // Only the first line is laid out here; text after a newline is drawn separately
                // at the end.
                CharSequence sPrimeraLinea =sTextoSobre;
                if (sPrimeraLinea.toString().contains("\n"))
                    sPrimeraLinea =sPrimeraLinea.toString().split("\n")[0];
                TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setTextSize(tamanoLetra);
                mTextPaint.setColor(textColor);
                if (bNegrita) mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                int textWidth = (int) ((width)*0.95);
                // Text wraps at 95 percent of the button width; with the paint aligned to the
                // centre, drawing at x = width/2 centres each line.
                mTextLayout = new StaticLayout(sPrimeraLinea, mTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
                xPosTxt = width/2;
                // Centres the layout vertically: a 200-pixel button with a 40-pixel text block
                // starts the text at 80.
                yPosTxt = height/2 - mTextLayout.getHeight()/2;
            }

            //Calcular la 2 linea / Layout debajo del boton (local)
            if(!sTextoDebajo.equals("")) {
                TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setTextSize(tamanoLetra);
                mTextPaint.setColor(textColor);
                if (bNegrita)
                    mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                int textWidth = (int) ((width)*0.95);
                mTextLayout = new StaticLayout(sTextoDebajo, mTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);

                // Removes one character at a time from the end until the caption fits in two
                // lines.
                while (mTextLayout.getLineCount() > 2) {
                    sTextoDebajo = sTextoDebajo.substring(0, sTextoDebajo.length() - 1);
                    textWidth = (int) ((width)*0.95);
                    mTextLayout = new StaticLayout(sTextoDebajo, mTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
                }
                xPosTxt = width / 2;
                // Normal buttons put the caption just below the square and grow the bitmap to fit,
                // two pixels taller than the text.
                yPosTxt = (int) (height + mTextPaint.descent());
                height2 = height + mTextLayout.getHeight() + 2;
                // Article buttons keep their height and lay the caption over the bottom of the
                // square instead.
                if (bBotonArticulo) {
                    yPosTxt = height - mTextLayout.getHeight() - margenPanelTexto;
                    height2 = height;

                }
            }

            Rect canvasSquareImagen = new Rect(0, 0, width, height);
            /*
            En los botones de articulo con imagen, el fondo toma el color del pixel de la esquina
            superior izquierda de la imagen
             */
            RectF rect = new RectF(canvasSquareImagen);
            Paint maskPaint = new Paint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
            maskPaint.setStyle(Paint.Style.FILL);
            int pixelRGBColorTransparent=0;
            // With an image on an article button, the background takes the colour of the image's
            // top-left pixel unless that pixel is fully transparent; the alpha computed above is
            // kept.
            if (bBotonArticulo && bmImagen!=null) {
                pixelRGBColorTransparent = bmImagen.getPixel(0, 0);

                if (pixelRGBColorTransparent != Color.TRANSPARENT) {
                    int redAux = Color.red(pixelRGBColorTransparent);
                    int greenAux = Color.green(pixelRGBColorTransparent);
                    int blueAux = Color.blue(pixelRGBColorTransparent);
                    maskPaint.setARGB(alpha, redAux, greenAux, blueAux);
                }else
                    maskPaint.setARGB(alpha, red, green, blue);
            }else{
                maskPaint.setARGB(alpha, red, green, blue);
            }

            maskPaint.setAntiAlias(true);
            maskPaint.setFilterBitmap(true);
            Paint pincelDrawImagen = new Paint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
            pincelDrawImagen.setStyle(Paint.Style.FILL);
            pincelDrawImagen.setAntiAlias(true);
            pincelDrawImagen.setFilterBitmap(true);
            pincelDrawImagen.setAlpha(255);
            pincelDrawImagen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


            //Redimensionar imagen para ajustarla al tamaño del boton, manteniendo las proporciones
            if (bmImagen != null) {
                try {
                    int originalImageWidth = bmImagen .getWidth();
                    int originalImageHeight= bmImagen.getHeight();
                    // The smaller factor wins so the whole image fits: a 400x100 image in a
                    // 200x200 button gives factors 0.5 and 2, uses 0.5, and scales to 200x50.
                    float widthScaleFactor = (float)width/originalImageWidth;
                    float heightScaleFactor = (float)height/originalImageHeight;
                    float scaleFactor;

                    if(widthScaleFactor < heightScaleFactor){
                        scaleFactor = widthScaleFactor;
                    }else{
                        scaleFactor = heightScaleFactor;
                    }

                    bmImagen = Bitmap.createScaledBitmap(bmImagen,(int)(originalImageWidth*scaleFactor),(int)(originalImageHeight*scaleFactor),true);
                } catch (NullPointerException ne) {
                    Log.e("OrderLan","Error en OrderLan:crearBoton:NullPointerException",ne);
                } catch (OutOfMemoryError oe) {
                    Log.e("OrderLan","Error en OrderLan:crearBoton:OutOfMemoryError",oe);
                } catch (Exception e) {
                    Log.e("OrderLan","Error en OrderLan:crearBoton:Exception",e);
                }
            }

            //BITMAP CON LA IMAGEN DE FONDO DEL BOTON O ARTICULO
            Bitmap baseImagen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvasImagenBoton = new Canvas(baseImagen);
            canvasImagenBoton.drawRect(canvasSquareImagen, maskPaint);

            if (bmImagen != null) {
                int bmWidth = bmImagen.getWidth();
                int bmHeight = bmImagen.getHeight();
                // Centres the image: 200x50 in a 200x200 button starts at left 0 and top 75.
                int left = (width-bmWidth)/2;
                int top = (height-bmHeight)/2;
                int right = left + bmWidth;
                int bottom = top + bmHeight;
                // With a caption over an article image, the image shrinks to 85 percent and stays
                // centred horizontally but keeps its top, leaving room below. For 200x50 that
                // gives 170x42 at left 15, top 75, bottom 117.
                if (bBotonArticulo && mTextLayout!=null) {
                    bmWidth = (int) (bmWidth * escalaImagenBotonArticulo);
                    bmHeight = (int) (bmHeight * escalaImagenBotonArticulo);
                    left = (width-bmWidth)/2;
                    right = left + bmWidth;
                    bottom = top + bmHeight;
                }
                Rect canvasBM = new Rect(left, top, right, bottom);
                canvasImagenBoton.drawBitmap(bmImagen, null, canvasBM, pincelDrawImagen);
            }

            float leftSpace = 0.1f;
            float topSpace = 1.1f;

            // Corner icons are a third of the width and square, drawn into a bitmap sized to that.
            if (drawRight != null){
                Bitmap icono = Bitmap.createBitmap(drawRight.getIntrinsicWidth(), drawRight.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                icono = Bitmap.createScaledBitmap(icono,width/3,width/3,false);
                Canvas canvasIcono = new Canvas(icono);
                drawRight.setBounds(0, 0, canvasIcono.getWidth(), canvasIcono.getHeight());
                drawRight.draw(canvasIcono);

                // Places the right icon one tenth of its size in from the bottom-right corner:
                // width 150 gives a 50-pixel icon at x = 150 - 55 = 95.
                float xPos = width - icono.getWidth() * topSpace;
                float yPos = height - icono.getHeight() * topSpace;


                Rect canvasImagen = new Rect((int)xPos, (int)yPos, (int)xPos+icono.getWidth(), (int)yPos+icono.getHeight());
                canvasImagenBoton.drawBitmap(icono, null, canvasImagen, pincelDrawImagen);

            }

            if (drawLeft != null){
                Bitmap icono = Bitmap.createBitmap(drawLeft.getIntrinsicWidth(), drawLeft.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                icono = Bitmap.createScaledBitmap(icono,width/3,width/3,false);
                Canvas canvasIcono = new Canvas(icono);
                drawLeft.setBounds(0, 0, canvasIcono.getWidth(), canvasIcono.getHeight());
                drawLeft.draw(canvasIcono);

                // The left icon sits one tenth of its width in from the left edge, at the same
                // height as the right icon.
                float xPos = icono.getWidth() * leftSpace;
                float yPos = height - icono.getHeight() * topSpace;

                Rect canvasImagen = new Rect((int)xPos, (int)yPos, (int)xPos+icono.getWidth(), (int)yPos+icono.getHeight());
                canvasImagenBoton.drawBitmap(icono, null, canvasImagen, pincelDrawImagen);
            }



            // The final bitmap is height2 tall, taller than the square when the caption is drawn
            // below it.
            Bitmap bmThumbnail = Bitmap.createBitmap(width, height2, Bitmap.Config.ARGB_8888);
            Canvas canvasBtnRedondeado = new Canvas(bmThumbnail);

            Paint pincelBtnRedondeado = new Paint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
            pincelBtnRedondeado.setStyle(Paint.Style.FILL);
            pincelBtnRedondeado.setAntiAlias(true);
            pincelBtnRedondeado.setFilterBitmap(true);
            // Draws the rounded shape first as a mask; with SRC_IN on the next draw, only square
            // pixels inside that shape are kept.
            canvasBtnRedondeado.drawRoundRect(rect,RADIO_ESQUINA_BOTONES,RADIO_ESQUINA_BOTONES, pincelBtnRedondeado);
            pincelBtnRedondeado.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvasBtnRedondeado.drawBitmap(baseImagen, null , canvasSquareImagen, pincelBtnRedondeado);
            // The square source is no longer needed once copied into the rounded bitmap.
            baseImagen.recycle();
            // For article images with a non-transparent corner colour, a band in the button's own
            // colour is painted behind the caption so the text reads against a plain colour.
            if (bBotonArticulo && mTextLayout!=null && bmImagen!=null && pixelRGBColorTransparent!=Color.TRANSPARENT) {
                Rect rectangle = new Rect(0, yPosTxt-margenPanelTexto, width, height2);
                maskPaint.setARGB(alpha, red, green, blue);
                canvasBtnRedondeado.drawRect(rectangle, maskPaint);
            }

            Paint pincelBordeBtnRedondeado = new Paint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
            pincelBordeBtnRedondeado.setStyle(Paint.Style.STROKE);
            pincelBordeBtnRedondeado.setStrokeWidth(anchoBorde);
            pincelBordeBtnRedondeado.setColor(colorBorde);
            pincelBordeBtnRedondeado.setAntiAlias(true);
            // The border is drawn only around the square part, not around a caption placed below
            // it.
            canvasBtnRedondeado.drawRoundRect(rect,RADIO_ESQUINA_BOTONES,RADIO_ESQUINA_BOTONES, pincelBordeBtnRedondeado);

            //Dibujar Texto
            if (mTextLayout != null) {
                // Moves the origin to the text's centre-top point; every layout draw below is
                // relative to it.
                canvasBtnRedondeado.translate(xPosTxt, yPosTxt);

                // Text with a newline draws two lines: the first at the full size, the second at
                // the size divided by 1.25 (16 becomes 12.8).
                if (!sTextoSobre.toString().contains("\n"))
                    mTextLayout.draw(canvasBtnRedondeado);
                else{
                    String sPrimeraLinea =sTextoSobre.toString().split("\n", -1)[0];
                    String sSegundaLinea =sTextoSobre.toString().split("\n", -1)[1];

                    // A non-empty second line shifts the block up by half the text size so both
                    // lines stay near the centre.
                    if (!sSegundaLinea.isEmpty()){
                        canvasBtnRedondeado.translate(0,-(tamanoLetra/2));
                    }
                    TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    mTextPaint.setTextSize(tamanoLetra);
                    mTextPaint.setColor(textColor);
                    int textWidth = (int) ((width)*0.95);
                    StaticLayout mTextLayout2 = new StaticLayout(sPrimeraLinea, mTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
                    mTextLayout2.draw(canvasBtnRedondeado);
                    canvasBtnRedondeado.translate(0,mTextLayout2.getHeight());

                    TextPaint mTextPaint2 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
                    mTextPaint2.setTextAlign(Paint.Align.CENTER);
                    mTextPaint2.setTextSize(tamanoLetra/1.25f);
                    mTextPaint2.setColor(textColor);
                    int textWidth2 = (int) ((width)*0.95);
                    StaticLayout mTextLayout3 = new StaticLayout(sSegundaLinea, mTextPaint2, textWidth2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
                    mTextLayout3.draw(canvasBtnRedondeado);
                }


            }



            boton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            boton.setImageBitmap(bmThumbnail);

            // Same press effect as crearBotonTexto but on the image drawable; ACTION_MOVE is
            // ignored so the darkening stays while the finger moves.
            boton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View anView, MotionEvent event) {
                    ImageView anImageView;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            anImageView = (ImageView) anView;
                            anImageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            anImageView.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            break;
                        // Falls through to ACTION_CANCEL after the beep, so the filter clears on
                        // release.
                        case MotionEvent.ACTION_UP:
                            beepManager.playBeepSoundAndVibrate();

                        case MotionEvent.ACTION_CANCEL: {
                            anImageView = (ImageView) anView;
                            anImageView.getDrawable().clearColorFilter();
                            anImageView.invalidate();
                            break;
                        }}
                    return false;
                }
            });


        } catch (NullPointerException ne) {
            Log.e("OrderLan","Error en OrderLan:crearBotonEnd:NullPointerException",ne);
        } catch (OutOfMemoryError oe) {
            Log.e("OrderLan","Error en OrderLan:crearBotonEnd:OutOfMemoryError",oe);
        } catch (Exception e) {
            Log.e("OrderLan","Error en OrderLan:crearBotonEnd:Exception",e);
        }

        return boton;

    }

	/**
	 * Converts dp to pixels with rounding: density 2.0 and 10 dp give 20.5, which truncates to 20;
	 * density 1.5 and 7 dp give 10.5 + 0.5 = 11.
	 */
	public static int convertToPixels(Context context, int nDP)
	{
		final float conversionScale = context.getResources().getDisplayMetrics().density;

		return (int) ((nDP * conversionScale) + 0.5f) ;

	}

	/**
	 * Defaults: translucent background, action padding, border, and no line limit.
	 */
	public static ImageView crearBotonIcono(int icon, String texto, int width, int height, float tamano, int color_fondo, int orientacion) {

		return crearBotonIcono(icon, texto, width, height, tamano, color_fondo, orientacion, true, true, true);
	}

	public static ImageView crearBotonIcono(int icon, String texto, int width, int height, float tamano, int color_fondo, int orientacion, boolean bDifuminar,boolean bPadding, boolean bBorde) {

		return crearBotonIcono(icon, texto, width, height, tamano, color_fondo, orientacion, bDifuminar,bPadding, bBorde, 0);
	}

	/**
	 * Icon button from a drawable resource with the text centred over it; unlike crearBoton it
	 * does not set the shared radius, and pressing does not beep.
	 */
	public static ImageView crearBotonIcono(int icon, String texto, int width, int height, float tamano, int color_fondo, int orientacion, boolean bDifuminar,boolean bPadding, boolean bBorde, int iMaxLines) {
		ImageView nuevoBoton =new ImageView(context);

		TextPaint mTextPaint;
		int yPosTxt;
		int xPosTxt;
		StaticLayout mTextLayout;
		Paint pincelDegradado;
		Paint pincelBitmap;
		Paint pincelRedondeado;
		Bitmap bmImagen=null;
		Bitmap bmBaseImagen;
		Canvas lienzoBaseImagen;
		Bitmap bmBoton;
		Canvas lienzo;
		RectF rectF;
		Rect rect;
		try {

			//Paint para escribir el texto del botón
			mTextPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(tamano);


		    mTextLayout = new StaticLayout(texto, mTextPaint, ((int)(width * 0.95)) , Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

			// Gestionar autofit del texto
			if (iMaxLines > 0){
				//calcular cuantas lineas puede ocupar
				int lines;
				lines=mTextLayout.getLineCount();

				// Shrinks the text by 5 percent per pass until it fits in iMaxLines lines (20
				// becomes 19, then 18.05 and so on); iMaxLines 0 turns this off.
				while (lines > iMaxLines){
					//reducir tamaño del texto y volver a calcular lineas
					tamano = tamano * 0.95F;
					mTextPaint.setTextSize(tamano);
					mTextLayout = new StaticLayout(texto, mTextPaint, ((int)(width * 0.95)) , Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					lines=mTextLayout.getLineCount();

				}
			}

			//calcular posición del texto, centrado en el botón
		   xPosTxt = width / 2;
		   yPosTxt = (height / 2) - mTextLayout.getHeight()/2 ;

		   //Crear pinceles para el fondo
		   rect= new Rect(0, 0, width, height);
		   rectF = new RectF(rect);

		   pincelDegradado = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		   pincelDegradado.setStyle(Paint.Style.FILL);

			//Cambio de color
			int colorBase= color_fondo;
			int r=0;
			int g=0;
			int b=0;
			r = Color.red(colorBase);
			g = Color.green(colorBase);
			b = Color.blue(colorBase);
			// Translucent (alpha 150) when bDifuminar is true, otherwise opaque.
			if (bDifuminar){
				pincelDegradado.setARGB(150, r,g,b);
			}
			else{
				pincelDegradado.setARGB(255, r,g,b);
			}

			pincelDegradado.setAntiAlias(true);
			pincelDegradado.setFilterBitmap(true);

			pincelBitmap = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			pincelBitmap.setStyle(Paint.Style.FILL);
		   pincelBitmap.setAntiAlias(true);
		   pincelBitmap.setFilterBitmap(true);
			pincelBitmap.setAlpha(255);
			pincelBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


		   //Obtener imagen y escalarla para que quepa en el botón
			try {

				// decodeResource returns null for resources it cannot decode as bitmaps, such as
				// vector drawables; the next line then throws, and the button is drawn without an
				// image.
				bmImagen = BitmapFactory.decodeResource(context.getResources(), icon);
				int BitmapWidth = bmImagen.getWidth();
				int BitmapHeight = bmImagen.getHeight();
				float scale_width = ((float) width) / BitmapWidth;
				float scale_height = ((float) height) / BitmapHeight;
				// Picks the smaller scale so the icon fits inside the button without distortion.
				float scale = scale_width < scale_height ? scale_width : scale_height;

				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);

				bmImagen = Bitmap.createBitmap(bmImagen, 0, 0, BitmapWidth, BitmapHeight, matrix, true);

			}catch (NullPointerException e) {
				Log.e("ORDERLAN", e.getMessage());
			}catch(OutOfMemoryError e){
				Log.e("ORDERLAN", e.getMessage());
			}

			catch(Exception e){
				Log.e("ORDERLAN", e.getMessage());
			}
		   bmBaseImagen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		   lienzoBaseImagen= new Canvas(bmBaseImagen);
		   //rellenar fondo
		   lienzoBaseImagen.drawRect(rect, pincelDegradado);

			if (bmImagen!=null){

				float xPosImage = (width-bmImagen.getWidth()) / 2;
				float yPosImage=  (height-bmImagen.getHeight()) / 2;
				int xfin= (int) xPosImage + bmImagen.getWidth();
				int yfin= (int) yPosImage + bmImagen.getHeight();
				Rect rectRedim = new Rect((int)xPosImage, (int)yPosImage, xfin, yfin);
				lienzoBaseImagen.drawBitmap(bmImagen, null, rectRedim, pincelBitmap);
					}

			//Crear Bitmap, en el que poner la transparencia
		   bmBoton = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		   lienzo= new Canvas(bmBoton);

		   pincelRedondeado = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		   pincelRedondeado.setStyle(Paint.Style.FILL);
		   pincelRedondeado.setAntiAlias(true);
		   pincelRedondeado.setFilterBitmap(true);
		   // Uses the shared radius left by the most recent crearBoton call.
		   lienzo.drawRoundRect(rectF, RADIO_ESQUINA_BOTONES, RADIO_ESQUINA_BOTONES, pincelRedondeado);

		   //poner imagen
		   pincelRedondeado.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		   lienzo.drawBitmap(bmBaseImagen, null, rect, pincelRedondeado);

			// liberar recursos
			bmBaseImagen.recycle();

		   //si hay que poner borde
		   if (bBorde) {
			   Paint pincelBorde = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			   pincelBorde.setStyle(Paint.Style.STROKE);
			   pincelBorde.setStrokeWidth(1);
			   pincelBorde.setColor(context.getResources().getColor(R.color.negro));
			   pincelBorde.setAntiAlias(true);
			   lienzo.drawRoundRect(rectF, RADIO_ESQUINA_BOTONES, RADIO_ESQUINA_BOTONES, pincelBorde);
		   }
		   //reposicionar
		   lienzo.translate(xPosTxt,yPosTxt);

		   //Dibujar el texto propiamente dicho
		   mTextLayout.draw(lienzo);

			nuevoBoton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		   nuevoBoton.setImageBitmap(bmBoton);

			nuevoBoton.setOnTouchListener(new ImageView.OnTouchListener(){


				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:{
							ImageView view = (ImageView) v;
							view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
							view.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:{
							ImageView view = (ImageView) v;
							view.getDrawable().clearColorFilter();
							view.invalidate();
							break;
						}
					}
					return false;
				}
			});

			// Applies the PADDING_BOTON_ACTION set only when bPadding is true.
			if (bPadding){
				nuevoBoton.setPadding(OrderLan.PADDING_BOTON_ACTION_LEFT,OrderLan.PADDING_BOTON_ACTION_TOP,OrderLan.PADDING_BOTON_ACTION_RIGHT,OrderLan.PADDING_BOTON_ACTION_BOTTOM);
			}

		} catch (NullPointerException e) {
			Log.e("ORDERLAN", e.getMessage());
		}catch(OutOfMemoryError e){
			Log.e("ORDERLAN", e.getMessage());
		}

		catch(Exception e){
			Log.e("ORDERLAN", e.getMessage());
		}

		return nuevoBoton;
	}

	//Función que devuelve la imagen de una camarero, como botón (crea ImageView completo)
	public static View crearBotonCamarero(TVendedor Vendedor) {
		ImageView nuevoBoton = new ImageView(context);
		try {

			nuevoBoton.setClickable(true);
			String textcamarero=Vendedor.getNombre();
			String image_path_orderlan=Vendedor.getImage_path_orderlan();
			//Obtener preferencias
			String KEY_TAMANO_TEXTO_BOTONES = context.getResources().getString(R.string.key_tamano_texto_botones_camarero);
			float tamanoTextoBoton=bdPrefs.getFloat(KEY_TAMANO_TEXTO_BOTONES,TAMANO_TEXTO_BOTONES_DEFECTO);
			float tamanoTexto=getSizeText(tamanoTextoBoton*1.3F);

			int bt_width = (int) context.getResources().getDimension(R.dimen.boton_base_width);
			int bt_height = bt_width;
			// Replaces the ImageView created at the top; if anything before here throws, that
			// first clickable ImageView is returned instead.
			nuevoBoton = crearBoton(image_path_orderlan,textcamarero,bt_width,bt_height,tamanoTexto,context.getResources().getColor(R.color.blanco));
			nuevoBoton.setPadding(OrderLan.PADDING_BOTON_BASE_LEFT,OrderLan.PADDING_BOTON_BASE_TOP,OrderLan.PADDING_BOTON_BASE_RIGHT,OrderLan.PADDING_BOTON_BASE_BOTTOM);
		} catch (Exception e) {
			Log.e("OrderLan", "Error en crearBotonCamarero", e);
		}
		return nuevoBoton;
	}

	/**
	 * Group button; the group marked as favourite in the preferences gets a thick orange-toned
	 * border.
	 */
	public static View crearBotonGrupo(TGrupo Grupo, int width) {
		try {
			int color_borde = Color.BLACK;
			int borde=1;

			String textGrupo=Grupo.getNombre();
			String KEY_TAMANO_TEXTO_BOTONES = context.getResources().getString(R.string.key_tamano_texto_botones_grupo);
			float tamanoTextoBoton=bdPrefs.getFloat(KEY_TAMANO_TEXTO_BOTONES,TAMANO_TEXTO_BOTONES_DEFECTO);
			float tamanoTexto=getSizeText(tamanoTextoBoton);

			int color_fondo=Grupo.getColorboton();
			//Compruebo si es el favorito
			String KEY_GRUPO_FAVORITO =  context.getResources().getString(R.string.key_grupo_favorito);
			String grupo_favorito= bdPrefs.getString(KEY_GRUPO_FAVORITO,"");
			// The favourite is matched by group code; an empty stored value matches no group with
			// a non-empty code.
			if (Grupo.getGrupo().equals(grupo_favorito)){
				int file_color = Color.argb(255,255, 169, 0);
				color_borde=file_color;
				borde=5;
			}else{
				color_borde = Color.BLACK;
				borde=1;
			}

			if (bMostrarImagenes) {
				//Boton con el nuevo estilo con imagen
				String image_path_orderlan = Grupo.getImage_path_orderlan();
				// The bitmap is square: width 120 with margins of 4 on every side gives 112x112.
				int realWidth=width-MARGIN_BOTON_GRUPO_LEFT-MARGIN_BOTON_GRUPO_RIGHT;
				int realHeight=width-MARGIN_BOTON_GRUPO_TOP-MARGIN_BOTON_GRUPO_BOTTOM;

				// Drawn as an article-style button, so the caption sits over the bottom of the
				// image.
				ImageView nuevoBoton = crearBoton(null, null,null,image_path_orderlan,  textGrupo, Color.BLACK,realWidth,realHeight, tamanoTexto, color_fondo,color_borde,borde,RADIO_ESQUINA_BOTONES_DEF,false,true);
				nuevoBoton.setClickable(true);

				nuevoBoton.setPadding(OrderLan.PADDING_BOTON_GRUPO_LEFT, 1,OrderLan.PADDING_BOTON_GRUPO_RIGHT, 1);
				// The view id is the group position and the tag is the group code; click handlers
				// elsewhere read them to find the group.
				nuevoBoton.setId(Grupo.getPosicion());
				nuevoBoton.setTag(Grupo.getGrupo());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
				params.setMargins(MARGIN_BOTON_GRUPO_LEFT,MARGIN_BOTON_GRUPO_TOP,MARGIN_BOTON_GRUPO_RIGHT,MARGIN_BOTON_GRUPO_BOTTOM);
				nuevoBoton.setLayoutParams(params);
				return nuevoBoton;
			}

                else {//boton con estilo antiguo
					// The text-only variant uses the full width for both sizes and applies the
					// margins through the layout parameters.
					Button nuevoBoton = crearBotonTexto(textGrupo, width, width, tamanoTexto, color_fondo,borde,color_borde);
					nuevoBoton.setPadding(OrderLan.PADDING_BOTON_GRUPO_LEFT, 1, OrderLan.PADDING_BOTON_GRUPO_RIGHT, 1);
					nuevoBoton.setClickable(true);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					params.setMargins(MARGIN_BOTON_GRUPO_LEFT, MARGIN_BOTON_GRUPO_TOP, MARGIN_BOTON_GRUPO_RIGHT, MARGIN_BOTON_GRUPO_BOTTOM);
					nuevoBoton.setLayoutParams(params);
					nuevoBoton.setId(Grupo.getPosicion());
					nuevoBoton.setTag(Grupo.getGrupo());
					return nuevoBoton;
				}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en crearBotonGrupo", e);
		}
		return new ImageView(context);
	}

	/**
	 * Article button; on any failure it returns an empty ImageView, so callers always get a View.
	 */
	public static View crearBotonArticulo(TArticulo Articulo, int width) {
		try {
			// Texto y colores
			String textArticulo = Articulo.getNombre();
			int color_fondo = Articulo.getColorboton();

			// Tamaño texto
			String KEY_TAMANO_TEXTO_BOTONES = context.getResources().getString(R.string.key_tamano_texto_botones_articulo);
			float tamanoTextoBoton = bdPrefs.getFloat(KEY_TAMANO_TEXTO_BOTONES, TAMANO_TEXTO_BOTONES_DEFECTO);
			float tamanoTexto = getSizeText(tamanoTextoBoton);

			if (bMostrarImagenes) {
				// Botón con imagen
				String image_path_orderlan = Articulo.getImage_path_orderlan();
				// In the image branch the margins are subtracted from the bitmap and then applied
				// again as padding; the layout parameters carry no margins.
				int realWidth = width - MARGIN_BOTON_ARTICULO_LEFT * 1 - MARGIN_BOTON_ARTICULO_RIGHT * 1;
				int realHeight = width - MARGIN_BOTON_ARTICULO_TOP * 1 - MARGIN_BOTON_ARTICULO_BOTTOM * 1;

				ImageView nuevoBoton = crearBoton(null,
						null,
						null,
						image_path_orderlan,
						textArticulo,
						Color.BLACK, // color_texto
						realWidth,
						realHeight,
						tamanoTexto,
						color_fondo,
						Color.BLACK,// color_borde
						1,          // ancho_borde
						RADIO_ESQUINA_BOTONES_DEF,
						false,
						true
				);

				nuevoBoton.setPadding(
						MARGIN_BOTON_ARTICULO_LEFT,
						MARGIN_BOTON_ARTICULO_TOP,
						MARGIN_BOTON_ARTICULO_RIGHT,
						MARGIN_BOTON_ARTICULO_BOTTOM
				);
				nuevoBoton.setClickable(true);
				nuevoBoton.setId(Articulo.getPosicion());
				nuevoBoton.setTag(Articulo.getArticulo_());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT,
						1.0f
				);
				nuevoBoton.setLayoutParams(params);

				return nuevoBoton;
			} else {
				// Botón con texto
				int realWidth = width - MARGIN_BOTON_ARTICULO_LEFT - MARGIN_BOTON_ARTICULO_RIGHT;
				// realHeight is computed but crearBotonTexto's short form uses only the width, so
				// the text button's size comes from realWidth and the layout.
				int realHeight = width - MARGIN_BOTON_ARTICULO_TOP - MARGIN_BOTON_ARTICULO_BOTTOM;

				Button nuevoBoton = crearBotonTexto(
						textArticulo,
						realWidth,
						realHeight,
						tamanoTexto,
						color_fondo
				);
				nuevoBoton.setClickable(true);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT,
						1.0f
				);
				params.setMargins(
						MARGIN_BOTON_ARTICULO_LEFT,
						MARGIN_BOTON_ARTICULO_TOP,
						MARGIN_BOTON_ARTICULO_RIGHT,
						MARGIN_BOTON_ARTICULO_BOTTOM
				);
				nuevoBoton.setLayoutParams(params);

				nuevoBoton.setId(Articulo.getPosicion());
				nuevoBoton.setTag(Articulo.getArticulo_());

				return nuevoBoton;
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en crearBotonArticulo", e);
			return new ImageView(context);
		}
	}


  /******************************************************************************************
   * CREACION DE LOS DISTINTOS BOTONES QUE APARECEN EN PANTALLA
   ******************************************************************************************/
  public static View crearBotonDesglose(TArticulo Articulo, TValorPropiedad Valor, int width) {

    // A breakdown button has no image: the empty path means crearBoton draws a plain square, and
    // its text comes from the property value.
    try {
      // VALORES A UTILIZAR EN EL BOTON: TEXTO, FONDO, ANCHO/ALTO, TAMAÑO
      String texto = Valor.getDescripcion();
      int color_fondo = Articulo.getColorboton();
      String key = context.getResources().getString(R.string.key_tamano_texto_botones_articulo);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));
      View nuevoBoton;

      if (bMostrarImagenes){ // CRear BOTON CON IMAGEN (o sin imagen pero siempre cuadrado)

        //Crear vista
        nuevoBoton = crearBoton(
                null,null,null,"",
                texto,
                Color.BLACK,
                width - MARGIN_BOTON_ARTICULO_LEFT -MARGIN_BOTON_ARTICULO_RIGHT,
                width - MARGIN_BOTON_ARTICULO_TOP - MARGIN_BOTON_ARTICULO_BOTTOM,
                tamano, color_fondo, Color.BLACK, 1,
                RADIO_ESQUINA_BOTONES_DEF, false,true);
        ((ImageView) nuevoBoton).setPadding(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        nuevoBoton.setLayoutParams(params);

        // Asignar id (orden del valor) y tag (articulo)
        nuevoBoton.setId(Valor.getOrden());
        nuevoBoton.setTag(Articulo.getArticulo_());

      }else{ // Crea SOLO TEXTO

        //Crear vista
        nuevoBoton = crearBotonTexto(texto, width, width, tamano, color_fondo);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM); //Margenes laterales entre botones
        nuevoBoton.setLayoutParams(params);

        // Asignar id (orden del valor) y tag (articulo)
        nuevoBoton.setId(Valor.getOrden());
        nuevoBoton.setTag(Articulo.getArticulo_());

      }

      return nuevoBoton;

    } catch (Exception e) {
      Log.e("OrderLan", "Error en crearBotonDesglose", e);
      return new ImageView(context);
    }
  }

  /**
   * Menu group buttons have fixed light-grey colours and a 1-pixel black border; the menu item has
   * no image of its own.
   */
  public static View crearBotonGrupoMenu(String texto, int width) {
    try {
      View nuevoBoton;
      String key = context.getResources().getString(R.string.key_tamano_texto_botones_grupo);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));
      int color_fondo = Color.LTGRAY;
      int color_borde = Color.BLACK;
      int borde = 1;

      if (bMostrarImagenes){ // CRear BOTON CON IMAGEN (o sin imagen pero siempre cuadrado)

        nuevoBoton = crearBoton(
                null,null,null,"",
                texto,
                Color.BLACK,
                width - MARGIN_BOTON_GRUPO_LEFT -MARGIN_BOTON_GRUPO_RIGHT,
                width - MARGIN_BOTON_GRUPO_TOP - MARGIN_BOTON_GRUPO_BOTTOM,
                tamano, color_fondo, color_borde, borde,
                RADIO_ESQUINA_BOTONES_DEF, false,true);
        ((ImageView) nuevoBoton).setPadding(MARGIN_BOTON_GRUPO_LEFT,MARGIN_BOTON_GRUPO_TOP,MARGIN_BOTON_GRUPO_RIGHT,MARGIN_BOTON_GRUPO_BOTTOM);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        nuevoBoton.setLayoutParams(params);

      } else { //SOLO TEXTO

        nuevoBoton = crearBotonTexto(texto, width, width, tamano, color_fondo);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(MARGIN_BOTON_GRUPO_LEFT,MARGIN_BOTON_GRUPO_TOP,MARGIN_BOTON_GRUPO_RIGHT,MARGIN_BOTON_GRUPO_BOTTOM); //Margenes laterales entre botones
        nuevoBoton.setLayoutParams(params);

      }

      return nuevoBoton;

    } catch (Exception e) {
      Log.e("OrderLan", "Error en crearBotonGrupoMenu", e);
      return new ImageView(context);
    }

  }
  /**
   * Same as crearBotonArticulo but with caller-given text instead of the article name.
   */
  public static View crearBotonArticuloMenu(TArticulo Articulo, String texto, int width) {
    try {
      // VALORES A UTILIZAR EN EL BOTON: TEXTO, FONDO, ANCHO/ALTO, TAMAÑO
      int color_fondo = Articulo.getColorboton();
      String key = context.getResources().getString(R.string.key_tamano_texto_botones_articulo);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));
      View nuevoBoton;

      if (bMostrarImagenes){ // CRear BOTON CON IMAGEN (o sin imagen pero siempre cuadrado)

        //Crear vista
        nuevoBoton = crearBoton(
                null,null,null,
                Articulo.getImage_path_orderlan(), texto,
                Color.BLACK, width - MARGIN_BOTON_ARTICULO_LEFT -MARGIN_BOTON_ARTICULO_RIGHT, width - MARGIN_BOTON_ARTICULO_TOP - MARGIN_BOTON_ARTICULO_BOTTOM, tamano, color_fondo, Color.BLACK, 1,
                RADIO_ESQUINA_BOTONES_DEF, false,true);
        ((ImageView) nuevoBoton).setPadding(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        nuevoBoton.setLayoutParams(params);

        // Asignar id (posicion) y tag (articulo)
        nuevoBoton.setId(Articulo.getPosicion());
        nuevoBoton.setTag(Articulo.getArticulo_());

      }else{ // Crea SOLO TEXTO

        //Crear vista
        nuevoBoton = crearBotonTexto(texto, width, width, tamano, color_fondo);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM); //Margenes laterales entre botones
        nuevoBoton.setLayoutParams(params);

        // Asignar id (posicion) y tag (articulo)
        nuevoBoton.setId(Articulo.getPosicion());
        nuevoBoton.setTag(Articulo.getArticulo_());
      }
      return nuevoBoton;

    } catch (Exception e) {
      Log.e("OrderLan", "Error en crearBotonArticuloMenu", e);
      return new ImageView(context);
    }

  }
  /**
   * Hall button; a nameless hall is labelled "Salon" followed by its number.
   */
  public static View crearBotonSalon(TSalon Salon, int bt_width, int bt_height) {
    ImageView Return = new ImageView(context);

    try {
      Return.setClickable(true);

      // VALORES A UTILIZAR EN EL BOTON: TEXTO, FONDO, ANCHO/ALTO, TAMAÑO
      String texto = Salon.getNombre();
      if (texto.equals("")) {
        texto = "Salon " + String.valueOf(Salon.getSalon_());
      }

      String key = context.getResources().getString(R.string.key_tamano_texto_botones_salones);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));
      int color_fondo = context.getResources().getColor(R.color.verde);

      // Crear BOTON
      ImageView nuevoBoton = crearBoton(null, texto, bt_width, bt_height, tamano, color_fondo, RADIO_ESQUINA_BOTONES_PEQUENOS);
      nuevoBoton.setPadding(PADDING_BOTON_SALONES_LEFT, PADDING_BOTON_SALONES_TOP, PADDING_BOTON_SALONES_RIGHT, PADDING_BOTON_SALONES_BOTTOM);

      Return = nuevoBoton;

    } catch (Exception e) {
      // Unlike the other factories, failure here returns a plain View, not an ImageView.
      Log.e("OrderLan", "Error en crearBotonSalon", e);
      return new View(context);
    }

    return Return;
  }
  /**
   * Locator button half as tall as it is wide, with an optional second text line and status icons
   * in the bottom corners.
   */
  public static View crearBotonLocalizador(TLocalizador Localizador, String sSegundaLinea, int color_fondo, int bt_width) {
    ImageView nuevoBoton = new ImageView(context);

    try {
      nuevoBoton.setClickable(true);

      // VALORES A UTILIZAR EN EL BOTON: TEXTO, FONDO, ANCHO/ALTO, TAMAÑO
      String texto = Localizador.getDescripcion();
      // With no description the label becomes type and code joined by '-'.
      if (texto.equals("")) {
        texto = Localizador.getTipo() + "-" + Localizador.getLocalizador_();
      }

      // AGREGAR MAS DATOS AL TEXTO DEL BOTON
      if (!sSegundaLinea.equals("")){
        // The second line is joined with "\n\r", so crearBoton draws it in its smaller second-line
        // style.
        texto += "\n\r"+sSegundaLinea;
      }

      String key = context.getResources().getString(R.string.key_tamano_texto_botones_localizadores);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));

      // ICONO DE BLOQUEO A LA DERECHA
      Drawable leftIcon = null, rightIcon = null;
      // The lock icon shows only for locked locators that are not the current ticket.
      if (Localizador.estaBloqueado()){

        if (!Localizador.esTicketActual()){
          try {
            int imageResource = R.drawable.ic_locked;
            if (Build.VERSION.SDK_INT >= 21) {
              rightIcon = context.getResources().getDrawable(imageResource,context.getTheme());
            }
            else {
              rightIcon = context.getResources().getDrawable(imageResource);
            }
          } catch (Exception ignored) {

          }
        }


      }

      // ICONO SEGUN ESTADO COCINA
      String keyVerEstado = context.getResources().getString(R.string.key_mostrar_estados_cocina);
      boolean bPintarEstados = bdPrefs.getBoolean(keyVerEstado, false);
      // With kitchen states on, "-2" shows nothing, "-1", "1", "2" and "4" show their icons, and
      // any other value gets the empty icon.
      if (bPintarEstados && !Localizador.getsEstadoCocina().equals("-2")){

        int resourceID = R.drawable.ic_empty;
        if (Localizador.getsEstadoCocina().equals("-1")){
          resourceID = R.drawable.ic_warning;
        }else if (Localizador.getsEstadoCocina().equals("1")){
          resourceID = R.drawable.ic_pot;
        }else if (Localizador.getsEstadoCocina().equals("2")){
          resourceID = R.drawable.ic_checked;
        }else if (Localizador.getsEstadoCocina().equals("4")){
          resourceID = R.drawable.ic_servido;
        }

        if (Build.VERSION.SDK_INT >= 21) {
          leftIcon = context.getResources().getDrawable(resourceID,context.getTheme());
        }
        else {
          leftIcon = context.getResources().getDrawable(resourceID);
        }

      }


      // Crear BOTON (sustituye al ImageView creado al principio)
      nuevoBoton = crearBoton(leftIcon, rightIcon, texto, bt_width, bt_width / 2, tamano, color_fondo, RADIO_ESQUINA_BOTONES_PEQUENOS);
      nuevoBoton.setPadding(PADDING_BOTON_SALONES_LEFT, PADDING_BOTON_SALONES_TOP, PADDING_BOTON_SALONES_RIGHT, PADDING_BOTON_SALONES_BOTTOM);

    } catch (Exception e) {
      Log.e("OrderLan", "Error en crearBotonLocalizador", e);
    }

    return nuevoBoton;
  }
  /**
   * Button for an extras group; same light-grey look as the menu group buttons.
   */
  public static View crearBotonGrupoExtra(String texto, int width){
    try {

      String key = context.getResources().getString(R.string.key_tamano_texto_botones_grupo);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));
      int color_fondo = Color.LTGRAY;
      View nuevoBoton;
      int color_borde = Color.BLACK;
      int borde = 1;


      if (bMostrarImagenes){ // CRear BOTON CON IMAGEN (o sin imagen pero siempre cuadrado)

        //Crear vista
        nuevoBoton = crearBoton(
                null,null,null,"",
                texto,
                Color.BLACK,
                width - MARGIN_BOTON_GRUPO_LEFT - MARGIN_BOTON_GRUPO_RIGHT,
                width - MARGIN_BOTON_GRUPO_TOP - MARGIN_BOTON_GRUPO_BOTTOM, tamano,
                color_fondo,
                color_borde, borde,
                RADIO_ESQUINA_BOTONES_DEF, false,true);
        ((ImageView) nuevoBoton).setPadding(MARGIN_BOTON_GRUPO_LEFT,MARGIN_BOTON_GRUPO_TOP,MARGIN_BOTON_GRUPO_RIGHT,MARGIN_BOTON_GRUPO_BOTTOM);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        nuevoBoton.setLayoutParams(params);


      }else{ // Crea SOLO TEXTO

        //Crear vista
        nuevoBoton = crearBotonTexto(texto,width, width, tamano, color_fondo);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(MARGIN_BOTON_GRUPO_LEFT,MARGIN_BOTON_GRUPO_TOP,MARGIN_BOTON_GRUPO_RIGHT,MARGIN_BOTON_GRUPO_BOTTOM); //Margenes laterales entre botones
        nuevoBoton.setLayoutParams(params);
      }

      return nuevoBoton;

    }catch (Exception e) {
      Log.e("OrderLan", "Error generando boton de extra", e);
      return new ImageView(context);
    }

  }
  /**
   * Extra button; unlike the others it passes RADIO_ESQUINA_BOTONES, so it takes the radius left
   * by the last crearBoton call rather than the default.
   */
  public static View crearBotonExtra(String path, String texto, int width, int color_fondo){
    try {

      View nuevoBoton;
      String key = context.getResources().getString(R.string.key_tamano_texto_botones_articulo);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));


      if (bMostrarImagenes){ // CRear BOTON CON IMAGEN (o sin imagen pero siempre cuadrado)

        //Crear vista
        nuevoBoton = crearBoton(
                null,null,null,
                path,texto,
                Color.BLACK,
                width - MARGIN_BOTON_ARTICULO_LEFT - MARGIN_BOTON_ARTICULO_RIGHT,
                width - MARGIN_BOTON_ARTICULO_TOP - MARGIN_BOTON_ARTICULO_BOTTOM, tamano,
                color_fondo,
                Color.BLACK, 1,
                RADIO_ESQUINA_BOTONES, false,true);
        ((ImageView) nuevoBoton).setPadding(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        nuevoBoton.setLayoutParams(params);

      }else{ // Crea SOLO TEXTO

        //Crear vista
        nuevoBoton = crearBotonTexto(texto, width, width, tamano, color_fondo );

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM); //Margenes laterales entre botones
        nuevoBoton.setLayoutParams(params);
      }

      return nuevoBoton;
    }catch (Exception e) {
      Log.e("OrderLan", "Error generando boton de extra", e);
      return new ImageView(context);
    }

  }


  /******************************************************************************************
   * UTILIDADES GENERALES
   ******************************************************************************************/

  // Para activar/desactivar todos los elementos dentro de un grupo
  public static void enableDisableTouchGroup(ViewGroup viewGroup, boolean enabled) {
    // Walks the whole view tree depth-first and sets enabled on every child, nested ones included;
    // the root group itself is left unchanged.
    int childCount = viewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = viewGroup.getChildAt(i);
      view.setEnabled(enabled);
      if (view instanceof ViewGroup) {
        enableDisableTouchGroup((ViewGroup) view, enabled);
      }
    }
  }

  // ------------------ BACKUP ------------------
  // Copia el fichero de preferencias a la carpeta de backups
  public static boolean sharedPrefsToSD() {
    // Copies this database's preference XML into the backup folder and shows a toast with the
    // result.
    boolean backup = false;

    try {

      // Fichero de preferencias actual
      File data = Environment.getDataDirectory();
      // Built relative to Environment.getDataDirectory(), giving
      // data/<package>/shared_prefs/<bd>.xml under it; the file name depends on bd, so with bd
      // null it looks for "null.xml".
      String currentDBPath = "" + File.separator + "data" + File.separator + packageName + "" + File.separator + "shared_prefs" + File.separator + bd + ".xml";

      // Carpeta de destino
      File sdFolder = new File(pathBackups.getPath());
      if (!sdFolder.exists()){ //Crear primero la carpeta
        sdFolder.mkdir();
      }

      if (sdFolder.exists()) {

        // The copy is named "<bd>_preferences.xml" inside pathBackups.
        String backupPrefsPath = "" + File.separator + bd + "_preferences.xml";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sdFolder, backupPrefsPath);

        if (currentDB.exists()) {
          @SuppressWarnings("resource")
          FileChannel src = new FileInputStream(currentDB).getChannel();
          @SuppressWarnings("resource")
          FileChannel dst = new FileOutputStream(backupDB).getChannel();
          // Copies the whole file through channels, starting at offset 0.
          dst.transferFrom(src, 0, src.size());
          src.close();
          dst.close();
        }

        // The success toast and the true result also happen when the source file does not exist
        // and nothing was copied.
        Toast.makeText(context, "El fichero de configuración se ha guardado correctamente en " + backupDB.getAbsolutePath(), Toast.LENGTH_LONG).show();

        backup = true;

      } else {
        Toast.makeText(context, "No se ha podido crear/acceder a la carpeta " + sdFolder.getAbsolutePath(), Toast.LENGTH_LONG).show();
      }

    } catch (Exception e) {
      Toast.makeText(context, "Ha habido un error exportando el fichero de configuración : " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    return backup;

  }

    //********************************************************
    //Impresión
    public static ImpresionBixolon ImpresionBixolon = null;

	/**
	 * Connects the configured Bluetooth or built-in printer when allowed. The checks run in order:
	 * no adapter, adapter off, MAC prefix lists, then the built-in printer, which is checked on
	 * its own after the Bluetooth branch.
	 */
	public static void conectarImpresora(Activity activity)
	{
	    try
        {
            // Without database preferences there is no printer configuration to read.
            if(null== bdPrefs)return;

            if (bIntentarConectarBTPrinter)
            {
                String keyImpresionMovil=context.getResources().getString(R.string.key_impresora_movil);
                String keyImpresora=context.getResources().getString(R.string.key_impresora_bluetooth);
                String keyImpresoraIntegrada=context.getResources().getString(R.string.key_impresora_integrada);
                String mPrintMAC = bdPrefs.getString(keyImpresora,"");
                boolean bHayImpresoraMovil=bdPrefs.getBoolean(keyImpresionMovil,false);

                // An empty MAC or "0" means no Bluetooth printer is chosen.
                if (bHayImpresoraMovil&&(!mPrintMAC.equals("")&&!mPrintMAC.equals("0")))
                {
                    // The permission check runs before any adapter use.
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
                        if (bMostrarMensajeBTPrinter)
                        {
                            bMostrarMensajeBTPrinter = false;
                            mostrarToastDesdeThread("El adaptador Bluetooth está desactivado. Intentando activarlo.");

                            try
                            {
                                // Only tried together with the first warning, since both depend on
                                // bMostrarMensajeBTPrinter.
                                mBluetoothAdapter.enable();

                            }
                            catch (Exception e)
                            {
                            }
                        }

                    }
                    else if (mPrintMAC.startsWith(MAC_BIXOLON_1)||mPrintMAC.startsWith(MAC_BIXOLON_2)||mPrintMAC.startsWith(MAC_BIXOLON_3)||mPrintMAC.startsWith(MAC_BIXOLON_4)||mPrintMAC.startsWith(MAC_BIXOLON_5))
                    {
                        // Matching the first prefix list uses one driver; the object is created
                        // once and reused.
                        if (null == ImpresionBixolon_2 )
                        {
                            ImpresionBixolon_2 = new ImpresionBixolon();
                        }
                        if(!ImpresionBixolon_2.conectado)
                        {
                            ImpresionBixolon_2.conectar();
                        }
                    }
                    else if (mPrintMAC.startsWith(MAC_RONGTA)||mPrintMAC.startsWith(MAC_NETUM)||bHayImpresoraMovil)
                    {
                        // The outer condition already requires bHayImpresoraMovil, so this branch
                        // takes every MAC not matched by the first list, not only the two prefixes
                        // named.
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
                // Checked independently of the mobile printer, so both kinds can be connected in
                // one call.
                boolean bHayImpresoraIntegrada=bdPrefs.getBoolean(keyImpresoraIntegrada,false);
                if (bHayImpresoraIntegrada)
                {
                    // The device checks run in order, so only the first matching built-in printer
                    // type is connected.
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
	public static boolean hayImpresoraSunmi()
    {
        // True only when MARCA, upper-cased, equals a fixed brand and MODELO contains one of three
        // model markers.
        boolean bEsSunmi=false;
        if((MARCA.toUpperCase().equals("SUNMI")) &&(MODELO.toUpperCase().contains("V1")||MODELO.toUpperCase().contains("V2")||MODELO.toUpperCase().contains("T2MINI_S")))
        {
            bEsSunmi=true;
        }
        return bEsSunmi;
    }

    public static boolean hayImpresoraRockchip()
    {
        // True only for one fixed brand together with one model marker, compared upper-cased.
        boolean bEsRockchip=false;
        if((MARCA.toUpperCase().equals("ROCKCHIP")) &&  (MODELO.toUpperCase().contains("RK3288")))
        {
            bEsRockchip=true;
        }
        return bEsRockchip;
    }

    /**
     * Creates a new robot object on every call while the robot is enabled and the chosen model
     * matches; it is replaced, never reused.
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
                // The chosen model is compared with a resource string, so the stored value must
                // equal that string exactly.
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

    public static boolean hayInternet()
    {
        // hayInternet and hayRed apply the same test to the active network, so both report true
        // while any network is connected or connecting.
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

	/**
	 * Loads the display flags, lock time, orientation, sizes and theme from the preference file
	 * named by OrderLan.bd, which must already be set. Order matters: initSizePrefs must run
	 * before the first-run seeding because it computes mTextDefSize.
	 */
	public static void initBDPrefs(String bd)
	{
        try
        {
            //Cargo los valores de las prefs
            bdPrefs = context.getSharedPreferences(OrderLan.bd, MODE_PRIVATE);

            //Mostrar imagenes
            String keyImagenes=context.getResources().getString(R.string.key_mostrar_imagenes);
            // Every flag has a default for a missing key; only bMostrarMenusIconos defaults to
            // true.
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
                // The lock time is stored as text; a missing or unparsable value leaves 0, which
                // disables the lock.
                iSegundosBloqueo= Integer.parseInt(bdPrefs.getString(keySegsBloqueo,"0"));
            }
            catch (Exception e){}

            String keyBloqueoPantalla=context.getResources().getString(R.string.key_bloqueo_pantalla);
            bBloqueoPantalla= bdPrefs.getBoolean(keyBloqueoPantalla,false);


            //obtenemos el valor de modoApaisado
            ORDERLAN_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;

            // Portrait unless landscape mode is on; the bar painters read the result.
            String keyModoApaisado=context.getResources().getString(R.string.key_modo_apaisado);
            boolean bModoApaisado=bdPrefs.getBoolean(keyModoApaisado,false);
            if(bModoApaisado)
            {
                ORDERLAN_ORIENTATION = Configuration.ORIENTATION_LANDSCAPE;
            }

            initSizePrefs();

            //Si es la primera ejecución, valores por defecto
            if(bPrimeraEjecucion)
            {
                //Ponemos por defecto el tamaño de texto calculado según la pantalla
                SharedPreferences.Editor edit=bdPrefs.edit();
                // Seeds every text-size preference with the screen-based slider value, overwriting
                // what was stored.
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
                bPrimeraEjecucion=false;
            }

            try
            {
                //Gestión del Theme
                String keyTema=context.getResources().getString(R.string.key_tema_iconos);
                // Defaults to "flat", which uses OrderLan_V2; only "clasico" (any case) switches
                // to the older style.
                String sTema= bdPrefs.getString(keyTema,"flat");

                //Por defecto todos son flat
                context.setTheme(R.style.OrderLan_V2);
                iResThemeId=R.style.OrderLan_V2;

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

            // Fallback values in case the preference read below throws.
            tamanoLabelLocalizadores=getSizeText((float)mTextDefSize);
            porcentajeLabelLocalizadores=1f;
            try
            {
                String keyTxt=context.getResources().getString(R.string.key_tamano_texto_etiquetas_localizadores);
                tamanoLabelLocalizadores=getSizeText(bdPrefs.getFloat(keyTxt, TAMANO_TEXTO_DEFECTO));
                // The stored slider fraction plus 1, so 0.4 becomes 1.4.
                porcentajeLabelLocalizadores=bdPrefs.getFloat(keyTxt, TAMANO_TEXTO_DEFECTO)+1f;
            }
            catch(Exception e){}
        }
        catch (Exception e)
        {
            Log.e("OrderLan", "Error en OrderLan::InitBDPrefs", e);
        }
	}

    /**
     * Measures the display and picks a default text slider position from its width in scaled dp.
     */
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
                // getRealSize is called by reflection so the code still runs where it is missing;
                // on failure the size from getMetrics, which can leave out system bars, is kept.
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
            // Diagonal in inches from pixels and dpi: 1080x1920 at 400 dpi gives sqrt(2.7² + 4.8²)
            // ≈ 5.5.
            double y = Math.pow(alto/display.ydpi, 2);
            mScreenInches = Math.sqrt(x + y);

            mScreenWidthPixels=ancho;
            mScreenHeightPixels=alto;

            // Width in scaled dp: 1080 pixels at density 3 gives 360, so the first band (0.3);
            // 1200 at 2 gives 600, so 0.4; anything wider gives 0.5. It uses the current width,
            // which changes with rotation.
            float sw=(float)ancho/display.scaledDensity;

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
        // Reads the screen state at call time; the value is not cached.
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
		// Needs a vendor to be set, or it throws NullPointerException.
		return Vendedor.getLogin();
	}
	
	public static String getLoginDevice()
	{
		// Login and device id joined by "||", for example "ana||abc123".
		return Vendedor.getLogin()+"||"+DEVICE_ID;
	}
	
	public static TJSONObject getJSONLoginDevice()
	{
		// Minimal login payload of database id, login and device id; needs both Conexion and
		// Vendedor to be set.
		TJSONObject JSONDatos=new TJSONObject();
		JSONDatos.addPairs("FIELD_BD",Conexion.getIdBD());
		JSONDatos.addPairs("FIELD_LOGIN",Vendedor.getLogin());
		JSONDatos.addPairs("id",DEVICE_ID);
		return JSONDatos;
	}
	
	public static TJSONObject getJSONLoginDeviceCompleto()
	{
		// The fingerprint is loaded from the app-wide systemPrefs, not from the database
		// preferences.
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
        // The alias defaults to the device id, and one that is blank after trimming also falls
        // back to it.
        String sAlias= systemPrefs.getString(keyAlias,DEVICE_ID).trim();
        //El alias se considera nulo si queda en blanco
        if(sAlias.isEmpty())sAlias=DEVICE_ID;
		JSONDatos.addPairs("alias", sAlias);        
		
		//Actualiza la IP
		try{IP= UtilsClasses.getIpAddress(context);}catch(Exception e){}
		// Sends the last known IP; if refreshing it throws, the previous value (possibly null) is
		// sent.
		JSONDatos.addPairs("ip",IP);
		JSONDatos.addPairs("appver",version);
		
		return JSONDatos;
	}
	
	/**
	 * Returns the JSON of the current ticket, creating a ticket from the open Turno when there is
	 * none. On any exception it returns JSONTicketVacio.
	 */
	public static TJSONObject getJSONTicketActual()
	{
        TJSONObject JSONTicketActual = JSONTicketVacio;
        try
        {
            if(null!=Ticket)
            {
                JSONTicketActual= Ticket.ticketToJSONObject();
            }
            else
            {
                // This branch runs when Ticket is null and fills a new one from the current Turno
                // and DEVICE_ID.
                Ticket = new TTicket();
                // Ticket has already been assigned at this point, so if copying from Turno throws
                // (for example a null Turno or vendor), Ticket stays set to a partly filled
                // object.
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
	 * Deep copy by a Java serialization round trip; every object in the graph must be
	 * Serializable, otherwise the copy fails and null is returned.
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
	
	private boolean deviceIsInCradle() 
    {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC charging counts, so USB or wireless charging return false.
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        return (acCharge);
    }
	
	/**
	 * Long-duration shorthand for the overload below.
	 */
	public static void mostrarToastDesdeThread(final String msg)
	{
		mostrarToastDesdeThread(msg,Toast.LENGTH_LONG);
	}
	
	public static void mostrarToastDesdeThread(final String msg, final int iTime)
	{
		// Posting through the shared handler lets worker threads show toasts; a null message posts
		// nothing visible.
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
	 * Appends one line per non-loopback IPv4 address to log_debug.txt in pathDebug, in the form
	 * "timestamp||method||interface||address"; any failure is only logged as a warning.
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

			// Makes only the last folder level; mkdir does not create missing parents.
			if(!folderDebug.exists()){folderDebug.mkdir();}

		    String filenameDebug=sep+"log_debug.txt";

		    File logDebugFile = new File(folderDebug,filenameDebug);
		    String sIntf="";
	    	String address;
		    // One call can write several lines, one for each IPv4 address on each interface, each
		    // with the same timestamp.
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
							// The file is opened in append mode and closed for every line.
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
		// With no view, a fresh detached View stands in, and its window token is null.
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
			// Clearing the focus as well keeps the focused field from reopening the keyboard.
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
		// Switches the activity to adjust-pan first, so the layout pans instead of resizing when
		// the keyboard shows.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		try
		{
			if(activity!=null)
			{
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			
			if(null!=imm)
			{
				if(null!=view)
				{
					imm.showSoftInputFromInputMethod(view.getWindowToken(), InputMethodManager.SHOW_FORCED);
				}
				else
				{
					// With no view given, the activity's focused view supplies the token; if
					// nothing has focus, no request is made.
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
		// Always posts to the main looper, so callers may be on any thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{@Override
            public void run()
			 {
                 OrderLan.sendNotification(ID,msg1,msg2,ico,timeoutSecs);
             }
		});
    }





    /**
     * Shows the notification for this ID with one icon in both sizes; when iSegundos is above 0, a
     * Timer thread cancels it after that many seconds (5 means 5000 ms).
     */
    private static void sendNotification(final int ID, String sTexto1, String sTexto2, int iIcono, int iSegundos){
        try {
            // The static Notificacion keeps only the most recent instance; each show or cancel
            // fetches its own by ID.
            Notificacion = TNotification.getInstance(ID);
            Notificacion.setContentTexto(sTexto1);
            Notificacion.setBigTextoLinea2(sTexto2);
            Notificacion.setAutoCancel(true);
            Notificacion.setProgressIndeterminate(false);
            Notificacion.setSmallIcon(iIcono);
            Notificacion.setLargeIcon(iIcono);

            // Mostramos la notificación
            Notificacion.showNotification();
            if(iSegundos>0) {
                // Each timed call creates its own Timer thread, which stays alive after the task
                // has run.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        cancelNotification(ID);
                    }
                }, iSegundos*1000);
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error en OrderLan::SendNotification", e);
        }
    }





    private static void cancelNotification(int ID){
        try {
            // Looks the notification up by ID again instead of using the shared field, so a later
            // notification with another ID does not get in the way.
            Notificacion =TNotification.getInstance(ID);
            Notificacion.cancelNotification();
        }catch (Exception e){
            Log.e("OrderLan", "Error en OrderLan::cancelNotification", e);
        }
    }





	/**
	 * Opens the employee screen for result with REQUEST_CODE_SELECCION_EMPLEADO; the
	 * bPidiendoUsuario guard makes repeated calls do nothing until that flag is cleared.
	 */
	public static void seleccionarEmpleado(final Activity mActivity) {
		try {
			if(!bPidiendoUsuario){
                bPidiendoUsuario=true;
				//SHOW SELECCIONAR EMPLEADO
				Intent i = new Intent(mActivity, Empleados.class);
				ActivityCompat.startActivityForResult(mActivity, i, REQUEST_CODE_SELECCION_EMPLEADO, null);
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en OrderLan:seleccionarEmpleado", e);
		}
	}




	/**
	 * Restarts the inactivity countdown and stores the activity as the current one. A null
	 * activity cancels any timer. When the lock is off (0 seconds) or the employee screen is
	 * already requested, an existing timer is left running untouched.
	 */
	public static void resetBloqueoUsuario(final Activity mActivity){
		try {
			setCurrentActivity(mActivity);

			if(mActivity==null && timerBloqueo!=null) {
				timerBloqueo.cancel();
			}else if(iSegundosBloqueo > 0 && !bPidiendoUsuario){
				if(timerBloqueo!=null)
					timerBloqueo.cancel();

				// Counts iSegundosBloqueo * 1000 milliseconds with one-second ticks that do
				// nothing; 30 seconds gives 30000 ms, and only onFinish acts.
				timerBloqueo= new CountDownTimer((iSegundosBloqueo*1000), 1000) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						// Uses the activity passed when the timer started, even if another
						// activity is current by then.
						seleccionarEmpleado(mActivity);
					}

				}.start();
            }
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::resetBloqueoUsuario", e);
		}
	}




	/**
	 * Returns the last activity stored by setCurrentActivity or resetBloqueoUsuario; it can be
	 * null.
	 */
	public static Activity getCurrentActivity(){
    	return mCurrentActivity;
    }




	public static void setCurrentActivity(Activity mCurrentActivity){
    	OrderLan.mCurrentActivity = mCurrentActivity;
    }




	/**
	 * Instance accessors for the static VersionServicio, so every caller sees the same value.
	 */
	public TVersion getVersionServicio(){
		return VersionServicio;
	}




	public void setVersionServicio(TVersion VersionAux){
		VersionServicio = new TVersion();
		VersionServicio=VersionAux;
	}





    /***********************************************************************************************
     * Método RestaurarUserPrefs(String)
     * Entrada: String sXMLPrefs : XML que contiene las SharedPreferences a cargar
     **********************************************************************************************/
    public static boolean RestaurarUserPrefs(String sXMLPrefs){
        // Rebuilds the current database's preferences from an XML string in the shared_prefs
        // layout: child elements named string, boolean, int, float or long, each with a name
        // attribute; other element names are ignored. Keys missing from the XML keep their values,
        // since nothing is cleared first.
        try {
            if (bd == null || bd.isEmpty()) {
                mostrarToastDesdeThread("Debes conectarte a una base de datos para restaurar su " +
                        "configuración.");
            } else {
                // The preference file is chosen by bd, so the XML lands in whichever database is
                // active now.
                SharedPreferences userSettings = context.getSharedPreferences(bd, 0);
                //get the editor
                SharedPreferences.Editor editor = userSettings.edit();

                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                // Rechazar DOCTYPE (entidades externas) si el parser lo permite
                try {
                    docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(sXMLPrefs));
                Document doc = docBuilder.parse(is);

                Element listPreferences = doc.getDocumentElement();
                // recorrer sus elementos (preferencias)
                for (Node node = listPreferences.getFirstChild(); node != null; node = node.getNextSibling())
                {
                    // Procesar elemento que esté en un nodo de tipo Elemento
                    if (node.getNodeType() == Element.ELEMENT_NODE){
                        Element elmPreference = (Element) node;
                        String sTipo = elmPreference.getNodeName();
                        // A child without a name attribute throws NullPointerException, and a
                        // malformed number throws NumberFormatException; neither is among the
                        // caught types, so both reach the caller.
                        String sNombrePreferencia = elmPreference.getAttributes().getNamedItem("name").getNodeValue();

                        if (sTipo.equals("string")) {
                            // string entries take their value from the element text, while the
                            // other types read the value attribute.
                            String sValor = elmPreference.getTextContent();
                            editor.putString(sNombrePreferencia, sValor);

                        } else if (sTipo.equals("boolean")) {
                            // Only the exact text "true" counts as true; anything else stores
                            // false.
                            Boolean bValor = elmPreference.getAttributes().getNamedItem("value").getNodeValue().equals("true");
                            editor.putBoolean(sNombrePreferencia, bValor);

                        } else if (sTipo.equals("int")) {
                            String sValor = elmPreference.getAttributes().getNamedItem("value").getNodeValue();
                            editor.putInt(sNombrePreferencia, Integer.valueOf(sValor));
                        } else if (sTipo.equals("float")) {
                            String sValor = elmPreference.getAttributes().getNamedItem("value").getNodeValue();
                            editor.putFloat(sNombrePreferencia, Float.valueOf(sValor));
                        } else if (sTipo.equals("long")) {
                            String sValor = elmPreference.getAttributes().getNamedItem("value").getNodeValue();
                            editor.putLong(sNombrePreferencia, Long.valueOf(sValor));
                        }
                    }
                }
                // The success toast is posted before commit runs, but it shows only once the
                // handler runs it.
                mostrarToastDesdeThread("Configuración restaurada correctamente.");
                editor.commit();
                return true;
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Log.e("OrderLan", e1.getMessage());
        } catch (ParserConfigurationException e2) {
            e2.printStackTrace();
            Log.e("OrderLan", e2.getMessage());
        } catch (SAXException e3) {
            e3.printStackTrace();
            Log.e("OrderLan", e3.getMessage());
        } catch (IOException e4) {
            e4.printStackTrace();
            Log.e("OrderLan", e4.getMessage());
        }
        return false;
    }





    /***********************************************************************************************
     * Método crearListaAlergenos()
     **********************************************************************************************/
    private static void crearListaAlergenos() {
        // Fixed list of fourteen allergens with code, name and icon, in code order; cleared first,
        // so calling it again rebuilds rather than appends.
        try {
            ListaAlergenos.clear();

            ListaAlergenos.add(new TAlergeno("AG0001", "Gluten", R.drawable.alergeno_0001_gluten));
            ListaAlergenos.add(new TAlergeno("AG0002", "Crustáceos", R.drawable.alergeno_0002_crustaceos));
            ListaAlergenos.add(new TAlergeno("AG0003", "Huevos", R.drawable.alergeno_0003_huevos));
            ListaAlergenos.add(new TAlergeno("AG0004", "Pescado", R.drawable.alergeno_0004_pescado));
            ListaAlergenos.add(new TAlergeno("AG0005", "Cacahuetes", R.drawable.alergeno_0005_cacahuetes));
            ListaAlergenos.add(new TAlergeno("AG0006", "Soja", R.drawable.alergeno_0006_soja));
            ListaAlergenos.add(new TAlergeno("AG0007", "Lácteos", R.drawable.alergeno_0007_lacteos));
            ListaAlergenos.add(new TAlergeno("AG0008", "Frutos de cáscara", R.drawable.alergeno_0008_frutos_de_cascara));
            ListaAlergenos.add(new TAlergeno("AG0009", "Apio", R.drawable.alergeno_0009_apio));
            ListaAlergenos.add(new TAlergeno("AG0010", "Mostaza", R.drawable.alergeno_0010_mostaza));
            ListaAlergenos.add(new TAlergeno("AG0011", "Sésamo", R.drawable.alergeno_0011_sesamo));
            ListaAlergenos.add(new TAlergeno("AG0012", "Sulfitos", R.drawable.alergeno_0012_sulfitos));
            ListaAlergenos.add(new TAlergeno("AG0013", "Altramuces", R.drawable.alergeno_0013_altramuces));
            ListaAlergenos.add(new TAlergeno("AG0014", "Moluscos", R.drawable.alergeno_0014_moluscos));


        }catch (Exception e){
            Log.e("OrderLan", "Error en OrderLan::crearListaAlergenos", e);
        }
    }


    /**
     * Saves a print format sent as "name|content" into pathFormatos. Only the first '|' separates
     * the two, so the content may contain more '|'. A string with no '|' throws
     * StringIndexOutOfBoundsException before the try and reaches the caller.
     */
    public static boolean guardarFormato(String sFormato){
        // Formato: "nombre|contenido"
        String sNombre=sFormato.substring(0,sFormato.indexOf("|"));
        String sContenido=sFormato.substring(sFormato.indexOf("|")+1,sFormato.length());
        String sRutaCompleta=pathFormatos.getPath() + File.separator + sNombre;

        try{
            File archivo = new File(sRutaCompleta);
            String sRutaBase = pathFormatos.getCanonicalPath();
            // The canonical path must stay inside the formats folder, so "ticket.fmt|..." is
            // written but "../x|..." is refused with false.
            if (!archivo.getCanonicalPath().startsWith(sRutaBase + File.separator)) {
                Log.e("OrderLan", "Error OrderLan::guardarFormato nombre de fichero no válido: " + sNombre);
                return false;
            }

            // FileWriter replaces any existing file of that name and writes with the platform
            // default encoding; try-with-resources closes the writer even on error.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(archivo))) {
                bw.write(sContenido);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("OrderLan", "Error OrderLan::GuardarFormato escribiendo fichero", e);
                return false;
            }
            return true;
        }catch(Exception e){
            Log.e("OrderLan", "Error OrderLan::guardarFormato", e);
        }
        return false;
    }
}
