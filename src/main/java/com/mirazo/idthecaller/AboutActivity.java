/*
 * Inflates the about layout and fills its version text view with the build's version name when the
 * activity is created.
 */
package com.mirazo.idthecaller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's name and its version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.about_version);
        version.setText(BuildConfig.VERSION_NAME);
    }
}
