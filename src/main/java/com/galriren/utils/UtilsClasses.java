/*
 * Checks for, downloads and installs app updates, and reads device network details.
 * GetUltimaVersionDisponible looks up the newest release. If that release is newer than the
 * running version, it fetches the service's version through ConectarSVC on a separate executor
 * before allowing the update, and it hands the result to the activity's
 * onBuscarActualizacionCompleted. DescargarActualizacion and DescargarVersionBeta stream an APK to
 * external storage and report percentages through the same listener; on success they open the
 * package installer and finish the activity. Shared state lives in static fields on OrderLan: the
 * connection, the server-methods proxy and the cached service version. The hosting activity must
 * implement BuscarActualizacionInterface.
 */
package com.galriren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.OrderLan;
import com.galriren.interfaces.BuscarActualizacionInterface;
import com.galriren.lanupdates.LanUpdates;
import com.galriren.lanupdates.THuella;
import com.galriren.lanupdates.TVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class  UtilsClasses {


    /**
     * Returns the Wi-Fi IPv4 address as dotted text, or an empty string when Wi-Fi is off, the
     * manager is missing or any exception occurs. WifiInfo stores the first octet in the lowest
     * byte, so the shifts read bytes from low to high: 0x0101A8C0 gives 192.168.1.1.
     */
    public static String getIpAddress(Context context) {
        String ipAddressString="";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                ipAddressString = String.format("%d.%d.%d.%d",
                            (ipAddress & 0xff),
                            (ipAddress >> 8 & 0xff),
                            (ipAddress >> 16 & 0xff),
                            (ipAddress >> 24 & 0xff));
            } else {
                    Log.e("OrderLan", "El Wi-Fi no está habilitado.");
            }
            return ipAddressString;
        }catch (Exception e){
            Log.e("OrderLan","UtilsClasses::getIpAddress", e);
            return ipAddressString;
        }
    }


    /**
     * Reads the whole file into one buffer sized from file.length() and decodes it as UTF-8. An
     * empty file reads 0 bytes and yields an empty string. An IOException while opening or reading
     * yields null. The stream is closed whenever it was opened.
     */
    public static String convertFileToString(File file) {
        String S=null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Read the file content in a byte array
            byte[] contents = new byte[(int)file.length()];
            int len = fis.read(contents);
            if (len>0) {
                S = new String(contents, "UTF-8");
            }else{
                S="";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return S;
    }

    /**
     * Downloads the beta APK from a fixed address into a "download" folder under the external
     * storage root, then offers it to the installer.
     */
    public static class DescargarVersionBeta extends AsyncTask<Void, Integer, Boolean>    {
        Context cContext;
        Activity aActivity;
        private BuscarActualizacionInterface listener;

        /**
         * The activity is cast to BuscarActualizacionInterface, so an activity that does not
         * implement it fails here with ClassCastException.
         */
        public DescargarVersionBeta(Activity acActivity){
            this.cContext=acActivity;
            this.listener = (BuscarActualizacionInterface) acActivity;
            this.aActivity=acActivity;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean valor;
            URL url;
            String PATH;
            File dir;
            File outputFile;

            try {
                url = new URL("https://downloads.example/actualizaciones/OrderLan/APK/OrderLan_beta.apk");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.connect();
                PATH=Environment.getExternalStorageDirectory() +"/download/";
                dir=new File(PATH);
                // mkdirs returns false when the folder already exists; the result is not checked,
                // so an existing folder is simply reused.
                dir.mkdirs();
                outputFile=new File(dir,"OrderLan_beta.apk");
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    fos = new FileOutputStream(outputFile);
                    is = urlConnection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    // getContentLength is -1 when the server sends no length, so the guard below
                    // skips progress then. Example: 1024 of 4096 bytes gives (1024*100)/4096 = 25.
                    // totalSize is a long, so totalSize*100 does not overflow for large files.
                    int fileLength=urlConnection.getContentLength();
                    long totalSize=0;
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);
                        totalSize+=len1;
                        if (fileLength > 0) {
                            int progress= (int) ((totalSize * 100) /fileLength);
                            publishProgress(progress);
                        }
                    }
                } finally {
                    // The nested finally blocks close the file, then the network stream, then
                    // disconnect, so each later step still runs if an earlier close throws.
                    try {
                        if (fos != null) fos.close();
                    } finally {
                        try {
                            if (is != null) is.close();
                        } finally {
                            urlConnection.disconnect();
                        }
                    }
                }
                valor=true;
            } catch (IOException e) {
                Log.e("OrderLan","Error descargando version beta",e);
                valor=false;
            }
            return valor;
        }

        @Override
        protected void onProgressUpdate(Integer... progreso) {
            listener.onProgressDownload(progreso[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The listener hears that the download ended whatever the result, before any install
            // attempt.
            listener.onDownloadCompleted();
            if (result) {
                try {

                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                    File PATH= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File apkFile = new File(PATH,"OrderLan_beta.apk");
                    Uri uriFile;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uriFile= FileProvider.getUriForFile(OrderLan.context, OrderLan.context.getApplicationContext().getPackageName() + ".provider", apkFile);
                    }else{
                        uriFile = Uri.fromFile(apkFile);
                    }

                    promptInstall.setDataAndType(uriFile, "application/vnd.android.package-archive");
                    // NEW_TASK lets the installer start in its own task; the read grant lets it
                    // open the content Uri.
                    promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cContext.startActivity(promptInstall);
                    // The requesting activity is finished only after the installer launched; on an
                    // exception it stays open and the error is only logged.
                    aActivity.finish();
                } catch (ActivityNotFoundException anfe) {
                    Log.e("OrderLan","Error UtilsClasses::DescargarVersionBeta",anfe);
                }catch (Exception e) {
                    Log.e("OrderLan","Error UtilsClasses::DescargarVersionBeta",e);
                }
            }
        }
    }

    /**
     * Downloads the APK at the given version's install URL into the public Downloads folder as
     * OrderLan.apk, then offers it to the installer.
     */
    public static class DescargarActualizacion extends AsyncTask<Void, Integer, Boolean> {
        TVersion VersionDisponible;
        Context cContext;
        Activity aActivity;
        private BuscarActualizacionInterface listener;

        /**
         * Requires the activity to implement BuscarActualizacionInterface, as the cast would
         * otherwise throw ClassCastException.
         */
        public DescargarActualizacion(Activity acActivity, TVersion pVersionDisponible){
            this.VersionDisponible=pVersionDisponible;
            this.cContext=acActivity;
            this.listener = (BuscarActualizacionInterface) acActivity;
            this.aActivity=acActivity;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean valor;
            URL url;
            File PATH;
            File outputFile;

            // InsertSARALog runs on its own single-thread executor, and this thread waits at most
            // OrderLan.max_seg_espera seconds. Timeouts and failures are swallowed, so the
            // download goes ahead regardless.
            FutureTask<Void> ftInsertLog = new FutureTask<>(new InsertSARALog(VersionDisponible.toString()));
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(ftInsertLog);
            try{
                ftInsertLog.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
            }catch (Exception e){}

            try {
                url = new URL(VersionDisponible.getUrlInstalacion());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                // Saves to the same public Downloads path that onPostExecute reads back.
                PATH= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                outputFile=new File(PATH, "OrderLan.apk");
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    fos = new FileOutputStream(outputFile);

                    is = urlConnection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    int fileLength=urlConnection.getContentLength();
                    long totalSize=0;
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);
                        totalSize+=len1;
                        if (fileLength > 0) {
                            int progress= (int) ((totalSize * 100) /fileLength);
                            publishProgress(progress);
                        }
                    }
                } finally {
                    try {
                        if (fos != null) fos.close();
                    } finally {
                        try {
                            if (is != null) is.close();
                        } finally {
                            urlConnection.disconnect();
                        }
                    }
                }
                valor=true;
            } catch (IOException e) {
                // Besides logging, a toast reports the failure; false then keeps onPostExecute
                // from starting the installer.
                OrderLan.mostrarToastDesdeThread("Error descargando la actualización.");
                Log.e("OrderLan","Error UtilsClasses::DescargarActualizacion",e);
                valor=false;
            }
            return valor;
        }

        @Override
        protected void onProgressUpdate(Integer... progreso) {
            listener.onProgressDownload(progreso[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Called on success and failure alike, before the install attempt.
            listener.onDownloadCompleted();
            if (result) {
                try {
                    // If this check throws, the generic catch below shows the message and the
                    // installer is not opened.
                    Permisos.verificarPermisosLectura(aActivity);

                    File PATH= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File apkFile = new File(PATH, "OrderLan.apk");

                    // Desde Android N hay que usar el FileProvider
                    // en lugar de file://
                    Uri uriFile;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uriFile= FileProvider.getUriForFile(OrderLan.context, OrderLan.context.getApplicationContext().getPackageName() + ".provider", apkFile);
                    }else{
                        uriFile = Uri.fromFile(apkFile);
                    }
                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                    promptInstall.setDataAndType(uriFile, "application/vnd.android.package-archive");
                    promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Unlike the beta task, a write grant on the Uri is added as well.
                    promptInstall.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    cContext.startActivity(promptInstall);
                    aActivity.finish();
                } catch (ActivityNotFoundException anfe) {
                    OrderLan.mostrarToastDesdeThread("Error abriendo archívo descargado " + anfe.getMessage());
                    Log.e("OrderLan","Error UtilsClasses::DescargarActualización",anfe);
                }catch (Exception e) {
                    OrderLan.mostrarToastDesdeThread("Error abriendo archívo descargado " + e.getMessage());
                    Log.e("OrderLan","Error UtilsClasses::DescargarActualización",e);
                }
            }
        }
    }

    /**
     * Builds a device identifier and a parameter string from the current and latest versions. Any
     * exception is rethrown as a plain Exception carrying only its message.
     */
    public static class InsertSARALog implements Callable<Void> {
        String ultimaVersion;

        public InsertSARALog(String ultimaVersionDisponible){
            ultimaVersion=ultimaVersionDisponible;
        }

        @Override
        public Void call() throws Exception {
            try {
                String device_id = "";
                try {
                    // Addresses are appended without separators in enumeration order. A
                    // SocketException is logged, and the identifier keeps whatever was collected
                    // before "_" and the ANDROID_ID are added.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                device_id = device_id + inetAddress.getHostAddress().toString();

                            }
                        }
                    }
                } catch (SocketException ex) {
                    Log.e("OrderLan", ex.toString());
                }
                device_id = device_id + "_" + Settings.Secure.getString(OrderLan.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String sParameter = "updateLicencia::OrderLan::" + OrderLan.version + "::" + ultimaVersion;
            }catch(Exception e){
                throw new Exception(e.getMessage());
            }
            return null;
        }
    }

        // Prepara la conexión con el servicio; call() devuelve sus datos de conexión
    public static class ConectarSVC implements Callable<TJSONObject> {

        /**
         * Rebuilds the shared connection and proxy on OrderLan each time it is constructed. It
         * runs on the creating thread, not the executor thread. The host defaults to an empty
         * string and the port to 8083. A non-numeric port throws NumberFormatException, which is
         * logged, so ServerMethods keeps its earlier value, possibly null, which call() then
         * reports.
         */
        public ConectarSVC(){
            try{
                OrderLan.conn =new DSRESTConnection();
                String host =OrderLan.systemPrefs.getString("host_orderlan_server","").trim();
                OrderLan.conn.setHost(host);

                // puerto
                int port = Integer.valueOf(OrderLan.systemPrefs.getString("port_orderlan_server","8083").trim());
                OrderLan.conn.setPort(port);
                OrderLan.ServerMethods=new DSProxy.TOrderLanServerMethods(OrderLan.conn);
            }catch(Exception e){
                Log.e("OrderLan","Error UtilsClasses::ConectarSVC",e);
            }
        }

        @Override
        public TJSONObject call() throws Exception {
            String error="";
            TJSONObject JSONResponse ;
            try {
                if (OrderLan.ServerMethods==null ){
                    throw new Exception("Error creando ServerMethods.  Revise los parámetros de conexión.");
                }

                THuella Huella = new THuella();
                Huella.loadHuella(OrderLan.systemPrefs);

                TJSONObject JSONDatos = OrderLan.getJSONLoginDeviceCompleto();
                JSONDatos.addPairs("cli", Huella.getCliente());

                // Java strings are immutable, so the server cannot report through the error
                // argument; its error comes back in ret.error instead.
                DSProxy.TOrderLanServerMethods.GetDatosConexionReturns ret=OrderLan.ServerMethods.GetDatosConexion(JSONDatos,error);
                // A non-empty server error becomes an exception, so a returned object always comes
                // from a call without a reported error.
                if (!ret.error.isEmpty()){
                    throw new Exception(ret.error);
                }

                JSONResponse = ret.returnValue;
                return JSONResponse;
            }catch(Exception e){
                throw new Exception(e.getMessage());
            }
        }
    }

    /**
     * Decides which release, if any, should be offered to the user.
     */
    public static class GetUltimaVersionDisponible extends AsyncTask<Void, Integer, TVersion>    {
        private BuscarActualizacionInterface listener;
        private Context cContext;
        private AlertDialog alertDialog;
        private TVersion VersionTest;

        /**
         * The activity must implement BuscarActualizacionInterface; the cast throws
         * ClassCastException otherwise.
         */
        public GetUltimaVersionDisponible(Activity acActivity){
            this.cContext=acActivity;
            this.listener = (BuscarActualizacionInterface) acActivity;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected TVersion doInBackground(Void... params)
        {
            TVersion VersionDisponible;
            VersionDisponible=LanUpdates.ultimaVersionDisponible("ORDA", OrderLan.systemPrefs);
            if (VersionDisponible != null) {
                if (StrUtils.versionCompare(VersionDisponible.toLongString(), OrderLan.version) > 0) {

                    // comprobar que sea compatible con la versión del servicio
                    try {
                        // The service version is fetched once and cached on
                        // OrderLan.VersionServicio, so later checks skip the network. If ft.get
                        // times out, its TimeoutException lands in the catch below and yields an
                        // empty TVersion.
                        if (OrderLan.VersionServicio  ==null) {
                            FutureTask<TJSONObject> ft = new FutureTask<>(new ConectarSVC());

                            ExecutorService es = Executors.newSingleThreadExecutor();
                            es.submit(ft);
                            TJSONObject JSONResponse=ft.get(OrderLan.max_seg_espera, TimeUnit.SECONDS);
                            if ( JSONResponse != null ) {
                                JSONResponse.getJSONArray("CONEXIONES");
                                // The VERSION object of the response becomes the cached service
                                // version.
                                OrderLan.VersionServicio=new TVersion(JSONResponse.getJSONObject("VERSION"));
                            }
                        }
                        if (OrderLan.VersionServicio!=null){
                            // A negative result, which per the message means the service is
                            // behind, shows the message and replaces the result with an empty
                            // TVersion.
                            if (StrUtils.versionCompareHastaMinor(OrderLan.VersionServicio.toString(),VersionDisponible.toString()) <0) {
                                String sMensaje="Nueva versión encontrada: " + VersionDisponible.toString() + ". No descargada porque el servicio no está actualizado: " + OrderLan.VersionServicio.toString();
                                Log.w("OrderLan",sMensaje);
                                listener.showMessage(sMensaje);
                                VersionDisponible = new TVersion();
                            }
                        }else{
                            // Without a known service version the update is held back in the same
                            // way, as the compatibility cannot be confirmed.
                            String sMensaje="Nueva versión encontrada: " +  VersionDisponible.toString() + ". No descargada porque no se pudo comprobar la versión del servicio.";
                            Log.w("OrderLan",sMensaje);
                            listener.showMessage(sMensaje);
                            VersionDisponible = new TVersion();
                        }

                    }catch (Exception e){
                        Log.e("OrderLan","Error buscando nueva versión",e);
                        // Any error during the compatibility check also yields an empty TVersion
                        // instead of the newer version.
                        VersionDisponible = new TVersion();
                    }

                }
            }
            return VersionDisponible;
        }

        @Override
        protected void onPostExecute(TVersion VersionAux) {
            // Delivers the result, possibly null or an empty TVersion, to the activity on the main
            // thread.
            listener.onBuscarActualizacionCompleted(VersionAux);
        }
    }






}
