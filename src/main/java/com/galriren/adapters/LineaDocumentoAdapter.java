/*
 * Binds ticket lines to list rows that show line number, concept, quantity, unit price, discount,
 * discount percent and total, with an optional comment row underneath. The constructor reads the
 * display preferences once from OrderLan.bdPrefs into fields, and getView checks those fields on
 * every bind. getView reuses rows through a ViewHolder stored as the view's tag, resets every
 * style it may change, and then applies text size, colour and text according to the kind of line.
 * The visible line number comes from numeroLineaReal, which rescans the whole list for each row.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The superclass gets the same list reference, but getCount, getItem and getView all read the
 * lineas field, so after updateLineas the rows come from the new list.
 */
public class LineaDocumentoAdapter extends ArrayAdapter<TLineaTicket> {

    private Context context;
    /**
     * Positions passed to getCount, getItem, getView and getLineaDocumento are indexes into this
     * list, and numeroLineaReal walks all of it; updateLineas replaces it.
     */
    private ArrayList<TLineaTicket> lineas;
    private LayoutInflater mInflater;
    /**
     * Each flag defaults to true when its preference is missing; false hides extra lines, menu
     * lines or comment rows in getView.
     */
    boolean mostrar_lineas_menu,mostrar_extras,mostrar_comentarios;
    double anchoPantalla;
    /**
     * tamano sizes ordinary lines; tamano_aux sizes extras, menu lines and every comment. Both are
     * values returned by OrderLan.getSizeText and are applied in dip.
     */
    float tamano,tamano_aux;
    boolean fix_cursiva;

    public LineaDocumentoAdapter(Context contextAux, ArrayList<TLineaTicket> lineasDelDocumento) {

        super(contextAux, R.layout.item_linea_documento, lineasDelDocumento);

        context=contextAux;
        mInflater = (LayoutInflater) contextAux.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lineas=lineasDelDocumento;

        // Preferences are read only here, so a setting changed after construction takes effect
        // only in a newly created adapter.
        mostrar_lineas_menu= OrderLan.bdPrefs.getBoolean(context.getResources().getString(R.string.key_mostrar_lineas_menu_en_comanda),true);
        mostrar_extras= OrderLan.bdPrefs.getBoolean(context.getResources().getString(R.string.key_mostrar_extras_en_comanda),true);
        mostrar_comentarios= OrderLan.bdPrefs.getBoolean(context.getResources().getString(R.string.key_mostrar_comentarios_en_comanda),true);

        String key=context.getResources().getString(R.string.key_tamano_texto_linea_comanda);
        tamano=OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key,OrderLan.TAMANO_TEXTO_DEFECTO));
        key=context.getResources().getString(R.string.key_tamano_texto_linea_comanda_aux);
        tamano_aux=OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key,OrderLan.TAMANO_TEXTO_DEFECTO));
        key=context.getResources().getString(R.string.key_fix_ancho_cursiva);
        fix_cursiva=OrderLan.bdPrefs.getBoolean(key, false);
    }
    
    /**
     * Only swaps the list reference; the list view redraws with the new lines only after a
     * data-set-changed notification, which this method does not send.
     */
    public void updateLineas(ArrayList<TLineaTicket> lineasDelDocumento) {
        lineas=lineasDelDocumento;
    }
    
    @Override
    public int getCount() {
        return lineas.size();
    }

    @Override
    public TLineaTicket getItem(int position) {
        return lineas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a line's id changes when lines are inserted or removed
        // before it.
        return position;
    }

    /**
     * Caches a row's views so findViewById runs once per inflated row. The *_relleno views sit in
     * the comment row under the matching columns; INVISIBLE keeps their space in the layout, while
     * GONE removes it.
     */
    class ViewHolder{
        TextView tv_articulo;
        TextView tv_num_linea,tv_num_linea_relleno;
        TextView tv_cantidad, tv_cantidad_relleno;
        TextView tv_pvp, tv_pvp_relleno;
        TextView tv_dto, tv_dto_relleno;
        TextView tv_por_dto, tv_por_dto_relleno;
        TextView tv_total, tv_total_relleno;
        TextView tv_comentario;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try{
            TLineaTicket LineaTicket=lineas.get(position);
            // Computed by a full scan of the list for every row bound, so binding cost grows with
            // the number of lines.
            int iNumLin=numeroLineaReal(LineaTicket);
            String articulo=LineaTicket.getConcepto();
            double cantidad=LineaTicket.getCantidad();
            double pvp=LineaTicket.getPrecio();
            double dto=LineaTicket.getImp_dto();
            double pordto=LineaTicket.getPor_dto();
            // Example: 3 units at 2.50 with a 1.00 discount amount give 3*2.50-1.00 = 6.50. The
            // percentage pordto is only displayed and takes no part in the total.
            double total=(cantidad*pvp)-dto;
            boolean invitacion=LineaTicket.isInvitacion();
            boolean bAnulada=LineaTicket.isAnulada();
            boolean bEsParteDeMenu=LineaTicket.isParteDeMenu();
            boolean bEsExtra=LineaTicket.isExtra();
            String sComentario=LineaTicket.getComentario();

            ViewHolder holder;
            // Column visibility is decided only when a row is inflated, from the static
            // OrderLan.MOSTRAR_* flags; recycled rows keep whatever was set then.
            if (convertView == null) {

                holder=new ViewHolder();

                convertView = mInflater.inflate(R.layout.item_linea_documento, null);

                holder.tv_num_linea=convertView.findViewById(R.id.item_linea_documento_tv_num_linea);
                holder.tv_articulo= convertView.findViewById(R.id.item_linea_documento_tv_articulo);
                holder.tv_cantidad= convertView.findViewById(R.id.item_linea_documento_tv_cantidad);
                holder.tv_pvp= convertView.findViewById(R.id.item_linea_documento_tv_pvp);
                holder.tv_dto= convertView.findViewById(R.id.item_linea_documento_tv_dto);
                holder.tv_por_dto= convertView.findViewById(R.id.item_linea_documento_tv_por_dto);
                holder.tv_total= convertView.findViewById(R.id.item_linea_documento_tv_total);

                holder.tv_num_linea_relleno=convertView.findViewById(R.id.item_linea_documento_tv_num_linea_comentario);
                holder.tv_cantidad_relleno= convertView.findViewById(R.id.item_linea_documento_tv_cantidad_comentario);
                holder.tv_pvp_relleno= convertView.findViewById(R.id.item_linea_documento_tv_pvp_comentario);
                holder.tv_dto_relleno= convertView.findViewById(R.id.item_linea_documento_tv_dto_comentario);
                holder.tv_por_dto_relleno= convertView.findViewById(R.id.item_linea_documento_tv_por_dto_comentario);
                holder.tv_total_relleno= convertView.findViewById(R.id.item_linea_documento_tv_total_comentario);
                holder.tv_comentario= convertView.findViewById(R.id.item_linea_documento_tv_articulo_comentario);

                holder.tv_num_linea.setVisibility(View.VISIBLE);
                holder.tv_num_linea_relleno.setVisibility(View.INVISIBLE);
                holder.tv_articulo.setVisibility(View.VISIBLE);
                holder.tv_comentario.setVisibility(View.VISIBLE);
                holder.tv_cantidad.setVisibility(View.VISIBLE);
                holder.tv_cantidad_relleno.setVisibility(View.INVISIBLE);
                holder.tv_pvp.setVisibility(View.VISIBLE);
                holder.tv_pvp_relleno.setVisibility(View.INVISIBLE);
                holder.tv_dto.setVisibility(View.VISIBLE);
                holder.tv_dto_relleno.setVisibility(View.INVISIBLE);
                holder.tv_total.setVisibility(View.VISIBLE);
                holder.tv_total_relleno.setVisibility(View.INVISIBLE);

                if(!OrderLan.MOSTRAR_NUM_LINEA) {
                    holder.tv_num_linea.setVisibility(View.GONE);
                    holder.tv_num_linea_relleno.setVisibility(View.GONE);
                }
                if(!OrderLan.MOSTRAR_CONCEPTO) {
                    holder.tv_articulo.setVisibility(View.GONE);
                    holder.tv_comentario.setVisibility(View.GONE);
                }
                if(!OrderLan.MOSTRAR_CANTIDAD) {
                    holder.tv_cantidad.setVisibility(View.GONE);
                    holder.tv_cantidad_relleno.setVisibility(View.GONE);
                }
                if(!OrderLan.MOSTRAR_PVP) {
                    holder.tv_pvp.setVisibility(View.GONE);
                    holder.tv_pvp_relleno.setVisibility(View.GONE);
                }
                if(!OrderLan.MOSTRAR_DTO) {
                    holder.tv_dto.setVisibility(View.GONE);
                    holder.tv_dto_relleno.setVisibility(View.GONE);
                }
                if(!OrderLan.MOSTRAR_POR_DTO) {
                    holder.tv_por_dto.setVisibility(View.GONE);
                    holder.tv_por_dto_relleno.setVisibility(View.GONE);
                }
                if(!OrderLan.MOSTRAR_TOTAL) {
                    holder.tv_total.setVisibility(View.GONE);
                    holder.tv_total_relleno.setVisibility(View.GONE);
                }

                // The tag lets a recycled row get its holder back without another round of
                // findViewById calls.
                convertView.setTag(holder);

            }else {
                // A recycled row can come from any earlier position, so it is forced visible
                // before it is rebound.
                convertView.setVisibility(View.VISIBLE);
                holder=(ViewHolder) convertView.getTag();
            }

            LinearLayout ll_item=convertView.findViewById(R.id.item_linea_documento);
            // Reset on every bind so a recycled row always carries the standard selector
            // background.
            ll_item.setBackground(OrderLan.context.getResources().getDrawable(R.drawable.selector_listview_row));

            LinearLayout llComentario=(LinearLayout) convertView.findViewById(R.id.item_linea_documento_comentario);
            View vSeparadorComentario=convertView.findViewById(R.id.item_linea_documento_separador_comentario);
            // The comment row is shown only when the comment is non-empty, comments are enabled
            // and the line is not an extra, so an extra's comment is never shown.
            if(!sComentario.isEmpty()&&mostrar_comentarios&&!bEsExtra) {
                llComentario.setVisibility(View.VISIBLE);
                vSeparadorComentario.setVisibility(View.VISIBLE);
            }else {
                llComentario.setVisibility(View.GONE);
                vSeparadorComentario.setVisibility(View.GONE);
            }

            // Extras and menu lines use the auxiliary size. In both branches the line number is
            // scaled by OrderLan.MULTI_TEXTO_PEQ and the comment uses tamano_aux.
            if(bEsExtra||bEsParteDeMenu){
                holder.tv_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_aux);
                holder.tv_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_aux);
                holder.tv_pvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_aux);
                holder.tv_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_aux);
                holder.tv_por_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_aux);
                holder.tv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_aux);
                holder.tv_comentario.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_aux);
                holder.tv_num_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_aux*OrderLan.MULTI_TEXTO_PEQ);
            }else{
                holder.tv_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano);
                holder.tv_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano);
                holder.tv_pvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano);
                holder.tv_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano);
                holder.tv_por_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano);
                holder.tv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano);
                holder.tv_comentario.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_aux);
                holder.tv_num_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano*OrderLan.MULTI_TEXTO_PEQ);
            }
            
            // Colours and typefaces are reset to black and normal before the status checks,
            // because a recycled row keeps whatever the previous line set.
            holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.negro));
            holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.negro));
            holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.negro));
            holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.negro));
            holder.tv_dto.setTextColor(context.getResources().getColor(R.color.negro));
            holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.negro));
            holder.tv_total.setTextColor(context.getResources().getColor(R.color.negro));
            holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.negro));
            holder.tv_num_linea.setTypeface(null, Typeface.NORMAL);
            holder.tv_articulo.setTypeface(null, Typeface.NORMAL);
            holder.tv_cantidad.setTypeface(null, Typeface.NORMAL);
            holder.tv_pvp.setTypeface(null, Typeface.NORMAL);
            holder.tv_dto.setTypeface(null, Typeface.NORMAL);
            holder.tv_por_dto.setTypeface(null, Typeface.NORMAL);
            holder.tv_total.setTypeface(null, Typeface.NORMAL);
            holder.tv_comentario.setTypeface(null, Typeface.NORMAL);
            // Only the first matching state colours the row, so the order of priority is
            // invitation, cancelled, extra, menu line; a line that is both invited and cancelled
            // shows green.
            if(invitacion){
                holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.verde));
                holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.verde));
                holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.verde));
                holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.verde));
                holder.tv_dto.setTextColor(context.getResources().getColor(R.color.verde));
                holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.verde));
                holder.tv_total.setTextColor(context.getResources().getColor(R.color.verde));
                holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.verde));
            }else if(bAnulada){
                holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
                holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
                holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
                holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
                holder.tv_dto.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
                holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
                holder.tv_total.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
                holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            }else if(bEsExtra){
                holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.azul_claro));
                holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.azul_claro));
                holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.azul_claro));
                holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.azul_claro));
                holder.tv_dto.setTextColor(context.getResources().getColor(R.color.azul_claro));
                holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.azul_claro));
                holder.tv_total.setTextColor(context.getResources().getColor(R.color.azul_claro));
                holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.azul_claro));
            }else if(bEsParteDeMenu){
                holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
                holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
                holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
                holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
                holder.tv_dto.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
                holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
                holder.tv_total.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
                holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            }
            // Applied after the status colours, so the comment text is grey italic whatever the
            // line's state.
            holder.tv_comentario.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.gris));

            // The extra test comes before the menu test, so an extra that is also part of a menu
            // takes this branch and gets the deeper indentation. Extras show only concept and unit
            // price, with no line number, quantity, discount or total.
            if(bEsExtra){
                holder.tv_num_linea.setText("");
                if(bEsParteDeMenu)holder.tv_articulo.setText("    (Ext.) "+LineaTicket.getConcepto());
                else holder.tv_articulo.setText("  (Ext.) "+LineaTicket.getConcepto());
                holder.tv_cantidad.setText("");
                holder.tv_pvp.setText(OrderLan.moneda.format(pvp));
                holder.tv_dto.setText("");
                holder.tv_por_dto.setText("");
                holder.tv_total.setText("");
            }else if(bEsParteDeMenu){
                holder.tv_num_linea.setText("");
                holder.tv_articulo.setText("  (Menu) "+LineaTicket.getConcepto());
                holder.tv_comentario.setText("    (Com.) "+sComentario);
                holder.tv_cantidad.setText(OrderLan.moneda.format(cantidad));
                holder.tv_pvp.setText(OrderLan.moneda.format(pvp));
                holder.tv_dto.setText("");
                holder.tv_por_dto.setText("");
                holder.tv_total.setText("");
            }else{
                // Ordinary lines get their number from numeroLineaReal, prefixed with an asterisk
                // when cancelled, for example *4.
                if(bAnulada)holder.tv_num_linea.setText("*"+String.valueOf(iNumLin));
                else holder.tv_num_linea.setText(String.valueOf(iNumLin));
                holder.tv_articulo.setText(articulo);
                if(bEsParteDeMenu)holder.tv_comentario.setText("    (Com.) "+sComentario);
                else holder.tv_comentario.setText("  (Com.) "+sComentario);
                holder.tv_cantidad.setText(OrderLan.moneda.format(cantidad));
                holder.tv_pvp.setText(OrderLan.moneda.format(pvp));
                holder.tv_dto.setText(OrderLan.moneda.format(dto));
                holder.tv_por_dto.setText(OrderLan.porcentaje.format(pordto));
                holder.tv_total.setText(OrderLan.moneda.format(total));
            }

            LinearLayout llCompleto=(LinearLayout) convertView.findViewById(R.id.item_linea_documento);
            View vSeparador=convertView.findViewById(R.id.item_linea_documento_separador);
            // Set visible first because a recycled row may have been collapsed for an earlier
            // line. Then the item and its separator are collapsed for extras or menu lines whose
            // preference is off; the list entry itself still exists.
            llCompleto.setVisibility(View.VISIBLE);
            vSeparador.setVisibility(View.VISIBLE);
            if(bEsExtra&&!mostrar_extras) {
                llCompleto.setVisibility(View.GONE);
                vSeparador.setVisibility(View.GONE);
            }
            if(bEsParteDeMenu&&!mostrar_lineas_menu) {
                llCompleto.setVisibility(View.GONE);
                vSeparador.setVisibility(View.GONE);
            }
        }catch(Exception e){
            Log.e("OrderLan", "LineaDocumentoAdapter::getView",e);
        }

        return convertView;
    }


    /**
     * Same lookup as getItem, indexed into the current lineas list.
     */
    public TLineaTicket getLineaDocumento(int position) {
        return lineas.get(position);
    }


    /**
     * Returns the 1-based number of the given line, counting only earlier lines that are neither
     * menu parts nor extras and have a non-zero quantity. Lines are matched with equals, so among
     * equal duplicates the first one's number is returned. A line not in the list gets the number
     * of qualifying lines plus one. Example: in [A qty 2, B extra, C qty 0, D qty 1], D gets 2:
     * the count starts at 1, A adds one, B and C add nothing, and D matches.
     */
    private int numeroLineaReal(TLineaTicket LineaTicketAux){

        int iNum=1;

        Iterator<TLineaTicket> iterLineas=lineas.iterator();
        while (iterLineas.hasNext()){
            TLineaTicket LineaTicket=iterLineas.next();
            if(LineaTicket.equals(LineaTicketAux)){
                return iNum;
            }else if(!LineaTicket.isParteDeMenu()&&!LineaTicket.isExtra()&&LineaTicket.getCantidad()!=0) {
                iNum++;
            }

        }
        return iNum;

    }

}
