package com.galriren.orderlan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

public class Comanda extends FragmentActivity implements
				BotoneraInterface, DialogoInterface, AccionInterface {

	public TTicket Ticket;
	public TLineaTicket lineaSeleccionada;

	/**
	 * Each permission flag is false until assigned. While a flag is unset, every check that reads
	 * it refuses the action.
	 */
	private boolean bPModificarBorrador;
	private boolean bPBorrarBorrador;
	private boolean bPModificarLineaTicket;
	private boolean bPModificarLineaComandada;
	private boolean bPModificarLineaAparcada;
	private boolean bPBorrarLineaTicket;
	private boolean bPBorrarLineaComandada;
	private boolean bPBorrarLineaAparcada;
	private boolean bEditarCantidadComandada;


	/**
	 * This is set on every call to pedirPrecio(boolean, boolean), including the one-argument
	 * overload, which passes false.
	 */
	private boolean bHacerComprobaciones;//Indica si hay que hacer el resto de comprobaciones al pedir el precio de la linea


	public void pedirConcepto(){
		try {
			String sTitulo, sTexto;
			String sDato;
			int iRequest;
			EditTextDialog dialogFragment;
			AvisoDialog dialogaviso;

			// Checks run in order and only the first one that fails shows its warning. The
			// ticket-level draft check comes before the line checks.
			if(Ticket.isImpreso_borrador() && !bPModificarBorrador) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = "No tiene permisos para modificar ticket borrador";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(!bPModificarLineaTicket) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = "No tiene permisos para modificar lineas de ticket";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isImpreso_comanda() && !bPModificarLineaComandada) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = "No tiene permisos para modificar lineas comandadas";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isAparcada() && !bPModificarLineaAparcada) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = "No tiene permisos para modificar lineas aparcadas";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else {
				sTitulo = getResources().getString(R.string.menu_editar_concepto);
				sTexto = getResources().getString(R.string.editar_concepto_tip);
				sDato = lineaSeleccionada.getConcepto();
				// Request 7 tags the result as a concept edit. Whatever reads the dialog result
				// must use the same code.
				iRequest = 7;
				dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			}

		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirConcepto", e);
		}
	}

	public void pedirCantidad() {
		try {
			String sTitulo, sTexto;
			String sDato;
			int iRequest;
			EditTextDialog dialogFragment;
			AvisoDialog dialogaviso;

			if(Ticket.isImpreso_borrador() && !bPModificarBorrador) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = getResources().getString(R.string.no_permiso_modificar_borrador);
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(!bPModificarLineaTicket) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = getResources().getString(R.string.no_permiso_modificar_linea);
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isImpreso_comanda() && !bPModificarLineaComandada) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = getResources().getString(R.string.no_permiso_modificar_linea_comandada);
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isAparcada() && !bPModificarLineaAparcada) {
				sTitulo = getResources().getString(R.string.error);
				sTexto = getResources().getString(R.string.no_permiso_modificar_linea_aparcada);
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isImpreso_comanda() && !bEditarCantidadComandada){
				sTitulo = getResources().getString(R.string.error);
				sTexto = getResources().getString(R.string.no_permiso_modificar_cantidad_linea_comandada);
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else {
				sTitulo = getResources().getString(R.string.menu_editar_cantidad);
				sTexto = getResources().getString(R.string.editar_cantidad_tip);
				// The current quantity is pre-filled and fully selected, so typing replaces it.
				sDato = String.valueOf(lineaSeleccionada.getCantidad());
				// Request 9 tags the result as a quantity edit.
				iRequest = 9;
				dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
				dialogFragment.setGravity(Gravity.RIGHT);
				// Signed decimal input lets the user type negative and fractional quantities. Any
				// range check has to be done where the result is handled.
				dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				dialogFragment.setSelectAll(true);

				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			}
		} catch (Exception e) {
			Log.e("OrderLan","Error en Comanda::pedirCantidad", e);
		}
	}

	public void pedirPrecio(boolean bControlarPermisos) {
		pedirPrecio(bControlarPermisos, false);
	}

	/**
	 *
	 * @param bControlarPermisos
	 * @param bHacerRestoComprobaciones Indica si hay que hacer el resto de comprobaciones al pedir el precio.
	 */
	public void pedirPrecio(boolean bControlarPermisos, boolean bHacerRestoComprobaciones) {
		try {
			// This is stored before any branch so the later price handling sees the caller's
			// choice, even if a permission warning ends this request.
			bHacerComprobaciones = bHacerRestoComprobaciones;

			//Si el artículo es de comanda automatica, los precios se piden offline
			if (lineaSeleccionada.isbArtComandaAutomatica()) {
				offlinePedirPrecios();
			} else {


				String sTitulo;
				String sTexto;
				String sDato;
				int iRequest;
				EditTextDialog dialogFragment;
				AvisoDialog dialogaviso;

				if (Ticket.isImpreso_borrador() && !bPModificarBorrador) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para modificar ticket borrador";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else if (!bPModificarLineaTicket && bControlarPermisos) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para modificar lineas de ticket";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else if (lineaSeleccionada.isImpreso_comanda() && !bPModificarLineaComandada) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para modificar lineas comandadas";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else if (lineaSeleccionada.isAparcada() && !bPModificarLineaAparcada && bControlarPermisos) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para modificar líneas aparcadas";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else {
					sTitulo = getResources().getString(R.string.menu_editar_precio);
					sTexto = getResources().getString(R.string.editar_precio_tip);
					// The line number and concept are added to the prompt so the user can see
					// which article the price is for.
					sTexto = sTexto + " del artículo \n\n" + getNumeroLineaReal(lineaSeleccionada) + " - " + lineaSeleccionada.getConcepto();
					sDato = String.valueOf(lineaSeleccionada.getPrecio());
					// Request 10 tags the result as a price edit. The fragment tag differs from
					// the other dialogs here.
					iRequest = 10;
					dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
					dialogFragment.setGravity(Gravity.RIGHT);
					dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					dialogFragment.setSelectAll(true);
					dialogFragment.show(getSupportFragmentManager(), "Dialog Precio");
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirPrecio", e);
		}
	}

	public void pedirDto() {
		try {
			String sTitulo, sTexto;
			String sDato;
			int iRequest;
			EditTextDialog dialogFragment;
			AvisoDialog dialogaviso;

			if(Ticket.isImpreso_borrador() && !bPBorrarBorrador) {
				sTitulo = "Error";
				sTexto = "No tiene permisos para modificar ticket borrador";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(!bPModificarLineaTicket) {
				sTitulo = "Error";
				sTexto = "No tiene permisos para modificar lineas de ticket";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			} else if(lineaSeleccionada.isImpreso_comanda() && !bPModificarLineaComandada) {
				sTitulo = "Error";
				sTexto = "No tiene permisos para modificar lineas comandadas";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else if(lineaSeleccionada.isAparcada() && !bPModificarLineaAparcada) {
				sTitulo = "Error";
				sTexto = "No tiene permisos para modificar líneas aparcadas";
				iRequest = 0;
				dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			}
			else {
				sTitulo = getResources().getString(R.string.menu_editar_dto);
				sTexto = getResources().getString(R.string.editar_dto_tip);
				sDato = String.valueOf(lineaSeleccionada.getPor_dto());
				// Request 11 tags the result as a discount edit. Like quantity and price, the
				// input allows signed decimals.
				iRequest = 11;
				dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
				dialogFragment.setGravity(Gravity.RIGHT);
				dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				dialogFragment.setSelectAll(true);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			}

		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirDto", e);
		}
	}

	/**
	 * Without an article, an empty string is passed to the dialog.
	 */
	public void cambiarNComensales() {
		cambiarNComensales("");
	}

	public void cambiarNComensales(String sArticulo_) {
		try {
			if (Ticket.isImpreso_borrador() && !bPModificarBorrador) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar ticket borrador";
				int iRequest = 0;
				AvisoDialog dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogaviso.show(getSupportFragmentManager(), "Dialog");
			} else {
				String sTitulo = getResources().getString(R.string.cambiar_n_comensales);
				String sTexto = getResources().getString(R.string.cambiar_n_comensales_tip);
				String sComensalesActuales = String.valueOf(Ticket.getnComensales());
				EditTextDialog dialogFragment;
				int iLineaComanda = 1;
				// The preference key is the resource prefix followed by "1", so only the first
				// default line is checked.
				String key_linea = OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) + String.valueOf(iLineaComanda);
				String value = OrderLan.bdPrefs.getString(key_linea, "");

				if (Ticket.getLineas().size() == 0 && !value.isEmpty()) {

					int iRequest = 83;
					dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sComensalesActuales);
					dialogFragment.setGravity(Gravity.RIGHT);
					dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
					dialogFragment.setSelectAll(true);
					dialogFragment.setArticulo(sArticulo_);
					dialogFragment.show(getSupportFragmentManager(), "Dialog");
				} else {
					int iRequest = 14;
					dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sComensalesActuales);
					dialogFragment.setGravity(Gravity.RIGHT);
					dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
					dialogFragment.setSelectAll(true);
					dialogFragment.setArticulo(sArticulo_);

					dialogFragment.show(getSupportFragmentManager(), "Dialog");
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::cambiarNComensales", e);
		}
	}

	public void pedirReferencia() {
		try {
			String sTitulo, sTexto;
			String sDato;
			int iRequest;
			EditTextDialog dialogFragment;

			sTitulo = getResources().getString(R.string.menu_editar_referencia);
			sTexto = getResources().getString(R.string.editar_referencia_tip);
			sDato = Ticket.getReferencia();
			// Editing the ticket reference has no permission check and shows the current reference
			// pre-filled.
			iRequest = 85;
			dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
			dialogFragment.show(getSupportFragmentManager(), "Dialog");

		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirReferencia", e);
		}
	}

	public void confirmarComandado() {
		try {
			String sTitulo, sTexto;
			int iRequest;

			sTitulo = getResources().getString(R.string.marcar_comandado);
			sTexto = getResources().getString(R.string.marcar_comandado_tip);
			// Request 80 asks for confirmation before marking the line as ordered.
			iRequest = 80;
			mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");

		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::confirmarComandado", e);
		}

	}

	public void confirmarTodoComandado() {
		try {
			String sTitulo, sTexto;
			int iRequest;

			sTitulo = getResources().getString(R.string.marcar_todo_comandado);
			sTexto = getResources().getString(R.string.marcar_todo_comandado_tip);
			// Request 81 asks for confirmation before marking the whole ticket as ordered.
			iRequest = 81;
			mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");

		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::confirmarTodoComandado", e);
		}

	}

	public void confirmarEliminarLinea() {
		try {
			String sTitulo, sTexto;
			TLineaTicket LineaTicketAux;
			int iRequest;

			// Deleting the only line of a ticket goes through the void-ticket flow instead, so the
			// ticket-level checks and the consolidated-ticket block apply to it.
			if (Ticket.getLineas().size() == 1) {
				confirmarAnularTicket();
			} else {

				// This keeps a reference to the line selected when the method was called; every
				// check below reads it.
				LineaTicketAux = lineaSeleccionada;
				if (!bPBorrarLineaTicket) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar lineas de ticket";
					iRequest = 0;
					AvisoDialog dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else if (LineaTicketAux.isImpreso_comanda() && !bPBorrarLineaComandada) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar lineas comandadas";
					iRequest = 0;
					AvisoDialog dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else if (LineaTicketAux.isAparcada() && !bPBorrarLineaAparcada) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar líneas aparcadas";
					iRequest = 0;
					AvisoDialog dialogaviso = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				} else {
					//Si el ticket es borrador y no se tiene permiso para borrar borrador, pedir clave admin.
					if (Ticket.isImpreso_borrador() && !bPBorrarBorrador) {
						// The user must enter an administrator password here. The dialog cannot be
						// cancelled and has only an accept button, so it closes only through that
						// button.
						final AlertDialog.Builder contrasenaAdmin = new AlertDialog.Builder(this, 3);
						contrasenaAdmin.setCancelable(false);
						LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = layoutInflater.inflate(R.layout.popup_edittext, null);
						final TextView tv_header = (TextView) view.findViewById(R.id.popup_tv_cabecera);
						final TextView tv_titulo = (TextView) view.findViewById(R.id.popup_tv_dato_titulo);
						final EditText et_adminpass = (EditText) view.findViewById(R.id.popup_et_dato);
						OrderLan.ocultarTeclado(this, et_adminpass);

						tv_header.setText(R.string.menu_opciones);
						tv_titulo.setText(R.string.introducir_pass_admin);
						et_adminpass.setInputType(129);
						et_adminpass.setMaxLines(1);
						et_adminpass.requestFocus();
						et_adminpass.requestFocusFromTouch();

						contrasenaAdmin.setPositiveButton(getResources().getString(R.string.aceptar),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												String sTitulo, sTexto;
												OrderLan.ocultarTeclado(Comanda.this, et_adminpass);
												// The database is opened just for this check and
												// closed at the end of the click handler, on both
												// outcomes.
												OrderLan.openDBRead();
												DSVendedor dsVendedor = new DSVendedor();
												// The password is checked against the local SQLite
												// data. A correct one reaches the same delete
												// confirmation (request 15) as a user with full
												// permission. A wrong one shows request 79 instead
												// and deletes nothing.
												if (dsVendedor.loginAdminSQLite(et_adminpass.getText().toString())) {

													sTitulo = getResources().getString(R.string.eliminar_linea);
													sTexto = getResources().getString(R.string.eliminar_linea_tip);
													int iRequest = 15;
													mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
												} else {
													sTitulo = getResources().getString(R.string.menu_eliminar);
													sTexto = getResources().getString(R.string.eliminar_solo_administrador);
													int iRequest = 79;
													mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
												}
												OrderLan.closeDB();
											}
										});
						contrasenaAdmin.setView(view);
						contrasenaAdmin.show();
					} else {
						sTitulo = getResources().getString(R.string.eliminar_linea);
						sTexto = getResources().getString(R.string.eliminar_linea_tip);
						iRequest = 15;
						mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
					}
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::eliminarLinea", e);
		}
	}

	public void confirmarAnularTicket() {
		try {
			String sTitulo, sTexto;
			int iRequest;
			AvisoDialog dialogaviso;

			// An empty ticket gets only a short toast and no dialog.
			if(Ticket.getLineas().size()>0){
				if(!bPBorrarLineaTicket){
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar lineas de ticket";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				}
				else if(Ticket.isAlgoComandado() && !bPBorrarLineaComandada) {
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar lineas comandadas";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				}
				else if(Ticket.isAparcado() && !bPBorrarLineaAparcada){
					sTitulo = "Error";
					sTexto = "No tiene permisos para eliminar líneas de tickets aparcados";
					iRequest = 0;
					dialogaviso = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
					dialogaviso.show(getSupportFragmentManager(), "Dialog");
				}
				//No se permite anular tickets consolidados (con serie y número definitivos).
				else if(Ticket.getNumero_def() != 0 && Ticket.getSerie_def() != 0){
					sTitulo = getResources().getString(R.string.anular_ticket);
					sTexto = getResources().getString(R.string.no_posible_anular_ticket_consolidado);
					iRequest = 12;
					mostrarDialogFrg(sTitulo, sTexto, iRequest, true);
				}
				else if(Ticket.isImpreso_borrador() && !bPBorrarBorrador){
					sTitulo = getResources().getString(R.string.menu_eliminar);
					sTexto = getResources().getString(R.string.no_permiso_borrar);
					iRequest = 79;
					mostrarDialogFrg(sTitulo, sTexto, iRequest, false);

				}
				else {
					sTitulo = getResources().getString(R.string.anular_ticket);
					sTexto = getResources().getString(R.string.anular_ticket_tip);
					// Request 18 asks for confirmation before voiding the whole ticket.
					iRequest = 18;
					mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
				}
			}
			else{
				Toast.makeText(this, "La comanda ya está vacia", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::confirmarAnularTicket", e);
		}
	}

}
