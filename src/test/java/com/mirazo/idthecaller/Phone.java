package com.mirazo.idthecaller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Sends the phone-state broadcasts that the telephony system would, and reads the stored settings.
 */
final class Phone {

    /** A RINGING broadcast; a null number rings as a private caller. */
    static void ring(String number) {
        send(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    static void hangUp() {
        send(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /**
     * The same preferences file the app keeps its settings in, so tests can read keys such as
     * last_number directly.
     */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static void send(String state, String number) {
        Intent intent = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idles so the receiver has run before the caller asserts anything. hangUp sends IDLE with
        // no number.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
