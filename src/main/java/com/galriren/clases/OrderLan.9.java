package com.galriren.clases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDexApplication;
import com.galriren.lanupdates.TVersion;
import com.galriren.notifications.TNotification;
import com.galriren.orderlan.Empleados;
import com.galriren.orderlan.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OrderLan extends MultiDexApplication {
    
    public static Context      context=null;
    private static Activity mCurrentActivity = null;

	public static boolean bPidiendoUsuario=false;

    //region PREFERENCIAS
	public static String bd;
    //endregion

	public static int iSegundosBloqueo;
    private static CountDownTimer timerBloqueo; //TEMPORIZADOR PARA EL BLOQUEO

    /*FICHEROS*/
    public static File pathFormatos;

    /*ALERGENOS*/
    public static List<TAlergeno> ListaAlergenos = new ArrayList<>();

    /*VERSION*/
	public static TVersion VersionServicio;

    /*NOTIFICACIONES*/
	public static TNotification Notificacion;





    private static void sendNotification(final int ID, String sTexto1, String sTexto2, int iIcono, int iSegundos){
        try {
            Notificacion = TNotification.getInstance(ID);
            Notificacion.setContentTexto(sTexto1);
            Notificacion.setBigTextoLinea2(sTexto2);
            Notificacion.setAutoCancel(true);
            Notificacion.setProgressIndeterminate(false);
            Notificacion.setSmallIcon(iIcono);
            Notificacion.setLargeIcon(iIcono);

            // Mostramos la notificación
            Notificacion.showNotification();
            // With 0 or less seconds, the notification stays until it is dismissed. Otherwise it
            // is cancelled after iSegundos*1000 ms, for example 5 gives 5000, and each call
            // creates its own Timer.
            if(iSegundos>0) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        cancelNotification(ID);
                    }
                }, iSegundos*1000);
            }
        }catch (Exception e){
            Log.e("OrderLan", "Error en OrderLan::SendNotification", e);
        }
    }





    private static void cancelNotification(int ID){
        try {
            Notificacion =TNotification.getInstance(ID);
            Notificacion.cancelNotification();
        }catch (Exception e){
            Log.e("OrderLan", "Error en OrderLan::cancelNotification", e);
        }
    }





	public static void seleccionarEmpleado(final Activity mActivity) {
		try {
			// While this flag is set, further calls open nothing and resetBloqueoUsuario starts no
			// new countdown. Nothing here clears it.
			if(!bPidiendoUsuario){
                bPidiendoUsuario=true;
				//SHOW SELECCIONAR EMPLEADO
				Intent i = new Intent(mActivity, Empleados.class);
				// Request code 5 identifies this result in the calling activity.
				ActivityCompat.startActivityForResult(mActivity, i, 5, null);
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en OrderLan:seleccionarEmpleado", e);
		}
	}




	public static void resetBloqueoUsuario(final Activity mActivity){
		try {
			setCurrentActivity(mActivity);

			// A null activity stops the lock countdown. It also clears the current activity,
			// because setCurrentActivity runs first.
			if(mActivity==null && timerBloqueo!=null) {
				timerBloqueo.cancel();
			}else if(iSegundosBloqueo > 0 && !bPidiendoUsuario){
				// The previous countdown is cancelled so that only one lock timer runs at a time.
				if(timerBloqueo!=null)
					timerBloqueo.cancel();

				// For example, iSegundosBloqueo = 30 gives 30000 ms. Ticks every second are
				// ignored, and only the finish matters.
				timerBloqueo= new CountDownTimer((iSegundosBloqueo*1000), 1000) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						seleccionarEmpleado(mActivity);
					}

				}.start();
            }
		} catch (Exception e) {
			Log.e("OrderLan", "Error en Comanda::resetBloqueoUsuario", e);
		}
	}




	public static Activity getCurrentActivity(){
    	return mCurrentActivity;
    }




	public static void setCurrentActivity(Activity mCurrentActivity){
    	OrderLan.mCurrentActivity = mCurrentActivity;
    }




	public TVersion getVersionServicio(){
		return VersionServicio;
	}




	public void setVersionServicio(TVersion VersionAux){
		VersionServicio = new TVersion();
		// This stores the given reference itself, and the object created on the line above is
		// discarded.
		VersionServicio=VersionAux;
	}





    /***********************************************************************************************
     * Método RestaurarUserPrefs(String)
     * Entrada: String sXMLPrefs : XML que contiene las SharedPreferences a cargar
     **********************************************************************************************/
    public static boolean RestaurarUserPrefs(String sXMLPrefs){
        try {
            if (bd == null || bd.isEmpty()) {
                mostrarToastDesdeThread("Debes conectarte a una base de datos para restaurar su " +
                        "configuración.");
            } else {
                // The preferences file is named after the current database, and mode 0 is private.
                SharedPreferences userSettings = context.getSharedPreferences(bd, 0);
                //get the editor
                SharedPreferences.Editor editor = userSettings.edit();

                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                // Rechazar DOCTYPE (entidades externas) si el parser lo permite
                try {
                    // Parsers that lack this feature throw, and parsing then continues without the
                    // restriction.
                    docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(sXMLPrefs));
                Document doc = docBuilder.parse(is);

                Element listPreferences = doc.getDocumentElement();
                // recorrer sus elementos (preferencias)
                for (Node node = listPreferences.getFirstChild(); node != null; node = node.getNextSibling())
                {
                    // Procesar elemento que esté en un nodo de tipo Elemento
                    if (node.getNodeType() == Element.ELEMENT_NODE){
                        Element elmPreference = (Element) node;
                        String sTipo = elmPreference.getNodeName();
                        String sNombrePreferencia = elmPreference.getAttributes().getNamedItem("name").getNodeValue();

                        if (sTipo.equals("string")) {
                            String sValor = elmPreference.getTextContent();
                            editor.putString(sNombrePreferencia, sValor);

                        } else if (sTipo.equals("boolean")) {
                            // Only the exact text "true" gives true, and any other value gives
                            // false.
                            Boolean bValor = elmPreference.getAttributes().getNamedItem("value").getNodeValue().equals("true");
                            editor.putBoolean(sNombrePreferencia, bValor);

                        } else if (sTipo.equals("int")) {
                            String sValor = elmPreference.getAttributes().getNamedItem("value").getNodeValue();
                            editor.putInt(sNombrePreferencia, Integer.valueOf(sValor));
                        }
                    }
                }
                // The success message appears before commit runs. True is returned only after
                // commit, and every caught parse or IO error returns false.
                mostrarToastDesdeThread("Configuración restaurada correctamente.");
                editor.commit();
                return true;
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Log.e("OrderLan", e1.getMessage());
        } catch (ParserConfigurationException e2) {
            e2.printStackTrace();
            Log.e("OrderLan", e2.getMessage());
        } catch (SAXException e3) {
            e3.printStackTrace();
            Log.e("OrderLan", e3.getMessage());
        } catch (IOException e4) {
            e4.printStackTrace();
            Log.e("OrderLan", e4.getMessage());
        }
        return false;
    }





    /***********************************************************************************************
     * Método crearListaAlergenos()
     **********************************************************************************************/
    private static void crearListaAlergenos() {
        try {
            // The list is cleared first so that repeated calls do not duplicate the fourteen
            // entries AG0001 to AG0014.
            ListaAlergenos.clear();

            ListaAlergenos.add(new TAlergeno("AG0001", "Gluten", R.drawable.alergeno_0001_gluten));
            ListaAlergenos.add(new TAlergeno("AG0002", "Crustáceos", R.drawable.alergeno_0002_crustaceos));
            ListaAlergenos.add(new TAlergeno("AG0003", "Huevos", R.drawable.alergeno_0003_huevos));
            ListaAlergenos.add(new TAlergeno("AG0004", "Pescado", R.drawable.alergeno_0004_pescado));
            ListaAlergenos.add(new TAlergeno("AG0005", "Cacahuetes", R.drawable.alergeno_0005_cacahuetes));
            ListaAlergenos.add(new TAlergeno("AG0006", "Soja", R.drawable.alergeno_0006_soja));
            ListaAlergenos.add(new TAlergeno("AG0007", "Lácteos", R.drawable.alergeno_0007_lacteos));
            ListaAlergenos.add(new TAlergeno("AG0008", "Frutos de cáscara", R.drawable.alergeno_0008_frutos_de_cascara));
            ListaAlergenos.add(new TAlergeno("AG0009", "Apio", R.drawable.alergeno_0009_apio));
            ListaAlergenos.add(new TAlergeno("AG0010", "Mostaza", R.drawable.alergeno_0010_mostaza));
            ListaAlergenos.add(new TAlergeno("AG0011", "Sésamo", R.drawable.alergeno_0011_sesamo));
            ListaAlergenos.add(new TAlergeno("AG0012", "Sulfitos", R.drawable.alergeno_0012_sulfitos));
            ListaAlergenos.add(new TAlergeno("AG0013", "Altramuces", R.drawable.alergeno_0013_altramuces));
            ListaAlergenos.add(new TAlergeno("AG0014", "Moluscos", R.drawable.alergeno_0014_moluscos));


        }catch (Exception e){
            Log.e("OrderLan", "Error en OrderLan::crearListaAlergenos", e);
        }
    }


    public static boolean guardarFormato(String sFormato){
        // Formato: "nombre|contenido"
        String sNombre=sFormato.substring(0,sFormato.indexOf("|"));
        String sContenido=sFormato.substring(sFormato.indexOf("|")+1,sFormato.length());
        String sRutaCompleta=pathFormatos.getPath() + File.separator + sNombre;

        try{
            File archivo = new File(sRutaCompleta);
            String sRutaBase = pathFormatos.getCanonicalPath();
            // Only names that resolve inside pathFormatos are written, so a name such as "../x" or
            // an absolute path is rejected before any file is touched.
            if (!archivo.getCanonicalPath().startsWith(sRutaBase + File.separator)) {
                Log.e("OrderLan", "Error OrderLan::guardarFormato nombre de fichero no válido: " + sNombre);
                return false;
            }

            // FileWriter replaces any existing file of the same name, and try-with-resources
            // closes the writer even when the write fails.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(archivo))) {
                bw.write(sContenido);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("OrderLan", "Error OrderLan::GuardarFormato escribiendo fichero", e);
                return false;
            }
            return true;
        }catch(Exception e){
            Log.e("OrderLan", "Error OrderLan::guardarFormato", e);
        }
        return false;
    }


}
