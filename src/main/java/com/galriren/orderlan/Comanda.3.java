package com.galriren.orderlan;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import com.galriren.actions.SincronizarComanda;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSLocalizador;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;

public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface {

		public static ArrayList<TTicket> ListaTicketsAparcados = null;

		private float tamano_panel_comanda;
		private float tamano_panel_comanda_original;
		
		public boolean bSincronizado=false;
		private boolean bAvisoClienteContado=false;
		private boolean bMostrarMensajeOrientacion;
		private boolean bFlagLongPress;
		
		
		private AsyncTask AsyncTaskRunning;
		
		
		public TTicket Ticket;
		public LinearLayout llPanelBotones;
		private LinearLayout llPanelComanda;
		public LinearLayout botonera_principal;
		//
		public String grupoActual_ = "";
		private CheckBox cb_combinado_rapido;
		
		
		public void onUserInteraction(){
			super.onUserInteraction();
			// cuando se toca la pantalla (userInteraction) se resetea el timer de inactividad
			OrderLan.resetBloqueoUsuario(this);
		}

		
		@Override
		protected void onResume() {
			super.onResume();
			OrderLan.resetBloqueoUsuario(this);

			try {
				
				// The customer-count notice can show again after each resume.
				bAvisoClienteContado=false;
				
				//
				OrderLan.pintarBotoneraPrincipal(this, botonera_principal);
				
				
				
				// muestra un mensaje indicando que la rotacion esta desactivada
				// y la orientacion que se usa
				if (bMostrarMensajeOrientacion){
					String sOrientacion = "horizontal";
					// The flag is cleared before the dialog is shown, so the rotation notice
					// appears only once. Request 79 tags the dialog's answer.
					bMostrarMensajeOrientacion=false;

					if (OrderLan.ORDERLAN_ORIENTATION==2)
						sOrientacion = "vertical";

					String sTitulo = getResources().getString(R.string.rotacion_desactivada);
					String sTexto = String.format (getResources().getString(R.string.rotacion_desactivada_txt), sOrientacion);

					int iRequest = 79;
					mostrarDialogFrg(sTitulo, sTexto, iRequest);			 
				}


			} catch (Exception e) {
				
			}

		}

		
		/**
		 * startTracking is what makes onKeyLongPress fire for the volume keys. Returning true also
		 * keeps the system from changing the volume.
		 */
		public boolean onKeyDown(int keyCode,	KeyEvent event){
	    	//para controlar que va a empezar a escuchar un evento, que si no hago esto luego no se cumple el longclic

           if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
           {
              event.startTracking();
              return true;
           }
                       
           return super.onKeyDown(keyCode, event);

		}

		public boolean onKeyUp (int keyCode, KeyEvent event){
			
			// The volume keys resize the two panels, whose weights always add up to 100. A short
			// press moves 10 points, and bFlagLongPress blocks that step when the key comes up
			// after a long press.
			if (OrderLan.ORDERLAN_ORIENTATION == 1){
				
				float alto_panel_comanda_actual = ((LinearLayout.LayoutParams)llPanelComanda.getLayoutParams()).weight;
				
				
				if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && !bFlagLongPress){

					// In portrait the panel snaps to the edge near the limit: a weight of 80
					// becomes 90, but 85 becomes 100.
					if (alto_panel_comanda_actual < 85)
						tamano_panel_comanda = tamano_panel_comanda+10;					
					else
						tamano_panel_comanda = 100;
										
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);
	
			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 100-tamano_panel_comanda);
			        llPanelBotones.setLayoutParams(paramsPanelInferior);
			        
			        
			        
				}else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && !bFlagLongPress){

					// Near 0 the panel snaps shut: a weight of 20 becomes 10, but 15 becomes 0.
					if (alto_panel_comanda_actual > 15)
						tamano_panel_comanda = tamano_panel_comanda-10;
					else
						tamano_panel_comanda = 0;
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);
	
			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 100-tamano_panel_comanda);
			        llPanelBotones.setLayoutParams(paramsPanelInferior);
			        
				}else if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();					
				}
					
				
			}else if (OrderLan.ORDERLAN_ORIENTATION == 2){

				float ancho_panel_comanda_actual = ((LinearLayout.LayoutParams)llPanelComanda.getLayoutParams()).weight;

				
				
				if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && !bFlagLongPress){
					
					// In landscape the snap happens sooner: a weight of 70 becomes 80, but 75
					// jumps straight to 100.
					if (ancho_panel_comanda_actual < 75)
						tamano_panel_comanda = tamano_panel_comanda+10;
					else
						tamano_panel_comanda = 100;
					
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);
	
			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 100-tamano_panel_comanda);
			        llPanelBotones.setLayoutParams(paramsPanelInferior);
			        
			        // In landscape the group and article buttons are drawn again after every
			        // resize. The portrait branch does not do this.
			        mostrarBotonesGrupos(grupoActual_);
			        
			        mostrarBotonesArticulos(grupoActual_);

				}else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && !bFlagLongPress){					
					
					if (ancho_panel_comanda_actual > 25)
						tamano_panel_comanda = tamano_panel_comanda-10;
					else
						tamano_panel_comanda = 0;
					
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);
	
			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 100-tamano_panel_comanda);
			        llPanelBotones.setLayoutParams(paramsPanelInferior);
			        
			        mostrarBotonesGrupos(grupoActual_);
			        
			        mostrarBotonesArticulos(grupoActual_);

			        
				}else if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();					
				}
				
			}
			
			//bFlagLongPress lo activa onKeyLongPress antes de soltar la tecla
			bFlagLongPress = false;
			// This returns true for every key, so no key-up ever reaches the superclass. Back only
			// works here through onBackPressed in orientations 1 and 2.
			return true;
		}

		
		/**
		 * A long press on volume jumps between whole states. It sets bFlagLongPress so the key-up
		 * that follows does not add a 10-point step. The weights are compared with == against 0
		 * and 100, which only match the exact values set here.
		 */
		public boolean onKeyLongPress(int keyCode,	KeyEvent event){
			
			if (OrderLan.ORDERLAN_ORIENTATION == 1){

				float alto_panel_comanda_actual = ((LinearLayout.LayoutParams)llPanelComanda.getLayoutParams()).weight;
				
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
					bFlagLongPress = true;
					
					// In portrait, volume down goes from hidden to the original size, from full to
					// hidden, and from anything else to full screen at weight 100.
					if (alto_panel_comanda_actual==0){
						tamano_panel_comanda = tamano_panel_comanda_original;
						
					}else if (alto_panel_comanda_actual==100){
						tamano_panel_comanda = 0;
						
					}else{
						getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,									 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
						tamano_panel_comanda = 100;
					
					}
											
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);

			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 100-tamano_panel_comanda);
					llPanelBotones.setLayoutParams(paramsPanelInferior);

				}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
						bFlagLongPress = true;
						
						// Volume up always leaves full screen. It goes from full to the original
						// size, from hidden to full, and from anything else to hidden.
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

						if (alto_panel_comanda_actual==100){
							tamano_panel_comanda = tamano_panel_comanda_original;
							
						}else if (alto_panel_comanda_actual==0){
							tamano_panel_comanda = 100;
							
						}else{
							tamano_panel_comanda = 0;							
						}
						
				        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, tamano_panel_comanda);
				        llPanelComanda.setLayoutParams(paramsPanelComanda);
	
				        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 100-tamano_panel_comanda);
				        llPanelBotones.setLayoutParams(paramsPanelInferior);
					}
				
			}else if (OrderLan.ORDERLAN_ORIENTATION == 2){
						
				float ancho_panel_comanda_actual = ((LinearLayout.LayoutParams)llPanelComanda.getLayoutParams()).weight;
				
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
					bFlagLongPress = true;
					
					// In landscape there are only two states per key. Down opens a hidden panel to
					// the original size and otherwise goes full screen.
					if (ancho_panel_comanda_actual==0)
						tamano_panel_comanda = tamano_panel_comanda_original;
					else{
						getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN,									 
								WindowManager.LayoutParams.FLAG_FULLSCREEN);						
						tamano_panel_comanda = 100;						
					}
					
			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);

			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 100-tamano_panel_comanda);
					llPanelBotones.setLayoutParams(paramsPanelInferior);
					
				}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
					bFlagLongPress = true;

					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					
					if (ancho_panel_comanda_actual==100)
						tamano_panel_comanda = tamano_panel_comanda_original;
					else
						tamano_panel_comanda = 0;

			        LinearLayout.LayoutParams paramsPanelComanda = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, tamano_panel_comanda);
			        llPanelComanda.setLayoutParams(paramsPanelComanda);

			        LinearLayout.LayoutParams paramsPanelInferior = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 100-tamano_panel_comanda);
			        llPanelBotones.setLayoutParams(paramsPanelInferior);
			        
				}
				
		        mostrarBotonesGrupos(grupoActual_);
		        
		        mostrarBotonesArticulos(grupoActual_);
	        
			}
			
			return true;
		}
			
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		
			MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.comanda_menu, menu);		    
		    return super.onCreateOptionsMenu(menu);
		
		}

	
		/**
		 * While isComandaProcesando() is true, only the exit button works. Every other button is
		 * ignored. On any exception the error is logged and false is returned.
		 */
		public boolean onBotoneraItemSelected(ImageView iv, boolean longclic) {
			
			try{
				String ivBotonTag = iv.getTag(R.string.tag_boton_nombre).toString();

				// si  isComandaProcesando() solamente se puede comprobar si sale
				if (!isComandaProcesando()){
					
					// OPCIONES
					if (ivBotonTag.equals("ord_boton_opciones")){
						// A long press on options opens the login window instead of the options
						// menu.
						if (longclic)
							AbrirVentanaLogin(true);
						else
							mostrarMenuOpciones();
					
					}else if (ivBotonTag.equals("ord_boton_config")){						
							mostrarOpcionesConfiguracion();
						
					}else if (ivBotonTag.equals("ord_boton_localizador")){
						// The parked ticket list is cleared so it gets loaded again when the
						// locators are shown.
						ListaTicketsAparcados=null;
						
						int salon_defecto;
						
						// consultar si tiene un salon por defecto
						// y si no, el salon del localizador del ticket
						String key = getResources().getString(R.string.key_salon_defecto);
						// -1 means no default salon is set. In that case the salon of the ticket's
						// locator is read from the database, which is opened only for that lookup.
						salon_defecto = OrderLan.bdPrefs.getInt(key, -1);
						
						if (salon_defecto==-1){
    						OrderLan.openDBRead();
    						DSLocalizador dsLocalizador = new DSLocalizador();
    						salon_defecto = dsLocalizador.salonDelLocalizador(Ticket.getLocalizador_());
    						OrderLan.closeDB();
    					}
						
						
						mostrarBotonesLocalizadores(salon_defecto);
					
					// identificar
					}else if (ivBotonTag.equals("ord_boton_empleado")){
						mostrarSeleccionEmpleados();					
						
					}else if (ivBotonTag.equals("ord_boton_ticket_dividir")){
						dividirTicket();

						
					}else if (ivBotonTag.equals("ord_boton_aparcar")){
						aparcar();						

					}else if (ivBotonTag.equals("ord_boton_enviar_comanda")){
						enviarComanda();
						
					}else if (ivBotonTag.equals("ord_boton_enviar_orden")){
						pedirOrdenEnviar();

					}else if (ivBotonTag.equals("ord_boton_imprimir_cuenta")){
						imprimirCuenta();
						
					}else if (ivBotonTag.equals("ord_boton_ticket_anular")){
						confirmarAnularTicket();
						
					}else if (ivBotonTag.equals("ord_boton_cobrar")){
						// A ticket needs a locator before it can be charged. Request 12 tags the
						// dialog that says so.
						if (Ticket.getLocalizador_().isEmpty()){
							String sTitulo = getResources().getString(R.string.localizador);
							String sTexto = getResources().getString(R.string.texto_necesario_localizador);
							int iRequest = 12;
							mostrarDialogFrg(sTitulo, sTexto, iRequest);						
						
						}else if (Ticket.getLineas().size()>0){					
							// In offline mode a ticket that is not yet synchronised is
							// synchronised first. This button passes 30 and express charging
							// passes 37, so the two actions stay apart.
							if (OrderLan.MODO_DESCONECTADO && !bSincronizado)
			    				AsyncTaskRunning = new SincronizarComanda(this, 30).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);    			
			    			else
			    				cobrarTicket(false, null, null);
							
						}else
							Toast.makeText(this, "No se puede cobrar una comanda sin líneas", Toast.LENGTH_SHORT).show();
						
					
					}else if (ivBotonTag.equals("ord_boton_cobrar_express")){
						if (Ticket.getLocalizador_().isEmpty()){
							String sTitulo = getResources().getString(R.string.localizador);
							String sTexto = getResources().getString(R.string.texto_necesario_localizador);
							int iRequest = 12;
							mostrarDialogFrg(sTitulo, sTexto, iRequest);						
						
						}else if (Ticket.getLineas().size()>0) {
							if (OrderLan.MODO_DESCONECTADO && !bSincronizado)
			    				AsyncTaskRunning = new SincronizarComanda(this, 37).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);    			
			    			else
			    				cobroExpress();
							
						}else
							Toast.makeText(this, "No se puede cobrar una comanda sin líneas", Toast.LENGTH_SHORT).show();
						
					}else if (ivBotonTag.equals("ord_boton_buscar_aparcado")){
						ListaTicketsAparcados=null;
						buscarAparcados("");

					}else if (ivBotonTag.equals("ord_boton_conectar_impresora")){
						conectarImpresora();
						
					}else if (ivBotonTag.equals("ord_boton_invitar")){
						if (Ticket.getLineas().size()>0)
							confirmarInvitarTicket();
						else
							Toast.makeText(this, "No se puede invitar una comanda sin líneas", Toast.LENGTH_SHORT).show();

					}else if (ivBotonTag.equals("ord_boton_actualizar")){
						actualizarDatos();
						
					}else if (ivBotonTag.equals("ord_boton_gestion_formatos")){
						pantallaFormatos();
						
					}else if (ivBotonTag.equals("ord_boton_combinado")){
						boolean combinando = true;
						
						// A checked checkbox means combining is in progress, so each press
						// switches it: on becomes off and off becomes on.
						if (cb_combinado_rapido.isChecked())
							combinando = false;
						
						pulsacionCombinado(combinando, iv);
						
					}else if (ivBotonTag.equals("ord_boton_cambiar_orden")){
						cambiarOrden();
						
					}else if (ivBotonTag.equals("ord_boton_editar_extras")){
						editarExtrasUltimaLinea();
					
					}else if (ivBotonTag.equals("ord_boton_localizador_texto")){
						ListaTicketsAparcados=null;
						
						int salon_defecto;
						
						// consultar si tiene un salon por defecto
						// y si no, el salon del localizador del ticket
						String key = getResources().getString(R.string.key_salon_defecto);
						salon_defecto = OrderLan.bdPrefs.getInt(key, -1);
						
						if (salon_defecto==-1){
    						OrderLan.openDBRead();
    						DSLocalizador dsLocalizador = new DSLocalizador();
    						salon_defecto = dsLocalizador.salonDelLocalizador(Ticket.getLocalizador_());
    						OrderLan.closeDB();
    					}
						
				
						// This differs from the locator button above only in the extra argument 3.
						mostrarBotonesLocalizadores(salon_defecto, 3);
	
					}else if (ivBotonTag.equals("ord_boton_aparcar_comandar")){
						enviarComanda(true);
						
					}else if (ivBotonTag.equals("ord_boton_estado_comanda")){
						infoEstadoComanda();
						
					}else if (ivBotonTag.equals("ord_boton_salir")){
						cerrar();	
						
					}else if (ivBotonTag.equals("ord_boton_reservas")){
						abrirMasReservas();
						
					}else if (ivBotonTag.equals("ord_boton_consulta_docs")){
						consultarDocumentos();
						
					}				
				//else de isComandaProcesando()
				}else if (ivBotonTag.equals("ord_boton_salir")){
					cerrar();	
				}
				
				
				return true;
				
			} catch (Exception e) {			
				Log.e("OrderLan", "Error creando botonera", e);
				return false;
			}
			
		} // fin onBotoneraItemSelected()



	/**
	 * This keeps the checkbox and the button icon in step. The icon with the add mark shows while
	 * combining. A null iv changes only the checkbox, and any error is silently ignored.
	 */
	private void pulsacionCombinado(boolean combinando, ImageView iv) {
		try{
		
			cb_combinado_rapido.setChecked(combinando);
			
			// cambiar icono del boton
			if (iv!=null){
				Drawable comb_add =  getResources().getDrawable(R.drawable.ord_boton_combinado_add);				
				Drawable comb =  getResources().getDrawable(R.drawable.ord_boton_combinado);				
				iv.setImageDrawable(combinando?comb_add:comb);
		    }
			
		} catch (Exception e){}
		}
	
		
	
	}
