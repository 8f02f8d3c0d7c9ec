/*
 * Reacts to phone state broadcasts: on each change into ringing it looks up the incoming number in
 * the contacts and in the reject list kept by DBManager. For an unknown number it stores the
 * number, its country code and its country name in AppSettings and posts a caller notification. A
 * ringing broadcast without a number posts a private number notification instead. The country
 * helpers turn each number into E.164 form with libphonenumber and parse it again from there.
 * onReceive sets the context field that the other methods read, so it must run before any of them
 * on an instance.
 */
package com.mirazo.idthecaller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class PhonestateReceiver extends BroadcastReceiver {

    /**
     * Set at the top of each onReceive; the contact lookup and the notification builders read it,
     * and it stays null on an instance that has not yet received a broadcast.
     */
    private Context context;
    /**
     * Built anew on each broadcast, so last_state and new_state carry over to the next broadcast
     * only because they are written back through commitSettings.
     */
    private AppSettings settings;
    private static String TAG = "phonestateReceiver";
    /**
     * Shared by the caller and private number notifications; the service posts on its own
     * SERVICE_INFO channel.
     */
    private String NOTIFICATION_CHANNEL_ID = "CALLER_INFO";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        settings = new AppSettings(context);
        // While deactivated the method returns before touching the state pair, so broadcasts in
        // that time leave it as it was.
        if (!AppSettings.activated)
            return;

        // Example: a call that rings from idle gives last_state IDLE and new_state RINGING and
        // goes on; when it is answered, the next broadcast gives RINGING and OFFHOOK and stops at
        // the check below.
        settings.last_state = settings.new_state;
        settings.new_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        settings.commitSettings();
        // The state pair is saved before this check so that the next broadcast compares against
        // it; a repeated RINGING broadcast for the same call is dropped, and only the transition
        // into RINGING goes on. A RINGING without a number does not count as that transition.
        if (!settings.new_state.equals(TelephonyManager.EXTRA_STATE_RINGING) || settings.new_state.equals(settings.last_state))
            return;
        // get incoming number
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Contacts are checked before the reject list, so a number that is both a contact and on
        // the list is dismissed without being counted as rejected.
        if (incomingNumber != null) {
            // get contact name
            if (getContactNameFromNumber(incomingNumber) != null) {
                // number is in address book, dismiss
                return;
            }
            // A number on the reject list is counted, then dismissed like a contact.
            DBManager dbManager = new DBManager(context);
            dbManager.open();
            // The database is held open only for this one call.
            boolean rejected = dbManager.rejectIncomingNumber(incomingNumber);
            dbManager.close();
            if (rejected) {
                return;
            }
            // new_number is only ever set to true here and is never cleared by this class; when
            // the same number rings again it keeps its old value.
            if (!incomingNumber.equalsIgnoreCase(settings.last_number)){
                settings.new_number = true;
            }
            // getCountryCode gives 0 when the number cannot be parsed, which is stored as "+0";
            // for "+4930123456" it gives 49, stored as "+49".
            settings.last_country_code = "+" + Integer.toString(getCountryCode(incomingNumber));
            settings.last_number = incomingNumber;
            settings.last_country_name= getCountryNameOfPhoneNumber(incomingNumber);
            // Committed before notifying because createNotification builds its text from
            // settings.last_number.
            settings.commitSettings();
            sendMainNotification();
            return;
        }
        else {
            Log.i("onReceive", "number is null");
            // A RINGING broadcast without a number extra is reported as a private number. Current
            // Android sends the same call's RINGING again with the number, so the state is put back
            // to let that one through.
            settings.new_state = settings.last_state;
            settings.commitSettings();
            sendPrivateNumberNotification();
            return;
        }
    }

    /**
     * Called before each notify because on API 26 and up a notification can only be posted on an
     * existing channel; creating one again with the same id does not add a second. Below API 26
     * there are no channels and this does nothing.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getText(R.string.caller_information_notifications);
            String description = context.getText(R.string.notification_channel_description).toString();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * The content text is the stored number followed by its country name, which is worked out
     * again here rather than read from settings. Tapping the notification or its lookup action
     * opens MainActivity through the same PendingIntent. Below API 26 the default notification
     * sound is set on the notification itself; from API 26 the sound follows the channel's high
     * importance.
     */
    private Notification createNotification() {
        Intent mainIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
        Notification.Action action = new Notification.Action.Builder(R.drawable.ic_lookup, context.getText(R.string.lookup), pendingIntent).build();
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notification  = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(context.getText(R.string.notification_title))
                    .setContentText(settings.last_number + " " + getCountryNameOfPhoneNumber(settings.last_number))
                    .setTicker(context.getText(R.string.notification_ticker))
                    .setColor(Color.BLUE)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .addAction(action)
                    .build();
        }
        else {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification = new Notification.Builder(context)
                    .setContentTitle(context.getText(R.string.notification_title))
                    .setContentText(settings.last_number + " " + getCountryNameOfPhoneNumber(settings.last_number))
                    .setTicker(context.getText(R.string.notification_ticker))
                    .setColor(Color.BLUE)
                    .setContentIntent(pendingIntent)
                    .setSound(alarmSound)
                    .setSmallIcon(R.drawable.ic_notification)
                    .addAction(action)
                    .build();
        }

        return notification;
    }

    /**
     * Same layout as createNotification but in red, with fixed texts and no lookup action, since
     * there is no number to look up.
     */
    private Notification createPrivateNumberNotification() {
        Intent mainIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(context.getText(R.string.notify_private_number))
                    .setContentText(context.getText(R.string.notify_private_number_text))
                    .setTicker(context.getText(R.string.notify_private_number))
                    .setColor(Color.RED)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .build();
        }
        else{
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification = new Notification.Builder(context)
                    .setContentTitle(context.getText(R.string.notify_private_number))
                    .setContentText(context.getText(R.string.notify_private_number_text))
                    .setTicker(context.getText(R.string.notify_private_number))
                    .setColor(Color.RED)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setSound(alarmSound)
                    .build();
        }
        return notification;
    }

    /**
     * Both notifications in this class use id 2, so a private number notification replaces a
     * caller notification and the other way round; the service's foreground notification uses id 1
     * and is left alone.
     */
    public void sendMainNotification() {
        createNotificationChannel();
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int PN_IDENTIFIER = 2;
        mgr.notify(PN_IDENTIFIER, createNotification());
    }

    private void sendPrivateNumberNotification() {
        createNotificationChannel();
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int PN_IDENTIFIER = 2;
        mgr.notify(PN_IDENTIFIER, createPrivateNumberNotification());

    }

    /**
     * Queries the PhoneLookup filter URI, which matches the number against stored contact numbers,
     * and returns the display name of the first match. Returns null when there is no match, when
     * the query gives no cursor, or when any exception is thrown, such as without contacts
     * permission; in each of these cases onReceive treats the caller as unknown.
     */
    public String getContactNameFromNumber(String number)
    {
        String name = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor contactLookup = contentResolver.query(Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

            if (contactLookup != null) {
                if (contactLookup.moveToFirst()) {
                    name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                }

                contactLookup.close();
            }
        }
        catch (Exception e) {
        }

        return name;
    }
    /**
     * Numbers without a leading "+" are parsed against the device locale's country; numbers with
     * one use "ZZ", which needs the international prefix. Returns "" when parsing fails, as for an
     * empty input.
     */
    public String convertPhoneNumber(String in, PhoneNumberUtil.PhoneNumberFormat format) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String result = "";

        // in must not be null, since startsWith would throw. Example: "0301234567" on a device set
        // to Germany is parsed with region DE and comes out in E.164 as "+49301234567"; with no
        // country in the locale the parse fails.
        if (!in.startsWith("+")) {
            try {
                Phonenumber.PhoneNumber pn = phoneUtil.parse(in, Locale.getDefault().getCountry().toUpperCase());
                result = phoneUtil.format(pn, format);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }

        } else {
            try {
                Phonenumber.PhoneNumber pn = phoneUtil.parse(in, "ZZ");
                result = phoneUtil.format(pn, format);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }

        }

        return result;
    }

    /**
     * Returns the two letter region code for the number's country code. If the number cannot be
     * normalized, convertPhoneNumber returns "", parsing "" throws, phoneNumber stays null and the
     * result is "". A country code shared by several regions, such as 1, maps to its main region.
     */
    public String getRegionOfPhoneNumber(String number) {
        String region = "";

        // The method needs a phone number in the E.164 format with the plus sign
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        number = convertPhoneNumber(number, PhoneNumberUtil.PhoneNumberFormat.E164);

        try {
            phoneNumber = phoneUtil.parse(number, "ZZ");
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        if (phoneNumber != null) {
            try {
                region = phoneUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return region;
    }
    /**
     * Turns the region code into a country name in the device language, for example DE into
     * "Germany" on an English device; an empty region gives an empty name.
     */
    public String getCountryNameOfPhoneNumber(String number) {
        String country_name = "";
        String region = getRegionOfPhoneNumber(number);
        if (!region.equals("")) {
            country_name = new Locale("", region).getDisplayCountry(Locale.getDefault());
        }
        return country_name;
    }
    /**
     * Returns 0 when the number cannot be parsed: phoneNumber is then null, and the exception from
     * calling it is caught, leaving code at 0.
     */
    public int getCountryCode(String number) {
        int code = 0;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        number = convertPhoneNumber(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        try {
            phoneNumber = phoneUtil.parse(number, "ZZ");
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        try {
            code = phoneNumber.getCountryCode();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return code;
    }

}
