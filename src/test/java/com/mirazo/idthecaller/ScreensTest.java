/*
 * Checks the About screen's version text and the Settings screen's two check boxes, which must
 * start from the stored values and save each click at once. The last step checks that a
 * current_url saved by one AppSettings is read back by a new one.
 */
package com.mirazo.idthecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);

        assertEquals("1.8.2", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void settingsShowAndSaveAutostartAndActivated() {
        // Only autostart is written, so the activated box shows the value read without any prior
        // write in this test.
        Phone.settings().edit().putBoolean("autostart", false).commit();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        CheckBox autostart = settings.findViewById(R.id.cbAutostart);
        CheckBox activated = settings.findViewById(R.id.cbActivated);
        assertFalse(autostart.isChecked());
        assertTrue(activated.isChecked());

        // Each click flips a box and, through the listener, commits straight away, so the
        // preferences can be read without leaving the screen.
        autostart.performClick();
        activated.performClick();
        assertTrue(Phone.settings().getBoolean("autostart", false));
        assertFalse(Phone.settings().getBoolean("activated", true));

        // the current URL is saved with them
        AppSettings appSettings = new AppSettings(settings);
        appSettings.current_url = "https://example.org/";
        appSettings.commitSettings();
        assertEquals("https://example.org/", new AppSettings(settings).current_url);
    }
}
