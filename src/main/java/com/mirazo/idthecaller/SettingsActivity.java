/*
 * Shows two check boxes bound to the static autostart and activated flags of AppSettings and
 * writes each toggle straight back to storage. One shared listener tells the boxes apart by view
 * id, reloads stored values, changes one flag, then commits.
 */
package com.mirazo.idthecaller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Shows the autostart and activated flags and saves each change at once.
 */
public class SettingsActivity extends AppCompatActivity {
    private AppSettings appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        appSettings = new AppSettings(this);

        CompoundButton.OnCheckedChangeListener save = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reloaded first, so that values the service wrote since are not overwritten.
                appSettings.readPreferences();
                // Any box other than cbAutostart is treated as the activated box, so another box
                // given this listener would write activated.
                if (buttonView.getId() == R.id.cbAutostart) {
                    AppSettings.autostart = isChecked;
                } else {
                    AppSettings.activated = isChecked;
                }
                appSettings.commitSettings();
            }
        };

        CheckBox cbAutostart = findViewById(R.id.cbAutostart);
        // setChecked runs before the listener is attached, so setting the initial state triggers
        // no save.
        cbAutostart.setChecked(AppSettings.autostart);
        cbAutostart.setOnCheckedChangeListener(save);

        CheckBox cbActivated = findViewById(R.id.cbActivated);
        cbActivated.setChecked(AppSettings.activated);
        cbActivated.setOnCheckedChangeListener(save);
    }
}
