/*
 * Shows one row per hotel reservation from the given list, filling five text fields with room,
 * reservation, holder, board type and invoiced flag. Text sizes are read from stored preferences
 * once, in the constructor, and applied only when a row view is first inflated. Recycled rows keep
 * those sizes and only have their text refreshed from the reservation at the requested position.
 */
package com.galriren.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TReservaHoteLan;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class ReservasHoteLanAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<TReservaHoteLan> alReservasHotelan;
    /**
     * Main line size: the preference behind key_tamano_texto_linea_comanda, passed through
     * OrderLan.getSizeText and cut to 90%.
     */
    float tamano;
    /**
     * Same 90% scaling, taken from the auxiliary line-size preference.
     */
    float tamano_aux;
    boolean fix_cursiva;

    public ReservasHoteLanAdapter(Context contextAux,
                                  ArrayList<TReservaHoteLan> listaReservas) {
        context = contextAux;
        mInflater = LayoutInflater.from(context);
        alReservasHotelan = listaReservas;

        String key = context.getResources().getString(R.string.key_tamano_texto_linea_comanda);
        // Sizes are read only here, so a preference change shows only in adapters built after it.
        tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO)) * 0.9f;
        key = context.getResources().getString(R.string.key_tamano_texto_linea_comanda_aux);
        tamano_aux = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO)) * 0.9f;
        key = context.getResources().getString(R.string.key_fix_ancho_cursiva);
        fix_cursiva = OrderLan.bdPrefs.getBoolean(key, false);
    }

    @Override
    public int getCount() {
        return alReservasHotelan.size();
    }

    @Override
    public TReservaHoteLan getItem(int position) {
        return alReservasHotelan.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field is set again below on each call, so a recycled row never keeps the previous
        // reservation's text.
        TReservaHoteLan mReservaHoteLan = alReservasHotelan.get(position);
        String sHabitacion = mReservaHoteLan.getHabitacion_();
        String sTitular = mReservaHoteLan.getTitular();
        String sReserva = mReservaHoteLan.getReservaString();
        String sRegimen = mReservaHoteLan.getRegimen();
        boolean bFacturada = mReservaHoteLan.isFacturada();

        ViewHolder holder;

        // check if the view already exists
        // if so, no need to inflate and findViewById again!
        if (convertView == null) {
            // Inflate the custom layout/view
            convertView = mInflater.inflate(R.layout.item_linea_reserva_hotelan, null);

            holder = new ViewHolder();
            holder.tv_habitacion = convertView.findViewById(R.id.item_linea_reserva_tv_habitacion);
            holder.tv_reserva = convertView.findViewById(R.id.item_linea_reserva_tv_reserva);
            holder.tv_titular = convertView.findViewById(R.id.item_linea_reserva_tv_titular);
            holder.tv_regimen = convertView.findViewById(R.id.item_linea_reserva_tv_regimen);
            holder.tv_facturada = convertView.findViewById(R.id.item_linea_reserva_tv_facturada);

            // Sizes depend only on preferences, not on the row, so they are set once per inflated
            // view; the invoiced field keeps its layout size.
            holder.tv_habitacion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_reserva.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_titular.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_regimen.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);

            convertView.setTag(holder);
        } else {
            // View already exists, return it
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_habitacion.setText(sHabitacion);
        holder.tv_reserva.setText(sReserva);
        holder.tv_titular.setText(sTitular);
        holder.tv_regimen.setText("Regimen: " + sRegimen);
        // The invoiced flag is shown as the app's yes or no string resource instead of true or
        // false.
        holder.tv_facturada.setText(context.getResources().getString(bFacturada ? R.string.si : R.string.no));

        return convertView;
    }

    class ViewHolder {
        TextView tv_habitacion;
        TextView tv_reserva;
        TextView tv_titular;
        TextView tv_regimen;
        TextView tv_facturada;
    }
}
