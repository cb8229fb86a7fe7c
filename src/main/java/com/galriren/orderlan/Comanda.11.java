package com.galriren.orderlan;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.galriren.actions.AparcarTicket;
import com.galriren.actions.GuardarCopiaComanda;
import com.galriren.actions.ImprimirCuenta;
import com.galriren.actions.SincronizarComanda;
import com.galriren.adapters.LineaComandaAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TClienteLigero;
import com.galriren.clases.TGrupo;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSGrupo;
import com.galriren.datasources.DSLocalizador;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;
import java.util.Date;

/**
 * Order screen: it shows the current ticket's lines, totals and header buttons, and drives
 * printing, syncing and parking of that ticket.
 */
public class Comanda extends FragmentActivity implements
        BotoneraInterface, DialogoInterface, AccionInterface{

    //VARIABLES
    private boolean bAvisoClienteContado = false;

    public TTicket Ticket;
    public boolean bModoUltimoOrden;

    //INTERFICE
    private ListView lv_lineas_comanda;
    public LineaComandaAdapter lineasAdapter;
    private TextView htv_total = null;

    private TextView tv_localizador = null;
    private TextView tv_tipo_localizador = null;
    private TextView tv_comensales = null;
    private TextView tv_sig_orden = null;
    private TextView tv_num_comanda = null;

    private LinearLayout ll_refresh_layout;
    private LinearLayout ll_empleado_layout;
    private LinearLayout ll_cliente_layout;

    public String grupoActual_ = "";
    public String grupoFavorito_ = "";
    public boolean mostrarLocalizadoresDefecto = false;

    public TLocalizador LocalizadorActual;

    /**
     * Static, so the cached list is shared across instances and survives recreation of the
     * activity.
     */
    public static ArrayList<TTicket> ListaTicketsAparcados = null;

    private AsyncTask AsyncTaskRunning;





    public void mostrarTicket(){

        try{

            // A copy is saved on the shared thread pool each time the ticket is redrawn, so it
            // runs alongside other background tasks instead of queuing behind them.
            GuardarCopiaComanda copyTicket = new GuardarCopiaComanda(Ticket);
            copyTicket.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Publishes this instance through the shared static so other code works on the same
            // ticket.
            OrderLan.Ticket = Ticket;

            htv_total.setText(OrderLan.doble2dec.format(Ticket.getTotal()));

            lineasAdapter.updateLineas(Ticket.getLineas());
            // Jumps to the last line so the newest item is in view, then passes -1 so that no row
            // is left as the selected one.
            lv_lineas_comanda.setSelection(lineasAdapter.getCount()-1);
            lv_lineas_comanda.setSelection(-1);
            lv_lineas_comanda.clearFocus();
            lv_lineas_comanda.setActivated(false);
            lineasAdapter.notifyDataSetChanged();

            tv_num_comanda.setVisibility(View.GONE);
            if (Ticket.getNum_comanda() > 0) {
                tv_num_comanda.setVisibility(View.VISIBLE);
                tv_num_comanda.setText(getResources().getString(R.string.num)+": "+String.valueOf(Ticket.getNum_comanda()));
            }

            // Clearing the cached parked list makes it load again the next time it is needed.
            ListaTicketsAparcados = null;

            // In last-order mode an empty ticket restarts course numbering at 1. Values of 1 or
            // below are left as they are.
            if ((bModoUltimoOrden)&&(Ticket!=null)&&(Ticket.getLineas().size() == 0)){
                if (OrderLan.SIGUIENTE_ORDEN_PLATO > 1){
                    OrderLan.SIGUIENTE_ORDEN_PLATO = 1;
                }
            }


            // The ord_ resource is a format string that takes the next course number.
            String sSiguiente = String.format(getResources().getString(R.string.ord_), OrderLan.SIGUIENTE_ORDEN_PLATO);
            tv_sig_orden.setText(sSiguiente);

            repintarBotonesCabecera();

        }catch (Exception e){
            Log.e("OrderLan", "Error mostrando comanda ::mostrarTicket", e);
        }

    }

    private void repintarBotonesCabecera(){

        try {

            String key = "";
            key = getResources().getString(R.string.key_tamano_texto_barra_total);
            float tamano_total = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_TOTALES_DEFECTO));

            int color_fondo = getResources().getColor(R.color.naranja);

            int bt_height = (int) getResources().getDimension(R.dimen.boton_base_width);
            float weight = 0;

            ImageView bt_refresh;
            ImageView bt_vendedor, bt_cliente;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);

            // The header layouts are emptied first so repeated redraws do not stack duplicate
            // buttons.
            if (ll_refresh_layout.getChildCount() > 0)
                ll_refresh_layout.removeAllViews();

            if (ll_empleado_layout.getChildCount() > 0)
                ll_empleado_layout.removeAllViews();

            if (ll_cliente_layout.getChildCount() > 0)
                ll_cliente_layout.removeAllViews();

            String sVendedor = "";
            if (OrderLan.Vendedor != null) {
                sVendedor = OrderLan.Vendedor.getNombre();
            }
            //SI HAY CLIENTE ENVIARLO A LA COMANDA.
            String sCliente = "";
            if (Ticket.getCliente() != null) {

                // The database is opened only for the lookup and closed before any dialog is
                // shown.
                OrderLan.openDBRead();
                DSCliente dsCliente = new DSCliente();
                TClienteLigero ClienteAux = dsCliente.existeCliente(Ticket.getCliente().getCliente_());
                OrderLan.closeDB();

                // The counter-sale warning is shown at most once per activity instance, and only
                // when that client code is not in the local database. In every other case the
                // ticket takes the stored client record when one is found.
                if ((!bAvisoClienteContado)&&(ClienteAux == null)&&(Ticket.getCliente().getCliente_() == OrderLan.CLIENTE_CONTADO)){
                    String sTitulo = getResources().getString(R.string.error_cliente_contado);
                    String sTexto = getResources().getString(R.string.error_cliente_contado_txt);
                    // Request code that lets the dialog callback tell this warning apart from the
                    // others.
                    int iRequest = 79;
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                    dialogFragment.setNegativeButton(false);
                    dialogFragment.show(getSupportFragmentManager(), "Dialog");
                    bAvisoClienteContado = true;
                } else {
                    if (ClienteAux != null) {
                        Ticket.setCliente(ClienteAux);
                    }
                }

                sCliente = Ticket.getCliente().getNombreCliente();
            }

            color_fondo = getResources().getColor(R.color.azul_claro);
            // Height is the base button size divided by 2.5 and width is a tenth of the screen.
            // For example, 100 px and a 1080 px screen give 40 px by 108 px.
            bt_refresh = OrderLan.crearBotonIcono(R.drawable.refresh, "", OrderLan.mScreenWidthPixels / 10, (int)(bt_height / 2.5f), tamano_total, color_fondo, 1, false, false, false);

            bt_refresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AsyncTaskRunning = new SincronizarComanda(Comanda.this, 35).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            ll_refresh_layout.addView(bt_refresh);

            color_fondo = getResources().getColor(R.color.naranja);
            // Fallback icon, looked up by name, used when the current theme does not define the
            // attribute.
            int iResIconVendedorDef = OrderLan.context.getResources().getIdentifier("drawable/vendedor_v2", null, OrderLan.context.getPackageName());


            TypedArray taIconVend = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[] {R.attr.icon_vendedor});
            bt_vendedor = OrderLan.crearBotonIcono(taIconVend.getResourceId(0, iResIconVendedorDef), sVendedor, OrderLan.mScreenWidthPixels/6, (int)(bt_height / 2.5f), tamano_total, color_fondo, 1, false, false, true);
            // The TypedArray is recycled right after its one value is read.
            taIconVend.recycle();

            bt_vendedor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mostrarSeleccionEmpleados();
                }
            });
            ll_empleado_layout.addView(bt_vendedor);

            color_fondo = getResources().getColor(R.color.amarillo);
            int iResIconClienteDef = OrderLan.context.getResources().getIdentifier("drawable/cliente_v2", null, OrderLan.context.getPackageName());
            TypedArray taIconCli = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[] {R.attr.icon_cliente});
            bt_cliente = OrderLan.crearBotonIcono(taIconCli.getResourceId(0, iResIconClienteDef), sCliente, OrderLan.mScreenWidthPixels/6, (int)(bt_height / 2.5f), tamano_total, color_fondo, 1, false, false, true, 2);
            taIconCli.recycle();

            bt_cliente.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mostrarSeleccionCliente();
                }
            });
            ll_cliente_layout.addView(bt_cliente);

        } catch (Exception e){
            Log.e("OrderLan", "Error mostrando comanda::repintarBotonesCabecera", e);
        }
    }





    /**
     * Unlike mostrarTicket, this also resolves the locator, its tariff and description, and the
     * diner count.
     */
    public void mostrarTicketCompleto() {

        try{
            // A new ticket starts at the default locator from preferences.
            if (Ticket == null) { //Inicializar ticket si no hay ninguno creado todavía.
                String keyLocDef = getResources().getString(R.string.key_localizador_defecto);
                String loc_defecto = OrderLan.bdPrefs.getString(keyLocDef, "").trim();

                Ticket = new TTicket(loc_defecto);
            }

            GuardarCopiaComanda copyTicket = new GuardarCopiaComanda(Ticket);
            copyTicket.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            OrderLan.Ticket = Ticket;

            htv_total.setText(OrderLan.doble2dec.format(Ticket.getTotal()));

            lineasAdapter.updateLineas(Ticket.getLineas());
            lv_lineas_comanda.setSelection(lineasAdapter.getCount()-1);
            lv_lineas_comanda.setSelection(-1);
            lv_lineas_comanda.clearFocus();
            lv_lineas_comanda.setActivated(false);
            lineasAdapter.notifyDataSetChanged();


            ListaTicketsAparcados = null;

            //LOCALIZADOR
            String locBuscar = Ticket.getLocalizador_();
            // A ticket without a locator gets the default from preferences, trimmed. It may still
            // be empty if none is configured.
            if ((locBuscar == null) || (locBuscar.isEmpty())) {
                //buscar localizador por defecto
                String keyLocDef = getResources().getString(R.string.key_localizador_defecto);
                locBuscar = OrderLan.bdPrefs.getString(keyLocDef, "").trim();
                Ticket.setLocalizador_(locBuscar);
                OrderLan.Ticket = Ticket;
            }

            OrderLan.openDBRead();
            DSLocalizador dsLocalizador = new DSLocalizador();
            LocalizadorActual = dsLocalizador.loadLocalizador(locBuscar);
            OrderLan.closeDB();

            mostrarReferencia();

            tv_tipo_localizador.setText(Ticket.getTipoLocalizador());
            tv_localizador.setText(Ticket.getLocalizador_());
            tv_comensales.setText(getResources().getString(R.string.comens) + ": " + String.valueOf(Ticket.getnComensales()));

            //GUARDAR DATO MANTENIMIENTO
            Ticket.setDescripcionLocalizador(locBuscar);

            if (LocalizadorActual != null) {

                // With no description, the code is shown instead, and the stored description stays
                // as the code.
                if ((LocalizadorActual.getDescripcion().isEmpty())&&(LocalizadorActual.getLocalizador_() != null)) {
                    tv_localizador.setText(String.valueOf(LocalizadorActual.getLocalizador_()));
                } else {
                    tv_localizador.setText(String.valueOf(LocalizadorActual.getDescripcion()));
                    Ticket.setDescripcionLocalizador(LocalizadorActual.getDescripcion());
                }
                tv_tipo_localizador.setText(LocalizadorActual.getTipo());
                // The ticket takes the tariff of the locator it is placed at.
                Ticket.setCodTarifaLocalizador(LocalizadorActual.getCodTarifa());
            }

            tv_num_comanda.setVisibility(View.GONE);
            if (Ticket.getNum_comanda() > 0) {
                tv_num_comanda.setVisibility(View.VISIBLE);
                tv_num_comanda.setText(getResources().getString(R.string.num)+": "+String.valueOf(Ticket.getNum_comanda()));
            }

            repintarBotonesCabecera();

        } catch (Exception e){
            Log.e("OrderLan", "Error mostrando ticket completo ::mostrarTicketCompleto", e);
        }
    }


    public void resetInterface(){

        boolean bExisteGrupo;

        lineasAdapter.notifyDataSetChanged();

        if (OrderLan.BOTONERA_DOBLE) {
            //Seleccion de grupo y artículos por defecto
            String keyGrupo = OrderLan.context.getResources().getString(R.string.key_grupo_favorito);
            grupoFavorito_ = OrderLan.bdPrefs.getString(keyGrupo, "");
        }

        OrderLan.openDBRead();
        DSGrupo dsGrupo = new DSGrupo();
        // This marker is not a group row in the database, so it is taken as existing without a
        // lookup.
        if (grupoFavorito_.equals("##GRUPO_MAS_VENDIDOS##")) {
            bExisteGrupo = true;
        } else {
            bExisteGrupo = dsGrupo.existeGrupoVisible(grupoFavorito_);
        }

        //Si no hay grupo favorito asignado, coger o el primer grupo de la lista o, si es Botonera doble el grupo actual
        if ((grupoFavorito_.equals("")) || (!bExisteGrupo)) {
            if (grupoActual_.isEmpty()) {
                grupoActual_ = dsGrupo.getPrimerGrupo();
            }

            if (OrderLan.BOTONERA_DOBLE) {
                //Grupo Actual
                mostrarBotonesArticulos(grupoActual_);
            }

        } else {
            mostrarBotonesArticulos(grupoFavorito_);
            grupoActual_ = grupoFavorito_;
            //seleccionarlo en la lista de grupos

            Fragment fg_grupos = getFragmentManager().findFragmentByTag("Botonera Grupos");

            if (fg_grupos != null && fg_grupos.getView() != null){

                final ListView lv = (ListView) fg_grupos.getView().findViewById(R.id.listView);
                // Every matching row is selected in turn, so if the code appears twice the last
                // match wins.
                for (int i = 0; i < lv.getCount(); i++) {
                    TGrupo Grupo = (TGrupo) lv.getItemAtPosition(i);
                    if (Grupo.getGrupo().equals(grupoFavorito_)) {
                        lv.setSelection(i);
                    }
                }
            }

        }

        // When enabled, an order with no locator opens the locator buttons of the default room.
        // That room is 0 when no preference is set.
        if (mostrarLocalizadoresDefecto && Ticket.getLocalizador_().length() == 0) {
            String key = "";
            key = getResources().getString(R.string.key_salon_defecto);
            int salon_defecto = OrderLan.bdPrefs.getInt(key, 0);
            mostrarBotonesLocalizadores(salon_defecto);
            GuardarCopiaComanda copyTicket = new GuardarCopiaComanda(Ticket);
            copyTicket.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The manual sync button is shown only in offline mode.
        if (OrderLan.MODO_DESCONECTADO) {
            ll_refresh_layout.setVisibility(View.VISIBLE);
        } else {
            ll_refresh_layout.setVisibility(View.GONE);
        }

    }



    private void imprimirTicketConsolidadoBT() {

        boolean impresoBT = false;

        try {
            String keyConsolidar = getResources().getString(R.string.key_consolidar_al_imprimir);
            if (OrderLan.bdPrefs.getBoolean(keyConsolidar, false)) {
                // The consolidated ticket is printed on the mobile printer. Any exception leaves
                // impresoBT false and leads to the retry dialog below.
                Ticket.impresionMovil(0);
                impresoBT = true;
                Ticket.setImpreso_borrador(true);
                String keyAparcar = getResources().getString(R.string.key_aparcar_al_imprimir);
                boolean bAparcar = OrderLan.bdPrefs.getBoolean(keyAparcar, false);
                if (bAparcar){
                    AsyncTaskRunning = new AparcarTicket(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        } catch (Exception e) {

        }

        try{

            if (!impresoBT) {
                String sTitulo = getResources().getString(R.string.error_conexion_imp_bt);
                String sTexto = getResources().getString(R.string.error_conexion_imp_bt_txt);
                // Request code 69 shows the yes/no dialog for a printer connection failure.
                int iRequest = 69;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setNegativeButton(true);
                dialogFragment.setPositiveText("Si");
                dialogFragment.setNegativeText("No");
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else {

                String keyAparcar = getResources().getString(R.string.key_aparcar_al_imprimir);
                boolean bAparcar = OrderLan.bdPrefs.getBoolean(keyAparcar, false);

                if (bAparcar){
                    AsyncTaskRunning = new AparcarTicket(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (OrderLan.VOLVER_A_GRUPO_FAVORITO) {
                        if (!OrderLan.BOTONERA_DOBLE) {
                            mostrarBotonesGrupos();
                        }
                    }

                    //Limpieza de variables y re-pintado del interfaz
                    resetData();
                    mostrarTicket();

                }
            }
        } catch (Exception e) {

        }

    }



    public void enviarCuentaAImpresora(){
        String keyBT = getResources().getString(R.string.key_impresora_movil);
        String keySunmi = getResources().getString(R.string.key_impresora_integrada);

        // Either the Bluetooth printer or the built-in printer prints locally. Without them the
        // bill is sent through ImprimirCuenta.
        if ((OrderLan.bdPrefs.getBoolean(keyBT, false))||(OrderLan.bdPrefs.getBoolean(keySunmi, false))) {
            boolean impresoBT = false;
            try {

                String keyConsolidar = getResources().getString(R.string.key_consolidar_al_imprimir);
                // The consolidated path counts as printed here because imprimirTicketConsolidadoBT
                // shows its own failure dialog. The second dialog below is reached only when the
                // direct print throws.
                if (OrderLan.bdPrefs.getBoolean(keyConsolidar, false)) {
                    imprimirTicketConsolidadoBT();
                    impresoBT = true;
                } else {
                    //Lanzar la impresión por Bluetooth
                    Ticket.setFechaCierre(new Date());
                    Ticket.setVendedor(OrderLan.Vendedor);
                    Ticket.impresionMovil(1);
                    // Set only after impresionMovil returns without throwing.
                    impresoBT = true;
                    Ticket.setImpreso_borrador(true);
                }

            } catch (Exception e) {

            }

            if (!impresoBT) {
                String sTitulo = getResources().getString(R.string.error_conexion_imp_bt);
                String sTexto = getResources().getString(R.string.error_conexion_imp_bt_txt);
                int iRequest = 69;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setNegativeButton(true);
                dialogFragment.setPositiveText("Si");
                dialogFragment.setNegativeText("No");
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else {

                String keyAparcar = getResources().getString(R.string.key_aparcar_al_imprimir);
                boolean bAparcar = OrderLan.bdPrefs.getBoolean(keyAparcar, false);

                if (bAparcar){
                    AsyncTaskRunning = new AparcarTicket(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (OrderLan.VOLVER_A_GRUPO_FAVORITO) {
                        if (!OrderLan.BOTONERA_DOBLE) {
                            mostrarBotonesGrupos();
                        }
                    }

                    //Limpieza de variables y re-pintado del interfaz
                    resetData();
                    mostrarTicket();

                }
            }

        } else {
            AsyncTaskRunning = new ImprimirCuenta(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public void actualizarDatos() {
        // lanzar el ActualizarDatos
        try{
            // Data can only be refreshed when the ticket has no lines. Otherwise a dialog with
            // request 12 is shown and nothing is started.
            if (Ticket.getLineas().size()>0){
                String sTitulo = getResources().getString(R.string.actualizar_datos);
                String sTexto = getResources().getString(R.string.error_actualizar_ticket_vacio);
                int iRequest = 12;
                mostrarDialogFrg(sTitulo, sTexto, iRequest);
                return;
            }

        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::actualizarDatos", e);
            return;
        }

        try {
            Intent actDatosIntent = new Intent(this, ActualizarDatos.class);
            startActivity(actDatosIntent);
            // Finishing removes this screen, so Back from the refresh screen does not return to a
            // stale order.
            finish();
        } catch (Exception ex) {
        }
    }





    /**
     * All dialog variants use the same "Dialog" tag, and the request code identifies which one
     * answered.
     */
    public void mostrarDialogFrg(String sTitulo, String sTexto, int Request){
        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        dialogFragment.show(getSupportFragmentManager(), "Dialog");


    }

    public void mostrarDialogFrg(String sTitulo, String sTexto, int Request, boolean botonNegativo){
        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        dialogFragment.setNegativeButton(botonNegativo);
        dialogFragment.show(getSupportFragmentManager(), "Dialog");

    }

    public void mostrarDialogFrg(String sTitulo, String sTexto, int Request, boolean botonNegativo, String textoPos, String textoNeg){
        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        dialogFragment.setNegativeButton(botonNegativo);
        dialogFragment.setPositiveText(textoPos);
        dialogFragment.setNegativeText(textoNeg);
        dialogFragment.show(getSupportFragmentManager(), "Dialog");

    }





    private void scaleImage(ImageView view)
    {
        try {

            // Get bitmap from the the ImageView.
            Bitmap bitmap = null;

            Drawable drawing = view.getDrawable();
            if (drawing == null) {
                return; // Checking for null & return
            }

            // Only bitmap drawables can be scaled. Any other drawable throws here and the catch
            // leaves the view unchanged.
            bitmap = ((BitmapDrawable) drawing).getBitmap();

            // Get current dimensions AND the desired bounding box
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            String key = "";
            key = getResources().getString(R.string.key_tamano_texto_barra_total);
            float tamano_total = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_TOTALES_DEFECTO));

            // The box side is the total-bar text size plus 7, in dp, so icons grow with the
            // configured text size.
            int tamano = (int) tamano_total + 7;

            int bounding = dpToPx(tamano);
            Log.i("Test", "original width = " + Integer.toString(width));
            Log.i("Test", "original height = " + Integer.toString(height));
            Log.i("Test", "bounding = " + Integer.toString(bounding));

            // Determine how much to scale: the dimension requiring less scaling is
            // closer to the its side. This way the image always stays inside your
            // bounding box AND either x/y axis touches it.
            float xScale = ((float) bounding) / width;
            float yScale = ((float) bounding) / height;
            // The smaller factor keeps both sides inside the square box. For example, a 200x100
            // bitmap with bounding 60 gives xScale 0.3 and yScale 0.6, so it uses 0.3 and becomes
            // 60x30.
            float scale = (xScale <= yScale) ? xScale : yScale;
            Log.i("Test", "xScale = " + Float.toString(xScale));
            Log.i("Test", "yScale = " + Float.toString(yScale));
            Log.i("Test", "scale = " + Float.toString(scale));

            // Create a matrix for the scaling and add the scaling data
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // Create a new bitmap and convert it to a format understood by the ImageView
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            width = scaledBitmap.getWidth(); // re-use
            height = scaledBitmap.getHeight(); // re-use
            BitmapDrawable result = new BitmapDrawable(null, scaledBitmap);
            Log.i("Test", "scaled width = " + Integer.toString(width));
            Log.i("Test", "scaled height = " + Integer.toString(height));

            // Apply the scaled bitmap
            view.setImageDrawable(result);

            // Now change ImageView's dimensions to match the scaled image
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);

            Log.i("Test", "done");
        } catch (Exception e){
            Log.e("OrderLan", "Error en Comanda::ScaleImage", e);
        }

    }

    private int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel. For example, 25 dp at density 2.0 gives 50 px, and at 1.5
        // gives 38 px (37.5 rounded).
        return Math.round((float) dp * density);
    }
}
