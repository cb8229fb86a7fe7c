/*
 * Lets the user edit a comment, starting from the text passed in, and offers one button per stored
 * comment that appends that text to the field. The buttons come from the database through
 * DSArticulo: those of the given family at first, or all comments while the checkbox is ticked.
 * Both the first draw and every checkbox toggle go through PintarBotonesComentarios. That method
 * reads the list and the size and colour fields, so those must be set before it runs. Aceptar
 * reports RESULT_OK with the text only if it changed. Otherwise, and on Cancelar, the host
 * activity gets RESULT_CANCELED with the same request code.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.OrderLan;
import com.galriren.datasources.DSArticulo;
import com.galriren.interfaces.DialogoInterface;
import com.galriren.orderlan.R;
import com.galriren.views.FlowLayout;

import java.util.ArrayList;

public class ComentarioDialog extends DialogFragment {
	private int RequestCode;
	private FlowLayout panel_comentarios;
	private EditText et_comentario;

	private String sComentario, sFamilia, sNuevoComentario;
	private ArrayList<String> listaComentarios;
	private int bt_width, bt_height, color_fondo;
	private float tamano;
	public boolean bAnadirNuevaLinea;

	/**
	 * Stores the request code, family and starting comment in the argument Bundle, which survives
	 * recreation of the fragment. onCreate reads them back under the same keys, so the dialog must
	 * be built through this method.
	 */
	public static ComentarioDialog newInstance(int RequestCode, String comentario, String familia) {

		ComentarioDialog dialog = new ComentarioDialog();

		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
		args.putString("KEY_FAMILIA", familia);
		args.putString("KEY_COMENTARIO", comentario);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is only set when the dialog came from newInstance. A dialog built with
		// the bare constructor would fail here with a NullPointerException.
		RequestCode = getArguments().getInt("KEY_REQUEST_CODE");
		sComentario = getArguments().getString("KEY_COMENTARIO");
		sFamilia = getArguments().getString("KEY_FAMILIA");
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		OrderLan.mostrarTeclado(getActivity(), null);
		// ADJUST_PAN shifts the activity window instead of resizing it when the keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// With this off, back presses and outside touches do not close the dialog, so it closes
		// only through the two buttons, and each of them reports a result.
		setCancelable(false);
		final AlertDialog.Builder etDialog = new AlertDialog.Builder(getActivity(), 3);

		LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.popup_comentario, null);
		et_comentario = (EditText) view.findViewById(R.id.comentario_et_comentario);
		panel_comentarios = (FlowLayout) view.findViewById(R.id.flowlayout_comentarios);
		CheckBox cb_todos = (CheckBox) view.findViewById(R.id.comentario_cb_todos);

		et_comentario.setText(sComentario);
		// Puts the cursor after the existing text so that typing continues the comment instead of
		// replacing it.
		et_comentario.setSelection(et_comentario.getText().length());
		et_comentario.setSelectAllOnFocus(false);
		et_comentario.requestFocus();
		et_comentario.requestFocusFromTouch();

        // Each toggle reopens the database for reading, loads all comments when checked or only
        // those of sFamilia when unchecked, closes it, and redraws the buttons from the new list.
        cb_todos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				OrderLan.openDBRead();
				DSArticulo dsArticulo = new DSArticulo();
				if (isChecked)
					listaComentarios = dsArticulo.loadComentarios();
				else
					listaComentarios = dsArticulo.loadComentariosDeFamilia(sFamilia);
				OrderLan.closeDB();
				PintarBotonesComentarios();
			}
		});

		// The first list is the family one, the same as the unchecked branch of the listener.
		OrderLan.openDBRead();
		DSArticulo dsArticulo = new DSArticulo();
		listaComentarios = dsArticulo.loadComentariosDeFamilia(sFamilia);
		OrderLan.closeDB();

		// The button width is a percentage, taken from the slider preference through
		// getValueSlider, of 90% of the screen width. For example, with a 1080 px screen and a
		// returned value of 25, anchoPantalla is 972 and bt_width is 243 px.
		double anchoPantalla = OrderLan.mScreenWidthPixels * 0.90;
		CharSequence[] mSummaries = getResources().getStringArray(R.array.ancho_botones_comentarios_values);
		String key = getResources().getString(R.string.key_ancho_botones_comentarios);
		float value = OrderLan.bdPrefs.getFloat(key, OrderLan.ANCHO_BOTONES_COMENTARIOS_DEFECTO);
		bt_width = (int) ((OrderLan.getValueSlider(value, mSummaries)/100f) * anchoPantalla);

		String keyNuevaLinea = getResources().getString(R.string.key_nueva_linea_comentario);
		bAnadirNuevaLinea = OrderLan.bdPrefs.getBoolean(keyNuevaLinea, false);

		key = getResources().getString(R.string.key_tamano_texto_comentario);
		tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_COMENTARIOS_DEFECTO));
		// The button height is twice the text size, read as dp and converted to pixels. For
		// example, tamano 15 gives 30 dp, which is 60 px at a density of 2.0.
		bt_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*tamano,getResources().getDisplayMetrics());

		color_fondo = getActivity().getResources().getColor(R.color.blanco);

		// Runs only after bt_width, bt_height, tamano and color_fondo are set, because every
		// button is built from them.
		PintarBotonesComentarios();

		etDialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OrderLan.beepManager.playBeepSoundAndVibrate();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_comentario.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);

				sNuevoComentario = et_comentario.getText().toString();
				// Unchanged text is reported as a cancel, so the caller only acts on a real edit.
				// If the starting comment was null, equals is false and any text, even an empty
				// one, returns RESULT_OK.
				if (!sNuevoComentario.equals(sComentario)) {
					Intent data = new Intent();
					data.putExtra("KEY_COMENTARIO", et_comentario.getText().toString());

					// The host activity must implement DialogoInterface, or this cast throws a
					// ClassCastException.
					DialogoInterface dialogInterface = (DialogoInterface) getActivity();
					dialogInterface.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, data);
					dialog.dismiss();
				} else {
					DialogoInterface dialogInterface = (DialogoInterface) getActivity();
					dialogInterface.onFinishFragmentDialog(RequestCode, Activity.RESULT_CANCELED, null);
					dialog.dismiss();
				}
			}

		});
		
		etDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OrderLan.beepManager.playBeepSoundAndVibrate();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_comentario.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
				
				DialogoInterface dialogInterface = (DialogoInterface) getActivity();
				dialogInterface.onFinishFragmentDialog(RequestCode, Activity.RESULT_CANCELED, null);
				dialog.dismiss();
			}

		});

		etDialog.setView(view);

		Dialog dialog = etDialog.create();
		// Clearing these flags lets the dialog window take focus and talk to the input method.
		// SOFT_INPUT_STATE_VISIBLE then asks for the keyboard to open when the window gains focus.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		return dialog;
	}

	/**
	 * Removes the old buttons first, so that redraws from the checkbox replace the list instead of
	 * adding to it. Each listener holds its own comentario, so the button inserts its own text.
	 */
	private void PintarBotonesComentarios() {
		panel_comentarios.removeAllViews();

		if (listaComentarios.size() > 0) {
			for(int i=0; i<listaComentarios.size(); i++) {
				final String comentario = listaComentarios.get(i);

				View nuevoBoton = OrderLan.crearBoton("", comentario, bt_width, bt_height, tamano, color_fondo);
				nuevoBoton.setPadding(OrderLan.PADDING_BOTON_ARTICULO_LEFT, OrderLan.PADDING_BOTON_ARTICULO_TOP, OrderLan.PADDING_BOTON_ARTICULO_RIGHT, OrderLan.PADDING_BOTON_ARTICULO_BOTTOM);

				nuevoBoton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderLan.beepManager.playBeepSoundAndVibrate();
						// An empty field just takes the comment. Otherwise the comment is appended
						// after a newline or a space, depending on bAnadirNuevaLinea. For example,
						// "sin sal" plus "poco hecho" gives "sin sal poco hecho" with a space.
						if (et_comentario.getText().toString().isEmpty())
							et_comentario.setText(comentario);
						else {
							if (bAnadirNuevaLinea)
								et_comentario.setText(et_comentario.getText() + "\n" + comentario);
							else
								et_comentario.setText(et_comentario.getText() + " " + comentario);
						}
						// Moves the cursor back to the end after setText, so that the next tap or
						// keystroke continues from there.
						et_comentario.setSelection(et_comentario.getText().length());
					}
				});
				panel_comentarios.addView(nuevoBoton);
			}
		}
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return show(transaction, tag, false);
	}

	@Override
	public void show(FragmentManager fm, String tag) {
		try {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		} catch(Exception e) {
			Log.e("OrderLan", "Error en ComentarioDialog::show", e);
		}
	}

	/**
	 * Adds the dialog to the given transaction and returns the commit identifier. allowStateLoss
	 * picks commitAllowingStateLoss over commit, and the two-argument overload always passes
	 * false.
	 */
	public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
		transaction.add(this, tag);
		int mBackStackId;
		if (allowStateLoss)
			mBackStackId = transaction.commitAllowingStateLoss();
		else
			mBackStackId = transaction.commit();

		return mBackStackId;
	}
}
