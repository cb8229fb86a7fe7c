/*
 * Opens a shift together with a given ticket on the server in the background, and passes that
 * ticket back to the caller on success. Before the call it shows an optional progress dialog and
 * sets the Comanda loading state. It then waits at most OrderLan.max_seg_espera seconds on a
 * single-thread executor, and afterwards cleans up the UI and routes the result. Success is judged
 * by whether the server returned a ticket object, not by ExceptionMsg, which only supplies the
 * error text.
 */
package com.galriren.actions;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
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

public class AbrirTurnoConTicket extends AsyncTask<Void,Void,TJSONObject> {

    private TJSONObject JSONTurno;
    /**
     * Sent to the server alongside the shift; this same object, not the server's reply, is what
     * the caller receives.
     */
    private TJSONObject JSONUltimoTicket;
    private boolean reconectar;
    private String ExceptionMsg = "";
    private FragmentActivity activity;
    private Context context;
    private ProgresoDialog dialog;

    public AbrirTurnoConTicket(FragmentActivity activityAux, TJSONObject JSONTurnoAux, TJSONObject JSONUltimoTicketAux, boolean reconectarAux){
        activity=activityAux;
        context=activity;
        dialog = new ProgresoDialog(context);
        JSONTurno=JSONTurnoAux;
        JSONUltimoTicket=JSONUltimoTicketAux;
        reconectar=reconectarAux;
    }

    @Override
    protected void onPreExecute() {
        if (!reconectar) {
            dialog.setCancelable(false);
            dialog.setMessage(context.getResources().getString(R.string.abriendo_turno));
            dialog.show();
        }

        // The cast is unconditional; for an activity that is not a Comanda, the ClassCastException
        // is swallowed and the step is skipped.
        try{
            ((Comanda)activity).Loading(true);
        }catch (Exception ex){

        }

        super.onPreExecute();
    }

    @Override
    protected TJSONObject doInBackground(Void... params) {

        TJSONObject JSONTicket = null;

        try {
            FutureTask ft = new FutureTask(new AbrirTurnoConTicketMenuLan(JSONTurno, JSONUltimoTicket));

            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ft);
            // shutdown lets the running call finish; on timeout it is not cancelled and may still
            // complete on the server.
            es.shutdown();
            // Stays null on timeout or failure, and that null is what onPostExecute tests.
            JSONTicket = (TJSONObject) ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
        }
        catch (TimeoutException tx) {
            ExceptionMsg=OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
        }
        catch (Exception ex2) {
            ExceptionMsg=ex2.getMessage();
        }
        return JSONTicket;
    }

    @Override
    protected void onPostExecute(TJSONObject JSONTicket) {
        super.onPostExecute(JSONTicket);

        try{
            ((Comanda)activity).Loading(false);
        }catch (Exception ex){

        }

        // isShowing covers the reconnect case, where the dialog was never shown.
        if (dialog.isShowing())
            dialog.dismiss();

        // A null result means failure, and ExceptionMsg supplies the text shown by
        // gestionarExcepcion.
        if (JSONTicket== null){
            Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), activity);
        }
        else{
            // Only the shift JSON is persisted under the reconnect key; unlike AbrirTurno, no
            // TTurno copy is built here.
            String keyTurno = OrderLan.context.getResources().getString(R.string.key_reconectar_turno);

            OrderLan.setStringPref(OrderLan.bdPrefs,keyTurno,JSONTurno.toString());

            Intent data = new Intent();
            // Passes the input ticket; the ticket returned by the server only serves to detect
            // success.
            data.putExtra("DATA_TICKET", JSONUltimoTicket.toString());

            // When reconnecting, the result is routed through an Excepciones instance; otherwise
            // the activity must implement AccionInterface or the cast throws.
            if (reconectar){
                Excepciones Ex =  Excepciones.newInstance();

                Ex.onFinishAccion(OrderLan.REQUEST_CODE_ABRIR_TURNO_TICKET, RESULT_OK, data);
            }
            else {
                AccionInterface accionInterface = (AccionInterface)activity;
                accionInterface.onFinishAccion(OrderLan.REQUEST_CODE_ABRIR_TURNO_TICKET, RESULT_OK, data);
            }
        }
    }

    private static class AbrirTurnoConTicketMenuLan implements Callable<TJSONObject> {
        TJSONObject JSONTurnoMenuLan;
        TJSONObject JSONTicketMenuLan;

        public AbrirTurnoConTicketMenuLan(TJSONObject JSONTurnoAux, TJSONObject JSONTicketAux) {
            JSONTurnoMenuLan=JSONTurnoAux;
            JSONTicketMenuLan=JSONTicketAux;
        }

        @Override
        public TJSONObject call () throws Exception {
            TJSONObject JSONTicket = new TJSONObject();

            DSProxy.TOrderLanServerMethods.AbrirTurnoConTicketReturns ret;
            String err = "";

            try {
                try{
                    ret = OrderLan.ServerMethods.AbrirTurnoConTicket(OrderLan.getJSONLoginDevice(), JSONTurnoMenuLan, JSONTicketMenuLan, err);
                }
                catch (DBXException ex){
                    try{
                        // An expired-session message triggers one retry with server methods
                        // fetched through getServerMethods; other errors are rethrown as a plain
                        // Exception keeping only the message.
                        if (ex.getMessage().toLowerCase().contains("session has expired")){
                            ret = OrderLan.getServerMethods().AbrirTurnoConTicket(OrderLan.getJSONLoginDevice(), JSONTurnoMenuLan, JSONTicketMenuLan, err);
                        }
                        else{
                            throw new Exception(ex.getMessage());
                        }
                    }
                    catch (Exception ex2){
                        throw new Exception(ex2.getMessage());
                    }

                }

                // A non-empty ret.error becomes an exception, so the caller sees it as a failure.
                if (!ret.error.isEmpty())
                    throw new Exception(ret.error);

                // If the server sends no error but a null returnValue, onPostExecute still takes
                // the failure path.
                JSONTicket = ret.returnValue;
            }
            catch (Exception ex) {
                throw new Exception(ex.getMessage());
            }

            return JSONTicket;
        }
    }
}
