/*
 * Lists print format file names and highlights those chosen in preferences as defaults for draft
 * tickets, simplified invoices and invoices. A highlighted entry gets the format icon, green text
 * and a suffix naming its role. The defaults are read from OrderLan.bdPrefs on every getView, so a
 * changed preference shows the next time a row is drawn.
 */
package com.galriren.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class FormatosAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private ArrayList<String> listaFormatos;
	
	/**
	 * Helper class to avoid redundant <code>findViewById()</code> calls when scrolling
	 * through the ListView. Stores the last inflated View on its Tag
	 */
	class ViewHolder {
		ImageView iv_icono;	//IMAGEN DE ICONO FORMATO
		TextView tv_nombre;	//NOMBRE DE FORMATO
		ColorStateList colorNombre;	//COLOR ORIGINAL DEL NOMBRE
	}

	//Constructor
	public FormatosAdapter(Context context, ArrayList<String> formatos) {
		mInflater = LayoutInflater.from(context);
		listaFormatos=formatos;
	}

	public int getCount() {
		return listaFormatos.size();
	}

	public String getItem(int position) {
		return listaFormatos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		String fichero = listaFormatos.get(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_formato, null);
			holder.iv_icono= (ImageView)convertView.findViewById(R.id.formato_iv_icono);
			holder.tv_nombre=(TextView)convertView.findViewById(R.id.formato_tv_nombre);	
			// The layout's own text colours are saved at inflation so that a recycled row that was
			// green can be restored.
			holder.colorNombre=holder.tv_nombre.getTextColors();
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The preference keys come from resources, and the fallback file names apply when no
		// default has been saved.
		String keyFormatoTicketBorrador = OrderLan.context.getResources()
				.getString(R.string.key_formato_defecto_ticket_borrador);
		String keyFormatoFacturaSimplificada = OrderLan.context.getResources()
				.getString(R.string.key_formato_defecto_factura_simplificada);
		String keyFormatoFactura = OrderLan.context.getResources()
				.getString(R.string.key_formato_defecto_factura);
		String formatoDefectoTicketBorrador = 
				OrderLan.bdPrefs.getString(keyFormatoTicketBorrador,
						"ticket_borrador_6cm.fmt");
		String formatoDefectoFacturaSimplificada = 
				OrderLan.bdPrefs.getString(keyFormatoFacturaSimplificada,
						"facturasimplificada_6cm.fmt");
		String formatoDefectoFactura = 
				OrderLan.bdPrefs.getString(keyFormatoFactura,
						"factura_6cm.fmt");
		

		// The checks run in this order, so a file that is the default for several roles gets only
		// the first label, e.g. a file that is both draft and invoice default shows "(Ticket
		// borrador)".
		if (fichero.equals(formatoDefectoTicketBorrador)){
			holder.iv_icono.setImageResource(R.drawable.ic_fmt);
			holder.tv_nombre.setTextColor(
					OrderLan.context.getResources().getColor(R.color.verde));
			fichero+="  (Ticket borrador)";
		}else if (fichero.equals(formatoDefectoFacturaSimplificada)){
			holder.iv_icono.setImageResource(R.drawable.ic_fmt);
			holder.tv_nombre.setTextColor(
					OrderLan.context.getResources().getColor(R.color.verde));
			fichero+="  (Factura simplificada)";
		}else if (fichero.equals(formatoDefectoFactura)) {
			holder.iv_icono.setImageResource(R.drawable.ic_fmt);
			holder.tv_nombre.setTextColor(
					OrderLan.context.getResources().getColor(R.color.verde));
			fichero+="  (Factura)";
		} else {
			// Every branch sets both icon and colour, so nothing from a previously highlighted row
			// carries over.
			holder.iv_icono.setImageResource(R.drawable.ic_empty);
			holder.tv_nombre.setTextColor(holder.colorNombre);
		}
		
		// The suffix changes only the displayed text; getItem still returns the bare file name.
		holder.tv_nombre.setText(fichero);
		
		return convertView;
	}
}
