/*
 * Runs a started Android service that listens for UDP broadcasts on port 18083 on one background
 * thread and reacts to the text of each datagram. Known commands are either rebroadcast inside the
 * app through LocalBroadcastManager, carrying the sender address and the message or a file name,
 * or handled at once with a notification and toast, a robot call or a configuration export. The
 * listener thread and stopListen share the socket and the restart flag, both volatile.
 * onStartCommand raises the flag and starts the thread, and onDestroy clears it and closes the
 * socket so the waiting receive stops.
 */
package com.galriren.ocm;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galriren.actions.ExportarConfiguracion;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UDPListenerService extends Service {
    /**
     * Only one listener thread at a time; onStartCommand checks isAlive before starting another.
     */
    Thread UDPBroadcastThread;
    volatile DatagramSocket socket;
    private volatile Boolean shouldRestartSocketListen = true;

    //This is the main function of the thread, which tries to connect to UDP port so it can listen for UDP broadcasts
    private void listenAndWaitAndThrowIntent(Integer port) throws Exception {
        // Each call handles at most one datagram, and the loop in startListenForUDPBroadcast
        // repeats it.
        try {
            // A fresh buffer each call; datagrams over 15000 bytes are cut off.
            byte[] recvBuf = new byte[15000];
            //Si el socket no existe o se ha quedado cerrado, vuelve a abrir conexion
            if (socket == null || socket.isClosed()) {
                socket = new DatagramSocket(port);
                socket.setBroadcast(true);
            }
            DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
            Log.i("OrderLan", "Esperando UDP broadcast");
            if (socket != null && !socket.isClosed()) {
                socket.receive(packet);
                String senderIP = packet.getAddress().getHostAddress();
                // getData returns the whole buffer, not just the received length. Example:
                // "BM_TICKETS_CHANGE" fills 17 bytes and leaves 14983 zero bytes, which trim
                // strips along with any outer spaces.
                String message = new String(packet.getData()).trim();
                processIntent(senderIP, message);
                // When a stop was requested during processing, the socket is closed here;
                // otherwise it stays open for the next call.
                if (!shouldRestartSocketListen)
                {
                    socket.close();
                }
            }
        } catch (Exception e) {
            // Closing the socket from stopListen() also raises an exception here; that case is not logged
            if ((socket != null && !socket.isClosed())) {
                // A still-open socket means the error came from receiving or processing, not from
                // a deliberate close.
                Log.w("OrderLan", "Error UDPListenerService::listenandwairandthrowintent", e);
            } else if (shouldRestartSocketListen) {
                // The port could not be bound: log it and wait before the loop retries, so a port
                // that frees up later is still taken, without spinning.
                Log.w("OrderLan", "Error UDPListenerService::listenandwairandthrowintent", e);
                // An interrupt during this sleep leaves the method and ends the listener thread
                // through the catch in run.
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Checks run in order and the first match wins. Equality, contains and startsWith are mixed,
     * so "BM_COMANDAS_CHANGE" matches anywhere in the text, while messages that match nothing are
     * ignored.
     */
    private void processIntent(String senderIP, String message)
    {
        Intent intent;
        try
        {
            if (message.equals("BM_TICKETS_CHANGE") ||  message.equals("BM_TICKETS_FORCE_RELOAD"))
            {
                //Lanzar recepcion tickets
                intent = new Intent("UDP_RELOAD_TICKETS");
                intent.putExtra("KEY_SENDER", senderIP);
                intent.putExtra("KEY_MESSAGE", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }else if (message.contains("BM_COMANDAS_CHANGE"))
            {
                intent = new Intent("UDP_RELOAD_COMANDAS");
                intent.putExtra("KEY_SENDER", senderIP);
                intent.putExtra("KEY_MESSAGE", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }else if (message.contains("BM_AUTOCONFIG"))
            {
                intent = new Intent("UDP_AUTOCONFIG");
                intent.putExtra("KEY_SENDER", senderIP);
                intent.putExtra("KEY_MESSAGE", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }else if (message.startsWith("MSG_BELLABOT_"))
            {
                // Removes every occurrence of the prefix, not just the leading one.
                message = message.replace("MSG_BELLABOT_","");
                // Robot messages are dropped unless the robot is both enabled and connected.
                if (OrderLan.bRobotActivado && OrderLan.mBellaBot.bConectado)
                {
                    OrderLan.mBellaBot.notificacionRecibida(message);
                }
            }else if (message.equals("MSG_TEST"))
            {
                OrderLan.crearNotificacion(OrderLan.NOTIF_ID_TEST, "OrderLan Test", "Mensaje de TEST recibido", R.drawable.ic_launcher, 15);
                OrderLan.mostrarToastDesdeThread("Mensaje de TEST recibido", Toast.LENGTH_SHORT);
            }else if (message.equals("MSG_DOWNLOAD_CONFIG"))
            {
                String sMensaje = "Solicitada configuración para almacenar en el servicio";
                OrderLan.crearNotificacion(400, "Servicio OrderL@n", sMensaje, R.drawable.ic_launcher, 15);
                OrderLan.mostrarToastDesdeThread(sMensaje, Toast.LENGTH_SHORT);
                // Runs the export on the thread pool, so it does not block the listener.
                new ExportarConfiguracion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else if (message.startsWith("MSG_UPDATE_CONFIG"))
            {
                // Takes the text after the first '|'. Example: "MSG_UPDATE_CONFIG|a.xml" gives
                // "a.xml"; with no '|', indexOf gives -1, so the whole message is sent.
                String sFichero = message.substring(message.indexOf("|")+1, message.length());
                intent = new Intent("MSG_UPDATE_CONFIG");
                intent.putExtra("KEY_DATO", sFichero);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }else if (message.startsWith("MSG_PRINT_FORMAT"))
            {
                String sFichero = message.substring(message.indexOf("|")+1, message.length());
                intent = new Intent("MSG_PRINT_FORMAT");
                intent.putExtra("KEY_DATO", sFichero);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }else if (message.startsWith("MSG_IDENTIFICAR"))
            {
                OrderLan.crearNotificacion(400, "OrderL@n Servicio", "Identificación de dispositivo", R.drawable.ic_launcher, 15);
                OrderLan.mostrarToastDesdeThread("Mensaje de identificación recibido", Toast.LENGTH_SHORT);
            }
        }catch (Exception e) {
            // Any failure is logged and the listener keeps going.
            Log.e("OrderLan", "Error UDPListenerService::processIntent", e);
        }
    }

    void startListenForUDPBroadcast() {
        UDPBroadcastThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Integer port = 18083;
                    while (shouldRestartSocketListen) {
                        listenAndWaitAndThrowIntent(port);
                    }
                } catch (Exception e) {
                    Log.i("UDP", "no longer listening for UDP broadcasts cause of error " + e.getMessage());
                }
            }
        });
        UDPBroadcastThread.start();
    }

    /**
     * The flag is cleared before closing, so the receive the close unblocks ends with a closed
     * socket and a false flag. That error is neither logged nor followed by a sleep, and the loop
     * exits.
     */
    void stopListen() {
        try {
            shouldRestartSocketListen = false;
            if (socket != null){ socket.close(); }
        }
        catch (Exception e) {
            Log.e("OrderLan", "Error UDPListenerService::stopListen", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        stopListen();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            // Raising the flag again lets a restart after stopListen work. A thread that is still
            // alive, for example one still in its retry sleep, is reused.
            shouldRestartSocketListen = true;
            if (UDPBroadcastThread == null || !UDPBroadcastThread.isAlive()) {
                startListenForUDPBroadcast();
            }
            Log.i("UDP", "Service started");
        }catch (Exception e) {
            Log.e("OrderLan", "Error UDPListenerService::onStartCommand", e);
        }
        // START_STICKY makes the system recreate the service after killing it; the intent may then
        // be null, which is harmless because it is unused here.
        return START_STICKY;
    }
}
