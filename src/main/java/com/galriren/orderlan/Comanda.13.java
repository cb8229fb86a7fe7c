package com.galriren.orderlan;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.galriren.actions.ActualizarDisponibilidad;
import com.galriren.actions.AnadirLogMenuLan;
import com.galriren.actions.SincronizarComanda;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Each edit method clears bSincronizado and recalculates the ticket before resetting and redrawing
 * the screen.
 */
public class Comanda extends FragmentActivity 
implements BotoneraInterface, DialogoInterface, AccionInterface{

	private EditText et_cantidad;
	private TextView tv_comensales;
	public TTicket Ticket;
	/**
	 * Cleared by every edit in this class.
	 */
	public boolean bSincronizado = false;
	private boolean bPBorrarBorrador;
	private boolean bPermisoLineaInvitada;
	/**
	 * Holds the SincronizarComanda task started when an offer line is deleted.
	 */
	private AsyncTask AsyncTaskRunning;
	
	/**
	 * Removes the line numbered iNumLinEliminar together with the menu parts and extras that
	 * follow it. It then shifts later linea_anulada references. Availability and log updates only
	 * happen when not in MODO_DESCONECTADO.
	 */
	public void eliminarLinea(int iNumLinEliminar, boolean bComprobarDisp){
		try{
			bSincronizado = false;
			boolean bOfertaEliminada = false;
			String sArticulo = "";
			String sConcepto = "";
			TLineaTicket LineaTicket = new TLineaTicket();
			//ListIterator para poder retroceder una posición con previous()
			ListIterator<TLineaTicket> iterLineas = Ticket.getLineas().listIterator();
			TTicket TicketLineasEliminadas = new TTicket();
			int iLineasEliminadas = 0;
			// Only read after a match has overwritten it, since the shift below needs
			// iLineasEliminadas > 0.
			int iLineaRealEliminada = 1000;
			while(iterLineas.hasNext()){
				LineaTicket = iterLineas.next();				
				if(LineaTicket.getNum_linea() == iNumLinEliminar){
					boolean esMenu = LineaTicket.esMenu();
					boolean bComprobarExtras = true;
					//Posición real de la línea eliminada dentro del ticket
					iLineaRealEliminada = getNumeroLineaReal(LineaTicket) - 1;
					bOfertaEliminada = LineaTicket.isOfertaAplicada();
					sArticulo = LineaTicket.getArticulo_();
					sConcepto = LineaTicket.getConcepto();
					
						
						// The line is copied before it is removed. The copies are what
						// ActualizarDisponibilidad later receives.
						TicketLineasEliminadas.getLineas().add(LineaTicket.clone());
						//Borrar la línea del ticket
						iterLineas.remove(); 
						// Only the matched line is counted. Menu parts and extras removed below do
						// not add to it, so later linea_anulada values shift by one for each
						// matched line.
						iLineasEliminadas++;
						//Comprobar siguientes para saber si son extras y tienen que ser
						//eliminadas también o si se trata de una línea de menú que también tiene
						//que ser eliminada.
						//Comprobar si todas las líneas siguientes son parte del menú o están
						//relacionadas con él
						while(iterLineas.hasNext() && esMenu){
							LineaTicket = iterLineas.next();
							if(LineaTicket.isParteDeMenu() || LineaTicket.isExtra()){
								//Borrar línea de parte del menú o extra
								TicketLineasEliminadas.getLineas().add(LineaTicket.clone());
								iterLineas.remove(); 
								continue;
							}else{
								//No entramos en modo de eliminar con partes del menú ya que estamos
								//en una línea posterior distinta a una de las partes del menú
								//Nos salimos del bucle saliendo del parte del menú
								esMenu = false;
								//Retrocedemos una posición para que no se salte el objeto en la siguiente iteración
								if(iterLineas.hasPrevious()){
									// previous() right after next() returns the same element, so
									// the next call to next() yields this line again. Without it
									// the extras loop below, or the outer loop, would skip the
									// first line that is not part of the menu.
									LineaTicket = iterLineas.previous();
								}
							}
						}
						
						//Comprobar si siguientes están asociadas a la línea y son extras
						while(iterLineas.hasNext() && bComprobarExtras){
							LineaTicket = iterLineas.next();
							// Only extras attached to the deleted line number are taken. The first
							// line that does not qualify ends the scan.
							if(LineaTicket.isExtra() && LineaTicket.getLinea_asociada() == iNumLinEliminar){
								//Borrar línea de extra
								TicketLineasEliminadas.getLineas().add(LineaTicket.clone());
								iterLineas.remove(); 
								continue;
							}else{
								//No entramos en modo de eliminar con extras ya que estamos
								//en una línea posterior distinta a un extra
								//Nos salimos del bucle saliendo del extra
								bComprobarExtras = false;
								//Retrocedemos una posición para que no se salte el objeto en la siguiente iteración
								if(iterLineas.hasPrevious()){
									// Same step back as in the menu loop: the line that ended the
									// extras scan is handed back to the outer loop. That loop
									// checks it for a match or shifts its linea_anulada.
									LineaTicket = iterLineas.previous();
								}
							}
						}
						
					
					
				}else{
					if(iLineasEliminadas>0){
						//Existen lineas eliminadas
						//Recorrer las líneas siguientes para actualizar el valor
						//de la línea anulada con el número de líneas borradas
						if(LineaTicket.isAnulada()){
							// Only lines that come after the deleted one in list order reach here,
							// because iLineasEliminadas is still 0 before the match. Example: real
							// position 3 deleted, one line counted, so a later reference to 5
							// becomes 4.
							if(LineaTicket.getLinea_anulada() > iLineaRealEliminada){
								LineaTicket.setLinea_anulada(LineaTicket.getLinea_anulada() - iLineasEliminadas);
							}
						}
					}
				}
			}
			
			// Actualizar disponibilidad (en hilo aparte)
			if(!OrderLan.MODO_DESCONECTADO && bComprobarDisp){
				if(TicketLineasEliminadas.isGestionDisponibilidad()){
					new ActualizarDisponibilidad(Comanda.this, TicketLineasEliminadas, true)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
				}
			}
			
			// Escribir en log (en hilo aparte)
			if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
				// sArticulo and sConcepto come from the last matched line. They stay empty if no
				// line matched, and the log is still written.
				String sDesc = "Eliminar línea ticket artículo " + sArticulo + " - " + sConcepto;
				new AnadirLogMenuLan(Comanda.this, "DEL", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
			// When an offer line is removed, SincronizarComanda takes over and the local
			// calcular/resetData/mostrarTicket are skipped. Otherwise totals are recalculated
			// here.
			if(bOfertaEliminada){
				//Sincronizar la comanda (en un hilo aparte) al haberse eliminado una línea con oferta
				AsyncTaskRunning = new SincronizarComanda(Comanda.this, 35)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				Ticket.calcular();
				resetData();
				mostrarTicket();
			}

		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::eliminarLinea",e);
			Log.e("OrderLan", e.getMessage());
		}
	}
	
	/**
	 * Replaces the price and clears the tariff code. A price of 0 leaves the invitation flag
	 * unchanged, and any other price clears it.
	 */
	public void offlineCambiarPrecio(int iNumLin, double dPrecio) {
		bSincronizado = false;
		try{
			TLineaTicket LineaTicket = (TLineaTicket)Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
			double dPrecioAntiguo = LineaTicket.getPrecio(); 
			LineaTicket.setPrecio(dPrecio);
			//Quitamos la tarifa de la línea
			LineaTicket.setCodTarifa("");
			LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
			//Si se le cambia el precio ya no es una invitación
			if(dPrecio!=0)LineaTicket.setInvitacion(false);
			
			Ticket.calcular();
			LineaTicket.setPedirPrecio(false);
			
			//Escribir log
			if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
				String sDesc = "Cambiar precio línea ticket artículo " + LineaTicket.getArticulo_() + "-" + LineaTicket.getConcepto() + " | " + OrderLan.doble2dec.format(dPrecioAntiguo) + " por " + OrderLan.doble2dec.format(dPrecio); 
				new AnadirLogMenuLan(Comanda.this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::offlineCambiarPrecio",e);
		}
		// resetData and mostrarTicket run even if the edit above threw.
		resetData();
		mostrarTicket();
	}
	
	public void editarConcepto(int iNumLin, String sDato) {
		bSincronizado = false;
		try{
			TLineaTicket LineaTicket = (TLineaTicket)Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
			LineaTicket.setConcepto(sDato);
			// Flags the line so the changed concept is sent with the order.
			LineaTicket.setActualizar_comanda(true);
			LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
			
			//Si estamos en modo desconectado marcamos la línea como no sincronizada
			if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::editarConcepto",e);
		}
		resetData();
		mostrarTicket();
	}
	
	public void editarCantidad(int iNumLin, double dCantidad) {
		try{
			bSincronizado = false;
			TLineaTicket LineaTicket = (TLineaTicket)Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
			double dCantidadAntigua = LineaTicket.getCantidad(); 
			LineaTicket.setCantidad(dCantidad);
			LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
			Ticket.calcular();
			//Si estamos en modo desconectado marcamos la línea como no sincronizada
			if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
			
			//Actualizar disponibilidad si estamos en modo conectado (en hilo aparte)
			if(!OrderLan.MODO_DESCONECTADO){
				TTicket TicketLineaModificada = new TTicket();
				TLineaTicket LineaModificada = LineaTicket.clone();
				// Availability receives only the difference. Example: 2 to 5 sends 3, and 5 to 2
				// sends -3.
				LineaModificada.setCantidad(dCantidad - dCantidadAntigua);
				TicketLineaModificada.getLineas().add(LineaModificada);
				if(TicketLineaModificada.isGestionDisponibilidad()){
					new ActualizarDisponibilidad(Comanda.this, TicketLineaModificada, false)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			
			//Escribir log
			if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
				String sDesc = "Cambiar cantidad línea ticket artículo " + LineaTicket.getArticulo_() + "-" + LineaTicket.getConcepto() + " | " + OrderLan.doble2dec.format(dCantidadAntigua) + " por " + OrderLan.doble2dec.format(dCantidad); 
				new AnadirLogMenuLan(Comanda.this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::editarCantidad",e);
		}
		resetData();
		mostrarTicket();
	}

	public void offlineEditarDto(int iNumLin, double dPorDto) {
		bSincronizado = false;
		try{
			TLineaTicket LineaTicket = (TLineaTicket)Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
			double dDtoAntiguo = LineaTicket.getPor_dto(); 
			LineaTicket.setPor_dto(dPorDto);
			LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
			Ticket.calcular();
			//Si estamos en modo desconectado marcamos la línea como no sincronizada
			if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
			//Escribir log
			if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
				String sDesc = "Cambiar dto línea ticket artículo " + LineaTicket.getArticulo_() + "-" + LineaTicket.getConcepto() + " | " + OrderLan.doble2dec.format(dDtoAntiguo) + " por " + OrderLan.doble2dec.format(dPorDto); 
				new AnadirLogMenuLan(Comanda.this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::offlineEditarDto",e);
		}
		resetData();
		mostrarTicket();
	}

	public void cambiarNumeroComensales(int nComensales, String sCantidad){
		bSincronizado = false;
		try{
			Ticket.setnComensales(nComensales);
			tv_comensales.setText(getResources().getString(R.string.comens) + ": " + String.valueOf(Ticket.getnComensales()));
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::cambiarNumeroComensales",e);
		}
		resetData();
		//Ponemos el texto de cantidad recibido
		try{
			// Written after resetData(), and failures while setting the field are ignored.
			et_cantidad.setText(sCantidad);
		}catch(Exception e){}
		
		mostrarTicket();
	}
	
	/**
	 * Sets price 0 and marks as invited the whole line iNumLin, plus its following menu parts and
	 * associated extras. Nothing changes if either permission is missing.
	 */
	public void invitarLinea(int iNumLin) {
		String sArticulo = "";
		String sConcepto = "";
		bSincronizado = false;
		try{
				// A printed draft is checked first, so without bPBorrarBorrador the draft message
				// wins over the general permission message.
				if(Ticket.isImpreso_borrador() && !bPBorrarBorrador){
					//No tiene permiso para invitar línea de borrador
					String sTitulo = getResources().getString(R.string.error_permiso);
					String sTexto = getResources().getString(R.string.error_permiso_invitar_borrador);
					int iRequest = 0;
					AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogFragment.show(this.getSupportFragmentManager(), "Dialog");
					
				}else if(!bPermisoLineaInvitada){
					//No tiene permiso para invitar líneas de ticket
					String sTitulo = "Error";
					String sTexto = "No tiene permisos para invitar a lineas de ticket";
					int iRequest = 0;
					AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogFragment.setNeutralButton(false);
					dialogFragment.show(this.getSupportFragmentManager(), "Dialog");
				}else{
	
					TLineaTicket LineaTicket = new TLineaTicket();
					Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
					while(iterLineas.hasNext()){
						LineaTicket = iterLineas.next();
						if(LineaTicket.getNum_linea() == iNumLin){
							boolean esMenu = LineaTicket.esMenu();
							boolean bComprobarExtras = true;
							
							LineaTicket.setPrecio(0);
							LineaTicket.setInvitacion(true);
							LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
							sArticulo = LineaTicket.getArticulo_();
							sConcepto = LineaTicket.getConcepto();
							
							//Si estamos en modo desconectado marcamos la línea como no sincronizada
							if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
							
							//Comprobar si las líneas siguientes son parte del menú o extras
							//para invitarlas también
							while(iterLineas.hasNext() && esMenu){
								LineaTicket = iterLineas.next();
								if(LineaTicket.isParteDeMenu() || LineaTicket.isExtra()){
									//Invitar línea de parte del menú o extra
									LineaTicket.setPrecio(0);
									LineaTicket.setInvitacion(true);
									//Si estamos en modo desconectado marcamos la línea como no sincronizada
									if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
									continue;
								}else{
									//Línea distinta a una de las partes del menú:
									//nos salimos del bucle del menú
									esMenu = false;
								}
							}
							
							//Comprobar si siguientes están asociadas a la línea y son extras
							while(iterLineas.hasNext() && bComprobarExtras){
								LineaTicket = iterLineas.next();
								if(LineaTicket.isExtra() && LineaTicket.getLinea_asociada() == iNumLin){
									//Invitar línea de extra
									LineaTicket.setPrecio(0);
									LineaTicket.setInvitacion(true);
									//Si estamos en modo desconectado marcamos la línea como no sincronizada
									if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
									continue;
								}else{
									//Línea distinta a un extra: nos salimos del bucle de extras
									bComprobarExtras = false;
								}
							}
						}
						
					}
					
					//Escribir log (en hilo aparte)
					if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
						String sDesc = "Invitar línea ticket artículo " + sArticulo + " - " + sConcepto;
						new AnadirLogMenuLan(Comanda.this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
					// Totals are recalculated only in the permitted branch, after the log task has
					// been started.
					Ticket.calcular();
					
					
					resetData();
					mostrarTicket();
						
				}
							
		}catch(Exception e){
			Log.e("OrderLan","Error en Comanda::invitarLinea",e);
		}
		
		
	}
	

	
	/**
	 * Splits dCantidadInvitar off line iNumLin into a new zero-price invited line. Menu parts and
	 * matching extras are copied as invited lines too, and the original line keeps the rest.
	 */
	public void invitarLinea(int iNumLin, double dCantidadInvitar) {
		String sArticulo = "";
		String sConcepto = "";
		try{
			bSincronizado = false;
				if(Ticket.isImpreso_borrador() && !bPBorrarBorrador){
					//No tiene permiso para invitar línea de borrador
					String sTitulo = getResources().getString(R.string.error_permiso);
					String sTexto = getResources().getString(R.string.error_permiso_invitar_borrador);
					int iRequest = 0;
					AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogFragment.show(this.getSupportFragmentManager(), "Dialog");
					
				}else if(!bPermisoLineaInvitada){
					//No tiene permiso para invitar líneas de ticket
					String sTitulo = "Error";
					String sTexto = "No tiene permisos para invitar a lineas de ticket";
					int iRequest = 0;
					AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogFragment.setNeutralButton(false);
					dialogFragment.show(this.getSupportFragmentManager(), "Dialog");
				}else{
		
					TLineaTicket LineaTicket = new TLineaTicket();
					Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
					ArrayList<TLineaTicket> conjuntoLineasInvitadas = new ArrayList<TLineaTicket>(); 
					while(iterLineas.hasNext()){
						LineaTicket = iterLineas.next();
						if(LineaTicket.getNum_linea() == iNumLin){
							boolean esMenu = LineaTicket.esMenu();
							boolean bComprobarExtras = true;
							
							//Creamos una nueva línea invitada copiando los datos de la línea original
							//aunque luego cambiaremos los datos que se deban cambiar
							TLineaTicket LineaInvitada = new TLineaTicket();
							LineaInvitada = LineaTicket.clone();
							
							//Obtener artículo y concepto para el log
							sArticulo = LineaTicket.getArticulo_();
							sConcepto = LineaTicket.getConcepto();
							
							//Quitarle a la línea normal la cantidad que queremos invitar
							LineaTicket.setCantidad(LineaTicket.getCantidad() - dCantidadInvitar);
							LineaTicket.setUds_comandadas(LineaTicket.getUds_comandadas() - dCantidadInvitar);
							//Actualizar estado de la línea original con las unidades comandadas
							if(LineaTicket.getUds_comandadas() <= 0){
								LineaTicket.setUds_comandadas(0);
								LineaTicket.setImpreso_comanda(false);
							}else{
								if(LineaTicket.getUds_comandadas()<LineaTicket.getCantidad()){
									LineaTicket.setImpreso_comanda(false);
								}
							}
							
							//Si estamos en modo desconectado marcamos la línea como no sincronizada
							if(OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);
							
							//Indicar la cantidad que se va a invitar para la línea invitada
							LineaInvitada.setNum_linea(Ticket.getLineas().size());
							LineaInvitada.setCantidad(dCantidadInvitar);
							// The clone was taken before the subtraction above, so it still holds
							// the original uds_comandadas.
							LineaInvitada.setUds_comandadas(LineaInvitada.getUds_comandadas());
							//Cambiar las unidades comandadas de la línea invitada si es mayor a la cantidad invitada
							if(LineaInvitada.getUds_comandadas() >= LineaInvitada.getCantidad()){
								//Si las unidades impresas son mayores a las invitadas, ponemos las unidades impresas
								//igual a la cantidad invitada y decimos que está impreso
								LineaInvitada.setUds_comandadas(LineaInvitada.getCantidad());
								LineaInvitada.setImpreso_comanda(true);
							}else{
								LineaInvitada.setImpreso_comanda(false);
							}
							
							//Poner a 0 su precio y marcarla como invitada
							LineaInvitada.setPrecio(0);
							LineaInvitada.setInvitacion(true);
							LineaInvitada.setId_terminal(OrderLan.DEVICE_ID);
							
							//Si estamos en modo desconectado marcamos la línea como no sincronizada
							if(OrderLan.MODO_DESCONECTADO)LineaInvitada.setSincronizado(false);
							// Invited copies are collected apart and appended only after iteration
							// ends. A structural change to a standard java.util list while its
							// iterator is in use invalidates that iterator.
							conjuntoLineasInvitadas.add(LineaInvitada);
							
							while(iterLineas.hasNext() && esMenu){
								LineaTicket = iterLineas.next();
								if(LineaTicket.isParteDeMenu() || LineaTicket.isExtra()){
									//Copiar línea de parte del menú o extra y marcarla como invitada
									//además de cambiar su precio a 0
									TLineaTicket LineaMenu = new TLineaTicket();
									LineaMenu = LineaTicket.clone();
									//Asociarla a la línea padre clonada
									LineaMenu.setLinea_asociada(LineaInvitada.getNum_linea());
									LineaMenu.setPrecio(0);
									LineaMenu.setInvitacion(true);
									//Si estamos en modo desconectado marcamos la línea como no sincronizada
									if(OrderLan.MODO_DESCONECTADO)LineaMenu.setSincronizado(false);
									
									//Añadir la copia a las líneas invitadas
									conjuntoLineasInvitadas.add(LineaMenu);
									continue;
								}else{
									//Línea distinta a una de las partes del menú:
									//nos salimos del bucle del menú
									esMenu = false;
								}
							}
							
							//Comprobar si siguientes están asociadas a la línea y son extras
							while(iterLineas.hasNext() && bComprobarExtras){
								LineaTicket = iterLineas.next();
								if(LineaTicket.isExtra() && LineaTicket.getLinea_asociada() == iNumLin){
									//Copiar línea de extra, marcarla como invitada con precio 0
									TLineaTicket LineaExtra = new TLineaTicket();
									LineaExtra = LineaTicket.clone();
									LineaExtra.setPrecio(0);
									LineaExtra.setInvitacion(true);
									//Si estamos en modo desconectado marcamos la línea como no sincronizada
									if(OrderLan.MODO_DESCONECTADO)LineaExtra.setSincronizado(false);
									
									//Añadir la copia a las líneas invitadas
									conjuntoLineasInvitadas.add(LineaExtra);
									continue;
								}else{
									//Línea distinta a un extra: nos salimos del bucle de extras
									bComprobarExtras = false;
								}
							}
						}
					}
					//Añadir las líneas invitadas al ticket
					if(conjuntoLineasInvitadas.size()>0){
						Ticket.getLineas().addAll(conjuntoLineasInvitadas);
					}
					if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
						String sDesc = "Invitar línea ticket artículo " + sArticulo + " - " + sConcepto + " Uds: " + OrderLan.doble2dec.format(dCantidadInvitar);
						new AnadirLogMenuLan(Comanda.this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
				}
				//Calcular el ticket
				Ticket.calcular();
				
				resetData();
				mostrarTicket();
							
		}catch(Exception e1){
			Log.e("OrderLan","Error Comanda::invitarLinea dividiendo",e1);
		}
		
		
	}
	
}
