/*
 * Runs the payment screen for one restaurant ticket. onCreate reads the ticket JSON from the
 * intent, plus the rest of the original ticket when the bill is split, and builds the buttons.
 * ticketToInterface fills the amount fields, and text and focus listeners keep the amount to pay,
 * the pending amount and the change current through CalcularTotales and ActualizaPendiente. The
 * print and no-print buttons check the amounts with cobrarOk and then start a CobrarTicket task
 * with the ticket and rest JSON. Dialog answers, including client choice, diner count and the
 * HoteLan reservation steps, come back through onFinishFragmentDialog keyed by request code.
 * volverAComanda sets the activity result and finishes.
 */
package com.galriren.orderlan;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.actions.CobrarTicket;
import com.galriren.actions.ConsultarReservasHoteLan;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TClienteLigero;
import com.galriren.clases.TReservaHoteLan;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSCliente;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.ClienteDialog;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.impresion.ImpresionBixolon;
import com.galriren.interfaces.DialogoInterface;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONObject;

public class Cobrar extends FragmentActivity implements DialogoInterface {
    
    /**
     * Shared two-decimal format. Every amount field is parsed and formatted with it, so its
     * decimal separator is the one users must type and the one CustomTextWatcher converts to.
     */
    private DecimalFormat df2 = OrderLan.doble2dec;

    private ImageView bt_hotelan;
    private ImageView bt_imprimir;
    private ImageView bt_no_imprimir;
    private ImageView bt_cancelar;

    private ImageView bt_contado;
    private ImageView bt_cuenta;
    private ImageView bt_tarjeta;

    private LinearLayout layout_cliente;
    private TextView tv_cliente;
    private CheckBox cb_facturar;

    /**
     * Ticket being charged. It is loaded from DATA_TICKET, its amounts are written back by
     * TotalesATicket, and it is serialised for CobrarTicket.
     */
    public TTicket Ticket;
    /**
     * Copy of the ticket used for local printing. cobrarImprimir fills it from the charged JSON
     * when a mobile or integrated printer is set up, and imprimirMovil stamps the closing date and
     * document number on it before printing.
     */
    private TTicket TicketAnt;
    /**
     * Remainder of the original ticket when the bill is split (dividido). When the bill is not
     * split it stays the empty ticket built in onCreate.
     */
    private TTicket TicketResto;

    private EditText et_total;
    private EditText et_total_comensal;

    private EditText et_pendiente;
    private EditText et_cambio;
    private EditText et_contado;
    private EditText et_cuenta;
    private EditText et_tarjeta;
    private EditText et_bonificacion;
    private EditText et_apagar;
    private TextView header_titulo;
    private TextView header_total;
    private TextView header_total_comensal;
    private TextView header_formas_pago;
    private TextView header_otros_datos;
    private TextView tv_pendiente;
    private TextView tv_cambio;
    private TextView tv_contado;
    private TextView tv_cuenta;
    private TextView tv_tarjeta;
    private TextView tv_bonificacion;
    private TextView tv_a_pagar;

    private TextView tv_cliente_titulo;

    private TextView tv_hotelan;

    private LinearLayout layout_contado;
    private LinearLayout layout_cuenta;
    private LinearLayout layout_tarjeta;
    private RelativeLayout layout_hotelan;
    private LinearLayout layout_botonera;

    /**
     * Layout that takes focus away from the amount fields, so the soft keyboard can be hidden once
     * editing ends.
     */
    private LinearLayout focus;

    private InputMethodManager imm;

    /**
     * Focus listeners for the four editable amounts. Each one refills an emptied field when that
     * field loses focus.
     */
    private View.OnFocusChangeListener fc_contado;
    private View.OnFocusChangeListener fc_cuenta;
    private View.OnFocusChangeListener fc_tarjeta;
    private View.OnFocusChangeListener fc_bonificacion;

    /**
     * Taken from the DATA_DIVIDIR extra. It decides whether TicketResto is loaded, sent to
     * CobrarTicket and returned to the caller.
     */
    private boolean dividido;
    /**
     * Taken from the DATA_EXPRESS extra. When true, onCreate starts the charge straight away with
     * no user input.
     */
    private boolean express;

    /**
     * Taken from a preference. When true, the extra HoteLan button is shown and the button row has
     * four slots instead of three.
     */
    private boolean bHotelanActivado;

    /**
     * Last document number, written as serie/number. imprimirMovil splits it at the slash, so
     * "3/1520" gives serie 3 and ticket number 1520.
     */
    public String ultimo_documento;

    /**
     * Reservation chosen in the HoteLan flow. It is attached to the ticket just before charging.
     * eliminarReserva clears it, and so does declining the confirmation dialog.
     */
    private TReservaHoteLan mReservaSeleccionada;

    private TextWatcher tw_cliente;
    
    /**
     * Starts true. onCreate sets it to false when the seller lacks the modify bit for draft
     * tickets, and cambiarNComensales then refuses to change diners on a ticket already printed as
     * a draft.
     */
    public boolean bPModificarBorrador = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cobrar);

        // Input method service. It is stored here but not otherwise used in this class.
        imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        focus = findViewById(R.id.cobrar_focus);

        layout_botonera = findViewById(R.id.cobrar_botonera);
        layout_cliente = findViewById(R.id.cobrar_layout_bt_cliente);

        // Screen width in pixels. It is divided by the button count to size each bottom button.
        float anchoPantalla = OrderLan.mScreenWidthPixels;

        String keyLoc = getResources().getString(R.string.key_localizador_defecto);
        String loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();

        // All three tickets are created with the default locator before any JSON is read. If
        // loading fails below, they stay as these empty tickets and the screen still opens.
        this.Ticket = new TTicket(loc_defecto);
        this.TicketAnt = new TTicket(loc_defecto);
        this.TicketResto = new TTicket(loc_defecto);

        // Zero width with weight 1, so the buttons in the bottom row share its width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        String sImprimir = getResources().getString(R.string.imprimir);
        String sNoImprimir = getResources().getString(R.string.no_imprimir);
        String sCancelar = getResources().getString(R.string.cancelar);
        String sCliente = getResources().getString(R.string.cliente);
        String sHotelan = getResources().getString(R.string.hotelan);

        String key = getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
        float tamano_txt = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_COBRO_DEFECTO));
        int bt_height = (int) getResources().getDimension(R.dimen.boton_base_width);

        TypedArray taIcons;
        TypedArray taIconCli;
        int iResIconPrintDef;
        int iResIconNoPrintDef;
        int iResIconCancelDef;
        int iResIconClienteDef;
        int iResIconHoteLanDef;

        // Attribute order sets the indexes used below: 0 print, 1 no print, 2 cancel, 3 client, 4
        // HoteLan. Each getResourceId falls back to a drawable looked up by name when the theme
        // does not define the attribute.
        taIcons = OrderLan.context.getTheme()
                .obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.icon_imprimir, R.attr.icon_no_imprimir,
                        R.attr.icon_cancelar, R.attr.icon_cliente, R.attr.icon_hotelan});

        iResIconPrintDef = OrderLan.context.getResources().getIdentifier("drawable/imprimir_v2", null, OrderLan.context.getPackageName());
        iResIconNoPrintDef = OrderLan.context.getResources().getIdentifier("drawable/no_imprimir_v2", null, OrderLan.context.getPackageName());
        iResIconCancelDef = OrderLan.context.getResources().getIdentifier("drawable/cancelar_v2", null, OrderLan.context.getPackageName());
        iResIconClienteDef = OrderLan.context.getResources().getIdentifier("drawable/cliente_v2", null, OrderLan.context.getPackageName());
        iResIconHoteLanDef = OrderLan.context.getResources().getIdentifier("drawable/hotelan", null, OrderLan.context.getPackageName());

        int color_fondo = getResources().getColor(R.color.azul_hotelan);

        // Three buttons by default and four with HoteLan. For example, a 1080 px screen gives each
        // button 1080 / 4 = 270 px when HoteLan is on.
        int iNumBotones = 3;

        String key_hotelan = getResources().getString(R.string.key_hotelan_activado);
        bHotelanActivado =OrderLan.bdPrefs.getBoolean(key_hotelan, false);

        if(bHotelanActivado){
            iNumBotones = 4;
            bt_hotelan = OrderLan.crearBotonIcono(taIcons.getResourceId(4, iResIconHoteLanDef),"",(int)(anchoPantalla/iNumBotones),bt_height,tamano_txt*2,color_fondo,1,false,true,true);
            bt_hotelan.setLayoutParams(params);
            bt_hotelan.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Invoicing and a HoteLan reservation cannot be combined. With the invoice box
                    // ticked, only an error notice with no negative button is shown and the
                    // reservation list is not queried.
                    if (cb_facturar.isChecked()){
                        String sTitulo = getResources().getString(R.string.error);
                        String sTexto = getResources().getString(R.string.no_facturas_hotelan);
                        int iRequest = 0;
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                        dialogFragment.setIconVisibilty(true);
                        dialogFragment.setIcon(Cobrar.this.getDrawable(R.drawable.ic_warning));
                        dialogFragment.setNegativeButton(false);
                        dialogFragment.show(getSupportFragmentManager(), "Dialog");
                    } else {
                        mostrarReservas();
                    }

                }
            });
            layout_botonera.addView(bt_hotelan);
        }

        color_fondo = getResources().getColor(R.color.verde);
        bt_imprimir = OrderLan.crearBotonIcono(taIcons.getResourceId(0, iResIconPrintDef),sImprimir,(int)(anchoPantalla/iNumBotones),bt_height,tamano_txt*2,color_fondo,1,false,true,true);
        bt_imprimir.setLayoutParams(params);
        bt_imprimir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Beep and vibrate, then validate and charge, with printing.
                OrderLan.beepManager.playBeepSoundAndVibrate();
                cobrarImprimir();
            }
        });
        layout_botonera.addView(bt_imprimir);

        color_fondo = getResources().getColor(R.color.amarillo);
        bt_no_imprimir = OrderLan.crearBotonIcono(taIcons.getResourceId(1, iResIconNoPrintDef),sNoImprimir,(int)(anchoPantalla/iNumBotones),bt_height,tamano_txt*2,color_fondo,1,false,true,true);
        bt_no_imprimir.setLayoutParams(params);
        bt_no_imprimir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OrderLan.beepManager.playBeepSoundAndVibrate();
                cobrarNoImprimir();
            }
        });
        layout_botonera.addView(bt_no_imprimir);

        color_fondo = getResources().getColor(R.color.naranja);
        bt_cancelar = OrderLan.crearBotonIcono(taIcons.getResourceId(2, iResIconCancelDef),sCancelar,(int)(anchoPantalla/iNumBotones),bt_height,tamano_txt*2,color_fondo,1,false,true,true);
        bt_cancelar.setLayoutParams(params);
        bt_cancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OrderLan.beepManager.playBeepSoundAndVibrate();
                // Cancelling returns RESULT_CANCELED, and volverAComanda still sends the tickets
                // back.
                volverAComanda(RESULT_CANCELED);
            }
        });
        layout_botonera.addView(bt_cancelar);

        String key_cobro = getResources().getString(R.string.key_tamano_texto_ventana_cobro);
        float tamano_total = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key_cobro, OrderLan.TAMANO_TEXTO_COBRO_DEFECTO));

        color_fondo = getResources().getColor(R.color.amarillo);

        // A separate array for the client icon. It is recycled right after use, and the main icon
        // array is recycled once its last lookup is done.
        taIconCli = OrderLan.context.getTheme()
                .obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.icon_cliente});
        ImageView bt_cliente = OrderLan.crearBotonIcono(taIconCli.getResourceId(0, iResIconClienteDef), sCliente,
                OrderLan.mScreenWidthPixels/6, (bt_height/2),
                tamano_total, color_fondo, 1, false, false, true, 2);
        taIconCli.recycle();

        bt_cliente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mostrarSeleccionCliente();
            }
        });
        // Clears the client container first so that only this button appears in it.
        layout_cliente.removeAllViews();
        layout_cliente.addView(bt_cliente);
        if (taIcons != null) taIcons.recycle();

        tv_cliente = findViewById(R.id.cobrar_tv_cliente);

        cb_facturar = findViewById(R.id.cobrar_cb_facturar);
        // Ticking the invoice box drops any selected reservation. Together with the check on the
        // HoteLan button, this keeps invoice and reservation apart in both directions.
        cb_facturar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (cb_facturar.isChecked()){
                    eliminarReserva();
                }
            }
        });

        et_total = findViewById(R.id.cobrar_et_total);
        et_total_comensal = findViewById(R.id.cobrar_et_total_comensal);
        et_pendiente = findViewById(R.id.cobrar_et_pendiente);
        et_cambio = findViewById(R.id.cobrar_et_cambio);
        et_contado = findViewById(R.id.cobrar_et_contado);
        et_cuenta = findViewById(R.id.cobrar_et_cuenta);
        et_tarjeta = findViewById(R.id.cobrar_et_tarjeta);
        et_bonificacion = findViewById(R.id.cobrar_et_bonif);
        et_apagar = findViewById(R.id.cobrar_et_a_pagar);

        header_titulo = findViewById(R.id.cobrar_tv_titulo);
        header_total = findViewById(R.id.cobrar_tv_total);
        header_total_comensal = findViewById(R.id.cobrar_tv_total_comensales);
        header_formas_pago = findViewById(R.id.cobrar_tv_formas_pago);
        header_otros_datos = findViewById(R.id.cobrar_tv_otros_datos);

        tv_cliente_titulo = findViewById(R.id.cobrar_tv_cliente_titulo);
        tv_pendiente = findViewById(R.id.cobrar_tv_pendiente);
        tv_cambio = findViewById(R.id.cobrar_tv_cambio);
        tv_contado = findViewById(R.id.cobrar_tv_contado);
        tv_cuenta = findViewById(R.id.cobrar_tv_cuenta);
        tv_tarjeta = findViewById(R.id.cobrar_tv_tarjeta);
        tv_bonificacion = findViewById(R.id.cobrar_tv_bonificacion);
        tv_a_pagar = findViewById(R.id.cobrar_tv_a_pagar);

        layout_contado = findViewById(R.id.cobrar_layout_contado);
        layout_cuenta = findViewById(R.id.cobrar_layout_cuenta);
        layout_tarjeta = findViewById(R.id.cobrar_layout_tarjeta);
        layout_hotelan = findViewById(R.id.cobrar_layout_cobrar_hotelan);
        tv_hotelan = findViewById(R.id.cobrar_tv_hotelan);
        // Tapping the reservation label asks for confirmation. A yes answer comes back as
        // REQUEST_CODE_ELIMINAR_RESERVA and removes the reservation.
        tv_hotelan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmarEliminarReserva();
            }
        });

        mReservaSeleccionada = null;

        String key1 = getResources().getString(R.string.key_tamano_texto_ventana_cobro);
        // Reads the same preference key as tamano_total above, but with TAMANO_TEXTO_DEFECTO as
        // the fallback instead of the charge default.
        float tamano_texto = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key1, OrderLan.TAMANO_TEXTO_DEFECTO));
        header_titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        header_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        // The per-diner header and value are drawn at 70% of the base text size.
        header_total_comensal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(tamano_texto*0.7));
        header_formas_pago.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        header_otros_datos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        et_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        et_total_comensal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(tamano_texto*0.7));
        et_pendiente.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        et_cambio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        et_contado.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        et_cuenta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        et_tarjeta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        et_bonificacion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        et_apagar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        cb_facturar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        tv_cliente.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        tv_cliente_titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        tv_pendiente.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        tv_cambio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        tv_contado.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        tv_cuenta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        tv_tarjeta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        tv_bonificacion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);
        tv_a_pagar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_texto);

        int btflecha_height, btflecha_width;
        // Arrow buttons are square, each side two thirds of the bottom button height.
        btflecha_width = (int)(bt_height/1.5f);
        btflecha_height = btflecha_width;

        color_fondo = getResources().getColor(R.color.blanco);

        // Each arrow puts the whole total into its own payment method and zeroes the other two,
        // then recomputes pending and change. If the total cannot be parsed, the exception is
        // swallowed and the fields are left as they were.
        bt_contado = OrderLan.crearBotonIcono(R.drawable.flecha_dcha, "", btflecha_width, btflecha_height, tamano_txt, color_fondo, 1, false, false, true);
        bt_contado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    OrderLan.beepManager.playBeepSoundAndVibrate();
                    double total = df2.parse(et_total.getText().toString()).doubleValue();
                    et_contado.setText(df2.format(total));
                    et_cuenta.setText(df2.format(0));
                    et_tarjeta.setText(df2.format(0));
                    ActualizaPendiente();

                }catch (Exception e){}
            }
        });
        layout_contado.addView(bt_contado);

        bt_cuenta = OrderLan.crearBotonIcono(R.drawable.flecha_dcha, "", btflecha_width, btflecha_height, tamano_txt, color_fondo, 1, false, false, true);
        bt_cuenta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    OrderLan.beepManager.playBeepSoundAndVibrate();
                    double total = df2.parse(et_total.getText().toString()).doubleValue();
                    et_contado.setText(df2.format(0));
                    et_cuenta.setText(df2.format(total));
                    et_tarjeta.setText(df2.format(0));
                    ActualizaPendiente();

                }catch (Exception e){}
            }
        });
        layout_cuenta.addView(bt_cuenta);


        bt_tarjeta = OrderLan.crearBotonIcono(R.drawable.flecha_dcha, "", btflecha_width, btflecha_height, tamano_txt, color_fondo, 1, false, false, true);
        bt_tarjeta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    OrderLan.beepManager.playBeepSoundAndVibrate();
                    double total = df2.parse(et_total.getText().toString()).doubleValue();
                    et_contado.setText(df2.format(0));
                    et_cuenta.setText(df2.format(0));
                    et_tarjeta.setText(df2.format(total));
                    ActualizaPendiente();

                }catch (Exception e){}
            }
        });
        layout_tarjeta.addView(bt_tarjeta);


        // Ticket JSON from the caller. DATA_TICKET_ORIGINAL is read only when DATA_DIVIDIR is
        // true.
        String StringTicket = getIntent().getStringExtra("DATA_TICKET");
        String StringTicketResto = getIntent().getStringExtra("DATA_TICKET_ORIGINAL");
        dividido = getIntent().getBooleanExtra("DATA_DIVIDIR", false);
        express = getIntent().getBooleanExtra("DATA_EXPRESS", false);

        try {
            // Both tickets take the current seller, whatever the JSON held.
            TJSONObject JSONTicket = new TJSONObject(new JSONObject(StringTicket));
            Ticket.ticketFromJSONObject(JSONTicket);
            Ticket.setVendedor(OrderLan.Vendedor);

            if (dividido) {
                TJSONObject JSONTicketResto = new TJSONObject(new JSONObject(StringTicketResto));
                TicketResto.ticketFromJSONObject(JSONTicketResto);
                TicketResto.setVendedor(OrderLan.Vendedor);
            }
        }catch (Exception e){
            // A load failure is logged and shown in a toast. The activity keeps running with the
            // empty tickets from above.
            Log.e("OrderLan","No se ha podido cargar el ticket",e);
            Toast.makeText(this,"No se ha podido cargar el ticket",Toast.LENGTH_LONG).show();
        }

        // Tapping either the per-diner header or its value opens the dialog for changing the
        // number of diners.
        header_total_comensal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarNComensales();
            }
        });

        et_total_comensal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarNComensales();
            }
        });
        
		// Permiso del vendedor para modificar tickets borrador
		if ((OrderLan.Vendedor.getPborrador()&OrderLan.PERMISO_MODIFICAR) != OrderLan.PERMISO_MODIFICAR) {
			// All bits of PERMISO_MODIFICAR must be present in the seller's draft permissions. A
			// partial match also denies the change.
			bPModificarBorrador = false;
		}

        // Watchers go on before ticketToInterface fills the fields, so each setText there also
        // runs CalcularTotales.
        et_bonificacion.addTextChangedListener(new CustomTextWatcher(et_bonificacion));
        et_contado.addTextChangedListener(new CustomTextWatcher(et_contado));
        et_cuenta.addTextChangedListener(new CustomTextWatcher(et_cuenta));
        et_tarjeta.addTextChangedListener(new CustomTextWatcher(et_tarjeta));

        // An emptied field becomes "0" when it loses focus, so later parsing succeeds. That
        // setText also fires the field's watcher, which recalculates before ActualizaPendiente
        // runs again here.
        fc_contado = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et_contado.getText().toString().isEmpty()){
                        et_contado.setText("0");
                    }
                    ActualizaPendiente();
                }
            }
        };

        et_contado.setOnFocusChangeListener(fc_contado);

        fc_cuenta = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et_cuenta.getText().toString().isEmpty()){
                        et_cuenta.setText("0");
                    }
                    ActualizaPendiente();
                }
            }
        };

        et_cuenta.setOnFocusChangeListener(fc_cuenta);

        fc_tarjeta = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et_tarjeta.getText().toString().isEmpty()){
                        et_tarjeta.setText("0");
                    }
                    ActualizaPendiente();
                }
            }
        };

        et_tarjeta.setOnFocusChangeListener(fc_tarjeta);

        // Only refills the bonus field. The recalculation comes from its CustomTextWatcher, which
        // reacts to the new "0".
        fc_bonificacion = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if (et_bonificacion.getText().toString().isEmpty()){
                        et_bonificacion.setText("0");
                    }
                }
            }
        };

        et_bonificacion.setOnFocusChangeListener(fc_bonificacion);

        ticketToInterface();

        // Shows the total on whichever customer display object is present. Both are checked
        // independently.
        if (OrderLan.ImpresionSunmi != null) {
            OrderLan.ImpresionSunmi.setTicket(this.Ticket);
            OrderLan.ImpresionSunmi.LCDMensajeTotal();
        }

        if (OrderLan.ImpresionRockchip != null) {
            OrderLan.ImpresionRockchip.setTicket(Ticket);
            OrderLan.ImpresionRockchip.LCDMensajeTotal();
        }

        // Express charge: the saved preference decides whether the print or the no-print button is
        // clicked at once. Validation in cobrarOk still applies, and may show an error dialog
        // instead.
        if (express) {
            String keyImprimir = OrderLan.context.getResources().getString(R.string.key_imprimir_cobro_express);
            boolean imprimir_express = OrderLan.bdPrefs.getBoolean(keyImprimir, false);
            if (imprimir_express) {
                bt_imprimir.callOnClick();
            } else {
                bt_no_imprimir.callOnClick();
            }
        }
                        
        // Restarts the inactivity lock timer. onUserInteraction and onResume do the same.
        OrderLan.resetBloqueoUsuario(this);
    }

    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Every touch or key restarts the inactivity lock timer.
        OrderLan.resetBloqueoUsuario(this);
    }


    @Override
    protected void onResume(){
        super.onResume();
        // Keeps the soft keyboard hidden whenever the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        OrderLan.resetBloqueoUsuario(this);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button.
        volverAComanda(RESULT_CANCELED);
    }

    /**
     * Builds the result for the calling screen and always finishes. By default DATA_TICKET carries
     * TicketResto. A split bill that is cancelled sends TicketResto as DATA_TICKET_ORIGINAL and
     * the split Ticket as DATA_TICKET. DATA_SINCRONIZADO is the opposite of dividido. If
     * serialising throws, a toast is shown and finish still runs, with whatever result had been
     * set before.
     */
    public void volverAComanda(int Result){
        try{
            Intent volverAComanda = new Intent();
            TJSONObject JSONTicketOriginal = TicketResto.ticketToJSONObject();
            volverAComanda.putExtra("DATA_TICKET", JSONTicketOriginal.toString() );

            if (dividido && Result==RESULT_CANCELED) {
                volverAComanda.putExtra("DATA_TICKET_ORIGINAL", TicketResto.ticketToJSONObject().toString());
                TJSONObject JSONTicketDividido = Ticket.ticketToJSONObject();
                volverAComanda.removeExtra("DATA_TICKET");
                volverAComanda.putExtra("DATA_TICKET", JSONTicketDividido.toString() );
            }

            volverAComanda.putExtra("DATA_SINCRONIZADO", !dividido);
            volverAComanda.putExtra("DATA_DIVIDIR", dividido);
    
            setResult(Result, volverAComanda);

        }catch (Exception e){
            Log.e("OrderLan","Error cobrando ticket",e);
            Toast.makeText(this,"Error cobrando ticket",Toast.LENGTH_SHORT).show();
        }

        finish();
    }

    public void ticketToInterface()
    {
        DecimalFormat df2 = OrderLan.doble2dec;

        // The database is opened only long enough to load the light client record by the ticket's
        // client id.
        OrderLan.openDBRead();
        DSCliente dsCliente = new DSCliente();
        TClienteLigero Cliente = dsCliente.loadCliente(Ticket.getCliente().getCliente_());
        OrderLan.closeDB();

        // No client record found shows an empty name.
        if (Cliente!=null)tv_cliente.setText(Cliente.getNombreCliente());
        else tv_cliente.setText("");

        String key = getResources().getString(R.string.key_forma_pago_defecto);
        // Default payment method from preferences: "1" cash, "2" account, "3" card, and any other
        // number cash. Only that method is set to the total, and the other two keep the ticket's
        // values. Because this runs on every refresh, choosing a client or diners puts the total
        // back into that method.
        int forma_pago = Integer.valueOf(OrderLan.bdPrefs.getString(key, "1"));
        switch (forma_pago) {
            case 1:
                Ticket.setContado(Ticket.getTotal());
                break;
            case 2:
                Ticket.setCuenta(Ticket.getTotal());
                break;
            case 3:
                Ticket.setTarjeta(Ticket.getTotal());
                break;
            default:
                Ticket.setContado(Ticket.getTotal());
                break;
        }

        et_total.setText(df2.format(Ticket.getTotal()));

        String texto_comensales = String.format(getResources().getString(R.string.total_comensales),Ticket.getnComensales());
        header_total_comensal.setText( texto_comensales );

        // A diner count of zero or less is treated as 1, to avoid dividing by zero. For example, a
        // total of 45.00 with 4 diners shows 11.25.
        int iComensales =  1;
        if (Ticket.getnComensales() > 0){
            iComensales = Ticket.getnComensales();
        }
        et_total_comensal.setText(df2.format(Ticket.getTotal() / iComensales ));

        et_cambio.setText(df2.format(Ticket.getCambio()));
        et_contado.setText(df2.format(Ticket.getContado()));
        et_cuenta.setText(df2.format(Ticket.getCuenta()));
        et_tarjeta.setText(df2.format(Ticket.getTarjeta()));
        et_bonificacion.setText(df2.format(Ticket.getBonificacion()));
        et_apagar.setText(df2.format(Ticket.getTotal()));

        // Works out the amount to pay and the pending amount from the text just written, not from
        // the ticket.
        CalcularTotales();

    }

    /**
     * Amount to pay = total − bonus. For example, 50.00 − 5.00 shows 45.00. Then pending and
     * change are refreshed. Any unparsable field stops the whole update silently.
     */
    public void CalcularTotales()
    {
        try{
            double total = df2.parse(et_total.getText().toString()).doubleValue();
            double bonificacion = df2.parse(et_bonificacion.getText().toString()).doubleValue();

            double aPagar = total - bonificacion;

            et_apagar.setText(df2.format(aPagar));
            ActualizaPendiente();

        }catch (Exception e){}

    }

    /**
     * Counts the bonus as a payment. pending = total − (cash + card + account + bonus) and change
     * = the reverse. Each is clamped at zero, so at most one is non-zero. For example, total 45.00
     * with 50.00 cash gives pending 0.00 and change 5.00. Parse errors are swallowed.
     */
    public void ActualizaPendiente()
    {
        try{
            double total = df2.parse(et_total.getText().toString()).doubleValue();
            double contado = df2.parse(et_contado.getText().toString()).doubleValue();
            double tarjeta = df2.parse(et_tarjeta.getText().toString()).doubleValue();
            double cuenta = df2.parse(et_cuenta.getText().toString()).doubleValue();
            double bonificacion = df2.parse(et_bonificacion.getText().toString()).doubleValue();

            double pendiente = total - (contado + tarjeta + cuenta + bonificacion);
            if (pendiente > 0) {
                et_pendiente.setText(df2.format(pendiente));
            } else {
                et_pendiente.setText(df2.format(0));
            }

            double cambio = (contado + cuenta + tarjeta + bonificacion) - total;

            if (cambio > 0){
                et_cambio.setText(df2.format(cambio));
            }else{
                et_cambio.setText(df2.format(0));
            }

            // The keyboard is hidden only when no amount field has focus. This way a recalculation
            // triggered while typing does not take focus from the field being edited.
            if (!et_bonificacion.hasFocus() &&
                !et_cuenta.hasFocus() &&
                !et_contado.hasFocus() &&
                !et_tarjeta.hasFocus() ) {
                focus.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

        }catch (Exception e){}
    }

    /**
     * Copies change, cash, account, card and bonus from the fields into Ticket, in that order. On
     * a parse error it shows a toast and returns false, and any values set before the failing one
     * stay on the ticket.
     */
    public boolean TotalesATicket(){
        boolean ok = false;
        try{
            Ticket.setCambio(df2.parse(et_cambio.getText().toString()).doubleValue());
            Ticket.setContado(df2.parse(et_contado.getText().toString()).doubleValue());
            Ticket.setCuenta(df2.parse(et_cuenta.getText().toString()).doubleValue());
            Ticket.setTarjeta(df2.parse(et_tarjeta.getText().toString()).doubleValue());
            Ticket.setBonificacion(df2.parse(et_bonificacion.getText().toString()).doubleValue());
            ok = true;
        }catch (Exception e){
            Toast.makeText(this,"Error asociando totales a ticket: "  + e.getMessage(),Toast.LENGTH_LONG).show();
        }

        return ok;
    }

    public boolean cobrarOk(){
        boolean ok = false;
        try {
            if ( TotalesATicket() ){
                // Pending is read back from its formatted text, so the test is against the
                // two-decimal value: only "0.00" passes.
                double pendiente = df2.parse(et_pendiente.getText().toString()).doubleValue();
                if (pendiente == 0) {
                    // A client is required, and an id of -1 counts as no client.
                    if (Ticket.getCliente()!=null && Ticket.getCliente().getCliente_()!=-1) {
                        ok = true;
                    } else {
                        String sTitulo = getResources().getString(R.string.error_cobrando);
                        String sTexto = getResources().getString(R.string.error_selecciona_cliente);
                        // Validation errors use REQUEST_CODE_COBRAR, which onFinishFragmentDialog
                        // accepts without doing anything.
                        int iRequest = OrderLan.REQUEST_CODE_COBRAR;
                        mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
                    }
                } else {
                    String sTitulo = getResources().getString(R.string.error_cobrando);
                    String sTexto = getResources().getString(R.string.error_importe_pendiente);
                    int iRequest = OrderLan.REQUEST_CODE_COBRAR;
                    mostrarDialogFrg(sTitulo, sTexto, iRequest, false);
                }
            }

        } catch (Exception e) { }

        return ok;
    }

    /**
     * Charges with printing. After cobrarOk passes, it attaches any chosen reservation, serialises
     * the ticket and the rest (or the shared empty template when not split), and starts
     * CobrarTicket. The two flags after dividido depend on the printer setup: false,true with a
     * mobile or integrated printer, and true,false otherwise. The task runs asynchronously, so the
     * display reset below happens right after it starts.
     */
    private void cobrarImprimir(){
        String keyLoc = getResources().getString(R.string.key_localizador_defecto);
        String loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();
        try{

            if (cobrarOk()){
                if (OrderLan.ImpresionSunmi!= null){
                    OrderLan.ImpresionSunmi.LCDMensajeTotalCambio();
                }
                if (OrderLan.ImpresionRockchip!= null){
                    OrderLan.ImpresionRockchip.LCDMensajeTotalCambio();
                }

                if (mReservaSeleccionada!=null) Ticket.setReservaHotelan(mReservaSeleccionada);
                TJSONObject JSONTicket = Ticket.ticketToJSONObject();
                TJSONObject JSONTicketResto = OrderLan.JSONTicketVacio;
                if (dividido) {
                    JSONTicketResto = TicketResto.ticketToJSONObject();
                }
                boolean fact = cb_facturar.isChecked();
    
                String keyImpresoraMovil = getResources().getString(R.string.key_impresora_movil);
                boolean bImpresoraMovil = OrderLan.bdPrefs.getBoolean(keyImpresoraMovil,false);

                String keyImpresoraIntegrada = getResources().getString(R.string.key_impresora_integrada);
                boolean bImpresoraIntegrada = OrderLan.bdPrefs.getBoolean(keyImpresoraIntegrada,false);

                if (bImpresoraMovil || bImpresoraIntegrada){
                    // Keeps a copy of exactly what was charged, for imprimirMovil to print
                    // locally.
                    TicketAnt.ticketFromJSONObject(JSONTicket);

                    // Con impresora móvil, las impresoras Bluetooth existentes deben estar conectadas
                    if (!bImpresoraMovil ||
                        ((OrderLan.ImpresionBixolon_2 == null || ImpresionBixolon.conectado) &&
                        (OrderLan.ImpresionBTStd == null || OrderLan.ImpresionBTStd.conectado == true))) {
                        // With only an integrated printer the Bluetooth check is skipped. With a
                        // mobile printer, each Bluetooth printer object that exists must report
                        // itself connected.
                        new CobrarTicket(this, JSONTicket, JSONTicketResto, fact, dividido, false, true, loc_defecto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // Not connected: a yes/no question is shown under
                        // REQUEST_CODE_IMPRIMIR_TICKET. A yes answer charges with the true,false
                        // flags, the same as the no-local-printer branch.
                        String sTitulo = getResources().getString(R.string.error_conexion_imp_bt);
                        String sTexto = getResources().getString(R.string.error_conexion_imp_bt_txt);
                        int iRequest = OrderLan.REQUEST_CODE_IMPRIMIR_TICKET;
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                        dialogFragment.setNegativeButton(true);
                        dialogFragment.setPositiveText("Si");
                        dialogFragment.setNegativeText("No");
                        dialogFragment.show(getSupportFragmentManager(), "Dialog");
                    }
                    
                } else {
                    new CobrarTicket(this, JSONTicket, JSONTicketResto, fact, dividido, true, false, loc_defecto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                
                if (OrderLan.ImpresionSunmi != null) {
                    OrderLan.ImpresionSunmi.LCDMensajeReset();
                }

                if (OrderLan.ImpresionRockchip != null) {
                    OrderLan.ImpresionRockchip.LCDMensajeReset();
                }
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Cobrar::cobrarImprimir", e);
        }
    }

    /**
     * Charges without printing: the same checks and serialisation as cobrarImprimir, with both
     * flags false. Unlike cobrarImprimir, the customer displays are reset even when cobrarOk
     * fails.
     */
    private void cobrarNoImprimir(){
        try{
            if (cobrarOk()){
                if (OrderLan.ImpresionSunmi!= null){
                    OrderLan.ImpresionSunmi.LCDMensajeTotalCambio();
                }
                if (OrderLan.ImpresionRockchip!= null){
                    OrderLan.ImpresionRockchip.LCDMensajeTotalCambio();
                }

                String keyLoc = getResources().getString(R.string.key_localizador_defecto);
                String loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();

                if (mReservaSeleccionada!=null) Ticket.setReservaHotelan(mReservaSeleccionada);
                TJSONObject JSONTicket = Ticket.ticketToJSONObject();
                TJSONObject JSONTicketResto = OrderLan.JSONTicketVacio;
                if (dividido) {
                    JSONTicketResto = TicketResto.ticketToJSONObject();
                }
                boolean fact = cb_facturar.isChecked();
    
                new CobrarTicket( this, JSONTicket, JSONTicketResto, fact, dividido, false, false, loc_defecto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            if (OrderLan.ImpresionSunmi!= null){
                OrderLan.ImpresionSunmi.LCDMensajeReset();
            }

            if (OrderLan.ImpresionRockchip!= null){
                OrderLan.ImpresionRockchip.LCDMensajeReset();
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error Cobrar::cobrarNoImprimir", e);
        }
    }

    /**
     * Prints the copy made in cobrarImprimir. It sets the closing date to now, sets serie and
     * number from ultimo_documento, and prints as an invoice or a ticket depending on the
     * checkbox. A missing or malformed document number is reported in a toast, and the activity
     * still returns RESULT_OK.
     */
    public void imprimirMovil(){
        try{
            TicketAnt.setFechaCierre(new Date());
            int barra = ultimo_documento.indexOf("/");
            TicketAnt.getSerie().setSerie_(Integer.valueOf(ultimo_documento.substring(0,barra)));
            TicketAnt.setTicket_(Integer.valueOf(ultimo_documento.substring(barra+1,ultimo_documento.length())));

            if (cb_facturar.isChecked()){
                TicketAnt.impresionMovil(OrderLan.TIPO_FACTURA);
            }else{
                TicketAnt.impresionMovil(OrderLan.TIPO_TICKET);
            }

        }catch (Exception e){
            Toast.makeText(this,"Error imprimirMovil: " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
        volverAComanda(RESULT_OK);
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode,int result,Intent data) {
        if (RequestCode==OrderLan.REQUEST_CODE_SELECCION_CLIENTE) {
            if (result == RESULT_OK) {
                try {
                    // KEY_CLIENTE holds a numeric client id. The client is loaded, set on the
                    // ticket, and the ticket is recalculated and redrawn. Any failure is ignored
                    // and the screen is left unchanged.
                    String sCliente = data.getStringExtra("KEY_CLIENTE");
                    OrderLan.openDBRead();
                    DSCliente dsCliente = new DSCliente();
                    TClienteLigero Cliente = dsCliente.loadCliente(Integer.valueOf(sCliente));
                    OrderLan.closeDB();
                    Ticket.setCliente(Cliente);

                    Ticket.calcular(true);
                    ticketToInterface();

                }catch (Exception e){
                }
            }
        }else if(RequestCode==OrderLan.REQUEST_CODE_IMPRIMIR_TICKET){
            if (result == RESULT_OK) {
                try{
                    String keyLoc = getResources().getString(R.string.key_localizador_defecto);
                    String loc_defecto = OrderLan.bdPrefs.getString(keyLoc, "").trim();

                    // Yes to printing despite the Bluetooth printers: charges with the flags of
                    // the no-local-printer path. Any reservation was already attached to Ticket by
                    // cobrarImprimir.
                    TJSONObject JSONTicket = Ticket.ticketToJSONObject();
                    TJSONObject JSONTicketResto = OrderLan.JSONTicketVacio;
                    if (dividido) {
                        JSONTicketResto = TicketResto.ticketToJSONObject();
                    }
                    boolean fact = cb_facturar.isChecked();
                    new CobrarTicket(this, JSONTicket, JSONTicketResto, fact, dividido, true, false, loc_defecto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }catch (Exception e){}
            }
        }else if(RequestCode==OrderLan.REQUEST_CODE_FACTURA_CLIENTE_CONTADO) {
        }else if(RequestCode==OrderLan.REQUEST_CODE_COBRAR) {
        }else if(RequestCode==OrderLan.REQUEST_CODE_ULTIMA_ACCION_NO_FINALIZADA) {
        }else if(RequestCode==OrderLan.REQUEST_CODE_CAMBIAR_COMENSALES) {
            if (result == RESULT_OK) {
                try{
                    // KEY_DATO must be an integer. Non-numeric input is ignored and the diner
                    // count is kept.
                    int iComensales = Integer.parseInt(data.getStringExtra("KEY_DATO") );
                    Ticket.setnComensales(iComensales);
                    ticketToInterface();
                }catch (Exception e){}
            }
        }else if(RequestCode==OrderLan.REQUEST_CODE_ELIMINAR_RESERVA) {
            if (result == RESULT_OK) {
                eliminarReserva();
            }
        }else if(RequestCode==OrderLan.REQUEST_CODE_CONFIRMAR_RESERVA) {
            if (result == RESULT_OK) {
                // A confirmed reservation leads to a second question, whether to print. That
                // answer picks cobrarImprimir or cobrarNoImprimir below.
                String sTitulo = getResources().getString(R.string.reservas_hotelan);
                String sTexto= getResources().getString(R.string.desea_imprimir);
                int iRequest = OrderLan.REQUEST_CODE_CONFIRMAR_RESERVA_IMPRIMIR;

                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest,sTitulo, sTexto);
                dialogFragment.setNegativeButton(true);
                dialogFragment.setPositiveText(getResources().getString(R.string.si));
                dialogFragment.setNegativeText(getResources().getString(R.string.no));
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }else{
                // Declining the reservation drops the selection stored by seleccionarReserva.
                mReservaSeleccionada = null;
            }
        }else if(RequestCode==OrderLan.REQUEST_CODE_CONFIRMAR_RESERVA_IMPRIMIR) {
            if (result == RESULT_OK) {
                cobrarImprimir();
            }else{
                cobrarNoImprimir();
            }
        }

    }

    /**
     * Text watcher for one amount field. It turns both '.' and ',' into the format's decimal
     * separator, then recalculates. For example, with ',' as the separator, "12.5" becomes "12,5".
     */
    private class CustomTextWatcher implements TextWatcher {
        private EditText mEditText;

        public CustomTextWatcher(EditText e) {
            mEditText = e;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        public void afterTextChanged(Editable s) {
            // Empty text is skipped, so clearing a field does not recalculate until the focus
            // listener writes "0".
            if ( !TextUtils.isEmpty(s) ) {
                // Removed before setText and re-added after. Otherwise the setText would call
                // afterTextChanged again without end.
                mEditText.removeTextChangedListener(this);

                char separator = df2.getDecimalFormatSymbols().getDecimalSeparator();
                String dat =  s.toString().replace('.', separator);
                dat =  dat.replace(',', separator);
                mEditText.setText(dat);

                mEditText.addTextChangedListener(this);

                // setText moves the caret to the start, so it is put back at the end for continued
                // typing.
                mEditText.setSelection(mEditText.getText().length());

                CalcularTotales();
            }
        }
    }
    
    /**
     * Opens a numeric dialog with the current diner count selected. The answer comes back as
     * REQUEST_CODE_CAMBIAR_COMENSALES. A ticket already printed as a draft is refused when the
     * seller lacks the modify permission.
     */
    public void cambiarNComensales() {
        try {
            if (Ticket.isImpreso_borrador() && !bPModificarBorrador){
                String sTitulo = "Error";
                String sTexto = "No tiene permisos para modificar ticket borrador";
                int iRequest = 0;

                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }else{
                String sTitulo = getResources().getString(R.string.cambiar_n_comensales);
                String sTexto = getResources().getString(R.string.cambiar_n_comensales_tip);
                String sDato = String.valueOf(Ticket.getnComensales());
                EditTextDialog dialogFragment = EditTextDialog.newInstance(OrderLan.REQUEST_CODE_CAMBIAR_COMENSALES, sTitulo, sTexto, sDato);
                dialogFragment.setGravity(Gravity.RIGHT);
                dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogFragment.setSelectAll(true);
                dialogFragment.show(getSupportFragmentManager(), "Dialog");
            }

        } catch (Exception e) {
            Log.e("OrderLan", "Error en Cobrar::cambiarNComensales", e);
        }
    }

    /**
     * Shows a notice dialog whose answer returns through onFinishFragmentDialog with the given
     * request code. botonNegativo adds a second button for yes/no questions.
     */
    public void mostrarDialogFrg(String sTitulo, String sTexto,int Request,boolean botonNegativo){
        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        dialogFragment.setNegativeButton(botonNegativo);
        dialogFragment.show(getSupportFragmentManager(), "Dialog");
    }

    /**
     * Opens the client picker with the current client shown as id, a dash and the name. For
     * example, id 12 gives "12-" followed by the name. The choice returns as KEY_CLIENTE.
     */
    public void mostrarSeleccionCliente(){
        try {
            String sCliente = this.Ticket.getCliente().getCliente_() + "-" + this.Ticket.getCliente().getNombre();
            ClienteDialog dialogFragment = ClienteDialog.newInstance(OrderLan.REQUEST_CODE_SELECCION_CLIENTE, sCliente);
            dialogFragment.show(getSupportFragmentManager(), "Dialog");

        } catch (Exception e) {
            Log.e("OrderLan", "Error en Cobrar : mostrarSeleccionCliente", e);
        }
    }

    /**
     * Queries reservations in a background task on the thread pool. Failures to start it are only
     * logged.
     */
    public void mostrarReservas(){
        try {
            new ConsultarReservasHoteLan(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            Log.e("OrderLan", "Error en Cobrar : mostrarReservas", e);
        }
    }

    /**
     * Stores the reservation before asking, so the print question and the charge can use it. The
     * yes/no dialog lists room, board, reservation and holder. A no answer clears it again in
     * onFinishFragmentDialog.
     */
    public void seleccionarReserva(TReservaHoteLan mReserva){
        try {
            mReservaSeleccionada = mReserva;
            String sTitulo = getResources().getString(R.string.reservas_hotelan);
            String sTexto = getResources().getString(R.string.asociar_reserva);
            sTexto = sTexto + "\n\nHabitación: " + mReserva.getHabitacion_();
            sTexto = sTexto + "\nRegimen: " + mReserva.getRegimen();
            sTexto = sTexto + "\nReserva: " + mReserva.getReservaString();
            sTexto = sTexto + "\nTitular: " + mReserva.getTitular();
            sTexto = sTexto + "\n\n" + getResources().getString(R.string.desea_continuar);
            int iRequest = OrderLan.REQUEST_CODE_CONFIRMAR_RESERVA;
            mostrarDialogFrg(sTitulo,sTexto,iRequest,true);

        } catch (Exception e) {
            Log.e("OrderLan", "Error en Cobrar : mostrarReservas", e);
        }
    }

    public void confirmarEliminarReserva(){
        try{
            String sTitulo = getResources().getString(R.string.eliminar_reserva);
            String sTexto = getResources().getString(R.string.eliminar_reserva_tip);
            int iRequest = OrderLan.REQUEST_CODE_ELIMINAR_RESERVA;
            mostrarDialogFrg(sTitulo,sTexto,iRequest,true);
        }catch (Exception e){
            Log.e("OrderLan", "Error en Cobrar::confirmarEliminarReserva", e);
        }
    }

    /**
     * Hides the reservation label and forgets the selection, so the next charge goes without a
     * reservation.
     */
    public void eliminarReserva() {
        try {
            layout_hotelan.setVisibility(View.GONE);
            tv_hotelan.setText("");
            mReservaSeleccionada = null;

        } catch (Exception e) {
            Log.e("OrderLan", "Error en Cobrar : eliminarReserva", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only employee selection is handled. OK clears the waiting-for-user flag, and any other
        // result starts the selection again.
        if(requestCode == OrderLan.REQUEST_CODE_SELECCION_EMPLEADO){
            try{
                if (resultCode == RESULT_OK ){
                    OrderLan.bPidiendoUsuario = false;
                } else {
                    OrderLan.seleccionarEmpleado(this);
                }

            }catch (Exception e){
                Log.e("OrderLan", "Error en Cobrar::onActivityResult", e);
            }
        }
    }
}
