/*
 * Refreshes the local subfamilia table from the server and reads single rows back from it.
 * getSubfamiliasFromMenuLan runs GetSubfamiliasFromMenuLan on a single-thread executor and waits
 * for its JSON array. It then empties the table and writes each element through saveSubfamilia,
 * all inside one transaction. loadSubfamilia reads one row by key and fills in its family through
 * DSFamilia.loadFamilia. The database handle is copied from OrderLan.database when the object is
 * built, so a later change to that static field does not reach an existing instance.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TFamilia;
import com.galriren.clases.TSubfamilia;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DSSubfamilia {
	
	private SQLiteDatabase database = OrderLan.database;

	public DSSubfamilia() {
	}

	/**
	 * Returns true once either the insert or the replace succeeds. Any other exception is logged
	 * and gives false, including one raised while reading the object's family key.
	 */
	public boolean saveSubfamilia(TSubfamilia subfamilia) {
		boolean guardado;
		try {
			guardado = true;
			ContentValues nuevaSubfamilia = new ContentValues();
			nuevaSubfamilia.put("subfamilia_", subfamilia.getSubfamilia_());
			nuevaSubfamilia.put("familia_", subfamilia.getFamilia().getFamilia_());
			nuevaSubfamilia.put("nombre", subfamilia.getNombre());
			String table = "subfamilia";
			try {
				// insertOrThrow fails on a key clash, and replaceOrThrow then overwrites the row
				// with that key, so saving an existing subfamilia updates it.
				database.insertOrThrow(table, null, nuevaSubfamilia);
			} catch (SQLException e) {
				database.replaceOrThrow(table, null, nuevaSubfamilia);
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error guardando subfamilia", e);
			guardado = false;
		}
		return guardado;
	}
	
	
	/**
	 * Returns an empty TSubfamilia when no row has the key, and null only when the query or the
	 * family lookup throws.
	 */
	public TSubfamilia loadSubfamilia(String subfamilia_) {
		TSubfamilia subfamilia = new TSubfamilia();

		String columnaSubfamiliaId = "subfamilia_";
		String columnaFamiliaId = "familia_";
		String columnaNombre = "nombre";

		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {
			mColumnMap.put(columnaSubfamiliaId, columnaSubfamiliaId);
			mColumnMap.put(columnaFamiliaId, columnaFamiliaId);
			mColumnMap.put(columnaNombre, columnaNombre);

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " subfamilia ";
			queryBuilder.setTables(tables);
			queryBuilder.setProjectionMap(mColumnMap);

			// With a null projection the builder selects the columns listed in the projection map.
			Cursor cursor = queryBuilder.query(database, null, columnaSubfamiliaId + " = ?", new String[] { String.valueOf(subfamilia_) }, null, null, null);

			if (cursor.moveToFirst()) {
				subfamilia.setSubfamilia_(cursor.getString(cursor.getColumnIndex(columnaSubfamiliaId)));
				subfamilia.setNombre(cursor.getString(cursor.getColumnIndex(columnaNombre)));

				DSFamilia dsFamilia = new DSFamilia();
				TFamilia Familia = new TFamilia();
				// The family comes from a second data source, and its result replaces the
				// placeholder built on the line above.
				Familia = dsFamilia.loadFamilia(cursor.getString(cursor.getColumnIndex(columnaFamiliaId)));
				subfamilia.setFamilia(Familia);
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("OrderLan", "Error cargando familia", e);
			subfamilia = null;
		}

		return subfamilia;
	}

	
	/**
	 * Returns the number of rows saved, 0 for an empty array, or -1 when the fetch or the
	 * transaction fails. A failure on one element is only logged and does not stop the loop.
	 */
	public int getSubfamiliasFromMenuLan(String art_subfam) {
		int ret = 0;

		FutureTask<TJSONArray> futureTaskSubfamiliasFromMenuLan = new FutureTask<TJSONArray>(new GetSubfamiliasFromMenuLan(art_subfam));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskSubfamiliasFromMenuLan);

		String execSQL = "DELETE FROM SUBFAMILIA;";
		TJSONArray JSONSubfamilias;
		try {
			// get() blocks until the server call ends and rethrows its failure. That failure is
			// caught before the delete runs, so the local rows survive a failed fetch.
			JSONSubfamilias = futureTaskSubfamiliasFromMenuLan.get();
			database.beginTransaction();
			try {
			// The delete and every insert share one transaction. If setTransactionSuccessful is
			// not reached, for example because a null array makes size() throw, endTransaction
			// rolls back and the old rows stay.
			database.execSQL(execSQL);
			for (int i = 0; i < JSONSubfamilias.size(); i++) {
				try {
					TJSONObject JSONSubfamilia = JSONSubfamilias.getJSONObject(i);

					TSubfamilia subfamilia = new TSubfamilia();
					subfamilia.subfamiliaFromJSONObject(JSONSubfamilia);
					if (saveSubfamilia(subfamilia)) {
						ret += 1;
					}
				} catch (Exception e) {
					Log.e("OrderLan", "Error almacenando subfamilia", e);
				}
			}
			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error importando subfamilias", e);
			ret = -1;
		}

		es.shutdown();
		return ret;
	}


	/**
	 * Asks the server for the subfamilias matching the filter with a caret prepended, and turns a
	 * non-empty error text in the reply into an exception.
	 */
	private static class GetSubfamiliasFromMenuLan implements Callable<TJSONArray> {
		private String articulo_subfamilias = "";

		public GetSubfamiliasFromMenuLan(String art_subfam) {
			this.articulo_subfamilias = art_subfam;
		}

		@Override
		public TJSONArray call() throws Exception {
			String err = "";
			try {
				DSProxy.TOrderLanServerMethods.GetSubfamiliasFiltroJSONReturns ret = OrderLan.ServerMethods.GetSubfamiliasFiltroJSON(OrderLan.getJSONLoginDevice(), "^" + this.articulo_subfamilias, err);
				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				} else {
					TJSONArray JSONSubfamilias = ret.returnValue;

					if (JSONSubfamilias != null) {
						JSONSubfamilias.size();
					}

					return JSONSubfamilias;
				}
			} catch (Exception e) {
				// Only the message is rethrown, so the original exception type and stack trace are
				// lost.
				throw new Exception(e.getMessage());
			}
		}
	}
		
}
