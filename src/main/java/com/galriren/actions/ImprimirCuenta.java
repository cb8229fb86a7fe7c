/*
 * Asks the server to print the bill for the current ticket and updates the Comanda screen with the
 * answer. The constructor copies the key_aparcar_al_imprimir preference into the static bAparcar,
 * which the nested callable also reads. doInBackground runs that callable on a single-thread
 * executor with an OrderLan.max_seg_espera second limit. onPostExecute either hands the error to
 * Excepciones or applies the returned JSON (print time, definitive number and series, or a fresh
 * ticket when bAparcar is set), then redraws the screen.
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
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ImprimirCuenta extends AsyncTask<Void,Void,Void> {
    private String ExceptionMsg="";
    private Comanda ComandaActivity;
    /**
     * Static so the static nested ImprimirCuentaMenuLan can read it. Each new ImprimirCuenta
     * overwrites it, including for any instance still running.
     */
    private static boolean bAparcar;
    TJSONObject JSONNumTicketConsolidado = new TJSONObject();//Tiene números de ticket, fecha y alguna cosa más.

    public ImprimirCuenta(Comanda comandaAux) {
        ComandaActivity=comandaAux;
        String key = ComandaActivity.getResources().getString(R.string.key_aparcar_al_imprimir);
        bAparcar=OrderLan.bdPrefs.getBoolean(key,false);
        // Cleared at construction; onPostExecute sets it to REQUEST_CODE_IMPRIMIR_CUENTA only when
        // the request fails.
        OrderLan.ULTIMA_ACCION=0;
    }

    @Override
    protected void onPreExecute() {
        ComandaActivity.Loading(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        this.ExceptionMsg="";
        try {
            FutureTask<TJSONObject> ft = new FutureTask<>(new ImprimirCuenta.ImprimirCuentaMenuLan());
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ft);
            es.shutdown();
            // Only a TimeoutException gets the timeout text. An interruption or a failure inside
            // the callable falls to the generic catch and keeps its own message.
            JSONNumTicketConsolidado = ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            this.ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
        } catch (Exception ex2) {
            this.ExceptionMsg = ex2.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        ComandaActivity.Loading(false);

        try {
            if (this.ExceptionMsg.length() > 0) {
                // The failing request code is recorded in OrderLan.ULTIMA_ACCION before the error
                // is handled.
                OrderLan.ULTIMA_ACCION=OrderLan.REQUEST_CODE_IMPRIMIR_CUENTA;
                Excepciones.gestionarExcepcion(new Exception(this.ExceptionMsg), ComandaActivity);
            } else {
                OrderLan.ULTIMA_ACCION=0;
                //Damos la hora al ticket
                if(JSONNumTicketConsolidado.has("HC")) {
                    // HC holds the bill print time as text in OrderLan.datetimeFormat. Any
                    // exception here falls to the outer catch, which logs it and skips the reset
                    // and redraw below.
                    ComandaActivity.Ticket.setHoraImpCuenta(OrderLan.datetimeFormat.parse(JSONNumTicketConsolidado.getString("HC")));
                }
                if(bAparcar) {//Si aparca la cuenta se cambia por otra. No estaría guardada
                    //Aparcando tenemos que obtener de nuevo el localizador por defecto que pondremos
                    String keyLoc = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
                    String loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();
                    // The printed ticket is replaced by an empty one using the default localizador
                    // from preferences, which is blanked again when mostrarLocalizadoresDefecto is
                    // set.
                    ComandaActivity.Ticket = new TTicket(loc_defecto);
                    if (ComandaActivity.mostrarLocalizadoresDefecto) {
                        ComandaActivity.Ticket.setLocalizador_("");
                    }
                } else {
                    if(JSONNumTicketConsolidado.has("P")) {
                        // The flag is set before parsing, so a bad P or Q value is only logged and
                        // the ticket still stays marked impreso_borrador.
                        ComandaActivity.Ticket.setImpreso_borrador(true);
                        try {
                            // P and Q arrive as strings; for example, "125" and "2" become
                            // numero_def 125 and serie_def 2.
                            int iTicketDef = Integer.valueOf(JSONNumTicketConsolidado.getString("P"));
                            int iSerieDef = Integer.valueOf(JSONNumTicketConsolidado.getString("Q"));
                            ComandaActivity.Ticket.setNumero_def(iTicketDef);
                            ComandaActivity.Ticket.setSerie_def(iSerieDef);
                        } catch (Exception e){
                            Log.e("OrderLan","Error en ImprimirCuenta::onpostexecute",e);
                        }
                    } else {
                        ComandaActivity.Ticket.setImpreso_borrador(true);
                    }
                }
                // Runs after both the bAparcar branch and the other branch, so the screen shows
                // either the updated ticket or its replacement.
                ComandaActivity.resetInterface();
                ComandaActivity.resetData();
                ComandaActivity.mostrarTicket();
            }
        } catch (Exception e) {
            Log.e("OrderLan","Error en ImprimiendoCuenta:onpostexecute",e);
        }
    }

    public static class ImprimirCuentaMenuLan implements Callable<TJSONObject> {

        public ImprimirCuentaMenuLan() {
        }

        @Override
        public TJSONObject call() throws Exception {
            TJSONObject JSONNumTicketConsolidado = new TJSONObject();
            String err = "";
            try {
                DSProxy.TOrderLanServerMethods.ImprimirCuentaJSONReturns ret;
                try {
                    // Sends the device login JSON, the current ticket JSON and 1 or 0 from
                    // bAparcar. An expired-session DBXException gets one repeat through
                    // OrderLan.getServerMethods().
                    ret = OrderLan.ServerMethods.ImprimirCuentaJSON(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), (bAparcar?1:0), err);
                } catch (DBXException e) {
                    try {
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = OrderLan.getServerMethods().ImprimirCuentaJSON(OrderLan.getJSONLoginDevice(), OrderLan.getJSONTicketActual(), (bAparcar?1:0), err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }

                // A non-empty server error becomes an exception. Otherwise the returned JSON is
                // passed back for onPostExecute to read HC, P and Q from.
                if (!ret.error.isEmpty()) {
                    throw new Exception(ret.error);
                } else {
                    JSONNumTicketConsolidado=ret.returnValue;
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONNumTicketConsolidado;
        }
    }
}
