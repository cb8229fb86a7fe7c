/*
 * Shows a modal text-input dialog with a header, a caption and a prefilled field, and hands the
 * typed text back to the host activity. newInstance stores the request code, header, caption and
 * starting value in the arguments, and onCreate reads them back. The setters for gravity, input
 * type, select-all and article are plain fields that onCreateDialog reads only once, so they must
 * be called before the dialog is shown. Accept reports RESULT_OK with the text and article, and
 * Cancel reports RESULT_CANCELED with no data. Both go to an onFinishFragmentDialog method picked
 * by the activity's class name, and the soft keyboard is shown on creation and hidden on each
 * button and in onStop.
 */
package com.galriren.dialogs;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.Cobrar;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;
import com.galriren.orderlan.SeleccionarPlatosMenu;

public class EditTextDialog extends DialogFragment {

    private EditText et_dato;
    private TextView tv_header, tv_titulo;
    /**
     * RequestCode is passed back unchanged in every result, so the caller can tell which request
     * is being answered; iGravity defaults to Gravity.LEFT.
     */
    private int iNumLinea,iGravity=Gravity.LEFT, RequestCode;
    private  String sTexto,sNuevoDato,sDato,sTitulo;
    /**
     * Defaults give single-line plain text with no select-all, unless the setters change them
     * before onCreateDialog runs.
     */
    private int iInputType= InputType.TYPE_CLASS_TEXT;
    private boolean bSelectAll=false;
    /**
     * Starts empty, so an accepted result carries "" under KEY_ARTICULO when setArticulo was never
     * called.
     */
    private String sArticulo_ = "";


    //Create an instance of the dialog fragment and return it
    public static EditTextDialog newInstance(int RequestCode,String titulo, String texto, String dato) {
        EditTextDialog dialog = new EditTextDialog();
        // Supply requestCode as an argument.
        Bundle args = new Bundle();

        // These keys must match the ones read in onCreate; they are the only state that lives in
        // the arguments Bundle.
        args.putInt("KEY_REQUEST_CODE", RequestCode);
        args.putString("KEY_TITULO", titulo);
        args.putString("KEY_TEXTO", texto);
        args.putString("KEY_DATO", dato);

        dialog.setArguments(args);
        return dialog;
    }

    public void setGravity(int iGravity)
    {
        this.iGravity = iGravity;
    }

    public void setInputType(int iInputType)
    {
        this.iInputType = iInputType;
    }

    public void setSelectAll(boolean bSelectAll)
    {
        this.bSelectAll = bSelectAll;
    }

    public void setArticulo(String sArticulo)
    {
        sArticulo_ = sArticulo;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
             // Assumes creation through newInstance: with no arguments, getArguments() returns
             // null and these reads throw.
             RequestCode = getArguments().getInt("KEY_REQUEST_CODE");
             sTitulo = getArguments().getString("KEY_TITULO");
             sTexto = getArguments().getString("KEY_TEXTO");
             sDato = getArguments().getString("KEY_DATO");
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {

        // Opens the keyboard and sets the activity window to pan rather than resize, so the field
        // stays visible above the keyboard.
        OrderLan.mostrarTeclado(getActivity(),null);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );

        // Back presses and outside taps do not close it, so the dialog ends through its buttons.
        setCancelable(false);
        final AlertDialog.Builder etDialog =new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_edittext,null);

        tv_header = view.findViewById(R.id.popup_tv_cabecera);
        tv_header.setText(sTitulo);

        tv_titulo = view.findViewById(R.id.popup_tv_dato_titulo);
        tv_titulo.setText(sTexto);

        et_dato = view.findViewById(R.id.popup_et_dato);

        et_dato.setText(sDato);
        et_dato.setGravity(iGravity);
        // The text is set before the cursor is moved to its end, so a starting value "12" leaves
        // the cursor at position 2.
        et_dato.setInputType(iInputType);

        //Fijar el cursor
        et_dato.setSelection(et_dato.getText().length());

        //Marcar la selección de textos
        et_dato.setSelectAllOnFocus(bSelectAll);
        // With setSelectAllOnFocus(true), gaining focus selects the whole prefilled text instead
        // of leaving the end cursor placed above.
        et_dato.requestFocus();
        et_dato.requestFocusFromTouch();

        etDialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                OrderLan.beepManager.playBeepSoundAndVibrate();

                OrderLan.ocultarTeclado(getActivity(),et_dato);

                Intent data = new Intent();
                // The field's current content is sent as a String, for example "4" if the user
                // typed 4; the article given to setArticulo travels with it.
                data.putExtra("KEY_DATO", et_dato.getText().toString());
                data.putExtra("KEY_ARTICULO", sArticulo_);

                //Depende de quien invoque, llamo a una implementación u otra, porque tengo centralizadas varias llamadas de varios lugares en este dialog
                if (getActivity().getClass().getName().toLowerCase().contains("comanda")) {
                    // The test uses the lowercased fully-qualified class name in this order, and
                    // the first match picks the cast, so a class whose name contains "comanda"
                    // must be a Comanda. When nothing matches, no callback runs but the dialog
                    // still closes.
                    Comanda ComandaActivity = (Comanda) getActivity();
                    ComandaActivity.onFinishFragmentDialog(RequestCode, RESULT_OK, data);
                }else if (getActivity().getClass().getName().toLowerCase().contains("seleccionarplatosmenu")) {
                    SeleccionarPlatosMenu SeleccionPlatosMenuActivity = (SeleccionarPlatosMenu) getActivity();
                    SeleccionPlatosMenuActivity.onFinishFragmentDialog(RequestCode, RESULT_OK, data);
                }else if (getActivity().getClass().getName().toLowerCase().contains("cobrar")) {
                    Cobrar CobrarActivity = (Cobrar) getActivity();
                    CobrarActivity.onFinishFragmentDialog(RequestCode, RESULT_OK, data);
                }

                dialog.dismiss();


            }
        });


        etDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                OrderLan.beepManager.playBeepSoundAndVibrate();

                OrderLan.ocultarTeclado(getActivity(),et_dato);

                //Depende de quien invoque, llamo a una implementación u otra, porque tengo centralizadas varias llamadas de varios lugares en este dialog
                if (getActivity().getClass().getName().toLowerCase().contains("comanda")) {
                    Comanda ComandaActivity = (Comanda) getActivity();
                    // Cancel sends null data, so handlers must not read extras when the result is
                    // RESULT_CANCELED.
                    ComandaActivity.onFinishFragmentDialog(RequestCode, RESULT_CANCELED, null);
                }else if (getActivity().getClass().getName().toLowerCase().contains("seleccionarplatosmenu")) {
                    SeleccionarPlatosMenu SeleccionPlatosMenuActivity = (SeleccionarPlatosMenu) getActivity();
                    SeleccionPlatosMenuActivity.onFinishFragmentDialog(RequestCode, RESULT_CANCELED, null);
                }else if (getActivity().getClass().getName().toLowerCase().contains("cobrar")) {
                    Cobrar CobrarActivity = (Cobrar) getActivity();
                    CobrarActivity.onFinishFragmentDialog(RequestCode, RESULT_CANCELED, null);
                }

                dialog.dismiss();
            }
        });


        et_dato.requestFocus();
        etDialog.setView(view);

        Dialog dialog = etDialog.create();
        // Clearing these flags lets the AlertDialog window take focus and host the input method,
        // which the keyboard needs to open for the field.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Asks for the keyboard to be visible as soon as the dialog window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;



    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Uses a plain commit, which throws IllegalStateException if the activity has already
        // saved its state.
        return show(transaction, tag, false);
    }

    /**
     * Returns the value of commit; the transaction is never added to the back stack, so it is a
     * negative number rather than a back stack id.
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
        if(allowStateLoss) {
            mBackStackId = transaction.commitAllowingStateLoss();
        } else {
            mBackStackId = transaction.commit();
        }

        return mBackStackId;
    }


    @Override
    public void onStop() {
        // Hides the keyboard whenever the fragment stops, including when the dialog is dismissed
        // or the app goes to the background.
        OrderLan.ocultarTeclado(getActivity(),null);
        super.onStop();
    }
}
