/*
 * Shows the groups of extras available for one item. It reads the item and the panel percentages
 * from the arguments and decides how many buttons go in each row. It computes the group panel's
 * pixel width, loads the item's extra groups from the database and binds them through
 * ExtrasGruposAdapter. No exception is caught here, so a bad preference or a missing argument
 * reaches the caller.
 */
package com.galriren.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galriren.adapters.ExtrasGruposAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TGrupoExtra;
import com.galriren.datasources.DSExtras;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class ExtrasGruposFrg extends Fragment {

	private String sArticulo;
	private int iAnchoPantalla;
	private int iNumeroBotonesFila;
	private float fAnchoPanelGrupos;
	private float fAnchoPanelExtras;
	private int iAnchoPanelGrupos;
	
   
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    		    	
        View view = inflater.inflate(R.layout.botonera_articulos_frg, container, false);
        String key;
    
        ListView lv = (ListView) view.findViewById(R.id.listView);
        
    	fAnchoPanelGrupos= getArguments().getFloat("KEY_ANCHO_BOTONERA_GRUPO");
    	fAnchoPanelExtras= getArguments().getFloat("KEY_TAMANO_PANEL_EXTRAS");
    	
    	sArticulo= getArguments().getString("DATA_ARTICULO");    	
    	
    	
    	key = getResources().getString(R.string.key_numero_botones_grupos);
		iNumeroBotonesFila= Integer.valueOf( OrderLan.bdPrefs.getString(key, OrderLan.BOTONES_GRUPOS_LINEA_DEFECTO) );
        boolean botonera_doble = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_botonera_doble), true);
        // Orientation 2 always uses the double layout. Otherwise, turning the double layout off
        // forces one button per row, whatever the preference says.
        if (OrderLan.ORDERLAN_ORIENTATION == 2) {
        	botonera_doble=true;
        }
        if (botonera_doble == false) {
        	iNumeroBotonesFila = 1;
        } 
		
        iAnchoPantalla= OrderLan.mScreenWidthPixels;  
        
        // Orientation 1: 1080 × 30/100 = 324 px. Orientation 2 first removes the extras panel:
        // 1920 × 60/100 = 1152, then 1152 × 30/100 = 345.
        if (OrderLan.ORDERLAN_ORIENTATION == 1) {
        	iAnchoPanelGrupos= (int) (iAnchoPantalla * (fAnchoPanelGrupos/100));
        } else if (OrderLan.ORDERLAN_ORIENTATION == 2) {
        	int anchoPanelBotones= (int) (iAnchoPantalla * ((100-fAnchoPanelExtras)/100));
        	iAnchoPanelGrupos= (int) (anchoPanelBotones * (fAnchoPanelGrupos/100));
        } 
        
        
    	OrderLan.openDBRead();
    	
		DSExtras dsExtras= new DSExtras();
		ArrayList<TGrupoExtra> listaGruposExtras =  dsExtras.loadGruposExtras(sArticulo);	
		
		OrderLan.closeDB();
    	
	
		// With no extra groups no adapter is set, and the panel stays blank.
		if (listaGruposExtras.size()>0) {
			ExtrasGruposAdapter extrasGruposAdapter = new ExtrasGruposAdapter(getActivity(), listaGruposExtras, iNumeroBotonesFila, iAnchoPanelGrupos, sArticulo);
			lv.setAdapter(extrasGruposAdapter);
		}
		
		
		
        

        return view;
    }

    
}
