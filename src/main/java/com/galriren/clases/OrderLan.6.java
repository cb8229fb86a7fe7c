package com.galriren.clases;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.multidex.MultiDexApplication;
import com.galriren.orderlan.R;

/**
 * The button builders below read the static fields context, bdPrefs and the margin and padding
 * sizes. These must be set before any builder is called, or the calls end in the catch blocks.
 */
public class OrderLan extends MultiDexApplication {
	public static int MARGIN_BOTON_GRUPO_LEFT;
	public static int MARGIN_BOTON_GRUPO_RIGHT;
	public static int MARGIN_BOTON_GRUPO_TOP;
	public static int MARGIN_BOTON_GRUPO_BOTTOM;
	public static int PADDING_BOTON_GRUPO_LEFT;
	public static int PADDING_BOTON_GRUPO_RIGHT;

	public static int MARGIN_BOTON_ARTICULO_LEFT;
	public static int MARGIN_BOTON_ARTICULO_RIGHT;
	public static int MARGIN_BOTON_ARTICULO_TOP;
	public static int MARGIN_BOTON_ARTICULO_BOTTOM;

	public static int PADDING_BOTON_ACTION_LEFT;
	public static int PADDING_BOTON_ACTION_RIGHT;
	public static int PADDING_BOTON_ACTION_TOP;
	public static int PADDING_BOTON_ACTION_BOTTOM;

	public static int PADDING_BOTON_BASE_LEFT;
	public static int PADDING_BOTON_BASE_RIGHT;
	public static int PADDING_BOTON_BASE_TOP;
	public static int PADDING_BOTON_BASE_BOTTOM;

	public static int RADIO_ESQUINA_BOTONES;
	public static int RADIO_ESQUINA_BOTONES_DEF;
	public static float TAMANO_TEXTO_BOTONES_DEFECTO;
	public static boolean bMostrarImagenes;
	public static SharedPreferences bdPrefs;
	public static Context context;

	public static int convertToPixels(Context context, int nDP)
	{
		final float conversionScale = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 gives 4.5 + 0.5, which becomes 5.
		return (int) ((nDP * conversionScale) + 0.5f) ;

	}

	public static ImageView crearBotonIcono(int icon, String texto, int width, int height, float tamano, int color_fondo, int orientacion) {

		return crearBotonIcono(icon, texto, width, height, tamano, color_fondo, orientacion, true, true, true);
	}

	public static ImageView crearBotonIcono(int icon, String texto, int width, int height, float tamano, int color_fondo, int orientacion, boolean bDifuminar,boolean bPadding, boolean bBorde) {

		return crearBotonIcono(icon, texto, width, height, tamano, color_fondo, orientacion, bDifuminar,bPadding, bBorde, 0);
	}

	public static ImageView crearBotonIcono(int icon, String texto, int width, int height, float tamano, int color_fondo, int orientacion, boolean bDifuminar,boolean bPadding, boolean bBorde, int iMaxLines) {
		ImageView nuevoBoton =new ImageView(context);

		TextPaint mTextPaint;
		int yPosTxt;
		int xPosTxt;
		StaticLayout mTextLayout;
		Paint pincelDegradado;
		Paint pincelBitmap;
		Paint pincelRedondeado;
		Bitmap bmImagen=null;
		Bitmap bmBaseImagen;
		Canvas lienzoBaseImagen;
		Bitmap bmBoton;
		Canvas lienzo;
		RectF rectF;
		Rect rect;
		try {

			//Paint para escribir el texto del botón
			mTextPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(tamano);


		    // The text wraps at 95% of the button width. For example, width 200 gives a wrap width
		    // of 190.
		    mTextLayout = new StaticLayout(texto, mTextPaint, ((int)(width * 0.95)) , Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

			// Gestionar autofit del texto
			if (iMaxLines > 0){
				//calcular cuantas lineas puede ocupar
				int lines;
				lines=mTextLayout.getLineCount();

				// Each pass shrinks the text by 5% and re-wraps it until it fits in iMaxLines. For
				// example, 20 becomes 19, then 18.05. A value of 0 or less skips autofit entirely.
				while (lines > iMaxLines){
					//reducir tamaño del texto y volver a calcular lineas
					tamano = tamano * 0.95F;
					mTextPaint.setTextSize(tamano);
					mTextLayout = new StaticLayout(texto, mTextPaint, ((int)(width * 0.95)) , Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					lines=mTextLayout.getLineCount();

				}
			}

			//calcular posición del texto, centrado en el botón
		   xPosTxt = width / 2;
		   // The text block is centred vertically. For example, height 100 with a layout 30 high
		   // gives a y of 35.
		   yPosTxt = (height / 2) - mTextLayout.getHeight()/2 ;

		   //Crear pinceles para el fondo
		   rect= new Rect(0, 0, width, height);
		   rectF = new RectF(rect);

		   pincelDegradado = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		   pincelDegradado.setStyle(Paint.Style.FILL);

			//Cambio de color
			int colorBase= color_fondo;
			int r=0;
			int g=0;
			int b=0;
			r = Color.red(colorBase);
			g = Color.green(colorBase);
			b = Color.blue(colorBase);
			// Blurred buttons fill at alpha 150 instead of fully opaque.
			if (bDifuminar){
				pincelDegradado.setARGB(150, r,g,b);
			}
			else{
				pincelDegradado.setARGB(255, r,g,b);
			}

			pincelDegradado.setAntiAlias(true);
			pincelDegradado.setFilterBitmap(true);

			pincelBitmap = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			pincelBitmap.setStyle(Paint.Style.FILL);
		   pincelBitmap.setAntiAlias(true);
		   pincelBitmap.setFilterBitmap(true);
			pincelBitmap.setAlpha(255);
			pincelBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


		   //Obtener imagen y escalarla para que quepa en el botón
			try {

				bmImagen = BitmapFactory.decodeResource(context.getResources(), icon);
				int BitmapWidth = bmImagen.getWidth();
				int BitmapHeight = bmImagen.getHeight();
				float scale_width = ((float) width) / BitmapWidth;
				float scale_height = ((float) height) / BitmapHeight;
				// The smaller factor keeps the aspect ratio and lets the icon fit both sides. For
				// example, a 400x200 icon in a 100x100 button scales by 0.25 to 100x50. Small
				// icons are scaled up the same way.
				float scale = scale_width < scale_height ? scale_width : scale_height;

				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);

				bmImagen = Bitmap.createBitmap(bmImagen, 0, 0, BitmapWidth, BitmapHeight, matrix, true);

			}catch (NullPointerException e) {
				Log.e("ORDERLAN", e.getMessage());
			}catch(OutOfMemoryError e){
				Log.e("ORDERLAN", e.getMessage());
			}

			catch(Exception e){
				Log.e("ORDERLAN", e.getMessage());
			}
		   bmBaseImagen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		   lienzoBaseImagen= new Canvas(bmBaseImagen);
		   //rellenar fondo
		   lienzoBaseImagen.drawRect(rect, pincelDegradado);

			if (bmImagen!=null){

				// The subtraction and division are integer math, so an odd leftover loses half a
				// pixel before the conversion to float.
				float xPosImage = (width-bmImagen.getWidth()) / 2;
				float yPosImage=  (height-bmImagen.getHeight()) / 2;
				int xfin= (int) xPosImage + bmImagen.getWidth();
				int yfin= (int) yPosImage + bmImagen.getHeight();
				Rect rectRedim = new Rect((int)xPosImage, (int)yPosImage, xfin, yfin);
				lienzoBaseImagen.drawBitmap(bmImagen, null, rectRedim, pincelBitmap);
					}

			//Crear Bitmap, en el que poner la transparencia
		   bmBoton = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		   lienzo= new Canvas(bmBoton);

		   pincelRedondeado = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		   pincelRedondeado.setStyle(Paint.Style.FILL);
		   pincelRedondeado.setAntiAlias(true);
		   pincelRedondeado.setFilterBitmap(true);
		   // The rounded rectangle is drawn first as a mask. With SRC_IN below, only pixels inside
		   // it keep the background and icon, so the corners end up transparent. Switching the
		   // Xfermode before this draw would leave nothing to mask against.
		   lienzo.drawRoundRect(rectF, RADIO_ESQUINA_BOTONES, RADIO_ESQUINA_BOTONES, pincelRedondeado);

		   //poner imagen
		   pincelRedondeado.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		   // This draw must come after the mask, and it uses the same paint that now carries
		   // SRC_IN.
		   lienzo.drawBitmap(bmBaseImagen, null, rect, pincelRedondeado);

			// liberar recursos
			bmBaseImagen.recycle();

		   //si hay que poner borde
		   if (bBorde) {
			   Paint pincelBorde = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			   pincelBorde.setStyle(Paint.Style.STROKE);
			   pincelBorde.setStrokeWidth(1);
			   pincelBorde.setColor(context.getResources().getColor(R.color.negro));
			   pincelBorde.setAntiAlias(true);
			   lienzo.drawRoundRect(rectF, RADIO_ESQUINA_BOTONES, RADIO_ESQUINA_BOTONES, pincelBorde);
		   }
		   //reposicionar
		   lienzo.translate(xPosTxt,yPosTxt);

		   //Dibujar el texto propiamente dicho
		   mTextLayout.draw(lienzo);

			nuevoBoton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		   nuevoBoton.setImageBitmap(bmBoton);

			nuevoBoton.setOnTouchListener(new ImageView.OnTouchListener(){


				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:{
							ImageView view = (ImageView) v;
							// While the button is pressed, a translucent black is laid over the
							// drawable. UP and CANCEL clear it, so a drag that cancels does not
							// leave the button dark.
							view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
							view.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:{
							ImageView view = (ImageView) v;
							view.getDrawable().clearColorFilter();
							view.invalidate();
							break;
						}
					}
					// Returning false leaves the event unconsumed, so click handling on the view
					// still runs.
					return false;
				}
			});

			if (bPadding){
				nuevoBoton.setPadding(OrderLan.PADDING_BOTON_ACTION_LEFT,OrderLan.PADDING_BOTON_ACTION_RIGHT,OrderLan.PADDING_BOTON_ACTION_TOP,OrderLan.PADDING_BOTON_ACTION_BOTTOM);
			}

		} catch (NullPointerException e) {
			Log.e("ORDERLAN", e.getMessage());
		}catch(OutOfMemoryError e){
			Log.e("ORDERLAN", e.getMessage());
		}

		catch(Exception e){
			Log.e("ORDERLAN", e.getMessage());
		}

		// The ImageView is returned even when drawing failed, in which case it may have no image.
		return nuevoBoton;
	}

	//Función que devuelve la imagen de una camarero, como botón (crea ImageView completo)
	public static View crearBotonCamarero(TVendedor Vendedor) {
		ImageView nuevoBoton = new ImageView(context);
		try {

			nuevoBoton.setClickable(true);
			String textcamarero=Vendedor.getNombre();
			String image_path_orderlan=Vendedor.getImage_path_orderlan();
			//Obtener preferencias
			String KEY_TAMANO_TEXTO_BOTONES = context.getResources().getString(R.string.key_tamano_texto_botones_camarero);
			float tamanoTextoBoton=bdPrefs.getFloat(KEY_TAMANO_TEXTO_BOTONES,TAMANO_TEXTO_BOTONES_DEFECTO);
			// Waiter buttons use 1.3 times the stored text size.
			float tamanoTexto=getSizeText(tamanoTextoBoton*1.3F);

			int bt_width = (int) context.getResources().getDimension(R.dimen.boton_base_width);
			// Waiter buttons are square and use the base button width for both sides.
			int bt_height = bt_width;
			nuevoBoton = crearBoton(image_path_orderlan,textcamarero,bt_width,bt_height,tamanoTexto,context.getResources().getColor(R.color.blanco));
			nuevoBoton.setPadding(OrderLan.PADDING_BOTON_BASE_LEFT,OrderLan.PADDING_BOTON_BASE_RIGHT,OrderLan.PADDING_BOTON_BASE_TOP,OrderLan.PADDING_BOTON_BASE_BOTTOM);
		} catch (Exception e) {
			Log.e("OrderLan", "Error en crearBotonCamarero", e);
		}
		// If building fails, the plain clickable ImageView created at the start is returned.
		return nuevoBoton;
	}

	public static View crearBotonGrupo(TGrupo Grupo, int width) {
		try {
			int color_borde = Color.BLACK;
			int borde=1;

			String textGrupo=Grupo.getNombre();
			String KEY_TAMANO_TEXTO_BOTONES = context.getResources().getString(R.string.key_tamano_texto_botones_grupo);
			float tamanoTextoBoton=bdPrefs.getFloat(KEY_TAMANO_TEXTO_BOTONES,TAMANO_TEXTO_BOTONES_DEFECTO);
			float tamanoTexto=getSizeText(tamanoTextoBoton);

			int color_fondo=Grupo.getColorboton();
			//Compruebo si es el favorito
			String KEY_GRUPO_FAVORITO =  context.getResources().getString(R.string.key_grupo_favorito);
			String grupo_favorito= bdPrefs.getString(KEY_GRUPO_FAVORITO,"");
			// The stored favourite group gets an orange border 5 wide, and every other group gets
			// a black border 1 wide.
			if (Grupo.getGrupo().equals(grupo_favorito)){
				int file_color = Color.argb(255,255, 169, 0);
				color_borde=file_color;
				borde=5;
			}else{
				color_borde = Color.BLACK;
				borde=1;
			}

			if (bMostrarImagenes) {
				//Boton con el nuevo estilo con imagen
				String image_path_orderlan = Grupo.getImage_path_orderlan();
				// The drawn size is the column width minus the layout margins. Height is taken
				// from width too, so the button is square. For example, width 120 with margins of
				// 4 gives 112x112.
				int realWidth=width-MARGIN_BOTON_GRUPO_LEFT-MARGIN_BOTON_GRUPO_RIGHT;
				int realHeight=width-MARGIN_BOTON_GRUPO_TOP-MARGIN_BOTON_GRUPO_BOTTOM;

				ImageView nuevoBoton = crearBoton(null, null,null,image_path_orderlan,  textGrupo, Color.BLACK,realWidth,realHeight, tamanoTexto, color_fondo,color_borde,borde,RADIO_ESQUINA_BOTONES_DEF,false,true);
				nuevoBoton.setClickable(true);

				nuevoBoton.setPadding(OrderLan.PADDING_BOTON_GRUPO_LEFT, 1,OrderLan.PADDING_BOTON_GRUPO_RIGHT, 1);
				// The id holds the group's position and the tag holds its group key.
				nuevoBoton.setId(Grupo.getPosicion());
				nuevoBoton.setTag(Grupo.getGrupo());
				// A width of 0 with weight 1 makes the buttons in a row share its width equally.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
				params.setMargins(MARGIN_BOTON_GRUPO_LEFT,MARGIN_BOTON_GRUPO_TOP,MARGIN_BOTON_GRUPO_RIGHT,MARGIN_BOTON_GRUPO_BOTTOM);
				nuevoBoton.setLayoutParams(params);
				return nuevoBoton;
			}

                else {//boton con estilo antiguo
					Button nuevoBoton = crearBotonTexto(textGrupo, width, width, tamanoTexto, color_fondo,borde,color_borde);
					nuevoBoton.setPadding(OrderLan.PADDING_BOTON_GRUPO_LEFT, 1, OrderLan.PADDING_BOTON_GRUPO_RIGHT, 1);
					nuevoBoton.setClickable(true);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					params.setMargins(MARGIN_BOTON_GRUPO_LEFT, MARGIN_BOTON_GRUPO_TOP, MARGIN_BOTON_GRUPO_RIGHT, MARGIN_BOTON_GRUPO_BOTTOM);
					nuevoBoton.setLayoutParams(params);
					nuevoBoton.setId(Grupo.getPosicion());
					nuevoBoton.setTag(Grupo.getGrupo());
					return nuevoBoton;
				}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en crearBotonGrupo", e);
		}
		// On any exception an empty ImageView is returned instead of null.
		return new ImageView(context);
	}

	public static View crearBotonArticulo(TArticulo Articulo, int width) {
		try {
			// Texto y colores
			String textArticulo = Articulo.getNombre();
			int color_fondo = Articulo.getColorboton();

			// Tamaño texto
			String KEY_TAMANO_TEXTO_BOTONES = context.getResources().getString(R.string.key_tamano_texto_botones_articulo);
			float tamanoTextoBoton = bdPrefs.getFloat(KEY_TAMANO_TEXTO_BOTONES, TAMANO_TEXTO_BOTONES_DEFECTO);
			float tamanoTexto = getSizeText(tamanoTextoBoton);

			if (bMostrarImagenes) {
				// Botón con imagen
				String image_path_orderlan = Articulo.getImage_path_orderlan();
				// Height is again derived from width, giving a square image button. The "* 1"
				// factors leave the values unchanged.
				int realWidth = width - MARGIN_BOTON_ARTICULO_LEFT * 1 - MARGIN_BOTON_ARTICULO_RIGHT * 1;
				int realHeight = width - MARGIN_BOTON_ARTICULO_TOP * 1 - MARGIN_BOTON_ARTICULO_BOTTOM * 1;

				ImageView nuevoBoton = crearBoton(null,
						null,
						null,
						image_path_orderlan,
						textArticulo,
						Color.BLACK, // color_texto
						realWidth,
						realHeight,
						tamanoTexto,
						color_fondo,
						Color.BLACK,// color_borde
						1,          // ancho_borde
						RADIO_ESQUINA_BOTONES_DEF,
						false,
						true
				);

				nuevoBoton.setPadding(
						MARGIN_BOTON_ARTICULO_LEFT,
						MARGIN_BOTON_ARTICULO_TOP,
						MARGIN_BOTON_ARTICULO_RIGHT,
						MARGIN_BOTON_ARTICULO_BOTTOM
				);
				nuevoBoton.setClickable(true);
				nuevoBoton.setId(Articulo.getPosicion());
				nuevoBoton.setTag(Articulo.getArticulo_());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT,
						1.0f
				);
				nuevoBoton.setLayoutParams(params);

				return nuevoBoton;
			} else {
				// Botón con texto
				int realWidth = width - MARGIN_BOTON_ARTICULO_LEFT - MARGIN_BOTON_ARTICULO_RIGHT;
				int realHeight = width - MARGIN_BOTON_ARTICULO_TOP - MARGIN_BOTON_ARTICULO_BOTTOM;

				Button nuevoBoton = crearBotonTexto(
						textArticulo,
						realWidth,
						realHeight,
						tamanoTexto,
						color_fondo
				);
				nuevoBoton.setClickable(true);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT,
						1.0f
				);
				params.setMargins(
						MARGIN_BOTON_ARTICULO_LEFT,
						MARGIN_BOTON_ARTICULO_TOP,
						MARGIN_BOTON_ARTICULO_RIGHT,
						MARGIN_BOTON_ARTICULO_BOTTOM
				);
				nuevoBoton.setLayoutParams(params);

				nuevoBoton.setId(Articulo.getPosicion());
				nuevoBoton.setTag(Articulo.getArticulo_());

				return nuevoBoton;
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en crearBotonArticulo", e);
			// A failure yields an empty ImageView, never null.
			return new ImageView(context);
		}
	}

}
