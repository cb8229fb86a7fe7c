/*
 * Shows a filterable list of localizers, flags the ones that hold parked tickets, and returns the
 * chosen localizer code to the calling activity as an activity result. onResume registers a local
 * broadcast receiver and runs RecargaTicketsTexto. That task, on the UI thread, starts
 * CargarTicketsAparcadosParaTexto, which fetches parked tickets in the background with a timeout.
 * Its onPostExecute stores them in Comanda.ListaTicketsAparcados and rebuilds the adapter through
 * cargarLocalizadoresConDetalles. A tap goes through pulsarLocalizador and volverAComanda, which
 * set the result and finish. The shared flag bBloquearRecarga stops reloads from overlapping or
 * replacing the list while a context menu is open or the screen is closing.
 */
package com.galriren.orderlan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.CargarTicketsAparcadosFromMenuLan;
import com.galriren.actions.ConsultarEstadoCocina;
import com.galriren.adapters.LocalizadoresAdapter;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TSalon;
import com.galriren.clases.TTicket;
import com.galriren.clases.TTurno;
import com.galriren.datasources.DSLocalizador;
import com.galriren.datasources.DSSalon;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.AyudaDialog;
import com.galriren.dialogs.ConfirmacionDialog;
import com.galriren.dialogs.ContextMenuDialog;
import com.galriren.dialogs.ListaEntregaRobotDialog;
import com.galriren.dialogs.ProgresoDialog;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.interfaces.LocalizadoresInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Implements LocalizadoresInterface so the list listeners can call back through the static context
 * field. Implements DialogoInterface so fragment dialogs deliver their results to
 * onFinishFragmentDialog.
 */
public class LocalizadoresTexto extends FragmentActivity implements LocalizadoresInterface, DialogoInterface {

    ArrayList<TSalon> Salones;
    private LocalizadoresAdapter localizadoresAdapter;
    private ListView listview_localizadores;
    private TextWatcher textWatcherLocalizador;
    private EditText etLocalizador;
    /**
     * Raw JSON of the ticket passed in DATA_TICKET. It is kept so onSaveInstanceState can write it
     * back under the same key.
     */
    private String StringTicket;
    private TTicket Ticket;
    /**
     * Salon id from DATA_SALON, which defaults to 1 when the extra is missing.
     */
    private int salon;
    /**
     * Parked number and series of the incoming ticket. They stay 0 if its JSON cannot be parsed.
     * The loader compares them with each fetched ticket's getTicket_ and getSerie_ to find the
     * current ticket.
     */
    private int iTicket;
    private int iSerie;
    /**
     * Set to this activity in onCreate. The item click listeners cast it to LocalizadoresInterface
     * to dispatch taps and long presses.
     */
    private static Context context;
    /**
     * Passed to CargarTicketsAparcadosParaTexto as its forcing flag. RecargaTicketsTexto sets it
     * to true before it builds each loader.
     */
    private boolean actualizar = false;
    private Timer timer;
    /**
     * Localizer last long-pressed in the list, or null before any long press. It decides which
     * context menu items are visible and which localizer the context actions work on.
     */
    private static TLocalizador LocalizadorActual;
    /**
     * Kept so onFinishFragmentDialog can re-inflate the context menu and look up the item chosen
     * in the icon dialog.
     */
    private ContextMenu mContextMenu;
    /**
     * Salon loaded in onCreate. Its id is written to the default salon preference and compared
     * with the robot's salon.
     */
    private static TSalon SalonActual;
    public ProgressBar pbLoading;
    /**
     * True only between onResume and onPause. Reloads are skipped while it is false.
     */
    private boolean bPantallaMostrada = false;
    /**
     * Reload lock. A reload sets it when it starts and onPostExecute clears it. Context menus,
     * taps and finishing also set it, so that no reload replaces the list underneath them.
     */
    private boolean bBloquearRecarga = false;

    /**
     * Reloads the tickets on local broadcasts. BM_TICKETS_CHANGE and BM_COMANDAS_CHANGE count only
     * when the sender equals the configured host. BM_TICKETS_FORCE_RELOAD counts from any sender.
     */
    private BroadcastReceiver mLocTextoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String sender = intent.getStringExtra("KEY_SENDER");
                String message = intent.getStringExtra("KEY_MESSAGE");
                // The host preference is trimmed so surrounding spaces in the setting do not
                // defeat the sender comparison.
                String host = OrderLan.systemPrefs.getString("host_orderlan_server", "").trim();

                if (sender.equals(host) && message.equals("BM_TICKETS_CHANGE")){
                    // run() is called directly rather than scheduled on a timer. It only posts the
                    // work to the UI thread, where the lock and visibility checks decide whether
                    // anything loads.
                    new RecargaTicketsTexto().run();
                }
                else if (message.equals("BM_TICKETS_FORCE_RELOAD")){
                    new RecargaTicketsTexto().run();
                }
                else if (sender.equals(host) && message.equals("BM_COMANDAS_CHANGE")){
                    new RecargaTicketsTexto().run();
                }

            	Log.d("OrderLan", "LocalizadoresTexto:Recibido mensaje por broadcast: " + message);
            } catch (Exception e) {
                // A missing KEY_SENDER or KEY_MESSAGE extra throws at the equals calls and ends up
                // here, so that broadcast is only logged.
                Log.e("OrderLan", "LocalizadoresTexto:Recibido mensaje por broadcast: ", e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Flags are reset because the static and instance state must start unlocked and hidden
            // until onResume marks the screen shown.
            actualizar = false;
            bPantallaMostrada = false;
            bBloquearRecarga = false;

            // Applies the app's orientation setting before the layout is inflated. In mode 0 the
            // method reads the current resources configuration, not the empty Configuration passed
            // here.
            onConfigurationChanged(new Configuration());
            super.onCreate(savedInstanceState);

            setContentView(R.layout.localizadores_texto);

            context = this;

            pbLoading = (ProgressBar)findViewById(R.id.localizadores_pb_loading);

            StringTicket = getIntent().getStringExtra("DATA_TICKET");
            salon = getIntent().getIntExtra("DATA_SALON",1);
            // Reads the requested salon from the database. If it does not exist, the first salon
            // is used, so SalonActual is only null if loadFirstSalon also returns null.
            OrderLan.openDBRead();
            DSSalon dsSalon = new DSSalon();
            SalonActual = dsSalon.loadSalon(salon);
            if (SalonActual == null) {
                SalonActual = dsSalon.loadFirstSalon();
            }
            OrderLan.closeDB();

            iTicket = 0;
            iSerie = 0;
            // Parse errors are swallowed. In that case Ticket may be null or partly filled and
            // iTicket and iSerie stay 0, so no fetched ticket is marked as current unless one has
            // number 0 and series 0.
            try{
                TJSONObject JSONTicket = new TJSONObject(new JSONObject(StringTicket));
                Ticket = new TTicket();
                Ticket.ticketFromJSONObject(JSONTicket);
                iTicket = Ticket.getNumero_aparcado();
                iSerie = Ticket.getSerie_aparcado();

                // A ticket that already has lines means the user is moving an existing order, so
                // the title switches to the change-localizer text.
                if (Ticket.getLineas().size()>0){
                    setTitle(R.string.cambio_localizador);
                }
            }
            catch (Exception ex) {}

            etLocalizador = (EditText) findViewById(R.id.localizadores_et_localizador);

            textWatcherLocalizador = new TextWatcher(){

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count){

                    // Before the first load there is no list to filter yet.
                    if (localizadoresAdapter == null) return;

                    // TextUtils.isEmpty also covers null. Filtering with "" restores the full
                    // list.
                    if (TextUtils.isEmpty(s)) {
                        localizadoresAdapter.getFilter().filter("");
                    } else {
                        localizadoresAdapter.getFilter().filter(s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            };

            etLocalizador.addTextChangedListener(textWatcherLocalizador);


            listview_localizadores = (ListView) findViewById(R.id.localizadores_lv_listaclientes);
            // Enables the ListView's built-in text filtering on the list.
            listview_localizadores.setTextFilterEnabled(true);

            //Recoger el turno en reconectar turno
            String keyTurno = OrderLan.context.getResources().getString(R.string.key_reconectar_turno);
            // If the stored turno string is not valid JSON, the constructor throws and the outer
            // catch logs it. All views are already set up by that point.
            String JSONTurno = OrderLan.bdPrefs.getString(keyTurno, "");
            TTurno Turno = new TTurno ();
            Turno.turnoFromJSONObject(new TJSONObject(new JSONObject(JSONTurno)));

            //Se recoge el localizador por defecto
            String keyLoc = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
            String loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();
        }
        catch(Exception e)
        {
            Log.e("OrderLan", "Error en LocalizadoresTexto:onCreate", e);
        }

        // Outside the try, so the user lock is reset even when setup fails.
        OrderLan.resetBloqueoUsuario(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event restarts the user lock through OrderLan.
        OrderLan.resetBloqueoUsuario(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Stored under the same keys as the launching intent's extras, but onCreate reads them
        // from getIntent(), not from the saved bundle.
        outState.putString("DATA_TICKET", StringTicket);
        outState.putInt("DATA_SALON", salon);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig){
        try {
            super.onConfigurationChanged(newConfig);

            // Mode 0 follows the device and records its current orientation in
            // OrderLan.SCREEN_ORIENTATION. Mode 1 forces portrait and mode 2 forces landscape. Any
            // other value leaves orientation untouched.
            switch (OrderLan.ORDERLAN_ORIENTATION) {
                case 0: {
                    OrderLan.SCREEN_ORIENTATION = getResources().getConfiguration().orientation;
                    break;
                }
                case 1: {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }
                case 2: {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                }
            }

        } catch (Exception e) {
            Log.e("OrderLan", "Error en LocalizadoresTexto::onConfigurationChanged", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.localizadores_menu, menu);
        } catch (Exception ex) {
            Log.e("OrderLan", "Error en LocalizadoresTexto::onCreateOptionsMenu", ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.localizadores_menu_ayuda) {
                // Se muestra la ayuda.
                Intent intent = new Intent(this, AyudaDialog.class);
                intent.putExtra("KEY_AYUDA", OrderLan.AYUDA_LOCALIZADORES);
                // The help screen is an activity. Its result reaches onActivityResult, which only
                // acts on the employee selection request code.
                startActivityForResult (intent, 0);
            } else if (item.getItemId() == R.id.localizadores_menu_recargar) {
                // A manual reload still goes through RecargaTicketsTexto's checks, so it does
                // nothing while another load holds the lock.
                new RecargaTicketsTexto().run();
            } else {
                return super.onOptionsItemSelected(item);
            }
        } catch (Exception ex) {
            Log.e("OrderLan", "Error en LocalizadoresTexto::onOptionsItemSelected", ex);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is kept because in icon mode it is cleared below. onFinishFragmentDialog has to
        // re-inflate into it.
        mContextMenu = menu;
        // Reloads are held off while the context menu is open. onContextItemSelected or
        // onContextMenuClosed releases them again.
        bBloquearRecarga = true;

        super.onCreateContextMenu(menu, v, menuInfo);

        try {
            //Se obtiene la preferencia del tamaño de los textos
            String key = getResources().getString(R.string.key_tamano_texto_linea_comanda);
            // The header text uses the same size preference as order lines, converted through
            // OrderLan.getSizeText.
            float tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));

            View v2 = getLayoutInflater().inflate(R.layout.header_context_menu, null);
            TextView titulo = (TextView) v2.findViewById(R.id.context_menu_titulo);
            titulo.setText(R.string.menu_localizadores);
            titulo.setTextSize(tamano);

            menu.setHeaderView(v2);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.localizadores_menu_context, menu);

            // Visibility rules. The salon-default items show only when no localizer is selected.
            // The localizer-default, kitchen-state and select items show only when one is. The
            // robot items are handled in the else-if chain below.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);

                if (item.getItemId() == R.id.menu_localizadores_marcar_salon_defecto) {
                    item.setVisible(LocalizadorActual == null);
                }
                if (item.getItemId() == R.id.menu_localizadores_recordar_ultimo_salon) {
                    item.setVisible(LocalizadorActual == null);
                }

                if (item.getItemId() == R.id.menu_localizadores_marcar_localizador_defecto) {
                    item.setVisible(LocalizadorActual != null);
                }
                if (item.getItemId() == R.id.menu_localizadores_info_estado_cocina) {
                    item.setVisible(LocalizadorActual != null);
                }

                else if ((item.getItemId() == R.id.menu_localizadores_enviar_robot) || (item.getItemId() == R.id.menu_localizadores_anadir_entrega_robot) ){
                    item.setVisible(false);
                    // Robot send and add-delivery items need all of the following: the robot
                    // enabled and connected; its salon string equal, ignoring case, to the current
                    // salon id (for example "3" for salon 3); a selected localizer; and that
                    // localizer's description appearing, ignoring case, in the robot's localizer
                    // list.
                    if ((OrderLan.bRobotActivado) && (OrderLan.mBellaBot.bConectado) && (OrderLan.mBellaBot.getSALON().toUpperCase().equals(String.valueOf(SalonActual.getSalon_()).toUpperCase())) && (LocalizadorActual != null)){
                        ArrayList<TLocalizador> alLocalizadoresRobot = OrderLan.mBellaBot.getLOCALIZADORES_ROBOT();
                        for (int j = 0 ; j < alLocalizadoresRobot.size(); j ++){
                            TLocalizador LocalizadorRobot = alLocalizadoresRobot.get(j);
                            if (LocalizadorRobot.getDescripcion().toUpperCase().equals(LocalizadorActual.getDescripcion().toUpperCase())){
                                item.setVisible(true);
                            }
                        }
                    }
                }
                else if (item.getItemId() == R.id.menu_localizadores_iniciar_entrega_robot) {
                    item.setVisible(false);
                    // Starting a delivery round needs the robot enabled and connected in this
                    // salon with deliveries already queued. No localizer needs to be selected.
                    if ((OrderLan.bRobotActivado) && (OrderLan.mBellaBot.bConectado) && (OrderLan.mBellaBot.getSALON().toUpperCase().equals(String.valueOf(SalonActual.getSalon_()).toUpperCase())) && (OrderLan.mBellaBot.hayEntregasPendientes())){
                        item.setVisible(true);
                    }

                }
                else if (item.getItemId() == R.id.menu_localizadores_seleccionar) {
                    item.setVisible(LocalizadorActual != null);
                }

            }

            // In icon mode the same menu is shown as a ContextMenuDialog and the native menu is
            // emptied, so only the dialog appears. The choice returns through
            // onFinishFragmentDialog with REQUEST_CODE_CONTEXT_MENU.
            if (OrderLan.bMostrarMenusIconos){
                int iRequest = OrderLan.REQUEST_CODE_CONTEXT_MENU;
                ContextMenuDialog dialogFragment = ContextMenuDialog.newInstance(iRequest);
                dialogFragment.setTituloTxt(getResources().getString(R.string.menu_localizadores));
                dialogFragment.setCancelable(true);
                dialogFragment.setOptionsMenu(menu);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");

                menu.clearHeader();
                menu.clear();
            }

        } catch (Exception ex) {
            Log.e("OrderLan", "Error en LocalizadoresTexto::onCreateContextMenu", ex);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // Both the mark-default and remember-last options store the current salon id under the
            // same default salon key.
            if (item.getItemId() == R.id.menu_localizadores_marcar_salon_defecto) {
                String key = OrderLan.context.getResources().getString(R.string.key_salon_defecto);
                OrderLan.setIntPref(OrderLan.bdPrefs, key, SalonActual.getSalon_());
            }
            else if (item.getItemId() == R.id.menu_localizadores_recordar_ultimo_salon) {
                String key = OrderLan.context.getResources().getString(R.string.key_salon_defecto);
                OrderLan.setIntPref(OrderLan.bdPrefs, key, SalonActual.getSalon_());
            }
            else if (item.getItemId() == R.id.menu_localizadores_marcar_localizador_defecto) {
                String key = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
                OrderLan.setStringPref(OrderLan.bdPrefs, key, LocalizadorActual.getLocalizador_());
            }
            else if (item.getItemId() == R.id.menu_localizadores_resetear_salon_defecto) {
                String key = OrderLan.context.getResources().getString(R.string.key_salon_defecto);
                // -1 and the empty string below are the values written to clear the default salon
                // and the default localizer.
                OrderLan.setIntPref(OrderLan.bdPrefs, key, -1);
            }
            else if (item.getItemId() == R.id.menu_localizadores_resetear_localizador_defecto) {
                String key = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
                OrderLan.setStringPref(OrderLan.bdPrefs, key, "");
            }
            else if (item.getItemId() == R.id.menu_localizadores_info_estado_cocina) {
                // The kitchen state query runs on the shared thread pool so the UI is not blocked
                // while it waits for the server.
                new ConsultarEstadoCocina(this,LocalizadorActual.getLocalizador_()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else if (item.getItemId() == R.id.menu_localizadores_enviar_robot){
                OrderLan.mBellaBot.enviarRobotLocalizador(LocalizadorActual);

                // Robot actions release the lock and return false early, unlike the other items,
                // which fall through to the common release at the end.
                bBloquearRecarga = false;
                return false;
            }
            else if (item.getItemId() == R.id.menu_localizadores_anadir_entrega_robot){

                int iRequest = OrderLan.REQUEST_CODE_LISTA_ENTREGA_ROBOT;
                // A return of -1 from setBandejaEntrega shows a robot-full warning. The delivery
                // list dialog is opened afterwards in either case.
                if(OrderLan.mBellaBot.setBandejaEntrega(LocalizadorActual) == -1){

                    String sTitulo = getResources().getString(R.string.lista_entrega_robot);
                    String sTexto = getResources().getString(R.string.robot_completo);

                    iRequest = OrderLan.REQUEST_CODE_LISTA_ENTREGA_ROBOT;
                    AvisoDialog dialogFragment0 = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                    dialogFragment0.setNegativeButton(false);
                    dialogFragment0.show(getSupportFragmentManager(), "Dialog");

                }

                // Not cancelable, so the list is only closed through its buttons. Its result comes
                // back to onFinishFragmentDialog under REQUEST_CODE_LISTA_ENTREGA_ROBOT.
                ListaEntregaRobotDialog dialogFragment = ListaEntregaRobotDialog.newInstance(iRequest, OrderLan.mBellaBot.listaBandejasEntrega);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");

                bBloquearRecarga = false;
                return false;
            }
            else if (item.getItemId() == R.id.menu_localizadores_iniciar_entrega_robot){
                if (OrderLan.mBellaBot.hayEntregasPendientes()){
                    OrderLan.mBellaBot.enviarRobotListaEntregas();
                }
            }
            else if (item.getItemId() == R.id.menu_localizadores_seleccionar) {
                // Selecting from the menu behaves exactly like tapping the row.
                pulsarLocalizador(LocalizadorActual);
            }

        }
        catch (Exception ex) {
            Log.e("OrderLan", "Error en LocalizadoresTexto::onContextItemSelected", ex);
        }

        // Reached by every non-robot item and after a caught exception, so the lock taken in
        // onCreateContextMenu is always released on those paths.
        bBloquearRecarga = false;
        return true;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        // Releases the reload lock when the menu is dismissed without a choice.
        bBloquearRecarga = false;
        closeContextMenu();
        super.onContextMenuClosed(menu);
    }

    @Override
    public void pulsarLocalizador(TLocalizador Localizador) {
        try {
            // Locks reloads so a broadcast cannot replace the shared ticket list while the screen
            // is being left.
            bBloquearRecarga = true;

            // Keeps only the tickets on the chosen localizer that are not the current ticket
            // (position -1), refreshing each description from the database. For example, with A at
            // pos 0, A at pos -1 and B at pos 1, choosing A keeps only the first. A null list
            // throws here and volverAComanda is not reached.
            Iterator<TTicket> iterTicketsAparcados = Comanda.ListaTicketsAparcados.iterator();
            ArrayList<TTicket> nuevaLista = new ArrayList<>();

            while (iterTicketsAparcados.hasNext()) {
                TTicket TicketAux = iterTicketsAparcados.next();
                if ((TicketAux.getLocalizador_().equals(Localizador.getLocalizador_())) && (TicketAux.getPosTicketAparcado() != -1)) {
                    OrderLan.openDBRead();
                    DSLocalizador dsLocalizador = new DSLocalizador();
                    TLocalizador Loc = dsLocalizador.loadLocalizador(TicketAux.getLocalizador_());
                    TicketAux.setDescripcionLocalizador(Loc.getDescripcion());
                    OrderLan.closeDB();
                    nuevaLista.add(TicketAux);
                }
            }

            // The filtered list replaces the shared one, so the order screen only sees the chosen
            // localizer's parked tickets.
            Comanda.ListaTicketsAparcados = nuevaLista;

            // Se pasa a la activity de la comanda:
            volverAComanda(Localizador);

        }
        catch (Exception ex) {
            Log.e("OrderLan", "Error en LocalizadoresTexto::pulsarLocalizador ",ex);
        }
    }

    @Override
    public void pulsarLongLocalizador() {

    }

    @Override
    public void pulsarLongSalon() {

    }

    @Override
    public void onBackPressed(){
        try{
            String keyLoc = getResources().getString(R.string.key_ventana_localizadores_defecto);
            // When the default localizer window preference is on, backing out needs a
            // confirmation. The answer comes back as REQUEST_CODE_LOCALIZADOR_DEFECTO and returns
            // the default localizer.
            boolean mostrarLocalizadoresDefecto = OrderLan.bdPrefs.getBoolean(keyLoc, false);

            if (mostrarLocalizadoresDefecto) {
                String sTitulo = getResources().getString(R.string.localizadores);
                String sTexto = getResources().getString(R.string.texto_necesario_localizador_seleccionar_defecto);
                int iRequest = OrderLan.REQUEST_CODE_LOCALIZADOR_DEFECTO;
                ConfirmacionDialog dialogFragment = ConfirmacionDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");

            } else {

                // Otherwise backing out cancels with an empty localizer code.
                volverAComanda(null);
            }
        }
        catch (Exception ex) {
            Log.e("OrderLan", "Error en LocalizadoresTexto::onBackPressed ",ex);
        }
    }

    private void volverAComanda(TLocalizador Localizador) {
        volverAComanda(Localizador, false);
    }

    /**
     * Result rules: no localizer gives RESULT_CANCELED with an empty DATA_LOCALIZADOR. A default
     * localizer gives RESULT_CANCELED with its code. A chosen localizer gives RESULT_OK with its
     * code. DATA_NUEVO_TICKET is added whenever abrirNuevoTicket is set.
     */
    private void volverAComanda(TLocalizador Localizador, boolean bDefecto) {
        // Locks reloads so none starts while the activity is finishing.
        bBloquearRecarga = true;

        Intent intentVolver = new Intent();
        if (Localizador == null) {
            intentVolver.putExtra("DATA_LOCALIZADOR", "");
            setResult(RESULT_CANCELED, intentVolver);
        } else {
            if (Localizador.abrirNuevoTicket) {
                intentVolver.putExtra("DATA_NUEVO_TICKET", true);
            }
            if (bDefecto) {
                intentVolver.putExtra("DATA_LOCALIZADOR", Localizador.getLocalizador_());
                setResult(RESULT_CANCELED, intentVolver);
            } else {
                intentVolver.putExtra("DATA_LOCALIZADOR", Localizador.getLocalizador_());
                setResult(RESULT_OK, intentVolver);
            }
        }
        finish();
    }

    private void actualizarDatos() {
        try {
            Intent actDatosIntent = new Intent(this, ActualizarDatos.class);
            // Hands the current ticket as JSON to ActualizarDatos and closes this screen. Any
            // failure, for example a null Ticket, is swallowed and the screen stays open.
            actDatosIntent.putExtra("DATA_TICKET", Ticket.ticketToJSONObject().toString());
            startActivity(actDatosIntent);
            finish();
        } catch (Exception e) { }
    }

    /**
     * Loads every localizer (loadLocalizadores(-1)) and checks each one against every ticket, so
     * the work grows with localizers times tickets. A matching ticket sets the parked,
     * draft-printed, locked and current flags. Hour and max sent order are overwritten by each
     * match, so the last matching ticket in the list wins.
     */
    private ArrayList<TLocalizador> cargarLocalizadoresConDetalles(ArrayList<TTicket> listaTicketsAparcados) {
        // Primero se carga la lista de localizadores:
        ArrayList<TLocalizador> listaLocalizadores = new ArrayList<TLocalizador>();

        OrderLan.openDBRead();
        DSLocalizador dsLocalizadores = new DSLocalizador();
        listaLocalizadores = dsLocalizadores.loadLocalizadores(-1);
        OrderLan.closeDB();

        // Luego se comprueba en qué localizadores hay tickets:
        Iterator<TLocalizador> iterLocalizadores = listaLocalizadores.iterator();
        while (iterLocalizadores.hasNext()) {
            TLocalizador Localizador = iterLocalizadores.next();
            Iterator<TTicket> iterTickets = listaTicketsAparcados.iterator();
            while (iterTickets.hasNext()) {
                TTicket Ticket = iterTickets.next();
                if (Ticket.getLocalizador_().equals(Localizador.getLocalizador_())){
                    Localizador.setHayTicketAparcado(true);
                    if (Ticket.isImpreso_borrador()) {
                        Localizador.setHayTicketBorrador(true);
                    }
                    if (Ticket.isBloqueado()) {
                        Localizador.setEstaBloqueado(true);
                    }
                    if (Ticket.getPosTicketAparcado() == -1) {
                        Localizador.setEsTicketActual(true);
                    }
                    Localizador.setHoraTicketAparcado(Ticket.getFechaApertura());
                    Localizador.setMaxOrdenEnviado(Ticket.getMax_orden_enviado());

                    //Se actualiza el estado de la cocina (el estado predominante)
                    if (Ticket.getsEstadoCocina().equals("-1") || Localizador.getsEstadoCocina().equals("-1")){
                        Localizador.setsEstadoCocina("-1");
                    }
                    else if (!Ticket.getsEstadoCocina().equals("-1") && Ticket.getsEstadoCocina().equals("2")){
                        Localizador.setsEstadoCocina("2");
                    }
                    else if (!Ticket.getsEstadoCocina().equals("-1") && Ticket.getsEstadoCocina().equals("4")){
                        Localizador.setsEstadoCocina("4");
                    }
                    else if (!Ticket.getsEstadoCocina().equals("-1") && Ticket.getsEstadoCocina().equals("1") && !Localizador.getsEstadoCocina().equals("2")){
                        Localizador.setsEstadoCocina("1");
                    }

                }
            }
        }

        return listaLocalizadores;
    }

    @Override
    protected void onPause() {
		try {
            // Unregistering stops broadcast reloads while the screen is in the background. It is
            // wrapped because unregistering a receiver that is not registered throws.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocTextoReceiver);
		} catch (Exception e) {
			Log.e("OrderLan", "LocalizadoresTexto:onPause ", e);
		}
        // Any reload already posted to the UI thread will now see the screen as hidden and skip.
        bPantallaMostrada = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Set before the reload below, because RecargaTicketsTexto refuses to run while the screen
        // is not marked shown.
        bPantallaMostrada = true;
        super.onResume();

        // Se resetea el bloqueo del usuario:
        OrderLan.resetBloqueoUsuario(this);

        try {
        	
        	// Solicitar recarga al recibir los mensajes de recarga de tickets y comandas
            LocalBroadcastManager.getInstance(this).registerReceiver(mLocTextoReceiver, new IntentFilter("UDP_RELOAD_TICKETS"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mLocTextoReceiver, new IntentFilter("UDP_RELOAD_COMANDAS"));

            // Loads the list on every resume, including the first one after onCreate, which never
            // loads it itself.
            new RecargaTicketsTexto().run();
        } catch (Exception e) {
            Log.e("OrderLan", "LocalizadoresTexto:onResume ", e);
        }
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
        try {
            if (RequestCode == OrderLan.REQUEST_CODE_LOCALIZADOR_DEFECTO) {
                // Only a confirmed dialog continues. Any other result leaves the user on this
                // screen.
                if (result!=RESULT_OK){
                    return;
                }

                String keyLocDef = getResources().getString(R.string.key_localizador_defecto);
                String loc_defecto = OrderLan.bdPrefs.getString(keyLocDef, "").trim();
                // With no default localizer stored, a warning is shown and the screen stays open.
                // Otherwise a localizer is built from the stored code and returned as a default,
                // with RESULT_CANCELED.
                if (loc_defecto.isEmpty()){
                    String sTitulo = getResources().getString(R.string.localizadores);
                    String sTexto = getResources().getString(R.string.no_localizador_defecto);
                    int iRequest = OrderLan.REQUEST_CODE_VOID;
                    AvisoDialog dialogFragment0 = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                    dialogFragment0.setNegativeButton(false);
                    dialogFragment0.show(getSupportFragmentManager(), "Dialog");
                }
                else {
                    TLocalizador Localizador = new TLocalizador();
                    Localizador.setLocalizador_(loc_defecto);
                    volverAComanda(Localizador, true);
                }
            }
            else if (RequestCode == OrderLan.REQUEST_CODE_TIMEOUT) {
                // After a timeout, OK retries the load and cancel takes the back-press path, which
                // may ask for the default localizer.
                if (result == RESULT_OK) {
                    actualizar = false;
                    new RecargaTicketsTexto().run();
                }
                else if (result == RESULT_CANCELED){
                    onBackPressed();
                }
            }
            else if (RequestCode == OrderLan.REQUEST_CODE_LISTA_ENTREGA_ROBOT) {
                // Tenemos la lista de entregas para el robot
                TLocalizador[] listaBandejasEntrega = (TLocalizador[]) data.getParcelableArrayExtra("KEY_LISTA_LOCALIZADORES");
                // The returned tray list is stored on the robot whatever the result. It is sent
                // only when the dialog was accepted.
                OrderLan.mBellaBot.setListaEntregas(listaBandejasEntrega);
                if (result == RESULT_OK) {
                    OrderLan.mBellaBot.enviarRobotListaEntregas();
                }
            }
            else if (RequestCode == OrderLan.REQUEST_CODE_CONTEXT_MENU){
                int itemID = data.getIntExtra("KEY_ID", 0);

                if (result == RESULT_OK) {
                    // Se obtiene el menu en cuestion:
                    MenuInflater inflater = getMenuInflater();
                    // The native menu was cleared after the icon dialog opened, so it is
                    // re-inflated here to find the chosen item by id and run the normal handler.
                    inflater.inflate(R.menu.localizadores_menu_context, mContextMenu);

                    // Se obtiene el objeto del item seleccionado:
                    MenuItem item = mContextMenu.findItem(itemID);

                    // Se elige el item:
                    onContextItemSelected(item);

                }

            }

        }
        catch (Exception ex) {
            Log.e("OrderLan", "Error en LocalizadoresTexto::onFinishFragmentDialog",ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EMPLEADO) {
            try {
                if (resultCode == RESULT_OK) {
                    // Only a successful employee selection clears the pending flag. Any other
                    // result asks again.
                    OrderLan.bPidiendoUsuario = false;
                }
                else {
                    OrderLan.seleccionarEmpleado(this);
                }
            }
            catch (Exception ex) {
                Log.e("OrderLan", "Error en LocalizadoresTexto::onActivityResult",ex);
            }
        }
    }

    /**
     * A TimerTask used as a plain runnable. Each run posts to the UI thread, so the lock checks
     * and the AsyncTask start always happen on the main thread. It does nothing while locked,
     * while hidden, or when OrderLan.pantallaActiva() is false.
     */
    class RecargaTicketsTexto extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((!(bBloquearRecarga)) && (bPantallaMostrada) && (OrderLan.pantallaActiva())){
                        // The lock is taken before the loader starts. The loader's onPostExecute
                        // releases it, or the catch below does if setup throws first.
                        bBloquearRecarga = true;

                        try {
                            actualizar = true;

                            //Recoger el turno en reconectar turno
                            String keyTurno = OrderLan.context.getResources().getString(R.string.key_reconectar_turno);
                            // The reconnect turno and the default localizer supply the cash
                            // register number and localizer sent with the ticket query.
                            String JSONTurno = OrderLan.bdPrefs.getString(keyTurno, "");
                            TTurno Turno = new TTurno ();
                            Turno.turnoFromJSONObject(new TJSONObject(new JSONObject(JSONTurno)));

                            //Se recoge el localizador por defecto
                            String keyLoc = OrderLan.context.getResources().getString(R.string.key_localizador_defecto);
                            String loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();

                            //Se toman los tickets aparcados
                            new CargarTicketsAparcadosParaTexto(LocalizadoresTexto.this, actualizar, OrderLan.Vendedor.getVendedor_(),Turno.getTurno(), loc_defecto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        catch(Exception e)
                        {
                            bBloquearRecarga = false;
                            Log.e("OrderLan", "Error en LocalizadoresTexto:TimerRecargaTicketsTexto", e);
                        }

                        actualizar = true;
                    }
                }
            });
        }
    }

    /**
     * Loads parked tickets for the cash register and localizer given, off the UI thread. It
     * returns null on failure, with ExceptionMsg holding the text to show.
     */
    private class CargarTicketsAparcadosParaTexto extends AsyncTask<Boolean, Void, ArrayList<TTicket>> {

        String sUsuario;
        int iCaja;
        String sLocalizador;
        private ProgresoDialog dialog;
        private boolean actualizar;
        private String ExceptionMsg;

        public CargarTicketsAparcadosParaTexto(Activity activity, boolean forzarAux, String sUsuarioAux, int iCajaAux, String sLocalizadorAux) {
            dialog = new ProgresoDialog(activity);
            actualizar = forzarAux;
            sUsuario = sUsuarioAux;
            iCaja = iCajaAux;
            sLocalizador = sLocalizadorAux;
        }

        @Override
        protected void onPreExecute() {
            try {
                // A non-forced load blocks the screen with a modal progress dialog. A forced load
                // only shows the inline progress bar.
                if (!actualizar) {
                    dialog.setCancelable(false);
                    dialog.setMessage(getResources().getString(R.string.cargando_tickets_aparcados));
                    dialog.show();
                }
                else {
                    pbLoading.setVisibility(View.VISIBLE);
                    pbLoading.bringToFront();
                }
            }
            catch(Exception e){ }

            super.onPreExecute();
        }

        @Override
        protected ArrayList<TTicket> doInBackground(Boolean... params) {
            ArrayList<TTicket> ticketsAparcados = new ArrayList<>();

            // When not forced, an existing shared list is reused without contacting the server.
            if ((Comanda.ListaTicketsAparcados != null) && (!actualizar)) {
                // Si la lista no es null y no se fuerza la actualizacion, se devuelve directamente (no se vuelven a cargar):
                ticketsAparcados = Comanda.ListaTicketsAparcados;
            }
            else {
                try{
                    // Se crea la tarea asincrona para cargar los tickets aparcados:
                    FutureTask<TJSONArray> ftCargarTicketsAparcados = new FutureTask<TJSONArray>(new CargarTicketsAparcadosFromMenuLan(iCaja, sLocalizador));
                    // The request runs on its own single thread. shutdown right after submit lets
                    // that thread end once the request finishes.
                    ExecutorService es = Executors.newSingleThreadExecutor();
                    es.submit(ftCargarTicketsAparcados);
                    es.shutdown();

                    // Se obtiene el resultado de la consulta:
                    TJSONArray JSONTickets = new TJSONArray();
                    // Waits at most OrderLan.max_seg_espera seconds. If the wait runs out,
                    // TimeoutException is thrown and handled below.
                    JSONTickets = ftCargarTicketsAparcados.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
                    for (int i =0; i < JSONTickets.size(); i++){
                        try{
                            TJSONObject JSONTicket = JSONTickets.getJSONObject(i);

                            TTicket Ticket = new TTicket();
                            Ticket.ticketFromJSONObject(JSONTicket);
                            // The current ticket gets position -1 and every other ticket gets its
                            // index. With iTicket 12 and iSerie 1, a ticket with number 12 and
                            // series 1 becomes -1, while one at index 3 becomes 3.
                            if (iTicket == Ticket.getTicket_() && iSerie == Ticket.getSerie_()) {
                                Ticket.setPosTicketAparcado(-1);
                            } else {
                            	Ticket.setPosTicketAparcado(i);
                            }

                            // The database is opened per ticket and closed in finally, so a failed
                            // description lookup still releases it.
                            OrderLan.openDBRead();
                            try {
                                DSLocalizador dsLocalizador = new DSLocalizador();
                                TLocalizador Loc = dsLocalizador.loadLocalizador(Ticket.getLocalizador_());
                                Ticket.setDescripcionLocalizador(Loc.getDescripcion());
                            } finally {
                                OrderLan.closeDB();
                            }

                            ticketsAparcados.add(Ticket);
                        }
                        catch(Exception e2){
                            // A ticket that fails to parse or to load its description is logged
                            // and skipped. The others are still returned.
                            Log.e("OrderLan", "Error cargando tickets aparcados", e2);
                        }
                    }
                }
                catch(TimeoutException eto) {
                    ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido_aux_2);
                    ticketsAparcados = null;
                    Log.e("OrderLan", OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido_aux_2), eto);
                }
                catch(Exception e) {
                    // Other errors whose message mentions "timed out" are shown with the same
                    // timeout text. All other errors show their own message.
                    if (e.getMessage().toLowerCase().contains("timed out")){
                        ExceptionMsg = OrderLan.context.getResources().getString(R.string.error_sesion_tiempo_excedido_aux_2);
                    }
                    else{
                        ExceptionMsg = e.getMessage();
                    }
                    ticketsAparcados = null;
                    Log.e("OrderLan", "Error aparcando ticket", e);
                }

            }

            return ticketsAparcados;
        }

        @Override
        protected void onPostExecute(ArrayList<TTicket> ticketsAparcados) {
            try {
            	// Se guarda la posicion de la vista:
            	int firstPosition = listview_localizadores.getFirstVisiblePosition();
            
                if (dialog.isShowing()){
                    try {
                        dialog.dismiss();

                    } catch (Exception e) { }
                }

                pbLoading.setVisibility(View.GONE);

                if (ticketsAparcados == null) {
                    // A null list means the load failed. The error is handed to Excepciones with
                    // the stored message, and the old list stays on screen.
                    Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), LocalizadoresTexto.this);
                }
                else {
                    OrderLan.ULTIMA_ACCION = 0;
                    Comanda.ListaTicketsAparcados = ticketsAparcados;

                    // Se comprueba si hay ticket actual:
                    boolean bHayTicket = false;
                    if ((Ticket != null) && (Ticket.getLineas().size()>0)) {
                        bHayTicket = true;

                        // Si el ticket abierto no esta aparcado, se incluye en la lista de
                        // tickets aparcados como ticket actual:
                        if (!Ticket.isAparcado() && !Comanda.ListaTicketsAparcados.contains(Ticket) ) {
                            Ticket.setPosTicketAparcado(-1);
                            Comanda.ListaTicketsAparcados.add(Ticket);
                        }
                    }

                    ArrayList<TLocalizador> listaLocalizadores = cargarLocalizadoresConDetalles(Comanda.ListaTicketsAparcados);

                    // A new adapter is built on each load. Listeners and context menu registration
                    // are therefore set again every time.
                    localizadoresAdapter = new LocalizadoresAdapter(LocalizadoresTexto.this, listaLocalizadores, bHayTicket);

                    listview_localizadores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                            OrderLan.beepManager.playBeepSoundAndVibrate();

                            // The item is taken from the adapter, not from the source list, so the
                            // position is correct while a filter is active.
                            TLocalizador Localizador = (TLocalizador) adapter.getAdapter().getItem(position);

                            LocalizadoresInterface locInterface = (LocalizadoresInterface) context;
                            locInterface.pulsarLocalizador(Localizador);
                        }
                    });

                    listview_localizadores.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
                            TLocalizador Localizador = (TLocalizador) adapter.getAdapter().getItem(pos);

                            LocalizadoresInterface locInterface = (LocalizadoresInterface) context;
                            LocalizadorActual = Localizador;
                            locInterface.pulsarLongLocalizador();

                            // Returning false leaves the long press unconsumed, so the context
                            // menu registered on the list opens with LocalizadorActual already
                            // set.
                            return false;
                        }
                    });

                    listview_localizadores.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    listview_localizadores.setAdapter(localizadoresAdapter);

                    registerForContextMenu(listview_localizadores);

                    // Se recarga el filtro
                    if (actualizar) {
                        if (TextUtils.isEmpty(etLocalizador.getText().toString())) {
                            localizadoresAdapter.getFilter().filter("");
                        } else {
                            localizadoresAdapter.getFilter().filter(etLocalizador.getText().toString());
                        }
                        // Se vuelve a la posicion anterior:
                    	listview_localizadores.setSelection(firstPosition);
                    }

                }

            } catch (Exception e) {
                Log.e("OrderLan","Error en CargarTicketsAparcadosTexto::onPostExecute",e);
            }

            // Released on success, on failure and after a caught exception, so the next broadcast
            // or manual reload can run.
            bBloquearRecarga = false;

        }
    }

}
