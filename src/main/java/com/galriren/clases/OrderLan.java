package com.galriren.clases;
import android.content.Intent;
import androidx.multidex.MultiDexApplication;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.notifications.TNotification;
import java.util.Date;

/**
 * The Application subclass that also holds app-wide constants and mutable static state. Static
 * fields here live as long as the process. Nothing in this class synchronizes them, so any code
 * that writes them from several threads must coordinate.
 */
public class OrderLan extends MultiDexApplication {

	public static final String AppName="ORDA";
	/**
	 * Null until assigned at run time. The same holds for Conexion, IP, IntentUDPListener,
	 * Notificacion, MARCA and MODELO below.
	 */
	public static String DEVICE_ID;
	
	 //REQUEST CODE PARA LAS ACTIVITIES
	public final static String KEY_REQUEST_CODE="KEY_REQUEST_CODE";
	
	//IDENTIFICADORES DE LOS ACTIVITIES QUE DEVUELVEN RESULTADOS
	public static final int KEY_COMPROBAR_DESCUENTO_CLIENTE_CABECERA_FIN=5;
	/**
	 * Result identifiers in this group run from 0 to 5, one value each. Keep a new one distinct
	 * from these, since a result is told apart only by this int. KEY_INICIAR_PETICIONES and
	 * KEY_OPCION are both 1.
	 */
	public static final int KEY_PEDIR_POSICION_COMENSAL_FIN=4;
	public static final int KEY_PEDIR_COMENTARIO_FIN=3;
	public static final int KEY_MOSTRAR_WARNINGS=0;
	public static final int KEY_MOSTRAR_WARNINGS_FIN=2;
	public static final int KEY_INICIAR_PETICIONES=1;
	
	//MODOS DE PETICION DE COMENTARIO Y POSICION
	public static final int KEY_COMENTARIO_PEDIR_AUTO=1;
	/**
	 * Comment modes and position modes reuse the same values 1 to 3. A mode value alone does not
	 * tell which of the two groups it came from.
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
	 * GUID actions run from 0 to 3, and ACCION_GUID_NULA is 0.
	 */
	public static final int ACCION_GUID_MANTENER_ORDERLAN=1;
	public static final int ACCION_GUID_MANTENER_APARCADO=2;
	public static final int ACCION_GUID_TIMEOUT_ERROR_PREVIO=3;
	
	//CLAVE DEL GRUPO DE ARTÍCULOS MÁS VENDIDOS
	public static final String KEY_GRUPO_MAS_VENDIDOS="##GRUPO_MAS_VENDIDOS##";
	
	//TIPO DE LOCALIZADORES
	public static final int LOCALIZADORES_IMAGENES=1;
	/**
	 * Locator display types run from 1 to 3.
	 */
	public static final int LOCALIZADORES_BOTONES=2;
	public static final int LOCALIZADORES_TEXTO=3;	
	
	//AYUDAS ONLINE
	public static final int AYUDA_DEFECTO=0;
	/**
	 * Help ids are 0, 1 and 3. No constant in this group has the value 2.
	 */
	public static final int AYUDA_LOCALIZADORES=1;
	public static final int AYUDA_TICKETS_APARCADOS=3;
	
	//ALTO Y ANCHO DE TODA LA PANTALLA
	public static int ALTO_PANTALLA=0;
	/**
	 * Both start at 0 and stay 0 until assigned. Anything that divides by them or sizes views from
	 * them gets 0 before that.
	 */
	public static int ANCHO_PANTALLA=0;
	
	//BOTONERA DOBLE
	public static boolean BOTONERA_DOBLE=false;
	
	//BROADCAST TYPES
	public static final String BROADCAST_IDENTIFICAR="MSG_IDENTIFICAR";
	public static final String BROADCAST_TEST="MSG_TEST";
	public static final String BROADCAST_DOWNLOAD_CONFIG="MSG_DOWNLOAD_CONFIG";
	/**
	 * The value is "MSG_UPDATE_CONFIG" even though the name says UPLOAD. Senders and receivers
	 * match on the value, so keep the value if the name is ever changed.
	 */
	public static final String BROADCAST_UPLOAD_CONFIG="MSG_UPDATE_CONFIG";
	public static final String BROADCAST_PRINT_FORMAT="MSG_PRINT_FORMAT";
	/**
	 * The trailing underscore is part of this value, unlike the other action strings.
	 */
	public static final String BROADCAST_MSG_BELLABOT="MSG_BELLABOT_";
	
	/**
	 * This group uses the "BM_" prefix while the group above uses "MSG_". An action string must
	 * match exactly to be received, so the prefix is part of the contract.
	 */
	public static final String BROADCAST_AUTOCONFIG="BM_AUTOCONFIG";
	public static final String BROADCAST_TICKET_CHANGE="BM_TICKETS_CHANGE";
	public static final String BROADCAST_COMANDAS_CHANGE="BM_COMANDAS_CHANGE";
	public static final String BROADCAST_TICKET_FORCE_RELOAD="BM_TICKETS_FORCE_RELOAD";
	
	//NOTIFICATION ID
	public static final int NOTIF_ID_BIXOLON_BT=100;
	/**
	 * Each notification id must stay unique. Android replaces an existing notification when a new
	 * one is posted with the same id, so two features sharing an id would overwrite each other.
	 */
	public static final int NOTIF_ID_STANDARD_BT=200;
	public static final int NOTIF_ID_ROCKCHIP_BT=500;
	public static final int NOTIF_ID_ROBOT=300;
	public static final int NOTIF_ID_TEST=400;
		
	public static TNotification Notificacion;
	/**
	 * Stays null until some other code assigns it. Readers must not assume it is set.
	 */
	public static TConexion Conexion;
	public static String IP;
	public static Intent IntentUDPListener;
	
	//BD
	public static OrderLanSQLiteHelper DBHelper;
	
	//CONSTANTES PARA CONFIGURACION TERMINAL
	public static final String FIELD_TERMINAL="id";
	/**
	 * These are stored or exchanged keys. Several are short ("id", "appver", "ip", "cont"), and
	 * the others equal their names. Changing a value means data written under the old key is no
	 * longer found.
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
	/**
	 * Holds only the key name under which a password is stored, not a password.
	 */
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
	
	public static String MARCA;
	public static String MODELO;
	public static boolean MODO_DESCONECTADO=false;
	
	/**
	 * An int among string keys. Its value 1 equals KEY_INICIAR_PETICIONES.
	 */
	public static final int KEY_OPCION=1;
	/**
	 * The default terminal profile is the string "0", not the int NULO.
	 */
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
	/**
	 * Bundle keys must match character for character between the code that puts a value and the
	 * code that reads it. Renaming a value breaks that lookup while both sides still compile.
	 */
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
	/**
	 * Fragment tags are matched by exact string, accents and spaces included. "Dialogo" and
	 * "Dialog" are two different tags.
	 */
	public static final String FRAG_BT_GRUPOS="Botonera Grupos";
	public static final String FRAG_DIALOG="Dialogo";
	public static final String FRAG_CAPTURE="FRAG_CAPTURE";
	public static final String FRAG_BT_EXTRAS="Botonera Extras";
	public static final String FRAG_BT_EXTRAS_GRUPOS="Botonera Grupos Extras";
	public static final String FRAG_BT_DESGLOSES="Botonera Desgloses";
	public static final String FRAG_BT_LOCALIZADORES="Botonera Localizadores";
	public static final String FRAG_BT_COMBINABLES="Botonera Artículos Combinables";
	public static final String FRAG_BT_CAMAREROS="Botonera Camareros";
	/**
	 * Differs from FRAG_DIALOG ("Dialogo") only by the final letter. Both are live tags.
	 */
	public static final String FRAG_BT_DIALOG="Dialog";
	public static final String FRAG_BT_EXTRAS_SELECCIONADOS="Botonera Extras Seleccionados";
	public static final String FRAG_BT_MENU_ARTICULOS="Botonera Artículos Menu";
	public static final String FRAG_BT_MENU_GRUPOS="Botonera Grupos Menu";
	public static final String FRAG_BT_DIALOG_PRECIO="Dialog Precio";
		
	//APP CONSTANTS
	public static final int INT_VACIO=-1;
	/**
	 * INT_VACIO (-1) and NULO (0) are two distinct markers. Do not treat them as interchangeable.
	 */
	public static final int NULO=0;
	
	//OPERACION
    public final static int INFO_ESTADO_COCINA=2;
    /**
     * Operation codes are 0, 1 and 2, with INFO_ESTADO_COCINA being 2.
     */
    public final static int COMPROBAR_DISPONIBILIDAD=0;
    public final static int GESTION_DISPONIBILIDAD_ANADIR=1;
    
		public static final String FIELD_OPERACION="FIELD_OPERACION";
		public static final String FIELD_OBJETO="FIELD_OBJETO";
		
	//REFERENCIAS
	public static final String BOTON_BUSCAR_APARCADO="ord_boton_buscar_aparcado";
	/**
	 * Button reference strings all start with "ord_boton_". They are matched as whole strings.
	 */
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
	/**
	 * All size, margin and padding values start at 0 and are assigned at run time.
	 */
	public static int BOTON_BASE_HEIGHT=0;
	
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
	 * Default preference strings start as null, not as empty strings. The float defaults below
	 * start at 0.0f.
	 */
	public static String FILAS_BOTONES_GRUPOS_HORIZONTAL_DEFECTO;
	
	public static String BOTONES_ARTICULOS_LINEA_DEFECTO;
	public static String BOTONES_GRUPOS_LINEA_DEFECTO;
		
	/**
	 * Float widths default to 0.0f until assigned.
	 */
	public static float ANCHO_BOTONES_SALONES_DEFECTO;
	public static float ANCHO_BOTONES_LOCALIZADORES_DEFECTO;
	public static float ANCHO_BOTONES_COMENTARIOS_DEFECTO;
	public static float ANCHO_BOTONES_MENU_DEFECTO;
	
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
	
	/**
	 * Name kinds are the strings "1" and "2", not ints.
	 */
	public static final String NOMBRE_COMERCIAL="1";
	public static final String NOMBRE_FISCAL="2";
		
	/**
	 * Decimal count starts at 0 until assigned.
	 */
	public static int NDECIMALES=0;

	/**
	 * Starts null, and FECHA_BLANCO below also starts null. Both are non-final, so other code may
	 * replace them.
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
	/**
	 * Each description text ends with a space. Keep that space if more text is appended after it.
	 */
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
	 * States are strings, not ints, so compare them with equals. String order does not follow
	 * their numeric order: "-1" sorts before "-2", and both sort before "0". Any ordering must
	 * parse the value first.
	 */
	public final static String MC_ESTP_INCIDENCIA="-1";
	public final static String MC_ESTP_ESPERA="0";
	public final static String MC_ESTP_PREPARACION="1";
	public final static String MC_ESTP_LISTO="2";
	public final static String MC_ESTP_FINALIZADO="3";
	public final static String MC_ESTP_SERVIDO="4";
	
    //ESTADOS DE LAS LINEAS
    public static final int LINEA_ESTADO_NO_SERVIDO=0;
    /**
     * Line states are ints 0 and 1, unlike the string states of kitchen orders above.
     */
    public static final int LINEA_ESTADO_SERVIDO=1;
    
    //LISTA ORDEN LOCALIZADORES
    public final static String ORDEN_COD_LOC="C";
    /**
     * Sort keys are single uppercase letters, so each must stay unique.
     */
    public final static String ORDEN_DESC_LOC="D";
    public final static String ORDEN_FECHA="F";
    public final static String ORDEN_IMPORTE="I";
}
