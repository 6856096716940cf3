/*
 * Checks how PermissionsController turns the r5permissions rows of the logged-in user's group into
 * FunctionPermissions, and that answers stay cached until Reset. setUp calls Reset first so that
 * no answer cached by an earlier test leaks in. It then seeds rows for groups TECH and OTHER and
 * logs in a TECH user.
 */
package com.branerix.android.eam.tablet.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.tablet.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsControllerTest {
    private DBManager db;

    @Before
    public void setUp() {
        PermissionsController.Reset();
        db = new DBManager();
        // After group and function come the select, insert, update and delete columns. Each of
        // '?', '+', '*' and 'X' grants its right, while null denies it.
        db.executeNonQuery("insert into r5permissions values ('TECH', 'WSJOBS', '?', '+', '*', 'X')");
        db.executeNonQuery("insert into r5permissions values ('TECH', 'OSOBJA', '?', null, null, null)");
        // The OTHER group's row must not affect a TECH user.
        db.executeNonQuery("insert into r5permissions values ('OTHER', 'WSJOBS', null, null, null, null)");
        Utility.getSession().setLogInUser(new User("JSMITH", "TECH"));
    }

    @After
    public void tearDown() {
        db.closeConnection();
    }

    private static void assertRights(FunctionPermissions p, boolean select, boolean insert, boolean update, boolean delete) {
        assertEquals(select, p.select);
        assertEquals(insert, p.insert);
        assertEquals(update, p.update);
        assertEquals(delete, p.delete);
    }

    @Test
    public void groupRowsGiveTheRightsOfEachFunction() {
        assertRights(PermissionsController.getPermissions("WSJOBS"), true, true, true, true);
        assertRights(PermissionsController.getPermissions("OSOBJA"), true, false, false, false);
        // A function with no row still gets an object carrying its name, with every right false.
        FunctionPermissions none = PermissionsController.getPermissions("SSPART");
        assertEquals("SSPART", none.function);
        assertRights(none, false, false, false, false);
    }

    @Test
    public void groupWithQuoteFindsItsOwnRows() {
        // The group name contains an apostrophe, so its rows are found only if the value is
        // escaped or bound in the lookup.
        db.executeNonQuery("insert into r5permissions values ('O''NEIL', 'WSJOBS', '?', null, null, null)");
        Utility.getSession().setLogInUser(new User("ONEIL", "O'NEIL"));
        assertRights(PermissionsController.getPermissions("WSJOBS"), true, false, false, false);
    }

    @Test
    public void answersAreCachedUntilReset() {
        // The first answer is cached, so the row added next stays invisible until Reset clears the
        // cache.
        assertFalse(PermissionsController.getPermissions("SSPART").select);
        db.executeNonQuery("insert into r5permissions values ('TECH', 'SSPART', '?', null, null, null)");
        assertFalse(PermissionsController.getPermissions("SSPART").select);
        PermissionsController.Reset();
        assertTrue(PermissionsController.getPermissions("SSPART").select);
    }
}
