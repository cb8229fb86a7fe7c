/*
 * Adds a breakdown line for an item to the current ticket through a server call, then refreshes
 * the order screen with the result. The constructor turns the chosen extras into JSON and copies
 * the request into static fields of OrderLan. The server call runs on its own single-thread
 * executor with a time limit. The background step parses the reply into a ticket, and the UI step
 * then either asks the user to confirm an availability warning or installs the new ticket and
 * moves on. AnadirLineaDesgloseSinDisponibilidad repeats the same request as a new task with the
 * availability mode set to 1.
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
import com.galriren.clases.TExtra;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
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

/**
 * A null result from doInBackground marks failure, and ExceptionMsg then holds the text shown to
 * the user; a non-null result is either a parsed ticket or an empty one when only an availability
 * warning came back.
 */
public class AnadirLineaDesglose extends AsyncTask<Void, Void, TTicket> {
    private Comanda ComandaActivity;
    private String articulo, grupo, descripcion, valor, cantidad, udsComandadas;
    /**
     * Per instance, and copied into its callable before submission.
     */
    private int iModoDisponibilidad=0;
    /**
     * Built once in the constructor and passed as-is to the callable, so every extra that
     * converted without error is sent with the request.
     */
    private TJSONArray JSONExtrasSeleccionados = new TJSONArray();
    private ArrayList<TExtra> extrasSeleccionados;
    /**
     * Written on the background thread and read in onPostExecute; both start empty so the blank
     * and empty checks pass when the server sends no warning.
     */
    private String ExceptionMsg="", WarningMsg="";
    private boolean bPedirPrecio=false, bActualizarComanda=false;
    /**
     * A non-blank value makes onPostExecute show a confirmation dialog instead of installing the
     * ticket; in that case the ticket was never parsed.
     */
    private String WarningDisp = "";

    public AnadirLineaDesglose(Comanda ComandaActivityAux, String articuloAux, String grupoAux, String descripcionAux, String valorAux, String cantidadAux, String udsComandadasAux, ArrayList<TExtra> extrasSeleccionadosAux, boolean bActualizarComandaAux) {
        this.ComandaActivity = ComandaActivityAux;
        this.articulo = articuloAux;
        this.grupo = grupoAux;
        this.descripcion = descripcionAux;
        this.valor = valorAux;
        this.cantidad = cantidadAux;
        this.udsComandadas = udsComandadasAux;
        this.extrasSeleccionados = extrasSeleccionadosAux;
        this.bActualizarComanda = bActualizarComandaAux;
        bPedirPrecio = false;
        this.iModoDisponibilidad=0; // modo normal

        // convertimos el array de TExtra a TJSONObject para enviarlo a AddLineaDesglose
        for (Iterator<TExtra> iterExtras = extrasSeleccionados.iterator(); iterExtras.hasNext(); ) {
            // A failed conversion is logged and only that extra is dropped; the loop goes on with
            // the rest.
            try {
                TExtra Extra = iterExtras.next();
                TJSONObject JSONExtra = Extra.extraToJSONObject();
                JSONExtrasSeleccionados.add(JSONExtra);
            } catch (Exception e) {
                Log.e("OrderLan", "Error en AnadirLineaDesglose:: convirtiendo extras", e);
            }//try catch
        }//for

        // These static fields hold the request, and ULTIMA_ACCION is reset; the error branch of
        // onPostExecute sets it to this task's request code.
        OrderLan.ULTIMA_ACCION = 0;
        OrderLan.ULTIMO_ARTICULO = articulo;
        OrderLan.ULTIMO_GRUPO = grupo;
        OrderLan.ULTIMO_DESCRIPCION = descripcion;
        OrderLan.ULTIMO_VALOR = valor;
        OrderLan.ULTIMO_CANTIDAD = cantidad;
    }//AnadirLineaDesglose (constructor)

    /**
     * Only called on a fresh instance, after its constructor has run and before it is executed.
     */
    private void setModoDisponibilidad(int iModoDisponibilidadAux) {
        this.iModoDisponibilidad = iModoDisponibilidadAux;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread; onPostExecute clears the indicator on every path.
        ComandaActivity.Loading(true);
        super.onPreExecute();
    }//onPreExecute

    @Override
    protected TTicket doInBackground(Void... arg0) {
        TTicket Ticket = new TTicket();
        TJSONObject JSONTicket;

        try {
            // Creamos un nuevo FutureTask con función AddLineaTicketDesgloseMenuLan
            AddLineaTicketDesgloseMenuLan tarea = new AddLineaTicketDesgloseMenuLan(articulo, descripcion, valor, cantidad, JSONExtrasSeleccionados);
            // The mode is copied into the callable here, so the request sends the mode this
            // instance had when it started.
            tarea.iModo = iModoDisponibilidad;
            FutureTask<TJSONObject> ft = new FutureTask<TJSONObject>(tarea);

            // Ejecutamos el FutureTask (ft) en un nuevo executor de un solo hilo
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(ft);
            // shutdown still lets the task already submitted run to the end, and the thread stops
            // once it finishes.
            executor.shutdown();

            // Obtenemos el resultado del FutureTask (JSONTicket) esperando un tiempo determinado (OrderLan.max_seg_espera segundos)
            JSONTicket = ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);

            if(JSONTicket!=null) {
                // An availability warning takes priority: the ticket, the other warning and the
                // price flag are then all skipped.
                if(JSONTicket.get("WRD")!=null) { // disponibilidad
                    WarningDisp = JSONTicket.getString("WRD");
                }
                else {
                    if (JSONTicket.get("WRN") != null) { WarningMsg = JSONTicket.getString("WRN"); } // warning
                    Ticket.ticketFromJSONObject(JSONTicket); // ticket

                    // comprobar si hemos conseguido romper el articulo
                    try {
                        // The commanded units are added to the line's current value, e.g. 1
                        // already commanded plus "2" gives 3. Any failure, such as a non-numeric
                        // value or a bad index, silently skips the rest of this block.
                        int iLinea = Ticket.getUltimoIndexSinExtras(); // obtenemos la linea
                        // actualizamos los campos de linea y cantidad en impresion (comanda)
                        Ticket.getLineas().get(iLinea).setUds_comandadas(Ticket.getLineas().get(iLinea).getUds_comandadas()+Double.valueOf(udsComandadas));
                        Ticket.getLineas().get(iLinea).calcImpreso_comanda();
                        Ticket.getLineas().get(iLinea).setActualizar_comanda(bActualizarComanda);
                    }
                    catch (Exception e) {}

                    // Only the presence of the "M" key matters; its value is not read.
                    if (JSONTicket.get("M") != null) {
                        bPedirPrecio = true; // pedir el precio tras retornar del bucle
                    }
                }
            }
        }
        catch (TimeoutException e) {
            // On timeout the result is null, so onPostExecute takes the error branch with this
            // localized message.
            this.ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
            Ticket = null;
        }
        catch (Exception e) {
            // Failures thrown by the callable arrive wrapped by the FutureTask, so this message is
            // the wrapper's text rather than the bare server error.
            this.ExceptionMsg = e.getMessage();
            Ticket = null;
        }

        return Ticket;
    }//doInBackground

    @Override
    protected void onPostExecute(TTicket Ticket) {
        super.onPostExecute(Ticket);
        ComandaActivity.Loading(false);
        // Saved before the handlers below run, so it can be put back at the end unless
        // VOLVER_A_GRUPO_TRAS_DESGLOSE is set.
        String sArticuloBase = ComandaActivity.articuloBase_;

        if(Ticket!=null) {
            // The dialog uses REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE with yes and no buttons, and
            // the activity's ticket is left as it was.
            if (!WarningDisp.isBlank()) {
                String sTitulo = OrderLan.context.getResources().getString(R.string.error_disponibilidad);
                String sTexto = WarningDisp + OrderLan.context.getResources().getString(R.string.desea_anadir_igualmente);
                int iRequest = OrderLan.REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setNegativeButton(true);
                dialogFragment.setNegativeText(OrderLan.context.getResources().getString(R.string.no));
                dialogFragment.setPositiveText(OrderLan.context.getResources().getString(R.string.si));
                dialogFragment.show(ComandaActivity.getSupportFragmentManager(), "Dialog");
            }//if (!WarningDisp.isBlank())
            else {
                // Warnings build up in the activity, one per line, e.g. "A" followed by "B" gives
                // "A\r\nB".
                if (!WarningMsg.isEmpty()) {
                    if (!ComandaActivity.sWarningAnadirLineas.isBlank()) {
                        ComandaActivity.sWarningAnadirLineas = ComandaActivity.sWarningAnadirLineas + "\r\n";
                    }
                    ComandaActivity.sWarningAnadirLineas = ComandaActivity.sWarningAnadirLineas + WarningMsg;
                }//if

                OrderLan.ULTIMA_ACCION = 0;

                // A change in the number of lines counts as a new line. The comparison must run
                // before the activity's ticket is replaced below, or both sides would be the same
                // ticket.
                if ((ComandaActivity.Ticket.getLineas().size() != Ticket.getLineas().size()) && (ComandaActivity.bModoUltimoOrden) && !Ticket.getLineas().isEmpty()) { // nueva linea agnadida
                    Ticket.getLineas().get(Ticket.getLineas().size() - 1).setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                }

                ComandaActivity.Ticket = Ticket;

                // id terminal
                try {
                    // When the last line points to an associated line, that line gets the device
                    // id instead. The exception from an empty ticket is ignored.
                    if (Ticket.getLineas().get(Ticket.getLineas().size() - 1).getLinea_asociada() != -1) {
                        int iLineaReal = Ticket.getLineas().get(Ticket.getLineas().size() - 1).getLinea_asociada();
                        Ticket.getLineas().get(iLineaReal).setId_terminal(OrderLan.DEVICE_ID);
                    } else {
                        Ticket.getLineas().get(Ticket.getLineas().size() - 1).setId_terminal(OrderLan.DEVICE_ID);
                    }
                } catch (Exception e) {
                }

                if (bPedirPrecio) { // mostrar campo precio compuesto
                    // The last line is selected so the price dialog works on it; in this branch
                    // the ticket view and the navigation below are not refreshed.
                    ComandaActivity.lineaSeleccionada = Ticket.getLineas().get(Ticket.getLineas().size() - 1);
                    // Se muestra el dialogo para la seleccion del precio
                    ComandaActivity.pedirPrecio(false, true);
                } else {
                    // Going back to the favourite group wins over staying in the item's group;
                    // staying also needs a non-empty group.
                    if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) { // mostrar pantalla general
                        ComandaActivity.mostrarBotonesGrupos();
                    } else if (OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE && !grupo.isEmpty()) { // agnadir articulo y quedarse en el grupo
                        ComandaActivity.mostrarBotonesArticulos(grupo, true);
                    }
                    ComandaActivity.mostrarTicket();
                    ComandaActivity.hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES); // comprobaciones de petición de datos
                }
            }//else
        }//if Ticket not null
        else  {
            // Setting the request code here, before the exception is handed to Excepciones, tells
            // later code which action failed.
            OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_ANADIR_LINEA_DESGLOSE;
            Excepciones.gestionarExcepcion(new Exception(this.ExceptionMsg), ComandaActivity);
        }
        if (!OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
            ComandaActivity.articuloBase_ = sArticuloBase;
        }
    }//onPostExecute

    public void AnadirLineaDesgloseSinDisponibilidad() {
        try {
            // A new instance is needed because an AsyncTask can run only once. Its constructor
            // writes the same values to the OrderLan fields again.
            AnadirLineaDesglose mAnadirLineaDesglose = new AnadirLineaDesglose(ComandaActivity, articulo, grupo, descripcion, valor, cantidad, udsComandadas, extrasSeleccionados, bActualizarComanda);
            // Must follow the constructor, which resets the mode to 0.
            mAnadirLineaDesglose.setModoDisponibilidad(1); // modo disponibilidad
            // Runs on the shared thread pool, not on the default serial executor.
            mAnadirLineaDesglose.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e) {
            Log.e("OrderLan", "Error en AnadirLineaDesglose::AnadirLineaDesgloseSinDisponibilidad", e);
        }
    }//AnadirLineaDesgloseSinDisponibilidad

    /**
     * Static, so it keeps no reference to the activity or the outer task; it builds the request
     * and makes the server call.
     */
    private static class AddLineaTicketDesgloseMenuLan implements Callable<TJSONObject> {
        String articulo_, propiedad_, valor, cantidad;
        TJSONArray JSONExtrasSeleccionados;
        int iModo;

        public AddLineaTicketDesgloseMenuLan(String articuloAux_, String propiedadAux_, String valorAux, String cantidadAux, TJSONArray JSONExtrasSeleccionadosAux) {
            this.articulo_ = articuloAux_;
            this.propiedad_ = propiedadAux_;
            this.valor = valorAux;
            this.cantidad = cantidadAux;
            this.JSONExtrasSeleccionados = JSONExtrasSeleccionadosAux;
        }//AddLineaTicketDesgloseMenuLan

        @Override
        public TJSONObject call() throws Exception {
            DSProxy.TOrderLanServerMethods.AddLineaTicketDesglose_v2Returns ret;
            TJSONObject JSONTicket = new TJSONObject();
            String err = "";
            TJSONObject JSONDatos = new TJSONObject();
            JSONDatos.addPairs("art", this.articulo_);
            JSONDatos.addPairs("prp", this.propiedad_);
            JSONDatos.addPairs("val", this.valor);
            JSONDatos.addPairs("uds", this.cantidad);
            // "S" only when the minimum-stock warning is on and the app is not in disconnected
            // mode.
            JSONDatos.addPairs("stk", ((OrderLan.bAvisoStockMinimo) && (!OrderLan.MODO_DESCONECTADO))?"S":"N");
            // Uses the mode of the request that built this task, so a later instance's
            // constructor cannot change it.
            JSONDatos.addPairs("dis", this.iModo); // modo disponibilidad

            try {
                try {
                    // On a DBXException whose message contains "session has expired" (in any
                    // case), the call is retried once through getServerMethods(); any other
                    // DBXException is rethrown with its message.
                    ret = OrderLan.ServerMethods.AddLineaTicketDesglose_v2(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), JSONDatos, this.JSONExtrasSeleccionados, err);
                } catch (DBXException e) {
                    try {
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = OrderLan.getServerMethods().AddLineaTicketDesglose_v2(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), JSONDatos, this.JSONExtrasSeleccionados, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) { throw new Exception(ex.getMessage()); }
                }//try catch ret

                // comprobamos que error contenga datos
                if (ret.error.isEmpty()) { JSONTicket = ret.returnValue; }
                else { throw new Exception(ret.error); }
            }
            catch (Exception e) {
                // Every failure leaves here as a plain Exception that carries only the message.
                throw new Exception(e.getMessage());
            }

            return JSONTicket;
        }//call
    }//AddLineaTicketDesgloseMenuLan
}//AnadirLineaDesglose
