/*
 * Runs as a foreground service that keeps the phone state receiver registered, so caller
 * notifications only appear while the service is alive. onCreate takes a partial wake lock,
 * registers the receiver and shows the foreground notification; onDestroy unregisters the receiver
 * and releases the lock.
 */
package com.mirazo.idthecaller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

public class idthecallerService extends Service {
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private PhonestateReceiver phonestateReceiver;
    private NotificationManager notificationManager;
    private String NOTIFICATION_CHANNEL_ID = "SERVICE_INFO";

    public idthecallerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IDTheCaller: Taking Partial Wake Lock.");
        // Acquired with no timeout, so the CPU stays awake until onDestroy releases the lock.
        wakeLock.acquire();
        phonestateReceiver = new PhonestateReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
        // Registered at run time, so the receiver gets broadcasts only as long as this service
        // lives.
        registerReceiver(phonestateReceiver, filter);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel();
        // The channel is created first because on API 26 and up the foreground notification needs
        // it. Id 1 keeps this notification apart from the receiver's caller notifications, which
        // use id 2.
        startForeground(1, createNotification(getText(R.string.notification_service_started).toString()));

        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId){
        // The default result, START_STICKY for current target versions, asks the system to
        // recreate the service after killing it.
        return super.onStartCommand(intent,flags,startId);
    }
    /**
     * A channel of its own lets the user silence service status apart from caller information.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getText(R.string.service_status_notifications);
            String description = getText(R.string.notification_channel_description).toString();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification createNotification(String text) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(text)
                    .setContentText(getText(R.string.tap_to_control))
                    .setColor(Color.BLUE)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .build();
        }
        else {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification = new Notification.Builder(this)
                    .setContentTitle(text)
                    .setContentText(getText(R.string.tap_to_control))
                    .setColor(Color.BLUE)
                    .setContentIntent(pendingIntent)
                    .setSound(alarmSound)
                    .setSmallIcon(R.drawable.ic_notification)
                    .build();
        }

        return notification;
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate set up.
        unregisterReceiver(phonestateReceiver);
        wakeLock.release();
        super.onDestroy();
    }

}
