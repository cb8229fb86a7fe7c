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
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TValorPropiedad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Data access for the propiedad and valor_prop tables. It uses the shared OrderLan.database, so it
 * sees the same open database and transactions as the rest of the app.
 */
public class DSPropiedad {

	private SQLiteDatabase database;
	
	public DSPropiedad() {
		database = OrderLan.database;
	}
	
	/**
	 * Tries a plain insert first. If that throws an SQLException, such as a key conflict, it falls
	 * back to replace, which overwrites the row with the same key. Returns false only when the
	 * replace also fails or the values cannot be built.
	 */
	public boolean savePropiedad(TPropiedad Propiedad){
		boolean guardado = true;
		try {
			ContentValues nuevaPropiedad = new ContentValues();
			nuevaPropiedad.put("propiedad_", Propiedad.getPropiedad_());
			nuevaPropiedad.put("nombre", Propiedad.getNombre());
			nuevaPropiedad.put("descripcion", Propiedad.getDescripcion());

			String table = "propiedad";

			try {
				database.insertOrThrow(table, null, nuevaPropiedad);
			}

			catch (SQLException e) {
				database.replaceOrThrow(table, null, nuevaPropiedad);
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error guardando propiedad", e);
			guardado = false;
		}

		return guardado;
	}
	
	/**
	 * Same insert-then-replace rule as savePropiedad. combinable is put as a Boolean, which SQLite
	 * stores as 1 or 0. The readers depend on that when they compare the column to "1".
	 */
	public boolean saveValorPropiedad(TValorPropiedad ValorPropiedad){
		boolean guardado = true;
		try {
			ContentValues nuevoValorPropiedad = new ContentValues();
			nuevoValorPropiedad.put("propiedad_", ValorPropiedad.getPropiedad_());
			nuevoValorPropiedad.put("valor", ValorPropiedad.getValor());
			nuevoValorPropiedad.put("descripcion", ValorPropiedad.getDescripcion());
			nuevoValorPropiedad.put("orden", ValorPropiedad.getOrden());
			nuevoValorPropiedad.put("combinable", ValorPropiedad.isCombinable());
			
			String table = "valor_prop";

			try {
				database.insertOrThrow(table, null, nuevoValorPropiedad);
			}

			catch (SQLException e) {
				database.replaceOrThrow(table, null, nuevoValorPropiedad);
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error guardando propiedad", e);
			guardado = false;
		}

		return guardado;
	}
	
	/**
	 * Returns an empty TPropiedad when no row matches, and null only when the query throws. Its
	 * values are loaded with no article, so no visibility filter applies.
	 */
	public TPropiedad loadPropiedad(String propiedad_){
		TPropiedad Propiedad = new TPropiedad();
		
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {
			mColumnMap.put("propiedad_", "propiedad_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("descripcion", "descripcion");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " propiedad ";
			queryBuilder.setTables(tables);
			queryBuilder.appendWhere("propiedad_ = ?");
			queryBuilder.setProjectionMap(mColumnMap);
			
			
			// A null projection with a projection map selects every mapped column.
			Cursor cursor = queryBuilder.query(database, null, null,
					new String[] { String.valueOf(propiedad_) }, null,
					null, null);

			if (cursor.moveToFirst()) {
				Propiedad.setPropiedad_(propiedad_);
				Propiedad.setNombre(cursor.getString(cursor
						.getColumnIndex("nombre")));
				Propiedad.setDescripcion(cursor.getString(cursor
						.getColumnIndex("descripcion")));
				
				Propiedad.setValoresPropiedad(loadValoresPropiedad(propiedad_));
				
			}

			cursor.close();

		} catch (Exception e) {
			Log.e("OrderLan", "Error cargando propiedad", e);
			Propiedad = null;
		}

		return Propiedad;
		
	}
	

	/**
	 * An empty article means every value of the property is returned, with no desglose filter.
	 */
	public ArrayList<TValorPropiedad> loadValoresPropiedad(String sPropiedad_){
		return loadValoresPropiedad("", sPropiedad_);
	}
	
	/**
	 * With a non-empty article, values whose desglose row for that article has visible = 0 are
	 * left out. A null article throws inside the try, so the result is an empty list. Any error
	 * returns the values gathered up to that point.
	 */
	public ArrayList<TValorPropiedad> loadValoresPropiedad(String sArticulo_, String sPropiedad_){
		ArrayList<TValorPropiedad> listaValores = new ArrayList<TValorPropiedad>();
		TValorPropiedad ValorProp;
		
		
		try {
			
			String sTable = " valor_prop vp ";
			String sWhere = "vp.propiedad_ = ?";
			if (!sArticulo_.isEmpty()) {
				// The left join keeps values that have no desglose row, so they still appear.
				sTable = sTable + " left join desglose d on vp.propiedad_=d.propiedad_ and vp.valor=d.valor_ " ;
			}			
			String[] columns = { "vp.propiedad_ as propiedad_", "vp.valor as valor" , "vp.descripcion as descripcion" , "vp.orden as orden", "vp.combinable as combinable" };
					
			 
            String sTabla =sTable;
            // Grouping by vp.valor keeps one row per value even when the join matches several
            // desglose rows.
            String sGroupBy = "vp.valor";
            String[] sColumns = columns;
            String sOrderBy = " orden asc ";
			
			Cursor cursor = database.query(true, sTabla, sColumns, sWhere,
					new String[] { String.valueOf(sPropiedad_) }, sGroupBy, null, sOrderBy, null);
			
			Cursor cursorNoVisibles = null;
			if (!sArticulo_.isEmpty()) { 
			    // This query filters by article and property. Hidden values are matched against
			    // the main list by the valor string.
			    String sWhereNoVisibles = "d.articulo_ = ? and d.visible = 0 and vp.propiedad_ = ?";
			    cursorNoVisibles = database.query(true, sTabla, sColumns, sWhereNoVisibles,
					new String[] { sArticulo_, String.valueOf(sPropiedad_) }, sGroupBy, null, sOrderBy, null);
			}
            
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ValorProp = new TValorPropiedad();
				ValorProp.setPropiedad_(sPropiedad_);
				ValorProp.setValor(cursor.getString(cursor.getColumnIndex("valor")));
				ValorProp.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
				ValorProp.setOrden(cursor.getInt(cursor.getColumnIndex("orden")));
				// The column holds 1 or 0, as written by saveValorPropiedad.
				ValorProp.setCombinable(cursor.getString(cursor.getColumnIndex("combinable")).equals("1"));
				
				boolean bAnadir = true;
				if (!sArticulo_.isEmpty()) { // Si no está vacío comprobar si debe aparecer en los pedidos
					// The whole hidden cursor is rescanned for each value. With 20 values and 5
					// hidden rows, that is 100 comparisons.
					cursorNoVisibles.moveToFirst();
					while (!cursorNoVisibles.isAfterLast()) {
						// The column index comes from cursor. It is also valid for
						// cursorNoVisibles because both queries use the same column list in the
						// same order.
						if (ValorProp.getValor().equals(cursorNoVisibles.getString(cursor.getColumnIndex("valor")))) {
							bAnadir = false ;
						}		
						cursorNoVisibles.moveToNext();
					}
				}
				if (bAnadir) {
					listaValores.add(ValorProp);				
				}
				cursor.moveToNext();
			}
			cursor.close();
			if (cursorNoVisibles != null) {
				cursorNoVisibles.close();
			}
			
		
		} catch (Exception e) {
			
			Log.e("OrderLan", "Error cargando valores de propiedad", e);
			
		}
	
		return listaValores;
	
	}
	
	/**
	 * Never returns null. When no row matches or the query fails, it returns an empty
	 * TValorPropiedad.
	 */
	public TValorPropiedad loadValor(String propiedad_, String valor_){
		
		TValorPropiedad Valor = new TValorPropiedad();
		
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("propiedad_", "propiedad_");
			mColumnMap.put("valor", "valor");
			mColumnMap.put("descripcion", "descripcion");
			mColumnMap.put("orden", "orden");
			mColumnMap.put("combinable", "combinable");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " valor_prop ";
			queryBuilder.setTables(tables);
			queryBuilder.appendWhere("propiedad_ = ? and valor = ?");
			queryBuilder.setProjectionMap(mColumnMap);
			
			String orderBy = " orden asc ";
			
			Cursor cursor = queryBuilder.query(database, null, null,
					new String[] { String.valueOf(propiedad_), String.valueOf(valor_) }, null,
					null, orderBy);
			
			if (cursor.moveToFirst()) {
				Valor.setPropiedad_(propiedad_);
				Valor.setValor(cursor.getString(cursor.getColumnIndex("valor")));
				Valor.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
				Valor.setOrden(cursor.getInt(cursor.getColumnIndex("orden")));
				Valor.setCombinable(cursor.getString(cursor.getColumnIndex("combinable")).equals("1"));
			}

			cursor.close();

		} catch (Exception e) {
			Log.e("OrderLan", "Error cargando valor de propiedad", e);

		}

		return Valor;

	}

	/**
	 * Obtiene todas las propiedades (tabla PROPIEDAD) desde el servidor de Menu
	 * Lan. Supone que está abierta una conexión con él y que se ha hecho Login
	 * con éxito.
	 */
	public int getPropiedadesFromMenuLan() {

		// Returns the number of entries savePropiedad stored, or -1 if the download or
		// transaction fails. An entry counts only when savePropiedad returns true. The server
		// call runs on its own thread, but get() blocks the caller until it ends.
		int ret = 0;

		FutureTask<TJSONArray> ftPropiedadesFromMenuLan = new FutureTask<TJSONArray>(
				new GetPropiedadesFromMenuLan());

		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ftPropiedadesFromMenuLan);

		try {

			// Obtenemos el JSONArray con la lista de propiedades y recorremos
			// ese Array para añadir cada propiedad en la tabla PROPIEDAD

			TJSONArray JSONPropiedades = ftPropiedadesFromMenuLan.get();

			
			database.beginTransaction();
			try {

			// The delete and the inserts share one transaction, so they are committed together.
			database.execSQL("DELETE FROM PROPIEDAD;");

			for (int i = 0; i < JSONPropiedades.size(); i++) {

				// A bad entry is logged and skipped without being counted, and the loop continues.
				try {
					TJSONObject JSONPropiedad = JSONPropiedades
							.getJSONObject(i);
					TPropiedad Propiedad = new TPropiedad();
					Propiedad.propiedadFromJSONObject(JSONPropiedad);
					if (savePropiedad(Propiedad))
						ret++;					
					
				} catch (Exception e) {

					Log.e("OrderLan", "Error almacenando propiedades", e);
					
				}
			}

			// This is reached even when some entries were skipped.
			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}

		} catch (Exception e) {
			Log.e("OrderLan", "Error importando propiedades", e);
			ret = -1;
		}

		// A new executor is created on every call, so it is shut down here each time.
		es.shutdown();

		return ret;

	}

	/**
	 * Obtiene todos los valores de las propiedades (tabla VALOR_PROP) desde el servidor de Menu
	 * Lan. Supone que está abierta una conexión con él y que se ha hecho Login
	 * con éxito.
	 */
	public int getValoresPropiedadesFromMenuLan() {

		// Same contract as getPropiedadesFromMenuLan, applied to VALOR_PROP.
		int ret = 0;

		FutureTask<TJSONArray> ftValoresPropiedadesFromMenuLan = new FutureTask<TJSONArray>(
				new GetValoresPropiedadesFromMenuLan());

		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ftValoresPropiedadesFromMenuLan);

		try {

			// Obtenemos el JSONArray con la lista de valores para las propiedades y recorremos
			// ese Array para añadir cada propiedad en la tabla VALOR_PROP

			TJSONArray JSONValoresPropiedades = ftValoresPropiedadesFromMenuLan.get();

			
			database.beginTransaction();
			try {

			database.execSQL("DELETE FROM VALOR_PROP;");

			for (int i = 0; i < JSONValoresPropiedades.size(); i++) {

				try {
					TJSONObject JSONValorPropiedad = JSONValoresPropiedades
							.getJSONObject(i);
					TValorPropiedad ValorPropiedad = new TValorPropiedad();
					ValorPropiedad.valorPropiedadFromJSONObject(JSONValorPropiedad);
					
					if (saveValorPropiedad(ValorPropiedad))
						ret++;					
					
				} catch (Exception e) {

					Log.e("OrderLan", "Error almacenando valores de las propiedades", e);
					
				}
			}

			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}

		} catch (Exception e) {
			Log.e("OrderLan", "Error importando  valores de las propiedades", e);
			ret = -1;
		}

		es.shutdown();

		return ret;

	}

	/**
	 * Implementa la llamada al método GetPropiedadesJSON del servidor de DataSnap de
	 * Menu Lan. Devuelve un array JSON con todas las propiedades. Ese JSON debe
	 * ser recorrido para guardar la info en la tabla PROPIEDAD.
	 */
	private static class GetPropiedadesFromMenuLan implements
			Callable<TJSONArray> {

		public GetPropiedadesFromMenuLan() {

		}

		@Override
		public TJSONArray call() throws Exception {

			DSProxy.TOrderLanServerMethods.GetPropiedadesJSONReturns ret;
			TJSONArray JSONPropiedades;
			String err = "";

			try {

				// Invocamos al método de descargar propiedades (JSON)

				ret = OrderLan.ServerMethods.GetPropiedadesJSON(OrderLan
						.getJSONLoginDevice(), err);

				// Si la respuesta contiene un mensaje de error, se lanza una
				// excepción con el mensaje

				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				}

				JSONPropiedades = ret.returnValue;

				if (JSONPropiedades != null) {
					JSONPropiedades.size();

				}

			} catch (Exception e) {
				// Only the message is carried over, so the original exception type and stack trace
				// do not reach the caller's log.
				throw new Exception(e.getMessage());

			}

			return JSONPropiedades;
		}

	}
	
	/**
	 * Implementa la llamada al método GetValoresPropiedadesJSON del servidor de DataSnap de
	 * Menu Lan. Devuelve un array JSON con todos los valores de las propiedades. Ese
	 * JSON debe ser recorrido para guardar la info en la tabla VALOR_PROP.
	 */
	private static class GetValoresPropiedadesFromMenuLan implements
			Callable<TJSONArray> {

		public GetValoresPropiedadesFromMenuLan() {

		}

		@Override
		public TJSONArray call() throws Exception {

			DSProxy.TOrderLanServerMethods.GetValoresPropiedadesJSONReturns ret;
			TJSONArray JSONValoresPropiedades;
			String err = "";

			try {

				// Invocamos al método de descargar valores de propiedades (JSON)

				ret = OrderLan.ServerMethods.GetValoresPropiedadesJSON(OrderLan
						.getJSONLoginDevice(), err);

				// Si la respuesta contiene un mensaje de error, se lanza una
				// excepción con el mensaje

				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				}

				JSONValoresPropiedades = ret.returnValue;

				if (JSONValoresPropiedades != null) {
					JSONValoresPropiedades.size();
				}

			} catch (Exception e) {
				throw new Exception(e.getMessage());

			}

			return JSONValoresPropiedades;
		}

	}

}
