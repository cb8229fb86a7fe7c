/*
 * Shows a one-instance alert popup with a title, a text, an optional icon and up to three buttons,
 * and reports the button pressed to the host activity. Callers get the shared instance from
 * newInstance, which resets the button texts and flags and replaces the arguments. They may then
 * adjust it with the setters and setStringData before showing it. onCreate copies the request
 * code, title and text out of the arguments, and onCreateDialog builds the view from those fields.
 * Each button hands the request code, a result code and, for two of them, a copy of the arguments
 * to onFinishFragmentDialog.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.OrderLan;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.orderlan.R;

public class AvisoDialog extends DialogFragment {
	private int RequestCode;
	private String sTitulo;
	private String sTexto;
	private Drawable dIcon;
	private boolean bCancelable = false;
	private String positiveText;
	private String negativeText;
	private boolean negativeButton = false;	
	private String neutralText;
	private boolean neutralButton = false;	
	private boolean bIcon = false;
	private Activity activity;

	/**
	 * Single instance shared by every newInstance call and by setStringData; each new call
	 * reconfigures and returns this same object.
	 */
	private static AvisoDialog dialog;
	private TextView tv_titulo;
	private TextView tv_texto;
	private ImageView iv_icon;	
	
	public void setPositiveText(String text) {
		this.positiveText = text;
	}	
	
	public void setNegativeText(String text) {
		this.negativeText = text;
	}	
	
	public void setNegativeButton(boolean value) {
		this.negativeButton = value;
	}
	
	public void setNeutralText(String text) {
		this.neutralText = text;
	}	

	public void setNeutralButton(boolean value) {
		this.neutralButton = value;
	}
	
	public void setActivity(Activity activityAux) {
		this.activity = activityAux;
	}	

	public void setIconVisibilty(boolean value) {		
		this.bIcon = value;		
	}
	
	public void setIcon(Drawable drawable) {
		this.dIcon = drawable;
	}	
	
	// Añadir dato específico
	public void setStringData( String clave, String string ) {
		// Writes into the shared instance's arguments, so it works only after newInstance has run.
		// The pair then travels back in the Intent extras of the positive and neutral results,
		// next to the request code, title and text.
		dialog.getArguments().putString( clave, string );
	}

	// Constructor
 	public static AvisoDialog newInstance( int RequestCode, String titulo, String texto ) {					
 		// The first call creates the instance; later calls dismiss whatever the shared instance is
 		// showing before reconfiguring it.
 		if( dialog == null) {
			dialog = new AvisoDialog();
		} else {
			dialog.dismiss();
		}
 		dialog.setPositiveText( OrderLan.context.getResources().getString(R.string.aceptar));
 		dialog.setNegativeText( OrderLan.context.getResources().getString(R.string.cancelar));
 		dialog.setNeutralText( OrderLan.context.getResources().getString(R.string.cerrar) );
 		// The negative button, the neutral button and the icon are reset on each call, but the
 		// drawable keeps whatever an earlier caller set.
 		dialog.setNegativeButton(false);
 		dialog.setNeutralButton(false);		
 		dialog.setIconVisibilty(false);
 		
		Bundle args = new Bundle();
		
		args.putInt("KEY_REQUEST_CODE", RequestCode);		
		args.putString("KEY_TITULO", titulo);	
		args.putString("KEY_TEXTO", texto);
		
		// A reused instance already has a Bundle, so its contents are swapped in place; clearing
		// first drops keys that an earlier setStringData left behind.
		if( dialog.getArguments() != null ) {
			dialog.getArguments().clear();
			dialog.getArguments().putAll(args);
		}
		else
			dialog.setArguments(args);		
					
		return dialog;
	}	

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.RequestCode = getArguments().getInt("KEY_REQUEST_CODE");		
		this.sTitulo = getArguments().getString("KEY_TITULO");		
		this.sTexto = getArguments().getString("KEY_TEXTO");
		
		// Takes the host from the fragment itself, replacing any value passed to setActivity;
		// onDetach clears it again.
		this.activity = getActivity();
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the references to the inflated views so the static shared instance does not keep a
		// destroyed view hierarchy alive.
		tv_titulo = null;
		tv_texto = null;
		iv_icon = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
		
		AlertDialog.Builder etDialog = new AlertDialog.Builder( getActivity(), AlertDialog.THEME_HOLO_LIGHT );

		// Both the builder and the fragment are made non-cancelable, so back presses and outside
		// touches do not close the popup; only a button does.
		etDialog.setCancelable(false);
        this.setCancelable(false);        
		
		Context contexto = getActivity().getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

		View v = inflater.inflate(R.layout.popup, null);

		tv_titulo = (TextView) v.findViewById(R.id.popup_tv_titulo);
		tv_titulo.setText(sTitulo);
		
		tv_texto = (TextView) v.findViewById(R.id.popup_tv_texto);
		tv_texto.setText(sTexto);		
		
		iv_icon = (ImageView) v.findViewById(R.id.popup_iv_icon);
		// Hidden by default and shown only after setIconVisibilty(true). The drawable is applied
		// only when one was set; otherwise the layout's own image stays.
		iv_icon.setVisibility(View.GONE);
	
		if( bIcon == true ) {
			iv_icon.setVisibility(View.VISIBLE);
			if( dIcon != null)
				iv_icon.setImageDrawable(dIcon);
		}
	
		// The button texts live in fields only; a fragment recreated by the system gets the default.
		if (positiveText == null) positiveText = getString(R.string.aceptar);
		etDialog.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// Any exception from the beep or the callback is caught and dropped, so the dialog
	        	// is dismissed either way. The callback runs only when the host implements
	        	// DialogoInterface.
	        	try {
	        		OrderLan.beepManager.playBeepSoundAndVibrate();
					Intent data = new Intent();
					if( getArguments() != null )
						data.putExtras( getArguments() );
					if( activity instanceof DialogoInterface ) {
						DialogoInterface dialogInterface = (DialogoInterface) activity;							
						dialogInterface.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, data );	
					}
					
				}catch (Exception e) {
					
				}
				dialog.dismiss();	        	
	        }
	    });	
		
		
		// The cancel result carries RESULT_CANCELED and no Intent.
		if( negativeButton == true) {
			etDialog.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	OrderLan.beepManager.playBeepSoundAndVibrate();	        	
					DialogoInterface dialogInterface = (DialogoInterface) activity;			
					dialogInterface.onFinishFragmentDialog(RequestCode, Activity.RESULT_CANCELED, null );					
					dialog.dismiss();	        	
		        }
		    });	
		}
		
		// The neutral result uses RESULT_FIRST_USER and, like the positive one, returns a copy of
		// the arguments.
		if( neutralButton == true) {
			etDialog.setNeutralButton( neutralText, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	OrderLan.beepManager.playBeepSoundAndVibrate();			        
					Intent data = new Intent();
					if( getArguments() != null )
						data.putExtras( getArguments() );
					
		        	DialogoInterface dialogInterface = (DialogoInterface) activity;			
		        	dialogInterface.onFinishFragmentDialog(RequestCode, Activity.RESULT_FIRST_USER, data );
		        	dialog.dismiss();	        	
		        }
		    });					
		}
		
		etDialog.setView(v);
		
		Dialog dialog =  etDialog.create();
		
	    return dialog;       
    }	
	
	
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Defaults to a normal commit, which is not allowed after the host has saved its state.
        return show(transaction, tag, false);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
    	
	    final String TAG = tag;
        final FragmentManager fmi = fm;
	
	    try{
            // Running pending transactions first lets findFragmentByTag see a fragment whose add
            // was only queued. The old fragment with the same tag is then removed and this one
            // added in a single transaction.
            fmi.executePendingTransactions();                
            Fragment fg = fmi.findFragmentByTag(TAG);
            FragmentTransaction transaction = fmi.beginTransaction();
            if (fg != null)
              transaction.remove(fg);

            transaction.add(this, tag);
            // Committing with state loss allowed lets the popup be shown even after the activity
            // has saved its state; any failure is only printed.
            transaction.commitAllowingStateLoss();
        } catch(Exception e) {

            e.printStackTrace();
        }             
        
    }


    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
      
            // A failed add is printed and the commit still runs. The return value is the commit's
            // result: the back stack id, or a negative number when the transaction was not added
            // to the back stack.
            try {
            transaction.add(this, tag);                
        } catch(Exception e) {

            e.printStackTrace();
        }    
        
        int mBackStackId;
        if (allowStateLoss) {
            mBackStackId = transaction.commitAllowingStateLoss();
        } else {
            mBackStackId = transaction.commit();
        }
       
        return mBackStackId;
    }	
    
}
