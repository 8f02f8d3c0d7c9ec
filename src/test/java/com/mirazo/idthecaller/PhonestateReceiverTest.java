/*
 * Tests the phone-state receiver through a created idthecallerService, whose receiver registration
 * lets Phone's broadcasts reach it. Each ring is judged by the settings it stores and by the
 * caller notification under id 2. A known contact, deactivated mode and a second ring on a ringing
 * line leave both untouched, while private and empty numbers take their own paths. The service is
 * created before each test and destroyed after it, so its receiver is registered for one test
 * only.
 */
package com.mirazo.idthecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PhonestateReceiverTest {
    private ServiceController<idthecallerService> service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        service = Robolectric.buildService(idthecallerService.class).create();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void ringingStoresTheCallerAndPostsItsNotification() {
        Phone.ring("+27821234567");

        // The country code and name are derived from the number's prefix, here +27.
        assertEquals("+27821234567", Phone.settings().getString("last_number", null));
        assertEquals("+27", Phone.settings().getString("last_country_code", null));
        assertEquals("South Africa", Phone.settings().getString("last_country_name", null));
        assertTrue(Phone.settings().getBoolean("new_number", false));
        Notification caller = notifications.getNotification(2);
        assertEquals("Unknown caller", caller.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("+27821234567 South Africa", caller.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The caller notification's first action is Lookup.
        assertEquals("Lookup", caller.actions[0].title.toString());
    }

    @Test
    public void privateNumberGetsThePrivateNotificationUntilTheNumberFollows() {
        // A null number sends RINGING without the incoming-number extra.
        Phone.ring(null);

        assertEquals("Private number", notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A private ring stores no number, so the supplied default is returned.
        assertEquals("none", Phone.settings().getString("last_number", "none"));

        // current Android rings the same call again, with the number
        Phone.ring("+27821234567");
        assertEquals("+27821234567", Phone.settings().getString("last_number", null));
        assertEquals("Unknown caller", notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // an empty number has no country
        Phone.hangUp();
        Phone.ring("");
        assertEquals("", Phone.settings().getString("last_number", null));
        assertEquals("+0", Phone.settings().getString("last_country_code", null));
    }

    @Test
    public void contactIsLeftAlone() {
        // Registers the provider below under the contacts authority, so every lookup finds a name
        // and the caller counts as a known contact.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Phone.ring("+27821234567");

        assertNull(notifications.getNotification(2));
        assertEquals("none", Phone.settings().getString("last_number", "none"));
    }

    @Test
    public void repeatedRingingIsDroppedUntilTheLineIsIdle() {
        Phone.ring("+27821234567");
        // The second ring arrives while the line is still ringing, so it is ignored and the first
        // number stays stored.
        Phone.ring("+12025550123");
        assertEquals("+27821234567", Phone.settings().getString("last_number", null));

        Phone.hangUp();
        Phone.ring("+12025550123");
        assertEquals("+12025550123", Phone.settings().getString("last_number", null));
    }

    @Test
    public void nothingWhenDeactivated() {
        // commit writes synchronously, so the flag is stored before the ring.
        Phone.settings().edit().putBoolean("activated", false).commit();
        Phone.ring("+27821234567");

        assertNull(notifications.getNotification(2));
        assertEquals("none", Phone.settings().getString("last_number", "none"));
    }

    /** A contacts provider that knows every number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        /**
         * Returns one row with a display name for every query, whatever the uri or selection, so
         * any number matches.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME });
            cursor.addRow(new Object[] { "A Friend" });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
