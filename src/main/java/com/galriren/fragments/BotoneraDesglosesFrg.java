/*
 * Shows a header button, "Desgloses de" plus the article name, above a list of the values of one
 * property of that article. The article, property and group keys and the panel percentages come
 * from the arguments. The panel width is worked out from the screen width and orientation. The
 * property values and the article are loaded under a single database open and close, and both go
 * to BotonesDesglosesAdapter together with the buttons per row. Any exception is logged and the
 * partly built view is returned.
 */
package com.galriren.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galriren.adapters.BotonesDesglosesAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSPropiedad;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class BotoneraDesglosesFrg extends Fragment {
	ListView lv;
	ArrayList<TValorPropiedad> listaValores;
	BotonesDesglosesAdapter lineaDesgloseAdapter;
	LinearLayout llBotoneraArticulo;
	private String articulo_;
	private String propiedad_;
	private String grupo_;
	private float weightPanelArticulos;
	private float weightPanelComanda;
	private int numeroBotonesFila;
	private int anchoPantalla;
	private int anchoPanel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.botonera_desgloses_frg,
				container, false);
		
		try {
			lv = (ListView) view.findViewById(R.id.botonera_desgloses_listView);
			llBotoneraArticulo = (LinearLayout) view.findViewById(R.id.botonera_desgloses_articulo);	
			articulo_ = getArguments().getString("articulo_");
			propiedad_ = getArguments().getString("propiedad_");
			grupo_ = getArguments().getString("grupo_");
			
			weightPanelArticulos = getArguments().getFloat("KEY_ANCHO_BOTONERA_GRUPO");
			weightPanelComanda = getArguments().getFloat("KEY_TAMANO_PANEL_COMANDA");
			
			//Preferencias de cara al tipo de botones
			String key = getResources().getString(R.string.key_numero_botones_articulos);
			// The per-row count is stored as a string preference; a non-numeric value throws and
			// is caught, so no header or list is built.
			numeroBotonesFila = Integer.valueOf(OrderLan.bdPrefs.getString(key,OrderLan.BOTONES_ARTICULOS_LINEA_DEFECTO));
			
			anchoPantalla = OrderLan.mScreenWidthPixels;
			// Example: 1280 wide with groups at 20 gives 1024 pixels for any orientation other
			// than 2.
			anchoPanel = (int) (anchoPantalla * ((100.0f - (weightPanelArticulos)) / 100.0f));

			if(OrderLan.ORDERLAN_ORIENTATION == 2){
				
				// Unlike the article panel, no share is reserved for the main button bar here.
				// Example: 1280 with the order panel at 35 gives 832, then 665 after groups at 20.
				int ancho_panel_botones=(int) (anchoPantalla * ((100.0f - (weightPanelComanda)) / 100.0f));
				anchoPanel= (int) (ancho_panel_botones * ((100.0f - (weightPanelArticulos)) / 100.0f));
			}
			
			grupo_ = getArguments().getString("grupo_");
			
			/* Cargamos los valores de la propiedad que se pasará por parámetro */
			OrderLan.openDBRead();
			DSPropiedad dsPropiedad = new DSPropiedad();
			// The values are selected by the pair of article and property keys.
			listaValores = dsPropiedad.loadValoresPropiedad(articulo_,propiedad_);

			/* Cargamos el articulo */
			DSArticulo dsArticulo = new DSArticulo();
			// Both loads share the connection opened above and closed right after.
			TArticulo Articulo = dsArticulo.loadArticulo(articulo_);
			OrderLan.closeDB();

			/* Obtenemos el color de fondo para poner en el botón */
			int color_fondo = Articulo.getColorboton();

			//Leer tamaño de la letra en el caso de que haya sido modificado por el usuario
			key = getResources().getString(R.string.key_tamano_texto_botones_articulo);
			// The user's text size is raised by 0.3 before conversion, so the header text is set
			// slightly larger than the stored value.
			float tamano = OrderLan.getSizeText((OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_BOTONES_DEFECTO))+0.3f);
			
			String path = "";
			
            // Example: 1024 pixels over 4 buttons per row gives 256, which becomes 128 when there
            // is no image.
            int iRight = anchoPanel/numeroBotonesFila;
			int iLeft = anchoPanel - OrderLan.PADDING_BOTON_ARTICULO_LEFT - OrderLan.PADDING_BOTON_ARTICULO_RIGHT;
			
			// Images are used only when the global flag is on; otherwise the path stays "" and the
			// header is text only.
			if (OrderLan.bMostrarImagenes)
				path = Articulo.getImage_path_orderlan();

			// A null path from the article is turned into "" so that crearBoton always receives a
			// string.
			if (path==null || path.equals(""))
			{
				path = "";
				iRight = iRight/2;			
			}

			/* Creamos el botón de cabecera con el nombre del artículo */
			View nuevoBoton = OrderLan.crearBoton(path, "Desgloses de "+Articulo.getNombre(), iLeft, iRight, tamano, color_fondo);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			nuevoBoton.setLayoutParams(params);
			nuevoBoton.setClickable(true);
			nuevoBoton.setOnTouchListener(null);
			nuevoBoton.setPadding(OrderLan.PADDING_BOTON_ARTICULO_LEFT, OrderLan.PADDING_BOTON_ARTICULO_TOP, OrderLan.PADDING_BOTON_ARTICULO_RIGHT, OrderLan.PADDING_BOTON_ARTICULO_BOTTOM);
			
			llBotoneraArticulo.addView(nuevoBoton);

			/* Cargamos el adaptador para mostrar las propiedades */
			lineaDesgloseAdapter =new BotonesDesglosesAdapter(getActivity(),Articulo,listaValores, numeroBotonesFila, anchoPanel);
			lv.setAdapter(lineaDesgloseAdapter);
			
		} catch (Exception e) {
			
			// Exceptions are logged, and the partly built view is still returned.
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}

				return view;
	}
}
