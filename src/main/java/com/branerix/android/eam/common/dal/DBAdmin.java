package com.branerix.android.eam.common.dal;

import android.database.sqlite.SQLiteDatabase;

import com.branerix.android.eam.common.utils.GenericUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Locates the user and base databases in the app's database folder, and puts a prepared database,
 * made from the schema asset, in place of a missing file.
 */
public class DBAdmin {
    private static final String DB_NAME = "eam_user.db";
    private static final String DB_NAME_BASE = "eam_base.db";
    private static final String SCHEMA_ASSET = "eam_schema.sql";

    public static String getDBPath() {
        return GenericUtility.getApplicationContext().getDatabasePath(DB_NAME).getPath();
    }

    public static String getDBPathBase() {
        return GenericUtility.getApplicationContext().getDatabasePath(DB_NAME_BASE).getPath();
    }

    public static void copyBaseDatabaseIfNeeded() {
        copyDatabaseIfNeeded(getDBPathBase());
    }

    /**
     * The database is built beside the path and then renamed, so a failed build leaves no file
     * that a later start would take as prepared.
     */
    public static void copyDatabaseIfNeeded(String path) {
        File file = new File(path);
        if (file.exists())
            return;
        file.getParentFile().mkdirs();
        File building = new File(path + ".new");
        building.delete();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(building, null);
        try {
            for (String statement : readSchema().split(";"))
                if (!statement.trim().isEmpty())
                    database.execSQL(statement);
        } finally {
            database.close();
        }
        if (!building.renameTo(file))
            throw new IllegalStateException("Cannot put the database in place: " + path);
    }

    private static String readSchema() {
        try (InputStream in = GenericUtility.getApplicationContext().getAssets().open(SCHEMA_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException ex) {
            throw new IllegalStateException("Missing schema asset " + SCHEMA_ASSET, ex);
        }
    }
}
