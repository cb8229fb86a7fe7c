/*
 * Builds and posts one Android notification through NotificationCompat, in inbox style with up to
 * four extra lines and a tap action that opens NotificationActivity. All content settings live in
 * static fields, so every TNotification instance shares them. getInstance caches one instance per
 * notification ID and replaces it whenever a different ID is asked for, which resets every setting
 * to its default. Callers get the instance, call the setters, then showNotification or
 * updateNotification, and cancelNotification removes the notification with the same ID. On Android
 * 8 and later a channel is registered before any notification is built.
 */
package com.galriren.notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

import java.util.Calendar;

public final class TNotification {
    private static final String CHANNEL_ID = "OrderL@n";
    private static final String CHANNEL_NAME = "Notificaciones generales";

    /**
     * ID passed to the notification manager; posting again with the same value replaces the shown
     * notification instead of adding a new one.
     */
    private int notifyID;
    /**
     * Cached instance returned by getInstance; it only remembers the last ID asked for.
     */
    private static TNotification Notif = null;
    private static Activity activity;
    private static Context context;
    private static Intent intent;
    private static int smallIcon;
    private static int largeIcon;
    private static String bigTextoLinea1;
    private static String bigTextoLinea2;
    private static String bigTextoLinea3;
    private static String bigTextoLinea4;
    private static String bigTitulo;
    private static String contentTitulo;
    private static String contentTexto;
    private static String contentInfo;
    private static boolean autoCancel;
    private static boolean progressIndeterminate;
    private static String ticker;

    /**
     * Resets every shared static setting: texts empty, launcher icon, auto-cancel on and progress
     * indeterminate. The tap intent targets NotificationActivity's class through the application
     * context held by OrderLan.
     */
    private TNotification(int id)
    {
        activity = new NotificationActivity();
        context = OrderLan.context;
        intent = new Intent(context, activity.getClass());
        smallIcon = R.drawable.ic_launcher;
        largeIcon = R.drawable.ic_launcher;
        bigTitulo = "";
        bigTextoLinea1 = "";
        bigTextoLinea2 = "";
        bigTextoLinea3 = "";
        bigTextoLinea4 = "";
        contentTitulo = "";
        contentTexto = "";
        contentInfo = "";
        ticker = "";
        autoCancel = true;
        progressIndeterminate = true;
        this.notifyID = id;
    }

    /**
     * Example: getInstance(5) twice returns the same object with its settings kept. A later
     * getInstance(7) builds a new instance, so texts set for 5 are wiped and the channel is
     * registered again.
     */
    public static TNotification getInstance(int id)
    {
        if ((Notif == null) || (Notif.notifyID != id)) {
            Notif = new TNotification(id);
            createNotificationChannel();
        }
        return Notif;
    }

    /**
     * Builds from the current settings on each call, so setters called in between take effect.
     */
    public void showNotification()
    {
        NotificationCompat.Builder notification = createNotification();
        displayNotification(notification);
    }

    public void cancelNotification()
    {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(OrderLan.context);
        notificationManager.cancel(this.notifyID);
    }

    /**
     * Same outcome as showNotification: notifying with an ID already shown replaces its content
     * and refreshes the time given to setWhen.
     */
    public void updateNotification()
    {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(OrderLan.context);
        NotificationCompat.Builder notification = createNotification();
        notificationManager.notify(this.notifyID, notification.build());
    }

    private PendingIntent preparePendingIntent()
    {
        //clearTop and singleTop para que use una actividad que ya existe y no cree una nueva
        //sino la mete en esa nueva actividad
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP |
                Intent.FLAG_ACTIVITY_NO_HISTORY );
        PendingIntent pendingIntent;
        // Android 12 and later need a mutability flag on every PendingIntent. With request code 0
        // and FLAG_UPDATE_CURRENT, each build updates the one existing PendingIntent's extras
        // instead of adding another.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * setProgress with a maximum of 0 shows an indeterminate bar when progressIndeterminate is
     * true and no bar when it is false.
     */
    private NotificationCompat.Builder createNotification()
    {
        PendingIntent pendingIntent = preparePendingIntent();
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        //Añadir las lineas
        inboxStyle.setBigContentTitle(bigTitulo);
        // Blank lines are skipped, so the expanded view shows only the lines that were set; no
        // line may be null, since isEmpty is called on it.
        if (!bigTextoLinea1.isEmpty()) inboxStyle.addLine(bigTextoLinea1);
        if (!bigTextoLinea2.isEmpty()) inboxStyle.addLine(bigTextoLinea2);
        if (!bigTextoLinea3.isEmpty()) inboxStyle.addLine(bigTextoLinea3);
        if (!bigTextoLinea4.isEmpty()) inboxStyle.addLine(bigTextoLinea4);

        //añadir notificación al builder
        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setContentTitle(contentTitulo)
                        .setContentText(contentTexto)
                        .setAutoCancel(autoCancel)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(smallIcon)  //obligatorio
                        .setContentInfo(contentInfo)
                        .setWhen(Calendar.getInstance().getTimeInMillis())
                        .setStyle(inboxStyle)
                        .setTicker(ticker)
                        .setProgress(0, 0, progressIndeterminate);

        return notification;
    }

    private void displayNotification(NotificationCompat.Builder notification)
    {
        //obtener notificationmanager y posteriormente pasarle la notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(OrderLan.context);
        notificationManager.notify(notifyID, notification.build());
    }

    /**
     * Later builds use this intent, because preparePendingIntent only adds flags to whatever
     * intent is stored.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Also swaps the context for the application context, but the intent keeps pointing at
     * NotificationActivity unless setIntent is called too.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setBigTitulo(String bigTitulo) {
        this.bigTitulo = bigTitulo;
    }

    public void setBigTextoLinea1(String bigTextoLinea1) {
        this.bigTextoLinea1 = bigTextoLinea1;
    }

    public void setBigTextoLinea2(String bigTextoLinea2) {
        this.bigTextoLinea2 = bigTextoLinea2;
    }

    public void setBigTextoLinea3(String bigTextoLinea3) {
        this.bigTextoLinea3 = bigTextoLinea3;
    }

    public void setBigTextoLinea4(String bigTextoLinea4) {
        this.bigTextoLinea4 = bigTextoLinea4;
    }

    public void setContentTitulo(String contentTitulo) {
        this.contentTitulo = contentTitulo;
    }

    public void setContentTexto(String contentTexto) {
        this.contentTexto = contentTexto;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public void setProgressIndeterminate(boolean progressIndeterminate) {
        this.progressIndeterminate = progressIndeterminate;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }


    /*COMPATIBILIDAD CON VERSIONES 8.+*/
    private static void createNotificationChannel() {
        // Below Android 8 there are no channels and nothing is done. Creating a channel whose ID
        // already exists does not change its importance, so repeating this for each new instance
        // is harmless.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            String description = "Canal de notificaciónes generales OrderL@n";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(description);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(OrderLan.context);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
