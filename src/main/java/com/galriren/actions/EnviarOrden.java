/*
 * Sends one order number from the current ticket to the server, then resets or updates the Comanda
 * screen. The constructor stores the order number in OrderLan.ORDEN_A_ENVIAR and reads the park
 * preference into the static bAparcar, which the static callable reads when it builds the request.
 * doInBackground only records an error message. On success, onPostExecute clears ORDEN_A_ENVIAR
 * and then either starts a fresh ticket or marks the order as sent.
 */
package com.galriren.actions;

import android.os.AsyncTask;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Envío al TPV una orden del ticket actual
 */
public class EnviarOrden extends AsyncTask<Void, Void, Void> {

    private Comanda ComandaActivity;
    /**
     * Static so that EnviarOrdenMenuLan can read it; all instances share it, and the most recent
     * constructor sets the value.
     */
    private static boolean bAparcar;
    private int iOrden;
    private String ExceptionMsg = "";

    /** ======================= CONSTRUCTORES =========================================================================================================================================== **/
    public EnviarOrden(Comanda comandaAux, int iOrdenAux) {
        ComandaActivity = comandaAux;
        iOrden = iOrdenAux;
        String key = ComandaActivity.getResources().getString(R.string.key_aparcar_al_comandar);
        bAparcar = OrderLan.bdPrefs.getBoolean(key, true);
        OrderLan.ULTIMA_ACCION = 0;
        // Stays set when the send fails, and is cleared to 0 only on success.
        OrderLan.ORDEN_A_ENVIAR = iOrdenAux;
    }

    @Override
    protected void onPreExecute() {
        ComandaActivity.Loading(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ExceptionMsg = "";
        // Preparo el envío
        try {
            FutureTask<Void> ft = new FutureTask<Void>(new EnviarOrdenMenuLan(iOrden));
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ft);
            // shutdown does not interrupt anything, so after a timeout the send keeps running on
            // its thread.
            es.shutdown();
            // The result is Void, so only the exceptions thrown here matter.
            ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
        } catch (Exception ex) {
            ExceptionMsg = ex.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute (Void param) {
        super.onPostExecute(param);
        ComandaActivity.Loading(false);
        String loc_defecto;
        // A non-empty message means the send failed; ULTIMA_ACCION then records
        // REQUEST_CODE_ENVIAR_ORDEN for the exception handler.
        if (ExceptionMsg.length() > 0) {
            OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_ENVIAR_ORDEN;
            Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), ComandaActivity);
        } else {
            OrderLan.ULTIMA_ACCION = 0;
            OrderLan.ORDEN_A_ENVIAR = 0;
            // When parking, a new ticket starts with the trimmed default locator, which is blanked
            // if mostrarLocalizadoresDefecto is set; otherwise only the sent order's state
            // changes.
            if (bAparcar) {
                String keyLoc = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
                loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();
                ComandaActivity.Ticket = new TTicket(loc_defecto);
                if (ComandaActivity.mostrarLocalizadoresDefecto)
                    ComandaActivity.Ticket.setLocalizador_("");
            } else {
                // Cambio estado de la orden a enviado
                ComandaActivity.setOrdenEnviado(iOrden);
            }
            // Unlike EnviarComanda, resetInterface is not called here; only the data and the
            // ticket view are refreshed.
            ComandaActivity.resetData();
            ComandaActivity.mostrarTicketCompleto();
        }
    }

    /** ========================================================================================================================================================= **/
    public static class EnviarOrdenMenuLan implements Callable<Void> {
        /**
         * The order number to send, stored when the callable is created.
         */
        private int iOrden;

        public EnviarOrdenMenuLan(int iOrdenAux) {
            iOrden = iOrdenAux;
        }

        @Override
        public Void call() throws Exception {
            String err = "";
            try {
                DSProxy.TOrderLanServerMethods.EnviarOrdenJSONReturns ret;
                try {
                    // The ticket JSON is taken when the call runs, not when the task is built; the
                    // order goes as a string and the park flag as 1 or 0.
                    ret = OrderLan.ServerMethods.EnviarOrdenJSON(OrderLan.getJSONLoginDevice(),OrderLan.getJSONTicketActual(), String.valueOf(iOrden), bAparcar?1:0, err);
                } catch (DBXException e) {
                    try {
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            // The retry, done only for "session has expired", reaches the server
                            // through getServerMethods() instead of the ServerMethods field.
                            ret = OrderLan.getServerMethods().EnviarOrdenJSON(OrderLan.getJSONLoginDevice(),OrderLan.getJSONTicketActual(), String.valueOf(iOrden), bAparcar?1:0, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }
                // A non-empty ret.error makes the call fail; on success nothing is returned.
                if (!ret.error.isEmpty()) {
                    throw new Exception(ret.error);
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return null;
        }
    }
}
