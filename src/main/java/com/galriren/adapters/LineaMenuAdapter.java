/*
 * Binds menu article entries to rows showing group, article name, quantity, price increment,
 * course order and diner position. getView first builds every display string from the TArtMenu at
 * the position, then inflates a row or reuses one through the ViewHolder kept in the view tag, and
 * writes the strings into it. Any exception during a bind is swallowed, and the row is returned as
 * far as it was filled.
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
import com.galriren.clases.TArtMenu;
import com.galriren.clases.TExtra;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Iterator;

public class LineaMenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as given and read directly by getCount, getItem and getView, so changes to the
     * caller's list appear once the adapter is notified.
     */
    private ArrayList<TArtMenu> lineasMenu;
    private LayoutInflater mInflater;

    public LineaMenuAdapter(Context contextAux, ArrayList<TArtMenu> lineasMenuAux) {

        context=contextAux;
        mInflater = LayoutInflater.from(context);
        lineasMenu=lineasMenuAux;

    }

    @Override
    public int getCount() {
        return lineasMenu.size();
    }

    @Override
    public TArtMenu getItem(int position) {
        return lineasMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder{
        TextView tv_grupo;
        TextView tv_articulo;
        TextView tv_cantidad;
        TextView tv_incprecio;
        TextView tv_orden;
        TextView tv_posicion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        String sGrupo,sArticulo,sCantidad, sIncPrecio,sPosicion,sOrden;

        try{
            sArticulo=lineasMenu.get(position).getNombre();
            // When a breakdown description is present, it follows the name after a single space.
            if(!lineasMenu.get(position).getsDescripcionDesglose().isEmpty()) sArticulo+=(" "+lineasMenu.get(position).getsDescripcionDesglose());
            sCantidad=String.valueOf(lineasMenu.get(position).getCantidad());
            if(sCantidad.isEmpty())sCantidad="1";
            sIncPrecio =String.valueOf(lineasMenu.get(position).getIncprecio());
            if(sIncPrecio.isEmpty())sIncPrecio="0.00";

            // Each selected extra adds one line to both the article text and the increment text,
            // so the two columns stay aligned line by line. Example: with two extras, each column
            // has three lines: the article and its increment, then one line for each extra.
            Iterator<TExtra> iterExtras=lineasMenu.get(position).getExtrasSeleccionados().iterator();
            while (iterExtras.hasNext()){
                TExtra Extra=iterExtras.next();
                sArticulo+="\n(Ext.) "+Extra.getConcepto();
                String sIncPrecioExtra =String.valueOf(Extra.getIncExtra());
                if(sIncPrecioExtra.isEmpty())sIncPrecioExtra="0.00";
                sIncPrecio +="\n"+sIncPrecioExtra;
            }

            lineasMenu.get(position).getComentario();
            sGrupo=lineasMenu.get(position).getDescripcion_grupo_menu();
            sOrden=String.valueOf(lineasMenu.get(position).getOrden_comanda());
            // A zero order or position is shown as blank instead of 0.
            if(sOrden.equals("0"))sOrden="";
            sPosicion=String.valueOf(lineasMenu.get(position).getiPosComensal());
            if(sPosicion.equals("0"))sPosicion="";

            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.item_linea_menu, null);
                holder = new ViewHolder();
                holder.tv_grupo=(TextView) convertView.findViewById(R.id.item_linea_menu_tv_grupo);
                holder.tv_articulo = (TextView) convertView.findViewById(R.id.item_linea_menu_tv_articulo);
                holder.tv_cantidad = (TextView) convertView.findViewById(R.id.item_linea_menu_tv_cant);
                holder.tv_incprecio = (TextView) convertView.findViewById(R.id.item_linea_menu_tv_inc);
                holder.tv_orden = (TextView) convertView.findViewById(R.id.item_linea_menu_tv_ord);
                holder.tv_posicion = (TextView) convertView.findViewById(R.id.item_linea_menu_tv_pos);

                // Text size is read from preferences only when a row is inflated, so recycled rows
                // keep the size they were created with. The order and position columns are scaled
                // down by OrderLan.MULTI_TEXTO_PEQ.
                String key=parent.getContext().getResources().getString(R.string.key_tamano_texto_linea_comanda);
                float tamano=OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key,OrderLan.TAMANO_TEXTO_DEFECTO));
                holder.tv_grupo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano);
                holder.tv_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano);
                holder.tv_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano);
                holder.tv_incprecio.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano);
                holder.tv_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano* OrderLan.MULTI_TEXTO_PEQ);
                holder.tv_posicion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano* OrderLan.MULTI_TEXTO_PEQ);

                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }

            holder.tv_grupo.setText(sGrupo);
            holder.tv_articulo.setText(sArticulo);
            holder.tv_cantidad.setText(sCantidad);
            holder.tv_incprecio.setText(sIncPrecio);
            holder.tv_orden.setText(sOrden);
            holder.tv_posicion.setText(sPosicion);
            // These columns are hidden on each bind whenever their static OrderLan flag is off.
            if(!OrderLan.MOSTRAR_ORDEN) holder.tv_orden.setVisibility(View.GONE);
            if(!OrderLan.MOSTRAR_POSICION) holder.tv_posicion.setVisibility(View.GONE);

        }catch (Exception e){

        }

        return convertView;
    }

}
