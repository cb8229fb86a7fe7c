/*
 * Screen that imports master data from remote services into the local database for the categories
 * the user ticks, and then returns to ordering or login. The update menu item starts a
 * CargarDesdeMenuLan task whose doInBackground runs each ticked category in a fixed order, opening
 * a write connection, calling a DS data-source method and closing it again. Each step publishes an
 * integer step code plus a count, and onProgressUpdate turns these into row icons and log lines.
 * The article filter is kept in OrderLan.bdPrefs: the filter dialog writes it, and cargarTips and
 * doInBackground read it. The fields actualizando, errores, cargandoThread and wakeLock are shared
 * between the UI thread and the task.
 */
package com.galriren.orderlan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TGrupo;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSCommon;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSExtras;
import com.galriren.datasources.DSFamilia;
import com.galriren.datasources.DSGrupo;
import com.galriren.datasources.DSLocalizador;
import com.galriren.datasources.DSPropiedad;
import com.galriren.datasources.DSSalon;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSSubfamilia;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.utils.SpinnerUtils;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class ActualizarDatos extends FragmentActivity implements DialogoInterface {
	/**
	 * Replaced each time the update menu item starts an import. doInBackground polls its cancelled
	 * flag between steps, and onFinishFragmentDialog cancels it.
	 */
	public CargarDesdeMenuLan cargandoThread;
	/**
	 * Partial wake lock created in onCreate but not held there. onPreExecute acquires it and
	 * onPostExecute or onCancelled releases it, so the CPU keeps running during a long import even
	 * if the screen turns off.
	 */
	PowerManager.WakeLock wakeLock;
	
	/**
	 * Per-category status widgets. While a category imports, its checkbox is hidden and its
	 * progress bar shown. When it ends, the progress bar gives way to the ok image, which switches
	 * to the cancel icon when the reported count is -1.
	 */
	private ProgressBar pb_series;
	private ProgressBar pb_comentarios;
	private ProgressBar pb_articulos;
	private ProgressBar pb_clientes;
	private ProgressBar pb_localizadores;
	private ProgressBar pb_empleados;
	private CheckBox cb_series;
	private CheckBox cb_comentarios;
	private CheckBox cb_articulos;
	private CheckBox cb_clientes;
	private CheckBox cb_localizadores;
	private CheckBox cb_empleados;
	private CheckBox cb_importar_todos;
	private LinearLayout layout_articulos;
	private LinearLayout layout_clientes;
	private LinearLayout layout_series;
	private LinearLayout layout_comentarios;
	private LinearLayout layout_localizadores;
	private LinearLayout layout_empleados;
	private LinearLayout layout_progreso;
	private LinearLayout layout_log;
	private ImageView ok_series;
	private ImageView ok_comentarios;
	private ImageView ok_articulos;
	private ImageView ok_clientes;
	private ImageView ok_localizadores;
	private ImageView ok_empleados;
	private TextView tv_series_tip;
	private TextView tv_comentarios_tip;
	private TextView tv_articulos_tip;
	private TextView tv_clientes_tip;
	private TextView tv_localizadores_tip;
	private TextView tv_empleados_tip;
	/**
	 * Preference keys under OrderLan.bdPrefs that hold the last article import filter. The filter
	 * dialog's accept button writes them, and both cargarTips and doInBackground read them with
	 * the same defaults.
	 */
	private final String KEY_ULTIMO_ARTICULO_INICIO = "act_ult_art_ini";
	private final String KEY_ULTIMO_ARTICULO_FIN = "act_ult_art_fin";
	private final String KEY_ULTIMO_GRUPOS = "act_ult_grup";
	private final String KEY_ULTIMAS_IMAGENES_ARTICULO = "act_ult_art_img";
	private final String KEY_ULTIMO_ELIMINAR_ARTICULO = "act_ult_art_elim";
	/**
	 * The KEY entry stores the chosen terminal profile's key, which is passed to the import and
	 * used to preselect the spinner. The VALUE entry stores its description, which is only shown
	 * in the article tip.
	 */
	private final String KEY_ULTIMO_PERFIL_TERMINAL = "KEY_ULTIMO_PERFIL_TERMINAL";
	private final String VALUE_ULTIMO_PERFIL_TERMINAL = "VALUE_ULTIMO_PERFIL_TERMINAL";
	/**
	 * Reset to false in onPreExecute. It is set when onProgressUpdate sees a -1 count on a checked
	 * step or when doInBackground catches an exception. onPostExecute leaves the screen only while
	 * it is still false.
	 */
	private boolean errores = false;
	/**
	 * Step codes sent as progreso[0] through publishProgress. INICIO codes mark a start, and FIN
	 * or FINAL codes carry a count in progreso[1]. Codes are grouped in tens per category. Being
	 * final ints with constant initializers lets them serve as case labels in onProgressUpdate, so
	 * every value must stay distinct.
	 */
	private final int IMPORTAR_FINAL = 1;
	private final int IMPORTAR_EMPLEADOS_INICIO = 10;
	private final int IMPORTAR_EMPLEADOS_FINAL = 11;
	private final int IMPORTAR_IMAGENES_EMPLEADOS_INICIO = 12;
	private final int IMPORTAR_IMAGENES_EMPLEADOS_FINAL = 13;
	private final int IMPORTAR_ARTICULO_INICIO = 21;
	private final int IMPORTAR_MENU_INICIO = 22;
	private final int IMPORTAR_ARTMENU_INICIO = 23;
	private final int IMPORTAR_ARTICULOS_COMBINABLES_INICIO = 24;
	private final int IMPORTAR_ARTICULO_FIN = 25;
	private final int IMPORTAR_MENU_FIN = 26;
	private final int IMPORTAR_ARTMENU_FIN = 27;
	private final int IMPORTAR_ARTICULOS_COMBINABLES_FIN = 28;
	private final int IMPORTAR_ARTICULO_FIN_GRUPO = 29;
	private final int IMPORTAR_GRUPO_INICIO = 31;
	private final int IMPORTAR_SUBFAMILIA_INICIO = 32;
	private final int IMPORTAR_FAMILIA_INICIO = 33;
	private final int IMPORTAR_PROPIEDADES_INICIO = 34;
	private final int IMPORTAR_VALORES_PROPIEDADES_INICIO = 35;
	private final int IMPORTAR_PROPIEDADES_ARTICULOS_INICIO = 37;
	private final int IMPORTAR_GRUPO_FIN = 41;
	private final int IMPORTAR_SUBFAMILIA_FIN = 42;
	private final int IMPORTAR_FAMILIA_FIN = 43;
	private final int IMPORTAR_PROPIEDADES_FIN = 44;
	private final int IMPORTAR_VALORES_PROPIEDADES_FIN = 45;
	private final int IMPORTAR_PROPIEDADES_ARTICULOS_FIN = 47;
	private final int IMPORTAR_LOCALIZADOR_INICIO = 51;
	private final int IMPORTAR_COMENTARIO_INICIO = 52;
	private final int IMPORTAR_LOCALIZADOR_FIN = 53;
	private final int IMPORTAR_COMENTARIO_FIN = 54;
	private final int IMPORTAR_SALON_INICIO = 55;
	private final int IMPORTAR_SALON_FIN = 56;
	private final int IMPORTAR_CLIENTE_INICIO = 61;
	private final int IMPORTAR_CLIENTE_FINAL = 62;
	private final int IMPORTAR_SERIE_INICIO = 71;
	private final int IMPORTAR_SERIE_FINAL = 72;
	private final int IMPORTAR_IMAGENES_ARTICULO_INICIO = 81;
	private final int IMPORTAR_IMAGENES_ARTICULO_FINAL = 82;
	private final int IMPORTAR_IMAGENES_GRUPO_INICIO = 83;
	private final int IMPORTAR_IMAGENES_GRUPO_FINAL = 84;
	private final int IMPORTAR_EXTRAS_INICIO = 90;
	private final int IMPORTAR_EXTRAS_FIN = 91;
	private final int IMPORTAR_ARTEXTRAS_INICIO = 92;
	private final int IMPORTAR_ARTEXTRAS_FIN = 93;
	private final int IMPORTAR_DESGLOSES_INICIO = 94;
	private final int IMPORTAR_DESGLOSES_FIN = 95;
	/**
	 * Rebuilt by cargarTerminales each time the article row is clicked, with "0"/"Por defecto" as
	 * its first entry. It stays null until that first click, which is why the click handler loads
	 * it before opening the dialog that adapts it.
	 */
	private ArrayList<SpinnerUtils> listaPerfilesTerminal;
	boolean borrarUltimo = false;
	/**
	 * Set to true in onPreExecute and cleared in onPostExecute or onCancelled.
	 */
	boolean actualizando = false;
	private boolean permisoFiltros;
	boolean continuar;
	public boolean importando;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actualizar_datos);
        // Only the lock object is created here. Holding it is tied to the import task's lifetime.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OrderLan::MyWakeLock");
        permisoFiltros = false;
        
        //Asignar variables
        cb_series = (CheckBox)findViewById(R.id.actualizar_cb_series);
        cb_comentarios = (CheckBox)findViewById(R.id.actualizar_cb_comentarios);
		cb_articulos = (CheckBox)findViewById(R.id.actualizar_cb_articulos);
		cb_clientes = (CheckBox)findViewById(R.id.actualizar_cb_clientes);
		cb_localizadores = (CheckBox)findViewById(R.id.actualizar_cb_localizadores);
		cb_empleados = (CheckBox)findViewById(R.id.actualizar_cb_empleados);
		pb_series = (ProgressBar)findViewById(R.id.actualizar_pb_series);
		pb_comentarios = (ProgressBar)findViewById(R.id.actualizar_pb_comentarios);
		pb_articulos = (ProgressBar)findViewById(R.id.actualizar_pb_articulos);
		pb_clientes = (ProgressBar)findViewById(R.id.actualizar_pb_clientes);
		pb_localizadores = (ProgressBar)findViewById(R.id.actualizar_pb_localizadores);
		pb_empleados = (ProgressBar)findViewById(R.id.actualizar_pb_empleados);
		ok_series = (ImageView)findViewById(R.id.actualizar_ok_series);
		ok_comentarios = (ImageView)findViewById(R.id.actualizar_ok_comentarios);
		ok_articulos = (ImageView)findViewById(R.id.actualizar_ok_articulos);
		ok_clientes = (ImageView)findViewById(R.id.actualizar_ok_clientes);
		ok_localizadores = (ImageView)findViewById(R.id.actualizar_ok_localizadores);
		ok_empleados = (ImageView)findViewById(R.id.actualizar_ok_empleados);
		tv_series_tip = (TextView)findViewById(R.id.actualizar_tv_series_tip);
		tv_comentarios_tip = (TextView)findViewById(R.id.actualizar_tv_comentarios_tip);
		tv_articulos_tip = (TextView)findViewById(R.id.actualizar_tv_articulos_tip);
		tv_clientes_tip = (TextView)findViewById(R.id.actualizar_tv_clientes_tip);
		tv_localizadores_tip = (TextView)findViewById(R.id.actualizar_tv_localizadores_tip);
		tv_empleados_tip = (TextView)findViewById(R.id.actualizar_tv_empleados_tip);
		layout_progreso = (LinearLayout)findViewById(R.id.actualizar_layout_aviso);
		layout_articulos = (LinearLayout)findViewById(R.id.actualizar_layout_filtro_articulos);
		layout_clientes = (LinearLayout)findViewById(R.id.actualizar_layout_filtro_clientes);
		layout_series = (LinearLayout)findViewById(R.id.actualizar_layout_filtro_series);
		layout_comentarios = (LinearLayout)findViewById(R.id.actualizar_layout_filtro_comentarios);
		layout_localizadores = (LinearLayout)findViewById(R.id.actualizar_layout_filtro_localizadores);
		layout_empleados = (LinearLayout)findViewById(R.id.actualizar_layout_filtro_empleados);
		layout_log = (LinearLayout)findViewById(R.id.actualizar_log);
		
		// The dialog's profile spinner is built from listaPerfilesTerminal, so the list must be
		// loaded before mostrarFiltroArticulos runs.
		layout_articulos.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View arg0) {
    			cargarTerminales();
    			mostrarFiltroArticulos();
    		}
    	});
		
		cb_importar_todos = (CheckBox)findViewById(R.id.actualizar_cb_all);
		
		// Copies the "all" box's new state onto all six category boxes. Ticking a single category
		// afterwards does not change the "all" box.
		cb_importar_todos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cb_importar_todos.isChecked()){
					cb_series.setChecked(true);
					cb_comentarios.setChecked(true);
					cb_articulos.setChecked(true);
					cb_clientes.setChecked(true);
					cb_localizadores.setChecked(true);
					cb_empleados.setChecked(true);
				}
				else{
					cb_series.setChecked(false);
					cb_comentarios.setChecked(false);
					cb_articulos.setChecked(false);
					cb_clientes.setChecked(false);
					cb_localizadores.setChecked(false);
					cb_empleados.setChecked(false);
				}
			}
		});
		
		// Fills the article tip from the saved filter so the screen shows it before any dialog is
		// opened.
		cargarTips();
		
		OrderLan.resetBloqueoUsuario(null);
    }

	/**
	 * Builds a dialog that cannot be dismissed by tapping outside it. Its fields are prefilled
	 * from the saved filter. Accept stores every field and refreshes the tip, while cancel
	 * discards the edits. Any exception while building the dialog is logged, and no dialog
	 * appears.
	 */
	private void mostrarFiltroArticulos() {
		try{
			AlertDialog.Builder articulosFiltroDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			articulosFiltroDialog.setCancelable(false);
			
			//Inflar la vista del filtro de artículos
			LayoutInflater layoutInflater = (LayoutInflater)this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			final View view = layoutInflater.inflate(R.layout.actualizar_filtro_articulos, null);
			
			EditText  et_articulo_ini = (EditText ) view.findViewById(R.id.actualizar_filtro_articulos_et_articulo_inicial);
			String sInicial = OrderLan.bdPrefs.getString(KEY_ULTIMO_ARTICULO_INICIO, "");
			et_articulo_ini.setText(sInicial);
			
			EditText  et_articulo_fin = (EditText ) view.findViewById(R.id.actualizar_filtro_articulos_et_articulo_final);
			String sFinal = OrderLan.bdPrefs.getString(KEY_ULTIMO_ARTICULO_FIN, "");
			et_articulo_fin.setText(sFinal);
			
			EditText  et_grupos = (EditText ) view.findViewById(R.id.actualizar_filtro_articulos_articulo_grupos);
			String sGrupos = OrderLan.bdPrefs.getString(KEY_ULTIMO_GRUPOS, "");
			et_grupos.setText(sGrupos);
			
			CheckBox cb_imagenes = (CheckBox)view.findViewById(R.id.actualizar_filtro_articulos_articulo_imagenes);
			// When nothing has been saved yet, both images and deletion default to true, matching
			// cargarTips and doInBackground.
			cb_imagenes.setChecked(OrderLan.bdPrefs.getBoolean(KEY_ULTIMAS_IMAGENES_ARTICULO, true));
			
			CheckBox cb_eliminar = (CheckBox)view.findViewById(R.id.actualizar_filtro_articulos_articulo_eliminar);
			cb_eliminar.setChecked(OrderLan.bdPrefs.getBoolean(KEY_ULTIMO_ELIMINAR_ARTICULO, true));

			Spinner sp_perfilesTerminal = (Spinner)view.findViewById(R.id.actualizar_filtro_articulos_perfiles_terminal);
			ArrayAdapter<SpinnerUtils> terminalesAdapter = new ArrayAdapter<>(
				this,
				R.layout.spinner_item_small,
				listaPerfilesTerminal);
			terminalesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
			sp_perfilesTerminal.setAdapter(terminalesAdapter);

			// Establecer el valor por defecto
			String ultimoTerminal = OrderLan.bdPrefs.getString(KEY_ULTIMO_PERFIL_TERMINAL, "0");
			int iPos = StrUtils.getIdSpinnerUtilsKey(listaPerfilesTerminal, ultimoTerminal);
			// A negative position makes AdapterView.getItemAtPosition return null, so the spinner
			// then stays on its first entry, the default profile.
			if (sp_perfilesTerminal.getItemAtPosition(iPos)!=null){
				sp_perfilesTerminal.setSelection(iPos);
			}

			//Botón positivo
			articulosFiltroDialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					OrderLan.setStringPref(OrderLan.bdPrefs, KEY_ULTIMO_ARTICULO_INICIO, et_articulo_ini.getText().toString());
					// An empty end code is stored as the R.string.zzzzzzzz resource, the same
					// value cargarTips and doInBackground fall back on when no end code is saved,
					// so the range always has an upper bound.
					if(et_articulo_fin.getText().toString().equals("")){
						OrderLan.setStringPref(OrderLan.bdPrefs, KEY_ULTIMO_ARTICULO_FIN, getResources().getString(R.string.zzzzzzzz));
					}
					else{
						OrderLan.setStringPref(OrderLan.bdPrefs, KEY_ULTIMO_ARTICULO_FIN, et_articulo_fin.getText().toString());						
					}
					OrderLan.setStringPref(OrderLan.bdPrefs, KEY_ULTIMO_GRUPOS, et_grupos.getText().toString());
					OrderLan.setBooleanPref(OrderLan.bdPrefs, KEY_ULTIMAS_IMAGENES_ARTICULO, cb_imagenes.isChecked());
					OrderLan.setBooleanPref(OrderLan.bdPrefs, KEY_ULTIMO_ELIMINAR_ARTICULO, cb_eliminar.isChecked());
					// Both halves of the selected SpinnerUtils are saved. The value feeds the tip
					// text and the key feeds the import's profile argument and the next
					// preselection.
					OrderLan.setStringPref(OrderLan.bdPrefs, VALUE_ULTIMO_PERFIL_TERMINAL, ((SpinnerUtils)sp_perfilesTerminal.getSelectedItem()).getValue());
					OrderLan.setStringPref(OrderLan.bdPrefs, KEY_ULTIMO_PERFIL_TERMINAL, ((SpinnerUtils)sp_perfilesTerminal.getSelectedItem()).getKey());

					// Rebuilds the tip so the screen immediately shows the filter just saved.
					cargarTips();
				}
			});
			//Botón negativo
			articulosFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			articulosFiltroDialog.setView(view);
			articulosFiltroDialog.show();
		}
		catch(Exception e){
			Log.e("OrderLan", "Error en ActualizarDatos::mostrarFiltroArticulos", e);
		}
	}

	/*
	Lee los filtros guardados de la importación de artículos y pone el texto del tip
	de artículos en la pantalla de actualización de datos
	*/
	private void cargarTips() {
		try{
			String terminalValue = OrderLan.bdPrefs.getString(VALUE_ULTIMO_PERFIL_TERMINAL, "Por defecto");
			String art_ini = OrderLan.bdPrefs.getString(KEY_ULTIMO_ARTICULO_INICIO, " ");
			String art_fin = OrderLan.bdPrefs.getString(KEY_ULTIMO_ARTICULO_FIN, getResources().getString(R.string.zzzzzzzz));
			String art_grup = OrderLan.bdPrefs.getString(KEY_ULTIMO_GRUPOS, "");
			if(art_grup.equals("")){
				art_grup = "Todos";
			}
			boolean art_imagenes = OrderLan.bdPrefs.getBoolean(KEY_ULTIMAS_IMAGENES_ARTICULO, true);
			String art_elim = "Si";
			String art_img = "Si";
			if(!art_imagenes){
				art_img = "No";
			}
			boolean art_eliminar = OrderLan.bdPrefs.getBoolean(KEY_ULTIMO_ELIMINAR_ARTICULO, true);
			if(!art_eliminar){
				art_elim = "No";
			}

			tv_articulos_tip.setText("     Terminal asociado:  " + terminalValue + "\n     Desde: '" + art_ini + "' al '" + art_fin +
					"'\n     Grupos: " + art_grup + "\n     Cargar imagenes: " + art_img + "\n     Eliminar articulos existentes: " + art_elim);
		}
		catch(Exception e){
			Log.e("OrderLan", "Error en ActualizarDatos::cargarTips", e);
		}
	}
	
	/**
	 * Appends a timestamped line to the on-screen log. Each line is inserted at index 1, so the
	 * layout's first child stays on top and newer lines appear above older ones. addView at index
	 * 1 requires layout_log to already hold a child; otherwise it throws and the outer catch only
	 * writes to logcat.
	 */
	private void log(String texto){
		try{
			TextView textView = new TextView(OrderLan.context);
		    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    Date date = new Date();
		    try{
			    // If formatting fails, the inner catch swallows the error and the TextView is
			    // still added, just without text.
			    textView.setText(OrderLan.datetimeFormat.format(date) + " - " + texto);
		    }
		    catch(Exception e) {
			}
		    textView.setTextColor(getResources().getColor(R.color.negro));
		    textView.setTextSize(getResources().getDimension(R.dimen.padding_xxs));
		    layout_log.addView(textView, 1, params);
		}
		catch(Exception e){
			Log.e("OrderLan", "Error en ActualizarDatos::log", e);
		}
	}
	
	/**
	 * Chooses where to go when leaving this screen, and is also called by onPostExecute after an
	 * import without errors. If any button groups exist locally, it opens Comanda with an empty
	 * ticket for the default locator. Otherwise it opens Login. Both paths finish this activity,
	 * as does any exception.
	 */
	@Override
    public void onBackPressed() {
		try{
			OrderLan.openDBRead();
			DSGrupo dsGrupo = new DSGrupo();
			ArrayList<TGrupo> listaGrupos = dsGrupo.loadGruposBotonera();
			// The read connection is closed before navigating, because the next screen or the
			// import may open its own.
			OrderLan.closeDB();
			
			if(listaGrupos.size()>0){
				try{
					String key = getResources().getString(R.string.key_localizador_defecto);
					String loc_defecto = OrderLan.bdPrefs.getString(key, "").trim();
					
					// A failure while building the empty ticket is swallowed, leaving
					// OrderLan.JSONTicketVacio as it was before. If that is null, the toString
					// below throws and the outer catch finishes the activity.
					TTicket TicketVacio = new TTicket(loc_defecto);
					OrderLan.JSONTicketVacio = TicketVacio.ticketToJSONObject();		
				}
				catch(Exception e){
				}
				
				Intent comandaIntent = new Intent (this, Comanda.class);
				comandaIntent.putExtra("DATA_TICKET", OrderLan.JSONTicketVacio.toString());
				startActivity(comandaIntent);
				finish();
			}
			else{
				Intent ventanaLogin = new Intent (this, Login.class);			
				startActivity(ventanaLogin);
				finish();
			}
		}
		catch(Exception e){
			Log.e("OrderLan", "Error actualzando", e);
			finish();
		}
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflates the menu that holds the menu_actualizar item handled below.
    	MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actualizar_menu, menu);
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == R.id.menu_actualizar){
			// A press while an import is running is ignored. Otherwise a new task is created and
			// stored in cargandoThread. doInBackground and onFinishFragmentDialog reach the task
			// only through this field.
			if(actualizando){
				return true;
			}
			cargandoThread = new CargarDesdeMenuLan();
	    	// THREAD_POOL_EXECUTOR runs the import in parallel instead of queuing it behind other
	    	// AsyncTasks on the default serial executor.
	    	cargandoThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
    	}
		else{
			return super.onOptionsItemSelected(item);
		}		
	}

	/**
	 * Callback from dialog fragments through DialogoInterface. For the two connection-failure
	 * request codes, it cancels the running import. The steps already finished stay in the
	 * database, the remaining steps are skipped at their next cancellation check, and onCancelled
	 * runs instead of onPostExecute.
	 */
	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent intent) {
		if(RequestCode == OrderLan.REQUEST_CODE_EXCEPCION_SIN_CONEXION_MENULAN || RequestCode == OrderLan.REQUEST_CODE_EXCEPCION_NO_INTERNET){
			cargandoThread.cancel(true);
		}
	}

	/**
	 * Background import. Progress values are strings: progreso[0] is a step code, progreso[1] a
	 * count where -1 means failure, and progreso[2] a group code or message for
	 * IMPORTAR_ARTICULO_FIN_GRUPO. The Boolean result is always true.
	 */
	private class CargarDesdeMenuLan extends AsyncTask<Void, String, Boolean> {
		/**
		 * Runs on the UI thread before doInBackground. It holds the wake lock, marks the import as
		 * running, clears previous errors, shows the progress banner and disables touch on the
		 * content area so selections cannot change mid-run.
		 */
		protected void onPreExecute() {
			wakeLock.acquire();
			actualizando = true;
			errores = false;
			layout_progreso.setVisibility(View.VISIBLE);
			OrderLan.enableDisableTouchGroup((LinearLayout)findViewById(R.id.actualizar_layout_contenido), false);
		    super.onPreExecute();
		}
		
		/**
		 * The categories run in this order: series, locators with salons, comments, clients, then
		 * the article chain. The article chain runs groups, group images, families, subfamilies,
		 * properties, article properties, property values, combinables, menus, menu articles,
		 * extras, article extras, breakdowns, articles per group and article images. Cancellation
		 * is checked between steps, not inside the DS calls. Any exception skips every later step.
		 */
		@Override
		protected Boolean doInBackground(Void... vacio) {
			try{
				int ret = 0;
				if (!cargandoThread.isCancelled()) {
					// SERIES
					if (cb_series.isChecked()) {
						publishProgress(String.valueOf(IMPORTAR_SERIE_INICIO));
						OrderLan.openDBWrite();
						DSSerie dsSerie = new DSSerie();
						ret = dsSerie.getSeriesFromMenulan(); //Número de series
						OrderLan.closeDB();
						publishProgress(String.valueOf(IMPORTAR_SERIE_FINAL), String.valueOf(ret));
					}
					
					// LOCALIZADORES
					if (!cargandoThread.isCancelled()) {
						if(cb_localizadores.isChecked()){
							publishProgress(String.valueOf(IMPORTAR_LOCALIZADOR_INICIO));
							OrderLan.openDBWrite();
							DSLocalizador dsLocalizador = new DSLocalizador();
							ret = dsLocalizador.getLocalizadoresFromERP(ActualizarDatos.this); //Número de localizadores
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_LOCALIZADOR_FIN), String.valueOf(ret));
							
							publishProgress(String.valueOf(IMPORTAR_SALON_INICIO));
							OrderLan.openDBWrite();
							DSSalon dsSalon = new DSSalon();
							ret = dsSalon.getSalonesFromERP(); //Número de salones
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_SALON_FIN), String.valueOf(ret));
						}
					}
					
					// COMENTARIOS
					if (!cargandoThread.isCancelled()) {
						if(cb_comentarios.isChecked()){
							publishProgress(String.valueOf(IMPORTAR_COMENTARIO_INICIO));
							OrderLan.openDBWrite();
							DSArticulo dsArticulo = new DSArticulo();
							ret = dsArticulo.getComentariosFromMenuLan(); //Número de comentarios
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_COMENTARIO_FIN), String.valueOf(ret));
						}
					}
					
					// CLIENTES
					if (!cargandoThread.isCancelled()) {
						if(cb_clientes.isChecked()){
							publishProgress(String.valueOf(IMPORTAR_CLIENTE_INICIO));
							OrderLan.openDBWrite();
							DSCliente dsCliente = new DSCliente();
							ret = dsCliente.getClientesLigeroFromERP(ActualizarDatos.this); //Número de clientes
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_CLIENTE_FINAL), String.valueOf(ret));
						}
					}
					
					// ARTICULOS
					if(cb_articulos.isChecked()){
						//Leer filtros de los datos importados.
						String idPerfilTerminal = OrderLan.bdPrefs.getString(KEY_ULTIMO_PERFIL_TERMINAL, "0");
						String art_ini = OrderLan.bdPrefs.getString(KEY_ULTIMO_ARTICULO_INICIO, " ");
						String art_fin = OrderLan.bdPrefs.getString(KEY_ULTIMO_ARTICULO_FIN, getResources().getString(R.string.zzzzzzzz));
						String art_grup = OrderLan.bdPrefs.getString(KEY_ULTIMO_GRUPOS, "");
						boolean art_imagenes = OrderLan.bdPrefs.getBoolean(KEY_ULTIMAS_IMAGENES_ARTICULO, true);
						boolean art_eliminar = OrderLan.bdPrefs.getBoolean(KEY_ULTIMO_ELIMINAR_ARTICULO, true);
				
						// GRUPOS No carga imágenes
						if (!cargandoThread.isCancelled()) {
							publishProgress(String.valueOf(IMPORTAR_GRUPO_INICIO));
							OrderLan.openDBWrite();
							DSGrupo dsGrupo = new DSGrupo();
							// Only the group import receives the saved group list, the delete flag
							// and the terminal profile key.
							ret = dsGrupo.getGruposFromMenuLan(art_grup, art_eliminar, idPerfilTerminal); //Número de grupos
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_GRUPO_FIN), String.valueOf(ret));
						}
						
						// IMAGENES DE GRUPOS
						if (!cargandoThread.isCancelled()) {
							// For each local group with a non-empty remote image path, it
							// downloads the image and stores the returned local path on the group.
							// A null path means the download produced nothing, and that group is
							// skipped. img counts only the stored paths, and the loop stops early
							// on cancellation.
							if(art_imagenes){
								String urlImagen;
								String path;
								publishProgress(String.valueOf(IMPORTAR_IMAGENES_GRUPO_INICIO));
								OrderLan.openDBWrite();
								DSGrupo dsGrupo = new DSGrupo();
								DSArticulo dsArticulo = new DSArticulo();
								Iterator<String> iterGrupos;
								ArrayList<String> listaGrupos = dsGrupo.loadGrupos();
								iterGrupos = listaGrupos.iterator();
								int img = 0;
								while(iterGrupos.hasNext() && !cargandoThread.isCancelled()){
									String grupo_ = iterGrupos.next();
									TGrupo Grupo = dsGrupo.loadGrupo(grupo_);
									urlImagen = Grupo.getImage_path_menulan();
									if(urlImagen!=null && !urlImagen.equals("")){
										path = dsArticulo.getImagenFromMenuLan(urlImagen);
										if(path!=null){
											Grupo.setImage_path_orderlan(path);
											dsGrupo.updateGrupo(Grupo);
											img++;
										}
									}
								}
								OrderLan.closeDB();
								publishProgress(String.valueOf(IMPORTAR_IMAGENES_GRUPO_FINAL), String.valueOf(img));
							}
						}
						
						// FAMILIAS
						if(!cargandoThread.isCancelled()){
							publishProgress(String.valueOf(IMPORTAR_FAMILIA_INICIO));
							OrderLan.openDBWrite();
							DSFamilia dsFamilia = new DSFamilia();
							// Families and subfamilies are called with an empty string rather than
							// art_grup, so the saved group list does not reach these two steps.
							ret = dsFamilia.getFamiliasFromMenuLan(""); //Número de familias
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_FAMILIA_FIN), String.valueOf(ret));
						}
						
						// SUBFAMILIAS
						if(!cargandoThread.isCancelled()){
							publishProgress(String.valueOf(IMPORTAR_SUBFAMILIA_INICIO));
							OrderLan.openDBWrite();
							DSSubfamilia dsSubfamilia = new DSSubfamilia();
							ret = dsSubfamilia.getSubfamiliasFromMenuLan(""); //Número de subfamilias
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_SUBFAMILIA_FIN), String.valueOf(ret));
						}
						
						// PROPIEDADES
						if (!cargandoThread.isCancelled()) {
							// The extra "0" is ignored, because the INICIO case only reads
							// progreso[0].
							publishProgress(String.valueOf(IMPORTAR_PROPIEDADES_INICIO), String.valueOf(0));
							OrderLan.openDBWrite();
							DSPropiedad dsPropiedad = new DSPropiedad();
							ret = dsPropiedad.getPropiedadesFromMenuLan();
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_PROPIEDADES_FIN), String.valueOf(ret));
						}
						// PROPIEDADES DE LOS ARTÍCULOS
						if (!cargandoThread.isCancelled()) {
							publishProgress(String.valueOf(IMPORTAR_PROPIEDADES_ARTICULOS_INICIO), String.valueOf(0));
							OrderLan.openDBWrite();
							DSArticulo dsArticulo = new DSArticulo();
							ret = dsArticulo.getArtPropFromMenuLan();
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_PROPIEDADES_ARTICULOS_FIN), String.valueOf(ret));
						}
						
						// VALORES DE LAS PROPIEDADES
						if (!cargandoThread.isCancelled()) {
							publishProgress(String.valueOf(IMPORTAR_VALORES_PROPIEDADES_INICIO), String.valueOf(0));
							OrderLan.openDBWrite();
							DSPropiedad dsPropiedad = new DSPropiedad();
							ret = dsPropiedad.getValoresPropiedadesFromMenuLan();
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_VALORES_PROPIEDADES_FIN), String.valueOf(ret));
						}
						
						// ARTICULOS COMBINABLES
						if (!cargandoThread.isCancelled()) {
							publishProgress(String.valueOf(IMPORTAR_ARTICULOS_COMBINABLES_INICIO));
							OrderLan.openDBWrite();
							DSArticulo dsArticulo= new DSArticulo();
							// Combinable articles are the one step before the article import that
							// uses the saved start and end codes.
							ret = dsArticulo.getArticulosCombinablesFromMenuLan(art_ini, art_fin); //Número artículos combinables
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_ARTICULOS_COMBINABLES_FIN), String.valueOf(ret));
						}
						
						// MENUS
						if (!cargandoThread.isCancelled()) {
							publishProgress(String.valueOf(IMPORTAR_MENU_INICIO));
							OrderLan.openDBWrite();
							DSArticulo dsArticulo = new DSArticulo();
							ret = dsArticulo.getMenusFromMenuLan(); //Número de menús
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_MENU_FIN), String.valueOf(ret));
						}
						
						// ARTICULOS DE LOS MENUS
						if (!cargandoThread.isCancelled()) {
							publishProgress(String.valueOf(IMPORTAR_ARTMENU_INICIO));
							OrderLan.openDBWrite();
							DSArticulo dsArticulo = new DSArticulo();
							ret = dsArticulo.getArtMenusFromMenuLan(); //Número de artículos de menús
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_ARTMENU_FIN), String.valueOf(ret));
						}
						
						// EXTRAS
						if (!cargandoThread.isCancelled()) {
							publishProgress(String.valueOf(IMPORTAR_EXTRAS_INICIO));
							OrderLan.openDBWrite();
							DSExtras dsExtra = new DSExtras();
							ret = dsExtra.getExtrasFromMenuLan();
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_EXTRAS_FIN), String.valueOf(ret));
						}
						
						// EXTRAS de los ARTICULOS
						if (!cargandoThread.isCancelled()) {
							publishProgress(String.valueOf(IMPORTAR_ARTEXTRAS_INICIO));
							OrderLan.openDBWrite();
							DSExtras dsExtra = new DSExtras();
							ret = dsExtra.getArticulosExtrasFromMenuLan();
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_ARTEXTRAS_FIN), String.valueOf(ret));
						}
						
						// DESGLOSES
						if (!cargandoThread.isCancelled()) {
							publishProgress(String.valueOf(IMPORTAR_DESGLOSES_INICIO));
							OrderLan.openDBWrite();
							DSDesglose dsDesglose = new DSDesglose();
							ret = dsDesglose.getDesglosesFromMenuLan(); //Número de desgloses
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_DESGLOSES_FIN), String.valueOf(ret));
						}
						
						// Sum of the counts from the initial empty-category call and from every
						// per-group call, reported with IMPORTAR_ARTICULO_FIN. It stays 0 if the
						// article step was skipped by cancellation.
						int totales = 0;
						// ARTICULOS
						if (!cargandoThread.isCancelled()) {
							//Importar Artículos
							publishProgress(String.valueOf(IMPORTAR_ARTICULO_INICIO));
							OrderLan.openDBWrite();
							// The optional DELETE and all per-group article imports run inside
							// this one transaction, and setTransactionSuccessful below marks it to
							// be committed.
							OrderLan.database.beginTransaction();
							String categoria = "";
							if(art_eliminar){
								OrderLan.database.execSQL("DELETE FROM ARTICULO;");
							}
							DSArticulo dsArticulo = new DSArticulo();
							DSGrupo dsGrupo = new DSGrupo();
							Iterator<String> iterGrupos;
							ArrayList<String> listaGrupos = dsGrupo.loadGrupos();
							iterGrupos = listaGrupos.iterator();
							
							// With at least one group, one call is made with an empty category and
							// then one call per group. For example, groups A and B with counts 3,
							// 5 and 0 give totales = 8, and B is deleted if tieneArticulos reports
							// no articles for it. With no groups, no articles are fetched and a -1
							// step reports the message instead.
							if(iterGrupos.hasNext()){
								ret = dsArticulo.getArticulosFromMenuLan("",art_ini,art_fin,idPerfilTerminal); //Número de artículos
								totales += ret;
								while(iterGrupos.hasNext() && !cargandoThread.isCancelled()){
									categoria = iterGrupos.next();
									ret = dsArticulo.getArticulosFromMenuLan(categoria,art_ini,art_fin,idPerfilTerminal); //Número de articulos
									//Eliminar la categoría si no tiene artículos cargados
									if(!dsGrupo.tieneArticulos(categoria)){
										dsGrupo.deleteGrupo(categoria);
									}
									totales += ret;
									// The group code travels in progreso[2] so the log line can
									// name the group.
									publishProgress(String.valueOf(IMPORTAR_ARTICULO_FIN_GRUPO), String.valueOf(ret), categoria);
								}
							}
							else{
								publishProgress(String.valueOf(IMPORTAR_ARTICULO_FIN_GRUPO), "-1", "No hay grupos de los que importar artículos.");
							}
							OrderLan.database.setTransactionSuccessful();
							OrderLan.closeDB();
						}
						
						// Walks every article row returned by getArticulosParaListView using its
						// "articulo_" value. It stores a local image path only when the remote
						// path is non-empty and the download returns non-null. Unlike the group
						// image loop, this loop does not check for cancellation between items.
						if(!cargandoThread.isCancelled() && art_imagenes){
							//Importar imagenes de los artículos
							ArrayList<HashMap <String, String>> arrayArticulos;
							TArticulo Articulo;
							String urlImagen;
							String path;
							publishProgress(String.valueOf(IMPORTAR_IMAGENES_ARTICULO_INICIO));
							OrderLan.openDBWrite();
							DSArticulo dsArticulo = new DSArticulo();
							arrayArticulos = dsArticulo.getArticulosParaListView();
							int img = 0;
							for(int i=0; i<arrayArticulos.size(); i++){
								Articulo = dsArticulo.loadArticulo(arrayArticulos.get(i).get("articulo_"));
								urlImagen = Articulo.getImage_path_menulan();
								if(urlImagen!=null && !urlImagen.equals("")){
									path = dsArticulo.getImagenFromMenuLan(urlImagen);
									if(path!=null){
										Articulo.setImage_path_orderlan(path);
										dsArticulo.updateArticulo(Articulo);
										img++;
									}
								}
							}
							OrderLan.closeDB();
							publishProgress(String.valueOf(IMPORTAR_IMAGENES_ARTICULO_FINAL), String.valueOf(img));
						}
						
						// Posted even when cancellation skipped the inner steps. AsyncTask does
						// not deliver progress after a cancel, though, so the UI only sees it on
						// an uncancelled run.
						publishProgress(String.valueOf(IMPORTAR_ARTICULO_FIN), String.valueOf(totales));
					}
					// Sent whenever the first cancellation check passed, including runs where no
					// category box was ticked.
					publishProgress(String.valueOf(IMPORTAR_FINAL));
				}
			}
			catch (Exception e){
				Log.e("OrderLan", "Error importando artículos desde MenuLan", e);
				errores = true;
			}
			return true;
		}
		
		/**
		 * Runs on the UI thread in the order the codes were published. INICIO cases hide the
		 * category checkbox and show its progress bar. FIN cases show the ok image, and for the
		 * steps that check it, "-1" logs an error, swaps in the cancel icon and sets errores. For
		 * menus, combinables, families, properties, images, extras and breakdowns, a -1 is neither
		 * logged nor counted as an error.
		 */
		protected void onProgressUpdate(String... progreso){
			super.onProgressUpdate(progreso);
			switch (Integer.valueOf(progreso[0])) {
				case IMPORTAR_FINAL:
					log("Actualización terminada.");
					break;
				case IMPORTAR_EMPLEADOS_INICIO:
					cb_empleados.setVisibility(View.GONE);
					pb_empleados.setVisibility(View.VISIBLE);
					ok_empleados.setVisibility(View.GONE);
					log("Actualizando empleados...");
					break;
				case IMPORTAR_EMPLEADOS_FINAL:
					pb_empleados.setVisibility(View.GONE);
					ok_empleados.setVisibility(View.VISIBLE);
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " empleados");							
					}
					else{
						log("Error importando empleados");
						ok_empleados.setImageResource(R.drawable.ic_actionbar_cancel_color);
						errores = true;
					}
					break;
				case IMPORTAR_LOCALIZADOR_INICIO:
					cb_localizadores.setVisibility(View.GONE);
					pb_localizadores.setVisibility(View.VISIBLE);
					ok_localizadores.setVisibility(View.GONE);
					log("Actualizando localizadores...");
					break;
				case IMPORTAR_COMENTARIO_INICIO:
					cb_comentarios.setVisibility(View.GONE);
					pb_comentarios.setVisibility(View.VISIBLE);
					ok_comentarios.setVisibility(View.GONE);
					log("Actualizando comentarios...");
					break;
				case IMPORTAR_LOCALIZADOR_FIN:
					pb_localizadores.setVisibility(View.GONE);
					ok_localizadores.setVisibility(View.VISIBLE);
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " localizadores");
					}
					else{
						log("Error importando localizadores");
						ok_localizadores.setImageResource(R.drawable.ic_actionbar_cancel_color);
						errores = true;
					}
					break;
				case IMPORTAR_COMENTARIO_FIN:
					pb_comentarios.setVisibility(View.GONE);
					ok_comentarios.setVisibility(View.VISIBLE);
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " comentarios");
					}
					else{
						log("Error importando comentarios");
						ok_comentarios.setImageResource(R.drawable.ic_actionbar_cancel_color);
						errores = true;
					}
					break;
				// Salons have no row of their own, so they reuse the locator row's widgets, which
				// therefore show the salon result last.
				case IMPORTAR_SALON_INICIO:
					cb_localizadores.setVisibility(View.GONE);
					pb_localizadores.setVisibility(View.VISIBLE);
					ok_localizadores.setVisibility(View.GONE);
					log("Actualizando salones...");
					break;
				case IMPORTAR_SALON_FIN:
					pb_localizadores.setVisibility(View.GONE);
					ok_localizadores.setVisibility(View.VISIBLE);
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " salones");
					}
					else{
						log("Error importando salones");
						ok_localizadores.setImageResource(R.drawable.ic_actionbar_cancel_color);
						errores = true;
					}
					break;
				case IMPORTAR_CLIENTE_INICIO:
					cb_clientes.setVisibility(View.GONE);
					pb_clientes.setVisibility(View.VISIBLE);
					ok_clientes.setVisibility(View.GONE);
					log("Actualizando clientes...");
					break;
				case IMPORTAR_CLIENTE_FINAL:
					pb_clientes.setVisibility(View.GONE);
					ok_clientes.setVisibility(View.VISIBLE);
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " clientes");
					}
					else{
						log("Error importando clientes");
						ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						errores = true;
					}
					break;
				case IMPORTAR_SERIE_INICIO:
					cb_series.setVisibility(View.GONE);
					pb_series.setVisibility(View.VISIBLE);
					ok_series.setVisibility(View.GONE);
					log("Actualizando series...");
					break;
				case IMPORTAR_SERIE_FINAL:
					pb_series.setVisibility(View.GONE);
					ok_series.setVisibility(View.VISIBLE);
					if(!progreso[1].equals("-1")){
						log("Actualizadas " + progreso[1] + " series");
					}
					else{
						log("Error importando series");
						ok_series.setImageResource(R.drawable.ic_actionbar_cancel_color);
						errores = true;
					}
					break;
				// Both group start and article start put the article row in progress. Groups come
				// first in doInBackground, so the row is already busy here.
				case IMPORTAR_ARTICULO_INICIO:
					cb_articulos.setVisibility(View.GONE);
					pb_articulos.setVisibility(View.VISIBLE);
					ok_articulos.setVisibility(View.GONE);
					log("Actualizando articulos...");
					break;
				case IMPORTAR_GRUPO_INICIO:
					cb_articulos.setVisibility(View.GONE);
					pb_articulos.setVisibility(View.VISIBLE);
					ok_articulos.setVisibility(View.GONE);
					log("Actualizando grupos...");
					break;
				case IMPORTAR_MENU_INICIO:
					log("Actualizando menus...");
					break;
				case IMPORTAR_ARTMENU_INICIO:
					log("Actualizando artículos de menus...");
					break;
				case IMPORTAR_ARTICULOS_COMBINABLES_INICIO:
					log("Actualizando artículos combinables...");
					break;
				case IMPORTAR_SUBFAMILIA_INICIO:
					log("Actualizando subfamilias...");
					break;
				case IMPORTAR_FAMILIA_INICIO:
					log("Actualizando familias...");
					break;
				case IMPORTAR_PROPIEDADES_INICIO:
					log("Actualizando propiedades...");
					break;
				case IMPORTAR_VALORES_PROPIEDADES_INICIO:
					log("Actualizando valores de las propiedades...");
					break;
				case IMPORTAR_PROPIEDADES_ARTICULOS_INICIO:
					log("Actualizando propiedades de los artículos...");
					break;
				// The article row only finishes on this code, after every article substep, so it
				// shows progress for the whole chain.
				case IMPORTAR_ARTICULO_FIN:
					pb_articulos.setVisibility(View.GONE);
					ok_articulos.setVisibility(View.VISIBLE);
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " articulos en total");
					}
					else{
						log("Error importando artículos");
						ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						errores = true;
					}
					
					break;
				// A failed group import marks the article row, which also covers groups, as
				// failed.
				case IMPORTAR_GRUPO_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " grupos");
					}
					else{
						log("Error importando grupos");
						ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						errores = true;
					}
					break;
				case IMPORTAR_MENU_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " menus");
					}
					break;
				case IMPORTAR_ARTMENU_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " artículos de menús");
					}
					break;
				case IMPORTAR_ARTICULOS_COMBINABLES_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " artículos combinables");
					}
					break;
				case IMPORTAR_SUBFAMILIA_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizadas " + progreso[1] + " subfamilias");
					}
					break;
				case IMPORTAR_FAMILIA_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizadas " + progreso[1] + " familias");
					}
					break;
				case IMPORTAR_PROPIEDADES_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizadas " + progreso[1] + " propiedades");
					}
					break;
				case IMPORTAR_VALORES_PROPIEDADES_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " valores de props.");
					}
					break;
				// A -1 comes from the no-groups branch, whose message sits in progreso[2], or from
				// a -1 count returned by getArticulosFromMenuLan for a group, in which case the
				// group code is logged.
				case IMPORTAR_ARTICULO_FIN_GRUPO:
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " articulos del grupo " + progreso[2]);
					}
					else{
						log("Error " + progreso[2]);
						ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						errores = true;
					}
					break;
				case IMPORTAR_PROPIEDADES_ARTICULOS_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizadas " + progreso[1] + " propiedades de los artículos");
					}
					break;
				case IMPORTAR_IMAGENES_ARTICULO_INICIO:
					log("Actualizando imagenes de artículos...");
					break;
				case IMPORTAR_IMAGENES_ARTICULO_FINAL:
					if(!progreso[1].equals("-1")){
						log("Actualizadas " + progreso[1] + " imagenes de artículos");
					}
					break;
				case IMPORTAR_IMAGENES_GRUPO_INICIO:
					log("Actualizando imagenes de grupos...");
					break;
				case IMPORTAR_IMAGENES_GRUPO_FINAL:
					if(!progreso[1].equals("-1")){
						log("Actualizadas " + progreso[1] + " imagenes de grupos");
					}
					break;
				case IMPORTAR_EXTRAS_INICIO:
					log("Actualizando extras...");
					break;
				case IMPORTAR_EXTRAS_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " extras");
					}
					break;
				case IMPORTAR_ARTEXTRAS_INICIO:
					log("Actualizando artículos extras...");
					break;
				case IMPORTAR_ARTEXTRAS_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " artículos extras");
					}
					break;
				case IMPORTAR_DESGLOSES_INICIO:
					log("Actualizando desgloses...");
					break;
				case IMPORTAR_DESGLOSES_FIN:
					if(!progreso[1].equals("-1")){
						log("Actualizados " + progreso[1] + " desgloses (no visibles)");
					}
					break;
				default:
					break;
			}
		}
		
		/**
		 * Runs after doInBackground only when the task was not cancelled. It releases the wake
		 * lock, re-enables the content area, makes every row and checkbox clickable again and
		 * unticks them all, including the "all" box, so the next run starts with nothing selected.
		 */
		@Override
		protected void onPostExecute(Boolean importacionOk) {
			wakeLock.release();
			actualizando = false;
			layout_progreso.setVisibility(View.GONE);
			OrderLan.enableDisableTouchGroup((LinearLayout)findViewById(R.id.actualizar_layout_contenido), true);
			layout_empleados.setClickable(true);
			cb_empleados.setClickable(true);
			cb_empleados.setChecked(false);
			layout_localizadores.setClickable(true);
			cb_localizadores.setClickable(true);
			cb_localizadores.setChecked(false);
			layout_articulos.setClickable(true);
			cb_articulos.setClickable(true);
			cb_articulos.setChecked(false);
			layout_comentarios.setClickable(true);
			cb_comentarios.setClickable(true);
			cb_comentarios.setChecked(false);
			layout_clientes.setClickable(true);
			cb_clientes.setClickable(true);
			cb_clientes.setChecked(false);
			layout_series.setClickable(true);
			cb_series.setClickable(true);
			cb_series.setChecked(false);
			cb_importar_todos.setClickable(true);
			cb_importar_todos.setChecked(false);

			// Without errors, it leaves through onBackPressed. With errors, it stays on this
			// screen with the log visible.
			if(!errores){
				onBackPressed();
			}
		}

		@Override
		protected void onCancelled(Boolean importacionOk) {
			// Runs instead of onPostExecute when the import is cancelled.
			wakeLock.release();
			// Unlike onPostExecute, the checkbox states are kept and no navigation happens.
			actualizando = false;
			layout_progreso.setVisibility(View.GONE);
			OrderLan.enableDisableTouchGroup((LinearLayout)findViewById(R.id.actualizar_layout_contenido), true);
		}
	}

	/**
	 * Asks DSCommon for the terminal list, then parses the JSON array stored in bdPrefs under
	 * key_array_terminales. A fresh list is built each call, so repeated clicks do not duplicate
	 * entries. Each element yields a SpinnerUtils with perfil_ as key and descripcion as value,
	 * using "" for a missing field. For example, [{"perfil_":"3","descripcion":"Barra"}] gives
	 * "0"/"Por defecto" then "3"/"Barra".
	 */
	private void cargarTerminales() {
		try{
			DSCommon dsCommon = new DSCommon();
			dsCommon.getTerminalesFromMenulan();

			listaPerfilesTerminal = new ArrayList<>();
			// Always the first entry, whatever the stored list holds, so the dialog's default
			// selection and the "0" fallback key exist.
			listaPerfilesTerminal.add(new SpinnerUtils("0", "Por defecto"));
			String key_terminales = OrderLan.context.getResources().getString(R.string.key_array_terminales);
			String sTerminales = OrderLan.bdPrefs.getString(key_terminales, "");
			if(!sTerminales.isEmpty()){
				TJSONObject JSONTerminal;
				TJSONArray JSONTerminales = TJSONArray.Parse(sTerminales);
				for (int i=0 ; i<JSONTerminales.size() ; i++){
					// An element that fails to parse is logged and skipped, and the remaining
					// terminals are still added.
					try{
						JSONTerminal = JSONTerminales.getJSONObject(i);
						String key = "";
						String value = "";
						if(JSONTerminal.has("perfil_")){
							key = JSONTerminal.getString("perfil_").toString();
						}
						if(JSONTerminal.has("descripcion")){
							value = JSONTerminal.getString("descripcion").toString();
						}
						listaPerfilesTerminal.add(new SpinnerUtils(key, value));
					}
					catch (Exception e){
						Log.e("OrderLan", "Error cargando terminal " + "ActualizarDatos::cargarTerminales", e);
					}
				}
			}
		}
		catch (Exception e){
			// An exception raised before the new list is assigned leaves listaPerfilesTerminal as
			// it was, which may be null on the first click.
			Log.e("OrderLan", "Error " + "ActualziarDatos::cargarTerminales", e);
		}
	}
}
