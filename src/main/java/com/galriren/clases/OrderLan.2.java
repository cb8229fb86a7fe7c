package com.galriren.clases;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.multidex.MultiDexApplication;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;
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

/**
 * Application class: static configuration, request codes, constants and
 * runtime state shared across the app.
 */
public class OrderLan extends MultiDexApplication {
    public static final String TAGLOG = "OrderLan";

    public static final String licsFolder = "licences";
    public static final String licsFile = "orderlan.lic";
    public static final String apkFolder = "APK";
    public static final String apkFile = "OrderLan.apk";
    public static final String apkFileBeta = "OrderLan_beta.apk";
    public static final int TAG_VALOR_COMBI = 1;
    public static final int TAG_PROP_COMBI = 2;

    /**
     * TIPO_TICKET is 0, the default of an unassigned int, so a type field that was never set reads
     * as a plain ticket rather than as a draft or an invoice.
     */
    public static final int TIPO_TICKET_BORRADOR = 1;
    public static final int TIPO_TICKET = 0;
    public static final int TIPO_FACTURA = 2;

    /**
     * TIPO_ST_TICKET and TIPO_FECHA_TICKET both hold "T", so a code letter only has meaning
     * together with the kind of value it is compared against.
     */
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
    /**
     * If this separator is passed to String.split, it must be escaped as "\\|" or wrapped in
     * Pattern.quote. A bare "|" is regex alternation of two empty patterns and splits between
     * every character.
     */
    public static final String SEP_REGISTRO = "|";

    public static int iResThemeId;

    //Propiedades tamaño texto
    public static int RADIO_ESQUINA_BOTONES;
    public static int RADIO_ESQUINA_BOTONES_DEF;
    public static int RADIO_ESQUINA_BOTONES_PEQUENOS;
    public static float TAMANO_BOTONERA_GRUPOS_DEFECTO;
    public static float TIEMPO_REFRESCO_TICKETS_APARCADOS_DEFECTO;
    public static float TAMANO_INDICADORES_LOCALIZADORES_DEFECTO;
    public static float SEG_REFRESCO_TICKETS_APARCADOS_DEFECTO;
    public static float TAMANO_PANEL_COMANDA_DEFECTO;
    public static float TAMANO_TEXTO_DEFECTO;
    public static float TAMANO_TEXTO_BOTONES_DEFECTO;
    public static float TAMANO_TEXTO_COMENTARIOS_DEFECTO;
    public static float TAMANO_TEXTO_TOTALES_DEFECTO;
    public static float TAMANO_TEXTO_COBRO_DEFECTO;
    public static float tamanoLabelLocalizadores;
    public static float porcentajeLabelLocalizadores;

    public static int
            PADDING_BOTON_BASE_TOP, PADDING_BOTON_GRUPO_TOP, PADDING_BOTON_GRUPO_BOTTOM, PADDING_BOTON_GRUPO_LEFT, PADDING_BOTON_GRUPO_RIGHT,
            PADDING_BOTON_SALONES_TOP, PADDING_BOTON_SALONES_BOTTOM, PADDING_BOTON_SALONES_LEFT, PADDING_BOTON_SALONES_RIGHT;

    public static final int BOTONERA_BOTON_VACIO = R.drawable.ic_empty_light;

    private static boolean bMostrarEtiquetasBotones;
    public static boolean bOcultarTextoSiImagen;
    public static boolean bMostrarImagenes;
    public static boolean bMostrarMenusIconos;

    public static final int iNOMBRE_COMERCIAL = 1;
    public static final int iNOMBRE_FISCAL = 2;

    public static final String PASS_ADMIN_1 = "ADMIN_PASSWORD_1_PLACEHOLDER";
    public static final String PASS_ADMIN_2 = "ADMIN_PASSWORD_2_PLACEHOLDER";

    /**
     * SimpleDateFormat is not synchronized. These shared instances must be assigned before first
     * use and used from one thread at a time, or formatting and parsing can give corrupted
     * results.
     */
    public static SimpleDateFormat dateFormat;
    public static SimpleDateFormat SQLiteSimpleDateFormat;
    public static SimpleDateFormat SQLiteDateFormat;
    public static SimpleDateFormat dateNameFormat;
    public static SimpleDateFormat datetimeFormat;

    public static int mScreenHeightPixels;
    public static int mScreenWidthPixels;
    public static double mTextDefSize;
    public static double mScreenInches;

    /**
     * DecimalFormat is not synchronized either. The same one-thread-at-a-time rule applies to
     * every shared format below, including doble3dec.
     */
    public static DecimalFormat doble0dec;
    public static DecimalFormat doble1dec;
    public static DecimalFormat doble2dec;
    public static DecimalFormat doble4dec;
    public static DecimalFormat moneda;
    public static DecimalFormat porcentaje;

    public static DecimalFormat decimalformat;

    public static double cuatroDecimales;

    public static File pathConfig;
    public static File pathBackups;
    public static File pathImages;
    public static File pathDebug;
    public static File pathFormatos;

    public static String bd;
    public static DSRESTConnection conn;
    public static DSProxy.TOrderLanServerMethods ServerMethods;
    public static SharedPreferences bdPrefs;
    public static SharedPreferences systemPrefs;
    public static SQLiteDatabase database;

    public static final String urlServer = "http://www.updates.example/actualizaciones/OrderLan";

    /**
     * Each value equals its constant's name, which keeps the message keys unique and readable in
     * the data sent.
     */
    public static final String UDP_BROADCAST = "UDP_BROADCAST";
    public static final String UDP_AUTOCONFIG = "UDP_AUTOCONFIG";
    public static final String UDP_RELOAD_TICKETS = "UDP_RELOAD_TICKETS";
    public static final String UDP_RELOAD_COMANDAS = "UDP_RELOAD_COMANDAS";
    public static final String UDP_REPAINT_BELLABOT = "UDP_REPAINT_BELLABOT";

    public static boolean mIsInCradle = false;

    public static int VERSION_DB = 57;

    public static Resources resources;

    public static int seg_espera_conectar = 30;
    public static int max_seg_espera = 45;

    public static String versionServicioMinima = "9.2.2";
    public static String versionBDMinima = "9.2.0";

    public static boolean DEBUG = false;

    public static int ORDERLAN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static int SCREEN_ORIENTATION = 2;

    public static boolean bPrimeraEjecucion = false;
    public static boolean BDReseteada = false;

    public static String version;
    public static String packageName;

    /**
     * This is created during class initialization. The no-argument Handler binds to the Looper of
     * the thread that initializes the class and throws if that thread has none. The first access
     * must therefore come from the main thread or another Looper thread, and posted work runs
     * there.
     */
    public static Handler handler = new Handler();

    public static Context context;

    public static BeepManager beepManager;

    /**
     * A returned result is told apart only by its code, so every value in this block must stay
     * unique. The list is not in numeric order: 34 sits among 25 and 26, 123 sits among 93 and 94,
     * and the 58–62 and 70–78 runs are shuffled. Check the whole block before choosing a new
     * value.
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

    /**
     * These sync modes run from 0 to 9. Each "then park" variant is its base value plus one:
     * ENVIAR_COMANDA 2 → 3, IMPRIMIR_CUENTA 4 → 5, IMPRIMIR_ORDEN 7 → 8. Keep every value distinct
     * when adding a mode.
     */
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

    /**
     * These are bit flags. Each is a distinct power of two, so rights combine with | and are
     * tested with &. For example, PERMISO_BORRAR | PERMISO_GUARDAR = 5, and 5 & PERMISO_MODIFICAR
     * = 0. A new right must take the next power of two, 16.
     */
    public static final int PERMISO_BORRAR = 1;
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
     * Each of these fields has the same name as its type. In Java a variable name hides a type
     * name wherever both are in scope, as inside this class. There, ImpresionBTStd.x,
     * ImpresionSunmi.x and ImpresionRockchip.x refer to the field, so a static member of the class
     * itself needs its fully qualified name.
     */
    public static ImpresionBTStd ImpresionBTStd = null;
    public static ImpresionSunmi ImpresionSunmi = null;
    public static ImpresionRockchip ImpresionRockchip = null;

    /**
     * These are three-octet prefixes in the colon-separated, uppercase form that
     * BluetoothDevice.getAddress() returns. A prefix match against that string needs the same case
     * and separators.
     */
    public static String MAC_BIXOLON_1 = "74:F0:7D";
    public static String MAC_BIXOLON_2 = "00:19:01";
    public static String MAC_BIXOLON_3 = "00:15:94";
    public static String MAC_BIXOLON_4 = "78:59:5E";
    public static String MAC_BIXOLON_5 = "40:19:20";

    public static String MAC_RONGTA = "DC:0D:30";
    public static String MAC_NETUM = "5A:4A:19";

    public static BluetoothAdapter mBluetoothAdapter = null;

    private static boolean bMostrarMensajeBTPrinter = true;
    public static boolean bIntentarConectarBTPrinter = true;
    public static boolean bAvisoStockMinimo;
    public static boolean bBloqueoPantalla;
    public static boolean bMostrarConsejos;

    public static boolean VOLVER_A_GRUPO_FAVORITO;
    public static boolean VOLVER_A_GRUPO_TRAS_DESGLOSE;

    public static TJSONObject ULTIMO_TICKET = null;
    public static TJSONObject ULTIMO_TICKET_RESTO = null;

    public static DecimalFormat doble3dec;

    public static TTurno Turno;
    public static TVendedor Vendedor;
    public static TTicket Ticket;
    public static TBellaBot mBellaBot = null;
    public static TVersion VersionServicio;

    private static CountDownTimer timerBloqueo;
    public static int iSegundosBloqueo;

    public static boolean bRobotActivado = false;

    public static int intentosAbrirSesion = 0;

    /**
     * This is an ARGB literal. The leading 0xFF is full alpha, so the border is drawn opaque.
     */
    private static int COLOR_BORDE_BOTON = 0xFF767676;
    public static float MULTI_TEXTO_PEQ = 0.75f;
    /**
     * These fields record the arguments of the most recent action. Strings start empty and numeric
     * fields start at -1, while ULTIMA_ACCION starts at 0, the flags start false and the menu list
     * starts null. They keep those values until an action stores its own.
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
     * When these are resolved with obtainStyledAttributes, each TypedArray index equals the
     * position in this array. Append new attributes at the end rather than reordering. The array
     * is public and mutable, so any holder can change its contents.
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
}
