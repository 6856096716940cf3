/*
 * Checks that SQLParser extracts the command, table name, where clause and from clause of a
 * statement. Quoted text containing words like where or from, doubled quotes, dbo. prefixes and
 * brackets must not mislead it. Text that starts with no recognised command is reported as not
 * parsed.
 */
package com.branerix.android.eam.common.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SQLParserTest {

    /**
     * Parses sql and asserts all four extracted parts together.
     */
    private static void assertParsed(String sql, SQLParser.CommandType command, String table, String where, String from) {
        SQLParser parser = new SQLParser(sql);
        assertTrue(parser.isParsed);
        assertEquals(command, parser.command);
        assertEquals(table, parser.tableName);
        assertEquals(where, parser.whereClause);
        assertEquals(from, parser.fromClause);
    }

    @Test
    public void quotedValuesDoNotMisleadTheParser() {
        // The lower-case table name comes back upper-cased, and an insert yields empty where and
        // from clauses.
        assertParsed("insert into r5objects (OBJ_CODE, OBJ_DESC) values ('P 1', 'pump where it''s wet')",
                SQLParser.CommandType.Insert, "R5OBJECTS", "", "");
        // The dbo. prefix is dropped. The where clause ends with the quoted value whose '' stays
        // escaped, and an update leaves fromClause empty.
        assertParsed("UPDATE dbo.R5OBJECTS SET OBJ_DESC = 'from where we stand' WHERE OBJ_CODE = 'it''s'",
                SQLParser.CommandType.Update, "R5OBJECTS", "OBJ_CODE = 'it''s'", "");
        // Delete and select fill fromClause with the table name, unlike insert and update.
        assertParsed("DELETE FROM R5QUEUE WHERE QUE_PARAMETERS = 'a where b'",
                SQLParser.CommandType.Delete, "R5QUEUE", "QUE_PARAMETERS = 'a where b'", "R5QUEUE");
        assertParsed("update R5OBJECTS set OBJ_DESC = upper(OBJ_DESC) where OBJ_CODE = 'CH-3'",
                SQLParser.CommandType.Update, "R5OBJECTS", "OBJ_CODE = 'CH-3'", "");
        // Square brackets around the table name are removed.
        assertParsed("update [R5OBJECTS] set OBJ_DESC = 'x' where OBJ_CODE = 'CH-3'",
                SQLParser.CommandType.Update, "R5OBJECTS", "OBJ_CODE = 'CH-3'", "");
        assertParsed("select count(*) from R5OBJECTS where OBJ_ORG = 'NORTH'",
                SQLParser.CommandType.Select, "R5OBJECTS", "OBJ_ORG = 'NORTH'", "R5OBJECTS");
        // A subquery inside the where clause is kept whole, and the table name is the outer one.
        assertParsed("select OBJ_CODE from R5OBJECTS where OBJ_ORG in (select ORG_CODE from R5ORGANIZATION)",
                SQLParser.CommandType.Select, "R5OBJECTS", "OBJ_ORG in (select ORG_CODE from R5ORGANIZATION)", "R5OBJECTS");
    }

    @Test
    public void textWithoutCommandIsNotParsed() {
        assertFalse(new SQLParser("vacuum r5objects").isParsed);
    }
}
