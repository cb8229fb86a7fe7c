/*
 * Fetches the hotel reservations from the server and shows them. onPreExecute puts up a progress
 * dialog that cannot be cancelled. doInBackground runs ConsultarReservasFromHoteLan on a separate
 * thread, waits a bounded time and turns each JSON element into a TReservaHoteLan. onPostExecute
 * dismisses the progress dialog and then sends a failure to the exception handler, shows a
 * no-reservations notice for an empty list, or opens ReservasHoteLanDialog with the list.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TReservaHoteLan;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.dialogs.ReservasHoteLanDialog;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Consulta al TPV para recuperar las reservas de hotelan
 */
public class ConsultarReservasHoteLan extends AsyncTask<Void, Void, ArrayList<TReservaHoteLan>> {

    /**
     * Filled in doInBackground when the request fails and read in onPostExecute.
     */
    private String ExceptionMsg = "";
    private FragmentActivity mFragmentActivity;
    private ProgresoDialog dialog;

    public ConsultarReservasHoteLan(FragmentActivity fgActivity){
        mFragmentActivity = fgActivity;
        dialog = new ProgresoDialog(mFragmentActivity);
    }

    @Override
    protected void onPreExecute() {
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage(mFragmentActivity.getResources().getString(R.string.recuperando_reservas_hotelan));
        dialog.show();
        super.onPreExecute();
    }

    /**
     * Recupero las reservas en un JSONArray
     */
    @Override
    protected ArrayList<TReservaHoteLan> doInBackground(Void... params) {
        ArrayList<TReservaHoteLan> alReservasHotelan = new ArrayList<TReservaHoteLan>();
        try {
            TJSONArray JSONArrayReservasHoteLan = new TJSONArray();
            // Consulta a método servidor
            FutureTask<TJSONArray> ftConsultarReservasHoteLan = new FutureTask<TJSONArray>(new ConsultarReservasFromHoteLan());
            // shutdown right after submit lets the thread end once the task finishes; it
            // interrupts nothing, so after a timeout the request keeps running in the background.
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ftConsultarReservasHoteLan);
            es.shutdown();
            // Blocks for at most max_seg_espera seconds; a timeout throws TimeoutException, which
            // is caught below.
            JSONArrayReservasHoteLan = ftConsultarReservasHoteLan.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
            /** Cojo las reservas de una en una y meto los datos en el array de salida **/
            for (int i = 0; i < JSONArrayReservasHoteLan.size(); i++) {
                try {
                    TJSONObject JSONObjeto = JSONArrayReservasHoteLan.getJSONObject(i);
                    TReservaHoteLan mReservaHotelan = new TReservaHoteLan();
                    mReservaHotelan.reservaHotelanFromJSONObject(JSONObjeto);
                    alReservasHotelan.add(mReservaHotelan);
                } catch (Exception e) {
                    Log.e("OrderLan", "Error recuperando información de reservas de HoteL@n", e);
                }
            }
        } catch (TimeoutException e) {
            ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
            alReservasHotelan = null;
        } catch (Exception ex) {
            ExceptionMsg = ex.getMessage();
            alReservasHotelan = null;
        }
        return alReservasHotelan;
    }

    @Override
    protected void onPostExecute(ArrayList<TReservaHoteLan> alReservaHoteLan) {
        if (dialog.isShowing())
            dialog.dismiss();
        // On failure, 89 is stored in ULTIMA_ACCION before the message is passed to
        // Excepciones.gestionarExcepcion.
        if (alReservaHoteLan == null) {
            OrderLan.ULTIMA_ACCION = 89;
            Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), mFragmentActivity);
        } else {
            // Empty list: a notice dialog is shown, and ULTIMA_ACCION is not touched.
            if (alReservaHoteLan.size() == 0) {
                String sTitulo = mFragmentActivity.getResources().getString(R.string.reservas_hotelan);
                String sTexto = mFragmentActivity.getResources().getString(R.string.no_hay_reservas);
                int iRequest = OrderLan.REQUEST_CODE_VOID;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(mFragmentActivity.getSupportFragmentManager(), "Dialog");
            } else {
                // Success with data clears ULTIMA_ACCION and hands the list to the reservations
                // dialog.
                OrderLan.ULTIMA_ACCION = 0;
                String sTitulo = mFragmentActivity.getResources().getString(R.string.reservas_hotelan);
                int iRequest = OrderLan.REQUEST_CODE_VOID;
                ReservasHoteLanDialog dialogFragment = ReservasHoteLanDialog.newInstance(iRequest, sTitulo, alReservaHoteLan);
                dialogFragment.show(mFragmentActivity.getSupportFragmentManager(), "Dialog");
            }
        }
        super.onPostExecute(alReservaHoteLan);
    }

    /**
     * Recupero las reservas desde el servidor
     */
    public static class ConsultarReservasFromHoteLan implements Callable<TJSONArray> {
        TJSONArray JSONReservas;

        @Override
        public TJSONArray call() throws Exception {
            try {
                String err = "";
                DSProxy.TOrderLanServerMethods.GetReservasHotelanJSONReturns ret;
                try {
                    // err goes in empty; the server's error text comes back in ret.error.
                    ret = OrderLan.ServerMethods.GetReservasHotelanJSON(OrderLan.getJSONLoginDevice(), err);
                } catch (DBXException e) {
                    try {
                        // Only a "session has expired" error is retried, once, with the login JSON
                        // fetched again; other errors are rethrown keeping only their message.
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = OrderLan.ServerMethods.GetReservasHotelanJSON(OrderLan.getJSONLoginDevice(), err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }
                // A non-empty ret.error is treated as a failure even though the call itself
                // returned.
                if (!ret.error.isEmpty()) {
                    throw new Exception(ret.error);
                } else {
                    JSONReservas = ret.returnValue;
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONReservas;
        }
    }
}
