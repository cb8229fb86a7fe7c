package com.galriren.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TAlergeno;
import com.galriren.clases.TArticulo;
import com.galriren.datasources.DSArticulo;
import com.galriren.orderlan.R;
import com.galriren.views.FlowLayout;
import com.ortiz.touch.TouchImageView;

import java.io.File;

public class AlergenosDialog extends DialogFragment {

    /**
     * One shared instance serves every call to newInstance. A second call dismisses the dialog
     * currently showing and gives the same object new arguments.
     */
    private static AlergenosDialog dialog = null;
	public TArticulo Articulo;

	private FlowLayout        panel_alergenos;
	private LinearLayout      header_tarifas;
	private TextView          header_tv_tarifas, tv_no_alergenos, tv_codigo, tv_nombre, tv_familia, tv_subfamilia;
	private RelativeLayout    rl_alergenos, panel_tarifas;
	private ImageView         iv_photo;
	private TouchImageView    iv_photo_fs;	
	
	public Bitmap bmp;
	private int bt_width, bt_height, color_fondo, color_texto, RequestCode;
	private float tamano;
	/**
	 * This is only the divisor for the button size. It does not limit how many allergen buttons
	 * are added.
	 */
	final int NUMERO_ALERGENOS = 5;
	/**
	 * An empty value means no image is loaded, and the thumbnail click does nothing in that case.
	 */
	public String sImagen = "";
	private boolean bMostrandoImagen = false;
	private int iPosArticulo;
	
	private boolean bArtMenu = false;
	private double  dIncremento = 0;
	
    public static AlergenosDialog newInstance(int iRequestCode, String sArticulo_) {
    	if (dialog == null) {
    		dialog = new AlergenosDialog();
    	}
    	else {
    		dialog.dismiss();
    	}
		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", iRequestCode);
		args.putString("KEY_ARTICULO", sArticulo_);
		dialog.setArguments(args);
		return dialog;
	}
    
    /**
     * This overload puts the dialog in menu mode. Only the presence of KEY_INCREMENTO matters, so
     * an increment of 0 still shows the menu price row instead of the tariffs.
     */
    public static AlergenosDialog newInstance(int iRequestCode, String sArtMenu, double dIncremento) {
    	if (dialog == null) {
    		dialog = new AlergenosDialog();
    	}
    	else {
    		dialog.dismiss();
    	}
		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", iRequestCode);
		args.putString("KEY_ARTICULO", sArtMenu);
		args.putDouble("KEY_INCREMENTO", dIncremento);
		dialog.setArguments(args);
		return dialog;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to exist. The dialog is built through newInstance, which
        // always sets the request code and the article.
        this.RequestCode =  getArguments().getInt("KEY_REQUEST_CODE");
        String sArticulo = getArguments().getString("KEY_ARTICULO");
        
        bArtMenu = false;
        // The mode comes from whether the key exists, not from its value. Arguments from the other
        // overload never contain this key.
        if (getArguments().containsKey("KEY_INCREMENTO")) {
        	bArtMenu = true;
        	dIncremento =  getArguments().getDouble("KEY_INCREMENTO");
        }
        
        // Every database read for the dialog happens between this open and the close below. Any
        // new lookup must also go before closeDB.
        OrderLan.openDBRead();
        DSArticulo dsArt = new DSArticulo();
    	Articulo = dsArt.loadArticulo(sArticulo);
		// When an article has no allergens of its own, the code checks whether it is a menu, where
		// a non-null loadMenu result means it is. In that case the menu's combined allergens are
		// shown. A plain article with none keeps its empty list and shows the "no allergens"
		// notice.
		if (Articulo.getAlergenos().size() == 0) {
			boolean esMenu = (dsArt.loadMenu(sArticulo)==null)?false:true;
			if (esMenu) {
				Articulo.setAlergenos(dsArt.alergenosDeMenu(sArticulo));
			}
		}
		OrderLan.closeDB();
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// Pan mode moves the window to keep the focused view visible instead of resizing the
    	// layout.
    	this.getActivity().getWindow().setSoftInputMode(
    	        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    	
        this.setCancelable(false);
        
        final AlertDialog.Builder etDialog = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
       
      	Context mContext = getActivity().getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with the application context, not the activity.
        final View view = inflater.inflate(R.layout.articulo, null);
    	
        panel_alergenos             = (FlowLayout)        view.findViewById(R.id.flowlayout_alergenos);
		tv_no_alergenos             = (TextView)          view.findViewById(R.id.articulo_tv_no_alergenos);
		header_tarifas              = (LinearLayout)      view.findViewById(R.id.articulo_header_tarifas);
        panel_tarifas               = (RelativeLayout)    view.findViewById(R.id.articulo_datos_tarifas);
        header_tv_tarifas           = (TextView)          view.findViewById(R.id.articulo_header_tv_tarifas);
        iv_photo                    = (ImageView)         view.findViewById(R.id.articulo_imageview);
        iv_photo_fs                 = (TouchImageView)    view.findViewById(R.id.articulo_imageview_pantalla_completa);
		tv_codigo                   = (TextView)          view.findViewById(R.id.articulo_tv_codigo);
    	tv_nombre                   = (TextView)          view.findViewById(R.id.articulo_tv_nombre);
    	tv_familia                  = (TextView)          view.findViewById(R.id.articulo_tv_familia);
    	tv_subfamilia               = (TextView)          view.findViewById(R.id.articulo_tv_subfamilia);

    	//la anchura máxima de un botón de alérgeno será el 90% de la pantalla entre el número de botones que se van a mostrar
		bt_width             = (int) ((OrderLan.mScreenWidthPixels*0.90)/NUMERO_ALERGENOS);
    	// The height equals the width, so the buttons are square. For example, on a 1080 px wide
    	// screen, 1080 × 0.90 = 972, and 972 / 5 = 194 px per side.
    	bt_height            = (int) ((OrderLan.mScreenWidthPixels*0.90)/NUMERO_ALERGENOS);
    	
		String key_text_size = getResources().getString(R.string.key_tamano_texto_botones_articulo);		
    	// The stored text size falls back to the default button size when the preference is
    	// missing.
    	tamano               = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key_text_size, OrderLan.TAMANO_TEXTO_BOTONES_DEFECTO));
          
        //Colores de los botones de los alérgenos
        color_fondo = getActivity().getResources().getColor(R.color.blanco);
        color_texto = getActivity().getResources().getColor(R.color.negro);
		
		//borrar los alergenos del panel
		panel_alergenos.removeAllViews();
		
		//Comprobar si hay un articulo asociado.
		if ((Articulo != null)) {
			tv_codigo.setText(Articulo.getArticulo_());
			tv_nombre.setText(Articulo.getNombre()); 	
			String codigo;
			codigo = Articulo.getSubfamilia().getFamilia().getFamilia_() + " - " + Articulo.getSubfamilia().getFamilia().getNombre();
			tv_familia.setText(codigo);
			codigo = Articulo.getSubfamilia().getSubfamilia_() + " - " + Articulo.getSubfamilia().getNombre();
			tv_subfamilia.setText(codigo);
			
      	  	//Mostrar imagen si la hubiera
      	 	if ((!Articulo.getArticulo_().equals(".") && !Articulo.getArticulo_().equals("..")) && (OrderLan.bMostrarImagenes) && !(Articulo.getImage_path_orderlan().isEmpty())) {
      	  		sImagen = Articulo.getImage_path_orderlan();     
      	  		File imgFile = new  File(OrderLan.pathImages, sImagen);
      	  		if(imgFile.exists()){
      	  			// decodeFile returns null when the file cannot be decoded. The thumbnail only
      	  			// gets an image and a click handler when decoding succeeded.
      	  			bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());  
      	  			if (!sImagen.isEmpty() && bmp != null) { 
      	  				iv_photo.setImageBitmap(bmp);
      	  				iv_photo.setOnClickListener(new View.OnClickListener() {
      	  					@Override
      	  					public void onClick(View v) {
      	  						if (!sImagen.isEmpty()) 
      	  						{
      	  							iv_photo_fs.setVisibility(View.VISIBLE);
      	  							iv_photo_fs.setImageBitmap(bmp);  	
      	  							// While this flag is set, both Back and Aceptar close the
      	  							// enlarged image first. A second press then closes the dialog.
      	  							bMostrandoImagen = true;
      	  							etDialog.setPositiveButton(null, null);
      	  						}
      	  					}
      	  				});
      	  			}
      	  		}
      	  	}

			//Mostrar alergenos si los hubiera
			if ((Articulo.getAlergenos() != null) && (Articulo.getAlergenos().size() > 0)){
				panel_alergenos.setVisibility(View.VISIBLE);
				tv_no_alergenos.setVisibility(View.GONE);
				// If one button fails, the error is logged and the buttons already added stay on
				// the panel.
				try{
					//Crear todos los botones de los alergenos
					for (TAlergeno Alergeno : Articulo.getAlergenos()) {
					    View nuevoAlergeno = OrderLan.crearBoton(null, null, getResources().getDrawable(Alergeno.getDrawableId()), "", Alergeno.getDescripcion(), color_texto, bt_width, bt_height, tamano, color_fondo, color_texto, 1, 1, false, true);
					    nuevoAlergeno.setPadding(OrderLan.PADDING_BOTON_ARTICULO_LEFT, OrderLan.PADDING_BOTON_ARTICULO_TOP, OrderLan.PADDING_BOTON_ARTICULO_RIGHT, OrderLan.PADDING_BOTON_ARTICULO_BOTTOM);
						// Removing the touch listener makes the allergen buttons display-only.
						nuevoAlergeno.setOnTouchListener(null);
			            panel_alergenos.addView(nuevoAlergeno);
					}
				}
				catch (Exception e) {
					Log.e("OrderLan", "Error en AlergenosDialog", e);
				}
			}
			else //Mostrar cartel indicando que no hay alergenos
			{
	        	panel_alergenos.setVisibility(View.GONE);
	        	tv_no_alergenos.setVisibility(View.VISIBLE);
			}
			
			//Mostrar tarifas si hay que mostrarlas
	        Boolean bMostrarTarifas = OrderLan.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_tarifas_articulos), true);
	        if (bMostrarTarifas) {
	        		panel_tarifas.setVisibility(View.VISIBLE);
	        		header_tarifas.setVisibility(View.VISIBLE);
	        		
					// In menu mode a single row holding the menu increment replaces the tariff
					// rows, and a dash fills the third column.
					if (bArtMenu) {
						TableLayout tlTablaTarifas = (TableLayout) view.findViewById( R.id.articulo_tl_tarifas);
						TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
						TableRow rowIncremento = new TableRow(OrderLan.context);
						rowIncremento.setLayoutParams(lp);
						TextView tvIncrementoTitulo;
						// The four-argument TextView constructor that takes a style resource
						// exists only from API 21. On older versions the style is applied by
						// wrapping the context in a ContextThemeWrapper.
						if(Build.VERSION.SDK_INT >= 21) {
							tvIncrementoTitulo = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
						}
						else {
							tvIncrementoTitulo = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
						}
						TextView tvIncremento;
						if(Build.VERSION.SDK_INT >= 21) {
							tvIncremento = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
						}
						else {
							tvIncremento = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
						}
						TextView tvIncrementoSp;
						if(Build.VERSION.SDK_INT >= 21) {
							tvIncrementoSp = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
						}
						else {
							tvIncrementoSp = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
						}
						
						String sIncremento = OrderLan.moneda.format(dIncremento);
										
						tvIncrementoTitulo.setText(getResources().getString(R.string.incremento_));
						tvIncremento      .setText(sIncremento);
						tvIncrementoSp    .setText(getResources().getString(R.string.guion));
						header_tv_tarifas.setText(getResources().getString(R.string.tarifa_menu));
						
						tvIncrementoTitulo.setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
						tvIncremento      .setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
						tvIncrementoSp    .setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
						
						rowIncremento.addView(tvIncrementoTitulo);
						rowIncremento.addView(tvIncremento);
						rowIncremento.addView(tvIncrementoSp);
						
						// The table comes from the view inflated just above, so rows added here
						// never pile up between openings.
						tlTablaTarifas.addView(rowIncremento);
						
					}
					else {
						header_tv_tarifas.setText(getResources().getString(R.string.tarifas));
						//Mostrar tarifas
						TableLayout tlTablaTarifas = (TableLayout) view.findViewById( R.id.articulo_tl_tarifas);
						TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
						panel_tarifas.setVisibility(View.VISIBLE);
						header_tarifas.setVisibility(View.VISIBLE);
						//Tarifa1
						TableRow rowT1 = new TableRow(OrderLan.context);
						rowT1.setLayoutParams(lp);
						TextView tvTituloTarifaT1;
						if(Build.VERSION.SDK_INT >= 21) {
							tvTituloTarifaT1 = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
						}
						else {
							tvTituloTarifaT1 = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
					    }
						TextView tvTarifaT1;
						if(Build.VERSION.SDK_INT >= 21) {
							tvTarifaT1 = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
						}
						else {
							tvTarifaT1 = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
					    }
						TextView tvTarifaSpT1;
						if(Build.VERSION.SDK_INT >= 21) {
							tvTarifaSpT1 = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
						}
						else {
							tvTarifaSpT1 = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
					    }
						
						// The first column shows the first price and the second column shows the
						// "s" price of the same tariff.
						String sTarifaT1   = OrderLan.moneda.format(Articulo.getTarifa1());
						String sTarifaSpT1 = OrderLan.moneda.format(Articulo.getTarifa1s());
										
						tvTituloTarifaT1.setText(getResources().getString(R.string.tarifa1_));
						tvTarifaT1      .setText(sTarifaT1);
						tvTarifaSpT1    .setText(sTarifaSpT1);
						
						tvTituloTarifaT1.setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
						tvTarifaT1      .setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
						tvTarifaSpT1    .setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
						
						rowT1.addView(tvTituloTarifaT1);
				        rowT1.addView(tvTarifaT1);
				        rowT1.addView(tvTarifaSpT1);
				        
					    tlTablaTarifas.addView(rowT1);  
					    
					    //Tarifa2
					    if (Articulo.getTarifa2() != 0) {
						    
						    TableRow rowT2 = new TableRow(OrderLan.context);
						    rowT2.setLayoutParams(lp);
						    TextView tvTituloTarifaT2;
							if(Build.VERSION.SDK_INT >= 21) {
								tvTituloTarifaT2 = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
							}
							else {
								tvTituloTarifaT2 = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
						    }
						    TextView tvTarifaT2;
							if(Build.VERSION.SDK_INT >= 21) {
								tvTarifaT2 = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
							}
							else {
								tvTarifaT2 = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
						    }
						    TextView tvTarifaSpT2;
							if(Build.VERSION.SDK_INT >= 21) {
								tvTarifaSpT2 = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
							}
							else {
								tvTarifaSpT2 = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
						    }
							String sTarifaT2   = OrderLan.moneda.format(Articulo.getTarifa2());
							String sTarifaSpT2 = OrderLan.moneda.format(Articulo.getTarifa2s());
											
							tvTituloTarifaT2.setText(getResources().getString(R.string.tarifa2_));
							tvTarifaT2      .setText(sTarifaT2);
							tvTarifaSpT2    .setText(sTarifaSpT2);
							
							tvTituloTarifaT2.setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
							tvTarifaT2      .setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
							tvTarifaSpT2    .setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
							
						    rowT2.addView(tvTituloTarifaT2);
						    rowT2.addView(tvTarifaT2);
						    rowT2.addView(tvTarifaSpT2);
						      
						    tlTablaTarifas.addView(rowT2);   
					    }
					    
					    //Tarifa3
					    if (Articulo.getTarifa3() != 0) {
					    	
						    TableRow rowT3 = new TableRow(OrderLan.context);
						    rowT3.setLayoutParams(lp);
						    TextView tvTituloTarifaT3;
							if(Build.VERSION.SDK_INT >= 21) {
								tvTituloTarifaT3 = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
							}
							else {
								tvTituloTarifaT3 = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
						    }
						    TextView tvTarifaT3;
							if(Build.VERSION.SDK_INT >= 21) {
								tvTarifaT3 = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
							}
							else {
								tvTarifaT3 = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
						    }
						    TextView tvTarifaSpT3;
							if(Build.VERSION.SDK_INT >= 21) {
								tvTarifaSpT3 = new TextView(OrderLan.context, null, 0, R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha);
							}
							else {
								tvTarifaSpT3 = new TextView(new ContextThemeWrapper(OrderLan.context,R.style.OrderLan_FichaDatos_TextView_Titulo_small_derecha), null, 0);
						    }
							
							String sTarifaT3   = OrderLan.moneda.format(Articulo.getTarifa3());
							String sTarifaSpT3 = OrderLan.moneda.format(Articulo.getTarifa3s());
											
							tvTituloTarifaT3.setText(getResources().getString(R.string.tarifa3_));
							tvTarifaT3      .setText(sTarifaT3);
							tvTarifaSpT3    .setText(sTarifaSpT3);
							
							tvTituloTarifaT3.setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
							tvTarifaT3      .setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
							tvTarifaSpT3    .setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
							
						    rowT3.addView(tvTituloTarifaT3);
						    rowT3.addView(tvTarifaT3);
						    rowT3.addView(tvTarifaSpT3);
						    
						    tlTablaTarifas.addView(rowT3);  
					    }
					}
	        }
	        else
	        { 
	        	panel_tarifas.setVisibility(View.GONE);
	        	header_tarifas.setVisibility(View.GONE);
	        }
        }

        etDialog.setCancelable(true);
        etDialog.setPositiveButton("Aceptar", null);
        etDialog.setView(view);
        final AlertDialog dialog = etDialog.create(); 
        // Clearing these flags lets views inside the dialog take focus and lets the soft keyboard
        // appear for them.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
        dialog.setCancelable(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
        	@Override
	        public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
	            // Only the key release is acted on, so each Back press is handled once. Returning
	            // true stops the default Back handling from also closing the dialog.
	            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
	            	if (bMostrandoImagen) 
	            		cerrarImagen();
	            	else
	            		dialog.dismiss();
	            	return true;
	            }
	            return false;
        	}
        });
        
        // The button's click listener is replaced here because getButton only returns the button
        // once the dialog is showing. A View.OnClickListener set directly on the button does not
        // dismiss the dialog by itself, so the first press can close the full-screen image while
        // keeping the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        
        	@Override
        	public void onShow(DialogInterface dialogInt) {

        		Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    	
        		buttonPositive.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {

        				try {               		                   		
        					if (bMostrandoImagen)
        						cerrarImagen();
        					else
        						dialog.dismiss();                     		     
        				} catch (Exception e) {
        					Log.e("OrderLan", "Error", e);
        				}
        			}
        		});               
        	}
        });
  
        return dialog;
        
    }  

    /**
     * This show commits normally and throws if the state has already been saved.
     */
    @Override
    public int show(FragmentTransaction ft, String tag) {
        return show(ft, tag, false);
    }

	/**
	 * Pending transactions run first, so a fragment just added under the same tag can be found and
	 * removed. This keeps at most one copy on screen. commitAllowingStateLoss avoids an exception
	 * when called after the activity has saved its state, and any failure is only printed.
	 */
	@Override
    public void show (FragmentManager fm, String tag) {
        try
        {
        	//Ensure all pending transactions are committed        	
        	fm.executePendingTransactions();
                    	
			//Remove any fragment already added with this tag before adding this one.
			Fragment fg=fm.findFragmentByTag(tag);                   
			FragmentTransaction transaction = fm.beginTransaction();
			if(fg!=null)transaction.remove(fg);
			transaction.add(this, tag);						
			transaction.commitAllowingStateLoss(); 
        }catch(Exception e){
               e.printStackTrace();
        }
    }
	  
    /**
     * The returned value is the back stack entry id. The transaction here is never added to the
     * back stack, so commit returns a negative number.
     */
    public int show(FragmentTransaction ft, String tag, boolean allowStateLoss) {
        ft.add(this, tag);
        int backStackId;
        if (allowStateLoss) {
            backStackId = ft.commitAllowingStateLoss();
        } else {
            backStackId = ft.commit();
        }
        return backStackId;
    }
    
    /**
     * This resets the zoom so the image opens unzoomed next time. The flag is cleared and the view
     * hidden even when resetZoom throws, and it does nothing when no image is showing.
     */
    private void cerrarImagen() {
    	try {
    		if (bMostrandoImagen) {
    			TouchImageView tiv_photo = iv_photo_fs;  
    			try
    			{
    				tiv_photo.resetZoom();
    			}
    			catch (Exception e) {
    			}
	    		bMostrandoImagen = false;
	    		iv_photo_fs.setVisibility(View.GONE);
	    	}
    	}
    	catch (Exception e) {}
    	
    }
}
