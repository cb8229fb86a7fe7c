/*
 * Feeds a list widget with the rows of a ticket being split, drawing one row for each TLineaTicket
 * in a list it shares with the caller. Display preferences are read once in the constructor and
 * kept in fields: offline mode, whether menu components and extras are shown, two text sizes and
 * an italic switch. Later changes to those preferences therefore only take effect in a new
 * adapter. getView builds a fresh row on each call, styles it by the line's flags, fills the
 * columns and hides rows that the preferences exclude. numeroLineaReal supplies the visible line
 * number by rescanning the list.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Iterator;

public class LineaDividirTicketAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list object itself rather than a copy, so rows reflect whatever the
	 * caller later puts in it, and positions index straight into it.
	 */
	private ArrayList<TLineaTicket> lineas;
	/**
	 * Text size for ordinary lines, converted from the stored preference by OrderLan.getSizeText
	 * and applied as a dip size; tamano_aux is its counterpart for extras and menu components.
	 */
	float tamano;
	float tamano_aux;
	/**
	 * When true, italics are never applied to whole rows, though menu components still get an
	 * italic concept column.
	 */
	boolean fix_cursiva;
	/**
	 * Preference flags captured at construction: modo_desconectado turns on the styling for
	 * unsynchronised lines, while mostrar_lineas_menu (default true) and mostrar_extras (default
	 * false) decide whether those kinds of line stay visible.
	 */
	boolean modo_desconectado;
	boolean mostrar_lineas_menu;
	boolean mostrar_extras;

	public LineaDividirTicketAdapter(Context contextAux, ArrayList<TLineaTicket> lineasDelDocumento)
	{
		context = contextAux;
		mInflater = LayoutInflater.from(context);
		lineas = lineasDelDocumento;

		modo_desconectado = OrderLan.bdPrefs.getBoolean(context.getResources().getString(R.string.key_modo_desconectado), false);
		mostrar_lineas_menu = OrderLan.bdPrefs.getBoolean(context.getResources().getString(R.string.key_mostrar_lineas_menu_en_comanda), true);
		mostrar_extras = OrderLan.bdPrefs.getBoolean(context.getResources().getString(R.string.key_mostrar_extras_en_comanda), false);

		String key = context.getResources().getString(R.string.key_tamano_texto_linea_comanda);
		// Falls back to OrderLan.TAMANO_TEXTO_DEFECTO when the key has never been stored.
		this.tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));

		key = context.getResources().getString(R.string.key_tamano_texto_linea_comanda_aux);
		this.tamano_aux = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
		
		key = context.getResources().getString(R.string.key_fix_ancho_cursiva);
		fix_cursiva = OrderLan.bdPrefs.getBoolean(key, false);
	}

	@Override
	public int getCount()
	{
		return (lineas.size());
	}

	@Override
	public TLineaTicket getItem(int position)
	{
		return lineas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are plain positions, so an id does not follow a line if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		final LinearLayout llCompleto;
		final View vSeparador;

		// Any exception while building the row is logged and swallowed; if it happens before a
		// layout is inflated, the method returns the convertView it was given, which may be null.
		try
		{
			TLineaTicket LineaTicket = lineas.get(position);
			// The number shown to the user comes from numeroLineaReal rather than from position;
			// that call rescans the list, so each row costs time proportional to the list length.
			final int iNumLin = numeroLineaReal(LineaTicket);
			final String referencia = LineaTicket.getArticulo_();
			final String articulo = LineaTicket.getConcepto();
			final double cantidad = LineaTicket.getCantidad();
			final double pvp = LineaTicket.getPrecio();
			final double dto = LineaTicket.getImp_dto();
			final double por_dto = LineaTicket.getPor_dto();
			// Row total is quantity times unit price, e.g. 2 × 3.50 gives 7.00; the discount
			// values are displayed separately and do not enter this product.
			final double total = cantidad * pvp;
			final boolean invitacion = LineaTicket.isInvitacion();
			final boolean bAnulada = LineaTicket.isAnulada();
			final boolean bEsParteDeMenu = LineaTicket.isParteDeMenu();
			final boolean bEsExtra = LineaTicket.isExtra();
			// An order of 0 is shown as an empty column rather than "0".
			String orden = String.valueOf(LineaTicket.getOrden());
			if ("0".equals(orden))
				orden = "";

			final boolean sincronizado = LineaTicket.isSincronizado();

			// A new holder and a newly inflated view are made on every call; the passed-in
			// convertView is never reused, so every row starts from the layout's defaults.
			holder = new ViewHolder();
			
			// Lines with zero quantity get the empty layout and none of the styling below, and the
			// holder's fields stay null for them.
			if (cantidad == 0)
			{
				convertView = mInflater.inflate(R.layout.item_vacio, null);
			}
			else
			{
				convertView = mInflater.inflate(R.layout.item_linea_dividir_ticket, null);

				holder.tv_num_linea = (TextView) convertView.findViewById(R.id.item_linea_dividir_ticket_tv_num_linea);
				holder.tv_referencia = (TextView) convertView.findViewById(R.id.item_linea_dividir_ticket_tv_ref);
				holder.tv_articulo = (TextView) convertView.findViewById(R.id.item_linea_dividir_ticket_tv_articulo);
				holder.tv_cantidad = (TextView) convertView.findViewById(R.id.item_linea_dividir_ticket_tv_cantidad);
				holder.tv_pvp = (TextView) convertView.findViewById(R.id.item_linea_dividir_ticket_tv_pvp);
				holder.tv_dto = (TextView) convertView.findViewById(R.id.item_linea_dividir_ticket_tv_dto);
				holder.tv_por_dto = (TextView) convertView.findViewById(R.id.item_linea_dividir_ticket_tv_por_dto);
				holder.tv_total = (TextView) convertView.findViewById(R.id.item_linea_dividir_ticket_tv_total);
				holder.tv_orden = (TextView) convertView.findViewById(R.id.item_linea_dividir_ticket_tv_orden);

				// Ordinary lines use tamano; extras and menu components use tamano_aux.
				if ((!bEsExtra) && (!bEsParteDeMenu))
				{
					holder.tv_num_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
					holder.tv_referencia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
					holder.tv_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
					holder.tv_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
					holder.tv_pvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
					holder.tv_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
					holder.tv_por_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
					holder.tv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
					holder.tv_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
				}
				else
				{
					holder.tv_num_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
					holder.tv_referencia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
					holder.tv_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
					holder.tv_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
					holder.tv_pvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
					holder.tv_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
					holder.tv_por_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
					holder.tv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
					holder.tv_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_aux);
				}

				// Colour and typeface are first reset to black and normal, then overridden by the
				// checks below.
				holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.negro));
				holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.negro));
				holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.negro));
				holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.negro));
				holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.negro));
				holder.tv_dto.setTextColor(context.getResources().getColor(R.color.negro));
				holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.negro));
				holder.tv_total.setTextColor(context.getResources().getColor(R.color.negro));
				holder.tv_orden.setTextColor(context.getResources().getColor(R.color.negro));

				holder.tv_num_linea.setTypeface(null, Typeface.NORMAL);
				holder.tv_referencia.setTypeface(null, Typeface.NORMAL);
				holder.tv_articulo.setTypeface(null, Typeface.NORMAL);
				holder.tv_cantidad.setTypeface(null, Typeface.NORMAL);
				holder.tv_pvp.setTypeface(null, Typeface.NORMAL);
				holder.tv_dto.setTypeface(null, Typeface.NORMAL);
				holder.tv_por_dto.setTypeface(null, Typeface.NORMAL);
				holder.tv_total.setTypeface(null, Typeface.NORMAL);
				holder.tv_orden.setTypeface(null, Typeface.NORMAL);

				// Unless fix_cursiva is set, the whole row goes italic for extras, for menu
				// components, and for lines not yet synchronised in offline mode that are not
				// invitations.
				if ((!fix_cursiva) && ((modo_desconectado && !sincronizado && !invitacion) || bEsExtra || bEsParteDeMenu))
				{
					holder.tv_num_linea.setTypeface(null, Typeface.ITALIC);
					holder.tv_referencia.setTypeface(null, Typeface.ITALIC);
					holder.tv_articulo.setTypeface(null, Typeface.ITALIC);
					holder.tv_cantidad.setTypeface(null, Typeface.ITALIC);
					holder.tv_pvp.setTypeface(null, Typeface.ITALIC);
					holder.tv_dto.setTypeface(null, Typeface.ITALIC);
					holder.tv_por_dto.setTypeface(null, Typeface.ITALIC);
					holder.tv_total.setTypeface(null, Typeface.ITALIC);
					holder.tv_orden.setTypeface(null, Typeface.ITALIC);
				}

				// Colour is chosen by the first match: invitation green, then cancelled dark red,
				// then unsynchronised offline grey, then synchronised extra light blue, then
				// synchronised menu component dark blue; anything else stays black. For example, a
				// cancelled invitation is green, and an unsynchronised extra in offline mode is
				// grey.
				if (invitacion)
				{
					holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_dto.setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_total.setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_orden.setTextColor(context.getResources().getColor(R.color.verde));
				}
				else if (bAnulada)
				{
					holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
					holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
					holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
					holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
					holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
					holder.tv_dto.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
					holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
					holder.tv_total.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
					holder.tv_orden.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
				}
				else if (modo_desconectado && !sincronizado)
				{
					holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.gris));
					holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.gris));
					holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.gris));
					holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.gris));
					holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.gris));
					holder.tv_dto.setTextColor(context.getResources().getColor(R.color.gris));
					holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.gris));
					holder.tv_total.setTextColor(context.getResources().getColor(R.color.gris));
					holder.tv_orden.setTextColor(context.getResources().getColor(R.color.gris));
				}
				else if (bEsExtra && sincronizado)
				{
					holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.azul_claro));
					holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.azul_claro));
					holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.azul_claro));
					holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.azul_claro));
					holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.azul_claro));
					holder.tv_dto.setTextColor(context.getResources().getColor(R.color.azul_claro));
					holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.azul_claro));
					holder.tv_total.setTextColor(context.getResources().getColor(R.color.azul_claro));
					holder.tv_orden.setTextColor(context.getResources().getColor(R.color.azul_claro));
				}
				else if (bEsParteDeMenu && sincronizado)
				{
					holder.tv_num_linea.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
					holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
					holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
					holder.tv_cantidad.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
					holder.tv_pvp.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
					holder.tv_dto.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
					holder.tv_por_dto.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
					holder.tv_total.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
					holder.tv_orden.setTextColor(context.getResources().getColor(R.color.azul_oscuro));
				}
				// Menu components always get a grey italic concept column. This overrides the
				// colour chosen above and applies even when fix_cursiva is set.
				if (bEsParteDeMenu)
				{
					holder.tv_articulo.setTextColor(context.getResources().getColor(R.color.gris));
					holder.tv_articulo.setTypeface(null, Typeface.ITALIC);
				}

				// Every column is made visible first, then the global OrderLan.MOSTRAR_ switches
				// hide the ones turned off.
				holder.tv_num_linea.setVisibility(View.VISIBLE);
				holder.tv_referencia.setVisibility(View.VISIBLE);
				holder.tv_articulo.setVisibility(View.VISIBLE);
				holder.tv_cantidad.setVisibility(View.VISIBLE);
				holder.tv_pvp.setVisibility(View.VISIBLE);
				holder.tv_dto.setVisibility(View.VISIBLE);
				holder.tv_por_dto.setVisibility(View.VISIBLE);
				holder.tv_total.setVisibility(View.VISIBLE);
				holder.tv_orden.setVisibility(View.VISIBLE);

				if (!OrderLan.MOSTRAR_NUM_LINEA)
					holder.tv_num_linea.setVisibility(View.GONE);

				if (!OrderLan.MOSTRAR_REFERENCIA)
					holder.tv_referencia.setVisibility(View.GONE);

				if (!OrderLan.MOSTRAR_CONCEPTO)
					holder.tv_articulo.setVisibility(View.GONE);

				if (!OrderLan.MOSTRAR_CANTIDAD)
					holder.tv_cantidad.setVisibility(View.GONE);

				if (!OrderLan.MOSTRAR_PVP)
					holder.tv_pvp.setVisibility(View.GONE);

				if (!OrderLan.MOSTRAR_DTO)
					holder.tv_dto.setVisibility(View.GONE);

				if (!OrderLan.MOSTRAR_POR_DTO)
					holder.tv_por_dto.setVisibility(View.GONE);

				if (!OrderLan.MOSTRAR_TOTAL)
					holder.tv_total.setVisibility(View.GONE);

				if (!OrderLan.MOSTRAR_ORDEN)
					holder.tv_orden.setVisibility(View.GONE);

				// Asignamos valores:
				if (bEsExtra)
				{
					// Extras show only the concept and the unit price. The concept is prefixed
					// with (Ext.) and indented two spaces further when the extra also belongs to a
					// menu.
					holder.tv_num_linea.setText("");
					holder.tv_referencia.setText("");
					if (bEsParteDeMenu)
					{
						holder.tv_articulo.setText("    (Ext.) " + LineaTicket.getConcepto());
					}
					else
					{
						holder.tv_articulo.setText("  (Ext.) " + LineaTicket.getConcepto());
					}
					holder.tv_cantidad.setText("");
					// Price is left blank for invitations and for unsynchronised lines in offline
					// mode.
					if ((modo_desconectado && !sincronizado) || invitacion)
						holder.tv_pvp.setText("");
					else
						holder.tv_pvp.setText(OrderLan.moneda.format(pvp));
					holder.tv_dto.setText("");
					holder.tv_por_dto.setText("");
					holder.tv_total.setText("");
					holder.tv_orden.setText("");
				}
				else
				{
					if (bEsParteDeMenu)
					{
						// Menu components show the concept with a (Menu) prefix, the unit price
						// under the same blanking rule as extras, and the order. Number,
						// reference, quantity, discounts and total stay empty.
						holder.tv_num_linea.setText("");
						holder.tv_referencia.setText("");
						holder.tv_articulo.setText("  (Menu) " + LineaTicket.getConcepto());
						holder.tv_cantidad.setText("");
						if ((modo_desconectado && !sincronizado) || invitacion)
							holder.tv_pvp.setText("");
						else
							holder.tv_pvp.setText(OrderLan.moneda.format(pvp));
						holder.tv_dto.setText("");
						holder.tv_por_dto.setText("");
						holder.tv_total.setText("");
						holder.tv_orden.setText(orden);
					}
					else
					{
						// Si la linea esta anulada, se antepone un asterisco
						// al numero de linea
						if (bAnulada)
						{
							holder.tv_num_linea.setText("*" + String.valueOf(iNumLin));
						}
						else
						{
							holder.tv_num_linea.setText(String.valueOf(iNumLin));
						}
						holder.tv_referencia.setText(referencia);
						holder.tv_articulo.setText(articulo);
						// Quantity goes through the same currency formatter used for prices.
						holder.tv_cantidad.setText(OrderLan.moneda.format(cantidad));

						// An unsynchronised, non-invitation line in offline mode with a zero price
						// shows dashes in the price, discount and total columns instead of zeros.
						if ((modo_desconectado && !sincronizado) && (!invitacion) && (pvp == 0))
						{
							holder.tv_pvp.setText("-");
							holder.tv_dto.setText("-");
							holder.tv_por_dto.setText("-");
							holder.tv_total.setText("-");
						}
						else
						{
							holder.tv_pvp.setText(OrderLan.moneda.format(pvp));
							holder.tv_dto.setText(OrderLan.porcentaje.format(dto));
							holder.tv_por_dto.setText(OrderLan.porcentaje.format(por_dto));
							holder.tv_total.setText(OrderLan.moneda.format(total));
						}
						holder.tv_orden.setText(orden);

					}
				}

				// Hidden extras and menu components have the whole row view set to GONE; the same
				// preferences also collapse the inner layout and separator below.
				if (bEsExtra)
				{
					if (!mostrar_extras)
					{
						convertView.setVisibility(View.GONE);
					}
				}
				if (bEsParteDeMenu)
				{
					if (!mostrar_lineas_menu)
					{
						convertView.setVisibility(View.GONE);
					}
				}
			}
			// The holder is attached as the tag even for the empty layout.
			convertView.setTag(holder);

			// Obtenemos la referencia al layout y al separador
			llCompleto = (LinearLayout) convertView.findViewById(R.id.item_linea_dividir_ticket);
			vSeparador = convertView.findViewById(R.id.item_linea_dividir_separador);
			// The inner layout and separator are only adjusted if both ids are found in the
			// inflated view. They are set visible first, then collapsed for excluded extras,
			// excluded menu components and zero-quantity lines.
			if (llCompleto != null && vSeparador != null)
			{
				llCompleto.setVisibility(View.VISIBLE);
				vSeparador.setVisibility(View.VISIBLE);

				if (bEsExtra)
				{
					if (!mostrar_extras)
					{
						llCompleto.setVisibility(View.GONE);
						vSeparador.setVisibility(View.GONE);
					}
				}
				if (bEsParteDeMenu)
				{
					if (!mostrar_lineas_menu)
					{
						llCompleto.setVisibility(View.GONE);
						vSeparador.setVisibility(View.GONE);
					}
				}
				// Zero-quantity lines reach here with the empty layout, so this only has an effect
				// if that layout carries both ids.
				if (cantidad == 0)
				{
					llCompleto.setVisibility(View.GONE);
					vSeparador.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("OrderLan", "Error mostrando línea de ticket dividido", ex);
		}

		return convertView;
	}

	/**
	 * Per-row references to the nine column TextViews, filled by findViewById in getView.
	 */
	class ViewHolder
	{
		TextView tv_num_linea;
		TextView tv_referencia;
		TextView tv_articulo;
		TextView tv_cantidad;
		TextView tv_pvp;
		TextView tv_dto;
		TextView tv_por_dto;
		TextView tv_total;
		TextView tv_orden;
	}

	/**
	 * Same as getItem: returns the line at the given position from the shared list, and an
	 * out-of-range position throws from ArrayList.get.
	 */
	public TLineaTicket getLineaDocumento(int position)
	{
		return (lineas.get(position));
	}

	/**
	 * Computes the 1-based number a line shows by walking the list from the start until it finds a
	 * line equal to the argument. Only earlier lines that are not menu components and have a
	 * quantity above zero advance the count, so extras with a quantity are counted. Example: for
	 * lines A (qty 1), B (menu component), C (qty 0) and D (qty 2), D gets 2. With duplicates the
	 * first equal line wins, and a line not in the list gets one more than the count of all
	 * qualifying lines.
	 */
	private int numeroLineaReal(TLineaTicket LineaTicketAux)
	{

		int iNum = 1;
		Iterator<TLineaTicket> iterLineas = lineas.iterator();
		while (iterLineas.hasNext())
		{
			TLineaTicket LineaTicket = iterLineas.next();
			if (LineaTicket.equals(LineaTicketAux))
				return (iNum);

			if ((LineaTicket.isParteDeMenu() == false) && (LineaTicket.getCantidad() > 0))
				iNum++;
		}
		return (iNum);
	}
}
