/*
 * Adds a combined line, a base article paired with a combined article plus a property and value,
 * to the current ticket through a server call made off the UI thread, then updates the Comanda
 * screen. onPreExecute shows the loading state. doInBackground submits a callable to
 * AddLineaTicketCombinado_v3, waits up to OrderLan.max_seg_espera seconds, and parses the reply.
 * onPostExecute reports an error, shows an availability dialog, or replaces the activity's ticket
 * and asks for a price or navigates. The constructor writes every request parameter into static
 * OrderLan fields, and AnadirLineaCombinadoSinDisponibilidad repeats the request with availability
 * mode 1.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSArticulo;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AnadirLineaCombinado extends AsyncTask<Void, Void, TTicket> {

    private String articuloBase;
    private String articuloCombinado;
    private String propiedad_;
    private String valor_;
    private String cantidad;
    /**
     * Per instance, and copied into its callable before submission. Each constructor resets it to
     * 0, so setModoDisponibilidad must come after construction and before execution.
     */
    private int iModoDisponibilidad = 0;

    private String ExceptionMsg = "";
    private String WarningMsg = "";
    private boolean bPedirPrecio = false;
    private String WarningDisp = "";

    private Comanda ComandaActivity;

    public AnadirLineaCombinado(Comanda comanda,
                       String articuloBase,
                       String articuloComb,
                       String propiedad,
                       String valor,
                       String cantidad){
        this.ComandaActivity = comanda;

        this.articuloBase = articuloBase;
        articuloCombinado = articuloComb;
        propiedad_ = propiedad;
        valor_=valor;
        this.cantidad = cantidad;
        this.bPedirPrecio = false;
        iModoDisponibilidad = 0;
        OrderLan.ULTIMA_ACCION = 0;
        // Static fields that record the last request. ULTIMA_ACCION is cleared here, set to
        // REQUEST_CODE_ANADIR_LINEA_COMBINADO if the task fails, and cleared again on success.
        OrderLan.ULTIMO_ARTICULO_BASE = articuloBase;
        OrderLan.ULTIMO_ARTICULO_COMBINADO = articuloCombinado;
        OrderLan.ULTIMO_ARTICULO_PROPIEDAD = propiedad_;
        OrderLan.ULTIMO_ARTICULO_VALOR = valor_;
        OrderLan.ULTIMO_CANTIDAD = cantidad;
    }

    private void setModoDisponibilidad(int iModoDisponibilidadNuevo){
        iModoDisponibilidad = iModoDisponibilidadNuevo;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread. onPostExecute clears the loading state on every outcome.
        ComandaActivity.Loading(true);
        super.onPreExecute();
    }

    @Override
    protected TTicket doInBackground(Void... params) {

        // Returned unparsed when the reply is null or carries "WRD". Only an exception makes the
        // result null.
        TTicket Ticket = new TTicket();

        try {

            AddLineaTicketCombinadoMenuLan peticion = new AddLineaTicketCombinadoMenuLan(articuloBase, articuloCombinado,propiedad_, valor_, cantidad);
            // The mode has to be copied into the callable before submission, because the callable
            // reads only its own field.
            peticion.modoDisponibilidad_ = iModoDisponibilidad;
            FutureTask<TJSONObject> ft = new FutureTask(peticion);
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ft);
            // shutdown after submit lets the single task finish and then ends the executor thread.
            // The timed get throws TimeoutException once the wait limit passes.
            es.shutdown();
            TJSONObject JSONTicket = ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);

            if (JSONTicket != null) {
                // A "WRD" availability warning stops parsing. A "WRN" warning is kept and the
                // ticket is still parsed.
                if (JSONTicket.get("WRD")!=null)
                    WarningDisp = JSONTicket.getString("WRD");
                else {
                    if (JSONTicket.get("WRN") != null)
                        WarningMsg = JSONTicket.getString("WRN");

                    Ticket.ticketFromJSONObject(JSONTicket);

                    // An "M" key means the price must be entered by hand for the new line.
                    if (JSONTicket.get("M") != null)
                        bPedirPrecio = true;
                }
            }
        }
        catch(TimeoutException e){
            ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
            Ticket = null;
        }
        catch(Exception e){
            // Callable failures arrive as ExecutionException, whose message is the cause's
            // toString, for example "java.lang.Exception: " followed by the server text.
            ExceptionMsg = e.getMessage();
            Ticket = null;
        }

        return Ticket;
    }

    @Override
    protected void onPostExecute(TTicket Ticket) {
        super.onPostExecute(Ticket);

        ComandaActivity.Loading(false);
        if (Ticket==null){
            OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_ANADIR_LINEA_COMBINADO;
            Excepciones.gestionarExcepcion(new Exception(ExceptionMsg),ComandaActivity);
        }
        else{

            // An availability warning opens a yes/no dialog under
            // REQUEST_CODE_CONFIRMACION_NO_DISPONIBLE and leaves the activity's ticket unchanged.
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
                // Appends to the activity's warnings, separated by CRLF when earlier text exists.
                if (!WarningMsg.isEmpty()) {
                    if (!ComandaActivity.sWarningAnadirLineas.isBlank())
                        ComandaActivity.sWarningAnadirLineas = ComandaActivity.sWarningAnadirLineas + "\r\n";
                    ComandaActivity.sWarningAnadirLineas = ComandaActivity.sWarningAnadirLineas + WarningMsg;
                }

                OrderLan.ULTIMA_ACCION = 0;

                // Unlike AnadirLinea, the order always goes to the last line, even when that line
                // is associated with another. The isEmpty check guards the size-1 index.
                if (ComandaActivity.Ticket.getLineas().size() != Ticket.getLineas().size() && ComandaActivity.bModoUltimoOrden && !Ticket.getLineas().isEmpty()) {
                    Ticket.getLineas().get(Ticket.getLineas().size() - 1).setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                }

                // Assigned before the device id is stamped, so the stamp lands on the ticket the
                // activity now holds.
                ComandaActivity.Ticket = Ticket;

                try {
                    // Stamps the device id on the associated line when the last line is linked,
                    // otherwise on the last line. An empty ticket throws, and the empty catch
                    // ignores it.
                    if (Ticket.getLineas().get(Ticket.getLineas().size() - 1).getLinea_asociada() != -1) {
                        int iLineaReal = Ticket.getLineas().get(Ticket.getLineas().size() - 1).getLinea_asociada();
                        Ticket.getLineas().get(iLineaReal).setId_terminal(OrderLan.DEVICE_ID);
                    } else
                        Ticket.getLineas().get(Ticket.getLineas().size() - 1).setId_terminal(OrderLan.DEVICE_ID);
                }
                catch(Exception e){

                }

                if (bPedirPrecio) {
                    // The price is always asked for the last line, whether or not it is associated
                    // with another.
                    ComandaActivity.lineaSeleccionada = Ticket.getLineas().get(Ticket.getLineas().size() - 1);
                    ComandaActivity.pedirPrecio(false, true);
                } else {
                    // With the single button panel it shows the group buttons. With the double
                    // panel it looks up the base article's group in the local database and shows
                    // that group's articles, but only when the group is not empty.
                    if (OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE && !OrderLan.BOTONERA_DOBLE) {
                        ComandaActivity.mostrarBotonesGrupos();
                    } else if (OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
                        // The database is opened only for this lookup and closed right after it.
                        // Clearing articuloBase has no effect on the final step, because that step
                        // is skipped whenever this branch runs.
                        OrderLan.openDBRead();
                        DSArticulo dsArticulo = new DSArticulo();
                        TArticulo Articulo = dsArticulo.loadArticulo(articuloBase);
                        OrderLan.closeDB();
                        articuloBase = "";
                        if (!Articulo.getGrupo_().isEmpty()) {
                            ComandaActivity.mostrarBotonesArticulos(Articulo.getGrupo_(), true);
                        }
                    }

                    ComandaActivity.mostrarTicket();

                    ComandaActivity.hacerComprobacionesPeticionDatos(OrderLan.KEY_INICIAR_PETICIONES);
                }
            }
        }

        // Runs on every outcome, including failure and the availability dialog. The activity keeps
        // the base article only when returning to the group after a breakdown is turned off.
        if (!OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
            ComandaActivity.articuloBase_ = articuloBase;
        }
    }

    /**
     * Repeats the same request with availability mode 1, set after construction because the
     * constructor resets it to 0.
     */
    public void AnadirLineaCombinadoSinDisponibilidad(){

        try{
            // Builds a new task with the same arguments. The constructor rewrites the OrderLan
            // last-article fields and resets the mode, so the mode is set to 1 afterwards.
            AnadirLineaCombinado mAnadirLineaCombinado = new AnadirLineaCombinado(ComandaActivity, articuloBase,articuloCombinado,propiedad_,valor_,cantidad);
            mAnadirLineaCombinado.setModoDisponibilidad(1);
            mAnadirLineaCombinado.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch(Exception e){
            Log.e("OrderLan","Error en AnadirLineaCombinado::AnadirLineaCombinadoSinDisponibilidad",e);
        }
    }

    private static class AddLineaTicketCombinadoMenuLan implements Callable<TJSONObject>
    {
        String articuloBase_;
        String articuloComb_;
        String propiedad_;
        String valor_;
        String cantidad;
        /**
         * Defaults to 0, and doInBackground sets it before the call runs.
         */
        int modoDisponibilidad_ = 0;

        public AddLineaTicketCombinadoMenuLan(String articuloBaseAux_, String articuloCombAux_, String propiedadAux_, String valorAux_, String cantidadAux) {
            this.articuloBase_ = articuloBaseAux_;
            this.articuloComb_ = articuloCombAux_;
            this.cantidad = cantidadAux;
            this.propiedad_ = propiedadAux_;
            this.valor_ = valorAux_;
        }

        @Override
        public TJSONObject call() throws Exception{

            TJSONObject JSONTicket = new TJSONObject();
            String err = "";
            DSProxy.TOrderLanServerMethods.AddLineaTicketCombinado_v3Returns ret;
            TJSONObject JSONDatos = new TJSONObject();
            JSONDatos.addPairs("bas", articuloBase_);
            JSONDatos.addPairs("com", articuloComb_);
            JSONDatos.addPairs("uds", cantidad);
            JSONDatos.addPairs("prp", propiedad_);
            JSONDatos.addPairs("val", valor_);
            // "stk" is "S" only when the minimum-stock warning is on and the app is not in
            // disconnected mode.
            JSONDatos.addPairs("stk",OrderLan.bAvisoStockMinimo && !OrderLan.MODO_DESCONECTADO?"S":"N");
            JSONDatos.addPairs("dis",modoDisponibilidad_);

            try{

                try {
                    ret = OrderLan.ServerMethods.AddLineaTicketCombinado_v3(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(),JSONDatos, err);
                }
                catch(DBXException e) {

                    try {

                        // Compared without regard to case. An expired session is retried once,
                        // this time through getServerMethods(), with the login and ticket read
                        // again. Any other DBXException is rethrown carrying only its message.
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = OrderLan.getServerMethods().AddLineaTicketCombinado_v3(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), JSONDatos, err);
                        }
                        else{
                            throw new Exception(e.getMessage());
                        }
                    }
                    catch(Exception e2){
                        throw new Exception(e2.getMessage());
                    }
                }

                // A non-empty error string becomes an exception, so doInBackground treats it like
                // a failed call.
                if (!ret.error.isEmpty())
                    throw new Exception(ret.error);

                // If returnValue is null, doInBackground returns an empty ticket rather than
                // failing.
                JSONTicket = ret.returnValue;
            }
            catch(Exception e){
                throw new Exception(e.getMessage());
            }

            return JSONTicket;
        }
    }
}
