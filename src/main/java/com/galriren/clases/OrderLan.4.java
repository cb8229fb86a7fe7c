package com.galriren.clases;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.multidex.MultiDexApplication;

import com.lanronia.javaandroid.DSProxy;
import com.galriren.datasources.DSBaseDatos;
import com.galriren.interfaces.BotoneraInterface;
import com.galriren.orderlan.R;
import com.galriren.prefs.BotoneraPreference;
import com.galriren.utils.BeepManager;
import java.util.Arrays;

public class OrderLan extends MultiDexApplication {

	/**
	 * Mostrar etiquetas bajo los botones de la botonera principal
	 */
	private static boolean bMostrarEtiquetasBotones;
	/**
	 * 0 o 1: botonera en fila (LinearLayout). 2: botonera en columna (RelativeLayout)
	 */
	public static int ORDERLAN_ORIENTATION = 1;

	/**
	 * Tamaño de letra por defecto de las etiquetas de los botones
	 */
	public static float TAMANO_TEXTO_DEFECTO;
	/**
	 * Versión de la BD SQLLITE
	 */
	public static int VERSION_DB = 57;
	/**
	 * Radio por defecto de las esquinas de los botones
	 */
	public static int RADIO_ESQUINA_BOTONES_DEF;
	/**
	 * Recurso de los botones invisibles
	 */
	public static final int BOTONERA_BOTON_VACIO = R.drawable.ic_empty_light;

	public static BeepManager beepManager;

	public static String bd;

	public static int iResThemeId;
	public static int mScreenWidthPixels;
	public static int mScreenHeightPixels;
	// SQLlite Config
	public static OrderLanSQLiteHelper DBHelper;
	public static SQLiteDatabase database;

	public static Context context;
	public static DSProxy.TOrderLanServerMethods ServerMethods;

	public static SharedPreferences bdPrefs;

	public static void setBooleanPref(SharedPreferences prefs, String key , boolean valor) {
		try {
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(key, valor);
				// commit writes synchronously. A null prefs is a no-op, and errors are only
				// logged.
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en " + OrderLan.class.getSimpleName() + "::setBooleanPref", e);
		}
	}

	public static void removePref(SharedPreferences prefs, String key){
		try {
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				// Same behaviour as setBooleanPref. A missing key is a no-op.
				editor.remove(key);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en " + OrderLan.class.getSimpleName() + "::setBooleanPref", e);
		}
	}

	// METODOS DE SQLITE
	/**
	 * conectarse a la base de datos SQLite de lectura
	 */
	public static void openDBRead(){
		// DBHelper must have been created by connectDB first. The previous database reference is
		// replaced without being closed.
		database = DBHelper.getReadableDatabase();
	}
	/**
	 * conectarse a la base de datos SQLite de lectura y escritura
	 */
	public static void openDBWrite(){
		// Same precondition as openDBRead.
		database = DBHelper.getWritableDatabase();
	}
	public static void connectDB(String base){
		try {
			//get the database	
			DBHelper = new OrderLanSQLiteHelper(context, base,null, VERSION_DB);
			DBHelper.getReadableDatabase();
			DBHelper.close();
			bd = base;
		} catch (Exception e) {
			Log.e("OrderLan", "Error en " + OrderLan.class.getSimpleName() + "::connectDB", e);
			//intercepta un error grave: se elimina la base de datos local
			DSBaseDatos dsBaseDatos = new DSBaseDatos();
			dsBaseDatos.eliminarBaseDatos(bd);
			Log.w("OrderLan","Restaurada la base de datos "+bd);
			// After a failure bd is left null.
			bd = null;
			DBHelper.close();
		}		
	}
	/**
	 * cerrar base de datos
	 */
	public static void closeDB(){
		// A pending transaction is ended without being marked successful, so SQLite rolls it back
		// before close. database must already have been opened.
		if(database.isOpen() && database.inTransaction()){
			database.endTransaction();
		}	
		database.close();	
	}

	// CONEXIONES REMOTAS DATASNAP
	public static DSProxy.TOrderLanServerMethods getServerMethods(){
		return ServerMethods;		
	}

	public static float getSizeText(float valor){
		CharSequence[] mSummaries;	
		mSummaries = context.getResources().getStringArray(R.array.tamano_texto_seleccionable_values);
		String stValue = String.valueOf(valor);
		if (mSummaries != null && mSummaries.length > 0) {
			// valor is read as a fraction from 0 to 1 of the array length. For example, with 5
			// entries, 0.5 gives index 2, and 1.0 gives 5, which is clamped to 4. An empty array
			// leaves valor itself to be parsed. Float.valueOf throws if the chosen entry is not
			// numeric.
			int index = (int) (mSummaries.length * valor);
			index = Math.min(index, mSummaries.length -1);
			stValue = mSummaries[index].toString();
		}
		return Float.valueOf(stValue);
	}

	public static float getValueSlider(float valor, CharSequence[] mSummaries){
		String stValue = String.valueOf(valor);
		if (mSummaries != null && mSummaries.length > 0) {
			// Same mapping as getSizeText, over a caller-supplied array. For example, with 4
			// entries, 0.3 gives index 1.
			int index = (int) (mSummaries.length * valor);
			index = Math.min(index, mSummaries.length -1);
			stValue = mSummaries[index].toString();
		}
		return Float.valueOf(stValue);
	}

	/**
	 * @param activityOrigenAux Activity que se usa para lanzar los eventos
	 * @param panel_botonera Layout donde se pintarán los botones
	 */
	public static void pintarBotoneraPrincipal(final Activity activityOrigenAux, LinearLayout panel_botonera){
		final Activity activityOrigen = activityOrigenAux;
		String[] listaBotones = BotoneraPreference.loadBotonesBotonera();
		String[] btDisponiblesLabel = context.getResources().getStringArray(R.array.botones_seleccionables_txt);
		final int iAnchoPanelBotonera = mScreenWidthPixels;
		final int iAltoPanelBotonera = mScreenHeightPixels;
		int iResIcon;
		int iResIconClassic;
		int btsRes [];
		TypedArray ids = context.getResources().obtainTypedArray(
		R.array.botones_seleccionables);
		btsRes = new int[ids.length()];
		for (int i = 0; i < ids.length(); i++) {
			int resId = ids.getResourceId(i, -1);
			btsRes[i] = resId;
		}
		ids.recycle();
		int[] idleds_resources = btsRes;
		// Resource ids are turned into decimal strings so the drawn icon's id can be looked up
		// with String.valueOf(iResIcon). The index found is then used in btDisponiblesLabel, so
		// botones_seleccionables and botones_seleccionables_txt must have the same length and
		// order. An empty id array yields a single "" entry, which never matches.
		String st = Arrays.toString(idleds_resources).replace(" ","");
		String btDisponiblesResources[] =  st.substring(1, st.length()-1).split(",");

		// Clears previous buttons so that redrawing does not duplicate them.
		panel_botonera.removeAllViewsInLayout();
		for (int i = 0; i < listaBotones.length; i++) {
			iResIcon = 0;
			iResIconClassic = 0;
			final ImageView imageView = new ImageView(context);
			try {
				String imageName = listaBotones[i];
				imageName = "drawable/"+imageName+"_v2";
				int iResIconDef = context.getResources().getIdentifier(imageName, null, context.getPackageName());
				int[] IconAttrs = new int[1];
				String sAttrButton = "attr/"+listaBotones[i];
				IconAttrs[0] = context.getResources().getIdentifier(sAttrButton, null, context.getPackageName());
				TypedArray a = context.getTheme().obtainStyledAttributes(iResThemeId, IconAttrs);
				// The icon comes from the theme attribute named like the button. If the attribute
				// is missing, it falls back to drawable "<name>_v2". A failed lookup leaves 0, and
				// the button is then skipped.
				iResIcon = a.getResourceId(0,iResIconDef);
				TypedArray taB = context.getTheme().obtainStyledAttributes(R.style.OrderLan, IconAttrs);
				// The icon under the base OrderLan style is used only to find the label when the
				// themed icon is not in botones_seleccionables.
				iResIconClassic = taB.getResourceId(0,iResIconDef);
				a.recycle();
			}catch (Exception e){
				Log.e("OrderLan","Error",e);
			}
			if (ORDERLAN_ORIENTATION == 1 || ORDERLAN_ORIENTATION == 0) {
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setGravity(Gravity.CENTER);
				// Empty or unresolved buttons get no container at all. The remaining weighted
				// containers share the row width equally.
				if (iResIcon != BOTONERA_BOTON_VACIO && iResIcon > 0){
					imageView.setImageResource(iResIcon);
					// The view id is the drawable resource id, so two entries with the same icon
					// share an id.
					imageView.setId(iResIcon);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					imageView.setPadding(5, 5, 5, 5);
					imageView.setMaxWidth(iAnchoPanelBotonera/ 7);
					imageView.setClickable(true);
					imageView.setAdjustViewBounds(true);
					imageView.setTag(R.string.tag_boton_nombre, listaBotones[i]);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The activity must implement BotoneraInterface. Otherwise the cast
							// fails when the button is clicked, not while the buttons are drawn.
							BotoneraInterface btInterface = (BotoneraInterface) activityOrigen;
							btInterface.onBotoneraItemSelected(imageView,false);
							beepManager.playBeepSoundAndVibrate();
						}
					});
					// Only the options button has a long click. It reports true as the second
					// argument, where a normal click reports false.
					if (listaBotones[i].equals("ord_boton_opciones")){
						imageView.setLongClickable(true);
						imageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
								BotoneraInterface btInterface = (BotoneraInterface) activityOrigen;
								btInterface.onBotoneraItemSelected(imageView, true);
                                return true;
                            }
                        });
					}
					linearLayout.addView(imageView);

					if (bMostrarEtiquetasBotones){
						TextView textView = new TextView(context);
						try	{
							textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							textView.setGravity(Gravity.CENTER);
							if (Arrays.asList(btDisponiblesResources).contains(String.valueOf(iResIcon))){
								int index = Arrays.asList(btDisponiblesResources).indexOf(String.valueOf(iResIcon));
								String key = context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
								float tamano = getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
								textView.setTextSize(tamano);
								textView.setText(btDisponiblesLabel[index]);
								// With a label shown, the bottom padding moves from the icon to
								// the label, so the two sit together.
								imageView.setPadding(5, 5, 5, 0);
								textView.setPadding(0,0,0,5);
							}else{
								if (Arrays.asList(btDisponiblesResources).contains(String.valueOf(iResIconClassic))){
									int index = Arrays.asList(btDisponiblesResources).indexOf(String.valueOf(iResIconClassic));
									String key = context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
									float tamano = getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
									textView.setTextSize(tamano);
									textView.setText(btDisponiblesLabel[index]);
									imageView.setPadding(5, 5, 5, 0);
									textView.setPadding(0,0,0,5);
								}
							}
							textView.setMaxLines(1);
							textView.setTextAppearance(context,R.style.Botonera_labels);
						}
						catch (Exception e)	{							
						}
						linearLayout.addView(textView);
					}
				panel_botonera.addView(linearLayout);
				}				
			} else if (ORDERLAN_ORIENTATION == 2) {
				RelativeLayout relativeLayout = new RelativeLayout(context);
				relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
				relativeLayout.setGravity(Gravity.CENTER);
				if (iResIcon != BOTONERA_BOTON_VACIO && iResIcon > 0){

					// The TextView needs its own id so the icon can be placed ABOVE it.
					int idTv = View.generateViewId(); //id único para el TextView

					// The TextView is created even when labels are hidden, so textView.setHeight
					// below never sees null. In that case it is simply not added.
					TextView textView = new TextView(context);
					if(bMostrarEtiquetasBotones) {
						textView.setId(idTv);
						try {
							RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
							tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							tvLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							textView.setLayoutParams(tvLayoutParams);
							if (Arrays.asList(btDisponiblesResources).contains(String.valueOf(iResIcon))) {
								int index = Arrays.asList(btDisponiblesResources).indexOf(String.valueOf(iResIcon));
								String key = context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
								float tamano = getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
								textView.setTextSize(tamano);
								textView.setText(btDisponiblesLabel[index]);
								imageView.setPadding(5, 5, 5, 0);
								textView.setPadding(0, 0, 0, 5);
							} else {
								if (Arrays.asList(btDisponiblesResources).contains(String.valueOf(iResIconClassic))) {
									int index = Arrays.asList(btDisponiblesResources).indexOf(String.valueOf(iResIconClassic));
									String key = context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
									float tamano = getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
									textView.setTextSize(tamano);
									textView.setText(btDisponiblesLabel[index]);
									imageView.setPadding(5, 5, 5, 0);
									textView.setPadding(0, 0, 0, 5);
								}
							}
							textView.setMaxLines(1);
							textView.setTextAppearance(context, R.style.Botonera_labels);
						} catch (Exception e) {
						}
						relativeLayout.addView(textView);
					}

					RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
					ivLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ivLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					if(bMostrarEtiquetasBotones)
						ivLayoutParams.addRule(RelativeLayout.ABOVE,idTv);

					imageView.setLayoutParams(ivLayoutParams);
					imageView.setImageResource(iResIcon);
					imageView.setId(iResIcon);
					if(bMostrarEtiquetasBotones)
						imageView.setPadding(5, 0, 5, 0);
					else
						imageView.setPadding(5, 5, 5, 5);
					imageView.setClickable(true);
					imageView.setAdjustViewBounds(true);
					imageView.setTag(R.string.tag_boton_nombre, listaBotones[i]);
					// In column mode the icon is capped by height, at a seventh of the screen. In
					// row mode it is capped by width.
					imageView.setMaxHeight(iAltoPanelBotonera / 7);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BotoneraInterface btInterface = (BotoneraInterface) activityOrigen;
							btInterface.onBotoneraItemSelected(imageView, false);
							beepManager.playBeepSoundAndVibrate();
						}
					});
					if (listaBotones[i].equals("ord_boton_opciones")) {
						imageView.setLongClickable(true);
						imageView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								BotoneraInterface btInterface = (BotoneraInterface) activityOrigen;
								btInterface.onBotoneraItemSelected(imageView, true);
								return true;
							}
						});
						imageView.setMaxHeight(iAltoPanelBotonera / 7);
						textView.setHeight(0);
					}
					relativeLayout.addView(imageView);
					panel_botonera.addView(relativeLayout);
				}
			}

		}
	}

	/**
	 * @param activityOrigenAux Activity que se usa para lanzar los eventos
	 * @param panel_botonera Layout donde se pintarán los botones
	 */
	public static void pintarBotoneraDividirTicket(final Activity activityOrigenAux, LinearLayout panel_botonera){
		final Activity activityOrigen = activityOrigenAux;
		//Opciones
		Drawable[] listaDrawables = { activityOrigen.getApplicationContext().getDrawable(R.drawable.ord_boton_cobrar_v2),
				activityOrigen.getApplicationContext().getDrawable(R.drawable.ord_boton_localizador_v2),
				activityOrigen.getApplicationContext().getDrawable(R.drawable.ord_boton_aparcar_v2),
				activityOrigen.getApplicationContext().getDrawable(R.drawable.ord_boton_recuperar_v2),
				activityOrigen.getApplicationContext().getDrawable(R.drawable.ord_boton_cancelar_v2)
		};
		String[] listaBotonesLabel = {activityOrigen.getApplicationContext().getResources().getString(R.string.cobrar),
				activityOrigen.getApplicationContext().getResources().getString(R.string.localizador),
				activityOrigen.getApplicationContext().getResources().getString(R.string.aparcar),
				activityOrigen.getApplicationContext().getResources().getString(R.string.recuperar),
				activityOrigen.getApplicationContext().getResources().getString(R.string.cancelar)
		};
		final int iAnchoPanelBotonera = mScreenWidthPixels;

		panel_botonera.removeAllViewsInLayout();
		// A fixed set of five buttons. listaDrawables and listaBotonesLabel are read with the same
		// index and must stay the same length.
		for (int i = 0; i < listaDrawables.length; i++) {
			final ImageView imageView = new ImageView(context);
			Drawable iconDrawable = listaDrawables[i];
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER);
			imageView.setImageDrawable(iconDrawable);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 5, 5, 5);
			imageView.setClickable(true);
			imageView.setAdjustViewBounds(true);
			// Column mode gets half the row width cap, a fourteenth of the screen width. In this
			// bar any value other than 0 or 1 takes this branch.
			if (ORDERLAN_ORIENTATION == 1 || ORDERLAN_ORIENTATION == 0) {
				imageView.setMaxWidth(iAnchoPanelBotonera/ 7);
			}else{
				imageView.setMaxWidth(iAnchoPanelBotonera/ 14);
			}
			// The tag here is the localized label, whereas the main button bar tags with the
			// button key name. Handlers must compare against the translated strings.
			imageView.setTag(R.string.tag_boton_nombre, listaBotonesLabel[i]);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BotoneraInterface btInterface = (BotoneraInterface) activityOrigen;
					btInterface.onBotoneraItemSelected(imageView,false);
					beepManager.playBeepSoundAndVibrate();
				}
			});
			linearLayout.addView(imageView);

			if (bMostrarEtiquetasBotones){
				TextView textView = new TextView(context);
				try	{
					textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					textView.setGravity(Gravity.CENTER);
					String key = context.getResources().getString(R.string.key_tamano_texto_etiquetas_botones);
					float tamano = getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
					textView.setTextSize(tamano);
					textView.setText(listaBotonesLabel[i]);
					imageView.setPadding(5, 5, 5, 0);
					textView.setPadding(0,0,0,5);
					textView.setMaxLines(1);
					textView.setTextAppearance(context,R.style.Botonera_labels);
				}
				catch (Exception e)	{
				}
				linearLayout.addView(textView);
			}
			panel_botonera.addView(linearLayout);
		}
	}
	public static Button crearBotonTexto(String texto, int width, int height, float tamano, int color_fondo){
		// Defaults to a black border 1 pixel wide.
		return crearBotonTexto( texto,	width,	height,	tamano,	color_fondo, 1, Color.BLACK);
	}
	public static Button crearBotonTexto(String texto, int width, int height, float tamano, int color_fondo, int tamano_borde, int color_borde){
		Button nuevoBoton = new Button(context);
		nuevoBoton.setText(texto);
		nuevoBoton.setWidth(width);
		// The text is drawn 4 units smaller than tamano. For example, 18 gives 14.
		nuevoBoton.setTextSize(tamano - 4);
		nuevoBoton.setTextColor(context.getResources().getColor(R.color.gris_oscuro_mas));
		nuevoBoton.setMaxLines(4);
		nuevoBoton.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

		// Tint applied while pressed: semi-transparent black over the background.
		final int colorTouch = 0x77000000;

		GradientDrawable gd = new GradientDrawable();
		try {
			int a,r,g,b;
			r = Color.red(color_fondo);
			g = Color.green(color_fondo);
			b = Color.blue(color_fondo);
			// The alpha of color_fondo is discarded and fixed at 150. For example, 0xFFFF0000
			// becomes 0x96FF0000.
			a = Color.argb(  (int)((float) 150), r, g, b );
			gd.setCornerRadius(RADIO_ESQUINA_BOTONES_DEF);
			gd.setColor( a );
			gd.setStroke(tamano_borde, color_borde);
			nuevoBoton.setBackground(gd);
		} catch (NoSuchMethodError nsme) {
			nuevoBoton.setBackgroundDrawable(gd);
		} catch (Exception e) {
		}

		nuevoBoton.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						Button view = (Button) v;
						view.getBackground().setColorFilter(colorTouch, PorterDuff.Mode.SRC_ATOP);
						view.invalidate();
						break;
					}
					// Falls through to ACTION_CANCEL on purpose, so that releasing the button both
					// beeps and clears the pressed tint.
					case MotionEvent.ACTION_UP:
						beepManager.playBeepSoundAndVibrate();
					case MotionEvent.ACTION_CANCEL: {
						Button view = (Button) v;
						view.getBackground().clearColorFilter();
						view.invalidate();
						break;
					}
				}
				// Returning false lets the normal click handling still run.
				return false;
			}
		});
		return nuevoBoton;
	}
	public static ImageView crearBoton(final String path, final String texto,final int width,final int height,final float tamano, final int color_fondo, boolean backgroundFull){
		// The crearBoton overloads fill in black text, a black 1-pixel border,
		// RADIO_ESQUINA_BOTONES_DEF corners and backgroundFull false, unless these are given.
		return crearBoton( path,  texto, Color.BLACK, width,  height,  tamano, color_fondo, Color.BLACK, 1, RADIO_ESQUINA_BOTONES_DEF, backgroundFull);
	}
	public static ImageView crearBoton(final String path, final String texto,final int width,final int height,final float tamano, final int color_fondo){
		return crearBoton( path,  texto, Color.BLACK, width,  height,  tamano, color_fondo, Color.BLACK, 1, RADIO_ESQUINA_BOTONES_DEF,false);
	}
	public static ImageView crearBoton(final String path, final String texto, int color_texto, final int width,final int height,final float tamano, final int color_fondo){
		return crearBoton( path,  texto, color_texto, width,  height,  tamano, color_fondo, Color.BLACK, 1, RADIO_ESQUINA_BOTONES_DEF,false);
	}
	public static ImageView crearBoton(final String path, final String texto,final int width,final int height,final float tamano, final int color_fondo, final int borderRadius){
		return crearBoton( path,  texto, Color.BLACK, width,  height,  tamano, color_fondo, Color.BLACK, 1, borderRadius,false);
	}
	public static ImageView crearBoton(Drawable leftIcon, Drawable rightIcon, final String texto, final int width,final int height,final float tamano, final int color_fondo, final int borderRadius){
		// The path is passed as "" in this overload, not null.
		return crearBoton( leftIcon,  rightIcon, "", texto, Color.BLACK, width,  height,  tamano, color_fondo, Color.BLACK, 1, borderRadius,false);
	}	
	public static ImageView crearBoton(final String path, final String texto,final int width,final int height,final float tamano, final int color_fondo, int color_borde, int tam_borde){
		return crearBoton( path,  texto, Color.BLACK, width,  height,  tamano, color_fondo, color_borde, tam_borde, RADIO_ESQUINA_BOTONES_DEF,false);
	}
	public static ImageView crearBoton(final String path, final String texto, int color_texto,final int width,final int height,final float tamano, final int color_fondo, int color_borde, final int tam_borde, final int borderRadius, boolean backgroundFull){
		return crearBoton(null, null,  path, texto,  color_texto, width,  height,  tamano, color_fondo, color_borde, tam_borde, borderRadius, backgroundFull);
	}
	public static ImageView crearBoton(Drawable leftIcon, Drawable rightIcon, final String path, final String texto, int color_texto,final int width,final int height,final float tamano, final int color_fondo, int color_borde, final int tam_borde, final int borderRadius, boolean backgroundFull){
		return crearBoton(leftIcon, rightIcon, null, path, texto, color_texto, width, height, tamano, color_fondo, color_borde, tam_borde, borderRadius, backgroundFull);
	}
	public static ImageView crearBoton(Drawable leftIcon, Drawable rightIcon, Drawable centerIcon, final String path, final String texto, int color_texto,final int width,final int height,final float tamano, final int color_fondo, int color_borde, int tam_borde, final int borderRadius, boolean backgroundFull) {
		return crearBoton(leftIcon, rightIcon, centerIcon, path, texto, color_texto, width, height, tamano, color_fondo, color_borde, tam_borde, borderRadius, backgroundFull, false);
	}
}
