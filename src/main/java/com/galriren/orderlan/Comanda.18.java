package com.galriren.orderlan;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import com.galriren.adapters.LineaComandaAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TMenu;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSArticulo;
import com.galriren.dialogs.AlergenosDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.utils.PairIntBool;
import com.galriren.utils.VistaWeb;
import java.util.Comparator;
import java.util.List;

public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface , AccionInterface {

    public TTicket Ticket;
    public LineaComandaAdapter lineasAdapter;

    private ListView lv_lineas_comanda;

    /**
     * Moves a line together with its sublines (getLineaCompleta) into the fixed menu that
     * LineaDestino belongs to. The code relies on every line's num_linea equalling its index in
     * Ticket.getLineas(), and on linea_asociada and linea_anulada holding such indexes. Each
     * branch renumbers the block, shifts the lines in between and fixes those references before
     * reordering the list, so that rule still holds afterwards. Equal positions move nothing but
     * still recalculate and redraw.
     */
    private void AnadirPlatoAMenu(TLineaTicket LineaOrigen, TLineaTicket LineaDestino) {
        try {
            int iLineaOrigen = LineaOrigen.getNum_linea();
            int iLineaDestino = LineaDestino.getNum_linea();

            // The destination's linea_asociada is used as the index of the menu header line, and
            // that line's codigomenu decides which menu is loaded.
            TLineaTicket mLineaMenu = Ticket.getLineas().get(LineaDestino.getLinea_asociada());
            mLineaMenu.getNum_linea();

            OrderLan.openDBRead();
            DSArticulo dsArticulo = new DSArticulo();
            TMenu mMenu = dsArticulo.loadMenu(mLineaMenu.getCodigomenu());
            OrderLan.closeDB();
            // Solo se pueden añadir platos a menús fijos
            if (!mMenu.isFijo()) return;

            List<TLineaTicket> LineaOriginalCompleta = Ticket.getLineaCompleta(iLineaOrigen);

            List<TLineaTicket> LineaDestinoCompleta = Ticket.getLineaCompleta(iLineaDestino);

            if (iLineaOrigen > iLineaDestino) {
                int iNumLineasAfectadas = iLineaOrigen-iLineaDestino;

                for (TLineaTicket sublineaOriginal : LineaOriginalCompleta) {
                    sublineaOriginal.setNum_linea(sublineaOriginal.getNum_linea()-iNumLineasAfectadas);
                    sublineaOriginal.setCodigomenu(LineaDestino.getCodigomenu());
                    sublineaOriginal.setGrupo(LineaDestino.getGrupo());
                    sublineaOriginal.setOrden(LineaDestino.getOrden());
                    sublineaOriginal.setActualizar_comanda(true); //Al quitar o añadir platos al menú, hay que indicar que hay cambios y que por tanto se debe lanzar para verificar
                    sublineaOriginal.setDescripcionGrupoMenu(LineaDestino.getDescripcionGrupoMenu());
                    sublineaOriginal.setOrdenGrupoMenu(LineaDestino.getOrdenGrupoMenu());
                    sublineaOriginal.setParteDeMenu(true);
                    sublineaOriginal.setPrecio(0.0);

                    // Extras keep pointing at the moved main line, so they shift by the same
                    // offset. The main line (linea_asociada -1) is attached to the destination's
                    // menu header. Other linked sublines keep their value.
                    if (sublineaOriginal.getLinea_asociada() != -1) {
                        if (sublineaOriginal.isExtra()) {
                            sublineaOriginal.setLinea_asociada(sublineaOriginal.getLinea_asociada()-iNumLineasAfectadas);
                        }
                    }
                    else {
                        sublineaOriginal.setLinea_asociada(LineaDestino.getLinea_asociada());
                    }
                }

                for (int iLineaMover=iLineaDestino;iLineaMover<iLineaOrigen;iLineaMover++) {
                    TLineaTicket mLineaMover = Ticket.getLineas().get(iLineaMover);
                    mLineaMover.setNum_linea(mLineaMover.getNum_linea()+LineaOriginalCompleta.size());
                    // References outside the shifted range point to lines that did not move, so
                    // they stay as they are.
                    if (mLineaMover.getLinea_asociada()>=iLineaDestino && mLineaMover.getLinea_asociada()<iLineaOrigen) {
                        if (LineaOrigen.isExtra() && LineaDestino.isExtra() && LineaOrigen.getLinea_asociada()==LineaDestino.getLinea_asociada()){
                            //no cambio el numero de linea porque no suben, bajan los demás al ocupar su sitio
                        }
                        else {
                            if (LineaOrigen.isParteDeMenu() && LineaDestino.isParteDeMenu() && LineaOrigen.getLinea_asociada()==LineaDestino.getLinea_asociada()){
                                //no cambio el numero de linea porque no suben, bajan los demás al ocupar su sitio
                            }
                            else {
                                mLineaMover.setLinea_asociada(mLineaMover.getLinea_asociada() + LineaOriginalCompleta.size());
                            }
                        }
                    }
                    if (mLineaMover.getLinea_anulada()>=iLineaDestino && mLineaMover.getLinea_anulada()<iLineaOrigen) {
                        mLineaMover.setLinea_anulada(mLineaMover.getLinea_anulada()+LineaOriginalCompleta.size());
                    }
                    // Lines of the destination menu are flagged as well, since the menu's
                    // composition changed.
                    if (mLineaMover.getCodigomenu().equals(LineaDestino.getCodigomenu())) {
                        mLineaMover.setActualizar_comanda(true);
                    }
                }

                // removeAll followed by addAll at iLineaDestino puts the block where its new
                // num_linea values say. The list order must match the renumbering above.
                Ticket.getLineas().removeAll(LineaOriginalCompleta);
                Ticket.getLineas().addAll(iLineaDestino,LineaOriginalCompleta);

            }
            else if (iLineaOrigen < iLineaDestino) {
                // Moving down, the block lands after the whole destination block. For example, an
                // origin block at 2-3 (size 2) and a destination block at 6-8 (size 3) give
                // 6-2-1+2 = 5, so the block becomes 7-8.
                int iNumLineasAfectadas = iLineaDestino-iLineaOrigen-(LineaOriginalCompleta.size()-1)+(LineaDestinoCompleta.size()-1);
                int iPrimeraLineaSubir = iLineaOrigen + LineaOriginalCompleta.size() ;
                int iUltimaLineaSubir = iLineaDestino+LineaDestinoCompleta.size()-1 ;
                for (TLineaTicket sublineaOriginal : LineaOriginalCompleta) {
                    sublineaOriginal.setNum_linea(sublineaOriginal.getNum_linea()+iNumLineasAfectadas);
                    sublineaOriginal.setCodigomenu(LineaDestino.getCodigomenu());
                    sublineaOriginal.setGrupo(LineaDestino.getGrupo());
                    sublineaOriginal.setOrden(LineaDestino.getOrden());
                    sublineaOriginal.setDescripcionGrupoMenu(LineaDestino.getDescripcionGrupoMenu());
                    sublineaOriginal.setOrdenGrupoMenu(LineaDestino.getOrdenGrupoMenu());
                    sublineaOriginal.setParteDeMenu(true);
                    sublineaOriginal.setActualizar_comanda(true); //Al quitar o añadir platos al menú, hay que indicar que hay cambios y que por tanto se debe lanzar para verificar
                    sublineaOriginal.setPrecio(0.0);

                    if (sublineaOriginal.getLinea_asociada() != -1) {
                        if (LineaOrigen.isExtra()) {
                            sublineaOriginal.setLinea_asociada(sublineaOriginal.getLinea_asociada()+iNumLineasAfectadas);
                        }
                    }
                    else {
                        sublineaOriginal.setLinea_asociada(LineaDestino.getLinea_asociada());
                    }
                }

                for (int iLineaMover=iPrimeraLineaSubir;iLineaMover<=iUltimaLineaSubir;iLineaMover++) {
                    TLineaTicket mLineaMover = Ticket.getLineas().get(iLineaMover);
                    mLineaMover.setNum_linea(mLineaMover.getNum_linea()-LineaOriginalCompleta.size());
                    if (mLineaMover.getLinea_asociada()>=iPrimeraLineaSubir && mLineaMover.getLinea_asociada()<=iUltimaLineaSubir) {
                        if (LineaOrigen.isExtra() && LineaDestino.isExtra() && LineaOrigen.getLinea_asociada()==LineaDestino.getLinea_asociada()){
                            //no cambio el numero de linea porque no bajan ellos, suben los demás al ocupar su sitio
                        }
                        else {
                            if (LineaOrigen.isParteDeMenu() && LineaDestino.isParteDeMenu() && LineaOrigen.getLinea_asociada()==LineaDestino.getLinea_asociada()){
                                //no cambio el numero de linea porque no bajan ellos, suben los demás al ocupar su sitio
                            }
                            else {
                                mLineaMover.setLinea_asociada(mLineaMover.getLinea_asociada() - LineaOriginalCompleta.size());
                            }
                        }
                    }
                    if (mLineaMover.getLinea_anulada()>=iPrimeraLineaSubir && mLineaMover.getLinea_anulada()<=iUltimaLineaSubir) {
                        mLineaMover.setLinea_anulada(mLineaMover.getLinea_anulada()-LineaOriginalCompleta.size());
                    }
                    if (mLineaMover.getCodigomenu().equals(LineaDestino.getCodigomenu())) {
                        mLineaMover.setActualizar_comanda(true);
                    }
                }

                Ticket.getLineas().removeAll(LineaOriginalCompleta);

                // The index applies to the list after removeAll has shrunk it. In the example it
                // is 6-1+2 = 7, the new num_linea of the first moved line.
                Ticket.getLineas().addAll(iLineaDestino - (LineaOriginalCompleta.size() - 1) + (LineaDestinoCompleta.size() - 1), LineaOriginalCompleta);
            }

            // Totals are recalculated because the moved lines had their price set to zero.
            Ticket.calcular();
            mostrarTicket();

        }
        catch (Exception e) {
            Log.e("OrderLan", "Error Comanda::AnadirPlatoAMenu", e);
        }
    }

    /**
     * Orders pairs ascending by getInt(). If reading either value throws, the pair compares as
     * equal.
     */
    public class CustomComparator implements Comparator<PairIntBool> {
        @Override
        public int compare(PairIntBool o1, PairIntBool o2) {
            int i, i2;

            try {
                i = o1.getInt();
                i2 = o2.getInt();
            }
            catch (Exception e) {
                Log.e("OrderLan", "Error Comanda::CustomComparator", e);
                return 0;
            }
            return i - i2;
        }
    }

    /**
     * Builds the booking page address from preferences, falling back to the default URL when none
     * is stored. The login path and api parameter are added only when an API key is set. The
     * initial screen preference then picks a redirect, and any other value adds none.
     */
    private void abrirMasReservas() {
        try {
            String keyNuevaVentana = getResources().getString(R.string.key_mas_reservas_navegador);
            boolean bAbrirNuevaVentana = OrderLan.bdPrefs.getBoolean(keyNuevaVentana, false);

            String keyMasReservasApiKey = getResources().getString(R.string.key_mas_reservas_api_key);
            String sApiKey = OrderLan.bdPrefs.getString(keyMasReservasApiKey, "");

            String url = "http://booking.example";
            String keyMasReservasURL = getResources().getString(R.string.key_mas_reservas_url);
            url = OrderLan.bdPrefs.getString(keyMasReservasURL, url);

            String keyMasReservasApiCalendarID = getResources().getString(R.string.key_mas_reservas_api_calendar_id);
            String sApiCalendarID = OrderLan.bdPrefs.getString(keyMasReservasApiCalendarID, "");

            String keyMasReservasPantallaInicial = getResources().getString(R.string.key_mas_reservas_pantalla_inicial);
            String sPantallaInicial = OrderLan.bdPrefs.getString(keyMasReservasPantallaInicial, "");

            if (!sApiKey.isEmpty()) {
                // Ensures exactly one slash separates the stored base URL from the login path.
                if (!url.endsWith("/")) url = url + "/";
                url += "login?api=" + sApiKey;

                if (sPantallaInicial.equals(this.getResources().getString(R.string.key_mas_reservas_diario))) {
                    url += "&redirect=/dashboard/restaurant/" + sApiCalendarID;
                } else if (sPantallaInicial.equals(this.getResources().getString(R.string.key_mas_reservas_planning))) {
                    url += "&redirect=/dashboard/booking-list";
                }
            }

            // The preference decides between an external app and the in-app VistaWeb activity.
            if (bAbrirNuevaVentana) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    OrderLan.mostrarToastDesdeThread("No hay ninguna aplicación para abrir la url.");
                }
            } else {
                Intent intentReserlan = new Intent(this, VistaWeb.class);

                intentReserlan.putExtra("DATA_TITULO", this.getResources().getString(R.string.reservas));
                intentReserlan.putExtra("DATA_URL", url);
                startActivity(intentReserlan);
            }
        } catch (Exception ex) {
            Log.e("OrderLan", "Error Comanda::abrirReserlan", ex);

        }
    }

    /**
     * Passes the ticket to Documentos as a JSON string, together with an empty divided ticket.
     */
    private void consultarDocumentos(){
        try {
            Intent dividirTicket = new Intent (this, Documentos.class);

            dividirTicket.putExtra("DATA_TICKET_ORIGINAL", Ticket.ticketToJSONObject().toString());
            dividirTicket.putExtra("DATA_TICKET_DIVIDIDO", "");

            startActivity(dividirTicket);
        } catch (Exception ex) {
            Log.e("OrderLan", "Error Comanda::abrirReserlan", ex);

        }
    }

    public void mostrarFichaArticulo (String articulo_) {
        try {
            AlergenosDialog alergenoDialog = AlergenosDialog.newInstance(119,articulo_);
            alergenoDialog.show(getSupportFragmentManager(), "Dialog");
        } catch (Exception ex) {
            Log.e("OrderLan", "Error en Comanda::mostrarFichaArticulo", ex);
        }

    }

    /**
     * When the ticket's discount differs from the customer's, a dialog with request code 5 is
     * shown. Otherwise the code goes straight on with check 5.
     */
    private void comprobarDescuentoClienteCabecera() {
        if (Ticket.getPor_dto() != Ticket.getCliente().getDto()) {
            String sTitulo = getResources().getString(R.string.error_dto);
            String sTexto = getResources().getString(R.string.error_dto_cliente_ticket);
            int iRequest = 5;
            mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
        }
        else hacerComprobacionesPeticionDatos(5);
    }

    // Listener para arrastrar lineas
    public class Drag implements View.OnDragListener {
        /**
         * PositionOfDraggedItem is taken from the first location event only and stays fixed
         * afterwards. The value -1, which pointToPosition also returns outside any row, means it
         * is not known yet.
         */
        public int PositionOfDraggedItem = -1;
        public int PositionOfItemDraggedOver = -1;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            View root = v.getRootView();
            ListView OwnerListView = root.findViewById(R.id.comanda_lv_lineas_ticket);

            switch (action) {
                // Returning true is needed to keep receiving the later events of this drag.
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Restores the default background of the row highlighted on the previous
                    // event, before the hovered position is updated. getChildAt returns null when
                    // that row is no longer on screen.
                    int firstViewItemIndex = OwnerListView.getFirstVisiblePosition();
                    int viewIndex = PositionOfItemDraggedOver - firstViewItemIndex;
                    View vOverItem = OwnerListView.getChildAt(viewIndex);
                    if (vOverItem != null) {
                        TLineaTicket item = (TLineaTicket) OwnerListView.getAdapter().getItem(PositionOfItemDraggedOver);
                        LinearLayout ll_item = vOverItem.findViewById(R.id.item_linea_comanda);
                        ll_item.setBackground(OrderLan.context.getResources().getDrawable(R.drawable.selector_listview_row));
                    }

                    if (PositionOfDraggedItem==-1) {
                        PositionOfDraggedItem = OwnerListView.pointToPosition((int) event.getX(), (int) event.getY());
                    }
                    PositionOfItemDraggedOver = OwnerListView.pointToPosition((int) event.getX(), (int) event.getY());

                    int PositionOfLastVisibleView = OwnerListView.getLastVisiblePosition();
                    int PositionOfFirstVisibleView = OwnerListView.getFirstVisiblePosition();

                    // Desplaza la lista al arrastrar cerca de los bordes
                    if (PositionOfItemDraggedOver!=-1 && PositionOfItemDraggedOver!=PositionOfDraggedItem) {
                        // Scrolls one row further while hovering within one row of either visible
                        // edge. The dragged row itself and points outside rows are ignored.
                        if (PositionOfItemDraggedOver == PositionOfLastVisibleView - 1 ||
                                PositionOfItemDraggedOver == PositionOfLastVisibleView ||
                                PositionOfItemDraggedOver == PositionOfLastVisibleView + 1) {
                            OwnerListView.smoothScrollToPosition(PositionOfLastVisibleView + 1);
                        }
                        else if (PositionOfItemDraggedOver == PositionOfFirstVisibleView - 1 ||
                                PositionOfItemDraggedOver == PositionOfFirstVisibleView + 1 ||
                                PositionOfItemDraggedOver == PositionOfFirstVisibleView) {
                            OwnerListView.smoothScrollToPosition(PositionOfFirstVisibleView - 1);
                        }
                    }

                    // Child indexes are recomputed because scrolling may have changed the first
                    // visible position.
                    firstViewItemIndex = OwnerListView.getFirstVisiblePosition();
                    viewIndex = PositionOfItemDraggedOver - firstViewItemIndex;
                    vOverItem = OwnerListView.getChildAt(viewIndex);
                    if (vOverItem != null) {
                        TLineaTicket LineaOrigen = (TLineaTicket) event.getLocalState();
                        TLineaTicket LineaDestino = (TLineaTicket) OwnerListView.getAdapter().getItem(PositionOfItemDraggedOver);
                        LinearLayout ll_item = vOverItem.findViewById(R.id.item_linea_comanda);
                        // Green marks a target inside a fixed menu for the two cases a drop acts
                        // on: a plain line over a menu dish, or a menu dish over another dish with
                        // the same codigomenu and linea_asociada. Every other case shows red.
                        if (!LineaOrigen.isExtra() && !LineaOrigen.isParteDeMenu() && !LineaOrigen.esMenu() && LineaDestino.isParteDeMenu() && !LineaDestino.isExtra()) {
                            // The menu is loaded from the database on every location event over
                            // such a row.
                            OrderLan.openDBRead();
                            DSArticulo dsArticulo = new DSArticulo();
                            TMenu mMenu = dsArticulo.loadMenu(LineaDestino.getCodigomenu());
                            OrderLan.closeDB();

                            if (mMenu.isFijo()) {
                                ll_item.setBackgroundColor(OrderLan.context.getResources().getColor(R.color.verde_claro_mas));
                            }
                            else {
                                ll_item.setBackgroundColor(OrderLan.context.getResources().getColor(R.color.rojo_claro_mas));
                            }
                        }
                        else if (LineaOrigen.isParteDeMenu() && !LineaOrigen.isExtra() && !LineaOrigen.esMenu() && LineaDestino.isParteDeMenu() && !LineaDestino.isExtra() && !LineaOrigen.esMenu() &&
                                LineaOrigen.getCodigomenu().equals(LineaDestino.getCodigomenu()) &&
                                LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()) {
                            OrderLan.openDBRead();
                            DSArticulo dsArticulo = new DSArticulo();
                            TMenu mMenu = dsArticulo.loadMenu(LineaDestino.getCodigomenu());
                            OrderLan.closeDB();

                            if (mMenu.isFijo()) {
                                ll_item.setBackgroundColor(OrderLan.context.getResources().getColor(R.color.verde_claro_mas));
                            }
                            else {
                                ll_item.setBackgroundColor(OrderLan.context.getResources().getColor(R.color.rojo_claro_mas));
                            }
                        }
                        else {
                            ll_item.setBackgroundColor(OrderLan.context.getResources().getColor(R.color.rojo_claro_mas));
                        }
                    }

                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    return true;

                case DragEvent.ACTION_DROP:

                    TLineaTicket LineaOrigen = (TLineaTicket) event.getLocalState();

                    // A drop outside any row (-1) only refreshes the list.
                    if (PositionOfItemDraggedOver !=-1) {
                        TLineaTicket LineaDestino = (TLineaTicket) OwnerListView.getAdapter().getItem(PositionOfItemDraggedOver);

                        // Despite the nesting, only two drops change the ticket. A menu dish
                        // dropped on another dish of the same menu instance swaps their order. A
                        // plain line (not extra, menu or menu dish) dropped on a menu dish that is
                        // not an extra is added to that menu. Everything else only refreshes the
                        // list.
                        if (LineaOrigen.isExtra() || LineaOrigen.esMenu() || LineaOrigen.isParteDeMenu() || LineaDestino.isExtra() || LineaDestino.esMenu() || LineaDestino.isParteDeMenu()) {
                            if (!LineaOrigen.isExtra() || LineaOrigen.esMenu() || LineaOrigen.isParteDeMenu() || !LineaDestino.isExtra() || LineaDestino.esMenu() || LineaDestino.isParteDeMenu() || LineaOrigen.getLinea_asociada() != LineaDestino.getLinea_asociada() ) {
                                if (!LineaOrigen.isExtra() && LineaOrigen.isParteDeMenu() && !LineaDestino.isExtra() && LineaDestino.isParteDeMenu() && LineaOrigen.getLinea_asociada() == LineaDestino.getLinea_asociada()) {
                                    IntercambiarOrdenLineas(LineaOrigen, LineaDestino);
                                } else if (!LineaOrigen.esMenu() || LineaOrigen.isParteDeMenu() || LineaDestino.isParteDeMenu() || LineaDestino.isExtra()) {
                                    if (!LineaDestino.esMenu() || LineaDestino.isParteDeMenu() || LineaOrigen.isParteDeMenu() || LineaOrigen.isExtra()) {
                                        if (!LineaOrigen.esMenu() || LineaOrigen.isParteDeMenu() || LineaDestino.isParteDeMenu() || LineaDestino.isExtra()) {
                                            if (!LineaDestino.esMenu() || LineaDestino.isParteDeMenu() || LineaOrigen.isParteDeMenu() || LineaOrigen.isExtra()) {
                                                if (!LineaOrigen.isExtra() && !LineaOrigen.isParteDeMenu() && !LineaOrigen.esMenu() && LineaDestino.isParteDeMenu() && !LineaDestino.isExtra()) {
                                                    AnadirPlatoAMenu(LineaOrigen, LineaDestino);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        lineasAdapter.notifyDataSetChanged();
                        lv_lineas_comanda.invalidate();
                    }
                    else {
                        lineasAdapter.notifyDataSetChanged();
                        lv_lineas_comanda.invalidate();
                    }

                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    return true;
                default:
                    // Unknown actions fall through and return false.
                    Log.e("DragDrop Example","Unknown action type received by OnDragListener.");
                    break;
            }

            return false;
        }
    }

}
