/*
 * Lists the documents of one type for a date and a seller by asking the server in the background,
 * and hands the list to the Documentos activity. doInBackground submits ConsultarDocumentosMenuLan
 * to a single-thread executor, waits at most OrderLan.max_seg_espera seconds, then turns each JSON
 * element into a TTicket tagged with the requested type. onPostExecute closes the progress dialog
 * and tells three outcomes apart: a null list for an error, an empty list shown as a notice, and a
 * filled list.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.orderlan.Documentos;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ConsultarDocumentos extends AsyncTask<Void, Void, ArrayList<TTicket>>
{
	private ProgresoDialog dialog;
	private String ExceptionMsg = "";
	private FragmentActivity mFragmentActivity;
	private String sTipoDoc;
	/**
	 * Turned into text with OrderLan.dateFormat only inside the callable, on the worker thread.
	 */
	private Date dtFecha;
	private String sVendedor;

	public ConsultarDocumentos(FragmentActivity fgActivity, String tipoDoc, Date fecha, String vendedor)
	{
		this.mFragmentActivity = fgActivity;
		this.dialog = new ProgresoDialog(mFragmentActivity);		
		this.sTipoDoc = tipoDoc;
		this.dtFecha = fecha;
		this.sVendedor = vendedor;
	}

	protected void onPreExecute()
	{
		this.dialog.setCancelable(false);
		this.dialog.setMessage(mFragmentActivity.getResources().getString(R.string.recuperando_documentos));
		this.dialog.show();
		super.onPreExecute();
	}

	@Override
	protected ArrayList<TTicket> doInBackground(Void... params)
	{
		TTicket mTicket;
		ArrayList<TTicket> alDocumentos = new ArrayList<TTicket>();
		TJSONArray JSONArrayDocumentos;
		
		try
		{
			// Obtenemos documentos a través de un thread creado 
			JSONArrayDocumentos = new TJSONArray();
			FutureTask<TJSONArray> ftConsultarDocumentos = new FutureTask<TJSONArray>(new ConsultarDocumentosMenuLan(this.sTipoDoc, this.dtFecha, this.sVendedor));
			ExecutorService es = Executors.newSingleThreadExecutor();
			// shutdown is not called after submit; shutdownNow in the finally block below both
			// stops the executor and interrupts its worker.
			es.submit(ftConsultarDocumentos);

			try
			{
				// On timeout the finally block cancels the future and shuts the executor down
				// before the TimeoutException reaches the catch below, so the worker is
				// interrupted rather than left waiting.
				JSONArrayDocumentos = ftConsultarDocumentos.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
			}
			finally
			{
				ftConsultarDocumentos.cancel(true);
				es.shutdownNow();
			}
			
			// Montamos array con tickets leídos desde servidor
			for(int i = 0; i < JSONArrayDocumentos.size(); i++)
			{
				// A bad element is logged and skipped, so the list can be shorter than the reply:
				// with three elements of which the second fails to parse, two tickets are returned
				// and no error is shown.
				try
				{
					TJSONObject JSONObjeto = JSONArrayDocumentos.getJSONObject(i);
					mTicket = new TTicket();
					mTicket.ticketFromJSONObject(JSONObjeto);
					mTicket.setTipoDoc(sTipoDoc);
					alDocumentos.add(mTicket);
				}
				catch (Exception e)
				{
					Log.e("OrderLan", "Error recuperando documentos", e);
				}
			}
		}
		catch(TimeoutException e)
		{
			this.ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
			// Null, not an empty list, marks failure, so onPostExecute can tell an error from a
			// search with no results.
			alDocumentos = null;
		}
		catch (Exception e)
		{
			this.ExceptionMsg = e.getMessage();
			alDocumentos = null;
		}
		return alDocumentos;
	}

	/**
	 * Runs instead of onPostExecute when the task is cancelled and only closes the dialog; the
	 * activity receives nothing.
	 */
	@Override
	protected void onCancelled(ArrayList<TTicket> alDocumentos)
	{
		if (this.dialog.isShowing())
			this.dialog.dismiss();
	}

	@Override
	protected void onPostExecute(ArrayList<TTicket> alDocumentos)
	{
		super.onPostExecute(alDocumentos);
		if (this.dialog.isShowing())
			this.dialog.dismiss();

		// Si hay error, mostramos pertinente mensaje
		if (alDocumentos == null)
		{
			// Error path: ULTIMA_ACCION is set to REQUEST_CODE_VOID before Excepciones handles
			// ExceptionMsg.
			OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_VOID;
			// Error
			Excepciones.gestionarExcepcion(new Exception(this.ExceptionMsg), this.mFragmentActivity);
		}
		else if (alDocumentos.size() == 0)
		{
			// An empty result shows a notice dialog through the activity's support fragment
			// manager, with request code REQUEST_CODE_VOID.
			String sTitulo = mFragmentActivity.getResources().getString(R.string.consulta_documentos);
			String sTexto = mFragmentActivity.getResources().getString(R.string.no_hay_documentos);
			int iRequest = OrderLan.REQUEST_CODE_VOID;
			AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
			dialogFragment.show(mFragmentActivity.getSupportFragmentManager(), "Dialog");			
		}

		// Si la actividad es de documentos, se le pasa el resultado para visualizarlos
		if(this.mFragmentActivity instanceof Documentos)
		{
			// Reached on every path, so a Documentos activity receives null after an error, an
			// empty list when nothing matched, or the parsed documents.
			Documentos aDocumentos = (Documentos)mFragmentActivity;
			aDocumentos.mostrarDocumentos(alDocumentos);			
		}
	}
	
    public static class ConsultarDocumentosMenuLan implements Callable<TJSONArray>
    {
    	String sTipoDoc;
    	Date dtFecha;
    	String sVendedor;
    	/**
    	 * Holds the reply array so call() can return it after the try block.
    	 */
    	TJSONArray JSONTickets;
    	
    	public ConsultarDocumentosMenuLan(String tipoDoc, Date fecha, String vendedor)
    	{
    		this.sTipoDoc = tipoDoc;
    		this.dtFecha = fecha;
    		this.sVendedor = vendedor;
    	}
    	
    	@Override
    	public TJSONArray call() throws Exception
    	{
    		try
    		{
	    		String err = "";
	    		TJSONObject JSONDatos = new TJSONObject();

	    		// Request body: DOC for the type, FECHA for the formatted date and VENDEDOR for
	    		// the seller.
	    		JSONDatos.addPairs("DOC", this.sTipoDoc);
	    		JSONDatos.addPairs("FECHA", OrderLan.dateFormat.format(this.dtFecha));
	    		JSONDatos.addPairs("VENDEDOR", this.sVendedor);
	    		
	    		DSProxy.TOrderLanServerMethods.GetDocumentosReturns ret;
	    		
	    			try
	    			{
	    				ret = OrderLan.ServerMethods.GetDocumentos(OrderLan.getJSONLoginDevice(), JSONDatos, err);
	    				
	    			}
	    			catch(DBXException e)
	    			{
	    				try
	    				{
	    					// One retry, on the same ServerMethods object, happens only for a
	    					// DBXException whose lowercased message contains "session has
	    					// expired"; anything else is rethrown as a plain Exception carrying
	    					// only the message.
	    					if(!e.getMessage().toLowerCase().contains("session has expired"))
	    							throw new Exception(e.getMessage());
	    					
	    					ret = OrderLan.ServerMethods.GetDocumentos(OrderLan.getJSONLoginDevice(), JSONDatos, err);
	    	    		}
	    	    		catch (Exception ex)
						{
							throw new Exception(ex.getMessage());
	    				}
	    			}
	    				
	    		if(!ret.error.isEmpty())
	    			throw new Exception(ret.error);
	    		
	    		this.JSONTickets = ret.returnValue;	
	       	}
	    	catch (Exception e)
	    	{
	    		throw new Exception(e.getMessage());
	    	}	    	
	    	return this.JSONTickets;	   		    	
    	}    	    	
    }	
}
