/*
 * Shows a list of hotel reservations in a dialog and hands the tapped one to a Cobrar host.
 * newInstance keeps one shared static instance: it dismisses that instance if it already exists
 * and swaps its arguments for the new request code, title and list. onCreate reads those arguments
 * back, onCreateDialog builds the list view from them, and onDestroy clears the shared reference.
 * Both show methods add the fragment through a transaction, and the FragmentManager variant first
 * removes any fragment already holding the same tag.
 */
package com.galriren.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.adapters.ReservasHoteLanAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TReservaHoteLan;
import com.galriren.orderlan.Cobrar;
import com.galriren.orderlan.R;

import java.util.ArrayList;

/**
 * List of hotel reservations. Tapping one passes it to the Cobrar host and closes the dialog;
 * there are no buttons, so back (the fragment stays cancelable) closes it without a choice.
 */
public class ReservasHoteLanDialog extends DialogFragment {

	private String sTitulo;
	private String sTexto;
	private TextView tv_titulo;
	private ArrayList<TReservaHoteLan> alReservasHoteLan;
	/**
	 * Set by newInstance to the "aceptar" string resource.
	 */
	private String posTxt;
	/**
	 * A single shared instance, created once and reused by newInstance until it is destroyed.
	 */
	private static ReservasHoteLanDialog dialog = null;
	private LinearLayout ll_no_data;
	private ListView lv_reservas;
	private int RequestCode;
	private Activity activity;
	private ReservasHoteLanAdapter adapterReservas;

	public void setPosTxt(String posTxt) {
		this.posTxt = posTxt;
	}

	public void setListaLineasEstado(
			ArrayList<TReservaHoteLan> alReservasHotelanAux) {
		alReservasHoteLan = alReservasHotelanAux;
	}

	public void setActivity(Activity activityAux) {
		activity = activityAux;
	}

	/**
	 * Reuses the shared instance, so every caller gets the same fragment and any open copy is
	 * dismissed before the new arguments go in.
	 */
	static public ReservasHoteLanDialog newInstance(int RequestCode,
			String titulo, ArrayList<TReservaHoteLan> alReservasHoteLan) {

		if (dialog == null)
			dialog = new ReservasHoteLanDialog();

		else if (dialog != null)
			dialog.dismiss();

		dialog.setPosTxt(OrderLan.context.getResources().getString(
				R.string.aceptar));

		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
		args.putString("KEY_TITULO", titulo);
		args.putParcelableArrayList("KEY_RESERVAS_HOTELAN", alReservasHoteLan);

		// An existing bundle is cleared and refilled in place rather than replaced, because the
		// fragment library can reject setArguments on a fragment that has already been attached.
		if (dialog.getArguments() != null) {
			dialog.getArguments().clear();
			dialog.getArguments().putAll(args);
		} else {
			dialog.setArguments(args);
		}

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null here, which holds only when the fragment came from
		// newInstance; otherwise this throws a NullPointerException.
		RequestCode = getArguments().getInt("KEY_REQUEST_CODE");
		sTitulo = getArguments().getString("KEY_TITULO");
		alReservasHoteLan = getArguments().getParcelableArrayList(
				"KEY_RESERVAS_HOTELAN");

		// Replaces any Activity given through setActivity with the current host.
		activity = getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared reference is cleared only if it still points at this fragment, so destroying
		// an older copy cannot drop a newer one.
		if (dialog == this)
			dialog = null;
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog;

		// The pan mode is set on the host's window and stays in force after the dialog closes.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		AlertDialog.Builder etDialog = new AlertDialog.Builder(getActivity(), 3);
		// The fragment stays cancelable and overrides this flag: the dialog has no button, so
		// back is the way out when no reservation fits.
		etDialog.setCancelable(false);

		LayoutInflater li = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// A null root means any layout parameters on the layout's root element are dropped, which
		// is what the InflateParams suppression covers.
		View view = li.inflate(R.layout.popup_reservas_hotelan, null);

		tv_titulo = (TextView) view
				.findViewById(R.id.popup_reservas_hotelan_titulo);
		tv_titulo.setText(sTitulo);

		ll_no_data = (LinearLayout) view
				.findViewById(R.id.popup_reservas_hotelan_ll_no_lineas);
		lv_reservas = (ListView) view
				.findViewById(R.id.popup_reservas_hotelan_lv_lineas);

		adapterReservas = new ReservasHoteLanAdapter(activity,
				alReservasHoteLan);
		lv_reservas.setAdapter(adapterReservas);
		lv_reservas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_reservas.setSelector(R.drawable.selector_listview_row);

		// The list is always shown and the empty-data layout always hidden, even when the
		// reservation list is empty.
		lv_reservas.setVisibility(View.VISIBLE);
		ll_no_data.setVisibility(View.GONE);

		AdapterView.OnItemClickListener click_reserva = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				TReservaHoteLan mReserva = (TReservaHoteLan) adapter
						.getAdapter().getItem(position);

				// With any other host the tap does nothing and the dialog stays open.
				if (activity instanceof Cobrar) {
					Cobrar CobrarActivity = (Cobrar) activity;
					CobrarActivity.seleccionarReserva(mReserva);
					
					// Dismisses this dialog.
					ReservasHoteLanDialog.this.dismiss();
				}
			}
		};

		lv_reservas.setOnItemClickListener(click_reserva);

		etDialog.setView(view);

		dialog = etDialog.create();
		return dialog;
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Uses a plain commit, which throws if the host state has already been saved.
		return show(transaction, tag, false);
	}

	@Override
	public void show(FragmentManager fm, String tag) {
		try {
			// Runs pending commits first so that a fragment added by an earlier, still-queued show
			// can be found by its tag.
			fm.executePendingTransactions();

			Fragment fg = fm.findFragmentByTag(tag);
			FragmentTransaction transaction = fm.beginTransaction();
			if (fg != null)
				transaction.remove(fg);
			transaction.add(this, tag);
			// Committing with state loss allowed avoids an exception after onSaveInstanceState.
			// Any failure is printed, and the dialog is then not shown.
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int show(FragmentTransaction transaction, String tag,
			boolean allowStateLoss) {
		int mBackStackId;
		try {
			// If add fails, the error is printed and the transaction is still committed.
			transaction.add(this, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (allowStateLoss) {
			mBackStackId = transaction.commitAllowingStateLoss();
		} else {
			mBackStackId = transaction.commit();
		}

		// commit returns a back stack id only when addToBackStack was called; since it is not
		// called here, the value is negative.
		return mBackStackId;
	}
}
