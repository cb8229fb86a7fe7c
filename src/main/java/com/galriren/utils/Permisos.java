/*
 * Static helpers that check and request Android permissions from an activity. Each permission set
 * is chosen by API level, and requestPermission asks only for the entries not yet granted, with
 * OrderLan.PERMISSION_REQUEST_CODE. On API 30 and later, storage uses the all-files-access
 * settings screen instead, and system-settings write access on API 23 and later uses its own
 * settings screen. Results arrive through the calling activity's callbacks, or on the next check.
 */
package com.galriren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

public class Permisos {

    private static String[] PERMISSIONS_STORAGE_READ = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static String[] PERMISSIONS_STORAGE_WRITE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };

    private static String[] PERMISSIONS_NOTIFY = {
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * The legacy set used below API 31.
     */
    private static String[] PERMISSIONS_BLUETOOTH = {
             Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_PRIVILEGED,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * From API 33 the storage read and write helpers both return these media permissions.
     */
    private static String[] PERMISSIONS_STORAGE_33 = {
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * From API 31 only connect and scan are requested. The older Bluetooth permissions are used
     * below that level.
     */
    private static String[] PERMISSIONS_BLUETOOTH_33 = {
            Manifest.permission.BLUETOOTH_CONNECT,
            android.Manifest.permission.BLUETOOTH_SCAN,
    };

    private static String[] getPermissionsStorageRead(){
        // TIRAMISU is API 33.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? PERMISSIONS_STORAGE_33 : PERMISSIONS_STORAGE_READ;
    }

    private static String[] getPermissionsStorageWrite(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? PERMISSIONS_STORAGE_33 : PERMISSIONS_STORAGE_WRITE;
    }

    private static String[] getPermissionsBluetooth(){
        // The check uses S (API 31), so devices on API 31 and 32 already get
        // PERMISSIONS_BLUETOOTH_33.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PERMISSIONS_BLUETOOTH_33 : PERMISSIONS_BLUETOOTH;
    }

    private static String[] getPermissionsCamera(){
        return PERMISSIONS_CAMERA;
    }

    private static String[] getPermissionsNotify() {
        return PERMISSIONS_NOTIFY;
    }

    private static boolean checkPermission(Activity activity, String permiso){
        return ActivityCompat.checkSelfPermission(activity, permiso) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for all missing permissions in a single request with code 100. Permissions
     * already granted are skipped, and an empty array requests nothing.
     */
    private static void requestPermission(Activity activity, String[] permisosArray){
        List<String> faltantes = new ArrayList<>();
        for (String permiso:permisosArray) {
            // A permission counts as missing unless its state is exactly PERMISSION_GRANTED.
            if (!checkPermission(activity,permiso)) {
                faltantes.add(permiso);
            }
        }
        if (!faltantes.isEmpty()) {
            ActivityCompat.requestPermissions(
                    activity,
                    faltantes.toArray(new String[0]),
                    OrderLan.PERMISSION_REQUEST_CODE
            );
        }
    }

    public static void verifySettingsPermission(Activity activity)
    {
        try{
            //verifica permisos para escribir settings
            //estos necesitan verificación API >= 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When write access is off, this opens this package's settings screen. The outcome
                // returns to onActivityResult with OrderLan.REQUEST_CODE_PERMISOS. Any exception
                // is ignored without logging.
                boolean retVal = Settings.System.canWrite(OrderLan.context);
                if (!retVal){
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + OrderLan.context.getPackageName()));
                    Toast.makeText(OrderLan.context, "Para un correcto funcionamiento de OrderL@n debe habilitar los permisos de sistema ", Toast.LENGTH_LONG).show();
                    activity.startActivityForResult(intent, OrderLan.REQUEST_CODE_PERMISOS);
                }
            }
        }catch(Exception ignore){}

    }
    
    public static void verificarPermisosEscritura(Activity activity) {
        try {
            // On API 30 and later no runtime permission is requested; only all-files access is
            // checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(!Environment.isExternalStorageManager()){
                    Toast.makeText(OrderLan.context, OrderLan.context.getResources().getString(R.string.necesario_permiso_almacenamiento), Toast.LENGTH_SHORT).show();
                    Intent getpermission = new Intent();
                    getpermission.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    // Started without a request code, so the user's choice is not reported back
                    // and is only seen on the next check.
                    activity.startActivity(getpermission);
                }
            } else {
                requestPermission(activity,getPermissionsStorageWrite());
            }
        } catch (Exception e){
            Log.e("OrderLan", "Error en Permisos::verificarPermisosEscritura", e);
        }
    }

    public static void verificarPermisosLectura(Activity activity) {

        try {
            // Reading follows the same path as writing: all-files access from API 30, runtime read
            // permissions below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(!Environment.isExternalStorageManager()){
                    Toast.makeText(OrderLan.context, OrderLan.context.getResources().getString(R.string.necesario_permiso_almacenamiento), Toast.LENGTH_SHORT).show();
                    Intent getpermission = new Intent();
                    getpermission.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    activity.startActivity(getpermission);
                }
            } else {
                requestPermission(activity,getPermissionsStorageRead());
            }
        } catch (Exception e){
            Log.e("OrderLan", "Error en Permisos::verificarPermisosEscritura", e);
        }
    }
    public static void verificarPermisosBluetooth(Activity activity)
    {
        // Unlike the storage methods, this call has no try block, so exceptions from the
        // permission check reach the caller.
        requestPermission(activity,getPermissionsBluetooth());
    }
    public static void verificarPermisosCamara(Activity activity)
    {
        requestPermission(activity,getPermissionsCamera());
    }

    public static void verificarPermisosNotificaciones(Activity activity) {
        requestPermission(activity,getPermissionsNotify());
    }
}
