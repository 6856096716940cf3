package com.branerix.android.eam.common.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens one database file with the platform SQLite.
 */
public class SQLiteHelper {
    // The platform SQLite takes no password; DB passes this constant for the default one.
    public static final String DB_PASSWORD = "";

    private final Context context;
    private final String fileName;
    private SQLiteDatabase database;

    public SQLiteHelper(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Opens the file read-write; the password is not used.
     */
    public SQLiteDatabase openDataBase(String path, String password) {
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    public void close() {
        if (database != null)
            database.close();
        database = null;
    }
}
