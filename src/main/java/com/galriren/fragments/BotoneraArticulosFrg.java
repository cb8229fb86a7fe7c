/*
 * Fills a ListView with article buttons for one group, sized to the part of the screen the article
 * panel takes. The group key and the panel percentages come from the arguments, and the buttons
 * per row come from a preference. The special group "##GRUPO_MAS_VENDIDOS##" takes its articles
 * from the host Comanda's best-seller list; every other group loads its articles from the
 * database. Any exception is logged and the inflated view is still returned.
 */
package com.galriren.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galriren.adapters.BotonesArticulosAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.datasources.DSArticulo;
import com.galriren.orderlan.Comanda;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class BotoneraArticulosFrg extends Fragment {
	ListView lv;
	ArrayList<TArticulo> listaArticulos;
	BotonesArticulosAdapter lineaArticulosAdapter;
	private String grupo_;
	private Comanda actComanda;
	private float porcentajePanelGrupos;
	private float porcentajePanelComanda;
	private float poncentajeAltoPanelGrupos;

	private int anchoPantalla;
	private int altoPantalla;
	private int anchoPanelArticulos;
	private int altoPanelArticulos;
	private int iBotonesPorFila;
	private int iFilas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.botonera_articulos_frg,
				container, false);

		try {
			lv = (ListView) view.findViewById(R.id.listView);

			// The host must be a Comanda; any other host throws a ClassCastException, which is
			// caught, so no adapter is set.
			actComanda = (Comanda) getActivity();

			grupo_ = getArguments().getString("grupo_");
			porcentajePanelGrupos = getArguments().getFloat("KEY_ANCHO_BOTONERA_GRUPO");
			porcentajePanelComanda = getArguments().getFloat("KEY_TAMANO_PANEL_COMANDA");

			anchoPantalla = OrderLan.mScreenWidthPixels;
			altoPantalla = OrderLan.mScreenHeightPixels;

			String key = getResources().getString(R.string.key_numero_botones_articulos);
			// The preference is stored as a string, so a non-numeric value throws
			// NumberFormatException and the list stays empty.
			iBotonesPorFila = Integer.valueOf(OrderLan.bdPrefs.getString(key,
					OrderLan.BOTONES_ARTICULOS_LINEA_DEFECTO));

			if (OrderLan.ORDERLAN_ORIENTATION == 1){
				// Example: a screen width of 1280 with groups at 20 gives 1280 * 80 / 100 = 1024
				// pixels.
				anchoPanelArticulos = (int) (anchoPantalla * ((100.0f - (porcentajePanelGrupos)) / 100.0f));
			} else if (OrderLan.ORDERLAN_ORIENTATION == 2){
				// Calculamos el ancho total del layout panel
				int iAnchoBotoneraPrincipal = 5;

				// Reserves 5 percent for the main button bar. Example: 1280 wide with the order
				// panel at 35 gives 1280 * 60 / 100 = 768, and groups at 20 then give 768 * 0.8 =
				// 614. Orientation values other than 1 and 2 leave the width at 0.
				int anchoPanelBotones = (int) (anchoPantalla * ((100.0f - (porcentajePanelComanda)-iAnchoBotoneraPrincipal) / 100.0f));
				anchoPanelArticulos = (int) (anchoPanelBotones * ((100.0f - (porcentajePanelGrupos)) / 100.0f));
			}

			/* Comprobamos si estamos mostrando el grupo es el de los más vendidos */
			if (grupo_.equals("##GRUPO_MAS_VENDIDOS##")) {
				/* Cargamos los articulos más vendidos de la comanda */
				listaArticulos = actComanda.alArticulosMasVendidos;

			}
			else {
				/* Cargamos los articulos para mostrar en el grid */
				OrderLan.openDBRead();
				DSArticulo dsArticulo = new DSArticulo();
				listaArticulos = dsArticulo.loadArticulosBotonera(grupo_);
				OrderLan.closeDB();
			}

			// A null list leaves the ListView without an adapter, so it shows nothing.
			if (listaArticulos != null) {
				/* Asociamos el adaptador al grid para mostrar los botones con articulos */
				lineaArticulosAdapter = new BotonesArticulosAdapter(
						getActivity(), listaArticulos, iBotonesPorFila, anchoPanelArticulos);
				lv.setAdapter(lineaArticulosAdapter);
			}
		} catch (Exception e) {

			// Exceptions without a message are logged by their type.
			if (e.getMessage() != null) {
				Log.e("OrderLan", e.getMessage(), e);
			} else {
				Log.e("OrderLan", e.toString(), e);
			}
		}

		return view;
	}
}
