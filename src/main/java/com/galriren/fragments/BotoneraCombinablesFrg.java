/*
 * Shows a header button for one article and, below it, a list of articles it can be combined with.
 * The combinable list comes only from the constructor; the arguments supply the article key and
 * the panel percentages. The panel width is worked out from the screen width and orientation and
 * then drives both the header sizes and the adapter's button widths. The article itself is read
 * from the database to get its name, colour and image for the header. Any failure is logged and
 * the view, possibly incomplete, is still returned.
 */
package com.galriren.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galriren.adapters.BotonesCombinablesAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TArticulo;
import com.galriren.datasources.DSArticulo;
import com.galriren.orderlan.R;

import java.util.ArrayList;

public class BotoneraCombinablesFrg extends Fragment {
	ListView lv;
	ArrayList<TArticulo> listaArticulos;
	LinearLayout llBotoneraArticulo;
	BotonesCombinablesAdapter lineaCombinablesAdapter;
	private String articulo_;
	private float weightPanelArticulos;
	private float weightPanelComanda;
	private int numeroBotonesFila;
	private int anchoPantalla;
	private int anchoPanel;

    /**
     * This no-arg form is the one the framework uses when it re-creates the fragment, so the
     * combinable list then starts empty.
     */
    public BotoneraCombinablesFrg () {
        this.listaArticulos = new ArrayList<TArticulo>();
    }

    /**
     * The list is kept by reference and is not saved in the arguments, so it does not survive
     * re-creation.
     */
    public BotoneraCombinablesFrg (ArrayList<TArticulo> listaArticulos) {
        this.listaArticulos = listaArticulos;
    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.botonera_desgloses_frg,
				container, false);
		
		try {
			lv = (ListView) view.findViewById(R.id.botonera_desgloses_listView);
			llBotoneraArticulo = (LinearLayout) view.findViewById(R.id.botonera_desgloses_articulo);	
			articulo_ = getArguments().getString("articulo_");
			
			weightPanelArticulos = getArguments().getFloat("KEY_ANCHO_BOTONERA_GRUPO");
			weightPanelComanda = getArguments().getFloat("KEY_TAMANO_PANEL_COMANDA");
			
			//Preferencias de cara al tipo de botones
			String key = getResources().getString(R.string.key_numero_botones_articulos);
			numeroBotonesFila = Integer.valueOf(OrderLan.bdPrefs.getString(key,OrderLan.BOTONES_ARTICULOS_LINEA_DEFECTO));
			
			anchoPantalla = OrderLan.mScreenWidthPixels;
			// Example: 1280 wide with groups at 20 gives 1024; orientation 2 then recomputes the
			// value below.
			anchoPanel = (int) (anchoPantalla * ((100.0f - (weightPanelArticulos)) / 100.0f));

			if(OrderLan.ORDERLAN_ORIENTATION == 2){
				
				// Example: 1280 wide with the order panel at 35 gives 832, then groups at 20 give
				// 665.6, truncated to 665.
				int ancho_panel_botones=(int) (anchoPantalla * ((100.0f - (weightPanelComanda)) / 100.0f));
				anchoPanel= (int) (ancho_panel_botones * ((100.0f - (weightPanelArticulos)) / 100.0f));
			}
			
			/* Cargamos el articulo */
			OrderLan.openDBRead();
			DSArticulo dsArticulo = new DSArticulo();
			// A null article makes the getColorboton call below throw; the exception is caught and
			// logged, and no header is added.
			TArticulo Articulo = dsArticulo.loadArticulo(articulo_);
			OrderLan.closeDB();

			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction();

			/* Obtenemos el color de fondo para poner en el botón */
			int color_fondo = Articulo.getColorboton();
            key = getResources().getString(R.string.key_tamano_texto_botones_articulo);
            // The text-size preference is raised by 0.3 before getSizeText converts it.
            float tamano = OrderLan.getSizeText((OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_BOTONES_DEFECTO))+0.3f);
			
			String path = "";
			// This is one button's share of the row. Example: 1024 / 4 = 256, halved to 128 below
			// when there is no image. A zero per-row count throws ArithmeticException, which is
			// caught.
			int iRight = anchoPanel/numeroBotonesFila;
			// The header spans the whole panel minus its left and right padding.
			int iLeft = anchoPanel - OrderLan.PADDING_BOTON_ARTICULO_LEFT - OrderLan.PADDING_BOTON_ARTICULO_RIGHT;
            if (OrderLan.bMostrarImagenes) {
                path = Articulo.getImage_path_orderlan();
            }
			// A null path is normalised to "" before crearBoton, and the image-less case halves
			// iRight.
			if (path==null || path.equals("")){
				path = "";
				iRight = iRight/2;
			}
			
			View nuevoBoton = OrderLan.crearBoton(path, "Combinar "+Articulo.getNombre()+" con:", iLeft, iRight, tamano, color_fondo);

			// The header fills its container both across and down.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			nuevoBoton.setLayoutParams(params);
			nuevoBoton.setClickable(true);
			nuevoBoton.setOnTouchListener(null);
			nuevoBoton.setPadding(OrderLan.PADDING_BOTON_ARTICULO_LEFT, OrderLan.PADDING_BOTON_ARTICULO_TOP, OrderLan.PADDING_BOTON_ARTICULO_RIGHT, OrderLan.PADDING_BOTON_ARTICULO_BOTTOM);
			
			llBotoneraArticulo.addView(nuevoBoton);
			
			/* Cargamos el adaptador para mostrar los combinables*/
			lineaCombinablesAdapter =new BotonesCombinablesAdapter(getActivity(), listaArticulos, numeroBotonesFila, anchoPanel);
			lv.setAdapter(lineaCombinablesAdapter);
			
		} catch (Exception e) {
            Log.e("OrderLan", "Error creando botonera combinables", e);
		}

				return view;
	}
}
