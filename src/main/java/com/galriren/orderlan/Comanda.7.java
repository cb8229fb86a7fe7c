package com.galriren.orderlan;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.AnadirLogMenuLan;
import com.galriren.adapters.LineaComandaAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArtMenu;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TExtra;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSLocalizador;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Order-entry activity. onActivityResult dispatches on the request code of each child screen: 5
 * login, 1 ticket recovery, 3 split, 41 line refresh, 4 option pick, 6 locator change, 2 menu
 * dishes, 58 and 61 extras, 52 preferences, 30 payment.
 */
public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface {

	public TLocalizador LocalizadorActual;
	public String nuevoLocalizador;

	private TextView tv_tipo_localizador;
	private TextView tv_localizador;

	public boolean bModoUltimoOrden;
	public TTicket Ticket;
	private boolean bPGuardarTicketsFacturas,bPGuardarOrderLan;
	public LineaComandaAdapter lineasAdapter;

	/**
	 * Shared by every instance. Null means there is no pending list of parked tickets.
	 */
	public static ArrayList<TTicket> ListaTicketsAparcados= null;
	public boolean mostrarLocalizadoresDefecto = false;

	public boolean bSincronizado = false;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArrayList<TExtra> listaExtras;
		String sArticulo, sOpcion,sMenu,sConcepto;
		double dCantidad, dUdsComandadas, dPrecio;
		int iIva;
		boolean bComandaCabImpresa, bEditar;
		boolean bDesglosar, dividido;
		double dUdsComLineaNueva;
		double dUdsComLineaOrig;
		String sCantidad;
		boolean bEditarSoloUno, bModoDescAnt;
		ArrayList<TExtra> listaExtrasOriginales;
		double dPrecioOriginal;
		String sGrupo, sDescripcion, sValor;

		if(requestCode == 5){
			//login de usuarios
			if(resultCode == RESULT_OK){
				bSincronizado=false;
				OrderLan.bPidiendoUsuario=false;
				// Only a ticket with no lines takes the newly logged-in seller. A ticket with
				// lines keeps the seller it already has.
				if(Ticket.getLineas().size()==0) {
					Ticket.getVendedor().setVendedor_(OrderLan.Vendedor.getVendedor_());
				}
				consultarPermisos();
				resetData();
				mostrarTicket();
			}else{
				mostrarSeleccionEmpleados();
			}
		}else if (requestCode == 1){
			if (resultCode == RESULT_OK) {
				try{
					TJSONObject JSONTicket= new TJSONObject(new JSONObject(data.getStringExtra("DATA_TICKET")));
					Ticket = new TTicket();
					Ticket.ticketFromJSONObject(JSONTicket);
					// In last-order mode, numbering of the next dish continues from the highest
					// order on the recovered ticket.
					if(bModoUltimoOrden){
						OrderLan.SIGUIENTE_ORDEN_PLATO = Ticket.getMaxOrden();
					}
					resetData();
					mostrarTicketCompleto();
					mostrarTicket();
				}catch(Exception e){
					Toast.makeText(this, "No se pudo recuperar ticket: " + e.getMessage(), Toast.LENGTH_LONG).show();;
				}
			}else if (resultCode == RESULT_CANCELED) {
				//ticket modificado
				//take ticket data
				int iSalon= data.getIntExtra("DATA_SALON",-1);
				String sTicket= data.getStringExtra("DATA_TICKET");
				// -1 means no salon was returned, so the returned ticket is shown instead.
				if(iSalon !=-1){
					mostrarBotonesLocalizadores(iSalon);
				}else if(!sTicket.isEmpty()){
					try{
						TJSONObject JSONTicket= new TJSONObject(new JSONObject(sTicket));
						Ticket = new TTicket();
						Ticket.ticketFromJSONObject(JSONTicket);
						mostrarTicket();
					}catch(Exception e){
						Ticket=null;
					}

					if(Ticket!=null) {
						if(mostrarLocalizadoresDefecto){
							String key= getResources().getString(R.string.key_salon_defecto);
							// Salon 0 is used when no default salon is stored.
							int salon_defecto = OrderLan.bdPrefs.getInt(key, 0);
							mostrarBotonesLocalizadores(salon_defecto);
						}

					}
				}
			}
			// Any return from request 1 clears the parked list, whatever the result.
			ListaTicketsAparcados= null;
		}else if(requestCode == 3){
			//volver de dividir ticket
			if (resultCode == RESULT_OK) {
				try{
					TJSONObject JSONTicketOriginal = new TJSONObject(new JSONObject(data.getStringExtra("DATA_TICKET_ORIGINAL")));
					TTicket TicketOriginal = new TTicket();
					TicketOriginal.ticketFromJSONObject(JSONTicketOriginal);

					TJSONObject JSONTicketDividido= new TJSONObject(new JSONObject(data.getStringExtra("DATA_TICKET_DIVIDIDO")));
					TTicket TicketDividido = new TTicket();
					TicketDividido.ticketFromJSONObject(JSONTicketDividido);
					TicketOriginal.calcular(true);
					TicketDividido.calcular(true);
					// The original goes as the ticket to charge and the divided part as the rest.
					// cobrarTicket sends the rest under DATA_TICKET and the original under
					// DATA_TICKET_ORIGINAL.
					cobrarTicket(true, TicketOriginal, TicketDividido);
					bSincronizado=false;
				}catch(Exception e){
					Toast.makeText(this, "No se pudo recuperar ticket: " + e.getMessage(), Toast.LENGTH_LONG).show();;
				}
			}else if (resultCode == RESULT_CANCELED) {
				try{
					String sTicket= data.getStringExtra("DATA_TICKET");
					TJSONObject JSONTicket= new TJSONObject(new JSONObject(sTicket));
					Ticket = new TTicket();
					Ticket.ticketFromJSONObject(JSONTicket);
					LimpiarLineasDivididas();
					if(Ticket.getLocalizador_()!=LocalizadorActual.getLocalizador_()){
						//abrir localizador completo
						OrderLan.openDBRead();
						DSLocalizador dsLocalizador = new DSLocalizador();
						LocalizadorActual= dsLocalizador.loadLocalizador(Ticket.getLocalizador_());
						OrderLan.closeDB();
						tv_tipo_localizador.setText(LocalizadorActual.getTipo());
						Ticket.setnComensales(LocalizadorActual.getNcomensales());
						if(LocalizadorActual!= null){
							if(LocalizadorActual.getDescripcion().isEmpty()){
								tv_localizador.setText(String.valueOf(LocalizadorActual.getLocalizador_()));
							}else {
								tv_localizador.setText(String.valueOf(LocalizadorActual.getDescripcion()));
							}
						}
					}
					mostrarTicket();
				}catch(Exception e){
					Toast.makeText(this, "No se pudo recuperar ticket: " + e.getMessage(), Toast.LENGTH_LONG).show();;
				}
			}
		}else if (requestCode == 41) {
			// The adapter is given the current lines again and redrawn, whatever the result code.
			lineasAdapter.updateLineas(Ticket.getLineas());
			lineasAdapter.notifyDataSetChanged();
		}else if(requestCode == 4){
			if(resultCode==RESULT_OK){
				sOpcion= data.getStringExtra("DATA_OPCION");
				// simula la pulsación del botón de la opción elegida
				ImageView iv = new ImageView(this);
				iv.setTag(R.string.tag_boton_nombre,sOpcion);
				onBotoneraItemSelected(iv, false);
			}
		}else if(requestCode == 6){
			if(resultCode==RESULT_OK){
				//cambiar localizador
				String localizador_= data.getStringExtra("DATA_LOCALIZADOR");
				boolean bTicketNuevo = data.getBooleanExtra("DATA_NUEVO_TICKET",false);
				boolean bExisteTicket = (Ticket != null? Ticket.getLineas().size()> 0: false);
				// Moving a ticket that has lines to another locator needs confirmation. The target
				// is kept in nuevoLocalizador for the dialog with request 17.
				if(bExisteTicket && !Ticket.getLocalizador_().equals("")&&!Ticket.getLocalizador_().equals(localizador_)){
					nuevoLocalizador=localizador_;
					String sTitulo = getResources().getString(R.string.localizadores);
					String sTexto = getResources().getString(R.string.confirm_cambio_localizador);
					int iRequest= 17;
					mostrarDialogFrg(sTitulo,sTexto,iRequest,true);
				}else{
					if(bTicketNuevo){
						Ticket = new TTicket(localizador_);
						mostrarTicketCompleto();
						ListaTicketsAparcados=null;
					}else if(ListaTicketsAparcados!=null&& ListaTicketsAparcados.size()>0) {
						buscarAparcados(localizador_);
					}else{
						if(!Ticket.getLocalizador_().equals(localizador_)){
							cambiarLocalizadorActual(localizador_);
						}
						ListaTicketsAparcados=null;
					}
				}
			}else if(resultCode==RESULT_CANCELED){
				String localizador_= data.getStringExtra("DATA_LOCALIZADOR");
				boolean bExisteTicket = (Ticket != null? Ticket.getLineas().size()> 0: false);
				// A cancelled pick that still returns a locator drops a ticket with no lines.
				if(!localizador_.isEmpty()&& !bExisteTicket){
					Ticket = null;
				}
				mostrarTicketCompleto();
			}
		}else if(requestCode == 2){
			//seleccion de platos del menu
			if(resultCode==RESULT_OK){
				ArrayList<TArtMenu> listaPlatosMenu = data.getParcelableArrayListExtra("DATA_PLATOS_MENU");
				sMenu= data.getStringExtra("DATA_ARTICULO");
				sConcepto=data.getStringExtra("DATA_CONCEPTO");
				dPrecio= data.getDoubleExtra("DATA_PRECIO",0);
				iIva= data.getIntExtra("DATA_IVA",-1);
				bComandaCabImpresa = data.getBooleanExtra("DATA_COMANDA_IMPRESA",false);
				sCantidad= data.getStringExtra("DATA_CANTIDAD");
				bDesglosar= data.getBooleanExtra("DATA_DESGLOSE",false);
				anadirLineaMenu(sMenu,sConcepto,dPrecio,iIva,listaPlatosMenu,sCantidad,bComandaCabImpresa,bDesglosar);
			}
		}else if (requestCode == 58) {
			//seleccion de extras
			if (resultCode == RESULT_OK) {

				listaExtras = data.getParcelableArrayListExtra("DATA_EXTRAS");
				sArticulo = data.getStringExtra("DATA_ARTICULO");
				dCantidad = data.getDoubleExtra("DATA_CANTIDAD",1);
				dUdsComandadas = data.getDoubleExtra("DATA_UDS_COMANDADAS",0);
				dPrecio= data.getDoubleExtra("DATA_PRECIO",0);
				iIva= data.getIntExtra("DATA_IVA",-1);
				bComandaCabImpresa = data.getBooleanExtra("DATA_IMPRESO_COMANDA",false);
				bEditarSoloUno=false;
				int iUdsComandadas = data.getIntExtra("DATA_UDS_COMANDADAS",0);
				 bEditar = data.getBooleanExtra("DATA_EDITAR",false);
				// Logged only when connected and extended logging is on.
				if(!OrderLan.MODO_DESCONECTADO&&OrderLan.LOG_EXTENDIDO){
					String sDesc = "Seleccionar extras artículo "+sArticulo +": "+listaExtras.toString();
					AnadirLogMenuLan anadirLog = new  AnadirLogMenuLan(Comanda.this, "SELEC", "EXTRA", sDesc);
					anadirLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				listaExtrasOriginales = new ArrayList<>();
				dPrecioOriginal= dPrecio;
				// These extras are optional. If reading them fails, an empty original list and the
				// current price stay as defaults.
				try {
					//es edicion?
					bEditarSoloUno = data.getBooleanExtra("DATA_SOLO_UNO",false);
					listaExtrasOriginales = data.getParcelableArrayListExtra("DATA_EXTRAS_ORIGINALES");
					dPrecioOriginal= data.getDoubleExtra("DATA_PRECIO_ORIGINAL",0);
				}catch (Exception e){

				}
				OrderLan.openDBRead();
				DSArticulo dsArticulo = new DSArticulo();
				TArticulo Articulo= dsArticulo.loadArticulo(sArticulo);
				OrderLan.closeDB();
				// Without DATA_ORDEN the article keeps its own course order.
				int orden = data.getIntExtra("DATA_ORDEN",Articulo.getOrden());
				Articulo.setOrden(orden);
				if(bEditarSoloUno){
					// Editing a single unit splits the line. When every unit was already
					// commanded, the original keeps one fewer commanded and the new line takes
					// one; e.g. 3 of 3 commanded gives 2 and 1. Otherwise the original keeps its
					// commanded count and the new unit starts at 0; e.g. 1 of 3 commanded gives 1
					// and 0.
					if(dCantidad==dUdsComandadas){
						dUdsComLineaOrig = dCantidad-1;
						dUdsComLineaNueva =1;
					}else{
						dUdsComLineaOrig = dUdsComandadas;
						dUdsComLineaNueva =0;
					}
					// Disconnected mode is forced only for the first call and restored before the
					// second, so only the new line follows the user's real mode.
					bModoDescAnt= OrderLan.MODO_DESCONECTADO;
					OrderLan.MODO_DESCONECTADO=true;

					//primero quitar la linea original/modificada sin enviar info de modificaciones
					Articulo.setExtrasSeleccionados(listaExtrasOriginales);
					// The original line is rebuilt with its original extras and price, one unit
					// fewer than before.
					anadirLineaNormal(Articulo,dPrecioOriginal, iIva, String.valueOf(dCantidad-1), String.valueOf(dUdsComLineaOrig), bEditar,false);

					OrderLan.MODO_DESCONECTADO=bModoDescAnt;
					//segundo añadir nueva linea
					Articulo.setExtrasSeleccionados(listaExtras);

					anadirLineaNormal(Articulo, dPrecio, iIva, String.valueOf(1), String.valueOf(dUdsComLineaNueva),bEditar,false);
				}else {
					Articulo.setExtrasSeleccionados(listaExtras);
					anadirLineaNormal(Articulo, dPrecio, iIva, String.valueOf(dCantidad), String.valueOf(dUdsComandadas),bEditar,false);
				}
			}
		}else if (requestCode == 61) {
			//seleccion de extras de una linea de desglose
			if (resultCode == RESULT_OK) {

				listaExtras = data.getParcelableArrayListExtra("DATA_EXTRAS");
				sArticulo = data.getStringExtra("DATA_ARTICULO");
				dCantidad = data.getDoubleExtra("DATA_CANTIDAD",1);
				dUdsComandadas = data.getDoubleExtra("DATA_UDS_COMANDADAS",0);

				//datos del menuinfo
				sGrupo = data.getStringExtra("DATA_GRUPO");
				sDescripcion = data.getStringExtra("DATA_DESCRIPCION");
				sValor = data.getStringExtra("DATA_VALOR");

				dPrecio= data.getDoubleExtra("DATA_PRECIO",0);
				iIva= data.getIntExtra("DATA_IVA",-1);
				bComandaCabImpresa = data.getBooleanExtra("DATA_IMPRESO_COMANDA",false);
				bEditarSoloUno=false;
				bEditar = data.getBooleanExtra("DATA_EDITAR",false);
				if(!OrderLan.MODO_DESCONECTADO&&OrderLan.LOG_EXTENDIDO){
					String sDesc = "Seleccionar extras artículo "+sArticulo +": "+listaExtras.toString();
					AnadirLogMenuLan anadirLog = new  AnadirLogMenuLan(Comanda.this, "SELEC", "EXTRA", sDesc);
					anadirLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				listaExtrasOriginales = new ArrayList<>();
				dPrecioOriginal= dPrecio;
				try {
					//es edicion?
					bEditarSoloUno = data.getBooleanExtra("DATA_SOLO_UNO",false);
					listaExtrasOriginales = data.getParcelableArrayListExtra("DATA_EXTRAS_ORIGINALES");
					dPrecioOriginal= data.getDoubleExtra("DATA_PRECIO_ORIGINAL",0);
				}catch (Exception e){

				}
				OrderLan.openDBRead();
				DSArticulo dsArticulo = new DSArticulo();
				TArticulo Articulo= dsArticulo.loadArticulo(sArticulo);
				OrderLan.closeDB();
				int orden = data.getIntExtra("DATA_ORDEN",Articulo.getOrden());
				Articulo.setOrden(orden);
				if(bEditarSoloUno){
					// Same single-unit split as for normal lines: all commanded gives dCantidad-1
					// and 1, otherwise dUdsComandadas and 0.
					if(dCantidad==dUdsComandadas){
						dUdsComLineaOrig = dCantidad-1;
						dUdsComLineaNueva =1;
					}else{
						dUdsComLineaOrig = dUdsComandadas;
						dUdsComLineaNueva =0;
					}
					// Disconnected mode is forced only while the original breakdown line is
					// rewritten, then restored for the new one.
					bModoDescAnt= OrderLan.MODO_DESCONECTADO;
					OrderLan.MODO_DESCONECTADO=true;

					//primero quitar la linea original/modificada sin enviar info de modificaciones
					Articulo.setExtrasSeleccionados(listaExtrasOriginales);
					anadirLineaDesglose(Articulo,sGrupo,sDescripcion,sValor,dPrecioOriginal, iIva, String.valueOf(dCantidad-1), String.valueOf(dUdsComLineaOrig), bEditar,false);

					OrderLan.MODO_DESCONECTADO=bModoDescAnt;
					//segundo añadir nueva linea
					Articulo.setExtrasSeleccionados(listaExtras);

					anadirLineaDesglose(Articulo,sGrupo,sDescripcion,sValor, dPrecio, iIva, String.valueOf(1), String.valueOf(dUdsComLineaNueva),bEditar,false);
				}else {
					Articulo.setExtrasSeleccionados(listaExtras);
					anadirLineaDesglose(Articulo,sGrupo,sDescripcion,sValor, dPrecio, iIva, String.valueOf(dCantidad), String.valueOf(dUdsComandadas),bEditar,false);
				}
			}
		}else if (requestCode == 52) {
			//configurar preferencias
			OrderLan.initBDPrefs(OrderLan.bd);
			recreate();
			cargarConfigInicial();
			if(!mostrarLocalizadoresDefecto){
				mostrarBotonesGrupos();
				InitInterface();
				mostrarTicket();
			}

		}else if (requestCode == 30){
			//vuelta de la pantalla de cobro
			try {
				// Read before the result check because both the OK and the cancel branch depend on
				// it.
				dividido = data.getBooleanExtra("DATA_DIVIDIR",false);
				if (resultCode == RESULT_OK) {
					String sTicket= data.getStringExtra("DATA_TICKET");
					TJSONObject JSONTicket= new TJSONObject(new JSONObject(sTicket));
					Ticket = new TTicket();
					Ticket.ticketFromJSONObject(JSONTicket);
					if(dividido){
						LimpiarLineasDivididas();
					}
					if(dividido && Ticket!= null && Ticket.getLineas().size()>0){
						dividirTicket();
					}else if(mostrarLocalizadoresDefecto && (Ticket==null||Ticket.getLineas().size()==0)){
						Ticket.setLocalizador_("");
						resetInterface();
						resetData();
					}else{
						resetInterface();
						mostrarTicketCompleto();
					}
				}else if (resultCode == RESULT_CANCELED && dividido) {
					//cobro cancelado de un ticket dividido: volver a dividir
					try {
						// On cancel, DATA_TICKET holds the divided part, so it is passed back to
						// the split screen as DATA_TICKET_DIVIDIDO.
						TJSONObject JSONTicketOriginal = new TJSONObject(new JSONObject(data.getStringExtra("DATA_TICKET_ORIGINAL")));

						TJSONObject JSONTicketDividido= new TJSONObject(new JSONObject(data.getStringExtra("DATA_TICKET")));

						Intent dividirTicket = new Intent(this, DividirTicket.class);
						dividirTicket.putExtra("DATA_TICKET_ORIGINAL", JSONTicketOriginal.toString());
						dividirTicket.putExtra("DATA_TICKET_DIVIDIDO", JSONTicketDividido.toString());
						startActivityForResult(dividirTicket, 3);
					}catch(Exception e){
						Log.e("OrderLan","Error en recuperando cobro de ticket dividido",e);
					}
				}
			}catch(Exception e){
				Log.e("OrderLan","Error recuperando cobro de ticket",e);
			}
		}
	}

	/**
	 * The checks run in order and only the first that fails shows its dialog. Missing locator and
	 * discount mismatch use request 12, and permission errors use request 0.
	 */
	public void cobrarTicket(boolean dividido, TTicket TicketCobrar, TTicket TicketResto){
		try {
			// When the preference is absent, any seller may charge.
			boolean bControlarMismoVendedor= OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_venta_mismo_vendedor), false);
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
			}else if (!bPGuardarOrderLan) {
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = getResources().getString(R.string.error_permiso_guardar_orderlan);
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
			}else if (bControlarMismoVendedor&&(Ticket.getVendedor()==null ||OrderLan.Vendedor==null ||
					!Ticket.getVendedor().getVendedor_().equals(OrderLan.Vendedor.getVendedor_()))){
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = String.format(getResources().getString(R.string.error_solo_cobrar_mismo_vendedor), Ticket.getVendedor().getVendedor_());
				int iRequest = 0;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
			} else if (Ticket.getPor_dto() != Ticket.getCliente().getDto()) {
				//TODO ¿Confirmar cambio de cliente?
				String sTitulo = getResources().getString(R.string.error_dto);
				String sTexto = getResources().getString(R.string.error_dto_cliente_ticket);
				int iRequest = 12;
				mostrarDialogFrg(sTitulo, sTexto, iRequest);
			}else if (Ticket.getLineas().size() <= 0&& TicketCobrar.getLineas().size()<=0) {
				Toast.makeText(this, "No se puede cobrar un ticket sin líneas", Toast.LENGTH_SHORT).show();
			} else {
				try {
					TJSONObject JSONTicket;
					TJSONObject JSONTicketOriginal;
					Intent cobrarTicket = new Intent(this, Cobrar.class);
					// Divided tickets arrive already calculated by the caller. Only the undivided
					// ticket is recalculated here.
					if(dividido){
						JSONTicket= TicketResto.ticketToJSONObject();
						cobrarTicket.putExtra("DATA_TICKET", JSONTicket.toString());

						JSONTicketOriginal= TicketCobrar.ticketToJSONObject();
						cobrarTicket.putExtra("DATA_TICKET_ORIGINAL", JSONTicketOriginal.toString());
					}else{
						Ticket.calcular(true);
						JSONTicket= Ticket.ticketToJSONObject();
						cobrarTicket.putExtra("DATA_TICKET", JSONTicket.toString());

						// An empty original tells the payment screen that the ticket is not
						// divided.
						cobrarTicket.putExtra("DATA_TICKET_ORIGINAL", "");
					}
					cobrarTicket.putExtra("DATA_DIVIDIR", dividido);
					cobrarTicket.putExtra("DATA_EXPRESS", false);
					startActivityForResult(cobrarTicket, 30);
				}catch (Exception e){
					Log.e("OrderLan","Error cobrando ticket ",e);
				}
			}
		}catch (Exception e){
			Log.e("OrderLan","Error en Comanda::cobrarTicket",e);
		}
	}
}
