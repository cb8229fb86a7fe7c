/*
 * Fetches the parked tickets from the server, turns each one into a TTicket with its locator
 * description read from the local database, filters them by locator and publishes the list in
 * Comanda.ListaTicketsAparcados for TicketsAparcados to display. The first load, when nothing is
 * cached, shows a modal dialog; later reloads show only the activity's progress bar. A null result
 * means the whole load failed; a single ticket that fails to convert is logged and dropped.
 * bBloquearRecarga is set true after a failure and false after a success.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSLocalizador;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;
import com.galriren.orderlan.TicketsAparcados;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

//clase que devuelve un array de tickets aparcados o null en caso de excepcion
public class CargarTicketsAparcados extends AsyncTask<String, Void, ArrayList<TTicket>> {
	
	//private variables
	private String ExceptionMsg = "";
	private ProgresoDialog dialog;
	
	private TicketsAparcados TicketsAparcadosActivity;
	/**
	 * Ticket and series numbers used to single out one ticket in the result, which gets position
	 * -1.
	 */
	int iTicket;
	int iSerie;
	String sLocalizador;
	int iCaja;
	
	public CargarTicketsAparcados(TicketsAparcados TicketsAparcadosAux, int iCajaAux, 
			String sLocalizadorAux, int iTicketAux,	int iSerieAux){
		this.TicketsAparcadosActivity = TicketsAparcadosAux;
		//inicializamos a 0 la ultima acción
		OrderLan.ULTIMA_ACCION = 0;
		iCaja = iCajaAux;
		iTicket = iTicketAux;
		iSerie = iSerieAux;
		sLocalizador = sLocalizadorAux;
		
		dialog = new ProgresoDialog(this.TicketsAparcadosActivity);
	}
	
	@Override
	protected void onPreExecute() {
		// An empty or missing cached list means a first load, so a blocking dialog is shown
		// instead of the inline progress bar.
		if (Comanda.ListaTicketsAparcados == null || Comanda.ListaTicketsAparcados.size()==0){
			dialog.setCancelable(false);
			dialog.setMessage(this.TicketsAparcadosActivity.getString(R.string.cargando_tickets_aparcados));
			dialog.show();			
		}else{
			TicketsAparcadosActivity.pbLoading.setVisibility(View.VISIBLE);
			TicketsAparcadosActivity.pbLoading.bringToFront();
		}
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<TTicket> doInBackground(String... params) {		
		ArrayList<TTicket> ticketsAparcados = new ArrayList<TTicket>();
		try{						
			//creamos el callable para el TaskCallBack
			Callable<TJSONArray> CargarTicketsAparcadosFromMenuLan = new CargarTicketsAparcadosFromMenuLan(iCaja, sLocalizador);
			//creamos el FutureTask, ft, para ejecutar el callable
			FutureTask<TJSONArray> ftCargarTicketsAparcados = new FutureTask<TJSONArray>(CargarTicketsAparcadosFromMenuLan);
			//se ejecuta la tarea
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ftCargarTicketsAparcados);			
			es.shutdown();
			TJSONArray JSONTickets = new TJSONArray(); 
			//obtenemos un objeto TJSONArray en la instruccion get
			JSONTickets = ftCargarTicketsAparcados.get(OrderLan.max_seg_espera,TimeUnit.SECONDS);
			//si ejecuto el thread con exito
			for (int i = 0; i < JSONTickets.size(); i++) {
				try{ 
					TJSONObject JSONTicket = JSONTickets.getJSONObject(i);
					TTicket TicketAux = new TTicket();
					TicketAux.ticketFromJSONObject(JSONTicket);
					//comprobamos si hemos recuperado el ticket del turno, en cuyo caso marcamos posicion -1 para usarlo para la comprobacion
					if (iTicket != TicketAux.getTicket_() 
							|| iSerie != TicketAux.getSerie_()){
						TicketAux.setPosTicketAparcado(i);						
					}else{
						TicketAux.setPosTicketAparcado(-1);
					}				
					//buscamos la descripcion del localizador
					OrderLan.openDBRead();
					TLocalizador Loc;
					try {
						DSLocalizador dsLocalizador = new DSLocalizador();								
						Loc = dsLocalizador.loadLocalizador(TicketAux.getLocalizador_());
						TicketAux.setDescripcionLocalizador(Loc.getDescripcion());
					} finally {
						OrderLan.closeDB();
					}
					// An empty locator keeps every ticket; otherwise only tickets whose locator
					// code, as loaded locally, equals sLocalizador exactly are kept.
					if (sLocalizador.isEmpty())
						ticketsAparcados.add(TicketAux);
					else
						if (Loc.getLocalizador_().equals(sLocalizador))
							ticketsAparcados.add(TicketAux);
				}catch (Exception e) {
					// Any exception while converting or looking up one ticket only logs it and
					// leaves that ticket out of the list.
					Log.e("OrderLan", "Error en CargarTicketsAparcados:doinbackground", e);
	        	}
			}		        
			// The shared list is replaced only on success; after a failure the previous list
			// stays.
			Comanda.ListaTicketsAparcados = ticketsAparcados;
		} catch (TimeoutException e2){
			ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
			ticketsAparcados = null;
		} catch (Exception e){
			ExceptionMsg = e.getMessage();
			ticketsAparcados = null;
		} 
		return ticketsAparcados;
	}
	
	@Override
	protected void onPostExecute(ArrayList<TTicket> ticketsAparcados) {
		if (dialog.isShowing()) dialog.dismiss();
		// The progress bar is hidden whichever indicator onPreExecute showed.
		TicketsAparcadosActivity.pbLoading.setVisibility(View.GONE);
		if (ticketsAparcados==null){	
			OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_CARGAR_TICKETS_APARCADOS;	
			Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), TicketsAparcadosActivity);
			TicketsAparcadosActivity.bBloquearRecarga = true;
		} else {
			OrderLan.ULTIMA_ACCION = 0;											
			TicketsAparcadosActivity.mostrarTicketsAparcados();
			TicketsAparcadosActivity.bBloquearRecarga = false;
		}			
		super.onPostExecute(ticketsAparcados);
	}
}
