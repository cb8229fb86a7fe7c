package com.galriren.orderlan;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import com.galriren.actions.ActualizarDisponibilidad;
import com.galriren.actions.AnadirLinea;
import com.galriren.actions.AnadirLineaCombinado;
import com.galriren.actions.AnadirLineaDesglose;
import com.galriren.actions.AnadirLineaMenu;
import com.galriren.actions.AnularTicketAparcado;
import com.galriren.actions.ImprimirCuenta;
import com.galriren.actions.SincronizarComanda;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArtMenu;
import com.galriren.clases.TClienteLigero;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSCliente;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.impresion.ImpresionSunmi;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.util.ArrayList;

/**
 * Order-taking screen. Every dialog opened here reports back through onFinishFragmentDialog, and
 * what happens next depends on the request code and result code.
 */
public class Comanda extends FragmentActivity implements
        BotoneraInterface, DialogoInterface, AccionInterface {

    private CheckBox cb_combinado_rapido;
    private EditText et_cantidad;
    public TTicket Ticket;
    public TLineaTicket lineaSeleccionada;
    public boolean mostrarLocalizadoresDefecto = false;
    public String nuevoLocalizador;
    public int iAccionGUID = 0;
    public String sComentario = "";
    public String articuloBase_;
    public String articuloAnadirTrasComandaDefecto;
    public ContextMenu mContextMenu;
    public LinearLayout botonera_principal;
    private boolean bPermisoLineasNegativas;
    /**
     * Task whose dialog is currently open. Code 123 sends the user's answer to whichever task type
     * is held here, and code 73 cancels it, so it must be set before such a dialog is shown.
     */
    private AsyncTask AsyncTaskRunning;

    @Override
    public void onFinishFragmentDialog(int requestCode, int resultCode, Intent data) {

        try {

            boolean bPedirAuto = true;

            // Answer to the low-stock question. OK tells the waiting task to go on without
            // availability. Result 1 asks again for the dishes of the pending menu. Cancel during
            // a sync empties the ticket and asks again for the pending article.
            if (requestCode == 123) {
                if (resultCode == RESULT_OK) {

                    // PREGUNTA ENVIO DE COMANDAS SIN STOCK SUFICIENTE

                    if (AsyncTaskRunning instanceof AnadirLinea) {
                        AnadirLinea mAnadirLinea = (AnadirLinea) AsyncTaskRunning;
                        mAnadirLinea.AnadirLineaSinDisponibilidad();
                        return;
                    } else if (AsyncTaskRunning instanceof AnadirLineaDesglose) {
                        AnadirLineaDesglose mAnadirLineaDesglose = (AnadirLineaDesglose) AsyncTaskRunning;
                        mAnadirLineaDesglose.AnadirLineaDesgloseSinDisponibilidad();
                        return;
                    } else if (AsyncTaskRunning instanceof AnadirLineaCombinado) {
                        AnadirLineaCombinado mAnadirLineaCombinado = (AnadirLineaCombinado) AsyncTaskRunning;
                        mAnadirLineaCombinado.AnadirLineaCombinadoSinDisponibilidad();
                        return;
                    } else if (AsyncTaskRunning instanceof AnadirLineaMenu) {
                        AnadirLineaMenu mAnadirLineaMenu = (AnadirLineaMenu) AsyncTaskRunning;
                        mAnadirLineaMenu.AnadirLineaMenuSinDisponibilidad();
                        return;
                    } else if (AsyncTaskRunning instanceof SincronizarComanda) {
                        SincronizarComanda mSincronizarComanda = (SincronizarComanda) AsyncTaskRunning;
                        mSincronizarComanda.SincronizarComandaSinDisponibilidad(84);
                        return;
                    }

                } else if (resultCode == 1) {

                    if (AsyncTaskRunning instanceof AnadirLineaMenu) {
                        AnadirLineaMenu actionAnadirMenu = (AnadirLineaMenu) AsyncTaskRunning;
                        ArrayList<TArtMenu> listaPlatosMenu = actionAnadirMenu.ArrayPlatosMenu;
                        String sMenu = actionAnadirMenu.sArticuloMenu;
                        String sConcepto = actionAnadirMenu.sConcepto;
                        double dPrecio = actionAnadirMenu.dPrecio;
                        int iIva = actionAnadirMenu.iIva;
                        boolean bComandaCabImpresa = actionAnadirMenu.bComandaImpresa;
                        String sCantidad = actionAnadirMenu.sCantidad;
                        boolean bDesglosar = actionAnadirMenu.bDesglosar;
                        pedirPlatosMenu(sMenu, sConcepto, dPrecio, iIva, sCantidad, listaPlatosMenu, true, bComandaCabImpresa, false);
                    }

                } else if (resultCode == RESULT_CANCELED) {

                    if (AsyncTaskRunning instanceof SincronizarComanda) {

                        // Se vacian las lineas y se vuelve a pedir el articulo pendiente
                        String sArtTrasDefecto = articuloAnadirTrasComandaDefecto;
                        // Always removes the first element. The loop ends only because each call
                        // shrinks the line list.
                        while (Ticket.getLineas().size() > 0) {
                            eliminarLinea(0, false);
                        }
                        // A null value throws here and ends in the outer catch, after the lines
                        // were already removed.
                        if (!sArtTrasDefecto.isEmpty()) {
                            comprobarArticulo(sArtTrasDefecto);
                            OrderLan.ULTIMA_ACCION = 0;
                        }
                    }
                }

                // Code 123 always ends here, even when no branch matched, so the fall-through
                // reset does not run.
                return;
            } else if (requestCode == 118) {

                hacerComprobacionesPeticionDatos(2);
                return;

            } else if (requestCode == 7) {

                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        String sDato = data.getStringExtra("KEY_DATO");
                        editarConcepto(iNumLin, sDato);
                    } catch (Exception ignore) {
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    mostrarTicket();
                }
                return;

            } else if ((requestCode == 99) || (requestCode == 100)) {

                // 99 and 101 are the manual variants. They pass false and, on cancel, only clear
                // pending data. 100 and 102 pass true and, on cancel, resume the automatic data
                // checks.
                if (requestCode != 100) {
                    bPedirAuto = false;
                }

                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        // This local hides the sComentario field, so the field is left unchanged.
                        String sComentario = data.getStringExtra("KEY_COMENTARIO");
                        anadirComentario(3, iNumLin, sComentario, bPedirAuto);
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (bPedirAuto)
                    hacerComprobacionesPeticionDatos(3);
                else
                    resetData();
                return;

            } else if ((requestCode == 101) || (requestCode == 102)) {

                if (requestCode != 102) {
                    bPedirAuto = false;
                }

                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        int iPosComensal = data.getIntExtra("KEY_POSICION_COMENSAL", 0);
                        anadirPosicionComensal(3, iNumLin, iPosComensal, bPedirAuto);
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (bPedirAuto)
                    hacerComprobacionesPeticionDatos(4);
                else
                    resetData();
                return;
            }

            if (requestCode == 9) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        double dCantidad = Double.parseDouble(data.getStringExtra("KEY_DATO"));
                        // Negative quantities need bPermisoLineasNegativas. Zero is accepted. Text
                        // that does not parse throws and returns silently.
                        if ((dCantidad < 0) && (!bPermisoLineasNegativas)) {
                            String sTitulo = getResources().getString(R.string.error_permiso);
                            String sTexto = getResources().getString(R.string.error_permiso_guardar_lineas_negativas);
                            int iRequest = 0;
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Dialog");
                            return;
                        }
                        editarCantidad(iNumLin, dCantidad);
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        double dPrecio = Double.parseDouble(data.getStringExtra("KEY_DATO"));
                        editarPrecio(iNumLin, dPrecio);
                    } catch (Exception e) {
                        return;
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        // Cancelling a price prompt offline clears the prompt flag on that line
                        // and moves on to the next line still asking for a price. getIndexLinea
                        // converts the line number into a list index.
                        if (OrderLan.MODO_DESCONECTADO) {
                            int iLineaTicket = Ticket.getIndexLinea(iNumLin);
                            TLineaTicket LineaTicket = (TLineaTicket) Ticket.getLineas().get(iLineaTicket);
                            LineaTicket.setPedirPrecio(false);
                            offlinePedirPrecios();
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        double dDto = Double.parseDouble(data.getStringExtra("KEY_DATO"));
                        editarDto(iNumLin, dDto);
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            if (requestCode == 13) {
                if (resultCode == RESULT_OK) {
                    String keyLogin = OrderLan.context.getResources().getString(R.string.key_reconectar_usuario);
                    // The stored reconnect user, password and shift are blanked before the
                    // listener stops and the login window opens, so the next login is not
                    // automatic.
                    OrderLan.setStringPref(OrderLan.bdPrefs, keyLogin, "");
                    String keyPass = OrderLan.context.getResources().getString(R.string.key_reconectar_pass);
                    OrderLan.setStringPref(OrderLan.bdPrefs, keyPass, "");
                    String keyTurno = OrderLan.context.getResources().getString(R.string.key_reconectar_turno);
                    OrderLan.setStringPref(OrderLan.bdPrefs, keyTurno, "");
                    stopService(OrderLan.IntentUDPListener);
                    if (OrderLan.ImpresionBixolon_2!=null) OrderLan.ImpresionBixolon_2.desconectar(true);
                    ImpresionSunmi sunmi = OrderLan.ImpresionSunmi;
                    if (OrderLan.ImpresionRockchip!=null) OrderLan.ImpresionRockchip.desconectar();
                    AbrirVentanaLogin(false);
                }
                return;
            }

            if (requestCode == 73) {
                if (resultCode == RESULT_OK) {
                    if (isComandaProcesando()) {
                        try {
                            // Only a task still running is cancelled. The loading state is cleared
                            // even if cancel throws.
                            if (AsyncTaskRunning.getStatus().equals(AsyncTask.Status.RUNNING)) {
                                AsyncTaskRunning.cancel(true);
                            }
                        } catch (Exception ignored) {
                        }
                        Loading(false);
                    }
                }
                return;
            }

            if (requestCode == 83) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iComensalesAnteriores = Integer.parseInt(data.getStringExtra("KEY_DATO"));
                        String sArticulo_ = data.getStringExtra("KEY_ARTICULO");
                        // The quantity box is read before the diner count changes, and both calls
                        // get that earlier value. The diner count changes before the default order
                        // is added.
                        String sCantidadAnterior = et_cantidad.getText().toString();
                        cambiarNumeroComensales(iComensalesAnteriores, sCantidadAnterior);
                        anadirComandaDefecto(iComensalesAnteriores, sArticulo_, sCantidadAnterior);
                        OrderLan.ocultarTeclado(this, et_cantidad);
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iComensales = Integer.parseInt(data.getStringExtra("KEY_DATO"));
                        String sArticulo_ = data.getStringExtra("KEY_ARTICULO");
                        cambiarNumeroComensales(iComensales, et_cantidad.getText().toString());
                        actualizarComandaDefecto(iComensales);
                        // A null article throws after the diner count and default order were
                        // already updated.
                        if (!sArticulo_.isEmpty()) {
                            OrderLan.ocultarTeclado(this, et_cantidad);
                            comprobarArticulo(sArticulo_);
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            // Codes 15 to 19. 18 is the final else branch. -1 is the value of RESULT_OK.
            if (requestCode >= 15 && requestCode <= 19) {

                if (requestCode == 15) {

                    if (resultCode == RESULT_OK) {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        eliminarLinea(iNumLin);
                    }
                    return;

                } else if (requestCode == 16) {

                    if (resultCode == -1) {
                        articuloBase_ = "";
                        cb_combinado_rapido.setChecked(false);
                    }
                    OrderLan.pintarBotoneraPrincipal(this, botonera_principal);
                    return;

                } else if (requestCode == 17) {

                    if (resultCode == -1) {
                        cambiarLocalizadorActual(nuevoLocalizador);
                    }
                    // Cleared whatever the result, so a later change of locator never reuses a
                    // stale value.
                    nuevoLocalizador = "";
                    return;

                } else if (requestCode == 19) {

                    if (resultCode == -1) {
                        invitarTicket();
                    }
                    return;

                } else {

                    // Cancelling the ticket. A parked ticket is cancelled through
                    // AnularTicketAparcado, unless the last action was already 18, in which case
                    // it is forced. A ticket that is not parked gets its availability updated when
                    // online and availability is managed, then is replaced by an empty one.
                    if (resultCode == -1) {
                        if(Ticket.isAparcado()) {
                            if (OrderLan.ULTIMA_ACCION != 18) {
                                AnularTicketAparcado myAnularTicketAparcado = new AnularTicketAparcado(this);
                                myAnularTicketAparcado.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                return;
                            }

                            forzarAnularTicket();
                            return;
                        }

                        if (!OrderLan.MODO_DESCONECTADO && Ticket.isGestionDisponibilidad()) {
                            ActualizarDisponibilidad myActualizarDisponibilidad = new ActualizarDisponibilidad(this,Ticket, true);
                            myActualizarDisponibilidad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        String key = getResources().getString(R.string.key_localizador_defecto);
                        // Default locator from preferences, trimmed. It is an empty string when
                        // the preference is unset.
                        String loc_defecto = OrderLan.bdPrefs.getString(key,"").trim();
                        Ticket = new TTicket(loc_defecto);
                        if (mostrarLocalizadoresDefecto) {
                            Ticket.setLocalizador_("");
                        } else {
                            this.mostrarTicketCompleto();
                        }
                        resetInterface();
                        resetData();
                    }
                    return;
                }
            }

            if (requestCode == 40) {
                if (resultCode == RESULT_OK) {
                    imprimirCuenta();
                }
                return;
            } else if (requestCode == 69) {
                if (resultCode == RESULT_OK) {
                    ImprimirCuenta myImprimirCuenta = new ImprimirCuenta(this);
                    // executeOnExecutor returns the task itself, so keeping it here lets code 73
                    // cancel the print.
                    AsyncTaskRunning = myImprimirCuenta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return;
            } else if (requestCode == 53) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        int iOrden = Integer.parseInt(data.getStringExtra("KEY_DATO"));
                        // Order number must be 1 to 99 inclusive.
                        if (iOrden < 1 || iOrden > 99) {
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.num_orden_error);
                            int iRequest = 0;
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Dialog");
                        } else {
                            cambiarOrden(iNumLin, iOrden);
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            } else if ((requestCode == 86) || (requestCode == 87)) {
                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        double dCantidad = Double.parseDouble(data.getStringExtra("KEY_DATO"));
                        // Exact double comparison. The full quantity invites the whole line, more
                        // than the line is rejected, and anything less invites part of it.
                        if (dCantidad == lineaSeleccionada.getCantidad()) {
                            invitarLinea(iNumLin);
                            return;
                        } else if (dCantidad > lineaSeleccionada.getCantidad()) {
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.error_uds_invitar);
                            int iRequest = 0;
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Dialog");
                            return;
                        }
                        invitarLinea(iNumLin, dCantidad);
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            } else if (requestCode == 55) {
                if (resultCode == -1) {
                    String sOrden = data.getStringExtra("KEY_ORDEN");
                    try {
                        int iOrden = Integer.parseInt(sOrden);
                        // -1 is not an order number. It clears the marked orders.
                        if (iOrden == -1) {
                            //QUITAR MARCADOS
                            resetearEnvioOrdenes();
                        } else {
                            enviarOrden(iOrden);
                        }
                    } catch (Exception ignored) {
                    }
                }
                return;
            } else if (requestCode == 71) {
                try {
                    // Runs for any result. The dishes of the last menu are asked again only when
                    // the last action was 45, using the values saved in OrderLan.
                    if (OrderLan.ULTIMA_ACCION == 45) {
                        pedirPlatosMenu(OrderLan.ULTIMO_ARTICULO, OrderLan.ULTIMO_CONCEPTO, OrderLan.ULTIMO_PRECIO, OrderLan.ULTIMO_IVA, OrderLan.ULTIMO_CANTIDAD, OrderLan.ULTIMO_PLATOS_MENU, true, OrderLan.ULTIMO_COMANDA_IMPRESA, false);
                    }
                } catch (Exception ignored) {
                }
                return;
            } else if (requestCode == 76) {
                if (resultCode == RESULT_OK) {
                    String key = getResources().getString(R.string.key_localizador_defecto);
                    String loc_defecto = OrderLan.bdPrefs.getString(key,"").trim();
                    Ticket = new TTicket(loc_defecto);
                    this.mostrarTicket();
                }
                return;
            } else if (requestCode == 80 || requestCode == 81 || requestCode == 85) {

                if (resultCode == RESULT_OK) {
                    try {
                        // 81 marks every line (-1), 85 stores the ticket reference, and 80 marks
                        // only the selected line.
                        if (requestCode == 81) {
                            marcarComandado(-1);
                            return;
                        }

                        if (requestCode == 85) {
                            String sDato = data.getStringExtra("KEY_DATO");
                            Ticket.setReferencia(sDato);
                            mostrarReferencia();
                            return;
                        }

                        int iNumLin = lineaSeleccionada.getNum_linea();
                        marcarComandado(iNumLin);
                    } catch (Exception ignored) {
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    mostrarTicket();
                }
                return;
            } else if (requestCode == 21) {

                if (resultCode == RESULT_OK) {
                    try {
                        String sCliente = data.getStringExtra("KEY_CLIENTE");
                        OrderLan.openDBRead();
                        DSCliente dsCliente = new DSCliente();
                        TClienteLigero Cliente = dsCliente.loadCliente(Integer.valueOf(sCliente));
                        OrderLan.closeDB();
                        Ticket.setCliente(Cliente);
                        // Totals are recalculated because the client has changed.
                        Ticket.calcular(true);
                        this.mostrarTicketCompleto();
                    } catch (Exception ignored) {
                    }
                }
                return;
            } else if (requestCode == 88) {

                if (resultCode == RESULT_OK) {
                    try {
                        int iNumLin = lineaSeleccionada.getNum_linea();
                        double dCantidad = Double.parseDouble(data.getStringExtra("KEY_DATO"));
                        // Splitting accepts up to the full line quantity. More than that is
                        // rejected.
                        if (dCantidad > lineaSeleccionada.getCantidad()) {
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.error_uds_dividir);
                            int iRequest = 0;
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Dialog");
                            return;
                        }
                        dividirLinea(iNumLin, dCantidad);
                    } catch (Exception ignored) {
                    }
                }
                return;
            } else if (requestCode == 90) {
                // Closes with no action and skips the fall-through reset, like 93, 96 and 20.
                return;
            } else if (requestCode == 91) {
                if (resultCode == -1) {
                    // -1 (OK) sends with GUID action 2, and 0 (cancel) with action 1. Any other
                    // result does nothing.
                    iAccionGUID = 2;
                    enviarComanda();
                } else if (resultCode == 0) {
                    iAccionGUID = 1;
                    enviarComanda();
                }
                return;
            } else if (requestCode == 92) {
                if (resultCode == -1) {
                    iAccionGUID = 2;
                    aparcar();
                } else if (resultCode == 0) {
                    iAccionGUID = 1;
                    aparcar();
                }
                return;
            } else if ((requestCode == 93) || (requestCode == 96)) {
                return;
            } else if (requestCode == 107) {

                // Extras are read before the result is checked, so a null Intent throws even on
                // cancel.
                int iSelected = data.getIntExtra("KEY_ID", 0);
                String sGrupo = data.getStringExtra("KEY_GRUPO");

                // Entrada para opciones de linea de ticket
                if (resultCode == RESULT_OK) {
                    MenuInflater inflater = getMenuInflater();
                    // An empty group selects from the line menu. Otherwise the group menu is used,
                    // and the Intent is attached so the item handler can read the extras.
                    if (sGrupo.isEmpty()) {
                        inflater.inflate(R.menu.linea_comanda_menu, mContextMenu);
                        MenuItem item = mContextMenu.findItem(iSelected);
                        onMenuItemSelected(0, item);
                    } else {
                        inflater.inflate(R.menu.grupo_menu, mContextMenu);
                        MenuItem item = mContextMenu.findItem(iSelected);
                        item.setIntent(data);
                        onMenuItemSelected(0, item);
                    }
                }
                return;
            } else if (requestCode == 110) {

                // Se cierra el dialogo de Empleados
                mostrarSeleccionEmpleados();
                return;

            } else if (requestCode == 20) {
                return;
            }

            // Reached only by codes with no branch above.
            resetData();
            mostrarTicketCompleto();

        }catch(Exception e) {
            Log.e("OrderLan","Error en Comanda::onFinishFragmentDialog", e);
            Log.e("OrderLan",e.getMessage());
        }
    }
}
