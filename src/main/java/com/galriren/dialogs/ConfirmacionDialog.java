/*
 * Shows a yes/no dialog with a title and text taken from its arguments, which cannot be dismissed
 * by touching outside it or by pressing back. Aceptar reports RESULT_OK and Cancelar reports
 * RESULT_CANCELED to the host activity, through DialogoInterface, with the request code given to
 * newInstance and no data.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.OrderLan;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.orderlan.R;

public class ConfirmacionDialog extends DialogFragment {
	private String sTitulo, sTexto;
	private int iRequestCode;
	
	/**
	 * The arguments Bundle carries the request code, title and text across recreation. onCreate
	 * restores them into the fields, so the dialog must be created through this method.
	 */
	public static ConfirmacionDialog newInstance(int RequestCode, String sTituloAux, String sTextoAux) {

		ConfirmacionDialog dialog = new ConfirmacionDialog();
		
		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
		args.putString("KEY_TITULO", sTituloAux);
		args.putString("KEY_TEXTO", sTextoAux);

		dialog.setArguments(args);

		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");
		sTitulo = getArguments().getString("KEY_TITULO");
		sTexto = getArguments().getString("KEY_TEXTO");
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setCancelable(false); // Para que no se pueda cerrar tocando fuera del dialog
		final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity(),3);
		
		LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.popup, null);
		
		TextView tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
		tv_titulo.setText(sTitulo);
		
		TextView tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);
		tv_texto.setText(sTexto);
				
		// Beeps, then hands the request code to the activity with RESULT_OK before closing the
		// dialog. The activity tells which confirmation answered by the code alone, since no
		// Intent is attached.
		confirmDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OrderLan.beepManager.playBeepSoundAndVibrate();

				// The host activity must implement DialogoInterface, or this cast throws a
				// ClassCastException.
				DialogoInterface dialogoInterface = (DialogoInterface) getActivity();	               
                dialogoInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_OK, null);                
                dialog.dismiss();
			}
		});
		
		confirmDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OrderLan.beepManager.playBeepSoundAndVibrate();
				                
				DialogoInterface dialogoInterface = (DialogoInterface) getActivity();	               
                dialogoInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_CANCELED, null);                
                dialog.dismiss();
			}
		});

		confirmDialog.setView(view);

		return confirmDialog.create();
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return show(transaction, tag, false);
	}

	/**
	 * Adds the dialog to the transaction and commits it, allowing state loss only when asked. The
	 * two-argument show always passes false, so it uses a plain commit.
	 */
	public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
		transaction.add(this, tag);
		int mBackStackId;
		if (allowStateLoss)
			mBackStackId = transaction.commitAllowingStateLoss();
		else
			mBackStackId = transaction.commit();

		return mBackStackId;
	}
}
