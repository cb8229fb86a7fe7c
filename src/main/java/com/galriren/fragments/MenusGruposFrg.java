/*
 * Shows the groups of one menu as a list of button rows. It reads the panel width percentages, a
 * quantity and the menu id from the fragment arguments. It then takes the buttons per row from
 * preferences and orientation and turns the percentages into a group panel width in pixels. Last,
 * it loads the menu's groups from the database and passes all of these values to the list adapter.
 * The fragment relies on the caller supplying these arguments, because it reads them without
 * checking for null.
 */
package com.galriren.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galriren.adapters.MenuGruposAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.datasources.DSArticulo;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MenusGruposFrg extends Fragment {
	private String key, menu_;
	private int iAnchoPantalla, iCantidad, numeroBotonesFila;
	private float fAnchoPanelGrupos, fAnchoPanelPlatos;
	private int iAnchoPanelGrupos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.botonera_articulos_frg, container, false);
		ListView lv = (ListView) view.findViewById(R.id.listView); 			

		fAnchoPanelGrupos = getArguments().getFloat("KEY_ANCHO_BOTONERA_GRUPO");
		fAnchoPanelPlatos = getArguments().getFloat("KEY_TAMANO_PANEL_EXTRAS");
		iCantidad = getArguments().getInt("DATA_CANTIDAD");		
		key = getResources().getString(R.string.key_menu);
		menu_= getArguments().getString(key);
				   	    	
	    //preguntamos si la botonera es doble
		String key = getResources().getString(R.string.key_numero_botones_grupos);
		// The preference is stored as text, so a value that isn't a number makes Integer.valueOf
		// throw NumberFormatException.
		numeroBotonesFila = Integer.valueOf(OrderLan.bdPrefs.getString(key, OrderLan.BOTONES_GRUPOS_LINEA_DEFECTO));		
		boolean botonera_doble = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_botonera_doble), true);
		// Landscape always uses the double button bar, whatever the preference says; only a single
		// bar in portrait drops the row to one button.
		if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {botonera_doble=true;}
		if (botonera_doble == false) {numeroBotonesFila = 1;} 		
		
		iAnchoPantalla = OrderLan.mScreenWidthPixels;
	   	
	   	if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
	   		// In portrait the group panel is a percentage of the whole screen: 1080 px at 30 gives
	   		// 324 px.
	   		iAnchoPanelGrupos = (int) (iAnchoPantalla * (fAnchoPanelGrupos/100f));
	   	} else if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
	   		// In landscape the extras panel takes its share first: 1920 px with extras at 40
	   		// leaves 1152 px, and groups at 25 gives 288 px. In any other orientation
	   		// iAnchoPanelGrupos keeps its earlier value.
	   		int anchoPanelBotones = (int) (iAnchoPantalla * ((100f-fAnchoPanelPlatos)/100f));
	   		iAnchoPanelGrupos = (int) (anchoPanelBotones * (fAnchoPanelGrupos/100f));
	   	}

		// The database is opened only for the one query and closed right after it.
		OrderLan.openDBRead();
		
		DSArticulo dsArticulo = new DSArticulo();
		ArrayList<HashMap<String, String>> listaGrupos = dsArticulo.gruposFromMenu(menu_);

		OrderLan.closeDB();
		
		
		// With no groups no adapter is set, so the list stays empty.
		if (listaGrupos.size() > 0) {
			MenuGruposAdapter GruposAdapter = new MenuGruposAdapter(getActivity(), listaGrupos, iCantidad, numeroBotonesFila, iAnchoPanelGrupos);
			lv.setAdapter(GruposAdapter);
		}
		
		return view;	
		
	}
	
}//FIN CLASE
