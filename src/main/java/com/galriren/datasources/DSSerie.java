/*
 * Refreshes the local SQLite "serie" table, and a group of preferences, from one server array.
 * getSeriesFromMenulan blocks on a single-thread executor for the array, then inside one
 * transaction empties the table and clears the numbered order-line preferences. It then walks the
 * array: an object carrying one of the known setting keys is written to a preference, and any
 * other object is parsed as a series and stored through saveSerie. loadSerie reads one row back
 * and rebuilds its province through DSProvincia. Failures are logged and reported as false, null
 * or -1.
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
import com.galriren.clases.TSerie;
import com.galriren.orderlan.R;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DSSerie {

	private SQLiteDatabase database;
	public DSSerie(){
		database = OrderLan.database;
	}
    
    /**
     * Writes fifteen columns. Only the province id is stored, so a series whose getProvincia() is
     * null throws, which is caught, and the method returns false. The insert is tried first, and
     * replaceOrThrow replaces the existing row when the insert throws SQLException.
     */
    public boolean saveSerie (TSerie serie) {
    	boolean guardado = true;
    	try { //guardo el registro
	    	ContentValues nuevoRegistro= new ContentValues();
	    	nuevoRegistro.put("serie_",serie.getSerie_());
	    	nuevoRegistro.put("nombre",serie.getNombre());
	    	nuevoRegistro.put("nif",serie.getNif());
	    	nuevoRegistro.put("nombre_fiscal",serie.getNombre_fiscal());
	    	nuevoRegistro.put("nombre_comercial",serie.getNombre_comercial());
	    	nuevoRegistro.put("direccion",serie.getDireccion());
	    	nuevoRegistro.put("poblacion",serie.getPoblacion());
	    	nuevoRegistro.put("cpostal", serie.getCpostal());
	    	nuevoRegistro.put("telefono1", serie.getTelefono1());
	    	nuevoRegistro.put("telefono2", serie.getTelefono2());
	    	nuevoRegistro.put("fax", serie.getFax());
	    	nuevoRegistro.put("email", serie.getEmail());
	    	nuevoRegistro.put("www", serie.getWww());
	    	nuevoRegistro.put("reg_mercantil", serie.getReg_mercantil());
	    	nuevoRegistro.put("provincia_", serie.getProvincia().getProvincia_());

	    	//insertar o saltar excepcion si ya existe
            String table = "serie";
            try{
                database.insertOrThrow(table, null, nuevoRegistro);
            } catch (SQLException e) {
                database.replaceOrThrow(table, null, nuevoRegistro);
            }
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error guardando serie",e);
    		guardado = false;
    	}
    	return guardado;
    }
    
    /**
     * Returns the series with the given id. When no row matches it returns the empty TSerie
     * created here, not null; null comes back only when an exception is caught.
     */
    public TSerie loadSerie(int serie_) {
	    TSerie serie = new TSerie();
	    HashMap<String,String>  mColumnMap;
	    mColumnMap = new HashMap<String, String>();
	    try {
	    	  mColumnMap.put("serie_", "serie_");
	    	  mColumnMap.put("nombre","nombre");
	    	  mColumnMap.put("nif", "nif");
		      mColumnMap.put("nombre_fiscal","nombre_fiscal");
		      mColumnMap.put("nombre_comercial","nombre_comercial");
		      mColumnMap.put("direccion", "direccion");
		      mColumnMap.put("poblacion","poblacion");
		      mColumnMap.put("cpostal","cpostal");
		      mColumnMap.put("telefono1","telefono1");
		      mColumnMap.put("telefono2","telefono2");
		      mColumnMap.put("fax", "fax");
		      mColumnMap.put("email", "email");
		      mColumnMap.put("www", "www");
		      mColumnMap.put("reg_mercantil","reg_mercantil");
		      mColumnMap.put("provincia_", "provincia_");
	    	//optener los datos
	        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables(" serie ");
	        queryBuilder.appendWhere("serie_ = "+ serie_);
	        queryBuilder.setProjectionMap(mColumnMap);
	        Cursor cursor = queryBuilder.query(database,null, null,null, null, null, null);
	        if (cursor.moveToFirst()) {
	        	serie.setSerie_(cursor.getInt(cursor.getColumnIndex("serie_")));
	        	serie.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
	        	serie.setNif(cursor.getString(cursor.getColumnIndex("nif")));
	        	serie.setNombre_fiscal(cursor.getString(cursor.getColumnIndex("nombre_fiscal")));
	        	serie.setNombre_comercial(cursor.getString(cursor.getColumnIndex("nombre_comercial")));
	        	serie.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
	        	serie.setPoblacion(cursor.getString(cursor.getColumnIndex("poblacion")));
	        	serie.setCpostal(cursor.getString(cursor.getColumnIndex("cpostal")));
	        	serie.setTelefono1(cursor.getString(cursor.getColumnIndex("telefono1")));
	        	serie.setTelefono2(cursor.getString(cursor.getColumnIndex("telefono2")));
	        	serie.setFax(cursor.getString(cursor.getColumnIndex("fax")));
	        	serie.setEmail(cursor.getString(cursor.getColumnIndex("email")));
	        	serie.setWww(cursor.getString(cursor.getColumnIndex("www")));
	        	serie.setReg_mercantil(cursor.getString(cursor.getColumnIndex("reg_mercantil")));
	        	// Rebuilds the full province object from the stored provincia_ id with a second
	        	// lookup on the database.
	        	DSProvincia dsProvincia = new DSProvincia();
	        	serie.setProvincia(dsProvincia.loadProvincia(cursor.getInt(cursor.getColumnIndex("provincia_"))));
	        } 
	        cursor.close();
    	} catch(Exception e) {
    		Log.e("OrderLan", "Error cargando serie",e);
    		serie = null;
      	}
    	return serie;
    }
	
    /**
     * Returns how many series saveSerie stored; objects that only carry settings are not counted.
     * Returns -1 when the fetch or any step outside the per-object try fails.
     */
    public int getSeriesFromMenulan() {
    	int ret = 0;
    	// Records whether beginTransaction ran, so that endTransaction is called only when a
    	// transaction is open.
    	boolean enTransaccion = false;
        FutureTask<TJSONArray> futureTaskDataFromMenulan = new FutureTask<TJSONArray>(new GetSeriesFromMenulan());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromMenulan);
        try {
            final TJSONArray JSONArrayData= futureTaskDataFromMenulan.get();
            database.beginTransaction();
            enTransaccion = true;
            // borrar los registros de la tabla
            database.execSQL("DELETE FROM SERIE;");
            // borrar las lineas de comanda guardadas en las preferencias
            int iLineaComanda= 0;
            // Order lines sit under the key prefix followed by 1, 2, 3 and so on. Clearing starts
            // at 1 and stops at the first empty value, so with lines at 1 to 3 and 4 empty it
            // clears 1 to 3 and stops. Cleared keys are set to "" rather than removed.
            // iLineaComanda starts at 0 and is pre-incremented, so the first lin_com goes to key
            // 1.
            int iLineaComandaAux = 1;
            String key_linea = OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) + String.valueOf(iLineaComandaAux);
            String sValue = OrderLan.bdPrefs.getString(key_linea, "");
            while (!sValue.isEmpty()) {
                // borrar la preferencia
                OrderLan.setStringPref(OrderLan.bdPrefs, key_linea, "");
                // incrementar contador
                iLineaComandaAux++;
                key_linea = OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) + String.valueOf(iLineaComandaAux);
                sValue = OrderLan.bdPrefs.getString(key_linea, "");
            }
            // The keys are tested in this fixed order and the first one present wins: an object
            // carrying both iva_incluido and ndecimales sets only the VAT flag.
            for (int i = 0; i < JSONArrayData.size(); i++) {
                try {
                    final TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
                    if (JSONObjeto.has("iva_incluido")) {
                        String key = OrderLan.context.getResources().getString(R.string.key_iva_incluido);
                        // The flag is true only when the value is exactly "S"; any other value
                        // stores false.
                        OrderLan.setBooleanPref(OrderLan.bdPrefs, key, JSONObjeto.getString("iva_incluido").toString().equals("S"));
                    } else if (JSONObjeto.has("ndecimales")) {
                        String key = OrderLan.context.getResources().getString(R.string.key_num_decimales);
                        // A non-numeric value makes parseInt throw NumberFormatException. The
                        // catch below logs it and moves on to the next object, and the stored
                        // preference is left unchanged.
                        OrderLan.setIntPref(OrderLan.bdPrefs, key, Integer.parseInt(JSONObjeto.getString("ndecimales")));
                    } else if (JSONObjeto.has("lin_com")) {
                        // Lines are numbered in the order they arrive, so the third lin_com object
                        // is stored under suffix 3.
                        key_linea = OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) + String.valueOf(++iLineaComanda);
                        final String linea = JSONObjeto.getString("lin_com");
                        OrderLan.setStringPref(OrderLan.bdPrefs, key_linea, linea);
                    } else if (JSONObjeto.has("venta_apertura")) {
                        String key = OrderLan.context.getResources().getString(R.string.key_venta_mismo_vendedor);
                        OrderLan.setBooleanPref(OrderLan.bdPrefs, key, JSONObjeto.getString("venta_apertura").toString().equals("S"));
                    } else if (JSONObjeto.has("comanda_auto_pedir_comensales")) {
                        String key = OrderLan.context.getResources().getString(R.string.key_comanda_auto_pedir_comensales);
                        OrderLan.setBooleanPref(OrderLan.bdPrefs, key, JSONObjeto.getString("comanda_auto_pedir_comensales").toString().equals("S"));
                    } else if (JSONObjeto.has("cambiar_tarifa_cambio_localizador")) {
                        String key = OrderLan.context.getResources().getString(R.string.key_cambiar_tarifa_cambio_localizador);
                        OrderLan.setBooleanPref(OrderLan.bdPrefs, key, JSONObjeto.getString("cambiar_tarifa_cambio_localizador").toString().equals("S"));
                    } else if (JSONObjeto.has("hotelan_activado")) {
                        String key = OrderLan.context.getResources().getString(R.string.key_hotelan_activado);
                        OrderLan.setBooleanPref(OrderLan.bdPrefs, key, JSONObjeto.getString("hotelan_activado").toString().equals("S"));
                    } else if (JSONObjeto.has("mas_reservas_api_key")) {
                        String key = OrderLan.context.getResources().getString(R.string.key_mas_reservas_api_key);
                        // replaceFirst removes the first "Bearer" anywhere in the string and trim
                        // removes the surrounding spaces, so "Bearer abc" is stored as "abc".
                        String value = JSONObjeto.getString("mas_reservas_api_key").replaceFirst("Bearer", "").trim(); // limpiar prefijo Bearer
                        OrderLan.setStringPref(OrderLan.bdPrefs, key, value);
                    } else if (JSONObjeto.has("mas_reservas_api_calendar_id")) {
                        String key = OrderLan.context.getResources().getString(R.string.key_mas_reservas_api_calendar_id);
                        // Goes through the same prefix stripping as the API key.
                        String value = JSONObjeto.getString("mas_reservas_api_calendar_id").replaceFirst("Bearer", "").trim(); // limpiar prefijo Bearer
                        OrderLan.setStringPref(OrderLan.bdPrefs, key, value);
                    } else {
                        // Any object with none of the setting keys above is treated as a series.
                        TSerie serie = new TSerie();
                        serie.serieFromJSONObject(JSONObjeto);
                        if (saveSerie(serie))
                            ret++;
                    }
                } catch (Exception e) {
                    Log.e("OrderLan", "Error almacenando series", e);
                }
            }

        // Reached even when single objects failed, because their exceptions are caught in the
        // loop. A null array makes size() throw, which skips the commit.
        database.setTransactionSuccessful();
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error importando series", e);
    		ret = -1;
      	}
    	// Without setTransactionSuccessful, ending the transaction rolls back the delete and every
    	// insert, so the previous series remain.
    	if (enTransaccion) {
    		database.endTransaction();
    	}
    	es.shutdown();
    return ret;	
	}
    
	/**
	 * Runs on the executor thread and calls the server's GetSeriesJSON with the device login JSON.
	 * A non-empty error string becomes an exception, so the caller's get() fails. The array is
	 * returned as it is and may be null.
	 */
	private static class GetSeriesFromMenulan implements Callable<TJSONArray> {
    	
    	public GetSeriesFromMenulan() {}
    	@Override
		public TJSONArray call() throws Exception {
            String err = "";
	    	try{
	    		DSProxy.TOrderLanServerMethods.GetSeriesJSONReturns ret = OrderLan.ServerMethods.GetSeriesJSON(OrderLan.getJSONLoginDevice(),err);
	    		if (!ret.error.isEmpty())
	    		{
	    			throw new Exception(ret.error);
	    		}
	    		TJSONArray JSONArrayData = ret.returnValue;
	    		if (JSONArrayData != null) {
	    			JSONArrayData.size();
	    		}
	    		return JSONArrayData;
	    	}catch(Exception e){
	    		// Only the message survives the rethrow; the original type and stack trace are
	    		// dropped.
	    		throw new Exception(e.getMessage());
	    	}
    	} 
   	}

}
