/*
 * Adds an article line to the current ticket through a server call made off the UI thread, then
 * updates the Comanda screen with the ticket the server returns. onPreExecute shows the loading
 * state. doInBackground submits a callable to AddLineaTicket_v2 with the article, quantity,
 * availability mode and extras, waits up to OrderLan.max_seg_espera seconds, and parses the reply
 * into a TTicket. onPostExecute then takes one of three paths: it reports an error, shows a yes/no
 * availability dialog, or replaces the activity's ticket and either asks for a price or redraws.
 * The constructor also writes the article and quantity into static OrderLan fields, and
 * AnadirLineaSinDisponibilidad repeats the request with availability mode 1.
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

public class AnadirLinea  extends AsyncTask<Void, Void, TTicket> {

    private String articulo;
    private String cantidad;
    private String udsComandadas;
    private ArrayList<TExtra> extrasSeleccionados;
    /**
     * Filled once by the constructor from extrasSeleccionados. An extra that fails to convert is
     * logged and skipped, so this array can hold fewer entries than the list.
     */
    private TJSONArray JSONExtrasSeleccionados = new TJSONArray();
    /**
     * Per instance, and copied into its callable before submission. Each constructor resets it
     * to 0; AnadirLineaSinDisponibilidad sets 1 after construction and before execution.
     */
    private int iModoDisponibilidad = 0;

    private String ExceptionMsg = "";
    private String WarningMsg = "";
    private String WarningDisp = "";
    private boolean bPedirPrecio = false;
    private boolean bActualizarComanda = false;

    private Comanda ComandaActivity;

    public AnadirLinea(Comanda comanda,
                       String articulo,
                       String cantidad,
                       String udsComandadas,
                       ArrayList<TExtra> extrasSeleccionados,
                       boolean bActualizarComanda){
        this.ComandaActivity = comanda;

        this.articulo = articulo;
        this.cantidad = cantidad;
        this.udsComandadas = udsComandadas;
        this.bActualizarComanda = bActualizarComanda;
        this.extrasSeleccionados = extrasSeleccionados;
        this.bPedirPrecio = false;
        iModoDisponibilidad = 0;

        // Converts each extra on its own, so a single bad extra does not stop the others from
        // being sent.
        for (Iterator<TExtra> iterExtras = extrasSeleccionados.iterator(); iterExtras.hasNext(); ) {
            try {
                TExtra Extra = iterExtras.next();
                TJSONObject JSONExtra = Extra.extraToJSONObject();
                JSONExtrasSeleccionados.add(JSONExtra);
            }
            catch(Exception e){
                Log.e("OrderLan", "Error en AnadirLinea:: convirtiendo extras", e);
            }
        }

        // Shared static state that records the last request. ULTIMA_ACCION is cleared here and set
        // to REQUEST_CODE_ANADIR_LINEA only if the task fails.
        OrderLan.ULTIMA_ACCION = 0;
        OrderLan.ULTIMO_ARTICULO = articulo;
        OrderLan.ULTIMO_CANTIDAD = cantidad;
    }

    /**
     * Private, and called only by AnadirLineaSinDisponibilidad on a freshly built task before it
     * executes.
     */
    private void setModoDisponibilidad(int iModoDisponibilidad_)
    {
        iModoDisponibilidad = iModoDisponibilidad_;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread. onPostExecute clears the loading state on every outcome.
        ComandaActivity.Loading(true);
        super.onPreExecute();
    }

    @Override
    protected TTicket doInBackground(Void... params) {

        // Starts as an empty ticket, not null. A null reply or an availability warning therefore
        // returns it unparsed, and only an exception sets it to null.
        TTicket Ticket = new TTicket();

        try {

            AnadirLineaMenuLan callable = new AnadirLineaMenuLan(articulo, cantidad, JSONExtrasSeleccionados);
            // The callable keeps its own copy of the mode, so it must be copied before submission.
            callable.iModoDisponibilidad = iModoDisponibilidad;
            FutureTask<TJSONObject> ft = new FutureTask(callable);
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ft);
            // shutdown lets the one submitted task finish and then ends the executor thread. The
            // timed get either returns the result or throws TimeoutException.
            es.shutdown();
            TJSONObject JSONTicket = ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);

            if (JSONTicket != null) {
                // A "WRD" key marks an availability warning. In that case the ticket is not
                // parsed, and onPostExecute asks for confirmation instead of using it.
                if (JSONTicket.get("WRD")!=null)
                    WarningDisp = JSONTicket.getString("WRD");
                else {
                    // A "WRN" warning does not block the line; onPostExecute appends it to the
                    // activity's warning text.
                    if (JSONTicket.get("WRN")!=null)
                        WarningMsg = JSONTicket.getString("WRN");

                    Ticket.ticketFromJSONObject(JSONTicket);

                    try {
                        // Adds the already ordered units to the last line without extras. For
                        // example, 2 returned plus udsComandadas "1" gives 3. A non-numeric value
                        // or a missing line throws, the empty catch swallows it, and the line
                        // stays as the server returned it.
                        int iLinea = Ticket.getUltimoIndexSinExtras();
                        Ticket.getLineas().get(iLinea).setUds_comandadas(Ticket.getLineas().get(iLinea).getUds_comandadas() + Double.valueOf(udsComandadas));
                        Ticket.getLineas().get(iLinea).calcImpreso_comanda();
                        Ticket.getLineas().get(iLinea).setActualizar_comanda(bActualizarComanda);
                    }
                    catch(Exception e){

                    }

                    // An "M" key means the price for the new line must be entered by hand.
                    if (JSONTicket.get("M")!=null)
                        bPedirPrecio=true;
                }
            }

        }
        catch(TimeoutException e){
            // A timeout becomes a localized message. The null ticket signals failure to
            // onPostExecute.
            ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
            Ticket = null;
        }
        catch(Exception e){
            // Failures inside the callable arrive wrapped in ExecutionException, whose message is
            // the cause's toString. The text therefore starts with "java.lang.Exception: ".
            ExceptionMsg = e.getMessage();
            Ticket = null;
        }

        return Ticket;
    }

    @Override
    protected void onPostExecute(TTicket Ticket) {
        super.onPostExecute(Ticket);

        ComandaActivity.Loading(false);
        // Failure path: it records which action failed, then hands the message to Excepciones.
        if (Ticket==null){
            OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_ANADIR_LINEA;
            Excepciones.gestionarExcepcion(new Exception(ExceptionMsg),ComandaActivity);
        }
        else{
            // An availability warning opens a yes/no dialog under
            // REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE. The activity's ticket is left unchanged.
            if (!WarningDisp.isBlank()){
                String sTitulo = OrderLan.context.getResources().getString(R.string.error_disponibilidad);
                String sTexto = WarningDisp + OrderLan.context.getResources().getString(R.string.desea_anadir_igualmente);
                int iRequest = OrderLan.REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setNegativeButton(true);
                dialogFragment.setNegativeText(OrderLan.context.getResources().getString(R.string.no));
                dialogFragment.setPositiveText(OrderLan.context.getResources().getString(R.string.si));
                dialogFragment.show(ComandaActivity.getSupportFragmentManager(), "Dialog");
            }
            else {
                // Accumulates warnings across added lines, separated by CRLF. For example, "A"
                // followed by "B" becomes "A\r\nB".
                if (!WarningMsg.isEmpty()) {
                    if (!ComandaActivity.sWarningAnadirLineas.isBlank())
                        ComandaActivity.sWarningAnadirLineas = ComandaActivity.sWarningAnadirLineas + "\r\n";
                    ComandaActivity.sWarningAnadirLineas = ComandaActivity.sWarningAnadirLineas + WarningMsg;
                }

                // Runs only when the line count changed and last-order mode is on; the isEmpty
                // check guards the size-1 index. If the last line is associated with another line,
                // the order goes to that line's index instead.
                if (ComandaActivity.Ticket.getLineas().size() != Ticket.getLineas().size() && ComandaActivity.bModoUltimoOrden && !Ticket.getLineas().isEmpty()) {
                    if (Ticket.getLineas().get(Ticket.getLineas().size() - 1).getLinea_asociada() != -1) {
                        int iLineaReal = Ticket.getLineas().get(Ticket.getLineas().size() - 1).getLinea_asociada();
                        Ticket.getLineas().get(iLineaReal).setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                    }
                    else {
                        Ticket.getLineas().get(Ticket.getLineas().size() - 1).setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                    }
                }

                // Assigned before the edits below, so stamping the terminal id and comment changes
                // the ticket the activity now holds.
                ComandaActivity.Ticket = Ticket;
                String sComentario = "";

                try {
                    // A pending comment is consumed once and then cleared.
                    if (!ComandaActivity.sComentario.isEmpty()) {
                        sComentario = ComandaActivity.sComentario;
                        ComandaActivity.sComentario = "";
                    }

                    // Stamps the device id, and the comment if there is one, on the main line: the
                    // associated line when the last line is linked, otherwise the last line. An
                    // empty ticket throws here, and the empty catch swallows it.
                    if (Ticket.getLineas().get(Ticket.getLineas().size() - 1).getLinea_asociada() != -1) {
                        int iLineaReal = Ticket.getLineas().get(Ticket.getLineas().size() - 1).getLinea_asociada();
                        Ticket.getLineas().get(iLineaReal).setId_terminal(OrderLan.DEVICE_ID);
                        if (!sComentario.isEmpty())
                            Ticket.getLineas().get(iLineaReal).setComentario(sComentario);
                    } else {
                        Ticket.getLineas().get(Ticket.getLineas().size() - 1).setId_terminal(OrderLan.DEVICE_ID);
                        if (!sComentario.isEmpty())
                            Ticket.getLineas().get(Ticket.getLineas().size() - 1).setComentario(sComentario);
                    }
                }
                catch(Exception e){

                }

                // This branch uses isExtra, not linea_asociada, to pick the line whose price is
                // asked for: the associated line for an extra, otherwise the last line.
                if (bPedirPrecio) {

                    int iUltimaLinea = Ticket.getLineas().size() - 1;
                    boolean bEsExtra = Ticket.getLineas().get(iUltimaLinea).isExtra();
                    int iLineaAsociada = Ticket.getLineas().get(iUltimaLinea).getLinea_asociada();

                    if (bEsExtra)
                        ComandaActivity.lineaSeleccionada = Ticket.getLineas().get(iLineaAsociada);
                    else
                        ComandaActivity.lineaSeleccionada = Ticket.getLineas().get(iUltimaLinea);

                    ComandaActivity.pedirPrecio(false, true);
                }
                else {
                    // Goes back to the group buttons only when the double button panel is off.
                    if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) {
                        ComandaActivity.mostrarBotonesGrupos();
                    }

                    // Resets the input state, redraws the ticket, then starts the follow-up data
                    // requests.
                    ComandaActivity.resetData();
                    ComandaActivity.mostrarTicket();

                    ComandaActivity.hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES);
                }
            }
        }
    }

    /**
     * Repeats the same request in a new task with availability mode 1. The mode is set after
     * construction because the constructor resets it to 0.
     */
    public void AnadirLineaSinDisponibilidad(){

        try{
            // Passes the original extras list, so the new constructor converts it again and
            // overwrites the OrderLan last-article fields again.
            AnadirLinea mAnadirLinea = new AnadirLinea(ComandaActivity, articulo,cantidad,udsComandadas,extrasSeleccionados,bActualizarComanda);
            mAnadirLinea.setModoDisponibilidad(1);
            mAnadirLinea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch(Exception e){
            Log.e("OrderLan","Error en AnadirLinea::AnadirLineaSinDisponibilidad",e);
        }
    }

    /**
     * Performs the server call on the executor thread. It reads its own iModoDisponibilidad,
     * copied from the outer task before submission.
     */
    private static class AnadirLineaMenuLan implements Callable<TJSONObject>
    {
        String articulo;
        String cantidad;
        TJSONArray JSONExtrasSeleccionados;
        /**
         * Defaults to 0, and doInBackground overwrites it before the call runs.
         */
        int iModoDisponibilidad = 0;

        public AnadirLineaMenuLan(String articuloAux_, String cantidadAux,TJSONArray JSONExtrasSeleccionadosAux) {
            this.articulo = articuloAux_;
            this.cantidad = cantidadAux;
            this.JSONExtrasSeleccionados = JSONExtrasSeleccionadosAux;
        }

        @Override
        public TJSONObject call() throws Exception{

            TJSONObject JSONTicket = new TJSONObject();
            String err = "";
            DSProxy.TOrderLanServerMethods.AddLineaTicket_v2Returns ret;
            TJSONObject JSONDatos = new TJSONObject();
            JSONDatos.addPairs("art", articulo);
            JSONDatos.addPairs("uds", cantidad);
            // "stk" is "S" only when the minimum-stock warning is on and the app is not in
            // disconnected mode; otherwise it is "N".
            JSONDatos.addPairs("stk",OrderLan.bAvisoStockMinimo && !OrderLan.MODO_DESCONECTADO?"S":"N");
            JSONDatos.addPairs("dis",iModoDisponibilidad);

            try{

                try {
                    ret = OrderLan.ServerMethods.AddLineaTicket_v2(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(),JSONDatos,JSONExtrasSeleccionados, err);
                }
                catch(DBXException e) {

                    try {

                        // Checked without regard to case. A DBXException that reports an expired
                        // session is retried once with the login and ticket read again; a second
                        // failure propagates. Any other DBXException is rethrown as a plain
                        // Exception that carries only its message.
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = OrderLan.ServerMethods.AddLineaTicket_v2(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), JSONDatos, JSONExtrasSeleccionados, err);
                        }
                        else{
                            throw new Exception(e.getMessage());
                        }
                    }
                    catch(Exception e2){
                        throw new Exception(e2.getMessage());
                    }
                }

                // A non-empty error string in the result is turned into an exception, so
                // doInBackground handles it like a failed call.
                if (!ret.error.isEmpty())
                    throw new Exception(ret.error);


                // If returnValue is null, doInBackground returns an empty ticket rather than an
                // error.
                JSONTicket = ret.returnValue;
            }
            catch(Exception e){
                throw new Exception(e.getMessage());
            }

            return JSONTicket;
        }
    }
}
