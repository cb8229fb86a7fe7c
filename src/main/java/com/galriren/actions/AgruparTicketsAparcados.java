/*
 * Merges one parked ticket into another on the server while a non-cancelable progress dialog is
 * shown, then either reloads the parked-ticket list or reports the error. The constructor clears
 * OrderLan.ULTIMA_ACCION. onPostExecute then sets it to the merge request code on failure or
 * clears it again on success, so that shared value reflects only the latest merge. The server call
 * runs in a nested callable on a single-thread executor, with a wait capped at
 * OrderLan.max_seg_espera seconds.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.orderlan.R;
import com.galriren.orderlan.TicketsAparcados;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AgruparTicketsAparcados extends AsyncTask<Void,Void,Void> {

    private TicketsAparcados TicketsAparcadosActivity;
    private TTicket TicketOrigen;
    private TTicket TicketDestino;
    private String ExceptionMsg = "";
    private ProgresoDialog dialog;

    public AgruparTicketsAparcados(TicketsAparcados TicketsAparcadosAux, TTicket TicketOrigenAux, TTicket TicketDestinoAux) {
        TicketsAparcadosActivity=TicketsAparcadosAux;
        TicketOrigen=TicketOrigenAux;
        TicketDestino=TicketDestinoAux;
        // Cleared at construction, before execute, so a code left by an earlier failure is gone
        // before this merge starts.
        OrderLan.ULTIMA_ACCION=0;
        // Built with the activity as its context, on the thread that creates the task.
        dialog = new ProgresoDialog(TicketsAparcadosActivity);
    }

    @Override
    protected void onPreExecute() {
        dialog.setCancelable(false);
        dialog.setMessage(TicketsAparcadosActivity.getString(R.string.agrupando_tickets));
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            FutureTask ftAgruparTickets = new FutureTask(new AgruparTicketsMenuLan(TicketOrigen, TicketDestino));
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ftAgruparTickets);
            // shutdown lets the running call finish; on timeout it is not cancelled and may still
            // complete on the server.
            es.shutdown();
            // Waits for completion only; the merge returns nothing beyond a possible error.
            ftAgruparTickets.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
        }
        catch (TimeoutException tx) {
            ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
        }
        catch (Exception ex2) {
            ExceptionMsg = ex2.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param){
        if (dialog.isShowing())
            dialog.dismiss();

        try{
            // A failure also sets bBloquearRecarga on the activity, and the reload is forced only
            // on success.
            if (!ExceptionMsg.isEmpty()){
                OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_AGRUPAR_TICKETS;
                Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), TicketsAparcadosActivity);
                TicketsAparcadosActivity.bBloquearRecarga=true;
            }
            else {
                OrderLan.ULTIMA_ACCION=0;
                TicketsAparcadosActivity.forzarRecargaTickets();
            }
        }
        catch (Exception ex){
            // Any exception from the error handling or the reload is logged, so
            // super.onPostExecute still runs.
            Log.e ("OrderLan", "Error en AgruparTickets:onPostExecute", ex);
        }
        super.onPostExecute(param);
    }

    /**
     * Converts both tickets to JSON on the executor thread, calls AgruparTickets with the origin
     * first and the destination second, and reports errors only by throwing.
     */
    private static class AgruparTicketsMenuLan implements Callable<Void> {
        private TTicket TicketOrigen;
        private TTicket TicketDestino;

        public AgruparTicketsMenuLan(TTicket TicketOrigenAux, TTicket TicketDestinoAux) {
           TicketOrigen = TicketOrigenAux;
           TicketDestino = TicketDestinoAux;
        }

        @Override
        public Void call() throws Exception {

            try {
                String err = "";

                // Serialisation errors fall into the outer catch and are reported the same way as
                // server errors.
                TJSONObject JSONTicketOrigen = TicketOrigen.ticketToJSONObject();
                TJSONObject JSONTicketDestino = TicketDestino.ticketToJSONObject();

                DSProxy.TOrderLanServerMethods.AgruparTicketsReturns ret;

                try{
                    ret = OrderLan.ServerMethods.AgruparTickets(OrderLan.getJSONLoginDevice(), JSONTicketOrigen, JSONTicketDestino, err);
                }
                catch (DBXException ex){
                    try{
                        // An expired-session message triggers one retry with server methods
                        // fetched through getServerMethods; other errors are rethrown keeping only
                        // the message.
                        if (ex.getMessage().toLowerCase().contains("session has expired")){
                            ret = OrderLan.getServerMethods().AgruparTickets(OrderLan.getJSONLoginDevice(), JSONTicketOrigen, JSONTicketDestino, err);
                        }
                        else{
                            throw new Exception(ex.getMessage());
                        }
                    }
                    catch (Exception ex2) {
                        throw new Exception(ex2.getMessage());
                    }
                }

                // Server-side errors come back in ret.error, and a non-empty value fails the task.
                if (!ret.error.isEmpty())
                    throw new Exception(ret.error);
            }
            catch (Exception ex) {
                throw new Exception(ex.getMessage());
            }
            return null;
        }
    }
}
