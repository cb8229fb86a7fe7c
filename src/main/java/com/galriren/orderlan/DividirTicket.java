package com.galriren.orderlan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.AparcarTicket;
import com.galriren.adapters.LineaDividirTicketAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TLocalizador;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSLocalizador;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.interfaces.DialogoInterface;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import org.json.JSONObject;

/**
 * Actividad que muestra las líneas del ticket en una lista de simulación 
 * para mover líneas de un ticket al otro.
 *  
 */
public class DividirTicket extends FragmentActivity implements DialogoInterface, BotoneraInterface {
	/**
	 * Ticket is the original shown on the left. TicketDividir stays null until the first line is
	 * moved, and then holds the right-hand ticket.
	 */
	public TTicket Ticket = new TTicket();
	public TTicket TicketDividir = null;
	
	/** Variables de control */
	private InputMethodManager imm;
	
    /** Botonera */
	private LinearLayout layout_botonera;

    /** Tabla izquierda -------------------------------*/
	/** Nombre Ticket original */
	private TextView tv_ticket_orig; 
	/** Etiqueta Total */
	private TextView tv_total_orig;
	/** Valor Total */
	private EditText et_totalOriginal;
	/** Etiqueta tipo de localizador */
	private TextView hl_tv_orig_localizador_tipo;
	/** Localizador del ticket */
	private TextView hl_tv_orig_localizador;
    /** Etiqueta de la columna num linea del ticket */
    private TextView hl_tv_orig_num_linea;
    /** Etiqueta de la columna referencia del ticket */
    private TextView hl_tv_orig_ref;
    /** Etiqueta de la columna articulo del ticket */
	private TextView hl_tv_orig_articulo;
	/** Etiqueta de la columna cantidad del ticket */
	private TextView hl_tv_orig_cantidad;
	/** Etiqueta de la columna pvp del ticket */
	private TextView hl_tv_orig_pvp;
	/** Etiqueta de la columna dto del ticket */
	private TextView hl_tv_orig_dto;
	/** Etiqueta de la columna % dto del ticket */
	private TextView hl_tv_orig_por_dto;
	/** Etiqueta de la columna total del ticket */
	private TextView hl_tv_orig_total_linea;
	/** Etiqueta de la columna orden del ticket */
	private TextView hl_tv_orig_orden;
	/** Lista líneas ticket original */
	private ListView listview_lineasOriginal;
	/** Adaptadors de las listas (original) */
	private LineaDividirTicketAdapter adapter_lineasOriginal;
    /** Evento click sobre las líneas de la parte izquierda de la pantalla */
    private AdapterView.OnItemClickListener click_lineasOriginal;
    /*---------------  Fin tabla izquierda ------------*/

    /** Tabla derecha -------------------------------*/
	/** Nombre Ticket a dividir */
	private TextView tv_ticket_div;
	/** Etiqueta Total */
	private TextView tv_total_div;
	/** Valor total */
	private EditText et_totalDividido;
	/** Etiqueta tipo de localizador */
	private TextView hl_tv_div_localizador_tipo;
	/** Localizador del ticket */
	private TextView hl_tv_div_localizador;
    /** Etiqueta de la columna num linea del ticket */
    private TextView hl_tv_div_num_linea;
    /** Etiqueta de la columna referencia del ticket */
    private TextView hl_tv_div_ref;
    /** Etiqueta de la columna articulo del ticket */
	private TextView hl_tv_div_articulo;
	/** Etiqueta de la columna cantidad del ticket */
	private TextView hl_tv_div_cantidad;
	/** Etiqueta de la columna pvp del ticket */
	private TextView hl_tv_div_pvp;
	/** Etiqueta de la columna dto del ticket */
	private TextView hl_tv_div_dto;
	/** Etiqueta de la columna % dto del ticket */
	private TextView hl_tv_div_por_dto;
	/** Etiqueta de la columna total del ticket */
	private TextView hl_tv_div_total_linea;
	/** Etiqueta de la columna orden del ticket */
	private TextView hl_tv_div_orden;
	/** Lista líneas ticket dividido */
	private ListView listview_lineasDividir;
	/** Adaptadors de las listas */
	private LineaDividirTicketAdapter adapter_lineasDividir;
    /** Evento click sobre las líneas de la parte derecha de la pantalla */
    private AdapterView.OnItemClickListener click_lineasDividir;
    /*---------------  Fin tabla derecha ------------*/

	/** Permite añadir nuevo localizador al ticket dividido */
	public String nuevoLocalizador;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dividir_ticket);
    	try {
    		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            /** Tabla izquierda ----------------------- */
			listview_lineasOriginal = (ListView) findViewById(R.id.dividir_ticket_lv_ticket_original);

            /** Tabla derecha ----------------------- */
			listview_lineasDividir = (ListView) findViewById(R.id.dividir_ticket_lv_ticket_divivido);
			
			int [] colors = {0, getResources().getColor(R.color.azul), 0};
			listview_lineasOriginal.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,colors));
			listview_lineasOriginal.setDividerHeight(0);
			listview_lineasOriginal.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			listview_lineasDividir.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,colors));
			listview_lineasDividir.setDividerHeight(0);
			listview_lineasDividir.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			/** Botonera --------------------------------*/
			layout_botonera = findViewById(R.id.dividir_ticket_botonera);
			OrderLan.pintarBotoneraDividirTicket(this, layout_botonera);
			
            /** Tabla izquierda ----------------------- */
			tv_ticket_orig = findViewById(R.id.dividir_ticket_tv_ticket_original);
			tv_total_orig = findViewById(R.id.dividir_ticket_tv_total_original);
			et_totalOriginal = findViewById(R.id.dividir_ticket_et_total_original);
			hl_tv_orig_localizador_tipo = findViewById(R.id.dividir_ticket_tv_tipo_localizador_original);
			hl_tv_orig_localizador = findViewById(R.id.dividir_ticket_tv_localizador_original);
            hl_tv_orig_num_linea = findViewById(R.id.dividir_ticket_tv_orig_num_linea);
            hl_tv_orig_ref = findViewById(R.id.dividir_ticket_tv_orig_ref);
            hl_tv_orig_articulo = findViewById(R.id.dividir_ticket_tv_orig_articulo);
            hl_tv_orig_cantidad = findViewById(R.id.dividir_ticket_tv_orig_cantidad);
            hl_tv_orig_pvp = findViewById(R.id.dividir_ticket_tv_orig_pvp);
            hl_tv_orig_dto = findViewById(R.id.dividir_ticket_tv_orig_dto);
			hl_tv_orig_por_dto = findViewById(R.id.dividir_ticket_tv_orig_por_dto);
            hl_tv_orig_total_linea = findViewById(R.id.dividir_ticket_tv_orig_columna_total);
            hl_tv_orig_orden = findViewById(R.id.dividir_ticket_tv_orig_orden);
            
            /** Tabla derecha ----------------------- */
			tv_ticket_div = findViewById(R.id.dividir_ticket_tv_ticket_dividido);
			tv_total_div = findViewById(R.id.dividir_ticket_tv_total_divivido);
			et_totalDividido = findViewById(R.id.dividir_ticket_et_total_dividido);
			hl_tv_div_localizador_tipo = findViewById(R.id.dividir_ticket_tv_tipo_localizador_dividido);
			hl_tv_div_localizador = findViewById(R.id.dividir_ticket_tv_localizador_dividido);
            hl_tv_div_num_linea = findViewById(R.id.dividir_ticket_tv_div_num_linea);
            hl_tv_div_ref = findViewById(R.id.dividir_ticket_tv_div_ref);
            hl_tv_div_articulo = findViewById(R.id.dividir_ticket_tv_div_articulo);
            hl_tv_div_cantidad = findViewById(R.id.dividir_ticket_tv_div_cantidad);
			hl_tv_div_pvp = findViewById(R.id.dividir_ticket_tv_div_pvp);
            hl_tv_div_dto = findViewById(R.id.dividir_ticket_tv_div_dto);
            hl_tv_div_por_dto = findViewById(R.id.dividir_ticket_tv_div_por_dto);
            hl_tv_div_total_linea = findViewById(R.id.dividir_ticket_tv_div_columna_total);
            hl_tv_div_orden = findViewById(R.id.dividir_ticket_tv_div_orden);
            
            /** Ajustar tamaño textos ===================================================================*/
            /** Localizadores */
            String keyTxtLoc = getResources().getString(R.string.key_tamano_texto_barra_localizador);
            float tamano_loc = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(keyTxtLoc, OrderLan.TAMANO_TEXTO_DEFECTO));
            hl_tv_orig_localizador_tipo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_loc);
			hl_tv_orig_localizador.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_loc);
			hl_tv_div_localizador_tipo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_loc);
			hl_tv_div_localizador.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_loc);
            /** Cabecera Lineas original */ 
            String keyTxtCab = getResources().getString(R.string.key_tamano_texto_barra_cabecera);
			float tamano_txtCab = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(keyTxtCab, OrderLan.TAMANO_TEXTO_DEFECTO));
			tv_ticket_orig.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
            hl_tv_orig_ref.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
			hl_tv_orig_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
			hl_tv_orig_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
			hl_tv_orig_pvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
            hl_tv_orig_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
            hl_tv_orig_total_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
            hl_tv_orig_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
            /** Cabecera Lineas dividir */ 
			tv_ticket_div.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
            hl_tv_div_ref.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
			hl_tv_div_articulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
			hl_tv_div_cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
			hl_tv_div_pvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
            hl_tv_div_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
            hl_tv_div_por_dto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
            hl_tv_div_total_linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);
            hl_tv_div_orden.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_txtCab);

			/** Totales */
            String keyTxtTot = getResources().getString(R.string.key_tamano_texto_barra_total);
			float tamano_total = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(keyTxtTot, OrderLan.TAMANO_TEXTO_DEFECTO));
			tv_total_orig.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_total);
			tv_total_div.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_total);
			et_totalOriginal.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_total);
			et_totalDividido.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamano_total);

            /** Configura columnas a mostrar Original ===================================================================*/
            hl_tv_orig_num_linea.setVisibility(View.VISIBLE);
            hl_tv_orig_ref.setVisibility(View.VISIBLE);
            hl_tv_orig_articulo.setVisibility(View.VISIBLE);
            hl_tv_orig_cantidad.setVisibility(View.VISIBLE);
            hl_tv_orig_pvp.setVisibility(View.VISIBLE);
            hl_tv_orig_dto.setVisibility(View.VISIBLE);
            hl_tv_orig_por_dto.setVisibility(View.VISIBLE);
            hl_tv_orig_total_linea.setVisibility(View.VISIBLE);
            hl_tv_orig_orden.setVisibility(View.VISIBLE);
            /** Configura columnas a mostrar Dividir */
            hl_tv_div_num_linea.setVisibility(View.VISIBLE);
            hl_tv_div_ref.setVisibility(View.VISIBLE);
            hl_tv_div_articulo.setVisibility(View.VISIBLE);
            hl_tv_div_cantidad.setVisibility(View.VISIBLE);
            hl_tv_div_pvp.setVisibility(View.VISIBLE);
            hl_tv_div_dto.setVisibility(View.VISIBLE);
            hl_tv_div_por_dto.setVisibility(View.VISIBLE);
            hl_tv_div_total_linea.setVisibility(View.VISIBLE);
            hl_tv_div_orden.setVisibility(View.VISIBLE);

            if (!OrderLan.MOSTRAR_NUM_LINEA){
                hl_tv_orig_num_linea.setVisibility(View.GONE);
                hl_tv_div_num_linea.setVisibility(View.GONE);
            }
            if (!OrderLan.MOSTRAR_REFERENCIA){
                hl_tv_orig_ref.setVisibility(View.GONE);
                hl_tv_div_ref.setVisibility(View.GONE);
            }
            if (!OrderLan.MOSTRAR_CONCEPTO){
                hl_tv_orig_articulo.setVisibility(View.GONE);
                hl_tv_div_articulo.setVisibility(View.GONE);
            }
            if (!OrderLan.MOSTRAR_CANTIDAD){
                hl_tv_orig_cantidad.setVisibility(View.GONE);
                hl_tv_div_cantidad.setVisibility(View.GONE);
            }
            if (!OrderLan.MOSTRAR_PVP){
                hl_tv_orig_pvp.setVisibility(View.GONE);
                hl_tv_div_pvp.setVisibility(View.GONE);
            }
            if (!OrderLan.MOSTRAR_DTO){
                hl_tv_orig_dto.setVisibility(View.GONE);
                hl_tv_div_dto.setVisibility(View.GONE);
            }
            if (!OrderLan.MOSTRAR_POR_DTO){
                hl_tv_orig_por_dto.setVisibility(View.GONE);
                hl_tv_div_por_dto.setVisibility(View.GONE);
            }
            if (!OrderLan.MOSTRAR_TOTAL){
                hl_tv_orig_total_linea.setVisibility(View.GONE);
                hl_tv_div_total_linea.setVisibility(View.GONE);
            }
            if (!OrderLan.MOSTRAR_ORDEN){
                hl_tv_orig_orden.setVisibility(View.GONE);
                hl_tv_div_orden.setVisibility(View.GONE);
            }
            /**===================================================================*/

    		/** Carga datos del ticket original ------------------- */
			try {
				// The caller passes the original ticket as a JSON string. If loading fails, Ticket
				// is left empty or partly filled and the error is only logged.
				TJSONObject JSONTicketOriginal = new TJSONObject(new JSONObject(getIntent().getStringExtra("DATA_TICKET_ORIGINAL")));
				/** Carga el ticket original */
				Ticket = new TTicket();
	    		Ticket.ticketFromJSONObject(JSONTicketOriginal);
	    		/** Muestra el original en la vista izquierda */
	    		mostrarTicketOriginal();
			}
			catch(Exception e) {
                Log.e("OrderLan", "Error cargando ticket dividido para cobrar", e);
			}
			/** Carga datos del ticket dividido -------------------- */
			try {
				// An empty string means there is no divided ticket yet, so TicketDividir stays
				// null until the first move. This block has its own catch, so a failure here still
				// lets the click listeners below be set.
				if (!getIntent().getStringExtra("DATA_TICKET_DIVIDIDO").isEmpty()) {
					TJSONObject JSONTicketDividido = new TJSONObject(new JSONObject(getIntent().getStringExtra("DATA_TICKET_DIVIDIDO")));
					/** Carga el ticket dividido */
					TicketDividir = new TTicket();
					TicketDividir.ticketFromJSONObject(JSONTicketDividido);
					/** Muestra el ticket dividido en la vista derecha */
					mostrarTicketDividido();
				}
			}
			catch(Exception e) {
                Log.e("OrderLan", "Error cargando ticket dividido resto", e);
			}
			/** Asignación eventos al hacer click sobre las líneas de tickets --------------------------------- */
			click_lineasOriginal = new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                	OrderLan.beepManager.playBeepSoundAndVibrate();
                	/** Obtiene la línea seleccionada */
					TLineaTicket Linea = (TLineaTicket) adapter.getAdapter().getItem(position);
					// Cancelled lines, extras and menu components ignore taps. They change only
					// through their parent line inside MoverLinea.
					if (!Linea.isAnulada() && !Linea.isExtra() && !Linea.isParteDeMenu()) {
						/** Mueve la línea de un ticket a otro 
						 * 1.0 -> Envía 1 unidad de cada vez al ticket a dividir */
						MoverLinea(Linea.getNum_linea(),1.0);
					}
                }
            };
            listview_lineasOriginal.setOnItemClickListener(click_lineasOriginal);
			/** Asignación eventos al hacer click sobre las líneas de tickets --------------------------------- */
			click_lineasDividir = new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                	OrderLan.beepManager.playBeepSoundAndVibrate();
                	/** Obtiene la línea seleccionada */
					TLineaTicket Linea = (TLineaTicket) adapter.getAdapter().getItem(position);
					// A tap on the right list sends one unit back to the original; the sign of
					// dCantidad sets the direction.
					if (!Linea.isAnulada() && !Linea.isExtra() && !Linea.isParteDeMenu()) {
						/** Mueve la línea de un ticket a otro */
						MoverLinea(Linea.getNum_linea(),-1.0);
					}
                }
            };
            listview_lineasDividir.setOnItemClickListener(click_lineasDividir);
    	} catch (Exception e) {
            Log.e("OrderLan", "Error cargando ticket para dividir", e);
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// This is called here and in onUserInteraction, so the reset happens on returning to the
    	// screen and on every touch.
    	OrderLan.resetBloqueoUsuario(this);
    	listview_lineasOriginal.requestFocus();
    	// The totals are EditTexts. Focus goes to the left list and the keyboard is kept hidden so
    	// it does not open for them.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    @Override
    public void onUserInteraction() {
    	super.onUserInteraction();
    	OrderLan.resetBloqueoUsuario(this);
    }

	@Override
	public void onBackPressed() {
		// Back goes through the same check as the cancel button. It cannot leave while units sit
		// in the divided ticket.
		cancelarDividirTicket();
	}
	
	/** Cobrar ticket dividido
     * 1.Comprobar si ambos tickets tienen líneas, sino mostrar aviso
	 * 2.Volver a Comanda con ambos tickets para cobrar */
	public void cobrarTicketDividido() {
        // Both tickets need at least one line with quantity above 0. A divided ticket without such
        // a line shows ticket_dividido_sin_lineas, and an emptied original shows
        // ticket_original_sin_lineas. On success, both are returned as JSON with RESULT_OK,
        // including their zero-quantity lines.
        try{
        	boolean bPuedeCobrarDividido = false;
        	boolean bPuedeCobrarOriginal = false;
        	if (TicketDividir != null) {
            	Iterator<TLineaTicket> iter = TicketDividir.getLineas().iterator();
            	while(iter.hasNext()) {
        			TLineaTicket Linea = iter.next();
        			if (Linea.getCantidad()>0) {
        				bPuedeCobrarDividido = true;
        			}
                }
        	}
        	if (Ticket != null) {
            	Iterator<TLineaTicket> iter = Ticket.getLineas().iterator();
            	while(iter.hasNext()) {
        			TLineaTicket Linea = iter.next();
        			if (Linea.getCantidad()>0) {
        				bPuedeCobrarOriginal = true;
        			}
                }
        	}        	
        	/** 1.Comprobar si se puede cobrar */
        	if (TicketDividir != null && bPuedeCobrarDividido) {
        		if (!bPuedeCobrarOriginal) {
        			// Request 3 is a notice only; onFinishFragmentDialog acts on no code but 17.
        			int Request = 3;
                    String sTitulo = getResources().getString(R.string.ticket_dividido);
                    String sTexto = getResources().getString(R.string.ticket_original_sin_lineas);
                    /** Mostrar popup de aviso */
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        			dialogFragment.setNegativeButton(false);
					dialogFragment.show(getSupportFragmentManager(), "Dialog");
        		}
        		else {
                	/** 2.Volver a Comanda con ambos tickets para cobrar */
                	Intent volverAComanda = new Intent();
    	    		volverAComanda.putExtra("DATA_TICKET_DIVIDIDO", TicketDividir.ticketToJSONObject().toString());
    	    		volverAComanda.putExtra("DATA_TICKET_ORIGINAL", Ticket.ticketToJSONObject().toString());
    	    		setResult(RESULT_OK, volverAComanda);
    	    		finish();        			
        		}
        	}
        	else {
    			int Request = 3;
                String sTitulo = getResources().getString(R.string.ticket_dividido);
                String sTexto = getResources().getString(R.string.ticket_dividido_sin_lineas);
                /** Mostrar popup de aviso */
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
    			dialogFragment.setNegativeButton(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
        	}
        }
        catch(Exception e) {
        	Toast.makeText(DividirTicket.this, "Error recuperando ticket", Toast.LENGTH_SHORT).show();
            finish();

		}
	}
	
	/** Cambiar el localizador al ticket dividido
	 * 1.Comprobar si se puede cambiar el localizador (tiene líneas)
	 * 2.Mostrar botonera de localizador para elegir el nuevo */
	public void cambiarLocalizadorTicketDividido() {
		try {
    		// size() > 0 is true as soon as TicketDividir exists, because it is created with a
    		// zero-quantity copy of every original line.
    		if (TicketDividir != null && TicketDividir.getLineas().size() > 0) {
    			/** 2.Mostrar botonera de localizador para elegir el nuevo */
				mostrarBotonesLocalizadores();            	
    		}
    		else {
    			int Request = 3;
                String sTitulo = getResources().getString(R.string.ticket_dividido);
                String sTexto = getResources().getString(R.string.ticket_dividido_sin_lineas);
                /** Mostrar popup de aviso */
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
    			dialogFragment.setNegativeButton(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
    		}
		} catch (Exception e) {
        	Log.e("OrderLan", "Error DividirTicket::cambiarLocalizadorTicketDividido", e);
        }
	}
	
	/** Aparcar ticket dividido
	 * 1.Comprobar si se puede aparcar (tiene líneas)
	 * 2.Eliminar líneas divididas (con cantidad = 0)
	 * 3.Guardar ticket en el ticket actual de la classe 
	 * 4.Lanzar hilo para aparcar el ticket a servidor */
	public void aparcarTicketDividido() {
		try {
    		// As in cambiarLocalizadorTicketDividido, this passes once any line has been moved,
    		// even if every unit was moved back.
    		if (TicketDividir != null && TicketDividir.getLineas().size() > 0) {
    			/** 2.Eliminar líneas divididas (con cantidad = 0) */
        		LimpiarLineasDivididas(TicketDividir);
        		// From here on, the divided ticket, without its zero-quantity lines, is the global
        		// current ticket.
        		OrderLan.Ticket = TicketDividir;
            	/** 4.Lanzar hilo para aparcar el ticket a servidor */
        		new AparcarTicket(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            	            	
    		}
    		else {
    			int Request = 3;
                String sTitulo = getResources().getString(R.string.ticket_dividido);
                String sTexto = getResources().getString(R.string.ticket_dividido_sin_lineas);
                /** Mostrar popup de aviso */
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
    			dialogFragment.setNegativeButton(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
    		}
		} catch (Exception e) {
        	Log.e("OrderLan", "Error DividirTicket::cambiarLocalizadorTicketDividido", e);
        }		
	}
	
	/** Recuperar ticket dividido
	 * 1.Comprobar si se puede recuperar (tiene líneas)
	 * 2.Eliminar líneas divididas (con cantidad = 0) de ambos tickets
	 * 3.Guardar ticket original en el ticket actual de la classe 
	 * 4.Lanzar hilo para aparcar el ticket a servidor */
	public void recuperarTicketDividido() {
		try {
    		if (TicketDividir != null && TicketDividir.getLineas().size() > 0) {
    			/** 2.Eliminar líneas divididas (con cantidad = 0) de ambos tickets */
        		LimpiarLineasDivididas(TicketDividir);
        		// Both tickets are cleaned. The original becomes the current ticket and the
        		// divided one is handed to AparcarTicket as JSON.
        		LimpiarLineasDivididas(Ticket);
        		OrderLan.Ticket = Ticket;
            	/** 4.Lanzar hilo para aparcar el ticket a servidor */
        		new AparcarTicket(this, TicketDividir.ticketToJSONObject()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    		}
    		else {
    			int Request = 3;
                String sTitulo = getResources().getString(R.string.ticket_dividido);
                String sTexto = getResources().getString(R.string.ticket_dividido_sin_lineas);
                /** Mostrar popup de aviso */
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
    			dialogFragment.setNegativeButton(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
    		}
		} catch (Exception e) {
        	Log.e("OrderLan", "Error DividirTicket::recuperarTicketDividido", e);
        }		
	}

	public void volverAComanda() {
        try{
        	// Only the original ticket is returned, under DATA_TICKET with RESULT_CANCELED. finish
        	// runs even when building the result fails.
        	Intent volverAComanda = new Intent();
    		volverAComanda.putExtra("DATA_TICKET", Ticket.ticketToJSONObject().toString());
    		setResult(RESULT_CANCELED, volverAComanda);
        }
        catch(Exception e) {
        	Toast.makeText(DividirTicket.this, "Error recuperando ticket", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/** Fill left table (original ticket) */
	public void mostrarTicketOriginal() {
        try {
        	DecimalFormat df2 = OrderLan.doble2dec;
			/** Valor Total a 0 hasta calcular */
			et_totalOriginal.setText(df2.format(0L));
		 
            hl_tv_orig_localizador_tipo.setText(Ticket.getTipoLocalizador());
            hl_tv_orig_localizador.setText(Ticket.getLocalizador_());
        	
        	/** Crea lista líneas tickets */
            adapter_lineasOriginal = new LineaDividirTicketAdapter(this, Ticket.getLineas());
            /** Asigna la lista al adaptador */
			listview_lineasOriginal.setAdapter(adapter_lineasOriginal);
			listview_lineasOriginal.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			/** Asigna a los valores en las los textViews */
			et_totalOriginal.setText(df2.format(Ticket.getTotal()));
	    	
			// With no divided ticket yet, the right-hand header shows the original's locator,
			// which the divided ticket inherits on the first move.
			if(TicketDividir == null){
				/** Mostrar nombre localizador (tipo localizador + localizador) debajo del nombre ticket */
	            hl_tv_div_localizador_tipo.setText(Ticket.getTipoLocalizador());
	        	hl_tv_div_localizador.setText(Ticket.getLocalizador_());
	        	
	        	/** Crea lista líneas tickets */
	            adapter_lineasDividir = new LineaDividirTicketAdapter(this, new ArrayList<TLineaTicket>());
	            /** Notifica los cambios al adaptador */
	            adapter_lineasDividir.notifyDataSetChanged();
			}
        }
	    catch(Exception e) {
	    	Log.e("OrderLan", "Error mostrando ticket 1", e);
		}
	}
	
	/** Fill right table (to be divided ticket) */
	public void mostrarTicketDividido() {
		try{
			DecimalFormat df2 = OrderLan.doble2dec;
			// The total reads 0 unless the divided ticket has lines.
			et_totalDividido.setText(df2.format(0L));
			// Each redraw builds a new adapter over the ticket's own line list. With no lines, the
			// header falls back to the original's locator and the list gets an empty adapter.
			if (TicketDividir != null && TicketDividir.getLineas().size() > 0) {
        		hl_tv_div_localizador_tipo.setText(TicketDividir.getTipoLocalizador());
				hl_tv_div_localizador.setText(TicketDividir.getLocalizador_());
				
	        	/** Crea lista líneas tickets */
	            adapter_lineasDividir = new LineaDividirTicketAdapter(this, TicketDividir.getLineas());
	            /** Asigna la lista al adaptador */
				listview_lineasDividir.setAdapter(adapter_lineasDividir);
				listview_lineasDividir.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				
				/** Asigna al TextView el total del ticket */
				et_totalDividido.setText(df2.format(TicketDividir.getTotal()));
			}
			else {
	            /** Mostrar nombre localizador (tipo localizador + localizador) debajo del nombre ticket */
	        	hl_tv_div_localizador_tipo.setText(Ticket.getTipoLocalizador());
	        	hl_tv_div_localizador.setText(Ticket.getLocalizador_());
	        	
	        	/** Crea lista líneas tickets */
	            adapter_lineasDividir = new LineaDividirTicketAdapter(this, new ArrayList<TLineaTicket>());
	            /** Asigna la lista al adaptador */
	            adapter_lineasDividir.notifyDataSetChanged();
	            listview_lineasDividir.setAdapter(adapter_lineasDividir);
				listview_lineasDividir.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
		}
		catch(Exception e) {
			Log.e("OrderLan", "Error mostrando ticket dividido", e);
		}
	}

	/** Mostrar popup para salir de la pantalla.
	 * Condición: el ticket a dividir no tiene líneas con cantidad */
	public void cancelarDividirTicket() {
        try{
        	// Leaving is allowed only when no line in the divided ticket holds a quantity above 0,
        	// and a null TicketDividir counts as empty. Otherwise a notice is shown and the screen
        	// stays open.
        	boolean puedeCancelar = true;
        	if (TicketDividir != null) {
            	Iterator<TLineaTicket> iter = TicketDividir.getLineas().iterator();
            	while(iter.hasNext()) {
        			TLineaTicket Linea = iter.next();
        			if (Linea.getCantidad()>0) {
        				puedeCancelar = false;
        			}
                }
        	}
        	
        	if (!puedeCancelar) {
                AlertDialog.Builder avisoDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup, null);
                TextView tv_titulo = (TextView) popupView.findViewById(R.id.popup_tv_titulo);
                TextView tv_texto = (TextView) popupView.findViewById(R.id.popup_tv_texto);
                tv_titulo.setText(R.string.ticket_dividido);
                tv_texto.setText(R.string.ticket_dividido_no_salir);

                avisoDialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	OrderLan.beepManager.playBeepSoundAndVibrate();
                        dialog.dismiss();
                    }
                });
                avisoDialog.setView(popupView);
                avisoDialog.show();
        	}
        	else {
    			volverAComanda();
        	}
        }
        catch(Resources.NotFoundException e) {
        	e.printStackTrace();
		}
	}
	
	/** Mover una línea del ticket original a dividir
	 * 1.Comprobación de líneas de menú (no dividir)
	 * 2.Mover 1 unidad (1.0)
	 * 3.Comprobar si tiene extras o composiciones de menú */
	public void MoverLinea(int iLinea, double dCantidad){
		// The first tap creates TicketDividir with the original's locator, turn, seller and
		// customer. It also gets a copy of every original line, in the same order and at quantity
		// 0, so both tickets hold parallel line lists.
		try{
			if (TicketDividir == null) {
				/** Si es la primera vez pasa el localizador original al ticket dividido y crea un ticket */
				TicketDividir = new TTicket(Ticket.getLocalizador_());
				/** Mantener turno, vendedor y cliente */
				TicketDividir.setTurno(Ticket.getTurno());
				TicketDividir.setVendedor(Ticket.getVendedor());
				TicketDividir.setCliente(Ticket.getCliente());
				
				/** Crear línea igual que la dividida pero a 0 de cantidad */
				ArrayList<TLineaTicket> LineasOriginales = Ticket.getLineas();
				ArrayList<TLineaTicket> LineasDividirCopia = new ArrayList<>(LineasOriginales.size());
				/** Clona las líneas del ticket original a una copia */
				Iterator<TLineaTicket> iterLineasOriginales = LineasOriginales.iterator();
				while (iterLineasOriginales.hasNext()) {
                    // Lines are cloned so that zeroing the copies below leaves the original's
                    // quantities unchanged.
                    LineasDividirCopia.add(iterLineasOriginales.next().clone());
                }
				/** Deja las cantidades de la copia a 0 */
            	Iterator<TLineaTicket> iterLineasCopia = LineasDividirCopia.iterator();
            	while(iterLineasCopia.hasNext()) {
        			TLineaTicket Linea = iterLineasCopia.next();
        			Linea.setCantidad(0);
                }
            	/** Añade líneas al ticket */
            	TicketDividir.setLineas(LineasDividirCopia);
			}
			
			/** buscar la línea a mover */
			int iIndexLinea = Ticket.getIndexLinea(iLinea);
			/** index == -1 es porque no la ha encontrado */
			if (iIndexLinea != -1) {
				TLineaTicket LineaOriginal = Ticket.getLineas().get(iIndexLinea);
				// The divided ticket's lines are a same-order copy of the original's, so the
				// original's index also finds the matching line in TicketDividir. This only holds
				// while LimpiarLineasDivididas has removed no lines from either ticket.
				TLineaTicket LineaDividir = TicketDividir.getLineas().get(iIndexLinea);
				
				/** 1.Comprobación de líneas de menú (no dividir) */
				if (dCantidad>0 && LineaOriginal.esMenu() && LineaOriginal.getCantidad()>1) {
					int Request = OrderLan.REQUEST_CODE_VOID;
    	            String sTitulo = getResources().getString(R.string.ticket_dividido);
    	            String sTexto = getResources().getString(R.string.menu_no_dividir);
    	            /** Mostrar popup de aviso */
    	            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        			dialogFragment.setNegativeButton(false);
            		dialogFragment.show(getSupportFragmentManager(), "Dialog");
				}
				else {
					/** 2.Mover 1 unidad (1.0) */
					if (dCantidad>0) {
						/** Rebaja de una cantidad si es menor o igual a 1 */
						if (LineaOriginal.getCantidad()<=0) return;
						if (LineaOriginal.getCantidad()>0 && LineaOriginal.getCantidad()<=1) {
							// A remaining quantity above 0 and at most 1 moves whole. For example,
							// an original of 0.5 gives dCantidad 0.5, leaving 0 there and adding
							// 0.5 to the divided line. Larger quantities move one unit per tap.
							dCantidad = LineaOriginal.getCantidad();
						}
					}
					else {
						if (LineaDividir.getCantidad()<=0) return;
						if (LineaDividir.getCantidad()>0 && LineaDividir.getCantidad()<=1) {
							// The same rule applies backwards. A divided line holding 0.25 gives
							// dCantidad -0.25; subtracting it adds 0.25 back to the original and
							// leaves the divided line at 0.
							dCantidad = LineaDividir.getCantidad() * -1;
						}
					}
					
					/** Mover dCantidad (1.0) */
					LineaOriginal.setCantidad(LineaOriginal.getCantidad() - dCantidad);
					// This is the parent's quantity after the move. The loop below uses it to set
					// the lines that follow.
					double dCantidadFinal = LineaOriginal.getCantidad();
					
	        		/** Si se trata de una línea de un menú la cantidad de cambia la cantidad de todos los artículos del menú */
		        	boolean bComprobarLineasAsociadasOrig = true;
		        	// Menu components and extras come directly after their parent line. They are
		        	// not scaled: each is set to 1 while the parent keeps any quantity in this
		        	// ticket, and to 0 once the parent reaches 0. The walk stops at the first line
		        	// that is neither, or at the end of the list.
		        	int i = iIndexLinea;
		        	while (bComprobarLineasAsociadasOrig){
		        		i++;
		        		if (i<Ticket.getLineas().size()){
		        			LineaOriginal = Ticket.getLineas().get(i);
		                	if (LineaOriginal != null && (LineaOriginal.isParteDeMenu()||LineaOriginal.isExtra())){
		                		/** Composición de menú y Extras de menú se dejan a 1 o 0 */
	            				if (dCantidadFinal>0) LineaOriginal.setCantidad(1);
	            				else LineaOriginal.setCantidad(0);
	            			}
		                	else {
		                		bComprobarLineasAsociadasOrig = false;
		                	} 
		        		}
	        			else{
	                		bComprobarLineasAsociadasOrig = false;
	                	}        			
		        	}
	        	
					LineaDividir.setCantidad(LineaDividir.getCantidad() + dCantidad);
					double dCantidadFinal1 = LineaDividir.getCantidad();
					
	        		/** Si se trata de una línea de un menú la cantidad de cambia la cantidad de todos los artículos del menú */
		        	boolean bComprobarLineasAsociadasDest = true;
		        	// This is the same walk on the divided ticket, from the same index, driven by
		        	// the divided parent's new quantity.
		        	int j = iIndexLinea;
		        	while (bComprobarLineasAsociadasDest){
		        		j++;
		        		if (j<TicketDividir.getLineas().size()){
		        			LineaDividir = TicketDividir.getLineas().get(j);
		                	if(LineaDividir != null && (LineaDividir.isParteDeMenu()||LineaDividir.isExtra())){
		                		/** Composición de menú y Extras de menú se dejan a 1 o 0 */
		                		if (dCantidadFinal1>0) LineaDividir.setCantidad(1);
	            				else LineaDividir.setCantidad(0);
	            			}
		        			else{
		                		bComprobarLineasAsociadasDest = false;
		                	}
		        		}
	        			else{
	                		bComprobarLineasAsociadasDest = false;
	                	}        			
		        	}
	        	
					// Both tickets are recalculated before each side is redrawn, because the
					// redraw reads getTotal().
					Ticket.calcular();
		    		mostrarTicketOriginal();
		    		
		    		TicketDividir.calcular();
		    		mostrarTicketDividido();
				}
			}
		}
	    catch(Exception e) {
	    	Log.e("OrderLan", "Error dividiendo línea de ticket", e);
	    }
	}

    @Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
    	// 17 is the locator-change confirmation raised in onActivityResult, and -1 is the positive
    	// answer. The new locator's type is read from the local database. nuevoLocalizador is
    	// cleared whether or not the change was accepted.
    	if (RequestCode == OrderLan.REQUEST_CODE_CAMBIO_LOCALIZADOR_ACTUAL) {
	        try{
	        	if (result==RESULT_OK && !nuevoLocalizador.isEmpty()){
					TicketDividir.setLocalizador_(nuevoLocalizador);
	    			/** Carga datos del localizador */
	        		OrderLan.openDBRead();
	        		DSLocalizador dsLocalizador = new DSLocalizador();
	    			TLocalizador LocalizadorNuevo = dsLocalizador.loadLocalizador(TicketDividir.getLocalizador_());
	    			OrderLan.closeDB();
	    			TicketDividir.setTipoLocalizador(LocalizadorNuevo.getTipo());
	            	
					mostrarTicketDividido();	            	
	        	}
	       	 	/** Resetea el número de localizador seleccionado */
	        	nuevoLocalizador = "";
	        }
	        catch(Exception e) {
	        	Log.e("OrderLan", "Error dividiendo línea de ticket", e);
	        }
    	}
	}

    @Override
	public boolean onBotoneraItemSelected(ImageView iv, boolean longclic) {
		// Buttons are told apart by comparing their tag with localized strings, so tags and
		// strings must match. The method returns true whenever the tag could be read, even if it
		// matches no action.
		boolean result = false;
		try {
			/** Obtiene el identificador del botón */
			String ivBotonTag = iv.getTag(R.string.tag_boton_nombre).toString();
			/** Si pulsa cobrar */
			if (ivBotonTag.equals(getResources().getString(R.string.cobrar))){
				cobrarTicketDividido();
			}
			/** Si pulsa localizador */
			else if (ivBotonTag.equals(getResources().getString(R.string.localizador))){
				cambiarLocalizadorTicketDividido();
			}
			/** Si pulsa aparcar */
			else if (ivBotonTag.equals(getResources().getString(R.string.aparcar))){
				aparcarTicketDividido();
			}
			/** Si pulsa recuperar */
			else if (ivBotonTag.equals(getResources().getString(R.string.recuperar))){
				recuperarTicketDividido();
			}
			/** Si pulsa cancelar */
			else if (ivBotonTag.equals(getResources().getString(R.string.cancelar))){
				cancelarDividirTicket();
			}
			result = true;
		} catch(Exception e) {
			Log.e("OrderLan", "Error DividirTicket::onBotoneraItemSelected", e);
		}
		return result;
	}
	
	/** Muestra un modal con los botones de localizadores según la configuración del terminal */
	public void mostrarBotonesLocalizadores(){		
		String keySal = getResources().getString(R.string.key_salon_defecto);
		// -1 means there is no default salon. The salon is then looked up from the original
		// ticket's locator in the local database.
		int salon = OrderLan.bdPrefs.getInt(keySal,-1);
		String keyLoc = getResources().getString(R.string.key_modo_seleccion_localizadores);
		// The mode is stored as a string. 1, 2 and 3 open the image, button and text views, and
		// any other value opens nothing. This parse is outside the try, so a non-numeric value
		// throws to the caller.
		int modo = Integer.valueOf(OrderLan.bdPrefs.getString(keyLoc, "1"));
		/** busca en que salón están este localizador si por defecto no hay ninguno */
		if(salon == -1){
			OrderLan.openDBRead();
    		DSLocalizador dsLocalizador = new DSLocalizador();
			salon = dsLocalizador.salonDelLocalizador(Ticket.getLocalizador_());
			OrderLan.closeDB();
		}
		try{	
			// The original ticket is sent to the selector, not the divided one.
			TJSONObject JSONTicket = Ticket.ticketToJSONObject();
			switch(modo){
			case OrderLan.LOCALIZADORES_IMAGENES:
	    		/** Abre vista con imagenes 3d ------------------------------*/
	            Intent locImagenes = new Intent(this, LocalizadoresImagenes.class);
	            locImagenes.putExtra("DATA_TICKET", JSONTicket.toString());
	            locImagenes.putExtra("DATA_SALON", salon);
	            // Request 6 is handled in onActivityResult.
	            startActivityForResult(locImagenes,OrderLan.REQUEST_CODE_SELECCION_LOCALIZADOR);
	        	break;
			case OrderLan.LOCALIZADORES_BOTONES:
	    		/** Abre vista con botones localizadores -------------------------------*/
	            Intent locBotones = new Intent(this, LocalizadoresBotones.class);
	            locBotones.putExtra("DATA_TICKET", JSONTicket.toString());
	            locBotones.putExtra("DATA_SALON", salon);
	            startActivityForResult(locBotones,OrderLan.REQUEST_CODE_SELECCION_LOCALIZADOR);
	        	break;
			case OrderLan.LOCALIZADORES_TEXTO:
	    		/** Abre vista con texto ----------------------------------*/
	            Intent locTexto = new Intent(this, LocalizadoresTexto.class);
	            locTexto.putExtra("DATA_TICKET", JSONTicket.toString());
	            locTexto.putExtra("DATA_SALON", salon);
	            startActivityForResult(locTexto,OrderLan.REQUEST_CODE_SELECCION_LOCALIZADOR);
	        	break;
			}
		}
		catch (Exception e) {
            Log.e("OrderLan", "Error en Comanda::mostrarBotonesLocalizadores", e);
        }
	}
	
	@Override
    protected void onActivityResult(int RequestCode, int result, Intent data) {
    	/** Recupera el ticket con el localizador nuevo */
    	if (RequestCode == OrderLan.REQUEST_CODE_SELECCION_LOCALIZADOR && result == RESULT_OK){ 
    		Comanda.ListaTicketsAparcados = null;
    		String localizador = data.getStringExtra("DATA_LOCALIZADOR");
    		// The chosen locator is only kept here. It is applied to TicketDividir after the user
    		// confirms popup 17 in onFinishFragmentDialog.
    		nuevoLocalizador = localizador;
			
    		/** Pide confirmación del cambio de localizador */
    		String sTitulo = getResources().getString(R.string.localizadores);
            String sTexto = getResources().getString(R.string.confirm_cambio_localizador_dividido);
            int iRequest = OrderLan.REQUEST_CODE_CAMBIO_LOCALIZADOR_ACTUAL;
            /** Mostrar popup de aviso */
    		AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
    		dialogFragment.setNegativeButton(true);
			dialogFragment.show(getSupportFragmentManager(), "Dialog");
    	}
	}
	
    /** Elimina del ticket indicado las líneas de ticket que ya estan divididas (con cantidad=0) */
    private void LimpiarLineasDivididas(TTicket Ticket) {
    	// This removes every line with quantity 0 that is not an invitation, then recalculates.
    	// The parameter hides the field Ticket, so either ticket can be passed in.
    	try{
    		TLineaTicket LineaTicket = new TLineaTicket();
    		Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
        	while(iterLineas.hasNext()){
        		LineaTicket = iterLineas.next();
        		if (LineaTicket.getCantidad()==0 && !LineaTicket.isInvitacion()){
        			eliminarLinea(Ticket,LineaTicket.getNum_linea());
        			// eliminarLinea changes the list, so the old iterator would throw
        			// ConcurrentModificationException on its next call. The iterator is therefore
        			// restarted from the start after each removal, and lines already kept are
        			// checked again.
        			iterLineas = Ticket.getLineas().iterator();
        		}
        	}
        	Ticket.calcular();
    	}		
    	catch(Exception e){
    		Log.e("OrderLan", "Error DividirTicket::LimpiarLineasDivididas", e);
    	}
    }
    
    /** Eliminar una línea del ticket indicando su número de línea */
    public void eliminarLinea(TTicket Ticket, int iNumLinEliminar){
		// This removes the line numbered iNumLinEliminar from the given ticket. For a menu, the
		// components and extras directly after it go too, followed by any extras linked to it
		// through getLinea_asociada. Cancelled lines after a removal have their getLinea_anulada
		// reference shifted down.
		try {
    		TLineaTicket LineaTicket = new TLineaTicket();
        	ListIterator<TLineaTicket> iterLineas = Ticket.getLineas().listIterator();
        	boolean bComprobarExtras, esMenu;
        	int iLineasEliminadas=0;
        	// This value is only used in a comparison once a line has been removed, because the
        	// branch below also needs iLineasEliminadas > 0.
        	int iLineaRealEliminada = 1000;
        	while(iterLineas.hasNext()){
        		LineaTicket = iterLineas.next();
        		if (LineaTicket.getNum_linea() == iNumLinEliminar){
        			esMenu = LineaTicket.esMenu();
        			bComprobarExtras = true;
        			// This is the zero-based position among counted main lines, taken before
        			// removal. For example, if the removed line is the third counted line, this
        			// gives 2, and a later cancelled line with getLinea_anulada 4 becomes 3.
        			// numeroLineaReal walks the field Ticket, not the ticket passed in.
        			iLineaRealEliminada = numeroLineaReal(LineaTicket)-1;
        			LineaTicket.isOfertaAplicada();
        			iterLineas.remove();
        			iLineasEliminadas++;
        			
					while(iterLineas.hasNext() && esMenu){
						LineaTicket = iterLineas.next();
						if (LineaTicket.isParteDeMenu() || LineaTicket.isExtra()){
    						iterLineas.remove();
    					}
						else {
    						esMenu = false;
    						// This steps back over the first non-component line so the outer loop
    						// reads it again instead of skipping it.
    						if (iterLineas.hasPrevious()){
    							LineaTicket = iterLineas.previous();
    						}
            			}						
					}
					
        			while(iterLineas.hasNext() && bComprobarExtras){
						LineaTicket = iterLineas.next();
						if (LineaTicket.isExtra() && LineaTicket.getLinea_asociada()==iNumLinEliminar){
    						iterLineas.remove();
    					}
						else {
							bComprobarExtras = false;	
							// As above, the line that ended the extras walk is handed back to the
							// outer loop.
							if (iterLineas.hasPrevious()){
								LineaTicket = iterLineas.previous();
							}							
    					}
					}		        			
            	}
        		else if (iLineasEliminadas>0 && LineaTicket.isAnulada() && LineaTicket.getLinea_anulada()>iLineaRealEliminada){
        			// iLineasEliminadas counts only removed parent lines, not their components or
        			// extras.
        			LineaTicket.setLinea_anulada(LineaTicket.getLinea_anulada()-iLineasEliminadas);
        		}
        	}
		}
		catch (Exception e){
			Log.e("OrderLan", "Error en DividirTicket::eliminarLinea", e);
		}
	}
    
    /** Devuelve el número de línea relativo al cliente */
    private int numeroLineaReal(TLineaTicket LineaTicketAux){
    	// This counts from 1 the main lines with quantity above 0 that come before the given line
    	// in the field Ticket. Components, extras and zero-quantity lines are skipped. For
    	// example, for lines A(2), a component, B(0), C, the result for C is 2. If the line is not
    	// found, the result is one past the last counted line.
    	int iNum=1;
    	try{
        	TLineaTicket LineaTicket;
        	Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
        	while(iterLineas.hasNext()){
        		LineaTicket = iterLineas.next();
            	if (LineaTicket.equals(LineaTicketAux))
            		return iNum;
            	else if (!LineaTicket.isParteDeMenu() && !LineaTicket.isExtra() && LineaTicket.getCantidad()>0)
    				iNum++;
        	} 		
    	}
    	catch(Exception e){
    		Log.e("OrderLan", "Error DividirTicket::numeroLineaReal", e);
    	}
    	
    	return iNum;
    }
}
