/*
 * Collects four registration fields (client, contract, bundle and detail) and hands them to the
 * host activity as Intent extras when the user accepts. newInstance stores the request code, app
 * name and app version in the arguments, and onCreate reads them back. onCreateDialog inflates the
 * form and wires the two buttons. Accept calls DialogoInterface.onFinishFragmentDialog with result
 * -1 and the four strings, and cancel only dismisses. onStop hides the keyboard when the dialog
 * stops.
 */
package com.galriren.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.OrderLan;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.orderlan.R;

public class RegisterDeviceDialog extends DialogFragment
{
	private int iRequestCode;
	private String sAppName;
	private String sAppVersion;

	private EditText et_cliente;
	private EditText et_contrato;
	private EditText et_bundle;
	private EditText et_detalle;

	// Constructor por defecto vacio.
	public RegisterDeviceDialog(){}

	// Constructor a usar para instanciar el objeto.
	// RequestCode: codigo que identifica la accion que se devolvera a la actividad al cerrar el dialogo.
	// AppName: nombre de la aplicacion.
	// AppVersion: version de la aplicacion.
	public static RegisterDeviceDialog newInstance( int RequestCode, String AppName, String AppVersion)
	{
		RegisterDeviceDialog dialog = new RegisterDeviceDialog();
		
		Bundle args = new Bundle();
        args.putInt( "KEY_REQUEST_CODE", RequestCode);
        args.putString( "KEY_APP_NAME", AppName);
        args.putString( "KEY_APP_VERSION", AppVersion);
        dialog.setArguments( args);
        
        return dialog;
    }

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        
        iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");
        sAppName = getArguments().getString("KEY_APP_NAME");
        sAppVersion = getArguments().getString("KEY_APP_VERSION");
    }
    
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState)
    {
			// ADJUST_NOTHING keeps the activity behind from resizing when the keyboard opens for
			// the form.
			getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		// Back and outside taps are ignored, so only the two buttons end the dialog.
		setCancelable(false);
	
		AlertDialog.Builder etDialog;
		
			etDialog = new AlertDialog.Builder( getActivity(), 3);
		
		Context context = getActivity().getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate( R.layout.popup_registerdevice, null);
		
		et_cliente = (EditText) v.findViewById( R.id.popup_registro_et_cliente);
		
		et_contrato = (EditText) v.findViewById( R.id.popup_registro_et_contrato);

		et_bundle = (EditText) v.findViewById( R.id.popup_registro_et_bundle);

		et_detalle = (EditText) v.findViewById( R.id.popup_registro_et_detalle);
		
		// The client field gets focus and the keyboard is requested for it at once. The window's
		// SOFT_INPUT_STATE_VISIBLE set below also asks for the keyboard when the dialog gains
		// focus.
		et_cliente.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_cliente, 0);
		
		etDialog.setPositiveButton( "Aceptar", new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which)
			{
				Intent data = new Intent();
                // Every field is sent as text even when empty, so the host receives empty strings
                // rather than missing extras.
                data.putExtra( "KEY_CLIENTE", et_cliente.getText().toString());
				data.putExtra( "KEY_CONTRATO", et_contrato.getText().toString());
				data.putExtra( "KEY_BUNDLE", et_bundle.getText().toString());
				data.putExtra( "KEY_DETALLE", et_detalle.getText().toString());

				DialogoInterface dialogInterface;
                dialogInterface= (DialogoInterface) getActivity();
				// -1 equals Activity.RESULT_OK. The host activity must implement DialogoInterface
				// or the cast above throws.
				dialogInterface.onFinishFragmentDialog( iRequestCode, -1, data);

				dialog.dismiss();
			}
		});
		
		etDialog.setNegativeButton( "Cancelar", new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which)
			{
				// Cancel sends no result, so a host waiting on iRequestCode gets no callback for
				// it.
				dialog.dismiss();
			}
		});
		
		etDialog.setView(v);
		  
		Dialog dialog = etDialog.create();
        
        // Clearing these flags lets the keyboard attach to the form's EditTexts inside the
        // AlertDialog window.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		return dialog;
		
    }
    
	/**
	 * Hides the keyboard before the fragment stops, because the form forced it visible.
	 */
	public void onStop()
    {
		OrderLan.ocultarTeclado( getActivity(), null );
		
		super.onStop();
    }
    
    public int show( FragmentTransaction transaction, String tag)
    {
        return show( transaction, tag, false);
    }
    
    /**
     * allowStateLoss chooses between commitAllowingStateLoss and a plain commit, which throws once
     * the host has saved its state.
     */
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
        
        return mBackStackId;
    }  
}
