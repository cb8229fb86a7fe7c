/*
 * Lets the user pick a diner position by tapping one of several numbered square buttons, and
 * returns the chosen 1-based number to the host activity. newInstance reuses one static instance,
 * dismissing it if it already exists, and stores the request code and the number of positions in
 * the arguments. onCreate reads them, and onCreateDialog builds the buttons in a FlowLayout. A
 * button sends RESULT_OK with KEY_POSICION_COMENSAL, cancel sends RESULT_CANCELED with null data,
 * and show(FragmentManager, String) removes any fragment under the same tag before adding this
 * one.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.OrderLan;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.orderlan.R;
import com.galriren.views.FlowLayout;

public class PosicionComensalDialog extends DialogFragment
{
	/**
	 * Used only to size the buttons, so five fit side by side; further rows come from the flow
	 * layout wrapping.
	 */
	final int NUMERO_BOTONES = 5;
	
	private static PosicionComensalDialog dialog;
	private FlowLayout panel_posiciones;
	private int iPosicionesLocalizador;
	private int color_fondo;
	private int bt_height;
	private int bt_width;
	private float tamano;

	private int RequestCode;

	// Constructor por defecto vacio.
	public PosicionComensalDialog(){}

	// Constructor a usar para instanciar el objeto.
	// RequestCode: codigo que identifica la accion que se devolvera a la actividad al cerrar el dialogo.
	// iPosicionesLocalizador: numero de posiciones que se mostraran como botones.
	public static PosicionComensalDialog newInstance( int RequestCode, int iPosicionesLocalizador)
	{
		if (dialog == null)
		{
			dialog = new PosicionComensalDialog();
		}
		else
		{
			// An instance still shown from an earlier call is closed before it receives new
			// arguments and is shown again.
			dialog.dismiss();

		}
		
		Bundle args = new Bundle();
        args.putInt( "KEY_REQUEST_CODE", RequestCode);
        args.putInt( "KEY_NUMERO", iPosicionesLocalizador);
        dialog.setArguments( args);
        
        return dialog;
    }

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        RequestCode = getArguments().getInt("KEY_REQUEST_CODE");
        iPosicionesLocalizador = getArguments().getInt("KEY_NUMERO");
    }
    
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState)
    {
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		setCancelable(false);
	   	   		
		AlertDialog.Builder etDialog = new AlertDialog.Builder( getActivity(), 3);
		
		Context context = getActivity().getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

		final View v = inflater.inflate( R.layout.popup_posicion_comensales, null);
		
		panel_posiciones = (FlowLayout) v.findViewById( R.id.flowlayout_posiciones);

		// Square buttons take 90% of the screen width split into five, truncated to int. With 1080
		// px, 972 / 5 = 194.4, so each side is 194 px.
		double anchoPantalla = OrderLan.mScreenWidthPixels * 0.9;
		
		bt_width = (int) ( anchoPantalla / NUMERO_BOTONES);
		bt_height = (int) ( anchoPantalla / NUMERO_BOTONES);
				
		String keyTamano = getResources().getString(R.string.key_tamano_texto_comentario);
		// Text size comes from the preference under the comment text-size key, falling back to the
		// default, and then goes through OrderLan.getSizeText.
		tamano = OrderLan.bdPrefs.getFloat( keyTamano, OrderLan.TAMANO_TEXTO_COMENTARIOS_DEFECTO);
		tamano = OrderLan.getSizeText(tamano);

		color_fondo = getActivity().getResources().getColor( R.color.gris_claro_mas);
		
		// Clears any children the freshly inflated layout already has, so the panel holds only the
		// generated buttons.
		panel_posiciones.removeAllViews();

		// A count of zero or less builds no buttons, leaving only cancel.
		if ( iPosicionesLocalizador > 0 )
		{
			int i;
			
			for ( i = 0; i < iPosicionesLocalizador; i ++ )
			{
				// A final per-iteration copy lets each listener capture its own position. With 4
				// positions the buttons read 1 to 4 and return 1 to 4.
				final int iPos = i + 1;

				View nuevoBoton   =  OrderLan.crearBoton( "", String.valueOf( i + 1), bt_width, bt_height, tamano, color_fondo);
				
				nuevoBoton.setPadding( OrderLan.PADDING_BOTON_ARTICULO_LEFT, OrderLan.PADDING_BOTON_ARTICULO_TOP,
						OrderLan.PADDING_BOTON_ARTICULO_RIGHT, OrderLan.PADDING_BOTON_ARTICULO_BOTTOM );
			
				nuevoBoton.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v)
					{
						Intent data = new Intent();
		                data.putExtra("KEY_POSICION_COMENSAL", iPos);

						// The host activity must implement DialogoInterface, or this cast throws
						// ClassCastException.
						DialogoInterface dialogInterface = (DialogoInterface) getActivity();

						dialogInterface.onFinishFragmentDialog( RequestCode, Activity.RESULT_OK, data);

						PosicionComensalDialog.this.dismiss();
					}
				});
			
				panel_posiciones.addView( nuevoBoton);
			}
		}
		
		etDialog.setNegativeButton( getResources().getString( R.string.cancelar), new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which)
			{
				DialogoInterface  dialogInterface = (DialogoInterface) getActivity();

				// Cancel sends null data, so the receiver must not read extras for
				// RESULT_CANCELED.
				dialogInterface.onFinishFragmentDialog( RequestCode, Activity.RESULT_CANCELED, null);

				dialog.dismiss();
			}
		});
		
		etDialog.setView(v);
		  
		Dialog dialog = etDialog.create();
        
        dialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		return dialog;
    }
    
	public int show( FragmentTransaction transaction, String tag)
    {
        return show( transaction, tag, false);
    }
    
    public void show( FragmentManager fm, String tag)
    {
    		try
        	{
        		// Runs queued transactions first so that a dialog committed just before is visible
        		// to findFragmentByTag and gets removed, leaving one fragment per tag.
        		fm.executePendingTransactions();
        		Fragment fg = fm.findFragmentByTag(tag);
                  	FragmentTransaction transaction = fm.beginTransaction();
            
            	if (fg != null)
            	{
                	transaction.remove(fg);
            	}
            
            	transaction.add(this, tag);
            	transaction.commitAllowingStateLoss();
        	}
        	catch (Exception e)
        	{
        		// Any failure is only printed, so the dialog simply does not appear.
        		e.printStackTrace();
        	}
    }
    
    public int show( FragmentTransaction transaction, String tag, boolean allowStateLoss)
    {
        transaction.add( this, tag);
        int mBackStackId;
        
        if ( allowStateLoss)
        {
            // commitAllowingStateLoss is used only when the caller asks for it; plain commit
            // throws after the host saved its state.
            mBackStackId = transaction.commitAllowingStateLoss();
        }
        else
        {
           mBackStackId = transaction.commit();
        }
        
        return mBackStackId;
    }  
}
