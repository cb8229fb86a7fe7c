/*
 * Parks the current ticket and recovers a chosen parked ticket in a single server call, then
 * returns the recovered ticket to TicketsAparcados. The constructor copies the chosen ticket's
 * keys into static fields that the static nested callable reads when it runs. doInBackground waits
 * at most OrderLan.max_seg_espera seconds, rebuilds a TTicket from the returned JSON and ties it
 * to the open shift. A null result tells onPostExecute the operation failed. A non-cancelable
 * progress dialog stays up for the whole operation.
 */
package com.galriren.actions;

import android.os.AsyncTask;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.orderlan.R;
import com.galriren.orderlan.TicketsAparcados;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

//clase async task para aparcar el ticket actual y recuperar un ticket aparcado
public class AparcarYRecuperarTicket extends AsyncTask<Void, Void, TTicket> {

	//private variables
	private String ExceptionMsg= "";
	private ProgresoDialog dialog;
	
	private TicketsAparcados TicketsAparcadosActivity;
	
	/**
	 * These are static so the static nested callable can read them; every instance shares them,
	 * and each constructor call overwrites the previous values.
	 */
	private static int iSerie, iTicket, iTurno, iCaja;
	private static String sLocalizador;
	private static Date dFechaAperturaTicket, dFechaAperturaTurno; 
	private static double dImporteTotal; 
	/**
	 * Holds the JSON ticket from the last successful server call, shared by all instances.
	 */
	private static TJSONObject JSONTicketRecuperado;
	
	public AparcarYRecuperarTicket(TicketsAparcados TicketsAparcadosAux, int iSerieAux, int iTicketAux, int iTurnoAux, int iCajaAux, String sLocalizadorAux, 
									Date dFechaAperturaTicketAux, Date dFechaAperturaTurnoAux, double dImporteTotalAux){
		this.TicketsAparcadosActivity = TicketsAparcadosAux;
		//inicializamos a 0 la ultima acción
		OrderLan.ULTIMA_ACCION = 0;
		sLocalizador = sLocalizadorAux;
		iSerie = iSerieAux;
		iTicket = iTicketAux;
		iTurno = iTurnoAux;
		iCaja = iCajaAux;
		dFechaAperturaTurno = dFechaAperturaTurnoAux;
		dFechaAperturaTicket = dFechaAperturaTicketAux;
		dImporteTotal = dImporteTotalAux;
		
		dialog = new ProgresoDialog(this.TicketsAparcadosActivity);
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog cannot be dismissed by the user while the server call is running.
		dialog.setCancelable(false);
		dialog.setMessage(TicketsAparcadosActivity.getResources().getString(R.string.recuperando_ticket_aparcado));
		dialog.show();		
		super.onPreExecute();
	}
	
	@Override
	protected TTicket doInBackground(Void... params) {		
		// If the server returns null JSON, this empty ticket is returned unchanged and
		// onPostExecute treats it as a success.
		TTicket TickerAparc = new TTicket();
		try{						
			//creamos el callable para el TaskCallBack
			Callable<TJSONObject> AparcarYRecuperarTicketFromMenuLan = new AparcarYRecuperarTicketFromMenuLan();
			//creamos el FutureTask, ft, para ejecutar el callable
			FutureTask<TJSONObject> ftAparcarYRecuperarTicketFromMenuLan = new FutureTask<TJSONObject>(AparcarYRecuperarTicketFromMenuLan);
			//se ejecuta la tarea
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ftAparcarYRecuperarTicketFromMenuLan);
			es.shutdown();
			//obtenemos un objeto TJSONObject en la instruccion get
			TJSONObject JSONTicket = ftAparcarYRecuperarTicketFromMenuLan.get(OrderLan.max_seg_espera,TimeUnit.SECONDS);
			//si ejecuto el thread con éxito
			if (JSONTicket!=null){
				TickerAparc.ticketFromJSONObject(JSONTicket);	
				// Shift, till, series, warehouse and shift opening date are replaced with those of
				// the current OrderLan.Turno, whatever the server sent for them.
				TickerAparc.setTurno(OrderLan.Turno);				
				TickerAparc.setCaja_(OrderLan.Turno.getCaja_());
				TickerAparc.setSerie_(OrderLan.Turno.getSerie_());
				TickerAparc.setAlmacen_(OrderLan.Turno.getAlmacen_());
				TickerAparc.setFechaAperturaTurno(OrderLan.Turno.getFecha_apertura());
				// Every recovered line is flagged as parked.
				for (TLineaTicket ticket : TickerAparc.getLineas()){
					ticket.setAparcada(true);
				}
			}		
		} catch (TimeoutException e2){
			ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
			// A null result is the only failure signal onPostExecute checks; ExceptionMsg supplies
			// the text for the error.
			TickerAparc = null;
		} catch (Exception ex2){
			ExceptionMsg = ex2.getMessage();
			TickerAparc = null;
		} 				
		return TickerAparc;
	}
	
	@Override
	protected void onPostExecute(TTicket TicketAparcado) {
		if (dialog.isShowing()) dialog.dismiss();
		if (TicketAparcado==null){			
			// Recording this request code marks which operation failed, while it is reset to 0 on
			// success.
			OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_APARCARYRECUPERAR;	
			Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), TicketsAparcadosActivity);
		} else {
			OrderLan.ULTIMA_ACCION = 0;											
			TicketsAparcadosActivity.retornarTicket(TicketAparcado);
		}			
		super.onPostExecute(TicketAparcado);
	}
		
	/****************************************************************************
	*							NESTED CLASSES
	*****************************************************************************/
	
	//clase auxiliar que ejecuta el metodo del server AparcarYRecuperarTicketJSON
	public static class AparcarYRecuperarTicketFromMenuLan implements Callable<TJSONObject> {
		public AparcarYRecuperarTicketFromMenuLan(){		    
		}
		@Override
		public TJSONObject call() throws Exception {
			try{
				String err;
				err = "";				
				DSProxy.TOrderLanServerMethods.AparcarYRecuperarTicketJSONReturns ret;
				try{
					// Sends the current ticket to be parked together with the series, ticket,
					// shift, till, locator, dates and total that identify the parked ticket to
					// recover.
					ret = OrderLan.ServerMethods.AparcarYRecuperarTicketJSON(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), iSerie, iTicket, iTurno, iCaja,
																				sLocalizador, dFechaAperturaTicket, dFechaAperturaTurno, dImporteTotal, err);
				}catch (DBXException e1){
					try{
						// An expired session gets one retry with the same arguments through
						// getServerMethods; other errors are rethrown with their message only.
						if (e1.getMessage().toLowerCase().contains("session has expired")){
							ret = OrderLan.getServerMethods().AparcarYRecuperarTicketJSON(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), iSerie, iTicket, iTurno, iCaja,
									sLocalizador, dFechaAperturaTicket, dFechaAperturaTurno, dImporteTotal, err);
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
				// Stored in the shared static field, then returned as the task result for get.
				JSONTicketRecuperado = ret.returnValue;
			} catch (Exception e){
				throw new Exception(e.getMessage());
			}	
			return JSONTicketRecuperado;
		}
	}
}
