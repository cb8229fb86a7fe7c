/*
 * Builds the extras panel for one item: a header button showing the item's text, with a list of
 * extras buttons from ExtrasAdapter below it. All the data comes from the arguments, that is the
 * text, the parcelled extras and the panel percentages. Button sizes come from the screen width,
 * the orientation and the preferences. Any exception is logged and the partly built view is still
 * returned.
 */
package com.galriren.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galriren.adapters.ExtrasAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TExtra;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class ExtrasFrg extends Fragment {

	private String sConcepto;
	private ArrayList<TExtra> listaExtras;
	private ExtrasAdapter extrasAdapter;
	private int iAnchoPanelExtras;
	private ListView lv;
	private LinearLayout llBotoneraArticulo;
	private float fPanelGrupos;
	private float fPanelExtras;
	private int iNumeroBotonesFila;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.botonera_desgloses_frg, container, false);
		
		try {
			
			lv = (ListView) view.findViewById(R.id.botonera_desgloses_listView);
			llBotoneraArticulo= (LinearLayout) view.findViewById(R.id.botonera_desgloses_articulo);
			
			sConcepto =  getArguments().getString("DATA_CONCEPTO");
			listaExtras = getArguments().getParcelableArrayList("DATA_EXTRAS"); 
					
			fPanelGrupos= getArguments().getFloat("KEY_ANCHO_BOTONERA_GRUPO");
			fPanelExtras= getArguments().getFloat("KEY_TAMANO_PANEL_EXTRAS");
			boolean bPanelExtrasSeleccionados= getArguments().getBoolean("KEY_PANEL_EXTRAS_SELECCIONADOS");
			
			
        	int iAnchoPantalla= OrderLan.mScreenWidthPixels;
        	int iAltoPantalla= OrderLan.mScreenHeightPixels;

        	View nuevoBoton;
        	String key = getResources().getString(R.string.key_numero_botones_articulos);
        	iNumeroBotonesFila = Integer.valueOf( OrderLan.bdPrefs.getString(key, OrderLan.BOTONES_ARTICULOS_LINEA_DEFECTO) );
        		
        	int color_fondo= Color.LTGRAY;
            key = getResources().getString(R.string.key_tamano_texto_botones_articulo);
			// Adding 0.3 before the conversion makes the header text slightly larger than the
			// configured button text size.
			float tamano= OrderLan.getSizeText( OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_BOTONES_DEFECTO) + 0.3F);
			
        	
        
        if (OrderLan.ORDERLAN_ORIENTATION == 1) {
            // Orientation 1 gives the extras the width left by the group panel: 1080 × (100 −
            // 30)/100 = 756. When the selected-extras flag is set, the extras take the whole
            // screen width.
            iAnchoPanelExtras= (int) (iAnchoPantalla * ((100-fPanelGrupos)/100));
            if (OrderLan.ORDERLAN_ORIENTATION == 1 && bPanelExtrasSeleccionados) iAnchoPanelExtras= iAnchoPantalla; 
        } else if (OrderLan.ORDERLAN_ORIENTATION == 2) {
        	// Orientation 2 removes the extras-panel percentage first, then the group percentage:
        	// 1920 × 60/100 = 1152, then 1152 × 70/100 = 806.
        	int anchoPanelBotones= (int) (iAnchoPantalla * ((100-fPanelExtras)/100));
        	iAnchoPanelExtras= (int) (anchoPanelBotones * ((100-fPanelGrupos)/100));
        	if (OrderLan.ORDERLAN_ORIENTATION == 1 && bPanelExtrasSeleccionados) iAnchoPanelExtras= anchoPanelBotones;
        }
                
        // The header height is a third of one button width, for example 756/4/3 = 63 px. A
        // two-line text gets half instead: 756/4/2 = 94 px. Zero buttons per row would throw
        // ArithmeticException, which the catch below takes.
        int iAltoBoton= iAnchoPanelExtras/iNumeroBotonesFila/3;
        if (sConcepto.contains("\n")) 
        	iAltoBoton = iAnchoPanelExtras/iNumeroBotonesFila/2;
	
        
      
		

	    int iAnchoLL= iAnchoPanelExtras;
	    // The horizontal padding set on the button below is subtracted, so the content width fits
	    // inside it.
	    iAnchoLL= iAnchoLL-OrderLan.PADDING_BOTON_ARTICULO_LEFT-OrderLan.PADDING_BOTON_ARTICULO_RIGHT;
		
		nuevoBoton = OrderLan.crearBoton("", sConcepto, iAnchoLL, iAltoBoton, tamano, color_fondo);
		
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		nuevoBoton.setLayoutParams(params);			
		nuevoBoton.setClickable(true);
		nuevoBoton.setOnTouchListener(null);

		nuevoBoton.setPadding(OrderLan.PADDING_BOTON_ARTICULO_LEFT, 
				OrderLan.PADDING_BOTON_ARTICULO_TOP, 
				OrderLan.PADDING_BOTON_ARTICULO_RIGHT, 
				OrderLan.PADDING_BOTON_ARTICULO_BOTTOM);
							
		llBotoneraArticulo.addView(nuevoBoton);

       
        
        // When the extras take the full width, the row count is scaled up so that buttons keep
        // roughly their size: 4 × 100/70 = 5.71, truncated to 5.
        if (OrderLan.ORDERLAN_ORIENTATION == 1 && bPanelExtrasSeleccionados) iNumeroBotonesFila= (int) (iNumeroBotonesFila * 100 / (100-fPanelGrupos));
        
        extrasAdapter = new ExtrasAdapter(getActivity(), listaExtras, iNumeroBotonesFila, iAnchoPanelExtras);
		lv.setAdapter(extrasAdapter);
		
		
		
		} catch (Exception exception) {
        	Log.e("OrderLan", "Error generando botonera de artículos", exception);
        	
        }
		
		
		return view;
	}
	
}
