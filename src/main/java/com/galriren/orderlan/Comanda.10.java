package com.galriren.orderlan;
import android.content.res.Configuration;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSExtras;
import com.galriren.datasources.DSPropiedad;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.dialogs.EnviarOrdenDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.utils.PairIntBool;

import java.util.ArrayList;
import java.util.Date;

/**
 * Actividad de gestión de una comanda
 * 
 * @see BotoneraInterface
 * @see DialogoInterface
 * 
 */
public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface {

	public String articuloBase_;
	public String articuloAnadirTrasComandaDefecto;
	public boolean bModoUltimoOrden;
	public LinearLayout botonera_principal;
	private float ancho_botonera_grupo;
	public TTicket Ticket;
	private LinearLayout layout_botones_simple, layout_botones_compuesta, layout_botones_articulos,
			layout_botones_grupos;
	public LinearLayout llPanelBotones;


	private LinearLayout llPanelComanda;
	public ProgressBar pbLoading;
	public String sComentario = "";

	private float tamano_panel_comanda;
	private TextView tv_sig_orden;
	public TLineaTicket lineaSeleccionada;
	private boolean isContextMenuShowing = false;

	// Permisos
	private boolean bPModificarBorrador;
	private boolean bPModificarLineaTicket;
	private boolean bPGuardarLineaTicket;
	private boolean bPermisoLineaInvitada;
	private boolean bPModificarLineaAparcada;
	private boolean bPModificarLineaComandada;

	private LinearLayout layout_focus;
	private EditText et_cantidad;

	// Cabecera lista
	private TextView hl_tv_num_linea;
	private TextView hl_tv_ref;
	private TextView hl_tv_articulo;
	private TextView hl_tv_cantidad;
	private TextView hl_tv_pvp;
	private TextView hl_tv_dto;
	private TextView hl_tv_por_dto;
	private TextView hl_tv_total_linea;
	private TextView hl_tv_orden;
	private TextView hl_tv_comanda_impresa;
	private TextView hl_tv_uds_comandadas;
	private TextView hl_tv_posicion;
	// Variables cliente empleado
	private LinearLayout ll_cliente_layout;
	private LinearLayout ll_empleado_layout;

	// Opciones de menu
	private CheckBox cb_combinado_rapido;

	/*************************************************************************************************************/
	/*                                      Ordenar / Editar Orden / Enviar Orden                                */
	/*************************************************************************************************************/
	/**
	 * Pide confirmación para invitar el ticket, comprobando antes los permisos
	 * del usuario.
	 */
	public void confirmarInvitarTicket() {
		try {
			// The checks run in order, and only the first missing permission is reported. The
			// selected line may be null here, since the invitation is for the whole ticket. The
			// parked check uses the ticket, not the line.
			if (bPModificarLineaTicket == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas de ticket";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (bPermisoLineaInvitada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para invitar a lineas de ticket";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				// Only this notice is shown without its neutral button.
				dialogFragment.setNeutralButton(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (lineaSeleccionada != null && lineaSeleccionada.isImpreso_comanda()
					&& bPModificarLineaComandada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas comandadas";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (Ticket.isAparcado() && bPModificarLineaAparcada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar líneas de tickets aparcados";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else {
				String sTitulo = getResources().getString(R.string.invitar_ticket);
				String sTexto = getResources().getString(R.string.invitar_ticket_tip);
				int iRequest = 19;
				// Nothing is changed here. Only the Si/No confirmation is opened.
				mostrarDialogFrg(sTitulo, sTexto, iRequest, true, "Si", "No");
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::confirmarInvitarTicket", e);
		}
	}

	/**
	 * Pide un nuevo orden de plato para la línea seleccionada.
	 */
	public void pedirNuevoOrden() {
		try {
			if (bPModificarLineaTicket == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas de ticket";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (lineaSeleccionada.isImpreso_comanda() && bPModificarLineaComandada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas comandadas";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (lineaSeleccionada.isAparcada() && bPModificarLineaAparcada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar líneas aparcadas";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (Ticket.isImpreso_borrador() && bPModificarBorrador == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar ticket borrador";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else {
				String sTitulo = getResources().getString(R.string.cambiar_orden_plato);
				String sTexto = getResources().getString(R.string.cambiar_orden_plato_tip);
				int iRequest = 53;
				// The current order is prefilled as text. Numeric input with everything selected
				// means the first digit typed replaces it.
				String sDato = String.valueOf(lineaSeleccionada.getOrden());
				EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, sDato);
				dialogFragment.setGravity(Gravity.RIGHT);
				dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
				dialogFragment.setSelectAll(true);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirNuevoOrden", e);
		}
	}

	/**
	 * Muestra un diálogo para seleccionar el orden que se desea enviar.
	 */
	public void pedirOrdenEnviar() {
		try {
			String sTitulo = getResources().getString(R.string.enviar_orden);

			// The orders offered are built by getOrdenesEnviar before the dialog is created.
			ArrayList<PairIntBool> listaOrdenes = getOrdenesEnviar();

			EnviarOrdenDialog dialogFragment = EnviarOrdenDialog.newInstance(55,
					listaOrdenes);
			dialogFragment.show(getSupportFragmentManager(), "Dialog");
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::pedirOrdenEnviar", e);
		}
	}

	/**
	 * Da la posibilidad de editar los extras de la última línea del ticket.
	 * No se permite si la línea está anulada, es un menú o su artículo no
	 * tiene extras.
	 */
	public void editarExtrasUltimaLinea() {
		try {

			if (Ticket.getLineas().size() == 0) {
				Toast.makeText(this, "Comanda sin líneas", Toast.LENGTH_SHORT).show();
			} else {
				// Obtiene la última línea real del ticket
				lineaSeleccionada = getUltimaLineaSeleccionadaReal();
				// If there is no real last line, nothing is shown.
				if (lineaSeleccionada != null) {
					if (lineaSeleccionada.isAnulada()) {
						Toast.makeText(this, "No se puede editar extras de una línea anulada", Toast.LENGTH_SHORT).show();
						// The selection is cleared on each refusal, so no later action works on a
						// line the user did not pick.
						lineaSeleccionada = null;
					} else if (lineaSeleccionada.esMenu()) {
						Toast.makeText(this, "No se puede editar extras de un menú", Toast.LENGTH_SHORT).show();
						lineaSeleccionada = null;
					} else {
						OrderLan.openDBRead();
						DSExtras dsExtras = new DSExtras();

						// The line is sent to editarExtras only if its article has at least one
						// extra. editarExtras checks permissions again itself.
						if (dsExtras.loadExtrasDeArticulo(lineaSeleccionada.getArticulo_()).size() > 0) {
							editarExtras();
						} else {
							Toast.makeText(this, "La última línea no tiene extras", Toast.LENGTH_SHORT).show();
							lineaSeleccionada = null;
						}
						OrderLan.closeDB();
					}
				}
			}


		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::editarExtrasUltimaLinea ", e);
		}
	}

	/**
	 * Muestra un diálogo con los extras posibles para que puedan ser
	 * seleccionados.
	 */
	public void editarExtras() {
		try {
			if (bPModificarLineaTicket == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas de ticket";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (lineaSeleccionada.isImpreso_comanda() && bPModificarLineaComandada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas comandadas";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (lineaSeleccionada.isAparcada() && bPModificarLineaAparcada == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar líneas aparcadas";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (Ticket.isImpreso_borrador() && bPModificarBorrador == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar ticket borrador";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else {
				// Obtenemos artículo y extra para obtener los posibles extras
				OrderLan.openDBRead();
				DSArticulo dsArticulo = new DSArticulo();
				DSExtras dsExtras = new DSExtras();

				TArticulo Articulo = dsArticulo.loadArticulo(lineaSeleccionada.getArticulo_());
				Articulo.setExtrasPosibles(dsExtras.loadExtrasDeArticulo(lineaSeleccionada.getArticulo_()));
				// The extras already chosen come from the ticket by line number, not from the
				// article.
				Articulo.setExtrasSeleccionados(Ticket.getExtrasSeleccionados(lineaSeleccionada.getNum_linea()));
				OrderLan.closeDB();

				// The desglose variant is used only when both the description and the value are
				// non-empty. A line with just one of them takes the plain variant.
				if (!lineaSeleccionada.getDescripcionDesglose().isEmpty() && !lineaSeleccionada.getValorDesglose().isEmpty()) {
					// The line's comment is copied to sComentario before either dialog is opened.
					sComentario = lineaSeleccionada.getComentario();
					pedirExtras(Articulo, lineaSeleccionada.getIva_(), lineaSeleccionada.getCantidad(),
							lineaSeleccionada.getUds_comandadas(), lineaSeleccionada.getGrupo(),
							lineaSeleccionada.getDescripcionDesglose(), lineaSeleccionada.getValorDesglose(), 61,
							true, lineaSeleccionada.isImpreso_comanda(), lineaSeleccionada.getOrden());
				} else {
					sComentario = lineaSeleccionada.getComentario();
					pedirExtras(Articulo, lineaSeleccionada.getIva_(), lineaSeleccionada.getCantidad(),
							lineaSeleccionada.getUds_comandadas(), 58, true,
							lineaSeleccionada.isImpreso_comanda(), lineaSeleccionada.getOrden());
				}

			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::editarExtras", e);
		}
	}

	/**
	 * Cambia el estado de la línea seleccionada.
	 */
	public void cambiarEstadoLinea() {
		try {
			// Changing the state checks only the general line permission. Printed, parked and
			// draft states are not checked here.
			if (bPModificarLineaTicket == false) {
				String sTitulo = "Error";
				String sTexto = "No tiene permisos para modificar lineas de ticket";
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else {
				// Alterna entre los estados 1 y 0
				if (lineaSeleccionada.getiEstado() == 1)
					lineaSeleccionada.setiEstado(0);
				else
					lineaSeleccionada.setiEstado(1);
				// The ticket is redrawn after the toggle. Any state other than 1, for example 2,
				// ends up as 1.
				mostrarTicket();
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::editarExtras", e);
		}
	}

	/*************************************************************************************************************/
	/*                                                 Añadir Artículo                                           */
	/*************************************************************************************************************/
	/**
	 * Comprueba si el artículo seleccionado debe ir por el proceso normal,
	 * mostrar desgloses o redirigir al proceso de articulos combinados rápidos.
	 *
	 * @param articulo_
	 *
	 */
	public void comprobarArticulo(String articulo_) {
		// With an empty property and value, loadValor is asked for no particular value.
		comprobarArticulo(articulo_, "", "");
	}

	/**
	 * Comprueba si el artículo seleccionado debe ir por el proceso normal,
	 * mostrar desgloses o redirigir al proceso de articulos combinados rápidos.
	 *
	 * @param articulo_
	 * @param propiedad_
	 * @param valor_
	 */
	public void comprobarArticulo(String articulo_, String propiedad_, String valor_) {

		try {
			// Comprobamos Permiso
			if (bPGuardarLineaTicket == false) {
				// Adding a line needs the save permission. The modify permissions are not used
				// here.
				String sTitulo = getResources().getString(R.string.error_permiso);
				String sTexto = getResources().getString(R.string.error_permiso_guardar_lineas);
				int iRequest = 0;

				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			} else if (isComandaProcesando() == false) {

				// Movemos el foco y ocultamos el teclado
				layout_focus.requestFocus();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				String key_modo_pedir_comensales = getResources().getString(R.string.key_modo_pedir_comensales);
				// Both preferences default to false when they have never been saved.
				boolean bPedirComensales = OrderLan.bdPrefs.getBoolean(key_modo_pedir_comensales, false);
				String key_articulos_automaticos_siempre = getResources()
						.getString(R.string.key_modo_articulos_automaticos_siempre);
				boolean bArticulosAutomaticosSiempre = OrderLan.bdPrefs.getBoolean(key_articulos_automaticos_siempre,
						false);

				// Establecemos la fecha de apertura del ticket
				if (Ticket.getLineas().size() == 0)
					Ticket.setFechaApertura(new Date());

				// The first two branches apply only to an empty ticket with no default article
				// pending. Asking for diners wins when the count is 0, and automatic articles need
				// at least one diner.
				if (Ticket.getLineas().size() == 0 && bPedirComensales && Ticket.getnComensales() == 0
						&& articuloAnadirTrasComandaDefecto.isEmpty() == true) {
					cambiarNComensales(articulo_);
				} else if (Ticket.getLineas().size() == 0 && bArticulosAutomaticosSiempre && Ticket.getnComensales() > 0
						&& articuloAnadirTrasComandaDefecto.isEmpty() == true) {
					// The quantity is passed as the text typed in the box.
					String sCantidad = et_cantidad.getText().toString();
					anadirComandaDefecto(Ticket.getnComensales(), articulo_, sCantidad);
				} else {
					// Obtenemos cantidad que sera compartida por todas las opciones
					String sCantidad = et_cantidad.getText().toString();
					// Un guion solo se toma como cantidad -1
					if (sCantidad.equals("-")) {
						sCantidad = "-1";
					}

					// Obtenemos articulo y propiedad
					OrderLan.openDBRead();
					DSArticulo dsArticulo = new DSArticulo();
					TArticulo Articulo = dsArticulo.loadArticulo(articulo_);

					boolean esMenu = false;
					// An article counts as a menu whenever loadMenu returns something for it. The
					// check is made here while the database is still open.
					if (dsArticulo.loadMenu(articulo_) != null) {
						esMenu = true;
					}

					DSPropiedad dsPropiedad = new DSPropiedad();

					TValorPropiedad Valor = dsPropiedad.loadValor(propiedad_, valor_);
					// The database is open only while the article, menu and property are read. The
					// desglose branch below opens it again on its own.
					OrderLan.closeDB();

					// Separamos los posibles casos

					// 1) Combinado
					if (articuloBase_.equals("") == false) {
						// The combined branch is tested first, so while a base article is pending
						// the tapped article is used as its component. Its properties and menu
						// status are then not looked at.
						anadirLineaCombinado(Articulo, Valor, sCantidad, true);

						// 2) Inicio de combinado rápido
					} else if (cb_combinado_rapido.isChecked() && articuloBase_.equals("")) {
						mostrarBotonesCombinables(articulo_, null);
						// The base is stored after the combinable buttons are shown. The next tap
						// then takes the combined branch until resetData clears articuloBase_.
						articuloBase_ = articulo_;

						// 3) Opción desglose
					} else if (articuloTienePropiedades(Articulo.getArticulo_())) {
						OrderLan.openDBRead();
						DSArticulo dsArticuloProp = new DSArticulo();

						Articulo.setPropiedades(dsArticuloProp.loadPropiedadesArticulo(Articulo.getArticulo_()));
						OrderLan.closeDB();
						mostrarBotonesDesgloses(Articulo);

						// 4) Menu
					} else if (esMenu) {
						// A menu goes to the dish selection with an empty list of chosen dishes.
						// No line is added directly here.
						pedirPlatosMenu(articulo_, Articulo.getNombre(), 0.0, -1, sCantidad, new ArrayList<>(),
								false, false, false);

						// 5) Normal
					} else {
						// 0.0 en el parametro dPrecio para que utilice el definido en el articulo
						anadirLineaNormal(Articulo, 0.0, -1, sCantidad, "0", false, true);
					}
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::comprobarArticulo", e);
		}
	}

	/*************************************************************************************************************/
	/*                                         InitInterface / ResetInterface                                    */
	/*************************************************************************************************************/
	/**
	 * Prepara la interfaz de usuario para el manejo de una comanda. Deja los
	 * paneles (botonera y parte ticket) y las columnas en el estado que indican
	 * las preferencias, y las variables en el valor mas adecuado para proceder.
	 *
	 *
	 */
	public void InitInterface() {
		try {
			// Hacer visible toda la estructura. Luego ocultaremos las partes que no se soliciten
			llPanelBotones.setVisibility(View.VISIBLE);
			// Everything is made visible before the settings hide columns. This way a column
			// hidden on an earlier call shows again once its setting is back on.
			botonera_principal.setVisibility(View.VISIBLE);

			hl_tv_num_linea.setVisibility(View.VISIBLE);
			hl_tv_ref.setVisibility(View.VISIBLE);
			hl_tv_articulo.setVisibility(View.VISIBLE);
			hl_tv_cantidad.setVisibility(View.VISIBLE);
			hl_tv_pvp.setVisibility(View.VISIBLE);
			hl_tv_dto.setVisibility(View.VISIBLE);
			hl_tv_por_dto.setVisibility(View.VISIBLE);
			hl_tv_total_linea.setVisibility(View.VISIBLE);
			hl_tv_orden.setVisibility(View.VISIBLE);
			ll_cliente_layout.setVisibility(View.VISIBLE);
			ll_empleado_layout.setVisibility(View.VISIBLE);

			// Ocultamos las columnas no configuradas
			if (OrderLan.MOSTRAR_NUM_LINEA == false)
				hl_tv_num_linea.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_REFERENCIA == false)
				hl_tv_ref.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_CONCEPTO == false)
				hl_tv_articulo.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_CANTIDAD == false)
				hl_tv_cantidad.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_PVP == false)
				hl_tv_pvp.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_DTO == false)
				hl_tv_dto.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_POR_DTO == false)
				hl_tv_por_dto.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_TOTAL == false)
				hl_tv_total_linea.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_ORDEN == false)
				hl_tv_orden.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_ESTADO_COMANDA == false)
				hl_tv_comanda_impresa.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_UDS_COMANDADAS == false)
				hl_tv_uds_comandadas.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_POSICION == false)
				hl_tv_posicion.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_CLIENTE == false)
				ll_cliente_layout.setVisibility(View.GONE);
			if (OrderLan.MOSTRAR_EMPLEADO == false)
				ll_empleado_layout.setVisibility(View.GONE);

			// Forzamos redibujado panel comanda
			if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
				// A height of 0 with a weight splits the column by weight. For example, 40 gives
				// 40 for the ticket and 60 for the buttons. No minimum is applied in portrait.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						0, tamano_panel_comanda);
				llPanelComanda.setLayoutParams(lp);

				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
						100.0f - tamano_panel_comanda);
				llPanelBotones.setLayoutParams(lp);
			} else if (OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
				// Tamaño mínimo del panel comanda en horizontal
				if (tamano_panel_comanda < 35.0f)
					tamano_panel_comanda = 35.0f;

				// A width of 0 with a weight splits the row by weight, and both weights add up to
				// 100. For example, a stored 20 is raised to 35, giving 35 for the ticket and 65
				// for the buttons. The raised value is written back to the field, so it stays for
				// later calls.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
						tamano_panel_comanda);
				llPanelComanda.setLayoutParams(lp);

				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
						100.0f - tamano_panel_comanda);
				llPanelBotones.setLayoutParams(lp);
			}


			// Opción modo botonera
			if (OrderLan.BOTONERA_DOBLE) {
				layout_botones_simple.setVisibility(View.GONE);
				layout_botones_compuesta.setVisibility(View.VISIBLE);
				layout_botones_articulos.setVisibility(View.VISIBLE);

				layout_botones_grupos.setVisibility(View.VISIBLE);
				// Groups and articles share the row the same way. For example, a group width of 30
				// leaves 70 for the articles.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
						ancho_botonera_grupo);
				layout_botones_grupos.setLayoutParams(lp);
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
						100.0f - ancho_botonera_grupo);
				layout_botones_articulos.setLayoutParams(lp);
			} else {
				layout_botones_simple.setVisibility(View.VISIBLE);
				layout_botones_compuesta.setVisibility(View.GONE);
				layout_botones_articulos.setVisibility(View.GONE);
				layout_botones_grupos.setVisibility(View.GONE);
			}

			// Seguir con las inicializaciones
			resetInterface();
			resetData();
			mostrarTicketCompleto();

		} catch (Exception e) {
			// Errors are only printed, so the interface can be left half set up.
			e.printStackTrace();

		}
	}

	/**
	 * Dejar el indicador de carga visible o invisible
	 *
	 * @param bLoading
	 */
	public void Loading(boolean bLoading) {
		// Hiding uses GONE, so the bar takes no space while idle.
		if (bLoading)
			pbLoading.setVisibility(View.VISIBLE);
		else
			pbLoading.setVisibility(View.GONE);
	}

	/**
	 * The progress bar's visibility doubles as the busy flag. Loading(true) makes it visible, and
	 * while it is visible comprobarArticulo ignores article taps.
	 */
	public boolean isComandaProcesando() {
		return pbLoading.getVisibility() == View.VISIBLE;
	}

	/**
	 * Deja disponibles las variables de la comanda para proceder con una nueva.
	 */
	public void resetData() {
		OrderLan.resetBloqueoUsuario(this);
		// The shared OrderLan.Ticket is pointed at this activity's ticket each time the data is
		// reset.
		OrderLan.Ticket = Ticket;

		lineaSeleccionada = null;
		isContextMenuShowing = false;

		// This runs only when a quick combined article was still pending. The check must come
		// before articuloBase_ is cleared below, or the checkbox and main button panel would never
		// be restored.
		if (articuloBase_.isEmpty() == false) {
			cb_combinado_rapido.setChecked(false);
			cb_combinado_rapido.setVisibility(View.VISIBLE);
			OrderLan.pintarBotoneraPrincipal(this, botonera_principal);
		}

		et_cantidad.setVisibility(View.VISIBLE);
		// Every new entry starts with a quantity of 1 in the box.
		et_cantidad.setText("1");
		OrderLan.ocultarTeclado(this, et_cantidad);
		articuloBase_ = "";
		articuloAnadirTrasComandaDefecto = "";

		// Si estamos en modo ultimo orden y tenemos el siguiente en una cantidad superior a uno y el ticket esta
		// vacio, reseteamos el valor a 1.
		if (bModoUltimoOrden == true && Ticket != null && Ticket.getLineas().size() == 0
				&& OrderLan.SIGUIENTE_ORDEN_PLATO > 1) {
			OrderLan.SIGUIENTE_ORDEN_PLATO = 1;
			String sSiguiente = String.format(getResources().getString(R.string.ord_), OrderLan.SIGUIENTE_ORDEN_PLATO);
			tv_sig_orden.setText(sSiguiente);
		}

		// Going back to the favourite group happens only with the single button panel.
		if (OrderLan.VOLVER_A_GRUPO_FAVORITO == true && OrderLan.BOTONERA_DOBLE == false) {
			mostrarBotonesGrupos();
		}
	}


}
