package com.branerix.android.eam.common.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.branerix.android.eam.common.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps a single SQLiteDatabase. database stays null until open() runs, so every method except
 * isOpen and close requires open() first.
 */
public class DB {
    private SQLiteHelper dbHelper;
    private SQLiteDatabase database = null;

    // Compilled statements
    private HashMap<String, SQLiteStatement> compiledSqlStatements = new HashMap<String, SQLiteStatement>();
    private ArrayList<SQLiteStatement> indexescompiledSqlStatements = new ArrayList<SQLiteStatement>();

    /**
     * Construit un objet DB
     *
     * @param context  : contexte de l'activité appelante
     * @param fileName : chemin du fichier de la DB
     */
    public DB(Context context, String fileName) throws SQLException {
        dbHelper = new SQLiteHelper(context, fileName);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Ferme la DB
     */
    public void close() throws SQLException {
        dbHelper.close();
    }

    public void commitTransaction() {
        // Marking the transaction successful before ending it makes it commit. rollbackTransaction
        // ends without the mark, so the work is discarded.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void rollbackTransaction() {
        database.endTransaction();
    }

    /**
     * Efface les enregistrements d'une table
     *
     * @param tableName : nom de la table
     */
    public void delete(String tableName) throws SQLException {
        Logger.log("DB  delete", tableName);
        database.delete(tableName, null, null);
    }

    /**
     * Excecute une requête SQL ( INSERT INTO ou DELETE FROM )
     *
     * @param sql : requête SQL
     * @return long
     */
    public long execSQL(String sql) {
        Logger.log("DB  execSQL", sql);

        database.execSQL(sql);
        return getChangesCount();
    }

    public long getChangesCount() {
        // changes() counts the rows touched by the most recent INSERT, UPDATE or DELETE on this
        // connection. After any other statement it still reports that earlier count.
        try (SQLiteStatement statement = database.compileStatement("SELECT changes()")) {
            return statement.simpleQueryForLong();
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    private SQLiteStatement getSqlStatement(String sql) {
        if (compiledSqlStatements.keySet().contains(sql))
            return compiledSqlStatements.get(sql);
        SQLiteStatement sta = this.database.compileStatement(sql);
        compiledSqlStatements.put(sql, sta);
        indexescompiledSqlStatements.add(sta);

        // Evict the oldest cached statement
        if (compiledSqlStatements.size() > 100) {
            SQLiteStatement sqls = indexescompiledSqlStatements.get(0);
            // Removes the first map entry whose value is this statement, keeping the map in step
            // with the list.
            compiledSqlStatements.values().remove(sqls);
            indexescompiledSqlStatements.remove(0);
            sqls.close();
        }

        return sta;
    }

    // Binding values.
    private void bindArguments(SQLiteStatement stmt, String[] values) {
        // SQLite parameters are numbered from 1, so array slot 0 binds to ?1. A null array throws
        // here.
        for (int index = 0; index < values.length; index++) {
            String value = values[index];
            if (value == null)
                stmt.bindNull(index + 1);
            else
                stmt.bindString(index + 1, value);

        }
    }

    /**
     * Excecute une requête SQL ( INSERT INTO ou DELETE FROM )
     *
     * @param sql       : requête SQL
     * @param bindArgs
     */
    public void execSQL(String sql, String[] bindArgs) throws Exception {
        try {
            SQLiteStatement stmt = getSqlStatement(sql);
            bindArguments(stmt, bindArgs);
            stmt.execute();
            // Clears the values so the cached statement holds no arguments until its next use. If
            // execute throws, this is skipped, but the next call rebinds every slot anyway.
            stmt.clearBindings();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Insert des valeurs d'un membre de la table
     *
     * @param initialValues : valeurs du membre
     * @return l'id de la ligne insérée; SQLException en cas de problème
     */
    public long insert(ContentValues initialValues, String tableName) throws SQLException {
        return database.insertOrThrow(tableName, null, initialValues);
    }

    /**
     * Ouvre la DB
     *
     * @throws SQLException
     */
    public void open() throws SQLException {
        try {
            open(DBAdmin.getDBPath());
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    /**
     * Ouvre la DB avec le mot de passe par défaut
     *
     * @param fileName : chemin du fichier de la DB
     * @throws SQLException
     */
    public void open(String fileName) throws SQLException {
        try {
            open(fileName, SQLiteHelper.DB_PASSWORD);
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    /**
     * Retourn si la connexion a la base de donnée est ouvert ou pas.
     *
     * @return Boolean
     */
    public Boolean isOpen() {
        // Reports false when open() has never run, instead of failing on the null database.
        Boolean open = false;
        if (database != null)
            open = database.isOpen();
        return open;
    }

    /**
     * Ouvre la DB avec un mot de passe spécifique
     *
     * @param fileName   : chemin du fichier de la DB
     * @param dbpassword : le mot de passe de la DB
     * @throws SQLException
     */
    public void open(String fileName, String dbpassword) throws SQLException {
        try {
            database = dbHelper.openDataBase(fileName, dbpassword);

            database.rawQuery("PRAGMA synchronous = OFF", null).close();
            database.rawQuery("PRAGMA journal_mode = MEMORY", null).close();
            database.rawQuery("PRAGMA cache_size = 4000", null).close();
            database.rawQuery("PRAGMA temp_store=MEMORY", null).close();

        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    public Cursor select(String Sql) throws SQLException {
        Cursor c = database.rawQuery(Sql, null);
        // getCount forces the query to run and count every row before the cursor is returned.
        Logger.log(String.format("DB  Select (%d)", c.getCount()), Sql);
        return c;
    }

    public void delete(String table, String whereClause, String[] whereArgs) throws SQLException {
        Logger.log("DB  delete", table);
        database.delete(table, whereClause, whereArgs);
    }

    public long update(ContentValues values, String table, String whereClause, String[] whereArgs) throws SQLException {
        Logger.log("DB  Update", table);
        return database.update(table, values, whereClause, whereArgs);
    }

    public Cursor select(String table, String selection, String[] selectionArgs) throws SQLException {
        // Passing null as the column list selects all columns.
        return database.query(table, null, selection, selectionArgs, null, null, null);
    }

}
