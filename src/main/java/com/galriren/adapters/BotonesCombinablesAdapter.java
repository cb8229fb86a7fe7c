package com.galriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.ArrayList;

/**
 * Same row-of-buttons grid as for articles, but each button also carries the combined property and
 * value of its article. These are passed to the Comanda context on click.
 */
public class BotonesCombinablesAdapter extends ArrayAdapter<TArticulo> {
	
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<TArticulo> Articulos;
	private int botonesPorLinea;
	private int anchoPanelBotones;
	
	public BotonesCombinablesAdapter(Context cont, ArrayList<TArticulo> articulos, 
			int bots, int ancho) {
		super(cont, R.layout.botonera_articulos_frg, articulos);
		context = cont;
		mInflater = LayoutInflater.from(context);
		Articulos = articulos;
		botonesPorLinea = bots;
		//Ancho del panel descontando el padding de los botones
		anchoPanelBotones = ancho - OrderLan.PADDING_BOTON_ARTICULO_LEFT 
				- OrderLan.PADDING_BOTON_ARTICULO_RIGHT;
	}
    /**
     * Rows are rounded up: 5 items at 2 per line give 3 rows, the last with one real and one
     * invisible button. botonesPorLinea must be at least 1.
     */
    public int getCount() {
        return (int) Math.ceil((double)Articulos.size() / botonesPorLinea);
    }

    public TArticulo getItem(int position) {
        return Articulos.get(position * botonesPorLinea);
    }

    public long getItemId(int position) {
        return position;
    }
    

    
	public View getView(int position, View convertView, ViewGroup parent) {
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
        
        // Sin imagenes se fija la altura de los botones para tamaño uniforme
        if(!OrderLan.bMostrarImagenes){
        	// The height is fixed only when images are not shown. The padding is added back, so
        	// height equals the full width over the buttons per line, e.g. (580 + 20) / 2 = 300.
        	// With images the row wraps its content.
        	llParams.height=((anchoPanelBotones + OrderLan.PADDING_BOTON_ARTICULO_LEFT 
				+ OrderLan.PADDING_BOTON_ARTICULO_RIGHT) / botonesPorLinea);
        }
        ll.setLayoutParams(llParams);
        ll.setFocusable(false);
        
        //Crear los botones y añadirlos a la linea
        for (int i=0; i < botonesPorLinea; i++){
        	int posArticulo = position * botonesPorLinea + i;
        	if (posArticulo < Articulos.size()) {
            	//Existe articulo en la posicion indicada, se crea el boton y se añade a la fila
        		View v = new View(parent.getContext());
     			TArticulo Articulo = Articulos.get(posArticulo);
            	//Crear boton  		
            	View nuevoBoton = OrderLan.crearBotonArticulo(Articulo, 
            			anchoPanelBotones / botonesPorLinea);
            	if(Articulo.getValorPropCombinado()!=null) {	
	            	nuevoBoton.setTag(R.id.TAG_PROP_COMBI, 
	            			Articulo.getValorPropCombinado().getPropiedad_());
	            	nuevoBoton.setTag(R.id.TAG_VALOR_COMBI, 
	            			Articulo.getValorPropCombinado().getValor());
            	}else{
            		// Empty strings are stored instead of nothing, so the toString() calls in
            		// onClick always find a value under both keys.
            		nuevoBoton.setTag(R.id.TAG_PROP_COMBI, "");
	            	nuevoBoton.setTag(R.id.TAG_VALOR_COMBI, "");
            	}
            		
            	View.OnClickListener listenerListaPadre = new View.OnClickListener() {
					public void onClick(View v) {
	        			String articulo_ = v.getTag().toString();
	        			// Property and value come from the keyed tags set above; the article code
	        			// comes from the plain tag.
	        			String propiedad_ = v.getTag(R.id.TAG_PROP_COMBI).toString();
	        			String valor = v.getTag(R.id.TAG_VALOR_COMBI).toString();
	        					
	        			// The context must be a Comanda activity or this cast throws on click.
	        			Comanda ComandaActivity = (Comanda) context;
	        			ComandaActivity.comprobarArticulo(articulo_, propiedad_, valor);
						
					}
				};
        		//Asignar escuchador de evento de pulsar sobre boton
				nuevoBoton.setOnClickListener(listenerListaPadre);
        		
        		ll.addView(nuevoBoton);
        	}else {
        		//Crear boton invisible para completar la fila
        		TArticulo ArticuloAux = new TArticulo();
            	View nuevoBoton = OrderLan.crearBotonArticulo(ArticuloAux, 
            			anchoPanelBotones / botonesPorLinea);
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
