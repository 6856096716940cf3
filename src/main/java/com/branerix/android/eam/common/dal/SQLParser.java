package com.branerix.android.eam.common.dal;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SQLParser {

    public String tableName = "";
    public String whereClause = "";
    public String originalSQL = "";
    public Boolean isParsed = true;
    public String fromClause = "";

    /**
     * Field initializers, including the keyword arrays declared below, run before this body, so
     * parseSQL can already use them.
     */
    public SQLParser(String sql) {
        originalSQL = sql;
        parseSQL(sql);
    }

    private String[] CONST_RESERVEWORDS = new String[]{"select", "insert", "delete", "update", "into", "from", "set"};
    private String[] CONST_COMMANDS = new String[]{"select", "insert", "delete", "update"};

    /**
     * This method normalizes the SQL statement for parsing.
     * it handles replacement of string values with x characters to avoid mis interpretation of
     * values containing white spaces, etc.
     *
     * @param sql SQL statement to parse
     */
    private String preProcessString(String sql) {
        //strip indentation
        sql = sql.replace("\n", " ");
        // originalSQL keeps the literals; parseWhereClause and parseFromClause find indexes in the
        // cleaned text and cut from this string, so cleaning here keeps every character in place.
        originalSQL = sql.trim();
        // A doubled quote becomes two characters, so an escaped quote neither ends a literal nor
        // shifts positions.
        String cleanSQL = sql.replace("''", "xx");
        int startIdx = cleanSQL.indexOf("'");
        // Literals are masked with x so spaces, "where" or "from" inside a value are not taken as
        // tokens or keywords.
        while (startIdx > 0) {
            int endIdx = cleanSQL.indexOf("'", startIdx + 1);
            if(endIdx < 0){
                //corner case - string not closed with a "'", eg: ... where field1 = 'abc" and field2 = 'def
                String replaceString = cleanSQL.substring(startIdx);
                cleanSQL = cleanSQL.substring(0, startIdx) + GenericUtility.padRight("x", replaceString.length() + 1);
            }
            else
            {
                String replaceString = cleanSQL.substring(startIdx, endIdx);
                // The width passed spans the literal from opening to closing quote: for 'ab' it is
                // 4.
                cleanSQL = cleanSQL.substring(0, startIdx) + GenericUtility.padRight("x", replaceString.length() + 1) + cleanSQL.substring(endIdx + 1, cleanSQL.length());
            }
            startIdx = cleanSQL.indexOf("'");
        }
        return cleanSQL.trim();
    }

    /**
     * Returns the portion of the SQL statement after the "where" keyword. If there is no "where" clause,
     * then the method returns a blank string
     *
     * @param sql sql statement to parse
     * @return String representation of the WHERE portion of the original SQL statement.
     */
    private String parseWhereClause(String sql) {
        // The 7 below is the length of " where "; spaces on both sides keep a name like
        // "somewhere" from matching.
        int idxStartWhere = sql.toLowerCase(Locale.US).indexOf(" where ");

        if (idxStartWhere < 0)
            return "";
        //start from 'where' till the end
        return originalSQL.substring(idxStartWhere + 7).trim();
    }

    /**
     * Returns the table name the sql statement is targeting. If the table name cannot be identified,
     * the sql cannot be parsed. Table name is always a capitalized string.
     *
     * @param sql sql statement to parse
     * @return String representation of the name of the table being queried.
     */
    private String parseTableName(String sql) {
        String[] tokens = sql.split(" ");
        // A select names its columns first, so its table is looked for after "from".
        List<String> words = Arrays.asList(sql.toLowerCase(Locale.US).split(" "));
        if (words.get(0).equals("select") && words.contains("from"))
            tokens = Arrays.copyOfRange(tokens, words.indexOf("from"), tokens.length);
        // The first token that is not a reserve word is taken as the table name.
        for (String token : tokens) {
            if (token == null || token.trim().isEmpty())
                continue;
            //skip reserve words
            if (Arrays.asList(CONST_RESERVEWORDS).contains(token.toLowerCase(Locale.US)))
                continue; //skip to the next keyword that isn't special character
            //parse by period and skip each delimited token
            else {
                //handle situations such as dbo.mytable
                if (token.contains(".")) {
                    String [] tabletoken = token.trim().split("\\.");
                    // Only the last dotted part is kept: "dbo.mytable" gives "MYTABLE".
                    return tabletoken[tabletoken.length-1].toUpperCase(Locale.US);
                }
                else{
                    return token.toUpperCase(Locale.US);
                }
            }
        }
        //if we're here then we could not determine the table from the statement
        //set the flag and return
        isParsed = false;
        return "";
    }

    /**
     * Returns the type of command the SQL targets. If it cannot be one of the specified, then the sql
     * cannot be parsed. This method does not support scripts, functions, or cursors and will return
     * CommandType.Unknown for those.
     *
     * @param sql sql statement to parse
     * @return one of the commandtype enumeration indicating the exact command
     */
    private CommandType parseCommandType(String sql) {
        String[] tokens = sql.split(" ");
        // The first command word found anywhere in the statement decides the type.
        for (String token : tokens) {
            if (token == null || token.trim().isEmpty())
                continue;
            if (!Arrays.asList(CONST_COMMANDS).contains(token.toLowerCase(Locale.US)))
                continue;
            else {
                switch (token.trim().toLowerCase(Locale.US)) {
                    case "insert":
                        return CommandType.Insert;
                    case "update":
                        return CommandType.Update;
                    case "delete":
                        return CommandType.Delete;
                    case "select":
                        return CommandType.Select;
                    default:
                        break;
                }
            }
        }
        //we're here if no command words have been detected,
        //hence set the parse flag to false and return unknown
        isParsed = false;
        return CommandType.Unknown;
    }

    /**
     * The parse steps only ever set isParsed to false; any exception resets every parsed field and
     * marks the statement unparsed.
     */
    private void parseSQL(String sql) {
        try {
            sql = preProcessString(sql).trim();
            // Brackets dropped and a space before "(" (so "T(col1, col2)" gives the table token
            // "T") only in the tokens read for table and command; the clauses cut from aligned text.
            String tokens = sql.replace("[", "").replace("]", "").replace("(", " (");
            tableName = parseTableName(tokens);
            command = parseCommandType(tokens);
            whereClause = parseWhereClause(sql);
            fromClause = parseFromClause(sql);
        } catch (Exception exception) {
            Logger.printStackTrace(exception);
            tableName = "";
            command = CommandType.Unknown;
            whereClause = "";
            fromClause = "";
            isParsed = false;
        }
    }

    private String parseFromClause(String sql) {
        String returnClause = "";
        int whereIdx = sql.toLowerCase(Locale.US).indexOf(" where ");
        // The last " from " before the first " where ", so a subquery in the WHERE clause is
        // not taken for it.
        int fromIdx = whereIdx > 0 ? sql.toLowerCase(Locale.US).lastIndexOf(" from ", whereIdx)
                : sql.toLowerCase(Locale.US).lastIndexOf(" from ");
        if (whereIdx > 0) {
            // Starting at fromIdx + 5 begins at the space after "from", which trim then removes.
            if (fromIdx < whereIdx & fromIdx > 0)
                returnClause = originalSQL.substring(fromIdx + 5, whereIdx).trim();
        } else {
            if (fromIdx > 0)
                returnClause = originalSQL.substring(fromIdx + 5).trim();
        }
        return returnClause;
    }

    public enum CommandType {

        Insert,
        Update,
        Delete,
        Select,
        Unknown
    }

    public CommandType command;
}
