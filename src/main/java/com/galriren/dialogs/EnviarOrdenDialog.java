/*
 * Shows a dialog with one button per course number so the user can pick which one to send, plus a
 * reset button and a Cancel button. Each choice goes to the host activity through
 * DialogoInterface.onFinishFragmentDialog. newInstance keeps one static instance and gives it
 * fresh arguments on each call, and onCreate reads back the request code and the list of
 * PairIntBool pairs. onCreateDialog sizes the buttons from stored preferences and the screen
 * width, then lays them out in two FlowLayouts. A clickable order returns RESULT_OK with its
 * number as text, reset returns "-1" and Cancel returns RESULT_CANCELED with null data. Every
 * click handler casts the activity to DialogoInterface, so the host must implement it.
 */
package com.galriren.dialogs;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.OrderLan;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.orderlan.R;
import com.galriren.utils.PairIntBool;
import com.galriren.views.FlowLayout;

import java.util.ArrayList;

public class EnviarOrdenDialog extends DialogFragment {
    private int RequestCode;
    /**
     * Each pair holds a course number and a flag; a true flag draws the button grey and gives it
     * no click action.
     */
    private ArrayList<PairIntBool> iaOrdenes;
    /**
     * Created on the first newInstance call and returned on every later one; this class never sets
     * it back to null.
     */
    private static EnviarOrdenDialog dialog;

    //Create an instance of the dialog fragment and return it
    public static EnviarOrdenDialog newInstance(int RequestCode, ArrayList<PairIntBool> iaOrdenesAux) {
        if (dialog == null) {
            dialog =new EnviarOrdenDialog();
        }

        // Supply requestCode as an argument.
        Bundle args = new Bundle();
        args.putInt("KEY_REQUEST_CODE", RequestCode);
        // The list travels as a Parcelable list, so PairIntBool values are copied into the
        // arguments and rebuilt in onCreate.
        args.putParcelableArrayList("KEY_ORDENES", iaOrdenesAux);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments getArguments() is null and
        // these reads throw.
        RequestCode = getArguments().getInt("KEY_REQUEST_CODE");
        iaOrdenes = getArguments().getParcelableArrayList("KEY_ORDENES");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int blanco = getActivity().getResources().getColor(R.color.blanco);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
        // Not cancelable, so the dialog closes only through an order, reset or Cancel.
        setCancelable(false);

        final AlertDialog.Builder etDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_pedir_orden_enviar, null);

        FlowLayout panel_ordenes = view.findViewById(R.id.flowlayout_ordenes);
        FlowLayout panel_ordenes_reset = view.findViewById(R.id.flowlayout_ordenes_reset);

        int bt_width = 0, bt_height = 0;

        double anchoPantalla;
        // Buttons are sized against 90% of the screen width, for example 1080 px gives 972.
        anchoPantalla = OrderLan.mScreenWidthPixels * 0.9;

        CharSequence[] mSummaries = getResources().getStringArray(R.array.ancho_botones_comentarios_values);

        String key = getResources().getString(R.string.key_ancho_botones_comentarios);
        float value = OrderLan.bdPrefs.getFloat(key, OrderLan.ANCHO_BOTONES_COMENTARIOS_DEFECTO);
        // The slider value is read as a percentage of that width: if getValueSlider yields 25, the
        // width is 25 / 100 × 972 = 243 px.
        bt_width = (int) ( OrderLan.getValueSlider(value,mSummaries)/100.0f  * anchoPantalla);

        key = getResources().getString(R.string.key_tamano_texto_comentario);
        value = OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_COMENTARIOS_DEFECTO);

        float tamanoFuenteEnSP = OrderLan.getSizeText(value);
        // The height is twice the font size, converted as dip; a 18-unit font gives 36 dp, which
        // is 72 px at a density of 2.0.
        bt_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * tamanoFuenteEnSP, getResources().getDisplayMetrics());

        // An empty list shows the no-orders text instead of buttons, and the reset button below is
        // still added.
        if (iaOrdenes.size() > 0) {
            for (int i = 0; i < iaOrdenes.size(); i++) {
                PairIntBool pairNumOrden = iaOrdenes.get(i);

                String sOrden;

                // Numbers 1 to 5 get fixed labels; any other number gets its digits plus "os", so
                // 7 becomes "7os".
                switch (pairNumOrden.getInt()) {
                    case 1:
                        sOrden = "Primeros";
                        break;
                    case 2:
                        sOrden = "Segundos";
                        break;
                    case 3:
                        sOrden = "Terceros";
                        break;
                    case 4:
                        sOrden = "Cuartos";
                        break;
                    case 5:
                        sOrden = "Quintos";
                        break;
                    default:
                        sOrden = String.valueOf(pairNumOrden.getInt()) + "os";
                        break;
                }

                int color_fondo;
                // Flagged courses are drawn grey and left without an action; the others are drawn
                // white.
                if (pairNumOrden.getBool()) {
                    color_fondo = getActivity().getResources().getColor(R.color.gris);
                } else {
                    color_fondo = getActivity().getResources().getColor(R.color.blanco);
                }

                View nuevoBoton = OrderLan.crearBoton("", sOrden, bt_width, bt_height, tamanoFuenteEnSP, color_fondo);

                nuevoBoton.setPadding(OrderLan.PADDING_BOTON_ARTICULO_LEFT, OrderLan.PADDING_BOTON_ARTICULO_TOP, OrderLan.PADDING_BOTON_ARTICULO_RIGHT, OrderLan.PADDING_BOTON_ARTICULO_BOTTOM);

                if (!pairNumOrden.getBool()) {
                    // The course number is stored as the tag, and the click sends it as text, so
                    // course 3 arrives as "3" under KEY_ORDEN.
                    nuevoBoton.setTag(pairNumOrden.getInt());
                    nuevoBoton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderLan.beepManager.playBeepSoundAndVibrate();
                            Intent data = new Intent();
                            data.putExtra("KEY_ORDEN",v.getTag().toString());
                            DialogoInterface dialogInterface = (DialogoInterface) getActivity();
                            dialogInterface.onFinishFragmentDialog(RequestCode, RESULT_OK, data);
                            // Dismissing through the fragment also removes it from the
                            // FragmentManager once the result has been delivered.
                            EnviarOrdenDialog.this.dismiss();
                        }
                    });
                }else {
                    nuevoBoton.setOnClickListener(null);
                }

                // Buttons are added in list order, and the FlowLayout wraps them onto new rows as
                // width runs out.
                panel_ordenes.addView(nuevoBoton);
            }
        } else {

            TextView no_hay_txt = new TextView(getActivity());

            no_hay_txt.setText(getString(R.string.no_hay_ordenes));
            panel_ordenes.addView(no_hay_txt);


        }

        int color_fondo = getActivity().getResources().getColor(R.color.blanco);
        String sTexto = getString(R.string.resetear_ordenes);
        // The reset button is twice as wide as an order button so its longer label fits.
        View nuevoBoton = OrderLan.crearBoton("", sTexto, bt_width*2, bt_height, tamanoFuenteEnSP, color_fondo);

        nuevoBoton.setPadding(OrderLan.PADDING_BOTON_ARTICULO_LEFT, OrderLan.PADDING_BOTON_ARTICULO_TOP, OrderLan.PADDING_BOTON_ARTICULO_RIGHT, OrderLan.PADDING_BOTON_ARTICULO_BOTTOM);

        nuevoBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderLan.beepManager.playBeepSoundAndVibrate();
                Intent data = new Intent();
                // "-1" marks a reset, and the handler tells it apart from a course number using
                // the same KEY_ORDEN key.
                data.putExtra("KEY_ORDEN","-1");
                DialogoInterface dialogInterface = (DialogoInterface) getActivity();
                dialogInterface.onFinishFragmentDialog(RequestCode, RESULT_OK, data);
                EnviarOrdenDialog.this.dismiss();
            }
        });
        panel_ordenes_reset.addView(nuevoBoton);

        // Cancel sits in the positive-button slot; it reports RESULT_CANCELED with no Intent.
        etDialog.setPositiveButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                OrderLan.beepManager.playBeepSoundAndVibrate();
                DialogoInterface dialogInterface = (DialogoInterface) getActivity();
                dialogInterface.onFinishFragmentDialog(RequestCode, RESULT_CANCELED, null);

                dialog.dismiss();
            }
        });

        etDialog.setView(view);

        Dialog dialog = etDialog.create();

        return dialog;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return show(transaction, tag, false);
    }

    @Override
    public void show(FragmentManager fm, String tag) {

        // Unlike the base version, this overload always commits allowing state loss, so it does
        // not throw after the activity has saved its state.
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();

    }

    /**
     * Returns the commit result; without addToBackStack this is negative and not a back stack id.
     */
    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {

        /***** OJO en alguna pantalla que se haya instanciado este diálogo se recoge los resultados del mismo
         * en el método onFinishFragmentDialog de la implementación DialogoInterface
         * Ejemplo: private DialogoInterface dialogInterface= this;
         * y en el procedimiento onFinishFragmentDialog se trabaja con el RequestCode para decidir el código para cada caso.
         * Ahí se concluye las acciones para cada devolución.
         */


        transaction.add(this, tag);
        int mBackStackId;
        if (allowStateLoss) {
            mBackStackId = transaction.commitAllowingStateLoss();
        } else {
            mBackStackId = transaction.commit();
        }

        return mBackStackId;
    }



}
