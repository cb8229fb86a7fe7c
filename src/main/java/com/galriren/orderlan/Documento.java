/*
 * Shows one ticket or invoice as a read-only receipt: issuer data, header fields, line list and
 * totals. onCreate parses the JSON ticket passed in the intent extra "DATA_TICKET" into the
 * Documento field and binds every view. onResume then starts ConsultarDocumento with that ticket's
 * type, series and number, so the parse in onCreate must succeed first. mostrarDocumento takes a
 * TTicket, stores it in the same field and fills every view from it. OrderLan.resetBloqueoUsuario
 * runs on create, on resume and on each user interaction.
 */
package com.galriren.orderlan;

import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.ConsultarDocumento;
import com.galriren.adapters.LineaDocumentoAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.utils.BaseActivity;

import org.json.JSONObject;

public class Documento extends BaseActivity {

	/**
	 * Set first from the intent JSON and then replaced by mostrarDocumento; onResume reads its
	 * type, series and number to build the query.
	 */
	private TTicket Documento;
	public LineaDocumentoAdapter lineasAdapter;

	private TextView tv_titulo;

	private TextView tv_nombre_comercial;
	private TextView tv_nombre_fiscal;
	private TextView tv_nif;
	private TextView tv_direccion;
	private TextView tv_poblacion;
	private TextView tv_telefono;
	private TextView tv_fecha;
	private TextView tv_turno;
	private TextView tv_numero;
	private TextView tv_cliente;
	private TextView tv_habitacion;

	private TextView tv_localizador;
	private TextView tv_empleado;
	private TextView htv_num_linea;
	private TextView htv_articulo;
	private TextView htv_cantidad;
	private TextView htv_pvp;
	private TextView htv_dto;
	private TextView htv_por_dto;
	private TextView htv_total;
	private ListView lv_lineas;
	private TextView tv_base;
	private TextView tv_iva;
	private TextView tv_dto;
	private TextView tv_total;
	private TextView tv_referencia;
	private LinearLayout ll_referencia;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documento);

		setupToolbar();

		// Expected to be JSON text; if it is missing or malformed, the parse below throws.
		final String sTicketTexto = getIntent().getStringExtra("DATA_TICKET");

		// Crea el ticket a partir del texto que obtiene en el intent.
		Documento = new TTicket();
		// A parse failure is logged and rethrown as a RuntimeException, so creation stops instead
		// of going on with an empty ticket.
		try {
			TJSONObject JSONTicket = new TJSONObject(new JSONObject(sTicketTexto));
			Documento.ticketFromJSONObject(JSONTicket);
		} catch (Exception e) {
			Log.e("OrderLan", "Error Documento::onCreate", e);
			throw new RuntimeException(e);
		}

		// Obtiene los controles de la activity.
		tv_titulo = (TextView) findViewById(R.id.documento_tv_titulo);

		tv_nombre_comercial = (TextView) findViewById(R.id.documento_tv_nombre_comercial);
		tv_nombre_fiscal = (TextView) findViewById(R.id.documento_tv_nombre_fiscal);
		tv_nif = (TextView) findViewById(R.id.documento_tv_nif);
		tv_direccion = (TextView) findViewById(R.id.documento_tv_direccion);
		tv_poblacion = (TextView) findViewById(R.id.documento_tv_poblacion);
		tv_telefono = (TextView) findViewById(R.id.documento_tv_telefono);
		tv_fecha = (TextView) findViewById(R.id.documento_tv_fecha);
		tv_turno = (TextView) findViewById(R.id.documento_tv_turno);
		tv_numero = (TextView) findViewById(R.id.documento_tv_numero);
		tv_habitacion = (TextView) findViewById(R.id.documento_tv_habitacion);
		tv_localizador = (TextView) findViewById(R.id.documento_tv_localizador);
		tv_cliente = (TextView) findViewById(R.id.documento_tv_cliente);
		tv_empleado = (TextView) findViewById(R.id.documento_tv_empleado);
		lv_lineas = (ListView) findViewById(R.id.documento_lv_lineas_ticket);
		tv_base = (TextView) findViewById(R.id.documento_tv_base);
		tv_iva = (TextView) findViewById(R.id.documento_tv_iva);
		tv_dto = (TextView) findViewById(R.id.documento_tv_dto);
		tv_total = (TextView) findViewById(R.id.documento_tv_total);
		ll_referencia = (LinearLayout) findViewById(R.id.documento_ll_referencia);
		tv_referencia = (TextView) findViewById(R.id.documento_tv_referencia);
		htv_num_linea = (TextView) findViewById(R.id.documento_htv_num_linea);
		htv_articulo = (TextView) findViewById(R.id.documento_htv_articulo);
		htv_cantidad = (TextView) findViewById(R.id.documento_htv_cantidad);
		htv_pvp = (TextView) findViewById(R.id.documento_htv_pvp);
		htv_dto = (TextView) findViewById(R.id.documento_htv_dto);
		htv_por_dto = (TextView) findViewById(R.id.documento_htv_por_dto);
		htv_total = (TextView) findViewById(R.id.documento_htv_total);

		// Transparent, blue, transparent: the divider gradient fades out toward both ends of the
		// row.
		int[] colors = {0, getResources().getColor(R.color.azul), 0};

		lv_lineas.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		// With a height of 0 the gradient divider takes no space between rows.
		lv_lineas.setDividerHeight(0);

		// The same reset also runs in onResume and on each user interaction, so it happens at all
		// three points.
		OrderLan.resetBloqueoUsuario(this);

	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		OrderLan.resetBloqueoUsuario(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The query uses the ticket currently held. On the thread pool it can run alongside other
		// AsyncTasks instead of waiting in the serial queue. A failure to start it is only logged,
		// and the views keep what they showed.
		try {
			//Recupera el documento.
			new ConsultarDocumento(this, Documento.getTipoDoc(), Documento.getSerie_(), Documento.getTicket_()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Log.e("OrderLan", "Error Documento::onResume", e);
		}

		OrderLan.resetBloqueoUsuario(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {

			int id = item.getItemId();

			// The toolbar home button acts as back, which finishes the activity.
			if (id == android.R.id.home) {
				onBackPressed();
				return true;
			}

			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			// An exception is logged and the item is still reported as handled.
			Log.e("OrderLan", "Error en Documento::onOptionsItemSelected", e);
			return true;
		}
	}

	/**
	 * The default back behaviour is not called; leaving is done only through volverADocumentos,
	 * which finishes the activity.
	 */
	public void onBackPressed() {
		volverADocumentos();
	}

	public void volverADocumentos() {
		finish();
	}

	public void mostrarDocumento(TTicket mTicket) {
		try {
			Documento = mTicket;

			String key = getResources().getString(R.string.key_tamano_texto_linea_comanda);
			// The stored size preference, or TAMANO_TEXTO_DEFECTO when none is stored, goes
			// through getSizeText. If that returns 16, the secondary text is 12 and the total is
			// 24.
			float tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
			float tamano_small = 0.75f * tamano;

			tv_nombre_fiscal.setText(Documento.getSerie().getNombre_fiscal());
			tv_nombre_comercial.setText(Documento.getSerie().getNombre_comercial());
			tv_nif.setText(Documento.getSerie().getNif());
			tv_direccion.setText(Documento.getSerie().getDireccion());
			tv_poblacion.setText(Documento.getSerie().getPoblacion());
			tv_telefono.setText(Documento.getSerie().getTelefono1());
			tv_fecha.setText(getResources().getString(R.string.fecha_) + " " + OrderLan.datetimeFormat.format(Documento.getFechaCierre()));
			tv_turno.setText(getResources().getString(R.string.turno_) + " " + Documento.getTurno().getTurno());
			// Zero-padded series and number: series 3 and ticket 125 give "0003/0000125".
			String sSerieDoc = String.format("%04d", Documento.getSerie_());
			String sNumeroDoc = String.format("%07d", Documento.getTicket_());
			String sNumero = sSerieDoc + "/" + sNumeroDoc;
			// Only type "T" gets the ticket label; any other type is labelled as an invoice.
			if (Documento.getTipoDoc().equals("T")) {
				tv_numero.setText(getResources().getString(R.string.ticket_) + " " + sNumero);
				tv_titulo.setText(getResources().getString(R.string.ticket_) + " " + sNumero);
			} else {
				tv_numero.setText(getResources().getString(R.string.factura_) + " " + sNumero);
				tv_titulo.setText(getResources().getString(R.string.factura_) + " " + sNumero);
			}
			tv_cliente.setText(getResources().getString(R.string.cliente_) + " " + Documento.getCliente().getNombre());

			// An empty room only hides the view; nothing here makes it visible again on a later
			// call. The same holds for the reference block below.
			if (Documento.getHabitacionHotelan().isEmpty()) {
				tv_habitacion.setVisibility(View.GONE);
			} else {
				tv_habitacion.setText(getResources().getString(R.string.hab_) + " " + Documento.getHabitacionHotelan());
			}
			if (Documento.getReferencia().isEmpty()) {
				ll_referencia.setVisibility(View.GONE);
			} else {
				tv_referencia.setText(getResources().getString(R.string.ref_) + " " + Documento.getReferencia());
			}
			tv_localizador.setText(getResources().getString(R.string.loc_) + " " + Documento.getLocalizador_());
			tv_empleado.setText(getResources().getString(R.string.emp_) + " " + Documento.getVendedor().getVendedor_());
			// Each line column header is hidden when its OrderLan display flag is false.
			if (!OrderLan.MOSTRAR_NUM_LINEA) htv_num_linea.setVisibility(View.GONE);
			if (!OrderLan.MOSTRAR_CONCEPTO) htv_articulo.setVisibility(View.GONE);
			if (!OrderLan.MOSTRAR_CANTIDAD) htv_cantidad.setVisibility(View.GONE);
			if (!OrderLan.MOSTRAR_PVP) htv_pvp.setVisibility(View.GONE);
			if (!OrderLan.MOSTRAR_DTO) htv_dto.setVisibility(View.GONE);
			if (!OrderLan.MOSTRAR_POR_DTO) htv_por_dto.setVisibility(View.GONE);
			if (!OrderLan.MOSTRAR_TOTAL) htv_total.setVisibility(View.GONE);


			// A new adapter is built over the ticket's lines on every call, replacing the previous
			// one.
			lineasAdapter = new LineaDocumentoAdapter(Documento.this, Documento.getLineas());
			lv_lineas.setAdapter(lineasAdapter);

			// Listeners are cleared and clicks disabled so the lines are display-only.
			lv_lineas.setOnItemClickListener(null);
			lv_lineas.setOnItemLongClickListener(null);
			lv_lineas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv_lineas.setOnDragListener(null);
			lv_lineas.setClickable(false);
			lv_lineas.setLongClickable(false);

			lineasAdapter.notifyDataSetChanged();

			// Amounts are formatted with doble2dec and followed by a euro sign.
			tv_base.setText(getResources().getString(R.string.base_) + " " + OrderLan.doble2dec.format(Documento.getBase()) + " €");
			tv_iva.setText(getResources().getString(R.string.iva_) + " " + OrderLan.doble2dec.format(Documento.getImp_iva()) + " €");
			tv_dto.setText(getResources().getString(R.string.dto_) + " " + OrderLan.doble2dec.format(Documento.getImp_dto()) + " €");
			tv_total.setText(getResources().getString(R.string.total_) + " " + OrderLan.doble2dec.format(Documento.getTotal()) + " €");

			// Names, date, shift, number, title, client, headers and totals use the full size;
			// address, NIF, phone, room, locator, employee and reference use 0.75 of it; the grand
			// total uses 1.5 times it.
			tv_nombre_fiscal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_nombre_comercial.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_nif.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_small);
			tv_direccion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_small);
			tv_poblacion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_small);
			tv_telefono.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_small);
			tv_fecha.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_turno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_numero.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_cliente.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_habitacion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_small);
			tv_localizador.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_small);
			tv_empleado.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_small);
			tv_referencia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_small);
			htv_num_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			htv_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			htv_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			htv_pvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			htv_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			htv_por_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			htv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_base.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_iva.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano);
			tv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1.5f * tamano);

		} catch (Exception e) {
			// Any failure is only logged; views already set before the error keep their new
			// values.
			Log.e("OrderLan", "Error en Documento::mostrarDocumento", e);
		}
	}
}
