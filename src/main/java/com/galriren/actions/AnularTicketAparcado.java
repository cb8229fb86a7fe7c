/*
 * Cancels the parked ticket on the server, then starts a fresh local ticket with the default
 * locator from preferences. The server call runs in AnularTicketMenuLan on a one-off executor with
 * the OrderLan.max_seg_espera timeout. onPostExecute then either records
 * REQUEST_CODE_ANULAR_TICKET in ULTIMA_ACCION and passes the error to Excepciones, or clears
 * ULTIMA_ACCION and resets the order screen.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AnularTicketAparcado extends AsyncTask<Void, Void, Void> {
	
	private Comanda ComandaActivity;
	private String ExceptionMsg="";
	
    public AnularTicketAparcado(Comanda comandaAux) {
        super();
        ComandaActivity = comandaAux;
        // Clears the pending action code as soon as the task is created, before anything runs.
        OrderLan.ULTIMA_ACCION = 0;
    }
    
	@Override
	protected void onPreExecute() {
		ComandaActivity.Loading(true);
		super.onPreExecute();
	}			

	@Override
	protected Void doInBackground(Void... params) {
		final String key = ComandaActivity.getResources().getString(R.string.key_localizador_defecto);
		// The default locator is read before the server call and defaults to an empty string after
		// trimming.
		String loc_defecto = OrderLan.bdPrefs.getString(key, "").trim();
		try {		        
			final FutureTask<Void> ftAnularTicket = new FutureTask<Void>(new AnularTicketMenuLan());
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ftAnularTicket);
			es.shutdown();
			ftAnularTicket.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);			
			// The local ticket is replaced only after the server call succeeds, so on timeout or
			// error the screen keeps the old ticket.
			ComandaActivity.Ticket = new TTicket(loc_defecto);
		} catch (TimeoutException ex) {
			ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido); 
		} catch (Exception ex) {
			ExceptionMsg = ex.getMessage();	 		
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		ComandaActivity.Loading(false);
		try {
			if(!ExceptionMsg.isEmpty()) { //Excepción
				OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_ANULAR_TICKET;
				Excepciones.gestionarExcepcion(new Exception(ExceptionMsg),ComandaActivity);
			} else { //Sin excepción				
				OrderLan.ULTIMA_ACCION = 0;
				// With default locators shown, the new ticket's locator is blanked; otherwise the
				// full ticket is redrawn.
				if(ComandaActivity.mostrarLocalizadoresDefecto) ComandaActivity.Ticket.setLocalizador_("");
				else ComandaActivity.mostrarTicketCompleto();
				ComandaActivity.resetInterface();
				ComandaActivity.resetData();
			}
		} catch(Exception ex) {
			Log.e("OrderLan","Error en AnularTicket:onPostExecute",ex);
		}		
		super.onPostExecute(param);
	}

	private static class AnularTicketMenuLan implements Callable<Void> { 
		public AnularTicketMenuLan() {
			super();
		}	
		public Void call() throws Exception {
			DSProxy.TOrderLanServerMethods.AnularTicketAparcadoReturns ret;
			String err = "";
			try {
				try {					
					// Sends the current ticket JSON, and after an expired session it retries once
					// through getServerMethods().
					ret = OrderLan.ServerMethods.AnularTicketAparcado(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), err);
				} catch (DBXException ex) {					
					try {
						if(ex.getMessage().toLowerCase().contains("session has expired")) {
							ret = OrderLan.getServerMethods().AnularTicketAparcado(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), err);
						} else throw new Exception(ex.getMessage());
					} catch (Exception ex2) {
						throw new Exception(ex2.getMessage());
					}					
				}			
				// A non-empty ret.error from the server becomes the exception message shown
				// through Excepciones.
				if(!ret.error.isEmpty()) throw new Exception(ret.error);
				return null;
			} catch (Exception ex2) {
				throw new Exception(ex2.getMessage());
			}
		}
	}
}
