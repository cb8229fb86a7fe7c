/*
 * Supplies the rows of an Android list of kitchen-state order lines and lets that list be narrowed
 * to one monitor code. The adapter keeps the caller's full list and a second, filtered list.
 * getCount, getItem and getView read only the filtered list, while the filter reads the full list
 * and swaps in its result before notifying the view. Text sizes are read from preferences once, in
 * the constructor. getView inflates or reuses a row, caches its views in a ViewHolder, then sets
 * colours, prefixes, the state icon and the incidence panel from each line's flags and state code.
 */
package com.galriren.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaEstado;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Iterator;

public class LineasEstadoCocinaAdapter extends BaseAdapter implements Filterable {
	/**
	 * The caller's list itself is kept here, so later changes the caller makes to it are seen by
	 * the filter and by numeroLineaReal.
	 */
	private ArrayList<TLineaEstado> alLineasEstadoCocina;
	private ArrayList<TLineaEstado> alLineasEstadoCocinaFiltrados;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Sizes in dip. tamano is used for ordinary lines, and tamano_aux for extras and menu parts.
	 */
	float tamano, tamano_aux;
	boolean fix_cursiva;

	/**
	 * Constructor
	 * 
	 * @param contextAux
	 * @param LineasEstadoCocina
	 *            ArrayList con las lineas de estado
	 */
	public LineasEstadoCocinaAdapter(Context contextAux,
			ArrayList<TLineaEstado> LineasEstadoCocina) {
		context = contextAux;
		mInflater = LayoutInflater.from(context);
		alLineasEstadoCocina = LineasEstadoCocina;
		// ArrayList.clone is shallow, so until a filter runs the rows are a snapshot of which
		// lines were in the list at construction.
		alLineasEstadoCocinaFiltrados = (ArrayList<TLineaEstado>) LineasEstadoCocina
				.clone();

		// valor por defecto
		String key = context.getResources().getString(
				R.string.key_tamano_texto_linea_comanda);
		// Scaled to 90 %: if getSizeText returned 20, tamano would be 18.
		tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key,
				OrderLan.TAMANO_TEXTO_DEFECTO)) * 0.9f;
		key = context.getResources().getString(
				R.string.key_tamano_texto_linea_comanda_aux);
		tamano_aux = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key,
				OrderLan.TAMANO_TEXTO_DEFECTO)) * 0.9f;
		key = context.getResources().getString(R.string.key_fix_ancho_cursiva);
		fix_cursiva = OrderLan.bdPrefs.getBoolean(key, false);
	}

	public int getCount() {
		return alLineasEstadoCocinaFiltrados.size();
	}

	public TLineaEstado getItem(int position) {
		return alLineasEstadoCocinaFiltrados.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it does not follow a line when filtering changes the
		// filtered list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TLineaEstado LineaEstado = alLineasEstadoCocinaFiltrados.get(position);

		numeroLineaReal(LineaEstado);

		String sEstadoCocina = LineaEstado.getsEstadoCocina();
		String sEmpleado = LineaEstado.getsNomVendedor();
		String sConcepto = LineaEstado.getsConcepto();
		double dUds = LineaEstado.getdCantComanda();
		int iOrden = LineaEstado.getiOrdenArt();
		// Two leading spaces indent the incidence text inside its panel.
		String sIncidencia = "  " + LineaEstado.getsIncidencia();
		boolean bAnulada = LineaEstado.isAnulada();
		// A line counts as finished by its flag or by kitchen state "3".
		boolean bFinalizada = (LineaEstado.isFinalizado() || sEstadoCocina
				.equals("3"));
		boolean bEsParteDeMenu = LineaEstado.isParteDeMenu();
		boolean bEsExtra = LineaEstado.isExtra();

		/**
		 * Ya ha sido creado lo reutilizamos, en caso contrario creamos el objeto
		 * Holder con las referencias a los TextView
		 */
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_linea_estado, null);
			holder = new ViewHolder();
			holder.iv_estado = (ImageView) convertView
					.findViewById(R.id.item_linea_estado_aparcado_iv_estado);
			holder.tv_empleado = (TextView) convertView
					.findViewById(R.id.item_linea_estado_aparcado_tv_empleado);

			holder.tv_concepto = (TextView) convertView
					.findViewById(R.id.item_linea_estado_aparcado_tv_concepto);
			holder.tv_uds = (TextView) convertView
					.findViewById(R.id.item_linea_estado_aparcado_tv_uds);
			holder.tv_orden = (TextView) convertView
					.findViewById(R.id.item_linea_estado_aparcado_tv_orden);
			holder.tv_incidencia = (TextView) convertView
					.findViewById(R.id.item_linea_estado_tv_incidencia);
			// para refrescar el tamaño de las letras
			if (!bEsExtra && !bEsParteDeMenu) {
				// Sizes are applied only when a row is inflated; a reused row keeps the size
				// chosen for the line it was inflated for.
				holder.tv_empleado.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						tamano);
				holder.tv_concepto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						tamano);
				holder.tv_uds.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
				holder.tv_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
				holder.tv_incidencia.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						tamano);
			} else {
				holder.tv_empleado.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						tamano_aux);
				holder.tv_concepto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						tamano_aux);
				holder.tv_uds.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
				holder.tv_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						tamano_aux);
				holder.tv_incidencia.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						tamano_aux);
			}
			// Tagging the row with its holder lets later calls skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// color
		holder.tv_empleado.setTextColor(context.getResources().getColor(
				R.color.negro));
		holder.tv_concepto.setTextColor(context.getResources().getColor(
				R.color.negro));
		holder.tv_uds.setTextColor(context.getResources().getColor(
				R.color.negro));
		holder.tv_orden.setTextColor(context.getResources().getColor(
				R.color.negro));
		// Black was set first because rows are reused and would otherwise keep a previous line's
		// colour. Precedence is cancelled over extra over menu part, so a cancelled extra shows
		// dark red. The incidence text's colour is never changed here.
		if (bAnulada) {
			holder.tv_empleado.setTextColor(context.getResources().getColor(
					R.color.rojo_oscuro));
			holder.tv_concepto.setTextColor(context.getResources().getColor(
					R.color.rojo_oscuro));
			holder.tv_uds.setTextColor(context.getResources().getColor(
					R.color.rojo_oscuro));
			holder.tv_orden.setTextColor(context.getResources().getColor(
					R.color.rojo_oscuro));
		} else if (bEsExtra) {
			holder.tv_empleado.setTextColor(context.getResources().getColor(
					R.color.azul_claro));
			holder.tv_concepto.setTextColor(context.getResources().getColor(
					R.color.azul_claro));
			holder.tv_uds.setTextColor(context.getResources().getColor(
					R.color.azul_claro));
			holder.tv_orden.setTextColor(context.getResources().getColor(
					R.color.azul_claro));
		} else if (bEsParteDeMenu) {
			holder.tv_empleado.setTextColor(context.getResources().getColor(
					R.color.azul_oscuro));
			holder.tv_concepto.setTextColor(context.getResources().getColor(
					R.color.azul_oscuro));
			holder.tv_uds.setTextColor(context.getResources().getColor(
					R.color.azul_oscuro));
			holder.tv_orden.setTextColor(context.getResources().getColor(
					R.color.azul_oscuro));
		}

		// Visibility and text are reset on every call for the same reuse reason.
		holder.iv_estado.setVisibility(View.VISIBLE);
		holder.tv_uds.setVisibility(View.VISIBLE);
		holder.tv_orden.setVisibility(View.VISIBLE);
		holder.tv_concepto.setText(sConcepto);
		// Extras hide icon, units and order. A menu extra gets "    (Ext.) " (four spaces) and a
		// plain extra "  (Ext.) " (two), so the menu extra sits further in.
		if (bEsExtra) {
			holder.iv_estado.setVisibility(View.INVISIBLE);
			holder.tv_uds.setVisibility(View.INVISIBLE);
			holder.tv_orden.setVisibility(View.INVISIBLE);
			if (bEsParteDeMenu)
				holder.tv_concepto.setText("    (Ext.) " + sConcepto);
			else
				holder.tv_concepto.setText("  (Ext.) " + sConcepto);
		} else if (bEsParteDeMenu) {
			holder.tv_concepto.setText("  (Menu) " + sConcepto);
		}
		// Runs after the prefixes, so a cancelled extra reads "*  (Ext.) " followed by the
		// concept.
		if (bAnulada) {
			holder.tv_concepto.setText("*" + holder.tv_concepto.getText());
		}

		holder.tv_incidencia.setText(sIncidencia);
		holder.tv_empleado.setText(sEmpleado);
		holder.tv_uds.setText(OrderLan.doble2dec.format(dUds));
		holder.tv_orden.setText(String.valueOf(iOrden));

		// Looked up on each call rather than through the holder. It is hidden unless a branch
		// below shows it.
		RelativeLayout rl_incidencia = (RelativeLayout) convertView
				.findViewById(R.id.item_linea_estado_rl_incidencia);
		rl_incidencia.setVisibility(View.GONE);
		// For a non-extra line whose state is not "-2": a finished line shows the double check.
		// Otherwise "-1" shows a warning, "1" a pot, "2" a single check and "4" the served icon,
		// and any other code hides the icon. Code "-1" also opens the incidence panel, even when
		// the line is finished.
		if (!sEstadoCocina.equals("-2") && !bEsExtra) {
			holder.iv_estado.setVisibility(View.VISIBLE);
			if (bFinalizada) {
				holder.iv_estado.setImageResource(R.drawable.ic_checked_double);
				if (sEstadoCocina.equals("-1"))
					rl_incidencia.setVisibility(View.VISIBLE);
			} else {
				// estado
				if (sEstadoCocina.equals("-1")) {
					holder.iv_estado.setImageResource(R.drawable.ic_warning);
					rl_incidencia.setVisibility(View.VISIBLE);
				} else if (sEstadoCocina.equals("1"))
					holder.iv_estado.setImageResource(R.drawable.ic_pot);
				else if (sEstadoCocina.equals("2"))
					holder.iv_estado.setImageResource(R.drawable.ic_checked);
				else if (sEstadoCocina.equals("4"))
					holder.iv_estado.setImageResource(R.drawable.ic_servido);
				else
					holder.iv_estado.setVisibility(View.INVISIBLE);
			}
		} else {
			// State "-2" or an extra: the icon appears only when finished. This re-shows the icon
			// an extra hid above.
			if (bFinalizada) {
				holder.iv_estado.setVisibility(View.VISIBLE);
				holder.iv_estado.setImageResource(R.drawable.ic_checked_double);
				if (sEstadoCocina.equals("-1"))
					rl_incidencia.setVisibility(View.VISIBLE);
			} else {
				holder.iv_estado.setVisibility(View.INVISIBLE);
			}
		}

		View v_separador = convertView
				.findViewById(R.id.item_linea_estado_separador);
		// Extras hide the separator, so they run straight on from the line above.
		v_separador.setVisibility(View.VISIBLE);
		if (bEsExtra) {
			v_separador.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the views found once per inflated row.
	 */
	static class ViewHolder {
		TextView tv_empleado, tv_empleado_nombre;
		TextView tv_concepto;
		TextView tv_uds;
		TextView tv_orden;
		TextView tv_incidencia;
		ImageView iv_estado;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Filter getFilter() {
		// A new Filter is built on each call and matches lines whose monitor code equals the
		// constraint text.
		Filter filter = new Filter() {

			@SuppressWarnings("rawtypes")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Recuperamos las lineas que coinciden
				ArrayList<TLineaEstado> filteredResults = new ArrayList<TLineaEstado>();

				// Filtramos si se ha indicado algun valor
				if (constraint != null && constraint.toString().length() > 0) {
					// filtramos por el codigo de monitor
					Iterator iterator = alLineasEstadoCocina.iterator();
					while (iterator.hasNext()) {
						TLineaEstado mLineaEstado = (TLineaEstado) iterator
								.next();

						// Exact, case-sensitive String equality. If getsCodMonitor returns null,
						// this call throws.
						if (mLineaEstado.getsCodMonitor().equals(
								constraint.toString()))
							filteredResults.add(mLineaEstado);
					}

					results.values = filteredResults;
					results.count = filteredResults.size();
				} else {
					// en caso contrario recuperamos todos
					synchronized (alLineasEstadoCocina) {
						// A null or empty constraint returns the caller's full list itself, not a
						// copy. After publishing, both fields point at one list.
						results.values = alLineasEstadoCocina;
						results.count = alLineasEstadoCocina.size();
					}
				}
				return results;
			}

			@SuppressWarnings("rawtypes")
			@Override
			protected void publishResults(CharSequence contraint,
					FilterResults results) {
				// Filter runs publishResults on the UI thread. Replacing the reference then
				// notifying makes getCount and getView read the new rows.
				alLineasEstadoCocinaFiltrados = (ArrayList<TLineaEstado>) results.values;
				notifyDataSetChanged();
			}

		};
		return filter;
	}

	/**
	 * Recibe un objeto extra o de menu y te indica cual es su numero visual de
	 * articulo dentro de la linea de estados
	 * 
	 * @param LineaEstadoReal
	 * @return
	 */
	private int numeroLineaReal(TLineaEstado LineaEstadoReal) {
		// Starts at 1 and adds one for each earlier line that is a menu part, is not an extra and
		// has a nonzero quantity. It stops at the first line equal by equals. Example: menu line
		// qty 1, extra, menu line qty 0, then the target gives 2. If no line matches, every
		// qualifying line in the list is counted.
		int iNum = 1;
		Iterator<TLineaEstado> iterLineas = alLineasEstadoCocina.iterator();

		TLineaEstado LineaEstado = null;

		// localizamos la linea
		while (iterLineas.hasNext()) {
			LineaEstado = iterLineas.next();

			if (LineaEstado.equals(LineaEstadoReal)) {
				// hemos localizado la linea
				break;
			} else if (LineaEstado.isParteDeMenu()
					&& !LineaEstado.isExtra()
					&& LineaEstado.getdCantComanda() != 0.0) {
				// linea con numero y cantidad distinta de cero
				iNum++;
			}
		}

		return iNum;
	}
}
