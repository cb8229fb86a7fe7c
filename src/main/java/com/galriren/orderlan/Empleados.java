/*
 * Full-screen seller picker that ends only through a login result. onCreate reads the sellers from
 * DSVendedor and adds one button per seller to a flow layout. A tap runs cambiarVendedorActual and
 * then pedirPassword, which asks for a password or PIN when the seller has one and starts
 * HacerLogin on a thread pool. onFinishAccion clears OrderLan.bPidiendoUsuario, passes the result
 * code on as the activity result and closes. The login-incorrect dialog result closes the screen
 * with RESULT_CANCELED instead.
 */
package com.galriren.orderlan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galriren.actions.HacerLogin;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSVendedor;
import com.galriren.interfaces.AccionInterface;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.views.FlowLayout;

import java.util.ArrayList;

public class Empleados extends FragmentActivity implements AccionInterface, DialogoInterface {
	private FlowLayout panel_botones_camareros;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empleados);

		// Together with the empty onBackPressed, this keeps the user from leaving without a login
		// outcome.
		setFinishOnTouchOutside(false);
		
		String key = getResources().getString(R.string.key_tamano_texto_barra_cabecera);
        float tamanoTitulo = OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO);
        tamanoTitulo = OrderLan.getSizeText(tamanoTitulo);
        //Ajustar el tamaño de letra del titulo
        ((TextView) findViewById(R.id.empleados_tv_empleados)).setText(R.string.seleccionar_empleado);
        ((TextView) findViewById(R.id.empleados_tv_empleados)).setTextSize(tamanoTitulo);
		
		panel_botones_camareros = (FlowLayout) findViewById(R.id.empleados_layout_camareros);

		OrderLan.openDBRead();
		DSVendedor dsCamarero = new DSVendedor();
		ArrayList<TVendedor> listaCamareros = dsCamarero.getVendedoresParaSpinner("");

		for(int i = 0; i < listaCamareros.size(); i++){
			// Final so each button's listener captures its own seller.
			final TVendedor Vendedor = listaCamareros.get(i);
            View nuevoBoton = OrderLan.crearBotonCamarero(Vendedor);
		    nuevoBoton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	cambiarVendedorActual(Vendedor);
		        }
		    });
		    panel_botones_camareros.addView(nuevoBoton);
		}
	}
	
	@Override
	public void onBackPressed() {
		
	}
	
	public void cambiarVendedorActual(TVendedor Vendedor) {
		// A null seller is ignored without any feedback.
		if (Vendedor != null)
			try {
				pedirPassword(Vendedor);
			} catch (Exception e) {
				Log.e("OrderLan", "Error en Empleados::cambiarVendedorActual", e);
			}
	}

		private void pedirPassword(final TVendedor VendAux) {
			final TVendedor Vendedor = VendAux;
			try {
				// A seller with an empty password skips the dialog, and login runs at once with
				// "".
				if (!Vendedor.getPass().isEmpty()) {
					AlertDialog.Builder mPassDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
					mPassDialog.setCancelable(false);

					LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = layoutInflater.inflate(R.layout.popup_edittext, null);
					TextView tv_header = (TextView) view.findViewById(R.id.popup_tv_cabecera);
					TextView tv_titulo = (TextView) view.findViewById(R.id.popup_tv_dato_titulo);
					final EditText et_pass = (EditText) view.findViewById(R.id.popup_et_dato);

					OrderLan.mostrarTeclado(this, et_pass);
					//poner titulo personalizado
					tv_header.setText(R.string.pass_header);
					//Tipo de teclado en funcion del seleccionado en configuración
					String keyTecladoNumerico = OrderLan.context.getResources().getString(R.string.key_mostrar_teclado_numerico);
					boolean bTecladoNumerico = OrderLan.bdPrefs.getBoolean(keyTecladoNumerico, false);
					// A preference chooses between a masked text field and a masked numeric field,
					// and also switches the prompt between password and PIN.
					if (!bTecladoNumerico) {
						tv_titulo.setText(R.string.introducir_pass);
						et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						tv_titulo.setText(R.string.introducir_pin);
						et_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					}
					et_pass.setMaxLines(1);
					et_pass.requestFocus();

					mPassDialog.setPositiveButton(getResources().getString(R.string.entrar),
							new OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Enter and Done on the keyboard trigger the same login, with
									// the text typed at that moment.
									dialog.dismiss();
									new HacerLogin(Empleados.this, OrderLan.Conexion, Vendedor, et_pass.getText().toString(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									OrderLan.ocultarTeclado(Empleados.this, et_pass);
								}
							});
					mPassDialog.setNegativeButton(getResources().getString(R.string.cancelar),
							new OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									OrderLan.ocultarTeclado(Empleados.this, et_pass);
									// Cancel calls OrderLan.seleccionarEmpleado with this activity
									// instead of closing the screen.
									OrderLan.seleccionarEmpleado(Empleados.this);
								}
							});
					mPassDialog.setView(view);
					final Dialog mDialog = mPassDialog.create();
					//Detectar cuando se pulsa el intro
					et_pass.setOnEditorActionListener(
							new TextView.OnEditorActionListener() {
								@Override
								public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
									if (actionId == EditorInfo.IME_ACTION_DONE) {
										//Pedir el login si se pulsa el Intro
										new HacerLogin(Empleados.this, OrderLan.Conexion, Vendedor, et_pass.getText().toString(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										OrderLan.ocultarTeclado(Empleados.this, et_pass);
										//Cerrar el popup
										mDialog.dismiss();
									}
									// Returning false lets the editor also apply its default
									// handling of the action.
									return false;
								}
							});
					//fin detectar intro
					mDialog.show();
				}else
					new HacerLogin(this, OrderLan.Conexion, Vendedor, "", false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
				Log.e("OrderLan", "Error Empleados::pedirPassword", e);
			}
	
		}

		@Override
		public void onFinishAccion(int RequestCode, int result, Intent data) {
			try {
				OrderLan.bPidiendoUsuario = false;
				// The result code received here becomes the result this activity returns to its
				// caller.
				setResult(result);
				finish();
			} catch (Exception e) {
				Log.e("OrderLan", "Error Comanda::onFinishAccion", e);
			}
		}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
		// Only the login-incorrect request closes the screen; other dialog results leave it open.
		if (RequestCode == OrderLan.REQUEST_CODE_LOGIN_INCORRECTO) {
            OrderLan.bPidiendoUsuario = false;
            setResult(RESULT_CANCELED);
			finish();
		}
	}
		
}
