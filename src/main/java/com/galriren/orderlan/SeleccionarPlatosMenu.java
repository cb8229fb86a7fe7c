/*
 * Activity that builds or edits one menu line of an order. It reads the menu code, name, price,
 * VAT, quantity and any dishes already chosen from the launching intent. It shows the menu's
 * groups and dishes in two fragments and keeps the chosen dishes in ListaPlatosSeleccionados,
 * listed in a ListView. A dish is added through anadirArticuloMenu, then pedirExtrasArtMenu, then
 * either the SeleccionExtras activity (answered in onActivityResult) or anadirLineaMenu directly;
 * the per-group and total limits are the menu's database values multiplied by the number of menus
 * iCantidad. Context-menu actions work on the shared field ArtMenuSeleccionado, and the
 * dialog-based ones finish in onFinishFragmentDialog. The screen closes through devolverLineaMenu,
 * which returns the line with RESULT_OK once every group minimum is met, or through
 * volverAComandaConError, which cancels or hands back the untouched original.
 */
package com.galriren.orderlan;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galriren.adapters.LineaMenuAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArtMenu;
import com.galriren.clases.TExtra;
import com.galriren.clases.TMenu;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSExtras;
import com.galriren.dialogs.AlergenosDialog;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.ComentarioDialog;
import com.galriren.dialogs.ContextMenuDialog;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.dialogs.PosicionComensalDialog;
import com.galriren.fragments.MenusArticulosFrg;
import com.galriren.fragments.MenusGruposFrg;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Implements DialogoInterface so the dialogs shown here can report back through
 * onFinishFragmentDialog, which picks the branch by the request code each dialog was created with.
 */
public class SeleccionarPlatosMenu extends FragmentActivity 
implements DialogoInterface
{
	private ListView lv_articulos_seleccionados;
	/**
	 * tv_nplatos and tv_num_platos are looked up with the same view id, so they are one view;
	 * tv_num_platos holds the total dish limit, which anadirArticuloMenu and anadirLineaMenu parse
	 * back as an int.
	 */
	private TextView tv_uds, tv_nplatos, tv_concepto, tv_cantidad, tv_num_platos;
	private TextView tv_grupo, tv_plato, tv_inc, tv_orden, tv_pos, tv_articulos_uds;
	private EditText et_articulos_cant, et_concepto;
	/**
	 * Uses the same id as tv_uds; it is given focus when the screen opens and when the article
	 * buttons are rebuilt, so neither EditText takes focus and opens the keyboard.
	 */
	private TextView tvFocus;
	private ImageView bt_aceptar, bt_cancelar;
	private ImageView ivMasCantidad, ivMenosCantidad, ivMasMenus, ivMenosMenus;
	private LinearLayout llPanelPlatosSeleccionados;
	private LinearLayout llPanelPlatosSeleccionables;
	private LinearLayout layout_botones_grupos, layout_botones_articulos;
	private LinearLayout layout_botonera;
	private CheckBox cb_agrupa;
	
	/**
	 * Clones of the dishes received when editing, taken before any change; volverAComandaConError
	 * returns them, so cancelling an edit gives back the line as it arrived.
	 */
	private ArrayList<TArtMenu> ListaPlatosOriginales;
	/**
	 * Dishes chosen for this menu line, one entry per ListView row; replaced by the intent's list
	 * in onCreate, and by ListaPlatosMenu for a fixed menu that is not being edited. It is sorted
	 * by group order every time it is displayed.
	 */
	private ArrayList<TArtMenu> ListaPlatosSeleccionados = new ArrayList<TArtMenu>();
	private String nombreMenu, menu_, sGrupoActual;
	
	/**
	 * Sum of the quantities of all chosen dishes, truncated to int. It is only refreshed as a side
	 * effect of NumeroPlatosGrupo, so it is stale until that method runs.
	 */
	private int iTotalPlatosAnadidos;
	/**
	 * The dish that context-menu actions, dialog answers and the extras activity result apply to;
	 * set from the tapped row in onCreateContextMenu, or to a clone of the dish being added in
	 * anadirArticuloMenu.
	 */
	private TArtMenu ArtMenuSeleccionado;
	private LineaMenuAdapter articulosMenuAdapter;
	/**
	 * Menu header loaded from the database; supplies isFijo, getNplatos (dishes per menu) and the
	 * menu code used to rebuild the fragments.
	 */
	private TMenu tMenu;
	/**
	 * All dishes of a fixed menu, loaded only when tMenu.isFijo(); otherwise it stays empty.
	 */
	private ArrayList<TArtMenu> ListaPlatosMenu = new ArrayList<TArtMenu>();
	
	/**
	 * Number of menus on this line, set by setCantidadMenus; every group minimum, group maximum
	 * and total limit is multiplied by it.
	 */
	private int iCantidad;
	/**
	 * Layout weights out of 100: the group button column's share of the width, and the
	 * chosen-dishes panel's share against the selection panel. The Original value is the
	 * configured share that a long press restores.
	 */
	private float fAnchoBotoneraGruposPlatos;
	private float fPanelPlatosSeleccionadosOriginal;
	private float fPanelPlatosSeleccionados;
	/**
	 * Line price; dish increments only change it while it is nonzero, and the price returned by
	 * the extras activity replaces it outright.
	 */
	private double dPrecio;
	private int iIva;
	private boolean bEditar;
	/**
	 * Preference: when true, the line is returned as soon as the chosen dishes reach the total
	 * limit.
	 */
	private boolean bCerrarMenuAlCompletarlo;
	/**
	 * Set by onKeyLongPress so the key-up that ends a long press does not also apply the
	 * short-press resize; every key-up clears it.
	 */
	private boolean bFlagLongPress;
	private InputMethodManager imm;
	/**
	 * Quantity text as received or as built by the plus and minus buttons; shown in tv_cantidad,
	 * while iCantidad holds its truncated integer.
	 */
	private String sCantidad;
	private boolean bComandaImpresa;
	/**
	 * Sent back as DATA_DESGLOSE; it becomes true only when the split question dialog answers
	 * RESULT_CANCELED.
	 */
	private boolean bDesglosar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seleccion_platos_menu);
		
		bFlagLongPress = false;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		lv_articulos_seleccionados = (ListView) findViewById(R.id.seleccion_platos_menu_lv_platos_sel);
		tvFocus = (TextView) findViewById(R.id.seleccion_platos_menu_tv_uds);
		llPanelPlatosSeleccionados = (LinearLayout) findViewById(R.id.seleccion_platos_menu_articulos_seleccionados);
		llPanelPlatosSeleccionables = (LinearLayout) findViewById(R.id.seleccion_platos_menu_articulos_posibles);
		layout_botones_grupos = (LinearLayout) findViewById (R.id.seleccion_platos_menu_contenedor_grupos);
		layout_botones_articulos = (LinearLayout) findViewById (R.id.seleccion_platos_menu_contenedor_articulos);
		layout_botonera = (LinearLayout) findViewById (R.id.seleccion_platos_menu_botonera);
		cb_agrupa = (CheckBox) findViewById(R.id.seleccion_platos_menu_cb_agrupa);
		
		float anchoPantalla = OrderLan.mScreenWidthPixels;
		bCerrarMenuAlCompletarlo = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_cerrar_menu_completo), false);
		// Width 0 with weight 1, shared by both buttons, so accept and cancel split the button bar
		// evenly.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f
				);
		String sAceptar = getResources().getString(R.string.aceptar);
		String sCancelar = getResources().getString(R.string.cancelar);
		String key = getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
		float tamano_txt = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
		int bt_height = (int) getResources().getDimension(R.dimen.boton_base_width);
		int color_fondo = getResources().getColor(R.color.verde);
		bt_aceptar = OrderLan.crearBotonIcono(R.drawable.aceptar, sAceptar, (int) (anchoPantalla/2), bt_height, tamano_txt, color_fondo, 1); 
		bt_aceptar.setLayoutParams(params);
		bt_aceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The sound and vibration play on every press, even when the press is refused.
				OrderLan.beepManager.playBeepSoundAndVibrate();
				// A menu with no chosen dishes is never returned; devolverLineaMenu then also
				// checks each group's minimum.
				if (ListaPlatosSeleccionados.size() > 0)
					devolverLineaMenu();
				else
				{
					Toast.makeText(SeleccionarPlatosMenu.this, "No se puede añadir un menú sin platos", Toast.LENGTH_LONG).show();
				}	
			}
		});
		layout_botonera.addView(bt_aceptar);
		
		color_fondo = getResources().getColor(R.color.rojo);
		bt_cancelar = OrderLan.crearBotonIcono(R.drawable.cancelar, sCancelar, (int) (anchoPantalla/2), bt_height, tamano_txt, color_fondo, 1); 
		bt_cancelar.setLayoutParams(params);
		bt_cancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				OrderLan.beepManager.playBeepSoundAndVibrate();
				// Cancel takes the same path as the back key.
				volverAComandaConError();
			}
		});
		layout_botonera.addView(bt_cancelar);
		
		
		//Cargar el menu de los articulos disponibles
		nombreMenu = getIntent().getStringExtra("DATA_CONCEPTO");
		menu_ = getIntent().getStringExtra("DATA_MENU");
		
		// The database is opened read-only around each query and closed straight after; the same
		// pattern is used wherever DSArticulo or DSExtras is queried.
		OrderLan.openDBRead();
		DSArticulo dsArticulo = new DSArticulo();
		tMenu = dsArticulo.loadMenu(menu_);
		
		//Si se trata de un menu fijo, los platos seleccionados son siempre los mismos
		if (tMenu.isFijo())
		{
			// For a fixed menu all of its dishes are loaded here; further down in onCreate they
			// become the whole selection when the line is new.
			ListaPlatosMenu = dsArticulo.articulosFromMenu(menu_, "", true);			
		}
		OrderLan.closeDB();
		
		//Articulos seleccionados en caso de editar un menu
		ListaPlatosSeleccionados = getIntent().getParcelableArrayListExtra("DATA_PLATOS_MENU");
		// A missing DATA_PLATOS_MENU extra means a new line, so the selection starts empty.
		if (ListaPlatosSeleccionados == null)
			ListaPlatosSeleccionados = new ArrayList<TArtMenu>();
		// Cloning each entry keeps ListaPlatosOriginales independent of the later edits made to
		// the objects in ListaPlatosSeleccionados.
		ListaPlatosOriginales = new ArrayList<TArtMenu>(ListaPlatosSeleccionados.size());
		java.util.Iterator<TArtMenu> iterListaSeleccionados = ListaPlatosSeleccionados.iterator();
		while (iterListaSeleccionados.hasNext())
		{
			ListaPlatosOriginales.add(iterListaSeleccionados.next().clone());
		}
		
		//Mostrar datos del menu y referencias a los textviews
		tv_uds = (TextView) findViewById(R.id.seleccion_platos_menu_tv_uds);
		tv_nplatos = (TextView) findViewById(R.id.seleccion_platos_menu_tv_nplatos);
		tv_concepto = (TextView) findViewById(R.id.seleccion_platos_menu_tv_nombre);
		
		tv_grupo = (TextView) findViewById(R.id.seleccion_platos_menu_tv_grupo);
		tv_plato = (TextView) findViewById(R.id.seleccion_platos_menu_tv_plato);
		tv_inc = (TextView) findViewById(R.id.seleccion_platos_menu_tv_inc);
		tv_orden = (TextView) findViewById(R.id.seleccion_platos_menu_tv_ord);
		tv_pos = (TextView) findViewById(R.id.seleccion_platos_menu_tv_pos);
		et_articulos_cant = (EditText) findViewById(R.id.seleccion_platos_menu_et_articulos_cant);
		tv_articulos_uds = (TextView) findViewById(R.id.seleccion_platos_menu_tv_articulos_uds);
		
		key = getResources().getString(R.string.key_tamano_texto_barra_cabecera);
		tamano_txt = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
		tv_plato.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_txt);
		tv_grupo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_txt);
		tv_inc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_txt);
		tv_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_txt);
		tv_pos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_txt);
		tv_articulos_uds.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_txt);
		et_articulos_cant.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_txt);
		// Units per added dish start at 1, and anadirLineaMenu resets them to 1 after each add.
		et_articulos_cant.setText("1");
		
		if (!OrderLan.MOSTRAR_ORDEN)
		{
			tv_orden.setVisibility(View.GONE);
		}
		
		if (!OrderLan.MOSTRAR_POSICION)
		{
			tv_pos.setVisibility(View.GONE);
		}
		
		et_articulos_cant.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Any editor action, such as Done, hides the keyboard; returning false lets the
				// default action handling run as well.
				OrderLan.ocultarTeclado(SeleccionarPlatosMenu.this, v);
				return false;
			}
		});
		
		et_articulos_cant.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Losing focus also hides the keyboard, because focus is moved to tvFocus after
				// adds and group changes.
				if (!hasFocus)
				{
					OrderLan.ocultarTeclado(SeleccionarPlatosMenu.this, v);
				}
			}
		});		
		
		tv_cantidad = (TextView) findViewById(R.id.seleccion_platos_menu_tv_cantidad);
		tv_num_platos = (TextView) findViewById(R.id.seleccion_platos_menu_tv_nplatos);
		et_concepto = (EditText) findViewById(R.id.seleccion_platos_menu_et_nombre);
		key = getResources().getString(R.string.key_tamano_texto_barra_total);
		// The totals bar (units, dish count and name) uses its own text size preference, separate
		// from the header row above.
		float tamano_total = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_TOTALES_DEFECTO));
		tv_uds.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total);
		tv_nplatos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total);
		tv_concepto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total);
		tv_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total);
		tv_num_platos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total);
		et_concepto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_total);
		et_concepto.setText(nombreMenu);
		
		// A price of 0 turns off every increment update below. A missing VAT arrives as -1 and is
		// passed on unchanged.
		dPrecio = getIntent().getDoubleExtra("DATA_PRECIO", 0);
		iIva = getIntent().getIntExtra("DATA_IVA", -1);
		bEditar = getIntent().getBooleanExtra("DATA_EDITAR", false);
		bComandaImpresa = getIntent().getBooleanExtra("DATA_COMANDA_IMPRESA", false);
		
		//Se configura el numero de platos del menu
		setCantidadMenus(getIntent().getStringExtra("DATA_CANTIDAD"));
		
		
		// No upper bound on the number of menus; each press recomputes the total limit and
		// rebuilds both fragments through setCantidadMenus.
		ivMasMenus = (ImageView) findViewById(R.id.seleccion_platos_menu_iv_plus_uds_menu);
		{
			
			ivMasMenus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					try
					{
						iCantidad++;
					}
					catch (Exception ex)
					{
						
					}
					setCantidadMenus(String.valueOf(iCantidad));
				}
			});
		}
		
		ivMenosMenus = (ImageView) findViewById(R.id.seleccion_platos_menu_iv_minus_uds_menu);
			ivMenosMenus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// One fewer menu is allowed only if the current selection still fits the group
					// limits and the total for that count. For example, going from 2 menus to 1
					// with 2 dishes in a group whose maximum is 1 gives 2 > 1, so a warning is
					// shown instead.
					if (comprobarCambioPlatos(iCantidad-1))
					{
						iCantidad--;
						setCantidadMenus(String.valueOf(iCantidad));
					}
					else
					{
						String sTitulo = getResources().getString(R.string.numero_platos);
						String sTexto = getResources().getString(R.string.numero_platos_cambio_superado);
						int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
						mostrarDialogFrg(sTitulo, sTexto, iRequest);
						
					}
				}
			});
		
		ivMasCantidad = (ImageView) findViewById(R.id.seleccion_platos_menu_iv_plus_uds_articulo);
		ivMasCantidad.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
	        	try
	        	{
	        	// Text with a dot is treated as a float ("1.5" becomes "2.5"), otherwise as an int
	        	// ("3" becomes "4"); text that does not parse is left unchanged.
	        	if (et_articulos_cant.getText().toString().contains("."))
	        	{
	        		et_articulos_cant.setText(String.valueOf(Float.valueOf(et_articulos_cant.getText().toString()) + 1));
	        	}
	        	else
	        	{
	        		et_articulos_cant.setText(String.valueOf(Integer.valueOf(et_articulos_cant.getText().toString()) + 1));
	        	}
	        	}
	        	catch (NumberFormatException ex)
	        	{
	        	}
			}
		});
		
		ivMenosCantidad = (ImageView) findViewById(R.id.seleccion_platos_menu_iv_minus_uds_articulo);
		ivMenosCantidad.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
	        	try
	        	{
	        	// Only values above 1 are decremented, so "3" becomes "2" while "1" stays "1"; the
	        	// dot test again chooses float or int formatting.
	        	if (Float.valueOf(et_articulos_cant.getText().toString()) > 1)
	        	{
		        	if (et_articulos_cant.getText().toString().contains("."))
		        	{
		        		et_articulos_cant.setText(String.valueOf(Float.valueOf(et_articulos_cant.getText().toString()) - 1));
		        	}
		        	else
		        	{
		        		et_articulos_cant.setText(String.valueOf(Integer.valueOf(et_articulos_cant.getText().toString()) - 1));
		        	}
	        	}
	        	}
	        	catch (NumberFormatException ex)
	        	{
	        	}
	        	
			}
		});		
		
		//	Recuperar configuracion del ancho del panel de botoneras
		CharSequence mSummaries[]= getResources().getStringArray(R.array.tamano_botgrupos_values);
		key = getResources().getString(R.string.key_tamano_botonera_grupos);
		float value = OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_BOTONERA_GRUPOS_DEFECTO);
		// OrderLan.getValueSlider maps the stored slider value through the resource value array
		// into the weight that the layouts below pair with 100 minus it.
		fAnchoBotoneraGruposPlatos = OrderLan.getValueSlider(value, mSummaries);
		
		//	Recuperar configuracion del alto del panel de comanda
		CharSequence mSummaries2[]= getResources().getStringArray(R.array.tamano_panel_comanda_values);
		key = getResources().getString(R.string.key_tamano_panel_comanda);
		float value2 = OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_PANEL_COMANDA_DEFECTO);
		fPanelPlatosSeleccionadosOriginal = OrderLan.getValueSlider(value2, mSummaries2);
		// The working share starts equal to the configured one; the volume keys only change the
		// working copy.
		fPanelPlatosSeleccionados = fPanelPlatosSeleccionadosOriginal;

		lv_articulos_seleccionados.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				// A plain tap on a chosen dish opens the same context menu as a long press.
				lv_articulos_seleccionados.showContextMenuForChild(arg1);
			}
		});		
		

		//Ocultar el teclado al pulsar Enter en el concepto
		et_concepto.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Enter on key down hides the keyboard and is consumed, so no line break reaches
				// the name field.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
			    {
					OrderLan.ocultarTeclado(SeleccionarPlatosMenu.this, et_concepto);
					return true;
			    }
				return false;
			}
		});
		
		//En caso de edicion de un menu, deshabilitar la edicion de la cantidad
		if (bEditar)
		{
			// When editing, the per-dish units field is disabled, so each add uses the units
			// already in it.
			et_articulos_cant.setEnabled(false);
		}
		
		// Registering the list makes long presses and showContextMenuForChild build the menu in
		// onCreateContextMenu.
		this.registerForContextMenu(lv_articulos_seleccionados);
		
		//Mostrar los botones de los grupos
		dibujarPantallaMenus();
		// The panel weights are applied first, then both fragments are built again;
		// setCantidadMenus has already built them once.
		mostrarGruposMenus(menu_);
		
		sGrupoActual = "";
		// Start on the first group with no chosen dish. With an empty selection this is the menu's
		// first group, and it is "" when every group has a dish or the lookup fails.
		if (ListaPlatosSeleccionados != null)
		{
			//pedir el primer grupo sin platos en caso de edicion
			sGrupoActual = primerGrupoSinPlatos();
		}
		mostrarArticulosMenu(menu_, sGrupoActual);
		mostrarArticulosSeleccionados();
		
		//Quitar el foco de los campos de texto al abrir
		tvFocus.requestFocus();
		
		// A fixed menu that is not being edited needs no choice. Its dishes become the whole
		// selection (the same list object as ListaPlatosMenu), and the line is returned at once;
		// with more than one menu, the split question is asked first and its answer returns the
		// line from onFinishFragmentDialog.
		if (tMenu.isFijo() && !bEditar)
		{
			ListaPlatosSeleccionados = ListaPlatosMenu;
			mostrarArticulosSeleccionados();
			if (iCantidad > 1)
			{
				bDesglosar = false;
				pedirMenuDesglosado();
			}
			else
			{
				devolverLineaMenu();
			}
			
		}
		
		OrderLan.resetBloqueoUsuario(this);
	}

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		// Every touch or key interaction, and every resume, calls OrderLan.resetBloqueoUsuario, as
		// onCreate does at its end.
		OrderLan.resetBloqueoUsuario(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		OrderLan.resetBloqueoUsuario(this);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back never leaves without a result: it either cancels a new line or returns the original
		// of an edited one.
		volverAComandaConError();
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
		{
			// Tracking the volume keys on key down is what lets onKeyLongPress fire for them;
			// returning true stops the system from changing the volume.
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event)
    {    	
    	//Capturar las pulsaciones de los volume key (liberar)
    	float alto_panel_comanda_actual = ((LinearLayout.LayoutParams)llPanelPlatosSeleccionados.getLayoutParams()).weight;
    	// Short press: volume down grows the chosen-dishes panel by 10 weight units and volume up
    	// shrinks it by 10, while the current laid-out weight decides when to clamp. For example,
    	// at 40, down gives 50 and the selection panel gets 100-50=50; at 96, down sets 100 and
    	// the selection panel gets 0.
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && !bFlagLongPress)
    	{
	    	if (alto_panel_comanda_actual  < 95)
	    	{
	    		fPanelPlatosSeleccionados = fPanelPlatosSeleccionados + 10;
	    	}
	    	else
	    	{
	    		fPanelPlatosSeleccionados = 100;
	    	}
	    	
	    	LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.MATCH_PARENT, //ancho fragmento
	    			0, //altura fragmento
	    			fPanelPlatosSeleccionados //peso fragmento 
	    			);
	    	llPanelPlatosSeleccionados.setLayoutParams(paramsPanelComanda);

	    	LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.MATCH_PARENT, //ancho fragmento
	    			0, //altura fragmento
	    			100-fPanelPlatosSeleccionados //peso fragmento 
	    			);
	    	llPanelPlatosSeleccionables.setLayoutParams(paramsPanelInferior);
    	}
    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && !bFlagLongPress)
    	{
    		// At a current weight of 5 or less, up sets 0, which hides the chosen-dishes panel.
    		if (alto_panel_comanda_actual > 5)
    		{
    			fPanelPlatosSeleccionados = fPanelPlatosSeleccionados - 10; 
    		}
    		else
    		{
    			fPanelPlatosSeleccionados = 0;
    		}
    		LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.MATCH_PARENT, //ancho fragmento
	    			0, //altura fragmento
	    			fPanelPlatosSeleccionados //peso fragmento 
	    			);
	    	llPanelPlatosSeleccionados.setLayoutParams(paramsPanelComanda);

	    	LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.MATCH_PARENT, //ancho fragmento
	    			0, //altura fragmento
	    			100- fPanelPlatosSeleccionados//peso fragmento 
	    			);
	    	llPanelPlatosSeleccionables.setLayoutParams(paramsPanelInferior);
    	}
    	else if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		onBackPressed();
    	}
    	// Cleared so the next short press is handled normally.
    	bFlagLongPress = false;
    	return true;
    }
	
	@Override
	public boolean onKeyLongPress (int keyCode, KeyEvent event)
	{
		// Long presses resize only in portrait. In landscape they are consumed with no effect and
		// bFlagLongPress stays false, so the key-up that follows still applies a short-press step.
		if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
		{
			//Capturar las pulsaciones de los volume key (pulsado largo para opciones especiales)
			float alto_panel_platos_actual = ((LinearLayout.LayoutParams)llPanelPlatosSeleccionados.getLayoutParams()).weight;
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				bFlagLongPress = true;
	    		if (alto_panel_platos_actual == 0)
	    		{
	    			fPanelPlatosSeleccionados = fPanelPlatosSeleccionadosOriginal;
	    		}
	    		else if (alto_panel_platos_actual == 100)
	    		{
	    			fPanelPlatosSeleccionados = 0;
	    		}
	    		else
	    		{
	    			// Full screen is switched on only when the current weight was strictly between
	    			// 0 and 100.
	    			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    			                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    			fPanelPlatosSeleccionados = 100;
	    		}
	    		// Overrides the value chosen just above, so a volume-down long press always ends
	    		// with the chosen-dishes panel at weight 100 and the selection panel at 0.
	    		fPanelPlatosSeleccionados = 100;
		    	
		    	LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams(
		    			LinearLayout.LayoutParams.MATCH_PARENT, //ancho fragmento
		    			0, //altura fragmento
		    			fPanelPlatosSeleccionados //peso fragmento 
		    			);
		    	llPanelPlatosSeleccionados.setLayoutParams(paramsPanelComanda);
	
		    	LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams(
		    			LinearLayout.LayoutParams.MATCH_PARENT, //ancho fragmento
		    			0, //altura fragmento
		    			100-fPanelPlatosSeleccionados //peso fragmento 
		    			);
		    	llPanelPlatosSeleccionables.setLayoutParams(paramsPanelInferior);
	    	}
	    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	    	{
	    		// Volume-up long press leaves full screen and cycles: a weight of 100 returns to
	    		// the configured share, 0 becomes 100, and any other weight becomes 0.
	    		fPanelPlatosSeleccionados = 0;
	    		
				bFlagLongPress = true;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    		if (alto_panel_platos_actual == 100)
	    		{
	    			fPanelPlatosSeleccionados = fPanelPlatosSeleccionadosOriginal;
	    		}
	    		else if (alto_panel_platos_actual == 0)
	    		{
	    			fPanelPlatosSeleccionados = 100;
	    		}
	    		else
	    		{
	    			fPanelPlatosSeleccionados = 0;
	    		}
	    		LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams(
		    			LinearLayout.LayoutParams.MATCH_PARENT, //ancho fragmento
		    			0, //altura fragmento
		    			fPanelPlatosSeleccionados //peso fragmento 
		    			);
		    	llPanelPlatosSeleccionados.setLayoutParams(paramsPanelComanda);
	
		    	LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams(
		    			LinearLayout.LayoutParams.MATCH_PARENT, //ancho fragmento
		    			0, //altura fragmento
		    			100- fPanelPlatosSeleccionados//peso fragmento 
		    			);
		    	llPanelPlatosSeleccionables.setLayoutParams(paramsPanelInferior);
	    	}
		}
		
		return true;
	}
	
	/**
	 * Returns the line only when every group with a minimum has at least minplatos × iCantidad
	 * dishes; otherwise a warning is shown and the screen stays open. The extras sent back mirror
	 * the ones received, plus DATA_DESGLOSE and the current selection.
	 */
	public void devolverLineaMenu()
	{
		if (comprobarMinimoPlatosTodos())
		{
			String sCantidad = tv_cantidad.getText().toString();
			try
			{
				Double.valueOf(sCantidad);
			}
			catch (Exception ex)
			{
				// Quantity text that is not a number is sent back as "1".
				sCantidad = "1";
			}
			
			try
			{
				Intent volverAComanda = new Intent();
				volverAComanda.putExtra("DATA_CANTIDAD", sCantidad);
				volverAComanda.putExtra("DATA_ARTICULO", menu_);
				volverAComanda.putExtra("DATA_CONCEPTO", et_concepto.getText().toString());
				volverAComanda.putExtra("DATA_PRECIO", dPrecio);
				volverAComanda.putExtra("DATA_IVA", iIva);
				volverAComanda.putExtra("DATA_COMANDA_IMPRESA", bComandaImpresa);
				
				volverAComanda.putExtra("DATA_DESGLOSE", bDesglosar);
				
				volverAComanda.putParcelableArrayListExtra("DATA_PLATOS_MENU", ListaPlatosSeleccionados);
				setResult(RESULT_OK, volverAComanda);
				
			}
			catch (Exception ex)
			{
				Log.e("OrderLan", "Error en SeleccionPlatosMenu::devolverLineaMenu", ex);
			}
			// finish() runs even when building the result throws; in that case setResult has not
			// been reached.
			finish();
		}
		else
		{
			String sTitulo = getResources().getString(R.string.numero_platos);
			String sTexto = getResources().getString(R.string.numero_platos_grupo_inferior);
			int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
			mostrarDialogFrg(sTitulo, sTexto, iRequest);
		}
	}
	
	public void volverAComandaConError()
	{
		try
		{
			// When editing, the caller gets RESULT_OK with the quantity, name and price it sent in
			// and the cloned ListaPlatosOriginales, so every change made here is dropped. A new
			// line gets RESULT_CANCELED with an empty intent.
			if (bEditar)
			{
				Intent volverAComanda = new Intent();
				volverAComanda.putExtra("DATA_CANTIDAD", getIntent().getStringExtra("DATA_CANTIDAD"));
				volverAComanda.putExtra("DATA_ARTICULO", menu_);
				volverAComanda.putExtra("DATA_CONCEPTO", nombreMenu);
				volverAComanda.putExtra("DATA_PRECIO", getIntent().getDoubleExtra("DATA_PRECIO", 0));
				volverAComanda.putExtra("DATA_IVA", iIva);
				volverAComanda.putExtra("DATA_COMANDA_IMPRESA", bComandaImpresa);
				volverAComanda.putParcelableArrayListExtra("DATA_PLATOS_MENU", ListaPlatosOriginales);
				setResult(RESULT_OK, volverAComanda);
			}
			else
			{
				Intent volverAComanda = new Intent();
				setResult(RESULT_CANCELED, volverAComanda);
			}
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en SeleccionPlatosMenu::volverAComandaConError", ex);
		}
		finish();		
	}
	
	
	/**
	 * The context menu built last; kept so a choice made in the icon dialog can be turned back
	 * into a MenuItem in onFinishFragmentDialog.
	 */
	public ContextMenu mContextMenu;
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// Builds the dish menu for the tapped row: a custom header, the plato_menu_menu items
		// resized and centred to the order-line text size, and item visibility set per dish.
		super.onCreateContextMenu(menu, v, menuInfo);
		mContextMenu = menu;
		
		try
		{
			String key = getResources().getString(R.string.key_tamano_texto_linea_comanda);
			float tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
			
			//Layout personalizado para insertar el titulo como primer elemento del ContextMenu
			final View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);
			TextView titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo);
			titulo.setText(R.string.menu_plato_menu);
			titulo.setTextSize(tamano);
			
			//Asignar el layout personalizado al menu
			menu.setHeaderView(headerView);

			MenuInflater inflater = getMenuInflater();
			//Se inflan las opciones del plato de menu
			inflater.inflate(R.menu.plato_menu_menu, menu);
			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			//El articulo menu seleccionado se asigna a un campo de la clase
			ArtMenuSeleccionado = articulosMenuAdapter.getItem(info.position);


			//Cargar los posibles extras del articulo
			OrderLan.openDBRead();
			DSExtras dsExtras = new DSExtras();
			// Extras are reloaded from the database on every open, so the edit-extras item is
			// shown only for articles that have possible extras.
			ArtMenuSeleccionado.setExtrasPosibles(dsExtras.loadExtrasDeArticulo(ArtMenuSeleccionado.getArticulo_()));
			OrderLan.closeDB();
			
        	//Cambiar el tamaño de letra del menu
        	
        	for (int i=0; i<menu.size(); i++)
        	{
        		MenuItem item = menu.getItem(i);
                SpannableString s = new SpannableString(item.getTitle());
                // The boolean true makes the absolute size dip, like the setTextSize calls
                // elsewhere in this screen.
                s.setSpan(new AbsoluteSizeSpan((int) tamano, true),
                		0,
                		s.length(),
                		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(s);
                
                //Quitar del menu las opciones que no interesan
                if (item.getItemId() == R.id.plato_menu_menu_cambiar_orden)
                {
                    // Changing the order is offered only while the dish's order has not been sent.
                    if (!ArtMenuSeleccionado.isOrden_enviado())
                    {
                    	item.setVisible(true);
                    }
                    else
                    {
                    	item.setVisible(false);
                    }
                }
                else if (item.getItemId() == R.id.plato_menu_menu_editar_extras)
        		{
                    if (ArtMenuSeleccionado.getExtrasPosibles().size() > 0)
                    {
                    	item.setVisible(true);
                    }
                    else
                    {
                    	item.setVisible(false);
                    }
        		}
                else if (item.getItemId() == R.id.plato_menu_menu_anular)
                {
                	// The cancel (anular) item is always hidden in this menu.
                	item.setVisible(false);
                }
                
        	}
        	
		    // With icon menus on, the items are handed to ContextMenuDialog and the native menu is
		    // emptied, so only the dialog offers the options; the chosen item comes back under
		    // REQUEST_CODE_CONTEXT_MENU.
		    if (OrderLan.bMostrarMenusIconos)
		    {
	        	int iRequest = OrderLan.REQUEST_CODE_CONTEXT_MENU;
	            ContextMenuDialog dialogFragment = ContextMenuDialog.newInstance(iRequest);
	            dialogFragment.setTituloTxt(getResources().getString(R.string.menu_plato_menu));
	            dialogFragment.setCancelable(true);
	            dialogFragment.setOptionsMenu (menu);
	            dialogFragment.show(getSupportFragmentManager(), "Dialog");
		    	
		    	menu.clear();
		    	menu.clearHeader();
		    }
        	
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error seleccionar platos menu ::onCreateContextMenu", ex);
		}
	}
	
	@Override 
	public boolean onMenuItemSelected(int featuredId, MenuItem item) {
		
		try
		{
			
			// Sends a dish menu choice, whether from the native context menu or replayed from the
			// icon dialog, to the action for ArtMenuSeleccionado. It always returns true, so the
			// choice counts as handled, and exceptions are only logged.
			if (item.getItemId() == R.id.plato_menu_menu_eliminar)
			{
				quitarArticuloMenu(ArtMenuSeleccionado);
			}
			else if (item.getItemId() == R.id.plato_menu_menu_comentario)
			{
					anadirComentario();
					
			}
			else if (item.getItemId() == R.id.plato_menu_menu_concepto)
			{
				pedirConcepto();
			}
			else if (item.getItemId() == R.id.plato_menu_menu_cambiar_orden)
			{
				pedirNuevoOrden();
			}
			else if (item.getItemId() == R.id.plato_menu_menu_editar_extras)
			{
				// Editing extras passes the dish's quantity truncated to int with editar set, so
				// pedirExtrasArtMenu also removes the old line.
				pedirExtrasArtMenu(ArtMenuSeleccionado, (int)ArtMenuSeleccionado.getCantidad(), true);
			}
			else if (item.getItemId() == R.id.plato_menu_menu_anular)
			{
				anularArticuloMenu(ArtMenuSeleccionado);
			}
			else if (item.getItemId() == R.id.plato_menu_menu_posicion_comensal)
			{
				pedirPosicionComensal();
			}
			else if (item.getItemId() == R.id.plato_menu_menu_ficha_articulo)
			{
				mostrarFichaArticulo (ArtMenuSeleccionado);
			}
			else
			{
				item.getItemId();
				int plato_menu_menu_cancelar = R.id.plato_menu_menu_cancelar;
			}
			
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error seleccionar platos menu ::onContextItemSelected", ex);
		}

		return true;
	}
	
	public void dibujarPantallaMenus()
	{
		try
		{
			// In portrait the chosen-dishes and selection panels are stacked (height 0 plus
			// weight); in landscape they sit side by side (width 0 plus weight). In both, the
			// group and article button columns share the width. Each pair of weights adds up to
			// 100, so a group column weight of 30 leaves 70 for articles. Any other orientation
			// value leaves the layout untouched.
			if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
			{ 

				//	Establecer el peso del fragment del panel de platos seleccionados
				LinearLayout.LayoutParams paramsPanelPlatosSeleccionados = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, //ancho fragmento
		    			0, //altura fragmento
		    			fPanelPlatosSeleccionados //peso fragmento 
		    			);
				llPanelPlatosSeleccionados.setLayoutParams(paramsPanelPlatosSeleccionados);

				//	Establecer el peso del fragment de selección de platos
				LinearLayout.LayoutParams paramsPanelPlatosSeleccionables = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, //ancho fragmento
		    			0, //altura fragmento
		    			100-fPanelPlatosSeleccionados //peso fragmento 
		    			);
				llPanelPlatosSeleccionables.setLayoutParams(paramsPanelPlatosSeleccionables);
	
				//Establecer el peso del fragment de los grupos
				LinearLayout.LayoutParams paramsGrupos = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT,
						fAnchoBotoneraGruposPlatos
						);
				layout_botones_grupos.setLayoutParams(paramsGrupos);
	
				//Establecer el peso del fragment de los articulos
				LinearLayout.LayoutParams paramsArticulos = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT,
						100-fAnchoBotoneraGruposPlatos
						);
				layout_botones_articulos.setLayoutParams(paramsArticulos);
			}
			else
			if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE)
			{ 

				//	Establecer el peso del fragment del panel de platos seleccionados
				LinearLayout.LayoutParams paramsPanelPlatosSeleccionados = new LinearLayout.LayoutParams(
						0, //ancho fragmento
		    			LinearLayout.LayoutParams.MATCH_PARENT, //altura fragmento
		    			fPanelPlatosSeleccionados //peso fragmento 
		    			);
				llPanelPlatosSeleccionados.setLayoutParams(paramsPanelPlatosSeleccionados);

				//	Establecer el peso del fragment de selección de platos
				LinearLayout.LayoutParams paramsPanelPlatosSeleccionables = new LinearLayout.LayoutParams(
						0, //ancho fragmento
		    			LinearLayout.LayoutParams.MATCH_PARENT, //altura fragmento
		    			100-fPanelPlatosSeleccionados //peso fragmento 
		    			);
				llPanelPlatosSeleccionables.setLayoutParams(paramsPanelPlatosSeleccionables);
	
				//Establecer el peso del fragment de los grupos
				LinearLayout.LayoutParams paramsGrupos = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT,
						fAnchoBotoneraGruposPlatos
						);
				layout_botones_grupos.setLayoutParams(paramsGrupos);
	
				//Establecer el peso del fragment de los articulos
				LinearLayout.LayoutParams paramsArticulos = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT,
						100-fAnchoBotoneraGruposPlatos
						);
				layout_botones_articulos.setLayoutParams(paramsArticulos);
				
			}
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en SeleccionarPlatosMenus::dibujarPantallaMenus", ex);
		}

	}
	
	//Mostrar los botones para acceder a los grupos del menu
	public void mostrarGruposMenus(String menu_)
	{
		try
		{
			// Each call replaces the group buttons fragment with a new MenusGruposFrg built from
			// the menu code, the layout weights and iCantidad; setCantidadMenus calls it again
			// after changing iCantidad, so the new fragment gets the new count.
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
	
			Bundle args = new Bundle();
			args.putString(getResources().getString(R.string.key_menu),  menu_);
			args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", fAnchoBotoneraGruposPlatos);
			args.putFloat("KEY_TAMANO_PANEL_EXTRAS", fPanelPlatosSeleccionados);
			args.putInt("DATA_CANTIDAD", iCantidad);
			
			MenusGruposFrg botoneraGrupos = new MenusGruposFrg();
			botoneraGrupos.setArguments(args);
			
			ft.replace(R.id.seleccion_platos_menu_contenedor_grupos, botoneraGrupos, "Botonera Grupos Menu");
			
			ft.commit();
	
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en SeleccionarPlatosMenu::mostrarGruposMenus", ex);
		}

	}
	
	//Mostrar los botones para acceder a los platos del grupo seleccionado
	public void mostrarArticulosMenu(String menu_, String grupo_)
	{
		try
		{
			// The group is recorded before the fragment is replaced; setCantidadMenus reuses
			// sGrupoActual when it rebuilds the article buttons, and anadirLineaMenu calls this
			// method to move on to the next group once one is full.
			sGrupoActual = grupo_;
			tvFocus.requestFocus();		//Para evitar el muestreo del teclado al refrescar la botonera de articulos
			Bundle args = new Bundle();
			String key = getResources().getString(R.string.key_menu);
			args.putString(key,  menu_);
			key = getResources().getString(R.string.key_menu_grupo);
			args.putString(key,  grupo_);
			
			int iAnchoPantalla = OrderLan.mScreenWidthPixels;
			// For example, a group column weight of 30 on a 1080 px wide screen gives (70/100) ×
			// 1080 = 756 px.
			int i =  (int) (((100-fAnchoBotoneraGruposPlatos)/100)*iAnchoPantalla); //Obtener el ancho en pixels del panel de los articulos
			
			args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", fAnchoBotoneraGruposPlatos);
			args.putFloat("KEY_TAMANO_PANEL_EXTRAS", fPanelPlatosSeleccionados);
			args.putInt("DATA_CANTIDAD", iCantidad);
			
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			
			MenusArticulosFrg botoneraArticulos = new MenusArticulosFrg();
			botoneraArticulos.setArguments(args);
	
			
			ft.replace(R.id.seleccion_platos_menu_contenedor_articulos, botoneraArticulos, "Botonera Artículos Menu");
			ft.commit();
			
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en SeleccionarPlatosMenu::mostrarArticulosMenu", ex);
		}

	}
	
	
	//Ordenar la ArrayList con un comparator que lo hace por ordgrupo
	public Comparator<TArtMenu> mapComparator = new Comparator<TArtMenu>()
	{
		@Override
		public int compare(TArtMenu m1, TArtMenu m2)
		{
			// Ascending by ordgrupo, so dishes appear grouped in the menu's group order.
			return m1.getOrdgrupo() - m2.getOrdgrupo();
		}
	};
	
	
	//Mostrar los platos seleccionados en el ListView
	public void mostrarArticulosSeleccionados()
	{
		// Collections.sort is stable, so dishes of the same group keep the order in which they
		// were added.
		Collections.sort(ListaPlatosSeleccionados, mapComparator);
		// A new adapter is built on every call instead of notifying the old one, so
		// articulosMenuAdapter always wraps the current ListaPlatosSeleccionados object, even
		// after the field is replaced.
		articulosMenuAdapter = new LineaMenuAdapter(this, ListaPlatosSeleccionados);
		lv_articulos_seleccionados.setAdapter(articulosMenuAdapter);
		lv_articulos_seleccionados.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Scrolls to the last row; with an empty list the position passed is -1.
		lv_articulos_seleccionados.setSelection(articulosMenuAdapter.getCount()-1);
	}
	
	//Añadir articulo a la lista de platos del menu
	public void anadirArticuloMenu (TArtMenu ArtMenu)
	{
		try
		{
			tvFocus.requestFocus();
			
			int max_total_platos = 0;
			int max_grupo_platos = 0;
			// Units come from et_articulos_cant as an integer; text such as "1.5" does not parse,
			// and the default of 1 is used.
			int iNumPlatosAnadir = 1;
			try
			{
				iNumPlatosAnadir = Integer.valueOf(et_articulos_cant.getText().toString());
			}
			catch (Exception ex)
			{
				
			}
			
			// If tv_num_platos does not parse, both limits stay 0 and the group check below
			// refuses every add.
			try
			{
				max_total_platos = Integer.valueOf(tv_num_platos.getText().toString());
				max_grupo_platos = ArtMenu.getMax_platos_grupo() * iCantidad;
			}
			catch (Exception ex)
			{
				
			}
			
			// Besides counting the group, this call refreshes iTotalPlatosAnadidos, which the
			// total check below relies on. For example, a group maximum of 1 with iCantidad 2
			// gives max_grupo_platos 2; with 1 dish already in the group, adding 2 units gives 3 >
			// 2 and the warning is shown.
			int iNumPlatosGrupo = NumeroPlatosGrupo(ArtMenu.getDescripcion_grupo_menu());
			if (iNumPlatosGrupo + iNumPlatosAnadir > max_grupo_platos)
			{
				String sTitulo = getResources().getString(R.string.numero_platos_grupo);
				String sTexto = getResources().getString(R.string.numero_platos_grupo_superado);
				int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO; 
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
			}
			else
			{
				//Comprobar si se llega al cupo de platos totales
				if (iTotalPlatosAnadidos + iNumPlatosAnadir > max_total_platos)
				{
					String sTitulo = getResources().getString(R.string.numero_platos);
					String sTexto = getResources().getString(R.string.numero_platos_superado);
					int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO; 
					mostrarDialogFrg(sTitulo, sTexto, iRequest);
				}
				else
				{
					// The clone becomes ArtMenuSeleccionado and is what ends up in the list,
					// directly or after the extras activity answers; the passed-in object is only
					// used to look up and send extras.
					ArtMenuSeleccionado = ArtMenu.clone();
					pedirExtrasArtMenu(ArtMenu, iNumPlatosAnadir, false);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error SeleccionaPlatosMenu::anadirArticuloMenu", ex);
		}
	}

	private void pedirExtrasArtMenu(TArtMenu ArtMenu, int iCantidad, boolean editar)
	{
		try
		{
			//Cargar los posibles extras del articulo
			OrderLan.openDBRead();
			DSExtras dsExtras = new DSExtras();
			// Extras are loaded into ArtMenu, while the direct-add branch below works on
			// ArtMenuSeleccionado; when editing, both are the same object.
			ArtMenu.setExtrasPosibles(dsExtras.loadExtrasDeArticulo(ArtMenu.getArticulo_()));
			OrderLan.closeDB();
			
			// SeleccionExtras opens only when the article has possible extras and isExtras_auto()
			// or hayMinimoExtras() is true, or when editing; otherwise the dish is added at once
			// with the requested units.
			if (ArtMenu.getExtrasPosibles().size() > 0 && 
					(ArtMenu.isExtras_auto() || ArtMenu.hayMinimoExtras() || editar))
			{
				pedirExtras(ArtMenu, iIva, iCantidad, OrderLan.REQUEST_CODE_SELECCION_EXTRAS_LINEA_MENU, editar, ArtMenu.getOrden_comanda());
			}
			else
			{
				ArtMenuSeleccionado.setCantidad(iCantidad);
				anadirLineaMenu(ArtMenuSeleccionado, editar);
			}
			if (editar)
			{
				// When editing, the existing entry is removed (its increment taken off dPrecio)
				// right after being re-added or sent to SeleccionExtras, so it ends up replaced by
				// the new lines.
				quitarArticuloMenu(ArtMenuSeleccionado);
			}
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en SeleccionarPlatosMenu::pedirExtrasArtMenu", ex);
		}
	}
	
	private void anadirLineaMenu(TArtMenu ArtMenu, boolean bEditar)
	{
		// Adds a dish with no separate unedited remainder.
		anadirLineaMenu(ArtMenu, null, bEditar);
	}
	
	private void anadirLineaMenu(TArtMenu ArtMenu, TArtMenu ArtMenuEditado, boolean bEditar)
	{
		int max_total_platos = 0;
		int max_grupo_platos = 0;
		
		try
		{
			//	obtener el maximo de platos del grupo y totales
			max_total_platos = Integer.valueOf(tv_num_platos.getText().toString());
			max_grupo_platos = ArtMenu.getMax_platos_grupo() * iCantidad;
		}
		catch (Exception ex)
		{
			
		}
		try
		{
			//Comprobar cuantos platos van en el grupo
			int iNumPlatosGrupo = NumeroPlatosGrupo(ArtMenu.getDescripcion_grupo_menu());
			// The group count is taken before anything is added, so iNumPlatosGrupo +
			// iNumPlatosAnadir is the group count after adding. For example, 1 already in the
			// group plus 1 added equals a maximum of 2, and the next group is shown.
			int iNumPlatosAnadir = (int) ArtMenu.getCantidad();
			
			//Si hay un plato no editado, anadirlo tambien a la lista
			if (ArtMenuEditado != null)
			{
				iNumPlatosAnadir = iNumPlatosAnadir + (int) ArtMenuEditado.getCantidad();
				ListaPlatosSeleccionados.add(ArtMenuEditado.clone());
				
				//Actualizar el precio con el incremento del plato
				if (dPrecio != 0 && ArtMenuEditado.getIncprecio() != 0)
				{
					// The remainder's increment is added once, whatever its quantity.
					dPrecio = dPrecio + ArtMenuEditado.getIncprecio();
				}
			}
			
			boolean bYaAgrupado = false;
			
			//Si está marcado el check de "agrupar", agrupar el articulo con una línea del mismo articulo sin extras, sin imprimir y sin comentario
			if (cb_agrupa.isChecked())
			{
				// For example, an existing plain line of 2 of the same article plus 1 more becomes
				// a single line of 3; if no line qualifies, the dish is added as one new line with
				// its full quantity.
				java.util.Iterator<TArtMenu> iterPlatos = ListaPlatosSeleccionados.iterator();
				while (iterPlatos.hasNext() && !bYaAgrupado)
				{		
					TArtMenu UltimoPlato = iterPlatos.next();
					
					if (UltimoPlato.getExtrasSeleccionados().size() == 0 && !UltimoPlato.isImpreso_comanda()
							&& UltimoPlato.getComentario().isBlank()
							&& UltimoPlato.getArticulo_().equals(ArtMenu.getArticulo_()))
					{
						UltimoPlato.setCantidad(UltimoPlato.getCantidad() + ArtMenu.getCantidad());
						bYaAgrupado = true;
					}
				}
				if (!bYaAgrupado)
				{
					ListaPlatosSeleccionados.add(ArtMenu.clone());
				}
			}
			//Si no está marcado el check, añadir el articulo como nueva linea con cantidad = 1	
			else
			{
				//En caso de añadir una cantidad superior a 1 (y no agrupando), convertirlo en lineas con cantidad = 1
				for (int i=0; i<ArtMenu.getCantidad(); i++)
				{
					// For example, a quantity of 3 gives three lines of quantity 1.
					TArtMenu nuevoArtMenu = ArtMenu.clone();
					nuevoArtMenu.setCantidad(1.0);
					ListaPlatosSeleccionados.add(nuevoArtMenu);
				}
			}
			
			//Actualizar el precio con el incremento del plato
			if (dPrecio != 0 && ArtMenu.getIncprecio() != 0)
			{
				// The dish's increment is added once per call, whatever its quantity.
				dPrecio = dPrecio + ArtMenu.getIncprecio();
			}
			et_articulos_cant.setText("1");
			mostrarArticulosSeleccionados();
			
			// Compares the number of list entries, not the summed quantities, with the total
			// limit.
			if (ListaPlatosSeleccionados.size() == max_total_platos)
			{	//Se ha alcanzado el máximo de artículos
				if (bCerrarMenuAlCompletarlo)
				{
					devolverLineaMenu();
				}
			}
			else if (iNumPlatosGrupo + iNumPlatosAnadir == max_grupo_platos)
			{	//Se ha alcanzado el máximo de artículos de este grupo
				// The next group in database order; null when ArtMenu's group is the last one or
				// is not found.
				String sSiguienteGrupo = SiguienteGrupo(ArtMenu.getMenu_(), ArtMenu.getDescripcion_grupo_menu());
				if (sSiguienteGrupo != null)
				{
					mostrarArticulosMenu(menu_, sSiguienteGrupo);
				}
				else
				{
					// With no group left, the line is closed only if the preference is set and the
					// entry count also equals the total.
					if (bCerrarMenuAlCompletarlo && ListaPlatosSeleccionados.size() == max_total_platos)
					{
						devolverLineaMenu();
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error añadiendo línea a menu ::anadirLineaMenu", ex);
		}
	}
	
	//Pedir una posible eleccion de extras (para los platos que los tienen definidos)
	private void pedirExtras(TArtMenu ArtMenu, int iIva, double dCantidad, int RequestCode, boolean bEditar, int iOrden)
	{
		try
		{
			// Starts SeleccionExtras with the dish's current extras, quantity, order, price and
			// breakdown fields; its answer, under RequestCode, is handled in onActivityResult.
			Intent pedirExtras = new Intent(this, SeleccionExtras.class);
			pedirExtras.putExtra("DATA_PRECIO", dPrecio);
			pedirExtras.putParcelableArrayListExtra("DATA_EXTRAS", ArtMenu.getExtrasSeleccionados());
			pedirExtras.putExtra("DATA_CANTIDAD", dCantidad);
			pedirExtras.putExtra("DATA_ARTICULO", ArtMenu.getArticulo_());
			pedirExtras.putExtra("DATA_CONCEPTO", ArtMenu.getNombre());
			pedirExtras.putExtra("DATA_IVA", iIva);
			pedirExtras.putExtra("DATA_EDITAR", bEditar);
			pedirExtras.putExtra("DATA_ORDEN", iOrden);	
			pedirExtras.putExtra("DATA_DESCRIPCION", ArtMenu.getsDescripcionDesglose());
			pedirExtras.putExtra("DATA_VALOR", ArtMenu.getsValor());
			pedirExtras.putExtra("DATA_DESGLOSE", ArtMenu.getiDesglose_());
			startActivityForResult(pedirExtras, RequestCode);
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en SeleccionarPlatosMenu::pedirExtras", ex);
		}
	}

	private int NumeroPlatosGrupo (String descripcion_grupo_menu)
	{
		// Returns the summed quantity of chosen dishes in the named group and, as a side effect,
		// recomputes iTotalPlatosAnadidos over all groups. Each addition truncates to int, so two
		// lines of 0.5 add up to 0, not 1.
		int iPlatos = 0;				 
		iTotalPlatosAnadidos = 0;
		
		java.util.Iterator<TArtMenu> iterArticulos = ListaPlatosSeleccionados.iterator();
		while (iterArticulos.hasNext())
		{
			TArtMenu ArtMenu = iterArticulos.next();
			if (ArtMenu.getDescripcion_grupo_menu().equals(descripcion_grupo_menu))
			{
				iPlatos = (int) (iPlatos + ArtMenu.getCantidad());
			}
			iTotalPlatosAnadidos = (int) (iTotalPlatosAnadidos + ArtMenu.getCantidad());
		}
		return iPlatos;
	}
	
	private String SiguienteGrupo(String menu_, String grupo_)
	{
		// Walks the menu's groups in the order gruposFromMenu returns them and returns the one
		// after grupo_; null when grupo_ is last or absent, or when the lookup throws.
		String sSiguienteGrupo;
		try
		{
			sSiguienteGrupo = null;
			OrderLan.openDBRead();
			DSArticulo dsArticulo = new DSArticulo();
			ArrayList<HashMap<String, String>> listaGrupos = dsArticulo.gruposFromMenu(menu_);
			OrderLan.closeDB();
			
			java.util.Iterator<HashMap<String, String>> iterGrupos = listaGrupos.iterator();
			boolean bEsElSiguiente = false;
			while (iterGrupos.hasNext())
			{
				HashMap<String, String> hmGrupo = iterGrupos.next();
				if (bEsElSiguiente)
				{
					sSiguienteGrupo = hmGrupo.get("descripcion_grupo_menu").toString();
					bEsElSiguiente = false;
				}
				if (hmGrupo.get("descripcion_grupo_menu").toString().equals(grupo_))
				{
					bEsElSiguiente = true;
				}
			}
		}
		catch (Exception ex)
		{
			sSiguienteGrupo = null;
			Log.e("OrderLan", "Error obteniendo siguiente grupo", ex);
		}
		return sSiguienteGrupo;
	}
	
	public void quitarArticuloMenu (TArtMenu ArtMenu)
	{
		try 
		{
			// List.remove takes out the first entry equal to ArtMenu; the price update and the
			// redisplay run even if nothing matched.
			ListaPlatosSeleccionados.remove(ArtMenu);
			
			//Actualizar el precio eliminando el incremento que tenia (si tenia)
			if (dPrecio != 0 && ArtMenu.getIncprecio() != 0)
			{
				// The dish's increment is taken back only while the price is nonzero, mirroring
				// how anadirLineaMenu added it.
				dPrecio = dPrecio - ArtMenu.getIncprecio();
			}
		}
		catch (Exception ex) 
		{
			Log.e("OrderLan", "Error eliminando artículo del menú", ex);
		}
		
		try 
		{
			mostrarArticulosSeleccionados();
		}
		catch 	(Exception ex) 
		{
			Log.e("OrderLan", "Error en SeleccionarPlatosMenu::quitarArticuloMenu", ex);
		}
		
	}

	public void anadirComentario()
	{
		String sComentario = "";
		String sFamilia = "";
		
		try
		{
			// With no selected dish these calls throw, and the dialog opens with an empty comment
			// and family.
			sComentario = ArtMenuSeleccionado.getComentario();
			sFamilia = ArtMenuSeleccionado.getFamilia_();
		}
		catch (Exception ex)
		{
			
		}
		
		try
		{
        	int iRequest = OrderLan.REQUEST_CODE_COMENTARIO;
            // The comment entered comes back under REQUEST_CODE_COMENTARIO and is stored on
            // ArtMenuSeleccionado in onFinishFragmentDialog.
            ComentarioDialog dialogFragment = ComentarioDialog.newInstance(iRequest, sComentario, sFamilia);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en SeleccionarPlatosMenu::anadirComentario", ex);
		}

	}
	
	public void pedirConcepto()
	{
		try
		{
			String sTitulo = getResources().getString(R.string.menu_editar_concepto);
			String sTexto = getResources().getString(R.string.editar_concepto_tip);
			// Prefilled with the dish's current name; the answer under KEY_DATO renames
			// ArtMenuSeleccionado in onFinishFragmentDialog.
			String sDato= ArtMenuSeleccionado.getNombre();
	    	int iRequest = OrderLan.REQUEST_CODE_EDITAR_CONCEPTO;
	        EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
	        dialogFragment.show(getSupportFragmentManager(), "Dialog");
		}
    	catch (Exception ex)
    	{	
    		Log.e("OrderLan", "Error en SeleccionarPlatosMenu::pedirConcepto", ex);
    	}
	    
	}
	
	public void mostrarDialogFrg(String sTitulo, String sTexto, int Request)
	{
		try
		{
	        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
	        // Notice-only dialog with no negative button; onFinishFragmentDialog has no branch for
	        // REQUEST_CODE_DIALOGO_AVISO, so closing it changes nothing.
	        dialogFragment.setNegativeButton(false);
	        dialogFragment.show(getSupportFragmentManager(), "Dialog");
		}
    	catch (Exception ex)
    	{	
    		Log.e("OrderLan", "Error en SeleccionarPlatosMenu::mostrarDialogFrg", ex);
    	}
	    		
	}
	
	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data)
	{
		// Picks the branch by request code, and every branch returns, so only one runs. Edits to
		// ArtMenuSeleccionado call setActualizar_comanda(true) and redisplay the list; errors
		// inside the OK branches are swallowed.
		if (RequestCode == OrderLan.REQUEST_CODE_COMENTARIO)
		{
			if (result == RESULT_OK)
			{
				try
				{
					String sComentario = data.getStringExtra("KEY_COMENTARIO");
					ArtMenuSeleccionado.setComentario(sComentario);
					ArtMenuSeleccionado.setActualizar_comanda(true);
					mostrarArticulosSeleccionados();
				}
				catch (Exception ex)
				{
					
				}
			}
			//Dejar el listview sin items seleccionados
			try
			{
				// After the comment dialog, whether it was accepted or not, the row highlight is
				// cleared.
				lv_articulos_seleccionados.clearChoices();
				lv_articulos_seleccionados.requestLayout();
			}
			catch (Exception ex)
			{
				Log.e("OrderLan", "Error en SeleccionarPlatosMenu::onFinishFragmentDialog", ex);
			}
			return;
		}
		
		if (RequestCode == OrderLan.REQUEST_CODE_EDITAR_CONCEPTO)
		{
			if (result == RESULT_OK)
			{
				try
				{
					String sConcepto = data.getStringExtra("KEY_DATO");
					ArtMenuSeleccionado.setNombre(sConcepto);
					ArtMenuSeleccionado.setActualizar_comanda(true);
					mostrarArticulosSeleccionados();
				}
				catch (Exception ex)
				{
					
				}
			}
			return;
		}
		if (RequestCode == OrderLan.REQUEST_CODE_CAMBIAR_ORDEN)
		{
			if (result == RESULT_OK)
			{
				try
				{
					String sOrden = data.getStringExtra("KEY_DATO");
					// cambiarOrden already notifies the adapter and redisplays the list, so those
					// steps run twice on this path.
					cambiarOrden (sOrden);
					articulosMenuAdapter.notifyDataSetChanged();
					mostrarArticulosSeleccionados();
				}
				catch (Exception ex)
				{
					
				}
			}
			return;
		}
		
    	if (RequestCode == OrderLan.REQUEST_CODE_CONTEXT_MENU)
    	{
    		try
    		{
    			// The icon dialog returns the chosen item id. The native menu was cleared when the
    			// dialog opened, so the item layout is inflated again into mContextMenu to get a
    			// MenuItem for onMenuItemSelected; a cancelled dialog does nothing.
    			int itemID = data.getIntExtra("KEY_ID", 0);
    			if (result == RESULT_OK)
    			{
	    			MenuInflater inflater = getMenuInflater();
	    			inflater.inflate(R.menu.plato_menu_menu, mContextMenu);
	        		MenuItem item = mContextMenu.findItem(itemID);
					item.setIntent(data);
					onMenuItemSelected(Menu.NONE, item);
    			}
    		}
    		catch (Exception ex)
    		{	
        		Log.e("OrderLan", "Error en SeleccionarPlatosMenu::onFinishFragmentDialog", ex);
    		}
    		return;
    	}
    	
		if (RequestCode == OrderLan.REQUEST_CODE_PLATOS_CAMBIAR)
		{
			try
			{
				// Answer to the split question for a fixed menu: RESULT_CANCELED sets bDesglosar,
				// any other result keeps it false, and the line is returned in both cases.
				if (result == RESULT_CANCELED)
				{
					bDesglosar = true;
				}
				
				devolverLineaMenu();
			}
			catch (Exception ex)
			{
				Log.e("OrderLan", "Error en SeleccionarPlatosMenu::onFinishFragmentDialog", ex);
			}
			
			return;
		}
		
		if (RequestCode == OrderLan.REQUEST_CODE_POSICION_COMENSAL)
		{
			if (result == RESULT_OK)
			{
				try
				{
					// A missing position extra stores 0 on the dish.
					int iPosComensal = data.getIntExtra("KEY_POSICION_COMENSAL", 0);
					ArtMenuSeleccionado.setiPosComensal(iPosComensal);
					ArtMenuSeleccionado.setActualizar_comanda(true);
					articulosMenuAdapter.notifyDataSetChanged();
					mostrarArticulosSeleccionados();
				}
				catch (Exception ex)
				{
					
				}
			}
			return;
		}
	}
	
	public void pedirNuevoOrden()
	{
		try
		{
			String sTitulo = getResources().getString(R.string.cambiar_orden_plato);
			String sTexto = getResources().getString(R.string.cambiar_orden_plato_tip);
			String sDato= String.valueOf(ArtMenuSeleccionado.getOrden_comanda());
	    	int iRequest = OrderLan.REQUEST_CODE_CAMBIAR_ORDEN;
	        EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
	        // Numeric-only input, right-aligned and fully selected, so typing replaces the current
	        // order.
	        dialogFragment.setGravity(Gravity.RIGHT);
	        dialogFragment.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
	        dialogFragment.setSelectAll(true);
	        dialogFragment.show(getSupportFragmentManager(), "Dialog");
		}
    	catch (Exception ex)
    	{	
    		Log.e("OrderLan", "Error en SeleccionarPlatosMenu::pedirNuevoOrden", ex);
    	}
	    
	}
	
	public void cambiarOrden(String sOrden)
	{
		try
		{
			// Text that is not an integer throws in Integer.valueOf; the error is logged and the
			// order stays unchanged.
			ArtMenuSeleccionado.setOrden_comanda(Integer.valueOf(sOrden));
			ArtMenuSeleccionado.setActualizar_comanda(true);
			articulosMenuAdapter.notifyDataSetChanged();
			mostrarArticulosSeleccionados();
		}
		catch (Exception ex)
		{
        	Log.e("OrderLan", "Error en SeleccionarPlatosMenu::cambiarOrden", ex);
		}
	}

	public void pedirPosicionComensal()
	{
		try
		{
	        // Offers positions up to the ticket's diner count; the answer is read under
	        // REQUEST_CODE_POSICION_COMENSAL in onFinishFragmentDialog.
	        PosicionComensalDialog dialogFragment = PosicionComensalDialog.newInstance(
	        					101,
	        					OrderLan.Ticket.getnComensales()
	        					);
	        dialogFragment.show(getSupportFragmentManager(), "Dialog");
	        
		}
    	catch (Exception ex)
    	{	
    		Log.e("OrderLan", "Error en seleccionaPlatosMenu::pedirPosicionComensal", ex);
    	}
	}	
	
	public String primerGrupoSinPlatos()
	{
		//Devuelve el primer grupo que no tiene platos
		
		String grupo_ = "";
		
		try
		{
			boolean bEncontrado = false;
			OrderLan.openDBRead();
			DSArticulo dsArticulo = new DSArticulo();
			ArrayList<HashMap<String, String>> listaGrupos = dsArticulo.gruposFromMenu(menu_);
			OrderLan.closeDB();
			
			java.util.Iterator<HashMap<String, String>> iterGrupos = listaGrupos.iterator();
			// Stops at the first group, in database order, that no chosen line belongs to; lines
			// are counted, not quantities.
			while (iterGrupos.hasNext() && !bEncontrado)
			{
				HashMap<String, String> Grupo = iterGrupos.next();
				TArtMenu ArtMenu;
				int i;
				int selPlatos = 0;
				//Comprobar si se ha seleccionado algún plato del grupo actual
				for (i=0; i<ListaPlatosSeleccionados.size(); i++)
				{
					ArtMenu = ListaPlatosSeleccionados.get(i);
					if (ArtMenu.getDescripcion_grupo_menu().equals(Grupo.get("descripcion_grupo_menu").toString()))
					{
						selPlatos++;
					}
				}
				
				if (selPlatos == 0)
				{
					bEncontrado = true;
					grupo_ = Grupo.get("descripcion_grupo_menu").toString();
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error buscando primer grupo con huecos", ex);
		}
		
		return grupo_;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try
		{
			// Employee selection: OK clears OrderLan.bPidiendoUsuario, and any other result asks
			// again.
			if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EMPLEADO)
			{
				if (resultCode == RESULT_OK)
				{
					OrderLan.bPidiendoUsuario = false;
				}
				else
				{
					OrderLan.seleccionarEmpleado(this);					
				}
			}
			// Completes the add or edit started by pedirExtrasArtMenu, applying the returned
			// extras and fields to ArtMenuSeleccionado.
			if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EXTRAS_LINEA_MENU)
			{
				if (RESULT_OK == resultCode)
				{
					ArrayList<TExtra> listaExtras = data.getParcelableArrayListExtra("DATA_EXTRAS");
					
		        	java.util.Iterator<TExtra> iterExtra = listaExtras.iterator();
		        	while (iterExtra.hasNext())
		        	{
		        		TExtra Extra = iterExtra.next();
		        		// Every returned extra is marked as part of a menu before it is stored on
		        		// the dish.
		        		Extra.setParteDeMenu(true);
		        	}
		        	
		        	ArtMenuSeleccionado.setExtrasSeleccionados(listaExtras);
		    		ArtMenuSeleccionado.setCantidad(data.getDoubleExtra("DATA_CANTIDAD", 1.0));
		    		ArtMenuSeleccionado.setOrden_comanda(data.getIntExtra("DATA_ORDEN", 0));
		    		ArtMenuSeleccionado.setiDesglose_(data.getIntExtra("DATA_DESGLOSE", 0));
		    		ArtMenuSeleccionado.setsValor(data.getStringExtra("DATA_VALOR"));
		    		ArtMenuSeleccionado.setsDescripcionDesglose(data.getStringExtra("DATA_DESCRIPCION"));
		    		
		    		// The extras screen returns the full line price, which replaces dPrecio rather
		    		// than being added to it.
		    		dPrecio = data.getDoubleExtra("DATA_PRECIO", 0);
					boolean bEditar = data.getBooleanExtra("DATA_EDITAR", false);
					if (bEditar)
					{
						ArtMenuSeleccionado.setActualizar_comanda(true);
					}
					
					ArrayList<TExtra> listaExtrasOriginales = new ArrayList<TExtra>();
					boolean bEditarSoloUno = false;
					try
					{
						// If these extras are absent, bEditarSoloUno stays false and the whole
						// dish is re-added as edited.
						bEditarSoloUno = data.getBooleanExtra("DATA_SOLO_UNO", false);
						listaExtrasOriginales = data.getParcelableArrayListExtra("DATA_EXTRAS_ORIGINALES");
					}
					catch (Exception ex)
					{
						
					}
					
					// Editing one unit of a multi-unit line splits it. For example, a line of 3
					// whose extras were changed for one unit becomes a line of 1 with the new
					// extras and a line of 2 with the original extras, both added by
					// anadirLineaMenu.
					if (bEditarSoloUno)
					{
						TArtMenu artMenuNoEditado = ArtMenuSeleccionado.clone();
						artMenuNoEditado.setExtrasSeleccionados(listaExtrasOriginales);
						artMenuNoEditado.setCantidad(ArtMenuSeleccionado.getCantidad() - 1);
						ArtMenuSeleccionado.setCantidad(1);
						anadirLineaMenu(ArtMenuSeleccionado, artMenuNoEditado, bEditar);
					}
					else
					{
						anadirLineaMenu(ArtMenuSeleccionado, bEditar);
					}
				}
			}
			
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en SeleccionarPlatosMenu::onActivityResult", ex);
		}
		
	}
	
	//MEtodo usado para añadir una linea negativa de anulacion
	public void anularArticuloMenu (TArtMenu ArtMenu)
	{
		try
		{
			// Adds a copy of the dish marked as not printed, with its price increment negated (an
			// increment of 2 becomes -2), and leaves the original line in place.
			TArtMenu ArtMenuAnular = ArtMenu.clone();
			ArtMenuAnular.setImpreso_comanda(false);
			ArtMenuAnular.setIncprecio(ArtMenuAnular.getIncprecio()*-1);
			
			ListaPlatosSeleccionados.add(ArtMenuAnular);			
		
			//Actualizar el precio eliminando el incremento que tenia (si tenia)
			if (dPrecio != 0 && ArtMenuAnular.getIncprecio() != 0)
			{
				dPrecio = dPrecio - ArtMenuAnular.getIncprecio();
			}
			
		}
		catch (Exception ex) 
		{
			try
			{
				Log.e("OrderLan", "Error SeleccionarPlatosMenu::anularArticuloMenu1", ex);
			}
			catch (Exception ex2)
			{
				Log.e("OrderLan", "Error SeleccionarPlatosMenu::anularArticuloMenu1", ex2);
				return;
			}
		}
		
		try 
		{
			mostrarArticulosSeleccionados();
		}
		catch 	(Exception ex) 
		{
			Log.e("OrderLan", "Error SeleccionarPlatosMenu::anularArticuloMenu1", ex);
		}
	}
	
	private boolean comprobarMinimoPlatosTodos()
	{
		//devuelve true si la cantidad de platos seleccionados cumple con el mínimo de cada grupo
		boolean bMinimoOk = true;
		
		try
		{
			// For each group whose minplatos is above 0, sums the quantities of the chosen dishes
			// in it and requires at least minplatos × iCantidad; a minimum of 1 with 3 menus needs
			// 3. On a database or parse error, the result reached so far is returned, which is
			// true if no group had failed yet.
			OrderLan.openDBRead();
			DSArticulo dsArticulo = new DSArticulo();
			ArrayList<HashMap<String, String>> listaGrupos = dsArticulo.gruposFromMenu(menu_);
			OrderLan.closeDB();
			
			java.util.Iterator<HashMap<String, String>> iterGrupos = listaGrupos.iterator();
			
			while (iterGrupos.hasNext())
			{
				HashMap<String, String> GrupoPlatos = iterGrupos.next();
				int iMinPlatos = Integer.valueOf(GrupoPlatos.get("minplatos"));
				if (iMinPlatos > 0)
				{
					//Teniendo un mínimo, obtengo el numero de platos
					//seleccionados del grupo
				    int iPlatosGrupoSel = 0;
				    java.util.Iterator<TArtMenu> iterPlato = ListaPlatosSeleccionados.iterator();
					while (iterPlato.hasNext())
					{
						TArtMenu Plato = iterPlato.next();
						if (Plato.getDescripcion_grupo_menu().equals(String.valueOf(GrupoPlatos.get("descripcion_grupo_menu"))))
						{
							iPlatosGrupoSel = (int) (iPlatosGrupoSel + Plato.getCantidad());
						}
					}
					
					if (iPlatosGrupoSel < iMinPlatos * iCantidad)
					{
						bMinimoOk = false;
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en SeleccionarPlatosMenu::comprobarMinimoPlatosTodos", ex);
		}
		
		return bMinimoOk;
		
	}
	
	private void pedirMenuDesglosado()
	{
		try
		{
			String sTitulo = getResources().getString(R.string.menu_desglosado);
			String sTexto = getResources().getString(R.string.menu_desglosado_tip);
			int iRequest = OrderLan.REQUEST_CODE_PLATOS_CAMBIAR;
	        // The positive button is labelled No and the negative Si; onFinishFragmentDialog only
	        // checks whether the result is RESULT_CANCELED.
	        AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
	        dialogFragment.setNegativeButton(true);
	        dialogFragment.setPositiveText("No");
	        dialogFragment.setNegativeText("Si");
	        dialogFragment.show(getSupportFragmentManager(), "Dialog");
		}
    	catch (Exception ex)
    	{	
    		Log.e("OrderLan", "Error en SeleccionarExtras::pedirPlatosACambiar", ex);
    	}
	}
	
	public void mostrarFichaArticulo(TArtMenu tArtMenu)
	{
		try
		{
			// Shows the article's information dialog for its code and price increment.
			AlergenosDialog alergenoDialog = AlergenosDialog.newInstance(OrderLan.REQUEST_CODE_ALERGENOS, 
												tArtMenu.getArticulo_(),
												tArtMenu.getIncprecio()
												);
			alergenoDialog.show(getSupportFragmentManager(), "Dialog");
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en Comanda::mostrarFichaArticulo", ex);
		}
	}
	
	private void setCantidadMenus(String sCantidadAux)
	{
		try
		{
			// Parses the menu count as a float and truncates it, so "2.5" gives 2, while null or
			// unparsable text gives 1. tv_cantidad shows the text as given, and tv_num_platos gets
			// getNplatos × iCantidad, so 3 dishes per menu and 2 menus gives 6.
			sCantidad = sCantidadAux;
			iCantidad = 1;
			try
			{
				iCantidad = (int) Float.parseFloat(sCantidad);
			}
			catch (Exception ex)
			{
				
			}
			tv_cantidad.setText(sCantidad);
			tv_num_platos.setText(String.valueOf(tMenu.getNplatos() * iCantidad));
			// Both fragments are rebuilt so they get the new count. On the first call from
			// onCreate, sGrupoActual is still unassigned; onCreate rebuilds both fragments again
			// once the starting group is known.
			mostrarGruposMenus(tMenu.getMenu_());
			mostrarArticulosMenu(tMenu.getMenu_(), sGrupoActual);
		}
		catch (Exception ex)
		{
			
		}
	}

	private boolean comprobarCambioPlatos(int iCant)
	{
		//Comprueba si con la seleccion de platos que hay puede bajar la cantidad de menus
		
		boolean bPlatosOk = true;
		
		try
		{
			// Checks whether the selection fits iCant menus: each group's summed quantity must lie
			// between minplatos × iCant and maxplatos × iCant (a limit of 0 is skipped), and the
			// number of list entries must not exceed getNplatos × iCant. Errors are logged, and
			// the result reached so far is returned.
			OrderLan.openDBRead();
			DSArticulo dsArticulo = new DSArticulo();
			ArrayList<HashMap<String, String>> listaGrupos = dsArticulo.gruposFromMenu(menu_);
			OrderLan.closeDB();
			
			java.util.Iterator<HashMap<String, String>> iterGrupos = listaGrupos.iterator();

			while (iterGrupos.hasNext())
			{
				HashMap<String, String> GrupoPlatos = iterGrupos.next();
				int iMinPlatos = Integer.valueOf(GrupoPlatos.get("minplatos"));
				int iMaxPlatos = Integer.valueOf(GrupoPlatos.get("maxplatos"));
				if (iMinPlatos > 0)
				{
					//Teniendo un mínimo, obtengo el numero de platos
					//seleccionados del grupo
				    int iPlatosGrupoSel = 0;
				    java.util.Iterator<TArtMenu> iterPlato = ListaPlatosSeleccionados.iterator();
					while (iterPlato.hasNext())
					{
						TArtMenu Plato = iterPlato.next();
						if (Plato.getDescripcion_grupo_menu().equals(String.valueOf(GrupoPlatos.get("descripcion_grupo_menu"))))
						{
							iPlatosGrupoSel = (int) (iPlatosGrupoSel + Plato.getCantidad());
						}
					}
					
					if (iPlatosGrupoSel < iMinPlatos * iCant)
					{
						bPlatosOk = false;
					}
				}
				if (iMaxPlatos > 0)
				{
					//Teniendo un máximo, obtengo el numero de platos
					//seleccionados del grupo
				    int iPlatosGrupoSel = 0;
				    java.util.Iterator<TArtMenu> iterPlato = ListaPlatosSeleccionados.iterator();
					while (iterPlato.hasNext())
					{
						TArtMenu Plato = iterPlato.next();
						if (Plato.getDescripcion_grupo_menu().equals(String.valueOf(GrupoPlatos.get("descripcion_grupo_menu"))))
						{
							iPlatosGrupoSel = (int) (iPlatosGrupoSel + Plato.getCantidad());
						}
					}
					
					if (iPlatosGrupoSel > iMaxPlatos * iCant)
					{
						bPlatosOk = false;
					}
				}
			}
			
			// This compares list entries, not summed quantities, just as anadirLineaMenu does when
			// it checks for a full menu.
			int max_total_platos = tMenu.getNplatos()  * iCant;
			if (ListaPlatosSeleccionados.size() > max_total_platos)
			{
				bPlatosOk = false;
			}
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error en SeleccionarPlatosMenu::comprobarCambioPlatos", ex);
		}
		
		return bPlatosOk;
		
	}

}
