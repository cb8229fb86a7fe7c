/*
 * Lists, deletes and checks for files in the app's "databases" directory. Each of the three
 * methods separately resolves the app data directory through the PackageManager, using the static
 * context held by OrderLan. The methods then scan that directory's entries by file name and share
 * no state between calls.
 */
package com.galriren.datasources;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galriren.clases.OrderLan;

import java.io.File;
import java.util.ArrayList;

public class DSBaseDatos {

    public ArrayList<String> getBasesDatosAlmacenadas(){
        PackageManager packManager = OrderLan.context.getPackageManager();
        String packName = OrderLan.context.getPackageName();
        try {
            // If the package lookup fails, packName keeps the bare package name, and the path
            // built below becomes the relative "<package>/databases".
            PackageInfo pack = packManager.getPackageInfo(packName, 0);
            packName = pack.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Login", "Error paquete no encontrado leyendo bases de datos", e);
        }
        File root = new File(packName + "/databases");
        ArrayList<String> listaBasesDatos = new ArrayList<>();

        // listFiles returns null when the directory is missing or cannot be read. In that case the
        // list stays empty.
        File[] lista = root.listFiles();
        if (lista != null) { // El directorio puede no existir
            for (File archivo : lista) {
                // Skips companion files whose names contain "-journal". For example,
                // "ventas.db-journal" is left out, while "ventas.db" is kept.
                if (!archivo.getName().contains("-journal")) listaBasesDatos.add(archivo.getName());
            }
        }

        return listaBasesDatos;
    }

    public void eliminarBaseDatos(String bbdd){
        PackageManager packManager = OrderLan.context.getPackageManager();
        String packName = OrderLan.context.getPackageName();
        try {
            PackageInfo pack = packManager.getPackageInfo(packName, 0);
            packName = pack.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Login", "Error paquete no encontrado leyendo bases de datos", e);
        }
        File root = new File(packName + "/databases");

        File[] lista = root.listFiles();
        if (lista != null) { // El directorio puede no existir
            for (File archivo : lista) {
                // Matches the exact file name only. The boolean returned by delete is ignored, so
                // a failed deletion is silent.
                if (archivo.getName().equals(bbdd)) archivo.delete();
            }
        }
    }

    public boolean existeBaseDatos(String bbdd){
        boolean existe=false;
        PackageManager packManager = OrderLan.context.getPackageManager();
        String packName = OrderLan.context.getPackageName();
        try {
            PackageInfo pack = packManager.getPackageInfo(packName, 0);
            packName = pack.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Login", "Error paquete no encontrado leyendo bases de datos", e);
        }
        File root = new File(packName + "/databases");

        File[] lista = root.listFiles();
        if (lista != null) { // El directorio puede no existir
            for (File archivo : lista) {
                // Becomes true if any entry's name equals bbdd exactly. A missing directory gives
                // false.
                if (archivo.getName().equals(bbdd)) existe=true;
            }
        }
        return existe;
    }
}
