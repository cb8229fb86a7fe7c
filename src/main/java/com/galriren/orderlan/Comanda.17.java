package com.galriren.orderlan;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.galriren.actions.ConsultarEstadoCocina;
import com.galriren.actions.SincronizarComanda;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSArticulo;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;
import java.util.Iterator;
import java.util.List;

public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface {

    private AsyncTask AsyncTaskRunning;

    private EditText et_cantidad;

    private TextView tv_ticket_ref;
    private LinearLayout ll_ticket_ref;
    private TextView tv_ticket_ref_linea;

    private TextView tv_sig_orden;

    public TTicket Ticket;

    public String articuloAnadirTrasComandaDefecto;
    public boolean bModoUltimoOrden;

    /**
     * Cycles the next course order through 1..iMaxOrden. With a maximum of 3 it goes 1, 2, 3, 1. A
     * value already above the maximum, for example after the preference was lowered, also resets
     * to 1.
     */
    private void cambiarOrden() {
        try {
            String keyMaxOrden = getResources().getString(R.string.key_modo_ultimo_orden_nplatos);
            // The preference is stored as a string and defaults to 2. A non-numeric value throws
            // here and ends up only in the log.
            int iMaxOrden = Integer.valueOf(OrderLan.bdPrefs.getString(keyMaxOrden, "2"));

            if (bModoUltimoOrden) {
                if (OrderLan.SIGUIENTE_ORDEN_PLATO < iMaxOrden) {
                    OrderLan.SIGUIENTE_ORDEN_PLATO++;
                } else {
                    OrderLan.SIGUIENTE_ORDEN_PLATO = 1;
                }

                String sSiguiente = String.format(getResources().getString(R.string.ord_), OrderLan.SIGUIENTE_ORDEN_PLATO);
                tv_sig_orden.setText(sSiguiente);
            } else {
                String sTitulo = "Error";
                String sTexto = "El cambio de orden no funciona si no está seleccionada la opción 'Mantener último orden' en configuración.";
                int iRequest = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::cambiarOrden", e);
        }
    }

    //Pide confirmación para anular el ticket aparcado.
    private void forzarAnularTicket() {
        OrderLan.ULTIMA_ACCION = 0;
        String sTitulo = getResources().getString(R.string.anular_ticket);
        String sTexto = getResources().getString(R.string.confirmar_anular_ticket_aparcado);
        // Request code 76 identifies this confirmation when the dialog answers through
        // DialogoInterface.
        int iRequest = 76;
        AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
        dialogFragment.show(getSupportFragmentManager(), "Dialog");
    }

    /**
     * Adds the default order lines scaled by diners, restores the quantity field, then
     * synchronises. The article to add afterwards is kept in articuloAnadirTrasComandaDefecto.
     */
    private void anadirComandaDefecto(int iComensales, String sArticulo, String sCantidadAux) {
        try {
            // With zero or negative diners no default lines are added, but the field is still
            // restored and the synchronisation still runs.
            if (iComensales > 0) {
                //Cada línea de la comanda por defecto se guarda como "articulo,porComensales,cantidad".
                int iLineaComanda = 1;
                String key_linea =
                        OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) +
                                String.valueOf(iLineaComanda);
                String value = OrderLan.bdPrefs.getString(key_linea, "");
                // Default lines are read from consecutive keys numbered from 1. The first missing
                // or empty key ends the list, so a gap hides every later line.
                while (!value.isEmpty()) {
                    // A value with fewer than three fields throws here. The catch then returns
                    // before synchronising, and any lines already added stay in the ticket.
                    String[] sLinea = value.split(",");
                    String sArticuloCom = sLinea[0];
                    // Only "true", in any case, counts as per diner; anything else means a fixed
                    // quantity.
                    boolean bComensales = Boolean.valueOf(sLinea[1]);
                    double dCantidad = Double.valueOf(sLinea[2]);
                    if (bComensales) {
                        // For example, "0.5 per diner" with 4 diners gives 2.0.
                        dCantidad = dCantidad * iComensales;
                    }

                    Double dUdsComandadas = 0.0;
                    OrderLan.openDBRead();
                    DSArticulo dsArticulo = new DSArticulo();
                    TArticulo Articulo = dsArticulo.loadArticulo(sArticuloCom);
                    OrderLan.closeDB();
                    offlineAnadirLinea(Ticket, Articulo, 0, 0, dCantidad, dUdsComandadas, false, true);

                    iLineaComanda++;
                    key_linea =
                            OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) +
                                    String.valueOf(iLineaComanda);
                    value = OrderLan.bdPrefs.getString(key_linea, "");
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::anadirComandaDefecto", e);
            return;
        }
        try {
            et_cantidad.setText(sCantidadAux);
        } catch (Exception e) {
            //Nada.
        }
        try {
            // Set before the task starts, so the value is already in place when SincronizarComanda
            // (request 84) runs.
            articuloAnadirTrasComandaDefecto = sArticulo;
            AsyncTaskRunning = new SincronizarComanda(this, 84)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::anadirComandaDefecto", e);
        }
    }

    /**
     * Recomputes quantities of lines added automatically when the diner count changes.
     */
    private void actualizarComandaDefecto(int iComensales) {
        if (iComensales > 0) {
            try {
                for (TLineaTicket LineaTicket : Ticket.getLineas()) {
                    if (LineaTicket.isbArtComandaAutomatica()) {
                        // The diner count is the fallback quantity when no default line matches
                        // the article. A match below overwrites it.
                        LineaTicket.setCantidad(iComensales);
                        int iLineaComanda = 1;
                        String key_linea =
                                OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) +
                                        String.valueOf(iLineaComanda);
                        String value = OrderLan.bdPrefs.getString(key_linea, "");
                        while (!value.isEmpty()) {
                            String[] sLinea = value.split(",");
                            String sArticuloCom = sLinea[0];
                            // Articles match regardless of case. If several default lines name the
                            // same article, the last one wins.
                            if (LineaTicket.getArticulo_().equalsIgnoreCase(sArticuloCom)) {
                                boolean bComensales = Boolean.valueOf(sLinea[1]);
                                double dCantidad = Double.valueOf(sLinea[2]);
                                if (bComensales) {
                                    dCantidad = dCantidad * iComensales;
                                }
                                LineaTicket.setCantidad(dCantidad);
                            }
                            iLineaComanda++;
                            key_linea =
                                    OrderLan.context.getResources().getString(R.string.key_linea_comanda_def) +
                                            String.valueOf(iLineaComanda);
                            value = OrderLan.bdPrefs.getString(key_linea, "");
                        }
                        // Flagged even when the quantity did not change, so every automatic line
                        // is treated as pending synchronisation.
                        LineaTicket.setSincronizado(false);
                    }
                }
                // Totals are recalculated only once, after all lines are updated.
                Ticket.calcular();
                mostrarTicket();
            } catch (Exception e) {
                Log.e("OrderLan", "Error Comanda::anadirComandaDefecto", e);
            }
        }
    }

    private void infoEstadoComanda() {
        try {
            // Without both a parked series and a parked number there is nothing to ask the kitchen
            // about, so only the not-sent message is shown.
            if (Ticket.getSerie_aparcado() == 0 || Ticket.getNumero_aparcado() == 0) {
                String sTitulo = getResources().getString(R.string.info_estado_comanda);
                String sTexto = getResources().getString(R.string.comanda_no_enviada);
                int iRequest = 0;
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else {
                new ConsultarEstadoCocina(this, Ticket.getSerie_aparcado(), Ticket.getNumero_aparcado())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::infoEstadoComanda", e);
        }
    }

    private void mostrarReferencia() {
        try {
            //Compatibilidad con versiones anteriores:
            String sKeyRefVisible = getResources().getString(R.string.key_referencia_visible);
            String sKeyRefVisible_v2 = getResources().getString(R.string.key_referencia_visible_v2);
            // The migration runs only when the new key is missing and the old one exists. Removing
            // the old key afterwards makes it happen only once.
            if (!OrderLan.bdPrefs.contains(sKeyRefVisible_v2) && OrderLan.bdPrefs.contains(sKeyRefVisible)) {
                boolean bMostrarRef = OrderLan.bdPrefs.getBoolean(sKeyRefVisible, false);
                if (bMostrarRef) {
                    OrderLan.setStringPref(OrderLan.bdPrefs, sKeyRefVisible_v2, getString(R.string.key_ref_mostrar_nueva_linea));
                    OrderLan.removePref(OrderLan.bdPrefs, sKeyRefVisible);
                } else {
                    OrderLan.setStringPref(OrderLan.bdPrefs, sKeyRefVisible_v2, getString(R.string.key_ref_no_mostrar));
                    OrderLan.removePref(OrderLan.bdPrefs, sKeyRefVisible);
                }
            }
            // The v2 value picks one of three modes: hidden, label with locator, or otherwise a
            // line showing the reference text.
            String sMostrarRefV2 = OrderLan.bdPrefs.getString(sKeyRefVisible_v2, getString(R.string.key_ref_no_mostrar));

            if (sMostrarRefV2.equals(getString(R.string.key_ref_no_mostrar))) {
                tv_ticket_ref.setVisibility(View.GONE);
                ll_ticket_ref.setVisibility(View.GONE);
            } else if (sMostrarRefV2.equals(getString(R.string.key_ref_mostrar_con_localizador))) {
                tv_ticket_ref.setVisibility(View.VISIBLE);
                ll_ticket_ref.setVisibility(View.GONE);
                if (Ticket.getReferencia() == null || Ticket.getReferencia().isEmpty()) {
                    tv_ticket_ref.setText(getResources().getString(R.string.ref));
                } else {
                    tv_ticket_ref.setText(getResources().getString(R.string._ref));
                }
            } else {
                if ((Ticket.getReferencia() == null) || (Ticket.getReferencia().isEmpty())) {
                    tv_ticket_ref.setText(getResources().getString(R.string.ref_v2));
                    tv_ticket_ref.setVisibility(View.VISIBLE);
                    ll_ticket_ref.setVisibility(View.GONE);
                } else {
                    tv_ticket_ref.setVisibility(View.GONE);
                    ll_ticket_ref.setVisibility(View.VISIBLE);
                    tv_ticket_ref_linea.setText(Ticket.getReferencia());
                }
            }

            // All three views open the same reference prompt, so whichever one is visible
            // responds.
            View.OnClickListener ClickReferencia = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pedirReferencia();
                }
            };
            tv_ticket_ref.setOnClickListener(ClickReferencia);
            ll_ticket_ref.setOnClickListener(ClickReferencia);
            tv_ticket_ref_linea.setOnClickListener(ClickReferencia);
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::mostrarReferencia", e);
        }
    }

    /**
     * Removes lines left with quantity 0, but keeps invitations even at 0.
     */
    private void LimpiarLineasDivididas(){
        try {
            TLineaTicket LineaTicket = new TLineaTicket();
            // eliminarLinea changes the list, so the old iterator cannot continue without a
            // ConcurrentModificationException. Scanning restarts from the start after every
            // removal.
            for (Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator(); iterLineas.hasNext(); ) {
                LineaTicket = iterLineas.next();
                if ((LineaTicket.getCantidad() == 0) && !LineaTicket.isInvitacion()) {
                    //Eliminar línea y volver a recorrer la lista modificada:
                    eliminarLinea(LineaTicket.getNum_linea());
                    iterLineas = Ticket.getLineas().iterator();
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::LimpiarLineasDivididas", e);
        }
    }

    /**
     * Assumes each line's number equals its index in Ticket.getLineas(), since lines are read with
     * get(num). A line's "complete line" block is the line plus its sublines, and the method keeps
     * that numbering contiguous. Sublines point to their parent through linea_asociada, and -1
     * means the line has no parent.
     */
    private void IntercambiarOrdenLineas(TLineaTicket LineaOrigen, TLineaTicket LineaDestino) {
        try {
            int iLineaOrigen = LineaOrigen.getNum_linea();
            int iLineaDestino = LineaDestino.getNum_linea();
            List<TLineaTicket> LineaOriginalCompleta = Ticket.getLineaCompleta(iLineaOrigen);
            List<TLineaTicket> LineaDestinoCompleta = Ticket.getLineaCompleta(iLineaDestino);

            if (iLineaOrigen > iLineaDestino) {
                //La línea origen se mueve a una posición anterior.
                int iNumLineasAfectadas = iLineaOrigen - iLineaDestino;

                //La línea original y sus sublíneas pasan a su nueva posición.
                for (Iterator<TLineaTicket> iterSubLineaOriginal = LineaOriginalCompleta.iterator(); iterSubLineaOriginal.hasNext(); ) {
                    TLineaTicket sublineaOriginal = iterSubLineaOriginal.next();

                    sublineaOriginal.setNum_linea(sublineaOriginal.getNum_linea() - iNumLineasAfectadas);
                    //La línea asociada no se cambia si origen y destino son partes del mismo extra o del mismo menú:
                    if ((sublineaOriginal.getLinea_asociada() != -1) &&
                            !((LineaOrigen.isExtra() && LineaDestino.isExtra()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada())) &&
                            !((LineaOrigen.isParteDeMenu() && LineaDestino.isParteDeMenu()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()))
                            ) {
                        sublineaOriginal.setLinea_asociada(iLineaDestino);
                    }
                }

                // Renumbering runs before the list is reordered, so get(iLineaMover) still reads
                // the old positions. Doing removeAll/addAll first would make these indexes point
                // at the wrong lines.
                for (int iLineaMover = iLineaDestino; iLineaMover < iLineaOrigen; iLineaMover++) {
                    TLineaTicket mLineaMover = Ticket.getLineas().get(iLineaMover);

                    //Desplazar según el número de líneas movidas.
                    mLineaMover.setNum_linea(mLineaMover.getNum_linea() + LineaOriginalCompleta.size());
                    if ((mLineaMover.getLinea_asociada() >= iLineaDestino) && (mLineaMover.getLinea_asociada() < iLineaOrigen)) { //línea destino incluida, línea origen no incluida.
                        //No se cambia la línea asociada cuando origen y destino son partes del mismo extra o del mismo menú.
                        if (!((LineaOrigen.isExtra() && LineaDestino.isExtra()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada())) && !((LineaOrigen.isParteDeMenu() && LineaDestino.isParteDeMenu()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()))) {
                            mLineaMover.setLinea_asociada(mLineaMover.getLinea_asociada() + LineaOriginalCompleta.size());
                        }
                    }
                    //línea anulada, si está en el rango de los números de línea afectados, hay que actualizarla.
                    if ((mLineaMover.getLinea_anulada() >= iLineaDestino) && (mLineaMover.getLinea_anulada() < iLineaOrigen)) { //línea destino incluida, línea origen no incluida.
                        mLineaMover.setLinea_anulada(mLineaMover.getLinea_anulada() + LineaOriginalCompleta.size());
                    }
                }

                //Recolocar las líneas movidas en la lista.
                Ticket.getLineas().removeAll(LineaOriginalCompleta);
                // After removeAll the list is shorter, but the destination lies before the origin,
                // so its index is unchanged.
                Ticket.getLineas().addAll(iLineaDestino, LineaOriginalCompleta);
            } else if (iLineaOrigen < iLineaDestino) {
                //La línea origen se mueve a una posición posterior.
                int iNumLineasAfectadas = (iLineaDestino - iLineaOrigen) - (LineaOriginalCompleta.size() - 1) + (LineaDestinoCompleta.size() - 1);
                // The range runs from the first line after the origin block to the last subline of
                // the destination block. Every line in it moves up by the origin block size.
                int iPrimeraLineaSubir = iLineaOrigen + LineaOriginalCompleta.size();
                int iUltimaLineaSubir = iLineaDestino + LineaDestinoCompleta.size() - 1;

                //La línea original y sus sublíneas pasan a su nueva posición.
                for (Iterator<TLineaTicket> iterSubLineaOriginal = LineaOriginalCompleta.iterator(); iterSubLineaOriginal.hasNext(); ) {
                    TLineaTicket sublineaOriginal = iterSubLineaOriginal.next();

                    sublineaOriginal.setNum_linea(sublineaOriginal.getNum_linea() + iNumLineasAfectadas);
                    //La línea asociada no se cambia si origen y destino son partes del mismo extra o del mismo menú:
                    if ((sublineaOriginal.getLinea_asociada() != -1) &&
                            !((LineaOrigen.isExtra() && LineaDestino.isExtra()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada())) &&
                            !((LineaOrigen.isParteDeMenu() && LineaDestino.isParteDeMenu()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()))
                            ) {
                        sublineaOriginal.setLinea_asociada(iLineaDestino - LineaOriginalCompleta.size() + 1);
                    }
                }

                //Las líneas entre origen y destino ocupan el hueco dejado por la línea original.
                for (int iLineaMover = iPrimeraLineaSubir; iLineaMover <= iUltimaLineaSubir; iLineaMover++) {
                    TLineaTicket mLineaMover = Ticket.getLineas().get(iLineaMover);

                    //Desplazar según el número de líneas movidas.
                    mLineaMover.setNum_linea(mLineaMover.getNum_linea() - LineaOriginalCompleta.size());
                    if ((mLineaMover.getLinea_asociada() >= iPrimeraLineaSubir) && (mLineaMover.getLinea_asociada() <= iUltimaLineaSubir)) {
                        //No se cambia la línea asociada cuando origen y destino son partes del mismo extra o del mismo menú.
                        if (!((LineaOrigen.isExtra() && LineaDestino.isExtra()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada())) && !((LineaOrigen.isParteDeMenu() && LineaDestino.isParteDeMenu()) && (LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()))) {
                            mLineaMover.setLinea_asociada(mLineaMover.getLinea_asociada() - LineaOriginalCompleta.size());
                        }
                    }
                    //línea anulada, si está en el rango de los números de línea afectados, hay que actualizarla.
                    if ((mLineaMover.getLinea_anulada() >= iPrimeraLineaSubir) && (mLineaMover.getLinea_anulada() <= iUltimaLineaSubir)) {
                        mLineaMover.setLinea_anulada(mLineaMover.getLinea_anulada() - LineaOriginalCompleta.size());
                    }
                }

                //Recolocar las líneas movidas en la lista.
                Ticket.getLineas().removeAll(LineaOriginalCompleta);
                // The index is computed for the list after removeAll, which is shorter by the
                // origin block size. In the example above it is 5 - 0 + 1 = 6, matching the new
                // line number.
                Ticket.getLineas().addAll((iLineaDestino - (LineaOriginalCompleta.size() - 1) + (LineaDestinoCompleta.size() - 1)), LineaOriginalCompleta);
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::IntercambiarOrdenLineas", e);
    }
    }
}
