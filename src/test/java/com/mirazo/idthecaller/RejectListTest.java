/*
 * Tests the reject list screen against a real DBManager database. Rows are written through store()
 * before the activity opens, and rows() reads back what the list adapter holds. Deleting one row
 * or all rows must wait for the confirmation dialog. Export and import round-trip the counts
 * through a CSV file on external storage, and MainActivity's menu adds only a number that a ring
 * has stored. The last test shows a listed caller being counted instead of notified.
 */
package com.mirazo.idthecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RejectListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<RejectListActivity> list;

    @After
    public void tearDown() {
        if (list != null) {
            list.pause().stop().destroy();
        }
    }

    /**
     * Inserts the number once, then records one rejection per pass, so a timesRejected of 2 leaves
     * the row's count at 2; the database is opened and closed on every call.
     */
    private void store(String number, int timesRejected) {
        DBManager db = new DBManager(app).open();
        db.insertNumber(number);
        for (int i = 0; i < timesRejected; i++) {
            db.rejectIncomingNumber(number);
        }
        db.close();
    }

    private RejectListActivity open() {
        list = Robolectric.buildActivity(RejectListActivity.class).setup();
        return list.get();
    }

    /** The list's rows as "id number count". */
    private static String rows(RejectListActivity activity) {
        ListView view = activity.findViewById(R.id.reject_list_listview);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // getItem returns the adapter's cursor positioned at row i, so each row is read before
            // the loop moves it on.
            Cursor row = (Cursor) view.getAdapter().getItem(i);
            rows.append(row.getString(0)).append(' ').append(row.getString(1)).append(' ').append(row.getString(2)).append('\n');
        }
        return rows.toString();
    }

    /**
     * Clicks the latest dialog's positive button, then idles the looper so the deletion and list
     * refresh finish before the next assertion.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTheStoredNumbersWithTheirCounts() {
        store("+27821234567", 2);
        store("+12025550123", 0);
        RejectListActivity activity = open();

        ListView view = activity.findViewById(R.id.reject_list_listview);
        // populateItems lays the rows out as child views so their TextViews can be read.
        shadowOf(view).populateItems();
        assertEquals("+27821234567", ((TextView) view.getChildAt(0).findViewById(R.id.number)).getText().toString());
        assertEquals("2", ((TextView) view.getChildAt(0).findViewById(R.id.times_rejected)).getText().toString());
        // Ids follow insertion order starting at 1, and the list keeps that order.
        assertEquals("1 +27821234567 2\n2 +12025550123 0\n", rows(activity));
    }

    @Test
    public void tappingARowIdDeletesItAfterConfirming() {
        store("+27821234567", 0);
        store("+12025550123", 0);
        RejectListActivity activity = open();
        // removeClicked reads the row id from the clicked view's text, so a TextView holding 2
        // selects the second row.
        TextView rowId = new TextView(activity);
        rowId.setText("2");

        activity.removeClicked(rowId);
        // Until the dialog is confirmed the list is unchanged.
        assertEquals("1 +27821234567 0\n2 +12025550123 0\n", rows(activity));
        assertEquals("Delete +12025550123?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals("1 +27821234567 0\n", rows(activity));
    }

    @Test
    public void deleteAllAfterConfirming() {
        store("+27821234567", 0);
        RejectListActivity activity = open();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_all));
        assertEquals("1 +27821234567 0\n", rows(activity));
        confirm();
        assertEquals("", rows(activity));
    }

    @Test
    public void exportThenImportGivesTheNumbersBack() {
        // Export and import need write access to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store("+27821234567", 3);
        store("+12025550123", 1);
        RejectListActivity activity = open();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mirazo.idthecaller/RejectNumbers.csv").exists());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_all));
        confirm();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import));
        // Both counts survive the round trip, and the ids again read 1 and 2 after delete all.
        assertEquals("1 +27821234567 3\n2 +12025550123 1\n", rows(activity));
    }

    @Test
    public void importWithoutTheFileNamesItsFolder() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RejectListActivity activity = open();

        // Nothing was exported first, so import cannot find its file.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.import_file_message) + Environment.getExternalStorageDirectory()
                + "/Android/data/com.mirazo.idthecaller", shadowOf(error).getMessage().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR:"));
    }

    @Test
    public void mainMenuAddsTheLastCallerOnlyAfterACall() {
        // With no call yet there is no stored number, so the add action only shows a toast.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_add_reject));
        assertEquals(app.getString(R.string.no_number_to_add), ShadowToast.getTextOfLatestToast());
        main.pause().stop().destroy();

        // A service has to exist for the ring to reach the receiver and store the number.
        Robolectric.buildService(idthecallerService.class).create();
        Phone.ring("+27821234567");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_add_reject));
        main.pause().stop().destroy();
        assertEquals("1 +27821234567 0\n", rows(open()));
    }

    @Test
    public void listedCallerIsCountedAndNotNotifiedOthersStillAre() {
        store("+27821234567", 0);
        Robolectric.buildService(idthecallerService.class).create();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Phone.ring("+27821234567");
        // A listed caller gets no notification; its count goes from 0 to 1 instead.
        assertNull(shadowOf(notifications).getNotification(2));
        assertEquals("1 +27821234567 1\n", rows(open()));

        // Idle first, so the next ring is treated as a new call.
        Phone.hangUp();
        Phone.ring("+12025550123");
        assertEquals("+12025550123 United States", shadowOf(notifications).getNotification(2)
                .extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }
}
