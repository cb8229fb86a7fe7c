/*
 * Replaces the standard list preference dialog with a custom layout holding a single-choice list,
 * a custom title and a Cancel button. Tapping an entry commits it at once and closes the dialog.
 * onPrepareDialogBuilder records the index of the current value and sets the title.
 * onCreateDialogView builds the list. onItemClick stores the tapped position and sends a positive
 * click, so the close path ends in onDialogClosed(true), which saves the matching entry value.
 */
package com.galriren.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

public class ListPreference extends android.preference.ListPreference implements AdapterView.OnItemClickListener {
	
	private Context context;
	private AlertDialog.Builder mBuilder;
    private int mClickedDialogEntryIndex;
	
	/*** CONSTRUCTORES ***/
	public ListPreference(Context context) {
		super(context);
		this.context = context;
	}

	public ListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}	
	
	@Override
    protected View onCreateDialogView() {
		View listContainer = View.inflate(getContext(), R.layout.preference_listpreference, null);
        ListView list = (ListView)listContainer.findViewById(android.R.id.list);
        
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.preference_listitem, getEntries());
        list.setAdapter(arrayAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // findIndexOfValue gives -1 when the stored value is not among the entries, and then no
        // row starts checked.
        list.setItemChecked(findIndexOfValue(getValue()), true);
        list.setOnItemClickListener(this);
        
        Button bt_cancel;
        //Botón Cancelar
        bt_cancel = (Button) listContainer.findViewById(R.id.pref_bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onDialogClosed(false);
				// Cancel has to dismiss by itself, because the builder's own buttons are removed
				// below.
				getDialog().dismiss();
			}
		});   
        
        return listContainer;
    }	
	
	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Without entries or values, the platform's default dialog setup is used instead.
        if (getEntries() == null || getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
            return;
        }
        
        mClickedDialogEntryIndex = findIndexOfValue(getValue());

        /*** TITULO **/   
        LayoutInflater inflater = (LayoutInflater)OrderLan.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View t = inflater.inflate(R.layout.preference_title,null);		
        TextView tv_title = (TextView) t.findViewById(R.id.pref_tv_titulo);
        tv_title.setText(getTitle());
        builder.setCustomTitle(t);
        builder.setTitle(null);        
        
        //estpos no son necesarios
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
    }
	
	@Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && mClickedDialogEntryIndex >= 0 && getEntryValues() != null) {      	
            String value = getEntryValues()[mClickedDialogEntryIndex].toString();
            if (callChangeListener(value)) {
            	// The two command entries, add file and remove selection, are stored as an empty
            	// string instead of their own value.
            	if (value.equals(OrderLan.context.getResources().getString(R.string.anadir_fichero)) ||
            			value.equals(OrderLan.context.getResources().getString(R.string.eliminar_seleccion))) {
            		setValue("");	            		
            	} else
            		setValue(value);     		
            }
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View element, int position,
			long id) {
		//Cierra el diálogo y hace el cambio de la selección realizada
		mClickedDialogEntryIndex = position;
        // Sending BUTTON_POSITIVE marks the result as positive, so the dismiss that follows leads
        // to onDialogClosed(true).
        this.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
	} 
}
