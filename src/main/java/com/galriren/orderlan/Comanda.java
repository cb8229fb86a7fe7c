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
import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView.OnEditorActionListener;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.SincronizarComanda;
import com.galriren.clases.OrderLan;
import com.galriren.datasources.DSArticulo;
import org.json.JSONObject;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;
import com.galriren.datasources.DSLocalizador;
import android.os.Handler;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import com.galriren.datasources.DSExtras;
import com.galriren.dialogs.ContextMenuDialog;
import com.galriren.dialogs.EditTextDialog;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import com.galriren.clases.TArtMenu;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.ClienteDialog;
import com.galriren.fragments.BotoneraArticulosFrg;
import com.galriren.fragments.BotoneraCombinablesFrg;
import com.galriren.fragments.BotoneraDesglosesFrg;
import com.galriren.fragments.BotoneraGruposFrg;
import com.galriren.actions.ActualizarDisponibilidad;
import com.galriren.actions.AnadirLinea;
import com.galriren.actions.AnadirLineaCombinado;
import com.galriren.actions.AnadirLineaDesglose;
import com.galriren.actions.AnadirLineaMenu;
import com.galriren.actions.AnularTicketAparcado;
import com.galriren.actions.ImprimirCuenta;
import com.galriren.clases.TClienteLigero;
import com.galriren.datasources.DSCliente;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.impresion.ImpresionSunmi;
import com.galriren.actions.AnadirLogMenuLan;
import com.galriren.clases.TExtra;
import android.app.Fragment;
import android.app.FragmentTransaction;
import com.galriren.clases.TGrupo;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSGrupo;
import com.galriren.dialogs.ComentarioDialog;
import com.galriren.dialogs.PosicionComensalDialog;
import com.galriren.impresion.GestionFormatos;
import com.galriren.datasources.DSPropiedad;
import com.galriren.dialogs.EnviarOrdenDialog;
import com.galriren.utils.PairIntBool;
import java.util.Date;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import com.galriren.actions.AparcarTicket;
import com.galriren.actions.GuardarCopiaComanda;
import java.util.Iterator;
import java.util.ListIterator;
import com.galriren.actions.CambiarLocalizadorTicketAparcado;
import com.galriren.actions.EnviarComanda;
import com.galriren.actions.EnviarOrden;
import com.galriren.actions.ConsolidarCuenta;
import android.app.Activity;
import com.galriren.prefs.BDPrefs;
import com.galriren.utils.Permisos;
import java.util.Collections;
import java.util.Comparator;
import com.galriren.actions.ConsultarEstadoCocina;
import java.util.List;
import android.net.Uri;
import android.view.DragEvent;
import com.galriren.clases.TMenu;
import com.galriren.dialogs.AlergenosDialog;
import com.galriren.utils.VistaWeb;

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

    /**
     * Task whose dialog is currently open. Code 123 sends the user's answer to whichever task type
     * is held here, and code 73 cancels it, so it must be set before such a dialog is shown.
     */
	private AsyncTask AsyncTaskRunning;

	public TTicket Ticket;

	public ArrayList<TArticulo> alArticulosMasVendidos;
	
	/**
	 * Fields without an initialiser, like this flag and the other boolean flags, start as false.
	 */
	private boolean bFlagLongPress;
	/**
	 * This guard is set when a line's menu opens. It must be cleared again before another tap on a
	 * line opens the menu.
	 */
	private boolean isContextMenuShowing = false;
	public boolean bHayGrupoMasVendidos;
	
	private EditText et_cantidad;
	
	public boolean bModoUltimoOrden;
	
	public LineaComandaAdapter lineasAdapter;
    /**
     * This is set when a context menu is built, and cleared for menu parts and extras.
     */
	public TLineaTicket lineaSeleccionada;
	
	public TLocalizador LocalizadorActual;
	
	public String nuevoLocalizador;

	public String LocalizadorPrevio_;
	public String articuloAnadirTrasComandaDefecto;

	/**
	 * This is set on every call to pedirPrecio(boolean, boolean), including the one-argument
	 * overload, which passes false.
	 */
	private boolean bHacerComprobaciones;//Indica si hay que hacer el resto de comprobaciones al pedir el precio de la linea
	private boolean bEditarCantidadComandada;
	
	//Articulo base
	public String articuloBase_;
	
	/**
	 * When true, the next context menu shows every line option regardless of preferences, and it
	 * is built for the line already selected.
	 */
	public boolean bMostrarTodasOpcionesLinea = false;
	
	/**
	 * Has no access modifier, so it is visible to every class in this package, not just this
	 * activity.
	 */
	CustomKeyboard mCustomKeyboard;
	private InputMethodManager imm;

	public ContextMenu mContextMenu;

	public int iAccionGUID = OrderLan.ACCION_GUID_NULA;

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
    // /Globales <-----------------------------------------------------------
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
    /**
     * In offline mode, false means local changes have not been sent yet, so send, print, park,
     * split and order actions synchronize first.
     */
	public boolean bSincronizado=false; //cuando estemos en online, determinará si hay alguna acción que marque que el terminal ha de sincronizarse con la central
	
	private float ancho_botonera_grupo;
	
	//Aqui el alto d el apantalla
	 private float tamano_panel_comanda;
	//Aqui el alto de los contenedores (linear y list) de los artículos de la comanda (display=off suele ser el que da el alto de char pantalla)
	 private float tamano_panel_comanda_original;
	 /**
	  * Starts empty rather than null, for the same reason as the warning text above.
	  */
	 public String sComentario="";
	// Opciones de menu
	 private CheckBox cb_combinado_rapido;
    //VARIABLES
	 private boolean bAvisoClienteContado=false;


	private ImageView ivMenosCantidad,ivMasCantidad;
	// Listener simple
	private AdapterView.OnItemClickListener comanda_itemclick;

	// Listener pulsación larga
	private AdapterView.OnItemLongClickListener comanda_itemlongclick;

    //INTERFICE
	private ListView lv_lineas_comanda;
	private TextView hl_tv_cantidad, hl_tv_comanda_impresa, hl_tv_por_dto,
	hl_tv_articulo,hl_tv_pvp,hl_tv_uds_comandadas,hl_tv_ref;
	private TextView hl_tv_dto, hl_tv_num_linea, hl_tv_orden, hl_tv_posicion, hl_tv_total_linea;

	public ProgressBar pbLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String StringTicket;
		
    	bFlagLongPress = false;
    	
		
		// Saved state takes precedence over the intent. bSincronizado is only read from the
		// intent, so after a recreation it keeps its default of false.
		if (savedInstanceState != null){   
			
			StringTicket = savedInstanceState.getString("DATA_TICKET");   
	        
		}
		else {   
			   
			StringTicket = getIntent().getStringExtra("DATA_TICKET");
			// The flag defaults to false when the extra is absent.
			bSincronizado = getIntent().getBooleanExtra("DATA_SINCRONIZADO", false);

		}  
		
    	// This runs before super.onCreate and setContentView, so no layout views exist yet at this
    	// point.
    	onConfigurationChanged(new Configuration());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.comanda);

        consultarPermisos();

        cargarConfigInicial();

		try {
			botonera_principal = (LinearLayout) findViewById(R.id.botonera_principal);
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error pintando botonera principal ::onCreate", ex);
		}

		
		try{
			// Hardware volume keys adjust the media stream while this screen is in front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	    	//Cargamos preferencias 
			if (OrderLan.bdPrefs == null) AbrirVentanaLogin(false);
	    	
	    	//Si hay que mostrar ventana de localizadores
	    	String keyLoc = getResources().getString(R.string.key_ventana_localizadores_defecto);
	    	// Read straight after the null check above, so preferences must be loaded by this
	    	// point.
	    	mostrarLocalizadoresDefecto = OrderLan.bdPrefs.getBoolean(keyLoc, false);

			pbLoading = (ProgressBar) findViewById(R.id.comanda_pb_loading);
			
			llPanelComanda = (LinearLayout) findViewById(R.id.comanda_lineas);
			llPanelBotones = (LinearLayout) findViewById(R.id.comanda_botones);
			
			layout_botones_simple = (LinearLayout) findViewById(R.id.comanda_botonera_simple);
			layout_botones_compuesta = (LinearLayout) findViewById(R.id.comanda_botonera_compuesta);
			layout_botones_grupos = (LinearLayout) findViewById(R.id.comanda_contenedor_grupos);
			layout_botones_articulos = (LinearLayout) findViewById(R.id.comanda_contenedor_articulos);
			layout_cabecera = (RelativeLayout) findViewById(R.id.comanda_layout_cabecera);
			
			layout_focus = (LinearLayout) findViewById(R.id.comanda_focus);
			
			et_cantidad = (EditText) findViewById(R.id.comanda_et_cantidad);

			tv_ticket_ref = (TextView) findViewById(R.id.comanda_tv_ticket_ref);
			tv_ticket_ref_linea = (TextView) findViewById(R.id.comanda_tv_ticket_ref_linea);
			ll_ticket_ref = (LinearLayout) findViewById(R.id.comanda_layout_referencia);
			
			tv_tipo_localizador = (TextView) findViewById(R.id.comanda_tv_tipo_localizador);
			tv_localizador = (TextView) findViewById(R.id.comanda_tv_localizador);
			
			tv_comensales = (TextView) findViewById(R.id.comanda_tv_comensales);
			tv_comensales.setOnClickListener(new OnClickListener() {
	             public void onClick(View arg0) {
	            	 cambiarNComensales();
	             }
	         });			
			tv_num_comanda = (TextView) findViewById(R.id.comanda_tv_num_comanda);

			//Obtiene preferencia de si mostrar siguiente orden
			String keyUltimoOrden = getResources().getString(R.string.key_modo_ultimo_orden);
			bModoUltimoOrden = OrderLan.bdPrefs.getBoolean(keyUltimoOrden, false);
			tv_sig_orden = (TextView) findViewById(R.id.comanda_tv_siguiente_orden);
			tv_sig_orden.setVisibility(View.VISIBLE);
			// The row is shown by default and hidden only when the last-order mode is off.
			if (!bModoUltimoOrden) tv_sig_orden.setVisibility(View.GONE);

			htv_total = (TextView) findViewById(R.id.comanda_tv_total);
			htv_total_texto = (TextView) findViewById(R.id.comanda_tv_total_texto);
			ll_empleado_layout = (LinearLayout) findViewById(R.id.comanda_layout_total_emp);
			htv_empleado_label = (TextView) findViewById(R.id.comanda_tv_vend_label);	
			htv_empleado_nombre = (TextView) findViewById(R.id.comanda_tv_vend_nombre);	
			ll_cliente_layout = (LinearLayout) findViewById(R.id.comanda_layout_total_cli);
			htv_cliente_label = (TextView) findViewById(R.id.comanda_tv_cli_label);	
			htv_cliente_nombre = (TextView) findViewById(R.id.comanda_tv_cli_nombre);
            ll_refresh_layout = (LinearLayout) findViewById(R.id.comanda_ll_refresh);

			ll_empleado_layout.setOnClickListener(new OnClickListener() {
	             public void onClick(View arg0) {
	            	 mostrarSeleccionEmpleados();
	             }
	         });
			ll_cliente_layout.setOnClickListener(new OnClickListener() {
	             public void onClick(View arg0) {
	            	 mostrarSeleccionCliente();
	             }
	         });
														
			hl_tv_num_linea = (TextView) findViewById(R.id.comanda_tv_num_linea);
			hl_tv_ref = (TextView) findViewById(R.id.comanda_tv_ref);
			hl_tv_articulo = (TextView) findViewById(R.id.comanda_tv_articulo);
			hl_tv_cantidad = (TextView) findViewById(R.id.comanda_tv_cantidad);
			hl_tv_pvp = (TextView) findViewById(R.id.comanda_tv_pvp);
			hl_tv_dto = (TextView) findViewById(R.id.comanda_tv_dto);
            hl_tv_por_dto = (TextView) findViewById(R.id.comanda_tv_por_dto);
            hl_tv_total_linea = (TextView) findViewById(R.id.comanda_tv_columna_total);
			hl_tv_orden = (TextView) findViewById(R.id.comanda_tv_orden);
			hl_tv_comanda_impresa = (TextView) findViewById(R.id.comanda_tv_impreso_comanda);
			hl_tv_uds_comandadas = (TextView) findViewById(R.id.comanda_tv_uds_comandadas);
            hl_tv_posicion = (TextView) findViewById(R.id.comanda_tv_posicion);

			tv_titulo_datos = (TextView) findViewById(R.id.comanda_tv_titulo_datos);
            tv_titulo_datos2 = (TextView) findViewById(R.id.comanda_tv_titulo_datos2);

            cb_combinado_rapido = (CheckBox) findViewById(R.id.comanda_cb_combinado_rapido);
							
			lv_lineas_comanda = (ListView) findViewById(R.id.comanda_lv_lineas_ticket);
	        int[] colors = { 0, getResources().getColor(R.color.azul), 0 };
	        lv_lineas_comanda.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));

	        // A height of 0 leaves no gap between rows.
	        lv_lineas_comanda.setDividerHeight(0);

	        lv_lineas_comanda.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        lv_lineas_comanda.setClickable(true);
	        lv_lineas_comanda.setOnItemClickListener(new OnItemClickListener() {
	        	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	        	    OrderLan.beepManager.playBeepSoundAndVibrate();
	        		lv_lineas_comanda.showContextMenuForChild(arg1);
	        	}
	        });
	        registerForContextMenu(lv_lineas_comanda);
	        
			ivMasCantidad = (ImageView) findViewById(R.id.comanda_iv_plus_cant);
			ivMasCantidad.setOnClickListener(new OnClickListener() {
	             public void onClick(View arg0) {
	            	 // Text containing a dot is stepped as a float and anything else as an
	            	 // integer. For example, "2.5" becomes "3.5", "2" becomes "3", and "3.0"
	            	 // becomes "4.0", which keeps the dot.
	            	 try {
	            	 if (et_cantidad.getText().toString().contains(".")){
	            		 et_cantidad.setText(String.valueOf(Float.valueOf(et_cantidad.getText().toString()) + 1));
	            	 }
	            	 else{
	            		 et_cantidad.setText(String.valueOf(Integer.valueOf(et_cantidad.getText().toString()) + 1));
	            	 }
	            	 } catch (NumberFormatException ex) {
	            	 }
	             }
	         });			
	
			ivMenosCantidad = (ImageView) findViewById(R.id.comanda_iv_minus_cant);
			ivMenosCantidad.setOnClickListener(new OnClickListener() {
	             public void onClick(View arg0) {
	            	 // The value is decremented only while it is above 1. Integers therefore stop
	            	 // at 1, but "1.5" still becomes "0.5".
	            	 try {
	            	 if (Float.valueOf(et_cantidad.getText().toString()) > 1){
		            	 if (et_cantidad.getText().toString().contains(".")){
		            		 et_cantidad.setText(String.valueOf(Float.valueOf(et_cantidad.getText().toString()) - 1));
		            	 }
		            	 else{
		            		 et_cantidad.setText(String.valueOf(Integer.valueOf(et_cantidad.getText().toString()) - 1));
		            	 }
	            	 }	            	 	
	            	 } catch (NumberFormatException ex) {
	            	 }
	             }
	         });			

			articuloBase_ = "";
			articuloAnadirTrasComandaDefecto = "";
			actualizando = false;

			CharSequence[] summariesPanel= getResources().getStringArray(R.array.tamano_botgrupos_values);
			String keyTamano = getResources().getString(R.string.key_tamano_botonera_grupos);
			float value = OrderLan.bdPrefs.getFloat(keyTamano,OrderLan.TAMANO_BOTONERA_GRUPOS_DEFECTO); 
			// The stored slider position is converted through the values array into the working
			// group panel width.
			ancho_botonera_grupo = OrderLan.getValueSlider(value, summariesPanel);

			CharSequence[] summariesPanel_= getResources().getStringArray(R.array.tamano_panel_comanda_values);
			keyTamano = getResources().getString(R.string.key_tamano_panel_comanda);
			float value_ = OrderLan.bdPrefs.getFloat(keyTamano,OrderLan.TAMANO_PANEL_COMANDA_DEFECTO); 
			tamano_panel_comanda = OrderLan.getValueSlider(value_, summariesPanel_);
			// The starting panel size is kept apart from tamano_panel_comanda, so the working
			// value can change without losing it.
			tamano_panel_comanda_original = tamano_panel_comanda;
			
			keyTamano = getResources().getString(R.string.key_tamano_texto_barra_total);
			float tamano_total = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(keyTamano,OrderLan.TAMANO_TEXTO_TOTALES_DEFECTO)); 
			htv_total_texto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total);
			htv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total);
			// Employee and client texts are half the total size. For example, a total size of 20
			// dip gives 10 dip.
			htv_empleado_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total * 0.5f);
			htv_empleado_nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total * 0.5f);
			htv_cliente_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total * 0.5f);
			htv_cliente_nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total * 0.5f);

			layout_cabecera.setClickable(true);
			layout_cabecera.setOnLongClickListener(new OnLongClickListener() {
	            public boolean onLongClick(View arg0){
	            	mostrarMenuOpciones();
	            	// Returning false leaves the long press unconsumed, so on release the header's
	            	// click listener can also run. In disconnected mode that listener starts a
	            	// sync.
	            	return false;
	            }
			}); 

			//Si modo desconectado, al pulsar la cabecera se sincroniza la comanda
			if (OrderLan.MODO_DESCONECTADO) {
				layout_cabecera.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The thread pool executor lets this sync run alongside other AsyncTasks
						// instead of queuing behind them on the serial default.
						AsyncTaskRunning = new SincronizarComanda(Comanda.this, OrderLan.REQUEST_CODE_SINCRONIZACION_MANUAL)
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
			}

            //Obtiene si hay artículos más vendidos
			OrderLan.openDBRead();
			DSArticulo dsArticulo = new DSArticulo();
			alArticulosMasVendidos = dsArticulo.loadArticulosMasVendidos();
			// This flag is only ever set to true here, never reset to false.
			if (alArticulosMasVendidos.size() > 0){bHayGrupoMasVendidos = true;}
			OrderLan.closeDB();

			keyTamano = getResources().getString(R.string.key_tamano_texto_barra_cabecera);
			float tamano_cabeceras = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(keyTamano,OrderLan.TAMANO_TEXTO_DEFECTO)); 
			hl_tv_ref.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras);
			hl_tv_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras);
			hl_tv_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras);
			hl_tv_pvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras);
			hl_tv_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras);
			hl_tv_por_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras);
			hl_tv_total_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras);
			hl_tv_uds_comandadas.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras * OrderLan.MULTI_TEXTO_PEQ);
			hl_tv_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras * OrderLan.MULTI_TEXTO_PEQ);
			hl_tv_num_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras * OrderLan.MULTI_TEXTO_PEQ);
            hl_tv_posicion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras * OrderLan.MULTI_TEXTO_PEQ);
			tv_titulo_datos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras);
            tv_titulo_datos2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras);
			et_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras);
			// When the orientation value is 2, the quantity field is 2 dip smaller than the other
			// headers.
			if (OrderLan.ORDERLAN_ORIENTATION == 2) {
				et_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_cabeceras - 2);
			}
			
			et_cantidad.setOnFocusChangeListener(new OnFocusChangeListener() 
			{
			    public void onFocusChange(View v, boolean hasFocus) 
			    {
			        if(hasFocus)
			        {
			            // The window pans instead of resizing when the keyboard opens for the
			            // quantity field.
			            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);			        	
			            OrderLan.mostrarTeclado(Comanda.this,et_cantidad);		        		        	
			        }
			        else
			        {
			        	OrderLan.ocultarTeclado(Comanda.this,et_cantidad);
			        }
			    }
			});
			et_cantidad.setOnKeyListener(new OnKeyListener() {
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
			        // Only key-down is handled. Enter is consumed after hiding the keyboard, and
			        // all other keys pass through.
			        if (event.getAction() == KeyEvent.ACTION_DOWN) {
			            switch (keyCode)
			            {
			                case KeyEvent.KEYCODE_ENTER:
			    	            OrderLan.ocultarTeclado(Comanda.this,et_cantidad);
			                	return true;
			            }
			        }
			        return false;
			    }
			});
			et_cantidad.setOnEditorActionListener(new OnEditorActionListener(){
				@Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					OrderLan.ocultarTeclado(Comanda.this,v);
					// Returning false lets the editor's default action still run after the
					// keyboard is hidden.
					return false;
				}

			});

			String key= getResources().getString(R.string.key_tamano_texto_barra_localizador);
			float tamano_localizadores = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key,OrderLan.TAMANO_TEXTO_DEFECTO)); 
			tv_ticket_ref.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_localizadores);
			tv_ticket_ref_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_localizadores);
			tv_tipo_localizador.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_localizadores);
			tv_localizador.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_localizadores);
			tv_comensales.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_localizadores);
			tv_num_comanda.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_localizadores);
			
			
			boolean bCrearTicket = false;
			try{
				// Any parse failure, including a missing DATA_TICKET, sets bCrearTicket instead of
				// propagating. The ticket is made first, so it is never left null.
				//Procesar Ticket
				Ticket = new TTicket();
				TJSONObject JSONTicket = new TJSONObject(new JSONObject(StringTicket));
				// A loaded ticket that has lines is kept as it is. Only empty or failed loads are
				// replaced or altered below.
				Ticket.ticketFromJSONObject(JSONTicket);
			}
			catch (Exception e){
				//Error al cargar el ticket, crear nuevo
				bCrearTicket = true;
			}
			//Si hay que mostrar ventana de localizadores y llega un ticket vacío, se envía con localizador vacio
			if (mostrarLocalizadoresDefecto && Ticket.getLineas().size() == 0)
				Ticket.setLocalizador_("");
			//Si no, si falló la carga o el ticket no tiene líneas, se crea uno nuevo con el localizador por defecto
			else if (bCrearTicket || Ticket.getLineas().size() == 0) {
				String keyLocDef= getResources().getString(R.string.key_localizador_defecto);
				String loc_defecto = OrderLan.bdPrefs.getString(keyLocDef, "").trim();
				// The default locator is trimmed, so a value of only spaces gives an empty
				// locator.
				Ticket = new TTicket(loc_defecto);
			}
			
			
			comanda_itemclick =  new OnItemClickListener() {
			    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			    	try {
				    	if (!isContextMenuShowing){
							viewLineaSelecconada =  arg1;
					    	isContextMenuShowing = true;
				    	    OrderLan.beepManager.playBeepSoundAndVibrate();									
					    	lv_lineas_comanda.showContextMenuForChild(arg1);
				    	}
		    	
			    	} catch (Exception ex){
						Log.e("OrderLan","Error en Comanda::lv_lineas_comanda.onItemClick", ex);	
					}

			    }
			};

			comanda_itemlongclick = new AdapterView.OnItemLongClickListener(){
		      public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id){
		    	  try{
		    		if (!isContextMenuShowing){
						TLineaTicket mLinea = Ticket.getLineas().get(position);
						ClipData data = ClipData.newPlainText("linea", "linea");
						
						DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
						
						// The line object travels as the drag's local state. The row stays hidden
						// while it is being dragged.
						view.startDrag(data, shadowBuilder, mLinea, 0);
						view.setVisibility(View.GONE);
						
						view.invalidate();
						
				  	  	return true;
		    	  	}
			    	  	
		    	  }catch(Exception e){
		    		  Log.e("OrderLan","Error en Comanda::lv_lineas_comanda.setOnItemLongClickListenert", e);
		    	  }
		    	  	
		    	return false;
		      }  			
			};
			
			
			drag_comanda = new Drag();
			
			
			// This is the same view id as before, so the same ListView comes back.
			lv_lineas_comanda = (ListView) findViewById(R.id.comanda_lv_lineas_ticket);
			lineasAdapter = new LineaComandaAdapter(this, Ticket.getLineas());
			lv_lineas_comanda.setAdapter(lineasAdapter);
			
			lv_lineas_comanda.setOnItemClickListener(comanda_itemclick);		
			lv_lineas_comanda.setOnItemLongClickListener(comanda_itemlongclick);

			lv_lineas_comanda.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	
			lv_lineas_comanda.setOnDragListener(drag_comanda);
			
			lv_lineas_comanda.setClickable(true);		
			lv_lineas_comanda.setLongClickable(false);
	        
	        registerForContextMenu(lv_lineas_comanda);	
	        
	        //Cargamos columnas de la comanda
	        OrderLan.MOSTRAR_NUM_LINEA = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_num_linea), false);
	        // These static flags are shared through OrderLan and decide which columns are drawn.
	        // They are set before the panels and the ticket are drawn below.
	        OrderLan.MOSTRAR_REFERENCIA = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_ref), false);
	        OrderLan.MOSTRAR_CONCEPTO = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_concepto), true);
	        OrderLan.MOSTRAR_CANTIDAD = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_uds), true);
	        OrderLan.MOSTRAR_PVP = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_precio), true);
	        OrderLan.MOSTRAR_DTO = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_dto), false);
	        OrderLan.MOSTRAR_POR_DTO = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_por_dto), false);
	        OrderLan.MOSTRAR_TOTAL = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_total), false);
	        OrderLan.MOSTRAR_ORDEN = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_orden), true);
	        OrderLan.MOSTRAR_ESTADO_COMANDA = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_comanda_impresa), true);
	        OrderLan.MOSTRAR_UDS_COMANDADAS  = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_uds_comandadas), false);
			OrderLan.MOSTRAR_CLIENTE = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_cliente), true);
			OrderLan.MOSTRAR_EMPLEADO = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_empleado), true);
            OrderLan.MOSTRAR_POSICION = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_columna_posicion), false);


			//Cargar conexiones
			iniciarConexiones();
			
			//Una vez cargadas las preferencias y cargados los grupos, ya podemos inicializar todos los paneles
			mostrarBotonesGrupos();
			
			// This runs after the preferences, connections and group buttons are loaded.
			InitInterface();
		}catch(Exception e){
			Log.e("OrderLan", "Error visualizando comanda", e);
		}
    	
		// This is in its own try block, so the ticket is still drawn when setup above failed
		// partway.
		try {

			mostrarTicket();
		} catch (Exception e) {
			Log.e("OrderLan", "Error visualizando comanda", e);
		}

    }
		
		
		public void onUserInteraction(){
			super.onUserInteraction();
			// cuando se toca la pantalla (userInteraction) se resetea el timer de inactividad
			OrderLan.resetBloqueoUsuario(this);
		}

		
		@Override
		protected void onResume() {
			super.onResume();
			OrderLan.resetBloqueoUsuario(this);

			try {
				
				// The customer-count notice can show again after each resume.
				bAvisoClienteContado=false;
				
				//
				OrderLan.pintarBotoneraPrincipal(this, botonera_principal);
				
				
				
				// muestra un mensaje indicando que la rotacion esta desactivada
				// y la orientacion que se usa
				if (bMostrarMensajeOrientacion){
					String sOrientacion = "horizontal";
					// The flag is cleared before the dialog is shown, so the rotation notice
					// appears only once. Request 79 tags the dialog's answer.
					bMostrarMensajeOrientacion=false;

					if (OrderLan.ORDERLAN_ORIENTATION==2)
						sOrientacion = "vertical";

					String sTitulo = getResources().getString(R.string.rotacion_desactivada);
					String sTexto = String.format (getResources().getString(R.string.rotacion_desactivada_txt), sOrientacion);

					int iRequest = OrderLan.REQUEST_CODE_VOID;
					mostrarDialogFrg(sTitulo, sTexto, iRequest);			 
				}


			} catch (Exception e) {
				
			}

		}

		
		/**
		 * startTracking is what makes onKeyLongPress fire for the volume keys. Returning true also
		 * keeps the system from changing the volume.
		 */
		public boolean onKeyDown(int keyCode,	KeyEvent event){
	    	//para controlar que va a empezar a escuchar un evento, que si no hago esto luego no se cumple el longclic

           if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
           {
              event.startTracking();
              return true;
           }
                       
           return super.onKeyDown(keyCode, event);

		}

		public boolean onKeyUp (int keyCode, KeyEvent event){
			
			// The volume keys resize the two panels, whose weights always add up to 100. A short
			// press moves 10 points, and bFlagLongPress blocks that step when the key comes up
			// after a long press.
			if (OrderLan.ORDERLAN_ORIENTATION == 1){
				
				float alto_panel_comanda_actual = ((LinearLayout.LayoutParams)llPanelComanda.getLayoutParams()).weight;
				
				
				if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && !bFlagLongPress){

					// In portrait the panel snaps to the edge near the limit: a weight of 80
					// becomes 90, but 85 becomes 100.
					if (alto_panel_comanda_actual < 85)
						tamano_panel_comanda = tamano_panel_comanda+10;					
					else
						tamano_panel_comanda = 100;
										
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);
	
			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 100-tamano_panel_comanda);
			        llPanelBotones.setLayoutParams(paramsPanelInferior);
			        
			        
			        
				}else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && !bFlagLongPress){

					// Near 0 the panel snaps shut: a weight of 20 becomes 10, but 15 becomes 0.
					if (alto_panel_comanda_actual > 15)
						tamano_panel_comanda = tamano_panel_comanda-10;
					else
						tamano_panel_comanda = 0;
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);
	
			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 100-tamano_panel_comanda);
			        llPanelBotones.setLayoutParams(paramsPanelInferior);
			        
				}else if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();					
				}
					
				
			}else if (OrderLan.ORDERLAN_ORIENTATION == 2){

				float ancho_panel_comanda_actual = ((LinearLayout.LayoutParams)llPanelComanda.getLayoutParams()).weight;

				
				
				if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && !bFlagLongPress){
					
					// In landscape the snap happens sooner: a weight of 70 becomes 80, but 75
					// jumps straight to 100.
					if (ancho_panel_comanda_actual < 75)
						tamano_panel_comanda = tamano_panel_comanda+10;
					else
						tamano_panel_comanda = 100;
					
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);
	
			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 100-tamano_panel_comanda);
			        llPanelBotones.setLayoutParams(paramsPanelInferior);
			        
			        // In landscape the group and article buttons are drawn again after every
			        // resize. The portrait branch does not do this.
			        mostrarBotonesGrupos(grupoActual_);
			        
			        mostrarBotonesArticulos(grupoActual_);

				}else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && !bFlagLongPress){					
					
					if (ancho_panel_comanda_actual > 25)
						tamano_panel_comanda = tamano_panel_comanda-10;
					else
						tamano_panel_comanda = 0;
					
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);
	
			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 100-tamano_panel_comanda);
			        llPanelBotones.setLayoutParams(paramsPanelInferior);
			        
			        mostrarBotonesGrupos(grupoActual_);
			        
			        mostrarBotonesArticulos(grupoActual_);

			        
				}else if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();					
				}
				
			}
			
			//bFlagLongPress lo activa onKeyLongPress antes de soltar la tecla
			bFlagLongPress = false;
			// This returns true for every key, so no key-up ever reaches the superclass. Back only
			// works here through onBackPressed in orientations 1 and 2.
			return true;
		}

		
		/**
		 * A long press on volume jumps between whole states. It sets bFlagLongPress so the key-up
		 * that follows does not add a 10-point step. The weights are compared with == against 0
		 * and 100, which only match the exact values set here.
		 */
		public boolean onKeyLongPress(int keyCode,	KeyEvent event){
			
			if (OrderLan.ORDERLAN_ORIENTATION == 1){

				float alto_panel_comanda_actual = ((LinearLayout.LayoutParams)llPanelComanda.getLayoutParams()).weight;
				
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
					bFlagLongPress = true;
					
					// In portrait, volume down goes from hidden to the original size, from full to
					// hidden, and from anything else to full screen at weight 100.
					if (alto_panel_comanda_actual==0){
						tamano_panel_comanda = tamano_panel_comanda_original;
						
					}else if (alto_panel_comanda_actual==100){
						tamano_panel_comanda = 0;
						
					}else{
						getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,									 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
						tamano_panel_comanda = 100;
					
					}
											
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);

			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 100-tamano_panel_comanda);
					llPanelBotones.setLayoutParams(paramsPanelInferior);

				}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
						bFlagLongPress = true;
						
						// Volume up always leaves full screen. It goes from full to the original
						// size, from hidden to full, and from anything else to hidden.
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

						if (alto_panel_comanda_actual==100){
							tamano_panel_comanda = tamano_panel_comanda_original;
							
						}else if (alto_panel_comanda_actual==0){
							tamano_panel_comanda = 100;
							
						}else{
							tamano_panel_comanda = 0;							
						}
						
				        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, tamano_panel_comanda);
				        llPanelComanda.setLayoutParams(paramsPanelComanda);
	
				        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 100-tamano_panel_comanda);
				        llPanelBotones.setLayoutParams(paramsPanelInferior);
					}
				
			}else if (OrderLan.ORDERLAN_ORIENTATION == 2){
						
				float ancho_panel_comanda_actual = ((LinearLayout.LayoutParams)llPanelComanda.getLayoutParams()).weight;
				
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
					bFlagLongPress = true;
					
					// In landscape there are only two states per key. Down opens a hidden panel to
					// the original size and otherwise goes full screen.
					if (ancho_panel_comanda_actual==0)
						tamano_panel_comanda = tamano_panel_comanda_original;
					else{
						getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN,									 
								WindowManager.LayoutParams.FLAG_FULLSCREEN);						
						tamano_panel_comanda = 100;						
					}
					
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);

			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 100-tamano_panel_comanda);
					llPanelBotones.setLayoutParams(paramsPanelInferior);
					
				}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
					bFlagLongPress = true;

					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					
					if (ancho_panel_comanda_actual==100)
						tamano_panel_comanda = tamano_panel_comanda_original;
					else
						tamano_panel_comanda = 0;

			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);

			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 100-tamano_panel_comanda);
			        llPanelBotones.setLayoutParams(paramsPanelInferior);
			        
				}
				
		        mostrarBotonesGrupos(grupoActual_);
		        
		        mostrarBotonesArticulos(grupoActual_);
	        
			}
			
			return true;
		}
			
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		
			MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.comanda_menu, menu);		    
		    return super.onCreateOptionsMenu(menu);
		
		}

	
		/**
		 * While isComandaProcesando() is true, only the exit button works. Every other button is
		 * ignored. On any exception the error is logged and false is returned.
		 */
		public boolean onBotoneraItemSelected(ImageView iv, boolean longclic) {
			
			try{
				String ivBotonTag = iv.getTag(R.string.tag_boton_nombre).toString();

				// si  isComandaProcesando() solamente se puede comprobar si sale
				if (!isComandaProcesando()){
					
					// OPCIONES
					if (ivBotonTag.equals("ord_boton_opciones")){
						// A long press on options opens the login window instead of the options
						// menu.
						if (longclic)
							AbrirVentanaLogin(true);
						else
							mostrarMenuOpciones();
					
					}else if (ivBotonTag.equals("ord_boton_config")){						
							mostrarOpcionesConfiguracion();
						
					}else if (ivBotonTag.equals("ord_boton_localizador")){
						// The parked ticket list is cleared so it gets loaded again when the
						// locators are shown.
						ListaTicketsAparcados=null;
						
						int salon_defecto;
						
						// consultar si tiene un salon por defecto
						// y si no, el salon del localizador del ticket
						String key = getResources().getString(R.string.key_salon_defecto);
						// -1 means no default salon is set. In that case the salon of the ticket's
						// locator is read from the database, which is opened only for that lookup.
						salon_defecto = OrderLan.bdPrefs.getInt(key, -1);
						
						if (salon_defecto==-1){
    						OrderLan.openDBRead();
    						DSLocalizador dsLocalizador = new DSLocalizador();
    						salon_defecto = dsLocalizador.salonDelLocalizador(Ticket.getLocalizador_());
    						OrderLan.closeDB();
    					}
						
						
						mostrarBotonesLocalizadores(salon_defecto);
					
					// identificar
					}else if (ivBotonTag.equals("ord_boton_empleado")){
						mostrarSeleccionEmpleados();					
						
					}else if (ivBotonTag.equals("ord_boton_ticket_dividir")){
						dividirTicket();

						
					}else if (ivBotonTag.equals("ord_boton_aparcar")){
						aparcar();						

					}else if (ivBotonTag.equals("ord_boton_enviar_comanda")){
						enviarComanda();
						
					}else if (ivBotonTag.equals("ord_boton_enviar_orden")){
						pedirOrdenEnviar();

					}else if (ivBotonTag.equals("ord_boton_imprimir_cuenta")){
						imprimirCuenta();
						
					}else if (ivBotonTag.equals("ord_boton_ticket_anular")){
						confirmarAnularTicket();
						
					}else if (ivBotonTag.equals("ord_boton_cobrar")){
						// A ticket needs a locator before it can be charged. Request 12 tags the
						// dialog that says so.
						if (Ticket.getLocalizador_().isEmpty()){
							String sTitulo = getResources().getString(R.string.localizador);
							String sTexto = getResources().getString(R.string.texto_necesario_localizador);
							int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
							mostrarDialogFrg(sTitulo, sTexto, iRequest);						
						
						}else if (Ticket.getLineas().size()>0){					
							// In offline mode a ticket that is not yet synchronised is
							// synchronised first. This button passes 30 and express charging
							// passes 37, so the two actions stay apart.
							if (OrderLan.MODO_DESCONECTADO && !bSincronizado)
			    				AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_COBRAR).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);    			
			    			else
			    				cobrarTicket(false, null, null);
							
						}else
							Toast.makeText(this, "No se puede cobrar una comanda sin líneas", Toast.LENGTH_SHORT).show();
						
					
					}else if (ivBotonTag.equals("ord_boton_cobrar_express")){
						if (Ticket.getLocalizador_().isEmpty()){
							String sTitulo = getResources().getString(R.string.localizador);
							String sTexto = getResources().getString(R.string.texto_necesario_localizador);
							int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
							mostrarDialogFrg(sTitulo, sTexto, iRequest);						
						
						}else if (Ticket.getLineas().size()>0) {
							if (OrderLan.MODO_DESCONECTADO && !bSincronizado)
			    				AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_COBRO_EXPRESS).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);    			
			    			else
			    				cobroExpress();
							
						}else
							Toast.makeText(this, "No se puede cobrar una comanda sin líneas", Toast.LENGTH_SHORT).show();
						
					}else if (ivBotonTag.equals("ord_boton_buscar_aparcado")){
						ListaTicketsAparcados=null;
						buscarAparcados("");

					}else if (ivBotonTag.equals("ord_boton_conectar_impresora")){
						conectarImpresora();
						
					}else if (ivBotonTag.equals("ord_boton_invitar")){
						if (Ticket.getLineas().size()>0)
							confirmarInvitarTicket();
						else
							Toast.makeText(this, "No se puede invitar una comanda sin líneas", Toast.LENGTH_SHORT).show();

					}else if (ivBotonTag.equals("ord_boton_actualizar")){
						actualizarDatos();
						
					}else if (ivBotonTag.equals("ord_boton_gestion_formatos")){
						pantallaFormatos();
						
					}else if (ivBotonTag.equals("ord_boton_combinado")){
						boolean combinando = true;
						
						// A checked checkbox means combining is in progress, so each press
						// switches it: on becomes off and off becomes on.
						if (cb_combinado_rapido.isChecked())
							combinando = false;
						
						pulsacionCombinado(combinando, iv);
						
					}else if (ivBotonTag.equals("ord_boton_cambiar_orden")){
						cambiarOrden();
						
					}else if (ivBotonTag.equals("ord_boton_editar_extras")){
						editarExtrasUltimaLinea();
					
					}else if (ivBotonTag.equals("ord_boton_localizador_texto")){
						ListaTicketsAparcados=null;
						
						int salon_defecto;
						
						// consultar si tiene un salon por defecto
						// y si no, el salon del localizador del ticket
						String key = getResources().getString(R.string.key_salon_defecto);
						salon_defecto = OrderLan.bdPrefs.getInt(key, -1);
						
						if (salon_defecto==-1){
    						OrderLan.openDBRead();
    						DSLocalizador dsLocalizador = new DSLocalizador();
    						salon_defecto = dsLocalizador.salonDelLocalizador(Ticket.getLocalizador_());
    						OrderLan.closeDB();
    					}
						
				
						// This differs from the locator button above only in the extra argument 3.
						mostrarBotonesLocalizadores(salon_defecto, OrderLan.LOCALIZADORES_TEXTO);
	
					}else if (ivBotonTag.equals("ord_boton_aparcar_comandar")){
						enviarComanda(true);
						
					}else if (ivBotonTag.equals("ord_boton_estado_comanda")){
						infoEstadoComanda();
						
					}else if (ivBotonTag.equals("ord_boton_salir")){
						cerrar();	
						
					}else if (ivBotonTag.equals("ord_boton_reservas")){
						abrirMasReservas();
						
					}else if (ivBotonTag.equals("ord_boton_consulta_docs")){
						consultarDocumentos();
						
					}				
				//else de isComandaProcesando()
				}else if (ivBotonTag.equals("ord_boton_salir")){
					cerrar();	
				}
				
				
				return true;
				
			} catch (Exception e) {			
				Log.e("OrderLan", "Error creando botonera", e);
				return false;
			}
			
		} // fin onBotoneraItemSelected()



	/**
	 * This keeps the checkbox and the button icon in step. The icon with the add mark shows while
	 * combining. A null iv changes only the checkbox, and any error is silently ignored.
	 */
	private void pulsacionCombinado(boolean combinando, ImageView iv) {
		try{
		
			cb_combinado_rapido.setChecked(combinando);
			
			// cambiar icono del boton
			if (iv!=null){
				Drawable comb_add =  getResources().getDrawable(R.drawable.ord_boton_combinado_add);				
				Drawable comb =  getResources().getDrawable(R.drawable.ord_boton_combinado);				
				iv.setImageDrawable(combinando?comb_add:comb);
		    }
			
		} catch (Exception e){}
		}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        mContextMenu = menu;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // When the "more options" item reopened the menu, the line chosen before is kept instead
        // of being read again from the touched position. Otherwise the position is cast from
        // menuInfo and must be an AdapterContextMenuInfo.
        if (!bMostrarTodasOpcionesLinea || lineaSeleccionada==null) {
            lineaSeleccionada = lineasAdapter.getItem(info.position);
        }

        // Lines that are part of a menu, and extras, get no options. The selection and list
        // highlight are dropped and no items are inflated, so the menu stays empty.
        if (lineaSeleccionada.isParteDeMenu() || lineaSeleccionada.isExtra()) {
            lineaSeleccionada=null;
            lv_lineas_comanda.clearChoices();
            lv_lineas_comanda.requestLayout();

        } else {

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.linea_comanda_menu, menu);

            String key = getResources().getString(R.string.key_tamano_texto_linea_comanda);
            float tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));

            LayoutInflater inflaterl = getLayoutInflater();

            View headerView = inflaterl.inflate(R.layout.header_context_menu, null);
            TextView titulo = (TextView)headerView.findViewById(R.id.context_menu_titulo);
            titulo.setText(R.string.menu_linea_ticket);
            titulo.setTextSize(tamano);

            menu.setHeaderView(headerView);

            boolean bMostrarYaComandada, bMostrarAnadirComentario, bMostrarEditarConcepto,
                    bMostrarEditarCantidad, bMostrarInvitarLinea, bMostrarDividirLinea, bMostrarEditarPrecio,
                    bMostrarEditarDescuento, bMostrarCambiarOrden, bMostrarEliminarLinea, bMostrarAnularLinea,
                    bMostrarTodasComandadas, bMostrarCambiarPosicionComensal, bMostrarCambiarEstadoLinea, bMostrarMenuMas;

            String keyMostrar = getResources().getString(R.string.key_opcion_linea_ya_comandado);
            // Each option shows when its preference is on (on by default) or when the "all
            // options" mode is active.
            bMostrarYaComandada  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            keyMostrar = getResources().getString(R.string.key_opcion_linea_anadir_comentario);
            bMostrarAnadirComentario  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            keyMostrar = getResources().getString(R.string.key_opcion_linea_editar_concepto);
            bMostrarEditarConcepto  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            keyMostrar = getResources().getString(R.string.key_opcion_linea_editar_cantidad);
            bMostrarEditarCantidad  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            keyMostrar = getResources().getString(R.string.key_opcion_linea_invitar_linea);
            bMostrarInvitarLinea  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            keyMostrar = getResources().getString(R.string.key_opcion_linea_dividir_linea);
            bMostrarDividirLinea  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarEditarPrecio = getResources().getString(R.string.key_opcion_linea_editar_precio);
            bMostrarEditarPrecio  = (OrderLan.bdPrefs.getBoolean(keyMostrarEditarPrecio, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarEditarDescuento = getResources().getString(R.string.key_opcion_linea_editar_descuento);
            bMostrarEditarDescuento  = (OrderLan.bdPrefs.getBoolean(keyMostrarEditarDescuento, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarCambiarOrden = getResources().getString(R.string.key_opcion_linea_cambiar_orden);
            bMostrarCambiarOrden  = (OrderLan.bdPrefs.getBoolean(keyMostrarCambiarOrden, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarEliminarLinea = getResources().getString(R.string.key_opcion_linea_eliminar_linea);
            bMostrarEliminarLinea  = (OrderLan.bdPrefs.getBoolean(keyMostrarEliminarLinea, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarAnularLinea = getResources().getString(R.string.key_opcion_linea_anular_linea);
            bMostrarAnularLinea  = (OrderLan.bdPrefs.getBoolean(keyMostrarAnularLinea, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarTodasComandadas = getResources().getString(R.string.key_opcion_linea_todas_comandadas);
            bMostrarTodasComandadas  = (OrderLan.bdPrefs.getBoolean(keyMostrarTodasComandadas, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarCambiarPosicionComensal = getResources().getString(R.string.key_opcion_linea_cambiar_posicion_comensal);
            bMostrarCambiarPosicionComensal  = (OrderLan.bdPrefs.getBoolean(keyMostrarCambiarPosicionComensal, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarCambiarEstado = getResources().getString(R.string.key_opcion_linea_cambiar_estado);
            bMostrarCambiarEstadoLinea  = (OrderLan.bdPrefs.getBoolean(keyMostrarCambiarEstado, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarMasOpciones = getResources().getString(R.string.key_opcion_linea_mas_opciones);
            // This preference is not forced on by the "all options" mode. In that mode every
            // option flag below is true, so the "more" item is always hidden in the reopened menu.
            boolean bMostrarMasOpciones  = (OrderLan.bdPrefs.getBoolean(keyMostrarMasOpciones, true)) ? true : false;

            // "More options" only makes sense when at least one option is hidden
            bMostrarMenuMas  = ((bMostrarYaComandada && bMostrarAnadirComentario && bMostrarEditarConcepto && bMostrarEditarCantidad &&
                    bMostrarInvitarLinea && bMostrarDividirLinea && bMostrarEditarPrecio && bMostrarEditarDescuento &&
                    bMostrarCambiarOrden && bMostrarEliminarLinea && bMostrarAnularLinea && bMostrarTodasComandadas && bMostrarCambiarPosicionComensal
                    && bMostrarCambiarEstadoLinea)==false ) && bMostrarMasOpciones;

            // Every title is restyled to the configured text size, truncated to whole dip (18.7
            // becomes 18), and centred. Titles replaced further down repeat the same spans.
            for (int i=0;i<menu.size();i++) {
                MenuItem item = menu.getItem(i);

                SpannableString sTitulo = new SpannableString(item.getTitle());
                sTitulo.setSpan(new AbsoluteSizeSpan((int) tamano, true), 0, sTitulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sTitulo.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, sTitulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(sTitulo);

                if (item.getItemId()==R.id.menu_linea_comanda_ya_comandado) {
                    // "Already sent to kitchen" is offered only for lines whose kitchen order is
                    // not yet printed.
                    if (!lineaSeleccionada.isImpreso_comanda() && bMostrarYaComandada) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_comentario) {
                    if (bMostrarAnadirComentario) {
                        item.setVisible(true);
                        // A line that already has a comment offers "edit comment" instead, in the
                        // same style. This expects getComentario() to be non-null.
                        if (!lineaSeleccionada.getComentario().isEmpty()) {
                            SpannableString sNuevoTitulo = new SpannableString(getResources().getString(R.string.editar_comentario));
                            sNuevoTitulo.setSpan(new AbsoluteSizeSpan((int) tamano, true), 0, sNuevoTitulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sNuevoTitulo.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, sNuevoTitulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            item.setTitle(sNuevoTitulo);
                            item.setTitleCondensed(sNuevoTitulo);
                        }
                    } else {
                        item.setVisible(false);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_concepto) {
                    if (!lineaSeleccionada.isAnulada() && bMostrarEditarConcepto) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_cantidad) {
                    // Quantity can't be edited on menu lines or on annulled lines.
                    if (!bMostrarEditarCantidad || lineaSeleccionada.esMenu() || lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_invitar) {
                    if (lineaSeleccionada.isInvitacion() || lineaSeleccionada.isAnulada() || !bMostrarInvitarLinea) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_dividir) {
                    // Splitting needs a quantity above 1. A quantity of exactly 1 hides the
                    // option.
                    if (lineaSeleccionada.getCantidad() > 1 && bMostrarDividirLinea) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_precio) {
                    if (!bMostrarEditarPrecio || lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_dto) {
                    if (!bMostrarEditarDescuento || lineaSeleccionada.isInvitacion() || lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_menu) {
                    // Menu editing is offered only for menu lines that are not annulled.
                    if (lineaSeleccionada.isAnulada() || !lineaSeleccionada.esMenu()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_orden) {
                    // The order can't be changed for menu lines or once the order has been sent.
                    if (lineaSeleccionada.esMenu() || lineaSeleccionada.isOrden_enviado() || !bMostrarCambiarOrden) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_extras) {
                    if (lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        // The database is opened for reading and closed again each time this item
                        // is evaluated. The option shows only when the line's article has at least
                        // one extra.
                        OrderLan.openDBRead();
                        DSExtras dsExtras = new DSExtras();
                        if (dsExtras.loadExtrasDeArticulo(lineaSeleccionada.getArticulo_()).size() > 0) {
                            item.setVisible(true);
                        } else {
                            item.setVisible(false);
                        }
                        OrderLan.closeDB();
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_eliminar) {
                    if (!bMostrarEliminarLinea || lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_anular_linea) {
                    if (!bMostrarAnularLinea || lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_toda_comanda_ya_comandado) {
                    // This option acts on the whole ticket and shows only while the ticket has
                    // pending orders.
                    if (!bMostrarTodasComandadas || !Ticket.hayComandasPendientes()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_estado) {
                    // State 1 gets the "mark not served" title, short title and icon. Any other
                    // state value gets the "mark served" set.
                    if (lineaSeleccionada.getiEstado() == OrderLan.LINEA_ESTADO_SERVIDO) {
                        SpannableString sNoServido = new SpannableString(getResources().getString(R.string.menu_marcar_no_servido));
                        sNoServido.setSpan(new AbsoluteSizeSpan((int) tamano, true), 0, sNoServido.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sNoServido.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, sNoServido.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.setTitle(sNoServido);
                        item.setTitleCondensed(getResources().getString(R.string.menu_marcar_no_servido_condensed));
                        item.setIcon(getResources().getDrawable(R.drawable.menu_no_servido));
                    } else {
                        SpannableString sServido = new SpannableString(getResources().getString(R.string.menu_marcar_servido));
                        sServido.setSpan(new AbsoluteSizeSpan((int) tamano, true), 0, sServido.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sServido.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, sServido.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.setTitle(sServido);
                        item.setTitleCondensed(getResources().getString(R.string.menu_marcar_servido_condensed));
                        item.setIcon(getResources().getDrawable(R.drawable.menu_servido));
                    }
                    if (!bMostrarCambiarEstadoLinea) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_cambiar_posicion_comensal) {
                    // Moving a line to a diner position needs at least one diner on the ticket.
                    if (!bMostrarCambiarPosicionComensal || Ticket.getnComensales()<=0) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_mas) {
                    if (!bMostrarMenuMas) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_ficha) {
                    if (lineaSeleccionada.esMenu() && lineaSeleccionada.isExtra()) {
                        item.setVisible(false);
                    }
                }
            }

            // In icon mode the built menu is handed to a dialog and shown there. The platform menu
            // is then emptied so that only the dialog is seen.
            if (OrderLan.bMostrarMenusIconos) {
                int iRequest=OrderLan.REQUEST_CODE_CONTEXT_MENU;
                ContextMenuDialog dialogFragment = ContextMenuDialog.newInstance(iRequest);
                dialogFragment.setTituloTxt(getResources().getString(R.string.menu_linea_ticket));
                dialogFragment.setCancelable(true);
                dialogFragment.setOptionsMenu(menu);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");


                menu.clear();
                menu.clearHeader();
            }


        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        OrderLan.beepManager.playBeepSoundAndVibrate();

        // The flag is cleared on every selection. Only the "more" branch sets it again, so the
        // expanded menu lasts for one reopening only.
        bMostrarTodasOpcionesLinea=false;

        // In icon mode the menu is shown by a dialog, so the flag is cleared here.
        if (OrderLan.bMostrarMenusIconos) {
            isContextMenuShowing = false;
        }

        if (item.getItemId()==R.id.menu_linea_comanda_ya_comandado) {
            confirmarComandado();
        } else if (item.getItemId() ==R.id.menu_toda_comanda_ya_comandado) {
            confirmarTodoComandado();
        } else if (item.getItemId()==R.id.menu_linea_comanda_comentario) {
            anadirComentario(OrderLan.KEY_COMENTARIO_EDITAR, -1, "", false);
        } else if (item.getItemId()==R.id.menu_linea_comanda_concepto) {
            pedirConcepto();
        } else if (item.getItemId()==R.id.menu_linea_comanda_cantidad) {
            pedirCantidad();
        } else if (item.getItemId() == R.id.menu_linea_comanda_invitar) {
            // The line number is read before any dialog opens, so the invitation targets the line
            // selected now.
            final int iNumLin= lineaSeleccionada.getNum_linea();
            // With a quantity above 1, the amount to invite is asked in dialog 86, prefilled with
            // the whole quantity and selected so typing replaces it. A quantity of 1 or less is
            // invited at once.
            if (lineaSeleccionada.getCantidad() > 1) {
                String sTitulo = getResources().getString(R.string.invitar_lineas);
                String sTexto = getResources().getString(R.string.cantidad_invitar);
                String sDato = String.valueOf(lineaSeleccionada.getCantidad());
                EditTextDialog dialogFragment = EditTextDialog.newInstance(OrderLan.REQUEST_CODE_DESGLOSAR_INVITACION, sTitulo, sTexto, sDato);
                dialogFragment.setGravity(Gravity.RIGHT);
                dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dialogFragment.setSelectAll(true);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else {
                invitarLinea(iNumLin);
            }
        } else if (item.getItemId() == R.id.menu_linea_comanda_dividir) {
            // Splitting is asked only for quantities above 1. Otherwise the selection does
            // nothing, matching the visibility rule used when building the menu.
            if (lineaSeleccionada.getCantidad() > 1) {
                String sTitulo = getResources().getString(R.string.dividir_lineas);
                String sTexto = getResources().getString(R.string.cantidad_dividir);
                String sDato = String.valueOf(lineaSeleccionada.getCantidad());
                EditTextDialog dialogFragment = EditTextDialog.newInstance(OrderLan.REQUEST_CODE_DIVIDIR_LINEA, sTitulo, sTexto, sDato);
                dialogFragment.setGravity(Gravity.RIGHT);
                dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dialogFragment.setSelectAll(true);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
        } else if (item.getItemId()==R.id.menu_linea_comanda_precio) {
            pedirPrecio(true);
        } else if (item.getItemId()==R.id.menu_linea_comanda_dto) {
            pedirDto();
        } else if (item.getItemId()==R.id.menu_linea_comanda_menu) {
            editarLineaMenu();
        } else if (item.getItemId()==R.id.menu_linea_comanda_orden) {
            pedirNuevoOrden();
        } else if (item.getItemId() == R.id.menu_linea_comanda_eliminar) {
            confirmarEliminarLinea();
        } else if (item.getItemId() == R.id.menu_grupo_estrella) {
            String sGrupo= item.getIntent().getStringExtra("KEY_GRUPO");
            String key= OrderLan.context.getResources().getString(R.string.key_grupo_favorito);
            OrderLan.setStringPref(OrderLan.bdPrefs, key, sGrupo);
        } else if (item.getItemId() == R.id.menu_grupo_resetear_estrella) {
            String key= OrderLan.context.getResources().getString(R.string.key_grupo_favorito);
            // Resetting the favourite group stores an empty string under the same key.
            OrderLan.setStringPref(OrderLan.bdPrefs, key, "");
        } else if (item.getItemId() == R.id.menu_grupo_cancelar) {
            // CANCELAR
        } else if (item.getItemId() == R.id.comanda_menu_opciones) {
            mostrarMenuOpciones();
        } else if (item.getItemId() == R.id.menu_linea_comanda_extras) {
            editarExtras();
        } else if (item.getItemId() == R.id.menu_linea_comanda_estado) {
            cambiarEstadoLinea();
        } else if (item.getItemId() == R.id.menu_linea_comanda_ficha) {
            mostrarFichaArticulo(lineaSeleccionada.getArticulo_());
        } else if (item.getItemId() == R.id.menu_linea_comanda_mas) {
            // Only the flag is set here. onContextMenuClosed reopens the menu, which then shows
            // every option for the same line.
            bMostrarTodasOpcionesLinea=true;
        } else if (item.getItemId() == R.id.menu_linea_comanda_cambiar_posicion_comensal) {
            anadirPosicionComensal(OrderLan.KEY_POSICION_EDITAR, -1, -1, false);
        } else if (item.getItemId() == R.id.menu_linea_comanda_anular_linea) {
            final int iNumLinAnular = lineaSeleccionada.getNum_linea();
            anularLinea(iNumLinAnular);

        } else {
            // Unknown items are passed on to the options-menu handler, and its result is returned.
            return super.onOptionsItemSelected(item);
        }

        return true;

    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        // This acts only while isContextMenuShowing is set, and it always clears the flag at the
        // end, so one close is handled once.
        if (isContextMenuShowing) {
            // The platform menu is reopened after 500 ms on the current thread's looper, once the
            // closing menu has gone. This path is taken only when the "more" option asked for the
            // full menu and icon mode is off.
            if (!OrderLan.bMostrarMenusIconos && bMostrarTodasOpcionesLinea) {
                new Handler().postDelayed(new Runnable() {
                    public void run()
                    {
                        openContextMenu(lv_lineas_comanda);
                    }
                },500);
            } else {
                super.onContextMenuClosed(menu);
            }
            isContextMenuShowing = false;
        }
    }

    /**
     * This reopens the line menu on the list. onCreateContextMenu keeps lineaSeleccionada while
     * the "all options" flag is set.
     */
    public void reopenContextMenu() {
        openContextMenu(lv_lineas_comanda);
    }

	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
        // Single-pass loop: the body runs exactly once.
        do {
        	boolean isRotationEnabled = false;
        	try {
				
				try {
					// If the setting is missing, rotation counts as disabled, so the second branch
					// below adopts the current orientation.
					isRotationEnabled =
				        Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
				} catch (Settings.SettingNotFoundException snf){
				}

				// Con la rotación automática activa se fuerza la orientación configurada en OrderLan
				if(OrderLan.ORDERLAN_ORIENTATION != getResources().getConfiguration().orientation && isRotationEnabled){
			    	// With UNDEFINED, only SCREEN_ORIENTATION is updated; ORDERLAN_ORIENTATION
			    	// stays undefined, so this branch is reached again on the next change.
			    	switch (OrderLan.ORDERLAN_ORIENTATION) {
					case Configuration.ORIENTATION_UNDEFINED:
				    	OrderLan.SCREEN_ORIENTATION = getResources().getConfiguration().orientation;
						break;
					case Configuration.ORIENTATION_PORTRAIT:
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case Configuration.ORIENTATION_LANDSCAPE:
				        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					}
			    	
			    	
				}
				// Sin rotación automática se adopta la orientación actual y se avisa al usuario
				if(OrderLan.ORDERLAN_ORIENTATION != getResources().getConfiguration().orientation && !isRotationEnabled){
		
					// Because the configured orientation is updated here, the mismatch check does
					// not trigger again until the device turns once more.
					OrderLan.ORDERLAN_ORIENTATION = getResources().getConfiguration().orientation;
					bMostrarMensajeOrientacion = true;
		
	
				}
        	} catch (Exception e){
        		Log.e("OrderLan", "Error Comanda::onConfigurationChanged", e);
        	}

        } while (false);
        
        
      
    }
 	
	/**
	 * Back only walks through the button panels in portrait; in any other orientation it goes
	 * straight to the close dialog.
	 */
	public void onBackPressed() {
		try {
			
			
	    	if (isComandaProcesando()) {
	    		cancelarProceso();
	    	} else if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
				FragmentManager fm = getFragmentManager();
				BotoneraGruposFrg		fg_grupos 				= (BotoneraGruposFrg) fm.findFragmentByTag("Botonera Grupos");
				BotoneraArticulosFrg 	fg_articulos 			= (BotoneraArticulosFrg) fm.findFragmentByTag("Botonera Artículos");
				BotoneraCombinablesFrg 	fg_combinables 			= (BotoneraCombinablesFrg) fm.findFragmentByTag("Botonera Artículos Combinables");
				BotoneraDesglosesFrg 	fg_desgloses 			= (BotoneraDesglosesFrg) fm.findFragmentByTag("Botonera Desgloses");
				
				if (fg_grupos != null) {
					
					cerrar();
					
				} else {
					
					// With the double panel, the articles panel does not send back to groups; the
					// check falls through to the combinables and breakdowns panels instead.
					if (fg_articulos != null && !OrderLan.BOTONERA_DOBLE) {
						
						mostrarBotonesGrupos();
						
					} else {
						
						if (fg_combinables != null) {
							// Leaving the combinables panel clears the base article of the
							// combination.
							articuloBase_ = "";
							mostrarBotonesGrupos();
		
						} else {
		
							if (fg_desgloses != null) {
								
								mostrarBotonesGrupos();
								
							} else {
								
								// The default back handling runs first, then the close dialog.
								super.onBackPressed();
								cerrar();
							}
						}
					}
				}
	    	} else {
	    		cerrar();
			}
				
	    	
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::onBackPressed", e);
		}
	}

	private void cancelarProceso(){
		try {
		
        	String sTitulo = getResources().getString(R.string.titulo_cancelar_proceso);
        	String sTexto = getResources().getString(R.string.texto_cancelar_proceso);			        		
    		// Request code that identifies this yes/no dialog's answer.
    		int iRequest = OrderLan.REQUEST_CODE_CANCELAR_PROCESO;
    		
    		mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
	
	    } catch (Exception e) {
	    }
	}
	private void cerrar(){
		try {
	    	// An order with lines cannot be closed: dialog 12 only informs, and only an empty
	    	// order asks for confirmation with 13.
	    	if (Ticket.getLineas().size() > 0) {

        		String sTitulo = getResources().getString(R.string.cerrar_aplicacion);
            	String sTexto = getResources().getString(R.string.comanda_debe_estar_vacia);			        		
        		int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
        		
        		mostrarDialogFrg(sTitulo, sTexto, iRequest, false);

        		} else {
            	String sTitulo = getResources().getString(R.string.cerrar_aplicacion);
            	String sTexto = getResources().getString(R.string.texto_cerrar_sesion);			        		
        		int iRequest = OrderLan.REQUEST_CODE_CERRAR_APLICACION;
        			
        		mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
        	}    

	    } catch (Exception e) {
	    }
	}
	
	
	public void mostrarMenuOpciones() {
    	
    	try {
    		String keyOpciones = getResources().getString(R.string.key_opciones_solo_admin);
	 	boolean bOpcionesAdmin = 
				OrderLan.bdPrefs.getBoolean(keyOpciones, false);
	    if (bOpcionesAdmin) {
						
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						OrderLan.mostrarTeclado(this, et_cantidad);
		  	     	  	
		  	     	  AlertDialog.Builder contrasenaAdmin = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		  	     	  // Not cancelable and with only an accept button, so the password must be
		  	     	  // submitted to dismiss it.
		  	     	  contrasenaAdmin.setCancelable(false);
		  	     	  LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  	      View view = layoutInflater.inflate(R.layout.popup_edittext, null);

		  	      //referenciamos objetos
		  	      TextView tv_header 	= (TextView)view.findViewById(R.id.popup_tv_cabecera);
		  	      TextView tv_titulo = (TextView)view.findViewById(R.id.popup_tv_dato_titulo);
		 	      final EditText et_adminpass = (EditText)view.findViewById(R.id.popup_et_dato);
		  	     	  
		  	     	  tv_header.setText(R.string.menu_opciones);  
		  	     	  tv_titulo.setText(R.string.introducir_pass_admin);  
		  	     	  
		  	     	  et_adminpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		  	     	  et_adminpass.setMaxLines(1);
		  	     	  et_adminpass.requestFocus();
		  	     	  et_adminpass.requestFocusFromTouch();
		  	     	 contrasenaAdmin.setPositiveButton(this.getResources().getString(R.string.aceptar), 
		  	     			 new DialogInterface.OnClickListener() {
		    	                        public void onClick(DialogInterface dialog, 
		    	                        		int which) {
		    	                        	
		    	                        	
		  	     				OrderLan.ocultarTeclado(Comanda.this, et_adminpass);
		  	     				
		  	     				
		  	     				// The database is opened only for the password check and is closed
		  	     				// afterwards on either outcome.
		  	     				OrderLan.openDBRead();
		  	     				DSVendedor dsVendedor = new DSVendedor();
		  	     				if (dsVendedor.loginAdminSQLite(et_adminpass.getText().toString())){
									abrirMenuOpciones();
		  	     				} else {
			  	     	        	
					  	        	String sTitulo = getResources().getString(R.string.menu_opciones);
						  	        String sTexto = getResources().getString(R.string.opciones_solo_administrador);    
							        int iRequest = OrderLan.REQUEST_CODE_VOID;
							        mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
		  	     				}
		  	     				OrderLan.closeDB();
		  	     			}}); 
		  	     	  
		  	     	  contrasenaAdmin.setView(view);
                       
		  	     	  final AlertDialog dialog = contrasenaAdmin.create();
		  	     	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		  	     	  dialog.show();
			    } else {
					abrirMenuOpciones();
				}
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : mostrarMenuOpciones", e);
    	}
    }

	public void abrirMenuOpciones() {
    	
    	try {
			Intent menuOpciones = new Intent(this, MenuOpciones.class);

			// Passes the state of the quick-combo checkbox to the options screen.
			menuOpciones.putExtra("DATA_COMBINADO", cb_combinado_rapido.isChecked());
			this.startActivityForResult(menuOpciones, OrderLan.REQUEST_CODE_MENU_OPCIONES);
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : mostrarMenuOpciones", e);
    	}
    }
    
	public void AbrirVentanaLogin(boolean acercaDe) {
    	
    	try {
    		
    		// Only the "about" path requires an empty order; a plain login leaves even with lines
    		// on the ticket.
    		if (acercaDe && Ticket.getLineas().size() > 0) {

	        		String sTitulo = getResources().getString(R.string.menu_opciones);
	            	String sTexto = getResources().getString(R.string.comanda_debe_estar_vacia_opciones);
	        		int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
	        			
	        		mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
	          } else {
	        	  
	        	  // Server methods are cleared, so the next session starts without them.
	        	  OrderLan.ServerMethods = null;
	        	  Intent ventanaLogin = new Intent(this, Login.class);
	        	  ventanaLogin.putExtra("DATA_ACERCA_DE", acercaDe);
	        	  this.startActivity(ventanaLogin);
	        	//Hay que parar el servicio
	        	  this.stopService(OrderLan.IntentUDPListener); 
	        	  finish();
	          }
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : AbrirVentanaLogin", e);
    	}
    }
	
	public void mostrarSeleccionEmpleados() {
		try {
	        OrderLan.seleccionarEmpleado(this);
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : mostrarSeleccionEmpleados", e);
        }
    }

	public void mostrarSeleccionCliente() {
		
		try {
			// Label in "code-name" form for the customer dialog.
			String sCliente = Ticket.getCliente().getCliente_() + "-" + Ticket.getCliente().getNombre();
			final ClienteDialog dialogFragment = 
					ClienteDialog.newInstance(OrderLan.REQUEST_CODE_SELECCION_CLIENTE, sCliente);
			dialogFragment.show(getSupportFragmentManager(), "Dialog");
			
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : mostrarSeleccionCliente", e);
        }

    }
    
	public void buscarAparcados(String loc) { //LISTAR LOS TICKETS APARCADOS
		
		try {
			Intent buscarTicketsAparcados = new Intent(this, TicketsAparcados.class);
			buscarTicketsAparcados.putExtra("DATA_TICKET" , this.Ticket.ticketToJSONObject().toString());
			buscarTicketsAparcados.putExtra("KEY_LOCALIZADOR", loc);
			// Request code 1 identifies the result from the parked-ticket list.
			this.startActivityForResult(buscarTicketsAparcados, OrderLan.REQUEST_CODE_TICKET_APARCADO);
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : buscarAparcados", e);
			ListaTicketsAparcados = null;
		}
	}

	private void pedirPlatosMenu(String sMenu, String sConcepto, double dPrecio, int iIva, String sCantidad,
			ArrayList<TArtMenu> ListaPlatosSeleccionados, boolean editar, boolean bComandaImpresa, boolean eliminar){
		try {
			Intent pedirPlatosMenu = new Intent(this, SeleccionarPlatosMenu.class);
			pedirPlatosMenu.putExtra("DATA_CANTIDAD", sCantidad);
			pedirPlatosMenu.putExtra("DATA_MENU", sMenu);
			pedirPlatosMenu.putExtra("DATA_CONCEPTO", sConcepto);
			pedirPlatosMenu.putExtra("DATA_PRECIO", dPrecio);
			pedirPlatosMenu.putExtra("DATA_IVA", iIva);
			pedirPlatosMenu.putExtra("DATA_EDITAR", editar);
			pedirPlatosMenu.putExtra("DATA_COMANDA_IMPRESA", bComandaImpresa);
			pedirPlatosMenu.putParcelableArrayListExtra("DATA_PLATOS_MENU", ListaPlatosSeleccionados);
			this.startActivityForResult(pedirPlatosMenu, OrderLan.REQUEST_CODE_SELECCION_PLATOS_MENU);
            // startActivityForResult does not wait for the menu screen, so the selected line is
            // removed before its result comes back; lineaSeleccionada must be set when eliminar is
            // true.
            if (eliminar) eliminarLinea(lineaSeleccionada.getNum_linea());
			
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda::" + "pedirPlatosMenu", e);
	        Log.e("OrderLan", e.getMessage());
		}
	}
	
	public void iniciarConexiones() {
		//Conectamos impresora y robot
		try {
			// conectarImpresora handles its own exceptions, so the robot connection is attempted
			// even if the printer fails.
			conectarImpresora();
			conectarRobot();
		} catch (Exception e) {
		}	
	}
	public void conectarImpresora() {
		//Conectar impresora
		try {
	        OrderLan.conectarImpresora(this);

		} catch (Exception e) {
		}	
	}

	/**
	 * Unlike the printer, exceptions here reach the caller when this is called directly.
	 */
	public void conectarRobot() {
		//Conectar con robot
		OrderLan.conectarRobot();
	}

    @Override
    public void onFinishFragmentDialog(int requestCode, int resultCode, Intent data) {

        try {

            boolean bPedirAuto = true;

            // Answer to the low-stock question. OK tells the waiting task to go on without
            // availability. Result 1 asks again for the dishes of the pending menu. Cancel during
            // a sync empties the ticket and asks again for the pending article.
            if (requestCode == OrderLan.REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE) {
                if (resultCode == RESULT_OK) {

                    // PREGUNTA ENVIO DE COMANDAS SIN STOCK SUFICIENTE

                    if (AsyncTaskRunning instanceof AnadirLinea) {
                        AnadirLinea mAnadirLinea = (AnadirLinea) AsyncTaskRunning;
                        mAnadirLinea.AnadirLineaSinDisponibilidad();
                        return;
                    } else if (AsyncTaskRunning instanceof AnadirLineaDesglose) {
                        AnadirLineaDesglose mAnadirLineaDesglose = (AnadirLineaDesglose) AsyncTaskRunning;
                        mAnadirLineaDesglose.AnadirLineaDesgloseSinDisponibilidad();
                        return;
                    } else if (AsyncTaskRunning instanceof AnadirLineaCombinado) {
                        AnadirLineaCombinado mAnadirLineaCombinado = (AnadirLineaCombinado) AsyncTaskRunning;
                        mAnadirLineaCombinado.AnadirLineaCombinadoSinDisponibilidad();
                        return;
                    } else if (AsyncTaskRunning instanceof AnadirLineaMenu) {
                        AnadirLineaMenu mAnadirLineaMenu = (AnadirLineaMenu) AsyncTaskRunning;
                        mAnadirLineaMenu.AnadirLineaMenuSinDisponibilidad();
                        return;
                    } else if (AsyncTaskRunning instanceof SincronizarComanda) {
                        SincronizarComanda mSincronizarComanda = (SincronizarComanda) AsyncTaskRunning;
                        mSincronizarComanda.SincronizarComandaSinDisponibilidad(OrderLan.REQUEST_CODE_SINCRONIZACION_COMANDA_DEFECTO);
                        return;
                    }

                } else if (resultCode == RESULT_FIRST_USER) {

                    if (AsyncTaskRunning instanceof AnadirLineaMenu) {
                        AnadirLineaMenu actionAnadirMenu = (AnadirLineaMenu) AsyncTaskRunning;
                        ArrayList<TArtMenu> listaPlatosMenu = actionAnadirMenu.ArrayPlatosMenu;
                        String sMenu = actionAnadirMenu.sArticuloMenu;
                        String sConcepto = actionAnadirMenu.sConcepto;
                        double dPrecio = actionAnadirMenu.dPrecio;
                        int iIva = actionAnadirMenu.iIva;
                        boolean bComandaCabImpresa = actionAnadirMenu.bComandaImpresa;
                        String sCantidad = actionAnadirMenu.sCantidad;
                        boolean bDesglosar = actionAnadirMenu.bDesglosar;
                        pedirPlatosMenu(sMenu, sConcepto, dPrecio, iIva, sCantidad, listaPlatosMenu, true, bComandaCabImpresa, false);
                    }

                } else if (resultCode == RESULT_CANCELED) {

                    if (AsyncTaskRunning instanceof SincronizarComanda) {

                        // Se vacian las lineas y se vuelve a pedir el articulo pendiente
                        String sArtTrasDefecto = articuloAnadirTrasComandaDefecto;
                        // Always removes the first element. The loop ends only because each call
                        // shrinks the line list.
                        while (Ticket.getLineas().size() > 0) {
                            eliminarLinea(0, false);
                        }
                        // A null value throws here and ends in the outer catch, after the lines
                        // were already removed.
                        if (!sArtTrasDefecto.isEmpty()) {
                            comprobarArticulo(sArtTrasDefecto);
                            OrderLan.ULTIMA_ACCION = 0;
                        }
                    }
                }

                // Code 123 always ends here, even when no branch matched, so the fall-through
                // reset does not run.
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_MOSTRAR_WARNINGS) {

                hacerComprobacionesPeticionDatos(OrderLan.KEY_MOSTRAR_WARNINGS_FIN);
                return;

            } else if (requestCode == OrderLan.REQUEST_CODE_EDITAR_CONCEPTO) {

                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        String sDato = data.getStringExtra("KEY_DATO");
                        editarConcepto(iNumLin, sDato);
                    } catch (Exception ignore) {
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    mostrarTicket();
                }
                return;

            } else if ((requestCode == OrderLan.REQUEST_CODE_COMENTARIO) || (requestCode == OrderLan.REQUEST_CODE_COMENTARIO_AUTO)) {

                // 99 and 101 are the manual variants. They pass false and, on cancel, only clear
                // pending data. 100 and 102 pass true and, on cancel, resume the automatic data
                // checks.
                if (requestCode != OrderLan.REQUEST_CODE_COMENTARIO_AUTO) {
                    bPedirAuto = false;
                }

                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        // This local hides the sComentario field, so the field is left unchanged.
                        String sComentario = data.getStringExtra("KEY_COMENTARIO");
                        anadirComentario(OrderLan.KEY_COMENTARIO_ANADIR_DESDE_DIALOG, iNumLin, sComentario, bPedirAuto);
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (bPedirAuto)
                    hacerComprobacionesPeticionDatos(OrderLan.KEY_PEDIR_COMENTARIO_FIN);
                else
                    resetData();
                return;

            } else if ((requestCode == OrderLan.REQUEST_CODE_POSICION_COMENSAL) || (requestCode == OrderLan.REQUEST_CODE_POSICION_COMENSAL_AUTO)) {

                if (requestCode != OrderLan.REQUEST_CODE_POSICION_COMENSAL_AUTO) {
                    bPedirAuto = false;
                }

                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        int iPosComensal = data.getIntExtra("KEY_POSICION_COMENSAL", 0);
                        anadirPosicionComensal(OrderLan.KEY_POSICION_ANADIR_DESDE_DIALOG, iNumLin, iPosComensal, bPedirAuto);
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (bPedirAuto)
                    hacerComprobacionesPeticionDatos(OrderLan.KEY_PEDIR_POSICION_COMENSAL_FIN);
                else
                    resetData();
                return;
            }

            if (requestCode == OrderLan.REQUEST_CODE_EDITAR_CANTIDAD) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        double dCantidad = Double.parseDouble(data.getStringExtra("KEY_DATO"));
                        // Negative quantities need bPermisoLineasNegativas. Zero is accepted. Text
                        // that does not parse throws and returns silently.
                        if ((dCantidad < 0) && (!bPermisoLineasNegativas)) {
                            String sTitulo = getResources().getString(R.string.error_permiso);
                            String sTexto = getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
                            int iRequest = 0;
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Dialog");
                            return;
                        }
                        editarCantidad(iNumLin, dCantidad);
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            if (requestCode == OrderLan.REQUEST_CODE_EDITAR_PRECIO) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        double dPrecio = Double.parseDouble(data.getStringExtra("KEY_DATO"));
                        editarPrecio(iNumLin, dPrecio);
                    } catch (Exception e) {
                        return;
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        // Cancelling a price prompt offline clears the prompt flag on that line
                        // and moves on to the next line still asking for a price. getIndexLinea
                        // converts the line number into a list index.
                        if (OrderLan.MODO_DESCONECTADO) {
                            int iLineaTicket = Ticket.getIndexLinea(iNumLin);
                            TLineaTicket LineaTicket = Ticket.getLineas().get(iLineaTicket);
                            LineaTicket.setPedirPrecio(false);
                            offlinePedirPrecios();
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            if (requestCode == OrderLan.REQUEST_CODE_EDITAR_DTO) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        double dDto = Double.parseDouble(data.getStringExtra("KEY_DATO"));
                        editarDto(iNumLin, dDto);
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            if (requestCode == OrderLan.REQUEST_CODE_CERRAR_APLICACION) {
                if (resultCode == RESULT_OK) {
                    String keyLogin = OrderLan.context.getResources().getString(R.string.key_reconectar_usuario);
                    // The stored reconnect user, password and shift are blanked before the
                    // listener stops and the login window opens, so the next login is not
                    // automatic.
                    OrderLan.setStringPref(OrderLan.bdPrefs, keyLogin, "");
                    String keyPass = OrderLan.context.getResources().getString(R.string.key_reconectar_pass);
                    OrderLan.setStringPref(OrderLan.bdPrefs, keyPass, "");
                    String keyTurno = OrderLan.context.getResources().getString(R.string.key_reconectar_turno);
                    OrderLan.setStringPref(OrderLan.bdPrefs, keyTurno, "");
                    stopService(OrderLan.IntentUDPListener);
                    if (OrderLan.ImpresionBixolon_2!=null) OrderLan.ImpresionBixolon_2.desconectar(true);
                    ImpresionSunmi sunmi = OrderLan.ImpresionSunmi;
                    if (OrderLan.ImpresionRockchip!=null) OrderLan.ImpresionRockchip.desconectar();
                    AbrirVentanaLogin(false);
                }
                return;
            }

            if (requestCode == OrderLan.REQUEST_CODE_CANCELAR_PROCESO) {
                if (resultCode == RESULT_OK) {
                    if (isComandaProcesando()) {
                        try {
                            // Only a task still running is cancelled. The loading state is cleared
                            // even if cancel throws.
                            if (AsyncTaskRunning.getStatus().equals(AsyncTask.Status.RUNNING)) {
                                AsyncTaskRunning.cancel(true);
                            }
                        } catch (Exception ignored) {
                        }
                        Loading(false);
                    }
                }
                return;
            }

            if (requestCode == OrderLan.REQUEST_CODE_CAMBIAR_COMENSALES_ANADIR_COMANDA_DEFECTO) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iComensalesAnteriores = Integer.parseInt(data.getStringExtra("KEY_DATO"));
                        String sArticulo_ = data.getStringExtra("KEY_ARTICULO");
                        // The quantity box is read before the diner count changes, and both calls
                        // get that earlier value. The diner count changes before the default order
                        // is added.
                        String sCantidadAnterior = et_cantidad.getText().toString();
                        cambiarNumeroComensales(iComensalesAnteriores, sCantidadAnterior);
                        anadirComandaDefecto(iComensalesAnteriores, sArticulo_, sCantidadAnterior);
                        OrderLan.ocultarTeclado(this, et_cantidad);
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            if (requestCode == OrderLan.REQUEST_CODE_CAMBIAR_COMENSALES) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iComensales = Integer.parseInt(data.getStringExtra("KEY_DATO"));
                        String sArticulo_ = data.getStringExtra("KEY_ARTICULO");
                        cambiarNumeroComensales(iComensales, et_cantidad.getText().toString());
                        actualizarComandaDefecto(iComensales);
                        // A null article throws after the diner count and default order were
                        // already updated.
                        if (!sArticulo_.isEmpty()) {
                            OrderLan.ocultarTeclado(this, et_cantidad);
                            comprobarArticulo(sArticulo_);
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            // Codes 15 to 19. 18 is the final else branch. -1 is the value of RESULT_OK.
            if (requestCode >= 15 && requestCode <= 19) {

                if (requestCode == OrderLan.REQUEST_CODE_ELIMINAR_LINEA) {

                    if (resultCode == RESULT_OK) {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        eliminarLinea(iNumLin);
                    }
                    return;

                } else if (requestCode == OrderLan.REQUEST_CODE_NO_COMBINABLE) {

                    if (resultCode == RESULT_OK) {
                        articuloBase_ = "";
                        cb_combinado_rapido.setChecked(false);
                    }
                    OrderLan.pintarBotoneraPrincipal(this, botonera_principal);
                    return;

                } else if (requestCode == OrderLan.REQUEST_CODE_CAMBIO_LOCALIZADOR_ACTUAL) {

                    if (resultCode == RESULT_OK) {
                        cambiarLocalizadorActual(nuevoLocalizador);
                    }
                    // Cleared whatever the result, so a later change of locator never reuses a
                    // stale value.
                    nuevoLocalizador = "";
                    return;

                } else if (requestCode == OrderLan.REQUEST_CODE_INVITAR_TICKET) {

                    if (resultCode == RESULT_OK) {
                        invitarTicket();
                    }
                    return;

                } else {

                    // Cancelling the ticket. A parked ticket is cancelled through
                    // AnularTicketAparcado, unless the last action was already 18, in which case
                    // it is forced. A ticket that is not parked gets its availability updated when
                    // online and availability is managed, then is replaced by an empty one.
                    if (resultCode == RESULT_OK) {
                        if(Ticket.isAparcado()) {
                            if (OrderLan.ULTIMA_ACCION != OrderLan.REQUEST_CODE_ANULAR_TICKET) {
                                AnularTicketAparcado myAnularTicketAparcado = new AnularTicketAparcado(this);
                                myAnularTicketAparcado.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                return;
                            }

                            forzarAnularTicket();
                            return;
                        }

                        if (!OrderLan.MODO_DESCONECTADO && Ticket.isGestionDisponibilidad()) {
                            ActualizarDisponibilidad myActualizarDisponibilidad = new ActualizarDisponibilidad(this,Ticket, true);
                            myActualizarDisponibilidad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        String key = getResources().getString(R.string.key_localizador_defecto);
                        // Default locator from preferences, trimmed. It is an empty string when
                        // the preference is unset.
                        String loc_defecto = OrderLan.bdPrefs.getString(key,"").trim();
                        Ticket = new TTicket(loc_defecto);
                        if (mostrarLocalizadoresDefecto) {
                            Ticket.setLocalizador_("");
                        } else {
                            this.mostrarTicketCompleto();
                        }
                        resetInterface();
                        resetData();
                    }
                    return;
                }
            }

            if (requestCode == OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA) {
                if (resultCode == RESULT_OK) {
                    imprimirCuenta();
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA_EN_MENULAN) {
                if (resultCode == RESULT_OK) {
                    ImprimirCuenta myImprimirCuenta = new ImprimirCuenta(this);
                    // executeOnExecutor returns the task itself, so keeping it here lets code 73
                    // cancel the print.
                    AsyncTaskRunning = myImprimirCuenta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_CAMBIAR_ORDEN) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        int iOrden = Integer.parseInt(data.getStringExtra("KEY_DATO"));
                        // Order number must be 1 to 99 inclusive.
                        if (iOrden < 1 || iOrden > 99) {
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.num_orden_error);
                            int iRequest = 0;
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Dialog");
                        } else {
                            cambiarOrden(iNumLin, iOrden);
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            } else if ((requestCode == OrderLan.REQUEST_CODE_DESGLOSAR_INVITACION) || (requestCode == OrderLan.REQUEST_CODE_CAMBIAR_ORDEN_DESGLOSAR)) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        double dCantidad = Double.parseDouble(data.getStringExtra("KEY_DATO"));
                        // Exact double comparison. The full quantity invites the whole line, more
                        // than the line is rejected, and anything less invites part of it.
                        if (dCantidad == lineaSeleccionada.getCantidad()) {
                            invitarLinea(iNumLin);
                            return;
                        } else if (dCantidad > lineaSeleccionada.getCantidad()) {
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.error_uds_invitar);
                            int iRequest = 0;
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Dialog");
                            return;
                        }
                        invitarLinea(iNumLin, dCantidad);
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_PEDIR_ORDEN_ENVIAR) {
                if (resultCode == RESULT_OK) {
                    String sOrden = data.getStringExtra("KEY_ORDEN");
                    try {
                        int iOrden = Integer.parseInt(sOrden);
                        // -1 is not an order number. It clears the marked orders.
                        if (iOrden == -1) {
                            //QUITAR MARCADOS
                            resetearEnvioOrdenes();
                        } else {
                            enviarOrden(iOrden);
                        }
                    } catch (Exception ignored) {
                    }
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_ULTIMA_ACCION_NO_FINALIZADA) {
                try {
                    // Runs for any result. The dishes of the last menu are asked again only when
                    // the last action was 45, using the values saved in OrderLan.
                    if (OrderLan.ULTIMA_ACCION == OrderLan.REQUEST_CODE_ANADIR_LINEA_MENU) {
                        pedirPlatosMenu(OrderLan.ULTIMO_ARTICULO, OrderLan.ULTIMO_CONCEPTO, OrderLan.ULTIMO_PRECIO, OrderLan.ULTIMO_IVA, OrderLan.ULTIMO_CANTIDAD, OrderLan.ULTIMO_PLATOS_MENU, true, OrderLan.ULTIMO_COMANDA_IMPRESA, false);
                    }
                } catch (Exception ignored) {
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_CONFIRMAR_ANULAR_TICKET_APARCADO) {
                if (resultCode == RESULT_OK) {
                    String key = getResources().getString(R.string.key_localizador_defecto);
                    String loc_defecto = OrderLan.bdPrefs.getString(key,"").trim();
                    Ticket = new TTicket(loc_defecto);
                    this.mostrarTicket();
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_MARCAR_COMANDADO || requestCode == OrderLan.REQUEST_CODE_MARCAR_TODO_COMANDADO || requestCode == OrderLan.REQUEST_CODE_EDITAR_REFERENCIA) {

                if (resultCode == RESULT_OK) {
                    try {
                        // 81 marks every line (-1), 85 stores the ticket reference, and 80 marks
                        // only the selected line.
                        if (requestCode == OrderLan.REQUEST_CODE_MARCAR_TODO_COMANDADO) {
                            marcarComandado(-1);
                            return;
                        }

                        if (requestCode == OrderLan.REQUEST_CODE_EDITAR_REFERENCIA) {
                            String sDato = data.getStringExtra("KEY_DATO");
                            Ticket.setReferencia(sDato);
                            mostrarReferencia();
                            return;
                        }

                        int iNumLin = lineaSeleccionada.getNum_linea();
                        marcarComandado(iNumLin);
                    } catch (Exception ignored) {
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    mostrarTicket();
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_SELECCION_CLIENTE) {

                if (resultCode == RESULT_OK) {
                    try {
                        String sCliente = data.getStringExtra("KEY_CLIENTE");
                        OrderLan.openDBRead();
                        DSCliente dsCliente = new DSCliente();
                        TClienteLigero Cliente = dsCliente.loadCliente(Integer.valueOf(sCliente));
                        OrderLan.closeDB();
                        Ticket.setCliente(Cliente);
                        // Totals are recalculated because the client has changed.
                        Ticket.calcular(true);
                        this.mostrarTicketCompleto();
                    } catch (Exception ignored) {
                    }
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_DIVIDIR_LINEA) {

                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        double dCantidad = Double.parseDouble(data.getStringExtra("KEY_DATO"));
                        // Splitting accepts up to the full line quantity. More than that is
                        // rejected.
                        if (dCantidad > lineaSeleccionada.getCantidad()) {
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.error_uds_dividir);
                            int iRequest = 0;
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Dialog");
                            return;
                        }
                        dividirLinea(iNumLin, dCantidad);
                    } catch (Exception ignored) {
                    }
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_GUID_DUPLICADO) {
                // Closes with no action and skips the fall-through reset, like 93, 96 and 20.
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_ENVIAR_COMANDA_GUID_DUPLICADO) {
                if (resultCode == RESULT_OK) {
                    // -1 (OK) sends with GUID action 2, and 0 (cancel) with action 1. Any other
                    // result does nothing.
                    iAccionGUID = OrderLan.ACCION_GUID_MANTENER_APARCADO;
                    enviarComanda();
                } else if (resultCode == RESULT_CANCELED) {
                    iAccionGUID = OrderLan.ACCION_GUID_MANTENER_ORDERLAN;
                    enviarComanda();
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_APARCAR_GUID_DUPLICADO) {
                if (resultCode == RESULT_OK) {
                    iAccionGUID = OrderLan.ACCION_GUID_MANTENER_APARCADO;
                    aparcar();
                } else if (resultCode == RESULT_CANCELED) {
                    iAccionGUID = OrderLan.ACCION_GUID_MANTENER_ORDERLAN;
                    aparcar();
                }
                return;
            } else if ((requestCode == OrderLan.REQUEST_CODE_TIMEOUT) || (requestCode == OrderLan.REQUEST_CODE_COMBINADO_NO_EXISTE)) {
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_CONTEXT_MENU) {

                // Extras are read before the result is checked, so a null Intent throws even on
                // cancel.
                int iSelected = data.getIntExtra("KEY_ID", 0);
                String sGrupo = data.getStringExtra("KEY_GRUPO");

                // Entrada para opciones de linea de ticket
                if (resultCode == RESULT_OK) {
                    MenuInflater inflater = getMenuInflater();
                    // An empty group selects from the line menu. Otherwise the group menu is used,
                    // and the Intent is attached so the item handler can read the extras.
                    if (sGrupo.isEmpty()) {
                        inflater.inflate(R.menu.linea_comanda_menu, mContextMenu);
                        MenuItem item = mContextMenu.findItem(iSelected);
                        onMenuItemSelected(0, item);
                    } else {
                        inflater.inflate(R.menu.grupo_menu, mContextMenu);
                        MenuItem item = mContextMenu.findItem(iSelected);
                        item.setIntent(data);
                        onMenuItemSelected(0, item);
                    }
                }
                return;
            } else if (requestCode == OrderLan.REQUEST_CODE_LOGIN_INCORRECTO) {

                // Se cierra el dialogo de Empleados
                mostrarSeleccionEmpleados();
                return;

            } else if (requestCode == OrderLan.REQUEST_CODE_EXCEPCION) {
                return;
            }

            // Reached only by codes with no branch above.
            resetData();
            mostrarTicketCompleto();

        }catch(Exception e) {
            Log.e("OrderLan","Error en Comanda::onFinishFragmentDialog", e);
            Log.e("OrderLan",e.getMessage());
        }
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArrayList<TExtra> listaExtras;
		String sArticulo, sOpcion,sMenu,sConcepto;
		double dCantidad, dUdsComandadas, dPrecio;
		int iIva;
		boolean bComandaCabImpresa, bEditar;
		boolean bDesglosar, dividido;
		double dUdsComLineaNueva;
		double dUdsComLineaOrig;
		String sCantidad;
		boolean bEditarSoloUno, bModoDescAnt;
		ArrayList<TExtra> listaExtrasOriginales;
		double dPrecioOriginal;
		String sGrupo, sDescripcion, sValor;

		if(requestCode == OrderLan.REQUEST_CODE_SELECCION_EMPLEADO){
			//login de usuarios
			if(resultCode == RESULT_OK){
				bSincronizado=false;
				OrderLan.bPidiendoUsuario=false;
				// Only a ticket with no lines takes the newly logged-in seller. A ticket with
				// lines keeps the seller it already has.
				if(Ticket.getLineas().size()==0) {
					Ticket.getVendedor().setVendedor_(OrderLan.Vendedor.getVendedor_());
				}
				consultarPermisos();
				resetData();
				mostrarTicket();
			}else{
				mostrarSeleccionEmpleados();
			}
		}else if (requestCode == OrderLan.REQUEST_CODE_TICKET_APARCADO){
			if (resultCode == RESULT_OK) {
				try{
					TJSONObject JSONTicket= new TJSONObject(new JSONObject(data.getStringExtra("DATA_TICKET")));
					Ticket = new TTicket();
					Ticket.ticketFromJSONObject(JSONTicket);
					// In last-order mode, numbering of the next dish continues from the highest
					// order on the recovered ticket.
					if(bModoUltimoOrden){
						OrderLan.SIGUIENTE_ORDEN_PLATO = Ticket.getMaxOrden();
					}
					resetData();
					mostrarTicketCompleto();
					mostrarTicket();
				}catch(Exception e){
					Toast.makeText(this, "No se pudo recuperar ticket: " + e.getMessage(), Toast.LENGTH_LONG).show();;
				}
			}else if (resultCode == RESULT_CANCELED) {
				//ticket modificado
				//take ticket data
				int iSalon= data.getIntExtra("DATA_SALON",-1);
				String sTicket= data.getStringExtra("DATA_TICKET");
				// -1 means no salon was returned, so the returned ticket is shown instead.
				if(iSalon !=-1){
					mostrarBotonesLocalizadores(iSalon);
				}else if(!sTicket.isEmpty()){
					try{
						TJSONObject JSONTicket= new TJSONObject(new JSONObject(sTicket));
						Ticket = new TTicket();
						Ticket.ticketFromJSONObject(JSONTicket);
						mostrarTicket();
					}catch(Exception e){
						Ticket=null;
					}

					if(Ticket!=null) {
						if(mostrarLocalizadoresDefecto){
							String key= getResources().getString(R.string.key_salon_defecto);
							// Salon 0 is used when no default salon is stored.
							int salon_defecto = OrderLan.bdPrefs.getInt(key, 0);
							mostrarBotonesLocalizadores(salon_defecto);
						}

					}
				}
			}
			// Any return from request 1 clears the parked list, whatever the result.
			ListaTicketsAparcados= null;
		}else if(requestCode == OrderLan.REQUEST_CODE_DIVIDIR_TICKET){
			//volver de dividir ticket
			if (resultCode == RESULT_OK) {
				try{
					TJSONObject JSONTicketOriginal = new TJSONObject(new JSONObject(data.getStringExtra("DATA_TICKET_ORIGINAL")));
					TTicket TicketOriginal = new TTicket();
					TicketOriginal.ticketFromJSONObject(JSONTicketOriginal);

					TJSONObject JSONTicketDividido= new TJSONObject(new JSONObject(data.getStringExtra("DATA_TICKET_DIVIDIDO")));
					TTicket TicketDividido = new TTicket();
					TicketDividido.ticketFromJSONObject(JSONTicketDividido);
					TicketOriginal.calcular(true);
					TicketDividido.calcular(true);
					// The original goes as the ticket to charge and the divided part as the rest.
					// cobrarTicket sends the rest under DATA_TICKET and the original under
					// DATA_TICKET_ORIGINAL.
					cobrarTicket(true, TicketOriginal, TicketDividido);
					bSincronizado=false;
				}catch(Exception e){
					Toast.makeText(this, "No se pudo recuperar ticket: " + e.getMessage(), Toast.LENGTH_LONG).show();;
				}
			}else if (resultCode == RESULT_CANCELED) {
				try{
					String sTicket= data.getStringExtra("DATA_TICKET");
					TJSONObject JSONTicket= new TJSONObject(new JSONObject(sTicket));
					Ticket = new TTicket();
					Ticket.ticketFromJSONObject(JSONTicket);
					LimpiarLineasDivididas();
					if(LocalizadorActual == null || !Ticket.getLocalizador_().equals(LocalizadorActual.getLocalizador_())){
						//abrir localizador completo
						OrderLan.openDBRead();
						DSLocalizador dsLocalizador = new DSLocalizador();
						LocalizadorActual= dsLocalizador.loadLocalizador(Ticket.getLocalizador_());
						OrderLan.closeDB();
						if(LocalizadorActual!= null){
							tv_tipo_localizador.setText(LocalizadorActual.getTipo());
							Ticket.setnComensales(LocalizadorActual.getNcomensales());
							if(LocalizadorActual.getDescripcion().isEmpty()){
								tv_localizador.setText(String.valueOf(LocalizadorActual.getLocalizador_()));
							}else {
								tv_localizador.setText(String.valueOf(LocalizadorActual.getDescripcion()));
							}
						}
					}
					mostrarTicket();
				}catch(Exception e){
					Toast.makeText(this, "No se pudo recuperar ticket: " + e.getMessage(), Toast.LENGTH_LONG).show();;
				}
			}
		}else if (requestCode == OrderLan.REQUEST_CODE_PREFERENCIAS) {
			// The adapter is given the current lines again and redrawn, whatever the result code.
			lineasAdapter.updateLineas(Ticket.getLineas());
			lineasAdapter.notifyDataSetChanged();
		}else if(requestCode == OrderLan.REQUEST_CODE_MENU_OPCIONES){
			if(resultCode==RESULT_OK){
				sOpcion= data.getStringExtra("DATA_OPCION");
				// simula la pulsación del botón de la opción elegida
				ImageView iv = new ImageView(this);
				iv.setTag(R.string.tag_boton_nombre,sOpcion);
				onBotoneraItemSelected(iv, false);
			}
		}else if(requestCode == OrderLan.REQUEST_CODE_SELECCION_LOCALIZADOR){
			if(resultCode==RESULT_OK){
				//cambiar localizador
				String localizador_= data.getStringExtra("DATA_LOCALIZADOR");
				boolean bTicketNuevo = data.getBooleanExtra("DATA_NUEVO_TICKET",false);
				boolean bExisteTicket = (Ticket != null? Ticket.getLineas().size()> 0: false);
				// Moving a ticket that has lines to another locator needs confirmation. The target
				// is kept in nuevoLocalizador for the dialog with request 17.
				if(bExisteTicket && !Ticket.getLocalizador_().equals("")&&!Ticket.getLocalizador_().equals(localizador_)){
					nuevoLocalizador=localizador_;
					String sTitulo = getResources().getString(R.string.localizadores);
					String sTexto = getResources().getString(R.string.confirm_cambio_localizador);
					int iRequest= OrderLan.REQUEST_CODE_CAMBIO_LOCALIZADOR_ACTUAL;
					mostrarDialogFrg(sTitulo,sTexto,iRequest,true);
				}else{
					if(bTicketNuevo){
						Ticket = new TTicket(localizador_);
						mostrarTicketCompleto();
						ListaTicketsAparcados=null;
					}else if(ListaTicketsAparcados!=null&& ListaTicketsAparcados.size()>0) {
						buscarAparcados(localizador_);
					}else{
						if(!Ticket.getLocalizador_().equals(localizador_)){
							cambiarLocalizadorActual(localizador_);
						}
						ListaTicketsAparcados=null;
					}
				}
			}else if(resultCode==RESULT_CANCELED){
				String localizador_= data.getStringExtra("DATA_LOCALIZADOR");
				boolean bExisteTicket = (Ticket != null? Ticket.getLineas().size()> 0: false);
				// A cancelled pick that still returns a locator drops a ticket with no lines.
				if(!localizador_.isEmpty()&& !bExisteTicket){
					Ticket = null;
				}
				mostrarTicketCompleto();
			}
		}else if(requestCode == OrderLan.REQUEST_CODE_SELECCION_PLATOS_MENU){
			//seleccion de platos del menu
			if(resultCode==RESULT_OK){
				ArrayList<TArtMenu> listaPlatosMenu = data.getParcelableArrayListExtra("DATA_PLATOS_MENU");
				sMenu= data.getStringExtra("DATA_ARTICULO");
				sConcepto=data.getStringExtra("DATA_CONCEPTO");
				dPrecio= data.getDoubleExtra("DATA_PRECIO",0);
				iIva= data.getIntExtra("DATA_IVA",-1);
				bComandaCabImpresa = data.getBooleanExtra("DATA_COMANDA_IMPRESA",false);
				sCantidad= data.getStringExtra("DATA_CANTIDAD");
				bDesglosar= data.getBooleanExtra("DATA_DESGLOSE",false);
				anadirLineaMenu(sMenu,sConcepto,dPrecio,iIva,listaPlatosMenu,sCantidad,bComandaCabImpresa,bDesglosar);
			}
		}else if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EXTRAS_LINEA_NORMAL) {
			//seleccion de extras
			if (resultCode == RESULT_OK) {

				listaExtras = data.getParcelableArrayListExtra("DATA_EXTRAS");
				sArticulo = data.getStringExtra("DATA_ARTICULO");
				dCantidad = data.getDoubleExtra("DATA_CANTIDAD",1);
				dUdsComandadas = data.getDoubleExtra("DATA_UDS_COMANDADAS",0);
				dPrecio= data.getDoubleExtra("DATA_PRECIO",0);
				iIva= data.getIntExtra("DATA_IVA",-1);
				bComandaCabImpresa = data.getBooleanExtra("DATA_IMPRESO_COMANDA",false);
				bEditarSoloUno=false;
				int iUdsComandadas = data.getIntExtra("DATA_UDS_COMANDADAS",0);
				 bEditar = data.getBooleanExtra("DATA_EDITAR",false);
				// Logged only when connected and extended logging is on.
				if(!OrderLan.MODO_DESCONECTADO&&OrderLan.LOG_EXTENDIDO){
					String sDesc = "Seleccionar extras artículo "+sArticulo +": "+listaExtras.toString();
					AnadirLogMenuLan anadirLog = new  AnadirLogMenuLan(Comanda.this, "SELEC", "EXTRA", sDesc);
					anadirLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				listaExtrasOriginales = new ArrayList<>();
				dPrecioOriginal= dPrecio;
				// These extras are optional. If reading them fails, an empty original list and the
				// current price stay as defaults.
				try {
					//es edicion?
					bEditarSoloUno = data.getBooleanExtra("DATA_SOLO_UNO",false);
					listaExtrasOriginales = data.getParcelableArrayListExtra("DATA_EXTRAS_ORIGINALES");
					dPrecioOriginal= data.getDoubleExtra("DATA_PRECIO_ORIGINAL",0);
				}catch (Exception e){

				}
				OrderLan.openDBRead();
				DSArticulo dsArticulo = new DSArticulo();
				TArticulo Articulo= dsArticulo.loadArticulo(sArticulo);
				OrderLan.closeDB();
				// Without DATA_ORDEN the article keeps its own course order.
				int orden = data.getIntExtra("DATA_ORDEN",Articulo.getOrden());
				Articulo.setOrden(orden);
				if(bEditarSoloUno){
					// Editing a single unit splits the line. When every unit was already
					// commanded, the original keeps one fewer commanded and the new line takes
					// one; e.g. 3 of 3 commanded gives 2 and 1. Otherwise the original keeps its
					// commanded count and the new unit starts at 0; e.g. 1 of 3 commanded gives 1
					// and 0.
					if(dCantidad==dUdsComandadas){
						dUdsComLineaOrig = dCantidad-1;
						dUdsComLineaNueva =1;
					}else{
						dUdsComLineaOrig = dUdsComandadas;
						dUdsComLineaNueva =0;
					}
					// Disconnected mode is forced only for the first call and restored before the
					// second, so only the new line follows the user's real mode.
					bModoDescAnt= OrderLan.MODO_DESCONECTADO;
					OrderLan.MODO_DESCONECTADO=true;

					//primero quitar la linea original/modificada sin enviar info de modificaciones
					Articulo.setExtrasSeleccionados(listaExtrasOriginales);
					// The original line is rebuilt with its original extras and price, one unit
					// fewer than before.
					anadirLineaNormal(Articulo,dPrecioOriginal, iIva, String.valueOf(dCantidad-1), String.valueOf(dUdsComLineaOrig), bEditar,false);

					OrderLan.MODO_DESCONECTADO=bModoDescAnt;
					//segundo añadir nueva linea
					Articulo.setExtrasSeleccionados(listaExtras);

					anadirLineaNormal(Articulo, dPrecio, iIva, String.valueOf(1), String.valueOf(dUdsComLineaNueva),bEditar,false);
				}else {
					Articulo.setExtrasSeleccionados(listaExtras);
					anadirLineaNormal(Articulo, dPrecio, iIva, String.valueOf(dCantidad), String.valueOf(dUdsComandadas),bEditar,false);
				}
			}
		}else if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EXTRAS_LINEA_DESGLOSE) {
			//seleccion de extras de una linea de desglose
			if (resultCode == RESULT_OK) {

				listaExtras = data.getParcelableArrayListExtra("DATA_EXTRAS");
				sArticulo = data.getStringExtra("DATA_ARTICULO");
				dCantidad = data.getDoubleExtra("DATA_CANTIDAD",1);
				dUdsComandadas = data.getDoubleExtra("DATA_UDS_COMANDADAS",0);

				//datos del menuinfo
				sGrupo = data.getStringExtra("DATA_GRUPO");
				sDescripcion = data.getStringExtra("DATA_DESCRIPCION");
				sValor = data.getStringExtra("DATA_VALOR");

				dPrecio= data.getDoubleExtra("DATA_PRECIO",0);
				iIva= data.getIntExtra("DATA_IVA",-1);
				bComandaCabImpresa = data.getBooleanExtra("DATA_IMPRESO_COMANDA",false);
				bEditarSoloUno=false;
				bEditar = data.getBooleanExtra("DATA_EDITAR",false);
				if(!OrderLan.MODO_DESCONECTADO&&OrderLan.LOG_EXTENDIDO){
					String sDesc = "Seleccionar extras artículo "+sArticulo +": "+listaExtras.toString();
					AnadirLogMenuLan anadirLog = new  AnadirLogMenuLan(Comanda.this, "SELEC", "EXTRA", sDesc);
					anadirLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				listaExtrasOriginales = new ArrayList<>();
				dPrecioOriginal= dPrecio;
				try {
					//es edicion?
					bEditarSoloUno = data.getBooleanExtra("DATA_SOLO_UNO",false);
					listaExtrasOriginales = data.getParcelableArrayListExtra("DATA_EXTRAS_ORIGINALES");
					dPrecioOriginal= data.getDoubleExtra("DATA_PRECIO_ORIGINAL",0);
				}catch (Exception e){

				}
				OrderLan.openDBRead();
				DSArticulo dsArticulo = new DSArticulo();
				TArticulo Articulo= dsArticulo.loadArticulo(sArticulo);
				OrderLan.closeDB();
				int orden = data.getIntExtra("DATA_ORDEN",Articulo.getOrden());
				Articulo.setOrden(orden);
				if(bEditarSoloUno){
					// Same single-unit split as for normal lines: all commanded gives dCantidad-1
					// and 1, otherwise dUdsComandadas and 0.
					if(dCantidad==dUdsComandadas){
						dUdsComLineaOrig = dCantidad-1;
						dUdsComLineaNueva =1;
					}else{
						dUdsComLineaOrig = dUdsComandadas;
						dUdsComLineaNueva =0;
					}
					// Disconnected mode is forced only while the original breakdown line is
					// rewritten, then restored for the new one.
					bModoDescAnt= OrderLan.MODO_DESCONECTADO;
					OrderLan.MODO_DESCONECTADO=true;

					//primero quitar la linea original/modificada sin enviar info de modificaciones
					Articulo.setExtrasSeleccionados(listaExtrasOriginales);
					anadirLineaDesglose(Articulo,sGrupo,sDescripcion,sValor,dPrecioOriginal, iIva, String.valueOf(dCantidad-1), String.valueOf(dUdsComLineaOrig), bEditar,false);

					OrderLan.MODO_DESCONECTADO=bModoDescAnt;
					//segundo añadir nueva linea
					Articulo.setExtrasSeleccionados(listaExtras);

					anadirLineaDesglose(Articulo,sGrupo,sDescripcion,sValor, dPrecio, iIva, String.valueOf(1), String.valueOf(dUdsComLineaNueva),bEditar,false);
				}else {
					Articulo.setExtrasSeleccionados(listaExtras);
					anadirLineaDesglose(Articulo,sGrupo,sDescripcion,sValor, dPrecio, iIva, String.valueOf(dCantidad), String.valueOf(dUdsComandadas),bEditar,false);
				}
			}
		}else if (requestCode == OrderLan.REQUEST_CODE_CONFIGURACION) {
			//configurar preferencias
			OrderLan.initBDPrefs(OrderLan.bd);
			recreate();
			cargarConfigInicial();
			if(!mostrarLocalizadoresDefecto){
				mostrarBotonesGrupos();
				InitInterface();
				mostrarTicket();
			}

		}else if (requestCode == OrderLan.REQUEST_CODE_COBRAR){
			//vuelta de la pantalla de cobro
			try {
				// Read before the result check because both the OK and the cancel branch depend on
				// it.
				dividido = data.getBooleanExtra("DATA_DIVIDIR",false);
				if (resultCode == RESULT_OK) {
					String sTicket= data.getStringExtra("DATA_TICKET");
					TJSONObject JSONTicket= new TJSONObject(new JSONObject(sTicket));
					Ticket = new TTicket();
					Ticket.ticketFromJSONObject(JSONTicket);
					if(dividido){
						LimpiarLineasDivididas();
					}
					if(dividido && Ticket!= null && Ticket.getLineas().size()>0){
						dividirTicket();
					}else if(mostrarLocalizadoresDefecto && (Ticket==null||Ticket.getLineas().size()==0)){
						Ticket.setLocalizador_("");
						resetInterface();
						resetData();
					}else{
						resetInterface();
						mostrarTicketCompleto();
					}
				}else if (resultCode == RESULT_CANCELED && dividido) {
					//cobro cancelado de un ticket dividido: volver a dividir
					try {
						// On cancel, DATA_TICKET holds the divided part, so it is passed back to
						// the split screen as DATA_TICKET_DIVIDIDO.
						TJSONObject JSONTicketOriginal = new TJSONObject(new JSONObject(data.getStringExtra("DATA_TICKET_ORIGINAL")));

						TJSONObject JSONTicketDividido= new TJSONObject(new JSONObject(data.getStringExtra("DATA_TICKET")));

						Intent dividirTicket = new Intent(this, DividirTicket.class);
						dividirTicket.putExtra("DATA_TICKET_ORIGINAL", JSONTicketOriginal.toString());
						dividirTicket.putExtra("DATA_TICKET_DIVIDIDO", JSONTicketDividido.toString());
						startActivityForResult(dividirTicket, OrderLan.REQUEST_CODE_DIVIDIR_TICKET);
					}catch(Exception e){
						Log.e("OrderLan","Error en recuperando cobro de ticket dividido",e);
					}
				}
			}catch(Exception e){
				Log.e("OrderLan","Error recuperando cobro de ticket",e);
			}
		}
	}

	/**
	 * The checks run in order and only the first that fails shows its dialog. Missing locator and
	 * discount mismatch use request 12, and permission errors use request 0.
	 */
	public void cobrarTicket(boolean dividido, TTicket TicketCobrar, TTicket TicketResto){
		try {
			// When the preference is absent, any seller may charge.
			boolean bControlarMismoVendedor= OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_venta_mismo_vendedor), false);
			if (Ticket.getLocalizador_().isEmpty()) {
				String sTitulo = getResources().getString(R.string.localizador);
				String sTexto = getResources().getString(R.string.texto_necesario_localizador);
				int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
			} else if (!bPGuardarTicketsFacturas) {
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = getResources().getString(R.string.error_permiso_guardar_tickets_facturas);
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
			}else if (!bPGuardarOrderLan) {
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = getResources().getString(R.string.error_permiso_guardar_orderlan);
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
			}else if (bControlarMismoVendedor&&(Ticket.getVendedor()==null ||OrderLan.Vendedor==null ||
					!Ticket.getVendedor().getVendedor_().equals(OrderLan.Vendedor.getVendedor_()))){
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = String.format(getResources().getString(R.string.error_solo_cobrar_mismo_vendedor), Ticket.getVendedor().getVendedor_());
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
			} else if (Ticket.getPor_dto() != Ticket.getCliente().getDto()) {
				//TODO ¿Confirmar cambio de cliente?
				String sTitulo = getResources().getString(R.string.error_dto);
				String sTexto = getResources().getString(R.string.error_dto_cliente_ticket);
				int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
			}else if (Ticket.getLineas().size() <= 0&& TicketCobrar.getLineas().size()<=0) {
				Toast.makeText(this, "No se puede cobrar un ticket sin líneas", Toast.LENGTH_SHORT).show();
			} else {
				try {
					TJSONObject JSONTicket;
					TJSONObject JSONTicketOriginal;
					Intent cobrarTicket = new Intent(this, Cobrar.class);
					// Divided tickets arrive already calculated by the caller. Only the undivided
					// ticket is recalculated here.
					if(dividido){
						JSONTicket= TicketResto.ticketToJSONObject();
						cobrarTicket.putExtra("DATA_TICKET", JSONTicket.toString());

						JSONTicketOriginal= TicketCobrar.ticketToJSONObject();
						cobrarTicket.putExtra("DATA_TICKET_ORIGINAL", JSONTicketOriginal.toString());
					}else{
						Ticket.calcular(true);
						JSONTicket= Ticket.ticketToJSONObject();
						cobrarTicket.putExtra("DATA_TICKET", JSONTicket.toString());

						// An empty original tells the payment screen that the ticket is not
						// divided.
						cobrarTicket.putExtra("DATA_TICKET_ORIGINAL", "");
					}
					cobrarTicket.putExtra("DATA_DIVIDIR", dividido);
					cobrarTicket.putExtra("DATA_EXPRESS", false);
					startActivityForResult(cobrarTicket, OrderLan.REQUEST_CODE_COBRAR);
				}catch (Exception e){
					Log.e("OrderLan","Error cobrando ticket ",e);
				}
			}
		}catch (Exception e){
			Log.e("OrderLan","Error en Comanda::cobrarTicket",e);
		}
	}
	
	/**
	 * Checks run in a fixed order and only the first failing one is reported: locator (request
	 * 12), the two save permissions, then same seller. Only then is a ticket with lines sent to
	 * Cobrar with request 30.
	 */
	public void cobroExpress() {
		try {
			boolean bControlarMismoVendedor = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_venta_mismo_vendedor), false);
			
			if (Ticket.getLocalizador_().isEmpty()) {
				String sTitulo = getResources().getString(R.string.localizador); 
				String sTexto = getResources().getString(R.string.texto_necesario_localizador);
				int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
				
			} else if (!bPGuardarTicketsFacturas) {
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = getResources().getString(R.string.error_permiso_guardar_tickets_facturas);
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
				
			} else if (!bPGuardarOrderLan) {
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = getResources().getString(R.string.error_permiso_guardar_orderlan);
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
				
			} else if (bControlarMismoVendedor && (Ticket.getVendedor() == null || OrderLan.Vendedor == null || !Ticket.getVendedor().getVendedor_().equals(OrderLan.Vendedor.getVendedor_()))) {
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = String.format(getResources().getString(R.string.error_solo_cobrar_mismo_vendedor),
						Ticket.getVendedor() != null ? Ticket.getVendedor().getVendedor_() : "");
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
				
			} else {
				if (Ticket.getLineas().size() > 0) {
					try {
						Intent cobrarTicket = new Intent(this, Cobrar.class);
						// Runs before ticketToJSONObject so that whatever it updates is part of
						// the JSON handed to Cobrar.
						Ticket.calcular(true);
						cobrarTicket.putExtra("DATA_TICKET", Ticket.ticketToJSONObject().toString());
						// Express charge of the whole ticket: not split, so no original ticket is
						// passed.
						cobrarTicket.putExtra("DATA_DIVIDIR", false);
						cobrarTicket.putExtra("DATA_TICKET_ORIGINAL", "");
						cobrarTicket.putExtra("DATA_EXPRESS", true);
						startActivityForResult(cobrarTicket, OrderLan.REQUEST_CODE_COBRAR);
					} catch (Exception e) {
						Toast.makeText(this, "Error cobrando ticket " + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "No se puede cobrar un ticket sin líneas", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::cobroExpress", e);
		}
	}
	
	/*BOTONERAS*/
    public void mostrarBotonesGrupos(){
    	mostrarBotonesGrupos("");
    }
    
    /**
     * The parameter hides the field of the same name; this method passes it to the fragment but
     * never updates the field.
     */
    public void mostrarBotonesGrupos(String grupoActual_){
    	try {
    		tv_titulo_datos.setText(R.string.grupos);
        	tv_titulo_datos2.setVisibility(View.GONE);
            //Cargo fragment con botones de la derecha
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            
            try {
            	Bundle args = new Bundle();
                if (OrderLan.BOTONERA_DOBLE){
                	args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", ancho_botonera_grupo);
                }else{
                	// Single mode passes 100 here, while the article and breakdown panels pass 0
                	// in the same mode.
                	args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", 100);
                }
               	args.putFloat("KEY_TAMANO_PANEL_COMANDA", tamano_panel_comanda);
               	args.putString("KEY_GRUPO", grupoActual_);
                BotoneraGruposFrg botoneraGrupos = new BotoneraGruposFrg();
                botoneraGrupos.setArguments(args);
            
                 if (OrderLan.BOTONERA_DOBLE){
                	 // This tag is looked up in mostrarBotonesArticulos to reselect the group, so
                	 // both strings must match.
                	 ft.replace(R.id.comanda_contenedor_grupos, botoneraGrupos, "Botonera Grupos");
                 }else{
                	 ft.replace(R.id.comanda_botonera_simple, botoneraGrupos, "Botonera Grupos");
                 }
                 ft.commit();
            }
            catch (IllegalStateException ex) {
            	Log.e("OrderLan", "Error en Comanda::IllegalStateException::mostrarBotonesGrupos", ex);
            	ft.commitAllowingStateLoss();
            }
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error en Comanda::mostrarBotonesGrupos", e);
    	}
    }
    
    /**
     * articuloBase_ must be non-null here; an empty string skips the reset.
     */
    public void mostrarBotonesArticulos(String grupo_){
        //Cada vez que entro de botonera grupos quito el articulo base
        if(!articuloBase_.equals("")){
        	resetData();
        }
    	// forzar false lets the group list reselect the group just opened.
    	mostrarBotonesArticulos(grupo_, false);
    }
    
    public void mostrarBotonesArticulos(String grupo_, boolean forzar){
    	try {
    		//Saco el nombre del grupo al que pertenece para mostrarlo 
            //en el title del banner de la botonera 
            OrderLan.openDBRead();
            DSGrupo dsGrupo = new DSGrupo();
            TGrupo Grupo = dsGrupo.loadGrupo(grupo_);           
            OrderLan.closeDB();
                                    
            tv_titulo_datos.setText(Grupo.getNombre());
            tv_titulo_datos2.setVisibility(View.GONE);
            
            //Abro el fragment de los artículos con el parámetro grupo_
            Bundle args = new Bundle();
            args.putString("grupo_", grupo_);
            args.putFloat("KEY_TAMANO_PANEL_COMANDA", tamano_panel_comanda);
            if (OrderLan.BOTONERA_DOBLE){args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", ancho_botonera_grupo);}else{args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", 0);}

            // Recorded before the fragment swap, so it is set even if the commit falls back or
            // fails.
            grupoActual_ = grupo_;
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            try {
            	//Abro el fragment de los artículos con el parámetro grupo_
            	BotoneraArticulosFrg botoneraArticulos = new BotoneraArticulosFrg();
                botoneraArticulos.setArguments(args);
            
                if (OrderLan.BOTONERA_DOBLE){
                	ft.replace(R.id.comanda_contenedor_articulos, botoneraArticulos, "Botonera Artículos");
                }else{
               	 	ft.replace(R.id.comanda_botonera_simple, botoneraArticulos, "Botonera Artículos");
                }
                ft.commit();
            }
            catch (IllegalStateException ex) {
            	Log.e("OrderLan", "Error en Comanda::IllegalStateException::mostrarBotonesArticulos", ex);
            	ft.commitAllowingStateLoss();
            }
    		
            // forzar skips the reselection; it only applies in double mode with return to
            // favourite group enabled, and only if the groups fragment has a view.
            if (OrderLan.BOTONERA_DOBLE && OrderLan.VOLVER_A_GRUPO_FAVORITO && !forzar){
	            //Al volver del fragment de artículos selecciono el grupo que corresponde en la botonera grupos
	            Fragment fg_grupos = fm.findFragmentByTag("Botonera Grupos");
	            if (fg_grupos != null && fg_grupos.getView() != null){
	            	ListView lv = (ListView) fg_grupos.getView().findViewById(R.id.listView);
		            // The loop does not stop at the first match, so the last row with this group
		            // code ends up selected. Every row must be a TGrupo.
		            for (int i=0; i<lv.getCount(); i++) {
		            	TGrupo Grupolv = (TGrupo) lv.getItemAtPosition(i);
		                if (Grupolv.getGrupo().equals(grupo_)){
		                	lv.setSelection(i);
		                }
		            }
	            }
            }
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error en Comanda::mostrarBotonesArticulos", e);
    	}
    }
    
    public void mostrarBotonesCombinables(String articulo_, TValorPropiedad ValorProp){
    	try {
    		OrderLan.openDBRead();
            DSArticulo dsArticulo = new DSArticulo();
            ArrayList<TArticulo> listaArticulos;
    		//cargo el array con los artículos combinables
            listaArticulos = dsArticulo.loadArticulosCombinablesBotonera(articulo_, ValorProp);
            TArticulo Articulo = dsArticulo.loadArticulo(articulo_);
    		OrderLan.closeDB();
    		
    		tv_titulo_datos.setText("Combinar con");
    		tv_titulo_datos2.setText(Articulo.getNombre());
    		tv_titulo_datos2.setVisibility(View.VISIBLE);
            
          //Abro el fragment de los artículos con el parámetro articulo_
    		if(listaArticulos.size() > 0){
    			 Bundle args = new Bundle();
                 args.putString("articulo_", articulo_);
                 // Unlike the other panels, the group width is passed here in both single and
                 // double mode.
                 args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", ancho_botonera_grupo);
                 args.putFloat("KEY_TAMANO_PANEL_COMANDA", tamano_panel_comanda);
                 
                 FragmentManager fm = getFragmentManager();
                 FragmentTransaction ft = fm.beginTransaction();
                 try {
	                 BotoneraCombinablesFrg botoneraCombinables = new BotoneraCombinablesFrg(listaArticulos);
	                 botoneraCombinables.setArguments(args);
	                 if (OrderLan.BOTONERA_DOBLE){
	                 	ft.replace(R.id.comanda_contenedor_articulos, botoneraCombinables, "Botonera Artículos Combinables");
	                 }else{
	                	 ft.replace(R.id.comanda_botonera_simple, botoneraCombinables, "Botonera Artículos Combinables");
	                 }
	                 ft.commit();
                 }
                 catch (IllegalStateException ex) {
             		Log.e("OrderLan", "Error en Comanda::IllegalStateException::mostrarBotonesCombinables", ex);
             		ft.commitAllowingStateLoss();
                 }
    		}else{
    			//No encuentra los combinables para ese articulo_ enviar un mensaje de vuelta
    			//Mostrar mensaje articulo no combina
    			String sTitulo = getResources().getString(R.string.combinados); 
    			String sTexto = getResources().getString(R.string.articulo_no_combina); 
	 			int iRequest = OrderLan.REQUEST_CODE_NO_COMBINABLE;
	 			mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
    		}
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error en Comanda::mostrarBotonesDesgloses", e);
    	}
    }
    
    public void mostrarBotonesDesgloses(TArticulo Articulo) {
        try {
    		// Only the first property is broken down; an article with no properties throws here
    		// and is just logged.
    		TPropiedad Propiedad = Articulo.getPropiedades().get(0);
    				
    		tv_titulo_datos.setText("Art. " + Articulo.getNombre());
    		tv_titulo_datos2.setText("Prop. " + Propiedad.getNombre());
    		tv_titulo_datos2.setVisibility(View.VISIBLE);
            
          //Abro el fragment de los artículos con el parámetro articulo_
   			Bundle args = new Bundle();
   			args.putString("articulo_", Articulo.getArticulo_());
   			args.putString("propiedad_", Propiedad.getPropiedad_());
   			args.putString("grupo_", Articulo.getGrupo_());
   			if (OrderLan.BOTONERA_DOBLE){
   				args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", ancho_botonera_grupo);
   				args.putFloat("KEY_TAMANO_PANEL_COMANDA", tamano_panel_comanda);
   			}else{
   				args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", 0);
   				args.putFloat("KEY_TAMANO_PANEL_COMANDA", tamano_panel_comanda);
   			}

   			FragmentManager fm = getFragmentManager();
   			FragmentTransaction ft = fm.beginTransaction();
             
        	try {
                BotoneraDesglosesFrg botoneraDesgloses = new BotoneraDesglosesFrg();
                botoneraDesgloses.setArguments(args);
                if (OrderLan.BOTONERA_DOBLE){
                	ft.replace(R.id.comanda_contenedor_articulos, botoneraDesgloses, "Botonera Desgloses");
                }else{
                	ft.replace(R.id.comanda_botonera_simple, botoneraDesgloses, "Botonera Desgloses");
                }
                ft.commit();
        	}
            catch (IllegalStateException ex) {
            	Log.e("OrderLan", "Error en Comanda::IllegalStateException::mostrarBotonesDesgloses", ex);
            	ft.commitAllowingStateLoss();
            }
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error en Comanda::mostrarBotonesDesgloses", e);
    	}
    }
    
    public void mostrarBotonesLocalizadores(int salon) {
        String key = getResources().getString(R.string.key_modo_seleccion_localizadores);
        // The preference holds the mode as text, default "1": 1 images, 2 buttons, 3 text. Any
        // other number opens nothing. Parsing is outside the try, so a non-numeric value is not
        // caught here.
        int modo = Integer.valueOf(OrderLan.bdPrefs.getString(key, "1"));
        mostrarBotonesLocalizadores(salon, modo);
    }
	
    public void mostrarBotonesLocalizadores(int salon, int modo) {
        try {
            TJSONObject JSONTicket = Ticket.ticketToJSONObject();
            switch (modo) {
			case OrderLan.LOCALIZADORES_IMAGENES: //imagenes
                Intent locImagenes = new Intent(this, LocalizadoresImagenes.class);
                locImagenes.putExtra("DATA_TICKET", JSONTicket.toString());
                locImagenes.putExtra("DATA_SALON", salon);
                // All three locator screens return with request 6, so they share one result path.
                startActivityForResult(locImagenes, OrderLan.REQUEST_CODE_SELECCION_LOCALIZADOR);
				break;
			case OrderLan.LOCALIZADORES_BOTONES: //boton
                Intent locBotones = new Intent(this, LocalizadoresBotones.class);
                locBotones.putExtra("DATA_TICKET", JSONTicket.toString());
                locBotones.putExtra("DATA_SALON", salon);
                startActivityForResult(locBotones, OrderLan.REQUEST_CODE_SELECCION_LOCALIZADOR);
				break;
			case OrderLan.LOCALIZADORES_TEXTO: //texto
                Intent locTexto = new Intent(this, LocalizadoresTexto.class);
                locTexto.putExtra("DATA_TICKET", JSONTicket.toString());
                locTexto.putExtra("DATA_SALON", salon);
                startActivityForResult(locTexto, OrderLan.REQUEST_CODE_SELECCION_LOCALIZADOR);
				break;

			default:
				break;
			}
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error en Comanda::mostrarBotonesLocalizadores", e);
    	}
    }
    
    public boolean articuloTienePropiedades(String sArticulo_) {
    	// Opens the database only for this query; the result is false unless DSArticulo reports
    	// properties.
    	boolean tieneProps = false;
    	OrderLan.openDBRead();
		DSArticulo dsArticulo = new DSArticulo();
		tieneProps = dsArticulo.tienePropiedades(sArticulo_);
		OrderLan.closeDB();
		
		return tieneProps;
    }

    /**
     * Steps of the data request chain after adding lines: 1 warnings, 2 comment, 3 diner position,
     * 4 client discount, 5 reset and redraw. Each step either shows its dialog or falls straight
     * through to the next number, so renumbering a case breaks the chain.
     */
    public void hacerComprobacionesPeticionDatos(int iUltimaPeticion) {
    	switch (iUltimaPeticion) {
		case OrderLan.KEY_INICIAR_PETICIONES: //warnings
			mostrarWarnings();
			break;
		case OrderLan.KEY_MOSTRAR_WARNINGS_FIN: //comentario artículo
			anadirComentario(OrderLan.KEY_COMENTARIO_PEDIR_AUTO, -1, "", true);
			break;
		case OrderLan.KEY_PEDIR_COMENTARIO_FIN: //posición comensal
			anadirPosicionComensal(OrderLan.KEY_POSICION_PEDIR_AUTO, -1, -1, true);
			break;
		case OrderLan.KEY_PEDIR_POSICION_COMENSAL_FIN: //comprobar descuento cliente
			comprobarDescuentoClienteCabecera();
			break;

		case OrderLan.KEY_COMPROBAR_DESCUENTO_CLIENTE_CABECERA_FIN: //terminar de aplicar los cambios
			resetData();
	        mostrarTicket();
			break;

		default:
			break;
		}
    }
    
	/**
	 * The warning is shown once and then cleared, also on failure, so it is never shown twice.
	 * With no warning the chain moves on to the comment.
	 */
	private void mostrarWarnings() {
		try {
			if (!sWarningAnadirLineas.isEmpty()) {
				int Request = OrderLan.REQUEST_CODE_MOSTRAR_WARNINGS;
				String sTitulo = getResources().getString(R.string.aviso);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sWarningAnadirLineas);
				dialogFragment.setNegativeButton(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
				sWarningAnadirLineas = "";
				
			} else {
				//paso a pedir comentario
				hacerComprobacionesPeticionDatos(OrderLan.KEY_MOSTRAR_WARNINGS_FIN);
			}
		} catch (Exception e) {
			sWarningAnadirLineas = "";
			Log.e("OrderLan", "Error en comanda::mostrarWarnings", e);
		}
	}

	/**
	 * KEY 1 asks for a comment on the last selected line (request 100), KEY 2 reopens the dialog
	 * with the current comment (request 99), and KEY 3 stores sComentario on line iNumLin.
	 */
	public void anadirComentario(int KEY, int iNumLin, String sComentario, boolean bPedirAuto) {        
		try {
			switch (KEY) {
			case OrderLan.KEY_COMENTARIO_PEDIR_AUTO: //mostrar el dialog
                boolean pedirComentario = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_pedir_comentario), false);
                if (pedirComentario && (Ticket.getLineas().size() > 0)) {
                    lineaSeleccionada = getUltimaLineaSeleccionadaReal();

                    //No se pide el comentario a los artículos comandados automáticamente
                    if (!lineaSeleccionada.isbArtComandaAutomatica()) {
                        String comentario = lineaSeleccionada.getComentario();
                        String sFamilia = lineaSeleccionada.getFamilia_();
                        ComentarioDialog dialogFragment = ComentarioDialog.newInstance(OrderLan.REQUEST_CODE_COMENTARIO_AUTO, comentario, sFamilia);
                        dialogFragment.show(getSupportFragmentManager(), "Dialog");

                    } else {
                        hacerComprobacionesPeticionDatos(OrderLan.KEY_PEDIR_COMENTARIO_FIN);
                    }
                } else {
                    hacerComprobacionesPeticionDatos(OrderLan.KEY_PEDIR_COMENTARIO_FIN);
                }
				break;

			case OrderLan.KEY_COMENTARIO_EDITAR: //mantener el comentario anterior
				if (lineaSeleccionada != null) {
					String comentario = lineaSeleccionada.getComentario();
					String sFamilia = lineaSeleccionada.getFamilia_();
                    ComentarioDialog dialogFragment = ComentarioDialog.newInstance(OrderLan.REQUEST_CODE_COMENTARIO, comentario, sFamilia);
                    dialogFragment.show(getSupportFragmentManager(), "Dialog");
				}

				break;


			case OrderLan.KEY_COMENTARIO_ANADIR_DESDE_DIALOG: //guardar los cambios			
				// Any edit marks the ticket as not synchronised.
				bSincronizado = false;
				try {
					// iNumLin is a line number, not a list position; getIndexLinea maps it to the
					// index in getLineas().
					TLineaTicket LineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
					LineaTicket.setComentario(sComentario);
					LineaTicket.setId_terminal(OrderLan.DEVICE_ID);

                    //si se ha impreso en comandas lo marco para que se actualice cuando se impriman las comandas
                    if (LineaTicket.isImpreso_comanda()){LineaTicket.setActualizar_comanda(true);}
                    // Offline, the line is flagged for a later sync. The menu log is written only
                    // when online and extended logging is on.
                    if (OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);

                    if (!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
                        String sDesc = "Comentario línea ticket " + LineaTicket.getArticulo_() + "-" + LineaTicket.getConcepto() + ": " + sComentario;
                        new AnadirLogMenuLan(this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

					lineasAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("OrderLan", "Error en Comanda::anadirComentario", e);
				}
				// Runs even when the save above failed and was only logged. When asked
				// automatically the chain goes on to the position step; otherwise the edit ends
				// with resetData.
				if (bPedirAuto) {
					hacerComprobacionesPeticionDatos(OrderLan.KEY_PEDIR_COMENTARIO_FIN);
				} 
				else {
					resetData();
				}
				break;
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en comanda::anadircomentario", e);
		}
	}
	
	public void comprobarPosicionComensal () {
		
	}

	/**
	 * KEY 1 asks for the diner position (request 102), KEY 2 asks again (request 101), and KEY 3
	 * stores iPos. The dialogs only open when the ticket has diners, and the choice is limited to
	 * that count.
	 */
	public void anadirPosicionComensal(int KEY, int iNumLin, int iPos, boolean bPedirAuto) {        
        try {
            switch (KEY) {
                case OrderLan.KEY_POSICION_PEDIR_AUTO: //mostrar el dialog
                    boolean pedirPosicion = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_modo_pedir_posicion), false);
                    // Without diners, lines or the preference, the position step is skipped and
                    // the chain moves to the client discount.
                    if (pedirPosicion && (Ticket.getnComensales() > 0) && (Ticket.getLineas().size() > 0)) {
                        lineaSeleccionada = getUltimaLineaSeleccionadaReal();
                        //No se pide la posición a los artículos comandados automáticamente
                        if (!lineaSeleccionada.isbArtComandaAutomatica()) {
                            //limitar el número de posiciones a asignar al número de comensales
                            PosicionComensalDialog dialogFragment = PosicionComensalDialog.newInstance(OrderLan.REQUEST_CODE_POSICION_COMENSAL_AUTO, Ticket.getnComensales());
                            dialogFragment.show(getSupportFragmentManager(), "Dialog");

                        } else {
                            hacerComprobacionesPeticionDatos(OrderLan.KEY_PEDIR_POSICION_COMENSAL_FIN);
                        }
                    
                    } else {
                        //pregunto por el descuento al cliente
                        hacerComprobacionesPeticionDatos(OrderLan.KEY_PEDIR_POSICION_COMENSAL_FIN);
                    }
                    break;

                case OrderLan.KEY_POSICION_EDITAR: //mostrar el dialog
                    if ((lineaSeleccionada != null) && (Ticket.getnComensales() > 0)) {
                        //limitar el número de posiciones a asignar al número de comensales
                        PosicionComensalDialog dialogFragment = PosicionComensalDialog.newInstance(OrderLan.REQUEST_CODE_POSICION_COMENSAL, Ticket.getnComensales());
                        dialogFragment.show(getSupportFragmentManager(), "Dialog");
                    }
                    break;

                case OrderLan.KEY_POSICION_ANADIR_DESDE_DIALOG: //guardar los cambios en el ticket
                    bSincronizado = false;
                    try {
                        TLineaTicket LineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
                        LineaTicket.setiPosComensal(iPos);
                        LineaTicket.setId_terminal(OrderLan.DEVICE_ID);

                        //si se ha impreso en comandas lo marco para que se actualice cuando se impriman las comandas
                        if (LineaTicket.isImpreso_comanda()){
                            LineaTicket.setActualizar_comanda(true);
                        }

                        //Propagar posición a las líneas que forman parte de un menú
                        if (LineaTicket.esMenu()) {
                            boolean bMismoMenu = true;
                            // i counts line numbers, each mapped through getIndexLinea, and is
                            // bounded by the number of lines. The walk stops at the first
                            // following line that is not part of a menu, so only the lines right
                            // after this menu head get its position.
                            for (int i = (iNumLin + 1); (i < Ticket.getLineas().size()) && (bMismoMenu); i++) {
                                TLineaTicket SiguenteLineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(i));
                                if (SiguenteLineaTicket.isParteDeMenu()) {
                                    SiguenteLineaTicket.setiPosComensal(iPos);
                                    //si se ha impreso en comandas lo marco para que se actualice cuando se impriman las comandas
                                    if (SiguenteLineaTicket.isImpreso_comanda()){
                                        SiguenteLineaTicket.setActualizar_comanda(true);
                                    }
                                } else {
                                    bMismoMenu = false;
                                }
                            }
                        }

                        if (OrderLan.MODO_DESCONECTADO) {
                            LineaTicket.setSincronizado(false);
                        }

                        lineasAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("OrderLan", "Error en Comanda::anadirPosicion", e);
                    }
                    // As with the comment, the chain goes on to the client discount (step 4) even
                    // if saving the position failed.
                    if (bPedirAuto) {
                        //preguntar por el descuento del cliente
                        hacerComprobacionesPeticionDatos(OrderLan.KEY_PEDIR_POSICION_COMENSAL_FIN);

                    } else {
                        resetData();
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en comanda::anadirPosicion", e);
        }
	}

	/*Lleva a pantalla de formatos*/
	private void pantallaFormatos() {
        Intent formatos = new Intent(this, GestionFormatos.class);
        startActivity(formatos);
	}


	public void pedirConcepto(){
		try {
			String sTitulo, sTexto;
			String sDato;
			int iRequest;
			EditTextDialog dialogFragment;
			AvisoDialog dialogaviso;

			// Checks run in order and only the first one that fails shows its warning. The
			// ticket-level draft check comes before the line checks.
			if(Ticket.isImpreso_borrador() && !bPModificarBorrador) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = "No tiene permisos para modificar ticket borrador";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(!bPModificarLineaTicket) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = "No tiene permisos para modificar lineas de ticket";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isImpreso_comanda() && !bPModificarLineaComandada) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = "No tiene permisos para modificar lineas comandadas";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isAparcada() && !bPModificarLineaAparcada) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = "No tiene permisos para modificar lineas aparcadas";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else {
				sTitulo = getResources().getString(R.string.menu_editar_concepto);
				sTexto = getResources().getString(R.string.editar_concepto_tip);
				sDato = lineaSeleccionada.getConcepto();
				// Request 7 tags the result as a concept edit. Whatever reads the dialog result
				// must use the same code.
				iRequest = OrderLan.REQUEST_CODE_EDITAR_CONCEPTO;
				dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			}

		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirConcepto", e);
		}
	}

	public void pedirCantidad() {
		try {
			String sTitulo, sTexto;
			String sDato;
			int iRequest;
			EditTextDialog dialogFragment;
			AvisoDialog dialogaviso;

			if(Ticket.isImpreso_borrador() && !bPModificarBorrador) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = getResources().getString(R.string.no_permiso_modificar_borrador);
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(!bPModificarLineaTicket) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = getResources().getString(R.string.no_permiso_modificar_linea);
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isImpreso_comanda() && !bPModificarLineaComandada) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = getResources().getString(R.string.no_permiso_modificar_linea_comandada);
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isAparcada() && !bPModificarLineaAparcada) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = getResources().getString(R.string.no_permiso_modificar_linea_aparcada);
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isImpreso_comanda() && !bEditarCantidadComandada){
				sTitulo = getResources().getString(R.string.error);
				sTexto = getResources().getString(R.string.no_permiso_modificar_cantidad_linea_comandada);
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else {
				sTitulo = getResources().getString(R.string.menu_editar_cantidad);
				sTexto = getResources().getString(R.string.editar_cantidad_tip);
				// The current quantity is pre-filled and fully selected, so typing replaces it.
				sDato = String.valueOf(lineaSeleccionada.getCantidad());
				// Request 9 tags the result as a quantity edit.
				iRequest = OrderLan.REQUEST_CODE_EDITAR_CANTIDAD;
				dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
				dialogFragment.setGravity(Gravity.RIGHT);
				// Signed decimal input lets the user type negative and fractional quantities. Any
				// range check has to be done where the result is handled.
				dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				dialogFragment.setSelectAll(true);

				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			}
		} catch (Exception e) {
			Log.e("OrderLan","Error en Comanda::pedirCantidad", e);
		}
	}

	public void pedirPrecio(boolean bControlarPermisos) {
		pedirPrecio(bControlarPermisos, false);
	}

	/**
	 *
	 * @param bControlarPermisos
	 * @param bHacerRestoComprobaciones Indica si hay que hacer el resto de comprobaciones al pedir el precio.
	 */
	public void pedirPrecio(boolean bControlarPermisos, boolean bHacerRestoComprobaciones) {
		try {
			// This is stored before any branch so the later price handling sees the caller's
			// choice, even if a permission warning ends this request.
			bHacerComprobaciones = bHacerRestoComprobaciones;

			//Si el artículo es de comanda automatica, los precios se piden offline
			if (lineaSeleccionada.isbArtComandaAutomatica()) {
				offlinePedirPrecios();
			} else {


				String sTitulo;
				String sTexto;
				String sDato;
				int iRequest;
				EditTextDialog dialogFragment;
				AvisoDialog dialogaviso;

				if (Ticket.isImpreso_borrador() && !bPModificarBorrador) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para modificar ticket borrador";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else if (!bPModificarLineaTicket && bControlarPermisos) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para modificar lineas de ticket";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else if (lineaSeleccionada.isImpreso_comanda() && !bPModificarLineaComandada) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para modificar lineas comandadas";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else if (lineaSeleccionada.isAparcada() && !bPModificarLineaAparcada && bControlarPermisos) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para modificar líneas aparcadas";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else {
					sTitulo = getResources().getString(R.string.menu_editar_precio);
					sTexto = getResources().getString(R.string.editar_precio_tip);
					// The line number and concept are added to the prompt so the user can see
					// which article the price is for.
					sTexto = sTexto + " del artículo \n\n" + getNumeroLineaReal(lineaSeleccionada) + " - " + lineaSeleccionada.getConcepto();
					sDato = String.valueOf(lineaSeleccionada.getPrecio());
					// Request 10 tags the result as a price edit. The fragment tag differs from
					// the other dialogs here.
					iRequest = OrderLan.REQUEST_CODE_EDITAR_PRECIO;
					dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
					dialogFragment.setGravity(Gravity.RIGHT);
					dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					dialogFragment.setSelectAll(true);
					dialogFragment.show(getSupportFragmentManager(), "Dialog Precio");
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirPrecio", e);
		}
	}

	public void pedirDto() {
		try {
			String sTitulo, sTexto;
			String sDato;
			int iRequest;
			EditTextDialog dialogFragment;
			AvisoDialog dialogaviso;

			if(Ticket.isImpreso_borrador() && !bPBorrarBorrador) {
				sTitulo = "Error";
				sTexto = "No tiene permisos para modificar ticket borrador";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(!bPModificarLineaTicket) {
				sTitulo = "Error";
				sTexto = "No tiene permisos para modificar lineas de ticket";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			} else if(lineaSeleccionada.isImpreso_comanda() && !bPModificarLineaComandada) {
				sTitulo = "Error";
				sTexto = "No tiene permisos para modificar lineas comandadas";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isAparcada() && !bPModificarLineaAparcada) {
				sTitulo = "Error";
				sTexto = "No tiene permisos para modificar líneas aparcadas";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else {
				sTitulo = getResources().getString(R.string.menu_editar_dto);
				sTexto = getResources().getString(R.string.editar_dto_tip);
				sDato = String.valueOf(lineaSeleccionada.getPor_dto());
				// Request 11 tags the result as a discount edit. Like quantity and price, the
				// input allows signed decimals.
				iRequest = OrderLan.REQUEST_CODE_EDITAR_DTO;
				dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
				dialogFragment.setGravity(Gravity.RIGHT);
				dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				dialogFragment.setSelectAll(true);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			}

		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirDto", e);
		}
	}

	/**
	 * Without an article, an empty string is passed to the dialog.
	 */
	public void cambiarNComensales() {
		cambiarNComensales("");
	}

	public void cambiarNComensales(String sArticulo_) {
		try {
			if (Ticket.isImpreso_borrador() && !bPModificarBorrador) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar ticket borrador";
				int iRequest = 0;
				AvisoDialog dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			} else {
				String sTitulo = getResources().getString(R.string.cambiar_n_comensales);
				String sTexto = getResources().getString(R.string.cambiar_n_comensales_tip);
				String sComensalesActuales = String.valueOf(Ticket.getnComensales());
				EditTextDialog dialogFragment;
				int iLineaComanda = 1;
				// The preference key is the resource prefix followed by "1", so only the first
				// default line is checked.
				String key_linea = OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) + String.valueOf(iLineaComanda);
				String value = OrderLan.bdPrefs.getString(key_linea, "");

				if (Ticket.getLineas().size() == 0 && !value.isEmpty()) {

					int iRequest = OrderLan.REQUEST_CODE_CAMBIAR_COMENSALES_ANADIR_COMANDA_DEFECTO;
					dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sComensalesActuales);
					dialogFragment.setGravity(Gravity.RIGHT);
					dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
					dialogFragment.setSelectAll(true);
					dialogFragment.setArticulo(sArticulo_);
					dialogFragment.show(getSupportFragmentManager(), "Dialog");
				} else {
					int iRequest = OrderLan.REQUEST_CODE_CAMBIAR_COMENSALES;
					dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sComensalesActuales);
					dialogFragment.setGravity(Gravity.RIGHT);
					dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
					dialogFragment.setSelectAll(true);
					dialogFragment.setArticulo(sArticulo_);

					dialogFragment.show(getSupportFragmentManager(), "Dialog");
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::cambiarNComensales", e);
		}
	}

	public void pedirReferencia() {
		try {
			String sTitulo, sTexto;
			String sDato;
			int iRequest;
			EditTextDialog dialogFragment;

			sTitulo = getResources().getString(R.string.menu_editar_referencia);
			sTexto = getResources().getString(R.string.editar_referencia_tip);
			sDato = Ticket.getReferencia();
			// Editing the ticket reference has no permission check and shows the current reference
			// pre-filled.
			iRequest = OrderLan.REQUEST_CODE_EDITAR_REFERENCIA;
			dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
			dialogFragment.show(getSupportFragmentManager(), "Dialog");

		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirReferencia", e);
		}
	}

	public void confirmarComandado() {
		try {
			String sTitulo, sTexto;
			int iRequest;

			sTitulo = getResources().getString(R.string.marcar_comandado);
			sTexto = getResources().getString(R.string.marcar_comandado_tip);
			// Request 80 asks for confirmation before marking the line as ordered.
			iRequest = OrderLan.REQUEST_CODE_MARCAR_COMANDADO;
			mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");

		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::confirmarComandado", e);
		}

	}

	public void confirmarTodoComandado() {
		try {
			String sTitulo, sTexto;
			int iRequest;

			sTitulo = getResources().getString(R.string.marcar_todo_comandado);
			sTexto = getResources().getString(R.string.marcar_todo_comandado_tip);
			// Request 81 asks for confirmation before marking the whole ticket as ordered.
			iRequest = OrderLan.REQUEST_CODE_MARCAR_TODO_COMANDADO;
			mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");

		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::confirmarTodoComandado", e);
		}

	}

	public void confirmarEliminarLinea() {
		try {
			String sTitulo, sTexto;
			TLineaTicket LineaTicketAux;
			int iRequest;

			// Deleting the only line of a ticket goes through the void-ticket flow instead, so the
			// ticket-level checks and the consolidated-ticket block apply to it.
			if (Ticket.getLineas().size() == 1) {
				confirmarAnularTicket();
			} else {

				// This keeps a reference to the line selected when the method was called; every
				// check below reads it.
				LineaTicketAux = lineaSeleccionada;
				if (!bPBorrarLineaTicket) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar lineas de ticket";
					iRequest = 0;
					AvisoDialog dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else if (LineaTicketAux.isImpreso_comanda() && !bPBorrarLineaComandada) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar lineas comandadas";
					iRequest = 0;
					AvisoDialog dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else if (LineaTicketAux.isAparcada() && !bPBorrarLineaAparcada) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar líneas aparcadas";
					iRequest = 0;
					AvisoDialog dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else {
					//Si el ticket es borrador y no se tiene permiso para borrar borrador, pedir clave admin.
					if (Ticket.isImpreso_borrador() && !bPBorrarBorrador) {
						// The user must enter an administrator password here. The dialog cannot be
						// cancelled and has only an accept button, so it closes only through that
						// button.
						final AlertDialog.Builder contrasenaAdmin = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
						contrasenaAdmin.setCancelable(false);
						LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = layoutInflater.inflate(R.layout.popup_edittext, null);
						final TextView tv_header = (TextView) view.findViewById(R.id.popup_tv_cabecera);
						final TextView tv_titulo = (TextView) view.findViewById(R.id.popup_tv_dato_titulo);
						final EditText et_adminpass = (EditText) view.findViewById(R.id.popup_et_dato);
						OrderLan.ocultarTeclado(this, et_adminpass);

						tv_header.setText(R.string.menu_opciones);
						tv_titulo.setText(R.string.introducir_pass_admin);
						et_adminpass.setInputType(129);
						et_adminpass.setMaxLines(1);
						et_adminpass.requestFocus();
						et_adminpass.requestFocusFromTouch();

						contrasenaAdmin.setPositiveButton(getResources().getString(R.string.aceptar),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												String sTitulo, sTexto;
												OrderLan.ocultarTeclado(Comanda.this, et_adminpass);
												// The database is opened just for this check and
												// closed at the end of the click handler, on both
												// outcomes.
												OrderLan.openDBRead();
												DSVendedor dsVendedor = new DSVendedor();
												// The password is checked against the local SQLite
												// data. A correct one reaches the same delete
												// confirmation (request 15) as a user with full
												// permission. A wrong one shows request 79 instead
												// and deletes nothing.
												if (dsVendedor.loginAdminSQLite(et_adminpass.getText().toString())) {

													sTitulo = getResources().getString(R.string.eliminar_linea);
													sTexto = getResources().getString(R.string.eliminar_linea_tip);
													int iRequest = OrderLan.REQUEST_CODE_ELIMINAR_LINEA;
													mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
												} else {
													sTitulo = getResources().getString(R.string.menu_eliminar);
													sTexto = getResources().getString(R.string.eliminar_solo_administrador);
													int iRequest = OrderLan.REQUEST_CODE_VOID;
													mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
												}
												OrderLan.closeDB();
											}
										});
						contrasenaAdmin.setView(view);
						contrasenaAdmin.show();
					} else {
						sTitulo = getResources().getString(R.string.eliminar_linea);
						sTexto = getResources().getString(R.string.eliminar_linea_tip);
						iRequest = OrderLan.REQUEST_CODE_ELIMINAR_LINEA;
						mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
					}
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::eliminarLinea", e);
		}
	}

	public void confirmarAnularTicket() {
		try {
			String sTitulo, sTexto;
			int iRequest;
			AvisoDialog dialogaviso;

			// An empty ticket gets only a short toast and no dialog.
			if(Ticket.getLineas().size()>0){
				if(!bPBorrarLineaTicket){
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar lineas de ticket";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				}
				else if(Ticket.isAlgoComandado() && !bPBorrarLineaComandada) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar lineas comandadas";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				}
				else if(Ticket.isAparcado() && !bPBorrarLineaAparcada){
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar líneas de tickets aparcados";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				}
				//No se permite anular tickets consolidados (con serie y número definitivos).
				else if(Ticket.getNumero_def() != 0 && Ticket.getSerie_def() != 0){
					sTitulo = getResources().getString(R.string.anular_ticket);
					sTexto = getResources().getString(R.string.no_posible_anular_ticket_consolidado);
					iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
					mostrarDialogFrg(sTitulo, sTexto, iRequest, true);
				}
				else if(Ticket.isImpreso_borrador() && !bPBorrarBorrador){
					sTitulo = getResources().getString(R.string.menu_eliminar);
					sTexto = getResources().getString(R.string.no_permiso_borrar);
					iRequest = OrderLan.REQUEST_CODE_VOID;
					mostrarDialogFrg(sTitulo, sTexto, iRequest, false);

				}
				else {
					sTitulo = getResources().getString(R.string.anular_ticket);
					sTexto = getResources().getString(R.string.anular_ticket_tip);
					// Request 18 asks for confirmation before voiding the whole ticket.
					iRequest = OrderLan.REQUEST_CODE_ANULAR_TICKET;
					mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
				}
			}
			else{
				Toast.makeText(this, "La comanda ya está vacia", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::confirmarAnularTicket", e);
		}
	}

	/*************************************************************************************************************/
	/*                                      Ordenar / Editar Orden / Enviar Orden                                */
	/*************************************************************************************************************/
	/**
	 * Pide confirmación para invitar el ticket, comprobando antes los permisos
	 * del usuario.
	 */
	public void confirmarInvitarTicket() {
		try {
			// The checks run in order, and only the first missing permission is reported. The
			// selected line may be null here, since the invitation is for the whole ticket. The
			// parked check uses the ticket, not the line.
			if (bPModificarLineaTicket == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas de ticket";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (bPermisoLineaInvitada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para invitar a lineas de ticket";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				// Only this notice is shown without its neutral button.
				dialogFragment.setNeutralButton(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (lineaSeleccionada != null && lineaSeleccionada.isImpreso_comanda()
					&& bPModificarLineaComandada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas comandadas";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (Ticket.isAparcado() && bPModificarLineaAparcada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar líneas de tickets aparcados";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else {
				String sTitulo = getResources().getString(R.string.invitar_ticket);
				String sTexto = getResources().getString(R.string.invitar_ticket_tip);
				int iRequest = OrderLan.REQUEST_CODE_INVITAR_TICKET;
				// Nothing is changed here. Only the Si/No confirmation is opened.
				mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::confirmarInvitarTicket", e);
		}
	}

	/**
	 * Pide un nuevo orden de plato para la línea seleccionada.
	 */
	public void pedirNuevoOrden() {
		try {
			if (bPModificarLineaTicket == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas de ticket";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (lineaSeleccionada.isImpreso_comanda() && bPModificarLineaComandada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas comandadas";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (lineaSeleccionada.isAparcada() && bPModificarLineaAparcada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar líneas aparcadas";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (Ticket.isImpreso_borrador() && bPModificarBorrador == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar ticket borrador";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else {
				String sTitulo = getResources().getString(R.string.cambiar_orden_plato);
				String sTexto = getResources().getString(R.string.cambiar_orden_plato_tip);
				int iRequest = OrderLan.REQUEST_CODE_CAMBIAR_ORDEN;
				// The current order is prefilled as text. Numeric input with everything selected
				// means the first digit typed replaces it.
				String sDato = String.valueOf(lineaSeleccionada.getOrden());
				EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
				dialogFragment.setGravity(Gravity.RIGHT);
				dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
				dialogFragment.setSelectAll(true);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirNuevoOrden", e);
		}
	}

	/**
	 * Muestra un diálogo para seleccionar el orden que se desea enviar.
	 */
	public void pedirOrdenEnviar() {
		try {
			String sTitulo = getResources().getString(R.string.enviar_orden);

			// The orders offered are built by getOrdenesEnviar before the dialog is created.
			ArrayList<PairIntBool> listaOrdenes = getOrdenesEnviar();

			EnviarOrdenDialog dialogFragment = EnviarOrdenDialog.newInstance(OrderLan.REQUEST_CODE_PEDIR_ORDEN_ENVIAR,
					listaOrdenes);
			dialogFragment.show(getSupportFragmentManager(), "Dialog");
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirOrdenEnviar", e);
		}
	}

	/**
	 * Da la posibilidad de editar los extras de la última línea del ticket.
	 * No se permite si la línea está anulada, es un menú o su artículo no
	 * tiene extras.
	 */
	public void editarExtrasUltimaLinea() {
		try {

			if (Ticket.getLineas().size() == 0) {
				Toast.makeText(this, "Comanda sin líneas", Toast.LENGTH_SHORT).show();
			} else {
				// Obtiene la última línea real del ticket
				lineaSeleccionada = getUltimaLineaSeleccionadaReal();
				// If there is no real last line, nothing is shown.
				if (lineaSeleccionada != null) {
					if (lineaSeleccionada.isAnulada()) {
						Toast.makeText(this, "No se puede editar extras de una línea anulada", Toast.LENGTH_SHORT).show();
						// The selection is cleared on each refusal, so no later action works on a
						// line the user did not pick.
						lineaSeleccionada = null;
					} else if (lineaSeleccionada.esMenu()) {
						Toast.makeText(this, "No se puede editar extras de un menú", Toast.LENGTH_SHORT).show();
						lineaSeleccionada = null;
					} else {
						OrderLan.openDBRead();
						DSExtras dsExtras = new DSExtras();

						// The line is sent to editarExtras only if its article has at least one
						// extra. editarExtras checks permissions again itself.
						if (dsExtras.loadExtrasDeArticulo(lineaSeleccionada.getArticulo_()).size() > 0) {
							editarExtras();
						} else {
							Toast.makeText(this, "La última línea no tiene extras", Toast.LENGTH_SHORT).show();
							lineaSeleccionada = null;
						}
						OrderLan.closeDB();
					}
				}
			}


		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::editarExtrasUltimaLinea ", e);
		}
	}

	/**
	 * Muestra un diálogo con los extras posibles para que puedan ser
	 * seleccionados.
	 */
	public void editarExtras() {
		try {
			if (bPModificarLineaTicket == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas de ticket";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (lineaSeleccionada.isImpreso_comanda() && bPModificarLineaComandada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas comandadas";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (lineaSeleccionada.isAparcada() && bPModificarLineaAparcada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar líneas aparcadas";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (Ticket.isImpreso_borrador() && bPModificarBorrador == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar ticket borrador";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else {
				// Obtenemos artículo y extra para obtener los posibles extras
				OrderLan.openDBRead();
				DSArticulo dsArticulo = new DSArticulo();
				DSExtras dsExtras = new DSExtras();

				TArticulo Articulo = dsArticulo.loadArticulo(lineaSeleccionada.getArticulo_());
				Articulo.setExtrasPosibles(dsExtras.loadExtrasDeArticulo(lineaSeleccionada.getArticulo_()));
				// The extras already chosen come from the ticket by line number, not from the
				// article.
				Articulo.setExtrasSeleccionados(Ticket.getExtrasSeleccionados(lineaSeleccionada.getNum_linea()));
				OrderLan.closeDB();

				// The desglose variant is used only when both the description and the value are
				// non-empty. A line with just one of them takes the plain variant.
				if (!lineaSeleccionada.getDescripcionDesglose().isEmpty() && !lineaSeleccionada.getValorDesglose().isEmpty()) {
					// The line's comment is copied to sComentario before either dialog is opened.
					sComentario = lineaSeleccionada.getComentario();
					pedirExtras(Articulo, lineaSeleccionada.getIva_(), lineaSeleccionada.getCantidad(),
							lineaSeleccionada.getUds_comandadas(), lineaSeleccionada.getGrupo(),
							lineaSeleccionada.getDescripcionDesglose(), lineaSeleccionada.getValorDesglose(), 61,
							true, lineaSeleccionada.isImpreso_comanda(), lineaSeleccionada.getOrden());
				} else {
					sComentario = lineaSeleccionada.getComentario();
					pedirExtras(Articulo, lineaSeleccionada.getIva_(), lineaSeleccionada.getCantidad(),
							lineaSeleccionada.getUds_comandadas(), 58, true,
							lineaSeleccionada.isImpreso_comanda(), lineaSeleccionada.getOrden());
				}

			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::editarExtras", e);
		}
	}

	/**
	 * Cambia el estado de la línea seleccionada.
	 */
	public void cambiarEstadoLinea() {
		try {
			// Changing the state checks only the general line permission. Printed, parked and
			// draft states are not checked here.
			if (bPModificarLineaTicket == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas de ticket";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else {
				// Alterna entre los estados 1 y 0
				if (lineaSeleccionada.getiEstado() == OrderLan.LINEA_ESTADO_SERVIDO)
					lineaSeleccionada.setiEstado(OrderLan.LINEA_ESTADO_NO_SERVIDO);
				else
					lineaSeleccionada.setiEstado(OrderLan.LINEA_ESTADO_SERVIDO);
				// The ticket is redrawn after the toggle. Any state other than 1, for example 2,
				// ends up as 1.
				mostrarTicket();
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::editarExtras", e);
		}
	}

	/*************************************************************************************************************/
	/*                                                 Añadir Artículo                                           */
	/*************************************************************************************************************/
	/**
	 * Comprueba si el artículo seleccionado debe ir por el proceso normal,
	 * mostrar desgloses o redirigir al proceso de articulos combinados rápidos.
	 *
	 * @param articulo_
	 *
	 */
	public void comprobarArticulo(String articulo_) {
		// With an empty property and value, loadValor is asked for no particular value.
		comprobarArticulo(articulo_, "", "");
	}

	/**
	 * Comprueba si el artículo seleccionado debe ir por el proceso normal,
	 * mostrar desgloses o redirigir al proceso de articulos combinados rápidos.
	 *
	 * @param articulo_
	 * @param propiedad_
	 * @param valor_
	 */
	public void comprobarArticulo(String articulo_, String propiedad_, String valor_) {

		try {
			// Comprobamos Permiso
			if (bPGuardarLineaTicket == false) {
				// Adding a line needs the save permission. The modify permissions are not used
				// here.
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = getResources().getString(R.string.error_permiso_guardar_lineas);
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (isComandaProcesando() == false) {

				// Movemos el foco y ocultamos el teclado
				layout_focus.requestFocus();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				String key_modo_pedir_comensales = getResources().getString(R.string.key_modo_pedir_comensales);
				// Both preferences default to false when they have never been saved.
				boolean bPedirComensales = OrderLan.bdPrefs.getBoolean(key_modo_pedir_comensales, false);
				String key_articulos_automaticos_siempre = getResources()
						.getString(R.string.key_modo_articulos_automaticos_siempre);
				boolean bArticulosAutomaticosSiempre = OrderLan.bdPrefs.getBoolean(key_articulos_automaticos_siempre,
						false);

				// Establecemos la fecha de apertura del ticket
				if (Ticket.getLineas().size() == 0)
					Ticket.setFechaApertura(new Date());

				// The first two branches apply only to an empty ticket with no default article
				// pending. Asking for diners wins when the count is 0, and automatic articles need
				// at least one diner.
				if (Ticket.getLineas().size() == 0 && bPedirComensales && Ticket.getnComensales() == 0
						&& articuloAnadirTrasComandaDefecto.isEmpty() == true) {
					cambiarNComensales(articulo_);
				} else if (Ticket.getLineas().size() == 0 && bArticulosAutomaticosSiempre && Ticket.getnComensales() > 0
						&& articuloAnadirTrasComandaDefecto.isEmpty() == true) {
					// The quantity is passed as the text typed in the box.
					String sCantidad = et_cantidad.getText().toString();
					anadirComandaDefecto(Ticket.getnComensales(), articulo_, sCantidad);
				} else {
					// Obtenemos cantidad que sera compartida por todas las opciones
					String sCantidad = et_cantidad.getText().toString();
					// Un guion solo se toma como cantidad -1
					if (sCantidad.equals("-")) {
						sCantidad = "-1";
					}

					// Obtenemos articulo y propiedad
					OrderLan.openDBRead();
					DSArticulo dsArticulo = new DSArticulo();
					TArticulo Articulo = dsArticulo.loadArticulo(articulo_);

					boolean esMenu = false;
					// An article counts as a menu whenever loadMenu returns something for it. The
					// check is made here while the database is still open.
					if (dsArticulo.loadMenu(articulo_) != null) {
						esMenu = true;
					}

					DSPropiedad dsPropiedad = new DSPropiedad();

					TValorPropiedad Valor = dsPropiedad.loadValor(propiedad_, valor_);
					// The database is open only while the article, menu and property are read. The
					// desglose branch below opens it again on its own.
					OrderLan.closeDB();

					// Separamos los posibles casos

					// 1) Combinado
					if (articuloBase_.equals("") == false) {
						// The combined branch is tested first, so while a base article is pending
						// the tapped article is used as its component. Its properties and menu
						// status are then not looked at.
						anadirLineaCombinado(Articulo, Valor, sCantidad, true);

						// 2) Inicio de combinado rápido
					} else if (cb_combinado_rapido.isChecked() && articuloBase_.equals("")) {
						mostrarBotonesCombinables(articulo_, null);
						// The base is stored after the combinable buttons are shown. The next tap
						// then takes the combined branch until resetData clears articuloBase_.
						articuloBase_ = articulo_;

						// 3) Opción desglose
					} else if (articuloTienePropiedades(Articulo.getArticulo_())) {
						OrderLan.openDBRead();
						DSArticulo dsArticuloProp = new DSArticulo();

						Articulo.setPropiedades(dsArticuloProp.loadPropiedadesArticulo(Articulo.getArticulo_()));
						OrderLan.closeDB();
						mostrarBotonesDesgloses(Articulo);

						// 4) Menu
					} else if (esMenu) {
						// A menu goes to the dish selection with an empty list of chosen dishes.
						// No line is added directly here.
						pedirPlatosMenu(articulo_, Articulo.getNombre(), 0.0, -1, sCantidad, new ArrayList<>(),
								false, false, false);

						// 5) Normal
					} else {
						// 0.0 en el parametro dPrecio para que utilice el definido en el articulo
						anadirLineaNormal(Articulo, 0.0, -1, sCantidad, "0", false, true);
					}
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::comprobarArticulo", e);
		}
	}

	/*************************************************************************************************************/
	/*                                         InitInterface / ResetInterface                                    */
	/*************************************************************************************************************/
	/**
	 * Prepara la interfaz de usuario para el manejo de una comanda. Deja los
	 * paneles (botonera y parte ticket) y las columnas en el estado que indican
	 * las preferencias, y las variables en el valor mas adecuado para proceder.
	 *
	 *
	 */
	public void InitInterface() {
		try {
			// Hacer visible toda la estructura. Luego ocultaremos las partes que no se soliciten
			llPanelBotones.setVisibility(View.VISIBLE);
			// Everything is made visible before the settings hide columns. This way a column
			// hidden on an earlier call shows again once its setting is back on.
			botonera_principal.setVisibility(View.VISIBLE);

			hl_tv_num_linea.setVisibility(View.VISIBLE);
			hl_tv_ref.setVisibility(View.VISIBLE);
			hl_tv_articulo.setVisibility(View.VISIBLE);
			hl_tv_cantidad.setVisibility(View.VISIBLE);
			hl_tv_pvp.setVisibility(View.VISIBLE);
			hl_tv_dto.setVisibility(View.VISIBLE);
			hl_tv_por_dto.setVisibility(View.VISIBLE);
			hl_tv_total_linea.setVisibility(View.VISIBLE);
			hl_tv_orden.setVisibility(View.VISIBLE);
			ll_cliente_layout.setVisibility(View.VISIBLE);
			ll_empleado_layout.setVisibility(View.VISIBLE);

			// Ocultamos las columnas no configuradas
			if (OrderLan.MOSTRAR_NUM_LINEA == false)
				hl_tv_num_linea.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_REFERENCIA == false)
				hl_tv_ref.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_CONCEPTO == false)
				hl_tv_articulo.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_CANTIDAD == false)
				hl_tv_cantidad.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_PVP == false)
				hl_tv_pvp.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_DTO == false)
				hl_tv_dto.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_POR_DTO == false)
				hl_tv_por_dto.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_TOTAL == false)
				hl_tv_total_linea.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_ORDEN == false)
				hl_tv_orden.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_ESTADO_COMANDA == false)
				hl_tv_comanda_impresa.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_UDS_COMANDADAS == false)
				hl_tv_uds_comandadas.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_POSICION == false)
				hl_tv_posicion.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_CLIENTE == false)
				ll_cliente_layout.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_EMPLEADO == false)
				ll_empleado_layout.setVisibility(View.GONE);

			// Forzamos redibujado panel comanda
			if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
				// A height of 0 with a weight splits the column by weight. For example, 40 gives
				// 40 for the ticket and 60 for the buttons. No minimum is applied in portrait.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						0, tamano_panel_comanda);
				llPanelComanda.setLayoutParams(lp);

				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
						100.0f - tamano_panel_comanda);
				llPanelBotones.setLayoutParams(lp);
			} else if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
				// Tamaño mínimo del panel comanda en horizontal
				if (tamano_panel_comanda < 35.0f)
					tamano_panel_comanda = 35.0f;

				// A width of 0 with a weight splits the row by weight, and both weights add up to
				// 100. For example, a stored 20 is raised to 35, giving 35 for the ticket and 65
				// for the buttons. The raised value is written back to the field, so it stays for
				// later calls.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
						tamano_panel_comanda);
				llPanelComanda.setLayoutParams(lp);

				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
						100.0f - tamano_panel_comanda);
				llPanelBotones.setLayoutParams(lp);
			}


			// Opción modo botonera
			if (OrderLan.BOTONERA_DOBLE) {
				layout_botones_simple.setVisibility(View.GONE);
				layout_botones_compuesta.setVisibility(View.VISIBLE);
				layout_botones_articulos.setVisibility(View.VISIBLE);

				layout_botones_grupos.setVisibility(View.VISIBLE);
				// Groups and articles share the row the same way. For example, a group width of 30
				// leaves 70 for the articles.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
						ancho_botonera_grupo);
				layout_botones_grupos.setLayoutParams(lp);
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
						100.0f - ancho_botonera_grupo);
				layout_botones_articulos.setLayoutParams(lp);
			} else {
				layout_botones_simple.setVisibility(View.VISIBLE);
				layout_botones_compuesta.setVisibility(View.GONE);
				layout_botones_articulos.setVisibility(View.GONE);
				layout_botones_grupos.setVisibility(View.GONE);
			}

			// Seguir con las inicializaciones
			resetInterface();
			resetData();
			mostrarTicketCompleto();

		} catch (Exception e) {
			// Errors are only printed, so the interface can be left half set up.
			e.printStackTrace();

		}
	}

	/**
	 * Dejar el indicador de carga visible o invisible
	 *
	 * @param bLoading
	 */
	public void Loading(boolean bLoading) {
		// Hiding uses GONE, so the bar takes no space while idle.
		if (bLoading)
			pbLoading.setVisibility(View.VISIBLE);
		else
			pbLoading.setVisibility(View.GONE);
	}

	/**
	 * The progress bar's visibility doubles as the busy flag. Loading(true) makes it visible, and
	 * while it is visible comprobarArticulo ignores article taps.
	 */
	public boolean isComandaProcesando() {
		return pbLoading.getVisibility() == View.VISIBLE;
	}

	/**
	 * Deja disponibles las variables de la comanda para proceder con una nueva.
	 */
	public void resetData() {
		OrderLan.resetBloqueoUsuario(this);
		// The shared OrderLan.Ticket is pointed at this activity's ticket each time the data is
		// reset.
		OrderLan.Ticket = Ticket;

		lineaSeleccionada = null;
		isContextMenuShowing = false;

		// This runs only when a quick combined article was still pending. The check must come
		// before articuloBase_ is cleared below, or the checkbox and main button panel would never
		// be restored.
		if (articuloBase_.isEmpty() == false) {
			cb_combinado_rapido.setChecked(false);
			cb_combinado_rapido.setVisibility(View.VISIBLE);
			OrderLan.pintarBotoneraPrincipal(this, botonera_principal);
		}

		et_cantidad.setVisibility(View.VISIBLE);
		// Every new entry starts with a quantity of 1 in the box.
		et_cantidad.setText("1");
		OrderLan.ocultarTeclado(this, et_cantidad);
		articuloBase_ = "";
		articuloAnadirTrasComandaDefecto = "";

		// Si estamos en modo ultimo orden y tenemos el siguiente en una cantidad superior a uno y el ticket esta
		// vacio, reseteamos el valor a 1.
		if (bModoUltimoOrden == true && Ticket != null && Ticket.getLineas().size() == 0
				&& OrderLan.SIGUIENTE_ORDEN_PLATO > 1) {
			OrderLan.SIGUIENTE_ORDEN_PLATO = 1;
			String sSiguiente = String.format(getResources().getString(R.string.ord_), OrderLan.SIGUIENTE_ORDEN_PLATO);
			tv_sig_orden.setText(sSiguiente);
		}

		// Going back to the favourite group happens only with the single button panel.
		if (OrderLan.VOLVER_A_GRUPO_FAVORITO == true && OrderLan.BOTONERA_DOBLE == false) {
			mostrarBotonesGrupos();
		}
	}





    public void mostrarTicket(){

        try{

            // A copy is saved on the shared thread pool each time the ticket is redrawn, so it
            // runs alongside other background tasks instead of queuing behind them.
            GuardarCopiaComanda copyTicket = new GuardarCopiaComanda(Ticket);
            copyTicket.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Publishes this instance through the shared static so other code works on the same
            // ticket.
            OrderLan.Ticket = Ticket;

            htv_total.setText(OrderLan.doble2dec.format(Ticket.getTotal()));

            lineasAdapter.updateLineas(Ticket.getLineas());
            // Jumps to the last line so the newest item is in view, then passes -1 so that no row
            // is left as the selected one.
            lv_lineas_comanda.setSelection(lineasAdapter.getCount()-1);
            lv_lineas_comanda.setSelection(-1);
            lv_lineas_comanda.clearFocus();
            lv_lineas_comanda.setActivated(false);
            lineasAdapter.notifyDataSetChanged();

            tv_num_comanda.setVisibility(View.GONE);
            if (Ticket.getNum_comanda() > 0) {
                tv_num_comanda.setVisibility(View.VISIBLE);
                tv_num_comanda.setText(getResources().getString(R.string.num)+": "+String.valueOf(Ticket.getNum_comanda()));
            }

            // Clearing the cached parked list makes it load again the next time it is needed.
            ListaTicketsAparcados = null;

            // In last-order mode an empty ticket restarts course numbering at 1. Values of 1 or
            // below are left as they are.
            if ((bModoUltimoOrden)&&(Ticket!=null)&&(Ticket.getLineas().size() == 0)){
                if (OrderLan.SIGUIENTE_ORDEN_PLATO > 1){
                    OrderLan.SIGUIENTE_ORDEN_PLATO = 1;
                }
            }


            // The ord_ resource is a format string that takes the next course number.
            String sSiguiente = String.format(getResources().getString(R.string.ord_), OrderLan.SIGUIENTE_ORDEN_PLATO);
            tv_sig_orden.setText(sSiguiente);

            repintarBotonesCabecera();

        }catch (Exception e){
            Log.e("OrderLan", "Error mostrando comanda ::mostrarTicket", e);
        }

    }

    private void repintarBotonesCabecera(){

        try {

            String key = "";
            key = getResources().getString(R.string.key_tamano_texto_barra_total);
            float tamano_total = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_TOTALES_DEFECTO));

            int color_fondo = getResources().getColor(R.color.naranja);

            int bt_height = (int) getResources().getDimension(R.dimen.boton_base_width);
            float weight = 0;

            ImageView bt_refresh;
            ImageView bt_vendedor, bt_cliente;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);

            // The header layouts are emptied first so repeated redraws do not stack duplicate
            // buttons.
            if (ll_refresh_layout.getChildCount() > 0)
                ll_refresh_layout.removeAllViews();

            if (ll_empleado_layout.getChildCount() > 0)
                ll_empleado_layout.removeAllViews();

            if (ll_cliente_layout.getChildCount() > 0)
                ll_cliente_layout.removeAllViews();

            String sVendedor = "";
            if (OrderLan.Vendedor != null) {
                sVendedor = OrderLan.Vendedor.getNombre();
            }
            //SI HAY CLIENTE ENVIARLO A LA COMANDA.
            String sCliente = "";
            if (Ticket.getCliente() != null) {

                // The database is opened only for the lookup and closed before any dialog is
                // shown.
                OrderLan.openDBRead();
                DSCliente dsCliente = new DSCliente();
                TClienteLigero ClienteAux = dsCliente.existeCliente(Ticket.getCliente().getCliente_());
                OrderLan.closeDB();

                // The counter-sale warning is shown at most once per activity instance, and only
                // when that client code is not in the local database. In every other case the
                // ticket takes the stored client record when one is found.
                if ((!bAvisoClienteContado)&&(ClienteAux == null)&&(Ticket.getCliente().getCliente_() == OrderLan.CLIENTE_CONTADO)){
                    String sTitulo = getResources().getString(R.string.error_cliente_contado);
                    String sTexto = getResources().getString(R.string.error_cliente_contado_txt);
                    // Request code that lets the dialog callback tell this warning apart from the
                    // others.
                    int iRequest = OrderLan.REQUEST_CODE_VOID;
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                    dialogFragment.setNegativeButton(false);
                    dialogFragment.show(getSupportFragmentManager(), "Dialog");
                    bAvisoClienteContado = true;
                } else {
                    if (ClienteAux != null) {
                        Ticket.setCliente(ClienteAux);
                    }
                }

                sCliente = Ticket.getCliente().getNombreCliente();
            }

            color_fondo = getResources().getColor(R.color.azul_claro);
            // Height is the base button size divided by 2.5 and width is a tenth of the screen.
            // For example, 100 px and a 1080 px screen give 40 px by 108 px.
            bt_refresh = OrderLan.crearBotonIcono(R.drawable.refresh, "", OrderLan.mScreenWidthPixels / 10, (int)(bt_height / 2.5f), tamano_total, color_fondo, 1, false, false, false);

            bt_refresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AsyncTaskRunning = new SincronizarComanda(Comanda.this, OrderLan.REQUEST_CODE_SINCRONIZACION_MANUAL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            ll_refresh_layout.addView(bt_refresh);

            color_fondo = getResources().getColor(R.color.naranja);
            // Fallback icon, looked up by name, used when the current theme does not define the
            // attribute.
            int iResIconVendedorDef = OrderLan.context.getResources().getIdentifier("drawable/vendedor_v2", null, OrderLan.context.getPackageName());


            TypedArray taIconVend = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[] {R.attr.icon_vendedor});
            bt_vendedor = OrderLan.crearBotonIcono(taIconVend.getResourceId(0, iResIconVendedorDef), sVendedor, OrderLan.mScreenWidthPixels/6, (int)(bt_height / 2.5f), tamano_total, color_fondo, 1, false, false, true);
            // The TypedArray is recycled right after its one value is read.
            taIconVend.recycle();

            bt_vendedor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mostrarSeleccionEmpleados();
                }
            });
            ll_empleado_layout.addView(bt_vendedor);

            color_fondo = getResources().getColor(R.color.amarillo);
            int iResIconClienteDef = OrderLan.context.getResources().getIdentifier("drawable/cliente_v2", null, OrderLan.context.getPackageName());
            TypedArray taIconCli = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[] {R.attr.icon_cliente});
            bt_cliente = OrderLan.crearBotonIcono(taIconCli.getResourceId(0, iResIconClienteDef), sCliente, OrderLan.mScreenWidthPixels/6, (int)(bt_height / 2.5f), tamano_total, color_fondo, 1, false, false, true, 2);
            taIconCli.recycle();

            bt_cliente.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mostrarSeleccionCliente();
                }
            });
            ll_cliente_layout.addView(bt_cliente);

        } catch (Exception e){
            Log.e("OrderLan", "Error mostrando comanda::repintarBotonesCabecera", e);
        }
    }





    /**
     * Unlike mostrarTicket, this also resolves the locator, its tariff and description, and the
     * diner count.
     */
    public void mostrarTicketCompleto() {

        try{
            // A new ticket starts at the default locator from preferences.
            if (Ticket == null) { //Inicializar ticket si no hay ninguno creado todavía.
                String keyLocDef = getResources().getString(R.string.key_localizador_defecto);
                String loc_defecto = OrderLan.bdPrefs.getString(keyLocDef, "").trim();

                Ticket = new TTicket(loc_defecto);
            }

            GuardarCopiaComanda copyTicket = new GuardarCopiaComanda(Ticket);
            copyTicket.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            OrderLan.Ticket = Ticket;

            htv_total.setText(OrderLan.doble2dec.format(Ticket.getTotal()));

            lineasAdapter.updateLineas(Ticket.getLineas());
            lv_lineas_comanda.setSelection(lineasAdapter.getCount()-1);
            lv_lineas_comanda.setSelection(-1);
            lv_lineas_comanda.clearFocus();
            lv_lineas_comanda.setActivated(false);
            lineasAdapter.notifyDataSetChanged();


            ListaTicketsAparcados = null;

            //LOCALIZADOR
            String locBuscar = Ticket.getLocalizador_();
            // A ticket without a locator gets the default from preferences, trimmed. It may still
            // be empty if none is configured.
            if ((locBuscar == null) || (locBuscar.isEmpty())) {
                //buscar localizador por defecto
                String keyLocDef = getResources().getString(R.string.key_localizador_defecto);
                locBuscar = OrderLan.bdPrefs.getString(keyLocDef, "").trim();
                Ticket.setLocalizador_(locBuscar);
                OrderLan.Ticket = Ticket;
            }

            OrderLan.openDBRead();
            DSLocalizador dsLocalizador = new DSLocalizador();
            LocalizadorActual = dsLocalizador.loadLocalizador(locBuscar);
            OrderLan.closeDB();

            mostrarReferencia();

            tv_tipo_localizador.setText(Ticket.getTipoLocalizador());
            tv_localizador.setText(Ticket.getLocalizador_());
            tv_comensales.setText(getResources().getString(R.string.comens) + ": " + String.valueOf(Ticket.getnComensales()));

            //GUARDAR DATO MANTENIMIENTO
            Ticket.setDescripcionLocalizador(locBuscar);

            if (LocalizadorActual != null) {

                // With no description, the code is shown instead, and the stored description stays
                // as the code.
                if ((LocalizadorActual.getDescripcion().isEmpty())&&(LocalizadorActual.getLocalizador_() != null)) {
                    tv_localizador.setText(String.valueOf(LocalizadorActual.getLocalizador_()));
                } else {
                    tv_localizador.setText(String.valueOf(LocalizadorActual.getDescripcion()));
                    Ticket.setDescripcionLocalizador(LocalizadorActual.getDescripcion());
                }
                tv_tipo_localizador.setText(LocalizadorActual.getTipo());
                // The ticket takes the tariff of the locator it is placed at.
                Ticket.setCodTarifaLocalizador(LocalizadorActual.getCodTarifa());
            }

            tv_num_comanda.setVisibility(View.GONE);
            if (Ticket.getNum_comanda() > 0) {
                tv_num_comanda.setVisibility(View.VISIBLE);
                tv_num_comanda.setText(getResources().getString(R.string.num)+": "+String.valueOf(Ticket.getNum_comanda()));
            }

            repintarBotonesCabecera();

        } catch (Exception e){
            Log.e("OrderLan", "Error mostrando ticket completo ::mostrarTicketCompleto", e);
        }
    }


    public void resetInterface(){

        boolean bExisteGrupo;

        lineasAdapter.notifyDataSetChanged();

        if (OrderLan.BOTONERA_DOBLE) {
            //Seleccion de grupo y artículos por defecto
            String keyGrupo = OrderLan.context.getResources().getString(R.string.key_grupo_favorito);
            grupoFavorito_ = OrderLan.bdPrefs.getString(keyGrupo, "");
        }

        OrderLan.openDBRead();
        DSGrupo dsGrupo = new DSGrupo();
        // This marker is not a group row in the database, so it is taken as existing without a
        // lookup.
        if (grupoFavorito_.equals("##GRUPO_MAS_VENDIDOS##")) {
            bExisteGrupo = true;
        } else {
            bExisteGrupo = dsGrupo.existeGrupoVisible(grupoFavorito_);
        }

        //Si no hay grupo favorito asignado, coger o el primer grupo de la lista o, si es Botonera doble el grupo actual
        if ((grupoFavorito_.equals("")) || (!bExisteGrupo)) {
            if (grupoActual_.isEmpty()) {
                grupoActual_ = dsGrupo.getPrimerGrupo();
            }

            if (OrderLan.BOTONERA_DOBLE) {
                //Grupo Actual
                mostrarBotonesArticulos(grupoActual_);
            }

        } else {
            mostrarBotonesArticulos(grupoFavorito_);
            grupoActual_ = grupoFavorito_;
            //seleccionarlo en la lista de grupos

            Fragment fg_grupos = getFragmentManager().findFragmentByTag("Botonera Grupos");

            if (fg_grupos != null && fg_grupos.getView() != null){

                final ListView lv = (ListView) fg_grupos.getView().findViewById(R.id.listView);
                // Every matching row is selected in turn, so if the code appears twice the last
                // match wins.
                for (int i = 0; i < lv.getCount(); i++) {
                    TGrupo Grupo = (TGrupo) lv.getItemAtPosition(i);
                    if (Grupo.getGrupo().equals(grupoFavorito_)) {
                        lv.setSelection(i);
                    }
                }
            }

        }

        // When enabled, an order with no locator opens the locator buttons of the default room.
        // That room is 0 when no preference is set.
        if (mostrarLocalizadoresDefecto && Ticket.getLocalizador_().length() == 0) {
            String key = "";
            key = getResources().getString(R.string.key_salon_defecto);
            int salon_defecto = OrderLan.bdPrefs.getInt(key, 0);
            mostrarBotonesLocalizadores(salon_defecto);
            GuardarCopiaComanda copyTicket = new GuardarCopiaComanda(Ticket);
            copyTicket.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The manual sync button is shown only in offline mode.
        if (OrderLan.MODO_DESCONECTADO) {
            ll_refresh_layout.setVisibility(View.VISIBLE);
        } else {
            ll_refresh_layout.setVisibility(View.GONE);
        }

    }



    private void imprimirTicketConsolidadoBT() {

        boolean impresoBT = false;

        try {
            String keyConsolidar = getResources().getString(R.string.key_consolidar_al_imprimir);
            if (OrderLan.bdPrefs.getBoolean(keyConsolidar, false)) {
                // The consolidated ticket is printed on the mobile printer. Any exception leaves
                // impresoBT false and leads to the retry dialog below.
                Ticket.impresionMovil(OrderLan.TIPO_TICKET);
                impresoBT = true;
                Ticket.setImpreso_borrador(true);
            }
        } catch (Exception e) {

        }

        try{

            if (!impresoBT) {
                String sTitulo = getResources().getString(R.string.error_conexion_imp_bt);
                String sTexto = getResources().getString(R.string.error_conexion_imp_bt_txt);
                // Request code 69 shows the yes/no dialog for a printer connection failure.
                int iRequest = OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA_EN_MENULAN;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setNegativeButton(true);
                dialogFragment.setPositiveText("Si");
                dialogFragment.setNegativeText("No");
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else {

                String keyAparcar = getResources().getString(R.string.key_aparcar_al_imprimir);
                boolean bAparcar = OrderLan.bdPrefs.getBoolean(keyAparcar, false);

                if (bAparcar){
                    AsyncTaskRunning = new AparcarTicket(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (OrderLan.VOLVER_A_GRUPO_FAVORITO) {
                        if (!OrderLan.BOTONERA_DOBLE) {
                            mostrarBotonesGrupos();
                        }
                    }

                    //Limpieza de variables y re-pintado del interfaz
                    resetData();
                    mostrarTicket();

                }
            }
        } catch (Exception e) {

        }

    }



    public void enviarCuentaAImpresora(){
        String keyBT = getResources().getString(R.string.key_impresora_movil);
        String keySunmi = getResources().getString(R.string.key_impresora_integrada);

        // Either the Bluetooth printer or the built-in printer prints locally. Without them the
        // bill is sent through ImprimirCuenta.
        if ((OrderLan.bdPrefs.getBoolean(keyBT, false))||(OrderLan.bdPrefs.getBoolean(keySunmi, false))) {
            boolean impresoBT = false;
            try {

                String keyConsolidar = getResources().getString(R.string.key_consolidar_al_imprimir);
                // The consolidated path ends here: imprimirTicketConsolidadoBT shows its own
                // failure dialog and parks or clears the ticket itself. The dialog below is reached
                // only when the direct print throws.
                if (OrderLan.bdPrefs.getBoolean(keyConsolidar, false)) {
                    imprimirTicketConsolidadoBT();
                    return;
                } else {
                    //Lanzar la impresión por Bluetooth
                    Ticket.setFechaCierre(new Date());
                    Ticket.setVendedor(OrderLan.Vendedor);
                    Ticket.impresionMovil(OrderLan.TIPO_TICKET_BORRADOR);
                    // Set only after impresionMovil returns without throwing.
                    impresoBT = true;
                    Ticket.setImpreso_borrador(true);
                }

            } catch (Exception e) {

            }

            if (!impresoBT) {
                String sTitulo = getResources().getString(R.string.error_conexion_imp_bt);
                String sTexto = getResources().getString(R.string.error_conexion_imp_bt_txt);
                int iRequest = OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA_EN_MENULAN;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setNegativeButton(true);
                dialogFragment.setPositiveText("Si");
                dialogFragment.setNegativeText("No");
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else {

                String keyAparcar = getResources().getString(R.string.key_aparcar_al_imprimir);
                boolean bAparcar = OrderLan.bdPrefs.getBoolean(keyAparcar, false);

                if (bAparcar){
                    AsyncTaskRunning = new AparcarTicket(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (OrderLan.VOLVER_A_GRUPO_FAVORITO) {
                        if (!OrderLan.BOTONERA_DOBLE) {
                            mostrarBotonesGrupos();
                        }
                    }

                    //Limpieza de variables y re-pintado del interfaz
                    resetData();
                    mostrarTicket();

                }
            }

        } else {
            AsyncTaskRunning = new ImprimirCuenta(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public void actualizarDatos() {
        // lanzar el ActualizarDatos
        try{
            // Data can only be refreshed when the ticket has no lines. Otherwise a dialog with
            // request 12 is shown and nothing is started.
            if (Ticket.getLineas().size()>0){
                String sTitulo = getResources().getString(R.string.actualizar_datos);
                String sTexto = getResources().getString(R.string.error_actualizar_ticket_vacio);
                int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
                mostrarDialogFrg(sTitulo, sTexto, iRequest);
                return;
            }

        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::actualizarDatos", e);
            return;
        }

        try {
            Intent actDatosIntent = new Intent(this, ActualizarDatos.class);
            startActivity(actDatosIntent);
            // Finishing removes this screen, so Back from the refresh screen does not return to a
            // stale order.
            finish();
        } catch (Exception ex) {
        }
    }





    /**
     * All dialog variants use the same "Dialog" tag, and the request code identifies which one
     * answered.
     */
    public void mostrarDialogFrg(String sTitulo, String sTexto, int Request){
        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        dialogFragment.show(getSupportFragmentManager(), "Dialog");


    }

    public void mostrarDialogFrg(String sTitulo, String sTexto, int Request, boolean botonNegativo){
        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        dialogFragment.setNegativeButton(botonNegativo);
        dialogFragment.show(getSupportFragmentManager(), "Dialog");

    }

    public void mostrarDialogFrg(String sTitulo, String sTexto, int Request, boolean botonNegativo, String textoPos, String textoNeg){
        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        dialogFragment.setNegativeButton(botonNegativo);
        dialogFragment.setPositiveText(textoPos);
        dialogFragment.setNegativeText(textoNeg);
        dialogFragment.show(getSupportFragmentManager(), "Dialog");

    }





    private void scaleImage(ImageView view)
    {
        try {

            // Get bitmap from the the ImageView.
            Bitmap bitmap = null;

            Drawable drawing = view.getDrawable();
            if (drawing == null) {
                return; // Checking for null & return
            }

            // Only bitmap drawables can be scaled. Any other drawable throws here and the catch
            // leaves the view unchanged.
            bitmap = ((BitmapDrawable) drawing).getBitmap();

            // Get current dimensions AND the desired bounding box
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            String key = "";
            key = getResources().getString(R.string.key_tamano_texto_barra_total);
            float tamano_total = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_TOTALES_DEFECTO));

            // The box side is the total-bar text size plus 7, in dp, so icons grow with the
            // configured text size.
            int tamano = (int) tamano_total + 7;

            int bounding = dpToPx(tamano);
            Log.i("Test", "original width = " + Integer.toString(width));
            Log.i("Test", "original height = " + Integer.toString(height));
            Log.i("Test", "bounding = " + Integer.toString(bounding));

            // Determine how much to scale: the dimension requiring less scaling is
            // closer to the its side. This way the image always stays inside your
            // bounding box AND either x/y axis touches it.
            float xScale = ((float) bounding) / width;
            float yScale = ((float) bounding) / height;
            // The smaller factor keeps both sides inside the square box. For example, a 200x100
            // bitmap with bounding 60 gives xScale 0.3 and yScale 0.6, so it uses 0.3 and becomes
            // 60x30.
            float scale = (xScale <= yScale) ? xScale : yScale;
            Log.i("Test", "xScale = " + Float.toString(xScale));
            Log.i("Test", "yScale = " + Float.toString(yScale));
            Log.i("Test", "scale = " + Float.toString(scale));

            // Create a matrix for the scaling and add the scaling data
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // Create a new bitmap and convert it to a format understood by the ImageView
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            width = scaledBitmap.getWidth(); // re-use
            height = scaledBitmap.getHeight(); // re-use
            BitmapDrawable result = new BitmapDrawable(null, scaledBitmap);
            Log.i("Test", "scaled width = " + Integer.toString(width));
            Log.i("Test", "scaled height = " + Integer.toString(height));

            // Apply the scaled bitmap
            view.setImageDrawable(result);

            // Now change ImageView's dimensions to match the scaled image
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);

            Log.i("Test", "done");
        } catch (Exception e){
            Log.e("OrderLan", "Error en Comanda::ScaleImage", e);
        }

    }

    private int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel. For example, 25 dp at density 2.0 gives 50 px, and at 1.5
        // gives 38 px (37.5 rounded).
        return Math.round((float) dp * density);
    }

    public void offlineAnadirLinea(TTicket Ticket, TArticulo Articulo, double dPrecio, int iIva, double dCantidad, double dUdsComandadas, boolean bActualizarComanda, boolean bIsArtComandaAutomatica) {
        try {
            // Any change to the lines marks the ticket as not yet synchronised.
            bSincronizado = false;
            String sKeyAgrupar = getResources().getString(R.string.key_agrupar_lineas_modo_desconectado);
            boolean bAgrupar = OrderLan.bdPrefs.getBoolean(sKeyAgrupar, false);
            String sKeyAgruparComandada = getResources().getString(R.string.key_agrupar_lineas_comandadas_modo_desconectado);
            boolean bAgruparComandada = OrderLan.bdPrefs.getBoolean(sKeyAgruparComandada, false);
            boolean bYaAgrupada = false;
            // Grouping is cancelled whenever the article has selected extras, because extras must
            // hang off their own parent line.
            bAgrupar = bAgrupar ? (Articulo.getExtrasSeleccionados().size() == 0) : bAgrupar;
            if (bAgrupar && !bIsArtComandaAutomatica) {
                // si puede agrupar, comprobamos que la linea es de tipo agrupable (no es parte de menu, no es extra, no tiene extras)
                // tambien debemos comprobar que no haya información previa para no agrupar productos que ya se sirvieron por ejemplo

                // comprobamos si el articulo está en las lineas del ticket, si lo está la agrupamos con la que ya hay
                if (Ticket.getLineas().size() > 0) {
                    // The !bYaAgrupada test ends the loop at the first match, so only one existing
                    // line ever takes the added quantity.
                    for (Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator(); iterLineas.hasNext() && !bYaAgrupada; ) {
                        TLineaTicket UltimaLinea = iterLineas.next();
                        // A line only takes more units if it stands alone: not a menu, not part of
                        // one, not an extra, with no extras, not cancelled, not an invitation and
                        // with a blank comment. A line already printed to the kitchen is only
                        // reused when the "group ordered lines" preference is on.
                        if ((!UltimaLinea.isParteDeMenu() && !UltimaLinea.esMenu() && !UltimaLinea.isExtra() && !UltimaLinea.isTieneExtras()) && (!UltimaLinea.isAnulada() && (!UltimaLinea.isInvitacion())) && (UltimaLinea.getComentario().isBlank()) && ((!UltimaLinea.isImpreso_comanda() || (UltimaLinea.isImpreso_comanda() && bAgruparComandada)))) {
                            if (UltimaLinea.getArticulo_().equals(Articulo.getArticulo_())) {
                                // The quantity is merged by line number through editarCantidad.
                                // For example, an existing line of 2 plus dCantidad 1 becomes 3.
                                editarCantidad(UltimaLinea.getNum_linea(), UltimaLinea.getCantidad() + dCantidad);
                                // The merged line is stamped with this device's id, like a new
                                // line would be.
                                UltimaLinea.setId_terminal(OrderLan.DEVICE_ID);
                                bYaAgrupada = true;
                            }
                        }
                    }
                }
            }

            if (!bYaAgrupada) {
                TLineaTicket LineaTicket = new TLineaTicket(Ticket, Articulo, dPrecio, iIva, dCantidad);
                LineaTicket.setUds_comandadas(dUdsComandadas);
                LineaTicket.calcImpreso_comanda();
                LineaTicket.setActualizar_comanda(bActualizarComanda);
                LineaTicket.setbArtComandaAutomatica(bIsArtComandaAutomatica);
                // Only a new line uses up the pending comment, and this branch is the only place
                // in this method that clears it. When the article is merged into an existing line,
                // sComentario is left unchanged.
                if (!sComentario.isEmpty()) {
                    LineaTicket.setComentario(sComentario);
                    sComentario = "";
                }

                // In last-order mode, the new line takes the next course order.
                if (bModoUltimoOrden) LineaTicket.setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);

                LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                Ticket.getLineas().add(LineaTicket);

                // Extras are added after their parent and take its line number, so the parent must
                // already be in the ticket. Each extra line directly follows its parent.
                for (Iterator<TExtra> iterExtra = Articulo.getExtrasSeleccionados().iterator(); iterExtra.hasNext(); ) {
                    TExtra Extra = iterExtra.next();
                    Extra.setLinea_referencia(LineaTicket.getNum_linea());

                    TLineaTicket LineaTicketExtra = new TLineaTicket(Ticket, Extra, -1);
                    Ticket.getLineas().add(LineaTicketExtra);
                }
            }

        } catch (Exception e) {
            Log.e("OrderLan", "Error añadiendo linea offline", e);
        }

        if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) {
            mostrarBotonesGrupos();
        }

        // Totals are recalculated after the lines change and before the ticket is redrawn.
        Ticket.calcular();
        resetData();

        mostrarTicket();
        hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES);

    }
    public void offlineAnadirLineaCombinado(TTicket Ticket, TArticulo Articulo, String sPropiedad_, String sValor_, double dCantidad) {
        try {
            bSincronizado = false;
            String sKeyAgrupar = getResources().getString(R.string.key_agrupar_lineas_modo_desconectado);
            boolean bAgrupar = OrderLan.bdPrefs.getBoolean(sKeyAgrupar, false);
            String sKeyAgruparComandada = getResources().getString(R.string.key_agrupar_lineas_comandadas_modo_desconectado);
            boolean bAgruparComandada = OrderLan.bdPrefs.getBoolean(sKeyAgruparComandada, false);
            boolean bYaAgrupada = false;
            bAgrupar = bAgrupar ? (Articulo.getExtrasSeleccionados().size() == 0) : bAgrupar;

                    // The database is opened only for these reads and closed before the ticket is
                    // changed.
                    OrderLan.openDBRead();
                    //recupero el valor de la propiedad que ha seleccionado
                    DSArticulo dsArticulo = new DSArticulo();
                    TArticulo ArticuloBase = dsArticulo.loadArticulo(articuloBase_);
                    DSPropiedad dsPropiedad = new DSPropiedad();
                    TValorPropiedad Valor = dsPropiedad.loadValor(sPropiedad_, sValor_);
                    boolean bCombinadoAntiguoExiste = false;
                    boolean bCombinadoNuevoExiste = false;
                    // The checkbox decides which combination lookup runs, so at most one of the
                    // two flags can become true.
                    if (cb_combinado_rapido.isChecked()) {
                        bCombinadoAntiguoExiste = dsArticulo.existeCombinadoAntiguo(articuloBase_, Articulo.getArticulo_());
                    } else {
                        bCombinadoNuevoExiste = dsArticulo.existeCombinadoNuevo(articuloBase_, Articulo.getArticulo_());
                    }
                    OrderLan.closeDB();
                    // If no combination is found, no line is added. A warning is shown instead and
                    // articuloBase_ is reset to the base article.
                    if (bCombinadoAntiguoExiste || bCombinadoNuevoExiste) {
                        try {
                            if (bAgrupar) {

                                // comprobamos si el articulo está en las lineas del ticket, si lo está la agrupamos con la que ya hay
                                if (Ticket.getLineas().size() > 0) {
                                    for (Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator(); iterLineas.hasNext() && !bYaAgrupada; ) {
                                        TLineaTicket UltimaLinea = iterLineas.next();
                                        if ((!UltimaLinea.isParteDeMenu() && !UltimaLinea.esMenu() && !UltimaLinea.isExtra() && !UltimaLinea.isTieneExtras()) && (!UltimaLinea.isAnulada() && (!UltimaLinea.isInvitacion())) && (UltimaLinea.getComentario().isBlank()) && ((!UltimaLinea.isImpreso_comanda() || (UltimaLinea.isImpreso_comanda() && bAgruparComandada)))) {
                                            // A combined line is only merged when the base
                                            // article, the combined article, the property and the
                                            // value all match. Otherwise different combinations
                                            // stay on separate lines.
                                            if (UltimaLinea.getArt_base().equals(articuloBase_) && UltimaLinea.getArt_comb().equals(Articulo.getArticulo_()) && UltimaLinea.getArt_comb_propiedad().equals(sPropiedad_) && UltimaLinea.getArt_comb_valor().equals(sValor_)) {
                                                editarCantidad(UltimaLinea.getNum_linea(), UltimaLinea.getCantidad() + dCantidad);
                                                UltimaLinea.setId_terminal(OrderLan.DEVICE_ID);
                                                bYaAgrupada = true;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (!bYaAgrupada) {
                            TLineaTicket LineaTicket = new TLineaTicket(Ticket, ArticuloBase, Articulo, Valor, dCantidad);
                            if (bModoUltimoOrden) LineaTicket.setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                            LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                            Ticket.getLineas().add(LineaTicket);
                        }

                    } else {
                        String sTitulo = getResources().getString(R.string.error_combinado);
                        String sTexto = getResources().getString(R.string.error_combinado_no_creado);
                        int iRequest = OrderLan.REQUEST_CODE_COMBINADO_NO_EXISTE;
                        AvisoDialog dialogFragment;
                        dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Dialog");

                        articuloBase_ = ArticuloBase.getArticulo_();
                    }


            if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) {
                mostrarBotonesGrupos();
            } else if (OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
                // After a combination, the article buttons of the base article's group are shown
                // again.
                mostrarBotonesArticulos(ArticuloBase.getGrupo_(), true);
            }

            mostrarTicket();
            hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES);
            // When the app does not return to the group, the base article stays selected for the
            // next combination.
            if (!OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
                articuloBase_ = ArticuloBase.getArticulo_();
            }

        } catch (Exception e) {
            Log.e("OrderLan", "Error añadiendo linea de combinados offline", e);
        }

    }

    public void offlineAnadirLineaDesglose(TTicket Ticket, TArticulo Articulo, String sGrupo, String sDescripcion, String sValor, double dPrecio, int iIva, double dCantidad, double dUdsComandadas, boolean bComandaImpresa) {
        try {
            bSincronizado = false;
            String sKeyAgrupar = getResources().getString(R.string.key_agrupar_lineas_modo_desconectado);
            boolean bAgrupar = OrderLan.bdPrefs.getBoolean(sKeyAgrupar, false);
            String sKeyAgruparComandada = getResources().getString(R.string.key_agrupar_lineas_comandadas_modo_desconectado);
            boolean bAgruparComandada = OrderLan.bdPrefs.getBoolean(sKeyAgruparComandada, false);
            boolean bYaAgrupada = false;
            bAgrupar = bAgrupar ? (Articulo.getExtrasSeleccionados().size() == 0) : bAgrupar;
            if (bAgrupar) {

                // comprobamos si el articulo está en las lineas del ticket, si lo está la agrupamos con la que ya hay
                if (Ticket.getLineas().size() > 0) {
                    for (Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator(); iterLineas.hasNext() && !bYaAgrupada; ) {
                        TLineaTicket UltimaLinea = iterLineas.next();
                        if ((!UltimaLinea.isParteDeMenu() && !UltimaLinea.esMenu() && !UltimaLinea.isExtra() && !UltimaLinea.isTieneExtras()) && (!UltimaLinea.isAnulada() && (!UltimaLinea.isInvitacion())) && (UltimaLinea.getComentario().isBlank()) && ((!UltimaLinea.isImpreso_comanda() || (UltimaLinea.isImpreso_comanda() && bAgruparComandada)))) {
                            // The breakdown description and value are part of the match, so
                            // different variants of the same article stay on separate lines.
                            if (UltimaLinea.getArticulo_().equals(Articulo.getArticulo_()) && UltimaLinea.getDescripcionDesglose().equals(sDescripcion) && UltimaLinea.getValorDesglose().equals(sValor)) {
                                editarCantidad(UltimaLinea.getNum_linea(), UltimaLinea.getCantidad() + dCantidad);
                                UltimaLinea.setId_terminal(OrderLan.DEVICE_ID);
                                bYaAgrupada = true;
                            }

                        }
                    }
                }

            }
            if (!bYaAgrupada) {
                TLineaTicket LineaTicket = new TLineaTicket(Ticket, Articulo, sGrupo, sDescripcion, sValor, dPrecio, iIva, dCantidad);
                LineaTicket.setUds_comandadas(dUdsComandadas);
                LineaTicket.calcImpreso_comanda();
                if (bModoUltimoOrden) LineaTicket.setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                Ticket.getLineas().add(LineaTicket);
                for (Iterator<TExtra> iterExtra = Articulo.getExtrasSeleccionados().iterator(); iterExtra.hasNext(); ) {
                    TExtra Extra = iterExtra.next();
                    Extra.setLinea_referencia(LineaTicket.getNum_linea());
                    TLineaTicket LineaTicketExtra = new TLineaTicket(Ticket, Extra, -1);
                    Ticket.getLineas().add(LineaTicketExtra);
                }
            }

            // articuloBase_ is saved before the button and ticket refresh. It is put back
            // afterwards unless the app returns to the group after a breakdown.
            String artAux = articuloBase_;
            if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) {
                mostrarBotonesGrupos();
            } else if (OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
                mostrarBotonesArticulos(sGrupo, true);
            }

            mostrarTicket();
            hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES);
            if (!OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
                articuloBase_ = artAux;
            }

        } catch (Exception e) {
            Log.e("OrderLan", "Error añadiendo linea offline", e);
        }

    }
    public void offlineAnadirLineaMenu(String sMenu_, String sConcepto, double dPrecio, int iIva, ArrayList<TArtMenu> ListaPlatosSeleccionados, double dCantidad, boolean bComandaImpresa, boolean bDesglosar) {
        try {
            bSincronizado = false;
            OrderLan.openDBRead();
            DSArticulo dsArticulo = new DSArticulo();
            TArticulo Articulo = dsArticulo.loadArticulo(sMenu_);
            dsArticulo.loadMenu(sMenu_);

            OrderLan.closeDB();

            // Without breakdown, one menu line carries the whole quantity, followed by one line
            // per chosen dish and that dish's extras.
            if (!bDesglosar) {
                TLineaTicket LineaTicket = new TLineaTicket(Ticket, Articulo, sConcepto, dPrecio, iIva, dCantidad, bDesglosar);
                LineaTicket.setImpreso_comanda(bComandaImpresa);
                if (bModoUltimoOrden) LineaTicket.setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                Ticket.getLineas().add(LineaTicket);
                for (Iterator<TArtMenu> iterArtMenu = ListaPlatosSeleccionados.iterator(); iterArtMenu.hasNext(); ) {
                    TArtMenu ArtMenu = iterArtMenu.next();
                    LineaTicket = new TLineaTicket(Ticket, ArtMenu, iIva);
                    LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                    Ticket.getLineas().add(LineaTicket);
                    if (ArtMenu.getExtrasSeleccionados().size() > 0) {
                        for (Iterator<TExtra> iterExtra = ArtMenu.getExtrasSeleccionados().iterator(); iterExtra.hasNext(); ) {
                            TExtra Extra = iterExtra.next();
                            Extra.setLinea_referencia(LineaTicket.getNum_linea());
                            // Menu extras are flagged as part of the menu before their line is
                            // built.
                            Extra.setParteDeMenu(true);

                            TLineaTicket LineaTicketExtra = new TLineaTicket(Ticket, Extra, -1);
                            Ticket.getLineas().add(LineaTicketExtra);
                        }
                    }
                }
            } else {
                // Breakdown mode adds one menu line per unit, each with quantity 1 and its own
                // copy of the chosen dishes and extras. A quantity of 3 gives 3 menu lines, each
                // followed by its dishes. Because the counter is compared with a double, a
                // fractional quantity such as 2.5 runs the loop 3 times (i = 0, 1, 2).
                for (int i = 0; i < dCantidad; i++) {
                    TLineaTicket LineaTicket = new TLineaTicket(Ticket, Articulo, sConcepto, dPrecio, iIva, 1.0, bDesglosar);
                    LineaTicket.setImpreso_comanda(bComandaImpresa);
                    if (bModoUltimoOrden) LineaTicket.setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                    Ticket.getLineas().add(LineaTicket);
                    for (Iterator<TArtMenu> iterArtMenu = ListaPlatosSeleccionados.iterator(); iterArtMenu.hasNext(); ) {
                        TArtMenu ArtMenu = iterArtMenu.next();
                        //Los platos van con cantidad 1
                        ArtMenu.setCantidad(1);
                        LineaTicket = new TLineaTicket(Ticket, ArtMenu, iIva);
                        LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                        Ticket.getLineas().add(LineaTicket);
                        if (ArtMenu.getExtrasSeleccionados().size() > 0) {
                            for (Iterator<TExtra> iterExtra = ArtMenu.getExtrasSeleccionados().iterator(); iterExtra.hasNext(); ) {
                                TExtra Extra = iterExtra.next();
                                Extra.setLinea_referencia(LineaTicket.getNum_linea());
                                Extra.setParteDeMenu(true);
                                TLineaTicket LineaTicketExtra = new TLineaTicket(Ticket, Extra, -1);
                                Ticket.getLineas().add(LineaTicketExtra);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error añadiendo linea de menú offline", e);
        }

        if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) {
            mostrarBotonesGrupos();
        }
        Ticket.calcular();
        resetData();

        mostrarTicket();
        hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES);

    }

    /**
     * This shortcut always passes true as the second argument.
     */
    public void eliminarLinea(int iNumLinEliminar) {eliminarLinea(iNumLinEliminar, true);}
	
	/**
	 * Removes the line numbered iNumLinEliminar together with the menu parts and extras that
	 * follow it. It then shifts later linea_anulada references. Availability and log updates only
	 * happen when not in MODO_DESCONECTADO.
	 */
	public void eliminarLinea(int iNumLinEliminar, boolean bComprobarDisp){
		try{
			bSincronizado = false;
			boolean bOfertaEliminada = false;
			String sArticulo = "";
			String sConcepto = "";
			TLineaTicket LineaTicket = new TLineaTicket();
			//ListIterator para poder retroceder una posición con previous()
			ListIterator<TLineaTicket> iterLineas = Ticket.getLineas().listIterator();
			TTicket TicketLineasEliminadas = new TTicket();
			int iLineasEliminadas = 0;
			// Only read after a match has overwritten it, since the shift below needs
			// iLineasEliminadas > 0.
			int iLineaRealEliminada = 1000;
			while(iterLineas.hasNext()){
				LineaTicket = iterLineas.next();				
				if(LineaTicket.getNum_linea() == iNumLinEliminar){
					boolean esMenu = LineaTicket.esMenu();
					boolean bComprobarExtras = true;
					//Posición real de la línea eliminada dentro del ticket
					iLineaRealEliminada = getNumeroLineaReal(LineaTicket) - 1;
					bOfertaEliminada = LineaTicket.isOfertaAplicada();
					sArticulo = LineaTicket.getArticulo_();
					sConcepto = LineaTicket.getConcepto();
					
						
						// The line is copied before it is removed. The copies are what
						// ActualizarDisponibilidad later receives.
						TicketLineasEliminadas.getLineas().add(LineaTicket.clone());
						//Borrar la línea del ticket
						iterLineas.remove(); 
						// Only the matched line is counted. Menu parts and extras removed below do
						// not add to it, so later linea_anulada values shift by one for each
						// matched line.
						iLineasEliminadas++;
						//Comprobar siguientes para saber si son extras y tienen que ser
						//eliminadas también o si se trata de una línea de menú que también tiene
						//que ser eliminada.
						//Comprobar si todas las líneas siguientes son parte del menú o están
						//relacionadas con él
						while(iterLineas.hasNext() && esMenu){
							LineaTicket = iterLineas.next();
							if(LineaTicket.isParteDeMenu() || LineaTicket.isExtra()){
								//Borrar línea de parte del menú o extra
								TicketLineasEliminadas.getLineas().add(LineaTicket.clone());
								iterLineas.remove(); 
								continue;
							}else{
								//No entramos en modo de eliminar con partes del menú ya que estamos
								//en una línea posterior distinta a una de las partes del menú
								//Nos salimos del bucle saliendo del parte del menú
								esMenu = false;
								//Retrocedemos una posición para que no se salte el objeto en la siguiente iteración
								if(iterLineas.hasPrevious()){
									// previous() right after next() returns the same element, so
									// the next call to next() yields this line again. Without it
									// the extras loop below, or the outer loop, would skip the
									// first line that is not part of the menu.
									LineaTicket = iterLineas.previous();
								}
							}
						}
						
						//Comprobar si siguientes están asociadas a la línea y son extras
						while(iterLineas.hasNext() && bComprobarExtras){
							LineaTicket = iterLineas.next();
							// Only extras attached to the deleted line number are taken. The first
							// line that does not qualify ends the scan.
							if(LineaTicket.isExtra() && LineaTicket.getLinea_asociada() == iNumLinEliminar){
								//Borrar línea de extra
								TicketLineasEliminadas.getLineas().add(LineaTicket.clone());
								iterLineas.remove(); 
								continue;
							}else{
								//No entramos en modo de eliminar con extras ya que estamos
								//en una línea posterior distinta a un extra
								//Nos salimos del bucle saliendo del extra
								bComprobarExtras = false;
								//Retrocedemos una posición para que no se salte el objeto en la siguiente iteración
								if(iterLineas.hasPrevious()){
									// Same step back as in the menu loop: the line that ended the
									// extras scan is handed back to the outer loop. That loop
									// checks it for a match or shifts its linea_anulada.
									LineaTicket = iterLineas.previous();
								}
							}
						}
						
					
					
				}else{
					if(iLineasEliminadas>0){
						//Existen lineas eliminadas
						//Recorrer las líneas siguientes para actualizar el valor
						//de la línea anulada con el número de líneas borradas
						if(LineaTicket.isAnulada()){
							// Only lines that come after the deleted one in list order reach here,
							// because iLineasEliminadas is still 0 before the match. Example: real
							// position 3 deleted, one line counted, so a later reference to 5
							// becomes 4.
							if(LineaTicket.getLinea_anulada() > iLineaRealEliminada){
								LineaTicket.setLinea_anulada(LineaTicket.getLinea_anulada() - iLineasEliminadas);
							}
						}
					}
				}
			}
			
			// Actualizar disponibilidad (en hilo aparte)
			if(!OrderLan.MODO_DESCONECTADO && bComprobarDisp){
				if(TicketLineasEliminadas.isGestionDisponibilidad()){
					new ActualizarDisponibilidad(Comanda.this, TicketLineasEliminadas, true)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
				}
			}
			
			// Escribir en log (en hilo aparte)
			if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
				// sArticulo and sConcepto come from the last matched line. They stay empty if no
				// line matched, and the log is still written.
				String sDesc = "Eliminar línea ticket artículo " + sArticulo + " - " + sConcepto;
				new AnadirLogMenuLan(Comanda.this, "DEL", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
			// When an offer line is removed, SincronizarComanda takes over and the local
			// calcular/resetData/mostrarTicket are skipped. Otherwise totals are recalculated
			// here.
			if(bOfertaEliminada){
				//Sincronizar la comanda (en un hilo aparte) al haberse eliminado una línea con oferta
				AsyncTaskRunning = new SincronizarComanda(Comanda.this, OrderLan.REQUEST_CODE_SINCRONIZACION_MANUAL)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				Ticket.calcular();
				resetData();
				mostrarTicket();
			}

		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::eliminarLinea",e);
			Log.e("OrderLan", e.getMessage());
		}
	}
	
	/**
	 * Replaces the price and clears the tariff code. A price of 0 leaves the invitation flag
	 * unchanged, and any other price clears it.
	 */
	public void offlineCambiarPrecio(int iNumLin, double dPrecio) {
		bSincronizado = false;
		try{
			TLineaTicket LineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
			double dPrecioAntiguo = LineaTicket.getPrecio(); 
			LineaTicket.setPrecio(dPrecio);
			//Quitamos la tarifa de la línea
			LineaTicket.setCodTarifa("");
			LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
			//Si se le cambia el precio ya no es una invitación
			if(dPrecio!=0)LineaTicket.setInvitacion(false);
			
			Ticket.calcular();
			LineaTicket.setPedirPrecio(false);
			
			//Escribir log
			if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
				String sDesc = "Cambiar precio línea ticket artículo " + LineaTicket.getArticulo_() + "-" + LineaTicket.getConcepto() + " | " + OrderLan.doble2dec.format(dPrecioAntiguo) + " por " + OrderLan.doble2dec.format(dPrecio); 
				new AnadirLogMenuLan(Comanda.this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::offlineCambiarPrecio",e);
		}
		// resetData and mostrarTicket run even if the edit above threw.
		resetData();
		mostrarTicket();
	}
	
	public void editarConcepto(int iNumLin, String sDato) {
		bSincronizado = false;
		try{
			TLineaTicket LineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
			LineaTicket.setConcepto(sDato);
			// Flags the line so the changed concept is sent with the order.
			LineaTicket.setActualizar_comanda(true);
			LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
			
			//Si estamos en modo desconectado marcamos la línea como no sincronizada
			if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::editarConcepto",e);
		}
		resetData();
		mostrarTicket();
	}
	
	public void editarCantidad(int iNumLin, double dCantidad) {
		try{
			bSincronizado = false;
			TLineaTicket LineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
			double dCantidadAntigua = LineaTicket.getCantidad(); 
			LineaTicket.setCantidad(dCantidad);
			LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
			Ticket.calcular();
			//Si estamos en modo desconectado marcamos la línea como no sincronizada
			if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
			
			//Actualizar disponibilidad si estamos en modo conectado (en hilo aparte)
			if(!OrderLan.MODO_DESCONECTADO){
				TTicket TicketLineaModificada = new TTicket();
				TLineaTicket LineaModificada = LineaTicket.clone();
				// Availability receives only the difference. Example: 2 to 5 sends 3, and 5 to 2
				// sends -3.
				LineaModificada.setCantidad(dCantidad - dCantidadAntigua);
				TicketLineaModificada.getLineas().add(LineaModificada);
				if(TicketLineaModificada.isGestionDisponibilidad()){
					new ActualizarDisponibilidad(Comanda.this, TicketLineaModificada, false)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			
			//Escribir log
			if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
				String sDesc = "Cambiar cantidad línea ticket artículo " + LineaTicket.getArticulo_() + "-" + LineaTicket.getConcepto() + " | " + OrderLan.doble2dec.format(dCantidadAntigua) + " por " + OrderLan.doble2dec.format(dCantidad); 
				new AnadirLogMenuLan(Comanda.this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::editarCantidad",e);
		}
		resetData();
		mostrarTicket();
	}

	public void offlineEditarDto(int iNumLin, double dPorDto) {
		bSincronizado = false;
		try{
			TLineaTicket LineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
			double dDtoAntiguo = LineaTicket.getPor_dto(); 
			LineaTicket.setPor_dto(dPorDto);
			LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
			Ticket.calcular();
			//Si estamos en modo desconectado marcamos la línea como no sincronizada
			if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
			//Escribir log
			if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
				String sDesc = "Cambiar dto línea ticket artículo " + LineaTicket.getArticulo_() + "-" + LineaTicket.getConcepto() + " | " + OrderLan.doble2dec.format(dDtoAntiguo) + " por " + OrderLan.doble2dec.format(dPorDto); 
				new AnadirLogMenuLan(Comanda.this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::offlineEditarDto",e);
		}
		resetData();
		mostrarTicket();
	}

	public void cambiarNumeroComensales(int nComensales, String sCantidad){
		bSincronizado = false;
		try{
			Ticket.setnComensales(nComensales);
			tv_comensales.setText(getResources().getString(R.string.comens) + ": " + String.valueOf(Ticket.getnComensales()));
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::cambiarNumeroComensales",e);
		}
		resetData();
		//Ponemos el texto de cantidad recibido
		try{
			// Written after resetData(), and failures while setting the field are ignored.
			et_cantidad.setText(sCantidad);
		}catch(Exception e){}
		
		mostrarTicket();
	}
	
	/**
	 * Sets price 0 and marks as invited the whole line iNumLin, plus its following menu parts and
	 * associated extras. Nothing changes if either permission is missing.
	 */
	public void invitarLinea(int iNumLin) {
		String sArticulo = "";
		String sConcepto = "";
		bSincronizado = false;
		try{
				// A printed draft is checked first, so without bPBorrarBorrador the draft message
				// wins over the general permission message.
				if(Ticket.isImpreso_borrador() && !bPBorrarBorrador){
					//No tiene permiso para invitar línea de borrador
					String sTitulo = getResources().getString(R.string.error_permiso);
					String sTexto = getResources().getString(R.string.error_permiso_invitar_borrador);
					int iRequest = 0;
					AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogFragment.show(this.getSupportFragmentManager(), "Dialog");
					
				}else if(!bPermisoLineaInvitada){
					//No tiene permiso para invitar líneas de ticket
					String sTitulo = "Error";
					String sTexto = "No tiene permisos para invitar a lineas de ticket";
					int iRequest = 0;
					AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogFragment.setNeutralButton(false);
					dialogFragment.show(this.getSupportFragmentManager(), "Dialog");
				}else{
	
					TLineaTicket LineaTicket = new TLineaTicket();
					Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
					while(iterLineas.hasNext()){
						LineaTicket = iterLineas.next();
						if(LineaTicket.getNum_linea() == iNumLin){
							boolean esMenu = LineaTicket.esMenu();
							boolean bComprobarExtras = true;
							
							LineaTicket.setPrecio(0);
							LineaTicket.setInvitacion(true);
							LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
							sArticulo = LineaTicket.getArticulo_();
							sConcepto = LineaTicket.getConcepto();
							
							//Si estamos en modo desconectado marcamos la línea como no sincronizada
							if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
							
							//Comprobar si las líneas siguientes son parte del menú o extras
							//para invitarlas también
							while(iterLineas.hasNext() && esMenu){
								LineaTicket = iterLineas.next();
								if(LineaTicket.isParteDeMenu() || LineaTicket.isExtra()){
									//Invitar línea de parte del menú o extra
									LineaTicket.setPrecio(0);
									LineaTicket.setInvitacion(true);
									//Si estamos en modo desconectado marcamos la línea como no sincronizada
									if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
									continue;
								}else{
									//Línea distinta a una de las partes del menú:
									//nos salimos del bucle del menú
									esMenu = false;
								}
							}
							
							//Comprobar si siguientes están asociadas a la línea y son extras
							while(iterLineas.hasNext() && bComprobarExtras){
								LineaTicket = iterLineas.next();
								if(LineaTicket.isExtra() && LineaTicket.getLinea_asociada() == iNumLin){
									//Invitar línea de extra
									LineaTicket.setPrecio(0);
									LineaTicket.setInvitacion(true);
									//Si estamos en modo desconectado marcamos la línea como no sincronizada
									if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
									continue;
								}else{
									//Línea distinta a un extra: nos salimos del bucle de extras
									bComprobarExtras = false;
								}
							}
						}
						
					}
					
					//Escribir log (en hilo aparte)
					if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
						String sDesc = "Invitar línea ticket artículo " + sArticulo + " - " + sConcepto;
						new AnadirLogMenuLan(Comanda.this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
					// Totals are recalculated only in the permitted branch, after the log task has
					// been started.
					Ticket.calcular();
					
					
					resetData();
					mostrarTicket();
						
				}
							
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::invitarLinea",e);
		}
		
		
	}
	

	
	/**
	 * Splits dCantidadInvitar off line iNumLin into a new zero-price invited line. Menu parts and
	 * matching extras are copied as invited lines too, and the original line keeps the rest.
	 */
	public void invitarLinea(int iNumLin, double dCantidadInvitar) {
		String sArticulo = "";
		String sConcepto = "";
		try{
			bSincronizado = false;
				if(Ticket.isImpreso_borrador() && !bPBorrarBorrador){
					//No tiene permiso para invitar línea de borrador
					String sTitulo = getResources().getString(R.string.error_permiso);
					String sTexto = getResources().getString(R.string.error_permiso_invitar_borrador);
					int iRequest = 0;
					AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogFragment.show(this.getSupportFragmentManager(), "Dialog");
					
				}else if(!bPermisoLineaInvitada){
					//No tiene permiso para invitar líneas de ticket
					String sTitulo = "Error";
					String sTexto = "No tiene permisos para invitar a lineas de ticket";
					int iRequest = 0;
					AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogFragment.setNeutralButton(false);
					dialogFragment.show(this.getSupportFragmentManager(), "Dialog");
				}else{
		
					TLineaTicket LineaTicket = new TLineaTicket();
					Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
					ArrayList<TLineaTicket> conjuntoLineasInvitadas = new ArrayList<TLineaTicket>(); 
					while(iterLineas.hasNext()){
						LineaTicket = iterLineas.next();
						if(LineaTicket.getNum_linea() == iNumLin){
							boolean esMenu = LineaTicket.esMenu();
							boolean bComprobarExtras = true;
							
							//Creamos una nueva línea invitada copiando los datos de la línea original
							//aunque luego cambiaremos los datos que se deban cambiar
							TLineaTicket LineaInvitada = new TLineaTicket();
							LineaInvitada = LineaTicket.clone();
							
							//Obtener artículo y concepto para el log
							sArticulo = LineaTicket.getArticulo_();
							sConcepto = LineaTicket.getConcepto();
							
							//Quitarle a la línea normal la cantidad que queremos invitar
							LineaTicket.setCantidad(LineaTicket.getCantidad() - dCantidadInvitar);
							LineaTicket.setUds_comandadas(LineaTicket.getUds_comandadas() - dCantidadInvitar);
							//Actualizar estado de la línea original con las unidades comandadas
							if(LineaTicket.getUds_comandadas() <= 0){
								LineaTicket.setUds_comandadas(0);
								LineaTicket.setImpreso_comanda(false);
							}else{
								if(LineaTicket.getUds_comandadas()<LineaTicket.getCantidad()){
									LineaTicket.setImpreso_comanda(false);
								}
							}
							
							//Si estamos en modo desconectado marcamos la línea como no sincronizada
							if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
							
							//Indicar la cantidad que se va a invitar para la línea invitada
							LineaInvitada.setNum_linea(Ticket.getLineas().size());
							LineaInvitada.setCantidad(dCantidadInvitar);
							// The clone was taken before the subtraction above, so it still holds
							// the original uds_comandadas.
							LineaInvitada.setUds_comandadas(LineaInvitada.getUds_comandadas());
							//Cambiar las unidades comandadas de la línea invitada si es mayor a la cantidad invitada
							if(LineaInvitada.getUds_comandadas() >= LineaInvitada.getCantidad()){
								//Si las unidades impresas son mayores a las invitadas, ponemos las unidades impresas
								//igual a la cantidad invitada y decimos que está impreso
								LineaInvitada.setUds_comandadas(LineaInvitada.getCantidad());
								LineaInvitada.setImpreso_comanda(true);
							}else{
								LineaInvitada.setImpreso_comanda(false);
							}
							
							//Poner a 0 su precio y marcarla como invitada
							LineaInvitada.setPrecio(0);
							LineaInvitada.setInvitacion(true);
							LineaInvitada.setId_terminal(OrderLan.DEVICE_ID);
							
							//Si estamos en modo desconectado marcamos la línea como no sincronizada
							if(OrderLan.MODO_DESCONECTADO)LineaInvitada.setSincronizado(false);
							// Invited copies are collected apart and appended only after iteration
							// ends. A structural change to a standard java.util list while its
							// iterator is in use invalidates that iterator.
							conjuntoLineasInvitadas.add(LineaInvitada);
							
							while(iterLineas.hasNext() && esMenu){
								LineaTicket = iterLineas.next();
								if(LineaTicket.isParteDeMenu() || LineaTicket.isExtra()){
									//Copiar línea de parte del menú o extra y marcarla como invitada
									//además de cambiar su precio a 0
									TLineaTicket LineaMenu = new TLineaTicket();
									LineaMenu = LineaTicket.clone();
									//Asociarla a la línea padre clonada
									LineaMenu.setLinea_asociada(LineaInvitada.getNum_linea());
									LineaMenu.setPrecio(0);
									LineaMenu.setInvitacion(true);
									//Si estamos en modo desconectado marcamos la línea como no sincronizada
									if(OrderLan.MODO_DESCONECTADO)LineaMenu.setSincronizado(false);
									
									//Añadir la copia a las líneas invitadas
									conjuntoLineasInvitadas.add(LineaMenu);
									continue;
								}else{
									//Línea distinta a una de las partes del menú:
									//nos salimos del bucle del menú
									esMenu = false;
								}
							}
							
							//Comprobar si siguientes están asociadas a la línea y son extras
							while(iterLineas.hasNext() && bComprobarExtras){
								LineaTicket = iterLineas.next();
								if(LineaTicket.isExtra() && LineaTicket.getLinea_asociada() == iNumLin){
									//Copiar línea de extra, marcarla como invitada con precio 0
									TLineaTicket LineaExtra = new TLineaTicket();
									LineaExtra = LineaTicket.clone();
									LineaExtra.setPrecio(0);
									LineaExtra.setInvitacion(true);
									//Si estamos en modo desconectado marcamos la línea como no sincronizada
									if(OrderLan.MODO_DESCONECTADO)LineaExtra.setSincronizado(false);
									
									//Añadir la copia a las líneas invitadas
									conjuntoLineasInvitadas.add(LineaExtra);
									continue;
								}else{
									//Línea distinta a un extra: nos salimos del bucle de extras
									bComprobarExtras = false;
								}
							}
						}
					}
					//Añadir las líneas invitadas al ticket
					if(conjuntoLineasInvitadas.size()>0){
						Ticket.getLineas().addAll(conjuntoLineasInvitadas);
					}
					if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
						String sDesc = "Invitar línea ticket artículo " + sArticulo + " - " + sConcepto + " Uds: " + OrderLan.doble2dec.format(dCantidadInvitar);
						new AnadirLogMenuLan(Comanda.this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
				}
				//Calcular el ticket
				Ticket.calcular();
				
				resetData();
				mostrarTicket();
							
		}catch(Exception e1){
			Log.e("OrderLan","Error Comanda::invitarLinea dividiendo",e1);
		}
		
		
	}

    /*------------------------------------------ACCIONES-------------------------------------*/

    public void dividirLinea(int iNumLin, double dCantidadDividir) {

        try {


            // Clearing the flag makes the next pending action in offlineFinSincronizacion
            // synchronise with the server before running.
            bSincronizado = false;

            if(Ticket.isImpreso_borrador() && !bPBorrarBorrador){ // Estamos dividiendo la cantidad de una linea de un Ticket borrador y no tenemos permisos, la operación se cancela
                String sTitulo = getResources().getString(R.string.error_permiso);
                String sTexto = getResources().getString(R.string.error_dividir_borrador);
                int iRequest = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");

            }else{


                //recorrer las lineas y separar la cantidad indicada en una nueva linea
                // si la linea es un menu, sus lineas asociadas se copian a cero euros como invitacion
                TLineaTicket LineaTicket = new TLineaTicket();
                Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
                TLineaTicket LineaDividida;
                boolean esMenu, bComprobarExtras;
                // New lines are collected here and appended after iteration, because adding to the
                // list while its iterator is open would invalidate the iterator.
                ArrayList<TLineaTicket> conjuntoLineasDivididas = new ArrayList<>();

                while (iterLineas.hasNext()) {

                    LineaTicket = iterLineas.next();
                    if (LineaTicket.getNum_linea() == iNumLin) { //localizamos la linea a dividir

                        esMenu = LineaTicket.esMenu();
                        bComprobarExtras = true;

                        //generamos la linea dividida

                        LineaDividida = new TLineaTicket();
                        // The clone is taken before the original is reduced, so the split line
                        // starts with the original's comandadas count from before the split. The
                        // check at 109 relies on that.
                        LineaDividida = LineaTicket.clone();

                        //reducimos la cantidad y comandadas de la linea original
                        LineaTicket.setCantidad(LineaTicket.getCantidad() - dCantidadDividir);
                        LineaTicket.setUds_comandadas(LineaTicket.getUds_comandadas() - dCantidadDividir);

                        // Example: cantidad 5 and comandadas 3, splitting 2, gives cantidad 3 and
                        // comandadas 1. Since 1 < 3, the remaining line is no longer fully
                        // printed. Splitting 4 instead gives comandadas -1, which is clamped to 0.
                        if(LineaTicket.getUds_comandadas() <= 0){
                            LineaTicket.setUds_comandadas(0);
                            LineaTicket.setImpreso_comanda(false);
                        }else if(LineaTicket.getUds_comandadas() < LineaTicket.getCantidad()) {
                            LineaTicket.setImpreso_comanda(false);
                        }

                        if(OrderLan.MODO_DESCONECTADO){ LineaTicket.setSincronizado(false); }

                        //ponemos a la linea dividida la cantidad adecuada
                        LineaDividida.setNum_linea(Ticket.getLineas().size());
                        LineaDividida.setCantidad(dCantidadDividir);
                        LineaDividida.setUds_comandadas(LineaDividida.getUds_comandadas());

                        // Example: the original had comandadas 3 and 2 are split off. The new
                        // line's 3 >= 2 is capped to 2 and counts as printed. With comandadas 1,
                        // the new line's 1 < 2 leaves it unprinted.
                        if(LineaDividida.getUds_comandadas() >= LineaDividida.getCantidad()){
                            LineaDividida.setUds_comandadas(LineaDividida.getCantidad());
                            LineaDividida.setImpreso_comanda(true);
                        }else { LineaDividida.setImpreso_comanda(false); }

                        LineaDividida.setId_terminal(OrderLan.DEVICE_ID);

                        if(OrderLan.MODO_DESCONECTADO){ LineaDividida.setSincronizado(false); }

                        conjuntoLineasDivididas.add(LineaDividida);

                        // Menu component lines directly follow the menu line. They are consumed
                        // until the first line that is neither part of a menu nor an extra. That
                        // line is taken from the iterator and is not examined again by either
                        // loop.
                        while(iterLineas.hasNext() && esMenu){
                            LineaTicket = iterLineas.next();

                            if(LineaTicket.isParteDeMenu() || LineaTicket.isExtra()){ //linea asociada al menu
                                TLineaTicket LineaMenu = new TLineaTicket();
                                LineaMenu = LineaTicket.clone(); //clonamos los atributos de la linea del menu

                                // The copied component points at the new split menu line, not the
                                // original, so it belongs to the split portion.
                                LineaMenu.setLinea_asociada(LineaDividida.getNum_linea());

                                //ponemos la linea del menu como invitacion
                                LineaMenu.setPrecio(0);
                                LineaMenu.setInvitacion(true);
                                if(OrderLan.MODO_DESCONECTADO){ LineaMenu.setSincronizado(false); }
                                conjuntoLineasDivididas.add(LineaMenu);

                            }else{ //Linea no asociada al menu

                                esMenu = false;
                            }
                        }

                        // Extras of the divided line follow it directly. Only those whose
                        // linea_asociada equals iNumLin are copied, and the first other line ends
                        // the scan.
                        while (iterLineas.hasNext() && bComprobarExtras){

                            LineaTicket = iterLineas.next();
                            if(LineaTicket.isExtra() && LineaTicket.getLinea_asociada() == iNumLin){

                                TLineaTicket LineaExtra = new TLineaTicket();

                                LineaExtra = LineaTicket.clone();
                                LineaExtra.setPrecio(0);
                                LineaExtra.setInvitacion(true);
                                if(OrderLan.MODO_DESCONECTADO){ LineaExtra.setSincronizado(false); }
                                conjuntoLineasDivididas.add(LineaExtra);

                            }else{ //no es un extra o no pertenece a la linea dividida
                                bComprobarExtras = false;
                            }

                        }


                    }

                }

                //Comprobamos que tengamos lineas a añadir
                if(conjuntoLineasDivididas.size()>0) { Ticket.getLineas().addAll(conjuntoLineasDivididas); }

            }


            // This runs on both branches, including the permission refusal, so totals and the view
            // are always refreshed.
            Ticket.calcular(); // hacemos el calculo de los impuestos y la base imponible
            resetData();
            mostrarTicket();

        }catch(Exception e){

            Log.e("OrderLan", "Error Comanda::dividirlinea", e);
        }

    }

    public void invitarTicket() {

        try {


            bSincronizado = false;

            // When the permission is refused, no line is touched and, unlike dividirLinea, no
            // recalculation or redraw happens.
            if(Ticket.isImpreso_borrador() && !bPBorrarBorrador){ // Estamos invitando un Ticket borrador y no tenemos permisos, la operación se cancela

                String sTitulo = "Error";
                String sTexto = "No tiene permisos para invitar en ticket borrador";
                int iRequest = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setNeutralButton(false);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");

            }else {

                //recorrer las lineas y marcar las lineas como invitacion y ponemos precio a cero
                TLineaTicket LineaTicket = new TLineaTicket();
                Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();

                while (iterLineas.hasNext()) {

                    // Every line becomes a zero-priced invitation, including menu parts and
                    // extras.
                    LineaTicket = iterLineas.next();
                    LineaTicket.setPrecio(0);
                    LineaTicket.setInvitacion(true);
                    LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                    if (OrderLan.MODO_DESCONECTADO) {
                        LineaTicket.setSincronizado(false);
                    }

                }

                Ticket.calcular(); // hacemos el calculo de los impuestos y la base imponible
                resetData();
                mostrarTicket();

            }

        }catch(Exception e){
            Log.e("OrderLan", "Error en Comanda::invitarLinea", e);
        }
    }

    public void cambiarLocalizadorActual(String localizador_) {
        try {

            bSincronizado = false;

            String key = getResources().getString(R.string.key_aparcar_al_cambiar_localizador);
            OrderLan.bdPrefs.getBoolean(key, false);

            key = OrderLan.context.getResources().getString(R.string.key_cambiar_tarifa_cambio_localizador);
            boolean bCambioTarifaActivado = (OrderLan.bdPrefs.getBoolean(key, false));

            // Captured before the ticket's locator is overwritten below.
            LocalizadorPrevio_= Ticket.getLocalizador_();
            // The read connection is opened only around the lookup. A null result leaves the
            // ticket unchanged and shows an error dialog.
            OrderLan.openDBRead();
            DSLocalizador dsLocalizador = new DSLocalizador();
            LocalizadorActual = dsLocalizador.loadLocalizador(localizador_);
            OrderLan.closeDB();

            if(LocalizadorActual != null){

                Ticket.setLocalizador_(LocalizadorActual.getLocalizador_());
                Ticket.setCodTarifaLocalizador(LocalizadorActual.getCodTarifa());

                if(Ticket.getLineas() != null) {//Si tiene lineas las (re)actualiza con la nueva Tarifa
                    Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
                    TLineaTicket LineaTicket;
                    while (iterLineas.hasNext()) {
                        LineaTicket = iterLineas.next();
                        // Invitations and lines without a tariff code keep their price. The old
                        // price is saved in precioAux before zeroing, so it is not lost while new
                        // prices are pending.
                        if (!LineaTicket.isInvitacion() && !LineaTicket.getCodTarifa().isEmpty() && bCambioTarifaActivado) {
                            //si está como invitación no se recalcula y se respeta la invitación
                            LineaTicket.setPrecioAux(LineaTicket.getPrecio());
                            LineaTicket.setPrecio(0); //se escribe un precio cero hasta que se reciban los nuevos precios
                        }
                    }
                }

                // With the tariff change enabled, new prices are requested from the server.
                // Otherwise the follow-up step runs directly.
                if(bCambioTarifaActivado) {
                    // Trabajamos con el webservice para que nos devuelva los nuevos precios de cada linea
                    AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_SINCRONIZACION_CAMBIO_LOCALIZADOR).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    postCambioTarifasCambioLocalizador();
                }
            }else{
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.error_cargando_localizador);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(OrderLan.REQUEST_CODE_VOID, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }

        }catch(Exception e){

            Log.e("OrderLan", "Error en Comanda::cambiarLocalizadorActual", e);

        }
    }

    public void postCambioTarifasCambioLocalizador(){ //Fase posterior al cambio de Localizador y al nuevo calculo de tarifas

        try {
            tv_tipo_localizador.setText(LocalizadorActual.getTipo());
            Ticket.setnComensales(LocalizadorActual.getNcomensales());

            // An empty description falls back to the locator code.
            if (LocalizadorActual.getDescripcion().isEmpty()) {
                tv_localizador.setText(String.valueOf(LocalizadorActual.getLocalizador_()));
            } else {
                tv_localizador.setText(String.valueOf(LocalizadorActual.getDescripcion()));
            }

            if(Ticket.isAparcado()){
                //si hemos cambiado de Localizador y estaba aparcado, cambiamos el valor del localizador del ticket aparcado
                new CambiarLocalizadorTicketAparcado(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }else {                 //si hemos cambiado de localizador y no estaba aparcado
                String key = getResources().getString(R.string.key_aparcar_al_cambiar_localizador);
                boolean bAparcar = (OrderLan.bdPrefs.getBoolean(key, false));

                // Parking only happens when the preference is on and the ticket has lines.
                // Otherwise the screen is just refreshed.
                if (bAparcar && Ticket.getLineas().size() > 0) { //si el ticket tiene lineas se aparca
                    this.aparcar();
                } else {
                    this.resetData();
                    this.mostrarTicketCompleto();
                }
            }

        }catch (Exception e){
            Log.e("OrderLan", "Error en Comanda::postCambiarLocalizador", e);
        }

    }

    public void cambiarOrden(int iNumLin, int iOrden) {
        try {

            TLineaTicket LineaTicket;
            // getIndexLinea maps a line number to its list position, since the two need not match.
            // A missing line ends in the catch below.
            LineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
            LineaTicket.setOrden(iOrden);
            LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
            LineaTicket.setActualizar_comanda(true);

            resetData();
            mostrarTicket();


        } catch (Exception e) {
            Log.e("OrderLan", "Error en Comanda::cambiarOrden", e);
        }
    }

    public void resetearEnvioOrdenes(){

        //recorrer las lineas y desmarcar el envio de orden de todas ellas
        Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
        TLineaTicket LineaTicket;
        while(iterLineas.hasNext()){

            LineaTicket = iterLineas.next();
            LineaTicket.setOrden_enviado(false);
            LineaTicket.setId_terminal(OrderLan.DEVICE_ID);

        }

        // Kept consistent with no line having its order marked as sent.
        Ticket.setMax_orden_enviado(0);
        resetData();
        mostrarTicket();
    }

    /**
     * Only one line is handled per call. The flag is cleared before asking, so the next call moves
     * on to the following line. Menu parts and extras never ask for a price.
     */
    public void offlinePedirPrecios(){ //busca la primera linea que requiere precio y lo pide; si no hay ninguna, termina la sincronizacion

        boolean pedirPrecioLinea = true;
        TLineaTicket LineaTicket;

        Iterator <TLineaTicket> iterLineas = Ticket.getLineas().iterator();

        while(iterLineas.hasNext() && pedirPrecioLinea){

            LineaTicket = iterLineas.next();
            if(!LineaTicket.isParteDeMenu() && !LineaTicket.isExtra() && LineaTicket.isPedirPrecio()) {
                //la variable lineaSeleccionada es global y pasa la linea a los metodos posteriores
                lineaSeleccionada = LineaTicket;
                pedirPrecioLinea = false; //fuerza la salida del bucle de busqueda
                lineaSeleccionada.setPedirPrecio(false);
                pedirPrecio(false); //sin comprobar los permisos de este usuario

            }
        }

        if(pedirPrecioLinea){// no se ha encontrado linea que pedir precio
            offlineFinSincronizacion();
        }
    }

    public void offlineFinSincronizacion(){ //método que decide a qué proceso hay que saltar cuando se haya sincronizado la comanda con el servidor

        // Read before it can be reset at 382 or 385, so the pending action still reaches the
        // switch below.
        int RequestAux = OrderLan.ULTIMA_ACCION;

        mostrarTicket();
        if(bSincronizado) OrderLan.ULTIMA_ACCION = 0; //resetear la key del requerimiento del botón pulsado una vez se haya sincronizado la comanda

        // An empty locator cancels any pending action and asks for one, with request 12.
        if(Ticket.getLocalizador_().isEmpty()){
            OrderLan.ULTIMA_ACCION = 0;
            String sTitulo =  getResources().getString(R.string.localizador);
            String sTexto = getResources().getString(R.string.texto_necesario_localizador);
            int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
            mostrarDialogFrg(sTitulo, sTexto, iRequest);

        }else {
            // Each action that needs lines rejects an empty ticket with a toast. If the ticket is
            // not synchronised, SincronizarComanda is launched with the same code. Otherwise the
            // action itself runs. Codes without a case do nothing.
            switch (RequestAux) {

                case 0: //sin acción pendiente

                    // This is a one-shot flag: it is cleared before use, so the checks run once.
                    if (bHacerComprobaciones) {
                        bHacerComprobaciones = false;
                        hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES);
                    }
                    break;

                case OrderLan.REQUEST_CODE_DIVIDIR_TICKET: //dividir cuenta

                    if (Ticket.getLineas().size() > 0) { //antes de dividir la cuenta (si tiene lineas) lanzamos el webservice para actualizar la información en el servidor

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_DIVIDIR_TICKET).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            dividirTicket();
                        }
                    } else {
                        Toast.makeText(this, "No se puede dividir la cuenta de una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA: //ImprimirCuenta
                    if (Ticket.getLineas().size() > 0) { //antes de imprimir la cuenta (si tiene lineas) lanzamos el webservice para actualizar la información en el servidor

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            enviarCuentaAImpresora();
                        }
                    } else {
                        Toast.makeText(this, "No se puede imprimir la cuenta de una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case OrderLan.REQUEST_CODE_COBRAR://cobrar ticket
                    if (Ticket.getLineas().size() > 0) { //antes de cobrar un ticket (si tiene lineas) lanzamos el webservice

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_COBRAR).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else { //se recorren las lineas para eliminar las que tengan cantidad a cero y no sean invitacion

                            TLineaTicket LineaTicketCero = new TLineaTicket();
                            Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();

                            while (iterLineas.hasNext()) {
                                LineaTicketCero = iterLineas.next();
                                if (LineaTicketCero.getCantidad() == 0 && !LineaTicketCero.isInvitacion()) {
                                    eliminarLinea(LineaTicketCero.getNum_linea());
                                    // eliminarLinea changes the line list, so the old iterator is
                                    // stale. Restarting from the first line rescans lines already
                                    // kept. This is harmless, because every zero-quantity line
                                    // that is not an invitation is still removed before
                                    // cobrarTicket runs.
                                    iterLineas = Ticket.getLineas().iterator(); //recalculamos el iterador porque se acaba de eliminar una linea
                                }
                            }
                            //una vez eliminadas las lineas sin cantidad, se llama al metodo cobrar ticket
                            cobrarTicket(false, null, null);
                        }

                    } else { //el ticket no tiene lineas
                        Toast.makeText(this, "No se puede cobrar un ticket sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case OrderLan.REQUEST_CODE_SINCRONIZACION_COMANDA_DEFECTO: //comprobamos el articulo por defecto

                    // articuloAnadirTrasComandaDefecto must not be null here.
                    if (!(articuloAnadirTrasComandaDefecto.isEmpty())) {

                        comprobarArticulo(articuloAnadirTrasComandaDefecto);
                        OrderLan.ULTIMA_ACCION = 0;

                    } else {
                        //si articuloAnadirTrasComandaDefecto está vacio no se añade ningun articulo
                        hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES);
                    }
                    break;

                case OrderLan.REQUEST_CODE_SINCRONIZACION_MANUAL: //se quiere sincronizar la comanda con el servidor

                    if (Ticket.getLineas().size() > 0) { //solo es posible sincronizar un comanda con lineas

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_SINCRONIZACION_MANUAL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {//si estamos sincronizados no hay más acciones a ejecutar tras la sincronizacion
                            resetData();
                            mostrarTicket();
                        }
                    } else { //el ticket no tiene lineas
                        Toast.makeText(this, "No se puede sincronizar una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case OrderLan.REQUEST_CODE_APARCAR: //aparcar ticket

                    if (Ticket.getLineas().size() > 0) { //solo es posible aparcar un comanda con lineas

                        if (!bSincronizado) { //la comanda no está sincronizada, se sincroniza con el servidor
                            AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_APARCAR).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {//si estamos sincronizados iniciamos el aparcado del ticket
                            AsyncTaskRunning = new AparcarTicket(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    } else { //el ticket no tiene lineas
                        Toast.makeText(this, "No se puede aparcar una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case OrderLan.REQUEST_CODE_ENVIAR_COMANDA: //enviar comanda

                    if (Ticket.getLineas().size() > 0) { //solo es posible enviar un comanda con lineas

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_ENVIAR_COMANDA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else { //el ticket está sincronizado y podemos proceder a su envio
                            AsyncTaskRunning = new EnviarComanda(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else { //El ticket no tiene lineas
                        Toast.makeText(this, "No se puede enviar una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case OrderLan.REQUEST_CODE_ENVIAR_ORDEN: //enviar orden

                    if (Ticket.getLineas().size() > 0) { //solo es posible enviar un comanda con lineas

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_ENVIAR_ORDEN).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else { //el ticket está sincronizado y podemos proceder a su envio
                            AsyncTaskRunning = new EnviarOrden(this, OrderLan.ORDEN_A_ENVIAR).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } else { //El ticket no tiene lineas
                        Toast.makeText(this, "No se puede enviar una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case OrderLan.REQUEST_CODE_COBRO_EXPRESS: //cobro express

                    if (Ticket.getLineas().size() > 0) { //solo es posible cobrar un ticket con lineas

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_COBRO_EXPRESS).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {
                            cobroExpress();
                        }

                    } else { //El ticket no tiene lineas
                        Toast.makeText(this, "No se puede cobrar una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    public void marcarComandado(int iNumLin) {

        TLineaTicket LineaTicket;
        Iterator<TLineaTicket> iterLineas;
        bSincronizado = false;

        // iNumLin >= 0 marks one line and -1 marks every line. Any other negative value changes
        // nothing, but the view is still refreshed.
        if(iNumLin >= 0){ //iNumLin -1 aplica el proceso a todas las lineas

            LineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
            LineaTicket.setImpreso_comanda(true);
            // Setting comandadas equal to cantidad makes the line count as fully sent.
            LineaTicket.setUds_comandadas(LineaTicket.getCantidad());
            LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
            if(OrderLan.MODO_DESCONECTADO){LineaTicket.setSincronizado(false);}

            // Extended logging applies only in connected mode.
            if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){ //modo Extendido cuando no se esta en local
                String sDesc = "Marcar comandado " + LineaTicket.getArticulo_() + "-" +LineaTicket.getConcepto();
                new AnadirLogMenuLan (this,"UPD","LINTIC",sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        }else{

            if(iNumLin == -1) {


                iterLineas = Ticket.getLineas().iterator();

                while (iterLineas.hasNext()) {

                    LineaTicket = iterLineas.next();

                    LineaTicket.setImpreso_comanda(true);
                    LineaTicket.setUds_comandadas(LineaTicket.getCantidad());
                    LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                    if (OrderLan.MODO_DESCONECTADO) {
                        LineaTicket.setSincronizado(false);
                    }

                    // In the -1 case, one log entry is added per line, all with the same text.
                    if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){ //modo Extendido cuando no se esta en local
                        String sDesc = "Marcar comandado  ticket completo";
                        new AnadirLogMenuLan (this,"UPD","TICKET",sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }


                }
            }
        }

        resetData();
        mostrarTicket();

    }




    /*------------------TABLAS DATOS--------------------*/

    private void anadirLineaNormal(TArticulo Articulo, double dPrecio, int iIva, String sCantidad, String sUdsComandadas, boolean bActualizarComanda, boolean pedirExtras) {

        //Si el input no es un numero valido la cantidad es uno
        double dCantidad = 1;
        try {
            dCantidad = Double.parseDouble(sCantidad);
        }
        catch (Exception e){
            //nothing
        }
        double dUdsComandadas = 0;
        try {
            dUdsComandadas = Double.parseDouble(sUdsComandadas);
        }
        catch (Exception e){
            //nothing
        }

        // The negative check comes before the draft check. Either refusal shows a dialog and adds
        // no line.
        if(( dCantidad < 0 || dPrecio < 0 ) && !bPermisoLineasNegativas){ // La cantidad o el precio introducido es negativo y no tenemos permiso para guardar lineas negativas

            String sTitulo = getResources().getString(R.string.error_permiso);
            String sTexto = getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
            int iRequest = 0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");

        }else {

            if(Ticket.isImpreso_borrador() && !bPGuardarBorrador){ // El Ticket actual ya está impreso y no hay permisos para trabajar sobre Tickets impresos

                String sTitulo = getResources().getString(R.string.error_permiso);
                String sTexto = getResources().getString(R.string.error_permiso_guardar_lineas_borrador);
                int iRequest = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");

            }else { //el ticket actual NO está impreso o tenemos permisos para trabajar sobre los tickets impresos

                // Extras are requested only when the article has extra groups, the caller allows
                // it, and the article either adds them automatically or requires a minimum. The
                // line is not added here; pedirExtras takes over with the parsed quantities.
                if (Articulo.tieneGruposExtras() && pedirExtras && (Articulo.isExtras_auto() || Articulo.hayMinimoExtras()) ) { //solo se introduce la cantidad y se piden los extras

                    pedirExtras(Articulo, -1, dCantidad, dUdsComandadas, OrderLan.REQUEST_CODE_SELECCION_EXTRAS_LINEA_NORMAL, false, false);

                } else {
                    // Offline, the line is built locally with dPrecio and iIva. Online, only the
                    // article code, the quantities as text and the selected extras are sent.
                    if (OrderLan.MODO_DESCONECTADO) {
                        offlineAnadirLinea(Ticket, Articulo, dPrecio, iIva, dCantidad, dUdsComandadas, bActualizarComanda, false);
                    } else { //modo Conectado
                        AsyncTaskRunning = new AnadirLinea(this, Articulo.getArticulo_(), String.valueOf(dCantidad), String.valueOf(dUdsComandadas),
                                Articulo.getExtrasSeleccionados(), bActualizarComanda).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }//permiso lineas negativas
    }

    private void anadirLineaCombinado(TArticulo Articulo,TValorPropiedad Valor,String sCantidad,boolean pedirExtras){
        // If sCantidad cannot be parsed, including when it is null, the quantity falls back to 1
        // and sCantidad is reset to "1", so the async task gets the same value.
        double dCantidad=1;
        try {
            dCantidad = Double.parseDouble(sCantidad);
        }catch (Exception e){
            sCantidad="1";
        }
        if((dCantidad<0)&&!this.bPermisoLineasNegativas){
            String sTitulo=getResources().getString(R.string.error_permiso);
            String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
            int  Request=0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
        }else if(this.Ticket.isImpreso_borrador()&&!this.bPGuardarBorrador){
            String sTitulo=getResources().getString(R.string.error_permiso);
            String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_borrador);
            int  Request=0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
        }else{
            OrderLan.openDBRead();
            DSArticulo DSArticulo=new DSArticulo();
            TArticulo ArticuloBase=DSArticulo.loadArticulo(articuloBase_);
            String sArticuloCombinadoNuevo=DSArticulo.nombreCombinadoNuevo(this.articuloBase_,Articulo.getArticulo_());
            TArticulo ArticuloCombinado=DSArticulo.loadArticulo(sArticuloCombinadoNuevo);
            OrderLan.closeDB();
            // The quick-combined checkbox decides whose extras are asked for: checked uses the
            // base article, unchecked uses the new combined article. Group and order are taken
            // from the base article in both cases.
            if ((ArticuloBase!=null)&&this.cb_combinado_rapido.isChecked()&&ArticuloBase.tieneGruposExtras()&&pedirExtras) {
                this.pedirExtras(ArticuloBase, -1, dCantidad, 0, ArticuloBase.getGrupo_(), Valor.getDescripcion(), Valor.getValor(), OrderLan.REQUEST_CODE_SELECCION_EXTRAS_LINEA_DESGLOSE, false,false,ArticuloBase.getOrden());
            } else if (ArticuloCombinado!=null&&!this.cb_combinado_rapido.isChecked()&&ArticuloCombinado.tieneGruposExtras()&&pedirExtras){
                this.pedirExtras(ArticuloCombinado,-1,dCantidad,0,ArticuloBase.getGrupo_(),Valor.getDescripcion(),Valor.getValor(),OrderLan.REQUEST_CODE_SELECCION_EXTRAS_LINEA_DESGLOSE,false,false,ArticuloBase.getOrden());
            } else if (OrderLan.MODO_DESCONECTADO) {
                this.offlineAnadirLineaCombinado(this.Ticket, Articulo, Valor.getPropiedad_(), Valor.getValor(), dCantidad);
            }else {
                // Only the normalized quantity string reaches the task; the parsed dCantidad is
                // used only for the checks and the offline path.
                this.AsyncTaskRunning = new AnadirLineaCombinado(this, this.articuloBase_, Articulo.getArticulo_(), Valor.getPropiedad_(), Valor.getValor(), sCantidad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void anadirLineaMenu(String sMenu_,String sConcepto,double dPrecio,int iIva,ArrayList<TArtMenu> ListaPlatosSeleccionados,String sCantidad,boolean bComandaImpresa,boolean bDesglosar){
        double dCantidad=1;
        try {
            dCantidad = Double.parseDouble(sCantidad);
        }catch (Exception e){
            sCantidad="1";
        }
        // For menus a negative price is rejected as well as a negative quantity.
        if((dCantidad<0||dPrecio<0)&&(!this.bPermisoLineasNegativas)){
            String sTitulo=getResources().getString(R.string.error_permiso);
            String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
            int  Request=0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
        }else if(this.Ticket.isImpreso_borrador()&&!this.bPGuardarBorrador){
            String sTitulo=getResources().getString(R.string.error_permiso);
            String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_borrador);
            int  Request=0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
        }else {
            // Menus have no offline branch: this task starts whatever the value of
            // MODO_DESCONECTADO.
            this.AsyncTaskRunning = new AnadirLineaMenu(this, sMenu_, sConcepto, dPrecio, iIva, ListaPlatosSeleccionados, sCantidad, bComandaImpresa, bDesglosar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void anadirLineaDesglose(TArticulo Articulo, String grupo_, String descripcion, String valor, double dPrecio, int iIva, String sCantidad, String sUdsComandadas, boolean bActualizarComanda, boolean pedirExtras) {
        // Calls made while the comanda is processing are ignored without any message.
        if (!this.isComandaProcesando()) {
            double dCantidad=1;
            try{
                // An empty quantity is replaced by the text of the quantity field. A null one
                // throws here, the exception is swallowed, and the parse below then falls back to
                // "1".
                if(sCantidad.isEmpty()){
                    sCantidad=this.et_cantidad.getText().toString();
                }
            }catch (Exception e){

            }
            try{
                dCantidad=Double.parseDouble(sCantidad);
            }catch (Exception e){
                sCantidad="1";
            }
            // Units already ordered default to 0 when sUdsComandadas is missing or not a number.
            double dUdsComandadas = 0;
            try{
                dUdsComandadas=Double.parseDouble(sUdsComandadas);
            }catch (Exception e){
                sUdsComandadas="0";
            }
            if((dCantidad<0||dPrecio<0)&&(!bPermisoLineasNegativas)){
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
                int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }else if(this.Ticket.isImpreso_borrador()&&!this.bPGuardarBorrador){
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_borrador);
                int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }else if (Articulo.tieneGruposExtras() && pedirExtras) {
                this.pedirExtras(Articulo, -1, dCantidad, dUdsComandadas, grupo_, descripcion, valor, OrderLan.REQUEST_CODE_SELECCION_EXTRAS_LINEA_DESGLOSE, false,false,Articulo.getOrden());
            } else if (OrderLan.MODO_DESCONECTADO) {
                this.offlineAnadirLineaDesglose(this.Ticket,Articulo,grupo_,descripcion,valor,dPrecio,iIva,dCantidad,dUdsComandadas,bActualizarComanda);
            } else {
                this.AsyncTaskRunning = new AnadirLineaDesglose(this, Articulo.getArticulo_(), grupo_, descripcion, valor, sCantidad, sUdsComandadas, Articulo.getExtrasSeleccionados(), bActualizarComanda).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void editarDto(int iNumLin,double dPorDto){
        try {
            TLineaTicket LineaTicket = this.Ticket.getLineas().get(this.Ticket.getIndexLinea(iNumLin));
            double dPrecioTotal = LineaTicket.getPrecio() * LineaTicket.getCantidad();
            // The discount must lie in 0..100 inclusive. For example, 100 is accepted and 100.5 is
            // rejected.
            if (dPorDto < 0 || dPorDto > 100) {
                String sTitulo = getResources().getString(R.string.error_dto);
                String sTexto = getResources().getString(R.string.error_dto_limites);
                int Request = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else if (this.Ticket.isImpreso_borrador() && !this.bPBorrarBorrador) {
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_dto_borrador);
                int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else {
                // Discounts are always applied to the local ticket. Errors, including an unknown
                // line number, are only logged.
                this.offlineEditarDto(iNumLin,dPorDto);
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error editando dto", e);
        }
    }

    public void editarPrecio(int iNumLin, double dPrecio) {
        // A price of zero is handled as an invitation and skips the negative-price and draft
        // permission checks below.
        if (dPrecio == 0) {
            this.invitarLinea(iNumLin);
            // Offline, prices are requested again unless the ticket has already been synchronized,
            // and the ticket is then marked as not synchronized.
            if (OrderLan.MODO_DESCONECTADO && !this.bSincronizado) {
                this.offlinePedirPrecios();
                this.bSincronizado=false;
            }
        } else {
            if((dPrecio<0)&&!this.bPermisoLineasNegativas){
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
                int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }else if (this.Ticket.isImpreso_borrador()&&!this.bPModificarBorrador){
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_borrador);
                int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else if (OrderLan.MODO_DESCONECTADO) {
                this.offlineCambiarPrecio(iNumLin, dPrecio);
                this.offlinePedirPrecios();
                this.bSincronizado=false;
            }else {
                // When online the price is still changed only in the local ticket; nothing is sent
                // from here.
                this.offlineCambiarPrecio(iNumLin, dPrecio);
                if (this.bHacerComprobaciones) {
                    // The flag is cleared before the call, so the checks run only once even if the
                    // call leads back into editarPrecio.
                    this.bHacerComprobaciones = false;
                    hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES);
                }
            }
        }
    }

    public void editarLineaMenu(){
        try{
            if (this.Ticket.isImpreso_borrador()&&!this.bPModificarBorrador){
                String sTitulo="Error";String sTexto="No tiene permisos para modificar ticket borrador";int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }else {
                this.pedirPlatosMenu(this.lineaSeleccionada.getArticulo_(), this.lineaSeleccionada.getConcepto(), this.lineaSeleccionada.getPrecio(), this.lineaSeleccionada.getIva_(), String.valueOf(this.lineaSeleccionada.getCantidad()), Ticket.getPlatosSeleccionados(this.lineaSeleccionada.getNum_linea()), true, lineaSeleccionada.isImpreso_comanda(), true);
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::editarLineaMenu", e);
        }
    }

    public void enviarComanda() {
        this.enviarComanda(false);
    }

    public void enviarComanda(boolean forzarAparcar) {
        // A localizador is required before anything else; dialog request 12 is used for it.
        if(this.Ticket.getLocalizador_().isEmpty()){
            String sTitulo=getResources().getString(R.string.localizador);
            String sTexto=getResources().getString(R.string.texto_necesario_localizador);
            int  Request=0;
            Request=OrderLan.REQUEST_CODE_DIALOGO_AVISO;
            this.mostrarDialogFrg(sTitulo,sTexto,Request);
        }else if (this.Ticket.getLineas().size() > 0) {
            // Offline changes are synchronized first with code 39, and forzarAparcar goes with
            // them; the sync task receives it instead of EnviarComanda.
            if (OrderLan.MODO_DESCONECTADO&&!this.bSincronizado) {
                this.AsyncTaskRunning=new SincronizarComanda(this, OrderLan.REQUEST_CODE_ENVIAR_COMANDA,forzarAparcar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                this.AsyncTaskRunning = new EnviarComanda(this,forzarAparcar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }else{
            Toast.makeText(this, "No se puede enviar una comanda sin líneas", Toast.LENGTH_SHORT).show();
        }
    }

    public void imprimirCuenta(){
        if(this.Ticket.getLocalizador_().isEmpty()){
            String sTitulo=getResources().getString(R.string.localizador);
            String sTexto=getResources().getString(R.string.texto_necesario_localizador);
            int  Request=0;
            Request=OrderLan.REQUEST_CODE_DIALOGO_AVISO;
            this.mostrarDialogFrg(sTitulo,sTexto,Request);
        }else if (!this.Ticket.isImpreso_borrador() && !this.bPGuardarBorrador){
            String sTitulo="Error";String sTexto="No tiene permisos para guardar ticket borrador";int  Request=0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
        }else if (this.Ticket.getLineas().size() > 0) {
            String keyImpresoraMovil= getResources().getString(R.string.key_impresora_movil);
            boolean bImpresoraMovil= OrderLan.bdPrefs.getBoolean(keyImpresoraMovil,false);
            String keyImpresoraSunmi= getResources().getString(R.string.key_impresora_integrada);
            boolean bImpresoraSunmi= OrderLan.bdPrefs.getBoolean(keyImpresoraSunmi,false);
            String keyConsolidar= getResources().getString(R.string.key_consolidar_al_imprimir);
            boolean bConsolidar= OrderLan.bdPrefs.getBoolean(keyConsolidar,false);

            if (OrderLan.MODO_DESCONECTADO&&!this.bSincronizado) {
                // Consolidating only applies when a mobile or integrated printer is enabled, and
                // each combination gets its own sync code (74, 68, 40). All three preferences
                // default to false.
                if (bConsolidar && (bImpresoraMovil || bImpresoraSunmi)) {
                    this.AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_CONSOLIDAR_IMPRIMIR_CUENTA_BT).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else if(!bConsolidar && (bImpresoraMovil || bImpresoraSunmi)){
                    this.AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA_BT).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    this.AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                // Online, consolidation goes through ConsolidarCuenta. Every other case goes
                // straight to enviarCuentaAImpresora, including the case with no printer enabled.
                if (bConsolidar && (bImpresoraMovil || bImpresoraSunmi)) {
                    this.AsyncTaskRunning = new ConsolidarCuenta(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else {
                    this.enviarCuentaAImpresora();
                }
            }
        }else {
            Toast.makeText(this,"No se puede imprimir la cuenta de una comanda sin líneas",Toast.LENGTH_SHORT).show();
        }
    }

    public void aparcar() {
        try {
            if(this.Ticket.getLocalizador_().isEmpty()){
                String sTitulo=getResources().getString(R.string.localizador);
                String sTexto=getResources().getString(R.string.texto_necesario_localizador);
                int  Request=0;
                Request=OrderLan.REQUEST_CODE_DIALOGO_AVISO;
                this.mostrarDialogFrg(sTitulo,sTexto,Request);
            }else if (this.Ticket.getLineas().size() > 0) {
                if (OrderLan.MODO_DESCONECTADO&&!this.bSincronizado) {
                    this.AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_APARCAR).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    this.AsyncTaskRunning = new AparcarTicket(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                Toast.makeText(this,"No se puede aparcar una comanda sin líneas",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::aparcar", e);
        }
    }

    public void dividirTicket() {
        try {
            if(this.Ticket.getLocalizador_().isEmpty()){
                String sTitulo=getResources().getString(R.string.localizador);
                String sTexto=getResources().getString(R.string.texto_necesario_localizador);
                int  Request=0;
                Request= OrderLan.REQUEST_CODE_DIALOGO_AVISO;
                this.mostrarDialogFrg(sTitulo,sTexto,Request);
            } else if (!this.bPGuardarTicketsFacturas) {
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_guardar_tickets_facturas);
                int  Request=0;
                this.mostrarDialogFrg(sTitulo,sTexto,Request);
            } else if (this.Ticket.getLineas().size() > 0) {
                if (OrderLan.MODO_DESCONECTADO&&!this.bSincronizado) {
                    // Code 3 is used both for the sync and as the request code of the split
                    // activity.
                    this.AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_DIVIDIR_TICKET).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    try{
                        Intent dividirTicket=new Intent(this,DividirTicket.class);
                        // The split screen gets the whole ticket as JSON and an empty divided
                        // ticket.
                        dividirTicket.putExtra("DATA_TICKET_ORIGINAL",this.Ticket.ticketToJSONObject().toString());
                        dividirTicket.putExtra("DATA_TICKET_DIVIDIDO","");
                        startActivityForResult(dividirTicket,OrderLan.REQUEST_CODE_DIVIDIR_TICKET);
                    }catch (Exception e){
                        Log.e("OrderLan", "Error en Comanda:dividirTicket()", e);
                    }
                }
            }else {
                Toast.makeText(this,"No se puede dividir una comanda sin líneas",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::dividirTicket", e);
        }
    }

    public void enviarOrden(int iOrden) {
        try {
            if(this.Ticket.getLocalizador_().isEmpty()){
                String sTitulo=getResources().getString(R.string.localizador);
                String sTexto=getResources().getString(R.string.texto_necesario_localizador);
                int  Request=0;
                Request= OrderLan.REQUEST_CODE_DIALOGO_AVISO;
                this.mostrarDialogFrg(sTitulo,sTexto,Request);
            } else if (this.Ticket.getLineas().size() > 0) {
                if (OrderLan.MODO_DESCONECTADO&&!this.bSincronizado) {
                    // SincronizarComanda is not given the order number, so it is stored in
                    // OrderLan.ORDEN_A_ENVIAR before the task starts; moving this after the
                    // execute call could let the task read a stale order.
                    OrderLan.ORDEN_A_ENVIAR=iOrden;
                    this.AsyncTaskRunning = new SincronizarComanda(this,OrderLan.REQUEST_CODE_ENVIAR_ORDEN).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    this.AsyncTaskRunning = new EnviarOrden(this,iOrden).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                Toast.makeText(this,"No se puede enviar una orden sin líneas",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::enviarOrden", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try{
            // If the ticket cannot be serialized, DATA_TICKET is left out of the bundle and the
            // error is swallowed.
            savedInstanceState.putString("DATA_TICKET",this.Ticket.ticketToJSONObject().toString());
        }catch (Exception e){

        }
        // A fixed entry is added so the saved bundle is never empty, which is the case the key
        // name refers to.
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY","WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Marks every line as printed on the kitchen order, including lines that were already marked.
     */
    public void setComandaImpresa(){
        try {
            TLineaTicket LinComanda = new TLineaTicket();
            Iterator<TLineaTicket> iterLineas = this.Ticket.getLineas().iterator();
            while (iterLineas.hasNext()) {
                LinComanda = iterLineas.next();
                LinComanda.setImpreso_comanda(true);
                // linea_asociada is used as an index into getLineas(), not as a line number; a
                // negative value means no associated line. An index outside the list throws, ends
                // the loop, and leaves the earlier lines already marked as printed.
                if (LinComanda.getLinea_asociada() >= 0) {
                    double uds=this.Ticket.getLineas().get(LinComanda.getLinea_asociada()).getCantidad();
                    LinComanda.setUds_comandadas(uds);
                }
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::setComandaImpresa", e);
        }
    }

    /**
     * Only lines whose order equals iOrden are marked as sent; lines of other orders are left as
     * they are.
     */
    public void setOrdenEnviado(int iOrden){
        try {
            TLineaTicket LinComanda = new TLineaTicket();
            Iterator<TLineaTicket> iterLineas = this.Ticket.getLineas().iterator();
            while (iterLineas.hasNext()) {
                LinComanda = iterLineas.next();
                if (LinComanda.getOrden()==iOrden) {
                    LinComanda.setOrden_enviado(true);
                }
            }
            // This is set to iOrden even when iOrden is lower than the current maximum.
            this.Ticket.setMax_orden_enviado(iOrden);
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::setOrdenEnviado", e);
        }
    }

    /**
     * Orders pairs ascending by getInt(). If reading either value throws, the pair compares as
     * equal.
     */
    public class CustomComparator implements Comparator<PairIntBool> {
        @Override
        public int compare(PairIntBool o1, PairIntBool o2) {
            int i, i2;

            try {
                i = o1.getInt();
                i2 = o2.getInt();
            }
            catch (Exception e) {
                Log.e("OrderLan", "Error Comanda::CustomComparator", e);
                return 0;
            }
            return i - i2;
        }
    }

    //devuelve las ordenes a enviar a comanda de este ticket, sin repetir
    public ArrayList<PairIntBool> getOrdenesEnviar(){
        ArrayList<PairIntBool> ordenesEnviar=new ArrayList<>();
        try {
            TLineaTicket LineaTicket= new TLineaTicket();
            Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
            while (iterLineas.hasNext()) {
                LineaTicket = iterLineas.next();
                // Only lines with an order above zero that are marked as printed to comanda take
                // part; an empty ticket, or one with no such line, gives an empty list.
                if(LineaTicket.getOrden()>0 && LineaTicket.isImpreso_comanda()){
                    boolean existe=false;
                    Iterator<PairIntBool> iterOrden=ordenesEnviar.iterator();
                    PairIntBool Orden;
                    while (iterOrden.hasNext()) {
                        Orden = iterOrden.next();

                        //no permito dos ordenes iguales con enviado a comanda distinto
                        // si ya existe el id y es el mismo estado, no vuelvo a añadirlo (no lo duplico)
                        // si existe con distinto enviado_comanda, queda como no enviado
                        if((Orden.getInt()==LineaTicket.getOrden()) && (Orden.getBool()==LineaTicket.isOrden_enviado())){
                            existe=true;
                        }
                        else if (Orden.getInt()==LineaTicket.getOrden() && (Orden.getBool()!=LineaTicket.isOrden_enviado())){
                            existe=true;
                            // The two flags differ in this branch, so this test never holds and
                            // the replacement always gets false.
                            boolean bEnviadoAux=false;
                            if(Orden.getBool() && LineaTicket.isOrden_enviado())
                                bEnviadoAux=true;
                            // Once lines with the same order disagree on the sent flag, the entry
                            // becomes false and stays false, because any later line with that
                            // order also lands in this branch. So an order counts as sent only if
                            // every printed line carrying it is sent. Example: lines with order 3
                            // flagged true, false, true give (3,false).
                            ordenesEnviar.remove(Orden);
                            PairIntBool newOrden = new PairIntBool(LineaTicket.getOrden(), bEnviadoAux);
                            // The replacement is appended at the end, so list position no longer
                            // follows first appearance; the sort below puts the ids back in
                            // ascending order.
                            ordenesEnviar.add(newOrden);
                            // la lista ha cambiado, no se puede seguir recorriendo con este iterador
                            break;
                        }
                    }
                    if(!existe) {
                        PairIntBool newOrden = new PairIntBool(LineaTicket.getOrden(), LineaTicket.isOrden_enviado());
                        ordenesEnviar.add(newOrden);
                    }
                }
            }
            //ordeno las ordenes por el campo "id" en orden ascendente
            Collections.sort(ordenesEnviar, new CustomComparator());
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::getOrdenesEnviar", e);
        }
        // On an exception the list built so far is returned, unsorted if the failure came before
        // the sort.
        return ordenesEnviar;
    }


    private void mostrarOpcionesConfiguracion(){
        try {
            // The configuration is reachable only with an empty ticket.
            if (Ticket.getLineas().size() > 0) {
                String sTitulo = getResources().getString(R.string.menu_opciones);
                String sTexto = getResources().getString(R.string.comanda_debe_estar_vacia_opciones);
                int iRequest=OrderLan.REQUEST_CODE_DIALOGO_AVISO;
                mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
            }
            else {
                    //compruebo permiso de la configuración
                    if(!bPermisoGuardarConfiguracion) {
                        //no tiene permisos, se pide contraseña de administrador
                        AlertDialog.Builder contrasenaAdmin = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                        // With no negative button and cancelling disabled, the dialog closes only
                        // through Aceptar, whether or not the password is right.
                        contrasenaAdmin.setCancelable(false);

                        // Get the layout inflater
                        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflar y establecer el layout para el dialogo
                        View view = layoutInflater.inflate(R.layout.popup_edittext, null);
                        TextView tv_header = (TextView) view.findViewById(R.id.popup_tv_cabecera);
                        TextView tv_titulo = (TextView) view.findViewById(R.id.popup_tv_dato_titulo);
                        final EditText et_adminpass = (EditText) view.findViewById(R.id.popup_et_dato);
                        tv_header.setText(R.string.configuracion_general);
                        tv_titulo.setText(R.string.introducir_pass_admin);
                        et_adminpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        et_adminpass.setMaxLines(1);
                        et_adminpass.requestFocus();
                        et_adminpass.requestFocusFromTouch();
                        contrasenaAdmin.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OrderLan.ocultarTeclado(Comanda.this, et_adminpass);
                                //compruebo la contraseña de administrador, si es correcta muestro la configuración
                                OrderLan.openDBRead();
                                DSVendedor dsVendedor = new DSVendedor();
                                if(dsVendedor.loginAdminSQLite(et_adminpass.getText().toString())){
                                    mostrarConfiguracion();
                                }
                                else{
                                    String sTitulo = getResources().getString(R.string.configuracion_general);
                                    String sTexto = getResources().getString(R.string.configuracion_solo_administrador);
                                    int iRequest=OrderLan.REQUEST_CODE_VOID;
                                    mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
                                }
                                OrderLan.closeDB();
                            }
                        });
                        contrasenaAdmin.setView(view);
                        contrasenaAdmin.show();
                    }
                    else {
                        mostrarConfiguracion();
                    }
            }
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::mostrarOpcionesConfiguracion", e);
        }
    }

    private void mostrarConfiguracion(){
        try {
            // Bluetooth and write permissions are checked before the preferences screen opens.
            Permisos.verificarPermisosEscritura(this);
            Permisos.verificarPermisosBluetooth(this);
            Intent configBDPrefs = new Intent(this, BDPrefs.class);
            configBDPrefs.putExtra("bd", OrderLan.bd);
            startActivityForResult(configBDPrefs, OrderLan.REQUEST_CODE_CONFIGURACION);
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::mostrarConfiguracion", e);
        }
    }


    private void pedirExtras(TArticulo Articulo, int iIva, double dCantidad, double dUdsComandadas, int RequestCode, boolean editar, boolean bImpresoComanda){
        // Uses the article's own order, with no breakdown group, description or value.
        pedirExtras(Articulo, iIva, dCantidad, dUdsComandadas, "", "", "", RequestCode, editar, bImpresoComanda, Articulo.getOrden());
    }

    private void pedirExtras(TArticulo Articulo, int iIva, double dCantidad, double dUdsComandadas, int RequestCode, boolean editar, boolean bImpresoComanda, int iOrden){
        pedirExtras(Articulo, iIva, dCantidad, dUdsComandadas, "", "", "", RequestCode, editar, bImpresoComanda, iOrden);
    }

    private void pedirExtras(TArticulo Articulo, int iIva, double dCantidad, double dUdsComandadas, String sGrupoDesglose, String sDescripcionDesglose, String sValorDesglose, int RequestCode, boolean editar, boolean bImpresoComanda, int iOrden){
        try {
            Intent pedirExtras = new Intent(this, SeleccionExtras.class);
            if(lineaSeleccionada != null) {
                pedirExtras.putExtra("DATA_LINEA", lineaSeleccionada.getNum_linea());
                pedirExtras.putExtra("DATA_PRECIO", lineaSeleccionada.getPrecio());
            }
            else{
                // With no selected line, the line number passed is the current line count and the
                // price is 0.
                pedirExtras.putExtra("DATA_LINEA", Ticket.getLineas().size());
                pedirExtras.putExtra("DATA_PRECIO", 0);
            }
            //paso los extras ya seleccionados
            pedirExtras.putParcelableArrayListExtra("DATA_EXTRAS", Articulo.getExtrasSeleccionados());
            pedirExtras.putExtra("DATA_CANTIDAD", dCantidad);
            pedirExtras.putExtra("DATA_ARTICULO", Articulo.getArticulo_());
            pedirExtras.putExtra("DATA_CONCEPTO", Articulo.getNombre());
            pedirExtras.putExtra("DATA_GRUPO", sGrupoDesglose);
            pedirExtras.putExtra("DATA_DESCRIPCION", sDescripcionDesglose);
            pedirExtras.putExtra("DATA_VALOR", sValorDesglose);
            pedirExtras.putExtra("DATA_IVA", iIva);
            pedirExtras.putExtra("DATA_EDITAR", editar);
            pedirExtras.putExtra("DATA_IMPRESO_COMANDA", bImpresoComanda);
            pedirExtras.putExtra("DATA_ORDEN", iOrden);
            pedirExtras.putExtra("DATA_UDS_COMANDADAS", dUdsComandadas);
            // startActivityForResult returns at once, so when editing, the selected line is
            // removed before SeleccionExtras answers; editar requires a selected line.
            startActivityForResult(pedirExtras, RequestCode);
            //si se edita, elimino la linea seleccionada
            if(editar)
                eliminarLinea(lineaSeleccionada.getNum_linea());
        } catch (Exception e) {
            Log.e("OrderLan", "Error en Comanda:pedirExtras", e);
        }
    }

    /**
     * Walks backwards to the last line that is neither extra nor menu part. On an empty ticket, or
     * one holding only such lines, it returns lineaSeleccionada, which may be null.
     */
    private TLineaTicket getUltimaLineaSeleccionadaReal(){
        TLineaTicket LineaReal=lineaSeleccionada;
        try {
            //selecciono la ultima que no sea extra o parte de menu
            int i = Ticket.getLineas().size()-1;
            boolean bLineaReal=false;
            while(i>=0 && !bLineaReal){
                TLineaTicket Linea=Ticket.getLineas().get(i);
                if(!Linea.isExtra() && !Linea.isParteDeMenu()){
                    LineaReal=Linea;
                    bLineaReal=true;
                }
                else {
                    i--;
                }
            }
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error en Comanda:getUltimaLineaSeleccionadaReal", e);
        }
        return LineaReal;
    }

    /**
     * Returns the 1-based visible position of LineaTicketAux. Counted are lines with positive
     * quantity that are neither extra nor menu part, plus negative lines flagged anulada;
     * zero-quantity lines never count. Example: A qty 2, an extra of A, then B qty 1 gives 2 for
     * B. If the line is not found, the result is one past the counted lines.
     */
    private int getNumeroLineaReal(TLineaTicket LineaTicketAux){
        int iNum=1;
        try {
            TLineaTicket LineaTicket;
            Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
            while (iterLineas.hasNext()) {
                LineaTicket = iterLineas.next();
                if(LineaTicket.equals(LineaTicketAux)){
                    return iNum;
                }
                //si es un extra o una linea de menu no cuenta
                if(!LineaTicket.isParteDeMenu() && !LineaTicket.isExtra() && LineaTicket.getCantidad()>0){
                    iNum=iNum+1;
                }
                else if(LineaTicket.getCantidad()<0 && LineaTicket.isAnulada()){
                    //si la cantidad es negativa y la linea anulada, es una anulación, cuenta como linea
                    iNum=iNum+1;
                }
            }
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::numeroLineaReal", e);
        }
        return iNum;
    }

    /**
     * Every flag starts allowed except editing commanded quantities, so with no OrderLan.Vendedor
     * all the user flags stay true.
     */
    private void consultarPermisos(){
        try {
            bPermisoLineasNegativas=true;
            bPermisoGuardarConfiguracion=true;
            bPGuardarBorrador = true;
            bPModificarBorrador = true;
            bPBorrarBorrador = true;
            bPGuardarLineaTicket = true;
            bPModificarLineaTicket = true;
            bPBorrarLineaTicket = true;
            bPGuardarLineaAparcada = true;
            bPModificarLineaAparcada = true;
            bPBorrarLineaAparcada = true;
            bPGuardarLineaComandada = true;
            bPModificarLineaComandada = true;
            bPBorrarLineaComandada = true;
            bPGuardarTicketsFacturas = true;
            bPModificarTicketsFacturas = true;
            bPBorrarTicketsFacturas = true;
            bEditarCantidadComandada=false;
            bPermisoLineaInvitada=true;
            bPermisoLineaAnulada=true;

            //si esta establecido consulto los permisos de usuario
            if(OrderLan.Vendedor != null) {
                // As the flag names map them, bit 4 grants saving, 2 modifying and 1 deleting;
                // negative lines, configuration, invited and cancelled lines check only bit 4.
                if ((OrderLan.Vendedor.getPlineasnegativas() & OrderLan.PERMISO_GUARDAR) != OrderLan.PERMISO_GUARDAR) {
                    bPermisoLineasNegativas = false;
                }
                if ((OrderLan.Vendedor.getPconfiguracion() & OrderLan.PERMISO_GUARDAR) != OrderLan.PERMISO_GUARDAR) {
                    //hay permisos especiales para modificar la configuración
                    bPermisoGuardarConfiguracion = false;
                }
                if ((OrderLan.Vendedor.getPborrador() & OrderLan.PERMISO_GUARDAR) != OrderLan.PERMISO_GUARDAR) {
                    bPGuardarBorrador = false;
                }
                if ((OrderLan.Vendedor.getPborrador() & OrderLan.PERMISO_MODIFICAR) != OrderLan.PERMISO_MODIFICAR) {
                    bPModificarBorrador = false;
                }
                if ((OrderLan.Vendedor.getPborrador() & OrderLan.PERMISO_BORRAR) != OrderLan.PERMISO_BORRAR) {
                    bPBorrarBorrador = false;
                }
                if ((OrderLan.Vendedor.getPLineaTicket() & OrderLan.PERMISO_GUARDAR) != OrderLan.PERMISO_GUARDAR) {
                    bPGuardarLineaTicket = false;
                }
                if ((OrderLan.Vendedor.getPLineaTicket() & OrderLan.PERMISO_MODIFICAR) != OrderLan.PERMISO_MODIFICAR) {
                    bPModificarLineaTicket = false;
                }
                if ((OrderLan.Vendedor.getPLineaTicket() & OrderLan.PERMISO_BORRAR) != OrderLan.PERMISO_BORRAR) {
                    bPBorrarLineaTicket = false;
                }
                if ((OrderLan.Vendedor.getPLineaComandada() & OrderLan.PERMISO_GUARDAR) != OrderLan.PERMISO_GUARDAR) {
                    bPGuardarLineaComandada = false;
                }
                if ((OrderLan.Vendedor.getPLineaComandada() & OrderLan.PERMISO_MODIFICAR) != OrderLan.PERMISO_MODIFICAR) {
                    bPModificarLineaComandada = false;
                }
                if ((OrderLan.Vendedor.getPLineaComandada() & OrderLan.PERMISO_BORRAR) != OrderLan.PERMISO_BORRAR) {
                    bPBorrarLineaComandada = false;
                }
                if ((OrderLan.Vendedor.getPLineaAparcada() & OrderLan.PERMISO_GUARDAR) != OrderLan.PERMISO_GUARDAR) {
                    bPGuardarLineaAparcada = false;
                }
                if ((OrderLan.Vendedor.getPLineaAparcada() & OrderLan.PERMISO_MODIFICAR) != OrderLan.PERMISO_MODIFICAR) {
                    bPModificarLineaAparcada = false;
                }
                if ((OrderLan.Vendedor.getPLineaAparcada() & OrderLan.PERMISO_BORRAR) != OrderLan.PERMISO_BORRAR) {
                    bPBorrarLineaAparcada = false;
                }
                if ((OrderLan.Vendedor.getPTicketsFacturas() & OrderLan.PERMISO_GUARDAR) != OrderLan.PERMISO_GUARDAR) {
                    bPGuardarTicketsFacturas = false;
                }
                if ((OrderLan.Vendedor.getPTicketsFacturas() & OrderLan.PERMISO_MODIFICAR) != OrderLan.PERMISO_MODIFICAR) {
                    bPModificarTicketsFacturas = false;
                }
                if ((OrderLan.Vendedor.getPTicketsFacturas() & OrderLan.PERMISO_BORRAR) != OrderLan.PERMISO_BORRAR) {
                    bPBorrarTicketsFacturas = false;
                }
                if ((OrderLan.Vendedor.getPLineaInvitada() & OrderLan.PERMISO_GUARDAR) != OrderLan.PERMISO_GUARDAR) {
                    bPermisoLineaInvitada = false;
                }
                if ((OrderLan.Vendedor.getPLineaAnulada() & OrderLan.PERMISO_GUARDAR) != OrderLan.PERMISO_GUARDAR) {
                    bPermisoLineaAnulada = false;
                }
            }
            //los permisos de OrderLan son por configuración
            String keyPermisoCobrarOrderLan = getResources().getString(R.string.key_permiso_cobrar_orderlan);
            // These two come only from preferences and ignore the user; the commanded-quantity
            // flag set to false above is always replaced here.
            bPGuardarOrderLan = OrderLan.bdPrefs.getBoolean(keyPermisoCobrarOrderLan, true);

            //permiso especifico para editar cantidades de lineas comandadas
            String keyEditarCantidadComendada = getResources().getString(R.string.key_editar_cantidad_lineas_comandadas);
            bEditarCantidadComandada= OrderLan.bdPrefs.getBoolean(keyEditarCantidadComendada, false);
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::consultarPermisos", e);
        }
    }

    /**
     * Each setting is read in its own try so one bad value leaves the others read. Only
     * MOSTRAR_NOMBRE_COMERCIAL and CLIENTE_CONTADO get defaults first; the rest keep their
     * previous static value if a read fails.
     */
    private void cargarConfigInicial(){
        OrderLan.MOSTRAR_NOMBRE_COMERCIAL=false;
        OrderLan.CLIENTE_CONTADO=1;
        try {
            // The value is stored as a string; one that does not parse as an integer leaves 1.
            OrderLan.CLIENTE_CONTADO = Integer.valueOf(OrderLan.bdPrefs.getString(getResources().getString(R.string.key_cliente_contado_defecto), "1"));
        }
        catch(Exception e) { }
        try {
            OrderLan.MOSTRAR_NOMBRE_COMERCIAL = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_nombre_comercial), false);
        }
        catch(Exception e) { }
        try {
            OrderLan.MODO_DESCONECTADO = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_modo_desconectado), false);
        }
        catch(Exception e) { }
        try{
            OrderLan.BOTONERA_DOBLE = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_botonera_doble), true);
            // Landscape forces the double button bar whatever the preference says.
            if(OrderLan.ORDERLAN_ORIENTATION== Configuration.ORIENTATION_LANDSCAPE){
                OrderLan.BOTONERA_DOBLE=true;
            }
        }
        catch(Exception e) { }
        try {
            OrderLan.VOLVER_A_GRUPO_FAVORITO = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_volver_a_grupos), false);
        }
        catch(Exception e) { }
        try {
            OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_volver_a_grupo_dp_desglose), false);
        }
        catch(Exception e) { }
        try {
            OrderLan.LOG_EXTENDIDO = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_log_extendido), false);
        }
        catch(Exception e) { }
        try {
            OrderLan.IVA_INC = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_iva_incluido), false);
        }
        catch(Exception e) { }
    }

    @Override
    public void onFinishAccion(int requestCode, int result, Intent data) {
        // Only request 25 with RESULT_OK is handled; anything else is ignored.
        if(requestCode==OrderLan.REQUEST_CODE_HACER_LOGIN && result==Activity.RESULT_OK){
            try {
                bSincronizado=false;
                //aseguro que se lee el usuario seleccionado
                OrderLan.bPidiendoUsuario=false;
                if(Ticket.getLineas().size()==0) {
                    //el último vendedor es el que queda por defecto
                    Ticket.getVendedor().setVendedor_(OrderLan.Vendedor.getVendedor_());
                }
                //vuelvo a actualizar todos los permisos por si ha cambiado de usuario
                consultarPermisos();

                resetData();
                mostrarTicket();
            }
            catch(Exception e) {
                Log.e("OrderLan", "Error Comanda::onFinishAccion", e);
            }
        }
    }


    public void anularLinea(int iNumLin){
        try {
            // Without bit 4 in the user's PLineaAnulada nothing in the ticket changes; only the
            // notice is shown.
            if(!bPermisoLineaAnulada){
                String sTitulo = "Error";
                String sTexto = "No tiene permisos para anular lineas de ticket";
                int iRequest=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                // desactivamos el botón de neutral
                dialogFragment.setNeutralButton(false);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
            else {
                // Any cancellation marks the ticket as not synchronised.
                bSincronizado=false;
                boolean bOfertaAnulada = false;
                TLineaTicket LineaTicket = new TLineaTicket();
                Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
                // New lines are collected here and appended after the loop, because adding to
                // Ticket.getLineas() while iterLineas walks it would break the iterator.
                ArrayList<TLineaTicket> conjuntoLineasAnuladas = new ArrayList<>();
                while (iterLineas.hasNext()) {
                    LineaTicket = iterLineas.next();
                    if(!LineaTicket.isAnulada() && LineaTicket.getNum_linea()==iNumLin) {
                        boolean esMenu = LineaTicket.esMenu();
                        // The original line stays in the ticket and is only flagged; the
                        // !isAnulada test above keeps a second call with the same number from
                        // cancelling it again.
                        LineaTicket.setAnulada(true);
                        bOfertaAnulada=LineaTicket.isOfertaAplicada();

                        TLineaTicket LineaAnulada = new TLineaTicket();
                        LineaAnulada = LineaTicket.clone();
                        //la linea de anulación se añade al final del ticket
                        LineaAnulada.setNum_linea(Ticket.getLineas().size());
                        //la linea de anulación lleva la cantidad con el signo cambiado
                        LineaAnulada.setCantidad(LineaAnulada.getCantidad() * -1);
                        // Cancellation lines start with no commanded units and not printed to
                        // comanda, whatever the original had.
                        LineaAnulada.setUds_comandadas(0);
                        LineaAnulada.setImpreso_comanda(false);
                        //numero de linea real anulada
                        LineaAnulada.setLinea_anulada(getNumeroLineaReal(LineaTicket) - 1);
                        LineaAnulada.setId_terminal(OrderLan.DEVICE_ID);
                        conjuntoLineasAnuladas.add(LineaAnulada);

                        //si es un menu, se anulan también sus lineas y extras siguientes
                        while (iterLineas.hasNext() && esMenu) {
                            LineaTicket = iterLineas.next();
                            if (LineaTicket.isParteDeMenu() || LineaTicket.isExtra()) {
                                TLineaTicket LineaMenu = new TLineaTicket();
                                LineaMenu = LineaTicket.clone();
                                // Menu parts and extras are linked to the new cancellation line,
                                // not to the line they followed.
                                LineaMenu.setLinea_asociada(LineaAnulada.getNum_linea());
                                LineaMenu.setCantidad(LineaMenu.getCantidad() * -1);
                                LineaMenu.setUds_comandadas(0);
                                LineaMenu.setImpreso_comanda(false);
                                conjuntoLineasAnuladas.add(LineaMenu);
                            } else {
                                esMenu = false;
                            }
                        }

                        //si elimino la linea, se eliminan todos los extras de la linea
                        boolean bComprobarExtras=true;
                        while (iterLineas.hasNext() && bComprobarExtras) {
                            LineaTicket = iterLineas.next();
                            // Only extras whose linea_asociada equals iNumLin are copied; the
                            // first line failing this ends the scan.
                            if(LineaTicket.isExtra() && LineaTicket.getLinea_asociada()==iNumLin) {
                                TLineaTicket LineaExtra = new TLineaTicket();
                                LineaExtra = LineaTicket.clone();
                                LineaExtra.setLinea_asociada(LineaAnulada.getNum_linea());
                                LineaExtra.setCantidad(LineaExtra.getCantidad() * -1);
                                LineaExtra.setUds_comandadas(0);
                                LineaExtra.setImpreso_comanda(false);
                                conjuntoLineasAnuladas.add(LineaExtra);
                            }
                            else{
                                //la primera linea que no es extra de esta termina la comprobación
                                bComprobarExtras=false;
                            }
                        }
                    }
                }

                //añado el conjunto de lineas generadas por la anulacion
                if(conjuntoLineasAnuladas.size()>0) {
                    Ticket.getLineas().addAll(conjuntoLineasAnuladas);
                }

                //actualizo la disponibilidad después de anular la línea
                if(!OrderLan.MODO_DESCONECTADO) {
                    TTicket TicketSoloAnuladas  = new TTicket();
                    // Availability is updated from a ticket holding only the new negative lines,
                    // so only their quantities take part; in disconnected mode this step is
                    // skipped.
                    TicketSoloAnuladas.setLineas(conjuntoLineasAnuladas);
                    if(TicketSoloAnuladas.isGestionDisponibilidad()) {
                        //actualizo la disponibilidad de todas las lineas anuladas
                        new ActualizarDisponibilidad(Comanda.this, TicketSoloAnuladas, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                //guardo log de la operacion
                if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO) {
                    String sDesc = "Cancelar línea ticket artículo " + LineaTicket.getArticulo_() + "-" + LineaTicket.getConcepto();
                    new AnadirLogMenuLan(this, "CANCEL", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                //si la linea tenia ofertas aplicadas se sincroniza con el servidor
                if(bOfertaAnulada) {
                    //sincronizo el ticket con el servidor
                    SincronizarComanda sincronizarComanda = new SincronizarComanda(Comanda.this, OrderLan.REQUEST_CODE_SINCRONIZACION_MANUAL);
                    AsyncTaskRunning = sincronizarComanda.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    // Totals are recalculated before resetData and mostrarTicket so the redraw
                    // shows the cancelled amounts.
                    Ticket.calcular();
                    resetData();
                    mostrarTicket();
                }
            }
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::anularlinea", e);
        }
    }

    /**
     * Cycles the next course order through 1..iMaxOrden. With a maximum of 3 it goes 1, 2, 3, 1. A
     * value already above the maximum, for example after the preference was lowered, also resets
     * to 1.
     */
    private void cambiarOrden() {
        try {
            String keyMaxOrden = getResources().getString(R.string.key_modo_ultimo_orden_nplatos);
            // The preference is stored as a string and defaults to 2. A non-numeric value throws
            // here and ends up only in the log.
            int iMaxOrden = Integer.valueOf(OrderLan.bdPrefs.getString(keyMaxOrden, "2"));

            if (bModoUltimoOrden) {
                if (OrderLan.SIGUIENTE_ORDEN_PLATO < iMaxOrden) {
                    OrderLan.SIGUIENTE_ORDEN_PLATO++;
                } else {
                    OrderLan.SIGUIENTE_ORDEN_PLATO = 1;
                }

                String sSiguiente = String.format(getResources().getString(R.string.ord_), OrderLan.SIGUIENTE_ORDEN_PLATO);
                tv_sig_orden.setText(sSiguiente);
            } else {
                String sTitulo = "Error";
                String sTexto = "El cambio de orden no funciona si no está seleccionada la opción 'Mantener último orden' en configuración.";
                int iRequest = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::cambiarOrden", e);
        }
    }

    //Pide confirmación para anular el ticket aparcado.
    private void forzarAnularTicket() {
        OrderLan.ULTIMA_ACCION = 0;
        String sTitulo = getResources().getString(R.string.anular_ticket);
        String sTexto = getResources().getString(R.string.confirmar_anular_ticket_aparcado);
        // Request code 76 identifies this confirmation when the dialog answers through
        // DialogoInterface.
        int iRequest = OrderLan.REQUEST_CODE_CONFIRMAR_ANULAR_TICKET_APARCADO;
        AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
        dialogFragment.show(getSupportFragmentManager(), "Dialog");
    }

    /**
     * Adds the default order lines scaled by diners, restores the quantity field, then
     * synchronises. The article to add afterwards is kept in articuloAnadirTrasComandaDefecto.
     */
    private void anadirComandaDefecto(int iComensales, String sArticulo, String sCantidadAux) {
        try {
            // With zero or negative diners no default lines are added, but the field is still
            // restored and the synchronisation still runs.
            if (iComensales > 0) {
                //Cada línea de la comanda por defecto se guarda como "articulo,porComensales,cantidad".
                int iLineaComanda = 1;
                String key_linea =
                        OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) +
                                String.valueOf(iLineaComanda);
                String value = OrderLan.bdPrefs.getString(key_linea, "");
                // Default lines are read from consecutive keys numbered from 1. The first missing
                // or empty key ends the list, so a gap hides every later line.
                while (!value.isEmpty()) {
                    // A value with fewer than three fields throws here. The catch then returns
                    // before synchronising, and any lines already added stay in the ticket.
                    String[] sLinea = value.split(",");
                    String sArticuloCom = sLinea[0];
                    // Only "true", in any case, counts as per diner; anything else means a fixed
                    // quantity.
                    boolean bComensales = Boolean.valueOf(sLinea[1]);
                    double dCantidad = Double.valueOf(sLinea[2]);
                    if (bComensales) {
                        // For example, "0.5 per diner" with 4 diners gives 2.0.
                        dCantidad = dCantidad * iComensales;
                    }

                    Double dUdsComandadas = 0.0;
                    OrderLan.openDBRead();
                    DSArticulo dsArticulo = new DSArticulo();
                    TArticulo Articulo = dsArticulo.loadArticulo(sArticuloCom);
                    OrderLan.closeDB();
                    offlineAnadirLinea(Ticket, Articulo, 0, 0, dCantidad, dUdsComandadas, false, true);

                    iLineaComanda++;
                    key_linea =
                            OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) +
                                    String.valueOf(iLineaComanda);
                    value = OrderLan.bdPrefs.getString(key_linea, "");
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::anadirComandaDefecto", e);
            return;
        }
        try {
            et_cantidad.setText(sCantidadAux);
        } catch (Exception e) {
            //Nada.
        }
        try {
            // Set before the task starts, so the value is already in place when SincronizarComanda
            // (request 84) runs.
            articuloAnadirTrasComandaDefecto = sArticulo;
            AsyncTaskRunning = new SincronizarComanda(this, OrderLan.REQUEST_CODE_SINCRONIZACION_COMANDA_DEFECTO)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::anadirComandaDefecto", e);
        }
    }

    /**
     * Recomputes quantities of lines added automatically when the diner count changes.
     */
    private void actualizarComandaDefecto(int iComensales) {
        if (iComensales > 0) {
            try {
                for (TLineaTicket LineaTicket : Ticket.getLineas()) {
                    if (LineaTicket.isbArtComandaAutomatica()) {
                        // The diner count is the fallback quantity when no default line matches
                        // the article. A match below overwrites it.
                        LineaTicket.setCantidad(iComensales);
                        int iLineaComanda = 1;
                        String key_linea =
                                OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) +
                                        String.valueOf(iLineaComanda);
                        String value = OrderLan.bdPrefs.getString(key_linea, "");
                        while (!value.isEmpty()) {
                            String[] sLinea = value.split(",");
                            String sArticuloCom = sLinea[0];
                            // Articles match regardless of case. If several default lines name the
                            // same article, the last one wins.
                            if (LineaTicket.getArticulo_().equalsIgnoreCase(sArticuloCom)) {
                                boolean bComensales = Boolean.valueOf(sLinea[1]);
                                double dCantidad = Double.valueOf(sLinea[2]);
                                if (bComensales) {
                                    dCantidad = dCantidad * iComensales;
                                }
                                LineaTicket.setCantidad(dCantidad);
                            }
                            iLineaComanda++;
                            key_linea =
                                    OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) +
                                            String.valueOf(iLineaComanda);
                            value = OrderLan.bdPrefs.getString(key_linea, "");
                        }
                        // Flagged even when the quantity did not change, so every automatic line
                        // is treated as pending synchronisation.
                        LineaTicket.setSincronizado(false);
                    }
                }
                // Totals are recalculated only once, after all lines are updated.
                Ticket.calcular();
                mostrarTicket();
            } catch (Exception e) {
                Log.e("OrderLan", "Error Comanda::anadirComandaDefecto", e);
            }
        }
    }

    private void infoEstadoComanda() {
        try {
            // Without both a parked series and a parked number there is nothing to ask the kitchen
            // about, so only the not-sent message is shown.
            if (Ticket.getSerie_aparcado() == 0 || Ticket.getNumero_aparcado() == 0) {
                String sTitulo = getResources().getString(R.string.info_estado_comanda);
                String sTexto = getResources().getString(R.string.comanda_no_enviada);
                int iRequest = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else {
                new ConsultarEstadoCocina(this, Ticket.getSerie_aparcado(), Ticket.getNumero_aparcado())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::infoEstadoComanda", e);
        }
    }

    private void mostrarReferencia() {
        try {
            //Compatibilidad con versiones anteriores:
            String sKeyRefVisible = getResources().getString(R.string.key_referencia_visible);
            String sKeyRefVisible_v2 = getResources().getString(R.string.key_referencia_visible_v2);
            // The migration runs only when the new key is missing and the old one exists. Removing
            // the old key afterwards makes it happen only once.
            if (!OrderLan.bdPrefs.contains(sKeyRefVisible_v2) && OrderLan.bdPrefs.contains(sKeyRefVisible)) {
                boolean bMostrarRef = OrderLan.bdPrefs.getBoolean(sKeyRefVisible, false);
                if (bMostrarRef) {
                    OrderLan.setStringPref(OrderLan.bdPrefs, sKeyRefVisible_v2, getString(R.string.key_ref_mostrar_nueva_linea));
                    OrderLan.removePref(OrderLan.bdPrefs, sKeyRefVisible);
                } else {
                    OrderLan.setStringPref(OrderLan.bdPrefs, sKeyRefVisible_v2, getString(R.string.key_ref_no_mostrar));
                    OrderLan.removePref(OrderLan.bdPrefs, sKeyRefVisible);
                }
            }
            // The v2 value picks one of three modes: hidden, label with locator, or otherwise a
            // line showing the reference text.
            String sMostrarRefV2 = OrderLan.bdPrefs.getString(sKeyRefVisible_v2, getString(R.string.key_ref_no_mostrar));

            if (sMostrarRefV2.equals(getString(R.string.key_ref_no_mostrar))) {
                tv_ticket_ref.setVisibility(View.GONE);
                ll_ticket_ref.setVisibility(View.GONE);
            } else if (sMostrarRefV2.equals(getString(R.string.key_ref_mostrar_con_localizador))) {
                tv_ticket_ref.setVisibility(View.VISIBLE);
                ll_ticket_ref.setVisibility(View.GONE);
                if (Ticket.getReferencia() == null || Ticket.getReferencia().isEmpty()) {
                    tv_ticket_ref.setText(getResources().getString(R.string.ref));
                } else {
                    tv_ticket_ref.setText(getResources().getString(R.string._ref));
                }
            } else {
                if ((Ticket.getReferencia() == null) || (Ticket.getReferencia().isEmpty())) {
                    tv_ticket_ref.setText(getResources().getString(R.string.ref_v2));
                    tv_ticket_ref.setVisibility(View.VISIBLE);
                    ll_ticket_ref.setVisibility(View.GONE);
                } else {
                    tv_ticket_ref.setVisibility(View.GONE);
                    ll_ticket_ref.setVisibility(View.VISIBLE);
                    tv_ticket_ref_linea.setText(Ticket.getReferencia());
                }
            }

            // All three views open the same reference prompt, so whichever one is visible
            // responds.
            View.OnClickListener ClickReferencia = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pedirReferencia();
                }
            };
            tv_ticket_ref.setOnClickListener(ClickReferencia);
            ll_ticket_ref.setOnClickListener(ClickReferencia);
            tv_ticket_ref_linea.setOnClickListener(ClickReferencia);
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::mostrarReferencia", e);
        }
    }

    /**
     * Removes lines left with quantity 0, but keeps invitations even at 0.
     */
    private void LimpiarLineasDivididas(){
        try {
            TLineaTicket LineaTicket = new TLineaTicket();
            // eliminarLinea changes the list, so the old iterator cannot continue without a
            // ConcurrentModificationException. Scanning restarts from the start after every
            // removal.
            for (Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator(); iterLineas.hasNext(); ) {
                LineaTicket = iterLineas.next();
                if ((LineaTicket.getCantidad() == 0) && !LineaTicket.isInvitacion()) {
                    //Eliminar línea y volver a recorrer la lista modificada:
                    eliminarLinea(LineaTicket.getNum_linea());
                    iterLineas = Ticket.getLineas().iterator();
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::LimpiarLineasDivididas", e);
        }
    }

    /**
     * Assumes each line's number equals its index in Ticket.getLineas(), since lines are read with
     * get(num). A line's "complete line" block is the line plus its sublines, and the method keeps
     * that numbering contiguous. Sublines point to their parent through linea_asociada, and -1
     * means the line has no parent.
     */
    private void IntercambiarOrdenLineas(TLineaTicket LineaOrigen, TLineaTicket LineaDestino) {
        try {
            int iLineaOrigen = LineaOrigen.getNum_linea();
            int iLineaDestino = LineaDestino.getNum_linea();
            List<TLineaTicket> LineaOriginalCompleta = Ticket.getLineaCompleta(iLineaOrigen);
            List<TLineaTicket> LineaDestinoCompleta = Ticket.getLineaCompleta(iLineaDestino);

            if (iLineaOrigen > iLineaDestino) {
                //La línea origen se mueve a una posición anterior.
                int iNumLineasAfectadas = iLineaOrigen - iLineaDestino;

                //La línea original y sus sublíneas pasan a su nueva posición.
                for (Iterator<TLineaTicket> iterSubLineaOriginal = LineaOriginalCompleta.iterator(); iterSubLineaOriginal.hasNext(); ) {
                    TLineaTicket sublineaOriginal = iterSubLineaOriginal.next();

                    sublineaOriginal.setNum_linea(sublineaOriginal.getNum_linea() - iNumLineasAfectadas);
                    //La línea asociada no se cambia si origen y destino son partes del mismo extra o del mismo menú:
                    if ((sublineaOriginal.getLinea_asociada() != -1) &&
                            !((LineaOrigen.isExtra() && LineaDestino.isExtra()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada())) &&
                            !((LineaOrigen.isParteDeMenu() && LineaDestino.isParteDeMenu()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()))
                            ) {
                        sublineaOriginal.setLinea_asociada(iLineaDestino);
                    }
                }

                // Renumbering runs before the list is reordered, so get(iLineaMover) still reads
                // the old positions. Doing removeAll/addAll first would make these indexes point
                // at the wrong lines.
                for (int iLineaMover = iLineaDestino; iLineaMover < iLineaOrigen; iLineaMover++) {
                    TLineaTicket mLineaMover = Ticket.getLineas().get(iLineaMover);

                    //Desplazar según el número de líneas movidas.
                    mLineaMover.setNum_linea(mLineaMover.getNum_linea() + LineaOriginalCompleta.size());
                    if ((mLineaMover.getLinea_asociada() >= iLineaDestino) && (mLineaMover.getLinea_asociada() < iLineaOrigen)) { //línea destino incluida, línea origen no incluida.
                        //No se cambia la línea asociada cuando origen y destino son partes del mismo extra o del mismo menú.
                        if (!((LineaOrigen.isExtra() && LineaDestino.isExtra()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada())) && !((LineaOrigen.isParteDeMenu() && LineaDestino.isParteDeMenu()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()))) {
                            mLineaMover.setLinea_asociada(mLineaMover.getLinea_asociada() + LineaOriginalCompleta.size());
                        }
                    }
                    //línea anulada, si está en el rango de los números de línea afectados, hay que actualizarla.
                    if ((mLineaMover.getLinea_anulada() >= iLineaDestino) && (mLineaMover.getLinea_anulada() < iLineaOrigen)) { //línea destino incluida, línea origen no incluida.
                        mLineaMover.setLinea_anulada(mLineaMover.getLinea_anulada() + LineaOriginalCompleta.size());
                    }
                }

                //Recolocar las líneas movidas en la lista.
                Ticket.getLineas().removeAll(LineaOriginalCompleta);
                // After removeAll the list is shorter, but the destination lies before the origin,
                // so its index is unchanged.
                Ticket.getLineas().addAll(iLineaDestino, LineaOriginalCompleta);
            } else if (iLineaOrigen < iLineaDestino) {
                //La línea origen se mueve a una posición posterior.
                int iNumLineasAfectadas = (iLineaDestino - iLineaOrigen) - (LineaOriginalCompleta.size() - 1) + (LineaDestinoCompleta.size() - 1);
                // The range runs from the first line after the origin block to the last subline of
                // the destination block. Every line in it moves up by the origin block size.
                int iPrimeraLineaSubir = iLineaOrigen + LineaOriginalCompleta.size();
                int iUltimaLineaSubir = iLineaDestino + LineaDestinoCompleta.size() - 1;

                //La línea original y sus sublíneas pasan a su nueva posición.
                for (Iterator<TLineaTicket> iterSubLineaOriginal = LineaOriginalCompleta.iterator(); iterSubLineaOriginal.hasNext(); ) {
                    TLineaTicket sublineaOriginal = iterSubLineaOriginal.next();

                    sublineaOriginal.setNum_linea(sublineaOriginal.getNum_linea() + iNumLineasAfectadas);
                    //La línea asociada no se cambia si origen y destino son partes del mismo extra o del mismo menú:
                    if ((sublineaOriginal.getLinea_asociada() != -1) &&
                            !((LineaOrigen.isExtra() && LineaDestino.isExtra()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada())) &&
                            !((LineaOrigen.isParteDeMenu() && LineaDestino.isParteDeMenu()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()))
                            ) {
                        sublineaOriginal.setLinea_asociada(iLineaDestino - LineaOriginalCompleta.size() + 1);
                    }
                }

                //Las líneas entre origen y destino ocupan el hueco dejado por la línea original.
                for (int iLineaMover = iPrimeraLineaSubir; iLineaMover <= iUltimaLineaSubir; iLineaMover++) {
                    TLineaTicket mLineaMover = Ticket.getLineas().get(iLineaMover);

                    //Desplazar según el número de líneas movidas.
                    mLineaMover.setNum_linea(mLineaMover.getNum_linea() - LineaOriginalCompleta.size());
                    if ((mLineaMover.getLinea_asociada() >= iPrimeraLineaSubir) && (mLineaMover.getLinea_asociada() <= iUltimaLineaSubir)) {
                        //No se cambia la línea asociada cuando origen y destino son partes del mismo extra o del mismo menú.
                        if (!((LineaOrigen.isExtra() && LineaDestino.isExtra()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada())) && !((LineaOrigen.isParteDeMenu() && LineaDestino.isParteDeMenu()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()))) {
                            mLineaMover.setLinea_asociada(mLineaMover.getLinea_asociada() - LineaOriginalCompleta.size());
                        }
                    }
                    //línea anulada, si está en el rango de los números de línea afectados, hay que actualizarla.
                    if ((mLineaMover.getLinea_anulada() >= iPrimeraLineaSubir) && (mLineaMover.getLinea_anulada() <= iUltimaLineaSubir)) {
                        mLineaMover.setLinea_anulada(mLineaMover.getLinea_anulada() - LineaOriginalCompleta.size());
                    }
                }

                //Recolocar las líneas movidas en la lista.
                Ticket.getLineas().removeAll(LineaOriginalCompleta);
                // The index is computed for the list after removeAll, which is shorter by the
                // origin block size. In the example above it is 5 - 0 + 1 = 6, matching the new
                // line number.
                Ticket.getLineas().addAll((iLineaDestino - (LineaOriginalCompleta.size() - 1) + (LineaDestinoCompleta.size() - 1)), LineaOriginalCompleta);
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::IntercambiarOrdenLineas", e);
    }
    }

    /**
     * Moves a line together with its sublines (getLineaCompleta) into the fixed menu that
     * LineaDestino belongs to. The code relies on every line's num_linea equalling its index in
     * Ticket.getLineas(), and on linea_asociada and linea_anulada holding such indexes. Each
     * branch renumbers the block, shifts the lines in between and fixes those references before
     * reordering the list, so that rule still holds afterwards. Equal positions move nothing but
     * still recalculate and redraw.
     */
    private void AnadirPlatoAMenu(TLineaTicket LineaOrigen, TLineaTicket LineaDestino) {
        try {
            int iLineaOrigen = LineaOrigen.getNum_linea();
            int iLineaDestino = LineaDestino.getNum_linea();

            // The destination's linea_asociada is used as the index of the menu header line, and
            // that line's codigomenu decides which menu is loaded.
            TLineaTicket mLineaMenu = Ticket.getLineas().get(LineaDestino.getLinea_asociada());
            mLineaMenu.getNum_linea();

            OrderLan.openDBRead();
            DSArticulo dsArticulo = new DSArticulo();
            TMenu mMenu = dsArticulo.loadMenu(mLineaMenu.getCodigomenu());
            OrderLan.closeDB();
            // Solo se pueden añadir platos a menús fijos
            if (!mMenu.isFijo()) return;

            List<TLineaTicket> LineaOriginalCompleta = Ticket.getLineaCompleta(iLineaOrigen);

            List<TLineaTicket> LineaDestinoCompleta = Ticket.getLineaCompleta(iLineaDestino);
            // The first loop of each branch makes the origin a menu dish, so the lines in between
            // are checked against what it was before.
            boolean bOrigenParteDeMenu = LineaOrigen.isParteDeMenu();

            if (iLineaOrigen > iLineaDestino) {
                int iNumLineasAfectadas = iLineaOrigen-iLineaDestino;

                for (TLineaTicket sublineaOriginal : LineaOriginalCompleta) {
                    sublineaOriginal.setNum_linea(sublineaOriginal.getNum_linea()-iNumLineasAfectadas);
                    sublineaOriginal.setCodigomenu(LineaDestino.getCodigomenu());
                    sublineaOriginal.setGrupo(LineaDestino.getGrupo());
                    sublineaOriginal.setOrden(LineaDestino.getOrden());
                    sublineaOriginal.setActualizar_comanda(true); //Al quitar o añadir platos al menú, hay que indicar que hay cambios y que por tanto se debe lanzar para verificar
                    sublineaOriginal.setDescripcionGrupoMenu(LineaDestino.getDescripcionGrupoMenu());
                    sublineaOriginal.setOrdenGrupoMenu(LineaDestino.getOrdenGrupoMenu());
                    sublineaOriginal.setParteDeMenu(true);
                    sublineaOriginal.setPrecio(0.0);

                    // Extras keep pointing at the moved main line, so they shift by the same
                    // offset. The main line (linea_asociada -1) is attached to the destination's
                    // menu header. Other linked sublines keep their value.
                    if (sublineaOriginal.getLinea_asociada() != -1) {
                        if (sublineaOriginal.isExtra()) {
                            sublineaOriginal.setLinea_asociada(sublineaOriginal.getLinea_asociada()-iNumLineasAfectadas);
                        }
                    }
                    else {
                        sublineaOriginal.setLinea_asociada(LineaDestino.getLinea_asociada());
                    }
                }

                for (int iLineaMover=iLineaDestino;iLineaMover<iLineaOrigen;iLineaMover++) {
                    TLineaTicket mLineaMover = Ticket.getLineas().get(iLineaMover);
                    mLineaMover.setNum_linea(mLineaMover.getNum_linea()+LineaOriginalCompleta.size());
                    // References outside the shifted range point to lines that did not move, so
                    // they stay as they are.
                    if (mLineaMover.getLinea_asociada()>=iLineaDestino && mLineaMover.getLinea_asociada()<iLineaOrigen) {
                        if (LineaOrigen.isExtra() && LineaDestino.isExtra() && LineaOrigen.getLinea_asociada()==LineaDestino.getLinea_asociada()){
                            //no cambio el numero de linea porque no suben, bajan los demás al ocupar su sitio
                        }
                        else {
                            if (bOrigenParteDeMenu && LineaDestino.isParteDeMenu() && LineaOrigen.getLinea_asociada()==LineaDestino.getLinea_asociada()){
                                //no cambio el numero de linea porque no suben, bajan los demás al ocupar su sitio
                            }
                            else {
                                mLineaMover.setLinea_asociada(mLineaMover.getLinea_asociada() + LineaOriginalCompleta.size());
                            }
                        }
                    }
                    if (mLineaMover.getLinea_anulada()>=iLineaDestino && mLineaMover.getLinea_anulada()<iLineaOrigen) {
                        mLineaMover.setLinea_anulada(mLineaMover.getLinea_anulada()+LineaOriginalCompleta.size());
                    }
                    // Lines of the destination menu are flagged as well, since the menu's
                    // composition changed.
                    if (mLineaMover.getCodigomenu().equals(LineaDestino.getCodigomenu())) {
                        mLineaMover.setActualizar_comanda(true);
                    }
                }

                // removeAll followed by addAll at iLineaDestino puts the block where its new
                // num_linea values say. The list order must match the renumbering above.
                Ticket.getLineas().removeAll(LineaOriginalCompleta);
                Ticket.getLineas().addAll(iLineaDestino,LineaOriginalCompleta);

            }
            else if (iLineaOrigen < iLineaDestino) {
                // Moving down, the block lands after the whole destination block. For example, an
                // origin block at 2-3 (size 2) and a destination block at 6-8 (size 3) give
                // 6-2-1+2 = 5, so the block becomes 7-8.
                int iNumLineasAfectadas = iLineaDestino-iLineaOrigen-(LineaOriginalCompleta.size()-1)+(LineaDestinoCompleta.size()-1);
                int iPrimeraLineaSubir = iLineaOrigen + LineaOriginalCompleta.size() ;
                int iUltimaLineaSubir = iLineaDestino+LineaDestinoCompleta.size()-1 ;
                for (TLineaTicket sublineaOriginal : LineaOriginalCompleta) {
                    sublineaOriginal.setNum_linea(sublineaOriginal.getNum_linea()+iNumLineasAfectadas);
                    sublineaOriginal.setCodigomenu(LineaDestino.getCodigomenu());
                    sublineaOriginal.setGrupo(LineaDestino.getGrupo());
                    sublineaOriginal.setOrden(LineaDestino.getOrden());
                    sublineaOriginal.setDescripcionGrupoMenu(LineaDestino.getDescripcionGrupoMenu());
                    sublineaOriginal.setOrdenGrupoMenu(LineaDestino.getOrdenGrupoMenu());
                    sublineaOriginal.setParteDeMenu(true);
                    sublineaOriginal.setActualizar_comanda(true); //Al quitar o añadir platos al menú, hay que indicar que hay cambios y que por tanto se debe lanzar para verificar
                    sublineaOriginal.setPrecio(0.0);

                    if (sublineaOriginal.getLinea_asociada() != -1) {
                        if (sublineaOriginal.isExtra()) {
                            sublineaOriginal.setLinea_asociada(sublineaOriginal.getLinea_asociada()+iNumLineasAfectadas);
                        }
                    }
                    else {
                        // The menu header lies after the origin block, so it moves up by that block's size.
                        sublineaOriginal.setLinea_asociada(LineaDestino.getLinea_asociada()-LineaOriginalCompleta.size());
                    }
                }

                for (int iLineaMover=iPrimeraLineaSubir;iLineaMover<=iUltimaLineaSubir;iLineaMover++) {
                    TLineaTicket mLineaMover = Ticket.getLineas().get(iLineaMover);
                    mLineaMover.setNum_linea(mLineaMover.getNum_linea()-LineaOriginalCompleta.size());
                    if (mLineaMover.getLinea_asociada()>=iPrimeraLineaSubir && mLineaMover.getLinea_asociada()<=iUltimaLineaSubir) {
                        if (LineaOrigen.isExtra() && LineaDestino.isExtra() && LineaOrigen.getLinea_asociada()==LineaDestino.getLinea_asociada()){
                            //no cambio el numero de linea porque no bajan ellos, suben los demás al ocupar su sitio
                        }
                        else {
                            if (bOrigenParteDeMenu && LineaDestino.isParteDeMenu() && LineaOrigen.getLinea_asociada()==LineaDestino.getLinea_asociada()){
                                //no cambio el numero de linea porque no bajan ellos, suben los demás al ocupar su sitio
                            }
                            else {
                                mLineaMover.setLinea_asociada(mLineaMover.getLinea_asociada() - LineaOriginalCompleta.size());
                            }
                        }
                    }
                    if (mLineaMover.getLinea_anulada()>=iPrimeraLineaSubir && mLineaMover.getLinea_anulada()<=iUltimaLineaSubir) {
                        mLineaMover.setLinea_anulada(mLineaMover.getLinea_anulada()-LineaOriginalCompleta.size());
                    }
                    if (mLineaMover.getCodigomenu().equals(LineaDestino.getCodigomenu())) {
                        mLineaMover.setActualizar_comanda(true);
                    }
                }

                Ticket.getLineas().removeAll(LineaOriginalCompleta);

                // The index applies to the list after removeAll has shrunk it. In the example it
                // is 6-1+2 = 7, the new num_linea of the first moved line.
                Ticket.getLineas().addAll(iLineaDestino - (LineaOriginalCompleta.size() - 1) + (LineaDestinoCompleta.size() - 1), LineaOriginalCompleta);
            }

            // Totals are recalculated because the moved lines had their price set to zero.
            Ticket.calcular();
            mostrarTicket();

        }
        catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::AnadirPlatoAMenu", e);
        }
    }

    /**
     * Builds the booking page address from preferences, falling back to the default URL when none
     * is stored. The login path and api parameter are added only when an API key is set. The
     * initial screen preference then picks a redirect, and any other value adds none.
     */
    private void abrirMasReservas() {
        try {
            String keyNuevaVentana = getResources().getString(R.string.key_mas_reservas_navegador);
            boolean bAbrirNuevaVentana = OrderLan.bdPrefs.getBoolean(keyNuevaVentana, false);

            String keyMasReservasApiKey = getResources().getString(R.string.key_mas_reservas_api_key);
            String sApiKey = OrderLan.bdPrefs.getString(keyMasReservasApiKey, "");

            String url = "http://booking.example";
            String keyMasReservasURL = getResources().getString(R.string.key_mas_reservas_url);
            url = OrderLan.bdPrefs.getString(keyMasReservasURL, url);

            String keyMasReservasApiCalendarID = getResources().getString(R.string.key_mas_reservas_api_calendar_id);
            String sApiCalendarID = OrderLan.bdPrefs.getString(keyMasReservasApiCalendarID, "");

            String keyMasReservasPantallaInicial = getResources().getString(R.string.key_mas_reservas_pantalla_inicial);
            String sPantallaInicial = OrderLan.bdPrefs.getString(keyMasReservasPantallaInicial, "");

            if (!sApiKey.isEmpty()) {
                // Ensures exactly one slash separates the stored base URL from the login path.
                if (!url.endsWith("/")) url = url + "/";
                url += "login?api=" + sApiKey;

                if (sPantallaInicial.equals(this.getResources().getString(R.string.key_mas_reservas_diario))) {
                    url += "&redirect=/dashboard/restaurant/" + sApiCalendarID;
                } else if (sPantallaInicial.equals(this.getResources().getString(R.string.key_mas_reservas_planning))) {
                    url += "&redirect=/dashboard/booking-list";
                }
            }

            // The preference decides between an external app and the in-app VistaWeb activity.
            if (bAbrirNuevaVentana) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    OrderLan.mostrarToastDesdeThread("No hay ninguna aplicación para abrir la url.");
                }
            } else {
                Intent intentReserlan = new Intent(this, VistaWeb.class);

                intentReserlan.putExtra("DATA_TITULO", this.getResources().getString(R.string.reservas));
                intentReserlan.putExtra("DATA_URL", url);
                startActivity(intentReserlan);
            }
        } catch (Exception ex) {
            Log.e("OrderLan", "Error Comanda::abrirReserlan", ex);

        }
    }

    /**
     * Passes the ticket to Documentos as a JSON string, together with an empty divided ticket.
     */
    private void consultarDocumentos(){
        try {
            Intent dividirTicket = new Intent (this, Documentos.class);

            dividirTicket.putExtra("DATA_TICKET_ORIGINAL", Ticket.ticketToJSONObject().toString());
            dividirTicket.putExtra("DATA_TICKET_DIVIDIDO", "");

            startActivity(dividirTicket);
        } catch (Exception ex) {
            Log.e("OrderLan", "Error Comanda::abrirReserlan", ex);

        }
    }

    public void mostrarFichaArticulo (String articulo_) {
        try {
            AlergenosDialog alergenoDialog = AlergenosDialog.newInstance(OrderLan.REQUEST_CODE_ALERGENOS,articulo_);
            alergenoDialog.show(getSupportFragmentManager(), "Dialog");
        } catch (Exception ex) {
            Log.e("OrderLan", "Error en Comanda::mostrarFichaArticulo", ex);
        }

    }

    /**
     * When the ticket's discount differs from the customer's, a dialog with request code 5 is
     * shown. Otherwise the code goes straight on with check 5.
     */
    private void comprobarDescuentoClienteCabecera() {
        if (Ticket.getPor_dto() != Ticket.getCliente().getDto()) {
            String sTitulo = getResources().getString(R.string.error_dto);
            String sTexto = getResources().getString(R.string.error_dto_cliente_ticket);
            int iRequest = 5;
            mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
        }
        else hacerComprobacionesPeticionDatos(OrderLan.KEY_COMPROBAR_DESCUENTO_CLIENTE_CABECERA_FIN);
    }

    // Listener para arrastrar lineas
    public class Drag implements View.OnDragListener {
        /**
         * PositionOfDraggedItem is taken from the first location event only and stays fixed
         * afterwards. The value -1, which pointToPosition also returns outside any row, means it
         * is not known yet.
         */
        public int PositionOfDraggedItem = -1;
        public int PositionOfItemDraggedOver = -1;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            View root = v.getRootView();
            ListView OwnerListView = root.findViewById(R.id.comanda_lv_lineas_ticket);

            switch (action) {
                // Returning true is needed to keep receiving the later events of this drag.
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Restores the default background of the row highlighted on the previous
                    // event, before the hovered position is updated. getChildAt returns null when
                    // that row is no longer on screen.
                    int firstViewItemIndex = OwnerListView.getFirstVisiblePosition();
                    int viewIndex = PositionOfItemDraggedOver - firstViewItemIndex;
                    View vOverItem = OwnerListView.getChildAt(viewIndex);
                    if (vOverItem != null) {
                        TLineaTicket item = (TLineaTicket) OwnerListView.getAdapter().getItem(PositionOfItemDraggedOver);
                        LinearLayout ll_item = vOverItem.findViewById(R.id.item_linea_comanda);
                        ll_item.setBackground(OrderLan.context.getResources().getDrawable(R.drawable.selector_listview_row));
                    }

                    if (PositionOfDraggedItem==-1) {
                        PositionOfDraggedItem = OwnerListView.pointToPosition((int) event.getX(), (int) event.getY());
                    }
                    PositionOfItemDraggedOver = OwnerListView.pointToPosition((int) event.getX(), (int) event.getY());

                    int PositionOfLastVisibleView = OwnerListView.getLastVisiblePosition();
                    int PositionOfFirstVisibleView = OwnerListView.getFirstVisiblePosition();

                    // Desplaza la lista al arrastrar cerca de los bordes
                    if (PositionOfItemDraggedOver!=-1 && PositionOfItemDraggedOver!=PositionOfDraggedItem) {
                        // Scrolls one row further while hovering within one row of either visible
                        // edge. The dragged row itself and points outside rows are ignored.
                        if (PositionOfItemDraggedOver == PositionOfLastVisibleView - 1 ||
                                PositionOfItemDraggedOver == PositionOfLastVisibleView ||
                                PositionOfItemDraggedOver == PositionOfLastVisibleView + 1) {
                            OwnerListView.smoothScrollToPosition(PositionOfLastVisibleView + 1);
                        }
                        else if (PositionOfItemDraggedOver == PositionOfFirstVisibleView - 1 ||
                                PositionOfItemDraggedOver == PositionOfFirstVisibleView + 1 ||
                                PositionOfItemDraggedOver == PositionOfFirstVisibleView) {
                            OwnerListView.smoothScrollToPosition(PositionOfFirstVisibleView - 1);
                        }
                    }

                    // Child indexes are recomputed because scrolling may have changed the first
                    // visible position.
                    firstViewItemIndex = OwnerListView.getFirstVisiblePosition();
                    viewIndex = PositionOfItemDraggedOver - firstViewItemIndex;
                    vOverItem = OwnerListView.getChildAt(viewIndex);
                    if (vOverItem != null) {
                        TLineaTicket LineaOrigen = (TLineaTicket) event.getLocalState();
                        TLineaTicket LineaDestino = (TLineaTicket) OwnerListView.getAdapter().getItem(PositionOfItemDraggedOver);
                        LinearLayout ll_item = vOverItem.findViewById(R.id.item_linea_comanda);
                        // Green marks a target inside a fixed menu for the two cases a drop acts
                        // on: a plain line over a menu dish, or a menu dish over another dish with
                        // the same codigomenu and linea_asociada. Every other case shows red.
                        if (!LineaOrigen.isExtra() && !LineaOrigen.isParteDeMenu() && !LineaOrigen.esMenu() && LineaDestino.isParteDeMenu() && !LineaDestino.isExtra()) {
                            // The menu is loaded from the database on every location event over
                            // such a row.
                            OrderLan.openDBRead();
                            DSArticulo dsArticulo = new DSArticulo();
                            TMenu mMenu = dsArticulo.loadMenu(LineaDestino.getCodigomenu());
                            OrderLan.closeDB();

                            if (mMenu.isFijo()) {
                                ll_item.setBackgroundColor(OrderLan.context.getResources().getColor(R.color.verde_claro_mas));
                            }
                            else {
                                ll_item.setBackgroundColor(OrderLan.context.getResources().getColor(R.color.rojo_claro_mas));
                            }
                        }
                        else if (LineaOrigen.isParteDeMenu() && !LineaOrigen.isExtra() && !LineaOrigen.esMenu() && LineaDestino.isParteDeMenu() && !LineaDestino.isExtra() && !LineaOrigen.esMenu() &&
                                LineaOrigen.getCodigomenu().equals(LineaDestino.getCodigomenu()) &&
                                LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()) {
                            OrderLan.openDBRead();
                            DSArticulo dsArticulo = new DSArticulo();
                            TMenu mMenu = dsArticulo.loadMenu(LineaDestino.getCodigomenu());
                            OrderLan.closeDB();

                            if (mMenu.isFijo()) {
                                ll_item.setBackgroundColor(OrderLan.context.getResources().getColor(R.color.verde_claro_mas));
                            }
                            else {
                                ll_item.setBackgroundColor(OrderLan.context.getResources().getColor(R.color.rojo_claro_mas));
                            }
                        }
                        else {
                            ll_item.setBackgroundColor(OrderLan.context.getResources().getColor(R.color.rojo_claro_mas));
                        }
                    }

                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    return true;

                case DragEvent.ACTION_DROP:

                    TLineaTicket LineaOrigen = (TLineaTicket) event.getLocalState();

                    // A drop outside any row (-1) only refreshes the list.
                    if (PositionOfItemDraggedOver !=-1) {
                        TLineaTicket LineaDestino = (TLineaTicket) OwnerListView.getAdapter().getItem(PositionOfItemDraggedOver);

                        // Despite the nesting, only two drops change the ticket. A menu dish
                        // dropped on another dish of the same menu instance swaps their order. A
                        // plain line (not extra, menu or menu dish) dropped on a menu dish that is
                        // not an extra is added to that menu. Everything else only refreshes the
                        // list.
                        if (LineaOrigen.isExtra() || LineaOrigen.esMenu() || LineaOrigen.isParteDeMenu() || LineaDestino.isExtra() || LineaDestino.esMenu() || LineaDestino.isParteDeMenu()) {
                            if (!LineaOrigen.isExtra() || LineaOrigen.esMenu() || LineaOrigen.isParteDeMenu() || !LineaDestino.isExtra() || LineaDestino.esMenu() || LineaDestino.isParteDeMenu() || LineaOrigen.getLinea_asociada() != LineaDestino.getLinea_asociada() ) {
                                if (!LineaOrigen.isExtra() && LineaOrigen.isParteDeMenu() && !LineaDestino.isExtra() && LineaDestino.isParteDeMenu() && LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()) {
                                    IntercambiarOrdenLineas(LineaOrigen, LineaDestino);
                                } else if (!LineaOrigen.esMenu() || LineaOrigen.isParteDeMenu() || LineaDestino.isParteDeMenu() || LineaDestino.isExtra()) {
                                    if (!LineaDestino.esMenu() || LineaDestino.isParteDeMenu() || LineaOrigen.isParteDeMenu() || LineaOrigen.isExtra()) {
                                        if (!LineaOrigen.esMenu() || LineaOrigen.isParteDeMenu() || LineaDestino.isParteDeMenu() || LineaDestino.isExtra()) {
                                            if (!LineaDestino.esMenu() || LineaDestino.isParteDeMenu() || LineaOrigen.isParteDeMenu() || LineaOrigen.isExtra()) {
                                                if (!LineaOrigen.isExtra() && !LineaOrigen.isParteDeMenu() && !LineaOrigen.esMenu() && LineaDestino.isParteDeMenu() && !LineaDestino.isExtra()) {
                                                    AnadirPlatoAMenu(LineaOrigen, LineaDestino);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        lineasAdapter.notifyDataSetChanged();
                        lv_lineas_comanda.invalidate();
                    }
                    else {
                        lineasAdapter.notifyDataSetChanged();
                        lv_lineas_comanda.invalidate();
                    }

                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    return true;
                default:
                    // Unknown actions fall through and return false.
                    Log.e("DragDrop Example","Unknown action type received by OnDragListener.");
                    break;
            }

            return false;
        }
    }
}
