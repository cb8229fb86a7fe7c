package com.galriren.adapters;

import android.content.Context;
import android.content.res.Configuration;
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
 * Shows articles as a grid. Each list row holds up to iBotonesPorFila buttons, so list positions
 * count rows, not articles. Clicks are forwarded to the Comanda activity that must be the context.
 */
public class BotonesArticulosAdapter extends ArrayAdapter<TArticulo> {
	
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<TArticulo> Articulos;
	private int iBotonesPorFila;
	private int iAnchoBotonera;
	
	public BotonesArticulosAdapter(Context cont, ArrayList<TArticulo> articulos, 
			int iBotonesPorFila_aux, int iAnchoBotonera_aux) {
		super(cont, R.layout.botonera_articulos_frg, articulos);
		context = cont;
		mInflater = LayoutInflater.from(context);
		Articulos = articulos;
		iBotonesPorFila = iBotonesPorFila_aux;
		//Ancho de la botonera descontando el padding de los botones
		iAnchoBotonera = iAnchoBotonera_aux - OrderLan.PADDING_BOTON_ARTICULO_LEFT 
				- OrderLan.PADDING_BOTON_ARTICULO_RIGHT;
	}
    /**
     * Rows needed, rounded up: 7 articles at 3 per row give ceil(7/3) = 3 rows. iBotonesPorFila
     * must be at least 1.
     */
    public int getCount() {
        return (int) Math.ceil((double)Articulos.size() / iBotonesPorFila);
    }

    public TArticulo getItem(int position) {
        return Articulos.get(position * iBotonesPorFila);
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
            // Obtener el holder ya creado previamente para no tener que ir obteniendo referencias a los componentes, costoso
            holder = (ViewHolder) convertView.getTag();
            //Borrar el contenido de la celda para rellenarla con los datos actualizados
            holder.linearLayout.removeAllViews();
        }
        int iAnchoBoton;
        
        // Crear linear layout para añadir hija en fila
        LinearLayout ll = new LinearLayout(context);
        LayoutParams llParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
        		LayoutParams.WRAP_CONTENT);
        
        // Comprobar la orientacion de la pantalla
        if(OrderLan.ORDERLAN_ORIENTATION==Configuration.ORIENTATION_LANDSCAPE){
        	//En modo horizontal la fila se ajusta al contenido y reparte el alto con peso
        	llParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
        }
        // The padding is added back, so the row height is the full panel width over the buttons
        // per row. With 600 px, 10 + 10 padding and 3 per row, that is (580 + 20) / 3 = 200. This
        // runs after the orientation check and so overrides its zero height.
        llParams.height=((iAnchoBotonera + OrderLan.PADDING_BOTON_ARTICULO_LEFT 
				+ OrderLan.PADDING_BOTON_ARTICULO_RIGHT) / iBotonesPorFila);
        ll.setLayoutParams(llParams);
        ll.setFocusable(false);
        
        //Dividir el ancho que queda disponible en la pantalla entre la cantidad de botones que hay
    	iAnchoBoton=iAnchoBotonera / iBotonesPorFila;
    	
        //Crear los botones y añadirlos a la linea
        for (int i=0; i < iBotonesPorFila; i++){
        	// Zero-based index of the article for slot i of this row. Row 2, slot 1 at 3 per row
        	// is article 7.
        	int posArticulo = position * iBotonesPorFila + i;
        	if (posArticulo < Articulos.size()) {
            	//Existe articulo en la posicion indicada, se crea el boton y se añade a la fila
    			TArticulo Articulo = Articulos.get(posArticulo);
            	//Crear boton  		
            	View nuevoBoton = OrderLan.crearBotonArticulo(Articulo, iAnchoBoton);
            	
            	//Asignar escuchador de evento de pulsar sobre boton
				nuevoBoton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
	        			// The article code is read from the button's plain tag, which this adapter
	        			// never sets itself.
	        			String articulo_ = v.getTag().toString();
	        			// Throws a ClassCastException if the adapter was built with a context that
	        			// is not a Comanda.
	        			Comanda ComandaActivity = (Comanda) context;
	        			ComandaActivity.comprobarArticulo(articulo_);
					}
				});
        		
        		//Escuchador de evento de pulsar sobre boton y no soltar
        		nuevoBoton.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
        				String articulo_ = v.getTag().toString();
        				Comanda ComandaActivity = (Comanda) context;
	        			ComandaActivity.mostrarFichaArticulo(articulo_);
        				// Returning true consumes the long press, so no click follows it.
        				return true;
					}
        		});
        		ll.addView(nuevoBoton);
        	}else {
        		//Crear boton invisible para completar la fila
        		TArticulo ArticuloAux = new TArticulo();
            	View nuevoBoton = OrderLan.crearBotonArticulo(ArticuloAux, iAnchoBoton);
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
