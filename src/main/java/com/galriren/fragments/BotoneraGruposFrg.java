/*
 * Builds the scrollable panel of group buttons on the order screen and the context menu shown for
 * a group. onCreateView reads the panel percentages and the group to show from the arguments, and
 * works out the panel's pixel width from the screen width and orientation. It loads the groups
 * from the database, optionally puts a best-sellers group in front, and binds them through
 * BotonesGruposAdapter. With no groups it asks the host activity to refresh data or open the login
 * instead. It then selects the requested or favourite group and registers the list so that
 * onCreateContextMenu runs on a long press.
 */
package com.galriren.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galriren.adapters.BotonesGruposAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TGrupo;
import com.galriren.datasources.DSGrupo;
import com.galriren.dialogs.ContextMenuDialog;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class BotoneraGruposFrg extends Fragment {
	
	private BotonesGruposAdapter lineaGruposAdapter;
	private float poncentajePanelGrupos;
	private int anchoPantalla;
	private int altoPantalla;
	private int anchoPanelGrupos;
	private int numeroBotonesFila;
	private int numeroFilas;
	private Comanda actComanda;
	private int altoPanelGrupos;
	private float porcentajePanelComanda;
	private String sGrupoActual;
	private float poncentajeAltoPanelGrupos;
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    		    	
        View view = inflater.inflate(R.layout.botonera_articulos_frg, container, false);
        String key;
        
        try {
        	// The host activity must be a Comanda; otherwise the cast throws into the catch below
        	// and the inflated view is returned empty.
        	actComanda = (Comanda) getActivity();
        	        	
        	ListView lv = (ListView) view.findViewById(R.id.listView);
            	            
        	poncentajePanelGrupos= getArguments().getFloat("KEY_ANCHO_BOTONERA_GRUPO");
        	porcentajePanelComanda= getArguments().getFloat("KEY_TAMANO_PANEL_COMANDA");
        	sGrupoActual=  getArguments().getString("KEY_GRUPO");
        	
            
        	anchoPantalla= OrderLan.mScreenWidthPixels;
            altoPantalla= OrderLan.mScreenHeightPixels;
            
            
            key = getResources().getString(R.string.key_numero_botones_grupos);
    		// The preference is stored as a string, so a non-numeric value throws
    		// NumberFormatException, which is caught below.
    		numeroBotonesFila= Integer.valueOf( OrderLan.bdPrefs.getString(key, OrderLan.BOTONES_GRUPOS_LINEA_DEFECTO) );
            
            
            
            
            
            
            // Orientation 1 takes a percentage of the full screen width, for example 1080 px ×
            // 30/100 = 324 px. Any other orientation value leaves anchoPanelGrupos at 0.
            if (OrderLan.ORDERLAN_ORIENTATION == 1) {
                               
                anchoPanelGrupos= (int) (anchoPantalla * (poncentajePanelGrupos/100));
                
                
            } else if (OrderLan.ORDERLAN_ORIENTATION == 2) {
            	
            	// Porcentaje de ancho ocupado por la botonera principal
            	int iAnchoBotoneraPrincipal = 5;
            	
            	// Orientation 2 first removes the order panel and the 5% main button bar from the
            	// width, then applies the group percentage: 1920 × (100 − 40 − 5)/100 = 1056, then
            	// 1056 × 30/100 = 316.
            	int anchoPanelBotones= (int) (anchoPantalla * ((100- porcentajePanelComanda - iAnchoBotoneraPrincipal)/100));
            	anchoPanelGrupos= (int) (anchoPanelBotones * (poncentajePanelGrupos/100));
            	
            } 
            
            
            
        	OrderLan.openDBRead();
        	DSGrupo dsGrupo= new DSGrupo();
        	ArrayList<TGrupo> listaGrupos =  dsGrupo.loadGruposBotonera();		
        	
        	// The database is closed straight after loading, so nothing below reads from it.
        	OrderLan.closeDB();
        	
        	
        	if (listaGrupos.size()>0) {
        		
        		if (actComanda.bHayGrupoMasVendidos){
        			// The best-sellers group goes in at index 0 so that it is the first button,
        			// and only when at least one regular group exists.
        			listaGrupos.add(0, dsGrupo.getGrupoMasVendidos());
        		}
        		
    			lineaGruposAdapter = new BotonesGruposAdapter(getActivity(), listaGrupos, numeroBotonesFila, anchoPanelGrupos);
    			lv.setAdapter(lineaGruposAdapter);
    			
        	} else   {
        		
        		// With no groups no adapter is set, so the selection loop below finds no rows.
        		if (OrderLan.haySesion()) {
        			((Comanda)getActivity()).actualizarDatos();
        		}  else {
        			((Comanda)getActivity()).AbrirVentanaLogin(false);
        		}
        		
        	}
        	

        	String sGrupoMostrar= ((Comanda)getActivity()).grupoFavorito_;
        	
        	// An explicit KEY_GRUPO argument overrides the activity's favourite group. If the
        	// argument is missing, getString returns null and isEmpty throws into the catch, which
        	// skips the context menu registration.
        	if  (!sGrupoActual.isEmpty()) {
        		sGrupoMostrar = sGrupoActual;
			}

        	
        	// Every row is scanned without stopping, so if several groups share the name, the last
        	// one is selected. The cast relies on the adapter's items being TGrupo.
        	if (sGrupoMostrar!=null && !sGrupoMostrar.equals("")) 
        		for (int i = 0; i < lv.getCount(); i++) {
			        
        			TGrupo Grupo = (TGrupo) lv.getItemAtPosition(i);
			        if (Grupo.getGrupo().equals(sGrupoMostrar)) {
			        	lv.setSelection(i);
			            
			        }
			        
			    }
        	

			
        	// Registering the list makes a long press on it call onCreateContextMenu below.
        	registerForContextMenu(lv);		
        	
        	
        	
        	} catch (Exception e){        				
				// Any failure is only logged, and the view is still returned, possibly without an
				// adapter. The stack trace is logged even when the message is null.
				Log.e("OrderLan", String.valueOf(e.getMessage()), e);
			}
        

        return view;
    }   
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		String key;
		
		
		
		MenuInflater inflater = getActivity().getMenuInflater();
	    inflater.inflate(R.menu.grupo_menu, menu);
	    
	    key = getResources().getString(R.string.key_tamano_texto_linea_comanda);
		// One text size, taken from the preferences and passed through getSizeText, is used for
		// both the header and every item.
		float tamano= OrderLan.getSizeText( OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO) );
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_context_menu, null);
		TextView titulo= (TextView)headerView.findViewById(R.id.context_menu_titulo);
		titulo.setText(R.string.menu_grupo);
		titulo.setTextSize(tamano);
		menu.setHeaderView(headerView);

		// Kept on the activity so that the activity can reach the menu that is currently open.
		actComanda.mContextMenu = menu;
		
		for (int i = 0; i < menu.size(); i++) {
		      MenuItem item = menu.getItem(i);

		      SpannableString s = new SpannableString(item.getTitle());
		      // The true flag makes the size count as density-independent pixels. Both spans cover
		      // the whole title.
		      s.setSpan(new AbsoluteSizeSpan((int)tamano, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		      s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		      item.setTitle(s);
		      
		      
		      Intent data = new Intent();
		      // Each item carries the tag of the view passed in under KEY_GRUPO, so whoever
		      // handles the selection can tell which group was meant. A null tag would throw here.
		      data.putExtra("KEY_GRUPO", v.getTag().toString());
		      
		      item.setIntent(data);
		      
		      
		}	    
		
		
        // When icon menus are enabled, the same populated menu is also shown in a cancelable
        // ContextMenuDialog through the activity's support fragment manager.
        if (OrderLan.bMostrarMenusIconos) {

            int iRequest = OrderLan.REQUEST_CODE_CONTEXT_MENU;
            ContextMenuDialog dialogFragment = ContextMenuDialog.newInstance(iRequest);		
            dialogFragment.setTituloTxt(getResources().getString(R.string.menu_grupo));
            dialogFragment.setCancelable(true);
            dialogFragment.setOptionsMenu(menu);
            dialogFragment.show(actComanda.getSupportFragmentManager(), "Dialog");
        }
	    
	}
    
    
     
}
