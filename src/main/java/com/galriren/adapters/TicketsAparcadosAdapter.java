/*
 * Lists parked order tickets. Each row shows locator, diners, opening time, total, employee,
 * client and an optional reference, plus a lock icon and a kitchen-state icon. sortData reorders
 * Comanda's shared ticket list by a one-letter code given to the constructor and returns the
 * adapter so it can be chained. getView colours the current and draft-printed tickets, picks icons
 * from the lock flag and the kitchen-state code, and hides the state icons entirely unless the
 * kitchen-state preference is on. Tapping the info icon reports the row position to the host,
 * which must implement TicketInfoInterface.
 */
package com.galriren.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.interfaces.TicketInfoInterface;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class TicketsAparcadosAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<TTicket> tickets;
    /**
     * Read once from key_mostrar_estados_cocina, default false. While false, getView hides both
     * kitchen-state icons whatever a ticket's state.
     */
    private boolean bPintarEstados = false;
    /**
     * Order code consumed by sortData: "F", "I", "C" or "D".
     */
    private String sOrdenTickets;

    public TicketsAparcadosAdapter(Context contextAux, ArrayList<TTicket> TicketsAparcados, String sOrden) {
        context = contextAux;
        mInflater = LayoutInflater.from(context);
        tickets = TicketsAparcados;
        String keyVerEstado = OrderLan.context.getResources().getString(R.string.key_mostrar_estados_cocina);
        bPintarEstados = OrderLan.bdPrefs.getBoolean(keyVerEstado, false);
        sOrdenTickets = sOrden;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public TTicket getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sorts Comanda.ListaTicketsAparcados in place, not the tickets field, and returns this so a
     * caller can sort and then attach the adapter in one expression.
     */
    public TicketsAparcadosAdapter sortData() {
        switch (sOrdenTickets) {
            case "F":
                Collections.sort(Comanda.ListaTicketsAparcados, new Comparator<TTicket>() {
                    public int compare(TTicket o1, TTicket o2) {
                        // o2 is compared to o1, so the newest opening date comes first.
                        return o2.getFechaApertura().compareTo(o1.getFechaApertura());
                    }
                });
                break;
            case "I":
                Collections.sort(Comanda.ListaTicketsAparcados, new Comparator<TTicket>() {
                    public int compare(TTicket o1, TTicket o2) {
                        // Highest total first, compared as doubles.
                        return Double.compare(o2.getTotal(), o1.getTotal());
                    }
                });
                break;
            case "C":
                Collections.sort(Comanda.ListaTicketsAparcados, new Comparator<TTicket>() {
                    public int compare(TTicket o1, TTicket o2) {
                        // Ascending locator order.
                        return o1.getLocalizador_().compareTo(o2.getLocalizador_());
                    }
                });
                break;
            case "D":
                Collections.sort(Comanda.ListaTicketsAparcados, new Comparator<TTicket>() {
                    public int compare(TTicket o1, TTicket o2) {
                        // A description that is null or equal to the locator counts as empty, and
                        // the empty string sorts before any text, so such tickets come first.
                        // Equal descriptions fall back to locator order, e.g. "" with locator "A"
                        // precedes "" with "B", and both precede "Terrace".
                        String sDesc1 = o1.getDescripcionLocalizador() == null || o1.getDescripcionLocalizador().equals(o1.getLocalizador_()) ? "" : o1.getDescripcionLocalizador();
                        String sDesc2 = o2.getDescripcionLocalizador() == null || o2.getDescripcionLocalizador().equals(o2.getLocalizador_()) ? "" : o2.getDescripcionLocalizador();
                        int iCompare = sDesc1.compareTo(sDesc2);
                        if (iCompare ==0)
                            iCompare = o1.getLocalizador_().compareTo(o2.getLocalizador_());

                        return iCompare;
                    }
                });
                break;
            // Any other code leaves the list as it is.
            default:
                break;
        }

        return this;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String localizador = tickets.get(position).getLocalizador_();
        String desc = tickets.get(position).getDescripcionLocalizador();
        // The description is appended only when it adds something, e.g. locator "12" with
        // description "Terrace" shows "12 - Terrace", while an equal or empty description shows
        // "12".
        if (desc != null && !desc.equals("") && !desc.equals(localizador))
            localizador += " - " + desc;
        int comensales = tickets.get(position).getnComensales();
        Date fecha = tickets.get(position).getFechaApertura();
        Double total = tickets.get(position).getTotal();
        int cliente = tickets.get(position).getCliente().getCliente_();
        // A stored parked position of -1 marks the ticket currently open.
        boolean isTicketActual = tickets.get(position).getPosTicketAparcado() == -1;
        boolean isBloqueado = tickets.get(position).isBloqueado();
        boolean isImpresoBorrador = tickets.get(position).isImpreso_borrador();
        String empleado = tickets.get(position).getVendedor().getNombre();
        String referencia = tickets.get(position).getReferencia();
        String sEstadoCocina = tickets.get(position).getsEstadoCocina();

        ViewHolder holder;

        // check if the view already exists
        // if so, no need to inflate and findViewById again!
        if (convertView == null) {
            // Inflate the custom layout/view
            convertView = mInflater.inflate(R.layout.item_ticket_aparcado, null);

            holder = new ViewHolder();
            holder.iv_candado = convertView.findViewById(R.id.item_ticket_aparcado_iv_candado);
            holder.iv_estado = convertView.findViewById(R.id.item_ticket_aparcado_iv_estado);
            holder.tv_localizador_tit = convertView.findViewById(R.id.item_ticket_aparcado_tv_localizador_tit);
            holder.tv_localizador = convertView.findViewById(R.id.item_ticket_aparcado_tv_localizador);
            holder.tv_comensales_tit = convertView.findViewById(R.id.item_ticket_aparcado_tv_comensales_tit);
            holder.tv_comensales = convertView.findViewById(R.id.item_ticket_aparcado_tv_comensales);
            holder.tv_fecha_tit = convertView.findViewById(R.id.item_ticket_aparcado_tv_fecha_tit);
            holder.tv_fecha = convertView.findViewById(R.id.item_ticket_aparcado_tv_fecha);
            holder.tv_total_tit = convertView.findViewById(R.id.item_ticket_aparcado_tv_total_tit);
            holder.tv_total = convertView.findViewById(R.id.item_ticket_aparcado_tv_total);
            holder.tv_empleado_tit = convertView.findViewById(R.id.item_ticket_aparcado_tv_empleado_tit);
            holder.tv_empleado = convertView.findViewById(R.id.item_ticket_aparcado_tv_empleado);
            holder.tv_cliente_tit = convertView.findViewById(R.id.item_ticket_aparcado_tv_cliente_tit);
            holder.tv_cliente = convertView.findViewById(R.id.item_ticket_aparcado_tv_cliente);
            holder.tv_referencia_tit = convertView.findViewById(R.id.item_ticket_aparcado_tv_ref_tit);
            holder.tv_referencia = convertView.findViewById(R.id.item_ticket_aparcado_tv_referencia);
            holder.iv_info = convertView.findViewById(R.id.item_ticket_aparcado_iv_info);
            holder.ll_referencia = convertView.findViewById(R.id.item_ticket_aparcado_ll_referencia);
            holder.ll_empleado_cliente = convertView.findViewById(R.id.item_ticket_aparcado_ll_empleado);

            // Size is read only when a row is inflated, so recycled rows keep the size they were
            // built with.
            String key = parent.getContext().getResources().getString(R.string.key_tamano_texto_linea_comanda);
            float tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));

            holder.tv_localizador_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_comensales_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_fecha_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_total_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_localizador.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_comensales.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_fecha.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_empleado_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_empleado.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_cliente_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            holder.tv_cliente.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
            // Reference text is drawn at 85% of the line size.
            holder.tv_referencia_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano * 0.85f);
            holder.tv_referencia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano * 0.85f);

            convertView.setTag(holder);
        } else {
            // View already exists, return it
            holder = (ViewHolder) convertView.getTag();
        }

        RelativeLayout rl_item = (RelativeLayout) convertView.findViewById(R.id.item_ticket_aparcado_rl);
        // The selector background is reapplied on every call because a recycled row may still
        // carry the colour of a previous ticket. setBackgroundColor then replaces it with
        // 150-alpha green for the current ticket or yellow for a draft-printed one, and current
        // takes precedence.
        rl_item.setBackground(OrderLan.context.getResources().getDrawable(R.drawable.selector_linearlayout_background, OrderLan.context.getTheme()));
        if (isTicketActual)
            rl_item.setBackgroundColor(Color.argb(150, 0, 255, 0));
        else if (isImpresoBorrador)
            rl_item.setBackgroundColor(Color.argb(150, 255, 255, 0));

        holder.tv_localizador.setText(localizador);
        holder.tv_comensales.setText(String.valueOf(comensales));
        holder.tv_fecha.setText(OrderLan.datetimeFormat.format(fecha));
        // A zero total shows "-" instead of a formatted amount; other totals get the currency
        // format and a euro sign.
        if (total == 0)
            holder.tv_total.setText("-");
        else
            holder.tv_total.setText(OrderLan.moneda.format(total) + " €");
        holder.tv_empleado.setText(empleado);
        holder.tv_cliente.setText(String.valueOf(cliente));

        // A null tint draws the lock in its own colours for locked tickets; unlocked ones get the
        // light grey tint.
        if (isBloqueado) {
            holder.iv_candado.setImageTintList(null);
        } else {
            holder.iv_candado.setImageTintList(ContextCompat.getColorStateList(context, R.color.gris_claro_mas_mas));
        }

        // Any state except "-2" shows the state icon and the info button. The icon is first reset
        // to the empty image, so a code outside the listed ones shows blank rather than a recycled
        // row's old icon.
        if (!sEstadoCocina.equals("-2")) {
            holder.iv_estado.setImageResource(R.drawable.ic_empty_128);
            holder.iv_estado.setVisibility(View.VISIBLE);
            holder.iv_info.setVisibility(View.VISIBLE);
            if (sEstadoCocina.equals("-1"))
                holder.iv_estado.setImageResource(R.drawable.ic_warning);
            else if (sEstadoCocina.equals("1"))
                holder.iv_estado.setImageResource(R.drawable.ic_pot);
            else if (sEstadoCocina.equals("2"))
                holder.iv_estado.setImageResource(R.drawable.ic_checked);
            else if (sEstadoCocina.equals("4"))
                holder.iv_estado.setImageResource(R.drawable.ic_servido);
            else if (sEstadoCocina.equals("3"))
                holder.iv_estado.setImageResource(R.drawable.ic_checked_double);
        } else {
            // For "-2", a locked ticket hides the state icon, while an unlocked one shows the
            // empty placeholder. In both cases the info button turns invisible but keeps its
            // space.
            if (isBloqueado)
            {
                holder.iv_estado.setVisibility(View.GONE);
                holder.iv_candado.setImageTintList(null);
            } else {
                holder.iv_estado.setImageResource(R.drawable.ic_empty_128);
                holder.iv_estado.setVisibility(View.VISIBLE);
                holder.iv_candado.setImageTintList(ContextCompat.getColorStateList(context, R.color.gris_claro_mas_mas));
            }
            holder.iv_info.setVisibility(View.INVISIBLE);
        }

        // Applied last, so it overrides every visibility chosen above.
        if (!bPintarEstados) {
            holder.iv_info.setVisibility(View.GONE);
            holder.iv_estado.setVisibility(View.GONE);
        } else {
            // The info icon comes from the ord_boton_estado_comanda attribute of the theme
            // OrderLan.iResThemeId, falling back to a drawable looked up by name. The TypedArray
            // is recycled right after the read, as Android requires.
            int iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/" + "ord_boton_estado_comanda_v2", null, OrderLan.context.getPackageName());
            TypedArray atributos = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[] {R.attr.ord_boton_estado_comanda});
            int iResIcon = atributos.getResourceId(0, iResIconDef);
            atributos.recycle();
            @SuppressLint("UseCompatLoadingForDrawables") Drawable draw = context.getResources().getDrawable(iResIcon);
            holder.iv_info.setImageDrawable(draw);
        }

        // The reference row is hidden when the reference is empty, so a recycled row never shows
        // an old reference.
        if (referencia.isEmpty()) {
            holder.ll_referencia.setVisibility(View.GONE);
        } else {
            holder.ll_referencia.setVisibility(View.VISIBLE);
            holder.tv_referencia.setText(referencia);
        }

        // The listener is rebound on every call, so a recycled row reports its current position
        // rather than the one it was inflated for.
        final int iPos = position;
        holder.iv_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicking throws ClassCastException unless the adapter's context implements
                // TicketInfoInterface.
                TicketInfoInterface ticketInfoInterface = (TicketInfoInterface) context;
                ticketInfoInterface.pulsarInfoEstadoCocina(iPos);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        ImageView iv_candado;
        ImageView iv_estado;
        TextView tv_localizador_tit;
        TextView tv_localizador;
        TextView tv_comensales_tit;
        TextView tv_comensales;
        TextView tv_fecha_tit;
        TextView tv_fecha;
        TextView tv_total_tit;
        TextView tv_total;
        TextView tv_empleado_tit;
        TextView tv_empleado;
        TextView tv_cliente_tit;
        TextView tv_cliente;
        TextView tv_referencia_tit;
        TextView tv_referencia;
        ImageView iv_info;
        LinearLayout ll_referencia;
        LinearLayout ll_empleado_cliente;
    }
}
