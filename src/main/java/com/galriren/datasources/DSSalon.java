/*
 * Keeps the local SQLite "salon" table in step with the server and reads salons back from it,
 * using the database handle taken from OrderLan. getSalonesFromERP runs the server fetch on a
 * single-thread executor and blocks for the result. Inside one transaction it then empties the
 * table, downloads each salon's image through getImagenSalonFromMenuLan and stores each salon with
 * saveSalon. The three load methods build a SQLiteQueryBuilder with a one-to-one projection map
 * and turn each cursor row into a TSalon with cursorToSalon. Each public method catches its own
 * exceptions, logs them and reports failure as false, null or -1 instead of throwing.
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
import com.lanronia.javaandroid.TStream;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TSalon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DSSalon {

    /**
     * Captured once in the constructor, so this instance keeps the reference OrderLan.database
     * held at that moment.
     */
    private SQLiteDatabase database;
    public DSSalon(){
        database = OrderLan.database;
    }

    /**
     * Writes all five salon columns. insertOrThrow is tried first; if it throws SQLException, for
     * example because a row with the same key exists, replaceOrThrow uses SQLite REPLACE, which
     * deletes the conflicting row and inserts this one. Returns false only when building the
     * values or the replace itself throws.
     */
    public boolean saveSalon (TSalon Salon) {
        boolean guardado = true;
        try { //guardo el registro
            ContentValues nuevoObj= new ContentValues();
            nuevoObj.put("salon_",Salon.getSalon_());
            nuevoObj.put("nombre",Salon.getNombre());
            nuevoObj.put("height",Salon.getHeight());
            nuevoObj.put("width",Salon.getWidth());
            nuevoObj.put("image_path_orderlan", Salon.getImage_path_orderlan());

            //insert or throw if already exists
            String table = "salon";
            try{
                database.insertOrThrow(table, null, nuevoObj);
            } catch (SQLException e) {
                database.replaceOrThrow(table, null, nuevoObj);
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error guardando salon", e);
            guardado = false;
        }
        return guardado;
    }

    /**
     * Returns the salon whose salon_ equals the argument, or null when no row matches or the query
     * fails. The int id is concatenated straight into the WHERE clause, and with a null projection
     * the builder selects every column named in the projection map.
     */
    public TSalon loadSalon(int salon_) {
        // This empty TSalon is always replaced, either by the row read from the cursor or by null.
        TSalon Salon = new TSalon();
        HashMap<String,String>  mColumnMap;
        mColumnMap = new HashMap<String, String>();

        try {
            mColumnMap.put("salon_", "salon_");
            mColumnMap.put("nombre","nombre");
            mColumnMap.put("height","height");
            mColumnMap.put("width","width");
            mColumnMap.put("image_path_orderlan","image_path_orderlan");

            //optener los datos
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" salon ");
            queryBuilder.appendWhere("salon_ = "+ salon_);
            queryBuilder.setProjectionMap(mColumnMap);
            Cursor cursor = queryBuilder.query(database,null, null,null, null, null, null);
            if (cursor.moveToFirst()) {
                Salon = cursorToSalon(cursor);
            } else {
                Salon = null;
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando salon", e);
            Salon = null;
        }
        return Salon;
    }

    /**
     * Runs the same query with no WHERE clause, ordered by salon_, so the first row is the salon
     * with the lowest id: with ids 3, 1 and 7 it returns salon 1. Returns null on an empty table.
     */
    public TSalon loadFirstSalon() {
        TSalon Salon = new TSalon();
        HashMap<String,String>  mColumnMap;
        mColumnMap = new HashMap<String, String>();
        try {
            mColumnMap.put("salon_", "salon_");
            mColumnMap.put("nombre","nombre");
            mColumnMap.put("height","height");
            mColumnMap.put("width","width");
            mColumnMap.put("image_path_orderlan","image_path_orderlan");

            //optener los datos
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" salon ");
            queryBuilder.setProjectionMap(mColumnMap);
            Cursor cursor = queryBuilder.query(database,null, null,null, null, null, "salon_");
            if (cursor.moveToFirst()) {
                Salon = cursorToSalon(cursor);
            } else {
                Salon = null;
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando salon", e);
            Salon = null;
        }
        return Salon;
    }

    /**
     * Reads the current row by column name, so these names must match the keys in the projection
     * map that the callers pass to the query builder.
     */
    private TSalon cursorToSalon(Cursor cursor)  {
        TSalon Salon = new TSalon();
        Salon.setSalon_(cursor.getInt(cursor.getColumnIndex("salon_")));
        Salon.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        Salon.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        Salon.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        Salon.setImage_path_orderlan(cursor.getString(cursor.getColumnIndex("image_path_orderlan")));
        return Salon;
    }

    /**
     * Returns every salon in ascending salon_ order. An empty table gives an empty list, but a
     * query error gives null, so callers have to tell the two apart.
     */
    public ArrayList<TSalon> loadSalones(){
        ArrayList<TSalon> listaSalones = new ArrayList<TSalon>();
        HashMap<String,String>  mColumnMap;
        mColumnMap = new HashMap<String, String>();

        try {
            mColumnMap.put("salon_", "salon_");
            mColumnMap.put("nombre","nombre");
            mColumnMap.put("height","height");
            mColumnMap.put("width","width");
            mColumnMap.put("image_path_orderlan","image_path_orderlan");

            //optener los datos
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" salon ");
            queryBuilder.setProjectionMap(mColumnMap);
            Cursor cursor = queryBuilder.query(database, null, null, null, null, null, " salon_ ASC ");
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TSalon Salon = new TSalon();
                Salon = cursorToSalon(cursor);
                listaSalones.add(Salon);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando lista de salones", e);
            listaSalones = null;
        }
        return listaSalones;
    }

    /**
     * Blocks the caller until the server answers. Returns how many salons saveSalon
     * stored, or -1 if the fetch or the transaction setup failed.
     */
    public int getSalonesFromERP() {
        // Counts the salons stored; the outer catch overwrites any partial count with -1.
        int ret = 0;
        FutureTask<TJSONArray> ftSalonesFromERP = new FutureTask<TJSONArray>(new GetSalonesFromERP());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftSalonesFromERP);
        try{
            // Blocks until the worker thread finishes. An exception from call() comes out of get()
            // wrapped in an ExecutionException, reaches the outer catch and returns -1 before the
            // table is touched.
            final TJSONArray JSONSalones = ftSalonesFromERP.get();
            TSalon Salon;
            // The delete and every insert share this transaction. If setTransactionSuccessful is
            // not reached, endTransaction in the finally block rolls everything back and the
            // previous salons remain.
            database.beginTransaction();
            try {
            // borrar los registros de la tabla
            database.execSQL("DELETE FROM SALON;");
            String path;
            // A null array from the server makes size() throw inside the transaction, so the
            // delete is rolled back and -1 is returned.
            for (int i = 0; i < JSONSalones.size(); i++) {
                try {
                    final TJSONObject JSONObjeto = JSONSalones.getJSONObject(i);
                    Salon = new TSalon();
                    Salon.salonFromJSONObject(JSONObjeto);
                    // importar la imagen a la carpeta de imagenes locales
                    path = getImagenSalonFromMenuLan(Salon.getSalon_());
                    if (path!=null) {
                        Salon.setImage_path_orderlan(path);
                    }
                    // Counted only when saveSalon returns true. An object that fails
                    // to parse is logged and skipped without being counted.
                    if (saveSalon(Salon))
                        ret++;
                } catch (Exception e) {
                    Log.e("OrderLan", "Error almacenando salones", e);
                }
            }
            // Reached even when some salons failed, because their exceptions are caught inside the
            // loop.
            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error importando salones", e);
            ret = -1;
        }
        es.shutdown();
        return ret;
    }
    /**
     * Downloads one salon's image and writes it to OrderLan.pathImages as "_salon_<id>.jpg",
     * replacing any earlier file; salon 4 gives "_salon_4.jpg". Returns only that file name, not
     * the full path, or null on any failure.
     */
    public String getImagenSalonFromMenuLan(int salon){
        String nombreImagenLocal = null;
        FutureTask<TStream> futureTaskDataFromERP = new FutureTask<TStream>(new GetImagenSalonFromMenuLan(salon));
        ExecutorService es = Executors.newSingleThreadExecutor();
        try {
            es.submit(futureTaskDataFromERP);
            final TStream StreamImagen = futureTaskDataFromERP .get();
            String nombreImagen = "_salon_" + salon + ".jpg";
            File imagen;
            File sdFolder = new File(OrderLan.pathImages.getPath());
            // mkdir creates only the last directory level. If it fails, the exists check below
            // logs a warning and null is returned.
            if (!sdFolder.exists())
                sdFolder.mkdir();
            if (sdFolder.exists()) {
                //eliminar la imagen si existe para guardarla otra vez
                imagen = new File(sdFolder,nombreImagen);
                if (imagen.exists()) {
                    imagen.delete();
                }
                //ya no existe
                try {
                    FileOutputStream fos = new FileOutputStream(imagen.getPath());
                    // escribir los bytes de la imagen en el FileOutputStream
                    try {
                        // A null stream, or any exception other than IOException, skips the
                        // handler below and reaches the outer catch, so null is returned; the
                        // finally block still closes the stream.
                        fos.write(StreamImagen.asByteArray());
                    } finally {
                        fos.close();
                    }
                    // Set only after the bytes are written and the stream is closed, so a write
                    // error leaves the result null.
                    nombreImagenLocal = imagen.getName();
                } catch (IOException e) {
                    Log.e("OrderLan", "Error escribiendo fichero en getImagenSalonFromMenuLan ", e);
                }
            } else {
                Log.w("OrderLan", "No existe la carpeta en la que guardar las imagenes");
            }

        } catch (Exception e) {
            Log.e("OrderLan", "Error en getImagenSalonFromMenuLan ", e);
        }
        es.shutdown();
        return nombreImagenLocal;
    }
    /**
     * Runs on the executor thread and calls the server's GetSalonesJSON with the device login
     * JSON. A non-empty error string in the reply is turned into an exception, so the caller's
     * get() fails. The reply's returnValue is returned as it is and may be null.
     */
    private static class GetSalonesFromERP implements Callable<TJSONArray> {

        public GetSalonesFromERP() {}
        @Override
        public TJSONArray call() throws Exception {
            String err="";
            try{
                DSProxy.TOrderLanServerMethods.GetSalonesJSONReturns ret = OrderLan.ServerMethods.GetSalonesJSON(OrderLan.getJSONLoginDevice(), err);
                if (!ret.error.isEmpty()) {
                    throw new Exception(ret.error);
                }
                TJSONArray JSONSalones = ret.returnValue;
                if (JSONSalones != null) {
                    JSONSalones.size();
                }
                return JSONSalones;
            }catch(Exception e){
                // Rethrowing keeps only the message, so the original exception type and stack
                // trace are lost to the caller.
                throw new Exception(e.getMessage());
            }
        }
    }
    /**
     * Runs on the executor thread and fetches the raw image stream for salon_ from the server; a
     * failure is rethrown with its message only.
     */
    private static class GetImagenSalonFromMenuLan implements Callable<TStream> {
        int salon_;
        public GetImagenSalonFromMenuLan(int salon) {salon_ = salon;}
        @Override
        public TStream call() throws Exception {
            try{
                final TStream StreamImageData = OrderLan.ServerMethods.getImagenSalon(salon_);
                return StreamImageData;
            }catch(Exception e){
                throw new Exception(e.getMessage());
            }
        }
    }


}
