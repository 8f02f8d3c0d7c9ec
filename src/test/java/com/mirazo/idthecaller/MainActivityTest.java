/*
 * Robolectric tests for the main screen: startup, lookup of an incoming number, building search
 * strings and URLs per engine and country, the options menu, exit, the battery-optimization prompt
 * and choosing an ad network. Each test builds MainActivity through a controller kept in a field.
 * Some also create idthecallerService and ring through Phone, which broadcasts a phone-state
 * change and drains the main looper. tearDown closes whichever of the two a test built. Private
 * fields are reached by reflection where a test must drive them directly.
 */
package com.mirazo.idthecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ServiceController<idthecallerService> service;

    /**
     * Runs after every test and skips fields a test left null, so a test that never builds a
     * service needs no cleanup of its own.
     */
    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * setup() drives create, start, post-create, resume and visible, so the returned activity has
     * already run its startup checks.
     */
    private MainActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /**
     * The lookup WebView's shadow records what was last loaded, so tests read the shown page
     * without rendering it.
     */
    private static ShadowWebView lookup(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.lookupView));
    }

    @Test
    public void opensWithTheStartupMessageStartsTheServiceAndAsksForPermissions() {
        MainActivity activity = open();

        assertEquals(app.getString(R.string.startup_message), lookup(activity).getLastLoadData().data);
        assertEquals(idthecallerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The first started activity is the runtime permission request, which Robolectric routes
        // to its own permission-controller package; only the first requested name is checked.
        Intent phone = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.robolectric.permissioncontroller", phone.getPackage());
        assertEquals(Manifest.permission.READ_PHONE_STATE, phone.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // no doze prompt before both permissions are granted
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void afterACallOpensOnTheNumberAndItsSearch() {
        // The service must exist before the ring because the receiver it registers stores the
        // number; the activity opened afterwards reads that stored number.
        service = Robolectric.buildService(idthecallerService.class).create();
        Phone.ring("+27821234567");
        MainActivity activity = open();

        // The expected URL is built with createSearchString itself, so this checks the wiring from
        // stored number to page, not the string's contents.
        assertEquals("+27821234567", activity.getActionBar().getTitle());
        assertEquals("https://www.bing.com/search?q=" + activity.createSearchString("+27821234567"),
                lookup(activity).getLastLoadedUrl());
    }

    @Test
    public void looksUpANewNumberWithinASecondAndBackGoesBack() {
        // Here the activity is already open when the call arrives, so it must notice the new
        // number by itself; idling one second lets any delayed main-looper work run.
        MainActivity activity = open();
        service = Robolectric.buildService(idthecallerService.class).create();
        Phone.ring("+12025550123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("+12025550123", activity.getActionBar().getTitle());
        // Worked example for +12025550123: the national digits 202 555 0123 appear dashed,
        // bracketed, spaced, with a leading 1 and with +1. Each + is written as \%2B, and the
        // formats are joined with " | ".
        assertEquals("https://www.bing.com/search?q=" + "\"202-555-0123\" | \"(202) 555 0123\" | \"1-202-555-0123\" | "
                + "\"\\%2B1-202-555-0123\" | \"\\%2B1 202 555 0123\" | \"202 555 0123\" | \"\\%2B12025550123\" | 2025550123",
                lookup(activity).getLastLoadedUrl());
        // The stored new_number flag is expected to be cleared once the number has been shown.
        assertFalse(Phone.settings().getBoolean("new_number", true));

        // With the shadow reporting history, back should step the WebView back once instead of
        // finishing the activity.
        lookup(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, lookup(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchStringsPerEngineAndCountry() throws Exception {
        MainActivity activity = open();
        // appSettings is private, so reflection fetches the instance the activity reads; later
        // field changes affect createSearchString and createURL without being saved.
        Field field = MainActivity.class.getDeclaredField("appSettings");
        field.setAccessible(true);
        AppSettings settings = (AppSettings) field.get(activity);

        settings.last_number = "+27821234567";
        settings.last_country_code = "+27";
        settings.last_country_name = "South Africa";
        String southAfrica = "\"\\%2B27821234567\" | 0821234567 | \"082 123 4567\" | \"\\%2B27 82 123 4567\" | \"(082) 123 4567\"";
        // Engines 1 to 3 give the same five formats for this South African number.
        for (int engine = 1; engine <= 3; engine++) {
            settings.use_engine_number = engine;
            assertEquals(southAfrica, activity.createSearchString(settings.last_number));
        }

        settings.last_number = "+12025550123";
        settings.last_country_code = "+1";
        settings.last_country_name = "United States";
        settings.use_engine_number = 1;
        // Engines 1 and 2 produce the same eight US formats in different orders, each behind its
        // own search host and query parameter, q= or p=.
        assertEquals("https://google.com/search?q=\"\\%2B12025550123\" | \"202-555-0123\" | \"\\%2B1 202 555 0123\" | 2025550123 | "
                + "\"202 555 0123\" | \"(202) 555 0123\" | \"\\%2B1-202-555-0123\" | \"1-202-555-0123\"", activity.createURL());
        settings.use_engine_number = 2;
        assertEquals("https://search.yahoo.com/search?p=\"\\%2B12025550123\" | \"\\%2B1 202 555 0123\" | 2025550123 | "
                + "\"202 555 0123\" | \"202-555-0123\" | \"(202) 555 0123\" | \"\\%2B1-202-555-0123\" | \"1-202-555-0123\"",
                activity.createURL());

        settings.last_number = "+442079460018";
        settings.last_country_code = "+44";
        settings.last_country_name = "United Kingdom";
        settings.use_engine_number = 1;
        // The +44 prefix is stripped to leave 2079460018; engine 1 yields four formats and engine
        // 3 yields eight.
        assertEquals("\"\\%2B442079460018\" | 2079460018 | \"\\%2B44 207 946 0018\" | \"207 946 0018\"",
                activity.createSearchString(settings.last_number));
        settings.use_engine_number = 3;
        assertEquals("\"\\%2B442079460018\" | 2079460018 | \"\\%2B44 207 946 0018\" | \"207 946 0018\" | \"(207) 946 0018\" | "
                + "\"44-207-946-0018\" | \"207-946-0018\" | \"207 946 0018\"", activity.createSearchString(settings.last_number));

        // too few digits for an area code: the digits stand in for it
        settings.last_number = "12";
        // With +1 and the digits 12, every area-code and exchange slot becomes 12, giving forms
        // such as (12) 12 and 1-12.
        settings.last_country_code = "+1";
        settings.last_country_name = "United States";
        assertEquals("\"12\" | \"(12) 12\" | \"1-12\" | \"\\%2B1-12\" | \"\\%2B1 12\" | \"12\" | \"12\" | 12",
                activity.createSearchString(settings.last_number));
    }

    @Test
    public void menuSharesAndOpensAboutSettingsRejectListAndPrivacyPolicy() {
        MainActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        // Emptied so that each later getNextStartedActivity returns the intent from the menu item
        // just selected.
        while (shadow.getNextStartedActivity() != null) {
            // the permission requests
        }

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = shadow.getNextStartedActivity();
        // Share and privacy wrap their real intent in a chooser, and the inner intent travels as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is an HTML string resource, so the expected value is its rendered plain
        // text.
        assertEquals(Html.fromHtml(app.getString(R.string.share_text)).toString(),
                send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_reject_list));
        assertEquals(RejectListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy));
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, privacy.getAction());
        Intent view = privacy.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://app-vendor.example/id-the-caller-privacy-policy", view.getDataString());
    }

    @Test
    public void exitAsksThenStopsTheServiceAndCloses() {
        MainActivity activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        // Exit first only asks; nothing stops until the positive button is clicked and the looper
        // has run the posted work.
        assertFalse(activity.isFinishing());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(idthecallerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dozePromptKeepsDontAskAgain() {
        // With both permissions granted and a resolvable battery-optimization settings screen,
        // opening is expected to show the prompt, unlike the first test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        ResolveInfo settingsScreen = new ResolveInfo();
        settingsScreen.activityInfo = new ActivityInfo();
        settingsScreen.activityInfo.packageName = "com.android.settings";
        settingsScreen.activityInfo.name = "BatteryOptimization";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), settingsScreen);
        open();

        AlertDialog doze = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(doze);
        ((CheckBox) doze.findViewById(R.id.cbDontAsk)).setChecked(true);
        // Dismissing with the negative button while the don't-ask box is ticked should store
        // nodoze as true.
        doze.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Phone.settings().getBoolean("nodoze", false));

        // Clears the record of shown dialogs, so only a dialog raised by the resume below could
        // fail the check.
        ShadowAlertDialog.reset();
        main.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adNetworkIsPickedFromTheSelectPageTitle() throws Exception {
        // Each network name reaches the activity as the select page; exactly one of the three ad
        // views should end up visible.
        MainActivity imad = pickNetwork("imad");
        assertEquals(View.VISIBLE, imad.findViewById(R.id.im_adview).getVisibility());
        assertEquals(View.GONE, imad.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, imad.findViewById(R.id.startAppBanner).getVisibility());
        assertEquals("http://adserver.example/iads/ad.php?distributor=Google&package=com.mirazo.idthecaller&lang=en",
                shadowOf((WebView) imad.findViewById(R.id.im_adview)).getLastLoadedUrl());
        // Closes this activity before the next open(), which overwrites the main field.
        tearDown();

        MainActivity startApp = pickNetwork("startapp");
        assertEquals(View.VISIBLE, startApp.findViewById(R.id.startAppBanner).getVisibility());
        assertEquals(View.GONE, startApp.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, startApp.findViewById(R.id.im_adview).getVisibility());
        tearDown();

        // An unrecognized name falls back to the adView banner.
        MainActivity other = pickNetwork("no such network");
        assertEquals(View.VISIBLE, other.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.startAppBanner).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.im_adview).getVisibility());
    }

    /**
     * Opens a fresh activity, loads the given name into a new WebView, then reports that page
     * finished (progress 100) to the private webClient, which is when the activity picks a
     * network.
     */
    private MainActivity pickNetwork(String title) throws Exception {
        MainActivity activity = open();
        Field field = MainActivity.class.getDeclaredField("webClient");
        field.setAccessible(true);
        WebView selectPage = new WebView(activity);
        selectPage.loadUrl(title);
        ((WebChromeClient) field.get(activity)).onProgressChanged(selectPage, 100);
        return activity;
    }
}
