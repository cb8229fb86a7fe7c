/*
 * Sends the ticket open in a Comanda activity to the remote server on a background thread, then
 * drives the activity's next step from the reply. The constructor maps a request code to a
 * follow-up action sent to the server, serializes the ticket to JSON, and records the request code
 * and order in the static OrderLan.ULTIMA_ACCION and OrderLan.ORDEN_A_ENVIAR. doInBackground runs
 * the nested Callable with a timeout, rebuilds a TTicket from the reply and marks its lines
 * according to the action. onPostExecute runs on the UI thread and does one of three things: it
 * asks about unavailable items, reports an error, or installs the returned ticket in both the
 * activity and OrderLan. Fields written in the background are read afterwards in onPostExecute.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.lanronia.javaandroid.TJSONPair;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSLocalizador;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A null TTicket result means failure, and ExceptionMsg then holds the text that onPostExecute
 * shows.
 */
public class SincronizarComanda extends AsyncTask<Void, Void, TTicket> {
    /**
     * Built in the constructor; null when serialization failed, which doInBackground turns into an
     * exception.
     */
    private TJSONObject JSONTicket;
    /**
     * A non-empty value marks failure; onPostExecute checks it only after WarningDisp.
     */
    private String ExceptionMsg = "";
    /**
     * Set when the reply has an "M" key; zero-priced lines are then flagged and the activity asks
     * for prices instead of running the normal follow-up.
     */
    private boolean pedirPrecio = false;
    /**
     * Sent to the server as the action code and also used by both later phases to choose what to
     * mark and which screen to show.
     */
    private int iSiguienteAccion = OrderLan.SINCRONIZAR_SOLO;
    private Comanda ComandaActivity;
    /**
     * Filled from the reply's "WRN" key and appended to the activity's sWarningAnadirLineas on
     * success.
     */
    private String WarningMsg = "";
    /**
     * Filled from the reply's "WRD" key; when set, the rest of the reply handling is skipped and
     * the user is asked to confirm.
     */
    private String WarningDisp = "";
    /**
     * Stays 0 except for REQUEST_CODE_ENVIAR_ORDEN; it is sent to the server as the "OI" pair.
     */
    private int iOrden;
    /**
     * When true, doInBackground adds the "dis" pair carrying iModoDisponibilidad.
     */
    private boolean bControlarDisponibilidad = false;
    /**
     * Held per instance; the constructor resets it to 0, which means a
     * mode must be set after construction and before execution.
     */
    private int iModoDisponibilidad=0;

    /**
     * bForzarAparcar overrides the park-on-send preference, so the send and send-order cases
     * always pick their parking variants.
     */
    public SincronizarComanda(Comanda comandaAux, int RequestCode, boolean bForzarAparcar)
    {
        this.ComandaActivity = comandaAux;
        iOrden = 0;
        iModoDisponibilidad = 0;
        bControlarDisponibilidad = false;

        String keyAparcarComandar = ComandaActivity.getResources().getString(R.string.key_aparcar_al_comandar);
        // The park-on-send preference defaults to true when it has never been saved.
        boolean bAparcarComandar = OrderLan.bdPrefs.getBoolean(keyAparcarComandar, true);
        if (bForzarAparcar)
            bAparcarComandar = true;

        String keyImprimirAparcar = ComandaActivity.getResources().getString(R.string.key_aparcar_al_imprimir);
        // The park-on-print preference defaults to false.
        boolean bAparcarCuenta = OrderLan.bdPrefs.getBoolean(keyImprimirAparcar, false);

        // For example, REQUEST_CODE_ENVIAR_COMANDA with park-on-send true ends as
        // SINCRONIZAR_ENVIAR_COMANDA_APARCAR; with false it stays SINCRONIZAR_ENVIAR_COMANDA.
        switch (RequestCode) {
            case OrderLan.REQUEST_CODE_APARCAR: {
                iSiguienteAccion = OrderLan.SINCRONIZAR_APARCAR; //APARCAR_TICKET
                break;
            }
            case OrderLan.REQUEST_CODE_COBRAR:
            case OrderLan.REQUEST_CODE_COBRO_EXPRESS: {
                iSiguienteAccion = OrderLan.SINCRONIZAR_COBRAR; //SINCRONIZAR_CIERRE
                break;
            }
            case OrderLan.REQUEST_CODE_DIVIDIR_TICKET:
            case OrderLan.REQUEST_CODE_SINCRONIZACION_MANUAL:
            case OrderLan.REQUEST_CODE_RESETEAR_ENVIO_ORDEN:
            case OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA_BT:
            case OrderLan.REQUEST_CODE_SINCRONIZACION_COMANDA_DEFECTO:
            case OrderLan.REQUEST_CODE_SINCRONIZACION_CAMBIO_LOCALIZADOR: {
                iSiguienteAccion = OrderLan.SINCRONIZAR_SOLO; //NINGUNA
                break;
            }
            case OrderLan.REQUEST_CODE_ENVIAR_COMANDA: {
                iSiguienteAccion = OrderLan.SINCRONIZAR_ENVIAR_COMANDA; //COMANDADO
                boolean bCambiarEmpleado = false;
                try {
                    // Any exception while reading this preference leaves bCambiarEmpleado false.
                    bCambiarEmpleado = OrderLan.bdPrefs.getBoolean(OrderLan.context.getResources().getString(R.string.key_cambiar_empleado_ticket_comandar), false);
                } catch (Exception ex) {
                    //Si lanza una excepción en la recuperación de preferencias asumimos false
                }
                // The seller is changed on OrderLan.Ticket before the ticket is serialized further
                // down.
                if (bCambiarEmpleado)
                    OrderLan.Ticket.setVendedor(OrderLan.Vendedor);
                if (bAparcarComandar) {
                    iSiguienteAccion = OrderLan.SINCRONIZAR_ENVIAR_COMANDA_APARCAR; //APARCAR_TICKET_COMANDADO
                }
                break;
            }
            case OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA: {
                iSiguienteAccion = OrderLan.SINCRONIZAR_IMPRIMIR_CUENTA; //BORRADOR
                if (bAparcarCuenta) {
                    iSiguienteAccion = OrderLan.SINCRONIZAR_IMPRIMIR_CUENTA_APARCAR; //APARCAR_TICKET_BORRADOR
                }
                break;
            }
            case OrderLan.REQUEST_CODE_ENVIAR_ORDEN: {
                iSiguienteAccion = OrderLan.SINCRONIZAR_IMPRIMIR_ORDEN; //ENVIADO
                iOrden = OrderLan.ORDEN_A_ENVIAR;
                if (bAparcarComandar) {
                    iSiguienteAccion = OrderLan.SINCRONIZAR_IMPRIMIR_ORDEN_APARCAR; //APARCAR_TICKET_ENVIADO
                }
                break;
            }
            case OrderLan.REQUEST_CODE_CONSOLIDAR_IMPRIMIR_CUENTA_BT: {
                iSiguienteAccion = OrderLan.SINCRONIZAR_CONSOLIDAR_IMPRIMIR_BT;
                break;
            }
            default: {
                iSiguienteAccion = OrderLan.SINCRONIZAR_SOLO; //NINGUNA
            }
        }//pasar dato SiguienteAccion y ejecutarlo en el doInBackground

        //convertir el ticket a JSON para poder enviarlo al servidor remoto
        try {
            this.JSONTicket = ComandaActivity.Ticket.ticketToJSONObject();
            // "OI" carries the order as a string, and "fe" carries the activity's action GUID,
            // which onPostExecute later resets to ACCION_GUID_NULA.
            this.JSONTicket.addPairs(new TJSONPair("OI", String.valueOf(iOrden)));
            this.JSONTicket.addPairs("fe", ComandaActivity.iAccionGUID);

            // The availability check is only requested when the app is connected, the request is
            // the default-comanda sync, and the ticket manages availability; the mode then stays 0
            // unless setModoDisponibilidad is called.
            if (!OrderLan.MODO_DESCONECTADO && (RequestCode == OrderLan.REQUEST_CODE_SINCRONIZACION_COMANDA_DEFECTO)) {
                //Comprobar la disponibilidad de artículos al comandar
                if (ComandaActivity.Ticket.isGestionDisponibilidad() == true)
                    bControlarDisponibilidad = true;
            }
        } catch (Exception e) {
            // Any serialization failure leaves JSONTicket null instead of propagating, so the task
            // still runs and fails in doInBackground.
            this.JSONTicket = null;
        }

        //poner como OrderLan.ULTIMA_ACCION para poder ejecutar posteriormente tareas específicas tras la sincronización con el servidor
        OrderLan.ULTIMA_ACCION = RequestCode;
        // Both statics are written while the task is being constructed, before it runs, and
        // onPostExecute reads ULTIMA_ACCION to choose its follow-up.
        OrderLan.ORDEN_A_ENVIAR = iOrden;
    }

    /**
     * Same as the main constructor without forcing the park-on-send behaviour.
     */
    public SincronizarComanda(Comanda comandaAux, int RequestCode)
    {
        this(comandaAux, RequestCode, false);
    }

    //Activa el control de disponibilidad con el modo indicado
    private void setModoDisponibilidad(int iModoDisponibilidad)
    {
        // Must run before execution, because doInBackground reads the mode; it turns the check on
        // even when the constructor's connection and request-code conditions would not.
        this.iModoDisponibilidad = iModoDisponibilidad;
        bControlarDisponibilidad = true;
    }

    @Override
    protected void onPreExecute() {
        // Shows the busy state; onPostExecute clears it first thing on every outcome.
        ComandaActivity.Loading(true);
        super.onPreExecute();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected TTicket doInBackground(Void... params) {
        // If the server reply is null, this empty ticket is returned as it is and onPostExecute
        // treats it as a success.
        TTicket Ticket = new TTicket();

        try {
            if (JSONTicket == null)
                throw new Exception("Error generando JSON desde Ticket");

            //Comprobar la disponibilidad de artículos al comandar
            if (bControlarDisponibilidad) {
                // Added here rather than in the constructor so that a mode set after construction
                // is still sent.
                JSONTicket.addPairs("dis", iModoDisponibilidad);
            }

            // Running the call on its own executor lets ft.get enforce a limit; with
            // max_seg_espera at 15 the wait is 30 seconds.
            FutureTask<TJSONObject> ft = new FutureTask<>(new SincronizarTicketMenuLan(JSONTicket, iSiguienteAccion));
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ft);
            TJSONObject JSONTicketRecibido;
            try {
                JSONTicketRecibido = ft.get(OrderLan.max_seg_espera * 2, TimeUnit.SECONDS);// throws exception if timeout
            } finally {
                // The finally block cancels the task and shuts the executor down after success,
                // timeout or failure alike, interrupting a call that is still running.
                ft.cancel(true);
                es.shutdownNow();
            }

            if (JSONTicketRecibido != null) {
                // The reply fills the fresh Ticket; the activity's current ticket is left
                // untouched until onPostExecute.
                Ticket.ticketFromJSONObject(JSONTicketRecibido);

                //Aviso de disponibilidad de artículos devuelto por el servidor
                if (JSONTicketRecibido.get("WRD") != null) {
                    // An availability warning takes precedence: WRN, M and the per-action marking
                    // are all skipped, and the lines stay as returned.
                    WarningDisp = JSONTicketRecibido.getString("WRD");
                } else {

                    if (JSONTicketRecibido.get("WRN") != null)
                        WarningMsg = JSONTicketRecibido.getString("WRN");

                    // Only the presence of the "M" key matters, not its value.
                    if (JSONTicketRecibido.get("M") != null)
                        pedirPrecio = true;

                    if (pedirPrecio) {
						for (TLineaTicket LineaTicket : Ticket.getLineas()) {
							if (!LineaTicket.isInvitacion() && !LineaTicket.isParteDeMenu()) {
								// Invitation and menu lines are skipped; for example, a price of
								// 2.50 with an extra cost of 2.50 gives 0, so the line is reset to
								// price 0 and flagged for price entry.
								if ((LineaTicket.getPrecio() == 0) || ((LineaTicket.getPrecio() - LineaTicket.getdCosteExtra()) == 0)) {
									LineaTicket.setPrecio(0);
									LineaTicket.setPedirPrecio(true);
								}
							}
						}
					}//if pedirPrecio
					else {
                        // After any parking action, the returned ticket is replaced by an empty
                        // one on the default locator taken from preferences (trimmed, empty when
                        // unset), so the activity starts fresh.
                        if ((iSiguienteAccion == OrderLan.SINCRONIZAR_APARCAR) || (iSiguienteAccion == OrderLan.SINCRONIZAR_ENVIAR_COMANDA_APARCAR) || (iSiguienteAccion == OrderLan.SINCRONIZAR_IMPRIMIR_CUENTA_APARCAR) || (iSiguienteAccion == OrderLan.SINCRONIZAR_IMPRIMIR_ORDEN_APARCAR)) { //0-ninguna acción, 1-aparcar ticket, 2-comandar fecha impresión, 3-Aparcar ticket y comandar fecha impresión
                            String key = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
                            String loc_defecto = OrderLan.bdPrefs.getString(key, "").trim();
                            Ticket = new TTicket(loc_defecto);
                        } else if (iSiguienteAccion == OrderLan.SINCRONIZAR_ENVIAR_COMANDA) {
                            TLineaTicket LineaTicket = new TLineaTicket();
                            for (Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator(); iterLineas.hasNext(); ) {
                                LineaTicket = iterLineas.next();
                                // Every returned line is marked as printed to the kitchen.
                                LineaTicket.setImpreso_comanda(true);
                            }
                        } else if (iSiguienteAccion == OrderLan.SINCRONIZAR_IMPRIMIR_ORDEN) {
                            TLineaTicket LineaTicket = new TLineaTicket();
                            for (Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator(); iterLineas.hasNext(); ) {
                                LineaTicket = iterLineas.next();
                                // Only lines whose order matches the order just sent are marked as
                                // sent.
                                if (LineaTicket.getOrden() == iOrden)
                                    LineaTicket.setOrden_enviado(true);
                            }
                        } else if (iSiguienteAccion == OrderLan.SINCRONIZAR_IMPRIMIR_CUENTA) {
                            // Marks that the draft bill was printed.
                            Ticket.setImpreso_borrador(true);
                        }
                    }
                } //else (de WRD)
            }
        } catch (TimeoutException e) {
            // A timeout from ft.get becomes the localized session-timeout text.
            ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
            Ticket = null;
        } catch (Exception e) {
            // Falls back to toString when there is no message; failures inside the call reach here
            // wrapped in ExecutionException, whose message is the cause's toString.
            ExceptionMsg = (e.getMessage() != null && !e.getMessage().isEmpty()) ? e.getMessage() : e.toString();
            Ticket = null;
        }
        return Ticket;
    }

    @Override
    protected void onPostExecute(TTicket Ticket) {
        String sTitulo;
        String sTexto;
        AvisoDialog dialogFragment;
        int iRequest;
        String key;

        super.onPostExecute(Ticket);
        ComandaActivity.Loading(false);
        // Reset on every outcome, after the GUID was sent as "fe".
        ComandaActivity.iAccionGUID = OrderLan.ACCION_GUID_NULA; //Reseteamos el GUID de acción

        //Aviso de disponibilidad: preguntar si se desea añadir igualmente
        if (!WarningDisp.isBlank()) {
            // Checked before errors and success, so on this path the returned ticket is not
            // installed; the dialog reports the answer with
            // REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE.
            sTitulo = OrderLan.context.getResources().getString(R.string.error_disponibilidad);
            sTexto = WarningDisp + OrderLan.context.getResources().getString(R.string.desea_anadir_igualmente);
            iRequest = OrderLan.REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE;
            dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
            dialogFragment.setNegativeButton(true);
            dialogFragment.setNegativeText(OrderLan.context.getResources().getString(R.string.no));
            dialogFragment.setPositiveText(OrderLan.context.getResources().getString(R.string.si));
            dialogFragment.show(ComandaActivity.getSupportFragmentManager(), "Dialog");

        } else if (!ExceptionMsg.isEmpty()) {
            // A failed locator change rolls the shared ticket back to the previous locator instead
            // of going through the generic error handler.
            if (OrderLan.ULTIMA_ACCION == OrderLan.REQUEST_CODE_SINCRONIZACION_CAMBIO_LOCALIZADOR) {
                //Rellenar el precio auxiliar a las líneas del ticket
                if (OrderLan.Ticket.getLineas() != null) {
                    TLineaTicket LineaTicket;
                    for (Iterator<TLineaTicket> iterLineas = OrderLan.Ticket.getLineas().iterator(); iterLineas.hasNext(); ) {
                        LineaTicket = iterLineas.next();
                        if (!LineaTicket.isInvitacion()) {
                            // A price is restored only when the line has a tariff code, a zero
                            // price and a non-zero auxiliary price; for example, 0 with an
                            // auxiliary price of 3.20 becomes 3.20.
                            if ((!LineaTicket.getCodTarifa().isEmpty()) && (LineaTicket.getPrecio() == 0) && (LineaTicket.getPrecioAux() != 0))
                                LineaTicket.setPrecio(LineaTicket.getPrecioAux());
                        }
                    }//for
                }//if lineas

                //Buscar el localizador previo en la base de datos y cargarlo, con su información
                OrderLan.openDBRead();
                // The database is opened for reading around the load; the previous locator's code
                // and tariff are then copied into the shared ticket.
                DSLocalizador dsLocalizador = new DSLocalizador();
                ComandaActivity.LocalizadorActual = dsLocalizador.loadLocalizador(ComandaActivity.LocalizadorPrevio_);
                OrderLan.closeDB();
                OrderLan.Ticket.setLocalizador_(ComandaActivity.LocalizadorActual.getLocalizador_());
                OrderLan.Ticket.setCodTarifaLocalizador(ComandaActivity.LocalizadorActual.getCodTarifa());

                //Lanzar un dialog para informar al usuario
                sTitulo = ComandaActivity.getResources().getString(R.string.error);
                sTexto = ComandaActivity.getResources().getString(R.string.error_cargando_localizador);
                dialogFragment = AvisoDialog.newInstance(OrderLan.REQUEST_CODE_VOID, sTitulo, sTexto);
                dialogFragment.show(ComandaActivity.getSupportFragmentManager(), "Dialog");
            } else {
                // Every other failure is passed on as a new Exception carrying only the stored
                // message.
                Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), ComandaActivity);
            }
        } else {
            // Success path: the server's ticket replaces the previous one in both the activity and
            // OrderLan.
            ComandaActivity.bSincronizado = true;//Usado en imprimirTicket para ver si se puede salir directamente de la actividad
            ComandaActivity.Ticket = Ticket;//Olvidamos el ticket anterior y cargamos el nuevo devuelto por el servidor
            OrderLan.Ticket = Ticket;//Olvidamos el ticket anterior y cargamos el nuevo devuelto por el servidor

            if (!(WarningMsg.isEmpty())) {
                // A line break is added only when warnings are already present, so the first
                // warning starts with no separator.
                if (!ComandaActivity.sWarningAnadirLineas.isBlank())
                    ComandaActivity.sWarningAnadirLineas += "\r\n";
                ComandaActivity.sWarningAnadirLineas += WarningMsg;
            }

            if (pedirPrecio) {
                // Price entry replaces every other follow-up, and ULTIMA_ACCION is left unchanged
                // here.
                ComandaActivity.offlinePedirPrecios();
            } else {
                // The bluetooth print, divide and pending-article branches clear ULTIMA_ACCION to
                // 0 after acting; the locator-change branch leaves it set.
                if ((OrderLan.ULTIMA_ACCION == OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA_BT) || (OrderLan.ULTIMA_ACCION == OrderLan.REQUEST_CODE_CONSOLIDAR_IMPRIMIR_CUENTA_BT)) {
                    ComandaActivity.mostrarTicket();
                    ComandaActivity.enviarCuentaAImpresora();
                    OrderLan.ULTIMA_ACCION = 0;
                } else if (OrderLan.ULTIMA_ACCION == OrderLan.REQUEST_CODE_DIVIDIR_TICKET) {
                    ComandaActivity.mostrarTicket();
                    ComandaActivity.dividirTicket();
                    OrderLan.ULTIMA_ACCION = 0;
                } else if ((OrderLan.ULTIMA_ACCION == OrderLan.REQUEST_CODE_SINCRONIZACION_COMANDA_DEFECTO) && !ComandaActivity.articuloAnadirTrasComandaDefecto.isEmpty()) {
                    // Adds the article that was waiting for the default-comanda sync to finish.
                    ComandaActivity.comprobarArticulo(ComandaActivity.articuloAnadirTrasComandaDefecto);
                    OrderLan.ULTIMA_ACCION = 0;
                } else if (OrderLan.ULTIMA_ACCION == OrderLan.REQUEST_CODE_SINCRONIZACION_CAMBIO_LOCALIZADOR) {
                    //Reiniciar lista
                    ComandaActivity.postCambioTarifasCambioLocalizador();
                } else {
                    // Returns to the group buttons only when the favourite-group return is on and
                    // the double button panel is off.
                    if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE)
                        ComandaActivity.mostrarBotonesGrupos();
                    ComandaActivity.resetData();
                    ComandaActivity.mostrarTicketCompleto();
                    // Charging continues through offlineFinSincronizacion, and parking actions
                    // show either the default room's locators (room 0 when unset) or a reset
                    // interface.
                    if (iSiguienteAccion == OrderLan.SINCRONIZAR_COBRAR) {
                        ComandaActivity.offlineFinSincronizacion();
                    } else if ((iSiguienteAccion == OrderLan.SINCRONIZAR_APARCAR) || (iSiguienteAccion == OrderLan.SINCRONIZAR_ENVIAR_COMANDA_APARCAR) || (iSiguienteAccion == OrderLan.SINCRONIZAR_IMPRIMIR_CUENTA_APARCAR) || (iSiguienteAccion == OrderLan.SINCRONIZAR_IMPRIMIR_ORDEN_APARCAR)) {
                        if (ComandaActivity.mostrarLocalizadoresDefecto) {
                            key = ComandaActivity.getResources().getString(R.string.key_salon_defecto);
                            int salon_defecto = OrderLan.bdPrefs.getInt(key, 0);
                            ComandaActivity.mostrarBotonesLocalizadores(salon_defecto);
                        } else {
                            ComandaActivity.resetInterface();
                        }
                    } else if (OrderLan.ULTIMA_ACCION == OrderLan.REQUEST_CODE_SINCRONIZACION_MANUAL) {
                        ComandaActivity.resetInterface();
                    } else if (OrderLan.ULTIMA_ACCION == OrderLan.REQUEST_CODE_SINCRONIZACION_COMANDA_DEFECTO) {
                        ComandaActivity.offlineFinSincronizacion();
                    }
                }
            }
        }
    }

    //Enviar la comanda sin comprobar la disponibilidad de artículos
    public void SincronizarComandaSinDisponibilidad(int iRequestCode)
    {
        // Starts a new task with availability mode 1, because this instance cannot be executed
        // again; any exception is only logged.
        try
        {
            SincronizarComanda mSincronizarComanda = new SincronizarComanda(ComandaActivity, iRequestCode);
            mSincronizarComanda.setModoDisponibilidad(1);
            mSincronizarComanda.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch(Exception e)
        {
            Log.e("OrderLan", "Error en SincronizarComanda::SincronizarComandaSinDisponibilidad", e);
        }

    }//SincronizarComandaSinDisponibilidad

    /**
     * Performs the blocking server call on the executor thread and returns the server's JSON
     * ticket.
     */
    private static class SincronizarTicketMenuLan implements Callable<TJSONObject> {
        int iSiguienteAccion;
        TJSONObject JSONTicket;

        public SincronizarTicketMenuLan(TJSONObject JSONTicketAux, int iSiguienteAccionAux) {
            super();
            JSONTicket = JSONTicketAux;
            iSiguienteAccion = iSiguienteAccionAux;
        }

        @Override
        public TJSONObject call() throws Exception {
            DSProxy.TOrderLanServerMethods.SincronizarTicketJSONReturns ret;
            String err = "";

            try {
                try {
                    // err is passed through to the call; the server's error text is read from
                    // ret.error.
                    ret = OrderLan.ServerMethods.SincronizarTicketJSON(OrderLan.getJSONLoginDevice(), JSONTicket, iSiguienteAccion, err);
                } catch (DBXException e) {
                    // An expired session is retried once through OrderLan.getServerMethods()
                    // instead of the OrderLan.ServerMethods field; any other DBXException is
                    // rethrown with only its message.
                    if (e.getMessage().toLowerCase().contains("session has expired")) {
                        ret = OrderLan.getServerMethods().SincronizarTicketJSON(OrderLan.getJSONLoginDevice(), JSONTicket, iSiguienteAccion, err);
                    } else {
                        throw new Exception(e.getMessage());
                    }
                }
                // A non-empty error string from the server is turned into an exception.
                if (!ret.error.isEmpty())
                    throw new Exception(ret.error);
                JSONTicket = ret.returnValue;
            } catch (Exception e) {
                // Every failure is re-thrown as a plain Exception with only its message, so its
                // original type does not reach doInBackground.
                throw new Exception(e.getMessage());
            }
            // The field is reused to return the server's reply.
            return JSONTicket;
        }//call
    }//SincronizarTicketMenuLan
}//SincronizarComanda
