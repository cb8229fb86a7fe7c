package com.galriren.ocm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.galriren.clases.OrderLan;

/**
 * Receives the broadcasts registered in OrderLan.onCreate: the configuration and print formats
 * pushed by the service over UDP (KEY_DATO), Bluetooth link changes, screen and power changes.
 */
public class OrderLanBroadcastReceiver extends BroadcastReceiver {

    public OrderLanBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String accion = intent.getAction();
            if (OrderLan.BROADCAST_UPLOAD_CONFIG.equals(accion)) {
                // XML of the database's preferences sent by the service.
                OrderLan.RestaurarUserPrefs(intent.getStringExtra("KEY_DATO"));
            } else if (OrderLan.BROADCAST_PRINT_FORMAT.equals(accion)) {
                // "nombre|contenido" of a print format file.
                OrderLan.guardarFormato(intent.getStringExtra("KEY_DATO"));
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(accion) || BluetoothAdapter.ACTION_STATE_CHANGED.equals(accion)) {
                // The printer link may be gone: let conectarImpresora try again.
                OrderLan.bIntentarConectarBTPrinter = true;
            } else if (Intent.ACTION_POWER_CONNECTED.equals(accion) || Intent.ACTION_POWER_DISCONNECTED.equals(accion)) {
                // In the cradle means charging from AC, as OrderLan.deviceIsInCradle.
                Intent bateria = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                OrderLan.mIsInCradle = bateria != null && bateria.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC;
            } else if (Intent.ACTION_SCREEN_OFF.equals(accion)) {
                // With the screen lock setting on, the employee is asked again after the screen goes off.
                if (OrderLan.bBloqueoPantalla && OrderLan.getCurrentActivity() != null) {
                    OrderLan.seleccionarEmpleado(OrderLan.getCurrentActivity());
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error OrderLanBroadcastReceiver::onReceive", e);
        }
    }
}
