package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TGrupo;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Local store for the grupo table. Visibility is stored as "S" or "N". The code
 * "##GRUPO_MAS_VENDIDOS##" names a virtual group built in memory and never read from the table.
 */
public class DSGrupo  {
	
	private SQLiteDatabase database;
	
	public DSGrupo() {
		database = OrderLan.database;		
	}

	public boolean saveGrupo(TGrupo grupo) {
		boolean guardado = false;
		
		try {
			guardado = true;
		    ContentValues nuevoGrupo = new ContentValues();
		    nuevoGrupo.put("grupo_",grupo.getGrupo());
		    nuevoGrupo.put("nombre",grupo.getNombre());
		    nuevoGrupo.put("posicion",grupo.getPosicion());
		    nuevoGrupo.put("colorboton",grupo.getColorboton());
		    nuevoGrupo.put("fontsize",grupo.getFontsize());
		    nuevoGrupo.put("image_path_menulan",grupo.getImage_path_menulan());		    
		    // Written as "S" or "N" to match the reads, which compare the upper-cased value with
		    // "S".
		    String sVisible = "N";
		    if (grupo.isVisible()) { sVisible = "S";}
		    nuevoGrupo.put("visible",sVisible);
		    String table = "grupo";
		    
		    // A replace rebuilds the whole row. image_path_orderlan is not in these values, so
		    // after a replace it falls back to its column default. updateGrupo keeps that column
		    // because it writes it explicitly.
		    try {
		    	//intenta añadir el registro
		    	database.insertOrThrow(table, null, nuevoGrupo);
		    } catch(SQLException sqle) {
		    	//se reemplaza el registro
		    	database.replaceOrThrow(table, null, nuevoGrupo);
		    }
		    
		} catch (Exception e) {
			Log.e ("OrderLan", "Error guardando grupo", e);
			guardado = false;
		}

		return guardado;
	}
	
	/**
	 * Se borra el grupo cuyo código se pasa como parámetro.
	 * Si se produce algún error, se devuelve false
	 * @param grupo
	 * @return
	 */
	public boolean deleteGrupo(String grupo) {
		
		boolean borrado = true;
		
		try {
		    // Returns true even when no row matched, since the count from delete is not read.
		    String where = "grupo_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(grupo));
		    database.delete("grupo", where,null);
		} catch (Exception e) {
			Log.e ("OrderLan", "Error borrando grupo", e);
			borrado = false;
		}

		return borrado;
	}
	
	/**
	 * Se lee el grupo cuyo código se pasa como parámetro.
	 * Si se produce algún error, se devuelve NULL
	 * @param grupo
	 * @return
	 */
	public TGrupo loadGrupo(String grupo) {
		// A null code throws NullPointerException from the equals check just below, which is
		// outside the try. The virtual group is returned without touching the database. If no row
		// matches, an empty TGrupo is returned; null is returned only on error.
		TGrupo Grupo = new TGrupo();
		
		//caso especial: grupo de los más vendidos
		if (grupo.equals("##GRUPO_MAS_VENDIDOS##")) {
			return getGrupoMasVendidos();
		}
		
		//mapeo de los campos que lee
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("grupo_", "grupo_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("posicion", "posicion");
			mColumnMap.put("colorboton", "colorboton");
			mColumnMap.put("fontsize", "fontsize");
			mColumnMap.put("image_path_menulan", "image_path_menulan");
			mColumnMap.put("image_path_orderlan", "image_path_orderlan");
			mColumnMap.put("visible", "visible");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " grupo ";
	        queryBuilder.setTables(tables);
	        queryBuilder.appendWhere("grupo_ = " + DatabaseUtils.sqlEscapeString(grupo));
	        queryBuilder.setProjectionMap(mColumnMap);
		    Cursor cursor = queryBuilder.query(
		            database, 
		            null, //projection
		            null, //selection
		            null, //selectionArgs
		            null, null, null);

		    if (cursor.moveToFirst()) {
		    	Grupo.setGrupo(cursor.getString (cursor.getColumnIndex("grupo_")));
		    	Grupo.setNombre(cursor.getString (cursor.getColumnIndex("nombre")));
		    	Grupo.setPosicion(cursor.getInt (cursor.getColumnIndex("posicion")));
		    	Grupo.setColorboton(cursor.getInt (cursor.getColumnIndex("colorboton")));
		    	Grupo.setFontsize(cursor.getInt (cursor.getColumnIndex("fontsize")));
		    	Grupo.setImage_path_menulan(cursor.getString(cursor.getColumnIndex("image_path_menulan")));
		    	Grupo.setImage_path_orderlan(cursor.getString(cursor.getColumnIndex("image_path_orderlan")));
		    	// A null visible value throws here, and the method then returns null.
		    	Grupo.setVisible(cursor.getString(cursor.getColumnIndex("visible")).toUpperCase().equals("S"));
		    }
		    cursor.close();
		    		    
		} catch (Exception e) {
			Log.e ("OrderLan", "Error cargando grupos", e);
			Grupo = null;
		}

		return Grupo;
	}
	
	//Obtención del código del primer grupo visible
	//en base al orden de posición
	//si hay error, se devuelve una cadena vacía
	public String getPrimerGrupo() {

		//mapeo de los campos que lee
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();

		// An empty string means either no visible group or an error.
		String grupo = "";

		try {
			mColumnMap.put("grupo_", "grupo_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " grupo ";
	        queryBuilder.setTables(tables);
	        // Only visible groups count. The ordering below makes the lowest posicion win.
	        queryBuilder.appendWhere(" visible = 'S'");
	        queryBuilder.setProjectionMap(mColumnMap);

	        //orden: campo posicion
	        String orderBy = " posicion ";

		    Cursor cursor = queryBuilder.query(
		            database, 
		            null, //projection
		            null, //selection
		            null, //selectionArgs
		            null, null, orderBy); //groupBy, having, sortOrder

		    if (cursor.moveToFirst()) {
		    	grupo = cursor.getString (cursor.getColumnIndex("grupo_"));
		    }

		    cursor.close();
		} catch (Exception e) {
			Log.e ("OrderLan", "Error cargando primer grupo", e);
			grupo = "";
		}

		return grupo;
	}
	
	//comprueba si existe un grupo visible
	//por si hay que validarlo
	public boolean existeGrupoVisible(String grupo) {
		
		boolean bExiste = false;
		
		//mapeo de los campos que deben leerse
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("grupo_", "grupo_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " grupo ";
	        queryBuilder.setTables(tables);
	        // Both conditions must hold, so a hidden group reports false.
	        queryBuilder.appendWhere("grupo_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(grupo)) + " and visible = 'S'");
	        queryBuilder.setProjectionMap(mColumnMap);
		    Cursor cursor = queryBuilder.query(
		            database, 
		            null, //projection
		            null, //selection
		            null, //selectionArgs
		            null, null, null);

		    if (cursor.moveToFirst()) {
		    	bExiste = true;
		    }
		    cursor.close();
		    		    
		} catch (Exception e) {
			Log.e ("OrderLan", "Error en DSGrupo::existeGrupo" , e);
			bExiste = false;
		}

		return bExiste;
	}
	
	//comprueba si existen articulos en un grupo
	//por si hay que validarlo
	public boolean tieneArticulos(String grupo) {
		
		boolean bTiene = false;
		
		//mapeo de los campos que deben leerse
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("grupo_", "grupo_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			// This searches the articulo table; one row carrying this grupo_ is enough.
			String tables = " articulo ";
	        queryBuilder.setTables(tables);
	        queryBuilder.appendWhere("grupo_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(grupo)));
	        queryBuilder.setProjectionMap(mColumnMap);
		    Cursor cursor = queryBuilder.query(
		            database, 
		            null, //projection
		            null, //selection
		            null, //selectionArgs
		            null, null, null);

		    if (cursor.moveToFirst()) {
		    	bTiene = true;
		    }
		    cursor.close();
		    		    
		} catch (Exception e) {
			Log.e ("OrderLan", "Error en DSGrupo::tieneArticulos" , e);
			bTiene = false;
		}

		return bTiene;
	}
	
	/**
	 * On error this logs and returns the codes read so far, possibly none, never null.
	 */
	public ArrayList<String> loadGrupos() {

		ArrayList<String> listaGrupos = new ArrayList<String>();
		
		//mapeo de los campos que leemos
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("grupo_", "grupo_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " grupo ";
	        queryBuilder.setTables(tables);
	        queryBuilder.setProjectionMap(mColumnMap);
	        
	        //orden: campo grupo
	        String orderBy = " grupo_ ";
	        
		    Cursor cursor = queryBuilder.query(
		            database, 
		            null, //projection
		            null, //selection
		            null, //selectionArgs
		            null, null, orderBy); //groupBy, having, sortOrder
		    
		    cursor.moveToFirst();
		    while (cursor.isAfterLast() == false) {
		    	listaGrupos.add(cursor.getString (cursor.getColumnIndex("grupo_")));
		    	cursor.moveToNext();
		    }
		    cursor.close();		    
		} catch (Exception e) {
			Log.e ("OrderLan", "Error cargando lista de grupos", e);
		}
		
		return listaGrupos;
	}
	
	
	//cargar lista de grupos para mostrar en la botonera
	//NOTA: no se le añade, por defecto, el grupo de los más vendidos
	//------------------------------------------------------------------------//
	public ArrayList<TGrupo> loadGruposBotonera() {

		ArrayList<TGrupo> listaGrupos = new ArrayList<TGrupo>();
		
		//mapeo de los campos que se leerán
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();
		
		// Only visible groups are read, ordered by posicion. On error the list keeps the groups
		// read before it.
		try {
			mColumnMap.put("grupo_", "grupo_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("posicion", "posicion");
			mColumnMap.put("colorboton", "colorboton");
			mColumnMap.put("fontsize", "fontsize");
			mColumnMap.put("image_path_orderlan", "image_path_orderlan");
			mColumnMap.put("visible", "visible");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " grupo ";
	        queryBuilder.setTables(tables);
	        queryBuilder.appendWhere(" visible='" + "S" + "' ");
	        queryBuilder.setProjectionMap(mColumnMap);
	        
	        //orden: campo posicion
	        String orderBy = " posicion ";
	        
		    Cursor cursor = queryBuilder.query(
		            database, 
		            null, //projection
		            null, //selection
		            null, //selectionArgs
		            null, null, orderBy); //groupBy, having, sortOrder

		    cursor.moveToFirst();
		    while (cursor.isAfterLast() == false) {
		    	TGrupo Grupo = new TGrupo();
		    	Grupo.setGrupo(cursor.getString (cursor.getColumnIndex("grupo_")));
		    	Grupo.setNombre(cursor.getString (cursor.getColumnIndex("nombre")));
		    	Grupo.setPosicion(cursor.getInt (cursor.getColumnIndex("posicion")));
		    	Grupo.setColorboton(cursor.getInt (cursor.getColumnIndex("colorboton")));
		    	Grupo.setFontsize(cursor.getInt (cursor.getColumnIndex("fontsize")));
		    	Grupo.setImage_path_orderlan(cursor.getString(cursor.getColumnIndex("image_path_orderlan")));
		    	Grupo.setVisible(cursor.getString (cursor.getColumnIndex("visible")).toUpperCase().equals("S"));
		    	
		    	listaGrupos.add(Grupo);
		    	cursor.moveToNext();
		    }
		    cursor.close();		    
		} catch (Exception e) {
			Log.e("OrderLan", "Error cargando lista de grupos: " + e.getMessage(), e);
		}
		
		return listaGrupos;
	}

	
	public boolean updateGrupo(TGrupo Grupo) {
		// Only SQLiteException is caught; other runtime exceptions reach the caller. When no row
		// has this code, nothing is inserted and false is returned.
		boolean update = true;
		try {
		    ContentValues updateRegistro = new ContentValues();
		    updateRegistro.put("grupo_",Grupo.getGrupo());
		    updateRegistro.put("nombre",Grupo.getNombre());
		    updateRegistro.put("posicion",Grupo.getPosicion());
		    updateRegistro.put("colorboton",Grupo.getColorboton());
		    updateRegistro.put("fontsize",Grupo.getFontsize());
		    updateRegistro.put("image_path_menulan",Grupo.getImage_path_menulan());
		    updateRegistro.put("image_path_orderlan",Grupo.getImage_path_orderlan());
		    
		    String sVisible = "N";
		    if (Grupo.isVisible()) {
		    	sVisible = "S";
		    }
		    updateRegistro.put("visible", sVisible);
		    // grupo_ is also among the values, so the key is rewritten with its own value and
		    // never changes.
		    String where = "grupo_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(Grupo.getGrupo()));
		    String table = "grupo";
		    int rows = database.update(table, updateRegistro, where,null);

		    if (rows == 0) {
		    	update = false;
		    	Log.e("OrderLan", "Grupo no actualizado." );
		    }		    		    
		} catch (SQLiteException e) {
			update = false;
			Log.e("OrderLan", "Error actualizando grupo", e);
		}
		return update;
	}
	
	
	/**
	 * 
	 * @return: 
	 * 			-> -1 si error, y no ha importado nada 
	 * 			-> 0.. número de grupos leídos
	 */
	public int getGruposFromMenuLan(String art_grup, boolean eliminar, String idTerminal) {

		//variable que indica cuántos registros se han leído
		//si se produce un error, se devuelve -1
		int ret = 0;

		//se crea una tarea ejecutada por un futur
		FutureTask<TJSONArray> ftGruposFromERP =
				new FutureTask<TJSONArray>(new GetGruposFromERP(art_grup, idTerminal));

		ExecutorService es = Executors.newSingleThreadExecutor();

		//se lanza la tarea de obtener los grupos de artículos
		es.submit(ftGruposFromERP);

		try {
			// get() blocks until the server answers. A failure there arrives before the
			// transaction starts, so no delete runs.
			TJSONArray JSONGrupos = ftGruposFromERP.get();

			database.beginTransaction();
			try {

			// With eliminar false the import merges. Rows the server does not send stay, and the
			// rows it does send are inserted or replaced.
			if (eliminar) {
				database.execSQL("DELETE FROM GRUPO;"); //borrado de TODOS LOS REGISTROS
			}

			for (int i = 0; i < JSONGrupos.size(); i++) {
				try {
					//se obtiene el grupo i-ésimo como JSONObject
					TJSONObject JSONGrupo = JSONGrupos.getJSONObject(i);
					
					// An element carrying grupofavorito is not a group. Its trimmed value is
					// stored as a preference and not counted in ret.
					if (JSONGrupo.get("grupofavorito") != null) {
						//no es realmente un grupo
						//es el código del grupo favorito
						String key = OrderLan.context.getResources().getString(R.string.key_grupo_favorito);
						OrderLan.setStringPref(OrderLan.bdPrefs, key, JSONGrupo.getString("grupofavorito").trim());
					}
					else {
						TGrupo Grupo = new TGrupo();

						//se importa el grupo
						Grupo.grupoFromJSONObject(JSONGrupo);

						//se guarda el registro
						if (saveGrupo(Grupo))
							ret++;
					}
				} catch (Exception e) {
					Log.e ("OrderLan", "Error almacenando grupos" , e);
				}
			}

			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (Exception e) {
			Log.e ("OrderLan", "Error importando grupos", e);
			ret = -1;
		}

		es.shutdown();

		return ret;
	}

	
	//tarea asíncrona que carga los datos de la tabla de grupos
	//los datos se leeen del servidor OrderLan
	private static class GetGruposFromERP implements Callable<TJSONArray> {
		private String articulo_grupos;
		private String idPerfilTerminal;

		//es el constructor de la clase
		//por un lado los grupos de artículos
		//por otro el idTerminal
		public GetGruposFromERP(String art_grup, String idPerfilTerminalAux) {
			this.articulo_grupos = art_grup;
			this.idPerfilTerminal = idPerfilTerminalAux;
		}

		@Override
		public TJSONArray call() throws Exception {
			
			String err = "";
			
			try {
				TJSONObject JSONDatos = new TJSONObject();
				
				// The group filter is sent with a "^" prefix, and the terminal profile is sent
				// alongside it. A null art_grup goes out as "^null".
				JSONDatos.addPairs("FIELD_GRUPO", "^" + articulo_grupos);
				JSONDatos.addPairs("FIELD_PERFIL_TERMINAL", idPerfilTerminal);
				DSProxy.TOrderLanServerMethods.GetGruposFiltroV2JSONReturns ret =
						OrderLan.ServerMethods.GetGruposFiltroV2JSON(
								OrderLan.getJSONLoginDevice(),
								JSONDatos, err);
				
				// Non-empty error text from the server becomes an exception, which get() in the
				// caller rethrows wrapped.
				if (!ret.error.isEmpty()) {
					//error al acceder al servidor
					throw new Exception(ret.error);
				}
				
				TJSONArray JSONGrupos = ret.returnValue;
				if (JSONGrupos != null)
					JSONGrupos.size();

				return JSONGrupos;
			} catch (Exception e) {
				throw new Exception (e.getMessage());
			}
		}
	}
	
	
	//generación del grupo (virtual) de los más vendidos
	public TGrupo getGrupoMasVendidos() {
		
		// This group exists only in memory: posicion 0, green button, always visible. Font size
		// and image paths are not set here.
		TGrupo Grupo = new TGrupo();
		Grupo.setGrupo("##GRUPO_MAS_VENDIDOS##");
		Grupo.setNombre(OrderLan.context.getResources().getString(R.string.mas_vendidos));
		Grupo.setPosicion(0);
		Grupo.setColorboton(OrderLan.context.getResources().getColor(R.color.verde));
		Grupo.setVisible(true);
		
		return Grupo;
	}
	
	
}
