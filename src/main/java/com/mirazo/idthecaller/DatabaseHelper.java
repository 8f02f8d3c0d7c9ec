/*
 * Defines and creates the SQLite file reject-numbers-db, which holds one table, numbers, with a
 * text NUMBER column and an integer TIMES_REJECTED column.
 */
package com.mirazo.idthecaller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Table Name
    public static final String TABLE_NAME = "numbers";

    // Table columns
    public static final String TIMES_REJECTED = "TIMES_REJECTED";
    public static final String NUMBER = "NUMBER";

    // Database Information
    static final String DB_NAME = "reject-numbers-db";

    // database version
    static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The table has no key or unique
        // constraint, so duplicate numbers are allowed, and SQLite's implicit rowid is what
        // DBManager reads as _id.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + NUMBER + " TEXT, " + TIMES_REJECTED + " INTEGER)");
    }

    /**
     * With DB_VERSION at 1 this is never called; raising the version without adding code here
     * leaves existing schemas unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
