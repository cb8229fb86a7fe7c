/*
 * Shows a screen of option buttons and returns the chosen option to the activity that started it.
 * onCreate picks a full or small layout from screen size and orientation, and widens the panel
 * margins in landscape. For each button it resolves an icon from the current theme, falling back
 * to a named drawable, and wires the button through activarBotonImageView. A click beeps, puts the
 * button's name in the result Intent under DATA_OPCION, sets RESULT_OK and finishes, so the caller
 * reads the choice in its result callback. Text sizes come from stored preferences.
 */
package com.galriren.orderlan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriren.clases.OrderLan;

/**
 * Meant to be started for a result; it keeps no state beyond the combinado flag, and the only
 * output is the result Intent set by a button click.
 */
public class MenuOpciones extends Activity {
	
	private ImageView iv_config;
	/**
	 * Copied from the DATA_COMBINADO extra in onCreate; it decides which icon and which option
	 * name the combined button gets.
	 */
	private boolean combinado = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		try {
        	// Screens over 6 inches, or any screen in landscape, get the full layout; otherwise
        	// the small one. For example, a 5-inch phone in portrait gets menu_opciones_small, and
        	// a 5-inch phone in landscape gets menu_opciones.
        	if( OrderLan.mScreenInches > 6 || OrderLan.ORDERLAN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE ) {
        		setContentView(R.layout.menu_opciones);
        	}
        	else
        	{
        		setContentView(R.layout.menu_opciones_small);
        	}		
			// The header is forced visible whatever the layout declares, so the title set below is
			// always shown.
			LinearLayout ll_panel_header = (LinearLayout) findViewById(R.id.menu_opciones_panel_header);
			ll_panel_header.setVisibility(LinearLayout.VISIBLE);
			if (OrderLan.ORDERLAN_ORIENTATION==Configuration.ORIENTATION_LANDSCAPE) {
				// Has its own catch so a layout without these panels, or with panels whose params
				// are not LinearLayout params, only skips the margins. The rest of the menu is
				// still built.
				try {
					LinearLayout ll_panel_1 = (LinearLayout) findViewById(R.id.menu_opciones_panel_1);
					LinearLayout ll_panel_2 = (LinearLayout) findViewById(R.id.menu_opciones_panel_2);
					LinearLayout ll_panel_3 = (LinearLayout) findViewById(R.id.menu_opciones_panel_3);
					LinearLayout ll_panel_4 = (LinearLayout) findViewById(R.id.menu_opciones_panel_4);
					// Takes panel 1's params object and sets that same instance on all four
					// panels, so they share one object and one set of margins.
					LinearLayout.LayoutParams paramsLiLayout = (LinearLayout.LayoutParams) ll_panel_1.getLayoutParams();
					// The side margin is 15% of the screen width on each side. For example, 1280
					// px gives (int)(1280 × 0.15) = 192 px left and right, leaving 70% of the
					// width for the panels.
					int marginPanel = (int) (OrderLan.mScreenWidthPixels  * 0.15);
					paramsLiLayout.setMargins(marginPanel, 0, marginPanel, 0);
					ll_panel_1.setLayoutParams(paramsLiLayout);
					ll_panel_2.setLayoutParams(paramsLiLayout);
					ll_panel_3.setLayoutParams(paramsLiLayout);
					ll_panel_4.setLayoutParams(paramsLiLayout);
				} catch (Exception ex) {
					Log.e("OrderLan", "MenuOpciones::Error añadiendo margen a panel", ex);
				}				
			}
	    	// A missing extra counts as false, which gives the normal combined-button icon and the
	    	// name "ord_boton_combinado".
	    	combinado = getIntent().getBooleanExtra("DATA_COMBINADO", false);
	    	
			String key_tamano_texto = getResources().getString(R.string.key_tamano_texto_barra_cabecera);
			// The stored float is read under the header text-size key, falling back to
			// TAMANO_TEXTO_DEFECTO when unset. OrderLan.getSizeText then converts it to the sp
			// value used for the title.
			float tamanoSp = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key_tamano_texto, OrderLan.TAMANO_TEXTO_DEFECTO));
	    	((TextView) findViewById(R.id.menu_opciones_titulo)).setText(R.string.opciones_orderlan);
	    	((TextView) findViewById(R.id.menu_opciones_titulo)).setTextSize(tamanoSp);
	    		    	
	    	// Every button below repeats this pattern. The "_v2" drawable is looked up by name as
	    	// a fallback (getIdentifier gives 0 if it does not exist). The button's attribute is
	    	// then read from the style OrderLan.iResThemeId, and getResourceId returns the
	    	// fallback when that style does not define the attribute.
	    	int iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_aparcar_v2", null, OrderLan.context.getPackageName());
	    	TypedArray taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_aparcar });
	    	int iResIcon = taIcon.getResourceId(0, iResIconDef);
	    	activarBotonImageView(R.id.menu_botones_imageView_aparcar, iResIcon, "ord_boton_aparcar");
	    	// Recycled only after the id has been read into iResIcon, since a recycled TypedArray
	    	// must not be read again.
	    	taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_buscar_aparcado_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_buscar_aparcado });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_buscar_aparcado, iResIcon, "ord_boton_buscar_aparcado");  
			taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_localizador_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_localizador });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_localizador, iResIcon, "ord_boton_localizador");   
			taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_empleado_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_empleado });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_empleado, iResIcon, "ord_boton_empleado");   
			taIcon.recycle();

			// Both branches target the same ImageView. Only the icon and the returned option name
			// differ, so the caller can tell an "add to combined" choice
			// ("ord_boton_combinado_add") from a plain one.
			if( combinado )
			{
				iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_combinado_add_v2", null, OrderLan.context.getPackageName());
				taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_combinado_add });
				iResIcon = taIcon.getResourceId(0, iResIconDef);
				activarBotonImageView(R.id.menu_botones_imageView_combinado, iResIcon, "ord_boton_combinado_add");
				taIcon.recycle();
			}
			else
			{				
				iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_combinado_v2", null, OrderLan.context.getPackageName());
				taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_combinado });
				iResIcon = taIcon.getResourceId(0, iResIconDef);
				activarBotonImageView(R.id.menu_botones_imageView_combinado, iResIcon, "ord_boton_combinado");
				taIcon.recycle();
			}
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_cobrar_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_cobrar });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_cobrar, iResIcon, "ord_boton_cobrar");
			taIcon.recycle();

			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_cobrar_express_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_cobrar_express });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_cobrar_express, iResIcon, "ord_boton_cobrar_express");
			taIcon.recycle();

			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_ticket_dividir_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_ticket_dividir });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_ticket_dividir, iResIcon, "ord_boton_ticket_dividir"); 
			taIcon.recycle();

			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_ticket_anular_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_ticket_anular });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_ticket_anular, iResIcon, "ord_boton_ticket_anular"); 
			taIcon.recycle();

			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_invitar_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_invitar });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_invitar, iResIcon, "ord_boton_invitar"); 
			taIcon.recycle();

			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_imprimir_cuenta_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_imprimir_cuenta });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_imprimir_cuenta, iResIcon, "ord_boton_imprimir_cuenta"); 
			taIcon.recycle();

			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_enviar_comanda_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_enviar_comanda });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_enviar_comanda, iResIcon, "ord_boton_enviar_comanda");
			taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_conectar_impresora_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_conectar_impresora });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_conectar_impresora, iResIcon, "ord_boton_conectar_impresora"); 
			taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_gestion_formatos_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_gestion_formatos });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_gestion_formatos, iResIcon, "ord_boton_gestion_formatos"); 
			taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_actualizar_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_actualizar });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_actualizar, iResIcon, "ord_boton_actualizar");
			taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_config_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_config });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_config, iResIcon, "ord_boton_config");
			taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_salir_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_salir });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_salir, iResIcon, "ord_boton_salir");
			taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_enviar_orden_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_enviar_orden });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_enviar_orden, iResIcon, "ord_boton_enviar_orden"); 
			taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_cambiar_orden_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_cambiar_orden });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_cambiar_orden, iResIcon, "ord_boton_cambiar_orden");   
			taIcon.recycle();
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_editar_extras_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_editar_extras });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_editar_extras, iResIcon, "ord_boton_editar_extras");   
			taIcon.recycle();

			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_localizador_texto_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_localizador_texto });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_localizador_texto, iResIcon, "ord_boton_localizador_texto"); 
			taIcon.recycle();

			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_aparcar_comandar_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_aparcar_comandar });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_aparcar_comandar, iResIcon, "ord_boton_aparcar_comandar");
			taIcon.recycle();	
			
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_estado_comanda_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_estado_comanda });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_estado_comanda, iResIcon, "ord_boton_estado_comanda");
			taIcon.recycle();

			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_reservas_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_reservas });
			iResIcon = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_reservas, iResIcon, "ord_boton_reservas");
			taIcon.recycle();			
			
			// Same theme-attribute lookup as the other buttons, stored in its own variable but
			// used in the same way.
			iResIconDef = OrderLan.context.getResources().getIdentifier("drawable/ord_boton_consulta_docs_v2", null, OrderLan.context.getPackageName());
			taIcon = OrderLan.context.getTheme().obtainStyledAttributes(OrderLan.iResThemeId, new int[]{ R.attr.ord_boton_consulta_docs });
			int iResIconDocs = taIcon.getResourceId(0, iResIconDef);
			activarBotonImageView(R.id.menu_botones_imageView_consulta_docs, iResIconDocs, "ord_boton_consulta_docs");
			taIcon.recycle();			

			key_tamano_texto = getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
			// Button labels use 75% of the size derived from their own preference key. For
			// example, if getSizeText returns 20, the labels get 15 sp.
			tamanoSp = 0.75F * OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key_tamano_texto, OrderLan.TAMANO_TEXTO_DEFECTO));
			((TextView) findViewById(R.id.menu_botones_textView_aparcar)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_buscar_aparcado)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_localizador)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_empleado)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_combinado)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_cobrar)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_cobrar_express)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_ticket_dividir)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_ticket_anular)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_invitar)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_imprimir_cuenta)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_enviar_comanda)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_enviar_orden)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_conectar_impresora)).setTextSize(tamanoSp);
			// Every other label lookup is unguarded. If any of them is missing from the chosen
			// layout, the null cast throws and the outer catch logs it, and the labels after it
			// keep their layout size.
			try
			{
				((TextView) findViewById(R.id.menu_botones_textView_gestion_formatos)).setTextSize(tamanoSp);
			}
			catch(Exception eFormatos)
			{
				// The layout may not contain this label
			}
			((TextView) findViewById(R.id.menu_botones_textView_actualizar)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_config)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_salir)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_cambiar_orden)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_editar_extras)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_aparcar_comandar)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_localizador_texto)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_estado_comanda)).setTextSize(tamanoSp);
			((TextView) findViewById(R.id.menu_botones_textView_reservas)).setTextSize(tamanoSp);		
			((TextView) findViewById(R.id.menu_botones_textView_consulta_docs)).setTextSize(tamanoSp);
		}
		catch ( Exception ex ){
			// Any failure while building the menu is only logged, and the activity stays open with
			// whatever was set up before the exception.
			Log.e("OrderLan", "Error creando menú de opciones", ex);
		}
	}

	/**
	 * Variant that returns the drawable id under DATA_ICON instead of an option name. It has no
	 * null check, so a missing view throws inside the try and is only logged.
	 */
	private void activarBotonImageView(
			int iv,
			int dw
			) {
		try {
			ImageView iv_config = (ImageView) findViewById(iv);
		
			iv_config.setImageResource(dw);
			// The view's id is replaced by the drawable id, so a later findViewById with the
			// layout id will no longer find this view.
			iv_config.setId(dw);
			iv_config.setClickable(true);
			iv_config.setOnClickListener( 
	 				new View.OnClickListener() { 
	 					@Override 
	 					public void onClick(View view) { 
	 						OrderLan.beepManager.playBeepSoundAndVibrate();

	 						Intent intentVolver = new Intent();
	 						// dw is captured by the listener, so the result carries the icon
	 						// resolved when the button was wired, not any later image.
	 						intentVolver.putExtra("DATA_ICON", dw);
	 						setResult(Activity.RESULT_OK, intentVolver);
	 						finish();
	 					}
	 				} 
			); 
		}
		catch(Exception ex)
		{
			Log.e("OrderLan", "Error en MenuOpciones::activarBotonImageView", ex);
		}
	}

	/**
	 * Variant used for every button in onCreate. A view missing from the current layout is skipped
	 * silently, so the same calls work with both the full and the small layout.
	 */
	private void activarBotonImageView(
			int iv,
			int dw,
			String sNombreBoton
			) {
		try {
			ImageView iv_config = (ImageView) findViewById(iv);
			if ( iv_config != null )
			{
				iv_config.setImageResource(dw);
				// After this the view is reachable only by its drawable id. Code that needs to
				// identify the button should read the R.string.tag_boton_nombre tag set on the
				// next line.
				iv_config.setId(dw);
				iv_config.setTag(R.string.tag_boton_nombre, sNombreBoton);
				iv_config.setClickable(true);
				iv_config.setOnClickListener( 
		 				new View.OnClickListener() { 
		 					@Override 
		 					public void onClick(View view) { 
		 						// The beep and vibration run before the result is set, so feedback
		 						// is given even though the activity closes right after.
		 						OrderLan.beepManager.playBeepSoundAndVibrate();

		 						Intent intentVolver = new Intent();
		 						// The caller gets the name passed in, for example
		 						// "ord_boton_salir", not a resource id. The caller must compare
		 						// against these exact strings.
		 						intentVolver.putExtra("DATA_OPCION", sNombreBoton);
		 						setResult(Activity.RESULT_OK, intentVolver);
		 						// finish() hands the result back; the menu screen does not stay
		 						// open after a choice.
		 						finish();
		 					}
		 				} 
				); 
			}
		}
		catch(Exception ex)
		{
			Log.e("OrderLan", "Error en MenuOpciones::activarBotonImageView", ex);
		}
	}
	
	
}
