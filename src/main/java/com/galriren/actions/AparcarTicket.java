/*
 * Parks the ticket currently being edited on the server without blocking the UI thread, then
 * updates whichever screen started it. doInBackground runs the server call on a single-thread
 * executor and waits at most OrderLan.max_seg_espera seconds for it. Any failure is kept as text
 * in ExceptionMsg, and onPostExecute reads that text to choose between reporting an error and
 * refreshing the screen. Only one of the two activity fields is set, depending on the constructor
 * used, and that choice also picks the branch in onPostExecute.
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
import com.galriren.orderlan.DividirTicket;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

//clase async task para aparcar tickets
public class AparcarTicket extends AsyncTask<Void, Void, Void> {

	//private variables
	private String ExceptionMsg= "";
		
	private Comanda ComandaActivity;
	/**
	 * When not null, the split-ticket screen loads this ticket after parking and returns to the
	 * order screen; when null, it shows the split ticket again.
	 */
	private final TJSONObject JSONTicketRecuperar;
	
	private DividirTicket DividirTicketActivity;
	
	/**
	 * Only this constructor clears ULTIMA_ACCION; onPostExecute sets it to REQUEST_CODE_APARCAR
	 * again only if the park fails.
	 */
	public AparcarTicket(Comanda comandaAux){
		this.ComandaActivity = comandaAux;
		//inicializamos a 0 la ultima acción
		OrderLan.ULTIMA_ACCION = 0;
		this.JSONTicketRecuperar = null;
	}
	
	public AparcarTicket(DividirTicket dividirTicketAux){
		this.DividirTicketActivity = dividirTicketAux;
		this.JSONTicketRecuperar = null;
	}
	
	public AparcarTicket(DividirTicket dividirTicketAux, TJSONObject JSONTicketRecuperarAux){
		this.DividirTicketActivity = dividirTicketAux;
		this.JSONTicketRecuperar = JSONTicketRecuperarAux;
	}
	
	@Override
	protected void onPreExecute() {
		// Only the order screen gets a loading indicator; the split-ticket screen shows nothing
		// while the call runs.
		if (ComandaActivity!= null){
			ComandaActivity.Loading(true);
		}
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {		
		// The default locator comes from preferences, is trimmed, and is an empty string when no
		// value is stored; it seeds the fresh ticket after a successful park.
		String key = OrderLan.context.getResources().getString(
				R.string.key_localizador_defecto);
		String loc_defecto = OrderLan.bdPrefs.getString(key, "");
		loc_defecto = loc_defecto.trim();
		try{						
			//creamos el callable para el TaskCallBack
			Callable<Void> AparcarTicketMenuLan = new AparcarTicketMenuLan();
			//creamos el FutureTask, ft, para ejecutar el callable
			FutureTask<Void> ftAparcarTicket = new FutureTask<Void>(AparcarTicketMenuLan);
			//se ejecuta la tarea
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ftAparcarTicket);
			// shutdown does not cancel the submitted task; it only stops the executor from taking
			// new work, so its thread ends once the call returns.
			es.shutdown();
			//esperamos a que termine la tarea en la instruccion get
			ftAparcarTicket.get(OrderLan.max_seg_espera,TimeUnit.SECONDS);
			//si ejecuto el thread con éxito
			if (ComandaActivity!=null){
				// This point is reached only when get returned without throwing, that is, when the
				// server reported no error, so the parked ticket is replaced by an empty one.
				ComandaActivity.Ticket = new TTicket(loc_defecto);				
			}
		} catch (TimeoutException e2){
			ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
		} catch (Exception ex2){
			// A failure inside the callable reaches here wrapped in an ExecutionException, whose
			// message is the cause's toString, such as "java.lang.Exception: " followed by the
			// server text.
			ExceptionMsg = ex2.getMessage();
		} 
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		try{
			if (ComandaActivity!=null){
				ComandaActivity.Loading(false);
				if (!ExceptionMsg.isEmpty()){
					OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_APARCAR;	
					Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), ComandaActivity);				
				} else {
					OrderLan.ULTIMA_ACCION = 0;
					//comprobamos si mostramos localizadores con ticket completo
					if (ComandaActivity.mostrarLocalizadoresDefecto){
						ComandaActivity.Ticket.setLocalizador_("");
					}else{
						ComandaActivity.mostrarTicketCompleto();
					}				
					ComandaActivity.resetInterface();
					ComandaActivity.resetData();
				}			
			}else
				if (DividirTicketActivity!=null){
					if (!ExceptionMsg.isEmpty()){
						Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), DividirTicketActivity);
					} else if (JSONTicketRecuperar == null){				
						DividirTicketActivity.TicketDividir = null;
						DividirTicketActivity.mostrarTicketDividido();
					} else {
						DividirTicketActivity.Ticket = new TTicket();
						DividirTicketActivity.Ticket.ticketFromJSONObject(JSONTicketRecuperar);					
						DividirTicketActivity.volverAComanda();
					}
				}
		}
		catch (Exception e){
			// Errors while updating the screen are only logged, never shown to the user.
			Log.e("OrderLan","Error en AparcarTicket:onPostExecute", e);	
		}		
		super.onPostExecute(param);
	}
	
	/****************************************************************************
	*							NESTED CLASSES
	*****************************************************************************/
	
	//clase auxiliar que ejecuta el metodo del server AparcarTicketJSON
	private static class AparcarTicketMenuLan implements Callable<Void> {
		public AparcarTicketMenuLan(){		    
		}
		@Override
		public Void call() throws Exception {
			try{
				String err;
				err = "";
				DSProxy.TOrderLanServerMethods.AparcarTicketJSONReturns ret;
				try{
					// The current ticket is serialised when the call runs on the executor thread,
					// not when the task is created.
					ret = OrderLan.ServerMethods.AparcarTicketJSON(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), err);
				}catch (DBXException e1){
					try{
						// An expired session gets exactly one retry through getServerMethods; any
						// other DBXException is turned into a plain Exception that carries the
						// same message.
						if (e1.getMessage().toLowerCase().contains("session has expired")){
							ret = OrderLan.getServerMethods().AparcarTicketJSON(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), err);
						}else{ 
							throw new Exception(e1.getMessage());
						}
					}catch (Exception ex){
						throw new Exception(ex.getMessage());
					}
				}
				// The server reports logical failures in ret.error rather than by throwing, so a
				// non-empty string is turned into an exception here for get to surface.
				if (!ret.error.isEmpty()){
					throw new Exception(ret.error);
				}			
				return null;
			} catch (Exception e){
				throw new Exception(e.getMessage());
			}	
		}
	}
}
