/*
 * Wraps the SQLite table of numbers to reject. open() builds the helper and a writable connection
 * that every other method uses through the shared database field, so it must be called first and
 * close() last. rejectIncomingNumber checks a caller against the table and counts the rejection,
 * insertNumber and deleteAll edit the list, and fetch returns a cursor over it. exportNumbers and
 * importNumbers move the list to and from RejectNumbers.csv in the app's external-storage folder,
 * which makeStorageDir creates, and they report failures with a Toast instead of throwing.
 */
package com.mirazo.idthecaller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class DBManager {
    private Context context;

    public SQLiteDatabase database;

    public DatabaseHelper dbHelper;

    public DBManager(Context c) {
        context = c;
    }

    /**
     * Returns this so a caller can chain, for example new DBManager(c).open().
     */
    public DBManager open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns true and increments TIMES_REJECTED when the number is stored; matching is exact
     * text, so "+15551234567" and "5551234567" differ, and if a number was inserted twice both
     * rows are incremented.
     */
    public boolean rejectIncomingNumber(String n) {

        // bound as text; a null number matches the literal "null" as before
        String[] args = new String[] { String.valueOf(n) };
        String query = "SELECT * FROM numbers" + " WHERE NUMBER = ?";
        Cursor mCur = database.rawQuery(query, args);
        if (mCur.getCount() != 0) {
            database.execSQL("UPDATE numbers " + "SET TIMES_REJECTED = TIMES_REJECTED + 1 "
                    + "WHERE number = ?", args);
            mCur.close();
            return true;
        } else {
            mCur.close();
            return false;
        }

    }

    /**
     * Adds a row with a zero count and does not check whether the number is already present.
     */
    public void insertNumber(String n) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(DatabaseHelper.TIMES_REJECTED, 0);
        contentValue.put(DatabaseHelper.NUMBER, n);

        database.insert(DatabaseHelper.TABLE_NAME, null, contentValue);
    }

    /**
     * Expects a rowid that exists, such as an _id taken from fetch, because the first result row
     * is read directly.
     */
    public String getNumber(int rowid) {

        Cursor c = database.rawQuery(
                "SELECT number FROM numbers WHERE ROWID = '" + Integer.toString(rowid) + "'",
                null);
        c.moveToFirst();
        String number = c.getString(c.getColumnIndex(DatabaseHelper.NUMBER));
        c.close();
        return number;

    }

    public void makeStorageDir() {

        // Builds the same <external storage>/Android/data/<package> folder that export and import
        // use; mkdirs also creates any missing parent folders.
        File file = new File(Environment.getExternalStorageDirectory(),
                "/Android/data/" + context.getApplicationContext().getPackageName());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void exportNumbers() {

        String path = Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getApplicationContext().getPackageName();
        File file = new File(path);

        // The folder must already exist, for example after makeStorageDir, or creating the file
        // fails and the error is shown as a Toast.
        File csvFile = new File(file, "RejectNumbers.csv");
        try {
            csvFile.createNewFile();
            // FileWriter opened without append truncates the file, so it ends up holding only the
            // current list.
            CSVWriter csvWrite = new CSVWriter(new FileWriter(csvFile));
            Cursor curCSV = database.rawQuery("SELECT * FROM numbers", null);
    
            while (curCSV.moveToNext()) {

                // Columns 0 and 1 are NUMBER and TIMES_REJECTED in the order DatabaseHelper
                // creates them, which is the order importNumbers reads back.
                String arrStr[] = { curCSV.getString(0), curCSV.getString(1) };
                csvWrite.writeNext(arrStr);

            }

            csvWrite.close();
            curCSV.close();

        } catch (Exception e) {

            // Any failure ends the export here, and rows already written may remain in the file.
            Toast.makeText(context, "ERROR:" + e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    public void deleteAll() {
        database.execSQL("DELETE FROM numbers");
    }

    /**
     * Adds the file's rows to the existing ones rather than replacing them, so a caller wanting a
     * replacement calls deleteAll first. Each line needs at least two fields; a shorter line
     * throws, which is caught below after the earlier lines have already been inserted.
     */
    public void importNumbers() {

        String path = Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getApplicationContext().getPackageName();

        try {

            CSVReader reader = new CSVReader(new FileReader(path + "/RejectNumbers.csv"));

            String[] nextLine;

            nextLine = reader.readNext();

            while (nextLine != null) {

                // The count is bound as text, and the INTEGER column affinity stores numeric text
                // such as "3" as the integer 3.
                database.execSQL("INSERT INTO numbers (NUMBER, TIMES_REJECTED) VALUES (?,?)",
                        new Object[] { nextLine[0], nextLine[1] });
                nextLine = reader.readNext();

            }
            reader.close();

            Toast.makeText(context, context.getText(R.string.numbers_imported),
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            Log.e("importNumbers", "ERROR: " + e.getMessage());
            Toast.makeText(context, "ERROR:" + e.getMessage(), Toast.LENGTH_LONG).show();
            // Shows the folder where the CSV file was expected, alongside the error Toast.
            showMessage(context.getString(R.string.import_file_message) + path);

        }

    }

    private void showMessage(String message) {
        new AlertDialog.Builder(context).setMessage(message).setIcon(R.mipmap.ic_launcher)
                .setTitle(context.getText(R.string.notification))
                .setNegativeButton(context.getText(R.string.ok), null).create().show();
    }

    /**
     * All three branches run the same query and differ only in the table name. The "rowid _id"
     * alias supplies the _id column that Android's CursorAdapter requires. The cursor is moved to
     * the first row, and on an empty table moveToFirst returns false. The caller owns the returned
     * cursor and must close it.
     */
    public Cursor fetch(String table) {

        Cursor mCursor = null;
        switch (table) {

            case "numbers":
                String[] columns = new String[] { "rowid _id", DatabaseHelper.NUMBER,
                        DatabaseHelper.TIMES_REJECTED };
                mCursor = database.query(DatabaseHelper.TABLE_NAME, columns, null, null, null,
                        null, null);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                }
                break;
            case "stubb":
                String[] cols = new String[] { "rowid _id", DatabaseHelper.NUMBER,
                        DatabaseHelper.TIMES_REJECTED };
                mCursor = database.query(table, cols, null, null, null, null,
                        null);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                }
                break;
            default:
                String[] otherCols = new String[] { "rowid _id", DatabaseHelper.NUMBER,
                        DatabaseHelper.TIMES_REJECTED };
                mCursor = database.query(table, otherCols, null, null, null, null,
                        null);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                }
                break;

        }

        return mCursor;

    }
}
