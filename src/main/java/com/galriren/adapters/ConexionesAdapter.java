/*
 * ArrayAdapter over connection records that finds a row by database id, read through getIdBD,
 * rather than by the object itself.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TConexion;

import java.util.ArrayList;
import java.util.Iterator;

public class ConexionesAdapter extends ArrayAdapter<TConexion> implements Filterable {
	
	ArrayList<TConexion> listaConexiones = new ArrayList<TConexion>(); 
	public ConexionesAdapter(Context context, int textViewResourceId,ArrayList<TConexion> conexiones) {
	   super(context, textViewResourceId, conexiones);
	   listaConexiones = conexiones;
	}

	/**
	 * Scans the whole list comparing getIdBD; with several matches the last one wins, and with
	 * none it returns 0, the same as a match at the first row.
	 */
	@Override
	public int getPosition(TConexion conexionAux){
		TConexion mConexion ;
		Iterator<TConexion> iter = listaConexiones.iterator();

		int pos = 0;

		while (iter.hasNext()) {
			mConexion=iter.next();
			if (mConexion.getIdBD()==conexionAux.getIdBD()){
				pos = listaConexiones.indexOf(mConexion);
			}
		}

		return pos;
	}

	/**
	 * Same search as above, taking the database id directly.
	 */
	public int getPosition(int conexionID){
		TConexion mConexion ;
		Iterator<TConexion> iter = listaConexiones.iterator();

		int pos = 0;

		while (iter.hasNext()) {
			mConexion=iter.next();
			if (mConexion.getIdBD()==conexionID){
				pos = listaConexiones.indexOf(mConexion);
			}
		}

		return pos;
	}

}
