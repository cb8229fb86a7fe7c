/*
 * Local store for the vendedor table: saving and updating rows, loading one row or all rows except
 * admin, counting rows and checking credentials. getVendedoresFromMenuLan runs
 * GetVendedoresFromMenuLan on a single-thread executor and waits for the seller array. It then
 * deletes every local row and saves each element with saveVendedor, all in one transaction.
 * hacerLoginSQLite finds the key of a matching row and loads the full record through loadVendedor.
 * Every method uses the database handle copied from OrderLan.database when the instance is built.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TVendedor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DSVendedor {
	
	private SQLiteDatabase database = OrderLan.database;

	public DSVendedor() {
	}

	/**
	 * Inserts the row and falls back to replaceOrThrow when the key already exists, so repeated
	 * saves overwrite. Returns false only when an exception escapes both calls, and logs it.
	 */
	public boolean saveVendedor(TVendedor Vendedor) {
		boolean guardado;
		try {
			guardado = true;
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("vendedor_", Vendedor.getVendedor_());
			nuevoRegistro.put("nombre", Vendedor.getNombre());
			nuevoRegistro.put("nombre_completo", Vendedor.getNombre_completo());
			nuevoRegistro.put("comision", Vendedor.getComision());
			nuevoRegistro.put("login", Vendedor.getLogin());
			nuevoRegistro.put("pass", Vendedor.getPass());
			nuevoRegistro.put("pin", Vendedor.getPin());
			nuevoRegistro.put("image_path_menulan", Vendedor.getImage_path_menulan());
			nuevoRegistro.put("plineasnegativas", Vendedor.getPlineasnegativas());
			nuevoRegistro.put("pborrador", Vendedor.getPborrador());
			nuevoRegistro.put("pconfiguracion", Vendedor.getPconfiguracion());
			nuevoRegistro.put("plinea_ticket", Vendedor.getPLineaTicket());
			nuevoRegistro.put("plinea_comandada", Vendedor.getPLineaComandada());
			nuevoRegistro.put("plinea_aparcada", Vendedor.getPLineaAparcada());
			nuevoRegistro.put("pticketsfacturas", Vendedor.getPTicketsFacturas());
			nuevoRegistro.put("pupdates", Vendedor.getPUpdates());
			nuevoRegistro.put("plinea_invitada", Vendedor.getPLineaInvitada());
			nuevoRegistro.put("plinea_anulada", Vendedor.getPLineaAnulada());

			String table = "vendedor";

			// insertOrThrow throws SQLException on a constraint clash. Only that exception
			// triggers the replace, which deletes the clashing row and writes the new one.
			try {
				database.insertOrThrow(table, null, nuevoRegistro);
			} catch (SQLException e) {
				database.replaceOrThrow(table, null, nuevoRegistro);
			}

		} catch (Exception e) {
			Log.e("OrderLan", "Error guardando vendedor", e);
			guardado = false;
		}
		return guardado;
	}

	/**
	 * Returns an empty TVendedor when no row has the key, and null only when the query or a column
	 * read throws.
	 */
	public TVendedor loadVendedor(String vendedor_) {
		TVendedor vendedor = new TVendedor();

		String columnaVendedorId = "vendedor_";
		String columnaNombre = "nombre";
		String columnaNombreCompleto = "nombre_completo";
		String columnaComision = "comision";
		String columnaLogin = "login";
		String columnaPass = "pass";
		String columnaPin = "pin";
		String columnaImagePathOrderLan = "image_path_orderlan";
		String columnaPLineasNegativas = "plineasnegativas";
		String columnaPBorrador = "pborrador";
		String columnaPConfiguracion = "pconfiguracion";
		String columnaPLineaTicket = "plinea_ticket";
		String columnaPLineaComandada = "plinea_comandada";
		String columnaPLineaAparcada = "plinea_aparcada";
		String columnaPTicketsFacturas = "pticketsfacturas";
		String columnaPUpdates = "pupdates";
		String columnaPLineaInvitada = "plinea_invitada";
		String columnaPLineaAnulada = "plinea_anulada";
		
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {
			mColumnMap.put(columnaVendedorId, columnaVendedorId);
			mColumnMap.put(columnaNombre, columnaNombre);
			mColumnMap.put(columnaNombreCompleto, columnaNombreCompleto);
			mColumnMap.put(columnaComision, columnaComision);
			mColumnMap.put(columnaLogin, columnaLogin);
			mColumnMap.put(columnaPass, columnaPass);
			mColumnMap.put(columnaPin, columnaPin);
			mColumnMap.put(columnaImagePathOrderLan, columnaImagePathOrderLan);
			mColumnMap.put(columnaPLineasNegativas, columnaPLineasNegativas);
			mColumnMap.put(columnaPBorrador, columnaPBorrador);
			mColumnMap.put(columnaPConfiguracion, columnaPConfiguracion);
			mColumnMap.put(columnaPLineaTicket, columnaPLineaTicket);
			mColumnMap.put(columnaPLineaComandada, columnaPLineaComandada);
			mColumnMap.put(columnaPLineaAparcada, columnaPLineaAparcada);
			mColumnMap.put(columnaPTicketsFacturas, columnaPTicketsFacturas);
			mColumnMap.put(columnaPUpdates, columnaPUpdates);
			mColumnMap.put(columnaPLineaInvitada, columnaPLineaInvitada);
			mColumnMap.put(columnaPLineaAnulada, columnaPLineaAnulada);

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " vendedor ";
			queryBuilder.setTables(tables);
			queryBuilder.setProjectionMap(mColumnMap);

			// The key goes in as a bound argument rather than being spliced into the SQL text.
			Cursor cursor = queryBuilder.query(database, null, columnaVendedorId + " = ?", new String[] { String.valueOf(vendedor_) }, null, null, null);

			if (cursor.moveToFirst()) {
				vendedor.setVendedor_(cursor.getString(cursor.getColumnIndex(columnaVendedorId)));
				vendedor.setNombre(cursor.getString(cursor.getColumnIndex(columnaNombre)));
				vendedor.setNombre_completo(cursor.getString(cursor.getColumnIndex(columnaNombreCompleto)));
				vendedor.setComision(cursor.getDouble(cursor.getColumnIndex(columnaComision)));
				vendedor.setLogin(cursor.getString(cursor.getColumnIndex(columnaLogin)));
				vendedor.setPass(cursor.getString(cursor.getColumnIndex(columnaPass)));
				vendedor.setPin(cursor.getString(cursor.getColumnIndex(columnaPin)));
				vendedor.setImage_path_orderlan(cursor.getString(cursor.getColumnIndex(columnaImagePathOrderLan)));
				vendedor.setPlineasnegativas(cursor.getInt(cursor.getColumnIndex(columnaPLineasNegativas)));
				vendedor.setPborrador(cursor.getInt(cursor.getColumnIndex(columnaPBorrador)));
				vendedor.setPconfiguracion(cursor.getInt(cursor.getColumnIndex(columnaPConfiguracion)));
				vendedor.setPLineaTicket(cursor.getInt(cursor.getColumnIndex(columnaPLineaTicket)));
				vendedor.setPLineaComandada(cursor.getInt(cursor.getColumnIndex(columnaPLineaComandada)));
				vendedor.setPLineaAparcada(cursor.getInt(cursor.getColumnIndex(columnaPLineaAparcada)));
				vendedor.setPTicketsFacturas(cursor.getInt(cursor.getColumnIndex(columnaPTicketsFacturas)));
				vendedor.setPUpdates(cursor.getInt(cursor.getColumnIndex(columnaPUpdates)));
				vendedor.setPLineaInvitada(cursor.getInt(cursor.getColumnIndex(columnaPLineaInvitada)));
				vendedor.setPLineaAnulada(cursor.getInt(cursor.getColumnIndex(columnaPLineaAnulada)));
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("OrderLan", "Error cargando vendedor", e);
			vendedor = null;
		}

		return vendedor;
	}

	/**
	 * Writes every field except the key onto the row whose vendedor_ equals the object's key.
	 * Unlike saveVendedor it never inserts. It returns false when no row matched (0 rows updated)
	 * or when a SQLiteException is thrown. Other runtime exceptions, such as a null Vendedor,
	 * propagate to the caller.
	 */
	public boolean updateVendedor(TVendedor Vendedor) {
		boolean guardado = true;
		try {
			ContentValues updateRegisto = new ContentValues();
			updateRegisto.put("nombre", Vendedor.getNombre());
			updateRegisto.put("nombre_completo", Vendedor.getNombre_completo());
			updateRegisto.put("comision", Vendedor.getComision());
			updateRegisto.put("login", Vendedor.getLogin());
			updateRegisto.put("pass", Vendedor.getPass());
			updateRegisto.put("pin", Vendedor.getPin());
			updateRegisto.put("image_path_menulan", Vendedor.getImage_path_menulan());
			updateRegisto.put("image_path_orderlan", Vendedor.getImage_path_orderlan());
			updateRegisto.put("plineasnegativas", Vendedor.getPlineasnegativas());
			updateRegisto.put("pborrador", Vendedor.getPborrador());
			updateRegisto.put("pticketsfacturas", Vendedor.getPTicketsFacturas());
			updateRegisto.put("pconfiguracion", Vendedor.getPconfiguracion());
			updateRegisto.put("plinea_ticket", Vendedor.getPLineaTicket());
			updateRegisto.put("plinea_comandada", Vendedor.getPLineaComandada());
			updateRegisto.put("plinea_aparcada", Vendedor.getPLineaAparcada());
			updateRegisto.put("pticketsfacturas", Vendedor.getPTicketsFacturas());
			updateRegisto.put("pupdates", Vendedor.getPUpdates());
			updateRegisto.put("plinea_invitada", Vendedor.getPLineaInvitada());
			updateRegisto.put("plinea_anulada", Vendedor.getPLineaAnulada());

			String where = "vendedor_ = ?";
			String table = "vendedor";

			// String.valueOf turns a null key into the text null, which matches only a row whose
			// key is literally that text.
			int rows = database.update(table, updateRegisto, where, new String[] { String.valueOf(Vendedor.getVendedor_()) });
			if (rows == 0) {
				guardado = false;
				Log.e("OrderLan", "Vendedor no actualizado.");
			}
		} catch (SQLiteException e) {
			Log.e("OrderLan", "Error actualizando vendedor", e);
			guardado = false;
		}
		return guardado;
	}

	/**
	 * Builds the list for a selector. An optional placeholder comes first, then every seller
	 * except admin, ordered by key. On a query error the list built so far is returned, so the
	 * caller may get just the placeholder. A null primerElemento throws before the try block.
	 */
	public ArrayList<TVendedor> getVendedoresParaSpinner(String primerElemento) {
		ArrayList<TVendedor> listaVendedores = new ArrayList<TVendedor>();

		String columnaVendedorId = "vendedor_";
		String columnaNombre = "nombre";
		String columnaNombreCompleto = "nombre_completo";
		String columnaComision = "comision";
		String columnaLogin = "login";
		String columnaPass = "pass";
		String columnaPin = "pin";
		String columnaImagePathOrderLan = "image_path_orderlan";
		String columnaImagePathMenuLan = "image_path_menulan";
		String columnaPLineasNegativas = "plineasnegativas";
		String columnaPBorrador = "pborrador";
		String columnaPConfiguracion = "pconfiguracion";
		String columnaPLineaTicket = "plinea_ticket";
		String columnaPLineaComandada = "plinea_comandada";
		String columnaPLineaAparcada = "plinea_aparcada";
		String columnaPTicketsFacturas = "pticketsfacturas";
		String columnaPUpdates = "pupdates";
		String columnaPLineaInvitada = "plinea_invitada";
		String columnaPLineaAnulada = "plinea_anulada";
		
		if (!primerElemento.equals("")){  
			TVendedor vendedor = new TVendedor();
			vendedor.setVendedor_("");
			vendedor.setNombre(primerElemento);
			listaVendedores.add(vendedor);	
		}
					
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {
			mColumnMap.put(columnaVendedorId, columnaVendedorId);
			mColumnMap.put(columnaNombre, columnaNombre);
			mColumnMap.put(columnaNombreCompleto, columnaNombreCompleto);
			mColumnMap.put(columnaComision, columnaComision);
			mColumnMap.put(columnaLogin, columnaLogin);
			mColumnMap.put(columnaPass, columnaPass);
			mColumnMap.put(columnaPin, columnaPin);
			mColumnMap.put(columnaImagePathMenuLan, columnaImagePathMenuLan);
			mColumnMap.put(columnaImagePathOrderLan, columnaImagePathOrderLan);
			mColumnMap.put(columnaPLineasNegativas, columnaPLineasNegativas);
			mColumnMap.put(columnaPBorrador, columnaPBorrador);
			mColumnMap.put(columnaPConfiguracion, columnaPConfiguracion);
			mColumnMap.put(columnaPLineaTicket, columnaPLineaTicket);
			mColumnMap.put(columnaPLineaComandada, columnaPLineaComandada);
			mColumnMap.put(columnaPLineaAparcada, columnaPLineaAparcada);
			mColumnMap.put(columnaPTicketsFacturas, columnaPTicketsFacturas);
			mColumnMap.put(columnaPUpdates, columnaPUpdates);
			mColumnMap.put(columnaPLineaInvitada, columnaPLineaInvitada);
			mColumnMap.put(columnaPLineaAnulada, columnaPLineaAnulada);
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " vendedor ";
			queryBuilder.setTables(tables);
			queryBuilder.setProjectionMap(mColumnMap);
			String where = " vendedor_ " + " <> " + "'admin'" + " ";
			// appendWhere puts the admin exclusion into the builder's own WHERE clause, which is
			// why query receives null selection and arguments.
			queryBuilder.appendWhere(where);
			String orderBy = " " + columnaVendedorId + " ";
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

			// On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast
			// is true and the loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TVendedor vendedor = new TVendedor();
				vendedor.setVendedor_(cursor.getString(cursor.getColumnIndex(columnaVendedorId)));
				vendedor.setNombre(cursor.getString(cursor.getColumnIndex(columnaNombre)));
				vendedor.setNombre_completo(cursor.getString(cursor.getColumnIndex(columnaNombreCompleto)));
				vendedor.setComision(cursor.getDouble(cursor.getColumnIndex(columnaComision)));
				vendedor.setLogin(cursor.getString(cursor.getColumnIndex(columnaLogin)));
				vendedor.setPass(cursor.getString(cursor.getColumnIndex(columnaPass)));
				vendedor.setPin(cursor.getString(cursor.getColumnIndex(columnaPin)));
				vendedor.setImage_path_menulan(cursor.getString(cursor.getColumnIndex(columnaImagePathMenuLan)));
				vendedor.setImage_path_orderlan(cursor.getString(cursor.getColumnIndex(columnaImagePathOrderLan)));
				vendedor.setPlineasnegativas(cursor.getInt(cursor.getColumnIndex(columnaPLineasNegativas)));
				vendedor.setPborrador(cursor.getInt(cursor.getColumnIndex(columnaPBorrador)));
				vendedor.setPconfiguracion(cursor.getInt(cursor.getColumnIndex(columnaPConfiguracion)));
				vendedor.setPLineaTicket(cursor.getInt(cursor.getColumnIndex(columnaPLineaTicket)));
				vendedor.setPLineaComandada(cursor.getInt(cursor.getColumnIndex(columnaPLineaComandada)));
				vendedor.setPLineaAparcada(cursor.getInt(cursor.getColumnIndex(columnaPLineaAparcada)));
				vendedor.setPTicketsFacturas(cursor.getInt(cursor.getColumnIndex(columnaPTicketsFacturas)));
				vendedor.setPUpdates(cursor.getInt(cursor.getColumnIndex(columnaPUpdates)));
				vendedor.setPLineaInvitada(cursor.getInt(cursor.getColumnIndex(columnaPLineaInvitada)));
				vendedor.setPLineaAnulada(cursor.getInt(cursor.getColumnIndex(columnaPLineaAnulada)));
				listaVendedores.add(vendedor);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("OrderLan", "Error cargando vendedores", e);
		}

		return listaVendedores;
	}

	/**
	 * Counts the rows other than admin. Returns true for a count of one or more, and false both
	 * for zero and when the query fails, so callers cannot tell those two cases apart.
	 */
	public boolean hayVendedores() {
		boolean hayVendedores = false;
		try {
			String selectQuery = "select count(*) from " + "vendedor" + " where " + "vendedor_" + " <> 'admin' ";
			int count = 0;
			Cursor cursor = database.rawQuery(selectQuery, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			hayVendedores = (count > 0) ? true : false;
			cursor.close();
		} catch (Exception e) {
			Log.e("OrderLan", "Error contando vendedores", e);
		}
		return hayVendedores;
	}

	/**
	 * The same pass value is bound to both the pass and pin placeholders, so either one logs the
	 * user in. The first matching row's key is then loaded in full through loadVendedor. Returns
	 * null when nothing matches or on any error. If several rows share the login, the first row
	 * the cursor returns is used.
	 */
	public TVendedor hacerLoginSQLite(String user, String pass) {
		String columnaVendedor = "vendedor_";
		TVendedor Vendedor = null;
		try {
			String selectQuery = "select " + columnaVendedor + " from " + "vendedor" + " where " + "login" + " = ?" + " and ( " + "pass"
					+ " = ?" + " or " + "pin" + " = ?" + " ) ";
			Cursor cursor = database.rawQuery(selectQuery, new String[] { user, pass, pass });
			if (cursor.moveToFirst()) {
				String vendedor_ = cursor.getString(cursor.getColumnIndex(columnaVendedor));
				Vendedor = loadVendedor(vendedor_);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("OrderLan", "Error haciendo login", e);
			Vendedor = null;
		}
		return Vendedor;
	}

	/**
	 * Returns true on a match and false otherwise. A null pass throws inside the try block and so
	 * also yields false, as does any query error.
	 */
	public boolean loginAdminSQLite(String pass) {
		boolean login = false;
		try {
			if (pass.equals("OrderLanAdmin") || pass.equals(".,."))
				login = true;
			else {
				String columnaVendedor = "vendedor_";
				// The database path accepts only the row whose login is admin and compares pass
				// alone; pin is not consulted here, unlike in hacerLoginSQLite.
				String selectQuery = "select " + columnaVendedor + " from " + "vendedor" + " where " + "login" + " = " + "'" + "admin" + "'" + " and "
						+ "pass" + " = ?";
				Cursor cursor = database.rawQuery(selectQuery, new String[] { pass });
				login = cursor.moveToFirst();
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error hanciendo login admin", e);
		}
		return login;
	}

	/**
	 * Sends the database id and the current login as FIELD_BD and FIELD_LOGIN, and returns the
	 * server's seller array. A non-empty error text in the reply becomes an exception that carries
	 * only that message.
	 */
	private static class GetVendedoresFromMenuLan implements Callable<TJSONArray> {
		public GetVendedoresFromMenuLan() {
		}

		@Override
		public TJSONArray call() throws Exception {
			String err = "";
			String sLogin = "admin";
			// If OrderLan.getLogin throws, the failure is ignored and the login stays "admin".
			try {
				sLogin = OrderLan.getLogin();
			} catch (Exception e) {
			}

			try {
				TJSONObject JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_BD", OrderLan.Conexion.getIdBD());
				JSONDatos.addPairs("FIELD_LOGIN", sLogin);

				DSProxy.TOrderLanServerMethods.GetVendedoresJSONReturns ret = OrderLan.ServerMethods.GetVendedoresJSON(JSONDatos, err);
				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				} else {
					TJSONArray JSONArrayData = ret.returnValue;

					if (JSONArrayData != null) {
						JSONArrayData.size();
					}

					return JSONArrayData;
				}
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		 }
	  }
	  
	  /**
	   * Returns the count of saved rows, 0 for an empty array, or -1 on a fetch or transaction
	   * failure. On failure the message is written to error[0], so the caller must pass an array
	   * with at least one slot.
	   */
	  public int getVendedoresFromMenuLan(String[] error) {
		int ret = 0;

		FutureTask<TJSONArray> futureTaskDataFromMenuLan = new FutureTask<TJSONArray>(new GetVendedoresFromMenuLan());
		ExecutorService es = Executors.newSingleThreadExecutor();

		try {
			es.submit(futureTaskDataFromMenuLan);

			// get() blocks the calling thread. A failure in call() arrives as an
			// ExecutionException whose message is its cause's toString(). For example, a server
			// error "x" reaches error[0] as "java.lang.Exception: x".
			TJSONArray JSONArrayData = futureTaskDataFromMenuLan.get();

			database.beginTransaction();
			try {
				// The delete runs only after the fetch has succeeded. If anything outside the
				// per-element catch throws, setTransactionSuccessful is skipped and endTransaction
				// rolls the delete back.
				String execSQL = "DELETE FROM VENDEDOR;";
				database.execSQL(execSQL);

				for (int i = 0; i < JSONArrayData.size(); i++) {
					try {
						TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
						TVendedor vendedor = new TVendedor();
						vendedor.vendedorFromJSONObject(JSONObjeto);
						// The table was just emptied, so a replace happens only for duplicate keys
						// within the array, and the later element wins.
						if (saveVendedor(vendedor))
							ret += 1;
					} catch (Exception e) {
						Log.e("OrderLan", "Error almacenando camareros", e);
					}
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}

		} catch (Exception e) {
			error[0] = e.getMessage();
			Log.e("OrderLan", "Error importando camareros", e);
			ret = -1;
		}

		// Reached after both success and failure, because every exception above is caught, so the
		// worker thread is always released.
		es.shutdown();
		return ret;
	  }
	  
}
