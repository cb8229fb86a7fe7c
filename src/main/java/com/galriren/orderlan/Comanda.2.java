package com.galriren.orderlan;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.SincronizarComanda;
import com.galriren.adapters.LineaComandaAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSArticulo;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity for editing one ticket (TTicket): its line list, header, totals bar and the group and
 * article button panels, all sized from stored preferences.
 */
public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface {

	private CheckBox cb_combinado_rapido;

    private LinearLayout layout_botones_simple;
	private LinearLayout layout_botones_compuesta;
	private LinearLayout layout_botones_grupos;
    private LinearLayout layout_botones_articulos;
    private RelativeLayout layout_cabecera;
	private LinearLayout layout_focus;
	private EditText et_cantidad;

	private TextView tv_ticket_ref;
	private TextView tv_ticket_ref_linea;
	private LinearLayout ll_ticket_ref;
	private TextView tv_tipo_localizador;
	private TextView tv_localizador;
	private TextView tv_comensales;
	private TextView tv_num_comanda;
	private TextView tv_sig_orden;
	private TextView tv_titulo_datos;
    private TextView tv_titulo_datos2;
    private LinearLayout ll_empleado_layout;
	private TextView htv_empleado_label;	
	private TextView htv_empleado_nombre;	
	private LinearLayout ll_cliente_layout;
	private TextView htv_cliente_label;	
	private TextView htv_cliente_nombre;
    private LinearLayout ll_refresh_layout;
	private TextView htv_total_texto;
	private TextView htv_total;
		
	private TextView hl_tv_num_linea;
	private TextView hl_tv_ref;
	private TextView hl_tv_articulo;
	private TextView hl_tv_cantidad;
	private TextView hl_tv_pvp;
	private TextView hl_tv_dto;
    private TextView hl_tv_por_dto;
    private TextView hl_tv_total_linea;
	private TextView hl_tv_orden;
	private TextView hl_tv_comanda_impresa;
	private TextView hl_tv_uds_comandadas;
    private TextView hl_tv_posicion;
	public LinearLayout botonera_principal;
	
	public boolean bModoUltimoOrden;

	public boolean bHayGrupoMasVendidos;
	public ArrayList<TArticulo> alArticulosMasVendidos;

	private ListView lv_lineas_comanda;	
	public LineaComandaAdapter lineasAdapter;
	private OnItemClickListener comanda_itemclick;
	private AdapterView.OnItemLongClickListener comanda_itemlongclick;
	private OnDragListener drag_comanda;
	public String articuloBase_;
	public String articuloAnadirTrasComandaDefecto;
	private ImageView ivMasCantidad;
	private ImageView ivMenosCantidad;

	private LinearLayout llPanelComanda;
	public LinearLayout llPanelBotones;
	public ProgressBar pbLoading;

	private View viewLineaSelecconada;
	/**
	 * This guard is set when a line's menu opens. It must be cleared again before another tap on a
	 * line opens the menu.
	 */
	private boolean isContextMenuShowing = false;
	private boolean bFlagLongPress;

	public TTicket Ticket;

	private InputMethodManager imm;

	private float tamano_panel_comanda;
	private float tamano_panel_comanda_original;
	private float ancho_botonera_grupo;
	
	public boolean actualizando; 
	public boolean mostrarLocalizadoresDefecto = false;
	public boolean bSincronizado = false;
	/**
	 * Holds the last sync task started from the header in disconnected mode.
	 */
	private AsyncTask AsyncTaskRunning;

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
	        int[] colors = { 0, R.color.azul, 0 };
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
	            	 if (et_cantidad.getText().toString().contains(".")){
	            		 et_cantidad.setText(String.valueOf(Float.valueOf(et_cantidad.getText().toString()) + 1));
	            	 }
	            	 else{
	            		 et_cantidad.setText(String.valueOf(Integer.valueOf(et_cantidad.getText().toString()) + 1));
	            	 }
	             }
	         });			
	
			ivMenosCantidad = (ImageView) findViewById(R.id.comanda_iv_minus_cant);
			ivMenosCantidad.setOnClickListener(new OnClickListener() {
	             public void onClick(View arg0) {
	            	 // The value is decremented only while it is above 1. Integers therefore stop
	            	 // at 1, but "1.5" still becomes "0.5".
	            	 if (Float.valueOf(et_cantidad.getText().toString()) > 1){
		            	 if (et_cantidad.getText().toString().contains(".")){
		            		 et_cantidad.setText(String.valueOf(Float.valueOf(et_cantidad.getText().toString()) - 1));
		            	 }
		            	 else{
		            		 et_cantidad.setText(String.valueOf(Integer.valueOf(et_cantidad.getText().toString()) - 1));
		            	 }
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
			htv_empleado_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total * (float)0.5);
			htv_empleado_nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total * (float)0.5);
			htv_cliente_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total * (float)0.5);
			htv_cliente_nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total * (float)0.5);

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
						AsyncTaskRunning = new SincronizarComanda(Comanda.this, 35)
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
				// propagating.
				TJSONObject JSONTicket = new TJSONObject(new JSONObject(StringTicket));
				//Procesar Ticket
				Ticket = new TTicket();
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
}
