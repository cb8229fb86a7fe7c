/*
 * Popup that lets the user pick a client from a filterable list and returns the chosen client's id
 * to the Cobrar or Comanda activity that opened it. onCreateDialog reads the client list from the
 * database, puts the incoming client text in a search box, and wires a text watcher that filters
 * the adapter as the user types. Tapping a row stores that client's id and marks a selection. The
 * accept button sends the id back only if a row was tapped, while cancel always reports
 * RESULT_CANCELED.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.adapters.ClientesLigeroAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TClienteLigero;
import com.galriren.datasources.DSCliente;
import com.galriren.orderlan.Cobrar;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class ClienteDialog extends DialogFragment {
	private int RequestCode;
	private String sCliente;
	/**
	 * Copy of the preference that decides whether the list starts with every client or stays empty
	 * until the user types.
	 */
	private boolean bKeyMostrarClientes = false;
	private boolean orderASC = true;
	private int cliente_id;
	/**
	 * Set only by a row tap and never reset; it decides whether accept returns anything.
	 */
	private boolean bSeleccionado = false;	
	
	// Constructor
 	public static ClienteDialog newInstance( int RequestCode, String cliente ) {
		ClienteDialog dialog = new ClienteDialog();
		Bundle args = new Bundle();

		args.putInt("KEY_REQUEST_CODE", RequestCode);
		args.putString("KEY_CLIENTE", cliente);
		
		dialog.setArguments(args);

		return dialog;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.RequestCode = getArguments().getInt("KEY_REQUEST_CODE");
		this.sCliente = getArguments().getString("KEY_CLIENTE");		
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );

		// Made non-cancelable, so back presses and outside touches do not close the popup; only
		// the two buttons do.
		this.setCancelable(false);
		
		String clave_mostrar_todos = getResources().getString(R.string.key_mostrar_todos_clientes);
		bKeyMostrarClientes = OrderLan.bdPrefs.getBoolean( clave_mostrar_todos, false);
				
		AlertDialog.Builder tvDialog = new AlertDialog.Builder( getActivity(), AlertDialog.THEME_HOLO_LIGHT );

		Context contexto = getActivity().getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.popup_cliente, null);

		TextView cliente_tv_dato_titulo = (TextView) v.findViewById(R.id.cliente_tv_dato_titulo);

		ListView lv_clientes = (ListView) v.findViewById(R.id.cliente_lv_clientes);
	
		// Se abre la BBDD para cargar los clientes
		OrderLan.openDBRead();
		DSCliente dsCliente = new DSCliente();
		// The list is loaded twice into separate objects, so the adapter gets one full list and a
		// second one it can show and filter on its own. The database is opened for reading only
		// around these calls.
		ArrayList<TClienteLigero> Clientes = dsCliente.getClientesParaListView();
		ArrayList<TClienteLigero> ClientesFiltro = dsCliente.getClientesParaListView();
		OrderLan.closeDB();
		
		// With the preference off, the shown list starts empty, so no client appears until text is
		// typed.
		if( bKeyMostrarClientes == false )
			ClientesFiltro.clear();
		
		// Filtro
		final EditText et_cliente = (EditText) v.findViewById(R.id.cliente_et_cliente);
		// The incoming client text is preselected, so typing replaces it.
		et_cliente.setText(sCliente);
		et_cliente.setSelectAllOnFocus(true);
		et_cliente.requestFocusFromTouch();
		et_cliente.selectAll();
		
		final ClientesLigeroAdapter clientesAdapter = new ClientesLigeroAdapter( getActivity(), Clientes, ClientesFiltro );
		lv_clientes.setAdapter(clientesAdapter);
		lv_clientes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// LISTENERS:
		TextWatcher textWatcher = new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {         
	
		            // Both branches of each test filter the same way: empty text filters with an
		            // empty string, and any non-empty text (length at least 1) filters with what
		            // was typed.
		            if (TextUtils.isEmpty(s)) {
		            	if( bKeyMostrarClientes == false )
		            		clientesAdapter.getFilter().filter("");
		            	else
		            		clientesAdapter.getFilter().filter("");
		            } else {
		            	if( bKeyMostrarClientes == true ||  ( bKeyMostrarClientes == false && s.length() >=1  ))
		            		clientesAdapter.getFilter().filter(s.toString());
		            }
		        }
		        public void beforeTextChanged(CharSequence s, int start, int count,
		                int after) {
		 
		        }
		 
		        public void afterTextChanged(Editable s) {
		        }
		};
				
	    et_cliente.addTextChangedListener(textWatcher);
	    
	    // Listener sobre item de la lista
		AdapterView.OnItemClickListener click_cliente = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bSeleccionado = true;
				TClienteLigero Cliente = (TClienteLigero) parent.getAdapter().getItem(position);
				
				// The returned value is the client id as text, not the name; a client whose
				// getCliente_() is 42 yields "42". Putting the name in the box also fires the text
				// watcher, which filters the list by that name.
				sCliente = String.valueOf(Cliente.getCliente_());
				et_cliente.setText(Cliente.getNombreCliente());
			}
		};
	    
	    lv_clientes.setOnItemClickListener(click_cliente);	    
	    
		tvDialog.setPositiveButton( getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// Without a row tap, accept only closes the popup and the host gets no callback.
	        	if( bSeleccionado == true) {
	        		Intent data = new Intent();
	        		data.putExtra("KEY_CLIENTE", sCliente);

	        		// The host is chosen by its fully qualified class name in lower case, checked
	        		// for "cobrar" before "comanda". A host that matches neither gets no result,
	        		// but the popup still closes.
	        		if( getActivity().getClass().getName().toLowerCase().contains("cobrar") ) {
						Cobrar CobrarActivity = (Cobrar) getActivity();			
						CobrarActivity.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, data );
	        		}
					else if( getActivity().getClass().getName().toLowerCase().contains("comanda") ) {
						Comanda ComandaActivity = (Comanda) getActivity();			
						ComandaActivity.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, data );
					}
	        	}		
	        	dialog.dismiss();
	        }
	    });
		
		tvDialog.setNegativeButton( getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// Cancel reports to the same hosts with no data, whether or not a row was tapped.
	        	if( getActivity().getClass().getName().toLowerCase().contains("cobrar") ) {
					Cobrar CobrarActivity = (Cobrar) getActivity();			
					CobrarActivity.onFinishFragmentDialog(RequestCode, Activity.RESULT_CANCELED, null );	
				}
				else if( getActivity().getClass().getName().toLowerCase().contains("comanda") ) {
					Comanda ComandaActivity = (Comanda) getActivity();			
					ComandaActivity.onFinishFragmentDialog(RequestCode, Activity.RESULT_CANCELED, null );
				}
	        	dialog.dismiss();
	        }
	    });
		
		tvDialog.setView(v);
		
		Dialog dialog =  tvDialog.create();

		// The host window was set to pan, while this popup's own window resizes to make room for
		// the soft keyboard.
		dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		
		return dialog;
	}	
	
	
	
	@Override
	public int show( FragmentTransaction transaction, String tag ) {
		// Adds the fragment and uses a normal commit. The return value is the back stack id, or a
		// negative number when the transaction was not added to the back stack.
		return show(transaction, tag, false);
	}

	public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {

		transaction.add( this, tag );

		int mBackStackId;
		if (allowStateLoss) {
			mBackStackId = transaction.commitAllowingStateLoss();
		} else {
			mBackStackId = transaction.commit();
		}

		return mBackStackId;
	}	
	

}
