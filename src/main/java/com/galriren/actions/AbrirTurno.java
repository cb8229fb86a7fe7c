/*
 * Opens a shift on the server off the UI thread and, on success, records it locally and hands a
 * fresh ticket back to the caller. onPreExecute shows a progress dialog unless reconnecting and
 * switches a Comanda activity to its loading state. doInBackground runs the server call on a
 * single-thread executor and waits at most OrderLan.max_seg_espera seconds. onPostExecute undoes
 * the UI state and routes either the error text or the result. ExceptionMsg is the only channel
 * from the worker back to the UI thread, and an empty string means success.
 */
package com.galriren.actions;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.clases.TTurno;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AbrirTurno extends AsyncTask<Void, Void, Void> {

    private FragmentActivity activity;
    private Context context;
    private TJSONObject JSONTurno;
    private ProgresoDialog dialog;
    /**
     * When true, the task runs without the progress dialog and reports its result through an
     * Excepciones instance instead of the activity.
     */
    private boolean reconectar;
    private String localizador;
    private String ExceptionMsg = "";

    public AbrirTurno(FragmentActivity activityAux, TJSONObject JSONTurnoAux, boolean reconectarAux, String localizadorAux){
        activity=activityAux;
        context=activity;
        dialog = new ProgresoDialog(context);
        JSONTurno=JSONTurnoAux;
        reconectar=reconectarAux;
        localizador=localizadorAux;
    }

    @Override
    protected void onPreExecute() {
        if (!reconectar) {
            dialog.setCancelable(false);
            dialog.setMessage(context.getResources().getString(R.string.abriendo_turno));
            dialog.show();
        }

        try{
            // The class-name check limits the cast to activities whose name contains that text;
            // any exception from Loading is swallowed, so the call still proceeds.
            if (activity.getClass().getName().contains("Comanda")){
                ((Comanda)activity).Loading(true);
            }

        }catch (Exception ex){

        }

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            FutureTask ft = new FutureTask(new AbrirTurnoMenuLan(JSONTurno, localizador));
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ft);
            // shutdown lets the submitted call finish but accepts no new work, so the thread ends
            // when the call returns; on timeout the call is not cancelled and keeps running.
            es.shutdown();
            // Blocks this background thread; a failure inside call arrives wrapped in an
            // ExecutionException, whose message carries the cause's class and text.
            ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
        }
        catch (TimeoutException tx) {
            ExceptionMsg=OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
        }
        catch (Exception ex2) {
            ExceptionMsg=ex2.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);

        // Starts as an empty object so the Intent still carries valid JSON if building the default
        // ticket below fails.
        TJSONObject JSONTicket = new TJSONObject();

        try{
            if (activity.getClass().getName().contains("Comanda")){
                ((Comanda)activity).Loading(false);
            }

        }catch (Exception ex){

        }

        // isShowing covers the reconnect case, where the dialog was never shown.
        if (dialog.isShowing())
            dialog.dismiss();

        // A non-empty message means the call failed or timed out, and nothing is stored locally in
        // that case.
        if (ExceptionMsg!= null && !ExceptionMsg.isEmpty()){
            Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), activity);
        }
        else{
            try{
                String keyTurno = OrderLan.context.getResources().getString(R.string.key_reconectar_turno);
                // The shift JSON is saved under the reconnect key only after the server accepted
                // it.
                OrderLan.setStringPref(OrderLan.bdPrefs,keyTurno,this.JSONTurno.toString());

                //Mantenemos una copia del turno abierto en la clase OrderLan para consultar los datos almacenados
                OrderLan.Turno = new TTurno();
                OrderLan.Turno.turnoFromJSONObject(JSONTurno);

            }
            catch (Exception ex){
                Log.e("OrderLan", "Error abriendo turno", ex);
            }

            try{
                //ESTO SIRVE PARA PONER EL LOCALIZADOR POR DEFECTO

                String key =  OrderLan.context.getResources().getString(R.string.key_localizador_defecto);

                //Obtengo el loc por defecto
                String loc_defecto = OrderLan.bdPrefs.getString(key, "").trim();

                TTicket Ticket = new TTicket(loc_defecto);

                JSONTicket = Ticket.ticketToJSONObject();
            }
            catch (Exception ex){
                Log.e("OrderLan", "Error abriendo turno", ex);
            }

            Intent data = new Intent();
            data.putExtra("DATA_TICKET", JSONTicket.toString());

            // With reconectar the result goes through an Excepciones instance; otherwise the
            // activity must implement AccionInterface or the cast throws ClassCastException.
            if (reconectar){
                Excepciones Ex =  Excepciones.newInstance();

                Ex.onFinishAccion(OrderLan.REQUEST_CODE_ABRIR_TURNO, RESULT_OK, data);
            }
            else {
                AccionInterface accionInterface = (AccionInterface)activity;
                accionInterface.onFinishAccion(OrderLan.REQUEST_CODE_ABRIR_TURNO, RESULT_OK, data);
            }

        }
    }

    /**
     * Runs on the executor thread, returns nothing and signals failure only by throwing.
     */
    private static class AbrirTurnoMenuLan implements Callable<Void> {
        TJSONObject JSONTurno;
        String localizador;

        public AbrirTurnoMenuLan(TJSONObject JSONTurnoAux, String localizadorAux) {
            JSONTurno=JSONTurnoAux;
            localizador=localizadorAux;
        }

        @Override
        public Void call () throws Exception {

            DSProxy.TOrderLanServerMethods.AbrirTurnoReturns ret;

            try {
                String err = "";
                try{
                    ret = OrderLan.ServerMethods.AbrirTurno(OrderLan.getJSONLoginDevice(), JSONTurno, "^"+localizador, err);
                }
                catch (DBXException ex){
                    try{
                        // On a DBXException whose message mentions an expired session, the call is
                        // repeated once with server methods fetched through getServerMethods; any
                        // other DBXException, or a failure of the retry, is rethrown as a plain
                        // Exception.
                        if (ex.getMessage().toLowerCase().contains("session has expired")){
                            ret = OrderLan.getServerMethods().AbrirTurno(OrderLan.getJSONLoginDevice(), JSONTurno, "^"+localizador, err);
                        }
                        else{
                            throw new Exception(ex.getMessage());
                        }
                    }
                    catch (Exception ex2){
                        throw new Exception(ex2.getMessage());
                    }
                }

                // The server reports business errors in ret.error rather than by throwing, so a
                // non-empty value is turned into an exception here.
                if (!ret.error.isEmpty())
                    throw new Exception(ret.error);

            }
            catch (Exception ex) {
                // Every failure leaves as a new Exception carrying only the message, dropping the
                // original type and stack.
                throw new Exception(ex.getMessage());
            }

            return null;
        }
    }
}
