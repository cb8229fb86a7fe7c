/*
 * Fetches one document, identified by type, series and number, from the server and passes it to
 * the Documento activity for display. A non-cancelable progress dialog covers the request, which
 * runs in ConsultarDocumentoMenuLan on a separate single-thread executor with a timeout of
 * OrderLan.max_seg_espera seconds. A null result is how doInBackground tells onPostExecute that
 * the request failed, with the reason kept in ExceptionMsg.
 */
package com.galriren.actions;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.orderlan.Documento;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ConsultarDocumento extends AsyncTask<Void, Void, TTicket>
{
	private ProgresoDialog dialog;
	private String ExceptionMsg = "";
	private FragmentActivity mFragmentActivity;
	private String sTipoDoc;
	private int iSerie;
	private int iNumero;

	public ConsultarDocumento(FragmentActivity fgActivity, String tipoDoc, int serie, int numero)
	{
		this.mFragmentActivity = fgActivity;
		this.dialog = new ProgresoDialog(mFragmentActivity);		
		this.sTipoDoc = tipoDoc;
		this.iSerie = serie;
		this.iNumero = numero;
	}

	protected void onPreExecute()
	{
		this.dialog.setCancelable(false);
		this.dialog.setMessage(mFragmentActivity.getResources().getString(R.string.recuperando_documento));
		this.dialog.show();
		super.onPreExecute();
	}

	@Override
	protected TTicket doInBackground(Void... params)
	{
		TTicket Documento = new TTicket();
		
		try
		{
			// Obtenemos documentos a través de un thread creado 
			TJSONObject JSONTicket;
			JSONTicket = new TJSONObject();
			FutureTask<TJSONObject> ftConsultarDocumento = new FutureTask<TJSONObject>(new ConsultarDocumentoMenuLan(this.sTipoDoc, this.iSerie, this.iNumero));
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ftConsultarDocumento);
			es.shutdown();

			try
			{
				// The finally block cancels the future with interruption, which only matters when
				// the wait timed out or was interrupted.
				JSONTicket = ftConsultarDocumento.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
			}
			finally
			{
				ftConsultarDocumento.cancel(true);
			}
			Documento.ticketFromJSONObject(JSONTicket);
			Documento.setTipoDoc(sTipoDoc);
		}
		catch(TimeoutException e)
		{
			this.ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
			Documento = null;
		}
		catch (Exception e)
		{
			// The message is stored as is; the error branch does not depend on it, because
			// onPostExecute tests for a null document.
			this.ExceptionMsg = e.getMessage();
			Documento = null;
		}
		return Documento;
	}

	@Override
	protected void onPostExecute(TTicket mDocumento)
	{
		
		super.onPostExecute(mDocumento);
		if (this.dialog.isShowing())
			this.dialog.dismiss();

		// Si hay error, mostramos pertinente mensaje
		if (mDocumento == null)
		{
			// A null document is the failure signal; ULTIMA_ACCION is set to REQUEST_CODE_VOID
			// before the error is handed to Excepciones.
			OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_VOID;
			// Error
			Excepciones.gestionarExcepcion(new Exception(this.ExceptionMsg), this.mFragmentActivity);
		}
		
		// Si la actividad es de documento, se le pasa el resultado para visualizarlo
		if(this.mFragmentActivity instanceof Documento)
		{
			// Reached on both paths, so after a failure a Documento activity receives null in
			// mostrarDocumento.
			Documento actDocumento = (Documento)mFragmentActivity;
			actDocumento.mostrarDocumento(mDocumento);			
		}
	}
	
    public static class ConsultarDocumentoMenuLan implements Callable<TJSONObject>
    {
    	String sTipoDoc;
    	int iSerie;
    	int iNumero;
    	/**
    	 * Holds the server reply so call() can return it after the try block; it stays null if
    	 * call() throws before assigning it.
    	 */
    	TJSONObject JSONTicket;
    	
    	public ConsultarDocumentoMenuLan(String tipoDoc, int serie, int numero)
    	{
    		this.sTipoDoc = tipoDoc;
    		this.iSerie = serie;
    		this.iNumero = numero;
    	}
    	
    	@Override
    	public TJSONObject call() throws Exception
    	{
    		try
    		{
	    		String err = "";
	    		TJSONObject JSONDatos = new TJSONObject();

	    		// Request body: the document type under DOC, the series under SERIE and the number
	    		// under NUMERO.
	    		JSONDatos.addPairs("DOC", this.sTipoDoc);
	    		JSONDatos.addPairs("SERIE", this.iSerie);
	    		JSONDatos.addPairs("NUMERO", this.iNumero);
	    		
	    		DSProxy.TOrderLanServerMethods.GetDocumentoReturns ret;
	    		
	    			try
	    			{
	    				ret = OrderLan.ServerMethods.GetDocumento(OrderLan.getJSONLoginDevice(), JSONDatos, err);
	    				
	    			}
	    			catch(DBXException e)
	    			{
	    				try
	    				{
	    					// Only a DBXException whose message contains "session has expired", in
	    					// any letter case, is retried, once, on the same
	    					// OrderLan.ServerMethods object; other messages and a failing retry
	    					// become a plain Exception with the same text.
	    					if(!e.getMessage().toLowerCase().contains("session has expired"))
	    							throw new Exception(e.getMessage());
	    					
	    					ret = OrderLan.ServerMethods.GetDocumento(OrderLan.getJSONLoginDevice(), JSONDatos, err);
	    	    		}
	    	    		catch (Exception ex)
						{
							throw new Exception(ex.getMessage());
	    				}
	    			}
	    				
	    		// A non-empty error from the server becomes an exception, which the outer catch
	    		// rewraps and the future delivers to doInBackground.
	    		if(!ret.error.isEmpty())
	    			throw new Exception(ret.error);
	    		
	    		this.JSONTicket = ret.returnValue;	
	       	}
	    	catch (Exception e)
	    	{
	    		throw new Exception(e.getMessage());
	    	}	    	
	    	return this.JSONTicket;	   		    	
    	}    	    	
    }	
}
