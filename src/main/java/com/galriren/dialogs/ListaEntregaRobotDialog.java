/*
 * Shows the localizers assigned to the robot's delivery trays in a list and returns them to the
 * host activity when one of two buttons is pressed. newInstance stores the request code and the
 * localizer array in the arguments, onCreate reads them back, and onCreateDialog builds the list
 * and wires the buttons. Both buttons first run errorBandejasEntrega, which either rejects the set
 * with a warning dialog or reorders it by tray number. The reordered array then goes through
 * DialogoInterface.onFinishFragmentDialog, with RESULT_OK from the start button and
 * RESULT_CANCELED from the accept button.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.adapters.LocalizadoresRobotAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.orderlan.R;

import java.util.Arrays;

public class ListaEntregaRobotDialog extends DialogFragment
{
	TLocalizador[] listaBandejasEntrega;

	private int RequestCode;
	
	/**
	 * One shared instance: newInstance creates it only while it is null and afterwards just
	 * replaces its arguments, so every call returns the same object.
	 */
	private static ListaEntregaRobotDialog dialog;
	private Button bt_aceptar;
	private Button bt_iniciar;

	// Constructor por defecto vacio.
	public ListaEntregaRobotDialog(){}

	// Constructor a usar para instanciar el objeto.
	// RequestCode: codigo que identifica la accion que se devolvera a la actividad al cerrar el dialogo.
	// listaBandejasEntrega: localizadores asignados a las bandejas del robot.
	public static ListaEntregaRobotDialog newInstance( int RequestCode, TLocalizador[] listaBandejasEntrega)
	{
		if (dialog == null)
		{
			dialog = new ListaEntregaRobotDialog();
		}
		
		Bundle args = new Bundle();
        args.putInt( "KEY_REQUEST_CODE", RequestCode);
        args.putParcelableArray("KEY_LISTA_LOCALIZADORES", listaBandejasEntrega);
        dialog.setArguments( args);
        
        return dialog;
    }

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        RequestCode = getArguments().getInt("KEY_REQUEST_CODE");
        Parcelable[] arrLocalizadores = getArguments().getParcelableArray("KEY_LISTA_LOCALIZADORES");
        // A Bundle rebuilt from a parcel returns an array whose runtime type is Parcelable[], so a
        // plain cast to TLocalizador[] would throw ClassCastException. Arrays.copyOf builds a
        // typed array of the same length, and a missing array stays null.
        listaBandejasEntrega= arrLocalizadores == null ? null : Arrays.copyOf(arrLocalizadores, arrLocalizadores.length, TLocalizador[].class);
    }
    
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState)
    {
        int iColorGris = getActivity().getResources().getColor( R.color.blanco);
		
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// Back key and outside taps do not close the dialog, so the user ends it only through the
		// two buttons inflated from the layout.
		setCancelable(false);
	
		AlertDialog.Builder etDialog = new AlertDialog.Builder( getActivity(), 3);
		
		Context context = getActivity().getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

		final View v = inflater.inflate( R.layout.popup_lista_entrega_robot, null);
		ListView lvListaEntrega = (ListView) v.findViewById(R.id.popup_lista_entrega_lv_localizadores);
		
		LocalizadoresRobotAdapter locAdapter = new LocalizadoresRobotAdapter(getContext(), listaBandejasEntrega);
		lvListaEntrega.setAdapter(locAdapter);
		
		
		bt_aceptar = (Button) v.findViewById(R.id.popup_bt_aceptar);
		bt_aceptar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v)
			{
				// On a duplicated tray a warning is shown as a child dialog and this dialog stays
				// open so the assignment can be corrected. Otherwise the field has already been
				// reordered by tray when it is sent.
				if (errorBandejasEntrega()){
					String sTitulo = getResources().getString(R.string.lista_entrega_robot);
					String sTexto = getResources().getString(R.string.error_bandejas_robot);
					AvisoDialog dialogFragment = AvisoDialog.newInstance( OrderLan.REQUEST_CODE_VOID, sTitulo , sTexto);
					dialogFragment.setNegativeButton(false);
					dialogFragment.show( getChildFragmentManager(), "Dialog" );
				}
				else
				{
					DialogoInterface activity;
					activity = (DialogoInterface) getActivity();

					Intent data = new Intent();
					data.putExtra("KEY_LISTA_LOCALIZADORES", listaBandejasEntrega);

					// The accept button reports RESULT_CANCELED and the start button RESULT_OK
					// with the same data, so the host tells the two actions apart by result code
					// alone.
					activity.onFinishFragmentDialog(RequestCode, Activity.RESULT_CANCELED, data);
					ListaEntregaRobotDialog.this.dismiss();
				}
			}
		});
		
		bt_iniciar = (Button) v.findViewById(R.id.popup_bt_iniciar);
		bt_iniciar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v)
			{
				if (errorBandejasEntrega()){
					String sTitulo = getResources().getString(R.string.lista_entrega_robot);
					String sTexto = getResources().getString(R.string.error_bandejas_robot);
					AvisoDialog dialogFragment = AvisoDialog.newInstance( OrderLan.REQUEST_CODE_VOID, sTitulo , sTexto);
					dialogFragment.setNegativeButton(false);
					dialogFragment.show( getChildFragmentManager(), "Dialog" );
				}
				else{
					DialogoInterface activity;
					activity = (DialogoInterface) getActivity();

					Intent data = new Intent();
					data.putExtra("KEY_LISTA_LOCALIZADORES", listaBandejasEntrega);

					activity.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, data);
					ListaEntregaRobotDialog.this.dismiss();
				}

			}
		});

		// Null buttons leave the AlertDialog without its own button bar, so only the buttons from
		// the inflated layout act.
		etDialog.setPositiveButton(null, null);
		
		etDialog.setNegativeButton(null, null);
		
		etDialog.setView(v);
		
		Dialog dialog = etDialog.create();

		return dialog;
		
    }

    // Reordena la lista por numero de bandeja. Devuelve true si dos localizadores comparten bandeja.
    public boolean errorBandejasEntrega(){

		// Slot k holds the localizer whose tray number is k+1. Trays are 1-based, so each
		// getBandeja() must lie in 1..tray count or the index throws
		// ArrayIndexOutOfBoundsException.
		TLocalizador[] nuevaLista = new TLocalizador[OrderLan.mBellaBot.getNumeroBandejas()];

		int i = 0;

		for(i = 0; i <  OrderLan.mBellaBot.getNumeroBandejas(); i++){

			// Reads the first tray-count entries of the incoming array, so that array must be at
			// least that long. Entries beyond the count are ignored, and null entries are empty
			// trays and are skipped.
			TLocalizador mLoc = listaBandejasEntrega[i];
			if(mLoc != null) {

					// Example with 3 trays: entries with trays 2, none and 1 give [tray 1, tray 2,
					// null] and return false. If the third entry also had tray 2, the method
					// returns true here and leaves the field unchanged.
					if (nuevaLista[mLoc.getBandeja()-1] != null)
						return true;

					nuevaLista[mLoc.getBandeja()-1] = mLoc;
			}
		}

		// Reached only when no tray is duplicated, so the field is replaced only by a complete
		// reordering.
		listaBandejasEntrega = nuevaLista;

		return false;
	}
	
    public int show( FragmentTransaction transaction, String tag)
    {
        // Passing false makes commit throw IllegalStateException if the host has already saved its
        // state.
        return show( transaction, tag, false);
    }
    
    public void show( FragmentManager fm, String tag)
    {
        FragmentTransaction transaction = fm.beginTransaction();
        
        transaction.add( this, tag);
        // Commits with state loss allowed and without a back-stack entry, so showing after the
        // host saved its state does not throw.
        transaction.commitAllowingStateLoss();
    }
    
    public int show( FragmentTransaction transaction, String tag, boolean allowStateLoss)   
    {
        transaction.add( this, tag);
        int mBackStackId;
        
        if ( allowStateLoss)
        {
            mBackStackId = transaction.commitAllowingStateLoss();
        }
        else
        {
           mBackStackId = transaction.commit();
        }
        
        // commit returns a back-stack id only if the caller added the transaction to the back
        // stack; otherwise the value is negative.
        return mBackStackId;
    }  
}
