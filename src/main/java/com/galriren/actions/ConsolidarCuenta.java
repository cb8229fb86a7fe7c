/*
 * Asks the server to consolidate the current account and shows the returned ticket in the Comanda
 * activity. The activity's own loading indicator is switched on before the request and off when it
 * ends; the request runs on a separate single-thread executor and is waited for at most
 * OrderLan.max_seg_espera seconds. A null ticket together with a non-empty ExceptionMsg marks
 * failure.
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

public class ConsolidarCuenta extends AsyncTask<Void, Void, TTicket>
{
	private Comanda ComandaActivity;
	private TJSONObject JSONTicket;
	private String ExceptionMsg = "";

	public ConsolidarCuenta(Comanda comandaAux)
	{
		this.ComandaActivity = comandaAux;
		OrderLan.ULTIMA_ACCION = 0;
	}

	protected void onPreExecute()
	{
		this.ComandaActivity.Loading(true);
		super.onPreExecute();
	}

	@Override
	protected TTicket doInBackground(Void... params)
	{
		TTicket Ticket = new TTicket();

		try
		{
			// Obtenemos ticket actual a través de un thread creado por nosotros 
			FutureTask<TJSONObject> ft = new FutureTask<TJSONObject>(new ConsolidarCuentaMenuLan());
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ft);
			es.shutdown();

			TJSONObject JSONTicket;
			try
			{
				JSONTicket = ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
			}
			finally
			{
				// Cancelling with interruption has no effect after a normal result; after a
				// timeout it interrupts the worker still waiting on the server.
				ft.cancel(true);
			}
			// A null reply leaves the empty TTicket created above, which still counts as success.
			if(JSONTicket != null)
				Ticket.ticketFromJSONObject(JSONTicket);
		}
		catch(TimeoutException e)
		{
			ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
			// Null marks the failure, but onPostExecute decides by ExceptionMsg.
			Ticket = null;
		}
		catch (Exception e)
		{
			this.ExceptionMsg = e.getMessage() != null ? e.getMessage() : e.toString();
			Ticket = null;
		}
		return Ticket;
	}

	@Override
	protected void onPostExecute(TTicket Ticket)
	{
		super.onPostExecute(Ticket);
		this.ComandaActivity.Loading(false);
		try
		{
			// On failure the shared OrderLan.ULTIMA_ACCION is set to
			// REQUEST_CODE_CONSOLIDAR_CUENTA before the error is handed to Excepciones.
			if (this.ExceptionMsg.length() > 0)
			{	
				// Error
				OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_CONSOLIDAR_CUENTA;
				Excepciones.gestionarExcepcion(new Exception(this.ExceptionMsg), this.ComandaActivity);
			}
			else
			{
				// The same ticket object is stored in both the activity and the global
				// OrderLan.Ticket before it is printed, the data reset and the ticket shown; an
				// exception in any of these steps is only logged and skips the steps after it.
				this.ComandaActivity.bSincronizado = true;
				this.ComandaActivity.Ticket = Ticket;
				OrderLan.Ticket = Ticket;
				this.ComandaActivity.enviarCuentaAImpresora();					
				this.ComandaActivity.resetData();
				this.ComandaActivity.mostrarTicket();
			}						
		}
		catch (Exception e)
		{
			Log.e("OrderLan", "Error en ImprimiendoCuenta:onpostexecute", e);
		}
	}
	
	public static class ConsolidarCuentaMenuLan implements Callable<TJSONObject>
    {
    	@Override
    	public TJSONObject call() throws Exception
    	{
    		TJSONObject JSONTicket = new TJSONObject();
    		String err = "";
    		DSProxy.TOrderLanServerMethods.ConsolidarCuentaJSONReturns ret;

    		try
    		{
    			try
    			{
    				// The current ticket is read from OrderLan at call time on the worker thread,
    				// and read again for the retry.
    				ret = OrderLan.ServerMethods.ConsolidarCuentaJSON(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), err);		    				
    			}
    			catch(DBXException e)
    			{
    				try
    				{
    					// Only a session-expired DBXException is retried, once, through
    					// OrderLan.getServerMethods(); every other failure is rethrown carrying
    					// just its message.
    					if( !e.getMessage().toLowerCase().contains("session has expired"))
    						throw new Exception(e.getMessage());
    					
    					ret = OrderLan.getServerMethods().ConsolidarCuentaJSON(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), err);
    				}
    				catch (Exception ex)
					{
						throw new Exception(ex.getMessage());
    				}
    			}
	    				
	    		if(!ret.error.isEmpty())
	    			throw new Exception(ret.error);

	    		JSONTicket = ret.returnValue;	    			
	    	}
	    	catch (Exception e)
	    	{
	    		throw new Exception(e.getMessage());
	    	}
	    	return JSONTicket;	    		
	   	}    	    	
    }	
}
