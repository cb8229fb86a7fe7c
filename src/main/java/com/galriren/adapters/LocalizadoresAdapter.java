/*
 * Feeds a list of localizadores to a ListView, with a search filter and one coloured row per
 * entry. The constructor reads four display preferences once and keeps the full list, and
 * getFilter swaps in a filtered list that getCount, getItem and getView then read; both lists
 * start as the same object. Each row's background, lock and kitchen-state icons, elapsed-time text
 * and new-order button come from the entry's flags and those preferences. The new-order button
 * reloads the entry from the database by its code and passes it, marked to open a new ticket, to
 * the hosting context, which must implement LocalizadoresInterface.
 */
package com.galriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.datasources.DSLocalizador;
import com.galriren.interfaces.LocalizadoresInterface;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Calendar;

public class LocalizadoresAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * listaLocalizadoresCompleta is the source the filter searches; listaLocalizadoresFiltrada is
	 * what the rows show, and publishResults replaces it after each search.
	 */
	private ArrayList<TLocalizador> listaLocalizadoresCompleta = null;
	private ArrayList<TLocalizador> listaLocalizadoresFiltrada = null;

	/**
	 * These preference flags are only assigned in the constructor, so a changed preference takes
	 * effect only in a newly built adapter.
	 */
	private boolean bPintarHoraLocalizadores = true;
	private boolean bPintarEstados = false;
	private boolean bPintarMaxOrdenEnviado = true;
	private boolean bMostrarNuevaComanda = false;
	/**
	 * While a ticket is open, no row shows the new-order button, whatever the preference says.
	 */
	private boolean bHayTicketActual = false;
	
	public LocalizadoresAdapter(Context contextAux,
								ArrayList<TLocalizador> localizadores,
								boolean bHayTicket) {
		
		// Cache the LayoutInflate to avoid asking for a new one each time.
		context = contextAux;
		mInflater = LayoutInflater.from(context);
		
		// Both fields point to the caller's list, so until a filter publishes, the adapter shows
		// that list unchanged.
		listaLocalizadoresCompleta = localizadores;
		listaLocalizadoresFiltrada = localizadores;
		
		String key_MostrarTiempo = OrderLan.context.getResources().getString(R.string.key_mostrar_tiempo_ticket_aparcado);
		// When a key is absent, time and max order default to shown, while the new-order button
		// and kitchen states default to hidden.
		bPintarHoraLocalizadores = OrderLan.bdPrefs.getBoolean(key_MostrarTiempo, true);
		
		String key_MostrarOrden = OrderLan.context.getResources().getString(R.string.key_mostrar_max_orden_enviado);
		bPintarMaxOrdenEnviado = OrderLan.bdPrefs.getBoolean(key_MostrarOrden, true);
		
		String key_MostrarNuevaComanda = OrderLan.context.getResources().getString(R.string.key_mostrar_boton_nueva_comanda);
		bMostrarNuevaComanda = OrderLan.bdPrefs.getBoolean(key_MostrarNuevaComanda, false);

		String key_VerEstado = OrderLan.context.getResources().getString(R.string.key_mostrar_estados_cocina);
		bPintarEstados = OrderLan.bdPrefs.getBoolean(key_VerEstado, false);

		bHayTicketActual = bHayTicket;
		
	}
	
	public int getCount() {
		return listaLocalizadoresFiltrada.size();
	}

	public TLocalizador getItem(int position) {
		return listaLocalizadoresFiltrada.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions in the current filtered list, so they change after each search.
		return position;
	}

	public Filter getFilter() {
		
	    Filter filter = new Filter() {
	    	
	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	        	// The shown list is replaced rather than edited, which leaves the full list intact
	        	// for the next search.
	        	listaLocalizadoresFiltrada = (ArrayList<TLocalizador>) results.values; // has the filtered values
	        	notifyDataSetChanged();  // notifies the data with new filtered values
	        }

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	          
	            FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
	            ArrayList<TLocalizador> filteredResults = new ArrayList<TLocalizador>();

	            /********
	             * 
	             *  If constraint(CharSequence that is received) is null returns the Localizador list(listaLocalizadoresCompleta)
	             *  Else does the Filtering and returns filteredResults(listaLocalizadorFiltrada)
	             * 
	             ********/
	            if (constraint != null && constraint.toString().length() > 0 ) {
	            	
	                // This is a case-insensitive substring match over code, description, type and
	                // room name; for example, the constraint "12" matches an entry whose
	                // description is "Mesa 12".
	                for (int i = 0; i < listaLocalizadoresCompleta.size(); i++) {
	                
	                	String localizador_ = listaLocalizadoresCompleta.get(i).getLocalizador_().toString().trim();
						String tipo = listaLocalizadoresCompleta.get(i).getTipo().toString().trim();
						String descripcion = listaLocalizadoresCompleta.get(i).getDescripcion().toString().trim();
						String nombre_salon = listaLocalizadoresCompleta.get(i).getNombreSalon().toString().trim();
						
						// Buscamos en el codigo, la descripcion, el tipo y el salon del Localizador
	                    if ((localizador_.toLowerCase().indexOf((constraint.toString()).toLowerCase()) >= 0) ||
	                    	(descripcion.toLowerCase().indexOf((constraint.toString()).toLowerCase()) >= 0) ||
	                    	(tipo.toLowerCase().indexOf((constraint.toString()).toLowerCase()) >= 0) ||
	                    	(nombre_salon.toLowerCase().indexOf((constraint.toString()).toLowerCase()) >= 0)) {
		                  
	                    	// Each match is copied into a new object that holds the trimmed
	                    	// strings and every flag getView reads. As a result, the filtered rows
	                    	// never share objects with the full list.
	                    	TLocalizador Localizador = new TLocalizador();
	                    	
	                    	Localizador.setLocalizador_(localizador_);
	                    	Localizador.setTipo(tipo);
	                    	Localizador.setDescripcion(descripcion);
	                    	Localizador.setNombreSalon(nombre_salon);
	                        Localizador.setEsTicketActual(listaLocalizadoresCompleta.get(i).esTicketActual());
	                        Localizador.setEstaBloqueado(listaLocalizadoresCompleta.get(i).estaBloqueado());
	                        Localizador.setHayTicketBorrador(listaLocalizadoresCompleta.get(i).hayTicketBorrador());
	                        Localizador.setHayTicketAparcado(listaLocalizadoresCompleta.get(i).hayTicketAparcado());
	                        Localizador.setMaxOrdenEnviado(listaLocalizadoresCompleta.get(i).getMaxOrdenEnviado());
	                        Localizador.setHoraTicketAparcado(listaLocalizadoresCompleta.get(i).getHoraTicketAparcado());
	                        Localizador.setsEstadoCocina(listaLocalizadoresCompleta.get(i).getsEstadoCocina());

	                        filteredResults.add(Localizador);
	                    }
	                  
	                }
	                
	                results.values = filteredResults;
	                results.count = filteredResults.size();
	                
	            }else{
	                
	                // A null or empty constraint restores the full list object itself, so clearing
	                // the search shows every entry again.
	                synchronized (listaLocalizadoresFiltrada) {
	                	results.values = listaLocalizadoresCompleta;
	                	results.count = listaLocalizadoresCompleta.size();
	                } // end synchronized
	            }
	            
	            return results;
	        }
	    };
	    return filter;
	    
	}
	
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary calls
		// to findViewById() on each row.
		ViewHolder holder;

		// The strings are trimmed here as well, because entries of the unfiltered list are shown
		// without passing through the filter.
		String localizador_ = listaLocalizadoresFiltrada.get(position).getLocalizador_().toString().trim();
		String tipo = listaLocalizadoresFiltrada.get(position).getTipo().toString().trim();
		String descripcion = listaLocalizadoresFiltrada.get(position).getDescripcion().toString().trim();
		String nombre_salon = listaLocalizadoresFiltrada.get(position).getNombreSalon().toString().trim();
		int iColorBg = context.getResources().getColor(R.color.blanco);
	
		// Background priority is current ticket (verde_claro), then draft (amarillo_claro), then
		// parked (rojo_claro), else blanco. For example, an entry that is both a draft and parked
		// is yellow.
		if (listaLocalizadoresFiltrada.get(position).esTicketActual())
			iColorBg = context.getResources().getColor(R.color.verde_claro);
		else if (listaLocalizadoresFiltrada.get(position).hayTicketBorrador())
			iColorBg = context.getResources().getColor(R.color.amarillo_claro);
		else if (listaLocalizadoresFiltrada.get(position).hayTicketAparcado())
			iColorBg = context.getResources().getColor(R.color.rojo_claro);
		
		
		if (convertView == null) {
			
			holder = new ViewHolder();
		
			// Creates a ViewHolder and store references to the two children views
			// we want to bind data to.
			convertView = mInflater.inflate(R.layout.item_localizador, null);
			
    		holder.iv_estado = (ImageView) convertView.findViewById(R.id.item_localizador_iv_estado);
    		holder.iv_candado = (ImageView) convertView.findViewById(R.id.item_localizador_iv_candado);
			holder.tv_salon = (TextView) convertView.findViewById(R.id.item_localizador_tv_salon);
	        holder.tv_tipo = (TextView) convertView.findViewById(R.id.item_localizador_tv_tipo);
	        holder.tv_localizador = (TextView) convertView.findViewById(R.id.item_localizador_tv_localizador);
	        holder.tv_descripcion = (TextView) convertView.findViewById(R.id.item_localizador_tv_descripcion);
	        holder.tv_otros  = (TextView) convertView.findViewById(R.id.item_localizador_tv_otros);
	        int iColor = context.getResources().getColor(R.color.transparent);
	        
	    	// A square button a tenth of the screen width wide, filled with the row colour. Its
	    	// image is redrawn with the current row colour on every bind where it is shown.
	    	ImageView bt_add = OrderLan.crearBotonIcono(R.drawable.ic_add_circle_outline_black_48dp, "", OrderLan.mScreenWidthPixels/10, OrderLan.mScreenWidthPixels/10, 0, iColorBg, 1, false, false, false);
	    	// The button lives inside ll_new. Any child already there is removed first, so a
	    	// freshly inflated row holds exactly one button.
	    	LinearLayout ll_new = (LinearLayout) convertView.findViewById(R.id.item_localizador_ll_new);
	    	
	    	if (ll_new.getChildCount() > 0)
	    		ll_new.removeAllViews();

	    	holder.iv_nueva_comanda = bt_add;
	    	// The holder is stored on the button so the click handler can read the row's current
	    	// code from tv_localizador. This still works after the view is recycled for another
	    	// entry.
	    	holder.iv_nueva_comanda.setTag(holder);
	    	
	    	ll_new.addView(bt_add);
	    	
	        convertView.setTag(holder);
	        
        	// Se establece la acción para abrir una nueva comanda en el Localizador
        	holder.iv_nueva_comanda.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
	    			// Obtenemos el Localizador seleccionado
	    			View parent = (View) v.getParent();
	    	        ViewHolder holder = (ViewHolder) v.getTag();
	    	        
					// Obtenemos los datos del Localizador seleccionado
					OrderLan.openDBRead();
					// The entry is reloaded from the database by the code shown in the row,
					// between openDBRead and closeDB, rather than taken from the adapter's lists.
					DSLocalizador dsLocalizador = new DSLocalizador();
					TLocalizador Loc = dsLocalizador.loadLocalizador(holder.tv_localizador.getText().toString());
					OrderLan.closeDB();
					
					// The adapter's context must implement LocalizadoresInterface.
					// abrirNuevoTicket is set before pulsarLocalizador, so the receiver gets the
					// entry already marked to open a new ticket.
					LocalizadoresInterface locInterface = (LocalizadoresInterface) context;
					Loc.abrirNuevoTicket = true;
					locInterface.pulsarLocalizador(Loc);
				}
        	
        	});	
	        
        	convertView.setTag(holder);
        	
		} else {

			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		// The colour is applied on every bind, because a recycled row would otherwise keep the
		// previous entry's background.
		RelativeLayout ll = (RelativeLayout)convertView.findViewById(R.id.item_localizador_background);
		ll.setBackgroundColor(iColorBg);
		
		// The lock shows only for entries that are blocked and are not the current ticket.
		// INVISIBLE keeps its space so the row layout does not shift.
		if (listaLocalizadoresFiltrada.get(position).estaBloqueado() && !listaLocalizadoresFiltrada.get(position).esTicketActual()){
    		holder.iv_candado.setVisibility(View.VISIBLE);
		}else{
    		holder.iv_candado.setVisibility(View.INVISIBLE);
		}

    	// Kitchen state "-2" shows no icon. Any other value shows one: "-1", "1", "2" and "4" pick
    	// their drawables, and unlisted values leave the blank ic_empty.
    	if (!listaLocalizadoresFiltrada.get(position).getsEstadoCocina().equals("-2")){
        	holder.iv_estado.setImageResource(R.drawable.ic_empty);
        	holder.iv_estado.setVisibility(View.VISIBLE);
        	if (listaLocalizadoresFiltrada.get(position).getsEstadoCocina().equals("-1"))
        		holder.iv_estado.setImageResource(R.drawable.ic_warning);
        	else if (listaLocalizadoresFiltrada.get(position).getsEstadoCocina().equals("1"))
        		holder.iv_estado.setImageResource(R.drawable.ic_pot);
        	else if (listaLocalizadoresFiltrada.get(position).getsEstadoCocina().equals("2"))
        		holder.iv_estado.setImageResource(R.drawable.ic_checked);
        	else if (listaLocalizadoresFiltrada.get(position).getsEstadoCocina().equals("4"))
        		holder.iv_estado.setImageResource(R.drawable.ic_servido);
		}else{
			// With no state icon, a blocked row that is not the current ticket drops the icon slot
			// entirely (GONE), while other rows keep the space (INVISIBLE).
			if (listaLocalizadoresFiltrada.get(position).estaBloqueado() && !listaLocalizadoresFiltrada.get(position).esTicketActual()){
	    		holder.iv_estado.setVisibility(View.GONE);
			}else
	    		holder.iv_estado.setVisibility(View.INVISIBLE);
		}
		
		// Bind the data efficiently with the holder.
        holder.tv_salon.setText(nombre_salon);
        holder.tv_tipo.setText(tipo);
        holder.tv_localizador.setText(localizador_);
        holder.tv_descripcion.setText(descripcion);
        
        // This overrides every choice above: when kitchen states are turned off, the icon is
        // always gone.
        if (!bPintarEstados)
        	holder.iv_estado.setVisibility(View.GONE);
        
        // Si hay ticket aparcado y no hay ticket actual se muestra el boton de nueva comanda
        if (listaLocalizadoresFiltrada.get(position).hayTicketAparcado() && 
        	bMostrarNuevaComanda && !bHayTicketActual){
        	// crearBotonIcono fills opaquely (it ignores alpha), so the fill is redrawn in this row's colour.
        	holder.iv_nueva_comanda.setImageDrawable(OrderLan.crearBotonIcono(R.drawable.ic_add_circle_outline_black_48dp, "", OrderLan.mScreenWidthPixels/10, OrderLan.mScreenWidthPixels/10, 0, iColorBg, 1, false, false, false).getDrawable());
        	holder.iv_nueva_comanda.setVisibility(View.VISIBLE);
        }else{
        	// GONE means that rows without a parked ticket, and every row while a ticket is open,
        	// take no space for the button.
        	holder.iv_nueva_comanda.setVisibility(View.GONE);
        }
		
		// tv_otros shows only for parked tickets, and only when time or max order is enabled. It
		// is reset to INVISIBLE first so that a recycled row never shows stale text.
		if (!bPintarHoraLocalizadores && !bPintarMaxOrdenEnviado)
	        holder.tv_otros.setVisibility(View.INVISIBLE);
		else{
			holder.tv_otros.setVisibility(View.INVISIBLE);

    		if (listaLocalizadoresFiltrada.get(position).hayTicketAparcado()){
    			holder.tv_otros.setVisibility(View.VISIBLE);
    			String sTextoAdd = "";
    			int iMaxOrden = listaLocalizadoresFiltrada.get(position).getMaxOrdenEnviado();
    			// A max order of 0 or less adds no prefix; for example, 3 gives "(3os) ".
    			if (bPintarMaxOrdenEnviado && (iMaxOrden>0))
    				sTextoAdd = "(" + String.valueOf(iMaxOrden) + "os) " ;
    			
    			if (bPintarHoraLocalizadores){
	    			// Obtengo la fecha
	    			// Se la asigno al calendario
	    			Calendar horaTicket = Calendar.getInstance();
	    			horaTicket.setTime(listaLocalizadoresFiltrada.get(position).getHoraTicketAparcado());
	                
	                // Obtenemos la fecha y hora actual
	                Calendar today = Calendar.getInstance();
	                // Elapsed seconds since parking are split into minutes, hours and days. For
	                // example, 93784 s gives "1 d,2 h,3 m". Leading zero units are dropped: 3700 s
	                // gives "1 h,1 m" and 59 s gives "0 m".
	                long diff = (today.getTimeInMillis() - horaTicket.getTimeInMillis()) / 1000;
	                long sec = diff % 60;
	                diff /= 60;
	                long min = diff % 60;
	                diff /= 60;
	                long hour = diff % 24;
	                diff /= 24;
	                long dia = diff;

	                if (dia > 0){
	                	sTextoAdd = sTextoAdd + String.valueOf(dia) + " d," + String.valueOf(hour) + " h," + String.valueOf(min) + " m";
	                }else{
		                if (hour > 0){
		                	sTextoAdd = sTextoAdd + String.valueOf(hour) + " h," + String.valueOf(min) + " m";
		                }else{
		                	sTextoAdd = sTextoAdd + String.valueOf(min) + " m";
		                }
	                }
    			}
    			
                holder.tv_otros.setText(sTextoAdd);
    		}
		}
		
		return convertView;
	}

	/**
	 * These are the child views of one row. They are found once at inflation and then reused on
	 * every bind of that view through its tag.
	 */
	class ViewHolder {
		ImageView iv_estado;
		ImageView iv_candado;
		TextView tv_salon;
		TextView tv_tipo;
		TextView tv_localizador;
		TextView tv_descripcion;
		TextView tv_otros;
		ImageView iv_nueva_comanda;
	}

}
