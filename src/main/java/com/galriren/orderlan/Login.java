/*
 * Login screen from which the waiter opens a company database. onResume loads the server's
 * connection list in the background, capped at a timeout. Pressing enter makes the chosen
 * connection current, opens its database and preferences, then loads the waiters. Employee
 * selection follows, and a successful result from it moves on to the shift screen. The same
 * activity receives the update-search callbacks and reports their result in the status line.
 */
package com.galriren.orderlan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.adapters.ConexionesAdapter;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TConexion;
import com.galriren.datasources.DSVendedor;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BuscarActualizacionInterface;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.lanupdates.TVersion;
import com.galriren.prefs.ConfigPrefs;
import com.galriren.utils.StrUtils;
import com.galriren.utils.UtilsClasses;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Start of the waiter's flow: lists the server's connections (one per company database), opens the
 * chosen database, loads its waiters and, once one has logged in through Empleados, opens
 * SeleccionarTurno.
 */
public class Login extends FragmentActivity implements AccionInterface, DialogoInterface, BuscarActualizacionInterface {

	private Spinner sp_conexiones;
	private TextView tv_estado;
	private ArrayList<TConexion> listaConexiones = new ArrayList<TConexion>();
	private ConexionesAdapter conexionesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		sp_conexiones = (Spinner) findViewById(R.id.login_sp_conexiones);
		tv_estado = (TextView) findViewById(R.id.login_tv_estado);
		tv_estado.setText("Versión " + OrderLan.version);

		conexionesAdapter = new ConexionesAdapter(this, R.layout.spinner_item, listaConexiones);
		conexionesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
		sp_conexiones.setAdapter(conexionesAdapter);

		findViewById(R.id.login_bt_entrar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				entrar();
			}
		});
		findViewById(R.id.login_bt_configuracion).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Login.this, ConfigPrefs.class));
			}
		});

		Intent intent = getIntent();
		// A launch from the splash screen records the running version as the last one executed, in
		// the device preferences.
		if (intent.getBooleanExtra(OrderLan.DATA_SPLASH, false)) {
			OrderLan.systemPrefs.edit().putString("ultima_version_ejecutada", OrderLan.version).commit();
		}
		if (intent.getBooleanExtra(OrderLan.DATA_ACERCA_DE, false)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage("Versión " + OrderLan.version)
					.setPositiveButton(R.string.aceptar, null)
					.show();
		}

		// Starts the UDP listener service and an update search. The search is given this activity,
		// which implements BuscarActualizacionInterface.
		startService(OrderLan.IntentUDPListener);
		new UtilsClasses.GetUltimaVersionDisponible(this).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also on return from ConfigPrefs, so a new server address takes effect.
		if (!isFinishing()) new CargarConexiones().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs ConectarSVC on its own single-thread executor so the wait can be capped at
	 * OrderLan.seg_espera_conectar seconds. A timeout becomes the session-timeout message. Any
	 * other failure keeps only its message.
	 */
	private class CargarConexiones extends AsyncTask<Void, Void, TJSONObject> {
		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask makes the background write
		 * visible on the UI thread.
		 */
		private Exception error;

		@Override
		protected TJSONObject doInBackground(Void... params) {
			FutureTask<TJSONObject> ftConectar = new FutureTask<TJSONObject>(new UtilsClasses.ConectarSVC());
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ftConectar);
			try {
				return ftConectar.get(OrderLan.seg_espera_conectar, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				error = new Exception(getString(R.string.error_sesion_tiempo_excedido));
			} catch (Exception e) {
				error = new Exception(e.getMessage());
			} finally {
				// shutdown only stops new submissions. A ConectarSVC call still running after the
				// timeout is left to finish on its own.
				es.shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(TJSONObject JSONResponse) {
			try {
				// The list is emptied before the error check, so a failed load leaves the spinner
				// empty rather than showing the previous server's connections.
				listaConexiones.clear();
				if (error != null) throw error;
				TJSONArray JSONConexiones = JSONResponse.getJSONArray("CONEXIONES");
				for (int i = 0; i < JSONConexiones.size(); i++) {
					TConexion Conexion = new TConexion();
					Conexion.conexionFromJSONObject(JSONConexiones.getJSONObject(i));
					listaConexiones.add(Conexion);
				}
				conexionesAdapter.notifyDataSetChanged();
				// Reselects the connection already in use, for example on return from ConfigPrefs.
				// getPosition matches entries with equals.
				if (OrderLan.Conexion != null) sp_conexiones.setSelection(conexionesAdapter.getPosition(OrderLan.Conexion));
				// Read after the list is filled. A missing VERSION goes to the catch block but
				// keeps the connections already shown.
				OrderLan.VersionServicio = new TVersion(JSONResponse.getJSONObject("VERSION"));
			} catch (Exception e) {
				// Needed because the list was cleared. Without it the spinner would still show
				// rows the adapter no longer has.
				conexionesAdapter.notifyDataSetChanged();
				Excepciones.gestionarExcepcion(e, Login.this);
			}
		}
	}

	/**
	 * The company database is named after the connection's description.
	 */
	private void entrar() {
		try {
			// With an empty list the selected item is null. The exception this raises is only
			// logged, and nothing further happens.
			TConexion Conexion = (TConexion) sp_conexiones.getSelectedItem();
			// Order matters: the connection is made current, then its database is connected, then
			// that database's preferences are set up, and only then are the waiters loaded.
			OrderLan.setConexion(Conexion);
			OrderLan.connectDB(Conexion.getDescripcion());
			OrderLan.initBDPrefs(Conexion.getDescripcion());
			new CargarVendedores().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Login::entrar", e);
		}
	}

	private class CargarVendedores extends AsyncTask<Void, Void, Integer> {
		/**
		 * One-element array used as an out parameter, so getVendedoresFromMenuLan can return its
		 * error text next to the count.
		 */
		private String[] error = {""};

		@Override
		protected Integer doInBackground(Void... params) {
			// The database is opened for writing only around the waiter load and closed right
			// after it.
			OrderLan.openDBWrite();
			int ret = new DSVendedor().getVendedoresFromMenuLan(error);
			OrderLan.closeDB();
			return ret;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// A negative count means failure, and the text in error[0] is reported. Any other
			// value, zero included, goes on to employee selection.
			if (ret < 0)
				Excepciones.gestionarExcepcion(new Exception(error[0]), Login.this);
			else
				OrderLan.seleccionarEmpleado(Login.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The shift is opened only when employee selection answers with RESULT_OK. A cancel leaves
		// the user on this screen.
		if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EMPLEADO && resultCode == RESULT_OK) abrirTurno();
	}

	private void abrirTurno() {
		startActivity(new Intent(this, SeleccionarTurno.class));
		// Finishing keeps Back on the shift screen from returning to the login.
		finish();
	}

	/**
	 * No action or dialog results are handled on this screen.
	 */
	@Override
	public void onFinishAccion(int RequestCode, int result, Intent data) {
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
	}

	@Override
	public void onProgressDownload(Integer progreso) {
		tv_estado.setText("Descargando actualización: " + progreso + "%");
	}

	@Override
	public void onDownloadCompleted() {
		// Once the download has finished, the progress text is replaced by the plain version line.
		tv_estado.setText("Versión " + OrderLan.version);
	}

	@Override
	public void showMessage(String sMensaje) {
		OrderLan.mostrarToastDesdeThread(sMensaje);
	}

	@Override
	public void onBuscarActualizacionCompleted(TVersion VersionDisponible) {
		try {
			// Compares the offered major.minor.release.build against the running version. The
			// notice appears only when versionCompare returns a positive value, and a null version
			// (none offered) shows nothing.
			if (VersionDisponible != null && StrUtils.versionCompare(VersionDisponible.toLongString(), OrderLan.version) > 0)
				tv_estado.setText("Versión " + OrderLan.version + ". Nueva versión disponible: " + VersionDisponible.toLongString());
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Login::onBuscarActualizacionCompleted", e);
		}
	}
}
