/*
 * Asks for a password or PIN in a non-cancelable dialog, checks it against the local database and
 * reports the outcome to the target fragment if one is set, otherwise to the host activity.
 * newInstance puts only the request code in the arguments. The title, prompt, button texts and the
 * two mode flags come from setters called before showing, and onSaveInstanceState with onCreate
 * carries them across re-creation. The positive button turns the check into -1 for accepted or 1
 * for rejected, and the negative button sends RESULT_CANCELED.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.OrderLan;
import com.galriren.datasources.DSVendedor;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.orderlan.R;

public class PedirPassDialog extends DialogFragment
{
	// Constructor por defecto vacio.
	public PedirPassDialog(){}

	private int iRequestCode;

	private Activity activity;

	private Fragment fragment;

	/**
	 * Consulted only when bPassAdmin is false and no custom prompt is set: true then asks for a
	 * numeric PIN and false for a text password.
	 */
	public boolean bTecladoNumerico = false;
	/**
	 * True checks the entry as the administrator password; false checks it against the login held
	 * by OrderLan.Vendedor.
	 */
	public boolean bPassAdmin = true;

	/**
	 * A non-empty value replaces the built-in prompt, and the input type is then left as the
	 * layout defines it.
	 */
	private String sTexto = "";

	public void setTexto(String sTexto) {
		this.sTexto = sTexto;
	}

	/**
	 * A non-empty value replaces the pass_header text in the header.
	 */
	private String sTitulo = "";

	public void setTitulo(String sTitulo) {
		this.sTitulo = sTitulo;
	}

	private String posTxt;

	private String negTxt;

	public void setPosTxt(String posTxt)
	{
		this.posTxt = posTxt;
	}

	public void setNegTxt(String negTxt)
	{
		this.negTxt = negTxt;
	}

	public boolean isbTecladoNumerico() {
		return bTecladoNumerico;
	}

	public void setbTecladoNumerico(boolean bTecladoNumerico) {
		this.bTecladoNumerico = bTecladoNumerico;
	}

	public boolean isbPassAdmin() {
		return bPassAdmin;
	}

	public void setbPassAdmin(boolean bPassAdmin) {
		this.bPassAdmin = bPassAdmin;
	}

	// Constructor a usar para instanciar el objeto. RequestCode: codigo que identifica la accion que se devolvera
	// al cerrar el dialogo. Los textos de los botones son aceptar y cancelar.
	public static PedirPassDialog newInstance( int RequestCode)
	{
		PedirPassDialog dialog = new PedirPassDialog();

		// Reads the button texts through the static OrderLan.context, which must be set before
		// this is called.
		dialog.setPosTxt(OrderLan.context.getResources().getString(R.string.aceptar));
		dialog.setNegTxt(OrderLan.context.getResources().getString(R.string.cancelar));
		
		Bundle args = new Bundle();
        args.putInt( "KEY_REQUEST_CODE", RequestCode);
        dialog.setArguments( args);
        
        return dialog;
    }

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        
        iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");

		// These values are not in the arguments, so after re-creation they survive only through
		// the bundle written by onSaveInstanceState. The defaults match the field initialisers.
		if (savedInstanceState != null)
		{
			posTxt = savedInstanceState.getString("KEY_POS_TXT");
			negTxt = savedInstanceState.getString("KEY_NEG_TXT");
			sTexto = savedInstanceState.getString("KEY_TEXTO", "");
			sTitulo = savedInstanceState.getString("KEY_TITULO", "");
			bPassAdmin = savedInstanceState.getBoolean("KEY_PASS_ADMIN", true);
			bTecladoNumerico = savedInstanceState.getBoolean("KEY_TECLADO_NUMERICO", false);
		}

        // Captured once for the button listeners. A target fragment set before showing takes
        // precedence over the activity as result receiver, and whichever is used must implement
        // DialogoInterface.
        activity = getActivity();
		fragment = getTargetFragment();
    }

	@Override
	public void onSaveInstanceState( Bundle outState)
	{
		super.onSaveInstanceState( outState);
		outState.putString("KEY_POS_TXT", posTxt);
		outState.putString("KEY_NEG_TXT", negTxt);
		outState.putString("KEY_TEXTO", sTexto);
		outState.putString("KEY_TITULO", sTitulo);
		outState.putBoolean("KEY_PASS_ADMIN", bPassAdmin);
		outState.putBoolean("KEY_TECLADO_NUMERICO", bTecladoNumerico);
	}

    
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState)
    {
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		// Back and outside taps do not close it, so a user who closes it goes through a button and
		// a callback is sent.
		setCancelable(false);
	
		AlertDialog.Builder confirmDialog;

		confirmDialog = new AlertDialog.Builder( getActivity(), 3);

		Context context = getActivity().getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate( R.layout.popup_edittext, null);

		TextView tv_header = (TextView) view.findViewById( R.id.popup_tv_cabecera);

		TextView tv_titulo = (TextView) view.findViewById( R.id.popup_tv_dato_titulo);

		final EditText et_dato = (EditText) view.findViewById( R.id.popup_et_dato);

		tv_header.setText(R.string.pass_header);
		if(!sTitulo.isEmpty())
			tv_header.setText(sTitulo);

		// Precedence: custom prompt first, then admin mode, then text password or numeric PIN by
		// bTecladoNumerico.
		if(!sTexto.isEmpty())
			tv_titulo.setText(sTexto);
		else if(bPassAdmin){
			tv_titulo.setText(R.string.introducir_pass_admin);
			// Adding these flags equals OR-ing them because they occupy separate bits.
			et_dato.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else if(!bTecladoNumerico) {
			tv_titulo.setText(R.string.introducir_pass);
			et_dato.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else{
			tv_titulo.setText(R.string.introducir_pin);
			et_dato.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_VARIATION_PASSWORD );
		}

		et_dato.setMaxLines(1);
		et_dato.requestFocus();
		et_dato.requestFocusFromTouch();

		confirmDialog.setPositiveButton( posTxt, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which)
			{
				// -1 equals Activity.RESULT_OK, and the value stays so unless the database check
				// runs and fails.
				int iRes = -1;

				// In admin mode an entry equal to a fixed literal skips the check. In any mode an
				// entry equal to a second literal does the same. Both keep iRes at -1.
				if(!bPassAdmin || !et_dato.getText().toString().equals("OrderLanAdmin")) {

					if (!et_dato.getText().toString().equals(".,.")) {

						// The database is opened for reading only around the lookup and closed
						// right after it.
						OrderLan.openDBRead();

						com.galriren.datasources.DSVendedor dsVendedor = new DSVendedor();

						Boolean LoginOk = false;

						// Admin mode checks the entry alone. Otherwise the entry must match the
						// password for the current Vendedor's login, and a non-null result counts
						// as success.
						if (bPassAdmin)
							LoginOk = dsVendedor.loginAdminSQLite(et_dato.getText().toString());
						else
							LoginOk = dsVendedor.hacerLoginSQLite(OrderLan.Vendedor.getLogin(), et_dato.getText().toString()) != null;

						OrderLan.closeDB();

						// 1 is neither RESULT_OK nor RESULT_CANCELED, so the receiver can tell a
						// wrong password from a cancel, which sends 0.
						if (!LoginOk)
							iRes = 1;
						else
							iRes = -1;
					}
				}

				DialogoInterface dialogInterface = (DialogoInterface) activity;

				if (fragment != null)
					dialogInterface = (DialogoInterface) fragment;

				dialogInterface.onFinishFragmentDialog(iRequestCode, iRes, null);

				dialog.dismiss();
			}
		});

		confirmDialog.setNegativeButton( negTxt, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which)
			{
				DialogoInterface dialogInterface = (DialogoInterface) activity;
				if(fragment != null)
					dialogInterface = (DialogoInterface) fragment;


				dialogInterface.onFinishFragmentDialog( iRequestCode, Activity.RESULT_CANCELED, null);

				dialog.dismiss();
			}
		});

		confirmDialog.setView(view);
		
		Dialog dialog = confirmDialog.create();
        
        // AlertDialog may set FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard from attaching
        // to the EditText. Clearing both flags and asking for a visible input state opens the
        // keyboard for the field when the dialog appears.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		return dialog;
    }
    
    public int show( FragmentTransaction transaction, String tag)
    {
        // Uses a plain commit, which throws if the host has already saved its state.
        return show( transaction, tag, false);
    }
    
	public void show( FragmentManager fm, String tag)
    {
        	FragmentTransaction transaction = fm.beginTransaction();
        
        	transaction.add( this, tag);
        	// Unlike the transaction overloads, this one always allows state loss and returns
        	// nothing.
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
        
        return mBackStackId;
    }  
}
