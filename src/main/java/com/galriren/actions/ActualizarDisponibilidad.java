/*
 * Sends a ticket's line quantities to the server's availability update in the background,
 * optionally negating them first. Nothing waits on the outcome: no dialog is shown, the server's
 * reply is discarded, and a timeout or failure is only written to the log in onPostExecute. The
 * outer task copies its sign flag onto a nested callable, which runs on a single-thread executor
 * with a wait capped at OrderLan.max_seg_espera seconds.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ActualizarDisponibilidad extends AsyncTask<Void, Void, Void> {
    private Comanda ComandaActivity;
    private TTicket TicketDisponibilidad;
    //Indica si hay que cambiar el signo de las cantidades de las lineas antes de enviarlas
    private boolean bCambiarSigno = false;
    private String ExceptionMsg = "";


    public ActualizarDisponibilidad (Comanda comandaAux, TTicket TicketDisponibilidadAux, boolean bCambiarSignoAux){
        ComandaActivity=comandaAux;
        TicketDisponibilidad=TicketDisponibilidadAux;
        // The flag belongs to this instance and is handed to the call when it runs.
        bCambiarSigno=bCambiarSignoAux;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Cleared before the call, so only this run's failure is logged.
        ExceptionMsg = "";

        try {
            ActualizarDisponibilidadMenuLan tarea = new ActualizarDisponibilidadMenuLan(TicketDisponibilidad);
            // The flag is set on the callable after construction; left unset, it stays false and
            // quantities go out unchanged.
            tarea.bCambiarSigno = bCambiarSigno;
            FutureTask ft = new FutureTask(tarea);

            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ft);
            es.shutdown();
            // The result is ignored; get only bounds the wait and surfaces failures.
            ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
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
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);

        // Failures are logged only; the user sees nothing and the ticket is not resent.
        if (ExceptionMsg.length()>0)
            Log.e ("OrderLan","Error en ActualizarDisponibilidad " + ExceptionMsg);

    }

    /**
     * Its flag is private, so only the enclosing task can turn on negation; any other user of this
     * class sends quantities unchanged.
     */
    public static class ActualizarDisponibilidadMenuLan implements Callable<Void> {
        private TTicket TicketDisponibilidad;
        private boolean bCambiarSigno = false;

        public ActualizarDisponibilidadMenuLan(TTicket TicketDisponibilidadAux) {
            TicketDisponibilidad=TicketDisponibilidadAux;
        }

        @Override
        public Void call () throws Exception {

            try {
                String err = "";

                // Negation happens on the worker thread and changes the line objects before
                // serialising, so a cantidad of 2 is sent as -2 and the line then holds -2.
                for (final TLineaTicket lineaTicket : TicketDisponibilidad.getLineas()){
                    if (bCambiarSigno)
                        lineaTicket.setCantidad(lineaTicket.getCantidad()*-1);
                }

                try{
                    OrderLan.ServerMethods.ActualizarDisponibilidad(OrderLan.getJSONLoginDevice(), TicketDisponibilidad.ticketToJSONObject(), err);
                }
                catch (DBXException ex){
                    try{
                        // An expired-session message triggers one more attempt through the same
                        // ServerMethods field; neither attempt's reply is checked for an error
                        // text.
                        if (ex.getMessage().toLowerCase().contains("session has expired")){
                            OrderLan.ServerMethods.ActualizarDisponibilidad(OrderLan.getJSONLoginDevice(), TicketDisponibilidad.ticketToJSONObject(), err);
                        }
                        else{
                            throw new Exception(ex.getMessage());
                        }
                    }
                    catch (Exception ex2) {
                        throw new Exception(ex2.getMessage());
                    }
                }
            }
            catch (Exception ex) {
                throw new Exception(ex.getMessage());
            }

            return null;
        }
    }
}
