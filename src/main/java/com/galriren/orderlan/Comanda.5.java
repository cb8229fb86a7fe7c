package com.galriren.orderlan;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArtMenu;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.ClienteDialog;
import com.galriren.fragments.BotoneraArticulosFrg;
import com.galriren.fragments.BotoneraCombinablesFrg;
import com.galriren.fragments.BotoneraDesglosesFrg;
import com.galriren.fragments.BotoneraGruposFrg;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;

/**
 * Activity for taking an order: hosts the button panels, keeps the current ticket and launches the
 * dialogs and screens around it.
 */
public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface {

    private EditText et_cantidad;
    /**
     * Static, so it is shared across instances; buscarAparcados resets it to null when launching
     * the parked-ticket list fails.
     */
    public static ArrayList<TTicket> ListaTicketsAparcados = null;
    private CheckBox cb_combinado_rapido;
	public String articuloBase_;
	
	public  TTicket Ticket;
	public TLineaTicket lineaSeleccionada;
	private boolean bMostrarMensajeOrientacion;

	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
        // Single-pass loop: the body runs exactly once.
        do {
        	boolean isRotationEnabled = false;
        	try {
				
				try {
					// If the setting is missing, rotation counts as disabled, so the second branch
					// below adopts the current orientation.
					isRotationEnabled =
				        Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
				} catch (Settings.SettingNotFoundException snf){
				}

				// Con la rotación automática activa se fuerza la orientación configurada en OrderLan
				if(OrderLan.ORDERLAN_ORIENTATION != getResources().getConfiguration().orientation && isRotationEnabled){
			    	// With UNDEFINED, only SCREEN_ORIENTATION is updated; ORDERLAN_ORIENTATION
			    	// stays undefined, so this branch is reached again on the next change.
			    	switch (OrderLan.ORDERLAN_ORIENTATION) {
					case Configuration.ORIENTATION_UNDEFINED:
				    	OrderLan.SCREEN_ORIENTATION = getResources().getConfiguration().orientation;
						break;
					case Configuration.ORIENTATION_PORTRAIT:
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case Configuration.ORIENTATION_LANDSCAPE:
				        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					}
			    	
			    	
				}
				// Sin rotación automática se adopta la orientación actual y se avisa al usuario
				if(OrderLan.ORDERLAN_ORIENTATION != getResources().getConfiguration().orientation && !isRotationEnabled){
		
					// Because the configured orientation is updated here, the mismatch check does
					// not trigger again until the device turns once more.
					OrderLan.ORDERLAN_ORIENTATION = getResources().getConfiguration().orientation;
					bMostrarMensajeOrientacion = true;
		
	
				}
        	} catch (Exception e){
        		Log.e("OrderLan", "Error Comanda::onConfigurationChanged", e);
        	}

        } while (false);
        
        
      
    }
 	
	/**
	 * Back only walks through the button panels in portrait; in any other orientation it goes
	 * straight to the close dialog.
	 */
	public void onBackPressed() {
		try {
			
			
	    	if (isComandaProcesando()) {
	    		cancelarProceso();
	    	} else if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
				FragmentManager fm = getFragmentManager();
				BotoneraGruposFrg		fg_grupos 				= (BotoneraGruposFrg) fm.findFragmentByTag("Botonera Grupos");
				BotoneraArticulosFrg 	fg_articulos 			= (BotoneraArticulosFrg) fm.findFragmentByTag("Botonera Artículos");
				BotoneraCombinablesFrg 	fg_combinables 			= (BotoneraCombinablesFrg) fm.findFragmentByTag("Botonera Artículos Combinables");
				BotoneraDesglosesFrg 	fg_desgloses 			= (BotoneraDesglosesFrg) fm.findFragmentByTag("Botonera Desgloses");
				
				if (fg_grupos != null) {
					
					cerrar();
					
				} else {
					
					// With the double panel, the articles panel does not send back to groups; the
					// check falls through to the combinables and breakdowns panels instead.
					if (fg_articulos != null && !OrderLan.BOTONERA_DOBLE) {
						
						mostrarBotonesGrupos();
						
					} else {
						
						if (fg_combinables != null) {
							// Leaving the combinables panel clears the base article of the
							// combination.
							articuloBase_ = "";
							mostrarBotonesGrupos();
		
						} else {
		
							if (fg_desgloses != null) {
								
								mostrarBotonesGrupos();
								
							} else {
								
								// The default back handling runs first, then the close dialog.
								super.onBackPressed();
								cerrar();
							}
						}
					}
				}
	    	} else {
	    		cerrar();
			}
				
	    	
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::onBackPressed", e);
		}
	}

	private void cancelarProceso(){
		try {
		
        	String sTitulo = getResources().getString(R.string.titulo_cancelar_proceso);
        	String sTexto = getResources().getString(R.string.texto_cancelar_proceso);			        		
    		// Request code that identifies this yes/no dialog's answer.
    		int iRequest = 73;
    		
    		mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
	
	    } catch (Exception e) {
	    }
	}
	private void cerrar(){
		try {
	    	// An order with lines cannot be closed: dialog 12 only informs, and only an empty
	    	// order asks for confirmation with 13.
	    	if (Ticket.getLineas().size() > 0) {

        		String sTitulo = getResources().getString(R.string.cerrar_aplicacion);
            	String sTexto = getResources().getString(R.string.comanda_debe_estar_vacia);			        		
        		int iRequest = 12;
        		
        		mostrarDialogFrg(sTitulo, sTexto, iRequest, false);

        		} else {
            	String sTitulo = getResources().getString(R.string.cerrar_aplicacion);
            	String sTexto = getResources().getString(R.string.texto_cerrar_sesion);			        		
        		int iRequest = 13;
        			
        		mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
        	}    

	    } catch (Exception e) {
	    }
	}
	
	
	public void mostrarMenuOpciones() {
    	
    	try {
    		String keyOpciones = getResources().getString(R.string.key_opciones_solo_admin);
	 	boolean bOpcionesAdmin = 
				OrderLan.bdPrefs.getBoolean(keyOpciones, false);
	    if (bOpcionesAdmin) {
						
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						OrderLan.mostrarTeclado(this, et_cantidad);
		  	     	  	
		  	     	  AlertDialog.Builder contrasenaAdmin = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		  	     	  // Not cancelable and with only an accept button, so the password must be
		  	     	  // submitted to dismiss it.
		  	     	  contrasenaAdmin.setCancelable(false);
		  	     	  LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  	      View view = layoutInflater.inflate(R.layout.popup_edittext, null);

		  	      //referenciamos objetos
		  	      TextView tv_header 	= (TextView)view.findViewById(R.id.popup_tv_cabecera);
		  	      TextView tv_titulo = (TextView)view.findViewById(R.id.popup_tv_dato_titulo);
		 	      final EditText et_adminpass = (EditText)view.findViewById(R.id.popup_et_dato);
		  	     	  
		  	     	  tv_header.setText(R.string.menu_opciones);  
		  	     	  tv_titulo.setText(R.string.introducir_pass_admin);  
		  	     	  
		  	     	  et_adminpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		  	     	  et_adminpass.setMaxLines(1);
		  	     	  et_adminpass.requestFocus();
		  	     	  et_adminpass.requestFocusFromTouch();
		  	     	 contrasenaAdmin.setPositiveButton(this.getResources().getString(R.string.aceptar), 
		  	     			 new DialogInterface.OnClickListener() {
		    	                        public void onClick(DialogInterface dialog, 
		    	                        		int which) {
		    	                        	
		    	                        	
		  	     				OrderLan.ocultarTeclado(Comanda.this, et_adminpass);
		  	     				
		  	     				
		  	     				// The database is opened only for the password check and is closed
		  	     				// afterwards on either outcome.
		  	     				OrderLan.openDBRead();
		  	     				DSVendedor dsVendedor = new DSVendedor();
		  	     				if (dsVendedor.loginAdminSQLite(et_adminpass.getText().toString())){
									abrirMenuOpciones();
		  	     				} else {
			  	     	        	
					  	        	String sTitulo = getResources().getString(R.string.menu_opciones);
						  	        String sTexto = getResources().getString(R.string.opciones_solo_administrador);    
							        int iRequest = 79;
							        mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
		  	     				}
		  	     				OrderLan.closeDB();
		  	     			}}); 
		  	     	  
		  	     	  contrasenaAdmin.setView(view);
                       
		  	     	  final AlertDialog dialog = contrasenaAdmin.create();
		  	     	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		  	     	  dialog.show();
			    } else {
					abrirMenuOpciones();
				}
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : mostrarMenuOpciones", e);
    	}
    }

	public void abrirMenuOpciones() {
    	
    	try {
			Intent menuOpciones = new Intent(this, MenuOpciones.class);

			// Passes the state of the quick-combo checkbox to the options screen.
			menuOpciones.putExtra("DATA_COMBINADO", cb_combinado_rapido.isChecked());
			this.startActivityForResult(menuOpciones, 4);
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : mostrarMenuOpciones", e);
    	}
    }
    
	public void AbrirVentanaLogin(boolean acercaDe) {
    	
    	try {
    		
    		// Only the "about" path requires an empty order; a plain login leaves even with lines
    		// on the ticket.
    		if (acercaDe && Ticket.getLineas().size() > 0) {

	        		String sTitulo = getResources().getString(R.string.menu_opciones);
	            	String sTexto = getResources().getString(R.string.comanda_debe_estar_vacia_opciones);
	        		int iRequest = 12;
	        			
	        		mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
	          } else {
	        	  
	        	  // Server methods are cleared, so the next session starts without them.
	        	  OrderLan.ServerMethods = null;
	        	  Intent ventanaLogin = new Intent(this, Login.class);
	        	  ventanaLogin.putExtra("DATA_ACERCA_DE", acercaDe);
	        	  this.startActivity(ventanaLogin);
	        	//Hay que parar el servicio
	        	  this.stopService(OrderLan.IntentUDPListener); 
	        	  finish();
	          }
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : AbrirVentanaLogin", e);
    	}
    }
	
	public void mostrarSeleccionEmpleados() {
		try {
	        OrderLan.seleccionarEmpleado(this);
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : mostrarSeleccionEmpleados", e);
        }
    }

	public void mostrarSeleccionCliente() {
		
		try {
			// Label in "code-name" form for the customer dialog.
			String sCliente = Ticket.getCliente().getCliente_() + "-" + Ticket.getCliente().getNombre();
			final ClienteDialog dialogFragment = 
					ClienteDialog.newInstance(21, sCliente);
			dialogFragment.show(getSupportFragmentManager(), "Dialog");
			
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : mostrarSeleccionCliente", e);
        }

    }
    
	public void buscarAparcados(String loc) { //LISTAR LOS TICKETS APARCADOS
		
		try {
			Intent buscarTicketsAparcados = new Intent(this, TicketsAparcados.class);
			buscarTicketsAparcados.putExtra("DATA_TICKET" , this.Ticket.ticketToJSONObject().toString());
			buscarTicketsAparcados.putExtra("KEY_LOCALIZADOR", loc);
			// Request code 1 identifies the result from the parked-ticket list.
			this.startActivityForResult(buscarTicketsAparcados, 1);
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda : buscarAparcados", e);
			ListaTicketsAparcados = null;
		}
	}

	private void pedirPlatosMenu(String sMenu, String sConcepto, double dPrecio, int iIva, String sCantidad,
			ArrayList<TArtMenu> ListaPlatosSeleccionados, boolean editar, boolean bComandaImpresa, boolean eliminar){
		try {
			Intent pedirPlatosMenu = new Intent(this, SeleccionarPlatosMenu.class);
			pedirPlatosMenu.putExtra("DATA_CANTIDAD", sCantidad);
			pedirPlatosMenu.putExtra("DATA_MENU", sMenu);
			pedirPlatosMenu.putExtra("DATA_CONCEPTO", sConcepto);
			pedirPlatosMenu.putExtra("DATA_PRECIO", dPrecio);
			pedirPlatosMenu.putExtra("DATA_IVA", iIva);
			pedirPlatosMenu.putExtra("DATA_EDITAR", editar);
			pedirPlatosMenu.putExtra("DATA_COMANDA_IMPRESA", bComandaImpresa);
			pedirPlatosMenu.putParcelableArrayListExtra("DATA_PLATOS_MENU", ListaPlatosSeleccionados);
			this.startActivityForResult(pedirPlatosMenu, 2);
            // startActivityForResult does not wait for the menu screen, so the selected line is
            // removed before its result comes back; lineaSeleccionada must be set when eliminar is
            // true.
            if (eliminar) eliminarLinea(lineaSeleccionada.getNum_linea());
			
		} catch (Exception e) {
        	Log.e("OrderLan", "Error en Comanda::" + "pedirPlatosMenu", e);
	        Log.e("OrderLan", e.getMessage());
		}
	}
	
	public void iniciarConexiones() {
		//Conectamos impresora y robot
		try {
			// conectarImpresora handles its own exceptions, so the robot connection is attempted
			// even if the printer fails.
			conectarImpresora();
			conectarRobot();
		} catch (Exception e) {
		}	
	}
	public void conectarImpresora() {
		//Conectar impresora
		try {
	        OrderLan.conectarImpresora(this);

		} catch (Exception e) {
		}	
	}

	/**
	 * Unlike the printer, exceptions here reach the caller when this is called directly.
	 */
	public void conectarRobot() {
		//Conectar con robot
		OrderLan.conectarRobot();
	}
}
