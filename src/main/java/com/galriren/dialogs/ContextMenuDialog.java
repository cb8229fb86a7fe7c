/*
 * Draws the visible items of a ContextMenu as square buttons in a dialog with no standard buttons.
 * Tapping a button sends the item's id, plus its KEY_GRUPO when the host is Comanda, to the host
 * activity, then closes the dialog. The expected order is newInstance, then setOptionsMenu and
 * optionally setTituloTxt, then show. onCreate sizes the buttons and closes the dialog if no
 * options were set. newInstance hands back one static instance, so the option list and title stay
 * on it until they are replaced.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.LocalizadoresBotones;
import com.galriren.orderlan.LocalizadoresImagenes;
import com.galriren.orderlan.LocalizadoresTexto;
import com.galriren.orderlan.R;
import com.galriren.orderlan.SeleccionarPlatosMenu;
import com.galriren.views.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuDialog extends DialogFragment {
	private List<MenuItem> mListaOpciones;
	private int RequestCode;
	private String sTitulo = "Menú de opciones";
	private int bt_width, color_borde, color_fondo;
	private float tamano;

	private FlowLayout panel_opciones;
	/**
	 * One instance shared by every call to newInstance. Each call replaces its arguments, but
	 * mListaOpciones and sTitulo keep whatever the previous use left.
	 */
	private static ContextMenuDialog dialog = null;
	private Button bt_aceptar, bt_iniciar;

	public static ContextMenuDialog newInstance(int RequestCode) {
		if (dialog == null)
			dialog = new ContextMenuDialog();

		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
	    dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system (the screen recreated), the dialog has no options: it closes.
		if (mListaOpciones == null) {
			setShowsDialog(false);
			dismiss();
			return;
		}
		RequestCode = getArguments().getInt("KEY_REQUEST_CODE");
		
		String key = getContext().getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
		// The label size is the button-label preference scaled by 1.3. For example, a stored 10 is
		// passed as 13 to getSizeText.
		tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_BOTONES_DEFECTO) * 1.3f);
		CharSequence[] mSummaries = OrderLan.context.getResources().getStringArray(R.array.ancho_botones_menu_values);
	    String keyAnchos = OrderLan.context.getResources().getString(R.string.key_ancho_botones_menu);
	    float value = OrderLan.bdPrefs.getFloat(keyAnchos, OrderLan.ANCHO_BOTONES_MENU_DEFECTO);
	    // The base width dimension is scaled by the percentage the slider preference maps to. For
	    // example, a 120 px base with a returned 80 gives 96 px.
	    bt_width = (int) getContext().getResources().getDimension(R.dimen.boton_base_width);
	    bt_width = (int) (bt_width * (OrderLan.getValueSlider(value, mSummaries)/100f));
	    
		color_borde = getContext().getResources().getColor(R.color.negro);
	}

	/**
	 * Must be called before the dialog is created; without it the dialog closes itself. Only the
	 * item references are kept.
	 */
	public void setOptionsMenu(ContextMenu menu) {
		mListaOpciones = new ArrayList<>();
		for (int i=0; i < menu.size(); i++){
			MenuItem item = menu.getItem(i);
			mListaOpciones.add(item);
		}
	}

	public void setTituloTxt(String titulo) {
		sTitulo = titulo;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Closes the activity's own context menu, so that only this dialog shows the options.
		getActivity().closeContextMenu();

		setCancelable(false); // Para que no se pueda cerrar tocando fuera del dialog
		final AlertDialog.Builder etDialog = new AlertDialog.Builder(getActivity(), 3);

		LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.popup_context_menu, null);

		TextView tvTitulo = view.findViewById(R.id.popup_opciones_titulo);
		tvTitulo.setText(sTitulo);

		panel_opciones = view.findViewById(R.id.flowlayout_opciones);

		PintarOpcionesMenu();

		// Null labels leave the AlertDialog without any buttons. Since it is also not cancelable,
		// it closes only when an option is tapped.
		etDialog.setPositiveButton(null, null);
		etDialog.setNegativeButton(null, null);

		etDialog.setView(view);

		Dialog dialog = etDialog.create();

		return dialog;
	}

	private void PintarOpcionesMenu() {
		panel_opciones.removeAllViews();

		if (mListaOpciones.size() > 0) {
			for(int i=0; i<mListaOpciones.size(); i++) {
				MenuItem item = mListaOpciones.get(i);

				// Hidden items get no button, so a menu with only hidden items leaves the panel
				// empty.
				if (item.isVisible()) {
					final int itemID = item.getItemId();
					// The group travels in the item's Intent. An item without an Intent keeps the
					// empty string.
					String sGrupo = "";
					if (item.getIntent() != null)
						sGrupo = item.getIntent().getStringExtra("KEY_GRUPO");
					final String sGrupoFinal = sGrupo;

					String sImagen = "";
					int iColorTexto = getContext().getResources().getColor(R.color.blanco);
					ColorStateList csl = null;
					try {
						// getIconTintList is only called on API level 26 and later. A missing
						// method or any other failure is logged, and the text colour stays white.
						if (Build.VERSION.SDK_INT >= 26)
							csl = item.getIconTintList();
						if (csl != null)
							iColorTexto = csl.getColorForState(new int[]{android.R.attr.state_enabled}, -1);
					} catch(NoSuchMethodError nsme) {
						Log.e("OrderLan", "Error en ContextMenuDialog::PintarOpcionesMenu", nsme);
					} catch(Exception e) {
						Log.e("OrderLan", "Error en ContextMenuDialog::PintarOpcionesMenu", e);
					}

					color_borde = getContext().getResources().getColor(R.color.negro);
					String sTexto = item.getTitleCondensed().toString();

					// bt_width is passed as both width and height, so every option button is
					// square.
					View nuevoBoton = OrderLan.crearBoton(null, null, item.getIcon(),
							sImagen, sTexto, Color.BLACK, bt_width, bt_width, tamano,
							Color.WHITE, 0, 0, 2, false);
					nuevoBoton.setPadding(OrderLan.PADDING_BOTON_BASE_LEFT, OrderLan.PADDING_BOTON_BASE_TOP, OrderLan.PADDING_BOTON_BASE_RIGHT, OrderLan.PADDING_BOTON_BASE_BOTTOM);

					nuevoBoton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Devuelve el ID de la opción pulsada
							Intent data = new Intent();
							data.putExtra("KEY_ID", itemID);

							// The result goes straight to the concrete activity class, tested in
							// this order. Only Comanda also gets KEY_GRUPO. An activity of any
							// other class gets no result, though the dialog still closes.
							if (getActivity() instanceof LocalizadoresImagenes) {
								LocalizadoresImagenes localizadoresActivity = (LocalizadoresImagenes) getActivity();
								localizadoresActivity.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, data);
							} else if (getActivity() instanceof LocalizadoresBotones) {
								LocalizadoresBotones localizadoresActivity = (LocalizadoresBotones) getActivity();
								localizadoresActivity.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, data);
							} else if (getActivity() instanceof LocalizadoresTexto) {
								LocalizadoresTexto localizadoresActivity = (LocalizadoresTexto) getActivity();
								localizadoresActivity.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, data);
							} else if (getActivity() instanceof SeleccionarPlatosMenu) {
								SeleccionarPlatosMenu seleccionPlatosActivity = (SeleccionarPlatosMenu) getActivity();
								seleccionPlatosActivity.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, data);
							} else if (getActivity() instanceof Comanda) {
								data.putExtra("KEY_GRUPO", sGrupoFinal);
								Comanda comandaActivity = (Comanda) getActivity();
								comandaActivity.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, data);
							}

							ContextMenuDialog.this.dismiss();
						}
					});

					panel_opciones.addView(nuevoBoton);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Si estamos dentro de la comanda
		if (getActivity() instanceof Comanda && ((Comanda) getActivity()).bMostrarTodasOpcionesLinea)
			((Comanda) getActivity()).reopenContextMenu();

		super.onDestroyView();
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return show(transaction, tag, false);
	}

	@Override
	public void show(FragmentManager fm, String tag) {
		// Skips the add when a fragment with this tag already exists, to avoid a duplicate dialog.
		// Inside Comanda it is always added. commitAllowingStateLoss keeps it from failing after
		// the activity has saved its state.
		if (getActivity() instanceof Comanda || fm.findFragmentByTag(tag) == null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Adds the dialog to the transaction and returns the commit identifier. allowStateLoss chooses
	 * commitAllowingStateLoss over commit, and the two-argument overload passes false.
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
