package com.galriren.clases;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.multidex.MultiDexApplication;
import com.galriren.orderlan.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Holds the app-wide settings as statics. context, bdPrefs, packageName, bd and pathBackups must
 * be assigned before any button or backup method is called.
 */
public class OrderLan extends MultiDexApplication {
  /******************************************************************************************
   * VARIABLES DE LA APLICACION
   ******************************************************************************************/
  // GENERALES
  public static Context context;
  /**
   * This is the preferences file name without ".xml". It is used for both the backup source and
   * the backup target name.
   */
  public static String bd;
  public static SharedPreferences bdPrefs;
  // AJUSTES GENERALES
  public static boolean bMostrarImagenes;
  // BACKUPS
  public static String packageName;
  public static File pathBackups;
  // GENERAR MENU
  public static int MARGIN_BOTON_GRUPO_TOP;				//margenes para el boton del grupo
  public static int MARGIN_BOTON_GRUPO_BOTTOM;			//margenes para el boton del grupo
  public static int MARGIN_BOTON_GRUPO_LEFT;			//margenes para el boton del grupo
  public static int MARGIN_BOTON_GRUPO_RIGHT;			//margenes para el boton del grupo
  public static int MARGIN_BOTON_ARTICULO_TOP;			// margenes para el boton del artículo
  public static int MARGIN_BOTON_ARTICULO_BOTTOM;			// margenes para el boton del artículo
  public static int MARGIN_BOTON_ARTICULO_LEFT;			// margenes para el boton del artículo
  public static int MARGIN_BOTON_ARTICULO_RIGHT;			// margenes para el boton del artículo
  // SALONES Y LOCALIZADORES
  public static int PADDING_BOTON_SALONES_TOP;
  public static int PADDING_BOTON_SALONES_BOTTOM;
  public static int PADDING_BOTON_SALONES_LEFT;
  public static int PADDING_BOTON_SALONES_RIGHT;
  // VALORES POR DEFECTO
  public static float TAMANO_TEXTO_BOTONES_DEFECTO;
  public static int RADIO_ESQUINA_BOTONES_DEF;
  public static int RADIO_ESQUINA_BOTONES;
  public static int RADIO_ESQUINA_BOTONES_PEQUENOS;


  /******************************************************************************************
   * CREACION DE LOS DISTINTOS BOTONES QUE APARECEN EN PANTALLA
   ******************************************************************************************/
  public static View crearBotonDesglose(TArticulo Articulo, TValorPropiedad Valor, int width) {

    // Builds a button for one property value of an article. It is square with an image when
    // bMostrarImagenes is set, otherwise text only. The colour comes from the article and the text
    // size from the article-button setting.
    try {
      // VALORES A UTILIZAR EN EL BOTON: TEXTO, FONDO, ANCHO/ALTO, TAMAÑO
      String texto = Valor.getDescripcion();
      int color_fondo = Articulo.getColorboton();
      String key = context.getResources().getString(R.string.key_tamano_texto_botones_articulo);
      // The size is read on every call and falls back to TAMANO_TEXTO_BOTONES_DEFECTO when the key
      // is missing. A value stored under this key as another type makes getFloat throw, and the
      // catch then returns the blank view.
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));
      View nuevoBoton;

      if (bMostrarImagenes){ // CRear BOTON CON IMAGEN (o sin imagen pero siempre cuadrado)

        //Crear vista
        nuevoBoton = crearBoton(
                null,null,null,"",
                texto,
                Color.BLACK,
                width - MARGIN_BOTON_ARTICULO_LEFT -MARGIN_BOTON_ARTICULO_RIGHT,
                width - MARGIN_BOTON_ARTICULO_TOP - MARGIN_BOTON_ARTICULO_BOTTOM,
                tamano, color_fondo, Color.BLACK, 1,
                RADIO_ESQUINA_BOTONES_DEF, false,true);
        ((ImageView) nuevoBoton).setPadding(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        nuevoBoton.setLayoutParams(params);

        // Asignar id (orden del valor) y tag (articulo)
        nuevoBoton.setId(Valor.getOrden());
        nuevoBoton.setTag(Articulo.getArticulo_());

      }else{ // Crea SOLO TEXTO

        //Crear vista
        nuevoBoton = crearBotonTexto(texto, width, width, tamano, color_fondo);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        // In text mode the full width goes to the button, and the spacing between buttons comes
        // from layout margins instead of padding.
        params.setMargins(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM); //Margenes laterales entre botones
        nuevoBoton.setLayoutParams(params);

        // Asignar id (orden del valor) y tag (articulo)
        nuevoBoton.setId(Valor.getOrden());
        nuevoBoton.setTag(Articulo.getArticulo_());

      }

      return nuevoBoton;

    } catch (Exception e) {
      Log.e("OrderLan", "Error en crearBotonDesglose", e);
      // On any failure, an empty ImageView with no id, tag or layout params is returned so the row
      // can still be filled.
      return new ImageView(context);
    }
  }

  /**
   * Builds a menu group button. The background is always light gray with a 1-pixel black border,
   * and no id or tag is set.
   */
  public static View crearBotonGrupoMenu(String texto, int width) {
    try {
      View nuevoBoton;
      String key = context.getResources().getString(R.string.key_tamano_texto_botones_grupo);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));
      int color_fondo = Color.LTGRAY;
      int color_borde = Color.BLACK;
      int borde = 1;

      if (bMostrarImagenes){ // CRear BOTON CON IMAGEN (o sin imagen pero siempre cuadrado)

        nuevoBoton = crearBoton(
                null,null,null,"",
                texto,
                Color.BLACK,
                width - MARGIN_BOTON_GRUPO_LEFT -MARGIN_BOTON_GRUPO_RIGHT,
                width - MARGIN_BOTON_GRUPO_TOP - MARGIN_BOTON_GRUPO_BOTTOM,
                tamano, color_fondo, color_borde, borde,
                RADIO_ESQUINA_BOTONES_DEF, false,true);
        ((ImageView) nuevoBoton).setPadding(MARGIN_BOTON_GRUPO_LEFT,MARGIN_BOTON_GRUPO_TOP,MARGIN_BOTON_GRUPO_RIGHT,MARGIN_BOTON_GRUPO_BOTTOM);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        nuevoBoton.setLayoutParams(params);

      } else { //SOLO TEXTO

        nuevoBoton = crearBotonTexto(texto, width, width, tamano, color_fondo);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(MARGIN_BOTON_GRUPO_LEFT,MARGIN_BOTON_GRUPO_TOP,MARGIN_BOTON_GRUPO_RIGHT,MARGIN_BOTON_GRUPO_BOTTOM); //Margenes laterales entre botones
        nuevoBoton.setLayoutParams(params);

      }

      return nuevoBoton;

    } catch (Exception e) {
      Log.e("OrderLan", "Error en crearBotonGrupoMenu", e);
      return new ImageView(context);
    }

  }
  /**
   * Builds an article menu button with the article image path. The id holds the article position
   * and the tag holds the article code.
   */
  public static View crearBotonArticuloMenu(TArticulo Articulo, String texto, int width) {
    try {
      // VALORES A UTILIZAR EN EL BOTON: TEXTO, FONDO, ANCHO/ALTO, TAMAÑO
      int color_fondo = Articulo.getColorboton();
      String key = context.getResources().getString(R.string.key_tamano_texto_botones_articulo);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));
      View nuevoBoton;

      if (bMostrarImagenes){ // CRear BOTON CON IMAGEN (o sin imagen pero siempre cuadrado)

        //Crear vista
        nuevoBoton = crearBoton(
                null,null,null,
                Articulo.getImage_path_orderlan(), texto,
                Color.BLACK, width - MARGIN_BOTON_ARTICULO_LEFT -MARGIN_BOTON_ARTICULO_RIGHT, width - MARGIN_BOTON_ARTICULO_TOP - MARGIN_BOTON_ARTICULO_BOTTOM, tamano, color_fondo, Color.BLACK, 1,
                RADIO_ESQUINA_BOTONES_DEF, false,true);
        ((ImageView) nuevoBoton).setPadding(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        nuevoBoton.setLayoutParams(params);

        // Asignar id (posicion) y tag (articulo)
        nuevoBoton.setId(Articulo.getPosicion());
        nuevoBoton.setTag(Articulo.getArticulo_());

      }else{ // Crea SOLO TEXTO

        //Crear vista
        nuevoBoton = crearBotonTexto(texto, width, width, tamano, color_fondo);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM); //Margenes laterales entre botones
        nuevoBoton.setLayoutParams(params);

        // Asignar id (posicion) y tag (articulo)
        nuevoBoton.setId(Articulo.getPosicion());
        nuevoBoton.setTag(Articulo.getArticulo_());
      }
      return nuevoBoton;

    } catch (Exception e) {
      Log.e("OrderLan", "Error en crearBotonArticuloMenu", e);
      return new ImageView(context);
    }

  }
  /**
   * Builds a salon button in green with the small corner radius, sized exactly bt_width by
   * bt_height.
   */
  public static View crearBotonSalon(TSalon Salon, int bt_width, int bt_height) {
    ImageView Return = new ImageView(context);

    try {
      Return.setClickable(true);

      // VALORES A UTILIZAR EN EL BOTON: TEXTO, FONDO, ANCHO/ALTO, TAMAÑO
      String texto = Salon.getNombre();
      // An empty name becomes "Salon " plus its number, for example "Salon 3". A null name throws,
      // and the catch returns a plain View.
      if (texto.equals("")) {
        texto = "Salon " + String.valueOf(Salon.getSalon_());
      }

      String key = context.getResources().getString(R.string.key_tamano_texto_botones_salones);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));
      int color_fondo = context.getResources().getColor(R.color.verde);

      // Crear BOTON
      ImageView nuevoBoton = crearBoton(null, texto, bt_width, bt_height, tamano, color_fondo, RADIO_ESQUINA_BOTONES_PEQUENOS);
      nuevoBoton.setPadding(PADDING_BOTON_SALONES_LEFT, PADDING_BOTON_SALONES_TOP, PADDING_BOTON_SALONES_RIGHT, PADDING_BOTON_SALONES_BOTTOM);

      Return = nuevoBoton;

    } catch (Exception e) {
      Log.e("OrderLan", "Error en crearBotonSalon", e);
      return new View(context);
    }

    return Return;
  }
  /**
   * Builds a locator button with an optional state icon on the left and a lock icon on the right.
   * The caller passes the background colour.
   */
  public static View crearBotonLocalizador(TLocalizador Localizador, String sSegundaLinea, int color_fondo, int bt_width) {
    // This clickable blank ImageView is what gets returned if anything below throws, so the caller
    // always gets a non-null view.
    ImageView nuevoBoton = new ImageView(context);

    try {
      nuevoBoton.setClickable(true);

      // VALORES A UTILIZAR EN EL BOTON: TEXTO, FONDO, ANCHO/ALTO, TAMAÑO
      String texto = Localizador.getDescripcion();
      // An empty description falls back to tipo and locator number joined by a dash, for example
      // "M-12".
      if (texto.equals("")) {
        texto = Localizador.getTipo() + "-" + Localizador.getLocalizador_();
      }

      // AGREGAR MAS DATOS AL TEXTO DEL BOTON
      if (!sSegundaLinea.equals("")){
        // The second line is joined with "\n\r", and nothing is added when sSegundaLinea is empty.
        texto += "\n\r"+sSegundaLinea;
      }

      String key = context.getResources().getString(R.string.key_tamano_texto_botones_localizadores);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));

      // ICONO DE BLOQUEO A LA DERECHA
      Drawable leftIcon = null, rightIcon = null;
      if (Localizador.estaBloqueado()){

        // The lock icon shows only when the locator is blocked and is not the current ticket.
        if (!Localizador.esTicketActual()){
          try {
            int imageResource = R.drawable.ic_locked;
            if (Build.VERSION.SDK_INT >= 21) {
              rightIcon = context.getResources().getDrawable(imageResource,context.getTheme());
            }
            else {
              rightIcon = context.getResources().getDrawable(imageResource);
            }
          } catch (Exception ignored) {

          }
        }


      }

      // ICONO SEGUN ESTADO COCINA
      String keyVerEstado = context.getResources().getString(R.string.key_mostrar_estados_cocina);
      boolean bPintarEstados = bdPrefs.getBoolean(keyVerEstado, false);
      // Code "-2" draws no state icon at all. "-1", "1", "2" and "4" get their own icons, and any
      // other code, such as "0" or "3", keeps the ic_empty placeholder. The setting defaults to
      // false, so icons appear only after it is switched on.
      if (bPintarEstados && !Localizador.getsEstadoCocina().equals("-2")){

        int resourceID = R.drawable.ic_empty;
        if (Localizador.getsEstadoCocina().equals("-1")){
          resourceID = R.drawable.ic_warning;
        }else if (Localizador.getsEstadoCocina().equals("1")){
          resourceID = R.drawable.ic_pot;
        }else if (Localizador.getsEstadoCocina().equals("2")){
          resourceID = R.drawable.ic_checked;
        }else if (Localizador.getsEstadoCocina().equals("4")){
          resourceID = R.drawable.ic_servido;
        }

        // getDrawable(int, Theme) exists only from API 21, and older devices fall back to the
        // single-argument overload.
        if (Build.VERSION.SDK_INT >= 21) {
          leftIcon = context.getResources().getDrawable(resourceID,context.getTheme());
        }
        else {
          leftIcon = context.getResources().getDrawable(resourceID);
        }

      }


      // Crear BOTON (sustituye al ImageView creado al principio)
      nuevoBoton = crearBoton(leftIcon, rightIcon, texto, bt_width, bt_width / 2, tamano, color_fondo, RADIO_ESQUINA_BOTONES_PEQUENOS);
      nuevoBoton.setPadding(PADDING_BOTON_SALONES_LEFT, PADDING_BOTON_SALONES_TOP, PADDING_BOTON_SALONES_RIGHT, PADDING_BOTON_SALONES_BOTTOM);

    } catch (Exception e) {
      Log.e("OrderLan", "Error en crearBotonLocalizador", e);
    }

    return nuevoBoton;
  }
  /**
   * Builds an extra group button with the same look and sizing rules as crearBotonGrupoMenu.
   */
  public static View crearBotonGrupoExtra(String texto, int width){
    try {

      String key = context.getResources().getString(R.string.key_tamano_texto_botones_grupo);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));
      int color_fondo = Color.LTGRAY;
      View nuevoBoton;
      int color_borde = Color.BLACK;
      int borde = 1;


      if (bMostrarImagenes){ // CRear BOTON CON IMAGEN (o sin imagen pero siempre cuadrado)

        //Crear vista
        nuevoBoton = crearBoton(
                null,null,null,"",
                texto,
                Color.BLACK,
                width - MARGIN_BOTON_GRUPO_LEFT - MARGIN_BOTON_GRUPO_RIGHT,
                width - MARGIN_BOTON_GRUPO_TOP - MARGIN_BOTON_GRUPO_BOTTOM, tamano,
                color_fondo,
                color_borde, borde,
                RADIO_ESQUINA_BOTONES_DEF, false,true);
        ((ImageView) nuevoBoton).setPadding(MARGIN_BOTON_GRUPO_LEFT,MARGIN_BOTON_GRUPO_TOP,MARGIN_BOTON_GRUPO_RIGHT,MARGIN_BOTON_GRUPO_BOTTOM);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        nuevoBoton.setLayoutParams(params);


      }else{ // Crea SOLO TEXTO

        //Crear vista
        nuevoBoton = crearBotonTexto(texto,width, width, tamano, color_fondo);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(MARGIN_BOTON_GRUPO_LEFT,MARGIN_BOTON_GRUPO_TOP,MARGIN_BOTON_GRUPO_RIGHT,MARGIN_BOTON_GRUPO_BOTTOM); //Margenes laterales entre botones
        nuevoBoton.setLayoutParams(params);
      }

      return nuevoBoton;

    }catch (Exception e) {
      Log.e("OrderLan", "Error generando boton de extra", e);
      return new ImageView(context);
    }

  }
  /**
   * Builds an extra button from an image path. In image mode it uses RADIO_ESQUINA_BOTONES, unlike
   * the article buttons, which use RADIO_ESQUINA_BOTONES_DEF.
   */
  public static View crearBotonExtra(String path, String texto, int width, int color_fondo){
    try {

      View nuevoBoton;
      String key = context.getResources().getString(R.string.key_tamano_texto_botones_articulo);
      float tamano = getSizeText(bdPrefs.getFloat(key, TAMANO_TEXTO_BOTONES_DEFECTO));


      if (bMostrarImagenes){ // CRear BOTON CON IMAGEN (o sin imagen pero siempre cuadrado)

        //Crear vista
        nuevoBoton = crearBoton(
                null,null,null,
                path,texto,
                Color.BLACK,
                width - MARGIN_BOTON_ARTICULO_LEFT - MARGIN_BOTON_ARTICULO_RIGHT,
                width - MARGIN_BOTON_ARTICULO_TOP - MARGIN_BOTON_ARTICULO_BOTTOM, tamano,
                color_fondo,
                Color.BLACK, 1,
                RADIO_ESQUINA_BOTONES, false,true);
        ((ImageView) nuevoBoton).setPadding(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM);

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        nuevoBoton.setLayoutParams(params);

      }else{ // Crea SOLO TEXTO

        //Crear vista
        nuevoBoton = crearBotonTexto(texto, width, width, tamano, color_fondo );

        // Hacer clickable
        nuevoBoton.setClickable(true);

        // Posicionar en matica
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(MARGIN_BOTON_ARTICULO_LEFT,MARGIN_BOTON_ARTICULO_TOP,MARGIN_BOTON_ARTICULO_RIGHT,MARGIN_BOTON_ARTICULO_BOTTOM); //Margenes laterales entre botones
        nuevoBoton.setLayoutParams(params);
      }

      return nuevoBoton;
    }catch (Exception e) {
      Log.e("OrderLan", "Error generando boton de extra", e);
      return new ImageView(context);
    }

  }


  /******************************************************************************************
   * UTILIDADES GENERALES
   ******************************************************************************************/

  // Para activar/desactivar todos los elementos dentro de un grupo
  public static void enableDisableTouchGroup(ViewGroup viewGroup, boolean enabled) {
    // Only the descendants change state, not viewGroup itself, and nested groups are handled
    // through recursion.
    int childCount = viewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = viewGroup.getChildAt(i);
      view.setEnabled(enabled);
      if (view instanceof ViewGroup) {
        enableDisableTouchGroup((ViewGroup) view, enabled);
      }
    }
  }

  // ------------------ BACKUP ------------------
  // Copia el fichero de preferencias a la carpeta de backups
  public static boolean sharedPrefsToSD() {
    // Copies the preferences file named by bd into pathBackups and reports the result with a
    // Toast. It returns true once the destination folder exists and no exception occurred.
    boolean backup = false;

    try {

      // Fichero de preferencias actual
      File data = Environment.getDataDirectory();
      // The source path is the platform data directory plus
      // /data/<packageName>/shared_prefs/<bd>.xml, so packageName and bd must be set before this
      // runs. For example, bd "caja" reads shared_prefs/caja.xml.
      String currentDBPath = "" + File.separator + "data" + File.separator + packageName + "" + File.separator + "shared_prefs" + File.separator + bd + ".xml";

      // Carpeta de destino
      File sdFolder = new File(pathBackups.getPath());
      if (!sdFolder.exists()){ //Crear primero la carpeta
        // mkdir creates only the last folder level, so the parent of pathBackups must already
        // exist. The existence check that follows catches a failed mkdir.
        sdFolder.mkdir();
      }

      if (sdFolder.exists()) {

        // The copy gets a "_preferences.xml" suffix, so bd "caja" is saved as
        // caja_preferences.xml. A restore has to use this name, not the source name.
        String backupPrefsPath = "" + File.separator + bd + "_preferences.xml";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sdFolder, backupPrefsPath);

        if (currentDB.exists()) {
          @SuppressWarnings("resource")
          FileChannel src = new FileInputStream(currentDB).getChannel();
          @SuppressWarnings("resource")
          FileChannel dst = new FileOutputStream(backupDB).getChannel();
          // FileOutputStream truncates any earlier backup, and the copy starts at byte 0 for
          // src.size() bytes, so the result is a full overwrite, never an append.
          dst.transferFrom(src, 0, src.size());
          src.close();
          dst.close();
        }

        Toast.makeText(context, "El fichero de configuración se ha guardado correctamente en " + backupDB.getAbsolutePath(), Toast.LENGTH_LONG).show();

        backup = true;

      } else {
        Toast.makeText(context, "No se ha podido crear/acceder a la carpeta " + sdFolder.getAbsolutePath(), Toast.LENGTH_LONG).show();
      }

    } catch (Exception e) {
      // Any I/O or permission error ends up here, and the method then returns false.
      Toast.makeText(context, "Ha habido un error exportando el fichero de configuración : " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    return backup;

  }
}
