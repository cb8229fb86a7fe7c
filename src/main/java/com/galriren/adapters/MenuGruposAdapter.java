/*
 * Lays out menu groups as a grid. Each list row packs botonesPorLinea buttons, and each button
 * shows a group's description and its dish range scaled by iCantidad. getCount turns the number of
 * groups into a number of rows, and getView maps a row index back to the slice of groups that row
 * shows, filling the rest of a short last row with invisible buttons. Tapping a button passes the
 * group's menu and description to the hosting SeleccionarPlatosMenu, so the adapter's context must
 * be that activity.
 */
package com.galriren.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;
import com.galriren.orderlan.SeleccionarPlatosMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuGruposAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Each map must hold "descripcion_grupo_menu", "menu", "minplatos" and "maxplatos", the last
     * two as integer text, or getView throws.
     */
    private ArrayList<HashMap<String, String>> Grupos;
    private int botonesPorLinea;
    private int anchoBotones;
    private int iCantidad;

    public MenuGruposAdapter(Context cont, ArrayList<HashMap<String, String>> grupos, int iCantidadAux, int bots, int ancho) {
        context = cont;
        mInflater = LayoutInflater.from(context);
        Grupos = grupos;
        botonesPorLinea = bots;
        iCantidad = iCantidadAux;
        // Button width is the given width minus the left and right group paddings. getView adds
        // both back for the row height when images are hidden, so that height equals the ancho
        // passed in.
        anchoBotones = ancho - OrderLan.PADDING_BOTON_GRUPO_LEFT - OrderLan.PADDING_BOTON_GRUPO_RIGHT;
    }

    // Numero de filas necesarias para mostrar todos los grupos
    @Override
    public int getCount() {
        // Rows are ceil(groups / buttons per row), e.g. 7 groups at 3 per row give ceil(2.33) = 3
        // rows. Any exception, such as one from a null list, yields 0 rows.
        try {
            double d = Grupos.size() / (double) botonesPorLinea;
            return (int) Math.ceil(d);
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        // A row holds several groups, but only its first is returned, e.g. row 2 at 3 per row
        // gives group 6.
        return Grupos.get(position * botonesPorLinea);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // check if the view already exists if so, no need to inflate and findViewById again!
        if (convertView == null) {
            // Inflate the custom layout/view
            convertView = mInflater.inflate(R.layout.item_adapter, null);

            holder = new ViewHolder();
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.item_adapter);

            convertView.setTag(holder);
        } else {
            // View already exists, return it
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still holds the previous line of buttons, so it is emptied before the
            // new one is added.
            holder.linearLayout.removeAllViews();
        }

        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (!OrderLan.bMostrarImagenes)
            llParams.height = anchoBotones + OrderLan.PADDING_BOTON_GRUPO_LEFT + OrderLan.PADDING_BOTON_GRUPO_RIGHT;
        ll.setLayoutParams(llParams);
        ll.setFocusable(false);

        for (int i = 0; i < botonesPorLinea; i++) {
            // Row 2 at 3 per row covers groups 6, 7 and 8; indexes past the end of the list take
            // the else branch.
            int posGrupo = (botonesPorLinea * position) + i;
            if (posGrupo < Grupos.size()) {
                View nuevoBoton = new View(parent.getContext());

                final String descripcion_grupo = Grupos.get(posGrupo).get("descripcion_grupo_menu").toString();
                final String menu = Grupos.get(posGrupo).get("menu").toString();
                String min = Grupos.get(posGrupo).get("minplatos").toString();
                // Both limits scale with iCantidad, e.g. minplatos 1 and maxplatos 2 with
                // iCantidad 3 read "(3 a 6 platos)".
                min = String.valueOf(Integer.valueOf(min) * iCantidad);
                String max = Grupos.get(posGrupo).get("maxplatos").toString();
                max = String.valueOf(Integer.valueOf(max) * iCantidad);
                String texto = descripcion_grupo + "\n(" + min + " a " + max + " platos)";

                nuevoBoton = OrderLan.crearBotonGrupoMenu(texto, anchoBotones);

                nuevoBoton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Works only while the adapter's context is a SeleccionarPlatosMenu; any
                        // other context makes the click throw ClassCastException.
                        SeleccionarPlatosMenu SeleccionPlatosActivity = (SeleccionarPlatosMenu) context;
                        SeleccionPlatosActivity.mostrarArticulosMenu(menu, descripcion_grupo);
                    }
                });

                nuevoBoton.setId(posGrupo);
                nuevoBoton.setTag(descripcion_grupo);
                ll.addView(nuevoBoton);
            } else {
                // The invisible placeholder takes the same width, so buttons in a short last row
                // stay aligned with the full rows above.
                View nuevoBoton = OrderLan.crearBotonGrupoMenu("", anchoBotones);
                nuevoBoton.setVisibility(View.INVISIBLE);
                ll.addView(nuevoBoton);
            }
        }

        holder.linearLayout.addView(ll);

        return convertView;
    }

    class ViewHolder {
        LinearLayout linearLayout;
    }
}
