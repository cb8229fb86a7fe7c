/*
 * Sends one audit entry (operation, object and description) to the server in the background, and
 * records any failure only in the device log, without telling the user. doInBackground runs
 * AnadirLogEnMenuLan on a one-off single-thread executor, waits at most OrderLan.max_seg_espera
 * seconds and keeps any error text in ExceptionMsg for onPostExecute.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AnadirLogMenuLan extends AsyncTask<Void, Void, Void> {

	private Comanda ComandaActivity;
	private String ExceptionMsg = "";
	private String sOperacion = "", sObjeto = "", sDescripcion = "";
	
    public AnadirLogMenuLan(Comanda comandaAux, String sOperacionAux, String sObjetoAux, String sDescripcionAux) {
        super();
        ComandaActivity = comandaAux;
        sOperacion = sOperacionAux;
        sObjeto = sObjetoAux;
        sDescripcion = sDescripcionAux;
    }
    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}			

	@Override
	protected Void doInBackground(Void... params) {
		// Cleared at the start so that only an error from this run gets logged.
		ExceptionMsg = "";
		try {		        
			final FutureTask<Void> ft = new FutureTask<Void>(new AnadirLogEnMenuLan(sOperacion, sObjeto, sDescripcion));
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ft);
			es.shutdown();
			// The log call returns nothing, so only its completion or an exception is awaited.
			ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
		} catch (TimeoutException ex) {
			ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido); 
		} catch (Exception ex) {
			ExceptionMsg = ex.getMessage();		
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		super.onPostExecute(param);	
		// This is the only way failures show, because there is no loading indicator and no dialog.
		if(ExceptionMsg.length()>0) Log.e("OrderLan", "Error en PUTLOG "+ExceptionMsg);
	}

	public static class AnadirLogEnMenuLan implements Callable<Void> {
		private String sOperacion, sObjeto, sDescripcion; 

		public AnadirLogEnMenuLan(String sOperacionAux, String sObjetoAux, String sDescripcionAux) {
			super();
			this.sOperacion = sOperacionAux;
			this.sObjeto = sObjetoAux;
			this.sDescripcion = sDescripcionAux;
		}	
		public Void call() throws Exception {	
			try {
				TJSONObject JSONLog = new TJSONObject();
				// The three values go to the server under fixed keys in a single JSON object.
				JSONLog.addPairs("FIELD_OPERACION", sOperacion);
				JSONLog.addPairs("FIELD_OBJETO", sObjeto);
				JSONLog.addPairs("FIELD_DESCRIPCION", sDescripcion);
				try {
					OrderLan.ServerMethods.PutLog(OrderLan.getJSONLoginDevice(), JSONLog);
				} catch (DBXException ex) {
					// Repeats the same call once when the session has expired; any other DBX error
					// is rethrown with its message, and the call's return value is never read.
					if(ex.getMessage().toLowerCase().contains("session has expired")) {						
						OrderLan.ServerMethods.PutLog(OrderLan.getJSONLoginDevice(), JSONLog);
					} else throw new Exception(ex.getMessage());
				}
				return null;
			} catch (Exception ex2) {
				throw new Exception(ex2.getMessage());
			}
		}
	}
}
