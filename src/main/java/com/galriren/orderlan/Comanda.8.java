package com.galriren.orderlan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.AnadirLogMenuLan;
import com.galriren.adapters.LineaComandaAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TGrupo;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TTicket;
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSGrupo;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.ComentarioDialog;
import com.galriren.dialogs.PosicionComensalDialog;
import com.galriren.fragments.BotoneraArticulosFrg;
import com.galriren.fragments.BotoneraCombinablesFrg;
import com.galriren.fragments.BotoneraDesglosesFrg;
import com.galriren.fragments.BotoneraGruposFrg;
import com.galriren.impresion.GestionFormatos;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;

public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface {

	public TTicket Ticket;
    private TextView tv_titulo_datos;
    private TextView tv_titulo_datos2;
	public LineaComandaAdapter lineasAdapter;
	public TLineaTicket lineaSeleccionada;
	//Booleanos de permisos
	private boolean bPGuardarTicketsFacturas;
	/**
	 * Both save permissions are required before an express charge is allowed.
	 */
	private boolean bPGuardarOrderLan;
	//Medida tamaño panel botones
	private float tamano_panel_comanda;
	private float ancho_botonera_grupo;
	//Grupo tratado anteriormente
	public String grupoActual_ = "";
	//Articulo base
	public String articuloBase_;
	//comprobación sincronización
	public boolean bSincronizado = false;
	//mensaje warning en las líneas
	public String sWarningAnadirLineas = "";
	
	/**
	 * Checks run in a fixed order and only the first failing one is reported: locator (request
	 * 12), the two save permissions, then same seller. Only then is a ticket with lines sent to
	 * Cobrar with request 30.
	 */
	public void cobroExpress() {
		try {
			boolean bControlarMismoVendedor = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_venta_mismo_vendedor), false);
			
			if (Ticket.getLocalizador_().isEmpty()) {
				String sTitulo = getResources().getString(R.string.localizador); 
				String sTexto = getResources().getString(R.string.texto_necesario_localizador);
				int iRequest = 12;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
				
			} else if (!bPGuardarTicketsFacturas) {
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = getResources().getString(R.string.error_permiso_guardar_tickets_facturas);
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
				
			} else if (!bPGuardarOrderLan) {
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = getResources().getString(R.string.error_permiso_guardar_orderlan);
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
				
			} else if (bControlarMismoVendedor && (Ticket.getVendedor() == null || OrderLan.Vendedor == null || !Ticket.getVendedor().getVendedor_().equals(OrderLan.Vendedor.getVendedor_()))) {
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = String.format(getResources().getString(R.string.error_solo_cobrar_mismo_vendedor),
						Ticket.getVendedor() != null ? Ticket.getVendedor().getVendedor_() : "");
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
				
			} else {
				if (Ticket.getLineas().size() > 0) {
					try {
						Intent cobrarTicket = new Intent(this, Cobrar.class);
						// Runs before ticketToJSONObject so that whatever it updates is part of
						// the JSON handed to Cobrar.
						Ticket.calcular(true);
						cobrarTicket.putExtra("DATA_TICKET", Ticket.ticketToJSONObject().toString());
						// Express charge of the whole ticket: not split, so no original ticket is
						// passed.
						cobrarTicket.putExtra("DATA_DIVIDIR", false);
						cobrarTicket.putExtra("DATA_TICKET_ORIGINAL", "");
						cobrarTicket.putExtra("DATA_EXPRESS", true);
						startActivityForResult(cobrarTicket, 30);
					} catch (Exception e) {
						Toast.makeText(this, "Error cobrando ticket " + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "No se puede cobrar un ticket sin líneas", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::cobroExpress", e);
		}
	}
	
	/*BOTONERAS*/
    public void mostrarBotonesGrupos(){
    	mostrarBotonesGrupos("");
    }
    
    /**
     * The parameter hides the field of the same name; this method passes it to the fragment but
     * never updates the field.
     */
    public void mostrarBotonesGrupos(String grupoActual_){
    	try {
    		tv_titulo_datos.setText(R.string.grupos);
        	tv_titulo_datos2.setVisibility(View.GONE);
            //Cargo fragment con botones de la derecha
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            
            try {
            	Bundle args = new Bundle();
                if (OrderLan.BOTONERA_DOBLE){
                	args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", ancho_botonera_grupo);
                }else{
                	// Single mode passes 100 here, while the article and breakdown panels pass 0
                	// in the same mode.
                	args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", 100);
                }
               	args.putFloat("KEY_TAMANO_PANEL_COMANDA", tamano_panel_comanda);
               	args.putString("KEY_GRUPO", grupoActual_);
                BotoneraGruposFrg botoneraGrupos = new BotoneraGruposFrg();
                botoneraGrupos.setArguments(args);
            
                 if (OrderLan.BOTONERA_DOBLE){
                	 // This tag is looked up in mostrarBotonesArticulos to reselect the group, so
                	 // both strings must match.
                	 ft.replace(R.id.comanda_contenedor_grupos, botoneraGrupos, "Botonera Grupos");
                 }else{
                	 ft.replace(R.id.comanda_botonera_simple, botoneraGrupos, "Botonera Grupos");
                 }
                 ft.commit();
            }
            catch (IllegalStateException ex) {
            	Log.e("OrderLan", "Error en Comanda::IllegalStateException::mostrarBotonesGrupos", ex);
            	ft.commitAllowingStateLoss();
            }
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error en Comanda::mostrarBotonesGrupos", e);
    	}
    }
    
    /**
     * articuloBase_ must be non-null here; an empty string skips the reset.
     */
    public void mostrarBotonesArticulos(String grupo_){
        //Cada vez que entro de botonera grupos quito el articulo base
        if(!articuloBase_.equals("")){
        	resetData();
        }
    	// forzar false lets the group list reselect the group just opened.
    	mostrarBotonesArticulos(grupo_, false);
    }
    
    public void mostrarBotonesArticulos(String grupo_, boolean forzar){
    	try {
    		//Saco el nombre del grupo al que pertenece para mostrarlo 
            //en el title del banner de la botonera 
            OrderLan.openDBRead();
            DSGrupo dsGrupo = new DSGrupo();
            TGrupo Grupo = dsGrupo.loadGrupo(grupo_);           
            OrderLan.closeDB();
                                    
            tv_titulo_datos.setText(Grupo.getNombre());
            tv_titulo_datos2.setVisibility(View.GONE);
            
            //Abro el fragment de los artículos con el parámetro grupo_
            Bundle args = new Bundle();
            args.putString("grupo_", grupo_);
            args.putFloat("KEY_TAMANO_PANEL_COMANDA", tamano_panel_comanda);
            if (OrderLan.BOTONERA_DOBLE){args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", ancho_botonera_grupo);}else{args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", 0);}

            // Recorded before the fragment swap, so it is set even if the commit falls back or
            // fails.
            grupoActual_ = grupo_;
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            try {
            	//Abro el fragment de los artículos con el parámetro grupo_
            	BotoneraArticulosFrg botoneraArticulos = new BotoneraArticulosFrg();
                botoneraArticulos.setArguments(args);
            
                if (OrderLan.BOTONERA_DOBLE){
                	ft.replace(R.id.comanda_contenedor_articulos, botoneraArticulos, "Botonera Artículos");
                }else{
               	 	ft.replace(R.id.comanda_botonera_simple, botoneraArticulos, "Botonera Artículos");
                }
                ft.commit();
            }
            catch (IllegalStateException ex) {
            	Log.e("OrderLan", "Error en Comanda::IllegalStateException::mostrarBotonesArticulos", ex);
            	ft.commitAllowingStateLoss();
            }
    		
            // forzar skips the reselection; it only applies in double mode with return to
            // favourite group enabled, and only if the groups fragment has a view.
            if (OrderLan.BOTONERA_DOBLE && OrderLan.VOLVER_A_GRUPO_FAVORITO && !forzar){
	            //Al volver del fragment de artículos selecciono el grupo que corresponde en la botonera grupos
	            Fragment fg_grupos = fm.findFragmentByTag("Botonera Grupos");
	            if (fg_grupos != null && fg_grupos.getView() != null){
	            	ListView lv = (ListView) fg_grupos.getView().findViewById(R.id.listView);
		            // The loop does not stop at the first match, so the last row with this group
		            // code ends up selected. Every row must be a TGrupo.
		            for (int i=0; i<lv.getCount(); i++) {
		            	TGrupo Grupolv = (TGrupo) lv.getItemAtPosition(i);
		                if (Grupolv.getGrupo().equals(grupo_)){
		                	lv.setSelection(i);
		                }
		            }
	            }
            }
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error en Comanda::mostrarBotonesArticulos", e);
    	}
    }
    
    public void mostrarBotonesCombinables(String articulo_, TValorPropiedad ValorProp){
    	try {
    		OrderLan.openDBRead();
            DSArticulo dsArticulo = new DSArticulo();
            ArrayList<TArticulo> listaArticulos;
    		//cargo el array con los artículos combinables
            listaArticulos = dsArticulo.loadArticulosCombinablesBotonera(articulo_, ValorProp);
            TArticulo Articulo = dsArticulo.loadArticulo(articulo_);
    		OrderLan.closeDB();
    		
    		tv_titulo_datos.setText("Combinar con");
    		tv_titulo_datos2.setText(Articulo.getNombre());
    		tv_titulo_datos2.setVisibility(View.VISIBLE);
            
          //Abro el fragment de los artículos con el parámetro articulo_
    		if(listaArticulos.size() > 0){
    			 Bundle args = new Bundle();
                 args.putString("articulo_", articulo_);
                 // Unlike the other panels, the group width is passed here in both single and
                 // double mode.
                 args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", ancho_botonera_grupo);
                 args.putFloat("KEY_TAMANO_PANEL_COMANDA", tamano_panel_comanda);
                 
                 FragmentManager fm = getFragmentManager();
                 FragmentTransaction ft = fm.beginTransaction();
                 try {
	                 BotoneraCombinablesFrg botoneraCombinables = new BotoneraCombinablesFrg(listaArticulos);
	                 botoneraCombinables.setArguments(args);
	                 if (OrderLan.BOTONERA_DOBLE){
	                 	ft.replace(R.id.comanda_contenedor_articulos, botoneraCombinables, "Botonera Artículos Combinables");
	                 }else{
	                	 ft.replace(R.id.comanda_botonera_simple, botoneraCombinables, "Botonera Artículos Combinables");
	                 }
	                 ft.commit();
                 }
                 catch (IllegalStateException ex) {
             		Log.e("OrderLan", "Error en Comanda::IllegalStateException::mostrarBotonesCombinables", ex);
             		ft.commitAllowingStateLoss();
                 }
    		}else{
    			//No encuentra los combinables para ese articulo_ enviar un mensaje de vuelta
    			//Mostrar mensaje articulo no combina
    			String sTitulo = getResources().getString(R.string.combinados); 
    			String sTexto = getResources().getString(R.string.articulo_no_combina); 
	 			int iRequest = 16;
	 			mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
    		}
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error en Comanda::mostrarBotonesDesgloses", e);
    	}
    }
    
    public void mostrarBotonesDesgloses(TArticulo Articulo) {
        try {
    		// Only the first property is broken down; an article with no properties throws here
    		// and is just logged.
    		TPropiedad Propiedad = (TPropiedad) Articulo.getPropiedades().get(0);
    				
    		tv_titulo_datos.setText("Art. " + Articulo.getNombre());
    		tv_titulo_datos2.setText("Prop. " + Propiedad.getNombre());
    		tv_titulo_datos2.setVisibility(View.VISIBLE);
            
          //Abro el fragment de los artículos con el parámetro articulo_
   			Bundle args = new Bundle();
   			args.putString("articulo_", Articulo.getArticulo_());
   			args.putString("propiedad_", Propiedad.getPropiedad_());
   			args.putString("grupo_", Articulo.getGrupo_());
   			if (OrderLan.BOTONERA_DOBLE){
   				args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", ancho_botonera_grupo);
   				args.putFloat("KEY_TAMANO_PANEL_COMANDA", tamano_panel_comanda);
   			}else{
   				args.putFloat("KEY_ANCHO_BOTONERA_GRUPO", 0);
   				args.putFloat("KEY_TAMANO_PANEL_COMANDA", tamano_panel_comanda);
   			}

   			FragmentManager fm = getFragmentManager();
   			FragmentTransaction ft = fm.beginTransaction();
             
        	try {
                BotoneraDesglosesFrg botoneraDesgloses = new BotoneraDesglosesFrg();
                botoneraDesgloses.setArguments(args);
                if (OrderLan.BOTONERA_DOBLE){
                	ft.replace(R.id.comanda_contenedor_articulos, botoneraDesgloses, "Botonera Desgloses");
                }else{
                	ft.replace(R.id.comanda_botonera_simple, botoneraDesgloses, "Botonera Desgloses");
                }
                ft.commit();
        	}
            catch (IllegalStateException ex) {
            	Log.e("OrderLan", "Error en Comanda::IllegalStateException::mostrarBotonesDesgloses", ex);
            	ft.commitAllowingStateLoss();
            }
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error en Comanda::mostrarBotonesDesgloses", e);
    	}
    }
    
    public void mostrarBotonesLocalizadores(int salon) {
        String key = getResources().getString(R.string.key_modo_seleccion_localizadores);
        // The preference holds the mode as text, default "1": 1 images, 2 buttons, 3 text. Any
        // other number opens nothing. Parsing is outside the try, so a non-numeric value is not
        // caught here.
        int modo = Integer.valueOf(OrderLan.bdPrefs.getString(key, "1"));
        mostrarBotonesLocalizadores(salon, modo);
    }
	
    public void mostrarBotonesLocalizadores(int salon, int modo) {
        try {
            TJSONObject JSONTicket = Ticket.ticketToJSONObject();
            switch (modo) {
			case 1: //imagenes
                Intent locImagenes = new Intent(this, LocalizadoresImagenes.class);
                locImagenes.putExtra("DATA_TICKET", JSONTicket.toString());
                locImagenes.putExtra("DATA_SALON", salon);
                // All three locator screens return with request 6, so they share one result path.
                startActivityForResult(locImagenes, 6);
				break;
			case 2: //boton
                Intent locBotones = new Intent(this, LocalizadoresBotones.class);
                locBotones.putExtra("DATA_TICKET", JSONTicket.toString());
                locBotones.putExtra("DATA_SALON", salon);
                startActivityForResult(locBotones, 6);
				break;
			case 3: //texto
                Intent locTexto = new Intent(this, LocalizadoresTexto.class);
                locTexto.putExtra("DATA_TICKET", JSONTicket.toString());
                locTexto.putExtra("DATA_SALON", salon);
                startActivityForResult(locTexto, 6);
				break;

			default:
				break;
			}
    	} catch (Exception e) {
    		Log.e("OrderLan", "Error en Comanda::mostrarBotonesLocalizadores", e);
    	}
    }
    
    public boolean articuloTienePropiedades(String sArticulo_) {
    	// Opens the database only for this query; the result is false unless DSArticulo reports
    	// properties.
    	boolean tieneProps = false;
    	OrderLan.openDBRead();
		DSArticulo dsArticulo = new DSArticulo();
		tieneProps = dsArticulo.tienePropiedades(sArticulo_);
		OrderLan.closeDB();
		
		return tieneProps;
    }

    /**
     * Steps of the data request chain after adding lines: 1 warnings, 2 comment, 3 diner position,
     * 4 client discount, 5 reset and redraw. Each step either shows its dialog or falls straight
     * through to the next number, so renumbering a case breaks the chain.
     */
    public void hacerComprobacionesPeticionDatos(int iUltimaPeticion) {
    	switch (iUltimaPeticion) {
		case 1: //warnings
			mostrarWarnings();
			break;
		case 2: //comentario artículo
			anadirComentario(1, -1, "", true);
			break;
		case 3: //posición comensal
			anadirPosicionComensal(1, -1, -1, true);
			break;
		case 4: //comprobar descuento cliente
			comprobarDescuentoClienteCabecera();
			break;

		case 5: //terminar de aplicar los cambios
			resetData();
	        mostrarTicket();
			break;

		default:
			break;
		}
    }
    
	/**
	 * The warning is shown once and then cleared, also on failure, so it is never shown twice.
	 * With no warning the chain moves on to the comment.
	 */
	private void mostrarWarnings() {
		try {
			if (!sWarningAnadirLineas.isEmpty()) {
				int Request = 118;
				String sTitulo = getResources().getString(R.string.aviso);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sWarningAnadirLineas);
				dialogFragment.setNegativeButton(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
				sWarningAnadirLineas = "";
				
			} else {
				//paso a pedir comentario
				hacerComprobacionesPeticionDatos(2);
			}
		} catch (Exception e) {
			sWarningAnadirLineas = "";
			Log.e("OrderLan", "Error en comanda::mostrarWarnings", e);
		}
	}

	/**
	 * KEY 1 asks for a comment on the last selected line (request 100), KEY 2 reopens the dialog
	 * with the current comment (request 99), and KEY 3 stores sComentario on line iNumLin.
	 */
	public void anadirComentario(int KEY, int iNumLin, String sComentario, boolean bPedirAuto) {        
		try {
			switch (KEY) {
			case 1: //mostrar el dialog
                boolean pedirComentario = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_pedir_comentario), false);
                if (pedirComentario && (Ticket.getLineas().size() > 0)) {
                    lineaSeleccionada = getUltimaLineaSeleccionadaReal();

                    //No se pide el comentario a los artículos comandados automáticamente
                    if (!lineaSeleccionada.isbArtComandaAutomatica()) {
                        String comentario = lineaSeleccionada.getComentario();
                        String sFamilia = lineaSeleccionada.getFamilia_();
                        ComentarioDialog dialogFragment = ComentarioDialog.newInstance(100, comentario, sFamilia);
                        dialogFragment.show(getSupportFragmentManager(), "Dialog");

                    } else {
                        hacerComprobacionesPeticionDatos(3);
                    }
                } else {
                    hacerComprobacionesPeticionDatos(3);
                }
				break;

			case 2: //mantener el comentario anterior
				if (lineaSeleccionada != null) {
					String comentario = lineaSeleccionada.getComentario();
					String sFamilia = lineaSeleccionada.getFamilia_();
                    ComentarioDialog dialogFragment = ComentarioDialog.newInstance(99, comentario, sFamilia);
                    dialogFragment.show(getSupportFragmentManager(), "Dialog");
				}

				break;


			case 3: //guardar los cambios			
				// Any edit marks the ticket as not synchronised.
				bSincronizado = false;
				try {
					// iNumLin is a line number, not a list position; getIndexLinea maps it to the
					// index in getLineas().
					TLineaTicket LineaTicket = (TLineaTicket) Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
					LineaTicket.setComentario(sComentario);
					LineaTicket.setId_terminal(OrderLan.DEVICE_ID);

                    //si se ha impreso en comandas lo marco para que se actualice cuando se impriman las comandas
                    if (LineaTicket.isImpreso_comanda()){LineaTicket.setActualizar_comanda(true);}
                    // Offline, the line is flagged for a later sync. The menu log is written only
                    // when online and extended logging is on.
                    if (OrderLan.MODO_DESCONECTADO)LineaTicket.setSincronizado(false);

                    if (!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){
                        String sDesc = "Comentario línea ticket " + LineaTicket.getArticulo_() + "-" + LineaTicket.getConcepto() + ": " + sComentario;
                        new AnadirLogMenuLan(this, "UPD", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

					lineasAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("OrderLan", "Error en Comanda::anadirComentario", e);
				}
				// Runs even when the save above failed and was only logged. When asked
				// automatically the chain goes on to the position step; otherwise the edit ends
				// with resetData.
				if (bPedirAuto) {
					hacerComprobacionesPeticionDatos(3);
				} 
				else {
					resetData();
				}
				break;
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en comanda::anadircomentario", e);
		}
	}
	
	public void comprobarPosicionComensal () {
		
	}

	/**
	 * KEY 1 asks for the diner position (request 102), KEY 2 asks again (request 101), and KEY 3
	 * stores iPos. The dialogs only open when the ticket has diners, and the choice is limited to
	 * that count.
	 */
	public void anadirPosicionComensal(int KEY, int iNumLin, int iPos, boolean bPedirAuto) {        
        try {
            switch (KEY) {
                case 1: //mostrar el dialog
                    boolean pedirPosicion = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_modo_pedir_posicion), false);
                    // Without diners, lines or the preference, the position step is skipped and
                    // the chain moves to the client discount.
                    if (pedirPosicion && (Ticket.getnComensales() > 0) && (Ticket.getLineas().size() > 0)) {
                        lineaSeleccionada = getUltimaLineaSeleccionadaReal();
                        //No se pide la posición a los artículos comandados automáticamente
                        if (!lineaSeleccionada.isbArtComandaAutomatica()) {
                            //limitar el número de posiciones a asignar al número de comensales
                            PosicionComensalDialog dialogFragment = PosicionComensalDialog.newInstance(102, Ticket.getnComensales());
                            dialogFragment.show(getSupportFragmentManager(), "Dialog");

                        } else {
                            hacerComprobacionesPeticionDatos(4);
                        }
                    
                    } else {
                        //pregunto por el descuento al cliente
                        hacerComprobacionesPeticionDatos(4);
                    }
                    break;

                case 2: //mostrar el dialog
                    if ((lineaSeleccionada != null) && (Ticket.getnComensales() > 0)) {
                        //limitar el número de posiciones a asignar al número de comensales
                        PosicionComensalDialog dialogFragment = PosicionComensalDialog.newInstance(101, Ticket.getnComensales());
                        dialogFragment.show(getSupportFragmentManager(), "Dialog");
                    }
                    break;

                case 3: //guardar los cambios en el ticket
                    bSincronizado = false;
                    try {
                        TLineaTicket LineaTicket = (TLineaTicket) Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
                        LineaTicket.setiPosComensal(iPos);
                        LineaTicket.setId_terminal(OrderLan.DEVICE_ID);

                        //si se ha impreso en comandas lo marco para que se actualice cuando se impriman las comandas
                        if (LineaTicket.isImpreso_comanda()){
                            LineaTicket.setActualizar_comanda(true);
                        }

                        //Propagar posición a las líneas que forman parte de un menú
                        if (LineaTicket.esMenu()) {
                            boolean bMismoMenu = true;
                            // i counts line numbers, each mapped through getIndexLinea, and is
                            // bounded by the number of lines. The walk stops at the first
                            // following line that is not part of a menu, so only the lines right
                            // after this menu head get its position.
                            for (int i = (iNumLin + 1); (i < Ticket.getLineas().size()) && (bMismoMenu); i++) {
                                TLineaTicket SiguenteLineaTicket = (TLineaTicket) Ticket.getLineas().get(Ticket.getIndexLinea(i));
                                if (SiguenteLineaTicket.isParteDeMenu()) {
                                    SiguenteLineaTicket.setiPosComensal(iPos);
                                    //si se ha impreso en comandas lo marco para que se actualice cuando se impriman las comandas
                                    if (SiguenteLineaTicket.isImpreso_comanda()){
                                        SiguenteLineaTicket.setActualizar_comanda(true);
                                    }
                                } else {
                                    bMismoMenu = false;
                                }
                            }
                        }

                        if (OrderLan.MODO_DESCONECTADO) {
                            LineaTicket.setSincronizado(false);
                        }

                        lineasAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("OrderLan", "Error en Comanda::anadirPosicion", e);
                    }
                    // As with the comment, the chain goes on to the client discount (step 4) even
                    // if saving the position failed.
                    if (bPedirAuto) {
                        //preguntar por el descuento del cliente
                        hacerComprobacionesPeticionDatos(4);

                    } else {
                        resetData();
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en comanda::anadirPosicion", e);
        }
	}

	/*Lleva a pantalla de formatos*/
	private void pantallaFormatos() {
        Intent formatos = new Intent(this, GestionFormatos.class);
        startActivity(formatos);
	}
}
