/*
 * Lets the user choose the extras for one order line and sends the result back to the Activity
 * that launched it. onCreate reads the line's data and its current extras from the launching
 * Intent. It then lays out three fragment panels: the selected extras, the group buttons for the
 * article, and the extras of the current group. The public methods anadirExtra, quitarExtra and
 * mostrarPosiblesExtras change the shared state, which is the selected list, the line price
 * dPrecio and GrupoExtrasActual, and they enforce each group's maximum and minimum. Accepting
 * checks the minimums and, for an edited line with quantity above one, first asks whether the
 * change covers all units or only one; the answer comes back through onFinishFragmentDialog.
 * Cancelling or pressing back returns the original extras when editing, and the volume keys resize
 * the selected-extras panel.
 */
package com.galriren.orderlan;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TExtra;
import com.galriren.clases.TGrupoExtra;
import com.galriren.datasources.DSExtras;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.fragments.ExtrasFrg;
import com.galriren.fragments.ExtrasGruposFrg;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Implements DialogoInterface so that AvisoDialog answers arrive in onFinishFragmentDialog, which
 * acts only on the "all units or just one" question.
 */
public class SeleccionExtras extends FragmentActivity implements
        DialogoInterface {
    /**
     * The two halves of the screen: their weights always sum to 100, so growing one shrinks the
     * other by the same amount.
     */
    private LinearLayout llPanelExtrasSeleccionados, llPanelExtrasSeleccionables;
    private LinearLayout layout_extras_grupos;
	private LinearLayout layout_extras;
	private LinearLayout layout_botonera;
	private ImageView bt_aceptar, bt_cancelar ;
    /**
     * Weight of the selected-extras panel: the current value is changed by the volume keys, while
     * the original keeps the preference value so a long press can restore it.
     */
    private float fPanelExtrasSeleccionados, fPanelExtrasSeleccionadosOriginal;
    private float fAnchoBotoneraGruposExtras;
    /**
     * Set by onKeyLongPress so that the key-up which ends a long press does not also apply a
     * one-step resize; onKeyUp clears it again.
     */
    private boolean bFlagLongPress;
    private TextView tv_seleccionados, tv_grupos, tv_extras;

    /**
     * Line data copied from the launching Intent and echoed back unchanged in the result; -1 means
     * no line number was sent.
     */
    private int iNumLinea=-1;
	private String sConcepto="", sArticulo_="";
    /**
     * dPrecio is changed by every extra added or removed, while dPrecioOriginal keeps the price on
     * entry so cancel and the "only one" answer can report it.
     */
    private double dCantidad, dUdsComandadas, dPrecio, dPrecioOriginal;
    private int iIva;
    private boolean bEditar,bImpresoComanda;
	private String sGrupoDesglose, sDescripcionDesglose, sValorDesglose;
	private int iOrden=0;
    /**
     * A separate list of clones of the extras received on entry; add and remove act only on
     * ListaExtrasSeleccionados, so this list stays as the state to go back to.
     */
    private ArrayList<TExtra> ListaExtrasOriginales;
	/**
	 * The empty list created here is replaced in onCreate by the list read from the Intent.
	 */
	private ArrayList<TExtra> ListaExtrasSeleccionados=new ArrayList<TExtra>();
    /**
     * Group whose extras are shown; it stays null until mostrarPosiblesExtras loads the first
     * group, and the minimum checks treat null as satisfied.
     */
    private TGrupoExtra GrupoExtrasActual;
    /**
     * Becomes true only when the user answers "Solo uno" in the dialog from pedirPlatosACambiar;
     * it makes devolverExtras add the original extras and price.
     */
    private boolean bSoloUno=false;

	/**
	 * Orders extras by the text form of getOrdExtra rather than the number, so the order is
	 * character by character: 10 sorts before 9 because "1" is less than "9".
	 */
	public Comparator<TExtra> mapComparator = new Comparator<TExtra>() {
	    public int compare(TExtra m1, TExtra m2) {
			String dato1 = String.valueOf(m1.getOrdExtra());
			String dato2 = String.valueOf(m2.getOrdExtra());
			return dato1.compareTo(dato2);
	    }
	};
	
    //************************************************
    //
    //              CREACIÓN CLASE
    //
    //************************************************
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Every step after setContentView is inside one try, so the first exception skips all
        // later setup, including the headers and the fragment panels.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.seleccion_extras);
        try{
            bFlagLongPress = false;

        	llPanelExtrasSeleccionados = (LinearLayout) findViewById(R.id.seleccion_extras_seleccionados);
            llPanelExtrasSeleccionables = (LinearLayout) findViewById(R.id.seleccion_extras_posibles);
        	layout_extras_grupos = (LinearLayout) findViewById(R.id.seleccion_extras_contenedor_grupos);
            layout_extras = (LinearLayout) findViewById(R.id.seleccion_extras_contenedor_extras);
        	layout_botonera = (LinearLayout) findViewById(R.id.seleccion_extras_botonera);
        	
    		// Screen width in pixels held by OrderLan; each button is created with half of it,
    		// though the weighted layout params set below decide its final width.
    		float anchoPantalla = OrderLan.mScreenWidthPixels;
    		
    		//Creación de los botones Aceptar / Cancelar
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    		    		
    		String sAceptar = getResources().getString(R.string.aceptar);
            String sCancelar = getResources().getString(R.string.cancelar);

            //Obtenemos el tamaño de texto seleccionado
            String key = getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
            // Button label size comes from the saved preference, passed through
            // OrderLan.getSizeText; TAMANO_TEXTO_DEFECTO is used when the preference is unset.
            float tamano_txt = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));

            int bt_height = (int)getResources().getDimension(R.dimen.boton_base_width);
            int color_fondo = getResources().getColor(R.color.verde);
			
    		// Both buttons share the same params object (width 0, weight 1), so each takes half of
    		// the button bar.
    		bt_aceptar = OrderLan.crearBotonIcono(
                    R.drawable.aceptar,
                    sAceptar,
                    (int)(anchoPantalla / 2),
                    bt_height,
                    tamano_txt,
                    color_fondo,
                    1
            );
    		bt_aceptar.setLayoutParams(params);
    		bt_aceptar.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
                    OrderLan.beepManager.playBeepSoundAndVibrate();
    				// An edited line with more than one unit goes through the "all or only one"
    				// dialog first; devolverExtras then runs from onFinishFragmentDialog. In every
    				// other case the extras are returned at once.
    				if (dCantidad>1 && bEditar){
    					pedirPlatosACambiar();
    				}else{
    					devolverExtras();
    				}
    			}
    		});
    		layout_botonera.addView(bt_aceptar);

            color_fondo = getResources().getColor(R.color.rojo);

    		bt_cancelar = OrderLan.crearBotonIcono(
                    R.drawable.cancelar,
                    sCancelar,
                    (int)(anchoPantalla / 2),
                    bt_height,
                    tamano_txt,
                    color_fondo,
                    1
            );
    		bt_cancelar.setLayoutParams(params);
    		bt_cancelar.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
                    OrderLan.beepManager.playBeepSoundAndVibrate();
                    // Cancel behaves exactly like the back key: both go through volverConError.
                    volverConError();
                }
    		});
    		layout_botonera.addView(bt_cancelar);
    		
            // Recogemos los datos recibidos.
            ListaExtrasSeleccionados = getIntent().getParcelableArrayListExtra("DATA_EXTRAS");
            // If DATA_EXTRAS is missing, getParcelableArrayListExtra returns null and size()
            // throws here, so the catch below logs the error and the screen stays without panels.
            ListaExtrasOriginales = new ArrayList<>(ListaExtrasSeleccionados.size());
            Iterator<TExtra> iterListaSeleccionados = ListaExtrasSeleccionados.iterator();
            while (iterListaSeleccionados.hasNext()) {
                ListaExtrasOriginales.add(iterListaSeleccionados.next().clone());
            }

            // Read after the buttons were created; the click listeners only use these fields when
            // clicked, by which time the values are set.
            iNumLinea = getIntent().getIntExtra("DATA_LINEA", -1);
            sConcepto = getIntent().getStringExtra("DATA_CONCEPTO");
            sArticulo_ = getIntent().getStringExtra("DATA_ARTICULO");
            // With no DATA_CANTIDAD the quantity defaults to 1, which never triggers the "all or
            // only one" question.
            dCantidad = getIntent().getDoubleExtra("DATA_CANTIDAD", 1);
            dUdsComandadas = getIntent().getDoubleExtra("DATA_UDS_COMANDADAS", 0);
            dPrecio = getIntent().getDoubleExtra("DATA_PRECIO", 0);
            // Saved before any extra changes dPrecio, so cancel can report the price the line had
            // on entry.
            dPrecioOriginal = dPrecio;
            iIva = getIntent().getIntExtra("DATA_IVA", -1);
            bEditar = getIntent().getBooleanExtra("DATA_EDITAR", false);
            bImpresoComanda = getIntent().getBooleanExtra("DATA_IMPRESO_COMANDA", false);
            sGrupoDesglose = getIntent().getStringExtra("DATA_GRUPO");
            sDescripcionDesglose = getIntent().getStringExtra("DATA_DESCRIPCION");
            sValorDesglose = getIntent().getStringExtra("DATA_VALOR");
            iOrden = getIntent().getIntExtra("DATA_ORDEN", 0);
            
            //Ponemos cabeceras
    		tv_seleccionados = (TextView) findViewById(R.id.seleccion_extras_tv_seleccionados);
            tv_grupos = (TextView) findViewById(R.id.seleccion_extras_tv_grupos);
            tv_extras = (TextView) findViewById(R.id.seleccion_extras_tv_extras);

            //Obtenemos el tamaño de texto seleccionado
            key = getResources().getString(R.string.key_tamano_texto_barra_cabecera);
            tamano_txt = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));

            tv_seleccionados.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_txt);
            tv_grupos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_txt);
            tv_extras.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_txt);

            //Obtenemos el tamaño de la pantalla de botones
            CharSequence mSummaries[] = getResources().getStringArray(R.array.tamano_botgrupos_values);
            key = getResources().getString(R.string.key_tamano_botonera_grupos);
            float value = OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_BOTONERA_GRUPOS_DEFECTO);
            // OrderLan.getValueSlider turns the stored preference and the array of allowed values
            // into the weight used for the group column; the extras column gets 100 minus it.
            fAnchoBotoneraGruposExtras = OrderLan.getValueSlider(value, mSummaries);

            //Obtenemos el tamaño de los extras seleccionados
            mSummaries = getResources().getStringArray(R.array.tamano_panel_comanda_values);
            key = getResources().getString(R.string.key_tamano_panel_comanda);
            value = OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_PANEL_COMANDA_DEFECTO);
            // The selected-panel weight starts at the preference value, and the same value is kept
            // as the original for the long-press cycle.
            fPanelExtrasSeleccionadosOriginal = OrderLan.getValueSlider(value, mSummaries);
            // The panels must be sized before the fragments are created, because each fragment
            // receives these weights in its arguments.
            fPanelExtrasSeleccionados = fPanelExtrasSeleccionadosOriginal;

            //Construimos los paneles de extras
            dibujarPantallaExtras();

            //Mostramos los extras seleccionados
            mostrarExtrasSeleccionados();

			//Cargamos botonera de grupos
			mostrarGruposExtras();

    		//Cargamos primeros extras posibles
    		mostrarPosiblesExtras("", sArticulo_);

        }catch(Exception e){
            // Errors are only logged; the Activity stays open with whatever was built before the
            // failure.
            Log.e("OrderLan", "Error mostrando pantalla de selección de extras", e);
        }
        // Runs even when setup failed, because it sits outside the try.
        OrderLan.resetBloqueoUsuario(this);
    }

	// ****************************************************************
    //
    //                BLOQUEO DE USUARIOS POR INACTIVIDAD
    //
    // ****************************************************************
    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Every touch or key press calls resetBloqueoUsuario, the same call made in onCreate and
        // onResume, so activity on this screen feeds the inactivity lock handled in OrderLan.
        OrderLan.resetBloqueoUsuario(this);
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Returning to this screen also counts as activity.
        OrderLan.resetBloqueoUsuario(this);
    }
    
    // ****************************************************************
    //
    //                ENTRADAS POR TECLADO / BOTONES
    //
    // ****************************************************************
    @Override
    public void onBackPressed() {
        // Back never closes the screen without a result: volverConError decides between returning
        // the original extras and RESULT_CANCELED.
        volverConError();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Si es subir o bajar volumen, aumentamos la botonera o el panel de extras.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // startTracking is what lets the system report a held volume key to
                // onKeyLongPress; returning true also stops the volume from changing.
                event.startTracking();
                return true;
        }else{
                // Other keys keep their default handling on key down; their key-up still reaches
                // onKeyUp below.
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //Si es subir o bajar volumen, aumentamos la botonera o el panel de extras.
        try {
            // Portrait stacks the two panels vertically, so the weight controls height; landscape
            // puts them side by side, so it controls width.
            if (OrderLan.ORDERLAN_ORIENTATION==Configuration.ORIENTATION_PORTRAIT) {
                //Tendremos que sacar el alto del panel de extras seleccionados
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)llPanelExtrasSeleccionados.getLayoutParams();
                // The check reads the weight actually applied to the layout, while the step is
                // added to fPanelExtrasSeleccionados; the two match because both are always set
                // together.
                float alto_panel_extras_actual = params.weight;

                // Volume down grows the selected panel by 10, and from a weight of 95 or more it
                // jumps to 100. For example, 40 becomes 50 and the lower panel goes from 60 to 50.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && !bFlagLongPress) {
                    //Aumentar tamaño del panel de extras seleccionados
                    if (alto_panel_extras_actual<95)
                        fPanelExtrasSeleccionados = fPanelExtrasSeleccionados + 10;
                    else
                        fPanelExtrasSeleccionados = 100;
                    LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0, fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionados.setLayoutParams(paramsPanelComanda);
                    // The lower panel always gets the rest of 100, so the pair keeps the same
                    // total.
                    LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0, 100 - fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionables.setLayoutParams(paramsPanelInferior);
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && !bFlagLongPress) {
                    //Reducir tamaño panel de extras seleccionados
                    if (alto_panel_extras_actual>5)
                        fPanelExtrasSeleccionados = fPanelExtrasSeleccionados - 10;
                    else
                        fPanelExtrasSeleccionados = 0;
                    LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0, fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionados.setLayoutParams(paramsPanelComanda);
                    LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0, 100 - fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionables.setLayoutParams(paramsPanelInferior);
                } else if (keyCode == KeyEvent.KEYCODE_BACK) onBackPressed();

            }else if (OrderLan.ORDERLAN_ORIENTATION==Configuration.ORIENTATION_LANDSCAPE) {
                //Tendremos que sacar el Ancho del panel de extras seleccionados
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)llPanelExtrasSeleccionados.getLayoutParams();
                // Landscape uses tighter thresholds: growing stops below 75 and shrinking above
                // 25, so from 75 the next step jumps to 100 and from 25 it jumps to 0.
                float ancho_panel_extras_actual = params.weight;

                // The same step of 10 as in portrait, but applied to widths.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && !bFlagLongPress) {
                    //Voy a aumentar tamaño del panel de extras seleccionados
                    if (ancho_panel_extras_actual<75)
                        fPanelExtrasSeleccionados = fPanelExtrasSeleccionados + 10;
                    else
                        fPanelExtrasSeleccionados = 100;
                    LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionados.setLayoutParams(paramsPanelComanda);
                    LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionables.setLayoutParams(paramsPanelInferior);

                    // In landscape the group and extras fragments are rebuilt with the new
                    // weights, and the extras panel goes back to the article's first group without
                    // checking the current group's minimum.
                    mostrarGruposExtras();
                    mostrarPosiblesExtras("", sArticulo_);
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && !bFlagLongPress) {
                    //Voy a reducir tamaño panel de extras seleccionados
                    if (ancho_panel_extras_actual>25)
                        fPanelExtrasSeleccionados = fPanelExtrasSeleccionados - 10;
                    else
                        fPanelExtrasSeleccionados = 0;
                    LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionados.setLayoutParams(paramsPanelComanda);
                    LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionables.setLayoutParams(paramsPanelInferior);
                    mostrarGruposExtras();
                    mostrarPosiblesExtras("", sArticulo_);
                } else if (keyCode == KeyEvent.KEYCODE_BACK)
                    onBackPressed();
            }
    		// Cleared after every key-up, so only the key-up that ends a long press is skipped.
    		bFlagLongPress=false; //Reseteamos el flag.
        }catch(Exception e){
            Log.e("OrderLan", "Error en SeleccionarExtras::onKeyUp", e);
        }
        
    	// Always returns true, so this Activity consumes every key-up, including keys it does not
    	// handle.
    	return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    	try {
		    //Si es subir o bajar volumen, aumentamos la botonera o el panel de extras.
		    if (OrderLan.ORDERLAN_ORIENTATION==Configuration.ORIENTATION_PORTRAIT) {
                //Tendremos que sacar el alto del panel de extras seleccionados
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)llPanelExtrasSeleccionados.getLayoutParams();
                // Long press acts only in portrait; in landscape it does nothing but still
                // consumes the key.
                float alto_panel_extras_actual = params.weight;

                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // Without this flag, the key-up that follows would also apply a one-step
                    // resize on top of the long-press change.
                    bFlagLongPress=true; //Indicamos que hemos pulsado para que no acabe como un click

                    //Si está oculto volvemos al tamaño por defecto, si está a máximo lo ocultamos, si no lo ponemos a máximo.
                    if (alto_panel_extras_actual==0)
                        fPanelExtrasSeleccionados = fPanelExtrasSeleccionadosOriginal;
                    else if (alto_panel_extras_actual==100)
                        fPanelExtrasSeleccionados = 0;
                    else{
                        // Volume down cycles the panel: hidden (0) goes back to the preference
                        // size, full (100) goes to hidden, and any other size goes full and also
                        // hides the status bar by going fullscreen.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        fPanelExtrasSeleccionados = 100;
                    }

                    LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams(
				            LinearLayout.LayoutParams.MATCH_PARENT, 0, fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionados.setLayoutParams(paramsPanelComanda);
                    LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams(
				            LinearLayout.LayoutParams.MATCH_PARENT, 0, 100 - fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionables.setLayoutParams(paramsPanelInferior);
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    bFlagLongPress = true; //Indicamos que hemos pulsado para que no acabe como un click
                    // Volume up always leaves fullscreen, then cycles the other way: full goes to
                    // the preference size, hidden goes to full, and any other size hides the
                    // panel.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    //Si ahora podemos tenerlo a máximo, el siguiente paso es el tamaño por defecto.
                    if (alto_panel_extras_actual==100)
                        fPanelExtrasSeleccionados = fPanelExtrasSeleccionadosOriginal;
                    else if (alto_panel_extras_actual==0)
                        fPanelExtrasSeleccionados = 100;
                    else
                        fPanelExtrasSeleccionados = 0;

                    LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams(
				            LinearLayout.LayoutParams.MATCH_PARENT, 0, fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionados.setLayoutParams(paramsPanelComanda);
                    LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams(
				            LinearLayout.LayoutParams.MATCH_PARENT, 0, 100 - fPanelExtrasSeleccionados);
                    llPanelExtrasSeleccionables.setLayoutParams(paramsPanelInferior);
                }
            }
    	}catch(Exception e){
            Log.e("OrderLan", "Error en SeleccionarExtras::onKeyLongPress", e);
        }
        // A long press always counts as handled, even when no resize applied.
        return true;
    }

    /************************************************
    * 
    *               DEVOLVER EXTRAS
    * 
    *************************************************/
	public void devolverExtras(){
		// Any exception while building the result closes the screen without calling setResult, so
		// the caller gets the Activity's default result.
		try{
			//Antes de continuar comrpobamos que se han seleccionado el número mínimo extras del grupo.
			if (comprobarMinimoExtrasGrupoActual() && comprobarMinimoExtrasTodos()){
				Intent volverAComanda = new Intent();
	            // The line number is sent as a String even though it was received as an int.
	            volverAComanda.putExtra("DATA_NUMERO", String.valueOf(iNumLinea));
	            volverAComanda.putExtra("DATA_ARTICULO", sArticulo_);
	            volverAComanda.putExtra("DATA_CANTIDAD", dCantidad);
                volverAComanda.putExtra("DATA_UDS_COMANDADAS", dUdsComandadas);
	            volverAComanda.putExtra("DATA_PRECIO", dPrecio);
	            volverAComanda.putExtra("DATA_GRUPO", sGrupoDesglose);
	            volverAComanda.putExtra("DATA_DESCRIPCION", sDescripcionDesglose);
	            volverAComanda.putExtra("DATA_VALOR", sValorDesglose);
                volverAComanda.putExtra("DATA_IVA", iIva);
	            volverAComanda.putExtra("DATA_IMPRESO_COMANDA", bImpresoComanda);
	            // The result carries the live selected list and dPrecio, which already includes
	            // the increments of the extras added and removed on this screen.
	            volverAComanda.putParcelableArrayListExtra("DATA_EXTRAS", ListaExtrasSeleccionados);
		        volverAComanda.putExtra("DATA_ORDEN", iOrden);
		        volverAComanda.putExtra("DATA_EDITAR", bEditar);

		        //Metemos lo de solo a uno en otros argumentos
		        if (bSoloUno){
		        	// Only after the "Solo uno" answer are the original extras and original price
		        	// added, so the result holds both the before and the after state of the line.
		        	volverAComanda.putExtra("DATA_SOLO_UNO", true);
		        	volverAComanda.putParcelableArrayListExtra("DATA_EXTRAS_ORIGINALES", ListaExtrasOriginales);
                    volverAComanda.putExtra("DATA_PRECIO_ORIGINAL", dPrecioOriginal);
		        }
		        setResult(Activity.RESULT_OK, volverAComanda);
		        finish();
			}else{
				// Reached when the current group or any group of the article has fewer extras than
				// its minimum; the screen stays open with a warning.
				String sTitulo = getResources().getString(R.string.numero_extras_grupo);
	            String sTexto = getResources().getString(R.string.numero_extras_algun_grupo_inferior);
	            int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
	            mostrarDialogFrg(sTitulo, sTexto, iRequest);
			}
        } catch (Exception e) {
            Log.e("OrderLan", "Error en SeleccionExtras::devolverExtras", e);
            // The screen closes even on an unexpected error.
            finish();
        }
	}

    /************************************************
    * 
    *               VOLVER CON ERROR
    * 
    *************************************************/    
    public void volverConError(){
    	try{
    		// When editing, cancel still returns RESULT_OK, but with the extras and price the line
    		// had on entry, so any changes made here are undone.
    		if (bEditar){
	    		Intent volverIntent = new Intent();
	            volverIntent.putExtra("DATA_NUMERO", String.valueOf(iNumLinea));
	            volverIntent.putExtra("DATA_ARTICULO", sArticulo_);
	            volverIntent.putExtra("DATA_CANTIDAD", dCantidad);
                volverIntent.putExtra("DATA_UDS_COMANDADAS", dUdsComandadas);
	            // dPrecioOriginal is sent here rather than dPrecio, which matches the original
	            // extras sent below.
	            volverIntent.putExtra("DATA_PRECIO", dPrecioOriginal);
	            volverIntent.putExtra("DATA_GRUPO", sGrupoDesglose);
	            volverIntent.putExtra("DATA_DESCRIPCION", sDescripcionDesglose);
	            volverIntent.putExtra("DATA_VALOR", sValorDesglose);
                volverIntent.putExtra("DATA_IVA", iIva);
	            volverIntent.putExtra("DATA_IMPRESO_COMANDA", bImpresoComanda);
		        volverIntent.putExtra("DATA_ORDEN", iOrden);
		        // The clones taken in onCreate go back, not ListaExtrasSeleccionados.
		        volverIntent.putParcelableArrayListExtra("DATA_EXTRAS", ListaExtrasOriginales);
		        setResult(Activity.RESULT_OK, volverIntent);
	    	}else{
		    	Intent volverIntent = new Intent();
		        // For a new line there is nothing to restore, so the caller gets RESULT_CANCELED
		        // with no data.
		        setResult(Activity.RESULT_CANCELED, volverIntent);
	    	}
    	} catch (Exception e) {
            Log.e("OrderLan", "Error en SeleccionExtras::volverConError", e);
        }
        // finish runs even if building the result threw, so the screen always closes.
        finish();
    }

    /************************************************
    *
    *               PINTAR PANTALLA EXTRAS
    *
    *************************************************/
    public void dibujarPantallaExtras(){
    	try{
            // Both orientations give the two main panels the pair fPanelExtrasSeleccionados and
            // 100 minus it. Only the axis differs: height is 0 in portrait and width is 0 in
            // landscape.
            if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT){
                //PANEL EXTRAS SELECCIONADOS
                LinearLayout.LayoutParams paramsPanelExtrasSeleccionados = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, fPanelExtrasSeleccionados);
                llPanelExtrasSeleccionados.setLayoutParams(paramsPanelExtrasSeleccionados);

                //PANEL EXTRAS SELECCIONABLES
                LinearLayout.LayoutParams paramsPanelExtrasSeleccionables = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 100 - fPanelExtrasSeleccionados);
                llPanelExtrasSeleccionables.setLayoutParams(paramsPanelExtrasSeleccionables);

                //PANEL LISTA DE GRUPOS
                LinearLayout.LayoutParams paramsGrupos = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        fAnchoBotoneraGruposExtras
                );
                layout_extras_grupos.setLayoutParams(paramsGrupos);
                // Each header reuses its column's params, so the group and extras titles stay
                // exactly as wide as the columns below them.
                tv_grupos.setLayoutParams(paramsGrupos);

                //PANEL EXTRAS POSIBLES
                LinearLayout.LayoutParams paramsArticulos = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        100 - fAnchoBotoneraGruposExtras
                );
                // The extras column takes the rest of the width. For example, a group weight of 30
                // leaves 70.
                layout_extras.setLayoutParams(paramsArticulos);
                tv_extras.setLayoutParams(paramsArticulos);

            }else if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
                //PANEL EXTRAS SELECCIONADOS
                LinearLayout.LayoutParams paramsPanelExtrasSeleccionados = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, fPanelExtrasSeleccionados);
                // In landscape the two main panels sit side by side, while the group and extras
                // columns split the same way as in portrait.
                llPanelExtrasSeleccionados.setLayoutParams(paramsPanelExtrasSeleccionados);

                //PANEL EXTRAS SELECCIONABLES
                LinearLayout.LayoutParams paramsPanelExtrasSeleccionables = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - fPanelExtrasSeleccionados);
                llPanelExtrasSeleccionables.setLayoutParams(paramsPanelExtrasSeleccionables);

                //PANEL LISTA DE GRUPOS
                LinearLayout.LayoutParams paramsGrupos = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, fAnchoBotoneraGruposExtras);
                layout_extras_grupos.setLayoutParams(paramsGrupos);
                tv_grupos.setLayoutParams(paramsGrupos);

                //PANEL EXTRAS POSIBLES
                LinearLayout.LayoutParams paramsArticulos = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - fAnchoBotoneraGruposExtras);
                layout_extras.setLayoutParams(paramsArticulos);
                tv_extras.setLayoutParams(paramsArticulos);
            }
        }catch(Exception e){
            Log.e("OrderLan", "Error en SeleccionarExtras::dibujarPantallaExtras", e);
        }
    }

    /************************************************
    * 
    *               MOSTRAR GRUPOS EXTRAS
    * 
    *************************************************/
    public void mostrarGruposExtras(){
    	try{
	    	//Definimos argumentos, pantalla, tipo de búsqueda, etc
	    	FragmentManager fm = getFragmentManager();
	        // Uses the platform FragmentManager for the panels, while the dialogs use the support
	        // manager from getSupportFragmentManager.
	        FragmentTransaction ft = fm.beginTransaction();
            
	        Bundle args = new Bundle();
	        args.putString("DATA_ARTICULO", sArticulo_);
            args.putFloat("KEY_ANCHO_BOTONERA_GRUPO",fAnchoBotoneraGruposExtras);
            args.putFloat("KEY_TAMANO_PANEL_EXTRAS", fPanelExtrasSeleccionados);
	        
            ExtrasGruposFrg botoneraExtrasGrupos = new ExtrasGruposFrg();
            botoneraExtrasGrupos.setArguments(args);

	        // replace removes the fragment already in the container, so calling this again after a
	        // resize does not stack group panels.
	        ft.replace(R.id.seleccion_extras_contenedor_grupos, botoneraExtrasGrupos, "Botonera Grupos Extras");
	        ft.commit();
    	} catch (Exception e) {
            Log.e("OrderLan", "Error en SeleccionarExtras::mostrarGruposExtras", e);
        }
    }
    
    
    /************************************************
    * 
    *              MOSTRAR POSIBLES EXTRAS
    * 
    *************************************************/
    public void mostrarPosiblesExtras(String sGrupo, String sArticulo_){
    	try{
            // An empty code means "load the article's first group" and always proceeds. A code
            // equal to the current group does nothing, so tapping the group already shown neither
            // reloads it nor shows a warning.
            if (sGrupo.isEmpty() || !GrupoExtrasActual.getCodigo_().equals(sGrupo)){
                // A different group is shown only once the current group has reached its minimum;
                // the empty-code path skips this check.
                if (sGrupo.isEmpty() || comprobarMinimoExtrasGrupoActual()){
		            //Definimos el ancho de los botones
                    int iAnchoPantalla = OrderLan.mScreenWidthPixels;
                    int i = (int) (iAnchoPantalla * ((100 - fAnchoBotoneraGruposExtras) / 100));
		            
		            //Definimos argumentos, pantalla, tipo de búsqueda, etc
		            Bundle args = new Bundle();
                    args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", fAnchoBotoneraGruposExtras);
                    args.putFloat("KEY_TAMANO_PANEL_EXTRAS", fPanelExtrasSeleccionados);
		            args.putBoolean("KEY_PANEL_EXTRAS_SELECCIONADOS", false);

                    //Abrimos para obtener datos
                    OrderLan.openDBRead();

                    // The sArticulo_ used from here on is the parameter, which hides the field of
                    // the same name.
                    DSExtras dsExtras = new DSExtras();
		            //Si no se indica grupo, tomamos el primer grupo de extras del artículo
		            if (sGrupo.isEmpty()){
                        // For the first group, GrupoExtrasActual is loaded twice: once to learn
                        // its code and again by code on the next call.
                        GrupoExtrasActual = dsExtras.loadPrimerGrupoExtraDeArticulo(sArticulo_);
                        sGrupo = GrupoExtrasActual.getCodigo_();
                    }

                    //Cargamos el grupo de extras
                    GrupoExtrasActual = dsExtras.loadGrupoExtras(sGrupo, sArticulo_);

                    //Obtenemos el concepto
                    String sConcepto = GrupoExtrasActual.getDescripcion();

                    //Ponemos el límite de extras del grupo (min y max)
                    int iMin = GrupoExtrasActual.getMin_extras();
                    // Min and max appear in the header only when at least one is set. For example,
                    // min 1 and max 3 turn description X into "X" plus a new line and "(1 a 3
                    // extras)".
                    int iMax = GrupoExtrasActual.getMax_extras();
                    if (iMin>0 || iMax>0)
                        sConcepto += "\n(" + String.valueOf(iMin) + " a " + String.valueOf(iMax) + " extras)";

		            // This local sConcepto hides the field, so the article concept shown on the
		            // selected panel does not change.
		            args.putString("DATA_CONCEPTO", sConcepto);
		            // The extras of the group are read before the database is closed, because they
		            // go into the fragment's arguments.
		            ArrayList<TExtra> listaExtras = dsExtras.loadExtrasDeGrupo(sGrupo,sArticulo_);
		            args.putParcelableArrayList("DATA_EXTRAS", listaExtras);

                    // Both loads and the extras list happen between openDBRead and closeDB.
                    OrderLan.closeDB();
		        
		            FragmentManager fm = getFragmentManager();
		            FragmentTransaction ft = fm.beginTransaction();
                    ExtrasFrg botoneraExtras = new ExtrasFrg();
                    botoneraExtras.setArguments(args);
		            // Replaces the extras panel's previous fragment, so only the current group's
		            // extras are shown.
		            ft.replace(R.id.seleccion_extras_contenedor_extras, botoneraExtras, "Botonera Extras");
		            ft.commit();
	            }else{
	            	// The current group is below its minimum, so the user stays on it and sees a
	            	// warning.
	            	String sTitulo = getResources().getString(R.string.numero_extras_grupo);
		            String sTexto = getResources().getString(R.string.numero_extras_grupo_inferior);
		            int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
		            mostrarDialogFrg(sTitulo, sTexto, iRequest);

	            }
            }
	    } catch (Exception e) {
            Log.e("OrderLan", "Error en SeleccionarExtras::mostrarPosiblesExtras", e);
        }
    }

    /************************************************
    * 
    *                MOSTRAR EXTRAS SELECCIONADOS
    * 
    *************************************************/
    public void mostrarExtrasSeleccionados(){
        try{
		    // Rebuilt after every add and remove; the panel gets a new fragment with the current
		    // list.
		    Bundle args = new Bundle();
		    args.putString("DATA_CONCEPTO", sConcepto);
            args.putFloat("KEY_ANCHO_BOTONERA_GRUPO",fAnchoBotoneraGruposExtras);
            args.putFloat("KEY_TAMANO_PANEL_EXTRAS", fPanelExtrasSeleccionados);
		    args.putBoolean("KEY_PANEL_EXTRAS_SELECCIONADOS", true);
		    // KEY_PANEL_EXTRAS_SELECCIONADOS true marks this ExtrasFrg as the selected panel,
		    // while the same fragment class with false shows the extras to choose from.
		    args.putParcelableArrayList("DATA_EXTRAS", ListaExtrasSeleccionados);
		            
		    FragmentManager fm = getFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
            ExtrasFrg botoneraExtras = new ExtrasFrg();
            botoneraExtras.setArguments(args);
		    // replace leaves only the latest selected panel in its container.
		    ft.replace(R.id.seleccion_extras_contenedor_seleccionados, botoneraExtras,
                    "Botonera Extras Seleccionados");
		    ft.commit();
        }catch(Exception e){
            Log.e("OrderLan", "Error en SeleccionarExtras::mostrarExtrasSeleccionados", e);
        }
    }
    
/************************************************
*                   AÑADIR EXTRA
*************************************************/
    public void anadirExtra(TExtra ExtraSel){
        //ExtraSel es el Extra que pulsamos

        //Para obtener el máximo, necesitamos el grupo al que pertenece
        int max_extras_grupo = 0;
        try{
            // This try only reads the group's maximum; if the group cannot be read,
            // max_extras_grupo stays 0, which means no limit below.
            ExtraSel.getGrupoExtra().getMin_extras();
            max_extras_grupo = ExtraSel.getGrupoExtra().getMax_extras(); //Puede dar Null pointer si no hay...
		}catch(Exception e){}
    	try{
    		//Comprobar que no se puede superar la cantidad máxima de extras de ese grupo
    		int iNumExtrasGrupo = NumeroExtrasGrupo(ExtraSel.getGrupoExtra().getCodigo_());

            // The count is taken before the new extra is added, so the check asks whether one more
            // would exceed the maximum. With max 2 and 2 already chosen, 3 > 2 shows the warning
            // and nothing is added.
            if ((iNumExtrasGrupo + 1) > max_extras_grupo && max_extras_grupo > 0) {
                String sTitulo = getResources().getString(R.string.numero_extras_grupo);
                String sTexto = getResources().getString(R.string.numero_extras_grupo_superado);
                int iRequest = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
                mostrarDialogFrg(sTitulo, sTexto, iRequest);
            }else{
                //añadir extra a extras seleccionados
                ListaExtrasSeleccionados.add(ExtraSel);

                //Aplicar incremento de precio a la línea
                if (dPrecio!=0) {
                    // The price changes only when the line already has a price: a line at 0 stays
                    // at 0. For example, 10.00 with an increment of 1.50 becomes 11.50.
                    if (ExtraSel.getIncExtra() != 0) dPrecio += ExtraSel.getIncExtra();
                }

                //Refrescar el panel de extras
                mostrarExtrasSeleccionados();

                // The group has just become full: with max 2 and 1 chosen before, 1 + 1 equals 2,
                // so the screen moves on to the next group or may close.
                if ((iNumExtrasGrupo + 1) == max_extras_grupo && max_extras_grupo > 0) {
                    //Comprobamos si hay más grupos con extras por añadir
                    String sSiguienteGrupoExtras = SiguienteGrupoExtras(
                            sArticulo_, ExtraSel.getGrupoExtra().getCodigo_());

                    // mostrarPosiblesExtras will check the minimum of the group that has just
                    // filled before it switches.
                    if (sSiguienteGrupoExtras != null) {
                        //Se ha localizado otro grupo, lo mostramos
                        mostrarPosiblesExtras(sSiguienteGrupoExtras, sArticulo_);
                    }else{
                        //No hay más grupos: cerramos los extras automaticamente si está parametrizado
                        boolean bCerrarExtrasAlCompletar = OrderLan.bdPrefs.getBoolean(
                                getResources().getString(R.string.key_cerrar_menu_completo), false);
                        // After the last group is full, the screen closes by itself only when the
                        // key_cerrar_menu_completo preference is on, using the same path as the
                        // accept button.
                        if (bCerrarExtrasAlCompletar) {
                            if (dCantidad>1 && bEditar) pedirPlatosACambiar();
                            else devolverExtras();
                        }
                    }
                }
            }
    	} catch (Exception e){
            Log.e("OrderLan", "Error en SeleccionarExtras::anadirExtra", e);
        }
    }

/************************************************
*                   QUITAR EXTRA
*************************************************/
    public void quitarExtra(TExtra ExtraSel){
    	//Quitar el primer extra de la lista de extras que coincida con el que pasamos
    	try{
            // Only the first matching extra is removed: with [A, B, A], removing A leaves [B, A].
            // The flag stops later matches, and the iterator's remove keeps the loop valid while
            // it runs.
            boolean bExtraEliminado = false;
            Iterator<TExtra> iterExtrasSeleccionados = ListaExtrasSeleccionados.iterator();
            while (iterExtrasSeleccionados.hasNext()) {
                TExtra Extra = iterExtrasSeleccionados.next();
                // Matching uses TExtra.equals, not identity, so an extra equal to a selected one
                // removes that selected entry.
                if (!bExtraEliminado && Extra.equals(ExtraSel)) {
                    //Delete de la lista de extras seleccionados
                    iterExtrasSeleccionados.remove();
                    bExtraEliminado = true;

                    //Quitar el incremento de precio aplicado de la línea
                    if (dPrecio!=0) {
                        // Undoes the increment the same way anadirExtra added it, and only when
                        // the price is non-zero.
                        if (Extra.getIncExtra() != 0)
                            dPrecio -= Extra.getIncExtra();
                    }
                }
            } //Fin recorrer extras seleccionados

            // The panel is rebuilt even when nothing matched; removing never checks the group
            // minimum, which is checked only on accept or when leaving the group.
            mostrarExtrasSeleccionados();
    	} catch (Exception e) {
            Log.e("OrderLan", "Error en SeleccionarExtras::quitarExtra", e);
        }
    }
    
    // ****************************************************************
    //
    //                     PEDIR QUÉ PLATO A CAMBIAR
    //
    // ****************************************************************
	private void pedirPlatosACambiar(){
    	try{
	        String sTitulo = getResources().getString(R.string.cambiar_extras_platos);
	    	String sTexto = getResources().getString(R.string.cambiar_extras_platos_tip);
	        int iRequest = OrderLan.REQUEST_CODE_PLATOS_CAMBIAR;
	    	// The answer comes back through onFinishFragmentDialog with
	    	// REQUEST_CODE_PLATOS_CAMBIAR.
	    	AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
	    	dialogFragment.setNegativeButton(true);
	    	dialogFragment.setPositiveText("Todos");
	    	dialogFragment.setNegativeText("Solo uno");
	    	dialogFragment.show(getSupportFragmentManager(), "Dialog"); 	
	    }catch (Exception e){
            Log.e("OrderLan", "Error en SeleccionarExtras::pedirPlatosACambiar", e);
        }
    }
	
    /************************************************
    * 
    *                   CONTAR EXTRAS SELECCIONADOS DE UN TIPO DETERMINADO
    * 
    *************************************************/
	private int NumeroExtrasGrupo(String grupo_extras){
		// Counts every selected extra of the group, repeats included: two copies of the same extra
		// count as 2 against the maximum.
		int iPlatos=0;
		Iterator<TExtra> iterExtras = ListaExtrasSeleccionados.iterator();
		while (iterExtras.hasNext()) {
		    TExtra Extra = iterExtras.next();
			//Si el código del grupo del extra es igual al pasado, aumentamos el contador
			if (Extra.getGrupoExtra().getCodigo_().equals(grupo_extras))
				iPlatos++;
		}
		// Returns 0 when no selected extra belongs to the group.
		return iPlatos;
	}

    /************************************************
     *
     *                  OBTENER EL SIGUIENTE GRUPO DE EXTRAS
     *
     *************************************************/
    private String SiguienteGrupoExtras(String sArticulo_, String grupo_){
        // Returns the code of the group that comes right after grupo_ in the order returned by
        // loadGruposExtras. For example, with groups G1, G2 and G3, G2 gives G3, while G3 or an
        // unknown code gives null.
        boolean bEsElSiguiente = false;
        String sSiguienteGrupoExtras = null;
        try {
            OrderLan.openDBRead();

            DSExtras dsExtras = new DSExtras();
            // The list is fully loaded before closeDB, and the loop below only walks the loaded
            // list.
            ArrayList<TGrupoExtra> listaGruposExtras = dsExtras.loadGruposExtras(sArticulo_);

            OrderLan.closeDB();

            Iterator<TGrupoExtra> iterGruposExtras = listaGruposExtras.iterator();
            while (iterGruposExtras.hasNext()) {
                TGrupoExtra GrupoExtra = iterGruposExtras.next();

                // The flag set for the matching group takes effect one step later, on the
                // following group.
                if (bEsElSiguiente) {
                    sSiguienteGrupoExtras = GrupoExtra.getCodigo_();
                    // Cleared so that only the group right after the match is used and later
                    // groups do not overwrite it.
                    bEsElSiguiente = false;    //Para que si luego hay otro, no se use el siguiente
                }

                //Si el código del grupo es igual al actual, cargamos el siguiente
                if (GrupoExtra.getCodigo_().equals(grupo_)) bEsElSiguiente = true;
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error obteniendo siguiente grupo de extras", e);
            sSiguienteGrupoExtras = null;
        }
        // null means there is no next group, including on error, and anadirExtra then takes the
        // "last group" path.
        return sSiguienteGrupoExtras;
    }

/************************************************
*                   MOSTRAR DIALOGO
*************************************************/
	public void mostrarDialogFrg(String sTitulo, String sTexto, int Request){
    	try{
	    	// Used for warnings: the request code passed in is REQUEST_CODE_DIALOGO_AVISO, which
	    	// onFinishFragmentDialog ignores.
	    	AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
	    	// One button only: the warning just needs to be closed.
	    	dialogFragment.setNegativeButton(false);
	    	dialogFragment.show(getSupportFragmentManager(), "Dialog"); 	
	    }catch (Exception e){
            Log.e("OrderLan", "Error en SeleccionarExtras::mostrarDialogFrg", e);
        }
    }
	/**
	 * Acts only on the all/only-one question; any other request code, such as the warnings,
	 * returns without doing anything.
	 */
	@Override
    public void onFinishFragmentDialog(int requestCode, int resultCode, Intent data) {
    	//Procesar respuesta a mensaje de dialogo
    	if (requestCode == OrderLan.REQUEST_CODE_PLATOS_CAMBIAR) {
            try{
                //Vuelve con el resultado de si ha pulsado en todos o en solo uno.
                bSoloUno = (resultCode == Activity.RESULT_CANCELED);
                devolverExtras();
            } catch(Exception e){
                Log.e("OrderLan", "Error en SeleccionaExtras::onFinishFragmentDialog", e);
            }
        }
    }
	
	// ****************************************************************
    //
    //              COMPROBAR MINIMO EXTRAS SELECCIONADOS
    //               (DEL GRUPO ACTUAL Y DE TODOS LOS GRUPOS)
    //
    // ****************************************************************
    private boolean comprobarMinimoExtrasGrupoActual() {
        // Returns true when no group is loaded yet, when the group has no minimum, or when an
        // error occurs.
        boolean bMinimoOk = true;

        try {
            // GrupoExtrasActual is null until the first group loads, so the minimum check cannot
            // block the very first group change.
            if (GrupoExtrasActual != null) {
                if (GrupoExtrasActual.getMin_extras() > 0) {
                    int iExtrasGrupoSel = 0;
                    for (TExtra Extra : ListaExtrasSeleccionados) {
                        if (Extra.getGrupoExtra().getCodigo_().equals(GrupoExtrasActual.getCodigo_()))
                            iExtrasGrupoSel++;
                    }
                    // For example, min 2 with 1 extra of this group selected gives false.
                    if (iExtrasGrupoSel < GrupoExtrasActual.getMin_extras()) bMinimoOk = false;
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en SeleccionaExtras::comprobarMinimoExtrasGrupoActual", e);
        }
        return bMinimoOk;
    }
    /**
     * Checks every extra group of the article, not just the current one, so an accept fails if any
     * group that was never opened has a minimum above 0.
     */
    private boolean comprobarMinimoExtrasTodos() {
        // Starts true and is only set to false, so an error part way through returns the result
        // found up to that point.
        boolean bMinimoOk = true;
        try {
            //Abrimos para obtener datos
            OrderLan.openDBRead();

            DSExtras dsExtras = new DSExtras();
            //Obtenemos los grupos utilizados en este artículo
            ArrayList<TGrupoExtra> listaGruposExtras = dsExtras.loadGruposExtras(sArticulo_);

            OrderLan.closeDB();

            // The loop keeps going after a failing group, but the result stays false once any
            // group is short.
            for (TGrupoExtra GrupoExtra : listaGruposExtras) {
                if (GrupoExtra.getMin_extras() > 0) {
                    int iExtrasGrupoSel = 0;
                    for (TExtra Extra : ListaExtrasSeleccionados) {
                        if (Extra.getGrupoExtra().getCodigo_().equals(GrupoExtra.getCodigo_()))
                            iExtrasGrupoSel++;
                    }
                    // Each group is counted on its own: for example, a group with min 1 and
                    // nothing selected makes the whole check false.
                    if (iExtrasGrupoSel < GrupoExtra.getMin_extras()) bMinimoOk = false;
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en SeleccionaExtras::comprobarMinimoExtrasTodos", e);
        }
        // true only when every group with a minimum has at least that many extras selected.
        return bMinimoOk;
    }

    // ****************************************************************
    //
    //                      SELECCIÓN EMPLEADO FICHAJE
    //
    // ****************************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from the employee selection screen started through OrderLan; other
        // request codes are ignored.
        if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EMPLEADO){
            try{
                //Volvemos del Login
                if (resultCode == Activity.RESULT_OK){
                    // RESULT_OK ends the pending user request; any other result calls
                    // seleccionarEmpleado again, so the selection comes back until the employee
                    // logs in.
                    OrderLan.bPidiendoUsuario = false;
                }else{
                    //Si cancela, repetimos la selección.
                    OrderLan.seleccionarEmpleado(this);
                }
            }catch (Exception e){
                Log.e("OrderLan", "Error en SeleccionaExtras::onActivityResult", e);
            }
        }
    }
}
