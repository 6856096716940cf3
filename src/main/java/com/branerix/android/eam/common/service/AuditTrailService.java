package com.branerix.android.eam.common.service;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.dal.SQLParser;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Records in R5AUDVALUES what a statement changes, one row per column of each row it touches.
 * An Insert is run here, and its new values recorded; for an Update or Delete the matched rows'
 * values are recorded before the caller runs the statement.
 */
public class AuditTrailService {
    private static final String SQL_INSERT_AUDIT = "INSERT INTO R5AUDVALUES "
            + "(AVA_TABLE, AVA_ATTRIBUTE, AVA_PRIMARYID, AVA_FROM, AVA_TO) VALUES (?, ?, ?, ?, ?)";

    private final SQLParser parser;
    public Boolean mBypassFlex = false;

    public AuditTrailService(String sql) {
        parser = new SQLParser(sql);
    }

    public SQLParser.CommandType getSQLCommandType() {
        return parser.command;
    }

    /**
     * tableName and primaryId, when not null, replace the parsed table and the row's key values.
     * Returns false when the statement or the recording fails.
     */
    public boolean executeRules(String sql, String tableName, String primaryId) {
        String table = tableName != null ? tableName : parser.tableName;
        try {
            GridData rows;
            boolean isInsert = parser.command == SQLParser.CommandType.Insert;
            DBManager manager = new DBManager();
            manager.bypassAudit = true;
            manager.bypassFlex = true;
            if (isInsert) {
                manager.executeNonQuery(sql);
                rows = manager.getData("select rowid, * from " + table + " where rowid = last_insert_rowid()");
            } else if (parser.command == SQLParser.CommandType.Update
                    || parser.command == SQLParser.CommandType.Delete) {
                String where = parser.whereClause.isEmpty() ? "" : " where " + parser.whereClause;
                rows = manager.getData("select rowid, * from " + table + where, false);
            } else {
                return true;
            }

            List<String> keys = getKeyColumns(manager, table);
            // the records are written without audit, with flex as the caller says
            manager.bypassFlex = mBypassFlex;
            for (int row = 0; row < rows.fieldValues.size(); row++) {
                String rowId = primaryId;
                if (rowId == null) {
                    List<String> keyValues = new ArrayList<String>();
                    for (String key : keys)
                        keyValues.add(rows.getFieldAsString(key, row));
                    rowId = String.join("#", keyValues);
                }
                // column 0 is the rowid selected to find the row
                for (int column = 1; column < rows.fieldName.length; column++) {
                    String value = rows.fieldValues.get(row)[column];
                    manager.executeNonQueryWithOutAudit(SQL_INSERT_AUDIT, new Object[]{table,
                            rows.fieldName[column], rowId, isInsert ? null : value, isInsert ? value : null});
                }
            }
            return true;
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            return false;
        }
    }

    /**
     * The table's primary key columns in key order; the rowid for a table without one.
     */
    private static List<String> getKeyColumns(DBManager manager, String table) {
        GridData info = manager.getData("select name from pragma_table_info('" + table + "') where pk > 0 order by pk", false);
        List<String> keys = new ArrayList<String>();
        for (String[] row : info.fieldValues)
            keys.add(row[0]);
        if (keys.isEmpty())
            keys.add("rowid");
        return keys;
    }
}
