/*
 * Shows the numbers held in the reject list table and lets the user remove one, remove all, or
 * export and import them as a CSV file. One DBManager is opened in onCreate and closed in
 * onDestroy. Every showing of the list uses a fresh cursor from it, loaded in onResume and again
 * after each change. On API 23 and up, export and import first ask for storage permission, and the
 * request code tells onRequestPermissionsResult which of the two to run once the answer comes.
 */
package com.mirazo.idthecaller;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class RejectListActivity extends AppCompatActivity {
    private DBManager dbManager;
    /**
     * The two codes only need to differ from each other, so that the permission answer can be
     * routed to export or to import.
     */
    private final int REQUEST_CODE_WRITE_STORAGE = 6757;
    private final int REQUEST_CODE_READ_STORAGE = 6758;
    private ListView reject_numbers_listview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.mipmap.ic_launcher);

        dbManager = new DBManager(this);
        dbManager.open();
        // The list is filled in onResume, which always follows onCreate.
        reject_numbers_listview = findViewById(R.id.reject_list_listview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reject_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.menu_export) {
            // Below API 23 the permission is granted at install, so export runs at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_STORAGE);
                } else {
                    exportNumbers();
                }
            } else {
                exportNumbers();
            }
            return true;
        }
        if (id == R.id.menu_import) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Import asks for the same write permission, under its own code so that a
                    // grant leads to import.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_READ_STORAGE);
                } else {
                    importNumbers();
                }
            } else {
                importNumbers();
            }
            return true;
        }
        if (id == R.id.menu_delete_all) {
            confirmDeleteAll();
        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }
    /**
     * The path in the toast is put together here, not taken from DBManager, so it must be changed
     * together with wherever exportNumbers writes the file.
     */
    public void exportNumbers() {
        dbManager.makeStorageDir();
        dbManager.exportNumbers();
        Toast.makeText(this, getText(R.string.numbers_exported).toString() + " " + Environment.getExternalStorageDirectory() +
                "/Android/data/" + getApplicationContext().getPackageName() +  "/RejectNumbers.csv",Toast.LENGTH_LONG).show();
    }

    public void importNumbers() {
        dbManager.makeStorageDir();
        dbManager.importNumbers();
        // Imported numbers only appear once the list is reloaded.
        populateNumbersListView();
    }

    /**
     * Expects the row's TextView bound to _id, whose text is the row id; a text that is not a
     * number makes parseInt throw.
     */
    public void removeClicked(View view) {
        TextView t = (TextView)view;
        String row_id = t.getText().toString();
        String item_description = dbManager.getNumber(Integer.parseInt(row_id));
        confirmDialog(view, item_description);
    }

    private void confirmDeleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getText(R.string.confirm));
        builder.setMessage(getText(R.string.delete_all_message));
        // Not cancelable, so only Yes or No closes the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dbManager.deleteAll();
                populateNumbersListView();
            }
        });
        builder.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * The row id is read again from the view when Yes is pressed, and the row is deleted directly
     * through DBManager's database by ROWID; the list is then reloaded so the removed row
     * disappears.
     */
    private void confirmDialog(final View v, final String item_description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getText(R.string.confirm));
        builder.setMessage("Delete " + item_description + "?");
        builder.setCancelable(false);
        builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TextView tv = (TextView)v;
                String row_id = tv.getText().toString();
                dbManager.database.delete("numbers", "ROWID = ?", new String[] { row_id });
                Toast.makeText(getApplicationContext(), item_description + " " + getText(R.string.deleted),
                        Toast.LENGTH_SHORT).show();
                populateNumbersListView();
            }
        });
        builder.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_WRITE_STORAGE) {
            // An empty result array means the request was interrupted, and it is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportNumbers();
            } else {
                Toast.makeText(this, "No write access.", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == REQUEST_CODE_READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                importNumbers();
            } else {
                Toast.makeText(this, "No read access.", Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Columns and view ids pair up by position, and the adapter needs the _id column. With flags 0
     * the adapter does not watch the cursor for changes, so the list only changes when this method
     * runs again.
     */
    private void populateNumbersListView() {
        String[] columns = new String[] {
                "_id",
                "NUMBER",
                "TIMES_REJECTED"};

        int[] to = new int[] {
                R.id.row_id,
                R.id.number,
                R.id.times_rejected};

        // The previous list's cursor is closed before the new one replaces it.
        if (reject_numbers_listview.getAdapter() != null) {
            ((SimpleCursorAdapter) reject_numbers_listview.getAdapter()).getCursor().close();
        }
        Cursor cursor = dbManager.fetch("numbers");
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.reject_list_layout, cursor, columns, to, 0);
        reject_numbers_listview.setAdapter(adapter);


    }
    @Override
    protected void onResume() {
        // Reloading on each resume also shows numbers rejected while the activity was in the
        // background.
        populateNumbersListView();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dbManager.close();
        super.onDestroy();
    }

}
