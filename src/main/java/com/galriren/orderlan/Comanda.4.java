package com.galriren.orderlan;
import android.os.Handler;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.galriren.adapters.LineaComandaAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSExtras;
import com.galriren.dialogs.ContextMenuDialog;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

/**
 * This screen shows a ticket's lines and builds the per-line context menu from user preferences
 * and the line's state. The menu appears either natively or inside an icon dialog.
 */
public class Comanda extends FragmentActivity implements BotoneraInterface, DialogoInterface, AccionInterface{

    public TTicket Ticket;
    /**
     * This is set when a context menu is built, and cleared for menu parts and extras.
     */
    public TLineaTicket lineaSeleccionada;
    public LineaComandaAdapter lineasAdapter;
    private ListView lv_lineas_comanda;
    public ContextMenu mContextMenu;
    private boolean isContextMenuShowing = false;
    /**
     * When true, the next context menu shows every line option regardless of preferences, and it
     * is built for the line already selected.
     */
    public boolean bMostrarTodasOpcionesLinea=false;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        mContextMenu = menu;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // When the "more options" item reopened the menu, the line chosen before is kept instead
        // of being read again from the touched position. Otherwise the position is cast from
        // menuInfo and must be an AdapterContextMenuInfo.
        if (!bMostrarTodasOpcionesLinea || lineaSeleccionada==null) {
            lineaSeleccionada = lineasAdapter.getItem(info.position);
        }

        // Lines that are part of a menu, and extras, get no options. The selection and list
        // highlight are dropped and no items are inflated, so the menu stays empty.
        if (lineaSeleccionada.isParteDeMenu() || lineaSeleccionada.isExtra()) {
            lineaSeleccionada=null;
            lv_lineas_comanda.clearChoices();
            lv_lineas_comanda.requestLayout();

        } else {

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.linea_comanda_menu, menu);

            String key = getResources().getString(R.string.key_tamano_texto_linea_comanda);
            float tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));

            LayoutInflater inflaterl = getLayoutInflater();

            View headerView = inflaterl.inflate(R.layout.header_context_menu, null);
            TextView titulo = (TextView)headerView.findViewById(R.id.context_menu_titulo);
            titulo.setText(R.string.menu_linea_ticket);
            titulo.setTextSize(tamano);

            menu.setHeaderView(headerView);

            boolean bMostrarYaComandada, bMostrarAnadirComentario, bMostrarEditarConcepto,
                    bMostrarEditarCantidad, bMostrarInvitarLinea, bMostrarDividirLinea, bMostrarEditarPrecio,
                    bMostrarEditarDescuento, bMostrarCambiarOrden, bMostrarEliminarLinea, bMostrarAnularLinea,
                    bMostrarTodasComandadas, bMostrarCambiarPosicionComensal, bMostrarCambiarEstadoLinea, bMostrarMenuMas;

            String keyMostrar = getResources().getString(R.string.key_opcion_linea_ya_comandado);
            // Each option shows when its preference is on (on by default) or when the "all
            // options" mode is active.
            bMostrarYaComandada  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            keyMostrar = getResources().getString(R.string.key_opcion_linea_anadir_comentario);
            bMostrarAnadirComentario  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            keyMostrar = getResources().getString(R.string.key_opcion_linea_editar_concepto);
            bMostrarEditarConcepto  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            keyMostrar = getResources().getString(R.string.key_opcion_linea_editar_cantidad);
            bMostrarEditarCantidad  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            keyMostrar = getResources().getString(R.string.key_opcion_linea_invitar_linea);
            bMostrarInvitarLinea  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            keyMostrar = getResources().getString(R.string.key_opcion_linea_dividir_linea);
            bMostrarDividirLinea  = (OrderLan.bdPrefs.getBoolean(keyMostrar, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarEditarPrecio = getResources().getString(R.string.key_opcion_linea_editar_precio);
            bMostrarEditarPrecio  = (OrderLan.bdPrefs.getBoolean(keyMostrarEditarPrecio, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarEditarDescuento = getResources().getString(R.string.key_opcion_linea_editar_descuento);
            bMostrarEditarDescuento  = (OrderLan.bdPrefs.getBoolean(keyMostrarEditarDescuento, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarCambiarOrden = getResources().getString(R.string.key_opcion_linea_cambiar_orden);
            bMostrarCambiarOrden  = (OrderLan.bdPrefs.getBoolean(keyMostrarCambiarOrden, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarEliminarLinea = getResources().getString(R.string.key_opcion_linea_eliminar_linea);
            bMostrarEliminarLinea  = (OrderLan.bdPrefs.getBoolean(keyMostrarEliminarLinea, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarAnularLinea = getResources().getString(R.string.key_opcion_linea_anular_linea);
            bMostrarAnularLinea  = (OrderLan.bdPrefs.getBoolean(keyMostrarAnularLinea, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarTodasComandadas = getResources().getString(R.string.key_opcion_linea_todas_comandadas);
            bMostrarTodasComandadas  = (OrderLan.bdPrefs.getBoolean(keyMostrarTodasComandadas, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarCambiarPosicionComensal = getResources().getString(R.string.key_opcion_linea_cambiar_posicion_comensal);
            bMostrarCambiarPosicionComensal  = (OrderLan.bdPrefs.getBoolean(keyMostrarCambiarPosicionComensal, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarCambiarEstado = getResources().getString(R.string.key_opcion_linea_cambiar_estado);
            bMostrarCambiarEstadoLinea  = (OrderLan.bdPrefs.getBoolean(keyMostrarCambiarEstado, true) || bMostrarTodasOpcionesLinea) ? true : false;

            String keyMostrarMasOpciones = getResources().getString(R.string.key_opcion_linea_mas_opciones);
            // This preference is not forced on by the "all options" mode. In that mode every
            // option flag below is true, so the "more" item is always hidden in the reopened menu.
            boolean bMostrarMasOpciones  = (OrderLan.bdPrefs.getBoolean(keyMostrarMasOpciones, true)) ? true : false;

            // "More options" only makes sense when at least one option is hidden
            bMostrarMenuMas  = ((bMostrarYaComandada && bMostrarAnadirComentario && bMostrarEditarConcepto && bMostrarEditarCantidad &&
                    bMostrarInvitarLinea && bMostrarDividirLinea && bMostrarEditarPrecio && bMostrarEditarDescuento &&
                    bMostrarCambiarOrden && bMostrarEliminarLinea && bMostrarAnularLinea && bMostrarTodasComandadas && bMostrarCambiarPosicionComensal
                    && bMostrarCambiarEstadoLinea)==false ) && bMostrarMasOpciones;

            // Every title is restyled to the configured text size, truncated to whole dip (18.7
            // becomes 18), and centred. Titles replaced further down repeat the same spans.
            for (int i=0;i<menu.size();i++) {
                MenuItem item = menu.getItem(i);

                SpannableString sTitulo = new SpannableString(item.getTitle());
                sTitulo.setSpan(new AbsoluteSizeSpan((int) tamano, true), 0, sTitulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sTitulo.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, sTitulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(sTitulo);

                if (item.getItemId()==R.id.menu_linea_comanda_ya_comandado) {
                    // "Already sent to kitchen" is offered only for lines whose kitchen order is
                    // not yet printed.
                    if (!lineaSeleccionada.isImpreso_comanda() && bMostrarYaComandada) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_comentario) {
                    if (bMostrarAnadirComentario) {
                        item.setVisible(true);
                        // A line that already has a comment offers "edit comment" instead, in the
                        // same style. This expects getComentario() to be non-null.
                        if (!lineaSeleccionada.getComentario().isEmpty()) {
                            SpannableString sNuevoTitulo = new SpannableString(getResources().getString(R.string.editar_comentario));
                            sNuevoTitulo.setSpan(new AbsoluteSizeSpan((int) tamano, true), 0, sNuevoTitulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sNuevoTitulo.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, sNuevoTitulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            item.setTitle(sNuevoTitulo);
                            item.setTitleCondensed(sNuevoTitulo);
                        }
                    } else {
                        item.setVisible(false);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_concepto) {
                    if (!lineaSeleccionada.isAnulada() && bMostrarEditarConcepto) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_cantidad) {
                    // Quantity can't be edited on menu lines or on annulled lines.
                    if (!bMostrarEditarCantidad || lineaSeleccionada.esMenu() || lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_invitar) {
                    if (lineaSeleccionada.isInvitacion() || lineaSeleccionada.isAnulada() || !bMostrarInvitarLinea) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_dividir) {
                    // Splitting needs a quantity above 1. A quantity of exactly 1 hides the
                    // option.
                    if (lineaSeleccionada.getCantidad() > 1 && bMostrarDividirLinea) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_precio) {
                    if (!bMostrarEditarPrecio || lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_dto) {
                    if (!bMostrarEditarDescuento || lineaSeleccionada.isInvitacion() || lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_menu) {
                    // Menu editing is offered only for menu lines that are not annulled.
                    if (lineaSeleccionada.isAnulada() || !lineaSeleccionada.esMenu()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_orden) {
                    // The order can't be changed for menu lines or once the order has been sent.
                    if (lineaSeleccionada.esMenu() || lineaSeleccionada.isOrden_enviado() || !bMostrarCambiarOrden) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_extras) {
                    if (lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        // The database is opened for reading and closed again each time this item
                        // is evaluated. The option shows only when the line's article has at least
                        // one extra.
                        OrderLan.openDBRead();
                        DSExtras dsExtras = new DSExtras();
                        if (dsExtras.loadExtrasDeArticulo(lineaSeleccionada.getArticulo_()).size() > 0) {
                            item.setVisible(true);
                        } else {
                            item.setVisible(false);
                        }
                        OrderLan.closeDB();
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_eliminar) {
                    if (!bMostrarEliminarLinea || lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId()==R.id.menu_linea_comanda_anular_linea) {
                    if (!bMostrarAnularLinea || lineaSeleccionada.isAnulada()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_toda_comanda_ya_comandado) {
                    // This option acts on the whole ticket and shows only while the ticket has
                    // pending orders.
                    if (!bMostrarTodasComandadas || !Ticket.hayComandasPendientes()) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_estado) {
                    // State 1 gets the "mark not served" title, short title and icon. Any other
                    // state value gets the "mark served" set.
                    if (lineaSeleccionada.getiEstado() == 1) {
                        SpannableString sNoServido = new SpannableString(getResources().getString(R.string.menu_marcar_no_servido));
                        sNoServido.setSpan(new AbsoluteSizeSpan((int) tamano, true), 0, sNoServido.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sNoServido.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, sNoServido.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.setTitle(sNoServido);
                        item.setTitleCondensed(getResources().getString(R.string.menu_marcar_no_servido_condensed));
                        item.setIcon(getResources().getDrawable(R.drawable.menu_no_servido));
                    } else {
                        SpannableString sServido = new SpannableString(getResources().getString(R.string.menu_marcar_servido));
                        sServido.setSpan(new AbsoluteSizeSpan((int) tamano, true), 0, sServido.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sServido.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, sServido.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.setTitle(sServido);
                        item.setTitleCondensed(getResources().getString(R.string.menu_marcar_servido_condensed));
                        item.setIcon(getResources().getDrawable(R.drawable.menu_servido));
                    }
                    if (!bMostrarCambiarEstadoLinea) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_cambiar_posicion_comensal) {
                    // Moving a line to a diner position needs at least one diner on the ticket.
                    if (!bMostrarCambiarPosicionComensal || Ticket.getnComensales()<=0) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_mas) {
                    if (!bMostrarMenuMas) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                } else if (item.getItemId() == R.id.menu_linea_comanda_ficha) {
                    if (lineaSeleccionada.esMenu() && lineaSeleccionada.isExtra()) {
                        item.setVisible(false);
                    }
                }
            }

            // In icon mode the built menu is handed to a dialog and shown there. The platform menu
            // is then emptied so that only the dialog is seen.
            if (OrderLan.bMostrarMenusIconos) {
                int iRequest=107;
                ContextMenuDialog dialogFragment = ContextMenuDialog.newInstance(iRequest);
                dialogFragment.setTituloTxt(getResources().getString(R.string.menu_linea_ticket));
                dialogFragment.setCancelable(true);
                dialogFragment.setOptionsMenu(menu);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");


                menu.clear();
                menu.clearHeader();
            }


        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        OrderLan.beepManager.playBeepSoundAndVibrate();

        // The flag is cleared on every selection. Only the "more" branch sets it again, so the
        // expanded menu lasts for one reopening only.
        bMostrarTodasOpcionesLinea=false;

        // In icon mode the menu is shown by a dialog, so the flag is cleared here.
        if (OrderLan.bMostrarMenusIconos) {
            isContextMenuShowing = false;
        }

        if (item.getItemId()==R.id.menu_linea_comanda_ya_comandado) {
            confirmarComandado();
        } else if (item.getItemId() ==R.id.menu_toda_comanda_ya_comandado) {
            confirmarTodoComandado();
        } else if (item.getItemId()==R.id.menu_linea_comanda_comentario) {
            anadirComentario(2, -1, "", false);
        } else if (item.getItemId()==R.id.menu_linea_comanda_concepto) {
            pedirConcepto();
        } else if (item.getItemId()==R.id.menu_linea_comanda_cantidad) {
            pedirCantidad();
        } else if (item.getItemId() == R.id.menu_linea_comanda_invitar) {
            // The line number is read before any dialog opens, so the invitation targets the line
            // selected now.
            final int iNumLin= lineaSeleccionada.getNum_linea();
            // With a quantity above 1, the amount to invite is asked in dialog 86, prefilled with
            // the whole quantity and selected so typing replaces it. A quantity of 1 or less is
            // invited at once.
            if (lineaSeleccionada.getCantidad() > 1) {
                String sTitulo = getResources().getString(R.string.invitar_lineas);
                String sTexto = getResources().getString(R.string.cantidad_invitar);
                String sDato = String.valueOf(lineaSeleccionada.getCantidad());
                EditTextDialog dialogFragment = EditTextDialog.newInstance(86, sTitulo, sTexto, sDato);
                dialogFragment.setGravity(Gravity.RIGHT);
                dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dialogFragment.setSelectAll(true);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            } else {
                invitarLinea(iNumLin);
            }
        } else if (item.getItemId() == R.id.menu_linea_comanda_dividir) {
            // Splitting is asked only for quantities above 1. Otherwise the selection does
            // nothing, matching the visibility rule used when building the menu.
            if (lineaSeleccionada.getCantidad() > 1) {
                String sTitulo = getResources().getString(R.string.dividir_lineas);
                String sTexto = getResources().getString(R.string.cantidad_dividir);
                String sDato = String.valueOf(lineaSeleccionada.getCantidad());
                EditTextDialog dialogFragment = EditTextDialog.newInstance(88, sTitulo, sTexto, sDato);
                dialogFragment.setGravity(Gravity.RIGHT);
                dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dialogFragment.setSelectAll(true);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
        } else if (item.getItemId()==R.id.menu_linea_comanda_precio) {
            pedirPrecio(true);
        } else if (item.getItemId()==R.id.menu_linea_comanda_dto) {
            pedirDto();
        } else if (item.getItemId()==R.id.menu_linea_comanda_menu) {
            editarLineaMenu();
        } else if (item.getItemId()==R.id.menu_linea_comanda_orden) {
            pedirNuevoOrden();
        } else if (item.getItemId() == R.id.menu_linea_comanda_eliminar) {
            confirmarEliminarLinea();
        } else if (item.getItemId() == R.id.menu_grupo_estrella) {
            String sGrupo= item.getIntent().getStringExtra("KEY_GRUPO");
            String key= OrderLan.context.getResources().getString(R.string.key_grupo_favorito);
            OrderLan.setStringPref(OrderLan.bdPrefs, key, sGrupo);
        } else if (item.getItemId() == R.id.menu_grupo_resetear_estrella) {
            String key= OrderLan.context.getResources().getString(R.string.key_grupo_favorito);
            // Resetting the favourite group stores an empty string under the same key.
            OrderLan.setStringPref(OrderLan.bdPrefs, key, "");
        } else if (item.getItemId() == R.id.menu_grupo_cancelar) {
            // CANCELAR
        } else if (item.getItemId() == R.id.comanda_menu_opciones) {
            mostrarMenuOpciones();
        } else if (item.getItemId() == R.id.menu_linea_comanda_extras) {
            editarExtras();
        } else if (item.getItemId() == R.id.menu_linea_comanda_estado) {
            cambiarEstadoLinea();
        } else if (item.getItemId() == R.id.menu_linea_comanda_ficha) {
            mostrarFichaArticulo(lineaSeleccionada.getArticulo_());
        } else if (item.getItemId() == R.id.menu_linea_comanda_mas) {
            // Only the flag is set here. onContextMenuClosed reopens the menu, which then shows
            // every option for the same line.
            bMostrarTodasOpcionesLinea=true;
        } else if (item.getItemId() == R.id.menu_linea_comanda_cambiar_posicion_comensal) {
            anadirPosicionComensal(2, -1, -1, false);
        } else if (item.getItemId() == R.id.menu_linea_comanda_anular_linea) {
            final int iNumLinAnular = lineaSeleccionada.getNum_linea();
            anularLinea(iNumLinAnular);

        } else {
            // Unknown items are passed on to the options-menu handler, and its result is returned.
            return super.onOptionsItemSelected(item);
        }

        return true;

    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        // This acts only while isContextMenuShowing is set, and it always clears the flag at the
        // end, so one close is handled once.
        if (isContextMenuShowing) {
            // The platform menu is reopened after 500 ms on the current thread's looper, once the
            // closing menu has gone. This path is taken only when the "more" option asked for the
            // full menu and icon mode is off.
            if (!OrderLan.bMostrarMenusIconos && bMostrarTodasOpcionesLinea) {
                new Handler().postDelayed(new Runnable() {
                    public void run()
                    {
                        openContextMenu(lv_lineas_comanda);
                    }
                },500);
            } else {
                super.onContextMenuClosed(menu);
            }
            isContextMenuShowing = false;
        }
    }

    /**
     * This reopens the line menu on the list. onCreateContextMenu keeps lineaSeleccionada while
     * the "all options" flag is set.
     */
    public void reopenContextMenu() {
        openContextMenu(lv_lineas_comanda);
    }



}
