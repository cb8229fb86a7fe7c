/*
 * Shows a kitchen-status dialog that lists TLineaEstado lines, with a spinner of distinct monitors
 * that filters the list. newInstance dismisses a previous instance that is still added, then keeps
 * the new one in a static field, and onDestroy clears that field only if it still points to this
 * instance. onCreate reads the request code, title and lines from the arguments. onCreateDialog
 * builds the spinner from getMonitores, restores the last chosen monitor from preferences, and on
 * each selection saves the position and filters the list adapter by the monitor's key.
 * show(FragmentManager) swaps out any fragment with the same tag and catches any exception.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.adapters.LineasEstadoCocinaAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaEstado;
import com.galriren.orderlan.R;
import com.galriren.utils.SpinnerUtils;

import java.util.ArrayList;

public class InfoCocinaDialog extends DialogFragment {

    private TextView tv_titulo, tv_leyenda;
    private  String sTitulo;
    private String sTexto,posTxt;
    private int RequestCode;
    private LinearLayout ll_no_data;
    private Spinner sp_monitor;
    private ArrayList<TLineaEstado> alLineasEstado;
    private ListView lv_lineas_estados;
    /**
     * onCreate overwrites this with the host activity, so a value given to setActivity lasts only
     * until then; the list adapter is built from it.
     */
    private Activity activity;
    /**
     * The last created instance; an existing one is dismissed before a new one is created.
     */
    private static InfoCocinaDialog dialog;
    private LineasEstadoCocinaAdapter adapterLineasEstado;

    public void setPosTxt(String posTxt)
    {
        this.posTxt = posTxt;
    }
    /**
     * onCreate replaces this list with the one from the arguments, so only newInstance decides
     * which lines are shown.
     */
    public void setListaLineasEstado(ArrayList<TLineaEstado> alLineasEstadoAux)  {alLineasEstado = alLineasEstadoAux;}
    public void setActivity(Activity activityAux)  {activity = activityAux;}

    //Create an instance of the dialog fragment and return it
    public static InfoCocinaDialog newInstance(int RequestCode, String titulo, ArrayList<TLineaEstado> alLineasEstado)
    {
        // Only an instance that is still attached is dismissed; one already removed is simply
        // replaced.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }
        dialog = new InfoCocinaDialog();

        dialog.setPosTxt(OrderLan.context.getResources().getString(R.string.aceptar));

        Bundle args = new Bundle();

        args.putInt("KEY_REQUEST_CODE", RequestCode);
        args.putString("KEY_TITULO", titulo);
        args.putParcelableArrayList("KEY_LINEAS_ESTADOS",alLineasEstado);


        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RequestCode = getArguments().getInt("KEY_REQUEST_CODE");
        sTitulo = getArguments().getString("KEY_TITULO");
        alLineasEstado = getArguments().getParcelableArrayList("KEY_LINEAS_ESTADOS");

        activity = getActivity();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static field only when it still points here, so a newer instance created in
        // the meantime is kept.
        if (dialog == this) {
            dialog = null;
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );

        AlertDialog.Builder etDialog =new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
        etDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_info_cocina,null);


        tv_titulo = view.findViewById(R.id.popup_info_cocina_titulo);
        tv_titulo.setText(sTitulo);

        ll_no_data = view.findViewById(R.id.popup_info_cocina_ll_no_lineas);

        lv_lineas_estados = view.findViewById(R.id.popup_info_cocina_lv_lineas);
        Spinner sp_monitor =  view.findViewById(R.id.popup_info_cocina_spinner_monitor);
        // One spinner entry per distinct monitor key, in the order the monitors first appear among
        // the lines.
        ArrayList<SpinnerUtils> listaMonitores = getMonitores(alLineasEstado);

        ArrayAdapter<SpinnerUtils> monitoresAdapter = new ArrayAdapter<>(getContext(),R.layout.spinner_item, listaMonitores);
        monitoresAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);

        sp_monitor.setAdapter(monitoresAdapter);

        try {//Coloco por defecto el último monitor que escogió el usuario
            int iUltimoSeleccionado = OrderLan.bdPrefs.getInt("KEY_ULTIMO_MONITOR",0);

            // Index 0 is the default, so only saved positions from 1 to size − 1 are applied; a
            // saved 2 works with three monitors but is ignored with two.
            if ( iUltimoSeleccionado>0  && iUltimoSeleccionado < listaMonitores.size()) {
                sp_monitor.setSelection(iUltimoSeleccionado);
            }
        } catch (Exception ignored) {

        }


        // Spinner calls this after layout for its initial selection as well, and by then
        // adapterLineasEstado has been created further below.
        sp_monitor.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the position rather than the monitor key, so the restore above depends on
                // the monitor order staying the same.
                OrderLan.setIntPref(OrderLan.bdPrefs, "KEY_ULTIMO_MONITOR", position);
                //Cambiar los datos de la línea
                if (lv_lineas_estados.getAdapter() == null) {
                    lv_lineas_estados.setAdapter(adapterLineasEstado);
                }

                SpinnerUtils mMonitor = listaMonitores.get(position);
                // Filtering runs asynchronously and shows only the lines whose monitor matches
                // this key.
                adapterLineasEstado.getFilter().filter(mMonitor.getKey());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapterLineasEstado = new LineasEstadoCocinaAdapter(activity,alLineasEstado);

        lv_lineas_estados.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_lineas_estados.setSelector(R.drawable.selector_listview_row);
        // With no lines, the list is hidden and the no-data panel is shown instead.
        boolean bVacio = alLineasEstado.isEmpty();
        lv_lineas_estados.setVisibility(bVacio ? View.GONE : View.VISIBLE);
        ll_no_data.setVisibility(bVacio ? View.VISIBLE : View.GONE);

        tv_leyenda = view.findViewById(R.id.popup_info_cocina_tv_leyenda);
        // The legend is HTML from a string resource; OrderLan.imgGet supplies the drawables for
        // its image tags.
        tv_leyenda.setText(Html.fromHtml(getString(R.string.leyenda_estado_cocina), OrderLan.imgGet, null), TextView.BufferType.SPANNABLE);

        etDialog.setView(view);

        Dialog dialog = etDialog.create();

        return dialog;

    }

    /**
     * Deduplicates by key with a linear scan, and the first line seen for a key supplies the
     * description; for example keys A, B, A give [A, B].
     */
    public ArrayList<SpinnerUtils> getMonitores(ArrayList<TLineaEstado> listaLineasEstado) {

        ArrayList<SpinnerUtils> listaMonitores= new ArrayList<>();

        for (TLineaEstado mLineaEstado:listaLineasEstado) {

            SpinnerUtils spMonitor = new SpinnerUtils(mLineaEstado.getsCodMonitor(), mLineaEstado.getsDescMonitor());

            //Solo añado el monitor si no está ya en el listado

            boolean bExiste = false;

            for(SpinnerUtils mMonitor : listaMonitores){
                if(mMonitor.getKey().equals(spMonitor.getKey())){
                    bExiste = true;
                }
            }

            if (!bExiste) {
                listaMonitores.add(spMonitor);
            }
        }
        return listaMonitores;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
          return show(transaction, tag, false);
    }

    @Override
    public void show(FragmentManager fm, String tag) {


        try {
            // Runs pending transactions first so findFragmentByTag also sees a fragment that was
            // committed moments ago.
            fm.executePendingTransactions();

            Fragment fg = fm.findFragmentByTag(tag);
            FragmentTransaction ft = fm.beginTransaction();
            if (fg != null) {
                // The old fragment with this tag is removed in the same transaction that adds this
                // one, so only one stays under the tag.
                ft.remove(fg);
            }

            ft.add(this,tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {

        try {
            // A failed add is only logged, and the commit below still runs.
            transaction.add(this, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int mBackStackId;
        if(allowStateLoss) {
            // Returns the commit result, which is negative because the transaction is never added
            // to the back stack.
            mBackStackId = transaction.commitAllowingStateLoss();
        } else {
            mBackStackId = transaction.commit();
        }

        return mBackStackId;
    }


}
