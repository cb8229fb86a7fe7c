/*
 * Stores and reads province rows, each an integer id and a name, in the provincia table of the
 * database held in OrderLan.database. saveProvincia writes one row, loadProvincia fetches one by
 * id, and getProvinciasParaSpinner returns all rows sorted by name, optionally headed by a
 * placeholder entry. The database reference is taken once in the constructor, so OrderLan.database
 * must be set before an instance is created.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import android.widget.Toast;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TProvincia;

import java.util.ArrayList;
import java.util.HashMap;

public class DSProvincia {

	/**
	 * Taken from OrderLan.database at construction; a later change to that field is not seen by
	 * this instance.
	 */
	private SQLiteDatabase database;
	
	public DSProvincia() {
		
		database = OrderLan.database;
		
	}
	
	public boolean saveProvincia(TProvincia provincia){
		
		boolean guardado = true;
		
		try {
			
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("provincia_", provincia.getProvincia_());
			nuevoRegistro.put("nombre", provincia.getNombre() );
			
			String table = "provincia";
			
			// Insert first; when insertOrThrow raises SQLException, such as on an existing key,
			// replaceOrThrow overwrites the row instead. An exception from the replace reaches the
			// outer catch and makes the method return false.
			try{
				database.insertOrThrow(table, null, nuevoRegistro);
			}
			catch(SQLException e) {			
				database.replaceOrThrow(table, null, nuevoRegistro);
			}
						
		} catch (Exception e) {
			Log.e("OrderLan", "Error guardando provincia", e);
			guardado = false;
		}
		
		return guardado;
		
	}
		
	public TProvincia loadProvincia(int provincia_){
		
		// Returned unfilled when no row matches, and replaced by null if the query throws, so
		// callers must handle both cases.
		TProvincia provincia = new TProvincia();
		
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {

			
			mColumnMap.put("provincia_", "provincia_");
			mColumnMap.put("nombre", "nombre");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " provincia ";
			queryBuilder.setTables(tables); 
			queryBuilder.appendWhere("provincia_ = '" + provincia_ + "'");
			queryBuilder.setProjectionMap(mColumnMap);
			
			Cursor cursor = queryBuilder.query(database, null, null, null, null,
					null, null);
			
			if (cursor.moveToFirst()) {
				provincia.setProvincia_(cursor.getInt(cursor.getColumnIndex("provincia_")));
				provincia.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
			}

			cursor.close();

		} catch (Exception e) {
			Log.e("OrderLan", "Error cargando provincia", e);
			provincia = null;

		}

		return provincia;
		
	}
	
	public ArrayList<TProvincia> getProvinciasParaSpinner (String primerElemento){
		
		ArrayList<TProvincia> listaProvincias = new ArrayList<TProvincia>();
		
		// With a non-empty label the list starts with an entry of id -1 ahead of the sorted rows;
		// an empty string adds no such entry.
		if (!primerElemento.equals("")){
			TProvincia provincia = new TProvincia();
			provincia.setProvincia_(-1);
			provincia.setNombre(primerElemento);
			listaProvincias.add(provincia);			
		}

		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			
			mColumnMap.put("provincia_", "provincia_");
			mColumnMap.put("nombre", "nombre");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " provincia ";
			queryBuilder.setTables(tables);
			queryBuilder.setProjectionMap(mColumnMap);
			
			String orderBy = " nombre ";
			
			Cursor cursor = queryBuilder.query(database, null, null, null, null,
					null, orderBy);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				TProvincia provincia = new TProvincia();
				provincia.setProvincia_(cursor.getInt(cursor.getColumnIndex("provincia_")));
				provincia.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				
				listaProvincias.add(provincia);
				
				cursor.moveToNext();
			}

			cursor.close();
			
		} catch (Exception e) {
			// On failure a short Toast is shown and the list is returned with whatever was added
			// before the error.
			Toast.makeText(OrderLan.context, "Error cargando provincias: "
					+ e.getMessage(), Toast.LENGTH_SHORT).show();

		}

		return listaProvincias;
		
	}
	
	
}
