/*
 * Shows a web search for the most recently recorded phone number in an embedded WebView, and picks
 * which banner ad network to show. onCreate sets up the WebView and, unless appSettings.dvm is
 * set, the ad views; it then starts idthecallerService and schedules checkTimer. Every second,
 * checkTimer rereads AppSettings and, when new_number is set, loads createURL(). createURL appends
 * a query built by createSearchString from several spellings of last_number, and those helpers
 * share the southAfricanFormat flag. A hidden WebView's page title picks one ad network, which
 * handleAds then shows; onResume also asks for permissions and may prompt about battery
 * optimization.
 */
package com.mirazo.idthecaller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

	/**
	 * Distinct request codes tag the phone-state and contacts permission requests made in
	 * handlePermissions.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 123;
	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 12;

	/**
	 * Set in onCreate so the permission dialog listeners can pass this activity to
	 * requestPermissions, where "this" would mean the listener.
	 */
	public Activity activity;
	private AppSettings appSettings;
	private WebView lookupView;
	private ProgressBar progressBar;
	private DBManager dbManager = null;
	private LinearLayout adLayout1;
	private LinearLayout adLayout2;
	/**
	 * Holds the URL last loaded for a looked-up number; onResume and checkTimer both overwrite it.
	 */
	private String current_url = "http://app-vendor.example";
	private Handler handler = new Handler();
	/**
	 * Read by getAreaCode and addBracketsS to switch between a two-digit area code with a leading
	 * "0" and a three-digit one.
	 */
	private boolean southAfricanFormat = false;
	private AdView adView = null;
    private imAdview imadView;
    private Banner startAppBanner;

	/**
	 * Non-null only while the battery-optimization prompt exists; its dismiss listener sets it
	 * back to null.
	 */
	private AlertDialog dialogDoze = null;

    /**
     * Attached only to the hidden WebView of adNetworkInit; it maps that page's title to exactly
     * one ad flag, and any unknown title selects AdMob.
     */
    private WebChromeClient webClient = new WebChromeClient() {
        // Makes the selection run once per activity instance, even if progress reports 100 more
        // than once.
        boolean done = false;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!done && newProgress == 100) {
                // Example: a page titled "imad" sets only useImad, so handleAds loads the imAdview
                // and hides the AdMob and StartApp banners.
                switch (view.getTitle()) {
                    case "admob":
                        appSettings.useStartApp = false;
                        appSettings.useAdmob = true;
                        appSettings.useImad = false;
                        break;

                    case "startapp":
                        appSettings.useStartApp = true;
                        appSettings.useAdmob = false;
                        appSettings.useImad = false;
                        break;

                    case "imad":
                        appSettings.useStartApp = false;
                        appSettings.useAdmob = false;
                        appSettings.useImad = true;
                        break;
                    default:
                        appSettings.useStartApp = false;
                        appSettings.useAdmob = true;
                        appSettings.useImad = false;
                        break;

                }
                done = true;
                Log.e("ads", "Title is: " + view.getTitle());
                // Shows the chosen banner as soon as the choice is known, rather than waiting for
                // the next onResume.
                handleAds();
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setLogo(R.mipmap.ic_launcher);
		progressBar = findViewById(R.id.progressBar);
		lookupView = findViewById(R.id.lookupView);
		// This client only drives the progress bar, hiding it once loading reaches 100 and showing
		// it at any other value.
		lookupView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		activity = this;

		// Settings must be loaded before the dvm check below, which decides whether any ad SDK is
		// touched.
		appSettings = new AppSettings(this);

		// Setting a WebViewClient keeps link navigation inside lookupView, so onBackPressed can
		// step back through the visited pages.
		lookupView.setWebViewClient(new WebViewClient());
		lookupView.getSettings().setJavaScriptEnabled(true);

		// When dvm is set, no ad SDK is initialised and both ad layouts are hidden; onResume and
		// onPause guard their ad calls with the same flag.
		if (!appSettings.dvm) {
		    StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		    StartAppAd.disableSplash();
            startAppBanner = findViewById(R.id.startAppBanner);
            imadView = findViewById(R.id.im_adview);
            adView = findViewById(R.id.adView);
            // Runs after the three ad views are found, because the selection callback calls
            // handleAds, which uses all of them.
            adNetworkInit();
		} else {
			adLayout1 = findViewById(R.id.adLayout1);
			adLayout2 = findViewById(R.id.adLayout2);
			adLayout1.setVisibility(View.GONE);
			adLayout2.setVisibility(View.GONE);
		}

		//check for changes in last number
		handler.postDelayed(checkTimer, 1000);

		//do this at first run of app
		if (appSettings.new_install) {
			// Cleared and committed at once so this block runs only on the first launch after
			// install.
			appSettings.new_install = false;
			appSettings.commitSettings();
		}

		//start the service
		Intent svc = new Intent(this, idthecallerService.class);
		// The service is started on every onCreate; confirmDialog is where it is stopped.
		startService(svc);
	}

	/**
	 * True only when both READ_PHONE_STATE and READ_CONTACTS are granted; onResume uses it to gate
	 * checkDoze.
	 */
	private boolean permissionsGranted() {
		int permissionCheckPhone = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE);

		int permissionCheckContacts = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS);

		return (permissionCheckPhone == PackageManager.PERMISSION_GRANTED &&
				permissionCheckContacts == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Checks the two permissions independently, so both requests can be issued in one pass. For
	 * each one, the rationale dialog is shown first when the platform says it should be, and the
	 * request then happens only if the user taps OK.
	 */
	private void handlePermissions() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_PHONE_STATE)) {

				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				showMessageOKCancel(getText(R.string.phone_permission_rationale).toString(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(activity,
								new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
					}
				});


			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_PHONE_STATE},
						MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

				// MY_PERMISSIONS_REQUEST_READ_PHONE_STATE is an
				// app-defined int constant. The callback method gets the
				// result of the request.
			}
		}

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_CONTACTS)) {

				showMessageOKCancel(getText(R.string.contacts_permission_rationale).toString(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(activity,
								new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
					}
				});
			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_CONTACTS},
						MY_PERMISSIONS_REQUEST_READ_CONTACTS);

			}

		}
	}


	/**
	 * Cancel has no listener, so closing the dialog that way leaves the permission unrequested
	 * until handlePermissions runs again on the next onResume.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}


	/**
	 * Each handled item returns true except share, which has no return and so falls through the
	 * later checks to commitSettings and the superclass call.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		Intent launchWebIntent;

		if (id == R.id.action_share) {

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/html");
			sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.share_text)));
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
		}

		if (id == R.id.action_about) {
			Intent settingsIntent = new Intent(MainActivity.this, AboutActivity.class);
			startActivity(settingsIntent);
			return true;
		}

		if (id == R.id.action_settings) {
			Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
			startActivity(settingsIntent);
			return true;
		}

		if (id == R.id.action_reject_list) {
			startActivity(new Intent(MainActivity.this, RejectListActivity.class));
			return true;
		}

		if (id == R.id.action_add_reject) {
			// "none" means no call has been recorded yet, so there is no number to add.
			if (appSettings.last_number.equalsIgnoreCase("none")) {
				Toast.makeText(this, getText(R.string.no_number_to_add), Toast.LENGTH_SHORT).show();
			} else {
				// A fresh DBManager is opened and closed around the single insert, so no
				// connection stays open after the toast.
				dbManager = new DBManager(this);
				dbManager.open();
				dbManager.insertNumber(appSettings.last_number);
				dbManager.close();
				Toast.makeText(this, appSettings.last_number + " " + getText(R.string.added_to_reject_list), Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		if (id == R.id.action_privacy) {
			launchWebIntent = new Intent(Intent.ACTION_VIEW);
			launchWebIntent.setData(Uri.parse("http://app-vendor.example/id-the-caller-privacy-policy"));
			startActivity(Intent.createChooser(launchWebIntent, "See Privacy Policy with:"));

			return true;
		}
		if (id == R.id.action_exit) {
			confirmDialog();
			return true;
		}
		// Reached only by the share item and by ids not matched above.
		appSettings.commitSettings();
		return super.onOptionsItemSelected(item);
	}

//make the nice search string

	public String createSearchString(String num) {
		String searchstring = "";

		switch (appSettings.use_engine_number) {
			case 1:
				switch (appSettings.last_country_name.toUpperCase()) {

					case "SOUTH AFRICA":
						// addBracketsS and getAreaCode read southAfricanFormat, so it must be set
						// before building the string and cleared after. That keeps other countries
						// on the three-digit area code.
						southAfricanFormat = true;
						// Example with "+27821234567" and code "+27": the pieces are
						// "+27821234567", 0821234567, "082 123 4567", "+27 82 123 4567" and "(082)
						// 123 4567", quoted as shown.
						searchstring = addQuotes(appSettings.last_number) + " | " + replaceCountryCode(appSettings.last_number) + " | " + addQuotes(insertSpaces(replaceCountryCode(appSettings.last_number))) + " | "
								+ addQuotes(appSettings.last_country_code + " " + insertSpaces(removeCountryCode(appSettings.last_number))) + " | " + addQuotes(addBracketsS(appSettings.last_number));
						searchstring = replacePlus(searchstring);
						southAfricanFormat = false;
						break;
					case "UNITED STATES":
						searchstring = addQuotes(appSettings.last_number) + " | " + addQuotes(createDashedNumber(appSettings.last_number)) + " | " + addQuotes(appSettings.last_country_code + " " + insertSpaces(removeCountryCode(appSettings.last_number))) + " | " + removeCountryCode(appSettings.last_number) + " | "
								+ addQuotes(createSpacedNumber(appSettings.last_number)) + " | " + addQuotes(addBracketsS(appSettings.last_number)) + " | " +
								addQuotes(addCountryCodeD(appSettings.last_number)) + " | " + addQuotes(removePlusses(addCountryCodeD(appSettings.last_number)));
						searchstring = replacePlus(searchstring);
						break;
					default:
						// Other countries get only the full number, the bare national digits, the
						// code-plus-spaced form and the spaced national form.
						searchstring = addQuotes(appSettings.last_number) + " | " + removeCountryCode(appSettings.last_number) + " | " + addQuotes(appSettings.last_country_code + " " + insertSpaces(removeCountryCode(appSettings.last_number))) + " | " + addQuotes(insertSpaces(removeCountryCode(appSettings.last_number)));
						searchstring = replacePlus(searchstring);
						break;

				}
				break;
			case 2:
			default:
				switch (appSettings.last_country_name.toUpperCase()) {

					case "SOUTH AFRICA":
						southAfricanFormat = true;
						searchstring = addQuotes(appSettings.last_number) + " | " + replaceCountryCode(appSettings.last_number) + " | " + addQuotes(insertSpaces(replaceCountryCode(appSettings.last_number))) + " | "
								+ addQuotes(appSettings.last_country_code + " " + insertSpaces(removeCountryCode(appSettings.last_number))) + " | " + addQuotes(addBracketsS(appSettings.last_number));
						searchstring = replacePlus(searchstring);
						southAfricanFormat = false;
						break;
					case "UNITED STATES":
						searchstring = addQuotes(appSettings.last_number) + " | " + addQuotes(appSettings.last_country_code + " " + insertSpaces(removeCountryCode(appSettings.last_number))) + " | " + removeCountryCode(appSettings.last_number) + " | "
								+ addQuotes(createSpacedNumber(appSettings.last_number)) + " | " + addQuotes(createDashedNumber(appSettings.last_number)) + " | " + addQuotes(addBracketsS(appSettings.last_number)) + " | " +
								addQuotes(addCountryCodeD(appSettings.last_number)) + " | " + addQuotes(removePlusses(addCountryCodeD(appSettings.last_number)));
						searchstring = replacePlus(searchstring);
						break;
					default:
						searchstring = addQuotes(appSettings.last_number) + " | " + removeCountryCode(appSettings.last_number) + " | " + addQuotes(appSettings.last_country_code + " " + insertSpaces(removeCountryCode(appSettings.last_number))) + " | " + addQuotes(insertSpaces(removeCountryCode(appSettings.last_number)));
						searchstring = replacePlus(searchstring);
						break;

				}
				break;
			case 3:
				switch (appSettings.last_country_name.toUpperCase()) {

					case "SOUTH AFRICA":
						southAfricanFormat = true;
						searchstring = addQuotes(appSettings.last_number) + " | " + replaceCountryCode(appSettings.last_number) + " | " + addQuotes(insertSpaces(replaceCountryCode(appSettings.last_number))) + " | "
								+ addQuotes(appSettings.last_country_code + " " + insertSpaces(removeCountryCode(appSettings.last_number))) + " | " + addQuotes(addBracketsS(appSettings.last_number));
						searchstring = replacePlus(searchstring);
						southAfricanFormat = false;
						break;
					case "UNITED STATES":
						// Engine 3 puts the dashed and bracketed spellings first and the bare
						// national digits last.
						searchstring = addQuotes(createDashedNumber(appSettings.last_number)) + " | " + addQuotes(addBracketsS(appSettings.last_number)) + " | " + addQuotes(removePlusses(addCountryCodeD(appSettings.last_number))) + " | " + addQuotes(addCountryCodeD(appSettings.last_number)) + " | " +
						addQuotes(appSettings.last_country_code + " " + insertSpaces(removeCountryCode(appSettings.last_number))) + " | " + addQuotes(createSpacedNumber(appSettings.last_number)) + " | " + addQuotes(appSettings.last_number) + " | " + removeCountryCode(appSettings.last_number);
						searchstring = replacePlus(searchstring);

						break;
					default:
						// Unlike engines 1 and 2, engine 3 also adds the spaced, bracketed and
						// dashed forms for other countries, using the three-digit area code.
						searchstring = addQuotes(appSettings.last_number) + " | " + removeCountryCode(appSettings.last_number) + " | " + addQuotes(appSettings.last_country_code + " " + insertSpaces(removeCountryCode(appSettings.last_number))) + " | " +
                                addQuotes(createSpacedNumber(appSettings.last_number)) + " | " + addQuotes(addBracketsS(appSettings.last_number)) + " | " + addQuotes(removePlusses(addCountryCodeD(appSettings.last_number))) + " | " + addQuotes(createDashedNumber(appSettings.last_number)) + " | " + addQuotes(insertSpaces(removeCountryCode(appSettings.last_number)));
						searchstring = replacePlus(searchstring);
						break;

				}
				break;
		}
		Log.e("RESULT:", searchstring);
		return searchstring;
	}

	/**
	 * Example: "+15551234567" with code "+1" becomes "5551234567" and then "555 123 4567".
	 */
	public String createSpacedNumber(String num) {
		String s = num;

		s = removeCountryCode(s);
		s = insertSpaces(s);


		return s;
	}

	/**
	 * Splits off the last four characters and the three before them, so "5551234567" becomes "555
	 * 123 4567". Input shorter than seven characters makes substring throw, and the input is
	 * returned unchanged. With exactly seven, as in "1234567", the result is " 123 4567", starting
	 * with a space.
	 */
	public String insertSpaces(String number) {
		String s = number;
		try {
			String s1 = s.substring((s.length() - 4), (s.length()));
			String s2 = s.substring((s.length() - 7), (s.length() - 4));
			s1 = " " + s1;
			s2 = s2 + s1;
			s2 = " " + s2;
			s = s.substring(0, s.length() - 7) + s2;
		} catch (Exception e) {
		}
		return s;
	}

	private String replacePlus(String s) {

		// Each "+" becomes the literal text "\%2B", and this runs after quoting, so plusses inside
		// quoted pieces are escaped too.
		return s.replace("+", "\\%2B");
	}

	private String replaceCountryCode(String s) {

		// String.replace changes every occurrence of the country code, not only a leading one,
		// into "0".
		return s.replace(appSettings.last_country_code, "0");

	}

	private String removeCountryCode(String s) {
		return s.replace(appSettings.last_country_code, "");
	}

	private String addQuotes(String s) {
		s = "\"" + s;
		s += "\"";
		return s;
	}

	/**
	 * Example: "+15551234567" with code "+1" gives "+1-555-123-4567"; removePlusses then turns it
	 * into "1-555-123-4567".
	 */
	private String addCountryCodeD(String s) {

		String d = createDashedNumber(s);
		return appSettings.last_country_code + "-" + d;
	}

	/**
	 * Builds "(area) rest". With southAfricanFormat set, a "0" is prefixed so that dropping four
	 * characters still removes the area digits and the space. For example, "82 123 4567" becomes
	 * "082 123 4567", then "123 4567", shown as "(082) 123 4567".
	 */
	private String addBracketsS(String s) {
		// The spaced form is computed from the full number here, while the area code below is
		// taken from the number without its country code.
		String n = createSpacedNumber(s);
		if (southAfricanFormat) {
			n = "0" + n;

		}
		n = removeAreaCode(n);
		// area code is taken from the original number
		String areaCode = "(" + getAreaCode(s) + ")";
		n = areaCode + " " + n;
		return n;
	}

	/**
	 * With southAfricanFormat, the area code is the first two digits after the country code with a
	 * "0" in front; otherwise it is the first three. With fewer digits than that, substring throws
	 * and the digits come back unchanged.
	 */
	private String getAreaCode(String num) {

		String s = removeCountryCode(num);
		try {
			if (southAfricanFormat) {
				s = s.substring(0, 2);
				s = "0" + s;
			} else {
				s = s.substring(0, 3);
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * For a spaced three-digit area code, the first four characters are the area digits and the
	 * following space. If the string is shorter than four characters, substring throws and the
	 * string is returned unchanged.
	 */
	private String removeAreaCode(String s) {
		try {
			s = s.substring(4);
		} catch (Exception e) {
		}

		return s;
	}

	private String replaceSpacesWithDashes(String s) {

		return s.replace(" ", "-");
	}

	/**
	 * Example: "+15551234567" becomes "555 123 4567" and then "555-123-4567".
	 */
	private String createDashedNumber(String s) {
		s = createSpacedNumber(s);
		s = replaceSpacesWithDashes(s);
		return s;
	}
//ready the nice search string

	public String removePlusses(String plusses) {

		// Lets the query carry the country-code form both with and without its "+".
		plusses = plusses.replace("+", "");
		return plusses;
	}

	@Override
	protected void onResume() {
		// handleAds runs before adView.resume. Until the selection page finishes loading, it uses
		// the ad flags AppSettings loaded in onCreate.
		if (!appSettings.dvm) {
		    handleAds();
			if (appSettings.useAdmob) {
                adView.resume();
            }

		}
		// On every resume this reloads the search for the last number, or shows the startup
		// message while last_number is still "none".
		if (!appSettings.last_number.equalsIgnoreCase("none")) {

			getSupportActionBar().setTitle(appSettings.last_number);
			current_url = createURL();
			lookupView.loadUrl(current_url);
		} else {
			lookupView.loadData(getText(R.string.startup_message).toString(), "text/html; charset=utf-8", "UTF-8");
		}

		//check for changes in last number
		handler.postDelayed(checkTimer, 1000);
		// Permissions are requested on each resume until they are granted; the battery prompt
		// waits until both are granted.
		handlePermissions();
		if (permissionsGranted()) {
			checkDoze();
		}

		super.onResume();
	}

	/**
	 * Any engine number outside 1 to 3 falls back to base_url_2, matching the default branch of
	 * createSearchString.
	 */
	public String createURL() {
		String url = "";
		switch (appSettings.use_engine_number) {
			case 1:
                url = appSettings.base_url_1 + createSearchString(appSettings.last_number);
                break;
			case 2:
                url = appSettings.base_url_2 + createSearchString(appSettings.last_number);
				break;
			case 3:
                url = appSettings.base_url_3 + createSearchString(appSettings.last_number);
				break;

			default:
				url = appSettings.base_url_2 + createSearchString(appSettings.last_number);

				break;
		}
		return url;
	}

	@Override
	public void onBackPressed() {
		// Walks back through pages opened inside lookupView before letting the activity handle
		// Back.
		if (lookupView.canGoBack()) {
			lookupView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		// Stops the one-second polling while the activity is not in the foreground; onResume posts
		// it again.
		handler.removeCallbacks(checkTimer);
		if (!appSettings.dvm) {
			if (appSettings.useAdmob) {
                adView.pause();
			}
		}
		super.onPause();
	}

//check for a new number to look up
	private Runnable checkTimer = new Runnable() {
		// Replaces the appSettings field with a fresh read, so a number recorded elsewhere is seen
		// and later reads here use the new copy. new_number is cleared and committed before
		// loading, so each new number is loaded once. The final postDelayed keeps the loop running
		// until onPause removes it.
		public void run() {
			appSettings = new AppSettings(getApplicationContext());
			if (appSettings.new_number) {
				appSettings.new_number = false;
				appSettings.commitSettings();

				getSupportActionBar().setTitle(appSettings.last_number);
				Log.e("IDTC", createURL());
				Log.e("IDTC", appSettings.last_country_name);
				Log.e("IDTC", appSettings.last_country_code);
				Log.e("IDTC", appSettings.last_state);

				lookupView.loadUrl(createURL());
				current_url = createURL();
			}

			handler.postDelayed(this, 1000);
		}
	};



    private void handleAds() {
        // Each flag shows its own network's view and hides the other two. If several flags were
        // set, the later block decides which views stay visible.
        if (appSettings.useStartApp) {
            //Start App ad code here.
            imadView.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            startAppBanner.showBanner();
        }
        if (appSettings.useAdmob) {
            //admob ad code here.

			AdRequest adRequest = new AdRequest.Builder()
					// Check logcat output for your hashed device ID to
					// get test ads on a physical device.
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("012345678")
					.build();

			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
            imadView.setVisibility(View.GONE);
            startAppBanner.hideBanner();
        }
        if (appSettings.useImad) {
            //Im AD code here.
            imadView.loadAd();
            imadView.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
            startAppBanner.hideBanner();
        }

    }

    private void adNetworkInit() {
        // This WebView is never added to a layout; it only loads the selection page, whose title
        // webClient reads once loading reaches 100. The request carries the package name and the
        // device language.
        WebView browser = new WebView(this);
        browser.setWebChromeClient(webClient);
        browser.loadUrl("http://app-vendor.example/iads/networkselect.php?" +
                "distributor=Google&package=" + getPackageName() + "&lang=" +
                Locale.getDefault().getLanguage());
    }

	public static boolean batteryOptimizing(Context ctx) {

		// isIgnoringBatteryOptimizations exists only from API 23, and checkDoze calls this method
		// only after its own SDK check.
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		String packageName = ctx.getPackageName();

		boolean ignoring = pm.isIgnoringBatteryOptimizations(packageName);

		return !ignoring;
	}

	/**
	 * Prompts only on API 23 or later, when the app is still battery-optimized, the settings
	 * screen resolves, and the static AppSettings.nodoze flag is false. Both buttons save the
	 * checkbox into nodoze and commit it, so a ticked box stops later prompts. Only Yes opens the
	 * settings screen. Cancelling by tapping outside saves nothing.
	 */
	private void checkDoze() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final Intent doze = new Intent();
			doze.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

			if (batteryOptimizing(this) && getPackageManager().resolveActivity(doze, 0) != null)  // if Doze and not whitelisted
			{
				if (!AppSettings.nodoze) {
					LayoutInflater layoutInflater = LayoutInflater.from(this);
					View view = layoutInflater.inflate(R.layout.doze, null, false);

					final CheckBox cbDontAsk = view.findViewById(R.id.cbDontAsk);

					dialogDoze = new AlertDialog.Builder(this)
							.setView(view)
							.setCancelable(true)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppSettings.nodoze = cbDontAsk.isChecked();
									appSettings.commitSettings();
									startActivity(doze);
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppSettings.nodoze = cbDontAsk.isChecked();
									appSettings.commitSettings();
								}
							})
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialogDoze = null;
								}
							})
							.create();
					dialogDoze.show();
				}
			}
		}
	}

	/**
	 * Not cancelable, so only the buttons close it. Yes stops idthecallerService before finishing,
	 * so exiting also ends the service this activity started. No only closes the dialog.
	 */
	private void confirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(getText(R.string.confirm_dialog_title));
		builder.setMessage(getText(R.string.confirm_dialog_message));
		builder.setCancelable(false);
		builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

                stopService(new Intent(MainActivity.this.getApplicationContext(), idthecallerService.class));
                finish();

            }
		});

		builder.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

}
