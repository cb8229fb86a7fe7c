/*
 * Fetches the parked tickets from the server as a JSON array for a given till and locator, also
 * passing "S" or "N" from the show-all preference. An expired session gets one retry through
 * getServerMethods, and a non-empty server error string becomes an exception.
 */
package com.galriren.actions;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;

public class CargarTicketsAparcadosFromMenuLan implements Callable<TJSONArray>{
	
	int iCaja;
	String sLocalizador;
	
	public CargarTicketsAparcadosFromMenuLan(int iCajaAux,
			String sLocalizadorAux) {
		this.iCaja = iCajaAux;
		this.sLocalizador = sLocalizadorAux;
	}

	@Override
	public TJSONArray call() throws Exception {		
		TJSONArray JSONTickets = new TJSONArray();  
		String err="";
		String sMostrarTodos;		
		//comprobamos la clave para cargar la preferencia por defecto
		String keyMostrarTodos = OrderLan.context.getResources().getString(
				R.string.key_mostrar_todos_tickets_aparcados);
		//cargamos la preferencia por defecto de mostrar todos los tickets aparcados independientemente de la caja
		sMostrarTodos = "S";
		try{
			// The preference defaults to true, so "S" is sent unless it is switched off.
			boolean bMostrarTodos = OrderLan.bdPrefs.getBoolean(keyMostrarTodos, true);
			sMostrarTodos = bMostrarTodos ? "S" : "N";
		} catch (Exception e){}		
		try{
			DSProxy.TOrderLanServerMethods.GetTicketsAparcadosJSONReturns ret;
			try{
				ret = OrderLan.ServerMethods.GetTicketsAparcadosJSON(OrderLan.getJSONLoginDevice(), sMostrarTodos, this.iCaja, this.sLocalizador, err);				
			}catch (DBXException e1){
				try{
					if (e1.getMessage().toLowerCase().contains("session has expired")){
						ret = OrderLan.getServerMethods().GetTicketsAparcadosJSON(OrderLan.getJSONLoginDevice(), sMostrarTodos, this.iCaja, this.sLocalizador, err);				
					}else{ 
						throw new Exception(e1.getMessage());
					}
				}catch (Exception ex){
					throw new Exception(ex.getMessage());
				}
			}
			// On success the server's array replaces the empty one created at the start.
			if (!ret.error.isEmpty()){
				throw new Exception(ret.error);
			} else {
				JSONTickets = ret.returnValue;			
			}
		} catch (Exception e){
			throw new Exception(e.getMessage());
		}		
	return JSONTickets;
	}
}
