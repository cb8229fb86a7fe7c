/*
 * Closes a ticket on the server in the background while a non-cancelable progress dialog is shown,
 * then hands the result back to the Cobrar activity. doInBackground runs the server call on its
 * own single-thread executor and waits at most OrderLan.max_seg_espera seconds for it, keeping any
 * failure as text in ExceptionMsg. onPostExecute then either reports that text or stores the next
 * ticket and the last document in the activity, prints or returns to the order screen, and opens
 * the cash drawer when a Rockchip printer is present.
 */
package com.galriren.actions;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.impresion.ImpresionRockchip;
import com.galriren.orderlan.Cobrar;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CobrarTicket extends AsyncTask<Void, Void, TTicket>
{
	/**
	 * Ticket sent to the server to be charged; JSONTicketResto is only read when dividido is true,
	 * and then becomes the activity's next ticket.
	 */
	private final TJSONObject JSONTicket;
	private final TJSONObject JSONTicketResto;
	private boolean factura;
	private boolean dividido;
	private boolean imprimirMenuLan;
	private boolean imprimirBT;
	private String localizador;
	private ProgresoDialog dialog;
	private Cobrar CobrarActivity;
	/**
	 * Empty means success: onPostExecute tests this field, not the returned ticket, to decide
	 * whether an error happened.
	 */
	private String ExceptionMsg = "";
	private String ultimo_documento;

	public CobrarTicket(Cobrar cobrarAux, 
			TJSONObject JSONTicketAux, TJSONObject JSONTicketRestoAux, boolean factAux, boolean divAux,
			boolean impAux, boolean impBTAux, String localizadorAux)
	{
		this.CobrarActivity = cobrarAux;
		this.dialog = new ProgresoDialog(CobrarActivity);
		this.JSONTicket = JSONTicketAux;
		this.JSONTicketResto = JSONTicketRestoAux;
		this.factura = factAux;
		this.dividido = divAux;
		this.imprimirMenuLan = impAux;
		this.imprimirBT = impBTAux;
		this.localizador = localizadorAux;
		OrderLan.ULTIMA_ACCION = 0;
	}

	protected void onPreExecute()
	{
		dialog.setCancelable(false);
		dialog.setMessage(CobrarActivity.getResources().getString(R.string.cerrando_ticket));
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected TTicket doInBackground(Void... params)
	{
		TTicket Ticket = new TTicket();
		TJSONObject JSONUltimoTicket  = new TJSONObject();
		
		try
		{
			FutureTask<TJSONObject> ft = new FutureTask<TJSONObject>(new CobrarTicketMenuLan(this.JSONTicket, this.factura, this.dividido, this.imprimirMenuLan, this.localizador));
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ft);
			// shutdown() lets the single worker finish the submitted task and then end its thread;
			// it neither waits nor interrupts.
			es.shutdown();

			// Blocks for up to OrderLan.max_seg_espera seconds. A failure inside call() reaches
			// the generic catch below as an ExecutionException, whose message is built from the
			// wrapped exception's toString(), so the shown text starts with the exception class
			// name.
			JSONUltimoTicket = ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);

			// Field "O" of the server reply is kept as the last document and passed to the
			// activity in onPostExecute.
			this.ultimo_documento = JSONUltimoTicket.getString("O");
			// A split charge continues with the remaining ticket from JSONTicketResto; otherwise a
			// fresh ticket starts on the default locator read from preferences, trimmed, and ""
			// when the key is unset.
			if(this.dividido)
				Ticket.ticketFromJSONObject(this.JSONTicketResto);
			else
			{
				String key = this.CobrarActivity.getResources().getString(R.string.key_localizador_defecto);
				String loc_defecto = OrderLan.bdPrefs.getString(key, "").trim();
				Ticket = new TTicket(loc_defecto);
			}
		}
		catch (TimeoutException e)
		{
			this.ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
		}
		catch (Exception e)
		{
			// Falls back to toString() so ExceptionMsg is never empty after a failure; an
			// exception with a null message would otherwise be taken for success.
			this.ExceptionMsg = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return Ticket;
	}

	@Override
	protected void onPostExecute(TTicket Ticket)
	{
		super.onPostExecute(Ticket);
		if (dialog.isShowing())
			dialog.dismiss();
		if(!this.ExceptionMsg.isEmpty()) 
			Excepciones.gestionarExcepcion(new Exception(this.ExceptionMsg), CobrarActivity);
		else
		{
			OrderLan.ULTIMA_ACCION = 0;
			this.CobrarActivity.Ticket = Ticket;

			this.CobrarActivity.ultimo_documento = this.ultimo_documento;

			// Printing on the mobile and returning to the order screen are alternatives; the
			// drawer opening below runs after either one.
			if(this.imprimirBT)
				this.CobrarActivity.imprimirMovil();
			else
				this.CobrarActivity.volverAComanda(Activity.RESULT_OK);		
			
			// Si hay impresora Rockchip, sacamos el cajón
			if(OrderLan.hayImpresoraRockchip()) 
				ImpresionRockchip.abrirCajon();			
		}
	}
	
    private static class CobrarTicketMenuLan implements Callable<TJSONObject>
    {
    	int c_factura;
    	int c_dividido;
    	int c_imprimir;
    	TJSONObject c_JSONTicket;
    	String localizador;
    	
    	public CobrarTicketMenuLan(TJSONObject JSONTicketAux, boolean facturaAux, boolean divididoAux, boolean imprimirAux, String localizadorAux)
    	{
    		this.c_factura = facturaAux ? 1 : 0;
    		this.c_dividido = divididoAux ? 1 : 0;
    		this.c_imprimir = imprimirAux ? 1 : 0;
    		this.c_JSONTicket = JSONTicketAux;
    		this.localizador = localizadorAux;
    	}

    	@Override
    	public TJSONObject call() throws Exception
    	{
    		TJSONObject JSONUltimoTicket = new TJSONObject();
    		// Strings are immutable, so the server method cannot report back through err; its
    		// error text is read from ret.error instead.
    		String err = "";
    		DSProxy.TOrderLanServerMethods.CobrarTicketJSONReturns ret;

    		try
    		{
    			try
    			{
    				ret = OrderLan.ServerMethods.CobrarTicketJSON(OrderLan.getJSONLoginDevice(), this.c_JSONTicket, 
    						this.c_factura, this.c_dividido, this.c_imprimir, "^" + this.localizador, err);		    				
    			}
    			catch(DBXException e)
    			{
    				// Only a DBXException whose message contains "session has expired", in any
    				// letter case, triggers one retry through OrderLan.getServerMethods() instead
    				// of the ServerMethods field; any other message, or a failing retry, is
    				// rethrown as a plain Exception with the same text.
    				try
    				{
    					if( !e.getMessage().toLowerCase().contains("session has expired"))
    						throw new Exception(e.getMessage());
    					
    					ret = OrderLan.getServerMethods().CobrarTicketJSON(OrderLan.getJSONLoginDevice(), this.c_JSONTicket, 
    							this.c_factura, this.c_dividido, this.c_imprimir, "^" + this.localizador, err);
    				}
    				catch (Exception ex)
					{
						throw new Exception(ex.getMessage());
    				}
    			}
	    				
	    		// A non-empty error from the server becomes an exception, so call() returns a
	    		// value only when the server reports none.
	    		if(!ret.error.isEmpty())
	    			throw new Exception(ret.error);

	    		JSONUltimoTicket = ret.returnValue;	    			
	    	}
	    	catch (Exception e)
	    	{
	    		throw new Exception(e.getMessage());
	    	}
	    	return JSONUltimoTicket;	    		
	   	}    	    	
    }
}
