/*
 * Lays out an article's extras as a grid inside a ListView. Each list row is a horizontal
 * LinearLayout with iBotonesPorLinea buttons built by OrderLan.crearBotonExtra, and invisible
 * placeholders fill the last row. A button click calls back into the hosting SeleccionExtras
 * activity, either to add the extra or to remove it, depending on which container holds the list.
 */
package com.galriren.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TExtra;
import com.galriren.orderlan.R;
import com.galriren.orderlan.SeleccionExtras;

import java.util.ArrayList;

public class ExtrasAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<TExtra> listaExtras;
	private int iBotonesPorLinea;
	private int iAnchoPanelBotones;
	
	/**
	 * Helper class to avoid redundant <code>findViewById()</code> calls when scrolling
	 * through the ListView. Stores the last inflated View on its Tag
	 */
	class ViewHolder {
		LinearLayout linearLayout;
	}

	//Constructor
	public ExtrasAdapter(Context cont, ArrayList<TExtra> listaExtrasAux, int bots, int ancho) {
		context=cont;
		mInflater = LayoutInflater.from(context);
		listaExtras=listaExtrasAux;
		iBotonesPorLinea=bots;
		// Keeps the width left after the article button paddings; getView divides it among the
		// buttons of a row.
		iAnchoPanelBotones=ancho - OrderLan.PADDING_BOTON_ARTICULO_LEFT -  OrderLan.PADDING_BOTON_ARTICULO_RIGHT;
	}

	public int getCount() {
		//Devuelve las filas que va a tener el listview
		Double dArticulos=0.0;
		int resultado=0;
		try {	//Redondear hacia arriba así  Math.ceil(23.042)
			// The row count is the ceiling of extras per row: 7 extras at 3 per row give
			// ceil(2.33) = 3 rows; a null list lands in the catch and yields 0.
			dArticulos=Double.valueOf((listaExtras.size())/(double)iBotonesPorLinea);
			resultado=(int) Math.ceil(dArticulos);
		}catch (Exception e){}
		return resultado;
	}

	public TExtra getItem(int position) {
		// A position is a row, so this returns the row's first extra, e.g. row 2 at 3 per row
		// gives index 6.
		return listaExtras.get(position * iBotonesPorLinea);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_adapter, null);
			holder = new ViewHolder();
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.item_adapter);
			convertView.setTag(holder); //<---- Guarda el contenedor
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still holds the previous row's buttons, so they are removed before
			// the new row is added.
			holder.linearLayout.removeAllViews();
		}

		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// In landscape the row uses zero height with weight 1 instead of matching the parent's
		// width.
		if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
			llParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
		}
		if (!OrderLan.bMostrarImagenes) {
			// Without images, the height is the full width passed in divided by buttons per row,
			// with the paddings added back, e.g. width 600 at 3 per row gives 200.
			llParams.height = (iAnchoPanelBotones + OrderLan.PADDING_BOTON_ARTICULO_LEFT + OrderLan.PADDING_BOTON_ARTICULO_RIGHT) / iBotonesPorLinea;
		}
		ll.setLayoutParams(llParams);
		ll.setFocusable(false);

		for (int i = 0; i < iBotonesPorLinea; i++) {
			// Absolute index in listaExtras of slot i in this row; slots past the end of the list
			// become placeholders.
			int posArticulo = iBotonesPorLinea * position + i;
			if (posArticulo < listaExtras.size()) {
				View vNuevoBoton = new View(parent.getContext());
				TExtra Extra = listaExtras.get(posArticulo);
				
				String sConcepto = Extra.getTextoMostrar();
				double dInc = Extra.getIncExtra();
				int color_fondo = Color.LTGRAY;
				String path = "";
				// A non-zero increment goes on a second line, e.g. 1.5 gives "(Inc: 1.5 €)"; a
				// colour of 0 keeps the light grey default, and the image path must not be null
				// for isEmpty.
				if (dInc != 0) {
					sConcepto = sConcepto + "\n(Inc: " + String.valueOf(dInc)
							+ " \u20ac)";
				}
				if (Extra.getColorboton() != 0) {
					color_fondo = Extra.getColorboton();
				}
				if (!Extra.getImage_path_orderlan().isEmpty()) {
					path = Extra.getImage_path_orderlan();
				}
				
				vNuevoBoton = 
					OrderLan.crearBotonExtra(
						path, 
						sConcepto,
						iAnchoPanelBotones / iBotonesPorLinea,
						color_fondo);
				//ACTIVITY DE ORIGEN VALIDA DE MOSTRAR LOS ARTICULOS (SELECCIONEXTRAS) O PARA BORRAR ARTÍCULOS DE LA COMANDA (SELECCION EXTRAS)
				if (((LinearLayout)parent.getParent().getParent()).getId()==R.id.seleccion_extras_contenedor_extras){
					// The list's grandparent must be a LinearLayout: when it is the extras
					// container the button adds the extra, otherwise it removes it; either way the
					// context must be a SeleccionExtras activity, and the extra is looked up again
					// by index at click time.
					vNuevoBoton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							TExtra Extra = listaExtras.get(posArticulo);
							SeleccionExtras seleccionExtrasActivity;
							seleccionExtrasActivity=(SeleccionExtras)context;
							seleccionExtrasActivity.anadirExtra(Extra);
						}
					});	
					//SI SE ESTÁ EN EL ACTIVITY DE SELECCION_EXTRAS (PARA ELIMINAR UN EXTRA DE UN ARTICULO)
				}else{

					vNuevoBoton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TExtra Extra = listaExtras.get(posArticulo);
							SeleccionExtras seleccionExtrasActivity;
							seleccionExtrasActivity=(SeleccionExtras)context;
							seleccionExtrasActivity.quitarExtra(Extra);
						}
					});	
				}

				ll.addView(vNuevoBoton);

			} else {
				// Invisible placeholders get the same width as real buttons, so the last row lines
				// up with the rows above; INVISIBLE, unlike GONE, keeps the space.
				TArticulo ArticuloAux=new TArticulo();
				View vNuevoBoton = OrderLan.crearBotonArticulo(ArticuloAux,iAnchoPanelBotones / iBotonesPorLinea);
				vNuevoBoton.setVisibility(View.INVISIBLE);
				ll.addView(vNuevoBoton);
			}
		}

		holder.linearLayout.addView(ll);

		return convertView;
	}
}
