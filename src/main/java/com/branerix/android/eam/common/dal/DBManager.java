/*
 * Gives the rest of the app one place to run SQL against two SQLite connections, a base database
 * used in login mode and a user database used otherwise, both held in static fields shared by
 * every instance. Each constructor opens the chosen connection lazily and points the instance's db
 * field at it, and every later call goes through that field to DB. Writes can pass through an
 * audit step, controlled by the MOBAUDIT install parameter and bypassAudit, before they execute,
 * and some overloads then run Flex business rules on the same SQL text. Reads turn a cursor into a
 * GridData of column names and string rows, with optional paging and a default row limit.
 */
package com.branerix.android.eam.common.dal;

import android.content.ContentValues;
import android.database.Cursor;

import com.branerix.android.eam.common.queries.services.FlexBusinessRulesService;
import com.branerix.android.eam.common.service.AuditTrailService;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ucd")
public class DBManager {
    /**
     * Static, so one open user connection serves all instances until closeConnection drops it.
     */
    private static DB dbUser; // for user database.
    /**
     * Static like dbUser, and reused by every login-mode instance for as long as DB.isOpen reports
     * true.
     */
    private static DB dbBase; // for Base database;
    /**
     * Holds whichever of the two shared connections this instance uses; it stays null until a
     * constructor or setIsLogin assigns it.
     */
    private DB db = null;
    boolean inTransaction = false;
    private boolean isLogin = false;
    private String error = "";
    public Boolean bypassFlex = false;

    // When set, commands skip the audit trail
    public boolean bypassAudit = false;

    public boolean isInTransaction() {
        return inTransaction;
    }

    public String getError() {
        return error;
    }

    public DBManager() {
        this(false);
    }

    /**
     * Unboxes isLogin, so a null argument throws NullPointerException; true selects the base
     * database and false the user database.
     */
    public DBManager(Boolean isLogin) {
        this.isLogin = isLogin;
        if (isLogin)
            setBaseDatabase();
        else
            setUserDatabase();
    }

    private void setBaseDatabase() {
        // DB.isOpen is false both for a never-opened DB and for a closed one, so either case
        // builds and opens a fresh connection, with the copy step running before the DB is built
        // on that path.
        if (dbBase == null || dbBase.isOpen() == false) {
            Logger.log("New Connection", "New Connection For dbBase");
            DBAdmin.copyBaseDatabaseIfNeeded();

            String dbPath = DBAdmin.getDBPathBase();
            dbBase = new DB(GenericUtility.getApplicationContext(), dbPath);
            dbBase.open(dbPath);
        }

        db = dbBase;
    }


    /**
     * Follows the same lazy pattern as setBaseDatabase, except that the path is fetched first and
     * then handed to the copy step.
     */
    private void setUserDatabase() {
        if (dbUser == null || dbUser.isOpen() == false) {
            Logger.log("New Connection", "New Connection For dbUser");
            String dbPath = DBAdmin.getDBPath();
            DBAdmin.copyDatabaseIfNeeded(dbPath);
            dbUser = new DB(GenericUtility.getApplicationContext(), dbPath);
            dbUser.open(dbPath);
        }

        db = dbUser;
    }

    /**
     * Only switches db to the existing static connection and opens nothing. The other connection
     * must already have been opened by an earlier constructor call, or db becomes null or a closed
     * DB and later calls fail.
     */
    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
        if (isLogin) db = dbBase;
        else
            db = dbUser;
    }

    public boolean isLogin() {
        return this.isLogin;
    }

    /**
     * Starts a transaction, committing any transaction already open
     */
    public void beginTransaction() {
        if (inTransaction) commitTransaction();
        inTransaction = true;
        error = "";
        db.beginTransaction();
    }

    /**
     * Must follow beginTransaction, because DB.commitTransaction marks the transaction successful
     * and ends it, and Android's endTransaction throws IllegalStateException when none is open.
     * The flag is cleared first, even when db is null.
     */
    public void commitTransaction() {
        inTransaction = false;
        if (db != null) {
            db.commitTransaction();
            error = "";
        }
    }

    /**
     * Ends the transaction without marking it successful, so SQLite rolls back everything done
     * since beginTransaction.
     */
    public void rollbackTransaction() {
        inTransaction = false;
        if (db != null) {
            db.rollbackTransaction();
            error = "";
        }
    }

    /**
     * Delete all items from a table
     *
     * @param tableName
     */
    public void deleteTable(String tableName) {
        // Errors are only logged, so a failed delete is invisible to the caller, unlike in
        // insertTable and updateTable.
        try {
            db.delete(tableName);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
    }

    /**
     * Execute an insert or update command against the database
     *
     * @param commandText
     */
    public long executeNonQuery(String commandText) {
        AuditTrailService auditService = null;
        long changeCount = 0;
        try {
            // Auditing runs only when bypassAudit is false and the MOBAUDIT install parameter
            // equals YES exactly, case included. A false result from executeRules aborts the
            // command before it reaches the database.
            if (bypassAudit == false && GenericUtility.getInstallParameterValue("MOBAUDIT")
                    .equals("YES")) {
                auditService = new AuditTrailService(commandText);
                auditService.mBypassFlex = this.bypassFlex;
                if (!auditService.executeRules(commandText, null, null)) {
                    throw new Exception();
                }
            }

            Logger.log("executeNonQuery", commandText);
            // When the audit step ran and parsed the command as an Insert, the statement is not
            // executed here and changeCount stays 0. Every other case executes it and takes the
            // count from SQLite's changes(), which is the number of rows altered by the latest
            // statement.
            if (auditService == null
                    || auditService.getSQLCommandType() != SQLParser.CommandType.Insert)
                changeCount = db.execSQL(commandText);

            // Flex rules run only after the SQL has already executed; a false IS_RULES_EXECUTED
            // passes ERROR_MESSAGE to GenericUtility.throwException.
            if (bypassFlex == false && FlexBusinessRulesService.isFlexEnabled()) {
                HashMap<String, Object> rs = FlexBusinessRulesService.ExecuteRules(commandText, "");
                if (rs != null) {
                    Boolean result = (Boolean) rs.get("IS_RULES_EXECUTED");
                    String message = (String) rs.get("ERROR_MESSAGE");

                    if (!result) {
                        GenericUtility.throwException(new Exception(message));
                    }
                }
            }

        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            GenericUtility.throwException(ex);
        }

        return changeCount;
    }


    /**
     * Unlike the String-only overload, this one skips Flex rules. Failures are logged and rethrown.
     */
    public void executeNonQuery(String commandText, Object[] bindArgs) {
        AuditTrailService auditService = null;
        try {
            if (bypassAudit == false && GenericUtility.getInstallParameterValue("MOBAUDIT")
                    .equals("YES")) {

                auditService = new AuditTrailService(commandText);
                auditService.mBypassFlex = this.bypassFlex;
                if (!auditService.executeRules(commandText, null, null)) {
                    throw new Exception();
                }
            }

            // Applies the same Insert skip as the single-argument overload. Otherwise the
            // arguments go straight to SQLiteDatabase.execSQL, which binds them by position to the
            // ? placeholders.
            if (auditService == null
                    || auditService.getSQLCommandType() != SQLParser.CommandType.Insert)
                db.execSQL(commandText, bindArgs);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            GenericUtility.throwException(ex);
        }
    }


    /**
     * Goes through the cached compiled statement path. Failures are logged, together with the SQL
     * and its arguments, and rethrown.
     */
    public void executeNonQuery(String commandText, String[] bindArgs) throws Exception {
        AuditTrailService auditService = null;
        try {
            if (bypassAudit == false && GenericUtility.getInstallParameterValue("MOBAUDIT")
                    .equals("YES")) {


                auditService = new AuditTrailService(commandText);
                auditService.mBypassFlex = this.bypassFlex;
                if (!auditService.executeRules(commandText, null, null)) {
                    throw new Exception();
                }
            }

            // Runs through DB's cache of compiled statements, which is keyed by SQL text and
            // capped at 100; null entries in bindArgs bind as SQL NULL and all others as strings.
            if (auditService == null
                    || auditService.getSQLCommandType() != SQLParser.CommandType.Insert)
                db.execSQL(commandText, bindArgs);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            Logger.log("Exception", commandText);
            // deepToString prints the array element by element, so {"A1", null} is logged as [A1,
            // null].
            Logger.log("Exception", Arrays.deepToString(bindArgs));
            throw ex;

        }
    }

    /**
     * Execute an insert or update command against the database
     *
     * @param commandText
     */
    public Boolean executeNonQueryWithOutAudit(String commandText) {
        // Skips auditing entirely, including the Insert skip, so every command is executed; Flex
        // rules still run afterwards unless bypassFlex is set.
        try {
            Logger.log("executeNonQuery", commandText);
            db.execSQL(commandText);

            if (bypassFlex == false && FlexBusinessRulesService.isFlexEnabled()) {
                HashMap<String, Object> rs = FlexBusinessRulesService.ExecuteRules(commandText, "");
                if (rs != null) {
                    Boolean result = (Boolean) rs.get("IS_RULES_EXECUTED");
                    String message = (String) rs.get("ERROR_MESSAGE");

                    if (!result) {
                        GenericUtility.throwException(new Exception(message));
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            GenericUtility.throwException(ex);
            // Returned only if GenericUtility.throwException returns instead of throwing.
            return false;
        }
    }


    public Boolean executeNonQueryWithOutAudit(String commandText, Object[] bindArgs) {
        try {
            db.execSQL(commandText, bindArgs);

            if (bypassFlex == false && FlexBusinessRulesService.isFlexEnabled()) {
                HashMap<String, Object> rs = FlexBusinessRulesService.ExecuteRules(commandText, "");
                if (rs != null) {
                    Boolean result = (Boolean) rs.get("IS_RULES_EXECUTED");
                    String message = (String) rs.get("ERROR_MESSAGE");

                    if (!result) {
                        GenericUtility.throwException(new Exception(message));
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            GenericUtility.throwException(ex);
            return false;
        }
    }


    /**
     * Returns the first column of the first row as text, or null when the query yields no rows.
     * Errors are logged and also give null, so null alone cannot tell a failure from an empty
     * result. For SELECT COUNT(*) on an empty table the result is "0", not null.
     */
    public String queryScalar(String sql) {
        String result = null;
        Cursor csr = null;

        try {
            csr = db.select(sql);
            csr.moveToFirst();

            if (!csr.isAfterLast()) {
                result = csr.getString(0);
            }

        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        } finally {
            if (csr != null) {
                csr.close();
            }
        }

        return result;
    }


    /**
     * This method being used to return grid data (the records from db)
     *
     * @param commandText
     * @return
     */
    public GridData getData(String commandText) {
        return getData(commandText, 0, 0, true);
    }

    public GridData getData(String commandText, boolean withLimit) {
        return getData(commandText, 0, 0, withLimit);
    }

    public GridData getData(String commandText, int pageSize, int startRowIndex) {
        return getData(commandText, pageSize, startRowIndex, true);
    }

    /**
     * startRowIndex is one-based, and 0 means no paging: all rows, up to the appended limit, are
     * returned and pageSize is ignored.
     */
    private GridData getData(String commandText, int pageSize, int startRowIndex, boolean withLimit) {
        GridData result = new GridData();
        // Appends " limit 501" only when withLimit is set, startRowIndex is 0 or 1, and the text
        // has no limit clause of its own, in any case. Later pages run without a limit.
        if (!commandText.toLowerCase(Locale.US).matches("(?s).*\\blimit\\b.*") && withLimit && startRowIndex <= 1)
            commandText = commandText + " limit 501";

        Cursor csr = null;

        try {
            csr = db.select(commandText); // return all rows
            // On an empty result the cursor is already after the last row, so the column names are
            // still filled in but no rows are added.
            csr.moveToFirst();

            // Get Header
            String[] fieldName = new String[csr.getColumnCount()];
            for (int index = 0; index < csr.getColumnCount(); index++)
                fieldName[index] = csr.getColumnName(index);
            result.fieldName = fieldName;

            // Get Data Rows
            result.moreData = false;
            // rowIndex counts cursor rows from 1. With pageSize 20 and startRowIndex 21, rows 21
            // to 40 are copied. If row 41 exists, the loop stops on it without copying it and sets
            // moreData; with exactly 40 rows the cursor runs out and moreData stays false.
            int rowIndex = 1;
            while (!csr.isAfterLast()) {
                if ((startRowIndex <= rowIndex && rowIndex < startRowIndex + pageSize)
                        || startRowIndex == 0) {
                    String[] fieldValues = new String[csr.getColumnCount()];

                    for (int index = 0; index < csr.getColumnCount(); index++) {
                        // A blob cell leaves a null in the row and goes to GridData by column name
                        // and rowIndex - 1, which is the zero-based position in the cursor rather
                        // than in the returned page.
                        if (csr.getType(index) == Cursor.FIELD_TYPE_BLOB) {
                            fieldValues[index] = null;
                            result.setFieldAsBlob(csr.getColumnName(index), (rowIndex - 1),
                                    csr.getBlob(index));
                        } else if (csr.getType(index) == Cursor.FIELD_TYPE_FLOAT) {
                            // read floats as double
                            fieldValues[index] = String.valueOf(csr.getDouble(index));
                        } else {
                            // Integers and text are read with getString, and a SQL NULL comes back
                            // as null; a REAL holding 3 would instead have become "3.0" in the
                            // branch above.
                            fieldValues[index] = csr.getString(index);
                        }
                    }

                    result.addRowToGrid(fieldValues);
                }

                if (rowIndex >= startRowIndex + pageSize && startRowIndex != 0) {
                    result.moreData = true;
                    break;
                }

                rowIndex = rowIndex + 1;
                csr.moveToNext();
            }

        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            GenericUtility.throwException(ex);
        } finally {
            if (csr != null) {
                csr.close();

            }

        }

        return result;
    }


    /**
     * This method being used to return grid data (the records from db)
     *
     * @param table_name
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public GridData getData(String table_name, String whereClause, String[] whereArgs) {
        // Reads every column of the table through DB.select, with no limit and no paging, and
        // reads every cell with getString. Blob and float columns therefore get none of the
        // handling that the SQL-text getData gives them.
        GridData result = new GridData();
        Cursor csr = null;
        try {
            csr = db.select(table_name, whereClause, whereArgs); // return all rows
            csr.moveToFirst();

            // Get Header
            String[] fieldName = new String[csr.getColumnCount()];
            for (int index = 0; index < csr.getColumnCount(); index++)
                fieldName[index] = csr.getColumnName(index);
            result.fieldName = fieldName;

            // Get Data Rows

            while (!csr.isAfterLast()) {
                String[] fieldValues = new String[csr.getColumnCount()];
                for (int index = 0; index < csr.getColumnCount(); index++)
                    fieldValues[index] = csr.getString(index);
                result.addRowToGrid(fieldValues);
                csr.moveToNext();

            }

        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            GenericUtility.throwException(ex);
        } finally {
            if (csr != null)
                csr.close();
        }

        return result;
    }


    /**
     * This method being used to return grid data (the records from db)
     *
     * @param commandText
     * @return
     */
    public List<String[]> getListData(String commandText) {
        // Drops the column names and returns only the rows, which the default getData caps at 501
        // unless the SQL has its own limit.
        GridData resultList = getData(commandText);
        return resultList.fieldValues;
    }

    /**
     * This method being used to escape inner single quotes so the value can be inserted in the database
     *
     * @param value
     * @return sql string
     */
    public String sqlSafe(Object value) {
        // Doubles each single quote and wraps the text in quotes, so it's becomes 'it''s' and the
        // number 5 becomes '5'. Null gives the unquoted keyword NULL, so the result can be pasted
        // directly into SQL text.
        if (value == null)
            return "NULL";
        else
            return "'" + value.toString().replaceAll("'", "''") + "'";
    }

    /**
     * This method being used to close the connection to the db
     */
    public void closeConnection() {
        // Closes and clears only the shared user connection, so the next user-mode DBManager opens
        // a new one; the base connection and this instance's db field are left as they are.
        if (dbUser != null)
            dbUser.close();
        dbUser = null;
    }


    /**
     * Delete Item or items from the database
     *
     * @param tableName
     */

    public void deleteTable(String tableName, String whereClause, String[] whereArgs) {
        try {
            // Errors are logged and dropped here too, so the caller gets no signal that nothing
            // was deleted.
            db.delete(tableName, whereClause, whereArgs);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
    }

    /**
     * Insert records to a table
     *
     * @param initialValues
     * @param tableName
     */
    public void insertTable(ContentValues initialValues, String tableName) {
        try {
            // DB.insert uses insertOrThrow, so a constraint failure arrives as an exception and is
            // passed to GenericUtility.throwException after logging.
            db.insert(initialValues, tableName);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            GenericUtility.throwException(ex);
        }

    }

    /**
     * update records from the table
     *
     * @param initialValues
     * @param tableName
     * @param whereClause
     * @param whereArgs
     */
    public void updateTable(ContentValues initialValues, String tableName, String whereClause,
                            String[] whereArgs) {
        // The count of updated rows returned by DB.update is discarded.
        try {

            // whereArgs fill the ? placeholders of whereClause.
            db.update(initialValues, tableName, whereClause, whereArgs);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            GenericUtility.throwException(ex);
        }
    }

}
