/*
 * Tests DBManager against the bundled SQLite schema under Robolectric. They cover opening a fresh
 * database, reading and writing through raw SQL and ContentValues helpers, and the row caps and
 * paging of getData. They also cover transactions, errors reaching the caller, the audit rows
 * written on insert and update, and R5FLEXSQL rules run after a statement. Each test gets a new
 * DBManager in setUp and closes its connection in tearDown. The assertions assume every R5 table
 * starts empty; for example, a rolled-back insert must leave a count of 0.
 */
package com.branerix.android.eam.common.dal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import com.branerix.android.eam.common.struct.GridData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private DBManager db;

    @Before
    public void setUp() {
        db = new DBManager();
    }

    @After
    public void tearDown() {
        db.closeConnection();
    }

    /**
     * Returns the row count as text, because queryScalar hands back a String; callers therefore
     * compare against "2", not 2.
     */
    private String count(String table) {
        return db.queryScalar("select count(*) from " + table);
    }

    @Test
    public void freshInstallOpensReadsWritesAndPages() throws Exception {
        String schema;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("eam_schema.sql")) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Expects one R5 table per "CREATE TABLE" in the schema script; split gives one more piece
        // than there are separators, so 3 occurrences yield 4 pieces and an expected count of 3.
        String tables = String.valueOf(schema.split("CREATE TABLE").length - 1);
        // Only names starting with R5 are counted, which keeps SQLite's own tables out of the
        // comparison.
        String tableCount = "select count(*) from sqlite_master where type = 'table' and name like 'R5%'";
        assertEquals(tables, db.queryScalar(tableCount));
        // A DBManager built with the true flag must reach the same schema as the default one.
        assertEquals(tables, new DBManager(true).queryScalar(tableCount));

        // A multi-row insert reports the number of affected rows, here 2.
        assertEquals(2, db.executeNonQuery("insert into R5OBJECTS (OBJ_CODE, OBJ_ORG, OBJ_DESC) values "
                + "('P-1', 'ORG1', 'Pump 1'), ('P-2', 'ORG1', 'Pump 2')"));
        GridData rows = db.getData("select OBJ_CODE, OBJ_DESC from R5OBJECTS order by OBJ_CODE");
        // fieldName keeps column names as written in the select, while getFieldAsString matches
        // "obj_desc" to OBJ_DESC regardless of case and takes a zero-based row index.
        assertArrayEquals(new String[]{"OBJ_CODE", "OBJ_DESC"}, rows.fieldName);
        assertEquals("Pump 2", rows.getFieldAsString("obj_desc", 1));
        assertEquals("2", count("R5OBJECTS"));
        assertEquals("Pump 1", db.getData("R5OBJECTS", "OBJ_CODE = ?", new String[]{"P-1"}).getFieldAsString("OBJ_DESC", 0));
        // getListData returns each row as a String array whose positions follow the select list.
        List<String[]> list = db.getListData("select OBJ_CODE from R5OBJECTS order by OBJ_CODE");
        assertEquals("P-2", list.get(1)[0]);

        db.executeNonQuery("insert into R5OBJECTS (OBJ_CODE, OBJ_ORG) values ('P-3', 'ORG1')");
        // With three rows P-1, P-2 and P-3, these paging arguments return the single row P-2, and
        // moreData is set because P-3 remains after it.
        GridData page = db.getData("select OBJ_CODE from R5OBJECTS order by OBJ_CODE", 1, 2);
        assertEquals(1, page.fieldValues.size());
        assertEquals("P-2", page.getFieldAsString("OBJ_CODE", 0));
        assertTrue(page.moreData);

        // The recursive CTE counts 1 to 600, so one statement queues 600 rows.
        db.executeNonQuery("with recursive n(i) as (select 1 union all select i + 1 from n where i < 600) "
                + "insert into R5QUEUE (QUE_TABLENAME) select 'R5EVENTS' from n");
        // The plain overload stops at 501 of the 600 rows; passing false returns all 600, and a
        // LIMIT written in the SQL itself is obeyed.
        assertEquals(501, db.getData("select * from R5QUEUE").fieldValues.size());
        assertEquals(600, db.getData("select * from R5QUEUE", false).fieldValues.size());
        assertEquals(10, db.getData("select * from R5QUEUE LIMIT 10").fieldValues.size());
    }

    @Test
    public void transactionsAndTableHelpers() {
        // The first insert is rolled back and must vanish; the identical second one is committed
        // and must stay.
        db.beginTransaction();
        db.executeNonQuery("insert into R5OBJECTS (OBJ_CODE, OBJ_ORG) values ('P-1', 'ORG1')");
        db.rollbackTransaction();
        assertEquals("0", count("R5OBJECTS"));
        db.beginTransaction();
        db.executeNonQuery("insert into R5OBJECTS (OBJ_CODE, OBJ_ORG) values ('P-1', 'ORG1')");
        db.commitTransaction();
        assertEquals("1", count("R5OBJECTS"));

        ContentValues values = new ContentValues();
        values.put("OBJ_CODE", "P-2");
        values.put("OBJ_ORG", "ORG1");
        // ContentValues helpers: the column-to-value map becomes the insert or SET list, and the
        // where clause takes its ? from the argument array.
        db.insertTable(values, "R5OBJECTS");
        ContentValues desc = new ContentValues();
        desc.put("OBJ_DESC", "Pump 2");
        db.updateTable(desc, "R5OBJECTS", "OBJ_CODE = ?", new String[]{"P-2"});
        assertEquals("Pump 2", db.queryScalar("select OBJ_DESC from R5OBJECTS where OBJ_CODE = 'P-2'"));
        db.deleteTable("R5OBJECTS", "OBJ_CODE = ?", new String[]{"P-1"});
        // group_concat joins the remaining codes with commas, so a single survivor reads "P-2".
        assertEquals("P-2", db.queryScalar("select group_concat(OBJ_CODE) from R5OBJECTS"));
        // Without a where clause, deleteTable clears the whole table.
        db.deleteTable("R5OBJECTS");
        assertEquals("0", count("R5OBJECTS"));
    }

    @Test
    public void failedWritesReachTheCaller() throws Exception {
        // P-1 and P-2 are stored first, so each later write below collides with an existing key.
        String insert = "insert into R5OBJECTS (OBJ_CODE, OBJ_ORG) values (?, ?)";
        db.executeNonQuery(insert, new String[]{"P-1", "ORG1"});
        ContentValues values = new ContentValues();
        values.put("OBJ_CODE", "P-2");
        values.put("OBJ_ORG", "ORG1");
        db.insertTable(values, "R5OBJECTS");
        // The four writes are: positional String binding, Object binding, a repeated ContentValues
        // insert of P-2, and an update that renames P-1 to the existing P-2. Each must throw to
        // the caller rather than be swallowed.
        List<ThrowingRunnable> duplicates = List.of(
                () -> db.executeNonQuery(insert, new String[]{"P-1", "ORG1"}),
                () -> db.executeNonQuery(insert, new Object[]{"P-1", "ORG1"}),
                () -> db.insertTable(values, "R5OBJECTS"),
                () -> db.updateTable(values, "R5OBJECTS", "OBJ_CODE = ?", new String[]{"P-1"}));
        for (ThrowingRunnable duplicate : duplicates)
            assertThrows(Exception.class, duplicate);
        // The inner order by makes the concatenation deterministic; exactly P-1 and P-2 show that
        // the failed writes left nothing behind.
        assertEquals("P-1,P-2", db.queryScalar("select group_concat(OBJ_CODE) from (select OBJ_CODE from R5OBJECTS order by 1)"));
    }

    @Test
    public void auditRecordsInsertedAndEarlierValues() {
        // A MOBAUDIT row of 'YES' in R5INSTALL switches auditing on for the statements that
        // follow.
        db.executeNonQuery("insert into R5INSTALL values ('MOBAUDIT', 'YES')");
        db.executeNonQuery("insert into R5OBJECTS (OBJ_CODE, OBJ_ORG, OBJ_DESC) values ('P-1', 'ORG1', 'Pump')");
        assertEquals("1", count("R5OBJECTS"));
        // An insert is audited with a null AVA_FROM and the new value in AVA_TO. The primary id
        // joins OBJ_CODE and OBJ_ORG with '#', giving 'P-1#ORG1'.
        assertEquals("Pump", db.queryScalar("select AVA_TO from R5AUDVALUES where AVA_TABLE = 'R5OBJECTS' "
                + "and AVA_ATTRIBUTE = 'OBJ_DESC' and AVA_PRIMARYID = 'P-1#ORG1' and AVA_FROM is null"));

        db.executeNonQuery("update R5OBJECTS set OBJ_DESC = 'Main pump' where OBJ_CODE = 'P-1'");
        assertEquals("Main pump", db.queryScalar("select OBJ_DESC from R5OBJECTS"));
        // The update is audited by a row whose AVA_TO is null and whose AVA_FROM holds the earlier
        // value 'Pump'.
        assertEquals("Pump", db.queryScalar("select AVA_FROM from R5AUDVALUES where AVA_ATTRIBUTE = 'OBJ_DESC' "
                + "and AVA_PRIMARYID = 'P-1#ORG1' and AVA_TO is null"));

        // With bypassAudit set, inserting CH-3 and B-1 writes no audit rows.
        db.bypassAudit = true;
        db.executeNonQuery("insert into R5OBJECTS (OBJ_CODE, OBJ_ORG, OBJ_DESC) values "
                + "('CH-3', 'NORTH', 'chiller'), ('B-1', 'NORTH', 'boiler')");
        db.bypassAudit = false;
        String before = count("R5AUDVALUES");
        // The new value is computed by upper(), so recording 'chiller' means the old row must be
        // read before the update runs.
        db.executeNonQuery("update R5OBJECTS set OBJ_DESC = upper(OBJ_DESC) where OBJ_CODE = 'CH-3'");
        assertEquals("CHILLER", db.queryScalar("select OBJ_DESC from R5OBJECTS where OBJ_CODE = 'CH-3'"));
        assertEquals("chiller", db.queryScalar("select AVA_FROM from R5AUDVALUES where AVA_ATTRIBUTE = 'OBJ_DESC' "
                + "and AVA_PRIMARYID = 'CH-3#NORTH' and AVA_TO is null"));
        // Every audit row added since the count in before must carry CH-3#NORTH; the where clause
        // touched only that row.
        assertEquals(String.valueOf(Integer.parseInt(before) + Integer.parseInt(db.queryScalar(
                "select count(*) from R5AUDVALUES where AVA_PRIMARYID = 'CH-3#NORTH'"))), count("R5AUDVALUES"));
        // B-1 was inserted under bypass and never updated, so it has no audit trail at all.
        assertEquals("0", db.queryScalar("select count(*) from R5AUDVALUES where AVA_PRIMARYID like 'B-1%'"));

        String recorded = count("R5AUDVALUES");
        // A delete run with bypassAudit set leaves the audit row count unchanged.
        db.bypassAudit = true;
        db.executeNonQuery("delete from R5OBJECTS");
        assertEquals(recorded, count("R5AUDVALUES"));
    }

    @Test
    public void flexRulesRunAfterTheirStatement() {
        // Rules are inserted with sequence 20 before 10 but must run in sequence order. Rule 10
        // sets 'New' on the null description, then rule 20 appends, giving "New checked". The
        // reverse order would give "New", since null || ' checked' stays null. Doubled quotes are
        // SQL escapes inside the literal.
        db.executeNonQuery("insert into R5FLEXSQL (FLX_TABLE, FLX_TRIGGER, FLX_SEQ, FLX_SQL) values "
                + "('R5OBJECTS', 'INSERT', 20, 'update R5OBJECTS set OBJ_DESC = OBJ_DESC || '' checked'''), "
                + "('R5OBJECTS', 'INSERT', 10, 'update R5OBJECTS set OBJ_DESC = ''New'' where OBJ_DESC is null')");
        db.executeNonQuery("insert into R5OBJECTS (OBJ_CODE, OBJ_ORG) values ('P-1', 'ORG1')");
        assertEquals("New checked", db.queryScalar("select OBJ_DESC from R5OBJECTS"));

        // bypassFlex skips the rules, so P-2 keeps its null description.
        db.bypassFlex = true;
        db.executeNonQuery("insert into R5OBJECTS (OBJ_CODE, OBJ_ORG) values ('P-2', 'ORG1')");
        assertEquals(null, db.queryScalar("select OBJ_DESC from R5OBJECTS where OBJ_CODE = 'P-2'"));

        db.bypassFlex = false;
        // Adds a third rule (sequence 30) that targets a missing table, so running it must fail.
        db.executeNonQuery("insert into R5FLEXSQL (FLX_TABLE, FLX_TRIGGER, FLX_SEQ, FLX_SQL) values "
                + "('R5OBJECTS', 'INSERT', 30, 'update R5NOSUCHTABLE set X = 1')");
        try {
            // The rule's error must fail the triggering insert, with a message that names the
            // missing table.
            db.executeNonQuery("insert into R5OBJECTS (OBJ_CODE, OBJ_ORG) values ('P-3', 'ORG1')");
            fail("a failing rule must fail the statement");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("R5NOSUCHTABLE"));
        }
        // After the failure no transaction may be left open.
        assertFalse(db.isInTransaction());
    }
}
