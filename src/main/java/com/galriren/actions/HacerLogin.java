/*
 * Logs a seller in, first against the local SQLite sellers and then, when needed, against the
 * server with a timeout. onPreExecute shows a progress dialog (unless reconnecting) and, in a
 * Comanda activity, its progress bar; onPostExecute hides both. A local match is enough when the
 * same login is already active and this is not a reconnection. Otherwise HacerLoginMenuLan calls
 * the server on a single-thread executor. On success the seller and connection are stored in
 * OrderLan, and the result goes to Excepciones when reconnecting or to the activity otherwise.
 */
package com.galriren.actions;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TConexion;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSVendedor;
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

public class HacerLogin extends AsyncTask<Void,Void,Boolean> {
    private String ExceptionMsg="";
    private Context context;
    private FragmentActivity activity;
    private ProgresoDialog dialog;
    private TConexion mConexion;
    private TVendedor mVendedor;
    private String sPass;
    /**
     * True when reopening a session. In that case no dialog is shown, the same-user shortcut is
     * skipped, and the result goes to Excepciones instead of the activity.
     */
    private boolean reconectar;

    public HacerLogin(FragmentActivity activityAux, TConexion ConexionAux, TVendedor VendedorAux, String pass, boolean reconectarAux) {
        activity=activityAux;
        context=activity;
        // Built here so both UI-thread callbacks share it. The isShowing check in onPostExecute
        // covers the reconnect case, where it is never shown.
        dialog = new ProgresoDialog(context);
        mConexion=ConexionAux;
        mVendedor=VendedorAux;
        sPass=pass;
        reconectar=reconectarAux;
    }

    @Override
    protected void onPreExecute() {
        if (!reconectar) {
            dialog.setCancelable(false);
            dialog.setMessage(context.getResources().getString(R.string.haciendo_login));
            dialog.show();
        }
        //Si está disponible, ponemos el progresbar
        try {
            // Any other activity type, or a failure reaching pbLoading, leaves the screen
            // unchanged because the exception is ignored.
            if (activity instanceof Comanda) {
                Comanda ComandaActivity = (Comanda) activity;
                ComandaActivity.pbLoading.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean loginOk=false;

        // The database is opened only around the local check and closed before any network wait.
        OrderLan.openDBRead();
        DSVendedor dsVendedor = new DSVendedor();
        // Null means the login and password match no local seller. That ends the attempt with a
        // fixed message and no server call.
        TVendedor Vendedor = dsVendedor.hacerLoginSQLite(mVendedor.getLogin(), sPass);
        OrderLan.closeDB();

        if(Vendedor!=null) {

            if(OrderLan.Vendedor!= null && !reconectar && mVendedor.getLogin().equals(OrderLan.Vendedor.getLogin())) {
                //Si ya estaba conectado y no nos hemos ido al menuform, estamos en el mismo usuario
                //Tenemos que considerar que al reconectar desde menuform no lo hariamos con el mismo usuario
                loginOk=true;
            } else {
                FutureTask<Boolean> ftLoginMenuLan = null;
                ftLoginMenuLan = new FutureTask<>(new HacerLogin.HacerLoginMenuLan(mConexion, mVendedor.getLogin(), sPass));
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.submit(ftLoginMenuLan);
                es.shutdown();
                try {
                    // Waits OrderLan.seg_espera_conectar seconds. A timeout or interruption leaves
                    // loginOk false with the timeout text, and a failure in the callable leaves it
                    // false with the wrapped exception's message.
                    loginOk = ftLoginMenuLan.get(OrderLan.seg_espera_conectar, TimeUnit.SECONDS);
                } catch (InterruptedException | TimeoutException e) {
                    this.ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido);
                } catch (Exception e) {
                    this.ExceptionMsg = e.getMessage();
                }
            }
        } else {
            this.ExceptionMsg = "Usuario o contraseña incorrectas";
        }
        return loginOk;
    }

    @Override
    protected void onPostExecute(Boolean loginOk) {
        //Si está disponible, quitamos el progresbar
        try {
            if (activity instanceof Comanda) {
                Comanda ComandaActivity = (Comanda) activity;
                ComandaActivity.pbLoading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        //Cerrar el progreso
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {}
        }

        if(!loginOk) {
            // Failures go through Excepciones with the collected message. A plain false from the
            // server with no error string arrives here with an empty message.
            Excepciones.gestionarExcepcion(new Exception(this.ExceptionMsg), activity);
        } else {
            OrderLan.intentosAbrirSesion = 0; //Devolvemos los intentos a su valor
            OrderLan.setLogin(mVendedor);
            OrderLan.setConexion(mConexion);
            if(reconectar) {
                //La acción a seguir es ya a parte
                //El intentosabrirsesion lo pongo a cero aqui para indicar todo ha ido bien.
                Excepciones Ex = Excepciones.newInstance();
                Ex.onFinishAccion(OrderLan.REQUEST_CODE_HACER_LOGIN, RESULT_OK, null); //Ya se encarga esta
            } else {
                //La acción a seguir es ir a menuform
                AccionInterface accionInterface = (AccionInterface)activity;
                accionInterface.onFinishAccion(OrderLan.REQUEST_CODE_HACER_LOGIN, RESULT_OK, null);
            }
        }
    }

    /**
     * Callable for the server login. It receives the connection and credentials at construction
     * instead of reading the outer task's fields from the worker thread.
     */
    private static class HacerLoginMenuLan implements Callable<Boolean> {
        String login;
        String password;
        TConexion mConexion;

        public HacerLoginMenuLan(TConexion Conn, String loginAux, String passwordAux) {
            this.login=loginAux;
            this.password=passwordAux;
            this.mConexion=Conn;
        }

        @Override
        public Boolean call() throws Exception {
            boolean loginOk;
            try {
                String err = "";
                DSProxy.TOrderLanServerMethods.LoginJSONReturns ret;
                TJSONObject JSONDatos = OrderLan.getJSONLoginDeviceCompleto();
                // The request combines the device login data with the connection's database id and
                // the typed login and password.
                JSONDatos.addPairs("FIELD_BD", mConexion.getIdBD());
                JSONDatos.addPairs("FIELD_LOGIN", this.login);
                JSONDatos.addPairs("FIELD_PASS", this.password);

                try {
                    ret = OrderLan.ServerMethods.LoginJSON(JSONDatos, err);
                } catch (DBXException e) {
                    try {
                        // On an expired-session DBXException the call is repeated once through
                        // OrderLan.getServerMethods(). Other errors are rethrown keeping only
                        // their message.
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = OrderLan.getServerMethods().LoginJSON(JSONDatos, err);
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
                    loginOk = ret.returnValue;
                }

                //Guardamos los datos de inicio de sesión //todo: Habría que encriptar
                if (loginOk) {
                    String keyLogin = OrderLan.context.getResources().getString(R.string.key_reconectar_usuario);
                    OrderLan.setStringPref(OrderLan.bdPrefs,keyLogin, this.login);
                    String keyPass = OrderLan.context.getResources().getString(R.string.key_reconectar_pass);
                    OrderLan.setStringPref(OrderLan.bdPrefs,keyPass, this.password);
                }

            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return loginOk;
        }

    }
}
