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
import com.lanronia.javaandroid.TStream;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.orderlan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Reads and writes the localizador table. Errors are logged and reported through return values
 * instead of exceptions: false, null, -1, 1 or an empty TLocalizador, depending on the method.
 */
public class DSLocalizador {
	
	/**
	 * This is read once, when the instance is created. A later change to OrderLan.database is not
	 * seen by this instance.
	 */
	private SQLiteDatabase database = OrderLan.database;

	
	
	/**
	 * Guardar un nuevo localizador, si ya existe se reemplaza
	 */
	public boolean saveLocalizador(TLocalizador Localizador) {
		boolean guardado = true;
		try {
			ContentValues nuevoObj = new ContentValues();
			nuevoObj.put("localizador_", Localizador.getLocalizador_());
			nuevoObj.put("tipo", Localizador.getTipo());
			nuevoObj.put("salon", Localizador.getSalon());
			nuevoObj.put("descripcion", Localizador.getDescripcion());
			nuevoObj.put("aparcados", 0);
			nuevoObj.put("ncomensales", Localizador.getNcomensales());
			nuevoObj.put("left", Localizador.getLeft());
			nuevoObj.put("top", Localizador.getTop());
			nuevoObj.put("width", Localizador.getWidth());
			nuevoObj.put("height", Localizador.getHeight());
			nuevoObj.put("locangle", Localizador.getAngulo());
			nuevoObj.put("image_menulan", Localizador.getImage_menulan());
			nuevoObj.put("image_path_menulan", Localizador.getImage_path_menulan());
			nuevoObj.put("image_path_orderlan", Localizador.getImage_path_orderlan());
			nuevoObj.put("codtarifa", Localizador.getCodTarifa());
			nuevoObj.put("color", Localizador.getColor());
			nuevoObj.put("size", Localizador.getTamano());
			
			String table  = "localizador";
			try{
				// A key conflict throws SQLException, and the row is then replaced. replace
				// deletes the old row and inserts the new one, so columns not put above go back to
				// their defaults.
				database.insertOrThrow(table, null, nuevoObj);
			}
			catch (SQLException e){
				database.replaceOrThrow(table, null, nuevoObj);
			}
			
		} catch (Exception e) {
			guardado = false;
			Log.e("OrderLan", "Error guardando localizador", e);
		}
		return guardado;
	}

	/**
	 * Actualizar un localizador
	 */
	public boolean updateLocalizador(TLocalizador Localizador) {
		boolean guardado = true;
		try {
			ContentValues updateObj = new ContentValues();
			updateObj.put("localizador_", Localizador.getLocalizador_());
			updateObj.put("tipo", Localizador.getTipo());
			updateObj.put("salon", Localizador.getSalon());
			updateObj.put("descripcion", Localizador.getDescripcion());
			updateObj.put("aparcados", Localizador.isAparcados() ? "S" : "N");
			updateObj.put("ncomensales", Localizador.getNcomensales());
			updateObj.put("locangle", Localizador.getAngulo());
			updateObj.put("codtarifa", Localizador.getCodTarifa());
			updateObj.put("color", Localizador.getColor());
			updateObj.put("size", Localizador.getTamano());
			
			String where = "localizador_ = ?";
			String table  = "localizador";
			// Layout columns (left, top, width, height) and image columns are not touched here, so
			// their positions survive. guardado stays true even when no row has this localizador_,
			// because the affected-row count is not checked.
			database.update(table, updateObj, where, new String[] { String.valueOf(Localizador.getLocalizador_()) });

		} catch (Exception e) {
			guardado = false;
			Log.e("OrderLan", "Error actualizando localizador", e);
		}
		return guardado;
	}	
	
	
	/**
	 * cargar el localizador que viene por parametro, si no existe se cargara el primer localizador de la parrilla
	 * @param localizador_
	 * @return Localizador
	 */
	public TLocalizador loadLocalizador(String localizador_) {
		TLocalizador Localizador = null;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 
		Cursor cursor = null;
		try{
			// Ponemos el mapa de las columnas
			mColumnMap.put("localizador_", "localizador_");
			mColumnMap.put("tipo", "tipo");
			mColumnMap.put("descripcion", "descripcion");
			mColumnMap.put("salon", "salon");
			mColumnMap.put("aparcados", "aparcados");
			mColumnMap.put("ncomensales", "ncomensales");
			mColumnMap.put("left", "left");
			mColumnMap.put("top", "top");
			mColumnMap.put("width", "width");
			mColumnMap.put("height", "height");
			mColumnMap.put("image_menulan", "image_menulan");
			mColumnMap.put("image_path_menulan", "image_path_menulan");
			mColumnMap.put("image_path_orderlan", "image_path_orderlan");
			mColumnMap.put("locangle", "locangle");
			mColumnMap.put("color", "color");
			mColumnMap.put("size", "size");
			mColumnMap.put("codtarifa", "codtarifa");
			
			
			// Creamos el query
			SQLiteQueryBuilder squery  = new SQLiteQueryBuilder();
			String table = " localizador ";
			squery.setTables(table);
			String StrWhere = "localizador_ = ?";
			squery.setProjectionMap(mColumnMap);
			
			// With a null projection the builder selects every value of the projection map, so the
			// map decides which columns cursorToLocalizador can read. nombre is not in this map,
			// so it is never filled here.
			cursor = squery.query(database, null, StrWhere, new String[] { String.valueOf(localizador_) }, null, null, null);
			
			// comprobar si el cursor esta vacio
			if (cursor.moveToFirst()) {
				Localizador = cursorToLocalizador(cursor);
			}
			else{
				// si no se encuentra cargamos el primer localizador de la parrilla para que no se quede vacio
				Localizador = getPrimerLocalizador();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}catch(Exception e) {
			// On any error this falls back as well, so the caller never gets null. When the table
			// is empty, getPrimerLocalizador returns a new empty TLocalizador.
			Localizador = getPrimerLocalizador();
			Log.e("OrderLan", "Error cargando localizador " + localizador_, e);
		}
		return Localizador;
	}		

	/**
	 * Cargar localizador por descripcion, para el menuLAN que se pasan descripciones; devuelve null si no existe
	 * @param descripcion
	 */
	public TLocalizador loadLocalizadorSalonDescripcion(String descripcion){
		return loadLocalizadorSalonDescripcion(-1, descripcion);
	}
	
	/**
	 * Cargar localizador por descripcion + salon (salon -1 no filtra por salon); devuelve null si no existe
	 * @param salon
	 * @param descripcion
	 */
	public TLocalizador loadLocalizadorSalonDescripcion(int salon, String descripcion) {
		TLocalizador Localizador = null;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 
		try{
			// Ponemos el mapa de las columnas
			mColumnMap.put("localizador_", "localizador_");
			mColumnMap.put("tipo", "tipo");
			mColumnMap.put("descripcion", "descripcion");
			mColumnMap.put("salon", "salon");
			mColumnMap.put("aparcados", "aparcados");
			mColumnMap.put("ncomensales", "ncomensales");
			mColumnMap.put("left", "left");
			mColumnMap.put("top", "top");
			mColumnMap.put("width", "width");
			mColumnMap.put("height", "height");
			mColumnMap.put("image_menulan", "image_menulan");
			mColumnMap.put("image_path_menulan", "image_path_menulan");
			mColumnMap.put("image_path_orderlan", "image_path_orderlan");
			mColumnMap.put("locangle", "locangle");
			mColumnMap.put("color", "color");
			mColumnMap.put("size", "size");
			mColumnMap.put("codtarifa", "codtarifa");
			
			
			// Creamos el query
			SQLiteQueryBuilder squery  = new SQLiteQueryBuilder();
			String table = " localizador ";
			squery.setTables(table);
			String StrWhere = "descripcion = ?";
			if (salon != -1) {
				// -1 is the value that means no filter, so salon -1 itself cannot be searched by
				// descripcion.
				StrWhere += " and salon = " + String.valueOf(salon);
			}
			squery.setProjectionMap(mColumnMap);
			
			Cursor cursor = squery.query(database, null, StrWhere, new String[] { String.valueOf(descripcion) }, null, null, null);
			
			// comprobar si el cursor esta vacio
			if (cursor.moveToFirst()) {
				Localizador = cursorToLocalizador(cursor);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}catch(Exception e) {
			Log.e("OrderLan", "Error cargando localizador por descripcion " + descripcion, e);
		}
		return Localizador;
	}
	
	/**
	 * Devolver el primer localizador existente, o uno vacio si no hay ninguno
	 */
	public TLocalizador getPrimerLocalizador() {
		TLocalizador Localizador = null;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 
		Cursor cursor = null;
		try{
			// Ponemos el mapa de las columnas
			mColumnMap.put("localizador_", "localizador_");
			mColumnMap.put("tipo", "tipo");
			mColumnMap.put("descripcion", "descripcion");
			mColumnMap.put("salon", "salon");
			mColumnMap.put("aparcados", "aparcados");
			mColumnMap.put("ncomensales", "ncomensales");
			mColumnMap.put("left", "left");
			mColumnMap.put("top", "top");
			mColumnMap.put("width", "width");
			mColumnMap.put("height", "height");
			mColumnMap.put("image_menulan", "image_menulan");
			mColumnMap.put("image_path_menulan", "image_path_menulan");
			mColumnMap.put("image_path_orderlan", "image_path_orderlan");
			mColumnMap.put("locangle", "locangle");
			mColumnMap.put("color", "color");
			mColumnMap.put("size", "size");
			mColumnMap.put("codtarifa", "codtarifa");
			
			
			// Creamos el query
			SQLiteQueryBuilder squery  = new SQLiteQueryBuilder();
			String table = " localizador ";
			squery.setTables(table);
			String strOrderBy = "localizador_";
			squery.setProjectionMap(mColumnMap);
			// "First" means the lowest localizador_ in the column's sort order.
			cursor = squery.query(database, null, null, null, null, null, strOrderBy);
			
			// comprobar si el cursor esta vacio
			if (cursor.moveToFirst()) {
				Localizador = cursorToLocalizador(cursor);
			}
			else
				Localizador = new TLocalizador();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}catch(Exception e) {
			Localizador = new TLocalizador();
			Log.e("OrderLan", "Error cargando primer localizador", e);
		}
		return Localizador;
	}		

	
	/**
	 * Metodo para obtener el objeto TLocalizador de un cursor que se recibe
	 * @param cursor
	 */
	private TLocalizador cursorToLocalizador(Cursor cursor) {
		
		TLocalizador Localizador = new TLocalizador();
		// The empty catch lets a cursor without a nombre column still yield an object. The nombre
		// lookup throws when the column is absent, and because it is the last statement, every
		// field above is already set. A field moved below it would stay unset for every query that
		// does not join salon.
		try{
			Localizador.setLocalizador_(cursor.getString(cursor.getColumnIndex("localizador_")));
			Localizador.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
			Localizador.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
			Localizador.setSalon(cursor.getInt(cursor.getColumnIndex("salon")));
			// A null aparcados value throws here, and the catch below then returns an object
			// holding only the fields set above this line.
			Localizador.setAparcados(cursor.getString(cursor.getColumnIndex("aparcados")).equals("S"));
			Localizador.setNcomensales(cursor.getInt(cursor.getColumnIndex("ncomensales")));
			Localizador.setLeft(cursor.getInt(cursor.getColumnIndex("left")));
			Localizador.setTop(cursor.getInt(cursor.getColumnIndex("top")));
			Localizador.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
			Localizador.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
			Localizador.setImage_menulan(cursor.getInt(cursor.getColumnIndex("image_menulan")));
			Localizador.setImage_path_menulan(cursor.getString(cursor.getColumnIndex("image_path_menulan")));
			Localizador.setImage_path_orderlan(cursor.getString(cursor.getColumnIndex("image_path_orderlan")));
			Localizador.setAngulo(cursor.getInt(cursor.getColumnIndex("locangle")));
			Localizador.setColor(cursor.getInt(cursor.getColumnIndex("color")));
			Localizador.setTamano(cursor.getInt(cursor.getColumnIndex("size")));
			Localizador.setCodTarifa(cursor.getString(cursor.getColumnIndex("codtarifa")));
			// el nombre del salon solo existe cuando la consulta hace join con salon
			Localizador.setNombreSalon(cursor.getString(cursor.getColumnIndexOrThrow("nombre")));
		}catch (Exception e) {}
		return Localizador;
	}
	
	
	/**
	 * listar los localizadores del salon, o de todos los salones si es -1
	 * @return listaLocalizadores
	 */
	public ArrayList<TLocalizador> loadLocalizadores(int salon){
		ArrayList<TLocalizador> listaLocalizadores = new ArrayList<TLocalizador>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try {
			// Ponemos el mapa de las columnas
			mColumnMap.put("localizador_", "localizador_");
			mColumnMap.put("tipo", "tipo");
			mColumnMap.put("descripcion", "descripcion");
			mColumnMap.put("salon", "salon");
			mColumnMap.put("aparcados", "aparcados");
			mColumnMap.put("ncomensales", "ncomensales");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("left", "left");
			mColumnMap.put("top", "top");
			// These columns are qualified with the table name so the join with salon cannot make
			// them ambiguous.
			mColumnMap.put("localizador.width", "localizador.width");
			mColumnMap.put("localizador.height", "localizador.height");
			mColumnMap.put("localizador.image_menulan", "localizador.image_menulan");
			mColumnMap.put("localizador.image_path_menulan", "localizador.image_path_menulan");
			mColumnMap.put("localizador.image_path_orderlan", "localizador.image_path_orderlan");
			mColumnMap.put("locangle", "locangle");
			mColumnMap.put("color", "color");
			mColumnMap.put("size", "size");
			mColumnMap.put("codtarifa", "codtarifa");
			
			
			// Creamos el query
			SQLiteQueryBuilder squery  = new SQLiteQueryBuilder();
			String table = " localizador left join salon on localizador.salon = salon.salon_ ";
			squery.setTables(table);
			// recogeremos el parametro salon para filtrar, si el salon es -1, se mostraran todos los salones mayores que 0
			String StrWhere = "";
			// salon is concatenated as an int. With -1, rows whose salon is 0 or negative are
			// never listed.
			if (salon != -1) StrWhere = "salon = " + salon;
			else StrWhere = "salon > 0";
			squery.appendWhere(StrWhere);
			squery.setProjectionMap(mColumnMap);
			
			
			// Rows are grouped by salon first. The preference only changes the second key from
			// localizador_ to descripcion.
			String strOrderBy = " salon, localizador_ ASC ";
			// comprobar si se ordena por descripcion
			String key = OrderLan.context.getResources().getString(R.string.key_ordenar_localizacor_descripcion);
			boolean bOrdenDescripcion = OrderLan.bdPrefs.getBoolean(key, false);
			if (bOrdenDescripcion) {
				strOrderBy = " salon, descripcion ASC ";	
			}
			
			Cursor cursor = squery.query(database, null, null, null, null, null, strOrderBy);
	
			// On an empty cursor, moveToFirst leaves isAfterLast true, so an empty table gives an
			// empty list. null is returned only when an exception occurs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TLocalizador Localizador = new TLocalizador();
				Localizador = cursorToLocalizador(cursor);
				listaLocalizadores.add(Localizador);
				cursor.moveToNext();
			}
	
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}catch(Exception e) {
			listaLocalizadores = null;
			Log.e("OrderLan", "Error cargando lista de localizadores", e);
		}
		return listaLocalizadores;
	}

	/**
	 * listar todos los salones de la aplicacion
	 * @return listaSalones
	 */
	public ArrayList<Integer> loadSalones(){
		ArrayList<Integer> listaSalones = new ArrayList<Integer>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try {
			// Ponemos el mapa de las columnas
			mColumnMap.put("distinct salon", "distinct salon as salon");
			
			// Creamos el query
			SQLiteQueryBuilder squery  = new SQLiteQueryBuilder();
			String table = " localizador ";
			squery.setTables(table);
			squery.setProjectionMap(mColumnMap);
			
			String strOrderBy = " salon ASC ";
			Cursor cursor = squery.query(database, null, null, null, null, null, strOrderBy);
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				listaSalones.add(cursor.getInt(cursor.getColumnIndex("salon")));
				cursor.moveToNext();
			}
	
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}catch(Exception e) {
			listaSalones = null;
			Log.e("OrderLan", "Error cargando lista de salones", e);
		}
		return listaSalones;
	}		

	/**
	 * devolver el salon del localizador que viene por parametro, 1 si no se encuentra
	 * @param localizador_
	 */
	public int salonDelLocalizador(String localizador_) {
		// 1 is returned both when no row matches and when the query fails.
		int salon = 1;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try{
			// Ponemos el mapa de las columnas
			mColumnMap.put("salon", "salon");
			
			// Creamos el query
			SQLiteQueryBuilder squery  = new SQLiteQueryBuilder();
			String table = " localizador ";
			squery.setTables(table);
			String StrWhere = "localizador_ = ?";
			squery.setProjectionMap(mColumnMap);
			
			Cursor cursor = squery.query(database, null, StrWhere, new String[] { String.valueOf(localizador_) }, null, null, null);
			
			// comprobar si el cursor esta vacio
			if (cursor.moveToFirst()) {
				salon = cursor.getInt(cursor.getColumnIndex("salon"));
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}catch(Exception e) {
			salon = 1;
			Log.e("OrderLan", "Error cargando salon", e);
		}
		return salon;
	}	

	
	/**
	 * llamada al servidor del erp para recoger los localizadores
	 * @return TJSONArray
	 */

	private static class GetLocalizadoresFromERP implements Callable<TJSONArray> {
		public GetLocalizadoresFromERP() { }
		@Override
		public TJSONArray call() throws Exception {
			String err = "";
			try {
				DSProxy.TOrderLanServerMethods.GetLocalizadoresJSONReturns ret = OrderLan.ServerMethods.GetLocalizadoresJSON(OrderLan.getJSONLoginDevice(), err);
				// si ha habido un error al leer los localizadores
				if (!ret.error.isEmpty()) 
					throw new Exception(ret.error);
	            
	            TJSONArray JSONLocalizadores = ret.returnValue;
	            if (JSONLocalizadores != null)
	            	JSONLocalizadores.size();
	
	            return JSONLocalizadores;
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
	}  
	 /**
	 * LLAMADA AL WEBSERVICE GETLOCALIZADORESFROMERP
	 */
	public int getLocalizadoresFromERP(FragmentActivity activityAux) {
		int ret = 0;
		boolean enTransaccion = false;
		// FutureTask para ejecutar la llamada al servidor
		FutureTask<TJSONArray> ftLocalizadoresFromERP = new FutureTask<TJSONArray>(new GetLocalizadoresFromERP());
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ftLocalizadoresFromERP);
		try {
			// This blocks until the server call ends. A failure throws before the table is
			// cleared, so the local localizadores stay as they were and the method returns -1.
			TJSONArray JSONLocalizadores = ftLocalizadoresFromERP.get();

			// The delete and all the inserts run inside one transaction. A failing item is logged
			// and skipped by its own catch, so setTransactionSuccessful is still reached.
			database.beginTransaction();
			enTransaccion = true;
			// Borrar todas las mesas antes de insertar las recibidas
			database.execSQL("DELETE FROM LOCALIZADOR;");
			

			// Borro todas las imagenes de los localizadores para volverlas a generar con las nuevas
			String iniNombreImagenLoc = "_loc_";
			try {
				File sdFolder = new File(OrderLan.pathImages.getPath());
				
				if (sdFolder.isDirectory()) {
				    String[] children = sdFolder.list();
				    for (String child : children) {
				    	if (child.startsWith(iniNombreImagenLoc)) {
				    		new File(sdFolder, child).delete();
				    	}
				    }
				}
			} catch (Exception e) {
				Log.e("OrderLan", "Error generando las imagenes de los localizadores", e);
			}
			
			for (int i=0 ; i < JSONLocalizadores.size();i++) {
				try{
					TJSONObject JSONObjeto = JSONLocalizadores.getJSONObject(i);
					// Comprobar si es el localizador por defecto
					if (JSONObjeto.has("loc_defecto")) {
						String key = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
						String loc_defecto = OrderLan.bdPrefs.getString(key, "").trim();
						// recoger en las preferencias el localizador por defecto solo cuando no se haya seleccionado ninguno
						if (loc_defecto.equals("")) 
							OrderLan.setStringPref(OrderLan.bdPrefs, key, JSONObjeto.getString("loc_defecto"));
					}
					else {
						TLocalizador Localizador = new TLocalizador();
						Localizador.localizadorFromJSONObject(JSONObjeto);
						
						// recoger la imagen del localizador solo si es un localizador normal
						
						String path = getImagenLocalizadorFromMenuLan(Localizador.getImage_menulan(), Localizador.getImage_path_menulan());
						// A null path keeps the image_path_orderlan value that came in the JSON.
						if (path != null)
							Localizador.setImage_path_orderlan(path);
						
						// almacener el localizador
						// ret counts only the items saveLocalizador stored.
						if (saveLocalizador(Localizador))
							ret++;
					}
				} catch (Exception e) {
					Log.e("OrderLan", "Error almacenando localizadores", e);
				}
			}
			
			database.setTransactionSuccessful();

		} catch (Exception e) {
	         Excepciones.gestionarExcepcion(e, activityAux);
	         ret = -1;
		} finally {
			if (enTransaccion) database.endTransaction();
		}

		// Each call creates its own single-thread executor, which is shut down after the result is
		// in.
		es.shutdown();
		return ret;
	}
	
	  /**
		 * llamada al servidor del erp para recoger la imagen de un localizador cuando tiene imagen de menulan
		 * @return TStream con la imagen
		 */

		private static class GetImagenLocalizadorFromMenuLan implements Callable<TStream> {
			int imagen_;
			public GetImagenLocalizadorFromMenuLan(int imagen) { imagen_ = imagen; }
			@Override
			public TStream call() throws Exception {
				try {
		            TStream StreamImageData = OrderLan.ServerMethods.getImagenLocalizador(imagen_);
		            return StreamImageData;
				} catch (Exception e) {
					throw new Exception(e.getMessage());
				}
			}
		}  
		 /**
		 * LLAMADA AL WEBSERVICE GETIMAGENLOCALIZADORFROMMENULAN
		 * @param imagen_ codigo de la imagen
		 * @param nombre Nombre de la imagen
		 * @return nombre del fichero local de la imagen, o null si no se ha podido obtener
		 */
		public String getImagenLocalizadorFromMenuLan(int imagen_, String nombre) {
			String nombreImagenLocal = null;
			// FutureTask para ejecutar la llamada al servidor
			FutureTask<TStream> futureTaskDataFromERP = new FutureTask<TStream>(new GetImagenLocalizadorFromMenuLan(imagen_));
			ExecutorService es = Executors.newSingleThreadExecutor();
			try {
				// Example: imagen_ 7 and nombre "mesa.png" give "_loc_7_mesa.png". An existing
				// file with this name is reused without calling the server.
				String nombreImagen = "_loc_" + imagen_ + "_" + nombre;

		        File sdFolder = new File(OrderLan.pathImages.getPath());
		        if (!sdFolder.exists()) sdFolder.mkdir(); 
		        if (sdFolder.exists()) {
		            File imagen = new File(sdFolder, nombreImagen);
		            // nombre comes from the server. A name that resolves outside the folder, such
		            // as one containing "../", is refused, and the method returns null with
		            // nothing written.
		            if (!estaDentroDeCarpeta(sdFolder, imagen)) {
		            	Log.w("OrderLan", "Nombre de imagen de localizador no valido: " + nombre);
		            }
		            // Si no existe la imagen la descarga y la genera
		            else if (!imagen.exists()) {
		    			try{
		    				// The server is called only when the file is missing, so an existing
		    				// image costs no request.
		    				es.submit(futureTaskDataFromERP);		
		    				TStream StreamImagen = futureTaskDataFromERP.get();
		    				FileOutputStream fos = new FileOutputStream(imagen.getPath());
		    				try {
		    					fos.write(StreamImagen.asByteArray());
		    				} finally {
		    					fos.close();
		    				}
		    				nombreImagenLocal = imagen.getName();
						} catch (IOException e) {
							imagen.delete();
							Log.e("OrderLan", "Error escribiendo fichero en getImagenLocalizadorFromMenuLan ", e);
						}
		            }
		            else
		            	nombreImagenLocal = nombreImagen;
		        }
		        else {
		        	Log.w("OrderLan", "No existe la carpeta en la que guardar las imagenes");
		        }
			}
			catch (Exception e) {
				Log.e("OrderLan", "Error en getImagenLocalizadorFromMenuLan ", e);
			}

			es.shutdown();
			return nombreImagenLocal;
		}

		/**
		 * Comprobar que el fichero queda dentro de la carpeta indicada
		 */
		private static boolean estaDentroDeCarpeta(File carpeta, File fichero) throws IOException {
			String rutaCarpeta = carpeta.getCanonicalPath();
			String rutaFichero = fichero.getCanonicalPath();
			// The separator is appended so that a sibling folder sharing the prefix is not
			// accepted. For example, /data/imgs2/x does not start with /data/imgs/, but it would
			// start with /data/imgs.
			if (!rutaCarpeta.endsWith(File.separator)) {
				rutaCarpeta += File.separator;
			}
			return rutaFichero.startsWith(rutaCarpeta);
		}
	
}
