/*
 * Renders each TLineaTicket of a ticket as one list row: columns for number, reference, concept,
 * quantity, price, discount, total, order, units already sent and seat position, plus a status
 * icon and an optional comment row beneath. The constructor reads the display preferences once,
 * and every later getView call uses those stored values. getView reads the line's values and
 * inflates a new row or reuses a recycled one through ViewHolder. It then resets styling and
 * applies size, typeface, colour, text, visibility and icon rules in a fixed order, where later
 * steps override earlier ones. numeroLineaReal gives each main line its printed number by counting
 * only the earlier main lines that have a non-zero quantity.
 */
package com.galriren.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Adapter whose row data always comes from the `lineas` field, not from the list stored by the
 * ArrayAdapter superclass, because getCount, getItem and getView all read `lineas`.
 */
public class LineaComandaAdapter extends ArrayAdapter<TLineaTicket> {

    /**
     * The lines being shown; their order sets the row order and the numbering that numeroLineaReal
     * computes.
     */
    private ArrayList<TLineaTicket> lineas;
    private Context context;
    private LayoutInflater mInflater;

    /**
     * Preference flags read once in the constructor. A preference changed later is only seen by an
     * adapter created after the change.
     */
    boolean modo_desconectado, mostrar_lineas_menu, mostrar_extras, mostrar_comentarios;
    /**
     * Text sizes in dip. tamano is for main lines; tamano_aux is for extras, menu parts and the
     * comment text of every line.
     */
    float tamano, tamano_aux;
    /**
     * When true, the italic style that would otherwise mark unsynced, extra and menu-part lines is
     * not applied.
     */
    boolean fix_cursiva;

    double anchoPantalla;

    public LineaComandaAdapter(Context contextAux, ArrayList<TLineaTicket> lineasDelDocumento)  {
        super(contextAux, R.layout.item_linea_comanda, lineasDelDocumento);

        this.context = contextAux;
        mInflater = (LayoutInflater)contextAux.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        lineas = lineasDelDocumento;

        // Offline mode (default false) makes unsynchronised lines grey, italic and, in some
        // columns, blank. The three flags after it (all default true) control whether menu parts,
        // extras and comments are shown.
        modo_desconectado = OrderLan.bdPrefs.getBoolean(context.getResources().getString(R.string.key_modo_desconectado), false);
        mostrar_lineas_menu = OrderLan.bdPrefs.getBoolean(context.getResources().getString(R.string.key_mostrar_lineas_menu_en_comanda), true);
        mostrar_extras = OrderLan.bdPrefs.getBoolean(context.getResources().getString(R.string.key_mostrar_extras_en_comanda), true);
        mostrar_comentarios = OrderLan.bdPrefs.getBoolean(context.getResources().getString(R.string.key_mostrar_comentarios_en_comanda), true);
        String key = context.getResources().getString(R.string.key_tamano_texto_linea_comanda);
        // The stored float goes through OrderLan.getSizeText before use; the default is
        // OrderLan.TAMANO_TEXTO_DEFECTO when no value is saved.
        tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
        key = context.getResources().getString(R.string.key_tamano_texto_linea_comanda_aux);
        tamano_aux = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));

        key = context.getResources().getString(R.string.key_fix_ancho_cursiva);
        fix_cursiva = OrderLan.bdPrefs.getBoolean(key, false);
    }

    /**
     * Swaps only the list that getCount, getItem and getView read; the list given to the
     * ArrayAdapter superclass at construction stays as it was.
     */
    public void updateLineas(ArrayList<TLineaTicket> lineasDelDocumento) {
        lineas = lineasDelDocumento;
    }

    @Override
    public int getCount() {
        // Counts every line, including extras and menu parts that getView may later collapse with
        // GONE, so hidden rows still take positions.
        return lineas.size();
    }

    @Override
    public TLineaTicket getItem(int position) {
        return lineas.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves when lines are inserted or removed before it.
        return position;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById. Each *_relleno view belongs
     * to the comment row and mirrors the column above it, so both rows keep the same column
     * widths.
     */
    class ViewHolder {
        TextView tv_num_linea, tv_referencia, tv_articulo, tv_cantidad, tv_pvp, tv_dto, tv_por_dto, tv_total, tv_orden, tv_uds_comandadas, tv_posicion;
        ImageView iv_estado_comanda;
        TextView tv_num_linea_relleno, tv_referencia_relleno, tv_cantidad_relleno, tv_pvp_relleno, tv_dto_relleno, tv_por_dto_relleno, tv_total_relleno, tv_orden_relleno, tv_uds_comandadas_relleno, tv_posicion_relleno;
        ImageView iv_estado_comanda_relleno;
        TextView tv_comentario;
    }

    //*********************************************************************************************
    //Método getView
    //*********************************************************************************************
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Builds one row in stages: it reads values, inflates or reuses the view, sets comment
        // visibility and text sizes, resets colours and typefaces, then sets italics, colour,
        // texts, row visibility, the status icon and the order star. Each stage sets every view it
        // touches, so a recycled row carries no style from the line it showed before.
        ViewHolder holder;
        int iNumLin;
        String referencia, articulo, sComentario, orden, sPosicion;
        double cantidad, pvp, dto, pordto,total, dUdsComandadas;
        boolean sincronizado, invitacion, bAnulada, bEstaServido, bEsExtra, bEsParteDeMenu;
        boolean bImpresaComanda, bActualizarComanda, bImpresoOrden;

        TLineaTicket LineaTicket = lineas.get(position);

        // Walks the list from the start on every call, so numbering costs time in proportion to
        // the list size for each row drawn.
        iNumLin = numeroLineaReal(LineaTicket);
        referencia = LineaTicket.getArticulo_();
        articulo = LineaTicket.getConcepto();
        cantidad = LineaTicket.getCantidad();
        pvp = LineaTicket.getPrecio();
        dto = LineaTicket.getImp_dto();
        pordto = LineaTicket.getPor_dto();
        // Example: cantidad 3, pvp 2.50 and imp_dto 1.00 give total 3 × 2.50 − 1.00 = 6.50. The
        // discount is an amount, not the percentage held in pordto.
        total = cantidad * pvp - dto;
        invitacion = LineaTicket.isInvitacion();
        bAnulada = LineaTicket.isAnulada();
        bEsParteDeMenu = LineaTicket.isParteDeMenu();
        bEsExtra = LineaTicket.isExtra();
        bImpresaComanda = LineaTicket.isImpreso_comanda();
        bActualizarComanda = LineaTicket.isActualizar_comanda();
        bImpresoOrden = LineaTicket.isOrden_enviado();
        sComentario = LineaTicket.getComentario();
        dUdsComandadas = LineaTicket.getUds_comandadas();

        // Estado 1: línea servida
        bEstaServido = (LineaTicket.getiEstado() == OrderLan.LINEA_ESTADO_SERVIDO);

        // An order or seat position of 0 is shown as an empty cell instead of "0".
        orden = String.valueOf(LineaTicket.getOrden());
        if(orden.equals("0")) orden = "";
        sPosicion = String.valueOf(LineaTicket.getiPosComensal());
        if(sPosicion.equals("0")) sPosicion = "";

        sincronizado = LineaTicket.isSincronizado();

        // Column visibility is decided only here, at inflation. A recycled row keeps the column
        // layout it was inflated with, so the OrderLan.MOSTRAR_* flags are read once per inflated
        // view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_linea_comanda, null);
            holder.tv_num_linea= (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_num_linea);
            holder.tv_referencia = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_ref);
            holder.tv_articulo = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_articulo);
            holder.tv_cantidad = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_cantidad);
            holder.tv_pvp = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_pvp);
            holder.tv_dto = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_dto);
            holder.tv_por_dto = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_por_dto);
            holder.tv_total = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_total);
            holder.tv_orden = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_orden);
            holder.iv_estado_comanda = (ImageView)convertView.findViewById(R.id.item_linea_ticket_iv_estado_comanda);
            holder.tv_uds_comandadas = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_uds_comandadas);
            holder.tv_posicion = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_posicion);

            //Asigno los datos para el relleno de multilínea
            holder.tv_num_linea_relleno = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_num_linea_comentario);
            holder.tv_referencia_relleno = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_ref_comentario);
            holder.tv_cantidad_relleno = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_cantidad_comentario);
            holder.tv_pvp_relleno = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_pvp_comentario);
            holder.tv_dto_relleno = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_dto_comentario);
            holder.tv_por_dto_relleno = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_por_dto_comentario);
            holder.tv_total_relleno = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_total_comentario);
            holder.tv_orden_relleno = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_orden_comentario);
            holder.iv_estado_comanda_relleno = (ImageView)convertView.findViewById(R.id.item_linea_ticket_iv_impreso_comanda_comentario);

            holder.tv_comentario = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_articulo_comentario);

            holder.tv_uds_comandadas_relleno = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_uds_comandadas_comentario);
            holder.tv_posicion_relleno = (TextView)convertView.findViewById(R.id.item_linea_ticket_tv_posicion_comentario);

            //Muestro las columnas correspondiente a la preferencia del usuario
            //La línea relleno de la multilínea siempre la ocultamos
            holder.tv_num_linea.setVisibility(View.VISIBLE);
            holder.tv_num_linea_relleno.setVisibility(View.INVISIBLE);
            holder.tv_referencia.setVisibility(View.VISIBLE);
            holder.tv_referencia_relleno.setVisibility(View.INVISIBLE);
            holder.tv_articulo.setVisibility(View.VISIBLE);
            holder.tv_comentario.setVisibility(View.VISIBLE);
            holder.tv_cantidad.setVisibility(View.VISIBLE);
            holder.tv_cantidad_relleno.setVisibility(View.INVISIBLE);
            holder.tv_pvp.setVisibility(View.VISIBLE);
            holder.tv_pvp_relleno.setVisibility(View.INVISIBLE);
            holder.tv_dto.setVisibility(View.VISIBLE);
            holder.tv_dto_relleno.setVisibility(View.INVISIBLE);
            holder.tv_por_dto.setVisibility(View.VISIBLE);
            holder.tv_por_dto_relleno.setVisibility(View.INVISIBLE);
            holder.tv_total.setVisibility(View.VISIBLE);
            holder.tv_total_relleno.setVisibility(View.INVISIBLE);
            holder.tv_orden.setVisibility(View.VISIBLE);
            holder.tv_orden_relleno.setVisibility(View.INVISIBLE);
            holder.tv_uds_comandadas.setVisibility(View.VISIBLE);
            holder.tv_uds_comandadas_relleno.setVisibility(View.INVISIBLE);
            holder.tv_posicion.setVisibility(View.VISIBLE);
            holder.tv_posicion_relleno.setVisibility(View.INVISIBLE);

            holder.iv_estado_comanda.setVisibility(View.VISIBLE);
            holder.iv_estado_comanda_relleno.setVisibility(View.INVISIBLE);

            // Each disabled column hides both its main view and its filler together, so the main
            // row and the comment row keep matching column widths.
            if(OrderLan.MOSTRAR_NUM_LINEA == false) {
                holder.tv_num_linea.setVisibility(View.GONE);
                holder.tv_num_linea_relleno.setVisibility(View.GONE);
            }

            if(OrderLan.MOSTRAR_REFERENCIA == false) {
                holder.tv_referencia.setVisibility(View.GONE);
                holder.tv_referencia_relleno.setVisibility(View.GONE);
            }

            // The concept flag hides both the concept and the comment text, which share the
            // concept column.
            if(OrderLan.MOSTRAR_CONCEPTO == false) {
                holder.tv_articulo.setVisibility(View.GONE);
                holder.tv_comentario.setVisibility(View.GONE);
            }

            if(OrderLan.MOSTRAR_CANTIDAD == false) {
                holder.tv_cantidad.setVisibility(View.GONE);
                holder.tv_cantidad_relleno.setVisibility(View.GONE);
            }

            if(OrderLan.MOSTRAR_PVP == false) {
                holder.tv_pvp.setVisibility(View.GONE);
                holder.tv_pvp_relleno.setVisibility(View.GONE);
            }

            if(OrderLan.MOSTRAR_DTO == false) {
                holder.tv_dto.setVisibility(View.GONE);
                holder.tv_dto_relleno.setVisibility(View.GONE);
            }

            if(OrderLan.MOSTRAR_POR_DTO == false) {
                holder.tv_por_dto.setVisibility(View.GONE);
                holder.tv_por_dto_relleno.setVisibility(View.GONE);
            }

            if(OrderLan.MOSTRAR_TOTAL == false) {
                holder.tv_total.setVisibility(View.GONE);
                holder.tv_total_relleno.setVisibility(View.GONE);
            }
            if(OrderLan.MOSTRAR_ORDEN == false) {
                holder.tv_orden.setVisibility(View.GONE);
                holder.tv_orden_relleno.setVisibility(View.GONE);
            }
            if(OrderLan.MOSTRAR_ESTADO_COMANDA == false) {
                holder.iv_estado_comanda.setVisibility(View.GONE);
                holder.iv_estado_comanda_relleno.setVisibility(View.GONE);
            }
            if(OrderLan.MOSTRAR_UDS_COMANDADAS == false) {
                holder.tv_uds_comandadas.setVisibility(View.GONE);
                holder.tv_uds_comandadas_relleno.setVisibility(View.GONE);
            }
            if(OrderLan.MOSTRAR_POSICION == false) {
                holder.tv_posicion.setVisibility(View.GONE);
                holder.tv_posicion_relleno.setVisibility(View.GONE);
            }

            // Stores the holder on the view so the else branch can get it back when the row is
            // recycled.
            convertView.setTag(holder);
        }
        else {
            // A recycled row is made visible again before the row-hiding rules near the end decide
            // its state for this line.
            convertView.setVisibility(View.VISIBLE);
            holder = (ViewHolder) convertView.getTag();
        }

        LinearLayout ll_item = (LinearLayout) convertView.findViewById(R.id.item_linea_comanda);
        // The row background is reset to the list selector on every bind, whatever it held before.
        ll_item.setBackground(OrderLan.context.getResources().getDrawable(R.drawable.selector_listview_row));
        LinearLayout llComentario = (LinearLayout) convertView.findViewById(R.id.item_linea_comanda_comentario);
        View vSeparadorComentario = convertView.findViewById(R.id.item_linea_comanda_separador_comentario);
        // The comment row appears only when the comment is non-empty, comments are enabled, and
        // the line is not an extra. Extras never set tv_comentario text, so hiding it here keeps
        // an old comment from showing.
        if (sComentario.isEmpty() || mostrar_comentarios == false || bEsExtra) {
            llComentario.setVisibility(View.GONE);
            vSeparadorComentario.setVisibility(View.GONE);
        }
        else {
            llComentario.setVisibility(View.VISIBLE);
            vSeparadorComentario.setVisibility(View.VISIBLE);
        }

        // Extras and menu parts use the smaller auxiliary size for every column. The number,
        // units, order and position columns are scaled again by OrderLan.MULTI_TEXTO_PEQ.
        if (bEsExtra || bEsParteDeMenu) {
            holder.tv_referencia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
            holder.tv_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
            holder.tv_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
            holder.tv_pvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
            holder.tv_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
            holder.tv_por_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
            holder.tv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
            holder.tv_comentario.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
            holder.tv_num_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux * OrderLan.MULTI_TEXTO_PEQ);
            holder.tv_uds_comandadas.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux * OrderLan.MULTI_TEXTO_PEQ);
            holder.tv_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux * OrderLan.MULTI_TEXTO_PEQ);
            holder.tv_posicion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux * OrderLan.MULTI_TEXTO_PEQ);
        }
        else {
            holder.tv_referencia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_pvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_por_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            // The comment uses tamano_aux even on a main line, so comments follow the auxiliary
            // size setting.
            holder.tv_comentario.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
            holder.tv_num_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano * OrderLan.MULTI_TEXTO_PEQ);
            holder.tv_uds_comandadas.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano * OrderLan.MULTI_TEXTO_PEQ);
            holder.tv_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano * OrderLan.MULTI_TEXTO_PEQ);
            holder.tv_posicion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano * OrderLan.MULTI_TEXTO_PEQ);
        }

        // Resets every column to black and normal type before the rules below. Without this, a
        // recycled row would keep the green, red or italic style of the line it last showed.
        holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_dto.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_total.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_orden.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_uds_comandadas.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_posicion.setTextColor(context.getResources().getColor(R.color.negro));
        holder.tv_num_linea.setTypeface(null, Typeface.NORMAL);
        holder.tv_referencia.setTypeface(null, Typeface.NORMAL);
        holder.tv_articulo.setTypeface(null, Typeface.NORMAL);
        holder.tv_cantidad.setTypeface(null, Typeface.NORMAL);
        holder.tv_pvp.setTypeface(null, Typeface.NORMAL);
        holder.tv_dto.setTypeface(null, Typeface.NORMAL);
        holder.tv_por_dto.setTypeface(null, Typeface.NORMAL);
        holder.tv_total.setTypeface(null, Typeface.NORMAL);
        holder.tv_orden.setTypeface(null, Typeface.NORMAL);
        holder.tv_comentario.setTypeface(null, Typeface.NORMAL);
        holder.tv_uds_comandadas.setTypeface(null, Typeface.NORMAL);
        holder.tv_posicion.setTypeface(null, Typeface.NORMAL);

        //Cursiva para líneas sin sincronizar, extras y de menú, salvo si está activo fix_cursiva
        if (modo_desconectado == true && sincronizado == false && invitacion == false || bEsExtra || bEsParteDeMenu) {
            if(fix_cursiva == false) {
                holder.tv_num_linea.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                holder.tv_referencia.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                holder.tv_articulo.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                holder.tv_cantidad.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                holder.tv_pvp.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                holder.tv_dto.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                holder.tv_por_dto.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                holder.tv_total.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                holder.tv_orden.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                holder.tv_uds_comandadas.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                holder.tv_posicion.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            }
        }

        // Colours go by priority: invitation green, then cancelled dark red, then offline unsynced
        // grey, then a synced extra in light blue, then a synced menu part in dark blue; anything
        // else stays black. Example: a line that is both an invitation and cancelled shows green.
        if(invitacion) {
            //invitacion en color verde
            holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_dto.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_total.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_orden.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_uds_comandadas.setTextColor(context.getResources().getColor(R.color.verde));
            holder.tv_posicion.setTextColor(context.getResources().getColor(R.color.verde));
        } else if (bAnulada) {
            holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_dto.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_total.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_orden.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_uds_comandadas.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
            holder.tv_posicion.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
        } else if (modo_desconectado == true && sincronizado == false) {
            holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_dto.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_total.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_orden.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_uds_comandadas.setTextColor(context.getResources().getColor(R.color.gris));
            holder.tv_posicion.setTextColor(context.getResources().getColor(R.color.gris));
        } else if (bEsExtra && sincronizado) {
            holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_dto.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_total.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_orden.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_uds_comandadas.setTextColor(context.getResources().getColor(R.color.azul_claro));
            holder.tv_posicion.setTextColor(context.getResources().getColor(R.color.azul_claro));
        } else if (bEsParteDeMenu && sincronizado) {
            holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_dto.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_total.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_orden.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_uds_comandadas.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
            holder.tv_posicion.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
        }
        

        // The comment is always grey italic, overriding whatever colour and style the rules above
        // gave it.
        holder.tv_comentario.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        holder.tv_comentario.setTextColor(context.getResources().getColor(R.color.gris));

        // Extras show only an indented concept and, in some cases, a price. The indent is two
        // spaces deeper when the extra is also a menu part, so it sits under its menu line.
        if(bEsExtra) {
            holder.tv_num_linea.setText("");
            holder.tv_referencia.setText("");
            if(bEsParteDeMenu)
                holder.tv_articulo.setText("    (Ext.) " + LineaTicket.getConcepto());
            else
                holder.tv_articulo.setText("  (Ext.) " + LineaTicket.getConcepto());
            holder.tv_cantidad.setText("");
            // The price is blank for an offline unsynced extra or an invitation; otherwise it is
            // formatted with OrderLan.moneda.
            if ((modo_desconectado == true && sincronizado == false) || invitacion == true)
                holder.tv_pvp.setText("");
            else
                holder.tv_pvp.setText(OrderLan.moneda.format(pvp));
            holder.tv_dto.setText("");
            holder.tv_por_dto.setText("");
            holder.tv_total.setText("");

            holder.tv_orden.setText("");
            holder.tv_uds_comandadas.setText("");
            holder.tv_posicion.setText("");
        }
        else if(bEsParteDeMenu) {
            holder.tv_num_linea.setText("");
            holder.tv_referencia.setText("");
            holder.tv_articulo.setText("  (Menu) " + LineaTicket.getConcepto());
            holder.tv_comentario.setText("    (Com.) " + sComentario);
            holder.tv_cantidad.setText(OrderLan.moneda.format(cantidad));
            if ((modo_desconectado == true && sincronizado == false) || invitacion == true)
                holder.tv_pvp.setText("");
            else
                holder.tv_pvp.setText(OrderLan.moneda.format(pvp));
            holder.tv_dto.setText("");
            holder.tv_por_dto.setText("");
            holder.tv_total.setText("");
            holder.tv_orden.setText(orden);
            holder.tv_uds_comandadas.setText("");
            holder.tv_posicion.setText(sPosicion);
        }
        else {
            // A cancelled line shows its number with a leading "*" and a blank units-sent cell.
            // The units cell is written again, still blank, a few lines below.
            if(bAnulada) {
                holder.tv_num_linea.setText("*" + String.valueOf(iNumLin));
                holder.tv_uds_comandadas.setText("");
            }
            else
                holder.tv_num_linea.setText(String.valueOf(iNumLin));
            holder.tv_referencia.setText(referencia);
            holder.tv_articulo.setText(articulo);
            // The comment row gets a "(Com.)" prefix, indented four spaces for menu parts and two
            // otherwise.
            if (bEsParteDeMenu)
                holder.tv_comentario.setText("    (Com.) " + sComentario);
            else
                holder.tv_comentario.setText("  (Com.) " + sComentario);

            holder.tv_cantidad.setText(OrderLan.moneda.format(cantidad));
            // An offline unsynced line that is not an invitation and has a price of 0 shows "-" in
            // all four money columns instead of zeros.
            if ((modo_desconectado == true && sincronizado == false) && invitacion == false && pvp == 0) {
                holder.tv_pvp.setText("-");
                holder.tv_dto.setText("-");
                holder.tv_por_dto.setText("-");
                holder.tv_total.setText("-");
            } else {
                holder.tv_pvp.setText(OrderLan.moneda.format(pvp));
                holder.tv_dto.setText(OrderLan.moneda.format(dto));
                holder.tv_por_dto.setText(OrderLan.porcentaje.format(pordto));
                holder.tv_total.setText(OrderLan.moneda.format(total));
            }
            holder.tv_orden.setText(orden);
            // Units already sent are formatted with the currency formatter like the quantity; a
            // cancelled line leaves the cell blank.
            holder.tv_uds_comandadas.setText(bAnulada ? "" : OrderLan.moneda.format(dUdsComandadas));
            holder.tv_posicion.setText(sPosicion);
        }


        // The row is first made visible and then hidden with GONE when it is an extra and extras
        // are off, or a menu part and menu parts are off. Setting it visible first restores a
        // recycled row that was hidden for an earlier line.
        LinearLayout llCompleto = (LinearLayout) convertView.findViewById(R.id.item_linea_comanda);
        View vSeparador = convertView.findViewById(R.id.item_linea_comanda_separador);
        llCompleto.setVisibility(View.VISIBLE);
        vSeparador.setVisibility(View.VISIBLE);
        if(bEsExtra && mostrar_extras == false) {
            llCompleto.setVisibility(View.GONE);
            vSeparador.setVisibility(View.GONE);
        }
        if(bEsParteDeMenu && mostrar_lineas_menu == false) {
            llCompleto.setVisibility(View.GONE);
            vSeparador.setVisibility(View.GONE);
        }

        // Reads three icons from the current theme. Index 0 is printed, index 1 is warning and
        // index 2 is served, matching the order of the attribute array; 0 is returned if an
        // attribute is missing.
        TypedArray taIcons = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.icon_impreso_comanda,R.attr.icon_impreso_comanda_warning,R.attr.icon_servido});

        // The first branch that matches wins. Served beats everything else; then a main line whose
        // units sent equal its quantity and that needs no update gets the printed icon. Example:
        // cantidad 3 with dUdsComandadas 2 gets the warning icon, and with 3 and no pending update
        // it gets the printed icon.
        if (bEsExtra == false && bEstaServido ) {
            holder.iv_estado_comanda.setImageResource(taIcons.getResourceId(2, 0));
            holder.iv_estado_comanda_relleno.setImageResource(taIcons.getResourceId(2, 0));
        } else if (bEsExtra == false && bEsParteDeMenu == false && cantidad == dUdsComandadas && bActualizarComanda == false) {
            holder.iv_estado_comanda.setImageResource(taIcons.getResourceId(0, 0));
            holder.iv_estado_comanda_relleno.setImageResource(taIcons.getResourceId(0, 0));
        } else if (bEsExtra == false && bEsParteDeMenu == false && dUdsComandadas > 0 && cantidad != dUdsComandadas) {
            holder.iv_estado_comanda.setImageResource(taIcons.getResourceId(1, 0));
            holder.iv_estado_comanda_relleno.setImageResource(taIcons.getResourceId(1, 0));
        } else if(bEsExtra == false && dUdsComandadas > 0 && bActualizarComanda) {
                holder.iv_estado_comanda.setImageResource(taIcons.getResourceId(1, 0));
                holder.iv_estado_comanda_relleno.setImageResource(taIcons.getResourceId(1, 0));
        } else if (bEsExtra == false && bEsParteDeMenu &&  bImpresaComanda) {
            holder.iv_estado_comanda.setImageResource(taIcons.getResourceId(0, 0));
            holder.iv_estado_comanda_relleno.setImageResource(taIcons.getResourceId(0, 0));
        } else {
            holder.iv_estado_comanda.setImageResource(R.drawable.vacio_32);
            holder.iv_estado_comanda_relleno.setImageResource(R.drawable.vacio_32);
        }

        // The TypedArray must be recycled once the resource ids are read; it cannot be used after
        // this call.
        taIcons.recycle();

        // A sent order gets a leading "*", but only if the order cell has text, so an empty or
        // zero order never shows a lone star.
        if(bImpresoOrden) {
          if(holder.tv_orden.getText().toString().isEmpty() == false)
            holder.tv_orden.setText("*" + holder.tv_orden.getText().toString());
        }

        return convertView;
    }

    /**
     * Same lookup as getItem; it throws IndexOutOfBoundsException for a position outside the list.
     */
    public TLineaTicket getLineaDocumento(int position) {
        return lineas.get(position);
    }

    /**
     * Gives the printed number of a line: one plus the number of earlier main lines with a
     * non-zero quantity. Example: for lines [A, menu part B, C with quantity 0, D], A is 1, and D
     * is 2 because B and C are not counted.
     */
    private int numeroLineaReal(TLineaTicket LineaTicketAux) {
        int iNum = 1;

        Iterator<TLineaTicket> iterLineas = lineas.iterator();
        while (iterLineas.hasNext()) {
            TLineaTicket LineaTicket = iterLineas.next();
            //Proceso cada una de las líneas
            if (LineaTicket.equals(LineaTicketAux)) {
                return iNum;
            }
            // Menu parts, extras and zero-quantity lines are skipped in the count, so they do not
            // push later line numbers up.
            if (!(LineaTicket.isParteDeMenu() || LineaTicket.isExtra() || (LineaTicket.getCantidad() == 0))) {
                iNum++;
            }
        }

        // When the line is not in the list, the result is one past the number of counted lines.
        return iNum;
    }
}
