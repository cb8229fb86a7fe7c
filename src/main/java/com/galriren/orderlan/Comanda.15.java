package com.galriren.orderlan;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import com.galriren.actions.AnadirLineaCombinado;
import com.galriren.actions.AnadirLineaDesglose;
import com.galriren.actions.AnadirLineaMenu;
import com.galriren.actions.AparcarTicket;
import com.galriren.actions.ConsolidarCuenta;
import com.galriren.actions.EnviarComanda;
import com.galriren.actions.EnviarOrden;
import com.galriren.actions.SincronizarComanda;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArtMenu;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSArticulo;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Order-taking screen for one ticket. Every action first checks permissions and required data,
 * then either changes the local ticket, synchronizes it first when offline, or starts a background
 * task.
 */
public class Comanda extends FragmentActivity implements BotoneraInterface,
        DialogoInterface, AccionInterface {

    // /Globales <-----------------------------------------------------------
    private boolean bPermisoLineasNegativas;    private boolean bPGuardarBorrador;
    private boolean bPModificarBorrador;
    private boolean bPBorrarBorrador;
    private boolean bPGuardarTicketsFacturas;
    public TLineaTicket lineaSeleccionada;
    /**
     * In offline mode, false means local changes have not been sent yet, so send, print, park,
     * split and order actions synchronize first.
     */
    public boolean bSincronizado = false;
    public String articuloBase_;
    private EditText et_cantidad;

    private CheckBox cb_combinado_rapido;

    /**
     * A one-shot flag: editarPrecio clears it the first time it triggers the checks.
     */
    private boolean bHacerComprobaciones;

    public TTicket Ticket;

    /**
     * Holds only the most recently started task; each new action overwrites it.
     */
    private AsyncTask AsyncTaskRunning;

    private void anadirLineaCombinado(TArticulo Articulo,TValorPropiedad Valor,String sCantidad,boolean pedirExtras){
        // If sCantidad cannot be parsed, including when it is null, the quantity falls back to 1
        // and sCantidad is reset to "1", so the async task gets the same value.
        double dCantidad=1;
        try {
            dCantidad = Double.parseDouble(sCantidad);
        }catch (Exception e){
            sCantidad="1";
        }
        if((dCantidad<0)&&!this.bPermisoLineasNegativas){
            String sTitulo=getResources().getString(R.string.error_permiso);
            String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
            int  Request=0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
        }else if(this.Ticket.isImpreso_borrador()&&!this.bPGuardarBorrador){
            String sTitulo=getResources().getString(R.string.error_permiso);
            String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_borrador);
            int  Request=0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
        }else{
            OrderLan.openDBRead();
            DSArticulo DSArticulo=new DSArticulo();
            TArticulo ArticuloBase=DSArticulo.loadArticulo(articuloBase_);
            String sArticuloCombinadoNuevo=DSArticulo.nombreCombinadoNuevo(this.articuloBase_,Articulo.getArticulo_());
            TArticulo ArticuloCombinado=DSArticulo.loadArticulo(sArticuloCombinadoNuevo);
            OrderLan.closeDB();
            // The quick-combined checkbox decides whose extras are asked for: checked uses the
            // base article, unchecked uses the new combined article. Group and order are taken
            // from the base article in both cases.
            if ((ArticuloBase!=null)&&this.cb_combinado_rapido.isChecked()&&ArticuloBase.tieneGruposExtras()&&pedirExtras) {
                this.pedirExtras(ArticuloBase, -1, dCantidad, 0, ArticuloBase.getGrupo_(), Valor.getDescripcion(), Valor.getValor(), 61, false,false,ArticuloBase.getOrden());
            } else if (ArticuloCombinado!=null&&!this.cb_combinado_rapido.isChecked()&&ArticuloCombinado.tieneGruposExtras()&&pedirExtras){
                this.pedirExtras(ArticuloCombinado,-1,dCantidad,0,ArticuloBase.getGrupo_(),Valor.getDescripcion(),Valor.getValor(),61,false,false,ArticuloBase.getOrden());
            } else if (OrderLan.MODO_DESCONECTADO) {
                this.offlineAnadirLineaCombinado(this.Ticket, Articulo, Valor.getPropiedad_(), Valor.getValor(), dCantidad);
            }else {
                // Only the normalized quantity string reaches the task; the parsed dCantidad is
                // used only for the checks and the offline path.
                this.AsyncTaskRunning = new AnadirLineaCombinado(this, this.articuloBase_, Articulo.getArticulo_(), Valor.getPropiedad_(), Valor.getValor(), sCantidad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void anadirLineaMenu(String sMenu_,String sConcepto,double dPrecio,int iIva,ArrayList<TArtMenu> ListaPlatosSeleccionados,String sCantidad,boolean bComandaImpresa,boolean bDesglosar){
        double dCantidad=1;
        try {
            dCantidad = Double.parseDouble(sCantidad);
        }catch (Exception e){
            sCantidad="1";
        }
        // For menus a negative price is rejected as well as a negative quantity.
        if((dCantidad<0||dPrecio<0)&&(!this.bPermisoLineasNegativas)){
            String sTitulo=getResources().getString(R.string.error_permiso);
            String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
            int  Request=0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
        }else if(this.Ticket.isImpreso_borrador()&&!this.bPGuardarBorrador){
            String sTitulo=getResources().getString(R.string.error_permiso);
            String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_borrador);
            int  Request=0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
        }else {
            // Menus have no offline branch: this task starts whatever the value of
            // MODO_DESCONECTADO.
            this.AsyncTaskRunning = new AnadirLineaMenu(this, sMenu_, sConcepto, dPrecio, iIva, ListaPlatosSeleccionados, sCantidad, bComandaImpresa, bDesglosar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void anadirLineaDesglose(TArticulo Articulo, String grupo_, String descripcion, String valor, double dPrecio, int iIva, String sCantidad, String sUdsComandadas, boolean bActualizarComanda, boolean pedirExtras) {
        // Calls made while the comanda is processing are ignored without any message.
        if (!this.isComandaProcesando()) {
            double dCantidad=1;
            try{
                // An empty quantity is replaced by the text of the quantity field. A null one
                // throws here, the exception is swallowed, and the parse below then falls back to
                // "1".
                if(sCantidad.isEmpty()){
                    sCantidad=this.et_cantidad.getText().toString();
                }
            }catch (Exception e){

            }
            try{
                dCantidad=Double.parseDouble(sCantidad);
            }catch (Exception e){
                sCantidad="1";
            }
            // Units already ordered default to 0 when sUdsComandadas is missing or not a number.
            double dUdsComandadas = 0;
            try{
                dUdsComandadas=Double.parseDouble(sUdsComandadas);
            }catch (Exception e){
                sUdsComandadas="0";
            }
            if((dCantidad<0||dPrecio<0)&&(!bPermisoLineasNegativas)){
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
                int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }else if(this.Ticket.isImpreso_borrador()&&!this.bPGuardarBorrador){
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_borrador);
                int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }else if (Articulo.tieneGruposExtras() && pedirExtras) {
                this.pedirExtras(Articulo, -1, dCantidad, dUdsComandadas, grupo_, descripcion, valor, 61, false,false,Articulo.getOrden());
            } else if (OrderLan.MODO_DESCONECTADO) {
                this.offlineAnadirLineaDesglose(this.Ticket,Articulo,grupo_,descripcion,valor,dPrecio,iIva,dCantidad,dUdsComandadas,bActualizarComanda);
            } else {
                this.AsyncTaskRunning = new AnadirLineaDesglose(this, Articulo.getArticulo_(), grupo_, descripcion, valor, sCantidad, sUdsComandadas, Articulo.getExtrasSeleccionados(), bActualizarComanda).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void editarDto(int iNumLin,double dPorDto){
        try {
            TLineaTicket LineaTicket = this.Ticket.getLineas().get(this.Ticket.getIndexLinea(iNumLin));
            double dPrecioTotal = LineaTicket.getPrecio() * LineaTicket.getCantidad();
            // The discount must lie in 0..100 inclusive. For example, 100 is accepted and 100.5 is
            // rejected.
            if (dPorDto < 0 || dPorDto > 100) {
                String sTitulo = getResources().getString(R.string.error_dto);
                String sTexto = getResources().getString(R.string.error_dto_limites);
                int Request = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else if (this.Ticket.isImpreso_borrador() && !this.bPBorrarBorrador) {
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_dto_borrador);
                int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else {
                // Discounts are always applied to the local ticket. Errors, including an unknown
                // line number, are only logged.
                this.offlineEditarDto(iNumLin,dPorDto);
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error editando dto", e);
        }
    }

    public void editarPrecio(int iNumLin, double dPrecio) {
        // A price of zero is handled as an invitation and skips the negative-price and draft
        // permission checks below.
        if (dPrecio == 0) {
            this.invitarLinea(iNumLin);
            // Offline, prices are requested again unless the ticket has already been synchronized,
            // and the ticket is then marked as not synchronized.
            if (OrderLan.MODO_DESCONECTADO && !this.bSincronizado) {
                this.offlinePedirPrecios();
                this.bSincronizado=false;
            }
        } else {
            if((dPrecio<0)&&!this.bPermisoLineasNegativas){
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
                int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }else if (this.Ticket.isImpreso_borrador()&&!this.bPModificarBorrador){
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_guardar_lineas_borrador);
                int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else if (OrderLan.MODO_DESCONECTADO) {
                this.offlineCambiarPrecio(iNumLin, dPrecio);
                this.offlinePedirPrecios();
                this.bSincronizado=false;
            }else {
                // When online the price is still changed only in the local ticket; nothing is sent
                // from here.
                this.offlineCambiarPrecio(iNumLin, dPrecio);
                if (this.bHacerComprobaciones) {
                    // The flag is cleared before the call, so the checks run only once even if the
                    // call leads back into editarPrecio.
                    this.bHacerComprobaciones = false;
                    hacerComprobacionesPeticionDatos(1);
                }
            }
        }
    }

    public void editarLineaMenu(){
        try{
            if (this.Ticket.isImpreso_borrador()&&!this.bPModificarBorrador){
                String sTitulo="Error";String sTexto="No tiene permisos para modificar ticket borrador";int  Request=0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }else {
                this.pedirPlatosMenu(this.lineaSeleccionada.getArticulo_(), this.lineaSeleccionada.getConcepto(), this.lineaSeleccionada.getPrecio(), this.lineaSeleccionada.getIva_(), String.valueOf(this.lineaSeleccionada.getCantidad()), Ticket.getPlatosSeleccionados(this.lineaSeleccionada.getNum_linea()), true, lineaSeleccionada.isImpreso_comanda(), true);
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::editarLineaMenu", e);
        }
    }

    public void enviarComanda() {
        this.enviarComanda(false);
    }

    public void enviarComanda(boolean forzarAparcar) {
        // A localizador is required before anything else; dialog request 12 is used for it.
        if(this.Ticket.getLocalizador_().isEmpty()){
            String sTitulo=getResources().getString(R.string.localizador);
            String sTexto=getResources().getString(R.string.texto_necesario_localizador);
            int  Request=0;
            Request=12;
            this.mostrarDialogFrg(sTitulo,sTexto,Request);
        }else if (this.Ticket.getLineas().size() > 0) {
            // Offline changes are synchronized first with code 39, and forzarAparcar goes with
            // them; the sync task receives it instead of EnviarComanda.
            if (OrderLan.MODO_DESCONECTADO&&!this.bSincronizado) {
                this.AsyncTaskRunning=new SincronizarComanda(this, 39,forzarAparcar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                this.AsyncTaskRunning = new EnviarComanda(this,forzarAparcar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }else{
            Toast.makeText(this, "No se puede enviar una comanda sin líneas", Toast.LENGTH_SHORT).show();
        }
    }

    public void imprimirCuenta(){
        if(this.Ticket.getLocalizador_().isEmpty()){
            String sTitulo=getResources().getString(R.string.localizador);
            String sTexto=getResources().getString(R.string.texto_necesario_localizador);
            int  Request=0;
            Request=12;
            this.mostrarDialogFrg(sTitulo,sTexto,Request);
        }else if (!this.Ticket.isImpreso_borrador() && !this.bPGuardarBorrador){
            String sTitulo="Error";String sTexto="No tiene permisos para guardar ticket borrador";int  Request=0;
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");
        }else if (this.Ticket.getLineas().size() > 0) {
            String keyImpresoraMovil= getResources().getString(R.string.key_impresora_movil);
            boolean bImpresoraMovil= OrderLan.bdPrefs.getBoolean(keyImpresoraMovil,false);
            String keyImpresoraSunmi= getResources().getString(R.string.key_impresora_integrada);
            boolean bImpresoraSunmi= OrderLan.bdPrefs.getBoolean(keyImpresoraSunmi,false);
            String keyConsolidar= getResources().getString(R.string.key_consolidar_al_imprimir);
            boolean bConsolidar= OrderLan.bdPrefs.getBoolean(keyConsolidar,false);

            if (OrderLan.MODO_DESCONECTADO&&!this.bSincronizado) {
                // Consolidating only applies when a mobile or integrated printer is enabled, and
                // each combination gets its own sync code (74, 68, 40). All three preferences
                // default to false.
                if (bConsolidar && (bImpresoraMovil || bImpresoraSunmi)) {
                    this.AsyncTaskRunning = new SincronizarComanda(this, 74).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else if(!bConsolidar && (bImpresoraMovil || bImpresoraSunmi)){
                    this.AsyncTaskRunning = new SincronizarComanda(this, 68).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    this.AsyncTaskRunning = new SincronizarComanda(this, 40).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                // Online, consolidation goes through ConsolidarCuenta. Every other case goes
                // straight to enviarCuentaAImpresora, including the case with no printer enabled.
                if (bConsolidar && (bImpresoraMovil || bImpresoraSunmi)) {
                    this.AsyncTaskRunning = new ConsolidarCuenta(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else {
                    this.enviarCuentaAImpresora();
                }
            }
        }else {
            Toast.makeText(this,"No se puede imprimir la cuenta de una comanda sin líneas",Toast.LENGTH_SHORT).show();
        }
    }

    public void aparcar() {
        try {
            if(this.Ticket.getLocalizador_().isEmpty()){
                String sTitulo=getResources().getString(R.string.localizador);
                String sTexto=getResources().getString(R.string.texto_necesario_localizador);
                int  Request=0;
                Request=12;
                this.mostrarDialogFrg(sTitulo,sTexto,Request);
            }else if (this.Ticket.getLineas().size() > 0) {
                if (OrderLan.MODO_DESCONECTADO&&!this.bSincronizado) {
                    this.AsyncTaskRunning = new SincronizarComanda(this, 36).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    this.AsyncTaskRunning = new AparcarTicket(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                Toast.makeText(this,"No se puede aparcar una comanda sin líneas",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::aparcar", e);
        }
    }

    public void dividirTicket() {
        try {
            if(this.Ticket.getLocalizador_().isEmpty()){
                String sTitulo=getResources().getString(R.string.localizador);
                String sTexto=getResources().getString(R.string.texto_necesario_localizador);
                int  Request=0;
                Request= 12;
                this.mostrarDialogFrg(sTitulo,sTexto,Request);
            } else if (!this.bPGuardarTicketsFacturas) {
                String sTitulo=getResources().getString(R.string.error_permiso);
                String sTexto=getResources().getString(R.string.error_permiso_guardar_tickets_facturas);
                int  Request=0;
                this.mostrarDialogFrg(sTitulo,sTexto,Request);
            } else if (this.Ticket.getLineas().size() > 0) {
                if (OrderLan.MODO_DESCONECTADO&&!this.bSincronizado) {
                    // Code 3 is used both for the sync and as the request code of the split
                    // activity.
                    this.AsyncTaskRunning = new SincronizarComanda(this, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    try{
                        Intent dividirTicket=new Intent(this,DividirTicket.class);
                        // The split screen gets the whole ticket as JSON and an empty divided
                        // ticket.
                        dividirTicket.putExtra("DATA_TICKET_ORIGINAL",this.Ticket.ticketToJSONObject().toString());
                        dividirTicket.putExtra("DATA_TICKET_DIVIDIDO","");
                        startActivityForResult(dividirTicket,3);
                    }catch (Exception e){
                        Log.e("OrderLan", "Error en Comanda:dividirTicket()", e);
                    }
                }
            }else {
                Toast.makeText(this,"No se puede dividir una comanda sin líneas",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::dividirTicket", e);
        }
    }

    public void enviarOrden(int iOrden) {
        try {
            if(this.Ticket.getLocalizador_().isEmpty()){
                String sTitulo=getResources().getString(R.string.localizador);
                String sTexto=getResources().getString(R.string.texto_necesario_localizador);
                int  Request=0;
                Request= 12;
                this.mostrarDialogFrg(sTitulo,sTexto,Request);
            } else if (this.Ticket.getLineas().size() > 0) {
                if (OrderLan.MODO_DESCONECTADO&&!this.bSincronizado) {
                    // SincronizarComanda is not given the order number, so it is stored in
                    // OrderLan.ORDEN_A_ENVIAR before the task starts; moving this after the
                    // execute call could let the task read a stale order.
                    OrderLan.ORDEN_A_ENVIAR=iOrden;
                    this.AsyncTaskRunning = new SincronizarComanda(this,54).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    this.AsyncTaskRunning = new EnviarOrden(this,iOrden).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                Toast.makeText(this,"No se puede enviar una orden sin líneas",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::enviarOrden", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try{
            // If the ticket cannot be serialized, DATA_TICKET is left out of the bundle and the
            // error is swallowed.
            savedInstanceState.putString("DATA_TICKET",this.Ticket.ticketToJSONObject().toString());
        }catch (Exception e){

        }
        // A fixed entry is added so the saved bundle is never empty, which is the case the key
        // name refers to.
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY","WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Marks every line as printed on the kitchen order, including lines that were already marked.
     */
    public void setComandaImpresa(){
        try {
            TLineaTicket LinComanda = new TLineaTicket();
            Iterator<TLineaTicket> iterLineas = this.Ticket.getLineas().iterator();
            while (iterLineas.hasNext()) {
                LinComanda = iterLineas.next();
                LinComanda.setImpreso_comanda(true);
                // linea_asociada is used as an index into getLineas(), not as a line number; a
                // negative value means no associated line. An index outside the list throws, ends
                // the loop, and leaves the earlier lines already marked as printed.
                if (LinComanda.getLinea_asociada() >= 0) {
                    double uds=this.Ticket.getLineas().get(LinComanda.getLinea_asociada()).getCantidad();
                    LinComanda.setUds_comandadas(uds);
                }
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::setComandaImpresa", e);
        }
    }

    /**
     * Only lines whose order equals iOrden are marked as sent; lines of other orders are left as
     * they are.
     */
    public void setOrdenEnviado(int iOrden){
        try {
            TLineaTicket LinComanda = new TLineaTicket();
            Iterator<TLineaTicket> iterLineas = this.Ticket.getLineas().iterator();
            while (iterLineas.hasNext()) {
                LinComanda = iterLineas.next();
                if (LinComanda.getOrden()==iOrden) {
                    LinComanda.setOrden_enviado(true);
                }
            }
            // This is set to iOrden even when iOrden is lower than the current maximum.
            this.Ticket.setMax_orden_enviado(iOrden);
        }catch (Exception e){
            Log.e("OrderLan", "Error Comanda::setOrdenEnviado", e);
        }
    }

}
