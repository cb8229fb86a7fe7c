/*
 * Keeps the local SQLite copy of articles, combinations, menus, menu lines, comments and article
 * properties, and fills it from the server. Each instance uses the shared handle in
 * OrderLan.database, and every query builds its WHERE text by joining quoted values made by
 * sqlText. The get...FromMenuLan methods run one server call on a single-thread executor and block
 * on the FutureTask until it returns. Most of them then empty their table and insert each received
 * JSON object, falling back to a replace when the insert hits a constraint. The load, exists and
 * es... methods read these tables back into TArticulo, TArtMenu, TMenu, TPropiedad, maps or flags.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.lanronia.javaandroid.TStream;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArtMenu;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TMenu;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TValorPropiedad;
import com.galriren.orderlan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DSArticulo {
    
    /**
     * Database handle read from OrderLan.database once, in the constructor; an instance keeps that
     * reference even if the static field is later set to another database.
     */
    private SQLiteDatabase database;

    public DSArticulo() {
        this.database = OrderLan.database;
    }

    //texto entrecomillado y escapado para usarlo en una consulta SQL
    private static String sqlText(Object value) {
        // Quotes the text form of any value and doubles inner single quotes, so O'Neil becomes
        // 'O''Neil'. String.valueOf turns a null argument into the word null, so the resulting
        // literal is 'null' rather than SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    
    //obtiene todos los artículos para mostrarlos en un listview
    public ArrayList<HashMap<String, String>> getArticulosParaListView(){
        HashMap<String, String> item;
        ArrayList<HashMap<String, String>> listaArticulos = new ArrayList<HashMap<String, String>>();
        String[] columnas = {"articulo_", "nombre"};
        Cursor cursor;
        
        // Reads every article with no filter and no ORDER BY, so the row order is whatever SQLite
        // returns. Column index 0 is articulo_ and 1 is nombre because they follow the order of
        // the columnas array.
        cursor = this.database.query("articulo", columnas, null, null, null, null, null);

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            item = new HashMap<String, String>();
            item.put("articulo_", cursor.getString(0));
            item.put("nombre", cursor.getString(1));
            listaArticulos.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        
        return listaArticulos;
    }
    
    //almacena un artículo en la BD
    public boolean saveArticulo(TArticulo articulo){
        ContentValues nuevoArticulo;
        boolean result = true;
        
        try
        {
            // Maps every stored field to its column. Boolean flags are stored as "S" or "N", and
            // the same letters are what the loaders compare against. A null from getSubfamilia()
            // would throw here and end in the catch below, which returns false.
            nuevoArticulo = new ContentValues();
            nuevoArticulo.put("articulo_", articulo.getArticulo_());
            nuevoArticulo.put("nombre",  articulo.getNombre());
            nuevoArticulo.put("posicion",  articulo.getPosicion());
            nuevoArticulo.put("posiciongamv",  articulo.getPosicionMasVendidos());
            nuevoArticulo.put("grupo_",  articulo.getGrupo_());
            nuevoArticulo.put("colorboton",  articulo.getColorboton());
            nuevoArticulo.put("fontsize",  articulo.getFontsize());
            nuevoArticulo.put("orden_comanda",  articulo.getOrden());
            nuevoArticulo.put("extras_auto",  articulo.isExtras_auto() ? "S" : "N");
            nuevoArticulo.put("subfamilia_",  articulo.getSubfamilia().getSubfamilia_());
            nuevoArticulo.put("image_path_menulan",  articulo.getImage_path_menulan());
            nuevoArticulo.put("visible",  articulo.isVisible() ? "S" : "N");
            nuevoArticulo.put("disponibilidad",  articulo.isGestionDisponibilidad() ? "S" : "N");
            nuevoArticulo.put("iva",  articulo.getIva());
            nuevoArticulo.put("rec",  articulo.getRec());
            // Allergen codes are stored as one comma-joined string, for example [A1, A7] becomes
            // "A1,A7". loadArticulo splits that string on commas to rebuild the list.
            nuevoArticulo.put("alergenos",  TextUtils.join(",", articulo.getCodigosAlergenos()));
            nuevoArticulo.put("observaciones",  articulo.getObservaciones());
            nuevoArticulo.put("tarifa1",  articulo.getTarifa1());
            nuevoArticulo.put("tarifa1s",  articulo.getTarifa1s());
            nuevoArticulo.put("tarifa2",  articulo.getTarifa2());
            nuevoArticulo.put("tarifa2s",  articulo.getTarifa2s());
            nuevoArticulo.put("tarifa3",  articulo.getTarifa3());
            nuevoArticulo.put("tarifa3s",  articulo.getTarifa3s());
    
            try{
                // Tries a plain insert first. If a constraint such as a duplicate key throws,
                // replaceOrThrow runs an INSERT OR REPLACE, which deletes the clashing row and
                // inserts this one. Any column not put above, such as image_path_orderlan, then
                // takes its default value instead of keeping the old one.
                this.database.insertOrThrow("articulo", null, nuevoArticulo);
            } catch (SQLException e) {
                this.database.replaceOrThrow("articulo", null, nuevoArticulo);
            } 
            
        } catch (Exception e) {
            // Any failure, including one from the replace, is logged and reported as false. The
            // caller gets no detail beyond the log.
            Log.e("OrderLan", "Error guardando articulo", e);
            result = false;
        }
        
        return result;
    }
    
    public TArticulo loadArticulo(String articulo_){
        // The result starts as a fresh TArticulo and is returned even when no row matches. In that
        // case the caller gets an object holding only the defaults TArticulo gives it.
        TArticulo articulo = new TArticulo();
        Cursor cursor = null;

        try {
            // With a null projection argument, SQLiteQueryBuilder selects the values of this
            // projection map. HashMap values have no fixed order, so every column below is read by
            // name through getColumnIndex rather than by position.
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("articulo_", "articulo_");
            mColumnMap.put("nombre", "nombre");
            mColumnMap.put("posicion", "posicion");
            mColumnMap.put("posiciongamv", "posiciongamv");
            mColumnMap.put("grupo_", "grupo_");
            mColumnMap.put("colorboton", "colorboton");
            mColumnMap.put("fontsize", "fontsize");
            mColumnMap.put("orden_comanda", "orden_comanda");
            mColumnMap.put("subfamilia_", "subfamilia_");
            mColumnMap.put("extras_auto", "extras_auto");
            mColumnMap.put("image_path_menulan", "image_path_menulan");
            mColumnMap.put("image_path_orderlan", "image_path_orderlan");
            mColumnMap.put("visible", "visible");
            mColumnMap.put("iva", "iva");
            mColumnMap.put("rec", "rec");
            mColumnMap.put("alergenos", "alergenos"); 
            mColumnMap.put("observaciones", "observaciones");
            mColumnMap.put("tarifa1", "tarifa1");
            mColumnMap.put("tarifa1s", "tarifa1s");
            mColumnMap.put("tarifa2", "tarifa2");
            mColumnMap.put("tarifa2s", "tarifa2s");
            mColumnMap.put("tarifa3", "tarifa3");
            mColumnMap.put("tarifa3s", "tarifa3s");
            mColumnMap.put("disponibilidad", "disponibilidad");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" articulo ");
            // The id is quoted by sqlText before being appended. Only the first row of the
            // articulo_ ASC ordering is read below.
            queryBuilder.appendWhere("articulo_ = " + sqlText(articulo_));
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            cursor = queryBuilder.query(this.database, null,null, null, null, null, " articulo_ ASC ");

            if (cursor.moveToFirst()) {
                articulo.setArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));
                articulo.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
                articulo.setGrupo_(cursor.getString(cursor.getColumnIndex("grupo_")));
                articulo.setPosicion(cursor.getInt(cursor.getColumnIndex("posicion")));
                articulo.setPosicionMasVendidos(cursor.getInt(cursor.getColumnIndex("posiciongamv")));
                articulo.setColorboton(cursor.getInt(cursor.getColumnIndex("colorboton")));
                articulo.setFontsize(cursor.getInt(cursor.getColumnIndex("fontsize")));
                // The flag is upper-cased first, so both "S" and "s" mean true and any other text
                // means false. A null column makes toUpperCase throw, which skips the remaining
                // setters and reaches the catch with the article partly filled.
                articulo.setExtras_auto(cursor.getString(cursor.getColumnIndex("extras_auto")).toUpperCase().equals("S"));
                articulo.setOrden(cursor.getInt(cursor.getColumnIndex("orden_comanda")));
                
                // A null image path is turned into "" so the article never holds null for its
                // image path.
                String imgMenulan = "";
                if (cursor.getString(cursor.getColumnIndex("image_path_menulan")) != null) {
                    imgMenulan = cursor.getString(cursor.getColumnIndex("image_path_menulan"));
                }
                articulo.setImage_path_menulan(imgMenulan);

                String imgOrderLan = "";
                if (cursor.getString(cursor.getColumnIndex("image_path_orderlan")) != null) {
                    imgOrderLan = cursor.getString(cursor.getColumnIndex("image_path_orderlan"));
                }
                articulo.setImage_path_orderlan(imgOrderLan);

                //Subfamilia
                DSSubfamilia dsSubfamilia = new DSSubfamilia();
                // The subfamily id is resolved through DSSubfamilia, which costs one more query
                // for each article loaded.
                articulo.setSubfamilia(dsSubfamilia.loadSubfamilia(cursor.getString(cursor.getColumnIndex("subfamilia_"))));
                
                articulo.setVisible(cursor.getString(cursor.getColumnIndex("visible")).toUpperCase().equals("S"));
                
                articulo.setIva(cursor.getDouble(cursor.getColumnIndex("iva")));
                articulo.setRec(cursor.getDouble(cursor.getColumnIndex("rec")));
                
                // Splitting "A1,A7" gives [A1, A7]. An empty string gives a one-element list
                // holding "", and a null column throws and reaches the catch.
                String sAlergenos = cursor.getString(cursor.getColumnIndex("alergenos"));
                String[] sAlergenosSplited = sAlergenos.split(",");
                articulo.setAlergenos(new ArrayList<String>(Arrays.asList(sAlergenosSplited)));
                
                articulo.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));

                articulo.setTarifa1(cursor.getDouble(cursor.getColumnIndex("tarifa1")));
                articulo.setTarifa1s(cursor.getDouble(cursor.getColumnIndex("tarifa1s")));
                articulo.setTarifa2(cursor.getDouble(cursor.getColumnIndex("tarifa2")));
                articulo.setTarifa2s(cursor.getDouble(cursor.getColumnIndex("tarifa2s")));
                articulo.setTarifa3(cursor.getDouble(cursor.getColumnIndex("tarifa3")));
                articulo.setTarifa3s(cursor.getDouble(cursor.getColumnIndex("tarifa3s")));
                
                articulo.setGestionDisponibilidad(cursor.getString(cursor.getColumnIndex("disponibilidad")).toUpperCase().equals("S"));
            }
            cursor.close();

        } catch (Exception e) {
            // Errors are only logged. The article is returned with whatever setters ran before the
            // failure.
            Log.e("OrderLan", "Error cargando articulo", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return articulo;
    }

    public ArrayList<TArticulo> loadArticulosMasVendidos(){
        TArticulo Articulo;
        ArrayList<TArticulo> listaArticulos = new ArrayList<TArticulo>();
        String sWhere;
        String articuloColumn = "articulo_";
        String imagePathColumn = "image_path_orderlan";
         
        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("articulo_", "articulo_");
            mColumnMap.put("nombre", "nombre");
            mColumnMap.put("posicion", "posicion");
            mColumnMap.put("posiciongamv", "posiciongamv");
            mColumnMap.put("grupo_", "grupo_");
            mColumnMap.put("colorboton", "colorboton");
            mColumnMap.put("fontsize", "fontsize");
            mColumnMap.put("orden_comanda", "orden_comanda");
            mColumnMap.put("subfamilia_", "subfamilia_");
            mColumnMap.put("extras_auto", "extras_auto");
            mColumnMap.put("image_path_orderlan", "image_path_orderlan");            
            mColumnMap.put("visible", "visible");
 
            // Only articles with a positive best-seller position and a visible value of exactly
            // 'S' are listed. SQL compares case-sensitively here, unlike the toUpperCase checks in
            // Java.
            sWhere = "posiciongamv > 0 and visible='S' ";

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" articulo ");
            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            Cursor cursor = queryBuilder.query(this.database, null,null, null, null, null, " posiciongamv, nombre ");

            // Rows come sorted by posiciongamv and then by nombre. For example, positions 1, 1 and
            // 2 named B, A and C come back as A, B, C.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){               
                Articulo = new TArticulo();
                Articulo.setArticulo_(cursor.getString(cursor.getColumnIndex(articuloColumn)));
                Articulo.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));     
                Articulo.setGrupo_(cursor.getString(cursor.getColumnIndex("grupo_")));
                Articulo.setPosicion(cursor.getInt(cursor.getColumnIndex("posicion")));
                Articulo.setPosicionMasVendidos(cursor.getInt(cursor.getColumnIndex("posiciongamv")));
                Articulo.setColorboton(cursor.getInt(cursor.getColumnIndex("colorboton")));
                Articulo.setFontsize(cursor.getInt(cursor.getColumnIndex("fontsize")));
                Articulo.setOrden(cursor.getInt(cursor.getColumnIndex("orden_comanda")));
                Articulo.setExtras_auto(cursor.getString(cursor.getColumnIndex("extras_auto")).toUpperCase().equals("S"));
                // The image path is copied as stored, so it can be null here, whereas loadArticulo
                // replaces null with "".
                Articulo.setImage_path_orderlan(cursor.getString(cursor.getColumnIndex(imagePathColumn)));

                //Subfamilia
                DSSubfamilia dsSubfamilia = new DSSubfamilia();
                // Each row creates a DSSubfamilia and runs a subfamily query, so N articles cost N
                // extra queries.
                Articulo.setSubfamilia(dsSubfamilia.loadSubfamilia(cursor.getString(cursor.getColumnIndex("subfamilia_"))));
                
                Articulo.setVisible(cursor.getString(cursor.getColumnIndex("visible")).toUpperCase().equals("S"));
                
                listaArticulos.add(Articulo) ;
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error DSArticulo::loadArticulosFavoritos", e);
            // On any failure the partly built list is discarded and an empty list is returned.
            listaArticulos = new ArrayList<TArticulo>();
        }
        
        return listaArticulos;
    }
    
    public ArrayList<TArticulo> loadArticulosBotonera(String grupo_){
        TArticulo Articulo;
        ArrayList<TArticulo> listaArticulos = new ArrayList<TArticulo>();
        String sWhere;
        String articuloColumn = "articulo_";
        
        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("articulo_", "articulo_");
            mColumnMap.put("nombre", "nombre");
            mColumnMap.put("posicion", "posicion");
            mColumnMap.put("posiciongamv", "posiciongamv");
            mColumnMap.put("grupo_", "grupo_");
            mColumnMap.put("colorboton", "colorboton");
            mColumnMap.put("fontsize", "fontsize");
            mColumnMap.put("orden_comanda", "orden_comanda");
            mColumnMap.put("subfamilia_", "subfamilia_");
            mColumnMap.put("extras_auto", "extras_auto");
            mColumnMap.put("image_path_orderlan", "image_path_orderlan");            
            mColumnMap.put("visible", "visible");
 
            // Restricts the result to one group and to visible articles. The group id is quoted by
            // sqlText.
            sWhere = "grupo_ = " + sqlText(grupo_) + " and visible='S' ";

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" articulo ");
            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            Cursor cursor = queryBuilder.query(this.database, null,null, null, null, null, " posicion, nombre ");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()){               
                Articulo = new TArticulo();
                Articulo.setArticulo_(cursor.getString(cursor.getColumnIndex(articuloColumn)));
                Articulo.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));     
                Articulo.setGrupo_(cursor.getString(cursor.getColumnIndex("grupo_")));
                Articulo.setPosicion(cursor.getInt(cursor.getColumnIndex("posicion")));
                Articulo.setPosicionMasVendidos(cursor.getInt(cursor.getColumnIndex("posiciongamv")));
                Articulo.setColorboton(cursor.getInt(cursor.getColumnIndex("colorboton")));
                Articulo.setFontsize(cursor.getInt(cursor.getColumnIndex("fontsize")));
                Articulo.setOrden(cursor.getInt(cursor.getColumnIndex("orden_comanda")));
                Articulo.setExtras_auto(cursor.getString(cursor.getColumnIndex("extras_auto")).toUpperCase().equals("S"));
                Articulo.setImage_path_orderlan(cursor.getString(cursor.getColumnIndex("image_path_orderlan")));

                //Subfamilia
                DSSubfamilia dsSubfamilia = new DSSubfamilia();
                Articulo.setSubfamilia(dsSubfamilia.loadSubfamilia(cursor.getString(cursor.getColumnIndex("subfamilia_"))));
                
                Articulo.setVisible(cursor.getString(cursor.getColumnIndex("visible")).toUpperCase().equals("S"));
                
                listaArticulos.add(Articulo) ;
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando articulos para la botonera", e);
            listaArticulos = new ArrayList<TArticulo>();
        }
        
        return listaArticulos;
    }
    
    public ArrayList<TArticulo> loadArticulosCombinablesBotonera(String art_, TValorPropiedad ValorProp){
        TArticulo Articulo;
        ArrayList<TArticulo> listaArticulos = new ArrayList<TArticulo>();
        String sWhere;
        String articuloColumn = "articulo_";   
        // The trim runs before the try block, so a null art_ throws NullPointerException to the
        // caller instead of being logged.
        String sCombinado_ = art_.trim();
        
        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put(articuloColumn, "a1.articulo_");
            mColumnMap.put("combinado_", "a1.combinado_");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Joining to articulo drops combination rows whose article is not stored locally. The
            // projection map exposes only the a1 columns.
            queryBuilder.setTables(" artcombinado a1 join articulo art on a1.articulo_=art.articulo_ ");
            
            //el articulo no tiene valor de propiedades
            if (ValorProp==null)
            {
                // The subquery pairs every row of a combination with the row for art_. Because of
                // that pairing, COUNT(*) equals the number of members in each combination that
                // contains art_. HAVING COUNT(*) = 2 keeps two-member combinations, and
                // A1.ARTICULO_ <> art_ keeps the partner. For example, combination C1 holding X
                // and Y, queried with X, yields Y.
                sWhere = " a1.combinado_ in (SELECT A1.COMBINADO_  "
                + "FROM ARTCOMBINADO A1 JOIN ARTCOMBINADO A2 ON A1.COMBINADO_=A2.COMBINADO_  WHERE A2.ARTICULO_= " 
                + sqlText(sCombinado_) + " GROUP BY A1.COMBINADO_  HAVING COUNT(*) = 2 )  AND A1.ARTICULO_<>" + sqlText(sCombinado_) + " ";
            }
            else 
            {
                // Same pairing, but the partner row must either carry the given property and value
                // or have an empty PROPIEDAD_. For example, a partner row with PROPIEDAD_ '' is
                // always kept.
                sWhere = " a1.combinado_ in (SELECT A1.COMBINADO_  "
                + "FROM ARTCOMBINADO A1 JOIN ARTCOMBINADO A2 ON A1.COMBINADO_=A2.COMBINADO_  WHERE A2.ARTICULO_= " 
                + sqlText(sCombinado_) + " GROUP BY A1.COMBINADO_  HAVING COUNT(*) = 2 )  AND A1.ARTICULO_<>" + sqlText(sCombinado_)
                + "  AND ((A1.PROPIEDAD_=" + sqlText(ValorProp.getPropiedad_()) + " AND A1.VALOR_PROP=" + sqlText(ValorProp.getValor()) + ") or A1.PROPIEDAD_='') ";
            }
            
            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            Cursor cursor = queryBuilder.query(this.database, null,null, null, null, null, " ART.POSICION ASC, ART.NOMBRE ASC ");

            // Rows are ordered by the partner article's posicion and then by its nombre. Each
            // partner is fully reloaded through loadArticulo, which costs one query plus a
            // subfamily query per row. Each result is tagged with the property value passed in,
            // which may be null.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){               
                Articulo = new TArticulo();
                Articulo = loadArticulo(cursor.getString(cursor.getColumnIndex(articuloColumn)));
                Articulo.setValorPropCombinado(ValorProp);
                listaArticulos.add(Articulo) ;
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            // Unlike the other list loaders, the list is not reset on failure, so the caller
            // receives the partners loaded before the error.
            Log.e("OrderLan", "Error cargando lista de articulos combinables", e);
        }
        
        return listaArticulos;        
    }
    
    //antigua versión
    public boolean existeCombinadoAntiguo(String articulo_base_, String articulo_)
    {
        boolean existeCombinado = false;
        String sWhere;
        Cursor cursor;

        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("ac1.articulo_", "ac1.articulo_");
            mColumnMap.put("ac1.combinado_", "ac1.combinado_");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Self-join on combinado_ pairs each row with the other members of the same
            // combination. The WHERE on ac2.articulo_ drops the unmatched rows the left join would
            // add, so only real pairs remain.
            queryBuilder.setTables(" artcombinado ac1 left join artcombinado ac2 on ac1.combinado_=ac2.combinado_ ");
            
            // True only when the base article and articulo_ share a combination and the base row's
            // valor_prop is NULL or ''. ifnull maps NULL to '' so both cases match the same test.
            sWhere = " ac1.articulo_ = " + sqlText(articulo_base_) + " and ac2.articulo_=" + sqlText(articulo_) + " and ifnull(ac1.valor_prop, '') = '' "; //que esté vacío el campo valor_prop
            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            cursor = queryBuilder.query(this.database, null,null, null, null, null, null);

            cursor.moveToFirst();
            // Any matching row is enough; the method does not count the rows.
            if (cursor.moveToFirst()){
                existeCombinado = true;
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error comprobando articulo combinado antiguo", e);
        }

        return existeCombinado;
    }
    
    //nueva versión
    public boolean existeCombinadoNuevo(String articulo_base_, String articulo_)
    {
        boolean existeCombinado = false;
        String sWhere;
        Cursor cursor;

        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("ac1.articulo_", "ac1.articulo_");
            mColumnMap.put("ac1.combinado_", "ac1.combinado_");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" artcombinado ac1 left join artcombinado ac2 on ac1.combinado_=ac2.combinado_ ");
            
            // Same pairing as existeCombinadoAntiguo but without the valor_prop condition, so
            // combinations whose base row carries a property value also count.
            sWhere = " ac1.articulo_ = " + sqlText(articulo_base_) + " and ac2.articulo_=" + sqlText(articulo_) + " ";
            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            cursor = queryBuilder.query(this.database, null,null, null, null, null, null);

            cursor.moveToFirst();
            if (cursor.moveToFirst()){
                existeCombinado = true;
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error comprobando articulo combinado nuevo", e);
        }

        return existeCombinado;
    }
    
    public String nombreCombinadoNuevo(String articulo_base_, String articulo_)
    {
        String sCombinado_ = "";
        String sWhere;
        Cursor cursor;

        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("ac1.articulo_", "ac1.articulo_");
            // The alias gives the result column the plain name combinado_, which getColumnIndex
            // below looks up. The method returns the first matching combination id, or "" when
            // nothing matches or the query fails.
            mColumnMap.put("ac1.combinado_", "ac1.combinado_ as combinado_");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" artcombinado ac1 left join artcombinado ac2 on ac1.combinado_=ac2.combinado_ ");
            
            sWhere = " ac1.articulo_ = " + sqlText(articulo_base_) + " and ac2.articulo_=" + sqlText(articulo_) + " ";
            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            cursor = queryBuilder.query(this.database, null,null, null, null, null, null);

            cursor.moveToFirst();
            if (cursor.moveToFirst()){
                sCombinado_ = cursor.getString(cursor.getColumnIndex("combinado_"));
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error comprobando nombre articulo combinado nuevo", e);
        }

        return sCombinado_;
    }
    
    public boolean esCombinado(String articulo_)
    {
        boolean esCombinado = false;
        String sWhere;
        Cursor cursor;

        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("articulo_", "articulo_");
            mColumnMap.put("combinado_", "combinado_");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" artcombinado");

            // True when the article appears in at least one artcombinado row, whatever the other
            // members are.
            sWhere = " articulo_ = " + sqlText(articulo_);
            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            cursor = queryBuilder.query(this.database, null,null, null, null, null, null);

            cursor.moveToFirst();
            if (cursor.moveToFirst()){
                esCombinado = true;
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error comprobando articulo combinado", e);
        }

        return esCombinado;
    }
    
    public boolean esCombinadoGestionDisponibilidad(String combinado_)
    {
        boolean gestionDisponibilidad = false;
        TArticulo Articulo;        
        String sWhere;
        String gestionDisponibilidadColumn = "disponibilidad";
        Cursor cursor;

        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("ac.articulo_", "ac.articulo_");
            mColumnMap.put("a.disponibilidad", "a.disponibilidad");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // The left join keeps member rows whose article is missing from articulo; their
            // disponibilidad is NULL.
            queryBuilder.setTables(" artcombinado ac left join articulo a on a.articulo_=ac.articulo_ ");

            sWhere = " combinado_ = " + sqlText(combinado_);
            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            cursor = queryBuilder.query(this.database, null,null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()){               
                Articulo = new TArticulo();
                // Any member with "S" or "s" sets the flag, and the loop keeps scanning the
                // remaining rows. A NULL value makes toUpperCase throw, so the catch logs it and
                // the method returns the flag as it stood at that row.
                if (cursor.getString(cursor.getColumnIndex(gestionDisponibilidadColumn)).toUpperCase().equals("S"))
                {
                    gestionDisponibilidad=true;
                }
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error comprobando gestion disponibilidad combinado", e);
        }

        return gestionDisponibilidad;
    }
    
    public boolean updateArticulo(TArticulo Articulo){
        boolean result = true;
        ContentValues updateArticulo;
        
        try {
            updateArticulo = new ContentValues();
            // Only these columns change. iva, rec, alergenos, observaciones and the tarifa columns
            // keep their stored values. Unlike saveArticulo, image_path_orderlan is written.
            updateArticulo.put("articulo_", Articulo.getArticulo_());
            updateArticulo.put("nombre", Articulo.getNombre());
            updateArticulo.put("posicion", Articulo.getPosicion());
            updateArticulo.put("posiciongamv", Articulo.getPosicionMasVendidos());
            updateArticulo.put("grupo_", Articulo.getGrupo_());
            updateArticulo.put("colorboton", Articulo.getColorboton());
            updateArticulo.put("fontsize", Articulo.getFontsize());
            updateArticulo.put("orden_comanda", Articulo.getOrden());
            updateArticulo.put("subfamilia_", Articulo.getSubfamilia().getSubfamilia_());
            updateArticulo.put("extras_auto", Articulo.isExtras_auto() ? "S" : "N");
            updateArticulo.put("image_path_menulan", Articulo.getImage_path_menulan());
            updateArticulo.put("image_path_orderlan", Articulo.getImage_path_orderlan());
            updateArticulo.put("visible", Articulo.isVisible() ? "S" : "N");
            updateArticulo.put("disponibilidad", Articulo.isGestionDisponibilidad() ? "S" : "N");
            
            String where = "articulo_ = " + sqlText(Articulo.getArticulo_());
            // The row is matched on the quoted article id. update returns how many rows it
            // changed.
            int rows = this.database.update("articulo", updateArticulo, where, null);
            
            // Zero rows means no article has this id. Nothing is inserted in that case; the method
            // just reports false.
            if(rows==0) { 
                result = false; 
                Log.e("OrderLan", "Artículo no actualizado.");
            }
            
        } catch (SQLiteException e){ 
            Log.e("OrderLan", "Error actualizando artículo", e);
            result = false; 
        }
        
        return result;
    }
    
     public ArrayList<TArtMenu> articulosFromMenu(String menu_, String grupo_){
        // Loads a single menu group, or the ordgrupo 0 group when grupo_ is "", without loading
        // the whole menu.
        return articulosFromMenu(menu_, grupo_, false);
    }
    
    public ArrayList<TArtMenu> articulosFromMenu(String menu_, String grupo_, boolean bCargarTodo){
        TArtMenu ArtMenu;
        ArrayList<TArtMenu> listaArticulos = new ArrayList<TArtMenu>();
        String sWhere;
        String comentario="";

        try {
            // Keys are the names read back from the cursor. articulo_ comes from artmenu, nombre
            // from articulo, and familia_ from subfamilia. The alias on am.orden_comanda makes
            // that column readable as orden_comanda.
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("menu_", "menu_");
            mColumnMap.put("articulo_", "am.articulo_");
            mColumnMap.put("descripcion", "descripcion");
            mColumnMap.put("nombre", "art.nombre");
            mColumnMap.put("minplatos", "minplatos");
            mColumnMap.put("maxplatos", "maxplatos");
            mColumnMap.put("incprecio", "incprecio");
            mColumnMap.put("ordgrupo", "ordgrupo");
            mColumnMap.put("extras_auto", "extras_auto");
            mColumnMap.put("am.orden_comanda", "am.orden_comanda as orden_comanda");
            mColumnMap.put("familia_", "subfam.familia_");
            mColumnMap.put("desglose_", "desglose_");
            mColumnMap.put("propiedad_", "propiedad_");
            mColumnMap.put("valor", "valor");
            mColumnMap.put("descripcion_desglose", "descripcion_desglose");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // The inner joins keep only menu lines whose article exists and whose article's
            // subfamily exists.
            queryBuilder.setTables(" artmenu am join articulo art on am.articulo_=art.articulo_ join subfamilia subfam on subfam.subfamilia_=art.subfamilia_");
            
            if (!bCargarTodo) {
                // With bCargarTodo false, an empty grupo_ selects the ordgrupo 0 lines and any
                // other value matches the group description. With bCargarTodo true, every line of
                // the menu is returned. A null grupo_ throws on equals, which is logged, and the
                // list is returned empty.
                if (grupo_.equals("")){
                    sWhere = " menu_ = " + sqlText(menu_) + " and ordgrupo = 0 ";
                } else {
                    sWhere = " menu_ = " + sqlText(menu_) + " and descripcion = " + sqlText(grupo_) + " "; //comprobamos el campo descripcion que es el grupo
                }
            } else {
                sWhere = " menu_ = " + sqlText(menu_);
            }

            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            Cursor cursor = queryBuilder.query(this.database, null,null, null, null, null, " ordgrupo asc, orden_en_grupo asc ");
 
            // Lines come ordered by group order and then by position inside the group.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){               
                ArtMenu = new TArtMenu();
                ArtMenu.setMenu_(cursor.getString(cursor.getColumnIndex("menu_")));
                ArtMenu.setArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));
                ArtMenu.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
                ArtMenu.setDescripcion_grupo_menu(cursor.getString(cursor.getColumnIndex("descripcion")));
                // Every line starts with an empty comment and a not-sent flag; the stored data
                // holds neither value.
                ArtMenu.setComentario(comentario);
                ArtMenu.setIncprecio(cursor.getDouble(cursor.getColumnIndex("incprecio")));
                ArtMenu.setMin_platos_grupo(cursor.getInt(cursor.getColumnIndex("minplatos")));
                ArtMenu.setMax_platos_grupo(cursor.getInt(cursor.getColumnIndex("maxplatos")));
                ArtMenu.setOrdgrupo(cursor.getInt(cursor.getColumnIndex("ordgrupo")));
                ArtMenu.setOrden_comanda(cursor.getInt(cursor.getColumnIndex("orden_comanda")));
                ArtMenu.setOrden_enviado(false);
                ArtMenu.setExtras_auto(cursor.getString(cursor.getColumnIndex("extras_auto")).toUpperCase().equals("S"));
                
                ArtMenu.setFamilia_(cursor.getString(cursor.getColumnIndex("familia_")));
                
                ArtMenu.setiDesglose_(cursor.getInt(cursor.getColumnIndex("desglose_")));
                ArtMenu.setsPropiedad(cursor.getString(cursor.getColumnIndex("propiedad_")));
                ArtMenu.setsValor(cursor.getString(cursor.getColumnIndex("valor")));
                ArtMenu.setsDescripcionDesglose(cursor.getString(cursor.getColumnIndex("descripcion_desglose")));

                listaArticulos.add(ArtMenu) ;
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            // On failure the lines read so far are still returned.
            Log.e("OrderLan", "Error cargando lista de articulos de menús", e);
        }
        
        return listaArticulos;
    }
     
    public ArrayList<String> alergenosDeMenu(String menu_){
        ArrayList<String> listaAlergenos = new ArrayList<String>();
        String sWhere;

        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("menu_", "menu_");
            mColumnMap.put("articulo_", "art.articulo_");
            mColumnMap.put("alergenos", "art.alergenos");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" artmenu am join articulo art on am.articulo_=art.articulo_ ");
            // Only the menu id filters the rows, so every line of every group of the menu
            // contributes its article's allergens.
            sWhere = " menu_ = " + sqlText(menu_);

            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            Cursor cursor = queryBuilder.query(this.database, null,null, null, null, null, " ordgrupo asc, orden_en_grupo asc ");
 
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){               
                String sAlergenos = cursor.getString(cursor.getColumnIndex("alergenos"));
                // Each article's comma-joined codes are split and appended. A NULL allergen column
                // throws here, ending the loop in the catch before the duplicates are removed.
                String[] sAlergenosSplited = sAlergenos.split(",");
                listaAlergenos.addAll(Arrays.asList(sAlergenosSplited));
                cursor.moveToNext();
            }
            
            //eliminamos los duplicados
            HashSet<String> ListaSinDuplicados = new HashSet<String>(listaAlergenos);
            // A HashSet removes repeated codes. For example, [A1, A7, A1] becomes two entries, but
            // the result order is not the query order.
            listaAlergenos = new ArrayList<String>(ListaSinDuplicados);
            
            cursor.close();
            
        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando alérgenos de un menú", e);
        }

        return listaAlergenos;
    }

    public ArrayList<HashMap<String, String>> gruposFromMenu(String menu_){
        HashMap<String, String> item;
        ArrayList<HashMap<String, String>> listaGrupos = new ArrayList<HashMap<String, String>>();
        String sWhere;

        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("menu_", "menu_");
            mColumnMap.put("descripcion", "descripcion");
            mColumnMap.put("minplatos", "minplatos");
            mColumnMap.put("maxplatos", "maxplatos");
            mColumnMap.put("ordgrupo", "ordgrupo");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" artmenu ");
            // == is SQLite's equality operator, the same as =. The GROUP BY on descripcion below
            // yields one row per group.
            sWhere = " menu_ == " + sqlText(menu_) + " ";

            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            Cursor cursor = queryBuilder.query(this.database, null, null, null, "descripcion", null, " ordgrupo asc ");

            // Each group becomes a map of strings under the keys menu, descripcion_grupo_menu,
            // maxplatos, minplatos and ordgrupo. The numeric columns are returned as text.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){               
                item = new HashMap<String, String>();
                item.put("menu", cursor.getString(cursor.getColumnIndex("menu_")));        
                item.put("descripcion_grupo_menu", cursor.getString(cursor.getColumnIndex("descripcion")));
                item.put("maxplatos", cursor.getString(cursor.getColumnIndex("maxplatos")));
                item.put("minplatos", cursor.getString(cursor.getColumnIndex("minplatos")));
                item.put("ordgrupo", cursor.getString(cursor.getColumnIndex("ordgrupo")));
                listaGrupos.add(item);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando lista de grupos de menú", e);
        }
        
        return listaGrupos;
    }

    public HashMap<String, String> loadGrupoDeMenu(String menu_, String grupo_){
        HashMap<String, String> GrupoMenu = new HashMap<String, String>() ;
        String sWhere;

        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("menu_", "menu_");
            mColumnMap.put("descripcion", "descripcion");
            mColumnMap.put("minplatos", "minplatos");
            mColumnMap.put("maxplatos", "maxplatos");
            mColumnMap.put("ordgrupo", "ordgrupo");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" artmenu ");
            sWhere = " menu_ == " + sqlText(menu_) + " and descripcion == " + sqlText(grupo_) + " ";

            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            //ejecutar consulta
            Cursor cursor = queryBuilder.query(this.database, null, null, null, "descripcion", null, " ordgrupo asc ");

            // The map stays empty when the menu has no group with that description.
            if (cursor.moveToFirst()){       
                GrupoMenu = new HashMap<String, String>();
                GrupoMenu.put("menu", cursor.getString(cursor.getColumnIndex("menu_")));        
                GrupoMenu.put("descripcion_grupo_menu", cursor.getString(cursor.getColumnIndex("descripcion")));
                GrupoMenu.put("maxplatos", cursor.getString(cursor.getColumnIndex("maxplatos")));
                GrupoMenu.put("minplatos", cursor.getString(cursor.getColumnIndex("minplatos")));
                GrupoMenu.put("ordgrupo", cursor.getString(cursor.getColumnIndex("ordgrupo")));
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando grupo de menú", e);
        }  
        
        return GrupoMenu;
    }
    
    public ArrayList<String> loadComentarios(){
        ArrayList<String> listaComentarios = new ArrayList<String>();
        Cursor cursor;
        String comentario;
        // Upper bound on how many distinct comments are returned.
        int iNumCom = 25; //25 comentarios límite por defecto
        
        try{
            //si no hay preferencia establecida cargamos 25
            String keyNumCom = OrderLan.context.getResources().getString(R.string.key_num_comentarios_a_mostrar);
            // A missing preference yields "25". A value that is not a number makes Integer.valueOf
            // throw, which the empty catch ignores, so the limit stays 25.
            iNumCom = Integer.valueOf(OrderLan.bdPrefs.getString(keyNumCom, "25"));
        } catch (Exception e){
        }

        String tabla = "comentario";
        String columna = "comentario";
        
        try {
            String[] columnas = {columna};
            // A DISTINCT query with the column also used in GROUP BY returns each comment text
            // once. No ORDER BY is given.
            cursor = this.database.query(true, tabla, columnas, null, null, columna, null, null, null);
            
            int i;
            cursor.moveToFirst();
            // Reading stops at the limit or at the end of the cursor. For example, with the
            // preference "10" and 40 comments, 10 are returned; a limit of 0 or less returns none.
            for (i=0; !cursor.isAfterLast() && i<iNumCom; i++){
                comentario = cursor.getString(0);
                listaComentarios.add(comentario);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e){
        }

        return listaComentarios;
    }
    
    public ArrayList<String> loadComentariosDeFamilia(String familia){
        ArrayList<String> listaComentarios = new ArrayList<String>();
        Cursor cursor;
        String comentario;
        String where;
        int iNumCom = 25; //25 comentarios límite por defecto
        
        try{
            //si no hay preferencia establecida cargamos 25
            String keyNumCom = OrderLan.context.getResources().getString(R.string.key_num_comentarios_a_mostrar);
            iNumCom = Integer.valueOf(OrderLan.bdPrefs.getString(keyNumCom, "25"));
        } catch (Exception e){
        }

        String tabla = "comentario";
        String columna = "comentario";
        
        try {
            where = "familia_=" + sqlText(familia);
            String[] columnas = {columna};
            cursor = this.database.query(true, tabla, columnas, where, null, columna, null, null, null);
            
            int i;
            cursor.moveToFirst();
            for (i=0; !cursor.isAfterLast() && i<iNumCom; i++){
                comentario = cursor.getString(0);
                listaComentarios.add(comentario);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e){
        }

        return listaComentarios;
    }
    
    public int getArticulosFromMenuLan(String art_grupo, String art_ini, String art_fin, String idTerminal){        
        int ret = 0; 
        // The server call runs on a new single-thread executor, while this thread blocks in get()
        // below until the call returns or throws.
        FutureTask<TJSONArray> futureTaskArticulosFromMenuLan = new FutureTask<TJSONArray>(new GetArticulosFromMenuLan(art_grupo, art_ini, art_fin, idTerminal));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskArticulosFromMenuLan);
        
        try {
            // An exception thrown inside call() arrives wrapped in an ExecutionException. It is
            // caught by the outer handler, which returns -1.
            TJSONArray JSONArticulos = futureTaskArticulosFromMenuLan.get();

            // A null array makes size() throw, which returns -1. Articles are upserted one by one
            // and the table is not emptied first, so local articles absent from the reply remain.
            for (int i=0; i<JSONArticulos.size(); i++){
                try {
                    TJSONObject JSONArticulo = JSONArticulos.getJSONObject(i);
                    TArticulo articulo = new TArticulo();
                    articulo.articuloFromJSONObject(JSONArticulo);
                    saveArticulo(articulo);
                    // Counts every object that got through parsing and saveArticulo without
                    // throwing, even when saveArticulo returned false.
                    ret++;
                } catch (Exception e) {
                    Log.e("OrderLan", "Error almacenando articulo", e);
                }
            }
            
        } catch (Exception e) {  
            Log.e("OrderLan", "Error importando articulos", e);
            ret = -1;
        }

        // Shuts down the executor so its thread can end. This is reached on success and failure
        // alike.
        es.shutdown();
        return ret;
    }

    /**
     * Runs on the executor thread. It sends the filter to GetArticulosFiltroV2JSON and returns the
     * article array.
     */
    private static class GetArticulosFromMenuLan implements Callable<TJSONArray> {
        private String articulo_grupo;
        private String articulo_ini;
        private String articulo_fin;
        private String idPerfilTerminal;

        public GetArticulosFromMenuLan(String art_grupo, String art_ini, String art_fin, String idPerfilTerminalAux) {
            this.articulo_grupo = art_grupo;
            this.articulo_ini = art_ini;
            this.articulo_fin = art_fin;
            this.idPerfilTerminal = idPerfilTerminalAux;
        }
        
        @Override
        public TJSONArray call() throws Exception {
            String err = "";
            try {
                TJSONObject JSONDatos = new TJSONObject();
                // The group and the article range bounds are sent with a "^" prefix, as is the
                // almacen of OrderLan.Turno. The terminal profile id is sent unprefixed.
                JSONDatos.addPairs("FIELD_GRUPO","^" + articulo_grupo);
                JSONDatos.addPairs("FIELD_ART_INI","^" + articulo_ini);
                JSONDatos.addPairs("FIELD_ART_FIN","^" + articulo_fin);
                JSONDatos.addPairs("FIELD_ALMACEN","^" + OrderLan.Turno.getAlmacen_());
                JSONDatos.addPairs("FIELD_PERFIL_TERMINAL", idPerfilTerminal);
                DSProxy.TOrderLanServerMethods.GetArticulosFiltroV2JSONReturns ret = OrderLan.ServerMethods.GetArticulosFiltroV2JSON(OrderLan.getJSONLoginDevice(), JSONDatos, err);
                // A non-empty error string from the server is turned into an exception so that
                // get() in the caller fails.
                if (!ret.error.isEmpty()) throw new Exception(ret.error);
                
                TJSONArray JSONArticulos = ret.returnValue;
                if (JSONArticulos!=null) JSONArticulos.size();
                
                return JSONArticulos;

            } catch (Exception e) {
                // Rethrows with only the message, so the caller's log shows this frame rather than
                // the original stack trace.
                throw new Exception(e.getMessage());
            }
        }
    }
    
    //articulos combinables
    public int getArticulosCombinablesFromMenuLan(String art_ini, String art_fin){        
        int ret = 0; 
        FutureTask<TJSONArray> ftArticulosCombinablesFromMenuLan = new FutureTask<TJSONArray>(new GetArticulosCombinablesFromMenuLan(art_ini, art_fin));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftArticulosCombinablesFromMenuLan);
        
        try {
            TJSONArray JSONArticulosCombinables = ftArticulosCombinablesFromMenuLan.get();
            // Checking for null before the DELETE leaves the existing combinations in place when
            // the server sends nothing.
            if (JSONArticulosCombinables == null) throw new Exception("Sin datos de artículos combinables");
            
            // The table is emptied and then refilled row by row without a transaction. A row that
            // fails to insert is logged and skipped, so the table can end with fewer rows than
            // received.
            this.database.execSQL("DELETE FROM ARTCOMBINADO;");
            
            for (int i=0; i<JSONArticulosCombinables.size(); i++){
                try {
                    TJSONObject JSONArtCombinable = JSONArticulosCombinables.getJSONObject(i);
                    ContentValues nuevoArtComb = new ContentValues();

                    // Only keys present in the JSON object are put. Each value is trimmed so that
                    // comparisons with trimmed article ids, as in
                    // loadArticulosCombinablesBotonera, match.
                    if (JSONArtCombinable.get("combinado_")!=null)
                        nuevoArtComb.put("combinado_", String.valueOf(JSONArtCombinable.getString("combinado_")).trim());

                    if (JSONArtCombinable.get("articulo_")!=null)
                        nuevoArtComb.put("articulo_", String.valueOf(JSONArtCombinable.getString("articulo_")).trim());

                    if (JSONArtCombinable.get("nombre")!=null)
                        nuevoArtComb.put("nombre", String.valueOf(JSONArtCombinable.getString("nombre")).trim());

                    if (JSONArtCombinable.get("propiedad_")!=null)
                        nuevoArtComb.put("propiedad_", String.valueOf(JSONArtCombinable.getString("propiedad_")).trim());

                    if (JSONArtCombinable.get("valor_prop")!=null)
                        nuevoArtComb.put("valor_prop", String.valueOf(JSONArtCombinable.getString("valor_prop")).trim());

                    try{
                        this.database.insertOrThrow("artcombinado", null, nuevoArtComb);
                    } catch (SQLException e) {
                        this.database.replaceOrThrow("artcombinado", null, nuevoArtComb);
                    } 
                    // Counts the rows stored. Failed rows are logged in the catch below and not
                    // counted.
                    ret++;                    
                } catch (Exception e) {
                    Log.e("OrderLan", "Error almacenando articulo combinable", e);
                }
            }
            
        } catch (Exception e) {  
            Log.e("OrderLan", "Error importando articulos combinables", e);
            ret = -1;
        }

        es.shutdown();
        return ret;
    }

    private static class GetArticulosCombinablesFromMenuLan implements Callable<TJSONArray> {
        String articulo_ini;
        String articulo_fin;

        public GetArticulosCombinablesFromMenuLan(String art_ini, String art_fin) {
            this.articulo_ini = art_ini;
            this.articulo_fin = art_fin;
        }
        
        @Override
        public TJSONArray call() throws Exception {
            String err = "";
            try {
                // Both range bounds are sent with a "^" prefix, in the same way as the article
                // filter.
                DSProxy.TOrderLanServerMethods.GetArticulosCombinablesFiltroJSONReturns ret = OrderLan.ServerMethods.GetArticulosCombinablesFiltroJSON(OrderLan.getJSONLoginDevice(), "^"+articulo_ini, "^"+articulo_fin, err);
                if (!ret.error.isEmpty()) throw new Exception(ret.error);
                
                TJSONArray JSONArticulosCombinables = ret.returnValue;
                if (JSONArticulosCombinables!=null) JSONArticulosCombinables.size();
                
                return JSONArticulosCombinables;

            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        }
    }

    public int getMenusFromMenuLan(){        
        int ret = 0;
        FutureTask<TJSONArray> ftMenusFromMenuLan = new FutureTask<TJSONArray>(new GetMenusFromMenuLan());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftMenusFromMenuLan);
        
        try {
            TJSONArray JSONMenus = ftMenusFromMenuLan.get();
            // A null reply fails before the DELETE, so the old menus stay.
            if (JSONMenus == null) throw new Exception("Sin datos de menús");
            
            // All menus are replaced by the received set. The return value is the number stored,
            // or -1 when the fetch fails.
            this.database.execSQL("DELETE FROM MENU;");
            
            for (int i=0; i<JSONMenus.size(); i++){
                try {
                    TJSONObject JSONMenu = JSONMenus.getJSONObject(i);
                    ContentValues nuevoMenu = new ContentValues();
                    
                    if (JSONMenu.get("menu_")!=null)
                        nuevoMenu.put("menu_", JSONMenu.getString("menu_"));
                    
                    if (JSONMenu.get("nombre")!=null)
                        nuevoMenu.put("nombre", JSONMenu.getString("nombre"));
                    
                    if (JSONMenu.get("nplatos")!=null)
                        nuevoMenu.put("nplatos", JSONMenu.getInt("nplatos"));
                    
                    if (JSONMenu.get("fijo")!=null)
                        nuevoMenu.put("fijo", JSONMenu.getInt("fijo"));
                    
                    if (JSONMenu.get("art_sueltos")!=null)
                        nuevoMenu.put("art_sueltos", JSONMenu.getInt("art_sueltos"));
                    
                    try{
                        this.database.insertOrThrow("menu", null, nuevoMenu);
                    } catch (SQLException e) {
                        this.database.replaceOrThrow("menu", null, nuevoMenu);
                    } 
                    ret++;                    
                } catch (Exception e) {
                    Log.e("OrderLan", "Error almacenando menu", e);
                }
            }
            
        } catch (Exception e) {  
            Log.e("OrderLan", "Error almacenando menus", e);
            ret = -1;
        }

        es.shutdown();
        return ret;
    }
    
    private static class GetMenusFromMenuLan implements Callable<TJSONArray> {
        public GetMenusFromMenuLan() {
        }
        
        @Override
        public TJSONArray call() throws Exception {
            String err = "";
            try {
                DSProxy.TOrderLanServerMethods.GetMenusJSONReturns ret = OrderLan.ServerMethods.GetMenusJSON(OrderLan.getJSONLoginDevice(), err);
                if (!ret.error.isEmpty()) throw new Exception(ret.error);
                
                TJSONArray JSONMenus = ret.returnValue;
                if (JSONMenus!=null) JSONMenus.size();
                
                return JSONMenus;

            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        }
    }
    
    public int getArtMenusFromMenuLan(){        
        int ret = 0;
        FutureTask<TJSONArray> ftArtMenusFromMenuLan = new FutureTask<TJSONArray>(new GetArtMenusFromMenuLan());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftArtMenusFromMenuLan);
        
        try {
            TJSONArray JSONArtMenus = ftArtMenusFromMenuLan.get();
            if (JSONArtMenus == null) throw new Exception("Sin datos de artículos de menús");
            
            // All menu lines are dropped and rebuilt from the reply, so lines removed on the
            // server disappear locally.
            this.database.execSQL("DELETE FROM ARTMENU;");
            
            for (int i=0; i<JSONArtMenus.size(); i++){
                try {
                    TJSONObject JSONArticulo = JSONArtMenus.getJSONObject(i);
                    ContentValues nuevoMenu = new ContentValues();
                    
                    if (JSONArticulo.get("menu_")!=null)
                        nuevoMenu.put("menu_", JSONArticulo.getString("menu_").trim());

                    if (JSONArticulo.get("ordgrupo")!=null)
                        nuevoMenu.put("ordgrupo", JSONArticulo.getInt("ordgrupo"));

                    // A present but non-integer orden_comanda is stored as 0 instead of skipping
                    // the whole line.
                    if (JSONArticulo.get("orden_comanda")!=null) {
                        int orden_comanda = 0;
                        try {
                            orden_comanda = JSONArticulo.getInt("orden_comanda");
                        } catch (Exception e) {
                            //si no se puede leer como entero se deja 0
                        }
                        nuevoMenu.put("orden_comanda", orden_comanda);
                    }

                    if (JSONArticulo.get("articulo_")!=null)
                        nuevoMenu.put("articulo_", JSONArticulo.getString("articulo_"));

                    if (JSONArticulo.get("descripcion_grupo_menu")!=null)
                        nuevoMenu.put("descripcion", JSONArticulo.getString("descripcion_grupo_menu").trim());

                    if (JSONArticulo.get("minplatos")!=null)
                        nuevoMenu.put("minplatos", JSONArticulo.getInt("minplatos"));

                    if (JSONArticulo.get("maxplatos")!=null)
                        nuevoMenu.put("maxplatos", JSONArticulo.getInt("maxplatos"));

                    if (JSONArticulo.get("incprecio")!=null)
                        nuevoMenu.put("incprecio", JSONArticulo.getDouble("incprecio"));

                    if (JSONArticulo.get("orden_en_grupo")!=null)
                        nuevoMenu.put("orden_en_grupo", JSONArticulo.getInt("orden_en_grupo"));
                    
                    if (JSONArticulo.get("desglose_")!=null)
                        nuevoMenu.put("desglose_", JSONArticulo.getInt("desglose_"));
                    
                    if (JSONArticulo.get("propiedad_")!=null)
                        nuevoMenu.put("propiedad_", JSONArticulo.getString("propiedad_").trim());
                    
                    if (JSONArticulo.get("valor")!=null)
                        nuevoMenu.put("valor", JSONArticulo.getString("valor").trim());
                    
                    if (JSONArticulo.get("descripcion_desglose")!=null)
                        nuevoMenu.put("descripcion_desglose", JSONArticulo.getString("descripcion_desglose").trim());                    

                    try{
                        this.database.insertOrThrow("artmenu", null, nuevoMenu);
                    } catch (SQLException e) {
                        this.database.replaceOrThrow("artmenu", null, nuevoMenu);
                    } 
                    ret++;                    
                } catch (Exception e) {
                    Log.e("OrderLan", "Error almacenando artículos de menu", e);
                }
            }
            
        } catch (Exception e) {  
            Log.e("OrderLan", "Error importando artículos de menus", e);
            ret = -1;
        }

        es.shutdown();
        return ret;
    }

    private static class GetArtMenusFromMenuLan implements Callable<TJSONArray> {
        public GetArtMenusFromMenuLan() {
        }
        
        @Override
        public TJSONArray call() throws Exception {
            String err = "";
            try {
                DSProxy.TOrderLanServerMethods.GetArtMenusJSONReturns ret = OrderLan.ServerMethods.GetArtMenusJSON(OrderLan.getJSONLoginDevice(), err);
                if (!ret.error.isEmpty()) throw new Exception(ret.error);
                
                TJSONArray JSONArtMenus = ret.returnValue;
                if (JSONArtMenus!=null) JSONArtMenus.size();
                
                return JSONArtMenus;

            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        }
    }

    private static class GetComentariosFromMenuLan implements Callable<TJSONArray> {
        public GetComentariosFromMenuLan() {
        }
        
        @Override
        public TJSONArray call() throws Exception {
            String err = "";
            try {
                DSProxy.TOrderLanServerMethods.GetComentariosJSONReturns ret = OrderLan.ServerMethods.GetComentariosJSON(OrderLan.getJSONLoginDevice(), err);
                if (!ret.error.isEmpty()) throw new Exception(ret.error);
                
                // Returns the array as received, even when it is null. getComentariosFromMenuLan
                // checks for null before touching the table.
                return ret.returnValue;

            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        }
    }

    public int getComentariosFromMenuLan(){        
        int ret = 0;
        FutureTask<TJSONArray> ftComentariosFromMenuLan = new FutureTask<TJSONArray>(new GetComentariosFromMenuLan());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftComentariosFromMenuLan);
        
        try {
            TJSONArray JSONArtMenus = ftComentariosFromMenuLan.get();
            if (JSONArtMenus == null) throw new Exception("Sin datos de comentarios");
            
            // Comments are replaced as a whole. Each received row stores its trimmed text and its
            // family id, read from the JSON key familia, into column familia_.
            this.database.execSQL("DELETE FROM COMENTARIO;");
            
            for (int i=0; i<JSONArtMenus.size(); i++){
                try {
                    TJSONObject JSONArticulo = JSONArtMenus.getJSONObject(i);
                    ContentValues nuevoCom = new ContentValues();

                    if (JSONArticulo.get("comentario")!=null)
                    {
                        nuevoCom.put("comentario", String.valueOf(JSONArticulo.getString("comentario")).trim());
                        nuevoCom.put("familia_", String.valueOf(JSONArticulo.getString("familia")).trim());
                    }
                    
                    try{
                        this.database.insertOrThrow("comentario", null, nuevoCom);
                    } catch (SQLException e) {
                        this.database.replaceOrThrow("comentario", null, nuevoCom);
                    } 
                    ret++;                    
                } catch (Exception e) {
                    Log.e("OrderLan", "Error almacenando comentarios: " + e.getMessage(), e);
                }
            }
            
        } catch (Exception e) {  
            Log.e("OrderLan", "Error importando comentarios: " + e.getMessage(), e);
            ret = -1;
        }

        es.shutdown();
        return ret;
    }

    public boolean existeArticulo(String articulo_){
        boolean existe = false;
        String sWhere;
        Cursor cursor;
        
        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("articulo_", "articulo_");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" articulo ");
            // Existence is decided by the quoted article id; any query failure is reported as
            // false.
            sWhere = "articulo_ = " + sqlText(articulo_);

            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);
            
            cursor = queryBuilder.query(this.database, null, null, null, null, null, null);
            
            if (cursor.moveToFirst()) {
                existe = true;
            }
            cursor.close();
            
        } catch (Exception e){
            Log.e("OrderLan", "Error comprobando existencia de artículo", e);
            existe = false;
        }
        
        return existe;
    }
    
    public TMenu loadMenu(String menu_){
        TMenu mMenu = new TMenu();
        String sWhere;
        Cursor cursor;
        
        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("menu_", "menu_");
            mColumnMap.put("nombre", "nombre");
            mColumnMap.put("nplatos", "nplatos");
            mColumnMap.put("fijo", "fijo");
            mColumnMap.put("art_sueltos", "art_sueltos");
            
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" menu ");
            sWhere = "menu_ = " + sqlText(menu_);

            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);
            cursor = queryBuilder.query(this.database, null, null, null, null, null, null);
            
            if (cursor.moveToFirst()){
                mMenu.setMenu_(cursor.getString(cursor.getColumnIndex("menu_")));
                mMenu.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));   
                mMenu.setNplatos(cursor.getInt(cursor.getColumnIndex("nplatos")));
                // Stored integers become booleans: 1 is true and any other value is false.
                mMenu.setFijo(cursor.getInt(cursor.getColumnIndex("fijo"))==1);
                mMenu.setArt_sueltos(cursor.getInt(cursor.getColumnIndex("art_sueltos"))==1);
            } else {
                // Returns null when no menu matches and also on any error, so callers must check
                // for null before use.
                mMenu = null;
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("OrderLan", "Error cargando articulo menú", e);
            mMenu = null;
        }

        return mMenu;
    }
    
    public boolean crearArticuloVacio(String articulo_, String nombre){
        ContentValues nuevoArticulo;
        boolean result = true;
        
        try
        {
            nuevoArticulo = new ContentValues();
            // Creates a placeholder row holding only the id and the name. If the id already
            // exists, the replace rewrites the row and every other column takes its default value.
            nuevoArticulo.put("articulo_", articulo_);
            nuevoArticulo.put("nombre", nombre);

            try{
                this.database.insertOrThrow("articulo", null, nuevoArticulo);
            } catch (SQLException e) {
                this.database.replaceOrThrow("articulo", null, nuevoArticulo);
            } 
            
        } catch (Exception e) {
            Log.e("OrderLan", "Error creando artículo vacio", e);
            result = false;
        }
        
        return result;
    }

    //devuelve el nombre de la imagen almacenado en local
    public String getImagenFromMenuLan(String path){        
        // Stays null when the download, the folder or the write fails. Otherwise it becomes the
        // local file name, preferring the thumbnail's name.
        String nombreImagenLocal = null;
        
        FutureTask<TStream> futureTaskDataFromERP = new FutureTask<TStream>(new GetImagenFromMenuLan(path));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);
        
        try {
            // Blocks until the download finishes. The local name is the text after the last
            // backslash of path, for example C:\img\pizza.jpg gives pizza.jpg; a path without a
            // backslash is used whole.
            TStream StreamImagen = futureTaskDataFromERP.get();

            //Conseguir el nombre de la imagen en MenuLan leyendo lo que hay entre la última "\" y el final
            String nombreImagen = path.substring(path.lastIndexOf("\\")+1, path.length());

            File sdFolder = new File(OrderLan.pathImages.getPath());
            
            //si la carpeta de imágenes no existe la creamos
            if (!sdFolder.exists()){
                // mkdir creates only the last folder level; if it cannot, the exists check below
                // logs a warning and nothing is written.
                sdFolder.mkdir();
            }
            
            // comprobamos si existe la carpeta donde guardaremos las imágenes
            if(!sdFolder.exists()){
                Log.w("OrderLan", "No existe la carpeta en la que guardar las imagenes");
            } else {
                boolean escrito = false;
                
                //borrar imagen en caso de existir
                File imagen = new File(sdFolder, nombreImagen);
                File th_imagen = new File(sdFolder, "th_" + nombreImagen);
                // The old image and its thumbnail are removed before writing, so an old thumbnail
                // cannot remain beside a new image whose thumbnail fails.
                if (imagen.exists()){
                    imagen.delete();
                }

                //borrar miniaturas en caso de existir
                if (th_imagen.exists()){
                    th_imagen.delete();
                }

                //guardar imagen                  
                FileOutputStream fos = null;
                try {
                    // The whole downloaded stream is written to the image file in one call.
                    fos = new FileOutputStream(imagen.getPath());

                    // escribe la imagen de stream de bytes
                    fos.write(StreamImagen.asByteArray());
                    fos.close();
                    nombreImagenLocal = imagen.getName();
                    escrito = true;
                } catch (IOException e) {
                    Log.e("OrderLan", "Error escribiendo fichero en getImagenFromMenuLan ", e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                    // After a failed write, the partial file is removed and the method returns
                    // null.
                    if (!escrito) {
                        imagen.delete();
                    }
                }
                
                //crear miniatura
                try {
                    if (escrito) {
                        // decodeStream returns null for bytes it cannot decode. No thumbnail is
                        // made then, and the full image name is returned.
                        FileInputStream fis = new FileInputStream(imagen.getPath());
                        Bitmap imageBitmap;
                        try {
                            imageBitmap = BitmapFactory.decodeStream(fis);
                        } finally {
                            fis.close();
                        }
                        if (imageBitmap != null) {
                            int inWidth = imageBitmap.getWidth();
                            int inHeight = imageBitmap.getHeight();
                            int outWidth;
                            int outHeight;
                            // The longer side is scaled to 128 and the other keeps the aspect
                            // ratio with integer division. For example, 800x600 gives 128x96 and
                            // 300x500 gives 76x128.
                            if(inWidth > inHeight) {
                                outWidth = 128;
                                outHeight = (inHeight * 128) / inWidth;
                            } else {
                                outHeight = 128;
                                outWidth = (inWidth * 128) / inHeight;
                            }

                            // The thumbnail is encoded as PNG, under the name th_ followed by the
                            // original file name, whatever extension that name has.
                            Bitmap imageBitmap1 = Bitmap.createScaledBitmap(imageBitmap, outWidth, outHeight, false);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            imageBitmap1.compress(Bitmap.CompressFormat.PNG, 100, baos); 

                            FileOutputStream th_fos = new FileOutputStream(th_imagen.getPath());
                            th_fos.write(baos.toByteArray());
                            th_fos.close();  
                            // When a thumbnail was written, its name replaces the full image name
                            // as the return value.
                            nombreImagenLocal = th_imagen.getName();
                        }                    
                    }
                } catch (Exception e) {
                    // Thumbnail errors are only logged. The full image is already written, so its
                    // name is returned. A very thin image can scale one side to 0, which
                    // createScaledBitmap rejects, and it ends here too.
                    Log.e("OrderLan", "Error escribiendo fichero en getImagenFromMenuLan ", e);
                    e.getCause();
                }
            }
            
        } catch (Exception e) {  
            Log.e("OrderLan", "Error en getImagenFromMenuLan ", e);
        }

        es.shutdown();
        return nombreImagenLocal;
    }

    private static class GetImagenFromMenuLan implements Callable<TStream> {
        String path;

        public GetImagenFromMenuLan(String pathImagen) {
            this.path = pathImagen;
        }
        
        @Override
        public TStream call() throws Exception {
            try {
                // Asks the server for the image bytes at the given path.
                TStream StreamImageData = OrderLan.ServerMethods.getImagen(path);
                return StreamImageData;
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        }
    }
    
    //carga las propiedades de un artículo
    public ArrayList<TPropiedad> loadPropiedadesArticulo(String sArticulo_){
        ArrayList<TPropiedad> listaPropiedades = new ArrayList<TPropiedad>();
        Cursor cursor;

        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("p.propiedad_", "p.propiedad_");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Joins article, art_prop and propiedad, so only properties that exist in propiedad
            // are listed. They are ordered by property id.
            queryBuilder.setTables(" ARTICULO A  JOIN ART_PROP AP ON A.ARTICULO_=AP.ARTICULO_  JOIN PROPIEDAD P ON AP.PROPIEDAD_=P.PROPIEDAD_ ");
            queryBuilder.appendWhere(" A.ARTICULO_ = " + sqlText(sArticulo_) + " ");

            queryBuilder.setProjectionMap(mColumnMap);
            
            //ejecutar consulta
            cursor = queryBuilder.query(this.database, null,null, null, null, null, " p.propiedad_ ASC ");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                DSPropiedad dsPropiedad = new DSPropiedad();
                TPropiedad Propiedad = new TPropiedad();                
                // Each property id is loaded through DSPropiedad, which costs one more query per
                // property.
                Propiedad = dsPropiedad.loadPropiedad(cursor.getString(cursor.getColumnIndex("propiedad_")));
                listaPropiedades.add(Propiedad);
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            // On failure the properties loaded so far are returned.
            Log.e("OrderLan", "Error en DSArticulo::loadPropiedadesArticulo", e);
        }

        return listaPropiedades;
    }
    
    public boolean tienePropiedades(String sArticulo_){
        boolean tienePropiedades=false;
        Cursor cursor;

        try {
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("P.PROPIEDAD_", "P.PROPIEDAD_");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" ARTICULO A  JOIN ART_PROP AP ON A.ARTICULO_=AP.ARTICULO_  JOIN PROPIEDAD P ON AP.PROPIEDAD_=P.PROPIEDAD_ ");
            queryBuilder.appendWhere(" A.ARTICULO_ = " + sqlText(sArticulo_) + " ");

            queryBuilder.setProjectionMap(mColumnMap);
            
            //ejecutar consulta
            cursor = queryBuilder.query(this.database, null,null, null, null, null, " P.PROPIEDAD_ ASC ");

            // True as soon as one joined row exists, using the same join as
            // loadPropiedadesArticulo.
            if (cursor.moveToFirst()){
                tienePropiedades = true;
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("OrderLan", "Error en DSArticulo::tienePropiedades", e);
        }

        return tienePropiedades;
    }

    public int getArtPropFromMenuLan(){        
        int ret = 0;
        FutureTask<TJSONArray> ftArtPropFromMenuLan = new FutureTask<TJSONArray>(new GetArtPropFromMenuLan());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftArtPropFromMenuLan);
        
        try {
            TJSONArray JSONArrayArtProp = ftArtPropFromMenuLan.get();
            // A null reply fails before the DELETE, so the existing links between articles and
            // properties stay.
            if (JSONArrayArtProp == null) throw new Exception("Sin datos de propiedades de artículos");

            // All links between articles and properties are replaced by the received set. Each one
            // is trimmed and upserted, and the return value is the count stored, or -1 when the
            // fetch fails.
            this.database.execSQL("DELETE FROM ART_PROP;");

            for (int i=0; i<JSONArrayArtProp.size(); i++){
                try {
                    TJSONObject JSONArtProp = JSONArrayArtProp.getJSONObject(i);

                    ContentValues nuevoArtProp = new ContentValues();

                    if (JSONArtProp.get("articulo_")!=null)
                        nuevoArtProp.put("articulo_", String.valueOf(JSONArtProp.getString("articulo_")).trim());

                    if (JSONArtProp.get("propiedad_")!=null)
                        nuevoArtProp.put("propiedad_", String.valueOf(JSONArtProp.getString("propiedad_")).trim());

                    try{
                        this.database.insertOrThrow("art_prop", null, nuevoArtProp);
                    } catch (SQLException e) {
                        this.database.replaceOrThrow("art_prop", null, nuevoArtProp);
                    } 
                    ret++;
                } catch (Exception e) {
                    Log.e("OrderLan", "Error guardando en DSArticulo::getArtPropFromMenuLan", e);
                }
             }
            
        } catch (Exception e) {  
            Log.e("OrderLan", "Error en DSArticulo::getArtPropFromMenuLan", e);
            ret = -1;
        }

        es.shutdown();
        return ret;
    }
    
    private static class GetArtPropFromMenuLan implements Callable<TJSONArray> {
        public GetArtPropFromMenuLan() {
        }
        
        @Override
        public TJSONArray call() throws Exception {
            String err = "";
            try {
                // Fetches every link between an article and a property with no filter. A non-empty
                // error string is turned into an exception below.
                DSProxy.TOrderLanServerMethods.GetArtPropJSONReturns ret = OrderLan.ServerMethods.GetArtPropJSON(OrderLan.getJSONLoginDevice(), err);
                if (!ret.error.isEmpty()) throw new Exception(ret.error);
                
                TJSONArray JSONArtProps = ret.returnValue;
                if (JSONArtProps!=null) JSONArtProps.size();
                
                return JSONArtProps;

            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        }
    }
}
