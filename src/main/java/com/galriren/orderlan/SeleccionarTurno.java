/*
 * Lets the signed-in waiter pick a date, a cash register and one of its shifts, then opens that
 * shift and moves to the order screen. Picking a date starts a background load of the registers
 * for that date. Choosing a register starts a second load that fetches every shift for the date
 * and keeps only those belonging to that register. The connect button checks the register against
 * the last one used and any unfinished saved ticket, then runs an opening action. Its result
 * returns through onFinishAccion, which hands the ticket to pasarAComanda. The flags cargandoCajas
 * and cargandoTurnos, the lists and TurnoSeleccionado are shared between the UI thread and the
 * loaders.
 */
package com.galriren.orderlan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.AbrirTurno;
import com.galriren.actions.AbrirTurnoConTicket;
import com.galriren.adapters.CajasAdapter;
import com.galriren.adapters.TurnosAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TCaja;
import com.galriren.clases.TTicket;
import com.galriren.clases.TTurno;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.fragments.DateDialogFragmentListener;
import com.galriren.fragments.DatePickerFragment;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.utils.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Opening actions report back through onFinishAccion (AccionInterface), and the register warning
 * dialog reports back through onFinishFragmentDialog (DialogoInterface).
 */
public class SeleccionarTurno extends BaseActivity implements AccionInterface, DialogoInterface {

	// DatePicker
	private DatePickerFragment frag;

	private Spinner spinner_turno;
	private Spinner spinner_caja;
	private TextView tv_fecha;
	private TextView tv_camarero;
	private TextView tv_error;

	private Calendar fecha;
	/**
	 * Kept as a field because the "Si" button listener in comprobarTicketAnterior reads it after
	 * that method has returned.
	 */
	private TJSONObject JSONUltimoTicket;

	private CajasAdapter cajasAdapter;
	private TurnosAdapter turnosAdapter;
	private View bt_conectar;

	private ArrayList<TTurno> turnosArrayList;
	private ArrayList<TCaja> cajasArrayList;

	private TTurno TurnoSeleccionado;

	boolean login = false;
	boolean error_cargando = false;
	/**
	 * Filled from preferences only when a register list is attached to the spinner, so it stays 0
	 * if that never happens, and comprobarUltimaCaja then warns about any register.
	 */
	private int iUltimaCaja;
	/**
	 * Both flags are set in onPreExecute and cleared in onPostExecute, which run on the UI thread.
	 * They stop a second loader of the same kind from starting while one is running.
	 */
	private boolean cargandoTurnos = false;
	private boolean cargandoCajas = false;

	private OnItemSelectedListener cajaSpinnerSelected;
	private OnItemSelectedListener turnoSpinnerSelected;

	private int max_seg_espera = 10;

	private AppCompatDelegate delegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		turnosArrayList = new ArrayList<TTurno>();
		cajasArrayList = new ArrayList<TCaja>();

		// A value of 2 selects landscape; any other value selects portrait.
		if (OrderLan.ORDERLAN_ORIENTATION == 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.abrir_turno);

		// Toolbar
		setupToolbar();

		// Botón conectar
		final int color_fondo = ColorUtils.setAlphaComponent(getResources()
				.getColor(R.color.verde), 254);
		final int color_texto = getResources().getColor(R.color.blanco);
		final String texto = getResources().getString(R.string.abrir_turno);
		// With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so height is the
		// padding_xxl dimension in pixels. The button is three times that tall.
		final int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.padding_xxl), getResources()
						.getDisplayMetrics());
		final float padding_boton_horiz = getResources().getDimension(
				R.dimen.padding_xxl);
		final float fRound = getResources().getDimension(
				R.dimen.mejoras_button_padding_vert) * 2;
		// The button is a third of the screen width and is added to the layout in code, not
		// declared in the XML.
		bt_conectar = OrderLan.crearBoton(null, texto, color_texto,
				OrderLan.mScreenWidthPixels / 3, height *3,
				padding_boton_horiz, color_fondo, Color.BLACK, 1, (int) fRound,
				false);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) getResources().getDimension(R.dimen.margenes_abrir_turno),
				0, (int) getResources().getDimension(R.dimen.margenes_abrir_turno), 0);
		bt_conectar.setLayoutParams(layoutParams);
		bt_conectar.setClickable(true);

		LinearLayout ll = (LinearLayout) findViewById(R.id.abrir_turno_layout_boton);
		ll.addView(bt_conectar);

		tv_error = (TextView) findViewById(R.id.abrir_turno_error);
		tv_error.setVisibility(View.GONE);

		tv_camarero = (TextView) findViewById(R.id.abrir_turno_tv_camarero);
		tv_camarero.setText(OrderLan.Vendedor.getNombre());

		tv_fecha = (TextView) findViewById(R.id.abrir_turno_tv_fecha);

		spinner_turno = (Spinner) findViewById(R.id.abrir_turno_spinner_turno);
		spinner_caja = (Spinner) findViewById(R.id.abrir_turno_spinner_caja);

		// Starts at the current day. Both the date picker and each server query read this
		// Calendar.
		fecha = Calendar.getInstance();
		// Fecha
		tv_fecha.setText(String.format("%td", fecha) + "/"
				+ String.format("%tm", fecha) + "/"
				+ String.format("%tY", fecha));

		tv_fecha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogFecha();
			}
		});

		bt_conectar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Reproducir sonido
				OrderLan.beepManager.playBeepSoundAndVibrate();
				comprobarUltimaCaja();
			}
		});

		cajaSpinnerSelected = new OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, 
		            int pos, long id) {
		    	// Skipped while a shift load is running, so a register chosen during that load
		    	// does not get its own shift list until it is chosen again.
		    	TCaja Caja = cajasArrayList.get(pos);
		    	if (!cargandoTurnos)
		    		new CargarTurnos(SeleccionarTurno.this, Caja).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		
		turnoSpinnerSelected = new OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, 
		            int pos, long id) {
		    	// This is the only place TurnoSeleccionado is set to a shift; cargarTurnos clears it. comprobarUltimaCaja and
		    	// pasarAComanda read it.
		    	TurnoSeleccionado = turnosArrayList.get(pos);
		    }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		
		// Cargar cajas
		if (!cargandoCajas)
			new CargarCajas(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// When a spinner gets a non-empty adapter, it reports its first item as selected. That
		// event is what starts the first shift load and sets the first TurnoSeleccionado.
		spinner_caja.setOnItemSelectedListener(cajaSpinnerSelected);
		spinner_turno.setOnItemSelectedListener(turnoSpinnerSelected);

        // Reiniciar el temporizador de bloqueo
		OrderLan.resetBloqueoUsuario(this);		
	}

	@Override
	public void onUserInteraction() {
	    super.onUserInteraction();

        // Reiniciar el temporizador de bloqueo
        OrderLan.resetBloqueoUsuario(this);	        
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        // Reiniciar el temporizador de bloqueo
		OrderLan.resetBloqueoUsuario(this);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	  try{
	    switch (item.getItemId()) {
	    // Menu Up
	    case android.R.id.home:
	    	// The toolbar Up button follows the same path as the back key.
	    	onBackPressed();
	      return true;
	    default:
	      return super.onOptionsItemSelected(item);
	    }
	  }catch(Exception e){
	    Log.e("OrderLan", "Error en SeleccionarTurno::onOptionsItemSelected", e);
	    return true;
	  }
	}	
	
	@Override
	public void onBackPressed(){
		// Back always opens a fresh Login screen and finishes this one, instead of returning to
		// whatever is below it on the stack.
		Intent volverALogin = new Intent(SeleccionarTurno.this, Login.class);
		startActivity(volverALogin);
		this.finish();
	}
	
	// DatePicker FUNCTIONS
	public void showDialogFecha() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		frag = DatePickerFragment.newInstance(this, new DateDialogFragmentListener() {
		  @Override
		  public void updateChangedDate(int year, int month, int day) {
			  // The picker's month goes straight into Calendar.set, which counts months from 0.
			  fecha.set(year, month, day);
			  tv_fecha.setText(String.format("%td", fecha) + "/"
						+ String.format("%tm", fecha) + "/"
						+ String.format("%tY", fecha));
			  
			  // A new date reloads the registers, which then reloads the shifts. If a register
			  // load is already running, the new date is not loaded.
			  if (!cargandoCajas)
				  new CargarCajas(SeleccionarTurno.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		  }
		}, fecha);
		frag.show(ft, "DateDialogFragment");
	}
	
	// CARGAR CAJAS
	private class CargarCajas extends AsyncTask<Void, Void, Void> {

        private ProgresoDialog dialog;

	    public CargarCajas(Activity activity)
	    {
	        dialog = new ProgresoDialog(activity);
	    }

	    @Override
	    protected void onPreExecute()
	    {
	    	cargandoCajas = true;
	        // The dialog cannot be cancelled, which blocks input for as long as the load runs.
	        this.dialog.setCancelable(false);
	        this.dialog.setMessage(getResources().getString(R.string.cargando_cajas));
	        this.dialog.show();
	        super.onPreExecute();
	    }
	    
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread. cargarCajas makes its own spinner and view changes through
			// runOnUiThread.
			cargarCajas();
			return null;
		}
		
	    @Override
	    protected void onPostExecute(Void result)
	    {
	    	try{
	    		// Guarded because dismissing can throw if the activity has already gone.
	    		if (this.dialog.isShowing()) { this.dialog.dismiss(); }
	    	}catch(Exception e){
	    		Log.e("OrderLan", "Error SeleccionarTurno::cargarCajas::onPostExecute", e);
	    	}
	    	
	    	cargandoCajas = false;
	        super.onPostExecute(result);	    	
	    }		
		
	}
	
	/**
	 * Asks the server for the registers of a given date. If the call throws DBXException, it is
	 * retried once through the proxy returned by OrderLan.getServerMethods().
	 */
	public static class CargarCajasFromMenuLan implements Callable<ArrayList<TCaja>>{
		Date fecha = new Date();
		
		public CargarCajasFromMenuLan(Date fechaAux){
			fecha = fechaAux;
		}
		
		@Override
		public ArrayList<TCaja> call() throws Exception{	    	
			ArrayList<TCaja> listaCajas = new ArrayList<TCaja>();
			try{
				DSProxy.TOrderLanServerMethods.GetCajasJSONReturns ret;
				String err = "";
				try {
					ret = OrderLan.ServerMethods.GetCajasJSON(OrderLan.getJSONLoginDevice(), fecha, err);
				} catch (DBXException e) {
					ret = OrderLan.getServerMethods().GetCajasJSON(OrderLan.getJSONLoginDevice(), fecha, err);
				}		
				// A non-empty error text from the server is treated as a failure, so the caller
				// gets an exception instead of a list.
				if (!ret.error.isEmpty()) throw new Exception(ret.error);
				TJSONArray JSONArrayData = ret.returnValue;
				
				// A null or empty array is not an error here: the caller receives an empty list.
				if (JSONArrayData == null || JSONArrayData.size() == 0)
				{
				}
				else {
					for (int i=0; i<JSONArrayData.size(); i++) {
						try {
							TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
							TCaja Caja = new TCaja();
							Caja.cajaFromJSONObject(JSONObjeto);

							listaCajas.add(Caja);
						}catch(Exception e){
							// An entry that fails to parse is logged and skipped, so one bad
							// register does not drop the rest.
							Log.e("OrderLan", "Error cargando turno", e);
						}
					}
				}				
				
		    	return listaCajas;	  
			} catch (Exception e){
				// Only the message is passed on, so the caller loses the original exception type
				// and stack trace.
				throw new Exception(e.getMessage());
			} 
		}
	}
	
	public void cargarCajas(){		
		// Waits for the result from a single-use executor thread. shutdown stops further
		// submissions but lets the submitted call run to completion.
		FutureTask<ArrayList<TCaja>> ftCargarCajas = new FutureTask<ArrayList<TCaja>>(new CargarCajasFromMenuLan(fecha.getTime()));
        ExecutorService es = Executors.newSingleThreadExecutor();
		
        es.submit(ftCargarCajas);
        es.shutdown();
		try {
            // On a timeout or any other failure, this assignment never happens, so cajasArrayList
            // keeps the list from the previous load.
            cajasArrayList = ftCargarCajas.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
		}catch(TimeoutException eto){
            Log.e("OrderLan", "Tiempo de espera excedido", eto);			
		}catch(Exception e1){
			Log.e("OrderLan", "Error SeleccionarTurno::cargarCajas", e1);
		}		
		
		// No registers: both adapters are cleared, the connect button is hidden and the error text
		// is shown.
		if (cajasArrayList == null || cajasArrayList.size() == 0){
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (cajasAdapter != null) cajasAdapter.clear();
					if (turnosAdapter != null) turnosAdapter.clear();
					
					//Si no ha empezado a cargar turnos
					if (!cargandoTurnos){
						// Adapters are swapped only while no shift load is running, so a running
						// CargarTurnos is not interrupted by a selection event.
						spinner_caja.setAdapter(cajasAdapter);
						spinner_turno.setAdapter(turnosAdapter);
					}
					
					bt_conectar.setVisibility(View.GONE);
					tv_error.setVisibility(View.VISIBLE);
				}
			});
		}
		else
		{
			// Built on the background thread but attached to the spinner only inside the UI
			// runnable below.
			cajasAdapter = new CajasAdapter(this, R.layout.spinner_item, cajasArrayList);
			cajasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
	
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!cargandoTurnos){
						spinner_caja.setAdapter(cajasAdapter);
						
						// Buscar última caja y seleccionarla
						try{
							// A stored value of 0 counts as no previous register. A match is
							// selected with setSelection, which fires the listener and loads that
							// register's shifts. If several entries match, the last one wins.
							iUltimaCaja = OrderLan.bdPrefs.getInt("KEY_ULTIMA_CAJA", 0);
							if (iUltimaCaja > 0)
							{							
								ListIterator<TCaja> iterCajas = cajasArrayList.listIterator();
							    while(iterCajas.hasNext()) {
							    	TCaja Caja = iterCajas.next();
							    	if (Caja.getCaja_() == iUltimaCaja)
							    		spinner_caja.setSelection(cajasArrayList.indexOf(Caja));
							    }
							}
						}catch(Exception e){				
						}
					}
				}
			});
		}

	}
	
	// CARGAR TURNOS
	private class CargarTurnos extends AsyncTask<Void, Void, Void> {

        private ProgresoDialog dialog;
		private TCaja Caja;

	    public CargarTurnos(Activity activity, TCaja CajaAux)
	    {
	        dialog = new ProgresoDialog(activity);
	        Caja = CajaAux;
	    }

	    @Override
	    protected void onPreExecute()
	    {
	    	// Blocks the register listener from starting more shift loads until onPostExecute
	    	// clears the flag.
	    	cargandoTurnos = true;
	        this.dialog.setCancelable(false);
	        this.dialog.setMessage(getResources().getString(R.string.cargando_turnos));
	        this.dialog.show();
	        super.onPreExecute();
	    }
	    
		@Override
		protected Void doInBackground(Void... params) {
	    	cargarTurnos(Caja);
			return null;
		}
		
	    @Override
	    protected void onPostExecute(Void result)
	    {
	    	if (this.dialog.isShowing()) { this.dialog.dismiss(); }
	        super.onPostExecute(result);
	        cargandoTurnos = false;
	    }		
	}
	
	/**
	 * Fetches every shift for the date, across all registers, with the same single retry on
	 * DBXException. Unlike the register loader, an empty result is raised as an error.
	 */
	public static class CargarTurnosFromMenuLan implements Callable<ArrayList<TTurno>>{
		Date fecha = new Date();
		
		public CargarTurnosFromMenuLan(Date fechaAux){
			fecha = fechaAux;
		}
		
		@Override
		public ArrayList<TTurno> call() throws Exception{	    	
			ArrayList<TTurno> listaTurnos = new ArrayList<TTurno>();
			try{
			DSProxy.TOrderLanServerMethods.GetTurnosJSONReturns ret;
			String err = "";
			try {
				ret = OrderLan.ServerMethods.GetTurnosJSON(OrderLan.getJSONLoginDevice(), fecha, err);
			} catch (DBXException e) {
				ret = OrderLan.getServerMethods().GetTurnosJSON(OrderLan.getJSONLoginDevice(), fecha, err);
			}		
			if (!ret.error.isEmpty()) throw new Exception(ret.error);
			TJSONArray JSONArrayData = ret.returnValue;

				if (JSONArrayData == null || JSONArrayData.size() == 0)
				{
					throw new Exception("No hay turnos"); 
				}
				else {
					for (int i=0; i<JSONArrayData.size(); i++) {
						try {
							TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
							TTurno Turno = new TTurno();
							Turno.turnoFromJSONObject(JSONObjeto);

							listaTurnos.add(Turno);
						}catch(Exception e){
							Log.e("OrderLan", "Error cargando turno", e);
						}
					}
				}				
				
		    	return listaTurnos;	  
			} catch (Exception e){
				throw new Exception(e.getMessage());
			} 
		}
	}
	
	public void cargarTurnos(TCaja Caja){
		ArrayList<TTurno> TodosLosTurnos = new ArrayList<TTurno>();
		// Reads the date currently selected, so shifts and registers come from the same day.
		FutureTask<ArrayList<TTurno>> ftCargarTurnos = new FutureTask<ArrayList<TTurno>>(new CargarTurnosFromMenuLan(fecha.getTime()));
        ExecutorService es = Executors.newSingleThreadExecutor();
		
        es.submit(ftCargarTurnos);
        es.shutdown();
		try {
            TodosLosTurnos = ftCargarTurnos.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
		}catch(TimeoutException eto){
			ftCargarTurnos.cancel(true);
            Log.e("OrderLan", "Tiempo de espera excedido", eto);			
		}catch(Exception e1){
			Log.e("OrderLan", "Error cargando turnos", e1);
		}
		
		// Hasta aquí hemos cargado todos los turnos, ahora sacamos la lista de turnos de esta caja
		final ArrayList<TTurno> turnosCaja = new ArrayList<TTurno>();
		Iterator<TTurno> iterTurnos = TodosLosTurnos.iterator();
		while(iterTurnos.hasNext()) {
			TTurno Turno = iterTurnos.next();
			// Keeps only shifts whose register id matches the chosen one. For example, shifts with
			// registers 1, 2 and 1 and a chosen register 1 give a list of two.
			if (Turno.getCaja_() == Caja.getCaja_()){
				turnosCaja.add(Turno);
			}
		}
		
		turnosAdapter = new TurnosAdapter(this, R.layout.spinner_item, turnosCaja);
		turnosAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The list, the cleared selection and the new adapter change together on the UI
				// thread, so spinner positions always index turnosArrayList. A non-empty list then
				// reports its first shift as selected.
				turnosArrayList = turnosCaja;
				TurnoSeleccionado = null;
				spinner_turno.setAdapter(turnosAdapter);
				
				// The button is shown again even when the filtered list is empty. In that case
				// TurnoSeleccionado stays null and the click does nothing.
				tv_error.setVisibility(View.GONE);
				bt_conectar.setVisibility(View.VISIBLE);
				
				// In debug builds the button is clicked automatically after 1000 ms, giving the
				// spinner time to report a shift first.
				if (OrderLan.DEBUG){
					//Para que espere a que se cargue
			        Handler handler = new Handler(); 
			        handler.postDelayed(new Runnable() { 
			             public void run() { 
			            	 bt_conectar.callOnClick();
			             } 
			        }, 1000);				
				}

			}
		});

	}
	
	// COMPROBAR LA ÚLTIMA CAJA - TURNO
	private void comprobarUltimaCaja(){
		// With no shift selected, the click does nothing. A register other than the last one used
		// shows a warning; its OK answer continues in onFinishFragmentDialog. For example, a last
		// register of 3 and a shift on register 5 shows the warning.
		if (TurnoSeleccionado == null) return;
		if (iUltimaCaja != TurnoSeleccionado.getCaja_()){
			int Request = OrderLan.REQUEST_CODE_NO_ES_ULTIMA_CAJA;
			String sTitulo = getResources().getString(R.string.aviso);
			String sTexto = getResources().getString(R.string.no_ultima_caja);
			AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
			dialogFragment.show(getSupportFragmentManager(), "Dialog");		
		}else
			comprobarTicketAnterior();
	}
	
	// COMPROBAR SI QUEDÓ UN TICKET SIN CERRAR ANTERIORMENTE
	private void comprobarTicketAnterior(){
		try{
			final String keyLoc = getResources().getString(R.string.key_localizador_defecto);
	    	// A missing preference gives an empty locator, which is passed on unchanged to the
	    	// opening action.
	    	String loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();
			
			// Comprobación del turno y de si existe ticket anterior
			TurnoSeleccionado.setVendedor(OrderLan.Vendedor);
			final TJSONObject JSONTurno = TurnoSeleccionado.turnoToJSONObject();

			// Obtener si existe ticket anterior
			String key = OrderLan.context.getResources().getString(R.string.key_ultimo_ticket);
		    String ultimoTicket = OrderLan.bdPrefs.getString(key, "");
		    
		    TTicket Ticket = new TTicket();
		    // Stays null until pasarAComanda sets it after the opening succeeds.
		    OrderLan.Turno = null;

		    // Guardo el turno y la caja de trabajo
	        SharedPreferences.Editor editorSystem = OrderLan.bdPrefs.edit();
	        // Saved before the shift is opened, so this register becomes the last one even if the
	        // opening later fails. commit writes synchronously.
	        editorSystem.putInt("KEY_ULTIMA_CAJA", TurnoSeleccionado.getCaja_());
	        editorSystem.putInt("KEY_ULTIMO_TURNO", TurnoSeleccionado.getTurno());
	        editorSystem.commit();
		    
			// Comprobando el ticket
		    try{
		    	// A missing or malformed saved ticket makes parsing throw. ultimoTicket is then
		    	// emptied, and the case is treated as if no ticket existed.
		    	JSONUltimoTicket = new TJSONObject(new JSONObject(ultimoTicket));
				Ticket.ticketFromJSONObject(JSONUltimoTicket);
		    }catch(Exception e1){
		    	ultimoTicket="";
		    }
		    
		    // Opens the shift plainly when there is no saved ticket, when the saved ticket has no
		    // lines, or in debug builds. Otherwise the user is asked whether to resume it.
		    if (ultimoTicket.equals("") || Ticket.getLineas().size() <= 0 || OrderLan.DEBUG)
		    {
				new AbrirTurno(this, JSONTurno, false, loc_defecto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    }else{		
				AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				dialog.setCancelable(false);
				LayoutInflater layoutInflater = (LayoutInflater) this.getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
				View view = layoutInflater.inflate(R.layout.popup, null);
		
				TextView tv_titulo = (TextView) view
						.findViewById(R.id.popup_tv_titulo);
				TextView tv_texto = (TextView) view
						.findViewById(R.id.popup_tv_texto);
				tv_titulo.setText(R.string.abrir_turno);
				tv_texto.setText(R.string.ticket_encontrado);		
		
				dialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Reopens the shift with the saved ticket. Its result comes back under a
						// separate request code in onFinishAccion.
						new AbrirTurnoConTicket(SeleccionarTurno.this, JSONTurno, JSONUltimoTicket, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
		
				dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String key = OrderLan.context.getResources().getString(R.string.key_ultimo_ticket);
						// The saved ticket is erased before the plain opening, so the question is
						// not asked again next time.
						OrderLan.setStringPref(OrderLan.bdPrefs, key, "");					
						
						new AbrirTurno(SeleccionarTurno.this, JSONTurno, false, loc_defecto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
			
				dialog.setView(view);
				dialog.show();
		    }
		}catch(Exception e1){
			// Errors in this method are shown to the user, not just logged.
			Toast.makeText(this, "Error comprobando ticket anterior"+e1.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// PASAR A LA COMANDA
	// Estamos ya comprobado la caja y el turno con el ticket anterior
	public void pasarAComanda(TJSONObject JSONTicket){
		try{
	    	// Asignamos el turno seleccionado y el turno del ticket
			OrderLan.Turno = TurnoSeleccionado;
			OrderLan.Ticket = new TTicket();
			OrderLan.Ticket.ticketFromJSONObject(JSONTicket);
			
			// Tendremos un ticket vacío para comprobar si queda alguno sin terminar 
			try{
				final String keyLoc = getResources().getString(R.string.key_localizador_defecto);
		    	String loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();
				// Builds an empty ticket with the default locator and stores its JSON, for later
				// checks of whether a ticket is still unfinished. Failures here are ignored.
				TTicket TicketVacio = new TTicket(loc_defecto);
				OrderLan.JSONTicketVacio = TicketVacio.ticketToJSONObject();
			}catch(Exception e){
			}
			
            // Ahora pasamos a la comanda
            Intent comandaIntent = new Intent(SeleccionarTurno.this, Comanda.class);
            if (JSONTicket != null) comandaIntent.putExtra("DATA_TICKET", JSONTicket.toString());
            
            startActivity(comandaIntent);
            // Finishing removes this screen, so back from the order screen does not return here.
            finish();
	    	
		}catch(Exception e){
			Log.e("OrderLan", "Error pasando a comanda", e);			
		}
	}
	
	@Override
	public void onFinishAccion(int RequestCode, int result, Intent data) {
		// Both opening paths are handled the same way: the DATA_TICKET extra is parsed and passed
		// to pasarAComanda. A missing or malformed extra is swallowed, and the user stays on this
		// screen.
		if (RequestCode == OrderLan.REQUEST_CODE_ABRIR_TURNO){
			if (result == RESULT_OK) {
				try{
					String sTicket = data.getStringExtra("DATA_TICKET");
				    JSONObject JSONObjectTicket = new JSONObject(sTicket);
				    TJSONObject JSONTicket = new TJSONObject(JSONObjectTicket);
	
				    pasarAComanda(JSONTicket);
				} catch (Exception e) {
					//Do nothing
				}
			}
		}else if (RequestCode == OrderLan.REQUEST_CODE_ABRIR_TURNO_TICKET)
			if (result == RESULT_OK){
				try{
					String sTicket = data.getStringExtra("DATA_TICKET");
				    JSONObject JSONObjectTicket = new JSONObject(sTicket);
				    TJSONObject JSONTicket = new TJSONObject(JSONObjectTicket);
				    
				    pasarAComanda(JSONTicket);
				} catch (Exception e) {
					//Do nothing
				}
			}
	}
	
	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
		// Only an OK from the register warning continues the opening. Any other result leaves the
		// screen as it was.
		if (RequestCode == OrderLan.REQUEST_CODE_NO_ES_ULTIMA_CAJA){
			if (result == RESULT_OK) {
				try{
					comprobarTicketAnterior();
				}catch(Exception e){
					Log.e("OrderLan", "Error SeleccionarTurno::onFinishFragmentDialog", e);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){		
		if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EMPLEADO){
			try{
				// A cancelled employee choice starts the selection again, so the screen keeps
				// asking until an employee is chosen. On OK, the shown waiter name is refreshed.
				if (resultCode == RESULT_OK){
					OrderLan.bPidiendoUsuario = false;
					tv_camarero.setText(OrderLan.Vendedor.getNombre());
				}else{
					OrderLan.seleccionarEmpleado(this);		
				}
			}catch (Exception e){
				Log.e("OrderLan", "Error SeleccionarTurno::onActivityResult", e);
			}
		}	
	}	
}
