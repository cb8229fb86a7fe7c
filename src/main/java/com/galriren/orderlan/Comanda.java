package com.galriren.orderlan;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.galriren.adapters.LineaComandaAdapter;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TTicket;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.utils.CustomKeyboard;

import java.util.ArrayList;

/**
 * Activity that is also the callback target for the button, dialog and action interfaces it
 * implements, so those callbacks act on this instance's state.
 */
public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface{
	
	/**
	 * Static, so one list is shared by every Comanda instance and outlives any single activity. It
	 * starts null rather than empty, so readers must check for null before iterating.
	 */
	public static ArrayList<TTicket> ListaTicketsAparcados = null;

	private AsyncTask AsyncTaskRunning;

	public TTicket Ticket;

	public ArrayList<TArticulo> alArticulosMasVendidos;
	
	/**
	 * Fields without an initialiser, like this flag and the other boolean flags, start as false.
	 */
	private boolean bFlagLongPress;
	private boolean isContextMenuShowing = false;
	public boolean bHayGrupoMasVendidos;
	
	private EditText et_cantidad;
	
	public boolean bModoUltimoOrden;
	
	public LineaComandaAdapter lineasAdapter;
	public TLineaTicket lineaSeleccionada;
	
	public TLocalizador LocalizadorActual;
	
	public String nuevoLocalizador;

	public String LocalizadorPrevio_;
	public String articuloAnadirTrasComandaDefecto;

	private boolean bHacerComprobaciones;
	private boolean bEditarCantidadComandada;
	
	public String articuloBase_;
	
	public boolean bMostrarTodasOpcionesLinea = false;
	
	/**
	 * Has no access modifier, so it is visible to every class in this package, not just this
	 * activity.
	 */
	CustomKeyboard mCustomKeyboard;
	private InputMethodManager imm;

	public ContextMenu mContextMenu;

	public int iAccionGUID = 0;

	public boolean actualizando;
	
	private View viewLineaSelecconada;

	// Dragging
	private View.OnDragListener drag_comanda;
	
	/**
	 * Java initialises these permission flags to false, so any check made before they are assigned
	 * behaves as if the permission were denied.
	 */
	private boolean bPGuardarOrderLan;
	private boolean bPModificarBorrador;
	private boolean bPBorrarBorrador;
	private boolean bPGuardarBorrador;
	private boolean bPGuardarTicketsFacturas;
	private boolean bPModificarTicketsFacturas;
	private boolean bPBorrarTicketsFacturas;
	private boolean bPGuardarLineaTicket;
	private boolean bPModificarLineaTicket;
	private boolean bPBorrarLineaTicket;
	private boolean bPGuardarLineaComandada;
	private boolean bPModificarLineaComandada;
	private boolean bPBorrarLineaComandada;
	private boolean bPGuardarLineaAparcada;
	private boolean bPModificarLineaAparcada;
	private boolean bPBorrarLineaAparcada;
	private boolean bPermisoGuardarConfiguracion;
	private boolean bPermisoLineasNegativas;
	private boolean bPermisoLineaAnulada;
	private boolean bPermisoLineaInvitada;
	
	public LinearLayout llPanelBotones;

    
	/**
	 * Starts as an empty string rather than null, so it can be concatenated or measured without a
	 * null check.
	 */
	public String sWarningAnadirLineas="";
	
	// **************************************	
	// Cabecera layout
	// **************************************	
	private RelativeLayout layout_cabecera;
	private TextView tv_titulo_datos,tv_titulo_datos2;

	private LinearLayout layout_focus,
	ll_refresh_layout,ll_cliente_layout,ll_empleado_layout;

	private LinearLayout llPanelComanda;

	private ImageView iv_cliente_layout, iv_empleado_layout;


	// Cabecera
	private TextView  tv_tipo_localizador, tv_comensales,
	tv_localizador,htv_cliente_label, htv_cliente_nombre,htv_empleado_label, htv_empleado_nombre,
	tv_sig_orden,htv_total,htv_total_texto, tv_num_comanda, tv_ticket_ref, tv_ticket_ref_linea;

	private LinearLayout  ll_ticket_ref;
	
	private boolean bMostrarMensajeOrientacion;

	// Botoneras y articulos
	private LinearLayout layout_botones_articulos, layout_botones_grupos,
	layout_botones_simple,layout_botones_compuesta; 
	public LinearLayout botonera_principal;

	/**
	 * Both start empty rather than null, so comparing them with another group name is safe before
	 * any group is chosen.
	 */
	public String grupoActual_="",grupoFavorito_="";
	public boolean mostrarLocalizadoresDefecto=false;
	public boolean bSincronizado=false;
	
	private float ancho_botonera_grupo;
	
	//Aqui el alto d el apantalla
	 private float tamano_panel_comanda;
	//Aqui el alto de los contenedores (linear y list) de los artículos de la comanda (display=off suele ser el que da el alto de char pantalla)
	 private float tamano_panel_comanda_original;
	 /**
	  * Starts empty rather than null, for the same reason as the warning text above.
	  */
	 public String sComentario="";
	 private CheckBox cb_combinado_rapido;
	 private boolean bAvisoClienteContado=false;


	private ImageView ivMenosCantidad,ivMasCantidad;
	// Listener simple
	private AdapterView.OnItemClickListener comanda_itemclick;

	// Listener pulsación larga
	private AdapterView.OnItemLongClickListener comanda_itemlongclick;

	private ListView lv_lineas_comanda;
	private TextView hl_tv_cantidad, hl_tv_comanda_impresa, hl_tv_por_dto,
	hl_tv_articulo,hl_tv_pvp,hl_tv_uds_comandadas,hl_tv_ref;
	private TextView hl_tv_dto, hl_tv_num_linea, hl_tv_orden, hl_tv_posicion, hl_tv_total_linea;

	public ProgressBar pbLoading;
}
