/*
 * Shows the dishes that can be picked for one group of a set menu. A header button shows the group
 * name and the minimum and maximum number of dishes, and a list from MenuArticulosAdapter sits
 * below it. The menu and group come from arguments stored under resource-string keys. The dishes
 * are loaded through DSArticulo, and the ordered quantity scales the limits. Any exception is
 * logged and the view is still returned.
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

import com.galriren.adapters.MenuArticulosAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArtMenu;
import com.galriren.datasources.DSArticulo;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class MenusArticulosFrg extends Fragment {
	
	MenuArticulosAdapter ArticulosAdapter;
	
	ArrayList<TArtMenu> listaArticulos;
	
	private float fPanelGrupos;
	
	private String menu_;
	private String grupo_;
	
	private int iAnchoPantalla;
	
	private int iAnchoPanelPlatos;
	private int numeroBotonesFila;
	
	ListView lv;
	private int iCantidad;
	private float fPanelArticulos;
	LinearLayout llBotoneraArticulo;
	private String key;
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.botonera_desgloses_frg, container, false);
    	try {    	
            
        	
        	lv = (ListView) view.findViewById(R.id.botonera_desgloses_listView);
        	llBotoneraArticulo= (LinearLayout) view.findViewById(R.id.botonera_desgloses_articulo);
        
        	
        	key= getResources().getString(R.string.key_menu);
        	// The argument keys come from string resources, so the caller must store the arguments
        	// under the same resource strings.
        	menu_ =  getArguments().getString(key);
        	
        	key= getResources().getString(R.string.key_menu_grupo);
        	grupo_ =  getArguments().getString(key);
        	
    		key = getResources().getString(R.string.key_numero_botones_articulos);
    		numeroBotonesFila= Integer.valueOf( OrderLan.bdPrefs.getString(key, OrderLan.BOTONES_ARTICULOS_LINEA_DEFECTO) );
        	
        	fPanelGrupos = getArguments().getFloat("KEY_ANCHO_BOTONERA_GRUPO"); 
        	fPanelArticulos = getArguments().getFloat("KEY_TAMANO_PANEL_EXTRAS");

        	// The number of menus ordered, which multiplies the dish limits. A missing argument
        	// gives 0.
        	iCantidad = getArguments().getInt("DATA_CANTIDAD");
        	
        	iAnchoPantalla= OrderLan.mScreenWidthPixels;
    		
            OrderLan.openDBRead();
            
            DSArticulo dsArticulo= new DSArticulo();
            listaArticulos =  dsArticulo.articulosFromMenu(menu_, grupo_);
    		
			OrderLan.closeDB();        				    		  					    

        	View nuevoBoton;        	
        	
        	int color_fondo= Color.LTGRAY;
            key = getResources().getString(R.string.key_tamano_texto_botones_articulo);
			float tamano= OrderLan.getSizeText( OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_BOTONES_DEFECTO) + 0.3F);
			
			if (OrderLan.ORDERLAN_ORIENTATION == 1) {
				// Orientation 1: 1080 × (100 − 30)/100 = 756. Orientation 2 first removes the
				// articles-panel percentage, then the group percentage.
				iAnchoPanelPlatos = (int) (iAnchoPantalla * ((100-fPanelGrupos)/100));				
			} else if (OrderLan.ORDERLAN_ORIENTATION == 2) {
				int anchoPanelBotones= (int) (iAnchoPantalla * ((100-fPanelArticulos)/100));
				iAnchoPanelPlatos= (int) (anchoPanelBotones * ((100-fPanelGrupos)/100));
				
			}

	        // The header height is half of one button width, for example 756/4/2 = 94 px.
	        int iAltoBoton= iAnchoPanelPlatos/numeroBotonesFila/2;
	        int iAnchoLL= iAnchoPanelPlatos;
		    iAnchoLL= iAnchoLL-OrderLan.PADDING_BOTON_ARTICULO_LEFT-OrderLan.PADDING_BOTON_ARTICULO_RIGHT;
			
			String textoGrupo= grupo_;
			// This separate try lets the header button and the list still be built if the label
			// fails. An empty dish list makes get(0) throw, which is logged, and the label then
			// stays as the plain group name.
			try {
				if (listaArticulos.get(0)!=null) {
					// An empty group name falls back to the first dish's group description in
					// upper case.
					if (textoGrupo.isEmpty()) {
						textoGrupo = listaArticulos.get(0).getDescripcion_grupo_menu().toUpperCase();
					}
					String min= String.valueOf(listaArticulos.get(0).getMin_platos_grupo());
					// Limits scale with the quantity: min 1 and max 2 with quantity 3 give "(3 a 6
					// platos)".
					min = String.valueOf((Integer.valueOf(min))*iCantidad);
					String max= String.valueOf(listaArticulos.get(0).getMax_platos_grupo()); 
					max = String.valueOf((Integer.valueOf(max))*iCantidad);
					textoGrupo +="\n" + "(" + min + " a " + max + " platos)";
				}
			} catch (Exception e){           
				Log.e("OrderLan", "Error mostrando nombre de grupo de menú", e); 
			}
			
			nuevoBoton = OrderLan.crearBoton("", textoGrupo, iAnchoLL, iAltoBoton, tamano, color_fondo);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			nuevoBoton.setLayoutParams(params);			
			nuevoBoton.setClickable(true);
			nuevoBoton.setOnTouchListener(null);
			
			nuevoBoton.setPadding(OrderLan.PADDING_BOTON_ARTICULO_LEFT, OrderLan.PADDING_BOTON_ARTICULO_TOP, 
			OrderLan.PADDING_BOTON_ARTICULO_RIGHT, OrderLan.PADDING_BOTON_ARTICULO_BOTTOM);
			
			// A fixed id lets the header button be looked up by R.id.boton_iv_boton.
			nuevoBoton.setId(R.id.boton_iv_boton);
			
						
			llBotoneraArticulo.addView(nuevoBoton);

			 
			
	        
	    	ArticulosAdapter = new MenuArticulosAdapter(getActivity(), listaArticulos, numeroBotonesFila, iAnchoPanelPlatos);
	    	lv.setAdapter(ArticulosAdapter);
    		
    	} catch (Exception e){        				
    		Log.e("OrderLan", "Error generando botonera de artículos", e);
		}

        

        return view;
    }
    
}
