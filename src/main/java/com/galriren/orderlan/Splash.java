/*
 * Startup screen that checks the device's stored licence record ("huella") before opening Login.
 * onCreate finds the views, deletes a leftover downloaded apk and starts the checks: with
 * internet, ActualizarHuellaContrato refreshes the record in the background and stores its error
 * text in sMensajeError before comprobarHuella runs; without internet, comprobarHuella runs at
 * once. comprobarHuella maps the day count from LanUpdates to a denied screen, a warning, or the
 * continue path. The continue path, lanzarAplicacion, shows the status and posts SplashHandler,
 * which may update the contract version and copy asset files before starting Login and finishing.
 * Registration and warning dialogs report back through onFinishFragmentDialog, which either
 * restarts the checks or shows the denied state.
 */
package com.galriren.orderlan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galriren.clases.OrderLan;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.RegisterDeviceDialog;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.lanupdates.LanUpdates;
import com.galriren.lanupdates.THuella;
import com.galriren.lanupdates.TVersion;
import com.galriren.utils.StrUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements DialogoInterface so that AvisoDialog and RegisterDeviceDialog can hand their results
 * back through onFinishFragmentDialog, keyed by the request code passed to each dialog's
 * newInstance.
 */
public class Splash extends FragmentActivity implements DialogoInterface{

	/**
	 * tv_licencia carries the progress, status or error text for each step; tv_id shows the device
	 * id, and once a step finishes it also shows the licence identifiers.
	 */
	private TextView tv_version, tv_licencia, tv_id; 
    private TVersion VersionDisponible;


    /*Duracion de splash*/
	private int SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * Sent to Login as the DATA_RESTAURAR extra; nothing in this class changes it from false.
     */
    private boolean bRestaurarBotonera = false;

    /**
     * ll_splash is made visible only by permisoDenegado and is hidden again whenever a task or
     * lanzarAplicacion runs. The other two layouts are hidden in onCreate and are not shown again
     * by this class.
     */
    private LinearLayout ll_splash, ll_acerca_de, ll_datos_contacto;
    private ImageButton  bt_registrar;

	private ProgressBar pb_download;

    /**
     * Message shared across the check steps. It holds server error text or warning text. An empty
     * string or a lone "\n" means there is nothing to report, and in that case lanzarAplicacion
     * shows the green licensed text instead of this message in orange.
     */
    private String sMensajeError = "";

    /**
     * Text size used for denied messages, 10% larger than the licence label's default size; for
     * example, a 20px label becomes 22px.
     */
    float fTamanoError;

    /**
     * Runs the delayed SplashHandler. AbrirVentanaLogin replaces this instance, so onBackPressed
     * must clear the current field to cancel a pending Login launch.
     */
    Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.splash);
	    tv_version = (TextView) findViewById(R.id.splash_tv_version);
	    tv_version.setText("Versión: "+OrderLan.version);
	    
        tv_licencia = (TextView) findViewById(R.id.splash_tv_licencia);
        fTamanoError = tv_licencia.getTextSize() * 1.10f;

        tv_id = (TextView) findViewById(R.id.splash_tv_id);
	    tv_id.setText(OrderLan.DEVICE_ID);
        
        bt_registrar = (ImageButton) findViewById(R.id.splash_bt_registrar);
        pb_download = (ProgressBar) findViewById(R.id.splash_pb_download);
        // Stays hidden until one of the background tasks shows it in onPreExecute.
        pb_download.setVisibility(View.GONE);
        
        ll_acerca_de = (LinearLayout) findViewById(R.id.splash_ll_botonera_acerca_de);
        ll_splash = (LinearLayout) findViewById(R.id.splash_ll_botonera_splash);
        ll_datos_contacto = (LinearLayout) findViewById(R.id.splash_ll_datos_contacto);
        
        ll_acerca_de.setVisibility(View.GONE);
        ll_splash.setVisibility(View.GONE);
        ll_datos_contacto.setVisibility(View.GONE);

		//Buscar archivo .apk previo y borrarlo
		String PATH,apkFileName;
		// Deletes OrderLan.apk from the download folder on external storage. The boolean result of
		// delete is ignored, so a missing file is harmless.
		PATH = Environment.getExternalStorageDirectory() + "/download/" ;
		File dir = new File(PATH);
		apkFileName = "OrderLan.apk";
		File file = new File(dir, apkFileName);
		file.delete();
        
        bt_registrar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v){  
	        	registrarDispositivo();
	        }
        });
        
        // Debug builds skip every licence check. The delay is set to zero before lanzarAplicacion
        // reads it in AbrirVentanaLogin, so Login opens on the next pass of the main looper.
        if (OrderLan.DEBUG) {
        	SPLASH_DISPLAY_LENGTH=0;
        	lanzarAplicacion();
        } else {
            iniciarComprobaciones();
        }

        //Reseteamos el bloqueo de usuario de la sesión anterior
        OrderLan.resetBloqueoUsuario(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        pb_download.setEnabled(false);
    }

    /**
     * finish alone would not stop a SplashHandler that is already posted, which would still start
     * Login. Removing every callback and message on the handler cancels it.
     */
    @Override
    public void onBackPressed() {
        finish();
        if (handler !=null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Entry point for the checks. It is also called again after a successful new registration and
     * after the request-code 103 warning dialog closes. When the device is online, comprobarHuella
     * runs from the task's onPostExecute, so sMensajeError already holds the server's reply by
     * then. Any exception thrown while starting the task is swallowed, which leaves the screen as
     * it was.
     */
    private void iniciarComprobaciones() {
        if (OrderLan.hayInternet()) {
            try {
                new ActualizarHuellaContrato().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
            }
        } else {
            comprobarHuella();
        }
    }

    /**
     * Routes on the code returned by LanUpdates.comprobarHuella. -4 opens a dialog whose close
     * leads to the denied state. -3 and -2 deny with the server message, and -3 falls back to a
     * device-change text. -1 defers to the expiry check. 0 denies because the deadline has passed.
     * Anything else continues. For example, 3 sets a "3 days remaining" warning and continues,
     * while 30 or -9 continue and keep whatever message is already stored.
     */
    private void comprobarHuella () {
        int diasRestantes = LanUpdates.comprobarHuella(this, OrderLan.systemPrefs);
        if (diasRestantes == -4){
            String sTitulo = getResources().getString(R.string.atencion);
            String sTexto = getResources().getString(R.string.registro_incorrecto);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(104, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialogo");
        } else if (diasRestantes == -3){
            // A server reply of just "\n" is treated as empty, so the device-change text is shown
            // instead of a blank line.
            if (sMensajeError.equals("\n") || sMensajeError.length() == 0) {
                sMensajeError = getResources().getString(R.string.registro_incorrecto_cambio_dispositivo);
            }
            permisoDenegado(sMensajeError);
        } else if (diasRestantes == -2) {
            // If no server message was stored, permisoDenegado receives an empty string and shows
            // the generic no-licence text.
            permisoDenegado(sMensajeError);
        } else if (diasRestantes == -1) {
            comprobarCaducidadHuella();
        } else if (diasRestantes == 0 ) {
            permisoDenegado(getResources().getString(R.string.superada_fecha_limite));
        } else if ( diasRestantes > 0 && diasRestantes < 7) {
            // This warning replaces any server message, and because the user is still let through,
            // lanzarAplicacion shows it in orange.
            sMensajeError = getResources().getString(R.string.restan_dias_contrato, String.valueOf(diasRestantes));
            buscarActualizaciones();
        } else {
            buscarActualizaciones();
        }
    }

    /**
     * Uses the day count from LanUpdates.comprobarCaducidadHuella. Below 7 it continues and keeps
     * any existing message. From 7 to 13 it continues with a warning showing 14 minus the count;
     * for example, 10 shows "4". At 14 or more it denies. Both texts are set only when
     * sMensajeError is still empty, so a server message takes priority.
     */
    private void comprobarCaducidadHuella () {
        int diasCaducada = LanUpdates.comprobarCaducidadHuella(OrderLan.systemPrefs);
        if (diasCaducada < 7) {
            buscarActualizaciones();
        } else if (diasCaducada < 14){
            if (sMensajeError.length() == 0) {
                sMensajeError = getResources().getString(R.string.caducidad_huella_proxima, String.valueOf( 14 - diasCaducada ) );
            }
            buscarActualizaciones();
        } else {
            if (sMensajeError.length() == 0) {
                sMensajeError = getResources().getString(R.string.huella_caducada);
            }
            permisoDenegado(sMensajeError);
        }
    }

	 /**
	  * Opens the registration dialog with request code 32 unless a fragment tagged FRAG_REGISTER
	  * is already present, so repeated taps do not stack dialogs. The ids entered by the user come
	  * back in onFinishFragmentDialog.
	  */
	 private void registrarDispositivo(){
		try {
	        FragmentManager fm = getSupportFragmentManager();
	        Fragment fDialog = fm.findFragmentByTag("FRAG_REGISTER");
	        if (fDialog ==null) {
	        	RegisterDeviceDialog dialogFragment = RegisterDeviceDialog.newInstance(32, "ORDA", OrderLan.version);
	            dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
	        }
		} catch (Exception e) {
			Log.e ("OrderLan", "Error Splash::registrarDispositivo", e);
		}
	}  
	
	/**
	 * Shows the denied state and stops the flow here, because nothing from this method leads on to
	 * Login. Text is enlarged and turned red, and ll_splash is shown so the user can register
	 * again. An empty message falls back to the generic no-licence string, and a
	 * "java.lang.Exception: " prefix from server errors is removed.
	 */
	private void permisoDenegado (String mensaje) {
        tv_licencia.setTextSize(fTamanoError);
	    if (mensaje.length() > 0 ) {
	    	String s = mensaje.replaceAll("java.lang.Exception: ", "");
            // Lowercasing makes this match of the database truncation message case-insensitive.
            // When it matches, the raw message is replaced with the fixed text about too many
            // registration attempts.
            if (s.toLowerCase().contains("datos de cadena o binarios se trunca")) {
                tv_licencia.setText("Se ha excedido el número máximo de intentos de registro para esta licencia." + "\r\n" +
                        "Debe contactar con Ejemplo Software para volver a registrar.");
            } else {
            	tv_licencia.setText(s);
            }
	    } else {
	    	tv_licencia.setText(getResources().getString(R.string.sinlicencia));
	    }

	  // Any failure while loading the record is swallowed, and tv_id then keeps whatever it showed
	  // before.
	  try {
		  THuella Huella = new THuella();
		  Huella.loadHuella(OrderLan.systemPrefs);
		  String huella = OrderLan.DEVICE_ID;
		  huella += "\n" + getResources().getString(R.string.folder);
		  // Appends the four record ids joined by dashes under the device id and folder text; for
		  // example, client 5, contract 20, bundle 1 and detail 3 give "5-20-1-3".
		  huella += "\n" + String.valueOf(Huella.getCliente())+"-"+String.valueOf(Huella.getContrato())+"-"+String.valueOf(Huella.getBundle())+"-"+String.valueOf(Huella.getDetalleContrato());
		  tv_id.setText(huella); 
	  } catch (Exception e) {}

	  tv_licencia.setTextColor(getResources().getColor(R.color.rojo));
	  ll_splash.setVisibility(View.VISIBLE);
	  pb_download.setVisibility(View.GONE);
	}

    /**
     * Every continue branch of the checks passes through here and goes straight on to
     * lanzarAplicacion.
     */
    private void buscarActualizaciones () {
        lanzarAplicacion();
    }

    /**
     * Compares the current version with the stored last-run version as plain strings, character by
     * character. "8.4.0" against "8.3.5" is positive at the second digit, and any version starting
     * with a digit beats the "-" default. When the current version is newer, it collects release
     * notes in a cancelable=false dialog; otherwise it goes straight to lanzarAplicacion.
     */
    private void mostrarMejoras () {
        try {
            String version_actual = OrderLan.version;
            String version_ultima = OrderLan.systemPrefs.getString("ultima_version_ejecutada", "-");

            tv_licencia.setText(R.string.comprobando_licencia);
            if (!version_ultima.isEmpty() && version_actual.compareTo(version_ultima) > 0) {
                tv_licencia.setText(R.string.abriendo_turno);
                AlertDialog.Builder mejoras = new AlertDialog.Builder(this, 3);
                mejoras.setCancelable(false);
                LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.popup_mejoras, null);

                TextView tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
                tv_titulo.setText(R.string.lista_mejoras);

                TextView tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);
                tv_texto.setText("");

                String sMejoras = "";
                boolean bFinMejoras = false;

                // If the last-run version is already 8.4.0, no notes are added, so sMejoras stays
                // empty and the dialog is skipped below.
                if (version_ultima.contains("8.4.0")) {
                    bFinMejoras = true;
                }

                // Each block appends one version's notes, newest first, and then stops the chain
                // once the last-run version matches the next older release. For example, a last
                // run of "8.3.4" appends the 8.4.0 and 8.3.5 notes and then matches in the 8.3.5
                // block, so only releases newer than the one last run are listed.
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v8_4_0);
                    if (version_ultima.startsWith("8.3.5")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v8_3_5);
                    if (version_ultima.startsWith("8.3.4")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v8_3_4);
                    if (version_ultima.startsWith("8.2.0")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v8_2_0);
                    if (version_ultima.startsWith("8.1.2")) {
                        bFinMejoras = true;
                    }
                }
                    
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v8_1_2);
                    if (version_ultima.startsWith("8.1.1")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v8_1_1);
                    if (version_ultima.startsWith("8.1.0")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v8_1_0);
                    if (version_ultima.startsWith("8.0.2")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v8_0_2);
                    if (version_ultima.startsWith("8.0.1")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v8_0_1);
                    if (version_ultima.startsWith("8.0.0")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v8_0_0);
                    if (version_ultima.startsWith("7.5.0")) {
                        bFinMejoras = true;
                    }
                }
                    
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v7_5_0);
                    if (version_ultima.startsWith("7.4.0")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v7_4_0);
                    if (version_ultima.startsWith("7.3.2")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v7_3_2);
                    if (version_ultima.startsWith("7.3.1")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v7_3_1);
                    if (version_ultima.startsWith("7.3.0")) {
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v7_3_0);
                    if (version_ultima.startsWith("7.0.8")) {
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v7_0_8);
                    // The prefix "7.0." stops the chain for every 7.0.x release, so all of them
                    // see notes from 7.0.8 onward.
                    if (version_ultima.startsWith("7.0.")) {
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v7_0_0);
                    // From here on the checks use contains rather than startsWith, so the version
                    // text may appear anywhere in the stored string.
                    if (version_ultima.contains("6.1.5")) {
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v6_1_5);
                    if (version_ultima.contains("6.1.4")) {
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v6_1_4);
                    if (version_ultima.contains("6.1.3")) {
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v6_1_3);
                    if (version_ultima.contains("6.1.2")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v6_1_2);
                    if (version_ultima.contains("6.0.2")){
                        bFinMejoras = true;
                    }
                }

                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v6_0_2);
                    // A last run of either 6.0.0 or 6.0.1 stops here, so both see the 6.0.2 notes
                    // and everything newer.
                    if (version_ultima.contains("6.0.0") || version_ultima.contains("6.0.1")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v6_0_0);
                    if (version_ultima.contains("5.3.0")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    // A last run of 5.3.0 stops in the block above, so it sees notes from 6.0.0
                    // upward. Older runs continue with the 5.2.2 notes.
                    sMejoras += "\n" + getResources().getString(R.string.v5_2_2);
                    if (version_ultima.contains("5.2.1")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v5_2_1);
                    if (version_ultima.contains("5.2.0")){
                        bFinMejoras = true;
                    }
                }
               
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v5_2_0);
                    if (version_ultima.contains("5.1.0")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v5_1_0);
                    if (version_ultima.contains("5.0.4")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v5_0_4);
                    if (version_ultima.contains("4.9.4")){
                        bFinMejoras = true;
                    }
                }
               
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_9_4);
                    if (version_ultima.contains("4.9.3")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_9_3);
                    if (version_ultima.contains("4.9.2")){
                        bFinMejoras = true;
                    }
                }
               
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_9_2);
                    if (version_ultima.contains("4.9.0")){
                        bFinMejoras = true;
                    }
                }
                
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_9_0);
                    if (version_ultima.contains("4.8.1")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_8_1);
                    if (version_ultima.contains("4.8.0")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_8_0);
                    if (version_ultima.contains("4.7.3")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_7_3);
                    if (version_ultima.contains("4.7.1")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_7_1);
                    if (version_ultima.contains("4.7.0")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_7_0);
                    if (version_ultima.contains("4.6.0")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_6_0);
                    if (version_ultima.contains("4.5.8")){
                        bFinMejoras = true;
                    }
                }
                    
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_5_8);
                    if (version_ultima.contains("4.5.7")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_5_7);
                    if (version_ultima.contains("4.5.6")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_5_6);
                    if (version_ultima.contains("4.5.5")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_5_5);
                    if (version_ultima.contains("4.5.4")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_5_4);
                    if (version_ultima.contains("4.5.3")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_5_3);
                    if (version_ultima.contains("4.5.2")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_5_2);
                    if (version_ultima.contains("4.5.1")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_5_1);
                    if (version_ultima.contains("4.5.0")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_5_0);
                    if (version_ultima.contains("4.4.9")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_4_9);
                    if (version_ultima.contains("4.4.8")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_4_8);
                    if (version_ultima.contains("4.4.6")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_4_6);
                    if (version_ultima.contains("4.4.4")){
                        bFinMejoras = true;
                    }
                }
                
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_4_4);
                    if (version_ultima.contains("4.4.2")){
                        bFinMejoras = true;
                    }
                }

                // If no earlier check matched, which includes the "-" default, every note down to
                // 4.4.2 has been appended by this point.
                if (!bFinMejoras) {
                    sMejoras += "\n" + getResources().getString(R.string.v4_4_2);
                    if (version_ultima.contains("4.4.0")){
                        bFinMejoras = true;
                    }
                }
             
                // Continuing re-registers the device with the stored record ids. bNuevoRegistro is
                // false, so the task's onPostExecute calls lanzarAplicacion whatever the server
                // returns.
                mejoras.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                        THuella Huella = new THuella();
                        Huella.loadHuella(OrderLan.systemPrefs);
                        new RegistrarDispositivo(Huella.getCliente(), 
                                Huella.getContrato(), 
                                Huella.getBundle(), 
                                Huella.getDetalleContrato(), 
                                false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                
                // With no notes collected, there is nothing to show and the app launches without
                // waiting for a button press.
                if (!sMejoras.equals("")) {
                    tv_texto.setText(sMejoras);
                    mejoras.setView(view);
                    mejoras.show();
                } else {
                    lanzarAplicacion();
                }
            } else {
                lanzarAplicacion();
            }
            
        } catch (Exception e) {
            Log.e("OrderLan","Error mostrando mejoras", e);
        }
    }

	/**
	 * Final stop before Login. A pending message is shown in orange after both casings of the
	 * exception prefix are removed; otherwise the licensed text is shown in green. It then
	 * refreshes the id block the same way permisoDenegado does and schedules Login.
	 */
	private void lanzarAplicacion() {
		ll_splash.setVisibility(View.GONE);
		pb_download.setVisibility(View.GONE);
		if (sMensajeError.length() > 0 && !sMensajeError.equals("\n")) {
			sMensajeError = sMensajeError.replace("java.lang.exception: ", "");
			sMensajeError = sMensajeError.replace("java.lang.Exception: ", "");
			tv_licencia.setText(sMensajeError);
			tv_licencia.setTextColor(getResources().getColor(R.color.naranja_oscuro));
	    } else {
	    	tv_licencia.setText(getResources().getString(R.string.conlicencia));
	    	tv_licencia.setTextColor(getResources().getColor(R.color.verde));
	    }

		try { THuella Huella = new THuella();
			  Huella.loadHuella(OrderLan.systemPrefs);
			  String huella = OrderLan.DEVICE_ID;
			  huella += "\n" + getResources().getString(R.string.folder);
			  huella += "\n" + String.valueOf(Huella.getCliente())+"-"+String.valueOf(Huella.getContrato())+"-"+String.valueOf(Huella.getBundle())+"-"+String.valueOf(Huella.getDetalleContrato());
			  tv_id.setText(huella);
		  } catch (Exception e) {
		  }

		AbrirVentanaLogin();
	}

   /*Espera 2 segundos y lanza la ventana de login*/
    public void AbrirVentanaLogin() { 
        // Storing the new handler in the field is what lets onBackPressed cancel this post.
        handler = new Handler(); 
        handler.postDelayed(new SplashHandler(), SPLASH_DISPLAY_LENGTH); 
    } 

    /**
     * Runs on the main thread after the splash delay. When the running version is newer than the
     * version last registered on the contract, it starts a background update; Login opens without
     * waiting for that update, because its onPostExecute does nothing. When the running version is
     * newer than the last-run version, it copies asset files. The "ultima_version_ejecutada"
     * preference is read here and in mostrarMejoras but is not written by this class.
     */
    private class SplashHandler implements Runnable 
    { 
	    public void run() {
            THuella tHuella = new THuella();
            tHuella.loadHuella(OrderLan.systemPrefs);
            if (StrUtils.versionCompare(OrderLan.version, tHuella.getUltima_version_registrada()) > 0 ) {
                // Actualizar versión  del contrato
                new ActualizarVersionContrato().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // "0" is the default when no version has been recorded, so any real version compares
            // as newer and triggers the copy on a first run.
            String sUltVersionEjecutada = OrderLan.systemPrefs.getString("ultima_version_ejecutada", "0");
            if (StrUtils.versionCompare(OrderLan.version, sUltVersionEjecutada) > 0) {
                copiarFormatos();
                if (sUltVersionEjecutada == "0") {
                    OrderLan.bPrimeraEjecucion = true;
                }
            }

            ventanaLogin();
	    }
    } 
    
    /**
     * finish follows startActivity so that going back from Login does not return to the splash. If
     * either call throws, the error is logged and the splash stays on screen.
     */
    private void ventanaLogin(){
    	try {
	    	Intent loginIntent;
	        loginIntent = new Intent(this, Login.class);
	        loginIntent.putExtra("DATA_RESTAURAR", bRestaurarBotonera);
	        loginIntent.putExtra("DATA_SPLASH", true);
	        this.startActivity(loginIntent);
	        finish();
    	} catch (Exception e) {
    		Log.e("OrderLan","Error ventanaLogin", e);
    	}
    }
    
    /**
     * Copies every entry in the asset root into OrderLan.pathFormatos under the same name,
     * overwriting existing files. An IOException on one file is skipped so the remaining files are
     * still copied, and the finally block closes both streams even after a partial copy. Any other
     * failure, including one from the listing, ends the whole copy silently.
     */
    private void copiarFormatos () {
        try {
            AssetManager assetManager = getAssets();
            String[] files = null;
            try {
                files = assetManager.list("");
            } catch (IOException e) {
            }
            for(String filename : files) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(filename);
                    out = new FileOutputStream(OrderLan.pathFormatos.getPath() + File.separator + filename);
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                } catch (IOException e) {
                } finally {
                    try { if (in != null) in.close(); } catch (IOException e) { }
                    try { if (out != null) out.close(); } catch (IOException e) { }
                }
            }
        } catch (Exception e ){
        }
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; for
     * example, 2500 bytes go out as 1024, 1024 and 452. Errors are logged here rather than thrown,
     * so the caller still closes the streams and keeps any partial file.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
              out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.e("OrderLan","Error copiando archivo", e);
        }
    }

    /**
     * Registers the device with the given ids off the main thread. For a new registration,
     * "WARNING_REGISTRO_1" opens a warning dialog whose close restarts the checks, an empty reply
     * restarts the checks directly, and any other reply denies. For a re-registration, the reply
     * is ignored and the app launches.
     */
    private class RegistrarDispositivo extends AsyncTask<Void, Integer, String> {
        boolean bNuevoRegistro = false;
        int iCliente, iContrato, iBundle, iDetalle;
        
        public RegistrarDispositivo(int iClienteAux, int iContratoAux, int iBundleAux, int iDetalleAux, boolean bNuevoRegistroAux) {
            this.bNuevoRegistro = bNuevoRegistroAux;
            this.iCliente = iClienteAux;
            this.iContrato = iContratoAux;
            this.iBundle = iBundleAux;
            this.iDetalle = iDetalleAux;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            tv_licencia.setText(R.string.registrando_dispositivo);
            ll_splash.setVisibility(View.GONE);
            pb_download.setVisibility(View.VISIBLE);
            // Indeterminate progress is used because the registration call reports no progress.
            pb_download.setIndeterminate(true);
        }

        @Override
        protected String doInBackground(Void... vacio) {
            // Pads the version to the form LanUpdates expects; for example, "8.4.0" becomes
            // "8.4.0.0.0.0".
            String version = OrderLan.version+".0.0.0";
            String error = LanUpdates.registrarDispositivo(getApplicationContext(), "ORDA", version, iCliente, iContrato, iBundle, iDetalle, OrderLan.systemPrefs);
            return error;
        }
        @Override
        protected void onPostExecute(String error) {
            try {
                if (bNuevoRegistro) {
                    if (error.equals("WARNING_REGISTRO_1")) {
                        String sTitulo = getResources().getString(R.string.atencion);
                        String sTexto = getResources().getString(R.string.warning_registro_1);
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(103, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Dialogo");
                    } else if (error != null && error.length() <= 0) {
                        iniciarComprobaciones();
                    } else {
                        String s = error;
                        // This is the same truncation check as in permisoDenegado, but it uses its
                        // own replacement text, and permisoDenegado then receives that text
                        // instead of the raw error.
                        if (error.toLowerCase().contains("los datos de cadena o binarios se trunca")) {
                            s = "Se ha superado el número de intentos de registro con este código.";
                        }
                        permisoDenegado(s);
                    }
                } else {
                    lanzarAplicacion();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Sends the running version to the contract in the background while showing progress. The
     * boolean result is dropped, and Login has usually already been started by the time it
     * finishes.
     */
    private class ActualizarVersionContrato extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            tv_licencia.setText(R.string.actualizando_licencia);
            ll_splash.setVisibility(View.GONE);
            pb_download.setVisibility(View.VISIBLE);
            pb_download.setIndeterminate(true);
        }

        @Override
        protected Boolean doInBackground(Void... vacio) {
            boolean bActualizado = LanUpdates.actualizarVersionContrato( "ORDA", OrderLan.version, OrderLan.systemPrefs);
            return bActualizado;
        }
        @Override
        protected void onPostExecute(Boolean bActualizado) {
        }
    }

    /**
     * Refreshes the stored licence record from the server before the local check runs. Whatever
     * error text the server returns becomes sMensajeError, which the -2 and -3 branches and the
     * warning display then use.
     */
    private class ActualizarHuellaContrato extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            tv_licencia.setText(R.string.comprobando_licencia);
            ll_splash.setVisibility(View.GONE);
            pb_download.setVisibility(View.VISIBLE);
            pb_download.setIndeterminate(true);
        }

        @Override
        protected String doInBackground(Void... vacio) {
            String error = LanUpdates.actualizarHuellaContrato( "ORDA", OrderLan.version, OrderLan.systemPrefs);
            return error;
        }
        @Override
        protected void onPostExecute(String error) {
            sMensajeError = error;
            comprobarHuella();
        }
    }

    /**
     * Handles dialog results by request code. Code 32 (registration): OK parses the four string
     * extras as ints and starts a new registration, and a missing or non-numeric value is silently
     * ignored, which leaves the screen unchanged; any other result redisplays the current text in
     * the denied layout. Code 103 restarts the checks. Code 104 shows the registration-error
     * denial.
     */
    @Override
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) { 
        try {
        	if (RequestCode == 32) {
	    		if (result == Activity.RESULT_OK){
	    			try {
	    				int iCliente = Integer.parseInt(data.getStringExtra("KEY_CLIENTE"));
	    				int iContrato = Integer.parseInt(data.getStringExtra("KEY_CONTRATO"));
	    				int iBundle = Integer.parseInt(data.getStringExtra("KEY_BUNDLE"));
	    				int iDetalle = Integer.parseInt(data.getStringExtra("KEY_DETALLE"));
	    				new RegistrarDispositivo(iCliente, iContrato, iBundle, iDetalle, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    			} catch (Exception e) {
	    			}
	    		} else {
	    			try {
	                    permisoDenegado (tv_licencia.getText().toString());
					} catch (Exception e) {
						Log.e("OrderLan","Error onFinishFragmentDialog desde splash", e);
					}
	    		}
        	} else if (RequestCode == 103 ) {
                iniciarComprobaciones();
            } else if (RequestCode == 104 ) {
                permisoDenegado(getResources().getString(R.string.registro_incorrecto));
            }
        }
        catch (Exception e){
    		Log.e("OrderLan","Error onFinishFragmentDialog desde splash", e);
        }
    }

}
