/*
 * Adapter for TVendedor items whose getPosition finds a row by comparing getVendedor_() with
 * equals, instead of using the superclass lookup.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TVendedor;

import java.util.ArrayList;
import java.util.Iterator;

public class VendedoresAdapter extends ArrayAdapter<TVendedor> implements
		Filterable {

	ArrayList<TVendedor> listaVendedores = new ArrayList<TVendedor>();

	public VendedoresAdapter(Context context, int textViewResourceId,
			ArrayList<TVendedor> listaVendedoresAux) {
		super(context, textViewResourceId, listaVendedoresAux);

		this.listaVendedores = listaVendedoresAux;
	}

	@Override
	public int getPosition(TVendedor Vendedor) {
		int pos = 0;
		for (Iterator<TVendedor> ttVendedorIt = listaVendedores.iterator(); ttVendedorIt.hasNext();) {
			TVendedor vendedorAux = ttVendedorIt.next();
			// Every element is checked and the last match wins. No match returns 0, as a match at
			// index 0 does. A list item whose getVendedor_() is null throws NullPointerException
			// here.
			if (vendedorAux.getVendedor_().equals(Vendedor.getVendedor_())) {
				pos = listaVendedores.indexOf(vendedorAux);
			}
		}
		return pos;
	}
	
}
