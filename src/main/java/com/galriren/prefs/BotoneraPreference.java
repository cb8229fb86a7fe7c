/*
 * Lets the user arrange a row of toolbar buttons by dragging icons in a dialog, and stores the
 * chosen button names as strings in OrderLan.bdPrefs under fixed keys rather than under this
 * preference's own key. loadBotonesBotonera reads the list, converting the integer-keyed layout or
 * falling back to the botones_defecto array, and saveArrayPreference writes it, always forcing
 * ord_boton_opciones into the middle slot. onCreateDialogView fills the available panels and the
 * selected row from btSeleccionados, and tags every ImageView with tag_id, tag_icon and
 * tag_string. ChoiceTouchListener starts a drag that carries the touched ImageView, and
 * ChoiceDragListener swaps, places or clears those tags when it is dropped. When OK is pressed,
 * onDialogClosed reads tag_string from each slot in order and saves the result through
 * setPreferenceBotonera.
 */
package com.galriren.prefs;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;
import com.galriren.views.FlowLayout;

import java.util.Arrays;

/**
 * Replaces the framework's dialog title and buttons with its own views. The state shared by the
 * dialog, the listeners and the save path is the two fields below, plus viewDialog once the dialog
 * has been built.
 */
public class BotoneraPreference extends DialogPreference {

    /**
     * Number of slots. It sizes the array read back from the dialog and is the count written by
     * saveArrayPreference. Only onGetDefaultValue and the reset button set it, so it stays 0 if
     * neither has run.
     */
    private int numBotones;
    /**
     * Button names in slot order, with "" marking an empty slot. onCreateDialogView builds the
     * selected row from this array, and setPreferenceBotonera replaces it.
     */
    protected String[] btSeleccionados;

    /**
     * Root of the inflated dialog. It is assigned only at the end of a successful
     * onCreateDialogView, and onDialogClosed and the DRAG_LOCATION handler both look up views
     * through it.
     */
    private View viewDialog;

    /**
     * Used when the preference is inflated from XML. setup receives attrs but only applies fixed
     * settings.
     */
    public BotoneraPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        // This layout must contain every id looked up in onCreateDialogView: the five available
        // panels, the selected row, the scroll view, the reset button and the OK and cancel
        // buttons.
        setDialogLayoutResource(R.layout.botonera_preference_dialog);
        // Together with a key, this makes shouldPersist() true, which is the condition checked
        // before every save in this class.
        setPersistent(true);
    }

    /**
     * The framework calls this with the preference's defaultValue attribute. The attribute is read
     * as an array resource, and its contents become both the slot count and the starting
     * selection.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray typedarray, int index)
    {
        // getResourceId returns 0 when the attribute is not a resource reference, and
        // getStringArray(0) then throws, so the default value must be written as an array
        // reference.
        String[] imageNames = getContext().getResources().getStringArray(
                typedarray.getResourceId(index, 0));
        numBotones = imageNames.length;
        btSeleccionados = imageNames;
        return imageNames;
    }

    /**
     * Ignores both restoreValue and the default it is handed, and always reads the stored layout
     * from the shared preferences. Any value set in onGetDefaultValue is therefore replaced here
     * by whatever is stored.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        btSeleccionados = loadArrayPreference();
    }

    /**
     * Writes the layout under fixed keys: the count goes in "botonera_strings" and each name goes
     * in "sBoton_i". It returns the result of commit, so false means the write did not reach
     * storage.
     */
    public static boolean saveArrayPreference(String[] imageNameList, int numBotonesLoc) {

        SharedPreferences prefs = OrderLan.bdPrefs;
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.remove("init_botonera"); //clear old preference of button selection
        } catch (Exception e) { }
        // The count is stored before any names are written. loadBotonesBotonera trusts it to size
        // its array even if the loop below stops early.
        editor.putInt("botonera_strings", numBotonesLoc);
        // Walks the slots by numBotonesLoc, not by the array length. A list shorter than the count
        // throws inside the try block.
        for(int i = 0; i < numBotonesLoc; i++) {
            try {
                editor.putString("sBoton_"+i, imageNameList[i]);
                //Pone siempre el botón de opciones en el medio:
                if (i == (numBotonesLoc/2)) {
                    // Overrides whatever name was given for the middle slot. For example, a count
                    // of 5 gives 5/2 = 2, so sBoton_2 becomes ord_boton_opciones; a count of 6
                    // gives slot 3. The name it replaces is discarded.
                    editor.putString("sBoton_"+i, "ord_boton_opciones");
                }
                try {
                    // Drops the integer entry for the same slot, which works together with the
                    // init_botonera removal above so that only the string layout remains stored.
                    editor.remove("boton_"+i);
                } catch (Exception e) { }
            } catch (Exception ex) {
                // On failure the loop stops, but the names already written and the full count are
                // still committed. Slots that were never written later load as "", through
                // getString's default.
                Log.e("OrderLan: saveArrayPreference", ex.getMessage());
                break;
            }
        }
        // commit writes synchronously and reports success, unlike apply.
        return editor.commit();
    }

    /**
     * Reads from the shared store rather than from this preference's key, so every instance sees
     * the same layout.
     */
    private String[] loadArrayPreference() {
        return loadBotonesBotonera();
    }

    /**
     * Three sources are tried in order: the string layout, then the integer layout, then the
     * botones_defecto resource array. Any exception along the way also ends in the resource array.
     */
    public static String[] loadBotonesBotonera() {

        // Starts as an empty array, so a stored count of 0 returns a zero-length list rather than
        // null.
        String[] listaBotones = {};
        SharedPreferences prefs = OrderLan.bdPrefs;
        try {
            if (prefs.contains("botonera_strings")) {
                // For example, if botonera_strings is 3 but sBoton_2 was never written, the result
                // is {name0, name1, ""}.
                int iNumBotones = prefs.getInt("botonera_strings", 0);
                listaBotones = new String[iNumBotones];
                for (int i = 0; i < iNumBotones; i++) {
                    listaBotones[i] = prefs.getString("sBoton_" + i, "");
                }
            } else if (prefs.contains("init_botonera")) {
                //Update from old preference to new one (change of button id Integers by button name List Strings)
                listaBotones = new String[prefs.getInt("init_botonera", 0)];
                // The number of positions comes from init_botonera, and each position's value
                // comes from its own boton_i integer.
                for (int i = 0; i < listaBotones.length; i++) {
                    try {
                        // Ids de recurso de la versión antigua
                        switch (prefs.getInt("boton_" + i, -1)) {
                            case 2130837621:
                                listaBotones[i] = "ord_boton_actualizar";
                                break;
                            case 2130837622:
                                listaBotones[i] = "ord_boton_aparcar";
                                break;
                            case 2130837623:
                                listaBotones[i] = "ord_boton_buscar_aparcado";
                                break;
                            case 2130837624:
                                listaBotones[i] = "ord_boton_cobrar";
                                break;
                            case 2130837625:
                                listaBotones[i] = "ord_boton_cobrar_express";
                                break;
                            case 2130837626:
                                listaBotones[i] = "ord_boton_combinado";
                                break;
                            case 2130837627:
                                listaBotones[i] = "ord_boton_combinado_add";
                                break;
                            case 2130837628:
                                listaBotones[i] = "ord_boton_conectar_impresora";
                                break;
                            case 2130837629:
                                listaBotones[i] = "ord_boton_config";
                                break;
                            case 2130837630:
                                listaBotones[i] = "ord_boton_empleado";
                                break;
                            case 2130837631:
                                listaBotones[i] = "ord_boton_enviar_comanda";
                                break;
                            case 2130837632:
                                listaBotones[i] = "ord_boton_enviar_orden";
                                break;
                            case 2130837633:
                                listaBotones[i] = "ord_boton_gestion_formatos";
                                break;
                            case 2130837634:
                                listaBotones[i] = "ord_boton_imprimir_cuenta";
                                break;
                            case 2130837635:
                                listaBotones[i] = "ord_boton_invitar";
                                break;
                            case 2130837636:
                                listaBotones[i] = "ord_boton_localizador";
                                break;
                            case 2130837637:
                                listaBotones[i] = "ord_boton_opciones";
                                break;
                            case 2130837638:
                                listaBotones[i] = "ord_boton_salir";
                                break;
                            case 2130837639:
                                listaBotones[i] = "ord_boton_ticket_anular";
                                break;
                            case 2130837640:
                                listaBotones[i] = "ord_boton_ticket_dividir";
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) { }//BUTTON DOESN'T EXISTS
                }
            } else {
                //Default (saved) list
                listaBotones = OrderLan.context.getResources().getStringArray(R.array.botones_defecto);
            }
        } catch (Exception ex) {
            //Default list
            listaBotones = OrderLan.context.getResources().getStringArray(R.array.botones_defecto);
            // Any failure above, including a missing OrderLan.bdPrefs, drops whatever was partly
            // read and returns the full default list.
            Log.e("OrderLan", "OrderLan: loadBotonesBotonera", ex);
        }
        // This list is not written back here; the converted integer layout becomes a string layout
        // only after the next saveArrayPreference.
        return listaBotones;
    }

    /**
     * Saves the current fields as they are. This differs from setPreferenceBotonera, which takes a
     * new list and also refreshes the preference.
     */
    public void getPreferenceBotonera() {

        try {
            // Skipped unless the preference is persistent, has a key and is attached to a
            // preference manager.
            if (shouldPersist()) {
                saveArrayPreference(btSeleccionados, numBotones);
            }
        } catch (Exception ex) {
            Log.e("OrderLan", "OrderLan: getPreferenceBotonera", ex);
        }
    }

    /**
     * Always empty, so no summary line appears under the title in the settings list.
     */
    @Override
    public CharSequence getSummary() {
        return "";
    }
    /**
     * The float parameter is not used. The method re-reads the stored layout each time instead of
     * returning btSeleccionados.
     */
    public String[] getSummary(float tamanoTituloMenuOpc) {

        return loadArrayPreference();
    }

    /**
     * Used by both the OK path and the reset button. It saves first and then updates the in-memory
     * selection.
     */
    public void setPreferenceBotonera(String[] btSeleccionadosAux) {

        try {
            if (shouldPersist()) {
                // The count written is the numBotones field, not the length of the new array. The
                // reset button sets numBotones before calling so that the two match.
                saveArrayPreference(btSeleccionadosAux, numBotones);
            }
            // This compares references, so any newly built array counts as a change. notifyChanged
            // then makes the list redraw this preference.
            if (btSeleccionadosAux != btSeleccionados) {
                btSeleccionados = btSeleccionadosAux;
                notifyChanged();
            }
        } catch (Exception ex) {
            Log.e("OrderLan", "OrderLan: setPreferenceBotonera", ex);
        }
    }

    /**
     * Called directly by the custom OK and cancel buttons with true or false, and by the
     * framework's own close handling. The slots are read back in both cases, but only a positive
     * result saves them.
     */
    protected void onDialogClosed(boolean positiveResult) {

        try {
            //Obtenemos botonera seleccionada nueva
            String[] btSeleccionadosAux = new String[numBotones];
            LinearLayout layoutSeleccionados = (LinearLayout) viewDialog.findViewById(R.id.bt_preference_dialog_botones_seleccionados);
            // A slot's position among the row's children becomes its index in the saved list, so
            // the on-screen order left to right is the order saved.
            for (int i = 0; i < layoutSeleccionados.getChildCount(); i++) {
                View nextChild = layoutSeleccionados.getChildAt(i);
                if (nextChild instanceof LinearLayout) {
                    // Each slot is a wrapper LinearLayout whose first child is the button's
                    // ImageView, as built in onCreateDialogView.
                    nextChild = ((LinearLayout) nextChild).getChildAt(0);
                    if (nextChild instanceof ImageView) {
                        ImageView img = (ImageView) nextChild;
                        // tag_string holds the button name, or "" for an empty slot. Swaps and
                        // drops in ChoiceDragListener keep this tag up to date.
                        Object tag = img.getTag(R.string.tag_string);
                        btSeleccionadosAux[i] = (String) tag;
                    }
                }
            }
            if (positiveResult) {
                // The listener receives the new list read from the dialog.
                if (callChangeListener(btSeleccionadosAux)) {
                    setPreferenceBotonera(btSeleccionadosAux);
                }
            }
        } catch (Exception ex) {
            Log.e("OrderLan", "OrderLan: onDialogClosed", ex);
        }

        // Runs even if reading the slots failed, so the framework's close handling always happens.
        super.onDialogClosed(positiveResult);
    }

    // custom ClickListener for handling touches on botones del dialog
    private final class ChoiceTouchListener implements View.OnTouchListener {
        /**
         * Starts a drag as soon as a finger touches down on a button icon. Only views that were
         * given this listener can be dragged, namely available icons and filled slots.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                /*
                 * Drag details: we only need default behavior
                 * - clip data could be set to pass data as part of drag
                 * - shadow can be tailored
                 */
                ClipData data = ClipData.newPlainText("", "");
                // The touched view itself is passed as local state to startDrag on the next line.
                // ChoiceDragListener gets it back through getLocalState, which is why the clip
                // data can stay empty.
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                        view);
                //start dragging the item touched
                view.startDrag(data, shadowBuilder, view, 0);
                // Consuming ACTION_DOWN starts the drag at once. Returning false for every other
                // action leaves those events unhandled.
                return true;
            } else {
                return false;
            }
        }
    }

    // drag listener para permitir arrastrar botones en el cuadro de diálogo y ordenarlos
    private class ChoiceDragListener implements View.OnDragListener {
        /**
         * Registered on the five available panels and on every slot ImageView, so viewDestino is
         * either a panel or a slot.
         */
        public boolean onDrag(View viewDestino, DragEvent event) {
            try {
                // Every drag in this dialog is started by ChoiceTouchListener on an ImageView, so
                // the local state is always the dragged icon.
                View view = (View) event.getLocalState();
                ImageView imgOrigen = (ImageView) view;

                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // no action necessary
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // no action necessary
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        // no action necessary
                        break;
                    // The outcome depends on two things: where the icon was dropped (a slot or a
                    // panel) and where it came from, which is worked out from the icon's
                    // grandparent.
                    case DragEvent.ACTION_DROP:

                        // The drop landed on a slot ImageView.
                        if (viewDestino instanceof ImageView) {
                            //Si se suelta en otro botón:
                            ImageView imgDestino = (ImageView) viewDestino;
                            // For a slot, the path is icon, then wrapper LinearLayout, then the
                            // selected row. For an available icon, it is icon, then its container,
                            // then one of menu_opciones_panel_1 to 5.
                            View viewParentOrigen = (View) imgOrigen.getParent().getParent();
                            // Slot to slot: the two slots exchange icon, id tag and name tag, so
                            // the row's order changes but its contents do not.
                            if (viewParentOrigen.getId() == R.id.bt_preference_dialog_botones_seleccionados) {
                                //Si se viene desde otro botón: se intercambian
                                Object tagId = imgDestino.getTag(R.string.tag_id);
                                Object tagIcon = imgDestino.getTag(R.string.tag_icon);
                                Object tagString = imgDestino.getTag(R.string.tag_string);

                                imgDestino.setImageResource((Integer) imgOrigen.getTag(R.string.tag_icon));
                                imgDestino.setTag(R.string.tag_icon, imgOrigen.getTag(R.string.tag_icon));
                                imgDestino.setTag(R.string.tag_id, imgOrigen.getTag(R.string.tag_id));
                                imgDestino.setTag(R.string.tag_string, imgOrigen.getTag(R.string.tag_string));

                                imgOrigen.setImageResource((Integer) tagIcon);
                                imgOrigen.setTag(R.string.tag_icon, (Integer) tagIcon);
                                imgOrigen.setTag(R.string.tag_id, (Integer) tagId);
                                imgOrigen.setTag(R.string.tag_string, (String) tagString);

                                // Both touch listeners are cleared and then restored only where
                                // tag_id is non-null. A slot left empty by the swap therefore
                                // cannot be dragged, while a filled one can.
                                imgOrigen.setOnTouchListener(null);
                                imgDestino.setOnTouchListener(null);

                                if (imgOrigen.getTag(R.string.tag_id) != null) {
                                    imgOrigen.setOnTouchListener(new ChoiceTouchListener());
                                }
                                if (imgDestino.getTag(R.string.tag_id) != null) {
                                    imgDestino.setOnTouchListener(new ChoiceTouchListener());
                                }
                            } else if (viewParentOrigen.getId() == R.id.menu_opciones_panel_1 || viewParentOrigen.getId() == R.id.menu_opciones_panel_2 || viewParentOrigen.getId() == R.id.menu_opciones_panel_3 || viewParentOrigen.getId() == R.id.menu_opciones_panel_4 || viewParentOrigen.getId() == R.id.menu_opciones_panel_5) {
                                //Si viene de una opción: se quita la ImageView y la sustituye por el otro
                                imgOrigen.setVisibility(View.INVISIBLE);

                                // The slot's previous tag_id is saved before it is overwritten. It
                                // is the view id of the available icon that the slot held, or null
                                // if the slot was empty.
                                Object tagId = imgDestino.getTag(R.string.tag_id);

                                // The slot takes on the dragged icon's values, including its
                                // tag_id, which is the available icon's own view id. That id is
                                // what later lets the icon be restored to the panel.
                                imgDestino.setImageResource((Integer) imgOrigen.getTag(R.string.tag_icon));
                                imgDestino.setTag(R.string.tag_id, imgOrigen.getTag(R.string.tag_id));
                                imgDestino.setTag(R.string.tag_icon, (Integer) imgOrigen.getTag(R.string.tag_icon));
                                imgDestino.setTag(R.string.tag_string, (String) imgOrigen.getTag(R.string.tag_string));

                                // If the slot held a button, the matching available icon is looked
                                // up under the panels' common parent and shown again, so it
                                // returns to the available list.
                                if (tagId != null) {
                                    int existingID = (Integer) tagId;
                                    View v = ((View) viewParentOrigen.getParent()).findViewById(existingID);
                                    if (v != null) {
                                        v.setVisibility(View.VISIBLE);
                                    }
                                }

                                // The slot now holds a button, so it becomes draggable.
                                imgDestino.setOnTouchListener(new ChoiceTouchListener());
                            } else {
                                //Si se viene desde ninguna otra opción
                            }
                        } else if (viewDestino instanceof FlowLayout || viewDestino instanceof LinearLayout) {
                            //Si se suelta en zona botos disponibles (o en linlayout de opciones)
                            View viewParentOrigen = (View) imgOrigen.getParent().getParent();
                            // A filled slot dropped on a panel area is emptied, and its button
                            // goes back to the available list. A drop on a panel that came from a
                            // panel changes nothing.
                            if (viewParentOrigen.getId() == R.id.bt_preference_dialog_botones_seleccionados) {
                                //Si se viene desde otro botón: se quita la imagen
                                Object tag = imgOrigen.getTag(R.string.tag_id);
                                // tag_id here is the view id of the available icon this slot came
                                // from. It is non-null because only filled slots carry a touch
                                // listener.
                                int existingID = (Integer) tag;
                                // The search starts from the panel's parent so that it can reach
                                // an icon in any of the five panels.
                                View v = ((View) viewDestino.getParent()).findViewById(existingID);
                                if (v != null) {
                                    v.setVisibility(View.VISIBLE);
                                }

                                // The slot becomes an empty slot: empty icon, no id, a name of "",
                                // and no touch listener. It keeps its drag listener so it can
                                // still receive drops.
                                imgOrigen.setImageResource(OrderLan.BOTONERA_BOTON_VACIO);
                                imgOrigen.setTag(R.string.tag_id, null);
                                imgOrigen.setTag(R.string.tag_icon, OrderLan.BOTONERA_BOTON_VACIO);
                                imgOrigen.setTag(R.string.tag_string, "");

                                imgOrigen.setOnTouchListener(null);
                            } else {
                                //Si se viene desde panel de opciones: no hacer nada
                            }
                        } else {
                            //Si se suelta nada más
                        }

                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        break;
                    // Scrolls the dialog automatically while an icon is dragged, so that both the
                    // panel under the finger and the selected row stay reachable.
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // These lookups go through viewDialog, so they only work once
                        // onCreateDialogView has completed.
                        ScrollView mainScrollView = (ScrollView) viewDialog.findViewById(R.id.sv_botonerapreference);
                        Button bt_resetear = (Button)viewDialog.findViewById(R.id.botonera_preference_reset);
                        View vBotoneraActual = viewDialog.findViewById(R.id.bt_preference_dialog_layout_botonera_actual);
                        if (viewDestino instanceof ImageView) {
                            // Hovering over a slot scrolls the ScrollView all the way to the
                            // bottom.
                            mainScrollView.fullScroll(android.view.View.FOCUS_DOWN); //scroll down
                        } else {
                            //Controlar scroll para que muestre botonera entera:
                            int topOfDropZone = viewDestino.getTop();
                            int bottomOfDropZone = viewDestino.getBottom();
                            int scrollY = mainScrollView.getScrollY(); //how much we've scrolled
                            int scrollViewHeight = mainScrollView.getMeasuredHeight(); //the height of the scrollview

                            // For example, with scrollY 200, height 800, a panel bottom of 700 and
                            // a row height of 250, 950 is greater than 900, so the view scrolls
                            // down 30.
                            if (bottomOfDropZone + vBotoneraActual.getMeasuredHeight() > scrollY + scrollViewHeight - 100) {
                                //scroll to the bottom
                                mainScrollView.smoothScrollBy(0, 30);
                            }
                            // With the same numbers and a panel top of 250, 250 is less than 300,
                            // so the view also scrolls up 50. Both checks can fire on the same
                            // event.
                            if (topOfDropZone < scrollY + 100) {
                                //scroll to the top
                                mainScrollView.smoothScrollBy(0, -50);
                            }
                        }

                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                // Any failure, such as a failed cast, is logged and ignored for that event.
                Log.e("OrderLan: ChoiceDragListener", ex.getMessage());
            }
            // Returns true for every event, including DRAG_STARTED. That keeps every registered
            // view receiving the rest of the drag's events, DROP among them.
            return true;
        }
    }

    /**
     * Builds the dialog: first the available buttons, then the text sizes, then the selected row
     * from btSeleccionados, then the reset, OK and cancel buttons. viewDialog is set at the end.
     */
    @Override
    protected View onCreateDialogView() {
        // The framework inflates the layout resource that was set in setup.
        View view = super.onCreateDialogView();

        //Quitar header
        LinearLayout menu_opciones_panel_header = (LinearLayout) view
                .findViewById(R.id.menu_opciones_panel_header);
        menu_opciones_panel_header.setVisibility(View.GONE);

        try {
            // Filled by tratarImageViewSeleccionable. Index i receives the view id of the
            // available icon whose name is in slot i, and entries with no match stay 0.
            int[] btBotoneraIds = new int[numBotones];
            String stBotones = Arrays.toString(btSeleccionados).replace(" ", "");
            // Turns the selection back into names. For example, {a, b} becomes "[a, b]", then
            // "[a,b]", then "a,b", and splits into {a, b}. A null entry becomes "null", and an
            // empty array becomes {""}.
            String[] btSel = stBotones.substring(1, stBotones.length() - 1).split(",");
            LinearLayout panel_disponibles_1 = (LinearLayout) view.findViewById(R.id.menu_opciones_panel_1);
            LinearLayout panel_disponibles_2 = (LinearLayout) view.findViewById(R.id.menu_opciones_panel_2);
            LinearLayout panel_disponibles_3 = (LinearLayout) view.findViewById(R.id.menu_opciones_panel_3);
            LinearLayout panel_disponibles_4 = (LinearLayout) view.findViewById(R.id.menu_opciones_panel_4);
            LinearLayout panel_disponibles_5 = (LinearLayout) view.findViewById(R.id.menu_opciones_panel_5);
            // Panels are optional: a missing panel simply gets no drop target.
            if (panel_disponibles_1 != null) {
                panel_disponibles_1.setOnDragListener(new ChoiceDragListener());
            }
            if (panel_disponibles_2 != null) {
                panel_disponibles_2.setOnDragListener(new ChoiceDragListener());
            }
            if (panel_disponibles_3 != null) {
                panel_disponibles_3.setOnDragListener(new ChoiceDragListener());
            }
            if (panel_disponibles_4 != null) {
                panel_disponibles_4.setOnDragListener(new ChoiceDragListener());
            }
            if (panel_disponibles_5 != null) {
                panel_disponibles_5.setOnDragListener(new ChoiceDragListener());
            }
            LinearLayout panel_seleccionados = (LinearLayout) view.findViewById(R.id.bt_preference_dialog_botones_seleccionados);
            // Clears the row so that it contains only the slots built in the loop below.
            panel_seleccionados.removeAllViewsInLayout();
            int iResIconDef;
            int iResIcon;
            TypedArray taIcon;
            // aparcar
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_aparcar_v2",
                    null, OrderLan.context.getPackageName());
            // If the current theme sets the button's attribute, that drawable is used. Otherwise
            // getResourceId falls back to the drawable found by name above.
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[] { R.attr.ord_boton_aparcar });
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            // Prepares the available icon and, if this name is already in btSel, hides it and
            // records its id in btBotoneraIds.
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_aparcar, iResIcon, "ord_boton_aparcar", btSel, btBotoneraIds);
            // The TypedArray must be recycled before the next obtainStyledAttributes call reuses
            // the variable.
            taIcon.recycle();
            // aparcado
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_buscar_aparcado_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_buscar_aparcado});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_buscar_aparcado, iResIcon, "ord_boton_buscar_aparcado", btSel, btBotoneraIds);
            taIcon.recycle();
            // zumbador
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_localizador_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_localizador});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_localizador, iResIcon, "ord_boton_localizador", btSel, btBotoneraIds);
            taIcon.recycle();
            // empleado
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_empleado_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_empleado});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_empleado, iResIcon, "ord_boton_empleado", btSel, btBotoneraIds);
            taIcon.recycle();
            // combinado
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_combinado_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_combinado});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_combinado, iResIcon, "ord_boton_combinado", btSel, btBotoneraIds);
            taIcon.recycle();
            // cobrar
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_cobrar_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_cobrar});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_cobrar, iResIcon, "ord_boton_cobrar", btSel, btBotoneraIds);
            taIcon.recycle();
            // cobrar_express
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_cobrar_express_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_cobrar_express});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_cobrar_express, iResIcon, "ord_boton_cobrar_express", btSel, btBotoneraIds);
            taIcon.recycle();
            // dividir
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_ticket_dividir_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_ticket_dividir});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_ticket_dividir, iResIcon, "ord_boton_ticket_dividir", btSel, btBotoneraIds);
            taIcon.recycle();
            // orden_anular
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_ticket_anular_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_ticket_anular});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_ticket_anular, iResIcon, "ord_boton_ticket_anular", btSel, btBotoneraIds);
            taIcon.recycle();
            // invitar
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_invitar_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_invitar});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_invitar, iResIcon, "ord_boton_invitar", btSel, btBotoneraIds);
            taIcon.recycle();
            // imprimir_cuenta
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_imprimir_cuenta_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_imprimir_cuenta});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_imprimir_cuenta, iResIcon, "ord_boton_imprimir_cuenta", btSel, btBotoneraIds);
            taIcon.recycle();
            // enviar_comanda
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_enviar_comanda_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_enviar_comanda});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_enviar_comanda, iResIcon, "ord_boton_enviar_comanda", btSel, btBotoneraIds);
            taIcon.recycle();
            // conectar_impresora
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_conectar_impresora_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_conectar_impresora});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_conectar_impresora, iResIcon, "ord_boton_conectar_impresora", btSel, btBotoneraIds);
            taIcon.recycle();
            // gestion_formatos
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_gestion_formatos_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_gestion_formatos});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_gestion_formatos, iResIcon, "ord_boton_gestion_formatos", btSel, btBotoneraIds);
            taIcon.recycle();
            // actualizar
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_actualizar_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_actualizar});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_actualizar, iResIcon, "ord_boton_actualizar", btSel, btBotoneraIds);
            taIcon.recycle();
            // config
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_config_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_config});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_config, iResIcon, "ord_boton_config", btSel, btBotoneraIds);
            taIcon.recycle();
            // salir
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_salir_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_salir});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_salir, iResIcon, "ord_boton_salir", btSel, btBotoneraIds);
            taIcon.recycle();
            // enviar_orden
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_enviar_orden_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_enviar_orden});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_enviar_orden, iResIcon, "ord_boton_enviar_orden", btSel, btBotoneraIds);
            taIcon.recycle();
            // cambiar_orden
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_cambiar_orden_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_cambiar_orden});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_cambiar_orden, iResIcon, "ord_boton_cambiar_orden", btSel, btBotoneraIds);
            taIcon.recycle();
            // editar_extras
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_editar_extras_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_editar_extras});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_editar_extras, iResIcon, "ord_boton_editar_extras", btSel, btBotoneraIds);
            taIcon.recycle();
            // localizador_text
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_localizador_texto_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_localizador_texto});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_localizador_texto, iResIcon, "ord_boton_localizador_texto", btSel, btBotoneraIds);
            taIcon.recycle();
            // aparcar_comandar
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_aparcar_comandar_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_aparcar_comandar});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_aparcar_comandar, iResIcon, "ord_boton_aparcar_comandar", btSel, btBotoneraIds);
            taIcon.recycle();
            // estado_comanda
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_estado_comanda_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_estado_comanda});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_estado_comanda, iResIcon, "ord_boton_estado_comanda", btSel, btBotoneraIds);
            taIcon.recycle();
            // reservas
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_reservas_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_reservas});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_reservas, iResIcon, "ord_boton_reservas", btSel, btBotoneraIds);
            taIcon.recycle();

            // consulta_docs
            iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_consulta_docs_v2",
                    null, OrderLan.context.getPackageName());
            taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{R.attr.ord_boton_consulta_docs});
            iResIcon = taIcon.getResourceId(0, iResIconDef);
            // Each block handles one available button. A new button needs a block like this, a
            // text-size line below, and matching image and text views in the layout.
            tratarImageViewSeleccionable(view, R.id.menu_botones_imageView_consulta_docs, iResIcon, "ord_boton_consulta_docs", btSel, btBotoneraIds);
            taIcon.recycle();

            //TEXTOS
            String key = OrderLan.context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
            // Reads the label size setting from the shared store, falling back to the default
            // size. getSizeText then converts that stored value into the size applied below.
            float tamano = OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO);
            tamano = OrderLan.getSizeText(tamano);
            //AÑADIR CUANDO SE AÑADAN CAMBIOS
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_aparcar, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_buscar_aparcado, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_localizador, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_empleado, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_combinado, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_cobrar, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_cobrar_express, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_ticket_dividir, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_ticket_anular, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_invitar, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_imprimir_cuenta, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_enviar_comanda, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_conectar_impresora, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_gestion_formatos, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_actualizar, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_config, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_salir, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_enviar_orden, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_cambiar_orden, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_editar_extras, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_localizador_texto, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_aparcar_comandar, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_estado_comanda, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_reservas, tamano);
            tratarTextViewSeleccionable(view, R.id.menu_botones_textView_consulta_docs, tamano);
            TextView titulo_opciones = (TextView) view.findViewById(R.id.menu_opciones_titulo);
            // Replaces the panel title with the instruction text for this dialog.
            titulo_opciones.setText(R.string.arrastra_para_botonera);
            // Builds one slot per stored name. The row's length follows the stored list, not
            // numBotones.
            for (int i = 0; i < btSeleccionados.length; i++) {
                LinearLayout linearLayout = new LinearLayout(view.getContext());
                // Zero width with weight 1 makes all slots share the row's width equally.
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                linearLayout.setGravity(Gravity.CENTER);

                ImageView imageView = new ImageView(view.getContext());
                imageView.setAdjustViewBounds(true);
                String imageName = btSeleccionados[i];
                String imageName1 = "drawable/" + imageName + "_v2";
                // The fallback drawable is looked up by name as "drawable/<name>_v2".
                // getIdentifier returns 0 when no such resource exists, as it does for an empty
                // name.
                iResIconDef = OrderLan.context.getResources().getIdentifier(imageName1,
                        null, OrderLan.context.getPackageName());
                int[] IconAttrs = new int[1];
                String sAttrButton = "attr/" + btSeleccionados[i];
                // The theme attribute is also looked up by name. When the attribute is unknown or
                // unset, getResourceId returns the drawable found above.
                IconAttrs[0] = OrderLan.context.getResources().getIdentifier(sAttrButton, null, OrderLan.context.getPackageName());
                TypedArray taIcons = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, IconAttrs);
                iResIcon = taIcons.getResourceId(0, iResIconDef);
                taIcons.recycle();

                // A positive id means the name resolved to an icon. Otherwise the slot is drawn as
                // empty.
                if (iResIcon > 0) {
                    // This slot gets no id, no tag_id, no touch listener and no drag listener, so
                    // it can be neither dragged nor dropped on, and swaps cannot move it.
                    if ("ord_boton_opciones".equals(btSeleccionados[i])) {
                        //OJO: EL MENU DE OPCIONES (ICONO) NO SE PUEDE CAMBIAR (CLICK Y ARRASTRAR)
                        imageView.setImageResource(iResIcon);
                        imageView.setTag(R.string.tag_icon, iResIcon);
                        imageView.setTag(R.string.tag_string, "ord_boton_opciones");
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        imageView.setPadding(5, 5, 5, 5);
                        imageView.setClickable(false);
                    } else {
                        imageView.setImageResource(iResIcon);
                        // The slot takes the available icon's view id (0 if none was recorded).
                        // Dropping the slot on a panel uses this id to show that icon again.
                        imageView.setId(btBotoneraIds[i]); //id needed for controlling if already added to linearLayout
                        imageView.setTag(R.string.tag_id, btBotoneraIds[i]);
                        imageView.setTag(R.string.tag_icon, iResIcon);
                        imageView.setTag(R.string.tag_string, btSeleccionados[i]);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        imageView.setPadding(5, 5, 5, 5);
                        imageView.setClickable(true);
                        imageView.setOnTouchListener(new ChoiceTouchListener());
                        // Filled slots can both start drags and receive drops.
                        imageView.setOnDragListener(new ChoiceDragListener());
                    }
                } else {
                    // An empty slot accepts drops but cannot be dragged, because it has no touch
                    // listener.
                    imageView.setImageResource(OrderLan.BOTONERA_BOTON_VACIO);
                    imageView.setTag(R.string.tag_id, null);
                    imageView.setTag(R.string.tag_icon, OrderLan.BOTONERA_BOTON_VACIO);
                    imageView.setTag(R.string.tag_string, "");
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    imageView.setPadding(5, 5, 5, 5);
                    imageView.setClickable(false);
                    imageView.setOnTouchListener(null);
                    imageView.setOnDragListener(new ChoiceDragListener());
                }
                linearLayout.addView(imageView);
                // The wrapper is what onDialogClosed and the grandparent check in
                // ChoiceDragListener expect around each slot icon.
                panel_seleccionados.addView(linearLayout);
            }

            Button bt_resetar = (Button) view.findViewById(R.id.botonera_preference_reset);
            bt_resetar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reset restores the botones_defecto array straight away, without going
                    // through onDialogClosed or the change listener, and then closes the dialog.
                    String[] imageNames = getContext().getResources().getStringArray(R.array.botones_defecto);
                    // The count is updated first so that setPreferenceBotonera saves every default
                    // entry.
                    numBotones = imageNames.length;
                    setPreferenceBotonera(imageNames);
                    getDialog().dismiss();
                }
            });

            // Assigned last, so a failure earlier in this try block leaves viewDialog as it was.
            viewDialog = view;
        } catch (Exception ex) {
            Log.e("OrderLan", "OrderLan: onCreateDialogView", ex);
        }

        // Ponemos botones ok y cancel
        Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
        // Cancel reads the slots but saves nothing, because it calls onDialogClosed with false.
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDialogClosed(false); //call method onDialogClosed
                getDialog().dismiss();
            }
        });

        Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
        // OK passes true, so the slots are read and saved (if the change listener allows it)
        // before the dialog closes.
        bt_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDialogClosed(true); //call method onDialogClosed
                getDialog().dismiss();
            }
        });

        // The OK and cancel buttons are wired outside the try block, so they are set up even when
        // building the buttons fails.
        return view;
    }

    /**
     * Prepares one available icon. It stores the icon's own view id as tag_id, so a slot that
     * receives this icon can later find it and show it again.
     */
    private void tratarImageViewSeleccionable(View view, int id_bt, int iResIcon, String st, String[] btSel, int[] btBotoneraIds) {

        try {
            ImageView iv = (ImageView) view.findViewById(id_bt);
            iv.setImageResource(iResIcon);
            iv.setTag(R.string.tag_id, iv.getId());
            iv.setTag(R.string.tag_icon, iResIcon);
            iv.setTag(R.string.tag_string, st);
            // Every available icon is draggable, including any that are hidden below.
            iv.setOnTouchListener(new ChoiceTouchListener());
            // Si ya está en la botonera, se oculta de los disponibles
            if (Arrays.asList(btSel).contains(st)) {
                iv.setVisibility(View.INVISIBLE);
                // indexOf finds only the first match, so a name repeated in the row records the id
                // only at its first slot.
                int index = Arrays.asList(btSel).indexOf(st);
                btBotoneraIds[index] = id_bt;
            }
        } catch (Exception e) {}
    }

    /**
     * Applies the label size to one text view, skipping it if the view is missing.
     */
    private void tratarTextViewSeleccionable(View view, int id_tv, float tamano) {

        try {
            TextView tv = (TextView) view.findViewById(id_tv);
            // The one-argument setTextSize treats the value as scaled pixels.
            tv.setTextSize(tamano);
        } catch (Exception e) {   }
    }

    /**
     * Replaces the dialog's title and removes its default buttons before the dialog is built.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        //Custom title
        LayoutInflater inflater = (LayoutInflater) OrderLan.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the builder attaches it as the custom title.
        View titleView = inflater.inflate(R.layout.preference_title, null); //from xml
        TextView tv_title = (TextView) titleView.findViewById(R.id.pref_tv_titulo);
        // Shows the title given to this preference, for example in its XML declaration.
        tv_title.setText(getTitle()); //from xml Title="..."
        builder.setCustomTitle(titleView);
        // Clears the plain title so that only the custom title view is shown.
        builder.setTitle(null);

        //Quitamos botones por defecto
        builder.setPositiveButton(null,null);
        // Together with the line above, this removes both default buttons, leaving the layout's
        // pref_bt_ok and pref_bt_cancel, wired in onCreateDialogView, as the only ones.
        builder.setNegativeButton(null,null);

    }
}
