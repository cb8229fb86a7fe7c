/*
 * Sends the current ticket to the server to close the order, then resets or updates the Comanda
 * screen. The constructor builds the ticket JSON once, adding the action GUID and the park flag.
 * doInBackground sends that JSON through EnviarComandaV5MenuLan with a timeout and turns the reply
 * into a TTicket. onPostExecute clears the action GUID and then either reports the error, starts a
 * fresh ticket, or keeps the returned ticket marked as printed.
 */
package com.galriren.actions;

import android.os.AsyncTask;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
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
 * Envio info del Ticket al TPV para cerrar comanda
 */
public class EnviarComanda extends AsyncTask<Void, Void, TTicket> {

    private Comanda ComandaActivity;
    /**
     * Per instance, so each task's onPostExecute uses the value set by its own constructor.
     */
    private boolean bAparcar;
    /**
     * Built in the constructor; null means building failed, and doInBackground then reports it as
     * an error.
     */
    private TJSONObject JSONTicket;
    private String ExceptionMsg = "";

    /** ======================= CONSTRUCTORES =========================================================================================================================================== **/
    public EnviarComanda(Comanda comandaAux, boolean bForzarAparcar) {

        ComandaActivity = comandaAux;
        String key = ComandaActivity.getResources().getString(R.string.key_aparcar_al_comandar);
        // Parking defaults to true; bForzarAparcar can only force it to true, never to false.
        bAparcar = OrderLan.bdPrefs.getBoolean(key, true);

        if (bForzarAparcar)
            bAparcar = true;
        boolean bCambiarEmpleado = false;
        // If this preference cannot be read, the error is ignored and the employee is left
        // unchanged.
        try {
            bCambiarEmpleado = OrderLan.bdPrefs.getBoolean(OrderLan.context.getResources().getString(R.string.key_cambiar_empleado_ticket_comandar), false);
        } catch (Exception e) {
        }
        try {
            // The employee is changed before the JSON is taken, so the JSON carries the new
            // employee.
            if (bCambiarEmpleado)
                OrderLan.Ticket.setVendedor(OrderLan.Vendedor);
            JSONTicket = OrderLan.getJSONTicketActual();

            // "fe" carries the screen's action GUID, and "ap" carries "S" or "N" for the park
            // flag.
            JSONTicket.addPairs("fe", ComandaActivity.iAccionGUID);
            JSONTicket.addPairs("ap", bAparcar ? "S" : "N");
        } catch (Exception e) {
            JSONTicket = null;
        }
        // Constructor side effect: ULTIMA_ACCION is reset as soon as the task is created.
        OrderLan.ULTIMA_ACCION = 0;
    }

    public EnviarComanda(Comanda comandaAux) {
        this(comandaAux, false);
    }

    /** ======================== FIN CONSTRUCTORES ====================================================================================================================================== **/

    @Override
    protected void onPreExecute() {
        ComandaActivity.Loading(true);
        super.onPreExecute();
    }

    @Override
    protected TTicket doInBackground(Void... params) {
        TTicket TicketRes = new TTicket();
        // Preparo el envío
        ExceptionMsg = "";
        try {
            if (JSONTicket == null)
                throw new Exception("Error generando JSON desde Ticket");
            FutureTask<TJSONObject> ft = new FutureTask<TJSONObject>(new EnviarComandaV5MenuLan(JSONTicket));
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ft);
            // shutdown lets the thread end once the task finishes; cancel(true) in the finally
            // interrupts the send if it is still running after a timeout or error.
            es.shutdown();
            TJSONObject JSONTicketRes;
            try {
                JSONTicketRes = ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
            } finally {
                ft.cancel(true);
            }
            // A null reply leaves the default-constructed TTicket as the result, not null.
            if (JSONTicketRes != null)
                TicketRes.ticketFromJSONObject(JSONTicketRes);
        } catch (TimeoutException e) {
            ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
            TicketRes = null;
        } catch (Exception ex) {
            // Falls back to toString when the exception has no message, so ExceptionMsg is
            // non-empty for any failure.
            ExceptionMsg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            TicketRes = null;
        }
        return TicketRes;
    }

    @Override
    protected void onPostExecute(TTicket Ticket) {
        super.onPostExecute(Ticket);
        ComandaActivity.Loading(false);
        // The action GUID is cleared whether the send succeeded or failed.
        ComandaActivity.iAccionGUID = OrderLan.ACCION_GUID_NULA;
        // Failure is detected from ExceptionMsg, which doInBackground resets to empty before it
        // starts.
        if (!ExceptionMsg.isEmpty()) {
            OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_ENVIAR_COMANDA;
            Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), ComandaActivity);
        } else {
            String loc_defecto;
            OrderLan.ULTIMA_ACCION = 0;
            // When parking, or when there is no ticket, a new ticket starts with the trimmed
            // default locator from the preferences, which is blanked if
            // mostrarLocalizadoresDefecto is set.
            if (bAparcar || Ticket == null) {
                String keyLoc = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
                loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();
                ComandaActivity.Ticket = new TTicket(loc_defecto);
                if (ComandaActivity.mostrarLocalizadoresDefecto)
                    ComandaActivity.Ticket.setLocalizador_("");
            } else {
                // Marco la comanda como impresa
                ComandaActivity.Ticket = Ticket;
                // Otherwise the screen keeps the ticket the server returned and marks it as
                // printed.
                ComandaActivity.setComandaImpresa();
            }
            // All outcomes reach this point, so the interface, data and ticket view are refreshed
            // on every success.
            ComandaActivity.resetInterface();
            ComandaActivity.resetData();
            ComandaActivity.mostrarTicketCompleto();
        }
    }

    /** ========================================================================================================================================================= **/
    public static class EnviarComandaV5MenuLan implements Callable<TJSONObject> {
        TJSONObject JSONTicket;

        public EnviarComandaV5MenuLan(TJSONObject JSONTicketAux){
            JSONTicket = JSONTicketAux;
        }

        @Override
        public TJSONObject call() throws Exception {
            try {
                String err = "";
                DSProxy.TOrderLanServerMethods.EnviarComandaV5JSONReturns ret;
                try {
                    ret = OrderLan.ServerMethods.EnviarComandaV5JSON(OrderLan.getJSONLoginDevice(),JSONTicket, err);
                } catch (DBXException e) {
                    try {
                        // A "session has expired" error is retried once with the login JSON
                        // fetched again; other errors are rethrown keeping only their message.
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = OrderLan.ServerMethods.EnviarComandaV5JSON(OrderLan.getJSONLoginDevice(),JSONTicket, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }
                // A non-empty ret.error turns a completed call into a failure.
                if (!ret.error.isEmpty()) {
                    throw new Exception(ret.error);
                } else {
                    JSONTicket = ret.returnValue;
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONTicket;
        }
    }
}
