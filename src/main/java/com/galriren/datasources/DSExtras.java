/*
 * Reads groups of extras and the extras of articles from the SQLite database held in
 * OrderLan.database, and reloads those tables from the server. The read methods query the
 * grupoextra, artgrupoextra and artextra tables through SQLiteQueryBuilder, escaping every key
 * with DatabaseUtils.sqlEscapeString, and turn cursor rows into TGrupoExtra and TExtra objects.
 * loadExtrasDeGrupo and loadExtrasDeArticulo call loadGrupoExtra once per row, and they may call
 * DSArticulo.loadArticulo to fill in a name. The two import methods each fetch one JSON array on a
 * single-thread executor and block until it arrives, then empty their tables and insert one
 * element at a time. Errors are logged and not rethrown: the readers return whatever they built,
 * and the imports return -1.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TExtra;
import com.galriren.clases.TGrupoExtra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DSExtras {
    /**
     * The constructor copies the reference from OrderLan.database, so OrderLan.database must be
     * set before a DSExtras is created, and this instance never sees a later reassignment of that
     * static field.
     */
    private SQLiteDatabase database;

    public DSExtras() {
        database = OrderLan.database;
    }

    /**
     * Returns a new TGrupoExtra holding the code and description of the first grupoextra row whose
     * code equals sGrupoExtra. If no row matches or the query throws, the object keeps its
     * TGrupoExtra defaults. String.valueOf turns a null key into the text "null", which is then
     * searched as a literal code.
     */
    public TGrupoExtra loadGrupoExtra(String sGrupoExtra) {
        TGrupoExtra GrupoExtra = new TGrupoExtra();
        HashMap<String, String> mColumnMap;
        Cursor cursor;
        SQLiteQueryBuilder queryBuilder;

        try {
            mColumnMap = new HashMap<String, String>();
            // The query passes a null projection, so the builder selects exactly the values of
            // this map, and every column read from the cursor below must be listed here.
            mColumnMap.put("grupoextra_" , "grupoextra_");
            mColumnMap.put("descripcion" , "descripcion");

            queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" grupoextra ");
            // The escaped key is embedded as a quoted SQL literal; == is SQLite's equality
            // operator, the same as =.
            queryBuilder.appendWhere(" grupoextra_ == " + DatabaseUtils.sqlEscapeString(String.valueOf(sGrupoExtra)) + " ");
            queryBuilder.setProjectionMap(mColumnMap);

            cursor = queryBuilder.query(database, null, null, null, null, null, null);

            // moveToFirst is false on an empty result, which leaves the group unfilled rather than
            // raising an error.
            if(cursor.moveToFirst()){
                GrupoExtra.setCodigo_(cursor.getString(cursor.getColumnIndex("grupoextra_")));
                GrupoExtra.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
            }

            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando grupo de extras", e);
        }

        return GrupoExtra;
    }
    
    /**
     * Lists the extras of one group, ordered by ordextra ascending. Each extra carries its group's
     * description and the min/max counts that the given article sets for that group. An extra with
     * no article code takes its text from comentario. An article extra takes its text from
     * descextra, or else from the article's name. An extra whose article cannot be found is left
     * out.
     */
    public ArrayList<TExtra> loadExtrasDeGrupo(String sGrupoExtra, String sArticulo_) {
        ArrayList<TExtra> listaExtras = new ArrayList<TExtra>();
        HashMap<String, String> mColumnMap;
        SQLiteQueryBuilder queryBuilder;
        String tables;
        Cursor cursor;
        String orderBy;
        TExtra Extra;

        try {
            mColumnMap = new HashMap<String, String>();
            mColumnMap.put("ae.ordextra" , "ae.ordextra");
            mColumnMap.put("ae.incextra" , "ae.incextra");
            mColumnMap.put("ae.articulo_" , "ae.articulo_");
            mColumnMap.put("ae.comentario" , "ae.comentario");
            mColumnMap.put("ae.descextra" , "ae.descextra");
            mColumnMap.put("ae.grupoextra_" , "ae.grupoextra_");
            mColumnMap.put("ae.factorextra" , "ae.factorextra");
            mColumnMap.put("minextras" , "minextras");
            mColumnMap.put("maxextras" , "maxextras");
            
            queryBuilder = new SQLiteQueryBuilder();
            // The article condition sits in the join's ON clause, not in the WHERE clause, so an
            // extra of the group is still returned when the article has no artgrupoextra link; its
            // minextras and maxextras then come back NULL.
            tables = " artextra ae" +
                    " left join artgrupoextra age on ae.grupoextra_ = age.grupoextra_" +
                    " and age.articulo_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(sArticulo_));
            queryBuilder.setTables(tables);
            queryBuilder.appendWhere(" ae.grupoextra_ == " + DatabaseUtils.sqlEscapeString(String.valueOf(sGrupoExtra)) + " ");
            queryBuilder.setProjectionMap(mColumnMap);
            orderBy = " ae.ordextra asc ";

            cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

            // The loop relies on isAfterLast: on an empty cursor, moveToFirst leaves it already
            // after the last row, and the loop body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Extra = new TExtra();
                // Each row triggers its own loadGrupoExtra query and gets its own TGrupoExtra, so
                // the min/max set on the next two lines apply to this extra alone. For example,
                // ten extras produce ten extra group queries.
                Extra.setGrupoExtra(loadGrupoExtra(sGrupoExtra));
                Extra.getGrupoExtra().setMin_extras(cursor.getInt(cursor.getColumnIndex("minextras")));
                Extra.getGrupoExtra().setMax_extras(cursor.getInt(cursor.getColumnIndex("maxextras")));
                Extra.setOrdExtra(cursor.getInt(cursor.getColumnIndex("ordextra")));
                Extra.setIncExtra(cursor.getDouble(cursor.getColumnIndex("incextra")));
                Extra.setFactor(cursor.getDouble(cursor.getColumnIndex("factorextra")));
                Extra.setArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));
                
                // An empty article code marks a free-text extra, which is always added with
                // comentario as its text.
                if(Extra.getArticulo_().isEmpty()){//extra libre
                    Extra.setConcepto(cursor.getString(cursor.getColumnIndex("comentario")));
                    listaExtras.add(Extra);
                }else{//Artículo, descextra
                    Extra.setConcepto(cursor.getString(cursor.getColumnIndex("descextra")));
                    // An empty descextra falls back to the article's name, and a new DSArticulo is
                    // created for each such row.
                    if(Extra.getConcepto().isEmpty()){//coge la descripción del artículo
                        DSArticulo dsArticulo = new DSArticulo();//puede cargar muchos dsarticulos y  ser poco eficiente
                        TArticulo Articulo = dsArticulo.loadArticulo(Extra.getArticulo_());
                        // An empty code on the loaded article means the lookup found nothing. The
                        // extra is then dropped, so the result can be shorter than the number of
                        // artextra rows.
                        if(!Articulo.getArticulo_().isEmpty()){
                            Extra.setConcepto(Articulo.getNombre());
                            listaExtras.add(Extra);
                        }
                    }else{
                        listaExtras.add(Extra);
                    }
                }
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando lista de extras de un grupo", e);
        }

        return listaExtras;
    
    }

    /**
     * Finds the group that the article lists first, ordered by ordgrupoextra ascending, and
     * returns its code, order and min/max. If the article has no groups, or the query fails, a
     * default TGrupoExtra is returned.
     */
    public TGrupoExtra loadPrimerGrupoExtraDeArticulo(String sArticulo_) {
        TGrupoExtra Grupo = new TGrupoExtra();
        HashMap<String, String> mColumnMap;
        SQLiteQueryBuilder queryBuilder;
        Cursor cursor;
        String orderBy;

        try {
            mColumnMap = new HashMap<String, String>();
            mColumnMap.put("grupoextra_" , "grupoextra_");
            mColumnMap.put("articulo_" , "articulo_");
            mColumnMap.put("ordgrupoextra" , "ordgrupoextra");
            mColumnMap.put("minextras" , "minextras");
            mColumnMap.put("maxextras" , "maxextras");

            queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" artgrupoextra ");
            queryBuilder.appendWhere(" articulo_ == " + DatabaseUtils.sqlEscapeString(String.valueOf(sArticulo_)) + " ");
            queryBuilder.setProjectionMap(mColumnMap);
            orderBy= " ordgrupoextra asc ";

            cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

            if(cursor.moveToFirst()){
                Grupo.setCodigo_(cursor.getString(cursor.getColumnIndex("grupoextra_")));
                // Only artgrupoextra is queried, so no description is available here. It is set to
                // empty, and a caller that needs it must use loadGrupoExtra or loadGrupoExtras.
                Grupo.setDescripcion("");
                Grupo.setOrden(cursor.getInt(cursor.getColumnIndex("ordgrupoextra")));
                Grupo.setMin_extras(cursor.getInt(cursor.getColumnIndex("minextras")));
                Grupo.setMax_extras(cursor.getInt(cursor.getColumnIndex("maxextras")));
            }

            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando primer grupo extra de un artículo", e);
        }

        return Grupo;
    }
    
    /**
     * Collects the extras of every group linked to the article into one list. Unlike
     * loadExtrasDeGrupo, every extra row found is added, even when its article lookup finds
     * nothing.
     */
    public ArrayList<TExtra> loadExtrasDeArticulo(String sArticulo_) {
        ArrayList<TExtra> listaExtras = new ArrayList<TExtra>();
        HashMap<String, String> mColumnMap;
        SQLiteQueryBuilder queryBuilder;
        Cursor cursor = null;
        String orderBy;
        TExtra Extra;

        try {
            mColumnMap = new HashMap<String, String>();
            mColumnMap.put("ordextra" , "ordextra");
            mColumnMap.put("incextra" , "incextra");
            mColumnMap.put("ae.articulo_" , "ae.articulo_");
            mColumnMap.put("comentario" , "comentario");
            mColumnMap.put("ae.descextra" , "ae.descextra");
            mColumnMap.put("ae.grupoextra_" , "ae.grupoextra_");
            mColumnMap.put("factorextra" , "factorextra");
            mColumnMap.put("minextras" , "minextras");
            mColumnMap.put("maxextras" , "maxextras");

            queryBuilder = new SQLiteQueryBuilder();
            // The join starts from the article's links in artgrupoextra and left-joins artextra,
            // which is what produces the all-NULL rows skipped inside the loop.
            queryBuilder.setTables(" artgrupoextra age left join artextra ae on ae.grupoextra_ = age.grupoextra_ ");
            queryBuilder.appendWhere(" age.articulo_ == " + DatabaseUtils.sqlEscapeString(String.valueOf(sArticulo_)) + " ");
            queryBuilder.setProjectionMap(mColumnMap);

            // Sorting is by ordextra only, across all groups, so extras of different groups
            // interleave. For example, ordextra 1 of group B comes before ordextra 2 of group A.
            orderBy = " ordextra asc ";

            cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A linked group with no rows in artextra gives one row of NULL extra columns.
                if (cursor.isNull(cursor.getColumnIndex("grupoextra_"))) {
                    cursor.moveToNext();
                    continue;
                }
                Extra = new TExtra();
                // The group code comes from the current row, not from a parameter, because each
                // row may belong to a different group.
                Extra.setGrupoExtra(loadGrupoExtra(cursor.getString(cursor.getColumnIndex("grupoextra_"))));
                Extra.getGrupoExtra().setMin_extras(cursor.getInt(cursor.getColumnIndex("minextras")));
                Extra.getGrupoExtra().setMax_extras(cursor.getInt(cursor.getColumnIndex("maxextras")));
                Extra.setOrdExtra(cursor.getInt(cursor.getColumnIndex("ordextra")));
                Extra.setIncExtra(cursor.getDouble(cursor.getColumnIndex("incextra")));
                Extra.setFactor(cursor.getDouble(cursor.getColumnIndex("factorextra")));
                Extra.setArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));
                
                if(Extra.getArticulo_().isEmpty()){//extra libre
                    Extra.setConcepto(cursor.getString(cursor.getColumnIndex("comentario")));
                }else{//Artículo, descextra
                    Extra.setConcepto(cursor.getString(cursor.getColumnIndex("descextra")));
                    if(Extra.getConcepto().isEmpty()){//coge la descripción del artículo
                        DSArticulo dsArticulo = new DSArticulo();//puede cargar muchos dsarticulos y  ser poco eficiente
                        TArticulo Articulo = dsArticulo.loadArticulo(Extra.getArticulo_());
                        // Unlike loadExtrasDeGrupo, the name of the loaded article is taken
                        // without checking that the article was found, and the extra is kept
                        // either way.
                        Extra.setConcepto(Articulo.getNombre());
                    }
                }
                listaExtras.add(Extra);
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando lista de extras de un grupo", e);
            // The cursor is also closed when an exception interrupts the loop, so a partly read
            // result does not leave it open.
            if (cursor != null) cursor.close();
        }

        return listaExtras;
    }

    /**
     * Returns every group linked to the article, with its description from grupoextra and its
     * order and min/max from artgrupoextra, sorted by ordgrupoextra. On error it returns the
     * groups read so far.
     */
    public ArrayList<TGrupoExtra> loadGruposExtras(String articulo_) {
        ArrayList<TGrupoExtra> listaGruposExtras = new ArrayList<TGrupoExtra>();
        HashMap<String, String> mColumnMap;
        Cursor cursor;
        SQLiteQueryBuilder queryBuilder;
        String orderBy,tables;
        TGrupoExtra GrupoExtra;

        try {
            mColumnMap = new HashMap<String, String>();
            mColumnMap.put("age.grupoextra_" , "age.grupoextra_");
            mColumnMap.put("ge.descripcion" , "ge.descripcion");
            mColumnMap.put("age.articulo_" , "age.articulo_");
            mColumnMap.put("age.ordgrupoextra" , "age.ordgrupoextra");
            mColumnMap.put("age.minextras" , "age.minextras");
            mColumnMap.put("age.maxextras" , "age.maxextras");

            queryBuilder = new SQLiteQueryBuilder();
            tables=" grupoextra ge";
            // Although this is a left join, the WHERE clause on age.articulo_ discards grupoextra
            // rows with no link: their age columns are NULL, and NULL == 'x' is never true. In
            // effect it behaves as an inner join.
            tables+=" left join artgrupoextra age on ge.grupoextra_=age.grupoextra_ ";
            queryBuilder.setTables(tables);
            queryBuilder.appendWhere(" age.articulo_ == " + DatabaseUtils.sqlEscapeString(String.valueOf(articulo_)) + " ");
            queryBuilder.setProjectionMap(mColumnMap);

            orderBy = " age.ordgrupoextra asc ";

            cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                GrupoExtra = new TGrupoExtra();

                GrupoExtra.setCodigo_(cursor.getString(cursor.getColumnIndex("grupoextra_")));
                GrupoExtra.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
                GrupoExtra.setOrden(cursor.getInt(cursor.getColumnIndex("ordgrupoextra")));
                GrupoExtra.setMin_extras(cursor.getInt(cursor.getColumnIndex("minextras")));
                GrupoExtra.setMax_extras(cursor.getInt(cursor.getColumnIndex("maxextras")));

                listaGruposExtras.add(GrupoExtra);

                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando lista de grupos de extras de un artículo", e);
        }

        return listaGruposExtras;
    }

    /**
     * Looks up one group as it is linked to one article, filtering on both the article and the
     * group code. It returns a default TGrupoExtra when that article–group pair does not exist.
     */
    public TGrupoExtra loadGrupoExtras(String sGrupoExtra, String articulo_) {
        TGrupoExtra GrupoExtra = new TGrupoExtra();
        HashMap<String, String> mColumnMap;
        Cursor cursor;
        SQLiteQueryBuilder queryBuilder;
        String tables;

        try {
            mColumnMap = new HashMap<String, String>();
            mColumnMap.put("age.grupoextra_" , "age.grupoextra_");
            mColumnMap.put("ge.descripcion" , "ge.descripcion");
            mColumnMap.put("age.articulo_" , "age.articulo_");
            mColumnMap.put("age.ordgrupoextra" , "age.ordgrupoextra");
            mColumnMap.put("age.minextras" , "age.minextras");
            mColumnMap.put("age.maxextras" , "age.maxextras");

            queryBuilder = new SQLiteQueryBuilder();
            tables=" grupoextra ge";
            tables+=" left join artgrupoextra age on ge.grupoextra_=age.grupoextra_ ";
            queryBuilder.setTables(tables);
            queryBuilder.appendWhere(" age.articulo_ == " + DatabaseUtils.sqlEscapeString(String.valueOf(articulo_)) + " and " +
                    " ge.grupoextra_ == " + DatabaseUtils.sqlEscapeString(String.valueOf(sGrupoExtra)) + " ");
            queryBuilder.setProjectionMap(mColumnMap);

            cursor = queryBuilder.query(database, null, null, null, null, null, null);

            if(cursor.moveToFirst()){
                GrupoExtra.setCodigo_(cursor.getString(cursor.getColumnIndex("grupoextra_")));
                GrupoExtra.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
                GrupoExtra.setOrden(cursor.getInt(cursor.getColumnIndex("ordgrupoextra")));
                GrupoExtra.setMin_extras(cursor.getInt(cursor.getColumnIndex("minextras")));
                GrupoExtra.setMax_extras(cursor.getInt(cursor.getColumnIndex("maxextras")));
            }

            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando un grupo de extras de un artículo", e);
        }

        return GrupoExtra;
    }

    /**
     * Replaces the contents of grupoextra and artgrupoextra with the server's list and returns how
     * many elements were stored, or -1 if the fetch failed. Each JSON element describes one
     * article–group link together with the group's description.
     */
    public int getExtrasFromMenuLan(){
        int ret = 0;
        TJSONArray JSONExtras;
        TJSONObject JSONArtGrupoExtra;
        String sEXEC1, sEXEC2;

        FutureTask<TJSONArray> ftExtrasFromMenuLan = new FutureTask<TJSONArray>(new GetExtrasFromMenuLan());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftExtrasFromMenuLan);

        try {
            // get blocks the calling thread until the server call finishes. An exception thrown
            // inside call arrives here wrapped in an ExecutionException and leads to -1 before any
            // table is touched.
            JSONExtras = ftExtrasFromMenuLan.get();
            // A null array also returns -1, and the existing rows stay in place.
            if (JSONExtras == null) throw new Exception("Sin datos de grupos extras");

            // Both tables are emptied before any insert, so groups or links missing from the new
            // list do not survive the import.
            sEXEC1 = "DELETE FROM GRUPOEXTRA;";
            database.execSQL(sEXEC1);

            sEXEC2 = "DELETE FROM ARTGRUPOEXTRA;";
            database.execSQL(sEXEC2);

            for (int i = 0; i < JSONExtras.size(); i++) {
                try{
                    JSONArtGrupoExtra = JSONExtras.getJSONObject(i);
                    
                    ContentValues cvGrupoExtra=new ContentValues();
                    // Only keys present in the element are put. A missing key leaves that column
                    // out of the insert, and the table's default or NULL applies.
                    if (JSONArtGrupoExtra.get("grupoextra_")!=null) cvGrupoExtra.put("grupoextra_",String.valueOf(JSONArtGrupoExtra.getString("grupoextra_")).trim());
                    if (JSONArtGrupoExtra.get("descripcion")!=null) cvGrupoExtra.put("descripcion",String.valueOf(JSONArtGrupoExtra.getString("descripcion")).trim());
                    // The same group appears in several elements when several articles use it.
                    // CONFLICT_REPLACE lets each later element overwrite the grupoextra row
                    // instead of failing.
                    database.insertWithOnConflict("grupoextra", null, cvGrupoExtra, SQLiteDatabase.CONFLICT_REPLACE);

                    ContentValues cvArtGrupoExtra=new ContentValues();
                    if (JSONArtGrupoExtra.get("grupoextra_")!=null) cvArtGrupoExtra.put("grupoextra_",JSONArtGrupoExtra.getString("grupoextra_").trim());
                    if (JSONArtGrupoExtra.get("articulo_")!=null) cvArtGrupoExtra.put("articulo_",JSONArtGrupoExtra.getString("articulo_").trim());
                    if (JSONArtGrupoExtra.get("ordgrupoextra")!=null) cvArtGrupoExtra.put("ordgrupoextra",JSONArtGrupoExtra.getInt("ordgrupoextra"));
                    if (JSONArtGrupoExtra.get("minextras")!=null) cvArtGrupoExtra.put("minextras",JSONArtGrupoExtra.getInt("minextras"));
                    if (JSONArtGrupoExtra.get("maxextras")!=null) cvArtGrupoExtra.put("maxextras",JSONArtGrupoExtra.getInt("maxextras"));
                    database.insertWithOnConflict("artgrupoextra", null, cvArtGrupoExtra, SQLiteDatabase.CONFLICT_REPLACE);

                    // ret counts the elements whose inserts ran without throwing. A failing
                    // element is logged and skipped, and the loop goes on with the next one.
                    ret++;
                }catch(Exception e2){
                    Log.e("OrderLan", "Error almacenando grupos extras", e2);
                }
            }
        }catch (Exception e) {
            Log.e("OrderLan", "Error importando grupos extras", e);
            ret = -1;
        }

        // shutdown runs on success and on failure alike, because the catch block does not return.
        // It lets the executor's single thread end once the task has finished.
        es.shutdown();

        return ret;
    }

    /**
     * Runs on the executor's thread and asks the server for the group and link list, passing the
     * device's login JSON. A non-empty ret.error becomes an exception carrying the server's
     * message.
     */
    private static class GetExtrasFromMenuLan implements Callable<TJSONArray>{
        public GetExtrasFromMenuLan() {
        }
        
        @Override
        public TJSONArray call() throws Exception {
            String err = "";
            TJSONArray JSONExtras = null;
            
            try {
                // Java strings are immutable, so err is still empty after this call; server errors
                // come back only through ret.error.
                DSProxy.TOrderLanServerMethods.GetExtrasJSONReturns ret = OrderLan.ServerMethods.GetExtrasJSON(OrderLan.getJSONLoginDevice(), err);

                if (!ret.error.isEmpty()){
                    throw new Exception(ret.error);
                }else{
                    JSONExtras = ret.returnValue;

                    if (JSONExtras != null) {
                        JSONExtras.size();
                    }
                }
            }catch(Exception e){
                // The rethrow keeps only the message, not the original exception type or stack
                // trace. The caller sees it as the cause of an ExecutionException from get.
                throw new Exception(e.getMessage());
            }

            return JSONExtras;
        }
    }
    
    /**
     * Replaces the contents of artextra with the server's list of extras and returns the number of
     * elements stored, or -1 if the fetch failed or returned null. It follows the same fetch,
     * clear and insert steps as getExtrasFromMenuLan, but for one table only.
     */
    public int getArticulosExtrasFromMenuLan(){
        int ret = 0;
        TJSONArray JSONArticulosExtras;
        TJSONObject JSONArtExtra;
        String sEXEC;

        FutureTask<TJSONArray> ftArticulosExtrasFromMenuLan = new FutureTask<TJSONArray>(new GetArticulosExtrasFromMenuLan());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftArticulosExtrasFromMenuLan);

        try {
            JSONArticulosExtras = ftArticulosExtrasFromMenuLan.get();
            if (JSONArticulosExtras == null) throw new Exception("Sin datos de artículos extras");

            // artextra is emptied only after a non-null list has arrived, so a failed fetch leaves
            // the old extras readable.
            sEXEC="DELETE FROM ARTEXTRA;";
            database.execSQL(sEXEC);

            for (int i = 0; i < JSONArticulosExtras.size(); i++) {
                try{
                    JSONArtExtra = JSONArticulosExtras.getJSONObject(i);

                    ContentValues cvArtExtra=new ContentValues();
                    if (JSONArtExtra.get("grupoextra_")!=null) cvArtExtra.put("grupoextra_",String.valueOf(JSONArtExtra.getString("grupoextra_")).trim());
                    if (JSONArtExtra.get("ordextra")!=null) cvArtExtra.put("ordextra",JSONArtExtra.getInt("ordextra"));
                    // factorextra and incextra are stored as doubles; loadExtrasDeGrupo and
                    // loadExtrasDeArticulo read them back with getDouble as the factor and
                    // increment of each extra.
                    if (JSONArtExtra.get("factorextra")!=null) cvArtExtra.put("factorextra",JSONArtExtra.getDouble("factorextra"));
                    if (JSONArtExtra.get("incextra")!=null) cvArtExtra.put("incextra",JSONArtExtra.getDouble("incextra"));
                    if (JSONArtExtra.get("articulo_")!=null) cvArtExtra.put("articulo_",JSONArtExtra.getString("articulo_").trim());
                    if (JSONArtExtra.get("descextra")!=null) cvArtExtra.put("descextra",JSONArtExtra.getString("descextra").trim());
                    if (JSONArtExtra.get("comentario")!=null) cvArtExtra.put("comentario",JSONArtExtra.getString("comentario").trim());
                    // CONFLICT_REPLACE makes a later element with a clashing key overwrite the
                    // earlier row rather than be rejected.
                    database.insertWithOnConflict("artextra", null, cvArtExtra, SQLiteDatabase.CONFLICT_REPLACE);

                    ret++;
                }catch(Exception e2){
                    Log.e("OrderLan", "Error almacenando artículos extras", e2);
                }
            }
        }catch (Exception e) {
            Log.e("OrderLan", "Error importando artículos extras", e);
            ret = -1;
        }

        es.shutdown();

        return ret;
    }

    /**
     * Fetches the extras list from the server on the executor's thread, turning a non-empty
     * ret.error into an exception with that message, in the same way as GetExtrasFromMenuLan.
     */
    private static class GetArticulosExtrasFromMenuLan implements Callable<TJSONArray>{
        public GetArticulosExtrasFromMenuLan() {
        }
        
        @Override
        public TJSONArray call() throws Exception {
            String err = "";
            TJSONArray JSONArticulosExtras = null;

            try{
                DSProxy.TOrderLanServerMethods.GetArticulosExtrasJSONReturns ret = OrderLan.ServerMethods.GetArticulosExtrasJSON(OrderLan.getJSONLoginDevice(), err);

                if (!ret.error.isEmpty()){
                    throw new Exception(ret.error);
                }else{
                    JSONArticulosExtras = ret.returnValue;

                    if (JSONArticulosExtras != null) {
                        JSONArticulosExtras.size();
                    }
                }
            }catch(Exception e){
                // As in the other fetch, only the message passes to the caller, wrapped in the
                // ExecutionException raised by get.
                throw new Exception(e.getMessage());
            }

            return JSONArticulosExtras;
        }
    }

}
