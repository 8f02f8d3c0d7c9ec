/*
 * Loads and saves the app's preferences in the private "settings" SharedPreferences file and
 * mirrors them into fields. The constructor opens the file and then calls readPreferences, so a
 * new instance reflects what was last committed. Callers change fields and then call
 * commitSettings to write them back. The boolean flags are static, so all instances and callers
 * share one copy, and creating any instance reloads them from storage.
 */
package com.mirazo.idthecaller;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor preferencesEditor;
    private Context context;


    /**
     * Static and shared process-wide, so constructing another AppSettings or calling
     * readPreferences overwrites changes to these that have not been committed yet.
     */
    public static boolean autostart = true, activated = true, nodoze = false, new_install = true;
    /**
     * Not read from or written to the preferences file by this class, so it only holds whatever is
     * assigned in memory.
     */
    public static String reject_number = "0";
    public String new_state = "initialized", last_state = "initialized", last_number = "none", last_country_code = "none", last_country_name = "none";

    //current url construction variables
    public int use_engine_number = 3;
    /**
     * Of the engine settings, only base_url_1 is saved and restored; use_engine_number and the
     * other two URLs start from these values in every instance.
     */
    public String base_url_1 = "https://google.com/search?q=", base_url_2 = "https://search.yahoo.com/search?p=", base_url_3 = "https://www.bing.com/search?q=";

    public static boolean useStartApp = false;
    public static boolean useImad = false;
    public static boolean useAdmob = true;
    public static boolean dvm = false;
    public static boolean arp = false;

    public String current_url = "http://app-home.example";

    public boolean new_number = false;

    public AppSettings(Context context) {

        this.context = context;
        final String KEY = "settings";

        sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Created once and reused by every commitSettings call on this instance.
        preferencesEditor = sharedPreferences.edit();

        // Must come after the preferences file is opened above, because readPreferences reads from
        // sharedPreferences.
        readPreferences();

    }

    public void readPreferences() {

        // The defaults passed here apply when a key has never been committed, as on first run,
        // where autostart and activated come out true and nodoze false.
        autostart = sharedPreferences.getBoolean("autostart", true);
        nodoze = sharedPreferences.getBoolean("nodoze", false);
        new_install = sharedPreferences.getBoolean("new_install", true);
        activated = sharedPreferences.getBoolean("activated", true);

        new_state = sharedPreferences.getString("new_state", "initialized");
        last_state = sharedPreferences.getString("last_state", "initialized");
        last_number = sharedPreferences.getString("last_number", "none");
        last_country_code = sharedPreferences.getString("last_country_code", "none");
        last_country_name = sharedPreferences.getString("last_country_name", "none");

        base_url_1 = sharedPreferences.getString("base_url_1", "https://google.com/search?q=");

        current_url = sharedPreferences.getString("current_url", "https://app-home.example");

        new_number = sharedPreferences.getBoolean("new_number",false);

    }

    /**
     * Writes every persisted field, including the shared static flags, so a commit from any
     * instance saves whatever the flags currently hold.
     */
    public void commitSettings() {

        preferencesEditor.putBoolean("autostart", autostart);
        preferencesEditor.putBoolean("nodoze", nodoze);
        preferencesEditor.putBoolean("new_install", new_install);
        preferencesEditor.putBoolean("activated", activated);

        preferencesEditor.putString("new_state", new_state);
        preferencesEditor.putString("last_state", last_state);
        preferencesEditor.putString("last_number", last_number);
        preferencesEditor.putString("last_country_code", last_country_code);
        preferencesEditor.putString("last_country_name", last_country_name);

        preferencesEditor.putString("base_url_1", base_url_1);
        preferencesEditor.putString("current_url", current_url);
        preferencesEditor.putBoolean("new_number", new_number);


        // commit() writes to disk synchronously before returning, so calling this on the main
        // thread blocks until the write finishes.
        preferencesEditor.commit();

    }

}
