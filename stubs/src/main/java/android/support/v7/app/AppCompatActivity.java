/*
 * Stand-in for the support library's android.support.v7.app.AppCompatActivity, which can't be had
 * here. It is the framework's Activity, with the support action bar calls handed on to the
 * Activity's own action bar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Wraps afresh on every call, unlike AppCompat's single instance.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
