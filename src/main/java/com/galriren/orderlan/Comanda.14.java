package com.galriren.orderlan;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import com.galriren.actions.AnadirLinea;
import com.galriren.actions.AnadirLogMenuLan;
import com.galriren.actions.AparcarTicket;
import com.galriren.actions.CambiarLocalizadorTicketAparcado;
import com.galriren.actions.EnviarComanda;
import com.galriren.actions.EnviarOrden;
import com.galriren.actions.SincronizarComanda;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSLocalizador;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity that edits the current ticket. Most actions change lines, clear bSincronizado,
 * recalculate and redraw. Server-bound actions go through offlineFinSincronizacion, which
 * synchronises first when needed.
 */
public class Comanda extends FragmentActivity implements
        BotoneraInterface,
        DialogoInterface,
        AccionInterface {

    public TTicket Ticket;
    public TLocalizador LocalizadorActual;
    public String LocalizadorPrevio_;
    public TLineaTicket lineaSeleccionada;
    public boolean bSincronizado = false; //cuando estemos en online, determinará si hay alguna acción que marque que el terminal ha de sincronizarse con la central
    public String articuloAnadirTrasComandaDefecto;
    private boolean bPermisoLineasNegativas;

    private TextView tv_localizador;
    private TextView tv_tipo_localizador;
    private boolean bPBorrarBorrador;
    private boolean bPGuardarBorrador;
    private boolean bHacerComprobaciones;

    /**
     * Holds the last task launched from this screen.
     */
    private AsyncTask AsyncTaskRunning;

    /*------------------------------------------ACCIONES-------------------------------------*/

    public void dividirLinea(int iNumLin, double dCantidadDividir) {

        try {


            // Clearing the flag makes the next pending action in offlineFinSincronizacion
            // synchronise with the server before running.
            bSincronizado = false;

            if(Ticket.isImpreso_borrador() && !bPBorrarBorrador){ // Estamos dividiendo la cantidad de una linea de un Ticket borrador y no tenemos permisos, la operación se cancela
                String sTitulo = getResources().getString(R.string.error_permiso);
                String sTexto = getResources().getString(R.string.error_dividir_borrador);
                int iRequest = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");

            }else{


                //recorrer las lineas y separar la cantidad indicada en una nueva linea
                // si la linea es un menu, sus lineas asociadas se copian a cero euros como invitacion
                TLineaTicket LineaTicket = new TLineaTicket();
                Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
                TLineaTicket LineaDividida;
                boolean esMenu, bComprobarExtras;
                // New lines are collected here and appended after iteration, because adding to the
                // list while its iterator is open would invalidate the iterator.
                ArrayList<TLineaTicket> conjuntoLineasDivididas = new ArrayList<>();

                while (iterLineas.hasNext()) {

                    LineaTicket = iterLineas.next();
                    if (LineaTicket.getNum_linea() == iNumLin) { //localizamos la linea a dividir

                        esMenu = LineaTicket.esMenu();
                        bComprobarExtras = true;

                        //generamos la linea dividida

                        LineaDividida = new TLineaTicket();
                        // The clone is taken before the original is reduced, so the split line
                        // starts with the original's comandadas count from before the split. The
                        // check at 109 relies on that.
                        LineaDividida = LineaTicket.clone();

                        //reducimos la cantidad y comandadas de la linea original
                        LineaTicket.setCantidad(LineaTicket.getCantidad() - dCantidadDividir);
                        LineaTicket.setUds_comandadas(LineaTicket.getUds_comandadas() - dCantidadDividir);

                        // Example: cantidad 5 and comandadas 3, splitting 2, gives cantidad 3 and
                        // comandadas 1. Since 1 < 3, the remaining line is no longer fully
                        // printed. Splitting 4 instead gives comandadas -1, which is clamped to 0.
                        if(LineaTicket.getUds_comandadas() <= 0){
                            LineaTicket.setUds_comandadas(0);
                            LineaTicket.setImpreso_comanda(false);
                        }else if(LineaTicket.getUds_comandadas() < LineaTicket.getCantidad()) {
                            LineaTicket.setImpreso_comanda(false);
                        }

                        if(OrderLan.MODO_DESCONECTADO){ LineaTicket.setSincronizado(false); }

                        //ponemos a la linea dividida la cantidad adecuada
                        LineaDividida.setNum_linea(Ticket.getLineas().size());
                        LineaDividida.setCantidad(dCantidadDividir);
                        LineaDividida.setUds_comandadas(LineaDividida.getUds_comandadas());

                        // Example: the original had comandadas 3 and 2 are split off. The new
                        // line's 3 >= 2 is capped to 2 and counts as printed. With comandadas 1,
                        // the new line's 1 < 2 leaves it unprinted.
                        if(LineaDividida.getUds_comandadas() >= LineaDividida.getCantidad()){
                            LineaDividida.setUds_comandadas(LineaDividida.getCantidad());
                            LineaDividida.setImpreso_comanda(true);
                        }else { LineaDividida.setImpreso_comanda(false); }

                        LineaDividida.setId_terminal(OrderLan.DEVICE_ID);

                        if(OrderLan.MODO_DESCONECTADO){ LineaDividida.setSincronizado(false); }

                        conjuntoLineasDivididas.add(LineaDividida);

                        // Menu component lines directly follow the menu line. They are consumed
                        // until the first line that is neither part of a menu nor an extra. That
                        // line is taken from the iterator and is not examined again by either
                        // loop.
                        while(iterLineas.hasNext() && esMenu){
                            LineaTicket = iterLineas.next();

                            if(LineaTicket.isParteDeMenu() || LineaTicket.isExtra()){ //linea asociada al menu
                                TLineaTicket LineaMenu = new TLineaTicket();
                                LineaMenu = LineaTicket.clone(); //clonamos los atributos de la linea del menu

                                // The copied component points at the new split menu line, not the
                                // original, so it belongs to the split portion.
                                LineaMenu.setLinea_asociada(LineaDividida.getNum_linea());

                                //ponemos la linea del menu como invitacion
                                LineaMenu.setPrecio(0);
                                LineaMenu.setInvitacion(true);
                                if(OrderLan.MODO_DESCONECTADO){ LineaMenu.setSincronizado(false); }
                                conjuntoLineasDivididas.add(LineaMenu);

                            }else{ //Linea no asociada al menu

                                esMenu = false;
                            }
                        }

                        // Extras of the divided line follow it directly. Only those whose
                        // linea_asociada equals iNumLin are copied, and the first other line ends
                        // the scan.
                        while (iterLineas.hasNext() && bComprobarExtras){

                            LineaTicket = iterLineas.next();
                            if(LineaTicket.isExtra() && LineaTicket.getLinea_asociada() == iNumLin){

                                TLineaTicket LineaExtra = new TLineaTicket();

                                LineaExtra = LineaTicket.clone();
                                LineaExtra.setPrecio(0);
                                LineaExtra.setInvitacion(true);
                                if(OrderLan.MODO_DESCONECTADO){ LineaExtra.setSincronizado(false); }
                                conjuntoLineasDivididas.add(LineaExtra);

                            }else{ //no es un extra o no pertenece a la linea dividida
                                bComprobarExtras = false;
                            }

                        }


                    }

                }

                //Comprobamos que tengamos lineas a añadir
                if(conjuntoLineasDivididas.size()>0) { Ticket.getLineas().addAll(conjuntoLineasDivididas); }

            }


            // This runs on both branches, including the permission refusal, so totals and the view
            // are always refreshed.
            Ticket.calcular(); // hacemos el calculo de los impuestos y la base imponible
            resetData();
            mostrarTicket();

        }catch(Exception e){

            Log.e("OrderLan", "Error Comanda::dividirlinea", e);
        }

    }

    public void invitarTicket() {

        try {


            bSincronizado = false;

            // When the permission is refused, no line is touched and, unlike dividirLinea, no
            // recalculation or redraw happens.
            if(Ticket.isImpreso_borrador() && !bPBorrarBorrador){ // Estamos invitando un Ticket borrador y no tenemos permisos, la operación se cancela

                String sTitulo = "Error";
                String sTexto = "No tiene permisos para invitar en ticket borrador";
                int iRequest = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setNeutralButton(false);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");

            }else {

                //recorrer las lineas y marcar las lineas como invitacion y ponemos precio a cero
                TLineaTicket LineaTicket = new TLineaTicket();
                Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();

                while (iterLineas.hasNext()) {

                    // Every line becomes a zero-priced invitation, including menu parts and
                    // extras.
                    LineaTicket = iterLineas.next();
                    LineaTicket.setPrecio(0);
                    LineaTicket.setInvitacion(true);
                    LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                    if (OrderLan.MODO_DESCONECTADO) {
                        LineaTicket.setSincronizado(false);
                    }

                }

                Ticket.calcular(); // hacemos el calculo de los impuestos y la base imponible
                resetData();
                mostrarTicket();

            }

        }catch(Exception e){
            Log.e("OrderLan", "Error en Comanda::invitarLinea", e);
        }
    }

    public void cambiarLocalizadorActual(String localizador_) {
        try {

            bSincronizado = false;

            String key = getResources().getString(R.string.key_aparcar_al_cambiar_localizador);
            OrderLan.bdPrefs.getBoolean(key, false);

            key = OrderLan.context.getResources().getString(R.string.key_cambiar_tarifa_cambio_localizador);
            boolean bCambioTarifaActivado = (OrderLan.bdPrefs.getBoolean(key, false));

            // Captured before the ticket's locator is overwritten below.
            LocalizadorPrevio_= Ticket.getLocalizador_();
            // The read connection is opened only around the lookup. A null result leaves the
            // ticket unchanged and shows an error dialog.
            OrderLan.openDBRead();
            DSLocalizador dsLocalizador = new DSLocalizador();
            LocalizadorActual = dsLocalizador.loadLocalizador(localizador_);
            OrderLan.closeDB();

            if(LocalizadorActual != null){

                Ticket.setLocalizador_(LocalizadorActual.getLocalizador_());
                Ticket.setCodTarifaLocalizador(LocalizadorActual.getCodTarifa());

                if(Ticket.getLineas() != null) {//Si tiene lineas las (re)actualiza con la nueva Tarifa
                    Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
                    TLineaTicket LineaTicket;
                    while (iterLineas.hasNext()) {
                        LineaTicket = iterLineas.next();
                        // Invitations and lines without a tariff code keep their price. The old
                        // price is saved in precioAux before zeroing, so it is not lost while new
                        // prices are pending.
                        if (!LineaTicket.isInvitacion() && !LineaTicket.getCodTarifa().isEmpty() && bCambioTarifaActivado) {
                            //si está como invitación no se recalcula y se respeta la invitación
                            LineaTicket.setPrecioAux(LineaTicket.getPrecio());
                            LineaTicket.setPrecio(0); //se escribe un precio cero hasta que se reciban los nuevos precios
                        }
                    }
                }

                // With the tariff change enabled, new prices are requested from the server.
                // Otherwise the follow-up step runs directly.
                if(bCambioTarifaActivado) {
                    // Trabajamos con el webservice para que nos devuelva los nuevos precios de cada linea
                    AsyncTaskRunning = new SincronizarComanda(this, 108).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    postCambioTarifasCambioLocalizador();
                }
            }else{
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.error_cargando_localizador);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(79, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }

        }catch(Exception e){

            Log.e("OrderLan", "Error en Comanda::cambiarLocalizadorActual", e);

        }
    }

    public void postCambioTarifasCambioLocalizador(){ //Fase posterior al cambio de Localizador y al nuevo calculo de tarifas

        try {
            tv_tipo_localizador.setText(LocalizadorActual.getTipo());
            Ticket.setnComensales(LocalizadorActual.getNcomensales());

            // An empty description falls back to the locator code.
            if (LocalizadorActual.getDescripcion().isEmpty()) {
                tv_localizador.setText(String.valueOf(LocalizadorActual.getLocalizador_()));
            } else {
                tv_localizador.setText(String.valueOf(LocalizadorActual.getDescripcion()));
            }

            if(Ticket.isAparcado()){
                //si hemos cambiado de Localizador y estaba aparcado, cambiamos el valor del localizador del ticket aparcado
                new CambiarLocalizadorTicketAparcado(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }else {                 //si hemos cambiado de localizador y no estaba aparcado
                String key = getResources().getString(R.string.key_aparcar_al_cambiar_localizador);
                boolean bAparcar = (OrderLan.bdPrefs.getBoolean(key, false));

                // Parking only happens when the preference is on and the ticket has lines.
                // Otherwise the screen is just refreshed.
                if (bAparcar && Ticket.getLineas().size() > 0) { //si el ticket tiene lineas se aparca
                    this.aparcar();
                } else {
                    this.resetData();
                    this.mostrarTicketCompleto();
                }
            }

        }catch (Exception e){
            Log.e("OrderLan", "Error en Comanda::postCambiarLocalizador", e);
        }

    }

    public void cambiarOrden(int iNumLin, int iOrden) {
        try {

            TLineaTicket LineaTicket;
            // getIndexLinea maps a line number to its list position, since the two need not match.
            // A missing line ends in the catch below.
            LineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
            LineaTicket.setOrden(iOrden);
            LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
            LineaTicket.setActualizar_comanda(true);

            resetData();
            mostrarTicket();


        } catch (Exception e) {
            Log.e("OrderLan", "Error en Comanda::cambiarOrden", e);
        }
    }

    public void resetearEnvioOrdenes(){

        //recorrer las lineas y desmarcar el envio de orden de todas ellas
        Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
        TLineaTicket LineaTicket;
        while(iterLineas.hasNext()){

            LineaTicket = iterLineas.next();
            LineaTicket.setOrden_enviado(false);
            LineaTicket.setId_terminal(OrderLan.DEVICE_ID);

        }

        // Kept consistent with no line having its order marked as sent.
        Ticket.setMax_orden_enviado(0);
        resetData();
        mostrarTicket();
    }

    /**
     * Only one line is handled per call. The flag is cleared before asking, so the next call moves
     * on to the following line. Menu parts and extras never ask for a price.
     */
    public void offlinePedirPrecios(){ //busca la primera linea que requiere precio y lo pide; si no hay ninguna, termina la sincronizacion

        boolean pedirPrecioLinea = true;
        TLineaTicket LineaTicket;

        Iterator <TLineaTicket> iterLineas = Ticket.getLineas().iterator();

        while(iterLineas.hasNext() && pedirPrecioLinea){

            LineaTicket = iterLineas.next();
            if(!LineaTicket.isParteDeMenu() && !LineaTicket.isExtra() && LineaTicket.isPedirPrecio()) {
                //la variable lineaSeleccionada es global y pasa la linea a los metodos posteriores
                lineaSeleccionada = LineaTicket;
                pedirPrecioLinea = false; //fuerza la salida del bucle de busqueda
                lineaSeleccionada.setPedirPrecio(false);
                pedirPrecio(false); //sin comprobar los permisos de este usuario

            }
        }

        if(pedirPrecioLinea){// no se ha encontrado linea que pedir precio
            offlineFinSincronizacion();
        }
    }

    public void offlineFinSincronizacion(){ //método que decide a qué proceso hay que saltar cuando se haya sincronizado la comanda con el servidor

        // Read before it can be reset at 382 or 385, so the pending action still reaches the
        // switch below.
        int RequestAux = OrderLan.ULTIMA_ACCION;

        mostrarTicket();
        if(bSincronizado) OrderLan.ULTIMA_ACCION = 0; //resetear la key del requerimiento del botón pulsado una vez se haya sincronizado la comanda

        // An empty locator cancels any pending action and asks for one, with request 12.
        if(Ticket.getLocalizador_().isEmpty()){
            OrderLan.ULTIMA_ACCION = 0;
            String sTitulo =  getResources().getString(R.string.localizador);
            String sTexto = getResources().getString(R.string.texto_necesario_localizador);
            int iRequest = 12;
            mostrarDialogFrg(sTitulo, sTexto, iRequest);

        }else {
            // Each action that needs lines rejects an empty ticket with a toast. If the ticket is
            // not synchronised, SincronizarComanda is launched with the same code. Otherwise the
            // action itself runs. Codes without a case do nothing.
            switch (RequestAux) {

                case 0: //sin acción pendiente

                    // This is a one-shot flag: it is cleared before use, so the checks run once.
                    if (bHacerComprobaciones) {
                        bHacerComprobaciones = false;
                        hacerComprobacionesPeticionDatos(1);
                    }
                    break;

                case 3: //dividir cuenta

                    if (Ticket.getLineas().size() > 0) { //antes de dividir la cuenta (si tiene lineas) lanzamos el webservice para actualizar la información en el servidor

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            dividirTicket();
                        }
                    } else {
                        Toast.makeText(this, "No se puede dividir la cuenta de una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 40: //ImprimirCuenta
                    if (Ticket.getLineas().size() > 0) { //antes de imprimir la cuenta (si tiene lineas) lanzamos el webservice para actualizar la información en el servidor

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, 40).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            enviarCuentaAImpresora();
                        }
                    } else {
                        Toast.makeText(this, "No se puede imprimir la cuenta de una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 30://cobrar ticket
                    if (Ticket.getLineas().size() > 0) { //antes de cobrar un ticket (si tiene lineas) lanzamos el webservice

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, 30).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else { //se recorren las lineas para eliminar las que tengan cantidad a cero y no sean invitacion

                            TLineaTicket LineaTicketCero = new TLineaTicket();
                            Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();

                            while (iterLineas.hasNext()) {
                                LineaTicketCero = iterLineas.next();
                                if (LineaTicketCero.getCantidad() == 0 && !LineaTicketCero.isInvitacion()) {
                                    eliminarLinea(LineaTicketCero.getNum_linea());
                                    // eliminarLinea changes the line list, so the old iterator is
                                    // stale. Restarting from the first line rescans lines already
                                    // kept. This is harmless, because every zero-quantity line
                                    // that is not an invitation is still removed before
                                    // cobrarTicket runs.
                                    iterLineas = Ticket.getLineas().iterator(); //recalculamos el iterador porque se acaba de eliminar una linea
                                }
                            }
                            //una vez eliminadas las lineas sin cantidad, se llama al metodo cobrar ticket
                            cobrarTicket(false, null, null);
                        }

                    } else { //el ticket no tiene lineas
                        Toast.makeText(this, "No se puede cobrar un ticket sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 84: //comprobamos el articulo por defecto

                    // articuloAnadirTrasComandaDefecto must not be null here.
                    if (!(articuloAnadirTrasComandaDefecto.isEmpty())) {

                        comprobarArticulo(articuloAnadirTrasComandaDefecto);
                        OrderLan.ULTIMA_ACCION = 0;

                    } else {
                        //si articuloAnadirTrasComandaDefecto está vacio no se añade ningun articulo
                        hacerComprobacionesPeticionDatos(1);
                    }
                    break;

                case 35: //se quiere sincronizar la comanda con el servidor

                    if (Ticket.getLineas().size() > 0) { //solo es posible sincronizar un comanda con lineas

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, 35).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {//si estamos sincronizados no hay más acciones a ejecutar tras la sincronizacion
                            resetData();
                            mostrarTicket();
                        }
                    } else { //el ticket no tiene lineas
                        Toast.makeText(this, "No se puede sincronizar una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 36: //aparcar ticket

                    if (Ticket.getLineas().size() > 0) { //solo es posible aparcar un comanda con lineas

                        if (!bSincronizado) { //la comanda no está sincronizada, se sincroniza con el servidor
                            AsyncTaskRunning = new SincronizarComanda(this, 36).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {//si estamos sincronizados iniciamos el aparcado del ticket
                            AsyncTaskRunning = new AparcarTicket(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    } else { //el ticket no tiene lineas
                        Toast.makeText(this, "No se puede aparcar una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 39: //enviar comanda

                    if (Ticket.getLineas().size() > 0) { //solo es posible enviar un comanda con lineas

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, 39).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else { //el ticket está sincronizado y podemos proceder a su envio
                            AsyncTaskRunning = new EnviarComanda(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else { //El ticket no tiene lineas
                        Toast.makeText(this, "No se puede enviar una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 54: //enviar orden

                    if (Ticket.getLineas().size() > 0) { //solo es posible enviar un comanda con lineas

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, 54).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else { //el ticket está sincronizado y podemos proceder a su envio
                            AsyncTaskRunning = new EnviarOrden(this, OrderLan.ORDEN_A_ENVIAR).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } else { //El ticket no tiene lineas
                        Toast.makeText(this, "No se puede enviar una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 37: //cobro express

                    if (Ticket.getLineas().size() > 0) { //solo es posible cobrar un ticket con lineas

                        if (!bSincronizado) {
                            AsyncTaskRunning = new SincronizarComanda(this, 37).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {
                            cobroExpress();
                        }

                    } else { //El ticket no tiene lineas
                        Toast.makeText(this, "No se puede cobrar una comanda sin líneas", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    public void marcarComandado(int iNumLin) {

        TLineaTicket LineaTicket;
        Iterator<TLineaTicket> iterLineas;
        bSincronizado = false;

        // iNumLin >= 0 marks one line and -1 marks every line. Any other negative value changes
        // nothing, but the view is still refreshed.
        if(iNumLin >= 0){ //iNumLin -1 aplica el proceso a todas las lineas

            LineaTicket = Ticket.getLineas().get(Ticket.getIndexLinea(iNumLin));
            LineaTicket.setImpreso_comanda(true);
            // Setting comandadas equal to cantidad makes the line count as fully sent.
            LineaTicket.setUds_comandadas(LineaTicket.getCantidad());
            LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
            if(OrderLan.MODO_DESCONECTADO){LineaTicket.setSincronizado(false);}

            // Extended logging applies only in connected mode.
            if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){ //modo Extendido cuando no se esta en local
                String sDesc = "Marcar comandado " + LineaTicket.getArticulo_() + "-" +LineaTicket.getConcepto();
                new AnadirLogMenuLan (this,"UPD","LINTIC",sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        }else{

            if(iNumLin == -1) {


                iterLineas = Ticket.getLineas().iterator();

                while (iterLineas.hasNext()) {

                    LineaTicket = iterLineas.next();

                    LineaTicket.setImpreso_comanda(true);
                    LineaTicket.setUds_comandadas(LineaTicket.getCantidad());
                    LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                    if (OrderLan.MODO_DESCONECTADO) {
                        LineaTicket.setSincronizado(false);
                    }

                    // In the -1 case, one log entry is added per line, all with the same text.
                    if(!OrderLan.MODO_DESCONECTADO && OrderLan.LOG_EXTENDIDO){ //modo Extendido cuando no se esta en local
                        String sDesc = "Marcar comandado  ticket completo";
                        new AnadirLogMenuLan (this,"UPD","TICKET",sDesc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }


                }
            }
        }

        resetData();
        mostrarTicket();

    }




    /*------------------TABLAS DATOS--------------------*/

    private void anadirLineaNormal(TArticulo Articulo, double dPrecio, int iIva, String sCantidad, String sUdsComandadas, boolean bActualizarComanda, boolean pedirExtras) {

        //Si el input no es un numero valido la cantidad es uno
        double dCantidad = 1;
        try {
            dCantidad = Double.parseDouble(sCantidad);
        }
        catch (Exception e){
            //nothing
        }
        double dUdsComandadas = 0;
        try {
            dUdsComandadas = Double.parseDouble(sUdsComandadas);
        }
        catch (Exception e){
            //nothing
        }

        // The negative check comes before the draft check. Either refusal shows a dialog and adds
        // no line.
        if(( dCantidad < 0 || dPrecio < 0 ) && !bPermisoLineasNegativas){ // La cantidad o el precio introducido es negativo y no tenemos permiso para guardar lineas negativas

            String sTitulo = getResources().getString(R.string.error_permiso);
            String sTexto = getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
            int iRequest = 0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");

        }else {

            if(Ticket.isImpreso_borrador() && !bPGuardarBorrador){ // El Ticket actual ya está impreso y no hay permisos para trabajar sobre Tickets impresos

                String sTitulo = getResources().getString(R.string.error_permiso);
                String sTexto = getResources().getString(R.string.error_permiso_guardar_lineas_borrador);
                int iRequest = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");

            }else { //el ticket actual NO está impreso o tenemos permisos para trabajar sobre los tickets impresos

                // Extras are requested only when the article has extra groups, the caller allows
                // it, and the article either adds them automatically or requires a minimum. The
                // line is not added here; pedirExtras takes over with the parsed quantities.
                if (Articulo.tieneGruposExtras() && pedirExtras && (Articulo.isExtras_auto() || Articulo.hayMinimoExtras()) ) { //solo se introduce la cantidad y se piden los extras

                    pedirExtras(Articulo, -1, dCantidad, dUdsComandadas, 58, false, false);

                } else {
                    // Offline, the line is built locally with dPrecio and iIva. Online, only the
                    // article code, the quantities as text and the selected extras are sent.
                    if (OrderLan.MODO_DESCONECTADO) {
                        offlineAnadirLinea(Ticket, Articulo, dPrecio, iIva, dCantidad, dUdsComandadas, bActualizarComanda, false);
                    } else { //modo Conectado
                        AsyncTaskRunning = new AnadirLinea(this, Articulo.getArticulo_(), String.valueOf(dCantidad), String.valueOf(dUdsComandadas),
                                Articulo.getExtrasSeleccionados(), bActualizarComanda).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }//permiso lineas negativas
    }

}
