package com.galriren.orderlan;
import android.util.Log;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArtMenu;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TExtra;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSPropiedad;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface {
    public String articuloBase_;

    public boolean bSincronizado = false;
    private CheckBox cb_combinado_rapido;

    public boolean  bModoUltimoOrden;
    public String sComentario = "";

    public TTicket Ticket;

    public void offlineAnadirLinea(TTicket Ticket, TArticulo Articulo, double dPrecio, int iIva, double dCantidad, double dUdsComandadas, boolean bActualizarComanda, boolean bIsArtComandaAutomatica) {
        try {
            // Any change to the lines marks the ticket as not yet synchronised.
            bSincronizado = false;
            String sKeyAgrupar = getResources().getString(R.string.key_agrupar_lineas_modo_desconectado);
            boolean bAgrupar = OrderLan.bdPrefs.getBoolean(sKeyAgrupar, false);
            String sKeyAgruparComandada = getResources().getString(R.string.key_agrupar_lineas_comandadas_modo_desconectado);
            boolean bAgruparComandada = OrderLan.bdPrefs.getBoolean(sKeyAgruparComandada, false);
            boolean bYaAgrupada = false;
            // Grouping is cancelled whenever the article has selected extras, because extras must
            // hang off their own parent line.
            bAgrupar = bAgrupar ? (Articulo.getExtrasSeleccionados().size() == 0) : bAgrupar;
            if (bAgrupar && !bIsArtComandaAutomatica) {
                // si puede agrupar, comprobamos que la linea es de tipo agrupable (no es parte de menu, no es extra, no tiene extras)
                // tambien debemos comprobar que no haya información previa para no agrupar productos que ya se sirvieron por ejemplo

                // comprobamos si el articulo está en las lineas del ticket, si lo está la agrupamos con la que ya hay
                if (Ticket.getLineas().size() > 0) {
                    // The !bYaAgrupada test ends the loop at the first match, so only one existing
                    // line ever takes the added quantity.
                    for (Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator(); iterLineas.hasNext() && !bYaAgrupada; ) {
                        TLineaTicket UltimaLinea = iterLineas.next();
                        // A line only takes more units if it stands alone: not a menu, not part of
                        // one, not an extra, with no extras, not cancelled, not an invitation and
                        // with a blank comment. A line already printed to the kitchen is only
                        // reused when the "group ordered lines" preference is on.
                        if ((!UltimaLinea.isParteDeMenu() && !UltimaLinea.esMenu() && !UltimaLinea.isExtra() && !UltimaLinea.isTieneExtras()) && (!UltimaLinea.isAnulada() && (!UltimaLinea.isInvitacion())) && (UltimaLinea.getComentario().isBlank()) && ((!UltimaLinea.isImpreso_comanda() || (UltimaLinea.isImpreso_comanda() && bAgruparComandada)))) {
                            if (UltimaLinea.getArticulo_().equals(Articulo.getArticulo_())) {
                                // The quantity is merged by line number through editarCantidad.
                                // For example, an existing line of 2 plus dCantidad 1 becomes 3.
                                editarCantidad(UltimaLinea.getNum_linea(), UltimaLinea.getCantidad() + dCantidad);
                                // The merged line is stamped with this device's id, like a new
                                // line would be.
                                UltimaLinea.setId_terminal(OrderLan.DEVICE_ID);
                                bYaAgrupada = true;
                            }
                        }
                    }
                }
            }

            if (!bYaAgrupada) {
                TLineaTicket LineaTicket = new TLineaTicket(Ticket, Articulo, dPrecio, iIva, dCantidad);
                LineaTicket.setUds_comandadas(dUdsComandadas);
                LineaTicket.calcImpreso_comanda();
                LineaTicket.setActualizar_comanda(bActualizarComanda);
                LineaTicket.setbArtComandaAutomatica(bIsArtComandaAutomatica);
                // Only a new line uses up the pending comment, and this branch is the only place
                // in this method that clears it. When the article is merged into an existing line,
                // sComentario is left unchanged.
                if (!sComentario.isEmpty()) {
                    LineaTicket.setComentario(sComentario);
                    sComentario = "";
                }

                // In last-order mode, the new line takes the next course order.
                if (bModoUltimoOrden) LineaTicket.setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);

                LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                Ticket.getLineas().add(LineaTicket);

                // Extras are added after their parent and take its line number, so the parent must
                // already be in the ticket. Each extra line directly follows its parent.
                for (Iterator<TExtra> iterExtra = Articulo.getExtrasSeleccionados().iterator(); iterExtra.hasNext(); ) {
                    TExtra Extra = iterExtra.next();
                    Extra.setLinea_referencia(LineaTicket.getNum_linea());

                    TLineaTicket LineaTicketExtra = new TLineaTicket(Ticket, Extra, -1);
                    Ticket.getLineas().add(LineaTicketExtra);
                }
            }

        } catch (Exception e) {
            Log.e("OrderLan", "Error añadiendo linea offline", e);
        }

        if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) {
            mostrarBotonesGrupos();
        }

        // Totals are recalculated after the lines change and before the ticket is redrawn.
        Ticket.calcular();
        resetData();

        mostrarTicket();
        hacerComprobacionesPeticionDatos(1);

    }
    public void offlineAnadirLineaCombinado(TTicket Ticket, TArticulo Articulo, String sPropiedad_, String sValor_, double dCantidad) {
        try {
            bSincronizado = false;
            String sKeyAgrupar = getResources().getString(R.string.key_agrupar_lineas_modo_desconectado);
            boolean bAgrupar = OrderLan.bdPrefs.getBoolean(sKeyAgrupar, false);
            String sKeyAgruparComandada = getResources().getString(R.string.key_agrupar_lineas_comandadas_modo_desconectado);
            boolean bAgruparComandada = OrderLan.bdPrefs.getBoolean(sKeyAgruparComandada, false);
            boolean bYaAgrupada = false;
            bAgrupar = bAgrupar ? (Articulo.getExtrasSeleccionados().size() == 0) : bAgrupar;

                    // The database is opened only for these reads and closed before the ticket is
                    // changed.
                    OrderLan.openDBRead();
                    //recupero el valor de la propiedad que ha seleccionado
                    DSArticulo dsArticulo = new DSArticulo();
                    TArticulo ArticuloBase = dsArticulo.loadArticulo(articuloBase_);
                    DSPropiedad dsPropiedad = new DSPropiedad();
                    TValorPropiedad Valor = dsPropiedad.loadValor(sPropiedad_, sValor_);
                    boolean bCombinadoAntiguoExiste = false;
                    boolean bCombinadoNuevoExiste = false;
                    // The checkbox decides which combination lookup runs, so at most one of the
                    // two flags can become true.
                    if (cb_combinado_rapido.isChecked()) {
                        bCombinadoAntiguoExiste = dsArticulo.existeCombinadoAntiguo(articuloBase_, Articulo.getArticulo_());
                    } else {
                        bCombinadoNuevoExiste = dsArticulo.existeCombinadoNuevo(articuloBase_, Articulo.getArticulo_());
                    }
                    OrderLan.closeDB();
                    // If no combination is found, no line is added. A warning is shown instead and
                    // articuloBase_ is reset to the base article.
                    if (bCombinadoAntiguoExiste || bCombinadoNuevoExiste) {
                        try {
                            if (bAgrupar) {

                                // comprobamos si el articulo está en las lineas del ticket, si lo está la agrupamos con la que ya hay
                                if (Ticket.getLineas().size() > 0) {
                                    for (Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator(); iterLineas.hasNext() && !bYaAgrupada; ) {
                                        TLineaTicket UltimaLinea = iterLineas.next();
                                        if ((!UltimaLinea.isParteDeMenu() && !UltimaLinea.esMenu() && !UltimaLinea.isExtra() && !UltimaLinea.isTieneExtras()) && (!UltimaLinea.isAnulada() && (!UltimaLinea.isInvitacion())) && (UltimaLinea.getComentario().isBlank()) && ((!UltimaLinea.isImpreso_comanda() || (UltimaLinea.isImpreso_comanda() && bAgruparComandada)))) {
                                            // A combined line is only merged when the base
                                            // article, the combined article, the property and the
                                            // value all match. Otherwise different combinations
                                            // stay on separate lines.
                                            if (UltimaLinea.getArt_base().equals(articuloBase_) && UltimaLinea.getArt_comb().equals(Articulo.getArticulo_()) && UltimaLinea.getArt_comb_propiedad().equals(sPropiedad_) && UltimaLinea.getArt_comb_valor().equals(sValor_)) {
                                                editarCantidad(UltimaLinea.getNum_linea(), UltimaLinea.getCantidad() + dCantidad);
                                                UltimaLinea.setId_terminal(OrderLan.DEVICE_ID);
                                                bYaAgrupada = true;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (!bYaAgrupada) {
                            TLineaTicket LineaTicket = new TLineaTicket(Ticket, ArticuloBase, Articulo, Valor, dCantidad);
                            if (bModoUltimoOrden) LineaTicket.setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                            LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                            Ticket.getLineas().add(LineaTicket);
                        }

                    } else {
                        String sTitulo = getResources().getString(R.string.error_combinado);
                        String sTexto = getResources().getString(R.string.error_combinado_no_creado);
                        int iRequest = 96;
                        AvisoDialog dialogFragment;
                        dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Dialog");

                        articuloBase_ = ArticuloBase.getArticulo_();
                    }


            if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) {
                mostrarBotonesGrupos();
            } else if (OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
                // After a combination, the article buttons of the base article's group are shown
                // again.
                mostrarBotonesArticulos(ArticuloBase.getGrupo_(), true);
            }

            mostrarTicket();
            hacerComprobacionesPeticionDatos(1);
            // When the app does not return to the group, the base article stays selected for the
            // next combination.
            if (!OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
                articuloBase_ = ArticuloBase.getArticulo_();
            }

        } catch (Exception e) {
            Log.e("OrderLan", "Error añadiendo linea de combinados offline", e);
        }

    }

    public void offlineAnadirLineaDesglose(TTicket Ticket, TArticulo Articulo, String sGrupo, String sDescripcion, String sValor, double dPrecio, int iIva, double dCantidad, double dUdsComandadas, boolean bComandaImpresa) {
        try {
            bSincronizado = false;
            String sKeyAgrupar = getResources().getString(R.string.key_agrupar_lineas_modo_desconectado);
            boolean bAgrupar = OrderLan.bdPrefs.getBoolean(sKeyAgrupar, false);
            String sKeyAgruparComandada = getResources().getString(R.string.key_agrupar_lineas_comandadas_modo_desconectado);
            boolean bAgruparComandada = OrderLan.bdPrefs.getBoolean(sKeyAgruparComandada, false);
            boolean bYaAgrupada = false;
            bAgrupar = bAgrupar ? (Articulo.getExtrasSeleccionados().size() == 0) : bAgrupar;
            if (bAgrupar) {

                // comprobamos si el articulo está en las lineas del ticket, si lo está la agrupamos con la que ya hay
                if (Ticket.getLineas().size() > 0) {
                    for (Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator(); iterLineas.hasNext() && !bYaAgrupada; ) {
                        TLineaTicket UltimaLinea = iterLineas.next();
                        if ((!UltimaLinea.isParteDeMenu() && !UltimaLinea.esMenu() && !UltimaLinea.isExtra() && !UltimaLinea.isTieneExtras()) && (!UltimaLinea.isAnulada() && (!UltimaLinea.isInvitacion())) && (UltimaLinea.getComentario().isBlank()) && ((!UltimaLinea.isImpreso_comanda() || (UltimaLinea.isImpreso_comanda() && bAgruparComandada)))) {
                            // The breakdown description and value are part of the match, so
                            // different variants of the same article stay on separate lines.
                            if (UltimaLinea.getArticulo_().equals(Articulo.getArticulo_()) && UltimaLinea.getDescripcionDesglose().equals(sDescripcion) && UltimaLinea.getValorDesglose().equals(sValor)) {
                                editarCantidad(UltimaLinea.getNum_linea(), UltimaLinea.getCantidad() + dCantidad);
                                UltimaLinea.setId_terminal(OrderLan.DEVICE_ID);
                                bYaAgrupada = true;
                            }

                        }
                    }
                }

            }
            if (!bYaAgrupada) {
                TLineaTicket LineaTicket = new TLineaTicket(Ticket, Articulo, sGrupo, sDescripcion, sValor, dPrecio, iIva, dCantidad);
                LineaTicket.setUds_comandadas(dUdsComandadas);
                LineaTicket.calcImpreso_comanda();
                if (bModoUltimoOrden) LineaTicket.setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                Ticket.getLineas().add(LineaTicket);
                for (Iterator<TExtra> iterExtra = Articulo.getExtrasSeleccionados().iterator(); iterExtra.hasNext(); ) {
                    TExtra Extra = iterExtra.next();
                    Extra.setLinea_referencia(LineaTicket.getNum_linea());
                    TLineaTicket LineaTicketExtra = new TLineaTicket(Ticket, Extra, -1);
                    Ticket.getLineas().add(LineaTicketExtra);
                }
            }

            // articuloBase_ is saved before the button and ticket refresh. It is put back
            // afterwards unless the app returns to the group after a breakdown.
            String artAux = articuloBase_;
            if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) {
                mostrarBotonesGrupos();
            } else if (OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
                mostrarBotonesArticulos(sGrupo, true);
            }

            mostrarTicket();
            hacerComprobacionesPeticionDatos(1);
            if (!OrderLan.VOLVER_A_GRUPO_TRAS_DESGLOSE) {
                articuloBase_ = artAux;
            }

        } catch (Exception e) {
            Log.e("OrderLan", "Error añadiendo linea offline", e);
        }

    }
    public void offlineAnadirLineaMenu(String sMenu_, String sConcepto, double dPrecio, int iIva, ArrayList<TArtMenu> ListaPlatosSeleccionados, double dCantidad, boolean bComandaImpresa, boolean bDesglosar) {
        try {
            bSincronizado = false;
            OrderLan.openDBRead();
            DSArticulo dsArticulo = new DSArticulo();
            TArticulo Articulo = dsArticulo.loadArticulo(sMenu_);
            dsArticulo.loadMenu(sMenu_);

            OrderLan.closeDB();

            // Without breakdown, one menu line carries the whole quantity, followed by one line
            // per chosen dish and that dish's extras.
            if (!bDesglosar) {
                TLineaTicket LineaTicket = new TLineaTicket(Ticket, Articulo, sConcepto, dPrecio, iIva, dCantidad, bDesglosar);
                LineaTicket.setImpreso_comanda(bComandaImpresa);
                if (bModoUltimoOrden) LineaTicket.setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                Ticket.getLineas().add(LineaTicket);
                for (Iterator<TArtMenu> iterArtMenu = ListaPlatosSeleccionados.iterator(); iterArtMenu.hasNext(); ) {
                    TArtMenu ArtMenu = iterArtMenu.next();
                    LineaTicket = new TLineaTicket(Ticket, ArtMenu, iIva);
                    LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                    Ticket.getLineas().add(LineaTicket);
                    if (ArtMenu.getExtrasSeleccionados().size() > 0) {
                        for (Iterator<TExtra> iterExtra = ArtMenu.getExtrasSeleccionados().iterator(); iterExtra.hasNext(); ) {
                            TExtra Extra = iterExtra.next();
                            Extra.setLinea_referencia(LineaTicket.getNum_linea());
                            // Menu extras are flagged as part of the menu before their line is
                            // built.
                            Extra.setParteDeMenu(true);

                            TLineaTicket LineaTicketExtra = new TLineaTicket(Ticket, Extra, -1);
                            Ticket.getLineas().add(LineaTicketExtra);
                        }
                    }
                }
            } else {
                // Breakdown mode adds one menu line per unit, each with quantity 1 and its own
                // copy of the chosen dishes and extras. A quantity of 3 gives 3 menu lines, each
                // followed by its dishes. Because the counter is compared with a double, a
                // fractional quantity such as 2.5 runs the loop 3 times (i = 0, 1, 2).
                for (int i = 0; i < dCantidad; i++) {
                    TLineaTicket LineaTicket = new TLineaTicket(Ticket, Articulo, sConcepto, dPrecio, iIva, 1.0, bDesglosar);
                    LineaTicket.setImpreso_comanda(bComandaImpresa);
                    if (bModoUltimoOrden) LineaTicket.setOrden(OrderLan.SIGUIENTE_ORDEN_PLATO);
                    Ticket.getLineas().add(LineaTicket);
                    for (Iterator<TArtMenu> iterArtMenu = ListaPlatosSeleccionados.iterator(); iterArtMenu.hasNext(); ) {
                        TArtMenu ArtMenu = iterArtMenu.next();
                        //Los platos van con cantidad 1
                        ArtMenu.setCantidad(1);
                        LineaTicket = new TLineaTicket(Ticket, ArtMenu, iIva);
                        LineaTicket.setId_terminal(OrderLan.DEVICE_ID);
                        Ticket.getLineas().add(LineaTicket);
                        if (ArtMenu.getExtrasSeleccionados().size() > 0) {
                            for (Iterator<TExtra> iterExtra = ArtMenu.getExtrasSeleccionados().iterator(); iterExtra.hasNext(); ) {
                                TExtra Extra = iterExtra.next();
                                Extra.setLinea_referencia(LineaTicket.getNum_linea());
                                Extra.setParteDeMenu(true);
                                TLineaTicket LineaTicketExtra = new TLineaTicket(Ticket, Extra, -1);
                                Ticket.getLineas().add(LineaTicketExtra);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error añadiendo linea de menú offline", e);
        }

        if (OrderLan.VOLVER_A_GRUPO_FAVORITO && !OrderLan.BOTONERA_DOBLE) {
            mostrarBotonesGrupos();
        }
        Ticket.calcular();
        resetData();

        mostrarTicket();
        hacerComprobacionesPeticionDatos(1);

    }

    /**
     * This shortcut always passes true as the second argument.
     */
    public void eliminarLinea(int iNumLinEliminar) {eliminarLinea(iNumLinEliminar, true);}
}
