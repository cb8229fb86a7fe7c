/*
 * Lays menu articles out as a grid inside a ListView, with each list row holding botonesPorLinea
 * buttons. getView loads each article from the database to build its button text, and fills a
 * short last row with invisible placeholder buttons. Taps add the item to the menu and long
 * presses show its details, both on the hosting SeleccionarPlatosMenu.
 */
package com.galriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TArtMenu;
import com.galriren.clases.TArticulo;
import com.galriren.datasources.DSArticulo;
import com.galriren.orderlan.R;
import com.galriren.orderlan.SeleccionarPlatosMenu;

import java.util.ArrayList;

public class MenuArticulosAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<TArtMenu> Articulos = null;
	private int botonesPorLinea;
	private int anchoPanelBotones;

	public MenuArticulosAdapter(Context cont, ArrayList<TArtMenu> articulosAux,
							int bots, int ancho) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		context = cont;
		mInflater = LayoutInflater.from(context);
		Articulos = articulosAux;
		botonesPorLinea = bots;
		// This is the usable button width: the panel width minus the left and right button
		// padding. Each button then gets this width divided by botonesPorLinea.
		anchoPanelBotones = ancho - OrderLan.PADDING_BOTON_ARTICULO_LEFT - OrderLan.PADDING_BOTON_ARTICULO_RIGHT;
		
	}

    @Override
    public int getCount() {
        try {
            // The row count is rounded up, so 7 articles at 3 per line give 3 rows. Any exception
            // yields an empty list.
            return (int) Math.ceil((double)Articulos.size() / (double)botonesPorLinea);
        } catch (Exception e) {
            return 0;
        }
    }
	
	public TArtMenu getItem(int position) {
		// Returns the first article of the row; for example, row 2 at 3 per line is article 6.
		return Articulos.get(position * botonesPorLinea);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A ViewHolder keeps references to children views to avoid unnecessary calls
		// to findViewById() on each row.
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_adapter, null);
			
			holder = new ViewHolder();
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.item_adapter);
					

			convertView.setTag(holder);
			
		} else {

			holder = (ViewHolder) convertView.getTag();
			
			// A recycled row still holds the previous row's buttons, so they are cleared before
			// refilling.
			holder.linearLayout.removeAllViews();
		}

        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Without images, rows get a fixed height equal to the full panel width divided by the
		// buttons per line, which makes each cell about square.
		if (!OrderLan.bMostrarImagenes)
			llParams.height = (anchoPanelBotones + OrderLan.PADDING_BOTON_ARTICULO_LEFT + OrderLan.PADDING_BOTON_ARTICULO_RIGHT)/botonesPorLinea;
		ll.setLayoutParams(llParams);
		ll.setFocusable(false);

        for (int i = 0; i < botonesPorLinea; i++) {
            // Slot i of a row maps to article botonesPorLinea*position+i. With 7 articles at 3 per
            // line, row 2 holds article 6 and two placeholders.
            final int posArticulo = (botonesPorLinea * position) + i;

        	if (posArticulo < Articulos.size()) {
        		
        		View newView = new View(parent.getContext());

                final String articulo_ = Articulos.get(posArticulo).getArticulo_();

        		// The database is opened for each article and closed once its text has been built.
        		OrderLan.openDBRead();
        		DSArticulo dsArticulo = new DSArticulo();
        		TArticulo Articulo = dsArticulo.loadArticulo(articulo_);
    			
    			double inc = (Articulos.get(posArticulo).getIncprecio());
    			String texto = Articulo.getNombre();
    			if (!Articulos.get(posArticulo).getsDescripcionDesglose().isEmpty())
    				texto += " " + Articulos.get(posArticulo).getsDescripcionDesglose();
            	// A non-zero price increment goes on a new line; for example, 1.5 gives "(Inc: 1.5
            	// €)".
            	if (inc!=0) {
                    texto += "\n(Inc: " + String.valueOf(inc) + " \u20ac)";
                }
    			
        		OrderLan.closeDB();
    			
    			View nuevoBoton = OrderLan.crearBotonArticuloMenu(Articulo, texto, anchoPanelBotones/botonesPorLinea);

                nuevoBoton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						
						/*
						 * Se anade el articulo seleccionado al menu
						 */
						TArtMenu item = Articulos.get(posArticulo);
						// The context must be a SeleccionarPlatosMenu. The article is read by its
						// captured index at click time.
						SeleccionarPlatosMenu SeleccionPlatosActivity = (SeleccionarPlatosMenu) context;
						SeleccionPlatosActivity.anadirArticuloMenu(item);
					}
				});
                nuevoBoton.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View view) {
						
						/*
						 * Se muestra la ficha del articulo seleccionado
						 */
						TArtMenu item = Articulos.get(posArticulo);
						SeleccionarPlatosMenu SeleccionPlatosActivity = (SeleccionarPlatosMenu) context;
						SeleccionPlatosActivity.mostrarFichaArticulo(item);
						
						return true;
					}
				});
            	ll.addView(nuevoBoton);
                
        	}else{
        		
				// Placeholders are built from an empty article and hidden with INVISIBLE, so they
				// still take their width and keep the last row aligned with the others.
				TArticulo ArticuloAux = new TArticulo();
				View nuevoBoton = OrderLan.crearBotonArticulo(ArticuloAux, anchoPanelBotones/botonesPorLinea);
				
				nuevoBoton.setVisibility(View.INVISIBLE);
                ll.addView(nuevoBoton);
            }
        }	
        holder.linearLayout.addView(ll);
        
		return convertView;
	}

	class ViewHolder {
		LinearLayout linearLayout;
	};
}
