/*
 * Reads and writes the local SQLite "cliente" table through the shared OrderLan.database. It lists
 * customers for views, finds a matching set for a filtering adapter and loads one customer with
 * its province. It also replaces the whole table with the list fetched from the server. The server
 * call runs on a separate single-thread executor, but getClientesLigeroFromERP blocks until that
 * call finishes before it writes anything. saveCliente is the single insert path used by the bulk
 * reload.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TClienteLigero;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DSCliente {
	/**
	 * Taken from OrderLan.database when this object is constructed, so OrderLan.database must
	 * already be open by then.
	 */
	private SQLiteDatabase database;
	
	public DSCliente() {
		database=OrderLan.database;
	}
	//Devuelve todos los clientes de la BBDD en un ArrayList
	public ArrayList<TClienteLigero> getClientesParaListView() {
		// Reads every row, with no filter or ORDER BY, so the list comes back in whatever order
		// SQLite returns.
		ArrayList<TClienteLigero> listaClientes = new ArrayList<TClienteLigero>();
		String[] columnas={"cliente_", "nombre", "nomcomercial"};
		
		String table = " cliente ";
		Cursor cursor = database.query(table, columnas, null,
		        null, null, null, null);

		//Rellenamos el arrayList
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TClienteLigero Cliente = new TClienteLigero();		

			Cliente.setCliente_(cursor.getInt(cursor.getColumnIndex("cliente_")));
			Cliente.setNomcomercial(cursor.getString(cursor.getColumnIndex("nomcomercial")));
			Cliente.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
			
			listaClientes.add(Cliente);
			cursor.moveToNext();
		}
		cursor.close();	
		return listaClientes;
	}
	
	//Devuelve los clientes de la BBDD que coinciden con el patron GLOB en un Cursor
		public Cursor getClientesParaCursorAdapter(String texto) {
			Cursor cursor;
			try{
			// CursorAdapter requires a column named _id, so cliente_ is also returned under that
			// alias.
			String[] columnas={"cliente_ as _id", "cliente_", "nombre", "nomcomercial", "direccion", "tlffijo",
					"tlfmovil"};
			String table = " cliente ";
			
			String where="";
			String[] args=null;
			// An empty texto leaves the selection empty and returns every row. The text is not
			// upper-cased here, while the columns are, so letters match only if the caller passes
			// an upper-case GLOB pattern such as "*ANA*".
			if (!"".equals(texto)){
				where= where + " UPPER(nombre) GLOB ? or UPPER(nomcomercial) GLOB ? or " +
		        		"UPPER(cliente_) GLOB ? or UPPER(direccion) GLOB ? or " + 
		        		"UPPER(tlffijo) GLOB ? or UPPER(tlfmovil) GLOB ?";
				String patron = String.valueOf(texto);
				// The same pattern is bound to all six placeholders, so a row matches if any one
				// of the six columns matches.
				args = new String[]{patron, patron, patron, patron, patron, patron};
			}
			cursor = database.query(table, columnas, where,
			        args, null, null, null);
	
			// After this loop the cursor sits after its last row, so the caller has to reposition
			// it before reading.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				cursor.moveToNext();
			}
			
			}catch(Exception e){
				// Any query failure returns null instead of a cursor.
				return null;
			}
			return cursor;
		}
	
		/**
		 * Builds the query through a projection map that maps each column to itself. The id is a
		 * Java int, so concatenating it into the WHERE clause only ever produces a number.
		 */
		public TClienteLigero loadCliente(int cliente_)	{
			TClienteLigero Cliente = new TClienteLigero();		
			
			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			try {
				mColumnMap.put("cliente_","cliente_");
				mColumnMap.put("nombre","nombre");
				mColumnMap.put("nomcomercial","nomcomercial");
				mColumnMap.put("nif","nif");
				mColumnMap.put("direccion","direccion");
				mColumnMap.put("poblacion","poblacion");
				mColumnMap.put("provincia_","provincia_");
				mColumnMap.put("cpostal","cpostal");
				mColumnMap.put("tlffijo","tlffijo");
				mColumnMap.put("tlfmovil","tlfmovil");
				mColumnMap.put("email","email");
				mColumnMap.put("dto","dto");

				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

				String tables= " cliente ";
				queryBuilder.setTables(tables);
				queryBuilder.appendWhere("cliente_ = "+ cliente_);
				queryBuilder.setProjectionMap(mColumnMap);
				
				String orderBy= " cliente_ ASC ";
				Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
				
			// If no row matches, the method returns a fresh TClienteLigero with default values,
			// not null. existeCliente differs only at this point.
			if(cursor.moveToFirst()){
				Cliente.setCliente_(cursor.getInt(cursor.getColumnIndex("cliente_")));
				Cliente.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				Cliente.setNomcomercial(cursor.getString(cursor.getColumnIndex("nomcomercial")));
				Cliente.setNif(cursor.getString(cursor.getColumnIndex("nif")));
				Cliente.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
				Cliente.setPoblacion(cursor.getString(cursor.getColumnIndex("poblacion")));
				
				DSProvincia dsProv = new DSProvincia();				
				// The province is loaded as a full object through DSProvincia using the stored
				// provincia_ id.
				Cliente.setProvincia(dsProv.loadProvincia(cursor.getInt(cursor.getColumnIndex("provincia_"))));
				
				Cliente.setCpostal(cursor.getString(cursor.getColumnIndex("cpostal")));
				Cliente.setTlffijo(cursor.getString(cursor.getColumnIndex("tlffijo")));
				Cliente.setTlfmovil(cursor.getString(cursor.getColumnIndex("tlfmovil")));
				Cliente.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				Cliente.setDto(cursor.getDouble(cursor.getColumnIndex("dto")));
			}
			cursor.close();
			}catch(Exception e){
				Log.e("OrderLan", "Error cargando clientes", e);
				// On any exception, such as a missing column, the caller receives null.
				Cliente=null;
			}		
			return Cliente;
		}
	
		/**
		 * Runs the same query as loadCliente but returns null when no row matches. A non-null
		 * result therefore means the id exists.
		 */
		public TClienteLigero existeCliente(int cliente_)	{
			
			TClienteLigero Cliente = new TClienteLigero();		
			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			
			try {			
				mColumnMap.put("cliente_","cliente_");
				mColumnMap.put("nombre","nombre");
				mColumnMap.put("nomcomercial","nomcomercial");
				mColumnMap.put("nif","nif");
				mColumnMap.put("direccion","direccion");
				mColumnMap.put("poblacion","poblacion");
				mColumnMap.put("provincia_","provincia_");
				mColumnMap.put("cpostal","cpostal");
				mColumnMap.put("tlffijo","tlffijo");
				mColumnMap.put("tlfmovil","tlfmovil");
				mColumnMap.put("email","email");
				mColumnMap.put("dto","dto");

				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

				String tables= " cliente ";
				queryBuilder.setTables(tables);
				queryBuilder.appendWhere("cliente_ = "+ cliente_);
				queryBuilder.setProjectionMap(mColumnMap);
				
				String orderBy= " cliente_ ASC ";
				Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
				
			if(cursor.moveToFirst()){
				Cliente.setCliente_(cursor.getInt(cursor.getColumnIndex("cliente_")));
				Cliente.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				Cliente.setNomcomercial(cursor.getString(cursor.getColumnIndex("nomcomercial")));
				Cliente.setNif(cursor.getString(cursor.getColumnIndex("nif")));
				Cliente.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
				Cliente.setPoblacion(cursor.getString(cursor.getColumnIndex("poblacion")));
				
				DSProvincia dsProv = new DSProvincia();				
				Cliente.setProvincia(dsProv.loadProvincia(cursor.getInt(cursor.getColumnIndex("provincia_"))));
				
				Cliente.setCpostal(cursor.getString(cursor.getColumnIndex("cpostal")));
				Cliente.setTlffijo(cursor.getString(cursor.getColumnIndex("tlffijo")));
				Cliente.setTlfmovil(cursor.getString(cursor.getColumnIndex("tlfmovil")));
				Cliente.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				Cliente.setDto(cursor.getDouble(cursor.getColumnIndex("dto")));
			}else{
				Cliente=null;
			}
			
			
			cursor.close();
			}catch(Exception e){
				Log.e("OrderLan", "Error DSCliente::existeCliente" ,e);
				Cliente=null;
			}	
			return Cliente;
		}
		
		/**
		 * Returns the number of customers saved, or -1 on failure. The current thread waits on get
		 * for the server call. Only then does a single transaction delete all rows and insert the
		 * new ones. If the fetch fails, the DELETE is never run and the table is unchanged.
		 */
		public int getClientesLigeroFromERP (FragmentActivity activityAux){
			
			int ret=0;
			
			FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<>(new GetClientesFromMenuLan()); 

			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit( futureTaskDataFromERP );

			try {
				TJSONArray JSONArrayData = futureTaskDataFromERP.get();
				database.beginTransaction();
				try {
					// The DELETE is inside the transaction, so if setTransactionSuccessful is not
					// reached, endTransaction rolls it back with the inserts.
					database.execSQL("DELETE FROM CLIENTE;");		
					
					for (int i = 0; i < JSONArrayData.size(); i++) {
					    try {
					    	TJSONObject JSONData = JSONArrayData.getJSONObject(i);
	  					    // Entries that carry a "cliente_contado" key are skipped. For example,
	  					    // with 10 entries where 1 has that key and 1 fails to save, the method
	  					    // returns 8.
	  					    if (!JSONData.has("cliente_contado")){
								TClienteLigero cliente = new TClienteLigero();
		   					    cliente.clienteFromJSONObject(JSONData);
		        			    if (saveCliente(cliente))
		        			    	ret=ret+1;
	  					    }
					     } catch (Exception e) {
					    	 Log.e("OrderLan", "Error almacenando cliente", e);
					     }
					}
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}

			} catch (Exception e) {	
				// Failures from get, for example a server error wrapped in an ExecutionException,
				// are passed to gestionarExcepcion with the activity and mapped to -1.
				Excepciones.gestionarExcepcion(e , activityAux);
				ret=-1;
			}
			 
			// Runs on both the success and failure paths, because the catch above does not
			// rethrow.
			es.shutdown(); 

			return ret;
		}
		
		/**
		 * Does the remote fetch inside the executor. A non-empty error string in the reply is
		 * turned into an exception, which makes get fail in getClientesLigeroFromERP.
		 */
		private static class GetClientesFromMenuLan implements Callable<TJSONArray> {

			public GetClientesFromMenuLan() { }

			@Override
			public TJSONArray call() throws Exception {
				String err = "";
				TJSONArray JSONArrayData;
				
				try{
					DSProxy.TOrderLanServerMethods.GetClientesJSONReturns ret = OrderLan.ServerMethods.GetClientesJSON(OrderLan.getJSONLoginDevice(), err);

					if (!ret.error.isEmpty()) throw new Exception(ret.error);

					JSONArrayData = ret.returnValue;
					if (JSONArrayData != null) { JSONArrayData.size();}

				} catch (Exception e) {
					// Only the message survives the rethrow.
					throw new Exception (e.getMessage());
				}
				return JSONArrayData;

			}
		}
		
		/**
		 * Returns false instead of throwing. A null province makes getProvincia().getProvincia_()
		 * throw, which also ends up here as false.
		 */
		public boolean saveCliente(TClienteLigero cliente){
			boolean guardado=true;
			try {
		    	// insert values para el INSERT
		    	ContentValues nuevoRegistro=new ContentValues();

		    	nuevoRegistro.put("cliente_",cliente.getCliente_());
		    	nuevoRegistro.put("nombre",cliente.getNombre());
		    	nuevoRegistro.put("nomcomercial",cliente.getNomcomercial());
		    	nuevoRegistro.put("nif",cliente.getNif());
		    	nuevoRegistro.put("direccion",cliente.getDireccion());
		    	nuevoRegistro.put("poblacion",cliente.getPoblacion());
		    	nuevoRegistro.put("provincia_",cliente.getProvincia().getProvincia_());

		    	nuevoRegistro.put("cpostal",cliente.getCpostal());
		    	nuevoRegistro.put("tlffijo",cliente.getTlffijo());
		    	nuevoRegistro.put("tlfmovil",cliente.getTlfmovil());
		    	nuevoRegistro.put("email",cliente.getEmail());
		    	nuevoRegistro.put("dto",cliente.getDto());

		    	String table="cliente";    	
		    	try {
		    		// If the insert fails with an SQLException, for example because a row with the
		    		// same cliente_ already exists, replaceOrThrow writes the row over the
		    		// existing one.
		    		database.insertOrThrow(table, null, nuevoRegistro);
		    	}catch(SQLException ex) {
		    			database.replaceOrThrow(table, null, nuevoRegistro);		   
		    	}
		    } catch (Exception e) {
		    	Log.e("OrderLan", "Error guardando cliente", e);
		    	guardado=false;
		    }

		    return guardado;				
		}
		
	
}
