/*
 * Adds a menu and its dishes to the current ticket through a server call off the UI thread, then
 * updates the order screen from the reply. The constructor reads the menu article and menu data
 * from the local database. It builds JSONPlatosMenu with the menu header line first, followed by
 * every JSON object of each dish. doInBackground runs AddLineaMenuMenuLan on a one-off executor,
 * waits up to OrderLan.max_seg_espera seconds and parses the reply. onPostExecute then handles the
 * result in one of four ways: it reports an error, shows an availability dialog, asks for a price,
 * or shows the refreshed ticket.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArtMenu;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TMenu;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSArticulo;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AnadirLineaMenu  extends AsyncTask<Void, Void, TTicket> {
	
	/**
	 * Per instance, and copied into its callable before submission.
	 */
	private int iModoDisponibilidad;
	private Comanda ComandaActivity;
	public String sArticuloMenu;
	public String sCantidad;
	public String sConcepto;
	public double dPrecio;
	public int iIva;
	public boolean bComandaImpresa;
	/**
	 * Filled by the constructor: index 0 is the menu header line, then each dish's objects in the
	 * order PlatosMenu iterates.
	 */
	public TJSONArray JSONPlatosMenu = new TJSONArray();
	public ArrayList<TArtMenu> ArrayPlatosMenu = new ArrayList<>();
	private TMenu mMenu;
	/**
	 * A non-empty ExceptionMsg is the only error flag onPostExecute checks, and WarningDisp holds
	 * the server's "WRD" availability text.
	 */
	private String ExceptionMsg="", WarningMsg="", ErrorMsg="", WarningDisp; 
	/**
	 * Set when the server reply carries an "M" key, and it selects one of the price request
	 * branches in onPostExecute.
	 */
	private boolean pedirPrecio=false;
	public boolean bDesglosar=false;
	
    public AnadirLineaMenu(Comanda comanda, String sArticuloMenu, String sConcepto, double dPrecio, int iIva, ArrayList<TArtMenu> PlatosMenu, String sCantidad, boolean bComandaImpresa, boolean bDesglosar) {
        super();
        // Every new instance starts in mode 0, so a caller wanting mode 1 must set it after
        // construction.
        setModoDisponibilidad(0);
        WarningDisp="";
    	ComandaActivity = comanda;
		this.sArticuloMenu = sArticuloMenu;
		this.sCantidad = sCantidad;
		this.ArrayPlatosMenu = PlatosMenu;
		this.sConcepto = sConcepto;
		this.dPrecio = dPrecio;
		this.bComandaImpresa = bComandaImpresa;
		this.bDesglosar = bDesglosar;
		this.iIva = iIva;
		// The database reads and JSON building run on the calling thread, and any failure is only
		// logged, so the task can still be executed with whatever was built before the failure.
		try {
        	OrderLan.openDBRead();

			DSArticulo dsArticulo = new DSArticulo();
	        final TArticulo ArticuloMenu = dsArticulo.loadArticulo(sArticuloMenu);
	        mMenu = dsArticulo.loadMenu(sArticuloMenu); //Obtenemos datos del menú
	        // The database is closed before the dishes are converted, because the loop below only
	        // works on objects already in memory.
	        OrderLan.closeDB();
	        
	        Iterator<TArtMenu> iterPlatosMenu = PlatosMenu.iterator();
	        // Double.valueOf throws on a non-numeric quantity, and the outer catch then skips the
	        // header and all dishes; for example, "2" becomes 2.0.
	        TLineaTicket LineaCabeceraMenu = new TLineaTicket(ComandaActivity.Ticket,ArticuloMenu,sConcepto,dPrecio,iIva,Double.valueOf(sCantidad),bDesglosar);
	        LineaCabeceraMenu.setImpreso_comanda(bComandaImpresa);
	        TJSONObject JSONLineaCabeceraMenu = LineaCabeceraMenu.lineaTicketToJSONObject();
	        JSONPlatosMenu.add(JSONLineaCabeceraMenu);
	        
	        while (iterPlatosMenu.hasNext()) {
	        	TJSONArray JSONLineaMenu;
	        	// A dish that fails to convert is logged and skipped, and the remaining dishes are
	        	// still added.
	        	try {
	        		JSONLineaMenu = iterPlatosMenu.next().artMenuToJSONObject();
	        		for(int i=0;i<JSONLineaMenu.size();i++) {
						TJSONObject JSONLineaPlato = JSONLineaMenu.getJSONObject(i);
	        			JSONPlatosMenu.add(JSONLineaPlato);
	        		}
	        	} catch (Exception ex) {
	        		Log.e("OrderLan", "Error en AnadirLinea:: convirtiendo extras", ex);
	        	}
	        }
	        // Reached only when construction completed without an exception, and it clears any
	        // pending action code left from an earlier failure.
	        OrderLan.ULTIMA_ACCION = 0;
		} catch(Exception ex) {
			   Log.e("OrderLan", "Error en AnadirLineaMenu::", ex); 
		}
        
    }
    
	private void setModoDisponibilidad(int modoDisponibilidad) {
		this.iModoDisponibilidad = modoDisponibilidad;
	}
    
	
	@Override
	protected void onPreExecute() {
		ComandaActivity.Loading(true);
		super.onPreExecute();
	}			

	@Override
	protected TTicket doInBackground(Void... params) {
		TTicket Ticket = new TTicket();
		try {		        
			AddLineaMenuMenuLan tarea = new AddLineaMenuMenuLan(ComandaActivity, sArticuloMenu, JSONPlatosMenu,sCantidad);
			tarea.iModoDisponibilidad = iModoDisponibilidad;
			// shutdown lets the already submitted task finish, and get blocks for at most
			// max_seg_espera seconds; on timeout the call is not cancelled and may still finish on
			// its own thread.
			final FutureTask<TJSONObject> ft = new FutureTask<TJSONObject>(tarea);
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ft);
			es.shutdown();
			TJSONObject JSONTicket = ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
			if(JSONTicket!=null) {
				// When "WRD" is present, only the availability text is kept: the warning, the
				// ticket and the "M" flag from that reply are all ignored, so the returned ticket
				// stays empty.
				if(JSONTicket.get("WRD")!=null) WarningDisp = JSONTicket.getString("WRD"); //Lanzar aviso sobre disponibilidad
				else {
					if(JSONTicket.get("WRN")!=null) WarningMsg = JSONTicket.getString("WRN");
					Ticket.ticketFromJSONObject(JSONTicket);

					if(JSONTicket.get("M")!=null) pedirPrecio = true;
				}	
			}
			//De momento, si el menú tiene artículos sueltos en modo offline metemos el menú sin precio para que luego pueda pedirse
	        if(OrderLan.MODO_DESCONECTADO && mMenu.isArt_sueltos()) {
		        try { 
		        	//Metemos las líneas de menú sin precio
		        	int i = Ticket.getLineas().size()-1;
		        	boolean bMenuEncontrado = false;
					while(!bMenuEncontrado) {
			        	if (Ticket.getLineas().get(i).getArticulo_().equals(mMenu.getMenu_())) {
			        		bMenuEncontrado = true;
			        	} else Ticket.getLineas().get(i).setInvitacion(true);
			        	i--;
					}
		        	
		        } catch(Exception exLineas) {};
	        }
		} catch (TimeoutException ex) {
			ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
			// Returning null while ExceptionMsg is set sends onPostExecute into its error branch.
			return null;
		} catch (Exception ex) {
			// Falls back to toString when the exception has no message, so ExceptionMsg is still
			// non-empty and the error branch is still taken.
			ExceptionMsg = ex.getMessage() != null ? ex.getMessage() : ex.toString();			
			return null;
		}
		return Ticket;
	}

	@Override
	protected void onPostExecute(TTicket Ticket) {
		String sTitulo;
		super.onPostExecute(Ticket);			
		ComandaActivity.Loading(false);		
		if(!ExceptionMsg.isEmpty()) { //Excepción
			// Before the error is handed to Excepciones, the full request is stored in OrderLan's
			// ULTIMA_ACCION and ULTIMO_* fields.
			OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_ANADIR_LINEA_MENU;
			OrderLan.ULTIMO_ARTICULO = sArticuloMenu;
			OrderLan.ULTIMO_CANTIDAD = sCantidad;
			OrderLan.ULTIMO_PLATOS_MENU = ArrayPlatosMenu;
			OrderLan.ULTIMO_CONCEPTO = sConcepto;
			OrderLan.ULTIMO_PRECIO = dPrecio;
			OrderLan.ULTIMO_COMANDA_IMPRESA = bComandaImpresa;
			OrderLan.ULTIMO_IVA = iIva;			
			Excepciones.gestionarExcepcion(new Exception(ExceptionMsg),ComandaActivity);
		} else { //Sin excepción				
			// In this branch the screen's ticket is not replaced; instead a three-button dialog
			// (add, delete, edit menu) is shown under REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE.
			if(!WarningDisp.isBlank()) {
				sTitulo = OrderLan.context.getResources().getString(R.string.error_disponibilidad);
				String sTexto = WarningDisp + OrderLan.context.getResources().getString(R.string.desea_anadir_igualmente_menu);
				int iRequest = OrderLan.REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE; //Código de petición del diálogo
				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.setNegativeButton(true);
				dialogFragment.setNeutralButton(true);
				dialogFragment.setNeutralText(OrderLan.context.getResources().getString(R.string.editar_menu));
				dialogFragment.setNegativeText(OrderLan.context.getResources().getString(R.string.eliminar_menu));
				dialogFragment.setPositiveText(OrderLan.context.getResources().getString(R.string.anadir_menu));
				dialogFragment.show(ComandaActivity.getSupportFragmentManager(), "Dialog");
			} else {
				if(!WarningMsg.isEmpty()) {
					// Warnings build up on the activity across additions, and the CRLF separator
					// is added only when earlier text exists.
					if(!ComandaActivity.sWarningAnadirLineas.isBlank()) ComandaActivity.sWarningAnadirLineas+="\r\n";
					ComandaActivity.sWarningAnadirLineas+= WarningMsg;
				}
				
				// The whole ticket returned by the server replaces the local one, not just the new
				// lines.
				ComandaActivity.Ticket = Ticket; //Substituimos Ticket actual por el que hemos añadido productos
				//Id_Terminal de líneas enviadas
				try {
					// Only one line gets the device id: the last line, or the line at the index
					// stored in its linea_asociada when that is not -1. An empty ticket throws,
					// and the exception is ignored.
					if(Ticket.getLineas().get(Ticket.getLineas().size()-1).getLinea_asociada()!=-1) {
						//Si la línea tiene línea asociada marcamos esa, aunque está arriba
						int iLineaReal = Ticket.getLineas().get(Ticket.getLineas().size()-1).getLinea_asociada();
						Ticket.getLineas().get(iLineaReal).setId_terminal(OrderLan.DEVICE_ID); 
					} else Ticket.getLineas().get(Ticket.getLineas().size()-1).setId_terminal(OrderLan.DEVICE_ID); //Marcar como enviada al servidor
				} catch(Exception exMarcarLineasEnviadas) {}
				
				// This is the offline case with loose articles. Dishes were already flagged as
				// invitations in doInBackground, so only zero-priced lines that are not
				// invitations, menu parts or extras are marked for price entry.
				if(pedirPrecio && OrderLan.MODO_DESCONECTADO && mMenu.isArt_sueltos()) { //Desconectado con artículos sueltos, pedir precio de las líneas sin precio
		        	//Metemos las líneas de menú sin precio
		        	for(TLineaTicket mLineaTicket : Ticket.getLineas()) {
			        	if(mLineaTicket.getPrecio()==0 && !mLineaTicket.isInvitacion() && !mLineaTicket.isParteDeMenu() && !mLineaTicket.isExtra()) mLineaTicket.setPedirPrecio(true);
			        }	        	
		        	ComandaActivity.offlinePedirPrecios();
				} else if(pedirPrecio) { //online Pedir precio a la cabecera del menú
					//Obtenemos la cabecera el menú para poder modificar el precio
		        	int i = Ticket.getLineas().size()-1;		        	
		        	boolean bMenuEncontrado = false;
					while(!bMenuEncontrado) {
						try {
				        	if (Ticket.getLineas().get(i).isParteDeMenu()) i--;
				        	else {		
				        		ComandaActivity.lineaSeleccionada = Ticket.getLineas().get(i);
								bMenuEncontrado = true;
							}
						} catch(Exception exBuscarLineaMenu) {
							Log.e("OrderLan","Error buscando cabecera de menú para pedir precio",exBuscarLineaMenu);
							bMenuEncontrado = true;
						}
					}
					ComandaActivity.pedirPrecio(false,true);
				} else {//Mostrar botones Carta
					// This is the normal path: the screen's data is reset, the ticket is redrawn
					// and the follow-up data requests start.
					if(OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) ComandaActivity.mostrarBotonesGrupos();
					ComandaActivity.resetData();
					ComandaActivity.mostrarTicket();
					ComandaActivity.hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES);				     
				}
				
			}
		}
		
	}
    /**
     * A new instance is needed because an AsyncTask runs only once, and its constructor repeats
     * the database reads and JSON building before mode 1 is set and it runs on the thread pool.
     */
    public void AnadirLineaMenuSinDisponibilidad() {
    	try {
	    	AnadirLineaMenu mAnadirLineaMenu = new AnadirLineaMenu(ComandaActivity, sArticuloMenu, sConcepto, dPrecio, iIva, ArrayPlatosMenu, sCantidad, bComandaImpresa,bDesglosar);
			mAnadirLineaMenu.setModoDisponibilidad(1);		
	    	mAnadirLineaMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	   
    	} catch(Exception ex) {
			   Log.e("OrderLan", "Error en AnadirLineaDesglose::AnadirLineaDesgloseSinDisponibilidad", ex); 
		}
    }
    
	/**
	 * A static nested class, so it holds no reference to the outer task; everything it sends comes
	 * from its constructor arguments, its mode field and OrderLan globals.
	 */
	private static class AddLineaMenuMenuLan implements Callable<TJSONObject> {
    	String menu_;
    	TJSONArray JSONPlatosMenu; 
    	String cantidad;
    	Comanda ComandaActivity;
    	int iModoDisponibilidad;
		public AddLineaMenuMenuLan(Comanda comanda, String menuAux_, TJSONArray JSONPlatosMenuAux, String cantidadAux) {
	        super();
	        this.menu_ = menuAux_;
	        this.JSONPlatosMenu = JSONPlatosMenuAux;
	        this.cantidad = cantidadAux;
	        this.ComandaActivity = comanda;
		}
		public TJSONObject call() throws Exception {
	        TJSONObject JSONTicket = new TJSONObject();
	        DSProxy.TOrderLanServerMethods.AddLineaMenu_v2Returns ret;
	        String err = "";
	        // Request fields: "men" is the menu code, "uds" the quantity, "stk" is "S" only when
	        // the stock warning is on and the app is online, and "dis" is the availability mode.
	        TJSONObject JSONDatos = new TJSONObject();
	        JSONDatos.addPairs("men",menu_);
	        JSONDatos.addPairs("uds",cantidad);
	        JSONDatos.addPairs("stk",OrderLan.bAvisoStockMinimo && !OrderLan.MODO_DESCONECTADO ? "S" : "N");
	        JSONDatos.addPairs("dis",iModoDisponibilidad);
	        try {
	        	try {
	        		TJSONObject JSONTicketEnviar = OrderLan.getJSONTicketActual();
	        		// An offline, unsynchronised order adds a "SINC" true pair to the ticket it
	        		// sends.
	        		if(OrderLan.MODO_DESCONECTADO && !ComandaActivity.bSincronizado) JSONTicketEnviar.addPairs("SINC", true);
	        		ret = OrderLan.ServerMethods.AddLineaMenu_v2(OrderLan.getJSONLoginDevice(), JSONTicketEnviar, JSONDatos, JSONPlatosMenu, err);
	        	} catch (DBXException ex) {
	        		try {
						// Retries once, only when the message contains "session has expired" in
						// any case. The retry goes through getServerMethods() with a freshly built
						// ticket JSON, which carries no "SINC" pair. Other DBX errors are rethrown
						// as a plain Exception with the same message.
						if(ex.getMessage().toLowerCase().contains("session has expired")) {
							ret = OrderLan.getServerMethods().AddLineaMenu_v2(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), JSONDatos, JSONPlatosMenu, err);							
						} else throw new Exception(ex.getMessage());
	        		} catch (Exception ex2) {
	        			throw new Exception(ex2.getMessage());
	        		}
	        	}   
				// The server reports failures in ret.error, and a non-empty value becomes the
				// exception whose message ends up in ExceptionMsg.
				if (!ret.error.isEmpty()) throw new Exception(ret.error);
				JSONTicket = ret.returnValue;
				return JSONTicket;
			} catch (Exception ex) {
				throw new Exception(ex.getMessage());
			}			
		}
	}

	
}
