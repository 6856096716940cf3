package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.dal.SQLParser;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Runs the flex rules of R5FLEXSQL: SQL that follows an insert, update or delete on a table.
 */
public class FlexBusinessRulesService {

    public static boolean isFlexEnabled() {
        return !"0".equals(new DBManager().queryScalar("select count(*) from R5FLEXSQL"));
    }

    /**
     * Runs, in FLX_SEQ order and without flex, each rule for the statement's table (or tableName,
     * when not empty) and command. Null when no rule applies; else IS_RULES_EXECUTED, and the
     * ERROR_MESSAGE of the first rule that fails, after which no rule runs.
     */
    public static HashMap<String, Object> ExecuteRules(String sql, String tableName) {
        SQLParser parser = new SQLParser(sql);
        String table = GenericUtility.isEmptyString(tableName) ? parser.tableName : tableName;
        DBManager manager = new DBManager();
        manager.bypassFlex = true;
        GridData rules = manager.getData("R5FLEXSQL", "upper(FLX_TABLE) = ? and upper(FLX_TRIGGER) = ?",
                new String[]{table.toUpperCase(Locale.US), parser.command.name().toUpperCase(Locale.US)});
        if (rules.fieldValues.isEmpty())
            return null;

        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < rules.fieldValues.size(); i++)
            order.add(i);
        order.sort(Comparator.comparingDouble(i -> Double.parseDouble(rules.getFieldAsString("FLX_SEQ", i))));

        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("IS_RULES_EXECUTED", true);
        try {
            for (int i : order)
                manager.executeNonQuery(rules.getFieldAsString("FLX_SQL", i));
        } catch (RuntimeException ex) {
            result.put("IS_RULES_EXECUTED", false);
            result.put("ERROR_MESSAGE", ex.getMessage());
        }
        return result;
    }
}
