/*
 * Starts idthecallerService when the broadcast arrives, but only if the stored autostart setting
 * is true.
 */
package com.mirazo.idthecaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BootcompletedReceiver extends BroadcastReceiver {

    private AppSettings settings;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Constructing AppSettings reloads the static autostart flag from storage before it is
        // checked.
        settings = new AppSettings(context);
        if(settings.autostart) {
            Intent serviceIntent = new Intent(context, idthecallerService.class);
            // From Android 8.0 a background start needs startForegroundService, after which the
            // service must call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
