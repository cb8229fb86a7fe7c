package com.galriren.orderlan;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.AgruparTicketsAparcados;
import com.galriren.actions.AparcarYRecuperarTicket;
import com.galriren.actions.CargarTicketsAparcados;
import com.galriren.actions.ConsultarEstadoCocina;
import com.galriren.adapters.TicketsAparcadosAdapter;
import com.galriren.clases.Excepciones;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TTicket;
import com.galriren.clases.TTurno;
import com.galriren.datasources.DSLocalizador;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.AyudaDialog;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.interfaces.TicketInfoInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimerTask;

import org.json.JSONObject;

public class TicketsAparcados  extends FragmentActivity implements DialogoInterface, TicketInfoInterface {
    // Cabacera 
    private TextView tv_localizador, tv_pax, tv_fecha, tv_cliente, tv_total;
    
    // Sin tickets
    private TextView tv_notickets;
    private LinearLayout ll_notickets;

    // Lista de tickets 
    private ListView listview_TicketsAparcados;
    private AdapterView.OnItemClickListener click_ticket;
    private AdapterView.OnItemLongClickListener long_click_ticket;
    private TicketsAparcadosAdapter ticketsAdapter;
    private View.OnDragListener drag_ticket;
    
    // Menu de ordenacion 
    private String sOrdenTickets;
    private boolean orderASC=false;
    private String sKeyOrden;
    
    // Tickets aparcados
    public ProgressBar pbLoading;
    
    /**
     * True only between onResume and onPause; RecargaTickets does nothing while it is false.
     */
    private boolean bOrderLanEnPrimerPlano=false;
    /**
     * Gate for RecargaTickets: true while a load is running or the activity is leaving. It is
     * cleared only at the end of mostrarTicketsAparcados, in forzarRecargaTickets, and for request
     * 62 with an empty localizador.
     */
    public boolean bBloquearRecarga=false;
    public TTicket Ticket;
    private String loc;
    public TTicket TicketOrigen=new TTicket();
    public TTicket TicketDestino=new TTicket();
    private int iSerie, iTicket;
    
    private BroadcastReceiver mTicketsAparcadosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String sender = intent.getStringExtra("KEY_SENDER");
                String message = intent.getStringExtra("KEY_MESSAGE");
                String host = (OrderLan.systemPrefs.getString("host_orderlan_server", "")).trim();
                
                // Ticket and order changes are honoured only from the configured server host, but
                // a forced reload is accepted from any sender. A missing sender or message extra
                // ends in the catch below and is only logged.
                if(sender.equals(host) && message.equals("BM_TICKETS_CHANGE")){
                    // Forzar la recarga del turno y de la lista de tickets
                    new RecargaTickets().run();
                }
                else if(message.equals("BM_TICKETS_FORCE_RELOAD")){
                    // Forzar la recarga del turno y de la lista de tickets
                    new RecargaTickets().run();
                }
                else if(sender.equals(host) && message.equals("BM_COMANDAS_CHANGE")){
                    // Forzar la recarga del turno y de la lista de tickets
                    new RecargaTickets().run();
                }
                Log.d("OrderLan", "Recibido mensaje por broadcast: " + message);
            } catch (Exception ex) {
                Log.e("OrderLan", "Recibido mensaje por broadcast: ", ex);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Constructor de la clase padre
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tickets_aparcados);

        // Poner el icono en la actionbar
        try{
            // Without an action bar the call throws; the screen then works without the Up button.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(Exception exIcono){
            
        }
        
        pbLoading = (ProgressBar) findViewById(R.id.tickets_aparcados_pb_loading);
        
        // ordenacion por defecto.
        sKeyOrden=getResources().getString(R.string.key_orden_tickets_aparcados);
        // Date order ("F") is the default when no order has been saved.
        sOrdenTickets=OrderLan.bdPrefs.getString(sKeyOrden, "F");

        // Listview con la lista tickets 
        listview_TicketsAparcados = (ListView) findViewById(R.id.tickets_aparcados_lv_tickets_aparcados);
        
        // Sin tickets 
        ll_notickets=(LinearLayout) findViewById(R.id.tickets_aparcados_layout_notickets);
        tv_notickets=(TextView) findViewById(R.id.tickets_aparcados_tv_notickets);
        // Shown until the first load finishes, and left on screen if loading never starts.
        tv_notickets.setText(R.string.recuperando_tickets_aparcados);

        // Ticket por defecto.
        TJSONObject object = OrderLan.JSONTicketVacio;
        // Defaults used when DATA_TICKET is missing or cannot be parsed; in that case Ticket may
        // stay null.
        iTicket=0;
        iSerie=0;
        
        // Recuperar el jsonticket pasado en el intent en el parametro extra
        try {
            TJSONObject JSONTicket = new TJSONObject(new JSONObject(getIntent().
                    getStringExtra("DATA_TICKET")));
            Ticket = new TTicket();
            Ticket.ticketFromJSONObject(JSONTicket);
            // The parked number and series of the incoming ticket are passed to every
            // CargarTicketsAparcados call.
            iTicket = Ticket.getNumero_aparcado();
            iSerie = Ticket.getSerie_aparcado();

        } catch (Exception ex) {
            Log.e("OrderLan", "Error en TicketsAparcados:onCreate:Convirtiendo data en jsonticket",
                    ex);
        }

        // Asociar a un evento onitemclick 
        click_ticket = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Reloads are blocked and the receiver dropped first, so a reload cannot
                    // replace the list while the chosen ticket is being recovered or returned.
                    bBloquearRecarga=true;
                    // Quitar el broadcast receiver antes de salir a otra actividad
                    LocalBroadcastManager.getInstance(getParent()).unregisterReceiver(mTicketsAparcadosReceiver);

                    // Obtener el ticket aparcado 
                    TTicket TicketAux = Comanda.ListaTicketsAparcados.get(position);

                    // Si un ticket real, se recupera
                    if(TicketAux.getPosTicketAparcado()!=-1){
                        // Recuperar el ticket asincronamente
                        new AparcarYRecuperarTicket(TicketsAparcados.this,
                                TicketAux.getSerie_(),
                                TicketAux.getTicket_(),
                                TicketAux.getTurno().getTurno(),
                                TicketAux.getCaja_(),
                                TicketAux.getLocalizador_(),
                                TicketAux.getFechaApertura(),
                                TicketAux.getFechaAperturaTurno(),
                                TicketAux.getTotal()).
                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Si se selecciona el ticket actual, se vuelve directamente con el
                    }else{
                        // The -1 entry is the field Ticket itself. It needs no server recovery and
                        // is returned unchanged.
                        retornarTicket(Ticket);
                    }
                }catch(Exception ex){
                    Log.e("OrderLan", "Error en TicketsAparcados:OnItemClickListener:click_ticket",
                        ex);
                } 
            }
        };
        
        long_click_ticket = new AdapterView.OnItemLongClickListener(){
          @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
              // Reloads stay blocked during the drag. Every drop outcome except a confirmed
              // grouping ends in forzarRecargaTickets, which clears the flag and registers the
              // receiver again.
              bBloquearRecarga=true;
              try{
                  //Quitar el receiver temporalmente: sera activado en el fragment.
                  LocalBroadcastManager.getInstance(TicketsAparcados.this).unregisterReceiver(mTicketsAparcadosReceiver);
                  // Dragging needs at least two entries, since a ticket can only be grouped with
                  // another one.
                  if(Comanda.ListaTicketsAparcados.size()>1){
                    TTicket TicketAux = Comanda.ListaTicketsAparcados.get(position);
                    // The clip data is a placeholder; the dragged ticket travels as the drag's
                    // local state and is read back in ACTION_DROP.
                    ClipData data = ClipData.newPlainText("-", "-");
                    
                    // Shadow builder
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                    //Iniciar DragDrop
                    view.startDrag(data, shadowBuilder, TicketAux, 0);
                    //Ocultar la vista que se esta dragging
                    view.setVisibility(View.GONE);
                    view.invalidate();
                  }else{
                    forzarRecargaTickets();
                  }
                  
              }catch(Exception ex){
                  Log.e("OrderLan", "Error en TicketsAparcados:onItemLongClick:long_click_ticket",
                    ex);
              }
              return false;
            }
        };

        drag_ticket = new Drag(); 
        
        // Recuperar el localizador
        loc = getIntent().getStringExtra("KEY_LOCALIZADOR");
        // Cargar los tickets aparcados del turno almacenado
        try{
            // Recuperar el ultimo turno almacenado.
            String keyTurno = OrderLan.context.getResources().getString(R.string.key_reconectar_turno);
            // If the stored turn is missing or not valid JSON, parsing throws and the catch logs
            // it. No load starts, and the "recovering" text stays on screen.
            String JSONTurno = OrderLan.bdPrefs.getString(keyTurno, "");
            TTurno Turno = new TTurno();

            // Cargar el turno obtenido en la variable turno
            Turno.turnoFromJSONObject(new TJSONObject(new JSONObject(JSONTurno)));
            // Blocks the reload that onResume triggers right after onCreate, so only this first
            // load runs. The flag is set after the turn is parsed, so if parsing fails it stays
            // false.
            bBloquearRecarga=true;
            new CargarTicketsAparcados(TicketsAparcados.this, Turno.getTurno(),loc,iTicket,iSerie).
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);                        
        }catch(Exception exReconectar){
            Log.e("OrderLan","Error en TicketsAparcados:onCreate:cargandoticketsaparcados", exReconectar);
        }
        
        // Recuperar los TextViews de la cabecera
        tv_localizador = (TextView) findViewById(R.id.tickets_aparcados_tv_localizador);
        tv_pax = (TextView) findViewById(R.id.tickets_aparcados_tv_comensales);
        tv_fecha = (TextView) findViewById(R.id.tickets_aparcados_tv_fecha);
        tv_total = (TextView) findViewById(R.id.tickets_aparcados_tv_total);
        tv_cliente = (TextView) findViewById(R.id.tickets_aparcados_tv_cliente);
        
        // Starts the user-lock countdown; onUserInteraction and onResume restart it.
        OrderLan.resetBloqueoUsuario(this);

    }
    
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        OrderLan.resetBloqueoUsuario(this);
    }
    
    // En pausa la actividad
    @Override
    protected void onPause() {
        // Quitar el listener para recibir las notificaciones UDP
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mTicketsAparcadosReceiver);
            // Any reload still queued on the UI thread after this point is skipped.
            bOrderLanEnPrimerPlano=false;
        }catch(Exception ex){
            Log.e("OrderLan","Error en TicketsAparcados:onPause",ex);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Set before the reload below, which is skipped while this flag is false.
        bOrderLanEnPrimerPlano=true;
        super.onResume();
        // Resetear los segundos establecidos para bloquear el usuario
        OrderLan.resetBloqueoUsuario(this);
        
        // Poner a la escucha para recibir notificaciones UDP
        try{
            // The same receiver is registered once per action. A single unregisterReceiver call,
            // as in onPause and the click handlers, removes both filters.
            LocalBroadcastManager.getInstance(this).registerReceiver(mTicketsAparcadosReceiver,
                        new IntentFilter("UDP_RELOAD_TICKETS"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mTicketsAparcadosReceiver,
                        new IntentFilter("UDP_RELOAD_COMANDAS"));
            
            // Recargar los tickets
            new RecargaTickets().run();
            

        }catch(Exception ex){
            Log.e("OrderLan","Error en TicketsAparcados:onResume",ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Volver a la comanda
        volverAComanda();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hinchar los item del menu tickets
        getMenuInflater().inflate(R.menu.tickets_aparcados_menu, menu);
        
        try {
            // ESCALAR EL TAMANO DE TEXTO DEL MENU
            String key = getResources().getString(R.string.key_tamano_texto_barra_cabecera);
            float fTamanoMenu = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key,OrderLan.TAMANO_TEXTO_DEFECTO));
            
            // Escalar el texto de orden por fecha
            MenuItem item_orden_fecha = menu.findItem(R.id.tickets_aparcados_menu_orden_fecha);
            SpannableString spanSubStringFecha = new SpannableString(item_orden_fecha.getTitle().toString());
            // The size comes from the header text size preference; the true flag makes it
            // density-independent pixels.
            AbsoluteSizeSpan span = new AbsoluteSizeSpan((int) fTamanoMenu, true);
            spanSubStringFecha.setSpan(span, 0, spanSubStringFecha.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item_orden_fecha.setTitle(spanSubStringFecha);
            
            // Escalar el texto de orden por importe
            MenuItem item_orden_importe = menu.findItem(R.id.tickets_aparcados_menu_orden_importe);
            SpannableString spanSubStringImporte = new SpannableString(item_orden_importe.getTitle().toString());
            spanSubStringImporte.setSpan(new AbsoluteSizeSpan((int) fTamanoMenu, true), 0,
                    spanSubStringImporte.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item_orden_importe.setTitle(spanSubStringImporte);
            
            // Escalar el texto de orden por codigo de localizador
            MenuItem item_orden_cod_loc = menu.findItem(R.id.tickets_aparcados_menu_orden_cod_loc);
            SpannableString spanSubStringCodLoc = new SpannableString(item_orden_cod_loc.getTitle().toString());
            spanSubStringCodLoc.setSpan(new AbsoluteSizeSpan((int) fTamanoMenu, true), 0,
                    spanSubStringCodLoc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item_orden_cod_loc.setTitle(spanSubStringCodLoc);
            
            // Escalar el texto de orden por descripcion de localizador
            MenuItem item_orden_desc_loc = menu.findItem(R.id.tickets_aparcados_menu_orden_desc_loc);
            SpannableString spanSubStringDescLoc = new SpannableString(item_orden_desc_loc.getTitle().toString());
            spanSubStringDescLoc.setSpan(new AbsoluteSizeSpan((int) fTamanoMenu, true), 0,
                    spanSubStringDescLoc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item_orden_desc_loc.setTitle(spanSubStringDescLoc);
        } catch (Exception ex) {
            Log.e("OrderLan", "Error en TicketsAparcados::onCreateOptionsMenu", ex);
            // If scaling fails, the method returns before the check icon is set, but the menu is
            // still shown.
            return true;
        }
        
        // Tratar de poner el icono en el menu de orden a partir de sOrdenTickets
        try{
            MenuItem item_orden_fecha = menu.findItem(R.id.tickets_aparcados_menu_orden_fecha);
            MenuItem item_orden_importe = menu.findItem(R.id.tickets_aparcados_menu_orden_importe);
            MenuItem item_orden_cod_loc = menu.findItem(R.id.tickets_aparcados_menu_orden_cod_loc);
            MenuItem item_orden_desc_loc = menu.findItem(R.id.tickets_aparcados_menu_orden_desc_loc);
            // Setear vacio para todos 
            item_orden_fecha.setIcon(R.drawable.vacio_32);
            item_orden_importe.setIcon(R.drawable.vacio_32);
            item_orden_cod_loc.setIcon(R.drawable.vacio_32);
            item_orden_desc_loc.setIcon(R.drawable.vacio_32);
            
            // Poner el icono del seleccionado
            int iIconoOrden=-1;
            // The stored codes F, I, C and D match the date, amount, localizador code and
            // localizador description items. Any other code leaves every item without the check
            // icon.
            switch(sOrdenTickets){
                case "F": iIconoOrden=0; break;
                case "I": iIconoOrden=1; break;
                case "C": iIconoOrden=2; break;
                case "D": iIconoOrden=3; break;
            }
            switch(iIconoOrden){
                case 0: item_orden_fecha.setIcon(R.drawable.ic_actionbar_ok_dark); break;
                case 1: item_orden_importe.setIcon(R.drawable.ic_actionbar_ok_dark); break;
                case 2: item_orden_cod_loc.setIcon(R.drawable.ic_actionbar_ok_dark); break;
                case 3: item_orden_desc_loc.setIcon(R.drawable.ic_actionbar_ok_dark); break;
            }
        }catch(Exception ex){
        }
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.tickets_aparcados_menu_ayuda) {
                // Creamos el Intent asociado a la actividad ayuda
                Intent i = new Intent(this, AyudaDialog.class);
                i.putExtra("KEY_AYUDA", OrderLan.AYUDA_TICKETS_APARCADOS);
                startActivityForResult(i, 0);
            } else if (item.getItemId() == R.id.tickets_aparcados_menu_orden_fecha) {
                // The order is saved before reloading so the adapter, built again in
                // mostrarTicketsAparcados, sorts with it.
                sOrdenTickets = "F";
                // Guardar el orden "F" en la base de datos local
                OrderLan.setStringPref(OrderLan.bdPrefs, sKeyOrden, sOrdenTickets);
                // Invalidar el menu, para que se redibuje el icono del orden
                invalidateOptionsMenu();
                new RecargaTickets().run();
            } else if (item.getItemId() == R.id.tickets_aparcados_menu_orden_importe) {
                sOrdenTickets = "I";
                // Guardar el orden "I" en la base de datos local
                OrderLan.setStringPref(OrderLan.bdPrefs, sKeyOrden, sOrdenTickets);
                // Invalidar el menu, para que se redibuje el icono del orden
                invalidateOptionsMenu();
                new RecargaTickets().run();
            } else if (item.getItemId() == R.id.tickets_aparcados_menu_orden_cod_loc) {
                sOrdenTickets = "C";
                // Guardar el orden "C" en la base de datos local
                OrderLan.setStringPref(OrderLan.bdPrefs, sKeyOrden, sOrdenTickets);
                // Invalidar el menu, para que se redibuje el icono del orden
                invalidateOptionsMenu();
                new RecargaTickets().run();
            }else if (item.getItemId() == R.id.tickets_aparcados_menu_orden_desc_loc) {
                sOrdenTickets = "D";
                // Guardar el orden "D" en la base de datos local
                OrderLan.setStringPref(OrderLan.bdPrefs, sKeyOrden, sOrdenTickets);
                // Invalidar el menu, para que se redibuje el icono del orden
                invalidateOptionsMenu();
                new RecargaTickets().run();
            } else if (item.getItemId() == R.id.tickets_aparcados_menu_recargar) {
                // Recargar los tickets
                new RecargaTickets().run();
            } else if (item.getItemId() == android.R.id.home) {
                // Responder al boton Up/Home de la action bar
                onBackPressed();
            } else {
                return super.onOptionsItemSelected(item);
            }
        } catch (Exception ex) {
            Log.e("OrderLan", "Error en Localizadores::onOptionsItemSelected", ex);
        }
        return true;
    }
        
    // Retornar el ticket para su uso en la comanda 
    public void retornarTicket(TTicket Ticket){
        bBloquearRecarga=true;
        try {
            // Comprobar que las fechas de apertura son del mismo dia, obteniendo las fechas en forma
            // de calendar, para ver si la fecha del turno del ticket actual y el turno abierto es
            // el mismo dia
            boolean bMismoDia;
            Calendar FechaTurnoTicket=Calendar.getInstance();
            Calendar FechaTurnoActual=Calendar.getInstance();
            FechaTurnoTicket.setTime(Ticket.getTurno().getFecha_apertura());
            FechaTurnoActual.setTime(OrderLan.Turno.getFecha_apertura());
            // Same day means equal year and day of year in the device time zone. For example, a
            // turn opened at 23:50 and one opened at 00:10 the next day count as different days.
            bMismoDia = FechaTurnoTicket.get(Calendar.YEAR) == FechaTurnoActual.get(Calendar.YEAR);
            bMismoDia = bMismoDia && FechaTurnoTicket.get(Calendar.DAY_OF_YEAR) == FechaTurnoActual.get(Calendar.DAY_OF_YEAR);
            
            // Si el turno del ticket es distinto al abierto actualmente, se cambia
            if(Ticket.getTurno().getTurno()!=OrderLan.Turno.getTurno() || !bMismoDia){
                // A ticket from another turn number or another day is moved to the open turn
                // before it is returned.
                Ticket.setTurno(OrderLan.Turno);
                Ticket.setFechaAperturaTurno(OrderLan.Turno.getFecha_apertura());
            }
            // Devolver el ticket como data extra del intent, para que se vea en la comanda la 
            // informacion del ticket.
            Intent volverAComanda;
            volverAComanda = new Intent();
            volverAComanda.putExtra("DATA_TICKET", Ticket.ticketToJSONObject().toString());
            setResult(RESULT_OK, volverAComanda);
            
        } catch (Exception volverEx) {
            Log.e("OrderLan", "Error ::retornarTicket", volverEx);
        }
        
        // finish() runs even if building the result failed, in which case no result was set here.
        finish();        
    }
    
    // Volver a comanda
    public void volverAComanda(){
        bBloquearRecarga=true;
        try {
            // Indicar que se ha ido a comanda con el volver atras del telefono
            OrderLan.ULTIMA_ACCION = 0;
            Intent volverAComanda;
            volverAComanda = new Intent();

            volverAComanda.putExtra("DATA_TICKET", Ticket.ticketToJSONObject().toString());
            // Going back reports RESULT_CANCELED but still sends the ticket, so the caller gets
            // its data either way. If Ticket is null, the catch logs it and the activity still
            // finishes.
            setResult(RESULT_CANCELED, volverAComanda);
        } catch (Exception volverEx) {
            Log.e("OrderLan", "Error ::volverAComanda", volverEx);
        }

        finish();
    }
    
    
    // mostrarTicketsAparcados
    public void mostrarTicketsAparcados(){
        // Forzar el bloqueo de la recarga, porque se esta haciendo.
        bBloquearRecarga=true;
        // Si no hay nada cargado, poner en ListaTicketsAparcados un nuevo ArrayList.
        if(Comanda.ListaTicketsAparcados == null){
            // Adding the current ticket needs a list even when no load has filled one.
            Comanda.ListaTicketsAparcados = new ArrayList();
        }
        
        // Añadir el ticket actual a la listview, con una posicion distinta a la que forman 
        // los tickets aparcados, siendo esta posicion -1 para ver facilmente si el pos
        // recibido por el onItemClick es el ticket actual.
        if(Ticket!=null && Ticket.getLineas().size()>0 && (!Ticket.isAparcado())){
            // The current ticket joins the list with position -1 so the click and drop handlers
            // can tell it apart from parked ones. It is added only when it has lines and is not
            // itself parked.
            Ticket.setPosTicketAparcado(-1);
            Comanda.ListaTicketsAparcados.add(Ticket);
        }
        
        // Si solo existe un ticket, volverlo a cargar automaticamente.
        if(Comanda.ListaTicketsAparcados.size()==1 && !loc.isEmpty()){
            // With exactly one entry and a localizador given, that entry is recovered straight
            // away instead of waiting for a tap. The list is still built so it shows while the
            // recovery runs. An empty localizador always leaves the list for the user.
            TTicket TicketAux = Comanda.ListaTicketsAparcados.get(0);
            ticketsAdapter = new TicketsAparcadosAdapter(this, Comanda.ListaTicketsAparcados, sOrdenTickets);
            // Ordenar el array segun el tipo de orden 
            listview_TicketsAparcados.setAdapter(ticketsAdapter.sortData());
            // Setear el evento onitemclick al listview
            listview_TicketsAparcados.setOnItemClickListener(click_ticket);
            // Setear el evento onitemlongclick al listview
            listview_TicketsAparcados.setOnItemLongClickListener(long_click_ticket);
            // Setear el evento ondrag al listview
            listview_TicketsAparcados.setOnDragListener(drag_ticket);
            // Permitir seleccionar un item del listview
            listview_TicketsAparcados.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listview_TicketsAparcados.setSelector(R.drawable.selector_listview_row);

            //Hacer visible el listview y asignarle el adapter con los tickets aparcados a mostrar
            listview_TicketsAparcados.setVisibility(View.VISIBLE);
            ticketsAdapter.notifyDataSetChanged();
            ll_notickets.setVisibility(View.GONE);
            tv_notickets.setText(R.string.recuperando_tickets_aparcados);
            
            // Si el ticket no esta bloqueado
            if(!TicketAux.isBloqueado()){
                bBloquearRecarga=true;
                // Quitar el broadcast receiver antes de salir a otra actividad
                LocalBroadcastManager.getInstance(getParent()).unregisterReceiver(mTicketsAparcadosReceiver);

                // Recuperar el ticket asincronamente
                new AparcarYRecuperarTicket(this,
                        TicketAux.getSerie_(),
                        TicketAux.getTicket_(),
                        TicketAux.getTurno().getTurno(),
                        TicketAux.getCaja_(),
                        TicketAux.getLocalizador_(),
                        TicketAux.getFechaApertura(),
                        TicketAux.getFechaAperturaTurno(),
                        TicketAux.getTotal()).
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                // A locked ticket is not recovered; the user only gets the error and the list
                // stays on screen.
                String ExceptionMsg= "Ticket bloqueado recuperado en otra sesi\u00f3n.";
                Excepciones.gestionarExcepcion(new Exception(ExceptionMsg), TicketsAparcados.this);
            }
                
        }else if(Comanda.ListaTicketsAparcados.size()>0){
            // Crear un nuevo adaptador de tickets si hay al menos 1 ticket.
            ticketsAdapter = new TicketsAparcadosAdapter(this, Comanda.ListaTicketsAparcados, sOrdenTickets);
            // Ordenar el array segun el tipo de orden 
            listview_TicketsAparcados.setAdapter(ticketsAdapter.sortData());
            // Setear el evento onitemclick al listview
            listview_TicketsAparcados.setOnItemClickListener(click_ticket);
            // Setear el evento onitemlongclick al listview
            listview_TicketsAparcados.setOnItemLongClickListener(long_click_ticket);
            // Setear el evento ondrag al listview
            listview_TicketsAparcados.setOnDragListener(drag_ticket);
            // Permitir seleccionar un item del listview
            listview_TicketsAparcados.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listview_TicketsAparcados.setSelector(R.drawable.selector_listview_row);

            //Hacer visible el listview y asignarle el adapter con los tickets aparcados a mostrar
            listview_TicketsAparcados.setVisibility(View.VISIBLE);
            ticketsAdapter.notifyDataSetChanged();
            ll_notickets.setVisibility(View.GONE);
            tv_notickets.setText(R.string.recuperando_tickets_aparcados);
        }else{
            // Si no hay tickets aparcados, indicarlo visualmente.
            listview_TicketsAparcados.setVisibility(View.GONE);
            ll_notickets.setVisibility(View.VISIBLE);
            tv_notickets.setText(R.string.no_hay_tickets_para_recuperar);
        }
        // Cleared on every path, including the automatic recovery above. On that path the receiver
        // was already unregistered, so only onResume or the menu can start a new reload.
        bBloquearRecarga=false;
    }

    // Evento cuando se salga al fragment dialog 
    @Override
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
        // Salir de comanda 
        if (RequestCode == OrderLan.REQUEST_CODE_VOLVER_DE_TICKETS_APARCADOS) {
            volverAComanda();
        } else if (RequestCode == OrderLan.REQUEST_CODE_VOLVER_A_SELECCIONAR_TICKET) {
            // Request 62 with no localizador stays here and resumes listening and reloading.
            // Otherwise it returns to Comanda with the localizador's salon.
            if(loc.isEmpty()){
                bBloquearRecarga=false;
                LocalBroadcastManager.getInstance(this).registerReceiver(mTicketsAparcadosReceiver,
                            new IntentFilter("UDP_RELOAD_TICKETS"));
                LocalBroadcastManager.getInstance(this).registerReceiver(mTicketsAparcadosReceiver,
                            new IntentFilter("UDP_RELOAD_COMANDAS"));
                new RecargaTickets().run();
            }else{
                try{
                    // Cargar el localizador
                    OrderLan.openDBRead();
                    DSLocalizador dsLoc = new DSLocalizador();
                    TLocalizador Loc = dsLoc.loadLocalizador(loc);
                    // The database is closed right after the lookup; only the loaded object is
                    // used afterwards.
                    OrderLan.closeDB();

                    // Bloquear la recarga de tickets antes de salir
                    bBloquearRecarga = true;
                    // Indicar que se ha ido a comanda con el volver atras del telefono
                    OrderLan.ULTIMA_ACCION = 0;
                    Intent volverAComanda;
                    volverAComanda = new Intent();
                    volverAComanda.putExtra("DATA_SALON", Loc.getSalon());
                    volverAComanda.putExtra("DATA_TICKET", Ticket.ticketToJSONObject().toString());
                    setResult(RESULT_CANCELED, volverAComanda);
                    finish();
                } catch (Exception volverEx) {
                    Log.e("OrderLan", "Error ::volverAComanda", volverEx);
                }
            }
        
        }else if(RequestCode==OrderLan.REQUEST_CODE_AGRUPAR_TICKETS) { 
            // Simular el comportamiento al soltar el ticket si no se acepta la confirmacion para
            // agrupar los tickets
            if(result==RESULT_OK){
               // A result of -1 (the value of RESULT_OK) groups the pair stored by AgruparTickets.
               // Any other answer refreshes the list as after a drop on no row.
               new AgruparTicketsAparcados(this, 
                        this.TicketOrigen, 
                        this.TicketDestino)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                // Quitar la seleccion del ticket / refrescar la lista de datos
                ticketsAdapter.notifyDataSetChanged();
                listview_TicketsAparcados.invalidate();
                forzarRecargaTickets();
            }
            
        }else if(RequestCode==OrderLan.REQUEST_CODE_AGRUPAR_AVISO) {
            // Quitar la seleccion del ticket / refrescar la lista de datos
            ticketsAdapter.notifyDataSetChanged();
            listview_TicketsAparcados.invalidate();
            forzarRecargaTickets();
        }
    }
    // Forzar la recarga de tickets. 
    public void forzarRecargaTickets(){
        try{
            ticketsAdapter.notifyDataSetChanged();
            LocalBroadcastManager.getInstance(this).registerReceiver(mTicketsAparcadosReceiver,
                        new IntentFilter("UDP_RELOAD_TICKETS"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mTicketsAparcadosReceiver,
                        new IntentFilter("UDP_RELOAD_COMANDAS"));
            // Cleared only after the receiver is registered again. The reload below still needs
            // the activity in the foreground and the screen on.
            bBloquearRecarga=false;
            new RecargaTickets().run();
        }catch(Exception ex){
            Log.e("OrderLan", "TicketsAparcados:forzarRecargaTickets ", ex);
        }
    }
    
    
    // Mostrar dialogos 
    public void mostrarDialogFrg(String sTitulo, String sTexto, int Request, boolean btNegativo){
        // Mostrar el fragment dialog de aviso
        AvisoDialog dialogFragment = AvisoDialog.newInstance(
        Request, sTitulo, sTexto);
        dialogFragment.setNegativeButton(btNegativo);
        // The request code comes back in onFinishFragmentDialog; only request 77 passes true for
        // btNegativo.
        dialogFragment.show(getSupportFragmentManager(), "Dialog");
    }
    
    public void AgruparTickets(TTicket TicketOrigenAux, TTicket TicketDestinoAux){
        try{
            // Kept in fields because the answer to dialog 77 arrives later, in
            // onFinishFragmentDialog.
            TicketOrigen=TicketOrigenAux;
            TicketDestino=TicketDestinoAux;
            
            // Pedir confirmacion para agrupar tickets 
            String sTitulo = getResources().getString(R.string.agrupar_ticket);
            String sTexto = getResources().getString(R.string.agrupar_tickets_confirmar);
            int iRequest = OrderLan.REQUEST_CODE_AGRUPAR_TICKETS;

            mostrarDialogFrg(sTitulo, sTexto, iRequest, true);
            
        }catch(Exception exAT){
            Log.e("OrderLan", "TicketsAparcados:AgruparTickets ", exAT);
        }
    }

    // pulsarInfoEstadoCocina
    @Override
    public void pulsarInfoEstadoCocina(int iPos){
        // The position indexes Comanda.ListaTicketsAparcados directly. A kitchen state of "-2"
        // skips the query.
        try{
            TTicket TicketAux = Comanda.ListaTicketsAparcados.get(iPos);
            // Si hay informacion de cocina mostrar y se puede consultar el estado del ticket, 
            // consultar con el kds central
            if(!"-2".equals(TicketAux.getsEstadoCocina())){
                // Cargar el estado del ticket consultando la bd del kds
                
                new ConsultarEstadoCocina(this, 
                        TicketAux.getSerie_(), 
                        TicketAux.getTicket_()).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch(Exception exAT){
            Log.e("OrderLan", "TicketsAparcados:AgruparTickets ", exAT);
        }
    }

    // Resultado de actividades 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 5, an accepted result ends the user prompt; any other result asks for the
        // employee again.
        if (requestCode == OrderLan.REQUEST_CODE_SELECCION_EMPLEADO) {
            try {
                if (resultCode == RESULT_OK) {
                    OrderLan.bPidiendoUsuario = false;
                } else {
                    OrderLan.seleccionarEmpleado(this);
                }
            } catch (Exception ex) {
                Log.e("OrderLan", "Error en TicketsAparcados::onActivityResult", ex);
            }
        }
    }

    // Clase con el evento ondrag al listview, para arrastrar y soltar tickets para agruparlos 
    public class Drag implements View.OnDragListener {

        /**
         * Both positions are list positions from pointToPosition, with -1 meaning no row. A single
         * instance serves every drag, and PositionOfDraggedItem is written only while it is still
         * -1.
         */
        public int PositionOfDraggedItem = -1;
        /**
         * Updated on each ACTION_DRAG_LOCATION. ACTION_DROP uses the last value, so the drop
         * target is the last row hovered, not the point of release.
         */
        public int PositionOfItemDraggedOver = -1;
        

        public Drag() {
        }
        @Override
        public boolean onDrag(View v, DragEvent event) {
            //obtener la view, view.getRootView...
            final int action = event.getAction(); 
            View root = v.getRootView();
            ListView OwnerListView = (ListView) root.findViewById(R.id.tickets_aparcados_lv_tickets_aparcados);
            
            switch(action) {
                // Returning true here is what keeps this listener receiving the rest of the drag's
                // events, including the drop.
                case DragEvent.ACTION_DRAG_STARTED:{
                    
                  return true;
                }
                case DragEvent.ACTION_DRAG_EXITED:{
                    
                    return true;
                }
                case DragEvent.ACTION_DRAG_ENTERED:{
                     
                    return true;
                }
                case DragEvent.ACTION_DRAG_ENDED:{
                    
                    
                    return true;
                }
                case DragEvent.ACTION_DROP:{
                    
                    // This is the ticket given as local state to startDrag in the long-click
                    // handler.
                    TTicket TicketOrigen = (TTicket) event.getLocalState();
                
                    // A drop whose last hovered point was over no row only refreshes the list.
                    if(PositionOfItemDraggedOver != -1)
                    {
                        TTicket TicketDestino = (TTicket) OwnerListView.getAdapter().getItem(PositionOfItemDraggedOver);
                        if(!TicketDestino.isBloqueado() && !TicketOrigen.isBloqueado()){
                            // The current ticket (position -1) cannot be grouped, as source or as
                            // target, and both tickets must be unlocked.
                            if(TicketDestino.getPosTicketAparcado()!=-1 && TicketOrigen.getPosTicketAparcado()!=-1){
                                AgruparTickets(
                                    TicketOrigen, 
                                    TicketDestino
                                );
                            }else{
                                String sTitulo = getResources().getString(R.string.agrupar_ticket);
                                String sTexto = getResources().getString(R.string.no_agrupar_ticket_actual);
                                int iRequest = OrderLan.REQUEST_CODE_AGRUPAR_AVISO;
                                // Request 78 only shows a message; closing it refreshes the list
                                // in onFinishFragmentDialog.
                                mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
                            }
                        }else{
                            String sTitulo = getResources().getString(R.string.agrupar_ticket);
                            String sTexto = getResources().getString(R.string.algun_ticket_bloqueado);
                            int iRequest = OrderLan.REQUEST_CODE_AGRUPAR_AVISO;
                            mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
                        }
                    }else{
                        // Quitar la seleccion del ticket / refrescar la lista de datos
                        ticketsAdapter.notifyDataSetChanged();
                        listview_TicketsAparcados.invalidate();
                        forzarRecargaTickets();
                    } 
                    return true;
                }
                // Mientras se arrastra por encima de la lista
                case DragEvent.ACTION_DRAG_LOCATION:{ 
                     
                    // Obtener la posicion superior e inferior de listview de las vistas visibles
                    int firstViewItemIndexActual = OwnerListView.getFirstVisiblePosition();
                    // obtener el numero de vista sobre el que estamos encima respecto al primero.
                    int MiViewPosition = PositionOfItemDraggedOver - firstViewItemIndexActual;
                    // Obtener la view a partir de ese numero de vista
                    View vViewPosition = OwnerListView.getChildAt(MiViewPosition);
                    // Restores the row hovered on the previous event before the new position is
                    // read: green for the current ticket, yellow for a printed draft, the default
                    // selector otherwise. The child index is position minus first visible
                    // position; for example, position 7 with row 4 first visible is child 3. A
                    // position of -1 or one off screen gives null and is skipped.
                    if (vViewPosition != null) {
                        // Obtener el ticket para saber su estado.
                        TTicket TicketDestino = (TTicket) OwnerListView.getAdapter()
                                    .getItem(PositionOfItemDraggedOver);
                        
                        // Restaurar el fondo de la vista anterior
                        RelativeLayout rl_item = (RelativeLayout) vViewPosition.
                                findViewById(R.id.item_ticket_aparcado_rl);
                        rl_item.setBackground(OrderLan.context.getResources().
                                getDrawable(R.drawable.selector_linearlayout_background));
                        
                        // Color segun el tipo de ticket
                        if (TicketDestino.getPosTicketAparcado() == -1) {
                            rl_item.setBackgroundColor(Color.GREEN);
                        } else if (TicketDestino.isImpreso_borrador()) { // borrador
                            rl_item.setBackgroundColor(Color.YELLOW);
                        }

                    }
                    
                    // Guardar la posicion del elemento arrastrado la primera vez
                    if(PositionOfDraggedItem == -1)
                    {   
                        // Capturar los puntos x e y de donde se produce el evento, y averiguar
                        // que vista es para saber cual se ha parado encima cuando se esta arrastrando 
                        // en algun sitio.
                        PositionOfDraggedItem = OwnerListView.pointToPosition((int)event.getX(), (int)event.getY()); 
                    }
                    
                    // Capturar los puntos x e y de donde se produce el evento, y averiguar
                    // que vista es para saber cual se ha parado encima cuando se esta arrastrando 
                    // en algun sitio.
                    PositionOfItemDraggedOver = OwnerListView.pointToPosition((int)event.getX(), (int)event.getY()); 
                     
                    int PositionOfLastVisibleView = OwnerListView.getLastVisiblePosition();
                    int PositionOfFirstVisibleView = OwnerListView.getFirstVisiblePosition();
                    
                    //Si el elemento sobre el que se cae no es la posicion del elemento que se esta arrastrando
                    if(PositionOfItemDraggedOver != -1 && PositionOfItemDraggedOver != PositionOfDraggedItem) 
                    {
                        // Hacer scroll si se esta cerca del final o del principio de la parte visible
                        if( PositionOfItemDraggedOver == PositionOfLastVisibleView-1 
                                || PositionOfItemDraggedOver == PositionOfLastVisibleView    
                                || PositionOfItemDraggedOver == PositionOfLastVisibleView+1) 
                        {
                            // Within one row of the last visible row, scroll one row past it. For
                            // example, with rows 4 to 10 visible, hovering 9, 10 or 11 scrolls to
                            // 11. This check wins over the top-edge one when both match.
                            OwnerListView.smoothScrollToPosition(PositionOfLastVisibleView+1); 
                        }
                        else if( PositionOfItemDraggedOver == PositionOfFirstVisibleView-1
                            || PositionOfItemDraggedOver == PositionOfFirstVisibleView+1    
                                || PositionOfItemDraggedOver == PositionOfFirstVisibleView) 
                        {
                            // The same for the top edge: with row 4 first, hovering 3, 4 or 5
                            // scrolls to 3. There is no scrolling while hovering the dragged row
                            // itself.
                            OwnerListView.smoothScrollToPosition(PositionOfFirstVisibleView-1); 
                        }
                    } 
                    
                    // Obtener la posicion superior e inferior de listview de las vistas visibles
                    firstViewItemIndexActual = OwnerListView.getFirstVisiblePosition();
                    // obtener el numero de vista sobre el que estamos encima respecto al primero.
                    MiViewPosition = PositionOfItemDraggedOver - firstViewItemIndexActual;
                    // Obtener la view a partir de ese numero de vista
                    vViewPosition = OwnerListView.getChildAt(MiViewPosition);
                    // Recomputed after the scroll call because the first visible position may have
                    // changed; the hovered row is then shaded.
                    if (vViewPosition != null) {
                        // Resaltar la vista sobre la que se esta arrastrando
                        RelativeLayout ll_item = (RelativeLayout) vViewPosition.
                                findViewById(R.id.item_ticket_aparcado_rl);
                        ll_item.setBackgroundColor(OrderLan.context.getResources().
                                getColor(R.color.gris_claro_mas));

                    }
                    
                    return true;
                }
                default:{
                    Log.e("DragDrop Example","Unknown action type received by OnDragListener.");
                    break;
                }
            }
            // Only unknown actions reach this point.
            return false;
      }
    }
    
    /**
     * Despite extending TimerTask, every caller here invokes run() directly. The body is posted to
     * the UI thread, so checking and setting bBloquearRecarga and starting the load always happen
     * there, in the order they were posted.
     */
    class RecargaTickets extends TimerTask {
        @Override
        public void run() {
            // UiThread
            runOnUiThread(new Runnable() {
                public void run() {
                    // Si no esta bloqueada la recarga, la actividad esta en primer plano y la
                    // pantalla esta activa, recargar los tickets.
                    if (!bBloquearRecarga) {
                        // A reload starts only when no other load or exit is in progress, the
                        // activity is between onResume and onPause, and the screen is on.
                        // Otherwise the request is dropped, not queued.
                        if (bOrderLanEnPrimerPlano && OrderLan.pantallaActiva()) {
                            // Set before the load starts so that any reload posted meanwhile is
                            // skipped. It stays set until mostrarTicketsAparcados or
                            // forzarRecargaTickets clears it.
                            bBloquearRecarga=true;
                            try {
                                // Recuperar el ultimo turno almacenado.
                                String keyTurno = OrderLan.context.getResources().
                                        getString(R.string.key_reconectar_turno);
                                String JSONTurno = OrderLan.bdPrefs.getString(keyTurno, "");
                                TTurno Turno = new TTurno();

                                // Cargar el turno obtenido en la variable turno
                                Turno.turnoFromJSONObject(new TJSONObject(new JSONObject(JSONTurno)));
                                // Cargar los tickets aparcados asincronamente.
                                new CargarTicketsAparcados(TicketsAparcados.this, 
                                        Turno.getTurno(),loc,iTicket,iSerie).
                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception exReconectar) {
                                Log.e("OrderLan", "Error en TimerRecargaTickets", exReconectar);
                            }
                        }
                    }
                }
            });

        }
    }
    
   
}
