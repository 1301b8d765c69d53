/*
 * Opens the SQLite database gsdb at schema version 1 and logs each open; creating and upgrading it
 * run no statements.
 */
package com.braneria.android.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DbHelper extends SQLiteOpenHelper {
    public static final Logger log = new Logger(DbHelper.class, Log.ERROR);

    public DbHelper(Context context) {
        // Raising this version would trigger onUpgrade, which changes nothing.
        super(context, "gsdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        log.verbose("onOpen()");
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
