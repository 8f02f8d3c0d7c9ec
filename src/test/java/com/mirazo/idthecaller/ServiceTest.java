/*
 * Tests idthecallerService's lifecycle and its start on boot. Creating the service puts it in the
 * foreground, takes a wake lock and registers the phone-state receiver, and destroying it releases
 * the lock and unregisters the receiver. A boot broadcast starts the service only when the stored
 * autostart setting is on.
 */
package com.mirazo.idthecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void runsInTheForegroundWithAWakeLockAndTheReceiverWhileItRuns() {
        ServiceController<idthecallerService> service = Robolectric.buildService(idthecallerService.class).create();

        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Caller identification is on", foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The lock object is kept so its released state can still be checked after destroy.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertTrue(receiverRegistered());

        service.destroy();
        assertFalse(wakeLock.isHeld());
        assertFalse(receiverRegistered());
    }

    private boolean receiverRegistered() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof PhonestateReceiver);
    }

    @Test
    public void bootStartsTheServiceWhenAutostartIsOn() {
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // autostart is not written here, so this depends on the value read when nothing is stored.
        assertEquals(idthecallerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootLeavesTheServiceWhenAutostartIsOff() {
        Phone.settings().edit().putBoolean("autostart", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // A null result means no service start was recorded.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
