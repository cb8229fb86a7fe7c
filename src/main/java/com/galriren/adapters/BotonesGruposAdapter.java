package com.galriren.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TGrupo;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.ArrayList;

/**
 * Grid of group buttons. A click opens that group's articles, and a long press opens the list's
 * context menu for the group.
 */
public class BotonesGruposAdapter extends ArrayAdapter<TGrupo> {
	/**
	 * The last parent list seen by getView; the long-press handler uses it to show the context
	 * menu.
	 */
	private ListView lv;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<TGrupo> Grupos;
	private int iBotonesPorFila;
	private int iAnchoBotonera;
	
	public BotonesGruposAdapter(Context cont, ArrayList<TGrupo> grupos, 
			int iBotonesPorFila_aux, int iAnchoBotonera_aux) {
		super(cont, R.layout.botonera_articulos_frg, grupos);
		
		context = cont;
		mInflater = LayoutInflater.from(context);
		Grupos = grupos;
		iBotonesPorFila = iBotonesPorFila_aux;
		//Ancho de la botonera descontando el padding de los botones
		iAnchoBotonera = iAnchoBotonera_aux - OrderLan.PADDING_BOTON_GRUPO_LEFT 
				- OrderLan.PADDING_BOTON_GRUPO_RIGHT;
	}
	
    /**
     * Rows are rounded up: 10 groups at 4 per row give 3 rows. iBotonesPorFila must be at least 1.
     */
    public int getCount() {
        return (int) Math.ceil((double)Grupos.size() / iBotonesPorFila);
    }
    public TGrupo getItem(int position) {
        return Grupos.get(position * iBotonesPorFila);
    }
    public long getItemId(int position) {
        return position;
    }
    

    /**
     * Crear los botones de la lista de grupos
     */
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent must be a ListView or this cast throws.
		lv = (ListView) parent;
        ViewHolder holder;
        
    	//Comprobar si se crea la celda por primera vez o se recupera una celda existente
        if (convertView == null) {
        	//La celda de la listview aun no ha sido creada, se infla el elemento item_adapter
        	convertView = mInflater.inflate(R.layout.item_adapter, null);
            //creamos un objeto viewHolder para reutilizarlo en celdas ya utilizadas, evitando tener que obtener las referencias de nuevo
            
            holder = new ViewHolder();
            
        	//Referencia de la celda completa
            holder.linearLayout = (LinearLayout)convertView.findViewById(R.id.item_adapter);
            //Guardar el holder en la celda
            convertView.setTag(holder);
            
        } else {
            // Obtener el holder ya creado previamente para no tener que ir obteniendo referencias a los componentes
            holder = (ViewHolder) convertView.getTag();
            //Borrar el contenido de la celda para rellenarla con los datos actualizados
            holder.linearLayout.removeAllViews();
        }
        
        // Crear linear layout para añadir hija en fila
        LinearLayout ll = new LinearLayout(context);
        LayoutParams llParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
        		LayoutParams.WRAP_CONTENT);
        
        // Comprobar la orientacion de la pantalla
        if(OrderLan.ORDERLAN_ORIENTATION==Configuration.ORIENTATION_LANDSCAPE){
        	//En modo horizontal la fila se ajusta al contenido y reparte el alto con peso
        	llParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
        }
        // Sin imagenes se fija la altura de los botones para tamaño uniforme
        if(!OrderLan.bMostrarImagenes){
	        // This runs after the orientation check, which replaces the params object. With images
	        // in landscape the row keeps height 0 and weight 1; in portrait it wraps content.
	        // Without images, height is the full width over buttons per row, e.g. (580 + 20) / 4 =
	        // 150.
	        llParams.height=((iAnchoBotonera + OrderLan.PADDING_BOTON_GRUPO_LEFT 
    				+ OrderLan.PADDING_BOTON_GRUPO_RIGHT) / iBotonesPorFila);
        }
        ll.setLayoutParams(llParams);
        ll.setFocusable(false);
        
        //Dividir el ancho que queda disponible en la pantalla entre la cantidad de botones que hay
    	int iAnchoBoton = 0;
    	// Integer share of the width left after padding. With 580 px and 4 per row, each button
    	// gets 145 px.
    	iAnchoBoton=iAnchoBotonera / iBotonesPorFila;
    	
        //Crear los botones y añadirlos a la linea
		for (int i=0; i < iBotonesPorFila; i++){
        	// Zero-based group index for slot i. Row 2, slot 3 at 4 per row is group 11.
        	int posGrupo = position * iBotonesPorFila + i;
        	if ( posGrupo < Grupos.size()) {
			//Existe grupo en la posicion indicada
        		//Tomar grupo correspondiente a la posicion
    				View v = new View(parent.getContext());
    				TGrupo grupo = Grupos.get(posGrupo);
    				
    				//Crear boton
            	View nuevoBoton = OrderLan.crearBotonGrupo(grupo, iAnchoBoton);
        		
        		//Asignar escuchador de evento de pulsar sobre boton
				nuevoBoton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
	        			String grupo_ = v.getTag().toString();
	        			// The context must be a Comanda activity or the cast throws on click.
	        			Comanda ComandaActivity = (Comanda) context;
	        			ComandaActivity.mostrarBotonesArticulos(grupo_);
					}
				});
				
				//Escuchador de evento de pulsar sobre boton y no soltar
				nuevoBoton.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
        				String grupo_ = v.getTag().toString();
        				// The group code is left on the list's tag so the context menu handler can
        				// tell which group was pressed.
        				lv.setTag(grupo_);
        				lv.showContextMenuForChild(v);
        				// Returning true consumes the long press, so no click follows.
        				return true;
					}
				});
				ll.addView(nuevoBoton);
        	}else {
        		//Crear boton invisible para completar la fila
        		TGrupo GrupoAux = new TGrupo();
            	View nuevoBoton = OrderLan.crearBotonGrupo(GrupoAux, iAnchoBoton);
            	nuevoBoton.setVisibility(View.INVISIBLE);
            	ll.addView(nuevoBoton);
        	}	
		}
		holder.linearLayout.addView(ll);
        return convertView;
        
    }
	//Clase con las referencias a las vistas de la celda
	class ViewHolder {
		LinearLayout linearLayout; //Layout de la celda inflada a partir de item_adapter
	}
}
