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
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSArticulo;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.ArrayList;

/**
 * Grid of buttons for the property values of one article. One list row holds up to botonesPorLinea
 * values.
 */
public class BotonesDesglosesAdapter extends ArrayAdapter<TValorPropiedad> {
	
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<TValorPropiedad> Valores;
	private int botonesPorLinea;
	private int anchoPanelBotones;
	/**
	 * Article that every value button belongs to; it is passed to each crearBotonDesglose call.
	 */
	private TArticulo Articulo;
	
	public BotonesDesglosesAdapter(Context cont, TArticulo Art, ArrayList<TValorPropiedad> valores, 
			int bots, int ancho) {
		super(cont, R.layout.botonera_articulos_frg, valores);
		context = cont;
		mInflater = LayoutInflater.from(context);
		Valores = valores;
		botonesPorLinea = bots;
		//Ancho del panel descontando el padding de los botones
		anchoPanelBotones = ancho - OrderLan.PADDING_BOTON_ARTICULO_LEFT 
				- OrderLan.PADDING_BOTON_ARTICULO_RIGHT;
		
		Articulo = Art;
	}
    /**
     * 7 values at 3 per line give ceil(7/3) = 3 rows. botonesPorLinea must be at least 1.
     */
    public int getCount() {
        return (int) Math.ceil((double)Valores.size() / botonesPorLinea);
    }

    public TValorPropiedad getItem(int position) {
        return Valores.get(position * botonesPorLinea);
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
        
        // Crear linear layout para añadir hija en fila
        LinearLayout ll = new LinearLayout(context);
        LayoutParams llParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
        		LayoutParams.WRAP_CONTENT);
        
        // Sin imagenes se fija la altura de los botones para tamaño uniforme
        if(!OrderLan.bMostrarImagenes){
        	// Without images, the height is the full width over the buttons per line, since the
        	// padding is added back: (580 + 20) / 3 = 200.
        	llParams.height=((anchoPanelBotones + OrderLan.PADDING_BOTON_ARTICULO_LEFT 
				+ OrderLan.PADDING_BOTON_ARTICULO_RIGHT) / botonesPorLinea);
        }
        ll.setLayoutParams(llParams);
        ll.setFocusable(false);
        
        //Crear los botones y añadirlos a la linea
        for (int i=0; i < botonesPorLinea; i++){
        	int posValor = position * botonesPorLinea + i;
        	if (posValor < Valores.size()) {
            	//Existe valor en la posicion indicada, se crea el boton y se añade a la fila
        		View v = new View(parent.getContext());
        		// Final, so the click listener below can capture the value of this slot.
        		final TValorPropiedad Valor = Valores.get(posValor);
            	final View nuevoBoton = OrderLan.crearBotonDesglose(Articulo, Valor,
            			anchoPanelBotones / botonesPorLinea);
            	
            	View.OnClickListener listenerListaPadre = new View.OnClickListener() {
					public void onClick(View v) {
	        			String articulo_ = v.getTag().toString();
	        					
	        			// The context must be a Comanda activity or the cast throws on click.
	        			Comanda ComandaActivity = (Comanda) context;
	        			// Combinable values open a further button panel; other values add a line
	        			// straight away.
	        			if(Valor.isCombinable()){
	        				// Set first, so the base article is already stored when
	        				// mostrarBotonesCombinables runs.
	        				ComandaActivity.articuloBase_ = articulo_;
	        				ComandaActivity.mostrarBotonesCombinables(articulo_, Valor);
				        }else{
				        	//Recuperar el articulo pulsado
							OrderLan.openDBRead();
							DSArticulo dsArticulo = new DSArticulo();
							TArticulo Articulo = dsArticulo.loadArticulo(articulo_);
							OrderLan.closeDB();
							// Group and auto extras come from the article loaded from the
							// database; description and value come from the pressed button.
							ComandaActivity.anadirLineaDesglose(Articulo, Articulo.getGrupo_(), 
				        			Valor.getDescripcion(), Valor.getValor(), 0f, -1, "","", false, 
				        			Articulo.isExtras_auto());
				        }
					}
				};
        		//Asignar escuchador de evento de pulsar sobre boton
				nuevoBoton.setOnClickListener(listenerListaPadre);
        		
        		ll.addView(nuevoBoton);
        	}else {
        		//Crear boton invisible para completar la fila
        		TArticulo ArticuloAux = new TArticulo();
        		TValorPropiedad ValorAux = new TValorPropiedad();
            	View nuevoBoton = OrderLan.crearBotonDesglose(ArticuloAux, ValorAux, 
            			anchoPanelBotones /	botonesPorLinea);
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
