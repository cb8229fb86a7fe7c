package com.galriren.orderlan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.galriren.actions.ActualizarDisponibilidad;
import com.galriren.actions.AnadirLogMenuLan;
import com.galriren.actions.SincronizarComanda;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.prefs.BDPrefs;
import com.galriren.utils.PairIntBool;
import com.galriren.utils.Permisos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface {
    public TTicket Ticket;

    private boolean bEditarCantidadComandada;
    private AsyncTask AsyncTaskRunning;


    private boolean  bPGuardarBorrador, bPModificarBorrador, bPBorrarBorrador, bPGuardarLineaTicket, bPModificarLineaTicket, bPBorrarLineaTicket, bPGuardarLineaAparcada, bPModificarLineaAparcada, bPBorrarLineaAparcada, bPermisoGuardarConfiguracion;
    private boolean bPGuardarLineaComandada, bPModificarLineaComandada, bPBorrarLineaComandada, bPGuardarTicketsFacturas, bPModificarTicketsFacturas, bPBorrarTicketsFacturas;
    private boolean bPGuardarOrderLan, bPermisoLineasNegativas, bPermisoLineaInvitada, bPermisoLineaAnulada;


    public TLineaTicket lineaSeleccionada;

    public boolean bSincronizado=false;


    /**
     * Sorts pairs by their int in ascending order; a comparison that throws is logged and treated
     * as equal.
     */
    public class CustomComparator implements Comparator<PairIntBool> {
        @Override
        public int compare(PairIntBool o1, PairIntBool o2) {
            try {
                return (o1.getInt() - o2.getInt());
            }
            catch(Exception e){
                Log.e("OrderLan", "Error Comanda::CustomComparator", e);
                return 0;
            }
        }
    }

    //devuelve las ordenes a enviar a comanda de este ticket, sin repetir
    public ArrayList<PairIntBool> getOrdenesEnviar(){
        ArrayList<PairIntBool> ordenesEnviar=new ArrayList<>();
        try {
            TLineaTicket LineaTicket= new TLineaTicket();
            Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
            while (iterLineas.hasNext()) {
                LineaTicket = iterLineas.next();
                // Only lines with an order above zero that are marked as printed to comanda take
                // part; an empty ticket, or one with no such line, gives an empty list.
                if(LineaTicket.getOrden()>0 && LineaTicket.isImpreso_comanda()){
                    boolean existe=false;
                    Iterator<PairIntBool> iterOrden=ordenesEnviar.iterator();
                    PairIntBool Orden;
                    while (iterOrden.hasNext()) {
                        Orden = iterOrden.next();

                        //no permito dos ordenes iguales con enviado a comanda distinto
                        // si ya existe el id y es el mismo estado, no vuelvo a añadirlo (no lo duplico)
                        // si existe con distinto enviado_comanda, queda como no enviado
                        if((Orden.getInt()==LineaTicket.getOrden()) && (Orden.getBool()==LineaTicket.isOrden_enviado())){
                            existe=true;
                        }
                        else if (Orden.getInt()==LineaTicket.getOrden() && (Orden.getBool()!=LineaTicket.isOrden_enviado())){
                            existe=true;
                            // The two flags differ in this branch, so this test never holds and
                            // the replacement always gets false.
                            boolean bEnviadoAux=false;
                            if(Orden.getBool() && LineaTicket.isOrden_enviado())
                                bEnviadoAux=true;
                            // Once lines with the same order disagree on the sent flag, the entry
                            // becomes false and stays false, because any later line with that
                            // order also lands in this branch. So an order counts as sent only if
                            // every printed line carrying it is sent. Example: lines with order 3
                            // flagged true, false, true give (3,false).
                            ordenesEnviar.remove(Orden);
                            PairIntBool newOrden = new PairIntBool(LineaTicket.getOrden(), bEnviadoAux);
                            // The replacement is appended at the end, so list position no longer
                            // follows first appearance; the sort below puts the ids back in
                            // ascending order.
                            ordenesEnviar.add(newOrden);
                            // la lista ha cambiado, no se puede seguir recorriendo con este iterador
                            break;
                        }
                    }
                    if(!existe) {
                        PairIntBool newOrden = new PairIntBool(LineaTicket.getOrden(), LineaTicket.isOrden_enviado());
                        ordenesEnviar.add(newOrden);
                    }
                }
            }
            //ordeno las ordenes por el campo "id" en orden ascendente
            Collections.sort(ordenesEnviar, new CustomComparator());
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::getOrdenesEnviar", e);
        }
        // On an exception the list built so far is returned, unsorted if the failure came before
        // the sort.
        return ordenesEnviar;
    }


    private void mostrarOpcionesConfiguracion(){
        try {
            // The configuration is reachable only with an empty ticket.
            if (Ticket.getLineas().size() > 0) {
                String sTitulo = getResources().getString(R.string.menu_opciones);
                String sTexto = getResources().getString(R.string.comanda_debe_estar_vacia_opciones);
                int iRequest=12;
                mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
            }
            else {
                    //compruebo permiso de la configuración
                    if(!bPermisoGuardarConfiguracion) {
                        //no tiene permisos, se pide contraseña de administrador
                        AlertDialog.Builder contrasenaAdmin = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                        // With no negative button and cancelling disabled, the dialog closes only
                        // through Aceptar, whether or not the password is right.
                        contrasenaAdmin.setCancelable(false);

                        // Get the layout inflater
                        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflar y establecer el layout para el dialogo
                        View view = layoutInflater.inflate(R.layout.popup_edittext, null);
                        TextView tv_header = (TextView) view.findViewById(R.id.popup_tv_cabecera);
                        TextView tv_titulo = (TextView) view.findViewById(R.id.popup_tv_dato_titulo);
                        final EditText et_adminpass = (EditText) view.findViewById(R.id.popup_et_dato);
                        tv_header.setText(R.string.configuracion_general);
                        tv_titulo.setText(R.string.introducir_pass_admin);
                        et_adminpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        et_adminpass.setMaxLines(1);
                        et_adminpass.requestFocus();
                        et_adminpass.requestFocusFromTouch();
                        contrasenaAdmin.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OrderLan.ocultarTeclado(Comanda.this, et_adminpass);
                                //compruebo la contraseña de administrador, si es correcta muestro la configuración
                                OrderLan.openDBRead();
                                DSVendedor dsVendedor = new DSVendedor();
                                if(dsVendedor.loginAdminSQLite(et_adminpass.getText().toString())){
                                    mostrarConfiguracion();
                                }
                                else{
                                    String sTitulo = getResources().getString(R.string.configuracion_general);
                                    String sTexto = getResources().getString(R.string.configuracion_solo_administrador);
                                    int iRequest=79;
                                    mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
                                }
                                OrderLan.closeDB();
                            }
                        });
                        contrasenaAdmin.setView(view);
                        contrasenaAdmin.show();
                    }
                    else {
                        mostrarConfiguracion();
                    }
            }
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::mostrarOpcionesConfiguracion", e);
        }
    }

    private void mostrarConfiguracion(){
        try {
            // Bluetooth and write permissions are checked before the preferences screen opens.
            Permisos.verificarPermisosBluetooth(this);
            Permisos.verificarPermisosEscritura(this);
            Intent configBDPrefs = new Intent(this, BDPrefs.class);
            configBDPrefs.putExtra("bd", OrderLan.bd);
            startActivityForResult(configBDPrefs, 52);
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::mostrarConfiguracion", e);
        }
    }


    private void pedirExtras(TArticulo Articulo, int iIva, double dCantidad, double dUdsComandadas, int RequestCode, boolean editar, boolean bImpresoComanda){
        // Uses the article's own order, with no breakdown group, description or value.
        pedirExtras(Articulo, iIva, dCantidad, dUdsComandadas, "", "", "", RequestCode, editar, bImpresoComanda, Articulo.getOrden());
    }

    private void pedirExtras(TArticulo Articulo, int iIva, double dCantidad, double dUdsComandadas, int RequestCode, boolean editar, boolean bImpresoComanda, int iOrden){
        pedirExtras(Articulo, iIva, dCantidad, dUdsComandadas, "", "", "", RequestCode, editar, bImpresoComanda, iOrden);
    }

    private void pedirExtras(TArticulo Articulo, int iIva, double dCantidad, double dUdsComandadas, String sGrupoDesglose, String sDescripcionDesglose, String sValorDesglose, int RequestCode, boolean editar, boolean bImpresoComanda, int iOrden){
        try {
            Intent pedirExtras = new Intent(this, SeleccionExtras.class);
            if(lineaSeleccionada != null) {
                pedirExtras.putExtra("DATA_LINEA", lineaSeleccionada.getNum_linea());
                pedirExtras.putExtra("DATA_PRECIO", lineaSeleccionada.getPrecio());
            }
            else{
                // With no selected line, the line number passed is the current line count and the
                // price is 0.
                pedirExtras.putExtra("DATA_LINEA", Ticket.getLineas().size());
                pedirExtras.putExtra("DATA_PRECIO", 0);
            }
            //paso los extras ya seleccionados
            pedirExtras.putParcelableArrayListExtra("DATA_EXTRAS", Articulo.getExtrasSeleccionados());
            pedirExtras.putExtra("DATA_CANTIDAD", dCantidad);
            pedirExtras.putExtra("DATA_ARTICULO", Articulo.getArticulo_());
            pedirExtras.putExtra("DATA_CONCEPTO", Articulo.getNombre());
            pedirExtras.putExtra("DATA_GRUPO", sGrupoDesglose);
            pedirExtras.putExtra("DATA_DESCRIPCION", sDescripcionDesglose);
            pedirExtras.putExtra("DATA_VALOR", sValorDesglose);
            pedirExtras.putExtra("DATA_IVA", iIva);
            pedirExtras.putExtra("DATA_EDITAR", editar);
            pedirExtras.putExtra("DATA_IMPRESO_COMANDA", bImpresoComanda);
            pedirExtras.putExtra("DATA_ORDEN", iOrden);
            pedirExtras.putExtra("DATA_UDS_COMANDADAS", dUdsComandadas);
            // startActivityForResult returns at once, so when editing, the selected line is
            // removed before SeleccionExtras answers; editar requires a selected line.
            startActivityForResult(pedirExtras, RequestCode);
            //si se edita, elimino la linea seleccionada
            if(editar)
                eliminarLinea(lineaSeleccionada.getNum_linea());
        } catch (Exception e) {
            Log.e("OrderLan", "Error en Comanda:pedirExtras", e);
        }
    }

    /**
     * Walks backwards to the last line that is neither extra nor menu part. On an empty ticket, or
     * one holding only such lines, it returns lineaSeleccionada, which may be null.
     */
    private TLineaTicket getUltimaLineaSeleccionadaReal(){
        TLineaTicket LineaReal=lineaSeleccionada;
        try {
            //selecciono la ultima que no sea extra o parte de menu
            int i = Ticket.getLineas().size()-1;
            boolean bLineaReal=false;
            while(i>=0 && !bLineaReal){
                TLineaTicket Linea=Ticket.getLineas().get(i);
                if(!Linea.isExtra() && !Linea.isParteDeMenu()){
                    LineaReal=Linea;
                    bLineaReal=true;
                }
                else {
                    i--;
                }
            }
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error en Comanda:getUltimaLineaSeleccionadaReal", e);
        }
        return LineaReal;
    }

    /**
     * Returns the 1-based visible position of LineaTicketAux. Counted are lines with positive
     * quantity that are neither extra nor menu part, plus negative lines flagged anulada;
     * zero-quantity lines never count. Example: A qty 2, an extra of A, then B qty 1 gives 2 for
     * B. If the line is not found, the result is one past the counted lines.
     */
    private int getNumeroLineaReal(TLineaTicket LineaTicketAux){
        int iNum=1;
        try {
            TLineaTicket LineaTicket;
            Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
            while (iterLineas.hasNext()) {
                LineaTicket = iterLineas.next();
                if(LineaTicket.equals(LineaTicketAux)){
                    return iNum;
                }
                //si es un extra o una linea de menu no cuenta
                if(!LineaTicket.isParteDeMenu() && !LineaTicket.isExtra() && LineaTicket.getCantidad()>0){
                    iNum=iNum+1;
                }
                else if(LineaTicket.getCantidad()<0 && LineaTicket.isAnulada()){
                    //si la cantidad es negativa y la linea anulada, es una anulación, cuenta como linea
                    iNum=iNum+1;
                }
            }
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::numeroLineaReal", e);
        }
        return iNum;
    }

    /**
     * Every flag starts allowed except editing commanded quantities, so with no OrderLan.Vendedor
     * all the user flags stay true.
     */
    private void consultarPermisos(){
        try {
            bPermisoLineasNegativas=true;
            bPermisoGuardarConfiguracion=true;
            bPGuardarBorrador = true;
            bPModificarBorrador = true;
            bPBorrarBorrador = true;
            bPGuardarLineaTicket = true;
            bPModificarLineaTicket = true;
            bPBorrarLineaTicket = true;
            bPGuardarLineaAparcada = true;
            bPModificarLineaAparcada = true;
            bPBorrarLineaAparcada = true;
            bPGuardarLineaComandada = true;
            bPModificarLineaComandada = true;
            bPBorrarLineaComandada = true;
            bPGuardarTicketsFacturas = true;
            bPModificarTicketsFacturas = true;
            bPBorrarTicketsFacturas = true;
            bEditarCantidadComandada=false;
            bPermisoLineaInvitada=true;
            bPermisoLineaAnulada=true;

            //si esta establecido consulto los permisos de usuario
            if(OrderLan.Vendedor != null) {
                // As the flag names map them, bit 4 grants saving, 2 modifying and 1 deleting;
                // negative lines, configuration, invited and cancelled lines check only bit 4.
                if ((OrderLan.Vendedor.getPlineasnegativas() & 4) != 4) {
                    bPermisoLineasNegativas = false;
                }
                if ((OrderLan.Vendedor.getPconfiguracion() & 4) != 4) {
                    //hay permisos especiales para modificar la configuración
                    bPermisoGuardarConfiguracion = false;
                }
                if ((OrderLan.Vendedor.getPborrador() & 4) != 4) {
                    bPGuardarBorrador = false;
                }
                if ((OrderLan.Vendedor.getPborrador() & 2) != 2) {
                    bPModificarBorrador = false;
                }
                if ((OrderLan.Vendedor.getPborrador() & 1) != 1) {
                    bPBorrarBorrador = false;
                }
                if ((OrderLan.Vendedor.getPLineaTicket() & 4) != 4) {
                    bPGuardarLineaTicket = false;
                }
                if ((OrderLan.Vendedor.getPLineaTicket() & 2) != 2) {
                    bPModificarLineaTicket = false;
                }
                if ((OrderLan.Vendedor.getPLineaTicket() & 1) != 1) {
                    bPBorrarLineaTicket = false;
                }
                if ((OrderLan.Vendedor.getPLineaComandada() & 4) != 4) {
                    bPGuardarLineaComandada = false;
                }
                if ((OrderLan.Vendedor.getPLineaComandada() & 2) != 2) {
                    bPModificarLineaComandada = false;
                }
                if ((OrderLan.Vendedor.getPLineaComandada() & 1) != 1) {
                    bPBorrarLineaComandada = false;
                }
                if ((OrderLan.Vendedor.getPLineaAparcada() & 4) != 4) {
                    bPGuardarLineaAparcada = false;
                }
                if ((OrderLan.Vendedor.getPLineaAparcada() & 2) != 2) {
                    bPModificarLineaAparcada = false;
                }
                if ((OrderLan.Vendedor.getPLineaAparcada() & 1) != 1) {
                    bPBorrarLineaAparcada = false;
                }
                if ((OrderLan.Vendedor.getPTicketsFacturas() & 4) != 4) {
                    bPGuardarTicketsFacturas = false;
                }
                if ((OrderLan.Vendedor.getPTicketsFacturas() & 2) != 2) {
                    bPModificarTicketsFacturas = false;
                }
                if ((OrderLan.Vendedor.getPTicketsFacturas() & 1) != 1) {
                    bPBorrarTicketsFacturas = false;
                }
                if ((OrderLan.Vendedor.getPLineaInvitada() & 4) != 4) {
                    bPermisoLineaInvitada = false;
                }
                if ((OrderLan.Vendedor.getPLineaAnulada() & 4) != 4) {
                    bPermisoLineaAnulada = false;
                }
            }
            //los permisos de OrderLan son por configuración
            String keyPermisoCobrarOrderLan = getResources().getString(R.string.key_permiso_cobrar_orderlan);
            // These two come only from preferences and ignore the user; the commanded-quantity
            // flag set to false above is always replaced here.
            bPGuardarOrderLan = OrderLan.bdPrefs.getBoolean(keyPermisoCobrarOrderLan, true);

            //permiso especifico para editar cantidades de lineas comandadas
            String keyEditarCantidadComendada = getResources().getString(R.string.key_editar_cantidad_lineas_comandadas);
            bEditarCantidadComandada= OrderLan.bdPrefs.getBoolean(keyEditarCantidadComendada, false);
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::consultarPermisos", e);
        }
    }

    /**
     * Each setting is read in its own try so one bad value leaves the others read. Only
     * MOSTRAR_NOMBRE_COMERCIAL and CLIENTE_CONTADO get defaults first; the rest keep their
     * previous static value if a read fails.
     */
    private void cargarConfigInicial(){
        OrderLan.MOSTRAR_NOMBRE_COMERCIAL=false;
        OrderLan.CLIENTE_CONTADO=1;
        try {
            // The value is stored as a string; one that does not parse as an integer leaves 1.
            OrderLan.CLIENTE_CONTADO = Integer.valueOf(OrderLan.bdPrefs.getString(getResources().getString(R.string.key_cliente_contado_defecto), "1"));
        }
        catch(Exception e) { }
        try {
            OrderLan.MOSTRAR_NOMBRE_COMERCIAL = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_nombre_comercial), false);
        }
        catch(Exception e) { }
        try {
            OrderLan.MODO_DESCONECTADO = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_modo_desconectado), false);
        }
        catch(Exception e) { }
        try{
            OrderLan.BOTONERA_DOBLE = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_botonera_doble), true);
            // Landscape forces the double button bar whatever the preference says.
            if(OrderLan.ORDERLAN_ORIENTATION== Configuration.ORIENTATION_LANDSCAPE){
                OrderLan.BOTONERA_DOBLE=true;
            }
        }
        catch(Exception e) { }
        try {
            OrderLan.VOLVER_A_GRUPO_FAVORITO = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_volver_a_grupos), false);
        }
        catch(Exception e) { }
        try {
            OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_volver_a_grupo_dp_desglose), false);
        }
        catch(Exception e) { }
        try {
            OrderLan.LOG_EXTENDIDO = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_log_extendido), false);
        }
        catch(Exception e) { }
    }

    @Override
    public void onFinishAccion(int requestCode, int result, Intent data) {
        // Only request 25 with RESULT_OK is handled; anything else is ignored.
        if(requestCode==25 && result==Activity.RESULT_OK){
            try {
                bSincronizado=false;
                //aseguro que se lee el usuario seleccionado
                OrderLan.bPidiendoUsuario=false;
                if(Ticket.getLineas().size()==0) {
                    //el último vendedor es el que queda por defecto
                    Ticket.getVendedor().setVendedor_(OrderLan.Vendedor.getVendedor_());
                }
                //vuelvo a actualizar todos los permisos por si ha cambiado de usuario
                consultarPermisos();

                resetData();
                mostrarTicket();
            }
            catch(Exception e) {
                Log.e("OrderLan", "Error Comanda::onFinishAccion", e);
            }
        }
    }


    public void anularLinea(int iNumLin){
        try {
            // Without bit 4 in the user's PLineaAnulada nothing in the ticket changes; only the
            // notice is shown.
            if(!bPermisoLineaAnulada){
                String sTitulo = "Error";
                String sTexto = "No tiene permisos para anular lineas de ticket";
                int iRequest=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                // desactivamos el botón de neutral
                dialogFragment.setNeutralButton(false);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
            else {
                // Any cancellation marks the ticket as not synchronised.
                bSincronizado=false;
                boolean bOfertaAnulada = false;
                TLineaTicket LineaTicket = new TLineaTicket();
                Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
                // New lines are collected here and appended after the loop, because adding to
                // Ticket.getLineas() while iterLineas walks it would break the iterator.
                ArrayList<TLineaTicket> conjuntoLineasAnuladas = new ArrayList<>();
                while (iterLineas.hasNext()) {
                    LineaTicket = iterLineas.next();
                    if(!LineaTicket.isAnulada() && LineaTicket.getNum_linea()==iNumLin) {
                        boolean esMenu = LineaTicket.esMenu();
                        // The original line stays in the ticket and is only flagged; the
                        // !isAnulada test above keeps a second call with the same number from
                        // cancelling it again.
                        LineaTicket.setAnulada(true);
                        bOfertaAnulada=LineaTicket.isOfertaAplicada();

                        TLineaTicket LineaAnulada = new TLineaTicket();
                        LineaAnulada = LineaTicket.clone();
                        //la linea de anulación se añade al final del ticket
                        LineaAnulada.setNum_linea(Ticket.getLineas().size());
                        //la linea de anulación lleva la cantidad con el signo cambiado
                        LineaAnulada.setCantidad(LineaAnulada.getCantidad() * -1);
                        // Cancellation lines start with no commanded units and not printed to
                        // comanda, whatever the original had.
                        LineaAnulada.setUds_comandadas(0);
                        LineaAnulada.setImpreso_comanda(false);
                        //numero de linea real anulada
                        LineaAnulada.setLinea_anulada(getNumeroLineaReal(LineaTicket) - 1);
                        LineaAnulada.setId_terminal(OrderLan.DEVICE_ID);
                        conjuntoLineasAnuladas.add(LineaAnulada);

                        //si es un menu, se anulan también sus lineas y extras siguientes
                        while (iterLineas.hasNext() && esMenu) {
                            LineaTicket = iterLineas.next();
                            if (LineaTicket.isParteDeMenu() || LineaTicket.isExtra()) {
                                TLineaTicket LineaMenu = new TLineaTicket();
                                LineaMenu = LineaTicket.clone();
                                // Menu parts and extras are linked to the new cancellation line,
                                // not to the line they followed.
                                LineaMenu.setLinea_asociada(LineaAnulada.getNum_linea());
                                LineaMenu.setCantidad(LineaMenu.getCantidad() * -1);
                                LineaMenu.setUds_comandadas(0);
                                LineaMenu.setImpreso_comanda(false);
                                conjuntoLineasAnuladas.add(LineaMenu);
                            } else {
                                esMenu = false;
                            }
                        }

                        //si elimino la linea, se eliminan todos los extras de la linea
                        boolean bComprobarExtras=true;
                        while (iterLineas.hasNext() && bComprobarExtras) {
                            LineaTicket = iterLineas.next();
                            // Only extras whose linea_asociada equals iNumLin are copied; the
                            // first line failing this ends the scan.
                            if(LineaTicket.isExtra() && LineaTicket.getLinea_asociada()==iNumLin) {
                                TLineaTicket LineaExtra = new TLineaTicket();
                                LineaExtra = LineaTicket.clone();
                                LineaExtra.setLinea_asociada(LineaAnulada.getNum_linea());
                                LineaExtra.setCantidad(LineaExtra.getCantidad() * -1);
                                LineaExtra.setUds_comandadas(0);
                                LineaExtra.setImpreso_comanda(false);
                                conjuntoLineasAnuladas.add(LineaExtra);
                            }
                            else{
                                //la primera linea que no es extra de esta termina la comprobación
                                bComprobarExtras=false;
                            }
                        }
                    }
                }

                //añado el conjunto de lineas generadas por la anulacion
                if(conjuntoLineasAnuladas.size()>0) {
                    Ticket.getLineas().addAll(conjuntoLineasAnuladas);
                }

                //actualizo la disponibilidad después de anular la línea
                if(!OrderLan.MODO_DESCONECTADO) {
                    TTicket TicketSoloAnuladas  = new TTicket();
                    // Availability is updated from a ticket holding only the new negative lines,
                    // so only their quantities take part; in disconnected mode this step is
                    // skipped.
                    TicketSoloAnuladas.setLineas(conjuntoLineasAnuladas);
                    if(TicketSoloAnuladas.isGestionDisponibilidad()) {
                        //actualizo la disponibilidad de todas las lineas anuladas
                        new ActualizarDisponibilidad(Comanda.this, TicketSoloAnuladas, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                //guardo log de la operacion
                if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO) {
                    String sDesc = "Cancelar línea ticket artículo " + LineaTicket.getArticulo_() + "-" + LineaTicket.getConcepto();
                    new AnadirLogMenuLan(this, "CANCEL", "LINTIC", sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                //si la linea tenia ofertas aplicadas se sincroniza con el servidor
                if(bOfertaAnulada) {
                    //sincronizo el ticket con el servidor
                    SincronizarComanda sincronizarComanda = new SincronizarComanda(Comanda.this, 35);
                    AsyncTaskRunning = sincronizarComanda.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    // Totals are recalculated before resetData and mostrarTicket so the redraw
                    // shows the cancelled amounts.
                    Ticket.calcular();
                    resetData();
                    mostrarTicket();
                }
            }
        }
        catch(Exception e) {
            Log.e("OrderLan", "Error Comanda::anularlinea", e);
        }
    }

}
