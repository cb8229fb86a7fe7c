/*
 * Shows extra groups in a ListView as rows of iBotonesPorLinea buttons, each built by
 * OrderLan.crearBotonGrupoExtra from the group's description and its allowed range of extras.
 * Clicking a group asks the hosting SeleccionExtras activity to show that group's extras for the
 * article code given at construction. The last row is padded with invisible menu-group buttons.
 */
package com.galriren.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TGrupoExtra;
import com.galriren.orderlan.R;
import com.galriren.orderlan.SeleccionExtras;

import java.util.ArrayList;

public class ExtrasGruposAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<TGrupoExtra> listaGruposExtras;
	private int iBotonesPorLinea;
	private int iAnchoBotones;
	private String sArticulo;

	/**
	 * Helper class to avoid redundant <code>findViewById()</code> calls when scrolling
	 * through the ListView. Stores the last inflated View on its Tag
	 */
	class ViewHolder {
		LinearLayout linearLayout;
	}

	//Constructor
	public ExtrasGruposAdapter(Context cont, ArrayList<TGrupoExtra> gruposAux, int bots, int ancho, String sArticulo_) {
		context=cont;
		mInflater = LayoutInflater.from(context);
		listaGruposExtras=gruposAux;
		iBotonesPorLinea=bots;
		// Subtracts the group button paddings; unlike ExtrasAdapter, each button gets this whole
		// width rather than a share of the row.
		iAnchoBotones=ancho - OrderLan.PADDING_BOTON_GRUPO_LEFT - OrderLan.PADDING_BOTON_GRUPO_RIGHT;
		sArticulo=sArticulo_;
	}

	public int getCount() {
		//Devuelve las filas que va a tener el listview
		Double dGruposExtras=0.0;
		int resultado=0;
		try {	//Redondear hacia arriba así  Math.ceil(23.042)
			// The same ceiling row count: 5 groups at 2 per row give 3 rows; a null list lands in
			// the catch and yields 0.
			dGruposExtras=Double.valueOf((listaGruposExtras.size())/(double)iBotonesPorLinea);
			resultado=(int) Math.ceil(dGruposExtras);
		}catch (Exception e){}
		return resultado;
	}

	public TGrupoExtra getItem(int position) {
		// Returns the row's first group, since a position is a row.
		return listaGruposExtras.get(position * iBotonesPorLinea);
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
			// Clears the recycled row's old buttons before the new ones are added.
			holder.linearLayout.removeAllViews();
		}

		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
			llParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
		}
		if (!OrderLan.bMostrarImagenes) {
			// Without images, the row height becomes the full width passed in, because the
			// paddings subtracted in the constructor are added back.
			llParams.height = iAnchoBotones + OrderLan.PADDING_BOTON_GRUPO_LEFT + OrderLan.PADDING_BOTON_GRUPO_RIGHT;
		}
		ll.setLayoutParams(llParams);
		ll.setFocusable(false);

		for (int i = 0; i < iBotonesPorLinea; i++) {
			int posGrupo = iBotonesPorLinea * position + i;
			if (posGrupo < listaGruposExtras.size()) {
				View vNuevoBoton = new View(parent.getContext());
				TGrupoExtra GrupoExtrasActual = listaGruposExtras.get(posGrupo);

				String sDescripcion = GrupoExtrasActual.getDescripcion();
				int iMin = GrupoExtrasActual.getMin_extras();
				int iMax = GrupoExtrasActual.getMax_extras();
				// The range is shown if either bound is positive, e.g. min 1 and max 3 add "(1 a 3
				// extras)", while 0 and 0 add nothing.
				if ( (iMin > 0) || (iMax > 0)) {
					sDescripcion = sDescripcion + "\n(" + String.valueOf(iMin) + " a " + String.valueOf(iMax)	+ " extras)";
				}
				// Final so the click listener captures this group's code, which it passes along
				// with sArticulo.
				final String sCodigo = listaGruposExtras.get(posGrupo).getCodigo_();

				vNuevoBoton = OrderLan.crearBotonGrupoExtra(sDescripcion,iAnchoBotones);

				vNuevoBoton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SeleccionExtras SeleccionExtrasActivity;
						SeleccionExtrasActivity=(SeleccionExtras)context;
						SeleccionExtrasActivity.mostrarPosiblesExtras(sCodigo, sArticulo);
					}
				});	

				// The id is the group's absolute index and the tag its code, so code holding the
				// view can identify the group.
				vNuevoBoton.setId(posGrupo);
				vNuevoBoton.setTag(sCodigo);
				ll.addView(vNuevoBoton);

			} else {
				// An invisible placeholder with an empty label keeps the space of a missing group.
				View nuevoBoton = OrderLan.crearBotonGrupoMenu("",iAnchoBotones);
				nuevoBoton.setVisibility(View.INVISIBLE);
				ll.addView(nuevoBoton);
			}
		}

		holder.linearLayout.addView(ll);

		return convertView;
	}
}
