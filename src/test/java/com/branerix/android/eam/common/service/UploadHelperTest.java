/*
 * Checks how UploadHelper handles records created offline. processResponse replaces temporary
 * negative keys with server keys across child tables, queue rows and audit rows. processRequest
 * trims model fields before upload, getUploadCount counts queued rows, and processFailedResponse
 * flags dependent queue rows as skipped. setUp seeds work order '-1' with activity 10, booked
 * hours, a comment, a document, an EREC row, an audit row and nine queue rows pointing at those
 * keys.
 */
package com.branerix.android.eam.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5MOBILEPNREGISTRY;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.queries.services.DMLType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {
    private DBManager db;

    @Before
    public void setUp() {
        db = new DBManager();
        // DMLTYPE 'A' marks a locally added row; a successful add answer turns it into 'N'.
        db.executeNonQuery("insert into R5EVENTS (EVT_CODE, DMLTYPE) values ('-1', 'A')");
        db.executeNonQuery("insert into R5ACTIVITIES (ACT_EVENT, ACT_ACT, DMLTYPE) values ('-1', '10', 'A')");
        db.executeNonQuery("insert into R5BOOKEDHOURS (BOO_EVENT, BOO_ACT, BOO_ACD, DMLTYPE) values ('-1', '10', -5, 'A')");
        db.executeNonQuery("insert into R5ADDETAILS (ADD_CODE, ADD_RENTITY, ADD_LINE, ADD_TYPE, DMLTYPE) values ('-1', 'EVNT', '1', 'COMM', 'A')");
        db.executeNonQuery("insert into R5DOCUMENTS (DOC_CODE, DOC_ENTITYCODE, DMLTYPE) values ('DOC-1', '-1', 'A')");
        db.executeNonQuery("insert into R5EVENTS_EREC (EVT_QUEUEID, EVT_CODE) values (7, '-1')");
        db.executeNonQuery("insert into R5AUDVALUES (AVA_TABLE, AVA_ATTRIBUTE, AVA_PRIMARYID, AVA_TO) values ('R5EVENTS', 'EVT_CODE', '-1', '-1')");
        // Queue keys join their parts with '#' and parameters are NAME=value pairs joined by '^'.
        // The activity 100 labour row and the R5MAPSCONSENT row are controls that the skip test
        // and the count test must leave out.
        db.executeNonQuery("insert into R5QUEUE (QUE_TABLENAME, QUE_TABLEKEY, QUE_PARAMETERS) values "
                + "('R5EVENTS', '-1', 'JOBNUM=-1'), "
                + "('R5INSPECTIONTASKS', '-1#10#1', 'param.workordercode=-1^param.activitycode=10'), "
                + "('R5ISSUERETURNTRANSACTIONS', '-1#10', 'TRA_EVENT=-1^TRA_ACT=10'), "
                + "('R5ADDETAILS', '-1#10', 'ADD_CODE=-1#10^ADD_LINE=1'), "
                + "('R5BOOKEDLABOR', '-1#10', 'JOBNUM=-1^ACTIVITYCODE=10^BOOID=-5'), "
                + "('R5IRPLANPARTS', '-1#10', 'JOBNUM=-1^ACTIVITYCODE=10'), "
                + "('R5ADDCOSTS', '-1#10', 'JOBNUM=-1^ACTIVITYCODE=10'), "
                + "('R5BOOKEDLABOR', '-1#100', 'JOBNUM=-1^ACTIVITYCODE=100'), "
                + "('R5MAPSCONSENT', 'APP', 'MCT_APPID=APP')");
    }

    @After
    public void tearDown() {
        db.closeConnection();
    }

    /**
     * Builds parameters from alternating name and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException on fields[i + 1].
     */
    private static QueryParameters request(String... fields) {
        QueryParameters parameters = new QueryParameters();
        for (int i = 0; i < fields.length; i += 2)
            parameters.getFields().put(fields[i], fields[i + 1]);
        return parameters;
    }

    /**
     * Wraps one key and value as the single server answer in a mutable list.
     */
    private static ArrayList<HashMap<String, Object>> response(String key, String value) {
        HashMap<String, Object> answer = new HashMap<>();
        answer.put(key, value);
        return new ArrayList<>(List.of(answer));
    }

    private String scalar(String sql) {
        return db.queryScalar(sql);
    }

    @Test
    public void addedWorkOrderTakesTheServerKeyEverywhere() {
        QueryParameters sent = request("JOBNUM", "-1", "QUEID", "7");
        // The server answers JOBNUM 1042 for the work order sent as '-1'; the same parameters
        // object is passed as both sent arguments.
        UploadHelper.processResponse(response("JOBNUM", "1042"), "R5EVENTS", DMLType.DMLTypeAdd, sent, sent);

        assertEquals("1042|N", scalar("select EVT_CODE || '|' || DMLTYPE from R5EVENTS"));
        assertEquals("1042", scalar("select ACT_EVENT from R5ACTIVITIES"));
        assertEquals("1042", scalar("select BOO_EVENT from R5BOOKEDHOURS"));
        assertEquals("1042", scalar("select ADD_CODE from R5ADDETAILS"));
        assertEquals("1042", scalar("select DOC_ENTITYCODE from R5DOCUMENTS"));
        // No queue key or parameter may still mention -1; for example, '-1#100' must have become
        // '1042#100'.
        assertEquals("0", scalar("select count(*) from R5QUEUE where QUE_TABLEKEY like '%-1%' or QUE_PARAMETERS like '%-1%'"));
        // Only the JOBNUM value is rewritten; the separate BOOID of -5 is kept.
        assertEquals("JOBNUM=1042^ACTIVITYCODE=10^BOOID=-5", scalar("select QUE_PARAMETERS from R5QUEUE where QUE_TABLEKEY = '1042#10' and QUE_TABLENAME = 'R5BOOKEDLABOR'"));
        // The EREC row of the uploaded work order is removed.
        assertEquals("0", scalar("select count(*) from R5EVENTS_EREC"));
        // Both the audit primary id and its AVA_TO value move from -1 to 1042.
        assertEquals("1042|1042", scalar("select AVA_PRIMARYID || '|' || AVA_TO from R5AUDVALUES"));
    }

    @Test
    public void requestsArePreparedForUpload() {
        R5EVENTS workOrder = new R5EVENTS();
        workOrder.EVT_RSTATUS = "Q";
        workOrder.EVT_STANDWORK = "SW-1";
        workOrder.EVT_STANDWORK_DESC = "Standard work";
        workOrder.EVT_PARENT = "1000";
        // For R5EVENTS, the standard work code, its description and the parent are cleared before
        // upload.
        UploadHelper.processRequest("R5EVENTS", workOrder);
        assertNull(workOrder.EVT_STANDWORK);
        assertNull(workOrder.EVT_STANDWORK_DESC);
        assertNull(workOrder.EVT_PARENT);

        R5ACTIVITIES activity = new R5ACTIVITIES();
        activity.ACT_MATLIST = "V--12";
        activity.ACT_MATLISTREV = "0";
        // For R5ACTIVITIES, the material list and its revision are cleared and ACT_CONFIRMDELETE
        // is set to "confirmed".
        UploadHelper.processRequest("R5ACTIVITIES", activity);
        assertNull(activity.ACT_MATLIST);
        assertNull(activity.ACT_MATLISTREV);
        assertEquals("confirmed", activity.ACT_CONFIRMDELETE);

        R5DOCUMENTS document = new R5DOCUMENTS();
        document.DOC_CODE = "DOC-1";
        // For R5DOCUMENTS, the code is blanked to an empty string, not set to null.
        UploadHelper.processRequest("R5DOCUMENTS", document);
        assertEquals("", document.DOC_CODE);

        R5OBJECTS equipment = new R5OBJECTS();
        equipment.OBJ_CODE = "P-101";
        equipment.OBJ_ORG = "ORG1";
        // "anyType{}" counts as empty: the description becomes null, and the SIZE custom field is
        // removed while COLOR stays.
        equipment.OBJ_DESC = "anyType{}";
        // The VMRS code is split on '-' into system, assembly and component, so 013-001-002 gives
        // 013, 001 and 002.
        equipment.OBJ_VMRSCODE = "013-001-002";
        equipment.OBJ_PARENT = "LINE-1";
        // A blank parent organisation takes the equipment's own organisation, ORG1.
        equipment.OBJ_PARENT_ORG = " ";
        equipment.ENTITYCUSTOMFIELDS.put("COLOR", "RED");
        equipment.ENTITYCUSTOMFIELDS.put("SIZE", "anyType{}");
        // The table name passed in, not the model class, selects which rules apply; here an
        // R5OBJECTS model goes out as R5POSITIONEQUIPMENT.
        UploadHelper.processRequest("R5POSITIONEQUIPMENT", equipment);
        assertNull(equipment.OBJ_DESC);
        assertEquals("013|001|002", equipment.OBJ_VMRSSYSTEM + "|" + equipment.OBJ_VMRSASSEMBLY + "|" + equipment.OBJ_VMRSCOMPONENT);
        assertEquals("ORG1", equipment.OBJ_PARENT_ORG);
        assertEquals(List.of("COLOR"), new ArrayList<>(equipment.ENTITYCUSTOMFIELDS.keySet()));

        R5MOBILEPNREGISTRY other = new R5MOBILEPNREGISTRY();
        other.MPN_TOKEN = " ";
        // A table with no rules returns the very same instance, and even a blank field is left as
        // it was.
        assertSame(other, UploadHelper.processRequest("R5MOBILEPNREGISTRY", other));
        assertEquals(" ", other.MPN_TOKEN);
    }

    @Test
    public void uploadCountLeavesOutMapsConsent() {
        // Nine queue rows are seeded but the R5MAPSCONSENT row is not counted, leaving 8.
        assertEquals(8, UploadHelper.getUploadCount());
    }

    @Test
    public void answersMoveLocalKeysToTheServers() {
        // The first parameters hold the local DOC-1 and the second the blanked code from
        // processRequest. The answer D1042 replaces DOC-1 locally and the row becomes 'N'.
        UploadHelper.processResponse(response("DOC_CODE", "D1042"), "R5DOCUMENTS", DMLType.DMLTypeAdd,
                request("DOC_CODE", "DOC-1"), request("DOC_CODE", ""));
        assertEquals("D1042|N", scalar("select DOC_CODE || '|' || DMLTYPE from R5DOCUMENTS"));

        QueryParameters booking = request("JOBNUM", "-1", "ACTIVITYCODE", "10", "BOOID", "-5");
        // The booked labour answer BOOID 777 replaces -5 in R5BOOKEDHOURS.BOO_ACD and marks the
        // row 'N'.
        UploadHelper.processResponse(response("BOOID", "777"), "R5BOOKEDLABOR", DMLType.DMLTypeAdd, booking, booking);
        assertEquals("777|N", scalar("select BOO_ACD || '|' || DMLTYPE from R5BOOKEDHOURS"));

        // The rule is stored with DMLTYPE 'D'; a successful delete answer must remove it locally.
        db.executeNonQuery("insert into R5FLEXSQL (FLX_TABLE, FLX_TRIGGER, FLX_SEQ, FLX_SQL, DMLTYPE) values ('R5EVENTS', 'INSERT', 10, 'select 1', 'D')");
        QueryParameters rule = request("FLX_TABLE", "R5EVENTS", "FLX_TRIGGER", "INSERT", "FLX_SEQ", "10");
        UploadHelper.processResponse(response("FLX_SEQ", "10"), "R5FLEXSQL", DMLType.DMLTypeDelete, rule, rule);
        assertEquals("0", scalar("select count(*) from R5FLEXSQL"));
    }

    @Test
    public void failedActivitySkipsOnlyItsChildren() {
        // An activity add that fails with no answer rows flags as skipped every queue row of
        // activity 10 on work order -1. The work order's own row, the activity 100 labour row and
        // the maps consent row stay unflagged.
        UploadHelper.processFailedResponse(new ArrayList<>(), "R5ACTIVITIES", DMLType.DMLTypeAdd,
                request("JOBNUM", "-1", "ACTIVITYCODE", "10"));
        // The subquery sorts the names, so the six skipped tables come back in a fixed
        // alphabetical order.
        assertEquals("R5ADDCOSTS,R5ADDETAILS,R5BOOKEDLABOR,R5INSPECTIONTASKS,R5IRPLANPARTS,R5ISSUERETURNTRANSACTIONS",
                scalar("select group_concat(QUE_TABLENAME) from (select QUE_TABLENAME from R5QUEUE where QUE_SKIPFLAG = 'Y' order by 1)"));
    }
}
