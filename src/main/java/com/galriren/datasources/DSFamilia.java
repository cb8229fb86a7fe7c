package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TFamilia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Local store for the familia table, using the shared OrderLan.database handle taken at
 * construction. getFamiliasFromMenuLan empties the table and refills it from the server.
 */
public class DSFamilia  {
	
	private SQLiteDatabase database;
	
	public DSFamilia() {
		database = OrderLan.database;		
	}

	public boolean saveFamilia(TFamilia familia) {
		boolean guardado = false;
		
		try {
			// guardado turns false only when an exception reaches the outer catch below.
			guardado = true;
		    ContentValues nuevaFamilia = new ContentValues();
		    nuevaFamilia.put("familia_",familia.getFamilia_());
		    nuevaFamilia.put("nombre",familia.getNombre());
		    String table = "familia";
		    
		    // Any SQLException from the insert leads to the replace, not only a duplicate key. If
		    // the replace also throws, the outer catch returns false.
		    try {
		    	//intenta añadir el registro
		    	database.insertOrThrow(table, null, nuevaFamilia);
		    } catch(SQLException sqle) {
		    	//si ya existe, lo reemplaza
		    	database.replaceOrThrow(table, null, nuevaFamilia);
		    }
		    
		} catch (Exception e) {
			Log.e ("OrderLan", "Error guardando familia", e);
			guardado = false;
		}

		return guardado;
	}
	
	/**
	 * Se lee la familia cuyo código se pasa como parámetro.
	 * Si se produce algún error, se devuelve NULL
	 * @param familia_
	 * @return
	 */
	public TFamilia loadFamilia(String familia_) {
		// When no row matches, this empty TFamilia is returned; null is returned only after an
		// exception. String.valueOf turns a null code into the text "null", which is then searched
		// for literally.
		TFamilia familia = new TFamilia();
		
		//mapeo de los campos que lee
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("familia_", "familia_");
			mColumnMap.put("nombre", "nombre");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " familia ";
	        queryBuilder.setTables(tables);
	        queryBuilder.appendWhere("familia_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(familia_)));
	        // With a null projection the builder reads exactly the columns listed in this map.
	        queryBuilder.setProjectionMap(mColumnMap);
		    Cursor cursor = queryBuilder.query(
		            database, 
		            null, //projection
		            null, //selection
		            null, //selectionArgs
		            null, null, null);

		    if (cursor.moveToFirst()) {
		    	familia.setFamilia_(cursor.getString (cursor.getColumnIndex("familia_")));
		    	familia.setNombre(cursor.getString (cursor.getColumnIndex("nombre")));
		    }
		    cursor.close();
		    		    
		} catch (Exception e) {
			Log.e ("OrderLan", "Error cargando familia", e);
			familia = null;
		}

		return familia;
	}
	
	public ArrayList<String> loadFamilias(String listaFamilias) {

		ArrayList<String> familias = new ArrayList<String>();

		//mapeo de los campos que lee
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();

		try {
			mColumnMap.put("familia_", "familia_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " familia ";
	        queryBuilder.setTables(tables);

			String where = " 1=1 ";
			// Example: "A,B" gives " 1=1  AND familia_ IN ('A','B') ". A null list reads every
			// row. An empty string still yields IN (''), so it matches only an empty code.
			if (listaFamilias != null) {
				//familias separadas por comas: se filtra por cualquiera de ellas
				String inList = "";
				for (String fam : listaFamilias.split(",")) {
					if (!inList.isEmpty()) {
						inList += ",";
					}
					inList += DatabaseUtils.sqlEscapeString(fam);
				}
				if (!inList.isEmpty()) {
					where += " AND familia_ IN (" + inList + ") ";
				}
			}
	        queryBuilder.appendWhere(where);

	        queryBuilder.setProjectionMap(mColumnMap);

	        //orden: campo familia_
	        String orderBy = " familia_ ";

		    Cursor cursor = queryBuilder.query(
		            database, 
		            null, //projection
		            null, //selection
		            null, //selectionArgs
		            null, null, orderBy); //groupBy, having, sortOrder

		    cursor.moveToFirst();
		    while (cursor.isAfterLast() == false) {
		    	familias.add(cursor.getString (cursor.getColumnIndex("familia_")));
		    	cursor.moveToNext();
		    }
		    cursor.close();
		} catch (Exception e) {
			Log.e ("OrderLan", "Error cargando familia", e);
			// Unlike the grupo lists, an error here gives null rather than the rows read so far.
			familias = null;
		}

		return familias;
	}
	
	/**
	 * 
	 * @return: 
	 * 			-> -1 si error, y no ha importado nada 
	 * 			-> 0.. número de familias leidas
	 */
	public int getFamiliasFromMenuLan(String art_fam) {

		//variable que indica cuántos registros se han leído
		//si se produce un error, se devuelve -1
		int ret = 0;
				
		//se crea una tarea ejecutada por un futur
		FutureTask<TJSONArray> futureTaskFamiliasFromMenuLan =
				new FutureTask<TJSONArray>(new GetFamiliasFromMenuLan(art_fam));

		//se lanza la tarea de obtener las familias de artículos
		ExecutorService es = Executors.newSingleThreadExecutor();

		es.submit(futureTaskFamiliasFromMenuLan);

		try {
			// get() blocks until the server call ends. A failure there arrives as an exception
			// before the transaction starts, so the table is not cleared.
			TJSONArray JSONFamilias = futureTaskFamiliasFromMenuLan.get();

			database.beginTransaction();
			try {

			//borrado de TODOS LOS REGISTROS
			database.execSQL("DELETE FROM FAMILIA;");

			// An error on one element is logged and skipped, so the rest still import and the
			// transaction can still be marked successful. The count rises only when saveFamilia
			// returns true.
			for (int i = 0; i < JSONFamilias.size(); i++) {
				try {
					//se obtiene la familia i-ésima como JSONObject
					TJSONObject JSONFamilia = JSONFamilias.getJSONObject(i);
					
					TFamilia familia = new TFamilia();
					
					//se importa la familia
					familia.familiaFromJSONObject(JSONFamilia);
					
					//se guarda el registro
					if (saveFamilia(familia))
						ret++;
				} catch (Exception e) {
					Log.e ("OrderLan", "Error almacenando familias" , e);
				}
			}
			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (Exception e) {
			Log.e ("OrderLan", "Error importando familias", e);
			ret = -1;
		}

		es.shutdown();

		return ret;
	}

	//tarea que lee las familias del servidor OrderLan
	private static class GetFamiliasFromMenuLan implements Callable<TJSONArray>{
		private String articulo_familias = "";
		
		//es el constructor de la clase
		public GetFamiliasFromMenuLan(String art_fam) {
			this.articulo_familias = art_fam;
		}
		
		@Override
		public TJSONArray call() throws Exception {

			String err = "";

			try {
				// The filter is sent prefixed with "^". A null art_fam goes out as "^null".
				DSProxy.TOrderLanServerMethods.GetFamiliasFiltroJSONReturns ret =
						OrderLan.ServerMethods.GetFamiliasFiltroJSON(
								OrderLan.getJSONLoginDevice(),
								"^" + articulo_familias, err);

				// Non-empty error text from the server becomes an exception, which get() in the
				// caller rethrows wrapped.
				if (!ret.error.isEmpty()) {
					// error al acceder al servidor
					throw new Exception(ret.error);
				}

				TJSONArray JSONFamilias = ret.returnValue;
				if (JSONFamilias != null)
					JSONFamilias.size();

				return JSONFamilias;
			} catch (Exception e) {
				// Only the message is carried over; the original exception and its stack are
				// dropped.
				throw new Exception(e.getMessage());
			}
		}
	}
}
