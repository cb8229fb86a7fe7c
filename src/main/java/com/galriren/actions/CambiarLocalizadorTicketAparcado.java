/*
 * Asks the server to change the locator of a parked ticket, sending the current ticket, and
 * receives a ticket as JSON. doInBackground runs the call on a single-thread executor with the
 * usual OrderLan.max_seg_espera timeout and returns a TTicket, or null on failure with the reason
 * in ExceptionMsg. onPostExecute then either loads the returned ticket into Comanda or hands off
 * to Comanda.aparcar, depending on a stored preference. ULTIMA_ACCION is cleared in the
 * constructor and set to this operation's request code only on failure.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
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

public class CambiarLocalizadorTicketAparcado extends AsyncTask<Void, Void, TTicket> {

	//variables privadas
	private String ExceptionMsg= "";	
	private Comanda ComandaActivity;
	/**
	 * Static, so it keeps the last returned JSON across instances of this task.
	 */
	private static TJSONObject JSONTicketRecuperado;
	
	public CambiarLocalizadorTicketAparcado(Comanda comandaAux){
		this.ComandaActivity = comandaAux;
		//inicializamos a 0 la ultima acción
		OrderLan.ULTIMA_ACCION = 0;
	}
	
	@Override
	protected void onPreExecute() {
		// ComandaActivity is used without a null check, so the constructor must receive a live
		// activity.
		ComandaActivity.Loading(true);		
		super.onPreExecute();
	}
	
	@Override
	protected TTicket doInBackground(Void... params) {		
		// If the server returns null JSON, this empty ticket is what the order screen receives.
		TTicket TicketAparcado = new TTicket();
		try{						
			//creamos el callable para el TaskCallBack
			Callable<TJSONObject> CambiarLocalizadorTicketAparcadoMenuLan = new CambiarLocalizadorTicketAparcadoMenuLan();
			//creamos el FutureTask, ft, para ejecutar el callable
			FutureTask<TJSONObject> ftCambiarLocalizadorTicketAparcado = new FutureTask<TJSONObject>(CambiarLocalizadorTicketAparcadoMenuLan);
			//se ejecuta la tarea
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ftCambiarLocalizadorTicketAparcado);
			es.shutdown();
			//obtenemos un objeto TJSONObject en la instruccion get
			TJSONObject JSONTicket = ftCambiarLocalizadorTicketAparcado.get(OrderLan.max_seg_espera,TimeUnit.SECONDS);
			//si ejecuto el thread con éxito
			if (JSONTicket!=null){
				TicketAparcado.ticketFromJSONObject(JSONTicket);				
			}		
		} catch (TimeoutException e2){
			ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
			TicketAparcado = null;
		} catch (Exception ex2){
			// toString is the fallback when the exception has no message, so ExceptionMsg always
			// carries some text on failure.
			ExceptionMsg = ex2.getMessage() != null ? ex2.getMessage() : ex2.toString();
			TicketAparcado = null;
		} 				
		return TicketAparcado;
	}
	
	@Override
	protected void onPostExecute(TTicket TicketAparcado) {
		ComandaActivity.Loading(false);	
		try{
			// On failure both conditions hold, because every catch sets the message and nulls the
			// ticket.
			if (!ExceptionMsg.isEmpty() && TicketAparcado == null){			
				OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_CAMBIAR_LOCALIZADOR_APARCADO;	
				Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), ComandaActivity);
			} else {
				//comprobamos si es necesario aparcar el ticket al cambiar el localizador
				String key = OrderLan.context.getResources().getString(R.string.key_aparcar_al_cambiar_localizador);
				// The preference defaults to false, meaning the returned ticket is loaded rather
				// than parked.
				boolean bAparcar = OrderLan.bdPrefs.getBoolean(key, false);
				//el ticket no se aparca
				if (!bAparcar){
					OrderLan.ULTIMA_ACCION = 0;											
					ComandaActivity.Ticket = TicketAparcado;	
					ComandaActivity.resetInterface();
					ComandaActivity.resetData();
					ComandaActivity.mostrarTicketCompleto();
				}else{//el ticket se aparca
					// In this branch the returned ticket is not assigned to the order screen;
					// Comanda.aparcar takes over.
					ComandaActivity.aparcar();
				}
			}
		}catch (Exception e){
			Log.e("OrderLan","Error en CambiarLocalizadorTicketAparcado:onPostExecute", e);
		}
		super.onPostExecute(TicketAparcado);
	}
		
	/****************************************************************************
	*							NESTED CLASSES
	*****************************************************************************/
	
	//clase auxiliar que ejecuta el metodo del server CambiarLocalizadorTicketAparcado
	private static class CambiarLocalizadorTicketAparcadoMenuLan implements Callable<TJSONObject> {
		public CambiarLocalizadorTicketAparcadoMenuLan(){		    
		}
		@Override
		public TJSONObject call() throws Exception {
			try{
				String err;
				err = "";
				DSProxy.TOrderLanServerMethods.CambiarLocalizadorTicketAparcadoReturns ret;
				try{
					ret = OrderLan.ServerMethods.CambiarLocalizadorTicketAparcado(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), err);
				}catch (DBXException e1){
					try{
						// Same single retry on an expired session as the other server calls; other
						// DBXExceptions are rethrown with their message only.
						if (e1.getMessage().toLowerCase().contains("session has expired")){
							ret = OrderLan.getServerMethods().CambiarLocalizadorTicketAparcado(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), err);
						}else{ 
							throw new Exception(e1.getMessage());
						}
					}catch (Exception ex){
						throw new Exception(ex.getMessage());
					}
				}
				if (!ret.error.isEmpty()){
					throw new Exception(ret.error);
				}			
				JSONTicketRecuperado = ret.returnValue;
			} catch (Exception e){
				throw new Exception(e.getMessage());
			}	
			return JSONTicketRecuperado;
		}
	}
}
