/*
 * Keeps the local desglose table in step with records from the server. saveDesglose writes or
 * overwrites one record, while getDesglosesFromMenuLan clears the table and rebuilds it from the
 * server list. The server fetch runs in GetDesglosesFromMenuLan on a single-thread executor, and
 * the caller blocks on its result. Both methods write through the shared database that the
 * constructor takes from OrderLan.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TDesglose;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DSDesglose {
	private SQLiteDatabase database;

	public DSDesglose() {
		database = OrderLan.database;
	}

	public boolean saveDesglose(TDesglose mDesglose) {
		boolean guardado = false;
		String tablaDesglose = "desglose";
		
		try {
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("articulo_", mDesglose.getArticulo_());
			nuevoRegistro.put("desglose_", mDesglose.getDesglose_());
			nuevoRegistro.put("propiedad_", mDesglose.getPropiedad_());
			nuevoRegistro.put("valor_", mDesglose.getValor());
			nuevoRegistro.put("visible", mDesglose.isVisible());
	
			// insertOrThrow raises SQLException on a constraint conflict such as an existing row;
			// replaceOrThrow then overwrites that row. If the replace also fails, the outer catch
			// leaves guardado false.
			try {
				database.insertOrThrow(tablaDesglose, null, nuevoRegistro); 
			} catch (SQLException e) {
				database.replaceOrThrow(tablaDesglose, null, nuevoRegistro);
			}
			
			guardado=true;	

		} catch (Exception e) {
			Log.e("OrderLan", "Error guardando desglose", e);
		}
		
		return (guardado);
	}
	
	public int getDesglosesFromMenuLan() {
		int ret = 0;
		FutureTask<TJSONArray> ftArticulosExtrasFromMenuLan;
    	
		ftArticulosExtrasFromMenuLan = new FutureTask<TJSONArray>(new GetDesglosesFromMenuLan());
    	ExecutorService es = Executors.newSingleThreadExecutor();
    	es.submit(ftArticulosExtrasFromMenuLan); 
    	
    	try {
        	TJSONArray JSONDesgloses;

            JSONDesgloses = ftArticulosExtrasFromMenuLan.get();
            // The null check comes before the delete, so a null list keeps the existing rows and
            // returns -1.
            if (JSONDesgloses == null) throw new Exception("Lista de desgloses nula");
            // Rows are cleared before any insert, so if the loop stops early, the table holds only
            // the rows written so far.
            database.execSQL("DELETE FROM DESGLOSE;");//Borro los desgloses para reconstruirlos
            for (int i=0; i < JSONDesgloses.size(); i++){
        		// The try is per row: a malformed entry is logged and skipped, is not counted, and
        		// the loop goes on.
        		try{
        			TJSONObject JSONDesglose = JSONDesgloses.getJSONObject(i);

            		ContentValues cvDesglose = new ContentValues();
            		// Absent keys are left out of the ContentValues, so that column takes its
            		// table default. The text fields are trimmed, but valor is stored as received.
            		if (JSONDesglose.get("articulo")!=null) cvDesglose.put("articulo_", JSONDesglose.getString("articulo").trim());
            		if (JSONDesglose.get("desglose")!=null) cvDesglose.put("desglose_", JSONDesglose.getString("desglose").trim());
            		if (JSONDesglose.get("propiedad")!=null) cvDesglose.put("propiedad_", JSONDesglose.getString("propiedad").trim());
            		if (JSONDesglose.get("valor")!=null) cvDesglose.put("valor_", JSONDesglose.getString("valor"));
            		if (JSONDesglose.get("visible")!=null) cvDesglose.put("visible", JSONDesglose.getBoolean("visible"));
            		// CONFLICT_REPLACE means two entries that share a key keep only the later one,
            		// yet ret counts both; for example, 2 such entries give ret 2 with 1 row.
            		database.insertWithOnConflict("desglose", null, cvDesglose, SQLiteDatabase.CONFLICT_REPLACE);

            		ret++;

        		}catch(Exception e){
        			Log.e("OrderLan", "Error almacenando desgloses", e);
                }
    		}

    	} catch(Exception e) {
    		Log.e("OrderLan", "Error importando desgloses", e);
    		ret = -1;

    	}		
		// Shuts the executor down after both outcomes, so each call leaves no thread running.
		es.shutdown();
 	
    	return (ret);
	}

	private static class GetDesglosesFromMenuLan implements Callable<TJSONArray> {
		public GetDesglosesFromMenuLan() {
		}

		public TJSONArray call() throws Exception {
			String err = "";

			try {
				DSProxy.TOrderLanServerMethods.GetDesglosesJSONReturns ret = OrderLan.ServerMethods.GetDesglosesJSON(OrderLan.getJSONLoginDevice(), err); 
				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				}
				TJSONArray JSONDesgloses = ret.returnValue;

				int i = 0;
				if (JSONDesgloses != null) i = JSONDesgloses.size();
				return (JSONDesgloses);
			} catch (Exception e) {
				// Only the message is kept, so the original exception type and stack trace are
				// lost before the error reaches get().
				throw new Exception(e.getMessage());					
			}
		}

	}
	
}
