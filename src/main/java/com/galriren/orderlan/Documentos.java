/*
 * Lists the tickets or invoices of one day, filtered by document type, seller and a date picked in
 * a dialog, and sorted by an order kept in preferences. onCreate builds the filter controls and
 * loads the sellers from the database. Each later change, whether a spinner selection, a new date,
 * a menu sort choice, a reload or onResume, goes through cargarDocumentos. That method cancels any
 * earlier ConsultarDocumentos task and starts a new one with the current filters.
 * mostrarDocumentos draws a given list, or the empty-state panel when there is nothing to show,
 * and tapping a row opens that ticket as JSON in another screen.
 */
package com.galriren.orderlan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galriren.actions.ConsultarDocumentos;
import com.galriren.adapters.DocumentosAdapter;
import com.galriren.adapters.VendedoresAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.utils.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mirko.android.datetimepicker.date.DatePickerDialog;

public class Documentos extends BaseActivity implements DialogoInterface {	
	// Variables globales
	private ListView listview_Documentos;
	private LinearLayout ll_no_documentos;
	private TextView tv_no_documentos;
	private DocumentosAdapter documentosAdapter;
	private ArrayList<TTicket> alDocumentos;
	private ArrayAdapter<String> tipoDocAdapter;
	private VendedoresAdapter vendedoresAdapter;
	/**
	 * True until the first onItemSelected of the type spinner has been skipped, because setting an
	 * adapter fires a selection on its own and onResume already loads the list.
	 */
	private boolean tipo_doc_init;
	//Vendedores cargados en un spinner para utilizarlos como filtro
	private boolean vendedor_init = true;
	private String sKeyOrden;
	/**
	 * Current sort code, one of "F", "I", "C" or "D", read from preferences with "F" as the
	 * default and passed to DocumentosAdapter for sorting.
	 */
	private String sOrdenDocumentos;
	private OnItemClickListener click_documento;
	//Controles para el filtro de documentos
	private Spinner sp_filtro_tipo_doc, sp_filtro_vendedor;
	//La fecha del filtro se muestra en un TextView
	private TextView tv_filtro_fecha;
	private ArrayList<TVendedor> alVendedores = new ArrayList<TVendedor>();
	/**
	 * "T" or "F", set from the type spinner's text and sent to ConsultarDocumentos.
	 */
	private String sTipoDoc;
	/**
	 * Selected filter date, starting as today; only its time value reaches the query.
	 */
	private Calendar calFecha;
	/**
	 * Seller code sent to the query; empty until a seller is forced or chosen.
	 */
	private String sVendedor = "";
	public ProgressBar pbLoading;
	private TextView htv_documento, htv_turno, htv_fecha, htv_total;
	private boolean orderASC = false;
	/**
	 * Last query started, kept so a newer request can cancel it.
	 */
	private ConsultarDocumentos tareaDocumentos;

    @SuppressLint("SetTextI18n")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentos);
		setupToolbar();

		pbLoading = findViewById(R.id.documentos_pb_loading);
		
		// Recuperamos las preferencias necesarias
        sKeyOrden = getResources().getString(R.string.key_orden_documentos);
        // The sort order survives restarts because onOptionsItemSelected writes every choice back
        // under this same key.
        sOrdenDocumentos = OrderLan.bdPrefs.getString(sKeyOrden, "F");
		listview_Documentos = findViewById(R.id.documentos_lv_documentos);
		ll_no_documentos = findViewById(R.id.documentos_layout_no_documentos);
		tv_no_documentos = findViewById(R.id.documentos_tv_no_documentos);
		tv_no_documentos.setText(R.string.recuperando_documentos);
		//Cargar el control para Tipo de documento
		sp_filtro_tipo_doc = findViewById(R.id.documentos_tipo_doc);
		//Cargar el control para la fecha del filtro
		tv_filtro_fecha = findViewById(R.id.documentos_fecha);
		//Cargar el combobox de vendedores para el filtro
		sp_filtro_vendedor = findViewById(R.id.documentos_vendedor);

		//Inicializar la fecha del filtro con la fecha de hoy
		calFecha = Calendar.getInstance();
		// Tapping the date label opens the date picker; the label itself only shows the date.
		tv_filtro_fecha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogFecha();
			}
		});

		try {
            Date dtHoy = new Date();
            calFecha.setTime(dtHoy);
			// Shows the date as a two-digit day, a two-digit month and a four-digit year, each
			// separated by a slash.
			tv_filtro_fecha.setText(String.format("%td", calFecha)+"/"+String.format("%tm", calFecha)+"/"+String.format("%tY", calFecha));
		} catch (Exception e1) {}
		//Cargar los vendedores disponibles
		OrderLan.openDBRead();
		DSVendedor dsVendedor = new DSVendedor(); 
		alVendedores = dsVendedor.getVendedoresParaSpinner("Todos");
		// The database is opened only for this read and closed before any view work.
		OrderLan.closeDB();
		cargarVendedores();
		//Fin vendedor
		//Cargar los tipos de doc disponibles
		tipo_doc_init = true;
		// Matches the first spinner entry, the ticket, which the skipped first selection leaves in
		// place.
		sTipoDoc = "T";
		cargarTipoDocumentos();
		//fin tipo de documentos
		
		//Cargar evento para mostrar el documento en pantalla
		click_documento = new OnItemClickListener() {
			// Position indexes alDocumentos directly, so this relies on the list view showing that
			// same list in the same order after sortData.
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				try {
					//Cargar el documento a través de la clase TTicket
					TTicket Documento = alDocumentos.get(position);
					Intent mostrarDocumento = new Intent(Documentos.this, Documento.class);
					mostrarDocumento.putExtra("DATA_TICKET", Documento.ticketToJSONObject().toString());	
					startActivity(mostrarDocumento);
				} catch (Exception e) {
					Log.e("OrderLan", "Error en Documentos:OnItemClickListener:click_documento", e);
				}				
			} 
		};
		//Fin cargar evento para mostrar el documento en pantalla
		htv_documento = findViewById(R.id.documentos_htv_documento);
		htv_turno = findViewById(R.id.documentos_htv_turno);
		htv_fecha = findViewById(R.id.documentos_htv_fecha);
		htv_total = findViewById(R.id.documentos_htv_total);

		// Called here, on every user interaction and in onResume, so each of these restarts the
		// OrderLan user lock handling.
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
		OrderLan.resetBloqueoUsuario(this);
		// The list is reloaded on every return to the screen, and only here on first start, since
		// both spinners skip their first selection.
		cargarDocumentos();
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing beyond closing this screen.
		volverAComanda();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.documentos_menu, menu);
		try {
            String key = getResources().getString(R.string.key_tamano_texto_barra_cabecera);
            //Recuperar el tamaño de letra del menu
            float fTamanoLetra = OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO);
            fTamanoLetra = OrderLan.getSizeText(fTamanoLetra);
            //Ajustamos el tamaño de letra de los menuItem
            MenuItem item_orden_fecha = menu.findItem(R.id.documentos_menu_orden_fecha);
            SpannableString spanSubStringFecha =  new SpannableString(item_orden_fecha.getTitle().toString());
            // The second argument true makes the size a dp value, so each title is scaled like the
            // header text size in preferences.
            AbsoluteSizeSpan span = new AbsoluteSizeSpan((int) fTamanoLetra, true);
            spanSubStringFecha.setSpan(span, 0, spanSubStringFecha.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item_orden_fecha.setTitle(spanSubStringFecha);
            MenuItem item_orden_importe = menu.findItem(R.id.documentos_menu_orden_importe);
            SpannableString spanSubStringImporte =  new SpannableString(item_orden_importe.getTitle().toString());
            span = new AbsoluteSizeSpan((int) fTamanoLetra, true);
            spanSubStringImporte.setSpan(span, 0, spanSubStringImporte.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item_orden_importe.setTitle(spanSubStringImporte);
            MenuItem item_orden_cod_loc = menu.findItem(R.id.documentos_menu_orden_cod_loc);
            SpannableString spanSubStringCodLoc =  new SpannableString(item_orden_cod_loc.getTitle().toString());
            span = new AbsoluteSizeSpan((int) fTamanoLetra, true);
            spanSubStringCodLoc.setSpan(span, 0, spanSubStringCodLoc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item_orden_cod_loc.setTitle(spanSubStringCodLoc);
            MenuItem item_orden_desc_loc = menu.findItem(R.id.documentos_menu_orden_desc_loc);
            SpannableString spanSubStringDescLoc =  new SpannableString(item_orden_desc_loc.getTitle().toString());
            span = new AbsoluteSizeSpan((int) fTamanoLetra, true);
            spanSubStringDescLoc.setSpan(span, 0, spanSubStringDescLoc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item_orden_desc_loc.setTitle(spanSubStringDescLoc);
            try {
                // Every item first gets the blank icon so that only the active order shows the
                // check icon; unknown codes leave all four blank.
                item_orden_fecha.setIcon(R.drawable.vacio_32);
                item_orden_importe.setIcon(R.drawable.vacio_32);
                item_orden_cod_loc.setIcon(R.drawable.vacio_32);
                item_orden_desc_loc.setIcon(R.drawable.vacio_32);                
                switch (sOrdenDocumentos) {
                case "F":
                	item_orden_fecha.setIcon(R.drawable.ic_actionbar_ok_dark);
					break;
                case "I":
                	item_orden_importe.setIcon(R.drawable.ic_actionbar_ok_dark);
					break;
                case "C":
                	item_orden_cod_loc.setIcon(R.drawable.ic_actionbar_ok_dark);
					break;
                case "D":
                	item_orden_desc_loc.setIcon(R.drawable.ic_actionbar_ok_dark);
					break;
                }
            } catch (Exception e) {}            			
        } catch (Exception e) {
			Log.e("OrderLan", "Error en Documentos::onCreateOptionsMenu", e);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
            int iItemId = item.getItemId();
			if (iItemId == R.id.documentos_menu_orden_fecha) {
				sOrdenDocumentos = "F";
				//Guardar en las preferencias la opción seleccionada
				OrderLan.setStringPref(OrderLan.bdPrefs, sKeyOrden, sOrdenDocumentos);
				// Rebuilding the menu moves the check icon to the new choice before the list is
				// reloaded with it.
				invalidateOptionsMenu();
				cargarDocumentos();
			} else if (iItemId == R.id.documentos_menu_orden_importe) {
				sOrdenDocumentos = "I";
				//Guardar en las preferencias la opción seleccionada
				OrderLan.setStringPref(OrderLan.bdPrefs, sKeyOrden, sOrdenDocumentos);
				invalidateOptionsMenu();
				cargarDocumentos();
			} else if (iItemId == R.id.documentos_menu_orden_cod_loc) {
				sOrdenDocumentos = "C";
				//Guardar en las preferencias la opción seleccionada
				OrderLan.setStringPref(OrderLan.bdPrefs, sKeyOrden, sOrdenDocumentos);
				invalidateOptionsMenu();
				cargarDocumentos();
			} else if (iItemId == R.id.documentos_menu_orden_desc_loc) {
				sOrdenDocumentos = "D";
				//Guardar en las preferencias la opción seleccionada
				OrderLan.setStringPref(OrderLan.bdPrefs, sKeyOrden, sOrdenDocumentos);
				invalidateOptionsMenu();
				cargarDocumentos();
			} else if (iItemId == R.id.documentos_menu_recargar) {
				cargarDocumentos();
			} else if (iItemId == android.R.id.home) {
				onBackPressed();
				return true;
			} else return super.onOptionsItemSelected(item);
			
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Documentos::onOptionsItemSelected", e);
		}
		// Handled items, and any exception, report the selection as consumed.
		return true;
	}
	
	public void volverAComanda() {
		finish();
	}
	
	private void cargarTipoDocumentos() {
		try {
			//Cargar los ITEM del SPINNER
			List<String> tipos = new ArrayList<String>();
			tipos.add(getResources().getString(R.string.ticket));
			tipos.add(getResources().getString(R.string.factura));
			// Creating adapter for spinner
			tipoDocAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_left, tipos);
			// Drop down layout style - list view with radio button
			tipoDocAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			// attaching data adapter to spinner
			sp_filtro_tipo_doc.setAdapter(tipoDocAdapter);
			sp_filtro_tipo_doc.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					String sTipo_ = tipoDocAdapter.getItem(pos);
					if (tipo_doc_init) tipo_doc_init=false;
					else {
						// The code is chosen by comparing with the same string resources used to
						// fill the spinner, so an unmatched text keeps the previous code.
						if (sTipo_.equals(getResources().getString(R.string.ticket))) sTipoDoc = "T";
						else if (sTipo_.equals(getResources().getString(R.string.factura))) sTipoDoc = "F";
						cargarDocumentos();
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Documentos::cargarTipoDocumentos", e);
		}
	}

	private void cargarVendedores() {
		try {
			vendedoresAdapter = new VendedoresAdapter(this, R.layout.spinner_item_left, alVendedores);
			// Drop down layout style - list view with radio button
			vendedoresAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			// attaching data adapter to spinner
			sp_filtro_vendedor.setAdapter(vendedoresAdapter);

			// The seller spinner is locked unless the current seller's permission mask holds every
			// bit of PERMISO_CONSULTA. For example, a mask of 2 with a flag of 1 gives 2 & 1 = 0,
			// which differs from 1, so the list is restricted to that seller.
			if ((OrderLan.Vendedor.getPTicketsFacturas() & OrderLan.PERMISO_CONSULTA) != OrderLan.PERMISO_CONSULTA) {
				// Selects the current seller and stores its code, so the query is limited to that
				// seller's documents.
				sp_filtro_vendedor.setSelection(vendedoresAdapter.getPosition(OrderLan.Vendedor));
				sVendedor = OrderLan.Vendedor.getVendedor_();
				sp_filtro_vendedor.setEnabled(false);
			} else {
				try {
					sp_filtro_vendedor.setOnItemSelectedListener(new OnItemSelectedListener(){
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
							if (vendedor_init) vendedor_init=false;
							else {
								// A seller choice after the initial one replaces the seller filter
								// and reloads.
								sVendedor = vendedoresAdapter.getItem(pos).getVendedor_();
								cargarDocumentos();
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {}
					});
				} catch (Exception e) {
					Log.e("OrderLan", "Documentos::cargarVendedores", e);
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Documentos::cargarVendedor", e);
		}
	}

	public void mostrarDocumentos(ArrayList<TTicket> listaDocumentos) {
		alDocumentos = listaDocumentos;
		// A null list and an empty list both end in the "no documents" panel.
		if (alDocumentos != null && alDocumentos.size()>0) {
			documentosAdapter = new DocumentosAdapter(this, alDocumentos, sOrdenDocumentos);			
			// The adapter is built with the current sort code, and the adapter that sortData
			// returns is the one attached to the list.
			listview_Documentos.setAdapter(documentosAdapter.sortData());
			listview_Documentos.setOnItemClickListener(click_documento);
			listview_Documentos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listview_Documentos.setSelector(R.drawable.selector_listview_row);
			listview_Documentos.setVisibility(View.VISIBLE);
			documentosAdapter.notifyDataSetChanged();
			ll_no_documentos.setVisibility(View.GONE);
			// Restores the loading text on the hidden panel.
			tv_no_documentos.setText(R.string.recuperando_documentos);		
		} else {
			listview_Documentos.setVisibility(View.GONE);
			ll_no_documentos.setVisibility(View.VISIBLE);
			tv_no_documentos.setText(R.string.no_hay_documentos_para_mostrar);
		}				
	}
	
	private void cargarDocumentos() {
		// Passing false flags the older task as cancelled without interrupting work already
		// running, so the query started below is the latest one.
		if (tareaDocumentos != null) tareaDocumentos.cancel(false);
		// A snapshot of the filters at this moment: later filter changes need another call.
		tareaDocumentos = new ConsultarDocumentos(this, sTipoDoc, calFecha.getTime(), sVendedor);
		tareaDocumentos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
		// Only request code 59 closes the screen; other dialog results are ignored.
		if (RequestCode == 59) {
    		volverAComanda();
		}
	}
	
	public void mostrarDialogFrg(String sTitulo, String sTexto, int Request, boolean btNegativo) {
        // Wraps AvisoDialog; btNegativo decides whether a negative button is shown, and Request
        // comes back in onFinishFragmentDialog.
        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        dialogFragment.setNegativeButton(btNegativo);
        dialogFragment.show(getSupportFragmentManager(), "Dialog"); 
	}
	

	public void showDialogFecha() {
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
						// The picker's month is zero-based, like Calendar's, so it is stored
						// unchanged.
						calFecha.set(year, month, day);
						// A pick of 1 January 1900 shows an empty label, but calFecha still holds
						// that date and the reload below still uses it.
						if (year == 1900 && month == 0 && day == 1) tv_filtro_fecha.setText("");
						else tv_filtro_fecha.setText(String.format("%td", calFecha)+"/"+String.format("%tm", calFecha)+"/"+String.format("%tY", calFecha));
						cargarDocumentos();
					}
				}, calFecha.get(Calendar.YEAR), calFecha.get(Calendar.MONTH),
				calFecha.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
	}
}
