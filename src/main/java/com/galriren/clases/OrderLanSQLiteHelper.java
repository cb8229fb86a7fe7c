/*
 * Defines the local SQLite schema as one CREATE TABLE string per table and builds it through the
 * Android SQLiteOpenHelper callbacks. On first open, onCreate runs the base CREATE statements in a
 * fixed order, seeds the provincia table, then replays the numbered steps of onUpgrade from 1 up
 * to OrderLan.VERSION_DB, so a new database ends with the same tables and columns as an upgraded
 * one. Later version bumps reach onUpgrade directly, which applies only the steps whose numbers
 * fall inside the given range. reset drops the tables by name and recreates none of them.
 */
package com.galriren.clases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Keeps the DDL strings as instance fields so onCreate and onUpgrade share them; the name, factory
 * and version given to the constructor go straight to SQLiteOpenHelper, which decides on open
 * whether onCreate or onUpgrade runs.
 */
public class OrderLanSQLiteHelper extends SQLiteOpenHelper {

  //Sentencia SQL para crear la tabla articulo
  String sqlTablaArticulos = "CREATE TABLE articulo ( "
        + "articulo_ TEXT PRIMARY KEY, "
        + "nombre TEXT, "
        + "grupo_ TEXT, "
        + "posicion INTEGER, "
        + "posiciongamv INTEGER, "
        + "colorboton INTEGER, "
        + "fontsize INTEGER, "
        + "subfamilia_ TEXT, "
        + "image_path_menulan TEXT, "
        + "image_path_orderlan TEXT, "
        + "orden_comanda INTEGER, "
        + "extras_auto TEXT, "
        + "visible INTEGER, "
        + "FOREIGN KEY (subfamilia_) REFERENCES subfamilia(subfamilia_) );";

  /**
   * Button groups; articulo.grupo_ stores this key as plain TEXT with no foreign key clause, so
   * the schema does not stop an article from naming a group that has no row here.
   */
  String sqlTablaGrupos =	"CREATE TABLE grupo ( "
        + "grupo_ TEXT PRIMARY KEY, "
        + "nombre TEXT, "
        + "posicion INTEGER, "
        + "colorboton INTEGER, "
        + "fontsize INTEGER, "
        + "image_path_menulan TEXT, "
        + "image_path_orderlan TEXT, "
        + "visible INTEGER );";
  
  //Sentencia SQL para crear la tabla articulosCombinado
  String sqlTablaArtCombinado = "CREATE TABLE artcombinado ( "
        + "combinado_ TEXT, "
        + "articulo_ TEXT, "
        + "nombre TEXT, "
        + "propiedad_ TEXT, "
        + "valor_prop TEXT, "
        + "PRIMARY KEY (combinado_, articulo_) );";
        
  /**
   * Placement values top, left, width, height and locangle are integers; salon holds a salon_
   * value from the salon table but has no foreign key, and step 53 of onUpgrade adds the color and
   * size columns.
   */
  String sqlTablaLocalizadores = "CREATE TABLE localizador ( "
        + "localizador_ TEXT PRIMARY KEY, "
        + "tipo TEXT, "
        + "descripcion TEXT, "
        + "salon INTEGER, "
        + "aparcados TEXT, "
        + "ncomensales INTEGER, "
        + "top INTEGER, "
        + "left INTEGER, "
        + "width INTEGER, "
        + "height INTEGER, "
        + "locangle INTEGER, "
        + "image_menulan INTEGER, "
        + "image_path_menulan TEXT, "
        + "image_path_orderlan TEXT, "
        + "codtarifa TEXT );";
  
	/**
	 * salon_ is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid, so
	 * an insert that omits it gets the next free id.
	 */
	String sqlTablaSalones = "CREATE TABLE salon ( "
        + "salon_ INTEGER PRIMARY KEY, "
        + "nombre TEXT, "
        + "height INTEGER, "
        + "width TEXT, "
        + "image_path_orderlan TEXT );";
	
    /**
     * Middle level of the chain familia to subfamilia to articulo; because the foreign key names
     * familia, onCreate creates familia first, and SQLite only checks these references when
     * foreign key enforcement is switched on, which this class does not do.
     */
    String sqlTablaSubfamilia = "CREATE TABLE subfamilia ( "
        + "subfamilia_ TEXT PRIMARY KEY, "
        + "familia_ TEXT, "
        + "nombre TEXT, "
        + "FOREIGN KEY (familia_) REFERENCES familia(familia_) );";
	
    String sqlTablaFamilia = "CREATE TABLE familia ( "
          + "familia_ TEXT PRIMARY KEY, "
          + "nombre TEXT );";
	
    String sqlTablaPropiedad = "CREATE TABLE propiedad ( "
        + "propiedad_ TEXT PRIMARY KEY, "
        + "nombre TEXT, "
        + "descripcion TEXT );";
	
    /**
     * Allowed values of one propiedad; orden is part of the key, so the same propiedad_ and valor
     * pair may be stored twice when orden differs, e.g. orden 1 and orden 2 give two separate
     * rows.
     */
    String sqlTablaValorPropiedad = "CREATE TABLE valor_prop ( "
        + "propiedad_ TEXT, "
        + "valor TEXT, "
        + "descripcion TEXT, "
        + "orden INTEGER, "
        + "combinable INTEGER, "
        + "PRIMARY KEY (propiedad_, valor, orden), "
        + "FOREIGN KEY (propiedad_) REFERENCES propiedad(propiedad_) );";
	
    /**
     * Links articles to properties; the key (articulo_, propiedad_) allows each property only once
     * per article.
     */
    String sqlTablaArtProp = "CREATE TABLE art_prop ( "
        + "articulo_ TEXT, "
        + "propiedad_ TEXT, "
        + "PRIMARY KEY (articulo_, propiedad_), "
        + "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_) );";
	
    /**
     * Step 52 of onUpgrade adds the fijo and art_sueltos columns to this table.
     */
    String sqlTablaMenu = "CREATE TABLE menu ( "
        + "menu_ TEXT PRIMARY KEY, "
        + "nombre TEXT, "
        + "nplatos INTEGER );";
		
    /**
     * Rows of a menu; the key spans menu_, ordgrupo, articulo_, propiedad_ and desglose_, so one
     * article can appear several times in the same ordgrupo as long as it differs by propiedad_ or
     * desglose_.
     */
    String sqlTablaArtMenu = "CREATE TABLE artmenu ( "
        + "menu_ TEXT, "
        + "ordgrupo INTEGER, "
        + "orden_comanda INTEGER, "
        + "articulo_ TEXT,"
        + "descripcion TEXT, "
        + "minplatos INTEGER, "
        + "maxplatos INTEGER, "
        + "incprecio REAL, "          
        + "desglose_ INTEGER, "
        + "orden_en_grupo INTEGER, "
        + "propiedad_ TEXT, "
        + "valor TEXT, "
        + "descripcion_desglose TEXT, "
        + "PRIMARY KEY (menu_, ordgrupo, articulo_, propiedad_, desglose_) );";
                
	/**
	 * The two-column key lets one comment text be reused for several families but only once per
	 * family.
	 */
	String sqlTablaComentario = "CREATE TABLE comentario ( "+
                                "comentario TEXT,"+
                                "familia_ TEXT, "+
                                "PRIMARY KEY (comentario, familia_) );";
        
  /**
   * Staff rows keyed by vendedor_; each p-prefixed integer column here defaults to 15, so an
   * INSERT that omits it stores 15, while steps 54 and 56 of onUpgrade add further columns that
   * default to 4.
   */
  String sqlTablaVendedor = "CREATE TABLE vendedor ( "+      
                                "vendedor_ TEXT, "+
                                "nombre TEXT, "+
                                "nombre_completo TEXT, "+
                                "comision REAL, "+                                
                                "login TEXT, "+
                                "pass TEXT, "+
                                "pin TEXT, "+                                
                                "plineasnegativas INTEGER DEFAULT 15, "+
                                "pborrador INTEGER DEFAULT 15, "+
                                "plinea_ticket INTEGER DEFAULT 15, "+
                                "plinea_comandada INTEGER DEFAULT 15, "+
                                "plinea_aparcada INTEGER DEFAULT 15, "+
                                "pconfiguracion INTEGER DEFAULT 15, "+ 
                                "pticketsfacturas INTEGER DEFAULT 15, "+
                                "image_path_menulan TEXT, "+
                                "image_path_orderlan TEXT, "+
                                "PRIMARY KEY (vendedor_) );";
                
	/**
	 * cliente_ is an INTEGER PRIMARY KEY, so it aliases the rowid; provincia_ has the same INTEGER
	 * type as provincia.provincia_ but no foreign key clause.
	 */
	String sqlTablaClientes = "CREATE TABLE cliente ( "+
                              "cliente_ INTEGER PRIMARY KEY, "+
                              "nombre TEXT, "+
                              "nomcomercial TEXT, "+
                              "nif TEXT, "+
                              "direccion TEXT, "+
                              "poblacion TEXT, "+
                              "provincia_ INTEGER, "+
                              "cpostal TEXT, "+
                              "tlffijo TEXT, "+
                              "tlfmovil TEXT, "+
                              "email TEXT, "+
                              "dto REAL );";
	
  /**
   * serie_ is an INTEGER PRIMARY KEY aliasing the rowid; every other column is TEXT, provincia_
   * included.
   */
  String sqlTablaSeries = "CREATE TABLE serie ( "+
                          "serie_ INTEGER PRIMARY KEY, "+    
                          "nombre TEXT, "+
                          "nif TEXT, "+
                          "nombre_fiscal TEXT, "+
                          "nombre_comercial TEXT, "+
                          "direccion TEXT, "+                          
                          "poblacion TEXT, "+                          
                          "cpostal TEXT, "+
                          "telefono1 TEXT, "+    
                          "telefono2 TEXT, "+  
                          "fax TEXT, "+
                          "email TEXT, "+
                          "www TEXT, "+
                          "reg_mercantil TEXT, "+                          
                          "provincia_ TEXT );";

  /**
   * Filled by insertDatosIniciales with ids 1 to 50, and only when the database is first created.
   */
  String sqlTablaProvincias = "CREATE TABLE provincia ( "+
                              "provincia_ INTEGER PRIMARY KEY, "+
                              "nombre TEXT );";

  String sqlTablaGrupoExtra = "CREATE TABLE grupoextra ( "+
                              "grupoextra_ TEXT PRIMARY KEY, "+
                              "descripcion TEXT);";

  /**
   * Extras offered for an article inside an extra group; comentario is part of the key, so the
   * same grupoextra_ and articulo_ pair can hold several rows that differ by comentario.
   */
  String sqlTablaArtExtra = "CREATE TABLE artextra ( "+
                            "grupoextra_ TEXT, "+
                            "ordextra INTEGER, "+
                            "factorextra REAL, "+
                            "incextra REAL,"+
                            "articulo_ TEXT, "+
                            "descextra TEXT, "+
                            "comentario TEXT, "+
                            "PRIMARY KEY (grupoextra_, articulo_, comentario) );";

  /**
   * Assigns an extra group to an article once per pair, storing the display order and the
   * minextras and maxextras bounds with each assignment.
   */
  String sqlTablaArtGrupoExtra = "CREATE TABLE artgrupoextra ( "+
                                 "grupoextra_ TEXT, "+
                                 "articulo_ TEXT, "+
                                 "ordgrupoextra INTEGER, "+                                 
                                 "minextras INTEGER, "+
                                 "maxextras INTEGER, "+
                                 "PRIMARY KEY (grupoextra_, articulo_) );";
  
  /**
   * onCreate never runs this string directly; only step 51 of onUpgrade executes it, and a new
   * database gets it because onCreate replays the steps starting at 1.
   */
  String sqlTablaDesglose = "CREATE TABLE desglose ( "+
                            "articulo_ TEXT, "+
                            "desglose_ INTEGER, "+
                            "propiedad_ TEXT, "+
                            "valor_ TEXT, "+
                            "visible INTEGER, "+
                            "PRIMARY KEY (desglose_, articulo_) );"; 
  
  //Constructor para la clase llamndo el método constructor de la clase super y le pasamos el mismo parámetro
  public OrderLanSQLiteHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
  	super(contexto, nombre, factory, version);
  }
  
  //Este método onCreate se invoca cuando la base de datos no existe y hay ue crearlo
  @Override
  public void onCreate(SQLiteDatabase db) {
    //Ejecutamosla sentencia SQL de creación de tablas y campos                
    db.execSQL(sqlTablaLocalizadores);
    db.execSQL(sqlTablaSalones);
    db.execSQL(sqlTablaFamilia);
    db.execSQL(sqlTablaSubfamilia);
    db.execSQL(sqlTablaPropiedad);
    db.execSQL(sqlTablaValorPropiedad);
    db.execSQL(sqlTablaArtProp);
    // articulo is created after art_prop, which references it; SQLite accepts a foreign key to a
    // table that does not exist yet, so this order still succeeds.
    db.execSQL(sqlTablaArticulos);
    db.execSQL(sqlTablaGrupos);
    db.execSQL(sqlTablaArtCombinado);    
    db.execSQL(sqlTablaMenu);
    db.execSQL(sqlTablaArtMenu);
    db.execSQL(sqlTablaComentario);
    db.execSQL(sqlTablaVendedor);
    db.execSQL(sqlTablaClientes);
    db.execSQL(sqlTablaSeries);
    db.execSQL(sqlTablaProvincias);
    db.execSQL(sqlTablaGrupoExtra);
    db.execSQL(sqlTablaArtExtra);
    db.execSQL(sqlTablaArtGrupoExtra);

    // The provincia rows go in after all CREATE statements, and the following onUpgrade call with
    // oldVersion 1 then runs every numbered step up to OrderLan.VERSION_DB, which is how desglose
    // and the added columns reach a freshly created database.
    insertDatosIniciales(db);
    //Llamamos al onUpgrade para la actualización de la misma
    onUpgrade(db, 1, OrderLan.VERSION_DB);
  }
  
  /**
   * Drops tables by name, including subf_prop, which onCreate never creates; IF EXISTS turns a
   * missing table into a no-op. All drops share one try, so the first statement that throws skips
   * the rest and is only logged, and nothing here recreates the tables.
   */
  public void reset(SQLiteDatabase db) {
    try {
        db.execSQL("DROP TABLE IF EXISTS articulo");
        db.execSQL("DROP TABLE IF EXISTS subf_prop");
        db.execSQL("DROP TABLE IF EXISTS art_prop");
        db.execSQL("DROP TABLE IF EXISTS valor_prop");
        db.execSQL("DROP TABLE IF EXISTS subfamilia");
        db.execSQL("DROP TABLE IF EXISTS propiedad");
        db.execSQL("DROP TABLE IF EXISTS familia");
        db.execSQL("DROP TABLE IF EXISTS grupo");      
        db.execSQL("DROP TABLE IF EXISTS artcombinado");
        db.execSQL("DROP TABLE IF EXISTS menu");      
        db.execSQL("DROP TABLE IF EXISTS artmenu");
        db.execSQL("DROP TABLE IF EXISTS comentario");
        db.execSQL("DROP TABLE IF EXISTS localizador");
        db.execSQL("DROP TABLE IF EXISTS salon");
        db.execSQL("DROP TABLE IF EXISTS vendedor");
        db.execSQL("DROP TABLE IF EXISTS cliente");
        db.execSQL("DROP TABLE IF EXISTS serie");        
        db.execSQL("DROP TABLE IF EXISTS provincia");
        db.execSQL("DROP TABLE IF EXISTS grupoextra");
        db.execSQL("DROP TABLE IF EXISTS artextra");
        db.execSQL("DROP TABLE IF EXISTS artgrupoextra");     
        db.execSQL("DROP TABLE IF EXISTS desglose");     
    } catch (Exception ex) {
        Log.e("OrderLan", "Error en BD::reset", ex);
    }
  }
  
  //Se invoca cuando detecta diferencia entre la veriosn de la BD existente y la nueva que se está pudiendo
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    // Both ends of the range are included and the switch has no default, so numbers without a
    // case, below 51 or above 57, do nothing; e.g. onUpgrade(db, 54, 57) runs cases 54, 55, 56 and
    // 57 in that order. Each case has its own try, so a failing statement skips the rest of that
    // case, is logged, and the loop still moves to the next number.
    for (int i = oldVersion; i <= newVersion; i++) {
        switch (i) {
            case 51: try { db.execSQL(sqlTablaDesglose); } catch (Exception ex) { Log.e("OrderLan", "Error en BD::onUpgrade 53", ex); } break;
            case 52: try { db.execSQL("ALTER TABLE menu ADD fijo INTEGER");
                           db.execSQL("ALTER TABLE menu ADD art_sueltos INTEGER"); } catch (Exception ex) { Log.e("OrderLan", "Error en BD::onUpgrade 53", ex); } break;
            case 53: try { db.execSQL("ALTER TABLE localizador ADD color INTEGER");
                           db.execSQL("ALTER TABLE localizador ADD size INTEGER"); } catch (Exception ex) { Log.e("OrderLan", "Error en BD::onUpgrade 53", ex); } break;
            // Adding a column with DEFAULT 4 makes existing vendedor rows read 4 for it, unlike
            // the permission columns in the CREATE TABLE, which default to 15.
            case 54: try { db.execSQL("ALTER TABLE vendedor ADD pupdates INTEGER DEFAULT 4"); } catch (Exception ex) { Log.e("OrderLan", "Error en BD::onUpgrade 54", ex); } break;
            // Ten columns are added inside one try; if one ALTER throws, for instance because the
            // column already exists, the columns after it in this case are not added.
            case 55: try { db.execSQL("ALTER TABLE articulo ADD iva REAL"); //IVA
                           db.execSQL("ALTER TABLE articulo ADD rec REAL"); //RE
                           db.execSQL("ALTER TABLE articulo ADD alergenos TEXT");
                           db.execSQL("ALTER TABLE articulo ADD observaciones TEXT");
                           db.execSQL("ALTER TABLE articulo ADD tarifa1 REAL");
                           db.execSQL("ALTER TABLE articulo ADD tarifa1s REAL");
                           db.execSQL("ALTER TABLE articulo ADD tarifa2 REAL");
                           db.execSQL("ALTER TABLE articulo ADD tarifa2s REAL");
                           db.execSQL("ALTER TABLE articulo ADD tarifa3 REAL");
                           db.execSQL("ALTER TABLE articulo ADD tarifa3s REAL"); } catch (Exception ex) { Log.e("OrderLan", "Error en BD::onUpgrade 55", ex); } break;
            case 56: try { db.execSQL("ALTER TABLE vendedor ADD plinea_invitada INTEGER DEFAULT 4");
                           db.execSQL("ALTER TABLE vendedor ADD plinea_anulada INTEGER DEFAULT 4"); } catch (Exception ex) { Log.e("OrderLan", "Error en BD::onUpgrade 56", ex); } break;
            case 57: try { db.execSQL("ALTER TABLE articulo ADD disponibilidad INTEGER"); } catch (Exception ex) { Log.e("OrderLan", "Error en BD::onUpgrade 57", ex); } break;
        }                
     }     
  }
    
  /**
   * Called only from onCreate; SQLite table and column names are case-insensitive, so PROVINCIA
   * and PROVINCIA_ address provincia and its key. There is no try here, so the first insert that
   * throws, such as a duplicate id, leaves every later province out.
   */
  public void insertDatosIniciales(SQLiteDatabase database) {
    database.execSQL("INSERT INTO PROVINCIA (provincia_, nombre) VALUES (1, 'Álava');");
    database.execSQL("INSERT INTO PROVINCIA (provincia_, nombre) VALUES (2, 'Albacete');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (3, 'Alicante');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (4, 'Almeráa');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (5, 'Ávila');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (6, 'Badajoz');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (7, 'Baleares');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (8, 'Barcelona');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (9, 'Burgos');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (10, 'Cáceres');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (11, 'Cádiz');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (12, 'Castellón');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (13, 'Ciudad Real');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (14, 'Córdoba');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (15, 'A Coruña');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (16, 'Cuenca');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (17, 'Girona');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (18, 'Granada');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (19, 'Guadalajara');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (20, 'Guipúzcoa');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (21, 'Huelva');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (22, 'Huesca');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (23, 'Jaén');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (24, 'León');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (25, 'Lleida');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (26, 'La Rioja');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (27, 'Lugo');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (28, 'Madrid');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (29, 'Málaga');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (30, 'Murcia');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (31, 'Navarra');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (32, 'Ourense');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (33, 'Asturias');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (34, 'Palencia');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (35, 'Las Palmas');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (36, 'Pontevedra');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (37, 'Salamanca');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (38, 'Tenerife');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (39, 'Cantabria');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (40, 'Segovia');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (41, 'Sevilla');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (42, 'Soria');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (43, 'Tarragona');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (44, 'Teruel');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (45, 'Toledo');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (46, 'Valencia');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (47, 'Valladolid');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (48, 'Vizcaya');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (49, 'Zamora');");
    database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (50, 'Zaragoza');");
  }
}
