/*
 * Runs the app once inside Robolectric and prints what a user would see. The main activity is
 * launched as from the launcher, the service it asked for is created and started, and an optional
 * ring is broadcast. After two seconds of main-looper time it prints the action-bar title, the
 * lookup page's URL or startup data, and each posted notification's title and text. It then
 * destroys the service and the activity.
 */
package com.mirazo.idthecaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: does for the app what Android would. Run with {@code mvn -q test -Dtest=StartApp},
 * optionally with {@code -Dcall=NUMBER} (an empty value rings as a private number).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Builds the service from the intent MainActivity started during setup, then delivers a
        // start command with flags 0 and start id 1.
        ServiceController<idthecallerService> service = Robolectric.buildService(idthecallerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        String call = System.getProperty("call");
        if (call != null) {
            Intent ringing = new Intent("android.intent.action.PHONE_STATE")
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
            if (!call.isEmpty()) {
                ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, call);
            }
            app.sendBroadcast(ringing);
        }
        // idleFor runs every main-looper task due within two seconds, including delivery of the
        // broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        MainActivity activity = main.get();
        System.out.println("Title: " + activity.getActionBar().getTitle());
        ShadowWebView lookup = shadowOf((WebView) activity.findViewById(R.id.lookupView));
        // Without a call the view holds the startup message loaded as data rather than a URL, so
        // its data is printed.
        System.out.println("Lookup view: " + (lookup.getLastLoadedUrl() != null
                ? lookup.getLastLoadedUrl() : lookup.getLastLoadData().data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        service.destroy();
        main.pause().stop().destroy();
    }
}
