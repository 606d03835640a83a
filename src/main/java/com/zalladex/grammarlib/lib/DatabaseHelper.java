package com.zalladex.grammarlib.lib;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseHelper {

    /**
     * Runs one schema change; a change already in place (such as a column that exists) is logged
     * and skipped, so upgrades can be re-run.
     */
    public static void executeDBSchemaUpdate(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.w("DatabaseHelper", "schema update skipped: " + e.getMessage());
        }
    }
}
