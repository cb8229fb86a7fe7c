/*
 * Lays out article buttons as a grid inside a list. Each list row is a horizontal line of
 * botonesPorLinea buttons built by OrderLan.crearBotonArticulo. A tap passes the button's tag to
 * the hosting Comanda activity's comprobarArticulo. Row count, item lookup and button width all
 * divide or multiply by botonesPorLinea, so that value must be above zero.
 */
package com.galriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class ComentariosAdapter extends ArrayAdapter<TArticulo> {

    private LayoutInflater mInflater;
    private ArrayList<TArticulo> Articulos;
    private int botonesPorLinea;
    private int anchoPanelBotones;
    private Context context;

	public ComentariosAdapter(Context context, ArrayList<TArticulo> articulos, int botonesPorLinea, int anchoPanelBotones) {
        super(context, R.layout.botonera_articulos_frg, articulos);
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        Articulos = articulos;
        this.botonesPorLinea = botonesPorLinea;
        this.anchoPanelBotones = anchoPanelBotones;
	}

	@Override
	public int getCount() {
        // Rounds up so a partial last row still appears, e.g. 7 articles at 3 per line give 3
        // rows.
        return (int) Math.ceil((double) Articulos.size() / (double)  botonesPorLinea);
	}

	@Override
	public TArticulo getItem(int position) {
        // Returns the first article of the row, e.g. row 2 at 3 per line is article 6.
        return Articulos.get(position * botonesPorLinea);

    }

	@Override
	public long getItemId(int position) {
        return position;
	}

    class ViewHolder {
        LinearLayout linearLayout;

    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_adapter, null);
            holder = new ViewHolder();
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.item_adapter);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still holds the previous buttons, so they are cleared before
            // rebuilding.
            holder.linearLayout.removeAllViews();
        }

        LinearLayout.LayoutParams llParams = null;

        LinearLayout ll = new LinearLayout(this.context);
        llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llParams);

        TArticulo articulo;
        for (int x=0;x<botonesPorLinea;x++){
            // Index of the x-th button in this row, e.g. row 2 at 3 per line gives 6, 7 and 8;
            // with 7 articles, 7 and 8 fall into the else branch.
            int posArticulo= (botonesPorLinea*position)+x;
            if (posArticulo<Articulos.size()){
                View nuevoBoton = new View(parent.getContext());
                articulo = Articulos.get(posArticulo);
                // Each button gets an equal share of the panel width by integer division, e.g. 500
                // over 3 gives 166.
                nuevoBoton = OrderLan.crearBotonArticulo(articulo, anchoPanelBotones/botonesPorLinea);
                // Zero width with weight 1 makes every cell, filled or empty, share the line
                // equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                nuevoBoton.setLayoutParams(params);
                nuevoBoton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's tag identifies the article; the adapter's context must be a
                        // Comanda activity or the cast throws.
                        String articulo_ = v.getTag().toString();
                        Comanda ComandaActivity = ((Comanda) context);
                        ComandaActivity.comprobarArticulo(articulo_);
                    }
                });
                ll.addView(nuevoBoton);
            }else{
                // Hueco vacío para completar la fila
                View nuevoBoton = new View(parent.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                nuevoBoton.setLayoutParams(params);
                ll.addView(nuevoBoton);
            }
        }
        holder.linearLayout.addView(ll);

        return convertView;
    }
}
