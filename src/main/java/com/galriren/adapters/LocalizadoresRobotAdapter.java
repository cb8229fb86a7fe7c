/*
 * Lists robot delivery stops, one row per non-null localizador, each with a tray spinner and a
 * delete icon. Choosing a tray writes the number straight into that row's entry. The delete icon
 * only opens a confirmation dialog carrying the entry's code and a request code, so removal is
 * left to whoever handles that request.
 */
package com.galriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalizadoresRobotAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private TLocalizador[] listaParadas;
	private ArrayList<String> listaBandejas;
	
	public LocalizadoresRobotAdapter(Context contextAux,
			TLocalizador[] listaBandejasEntrega) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		context = contextAux;
		mInflater = LayoutInflater.from(context);
		
		// Null slots are dropped while order is kept: [A, null, B] becomes [A, B]. The copy is
		// shallow, so the tray changes below modify the caller's objects.
		TLocalizador[] listaAux= new TLocalizador[listaBandejasEntrega.length];
		int i = 0;
		for (TLocalizador mLoc : listaBandejasEntrega)
			if (mLoc != null){
				listaAux[i]  = mLoc;
				i++;
			}

		listaParadas = Arrays.copyOf(listaAux, i);    

		// The tray choices are 1 to 4, and spinner position p stands for tray p+1.
		listaBandejas = new ArrayList<String>();
		listaBandejas.add("1");
		listaBandejas.add("2");
		listaBandejas.add("3");
		listaBandejas.add("4");
		
	}
	
	public int getCount() {
		return listaParadas.length;
	}

	public TLocalizador getItem(int position) {
		return listaParadas[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary calls
		// to findViewById() on each row.
		ViewHolder holder;

		TLocalizador mLocalizador = listaParadas[position];
		String localizador_ = mLocalizador.getLocalizador_().toString().trim();
		String descripcion = mLocalizador.getDescripcion().toString().trim();
		int iBandeja = mLocalizador.getBandeja();
		
		if (convertView == null) {
			
			holder = new ViewHolder();
		
			// Creates a ViewHolder and store references to the two children views
			// we want to bind data to.
			convertView = mInflater.inflate(R.layout.item_parada_robot, null);
			
    		holder.tv_localizador = (TextView) convertView.findViewById(R.id.item_parada_tv_localizador);
    		holder.sp_bandeja = (Spinner) convertView.findViewById(R.id.item_parada_sp_bandeja);
    		holder.iv_eliminar = (ImageView) convertView.findViewById(R.id.item_parada_iv_eliminar);
						
        	convertView.setTag(holder);
        	
		} else {

			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Bind the data efficiently with the holder.
		holder.tv_localizador.setText(descripcion);

		// A new ArrayAdapter is built on every bind, over the same four-item list.
		ArrayAdapter<String> bandejasAdapter = new ArrayAdapter<String>(context,R.layout.spinner_item_small, listaBandejas);
		bandejasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);

    	holder.sp_bandeja.setAdapter(bandejasAdapter);
    	// A stored tray of 3 selects position 2.
    	holder.sp_bandeja.setSelection(iBandeja-1);
    	
    	final TLocalizador finalMLocalizador  = mLocalizador;
    	
    	// The listener is set on every bind, so it writes to this row's entry and not to the one
    	// the recycled view showed before. For example, picking position 0 stores tray 1.
    	holder.sp_bandeja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		@Override
			public void onItemSelected(AdapterView<?> parentView, View view, int itemPosition, long id) {
				finalMLocalizador.setBandeja(itemPosition+1);
			}

    		@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
			
			}); 
    	
    	holder.iv_eliminar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String sTitulo = context.getResources().getString(R.string.eliminar);
				String sTexto = context.getResources().getString(R.string.eliminar_localizador_entrega);
				int iRequest = OrderLan.REQUEST_CODE_CONFIRMAR_ELIMINAR_BANDEJA;
				
				// This only asks for confirmation. The code sent as KEY_LOCALIZADOR comes from the
				// icon's tag, and the context must be a FragmentActivity for the dialog to be
				// shown.
				AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
				dialogFragment.setNegativeButton(true);
				dialogFragment.setStringData("KEY_LOCALIZADOR", v.getTag().toString());
				dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(),"Dialog");
			}
			
			}); 
    	// The tag is refreshed on each bind, so a recycled icon always refers to the row's current
    	// entry.
    	holder.iv_eliminar.setTag(mLocalizador.getLocalizador_());
		
        return convertView;
	}

	class ViewHolder {
		TextView tv_localizador;
		Spinner sp_bandeja;
		ImageView iv_eliminar;
	}

}
