/*
 * Lists lightweight client records in a popup and filters them in memory. Clientes holds the full
 * list and ClientesFiltrados the rows shown; getCount, getItem and getView read ClientesFiltrados,
 * and the filter replaces it in publishResults. Typed text is matched against each client's id,
 * name and commercial name through StrUtils.busquedaAvanzada. Empty text shows every client or
 * nothing, depending on the key_mostrar_todos_clientes preference.
 */
package com.galriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TClienteLigero;
import com.galriren.orderlan.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;

public class ClientesLigeroAdapter extends BaseAdapter implements Filterable  {

    private LayoutInflater mInflater;
    /**
     * Read once in the constructor; decides what an empty search shows.
     */
    boolean bMostarTodosClientes = false;
    private ArrayList<TClienteLigero> Clientes; //<--- Lista de clientes resultado de la query
    private ArrayList<TClienteLigero> ClientesFiltrados;//<--- Lista de clientes filtrada que se representará
    private Context mContext;

    public ClientesLigeroAdapter(Context context, ArrayList<TClienteLigero> clientesLigero, ArrayList<TClienteLigero> clientesFiltro) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);

        Clientes = clientesLigero;
        this.ClientesFiltrados = clientesFiltro;

        String keyMostrarClientes = OrderLan.context.getResources().getString(R.string.key_mostrar_todos_clientes);
        bMostarTodosClientes = OrderLan.bdPrefs.getBoolean(keyMostrarClientes, false);
    }

    @Override
    public int getCount() {
        // ClientesFiltrados becomes null after an empty search when not all clients are shown, so
        // null counts as zero rows.
        if (ClientesFiltrados == null) {
            return 0;
        } else {
            return ClientesFiltrados.size();
        }
    }

    @Override
    public TClienteLigero getItem(int position) {
        return ClientesFiltrados.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position in the current filtered list, so it changes whenever the
        // filter does.
        return position;
    }

    @Override
    public Filter getFilter ()
    {
        Filter filter = new Filter ()
        {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // results.values may be the full Clientes list itself or null, so after this both
                // fields can point at the same list.
                ClientesFiltrados = (ArrayList<TClienteLigero>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();
                ArrayList<TClienteLigero> filteredResults = new ArrayList<TClienteLigero>();
                TClienteLigero ClienteAux;

                if (constraint != null && constraint.toString().length() > 0)
                {
                    for (int i=0; i<Clientes.size();i++) {
                        ClienteAux = Clientes.get(i);

                        // Id, name and commercial name joined with spaces, so a search by number
                        // or by either name can match, e.g. 42 Bar Sol Cafeteria Sol.
                        String sDondeBuscar = String.valueOf (ClienteAux.getCliente_()) + " " + ClienteAux.getNombre() + " " + ClienteAux.getNomcomercial();
                        boolean bIncluir = StrUtils.busquedaAvanzada (sDondeBuscar, constraint.toString());
                        if (bIncluir){
                            filteredResults.add(ClienteAux);
                        }
                    }

                    results.values = filteredResults;
                    results.count = filteredResults.size();

                }else{
                    // With the preference off, values stays null and publishResults leaves the
                    // adapter with no rows.
                    if (bMostarTodosClientes){
                        // performFiltering runs on the filter's worker thread, so the full list is
                        // locked while its reference and size are taken.
                        synchronized (Clientes) {
                            results.values = Clientes;
                            results.count = Clientes.size();
                        }
                    }
                }
                return results;
            }
        };
        return filter;
    }

    /**
     * Caches the two text views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_id;
        TextView tv_nombre;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        int idCliente = ClientesFiltrados.get(position).getCliente_();
        String nombre = ClientesFiltrados.get(position).getNombre();
        String nombreComercial = ClientesFiltrados.get(position).getNomcomercial();

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.popup_item_cliente, null);
            holder = new ViewHolder();

            holder.tv_id = (TextView) convertView.findViewById(R.id.item_cliente_tv_id);
            holder.tv_nombre = (TextView) convertView.findViewById(R.id.item_cliente_tv_nombre);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_id.setText(String.valueOf(idCliente));
        // The id has its own view; the name view shows the commercial or plain name according to
        // OrderLan.MOSTRAR_NOMBRE_COMERCIAL.
        if (OrderLan.MOSTRAR_NOMBRE_COMERCIAL){
            holder.tv_nombre.setText(nombreComercial);
        }else{
            holder.tv_nombre.setText(nombre);
        }

        return convertView;
    }
}
