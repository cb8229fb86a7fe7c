/*
 * Asks the server for the kitchen status of an order's lines, looked up either by series and
 * number or by locator, and shows the result in a dialog. Each constructor selects the lookup by
 * writing static fields, which the static nested callables read when they run. Instances and
 * callables therefore share those fields, so building another instance before an earlier request
 * has run changes what that request asks for. doInBackground runs the matching callable on its own
 * thread with a timeout and turns each JSON element into a TLineaEstado. onPostExecute shows one
 * of three dialogs depending on whether the result is null, empty or filled.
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
import com.galriren.clases.TLineaEstado;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.InfoCocinaDialog;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Consulta al TPV el estado en cocina de las líneas de una comanda (serie/número) o de un localizador
 */
public class ConsultarEstadoCocina extends AsyncTask<Void, Void, ArrayList<TLineaEstado>> {

    /**
     * Static so the static callables can read them; series/number mode is only used when both
     * values are non-zero.
     */
    private static int iSerie = 0;
    private static int iNumero = 0;
    /**
     * Locator mode is only used when this is non-empty and the series/number pair is not set.
     */
    private static String sLocalizador = "";
    /**
     * Written on the background thread and read in onPostExecute once doInBackground has returned.
     */
    private String ExceptionMsg = "";
    private FragmentActivity mFragmentActivity;
    private ProgresoDialog dialog;

    /**
     * Clears the locator so that doInBackground takes the series/number branch; for example
     * (activity, 3, 1205) queries series 3, number 1205.
     */
    public ConsultarEstadoCocina(FragmentActivity fgActivity, int iSerieAux, int iNumeroAux) {
        mFragmentActivity = fgActivity;
        OrderLan.ULTIMA_ACCION = 0;
        iSerie = iSerieAux;
        iNumero = iNumeroAux;
        sLocalizador = "";
        dialog = new ProgresoDialog(mFragmentActivity);
    }

    /**
     * Zeroes series and number so the locator branch is chosen; if the locator is also empty,
     * neither server call is made.
     */
    public ConsultarEstadoCocina(FragmentActivity fgActivity, String sLocalizadorAux) {
        mFragmentActivity = fgActivity;
        OrderLan.ULTIMA_ACCION = 0;
        iSerie = 0;
        iNumero = 0;
        sLocalizador = sLocalizadorAux;
        dialog = new ProgresoDialog(mFragmentActivity);
    }

    @Override
    protected void onPreExecute() {
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage(mFragmentActivity.getResources().getString(R.string.recuperando_informacion_estado));
        dialog.show();
        super.onPreExecute();
    }

    /**
     * Recupero las líneas con su estado
     * El metodo del servidor devuelve un JSONArray donde cada elemento es un objeto JSON que representa una linea
     */
    @Override
    protected ArrayList<TLineaEstado> doInBackground(Void... params) {
        ArrayList<TLineaEstado> alLineasEstado = new ArrayList<TLineaEstado>();
        try {
            TJSONArray JSONArrayLineasEstado = new TJSONArray();
            // Series/number wins whenever both are non-zero, whatever the locator holds.
            if (iSerie != 0 && iNumero != 0) {
                FutureTask<TJSONArray> ftConsultarEstadoFromMenuLan = new FutureTask<TJSONArray>(new ConsultarEstadoCocinaFromMenuLan());
                // A new single-thread executor for each call; get waits at most max_seg_espera
                // seconds, and shutdownNow in the finally interrupts the worker whether or not a
                // result arrived.
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.submit(ftConsultarEstadoFromMenuLan);
                try {
                    JSONArrayLineasEstado = ftConsultarEstadoFromMenuLan.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
                } finally {
                    es.shutdownNow();
                }
            } else if (!sLocalizador.isEmpty()) {
                FutureTask<TJSONArray> ftConsultarEstadoLocFromMenuLan = new FutureTask<TJSONArray>(new ConsultarEstadoCocinaLocFromMenuLan());
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.submit(ftConsultarEstadoLocFromMenuLan);
                try {
                    JSONArrayLineasEstado = ftConsultarEstadoLocFromMenuLan.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
                } finally {
                    es.shutdownNow();
                }
            }
            /** Cojo líneas uno a uno **/
            for (int i = 0; i < JSONArrayLineasEstado.size(); i++) {
                try {
                    TJSONObject JSONObjeto = JSONArrayLineasEstado.getJSONObject(i);
                    TLineaEstado mLineaEstado = new TLineaEstado();
                    mLineaEstado.lineaEstadoFromJSONObject(JSONObjeto);
                    alLineasEstado.add(mLineaEstado);
                } catch (Exception e) {
                    Log.e("OrderLan", "Error recuperando información de estado de comanda", e);
                }
            }
        } catch (TimeoutException e) {
            ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
            alLineasEstado = null;
        } catch (Exception ex) {
            ExceptionMsg = ex.getMessage();
            alLineasEstado = null;
        }
        return alLineasEstado;
    }

    @Override
    protected void onPostExecute(ArrayList<TLineaEstado> alLineasEstado) {
        if (dialog.isShowing())
            dialog.dismiss();
        // On failure the request code is stored in ULTIMA_ACCION before the message goes to
        // Excepciones.gestionarExcepcion.
        if (alLineasEstado == null) {
            OrderLan.ULTIMA_ACCION = OrderLan.REQUEST_CODE_CONSULTAR_ESTADO_COCINA;
            Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), mFragmentActivity);
        } else {
            // An empty list shows a plain notice, and ULTIMA_ACCION keeps the 0 set by the
            // constructor.
            if (alLineasEstado.size() == 0) {
                String sTitulo = mFragmentActivity.getResources().getString(R.string.info_estado_comanda);
                String sTexto = mFragmentActivity.getResources().getString(R.string.estado_comanda_sin_lineas);
                int iRequest = OrderLan.REQUEST_CODE_VOID;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(mFragmentActivity.getSupportFragmentManager(), "Dialog");
            } else {
                OrderLan.ULTIMA_ACCION = 0;
                String sTitulo = mFragmentActivity.getResources().getString(R.string.info_estado_comanda);
                // Reads the static fields at display time; for example series 3, number 1205 adds
                // " Comanda 3/1205", and locator A12 adds " Localizador A12".
                if (iSerie != 0 && iNumero != 0)
                    sTitulo += " Comanda " + String.valueOf(iSerie) + "/" + String.valueOf(iNumero);
                else if (!sLocalizador.isEmpty())
                    sTitulo += " Localizador " + sLocalizador;
                int iRequest = OrderLan.REQUEST_CODE_VOID;
                InfoCocinaDialog dialogFragment = InfoCocinaDialog.newInstance(iRequest, sTitulo, alLineasEstado);
                dialogFragment.show(mFragmentActivity.getSupportFragmentManager(), "Dialog");
            }
        }
        super.onPostExecute(alLineasEstado);
    }

    /**
     * Recupero líneas de la comanda desde el servidor
     */
    public static class ConsultarEstadoCocinaFromMenuLan implements Callable<TJSONArray> {
        TJSONArray JSONLineasEstado;

        @Override
        public TJSONArray call() throws Exception {
            try {
                String err = "";
                DSProxy.TOrderLanServerMethods.ConsultaEstadoCocinaReturns ret;
                try {
                    // err goes in empty; the server's error text comes back in ret.error instead.
                    ret = OrderLan.ServerMethods.ConsultaEstadoCocina(OrderLan.getJSONLoginDevice(), iSerie, iNumero, err);
                } catch (DBXException e) {
                    try {
                        // A "session has expired" failure gets one retry with getJSONLoginDevice
                        // called again; any other DBXException, or a failed retry, is rethrown
                        // keeping only its message.
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = OrderLan.ServerMethods.ConsultaEstadoCocina(OrderLan.getJSONLoginDevice(), iSerie, iNumero, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }
                // A call that returns normally still counts as a failure when ret.error is
                // non-empty.
                if (!ret.error.isEmpty()) {
                    throw new Exception(ret.error);
                } else {
                    JSONLineasEstado = ret.returnValue;
                }
            } catch (Exception e) {
                // Flattens every failure into a plain Exception that carries only the message.
                throw new Exception(e.getMessage());
            }
            return JSONLineasEstado;
        }
    }

    /**
     * Recupero líneas del localizador desde el servidor
     */
    public static class ConsultarEstadoCocinaLocFromMenuLan implements Callable<TJSONArray> {
        TJSONArray JSONLineasEstado;

        @Override
        public TJSONArray call() throws Exception {
            try {
                String err = "";
                DSProxy.TOrderLanServerMethods.ConsultaEstadoCocinaLocReturns ret;
                try {
                    ret = OrderLan.ServerMethods.ConsultaEstadoCocinaLoc(OrderLan.getJSONLoginDevice(), sLocalizador, err);
                } catch (DBXException e) {
                    try {
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = OrderLan.ServerMethods.ConsultaEstadoCocinaLoc(OrderLan.getJSONLoginDevice(), sLocalizador, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }
                if (!ret.error.isEmpty()) {
                    throw new Exception(ret.error);
                } else {
                    JSONLineasEstado = ret.returnValue;
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONLineasEstado;
        }
    }
}
