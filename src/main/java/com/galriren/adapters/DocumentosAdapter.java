/*
 * Feeds a ListView with one row per closed ticket or invoice from a TTicket list, showing its
 * type, series and number, locator, diners, close date, total, employee, customer, hotel room and
 * reference. The adapter keeps the caller's list by reference, so sortData reorders that same list
 * in place and returns the adapter, which lets a caller sort and attach it in one expression.
 * getView inflates item_documento only when no row can be recycled. It caches the row's views in a
 * ViewHolder stored as the view tag and sets text size from preferences at that moment. On every
 * call it then rebinds all texts and the visibility of the optional room and reference blocks.
 */
package com.galriren.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DocumentosAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The caller's list, not a copy, so whatever the caller changes in it is what the next
	 * getCount and getView read.
	 */
	private ArrayList<TTicket> alDocumentos;
	/**
	 * Sort key read by sortData: "F" sorts by close date, "I" by total, "C" by locator and "D" by
	 * description then locator, and any other value sorts like "F"; it must not be null, because a
	 * switch on a null String throws NullPointerException.
	 */
	private String sOrdenTickets;
	private boolean bPintarEstados=false;
	
	/**
	 * Helper class to avoid redundant <code>findViewById()</code> calls when scrolling
	 * through the ListView. Stores the last inflated View on its Tag
	 */
	class ViewHolder {
		TextView tv_tipo;	//TIPO (TICKET O FACTURA)
		TextView tv_numero;		//NUMERO DE DOCUMENTO (TICKET o FACTURA)
		TextView tv_localizador_tit;	//TITULO DEL CAMPO LOCALIZADOR
		TextView tv_localizador;	//LOCALIZADOR
		TextView tv_comensales_tit;	//TITULO DEL CAMPO COMENSALES
		TextView tv_comensales;	//COMENSALES
		TextView tv_fecha_tit;	//TITULO DEL CAMPO FECHA
		TextView tv_fecha;	//FECHA
		TextView tv_total_tit;	//TITULO DEL CAMPO TOTAL
		TextView tv_total;	//TOTAL
		TextView tv_empleado_tit;	//TITULO DEL CAMPO EMPLEADO
		TextView tv_empleado;	//EMPLEADO
		TextView tv_cliente_tit;	//TITULO DEL CAMPO CLIENTE
		TextView tv_cliente;	//CLIENTE
		TextView tv_habitacion_tit;	//HABITACION TÍTULO de HOTELAN
		TextView tv_habitacion;	//HABITACION DE HOTELAN
		TextView tv_referencia_tit;	//REFERENCIA TÍTULO
		TextView tv_referencia;	//REFERENCIA
		
		/**
		 * Row sections looked up at inflation; getView only toggles ll_habitacion and
		 * ll_referencia and changes the weight of ll_localizador, while ll_empleado_cliente is
		 * only looked up.
		 */
		LinearLayout ll_empleado_cliente;
		LinearLayout ll_localizador;
		LinearLayout ll_habitacion;
		LinearLayout ll_referencia;
	}
	
	//Constructor
	public DocumentosAdapter(Context contextAux, ArrayList<TTicket> listaDocumentos, String sOrden) {
		context=contextAux;
		mInflater = LayoutInflater.from(context);
		alDocumentos=listaDocumentos;
		sOrdenTickets=sOrden;
	}

	public int getCount() {
		// One row per document, so the row count is simply the list size.
		return alDocumentos.size();
	}

	public TTicket getItem(int position) {
		return alDocumentos.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the current order and change after
		// sortData reorders the list.
		return position;
	}
	
	/**
	 * Sorts the shared list in place with Collections.sort, which is stable, so documents with
	 * equal keys keep their previous relative order.
	 */
	public DocumentosAdapter sortData() {
		 
	      switch (sOrdenTickets){
	      // The default label shares this branch, so an unknown order code also sorts by close
	      // date.
	      case "F": //Por fecha y hora (la más reciente primero)
	      default:
	    	  Collections.sort(alDocumentos, new Comparator<TTicket>() {
  			  @Override
  				public int compare(TTicket ticketActual, TTicket ticketSiguiente) {
  				    // The arguments are reversed to sort descending: a ticket closed at 14:00
  				    // comes before one closed at 12:00.
  				    return ticketSiguiente.getFechaCierre().compareTo(ticketActual.getFechaCierre());
  				}
  			  });
	    	   break;
	      case "I": //Por importe
	    	  Collections.sort(alDocumentos, new Comparator<TTicket>() {
	   			  @Override
	   				public int compare(TTicket ticketActual, TTicket ticketSiguiente) {
	   				    // Double.compare with reversed arguments puts the largest total first,
	   				    // e.g. 45.0 before 12.5.
	   				    return Double.compare(ticketSiguiente.getTotal(), ticketActual.getTotal());
	   				}
	   			  });
	    	  break;
	      case "C": //Por codigo de localizador
	    	  Collections.sort(alDocumentos, new Comparator<TTicket>() {
	    		  @Override
	    		  public int compare(final TTicket object1, final TTicket object2) {
	    			  // Ascending String order on the locator, so it is textual: "10" sorts before
	    			  // "9".
	    			  return object1.getLocalizador_().compareTo(object2.getLocalizador_());
	    		  }
	    	  } );
	    	   break;	    	  
	      case "D": //Por DESCRIPCION en primer lugar y después localizador
	    	  Collections.sort(alDocumentos, new Comparator<TTicket>() {
	    		  @Override
	    		  public int compare(final TTicket object1, final TTicket object2) {
	    			  String desc1=object1.getDescripcionLocalizador();
	    			  String loc1=object1.getLocalizador_();
	    			  // A description that is null or only repeats the locator counts as empty,
	    			  // and the empty string compares lower than any other, so such documents come
	    			  // before those with a real description.
	    			  if (desc1==null || desc1.equals(loc1)) desc1="";
	    			  else desc1=object1.getDescripcionLocalizador();
	    			  // The same normalisation for the second ticket, written inline.
	    			  String desc2=(object2.getDescripcionLocalizador()==null || object2.getDescripcionLocalizador().equals(object2.getLocalizador_()))?"":object2.getDescripcionLocalizador();
	    			  int iComparacion=desc1.compareTo(desc2);
	    			  // Ties on description, including two empty ones, fall back to locator order,
	    			  // e.g. two "Terraza" tables with locators "3" and "5" sort "3" first.
	    			  if (iComparacion==0) iComparacion=object1.getLocalizador_().compareTo(object2.getLocalizador_());
	    			  return iComparacion;
	    		  }
	    	  } );
	    	  
	    	  break;
		  }
	      return this;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;

		//GESTIÓN DE LOCALIZADOR CON DESCRIPCIÓN (opcional)
		String sLocalizador_ = alDocumentos.get(position).getLocalizador_();
        String sDescripcionLocalizador = alDocumentos.get(position).getDescripcionLocalizador();
        // The description is appended only when it adds something: locator "12" with description
        // "Terraza" shows "12 - Terraza", while a null, empty or identical description leaves just
        // "12".
        if (sDescripcionLocalizador!=null && !sDescripcionLocalizador.equals("") && ! sDescripcionLocalizador.equals(sLocalizador_)){
        	sLocalizador_+=" - "+sDescripcionLocalizador;
        }
		

		int iComensales = alDocumentos.get(position).getnComensales();
		Date fecha = alDocumentos.get(position).getFechaCierre();
		Double dTotal = alDocumentos.get(position).getTotal();
		String sCliente_ = String.valueOf(alDocumentos.get(position).getCliente().getCliente_());
		String sNombreCliente = alDocumentos.get(position).getCliente().getNombreCliente();
		String sEmpleado = alDocumentos.get(position).getVendedor().getNombre();
		String sTipoDocumento=alDocumentos.get(position).getTipoDoc();
		// The series is padded to four digits and the number to seven, so series 3 and ticket 145
		// display as "0003/0000145".
		String sSerieDocumento=String.format("%04d",Integer.valueOf(alDocumentos.get(position).getSerie_()));
		String sNumeroDocumento=String.format("%07d",Integer.valueOf(alDocumentos.get(position).getTicket_()));
		String sNumeroDocumentoCompleto=sSerieDocumento+"/"+sNumeroDocumento;
		String sHabitacion=alDocumentos.get(position).getHabitacionHotelan();
		String sReferencia=alDocumentos.get(position).getReferencia();
		
		// A null convertView means the ListView has no row to recycle, so the layout is inflated
		// and its views are looked up once; a recycled row reuses the ViewHolder from its tag.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.item_documento, null);
			
			holder = new ViewHolder();
			holder.tv_tipo=(TextView)convertView.findViewById(R.id.item_documento_tv_tipo);
			holder.tv_numero=(TextView)convertView.findViewById(R.id.item_documento_tv_numero);
			holder.tv_localizador_tit=(TextView)convertView.findViewById(R.id.item_documento_tv_localizador_tit);
			holder.tv_localizador=(TextView)convertView.findViewById(R.id.item_documento_tv_localizador);
			holder.tv_comensales_tit=(TextView)convertView.findViewById(R.id.item_documento_tv_comensales_tit);
			holder.tv_comensales=(TextView)convertView.findViewById(R.id.item_documento_tv_comensales);
			holder.tv_fecha_tit=(TextView)convertView.findViewById(R.id.item_documento_tv_fecha_tit);
			holder.tv_fecha=(TextView)convertView.findViewById(R.id.item_documento_tv_fecha);
			holder.tv_total_tit=(TextView)convertView.findViewById(R.id.item_documento_tv_total_tit);
			holder.tv_total=(TextView)convertView.findViewById(R.id.item_documento_tv_total);
			holder.tv_empleado_tit=(TextView)convertView.findViewById(R.id.item_documento_tv_empleado_tit);
			holder.tv_empleado=(TextView)convertView.findViewById(R.id.item_documento_tv_empleado);
			holder.tv_cliente_tit=(TextView)convertView.findViewById(R.id.item_documento_tv_cliente_tit);
			holder.tv_cliente=(TextView)convertView.findViewById(R.id.item_documento_tv_cliente);
			holder.ll_empleado_cliente=(LinearLayout)convertView.findViewById(R.id.item_documento_ll_empleado);
			holder.ll_localizador=(LinearLayout)convertView.findViewById(R.id.item_documento_ll_localizador);
			holder.ll_habitacion=(LinearLayout)convertView.findViewById(R.id.item_documento_ll_habitacion);
			holder.tv_habitacion_tit=(TextView)convertView.findViewById(R.id.item_documento_tv_habitacion_tit);
			holder.tv_habitacion=(TextView)convertView.findViewById(R.id.item_documento_tv_habitacion);
			holder.ll_referencia=(LinearLayout)convertView.findViewById(R.id.item_documento_ll_referencia);
			holder.tv_referencia_tit=(TextView)convertView.findViewById(R.id.item_documento_tv_ref_tit);
			holder.tv_referencia=(TextView)convertView.findViewById(R.id.item_documento_tv_referencia);
			
			//Propiedades de los textos:
			String keySizeTexto = parent.getContext().getResources().getString(R.string.key_tamano_texto_linea_comanda);
			// The stored preference, or OrderLan.TAMANO_TEXTO_DEFECTO when none is saved, passes
			// through OrderLan.getSizeText and is applied in dip to every text; this happens only
			// at inflation, so recycled rows keep the size they were created with.
			float sizeTexto = OrderLan.getSizeText(
				OrderLan.bdPrefs.getFloat(keySizeTexto,OrderLan.TAMANO_TEXTO_DEFECTO));
			
			holder.tv_tipo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);

			holder.tv_numero.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			
			holder.tv_localizador_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_comensales_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_fecha_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_total_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_localizador.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_comensales.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_fecha.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_empleado_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_empleado.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_cliente_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_cliente.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_habitacion_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_habitacion.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_referencia_tit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			holder.tv_referencia.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeTexto);
			
			// Storing the holder lets the else branch recover the cached views without calling
			// findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Any type other than "F" is labelled as a ticket; both labels come from resources and are
		// upper-cased.
		String sDocumento=parent.getContext().getResources().getString(R.string.ticket).toUpperCase();
		if(sTipoDocumento.equals("F")){
			sDocumento=parent.getContext().getResources().getString(R.string.factura).toUpperCase();
		}
		

		holder.tv_tipo.setText(sDocumento);
		holder.tv_numero.setText(sNumeroDocumentoCompleto);
		holder.tv_localizador.setText(sLocalizador_);
		holder.tv_comensales.setText(String.valueOf(iComensales));
		// The date uses the shared OrderLan.datetimeFormat, and the total uses OrderLan.moneda
		// followed by a euro sign.
		holder.tv_fecha.setText(OrderLan.datetimeFormat.format(fecha));
		holder.tv_total.setText(OrderLan.moneda.format(dTotal)+" \u20ac");
		holder.tv_empleado.setText(sEmpleado);
		holder.tv_cliente.setText(sNombreCliente);
		holder.tv_habitacion.setText(sHabitacion);
		holder.tv_referencia.setText(sReferencia);
		
		//HABITACION hotelan: Mostrar/ocultar habitacion hotelan
		if (sHabitacion.isEmpty()){
			// With no room, the room block is removed and the locator block takes weight 5; with a
			// room, weight 3 leaves space beside it. A width of 0 makes LinearLayout size the
			// block by weight alone. Both branches set values, so a recycled row never keeps the
			// previous document's layout. sHabitacion must not be null for isEmpty.
			holder.ll_habitacion.setVisibility(View.GONE);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
			holder.ll_localizador.setLayoutParams(llParams);
		}else{
			holder.ll_habitacion.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
			holder.ll_localizador.setLayoutParams(llParams);
		}
		
		//REFERENCIA: Mostrar/ocultar referencia
		if (sReferencia.isEmpty()){
			// The reference block is set in both branches because the row may be recycled;
			// sReferencia must not be null.
			holder.ll_referencia.setVisibility(View.GONE);
		}else{
			holder.ll_referencia.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
