/*
 * Sends the preferences XML file named after OrderLan.bd to the server as configuration and
 * reports the outcome with a toast. doInBackground runs EnviarConfiguracionServicio on a one-off
 * single-thread executor and waits at most OrderLan.seg_espera_conectar seconds, turning any
 * failure into ExceptionMsg. onPostExecute checks ExceptionMsg before the returned code, so a
 * recorded error message always takes priority over the code.
 */
package com.galriren.actions;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;
import com.galriren.utils.UtilsClasses;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ExportarConfiguracion extends AsyncTask<Void,Void,Integer> {
    /**
     * An empty value means no failure. doInBackground fills it on timeout, interruption or any
     * exception from the callable, and onPostExecute reads it on the UI thread.
     */
    private String ExceptionMsg="";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        FutureTask<Integer> ftEnviarConfiguracion = null;
        Integer iRes=-1;//No hemos ejecutado todavía

        ftEnviarConfiguracion = new FutureTask<>(new EnviarConfiguracionServicio());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftEnviarConfiguracion);
        // shutdown still lets the submitted task finish but accepts no new work, so the worker
        // thread ends once the call returns, even after a timeout here.
        es.shutdown();
        try {
            // A failure inside the callable arrives wrapped in an ExecutionException and lands in
            // the generic catch with that wrapper's message.
            iRes = ftEnviarConfiguracion.get(OrderLan.seg_espera_conectar, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException e) {
            this.ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
        } catch (Exception e) {
            this.ExceptionMsg = e.getMessage();
        }
        return iRes;
    }


    @Override
    protected void onPostExecute(Integer iRes) {
        if(!this.ExceptionMsg.isEmpty()) {
            OrderLan.mostrarToastDesdeThread("Error enviando configuración.");
            Log.e("OrderLan", "Error en ExportarConfiguracion", new Exception(this.ExceptionMsg));
        } else if(iRes==1) {
            OrderLan.mostrarToastDesdeThread("Configuración enviada correctamente.");
        } else {
            OrderLan.mostrarToastDesdeThread("Error en la recepción de la configuración.");
        }
    }

    private static class EnviarConfiguracionServicio implements Callable<Integer> {
        public EnviarConfiguracionServicio() {
        }

        @Override
        public Integer call() throws Exception {
            String err = "";
            int iRes;
            try {
                DSProxy.TOrderLanServerMethods.GuardarConfiguracionEnServicioJSONReturns ret = null;
                TJSONObject JSONLogin = OrderLan.getJSONLoginDeviceCompleto();
                // FIELD_DESCRIPCION carries the same bd name that is used below to locate the
                // preferences file.
                JSONLogin.addPairs("FIELD_DESCRIPCION", OrderLan.bd);

                String sNombreSharedPrefs = OrderLan.bd;
                File data = Environment.getDataDirectory();
                String sep = File.separator;
                // With Environment.getDataDirectory() as /data and bd "caja", this resolves to
                // /data/data/<package>/shared_prefs/caja.xml, the file SharedPreferences keeps for
                // that name.
                String sCurrentPrefs = sep+"data"+sep+OrderLan.packageName+sep+"shared_prefs"+sep+sNombreSharedPrefs + ".xml";
                File fCurrentPrefs = new File(data, sCurrentPrefs);
                if(fCurrentPrefs.exists()) {

                    String sTexto=UtilsClasses.convertFileToString(fCurrentPrefs);
                    TJSONObject JSONDatos = new TJSONObject();
                    JSONDatos.addPairs("CONFIG_FILE", sTexto);

                    try {
                        ret = OrderLan.ServerMethods.GuardarConfiguracionEnServicioJSON(JSONLogin, JSONDatos, err);
                    } catch (DBXException e) {
                        try {
                            // A DBXException whose message mentions an expired session gets
                            // exactly one repeat of the same call. Any other error, or a failure
                            // of the repeat, is rethrown as a plain Exception that keeps only the
                            // message.
                            if (e.getMessage().toLowerCase().contains("session has expired")) {
                                ret = OrderLan.ServerMethods.GuardarConfiguracionEnServicioJSON(JSONLogin, JSONDatos, err);
                            } else {
                                throw new Exception(e.getMessage());
                            }
                        } catch (Exception ex) {
                            throw new Exception(ex.getMessage());
                        }
                    }
                } else {
                    throw new Exception("No se ha encontrado el fichero de configuración");
                }

                // A non-empty error string from the server is treated as a failure even when a
                // return value also came back.
                if (!ret.error.isEmpty()) {
                    throw new Exception(ret.error);
                } else {
                    iRes = ret.returnValue;
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return iRes;
        }
    }
}
