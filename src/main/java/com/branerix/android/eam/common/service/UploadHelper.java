/*
 * Prepares queued entity beans before they are sent to the server, and afterwards brings the local
 * database in line with the server's reply. processRequest adjusts a bean according to its table
 * name. After a successful call, processResponse sets the local row's DMLTYPE to 'N'. Where the
 * server returns a new key, it also rewrites that key in the row, in related tables and in pending
 * R5QUEUE entries, and finally in R5AUDVALUES through updateAuditTable. After a failed add of an
 * R5EVENTS or R5ACTIVITIES record, processFailedResponse sets QUE_SKIPFLAG on queued entries that
 * refer to it. Statements are built as text with String.format, request and response values pass
 * through sqlText or sqlNumber, and each method that runs SQL creates its own DBManager.
 */
package com.branerix.android.eam.common.service;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.queries.services.DMLType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadHelper {

	/**
	 * Dispatches on tableName, compared with the simple class names of the model types; a name
	 * outside the handled set returns the request unchanged. All four names in the last group cast
	 * the request to R5OBJECTS, so callers must pass an R5OBJECTS bean for each of them. Its four
	 * preparation calls run in the order shown before the bean is returned.
	 */
	public static Object processRequest(String tableName, Object request) {
		
			if (tableName.equals(R5ACTIVITIES.class.getSimpleName())){
				request = updateActivity(request);
			}else if (tableName.equals(R5DOCUMENTS.class.getSimpleName())) {
				request = updateDocument(request);
			}else if (tableName.equals(R5EVENTS.class.getSimpleName())) {
				request = updateWorkOrder(request);
			}else if(GenericUtility.isStringEqual(R5OBJECTS.class.getSimpleName(), tableName) || 
					GenericUtility.isStringEqual("R5POSITIONEQUIPMENT", tableName) || 
					GenericUtility.isStringEqual("R5SYSTEMEQUIPMENT", tableName) ||
					GenericUtility.isStringEqual("R5LOCATION", tableName)){
		    	R5OBJECTS obj = (R5OBJECTS) request;
		    	obj.setVMRSCodesForServerUpload();
		    	obj.setHierarchyFieldsForServerUpload();
		    	obj.cleanUpFields();
		    	obj.cleanUpEntityCustomFields();
		    }


		return request;
	} 

	/**
	 * Gets the count of total number of records for upload
	 * @return the number of queued records, excluding maps consent entries
	 */
	public static int getUploadCount() {
		// Runs one count query per call and parses the text of column count in row 0; count(*)
		// always yields a row, so an empty queue gives 0.
		DBManager manager = new DBManager();
		String query = "select count(*) as count from r5queue where QUE_TABLENAME not in('R5MAPSCONSENT')";
		GridData data = manager.getData(query);
		return Integer.parseInt(data.getFieldAsString("count", 0));
	}

	/**
	 * Processes the response from the sync api and performs the required
	 * updates for queue processing.
	 * Checks the type of table and accordingly updates the record
	 * based on unique key value.
	 * @param response
	 * @param tableName
	 * @param queTaskKey
	 * @param requestDetails
	 * @param modifiedRequestDetails
	 */
	@SuppressWarnings("unchecked")
	public static void processResponse(ArrayList response, String tableName, DMLType queTaskKey, QueryParameters requestDetails, QueryParameters modifiedRequestDetails) {
		// originalFields hold the key values as queued locally and feed most WHERE clauses;
		// updatedFields, from modifiedRequestDetails, are read only by the R5ADDETAILS and
		// R5MATLPARTS branches.
		HashMap originalFields = requestDetails.getFields();
		HashMap updatedFields = modifiedRequestDetails.getFields();

		// only the first response entry is used; null when the response is empty
		HashMap jsonObj = response.size() > 0 ? (HashMap)response.get(0) : null;

		DBManager manager = new DBManager ( );
		// flex and audit processing are bypassed for these updates
		manager.bypassFlex = true;
		manager.bypassAudit = true;
		// Both keys stay empty in branches that do not assign them, so the audit rewrite at the
		// end runs only where a new key comes back. For example, R5DOCUMENTS with DOC_CODE L1
		// locally and 2001 from the server rewrites audit rows from L1 to 2001.
		String oldKey = "";
		String newKey = "";
		// For an add, updateWorkOrderKey first moves the local JOBNUM to the server's JOBNUM
		// across related tables; otherwise only the EVNT property values are marked, which reads
		// JOBNUM from the response and so needs at least one response entry. Both paths then
		// delete the r5events_erec rows for this queue id and set DMLTYPE on the row matched by
		// the queued JOBNUM.
		if(tableName.equals("R5EVENTS")){
			if(queTaskKey == DMLType.DMLTypeAdd) updateWorkOrderKey(response, requestDetails);
			else {
				
				String update = String.format("UPDATE r5propertyvalues SET dmltype='N' WHERE prv_code='%s' AND prv_rentity='EVNT' ", sqlText(jsonObj.get("JOBNUM")));
				manager.executeNonQuery(update);
			}
			deleteWorkOrderErecord(requestDetails);
			
			String update = String.format("UPDATE R5EVENTS SET DMLTYPE='N' WHERE EVT_CODE = '%s' ", sqlText(originalFields.get("JOBNUM")));
			manager.executeNonQuery(update);
			
			oldKey = (String) originalFields.get("JOBNUM");
			newKey = (String) jsonObj.get("JOBNUM");
		}
		else if(tableName.equals("R5ASSETINVENTORYRESULTS")){
			String update = String.format("UPDATE R5ASSETINVENTORYRESULTS SET DMLTYPE='N' " + "WHERE AIR_SESSIONID = '%s' and AIR_OBJ = '%s' and AIR_OBJ_ORG = '%s'",
					sqlText(originalFields.get("AIR_SESSIONID")), sqlText(originalFields.get("AIR_OBJ")), sqlText(originalFields.get("AIR_OBJ_ORG")));
			manager.executeNonQuery(update);
		}
		else if(tableName.equals("R5ACTIVITIES")){
			String update = String.format("UPDATE R5ACTIVITIES SET DMLTYPE='N' " + "WHERE ACT_EVENT = '%s' and ACT_ACT = '%s'",
					sqlText(originalFields.get("JOBNUM")), sqlText(originalFields.get("ACTIVITYCODE")));
			manager.executeNonQuery(update);
		}
		else if(tableName.equals("R5STOCKTAKELINES")){
			String update = String.format("UPDATE R5STOCKTAKELINES SET DMLTYPE='N' " + "WHERE STL_TRANS = '%s' and STL_LINE = '%s'",
					sqlText(originalFields.get("STL_TRANS")), sqlText(originalFields.get("STL_LINE")));
			manager.executeNonQuery(update);
		}
		else if(tableName.equals("R5INSPECTIONTASKS")){
			// The update for a queued R5INSPECTIONTASKS entry goes to R5ACTCHECKLISTS. The row is
			// found through the request's param.workordercode, param.activitycode and sequence,
			// and its ACK_CODE is set to the response's CHECKLISTCODE.
			String update = String.format("UPDATE R5ACTCHECKLISTS SET ACK_CODE = '%s', DMLTYPE='N' WHERE ACK_EVENT = '%s' and ACK_ACT = '%s'" +
					" AND  ACK_SEQUENCE = '%s'", sqlText(jsonObj.get("CHECKLISTCODE")), sqlText(originalFields.get("param.workordercode")),
					sqlText(originalFields.get("param.activitycode")), sqlText(originalFields.get("sequence")));
			manager.executeNonQuery(update);
		}
		else if(tableName.equals("R5ACTCHECKLISTS")){
			oldKey = (String) requestDetails.getFields().get("ACK_CODE");
			newKey = (String) jsonObj.get("CHECKLISTCODE");
			// The code is replaced only when the queued ACK_CODE starts with a minus sign.
			// Otherwise the format string uses %2$s, so only the old key is inserted and the row
			// keeps its code. Old -3 and new 1001 gives SET ACK_CODE = '1001' ... WHERE ACK_CODE =
			// '-3'.
			String update = String.format( oldKey.startsWith("-") ? "UPDATE R5ACTCHECKLISTS SET ACK_CODE = '%s', DMLTYPE='N' where ACK_CODE = '%s'" 
					: "UPDATE R5ACTCHECKLISTS SET DMLTYPE='N' where ACK_CODE = '%2$s'", sqlText(newKey), sqlText(oldKey) );
			manager.executeNonQuery(update);
		}
		else if(tableName.equals("R5ADDCOSTS")){
			// The update for R5ADDCOSTS goes to R5MISCCOSTS; MISCODE matches the row and also
			// supplies both keys for the audit rewrite.
			String update = String.format("UPDATE R5MISCCOSTS SET DMLTYPE='N' " + "WHERE MIS_CODE = '%s' and MIS_EVENT = '%s' and MIS_ACT = '%s'",
					sqlText(originalFields.get("MISCODE")), sqlText(originalFields.get("JOBNUM")), sqlText(originalFields.get("ACTIVITYCODE")));
			manager.executeNonQuery(update);
			oldKey = (String) originalFields.get("MISCODE"); 
			newKey = (String) jsonObj.get("MISCODE");
		}

		else if(tableName.equals("R5BOOKEDLABOR")){
			// BOO_ACD is replaced with the server's BOOID, and both ids go through sqlNumber so
			// numeric ids stay unquoted. Local 7 and server 5120 give SET BOO_ACD = 5120 ... and
			// BOO_ACD=7.
			String update = String.format("UPDATE R5BOOKEDHOURS SET DMLTYPE='N', BOO_ACD = %s where BOO_EVENT='%s' and BOO_ACT='%s' and BOO_ACD=%s",
					sqlNumber(jsonObj.get("BOOID")), sqlText(originalFields.get("JOBNUM")), sqlText(originalFields.get("ACTIVITYCODE")), sqlNumber(originalFields.get("BOOID")));
			manager.executeNonQuery(update);
			oldKey = (String) originalFields.get("BOOID");
			newKey = (String) jsonObj.get("BOOID");
		}
		else if(tableName.equals("R5ADDETAILS")){
			
			// ADD_LINE takes the server's ENTITYCOMMENTID_LINENUM. ADD_RENTITY is compared with
			// the request's ADD_ENTITY field, and the audit old key comes from updatedFields
			// rather than originalFields.
			String update = String.format("UPDATE R5ADDETAILS SET DMLTYPE='N', ADD_LINE = '%s' " + 
				"where ADD_CODE='%s' and ADD_RENTITY='%s' and ADD_LINE='%s' and ADD_TYPE='%s'", 
				sqlText(jsonObj.get("ENTITYCOMMENTID_LINENUM")), sqlText(originalFields.get("ADD_CODE")), sqlText(originalFields.get("ADD_ENTITY")),
				sqlText(originalFields.get("ADD_LINE")), sqlText(originalFields.get("ADD_TYPE")));
			manager.executeNonQuery(update);
			oldKey = (String) updatedFields.get("ADD_LINE");
			newKey = (String) jsonObj.get("ENTITYCOMMENTID_LINENUM");
		}
		else if(tableName.equals("R5DOCUMENTS")){
			// Pairs with updateDocument, which blanks DOC_CODE on the outgoing bean; the local row
			// is found by the code held in requestDetails and given the server's DOC_CODE.
			String update = String.format("UPDATE R5DOCUMENTS SET DMLTYPE='N', DOC_CODE = '%s' where DOC_CODE='%s' ",
					sqlText(jsonObj.get("DOC_CODE")), sqlText(originalFields.get("DOC_CODE")));
			manager.executeNonQuery(update);

			oldKey = (String) originalFields.get("DOC_CODE");
			newKey = (String) jsonObj.get("DOC_CODE");
		}
		else if(tableName.equals("R5EVENTPOINTS")){
			String update = String.format("UPDATE R5EVENTPOINTS SET DMLTYPE='N', EPO_CODE = '%s' where EPO_CODE='%s'",
					sqlText(jsonObj.get("EVENTPOINTID")), sqlText(originalFields.get("EVENTPOINTCODE")));
			manager.executeNonQuery(update);
			oldKey = (String) originalFields.get("EVENTPOINTCODE");
			newKey = (String) jsonObj.get("EVENTPOINTID");
		}
		else if(tableName.equals("R5ISSUERETURNTRANSACTIONS")){
			// Three statements run in turn. The first renames the transaction and sets its own
			// TRA_ROUTEPARENT to the new code. The second repoints other transactions whose
			// TRA_ROUTEPARENT held the old code. The third moves the R5TransLines rows to the new
			// code.
			String update = String.format("UPDATE R5Transactions SET DMLTYPE='N', TRA_CODE = '%s', TRA_ROUTEPARENT='%s' where TRA_CODE='%s'",
					sqlText(jsonObj.get("TRANSACTIONID_TRANSACTIONCODE")), sqlText(jsonObj.get("TRANSACTIONID_TRANSACTIONCODE")), sqlText(originalFields.get("TRA_CODE")));
			manager.executeNonQuery(update);
			update = String.format("UPDATE R5Transactions SET TRA_ROUTEPARENT='%s' where TRA_ROUTEPARENT='%s'", 
					sqlText(jsonObj.get("TRANSACTIONID_TRANSACTIONCODE")), sqlText(originalFields.get("TRA_CODE")));
			manager.executeNonQuery(update);
			update = String.format("UPDATE R5TransLines SET DMLTYPE='N', TRL_TRANS = '%s' where TRL_TRANS='%s'",
					sqlText(jsonObj.get("TRANSACTIONID_TRANSACTIONCODE")), sqlText(originalFields.get("TRA_CODE")));
			manager.executeNonQuery(update);
			oldKey = (String) originalFields.get("TRA_CODE");
			newKey = (String) jsonObj.get("TRANSACTIONID_TRANSACTIONCODE");
		}
		else if(tableName.equals("R5CONFIGSETTINGS")){
			String update = String.format("UPDATE R5CONFIGSETTINGS SET DMLTYPE='N' " + "where CFS_CODE='%s' and CFS_GROUP='%s'",
					sqlText(originalFields.get("CFS_CODE")), sqlText(originalFields.get("CFS_GROUP")));
			manager.executeNonQuery(update);
		}
		else if(tableName.equals("R5MATLPARTS")){
			// This branch matches the r5Matlparts row by updatedFields. updatePartMaterialList
			// then moves any V-- list code on the activity to the response's MTLCODE and
			// MTLREVISION.
			String update = String.format("UPDATE r5Matlparts SET DMLTYPE='N' where MLP_MATLIST='%s' and MLP_MATLREV = '%s' and MLP_LINE = '%s'", 
					sqlText(updatedFields.get("MLP_MATLIST")), sqlText(updatedFields.get("MLP_MATLREV")), sqlText(updatedFields.get("MLP_LINE")));
			manager.executeNonQuery(update);
			updatePartMaterialList(response, requestDetails);
			oldKey = (String) updatedFields.get("MLP_MATLIST");
			newKey = (String) jsonObj.get("MTLCODE");
		}
		else if(tableName.equals("R5EVENTSMEC")){
			// Uses the same add handling as R5EVENTS, but without the property-value,
			// r5events_erec and audit steps.
			if(queTaskKey == DMLType.DMLTypeAdd){
				updateWorkOrderKey(response, requestDetails);
			}
			String update = String.format("UPDATE R5EVENTS SET DMLTYPE='N' WHERE EVT_CODE = '%s' ", sqlText(originalFields.get("JOBNUM")));
			manager.executeNonQuery(update);
		}
		else if(tableName.equals("R5FLEXSQL")){
			String update = "";
			// A queued delete removes the local row outright, with FLX_SEQ passed through
			// sqlNumber. Other operations only set DMLTYPE, comparing FLX_SEQ as quoted text.
			if(queTaskKey == DMLType.DMLTypeDelete){
				update = String.format("DELETE FROM R5FLEXSQL WHERE FLX_TABLE = '%s' and FLX_TRIGGER = '%s' AND  FLX_SEQ = %s",
						sqlText(originalFields.get("FLX_TABLE")), sqlText(originalFields.get("FLX_TRIGGER")), sqlNumber(originalFields.get("FLX_SEQ")));
			}else{
				update = String.format("UPDATE R5FLEXSQL SET DMLTYPE='N' WHERE FLX_TABLE = '%s' and FLX_TRIGGER = '%s' AND  FLX_SEQ = '%s'",
						sqlText(originalFields.get("FLX_TABLE")),sqlText(originalFields.get("FLX_TRIGGER")),sqlText(originalFields.get("FLX_SEQ")));
			}			
			manager.executeNonQuery(update);
		}
		else if(tableName.equals("R5OBJECTS") || tableName.equals("R5POSITIONEQUIPMENT") || 
				tableName.equals("R5SYSTEMEQUIPMENT") || tableName.equals("R5LOCATION")){
			// Doubled percent signs come out of String.format as LIKE wildcards. OBJ_CODE P1 and
			// OBJ_ORG O1 give prv_code LIKE '%P1#O1%', so every OBJ or LOC property value whose
			// code contains that pair is marked.
			String update = String.format("UPDATE r5propertyvalues SET dmltype='N' WHERE prv_code LIKE '%%%s#%s%%' AND prv_rentity IN ('OBJ','LOC') ",
					sqlText(originalFields.get("OBJ_CODE")), sqlText(originalFields.get("OBJ_ORG")));
			manager.executeNonQuery(update);

			update = String.format("UPDATE R5OBJECTS SET DMLTYPE='N' " + "WHERE OBJ_CODE = '%s' and OBJ_ORG = '%s'",
					sqlText(originalFields.get("OBJ_CODE")), sqlText(originalFields.get("OBJ_ORG")));
			manager.executeNonQuery(update);
			oldKey = (String) originalFields.get("OBJ_CODE");
			newKey = (String) jsonObj.get("OBJ_CODE");
		}
		else if(tableName.equals("R5ASSETCNA")) {
			// Marks the inventory result, then marks the matching R5OBJECTS row only if its
			// DMLTYPE is 'A'; rows with any other DMLTYPE keep it.
			String update = String.format("UPDATE R5ASSETINVENTORYRESULTS SET DMLTYPE='N' " + "WHERE AIR_SESSIONID = '%s' and AIR_OBJ = '%s' and AIR_OBJ_ORG = '%s'",
					sqlText(originalFields.get("AIR_SESSIONID")), sqlText(originalFields.get("AIR_OBJ")), sqlText(originalFields.get("AIR_OBJ_ORG")));
			manager.executeNonQuery(update);
			update = String.format("UPDATE R5OBJECTS SET DMLTYPE='N' " + "WHERE DMLTYPE = 'A' and OBJ_CODE = '%s' and OBJ_ORG = '%s'",
					sqlText(originalFields.get("AIR_OBJ")), sqlText(originalFields.get("AIR_OBJ_ORG")));
			manager.executeNonQuery(update);
		}
		else if(GenericUtility.isStringEqual("R5MAPSCONSENT", tableName)){
			String update = String.format("UPDATE R5MAPSCONSENT SET DMLTYPE='N' " + "WHERE MCT_APPID = '%s' AND MCT_USERID = '%s' AND MCT_DEVICEID = '%s' AND MCT_PRODUCT = '%s'",
					sqlText(originalFields.get("MCT_APPID")), sqlText(originalFields.get("MCT_USERID")), sqlText(originalFields.get("MCT_DEVICEID")), sqlText(originalFields.get("MCT_PRODUCT")));
			manager.executeNonQuery(update);
		
		}
		// Requires both keys to be non-blank, so branches that never assign them leave R5AUDVALUES
		// untouched.
		if(! GenericUtility.isStringBlank(oldKey) && ! GenericUtility.isStringBlank(newKey))
			updateAuditTable(oldKey, newKey);
	}

	/**
	 * Only add failures for R5EVENTS and R5ACTIVITIES lead to follow-up, where queued entries
	 * referring to the record are flagged to skip; any other table or operation does nothing here.
	 */
	@SuppressWarnings("unchecked")
	public static void processFailedResponse(ArrayList response, String tableName, DMLType type, QueryParameters requestDetails) {
		if(tableName.equals("R5EVENTS")){
			if(type == DMLType.DMLTypeAdd) 
				skipWorkOrderChildren(requestDetails);	
		}
		else if(tableName.equals("R5ACTIVITIES")){
			if(type == DMLType.DMLTypeAdd) 
				skipActivityChildren(requestDetails);	
		}
	}

	/**
	 * Reads the first response entry, so the response must be non-empty. The activity's current
	 * ACT_MATLIST is looked up by JOBNUM and ACTIVITYCODE, and when no row is found the code is
	 * empty and nothing changes.
	 */
	@SuppressWarnings("unchecked")
	public static void updatePartMaterialList(ArrayList response, QueryParameters requestDetails){
		HashMap jsonObj = (HashMap) response.get(0);
		String jobNumber = sqlText(requestDetails.getFields().get("JOBNUM"));
		String activityCode = sqlText(requestDetails.getFields().get("ACTIVITYCODE"));
		String mtlCode = sqlText(jsonObj.get("MTLCODE")); 
		String mtlRevision = sqlText(jsonObj.get("MTLREVISION"));
		String oldMtlCode = "";
		DBManager manager = new DBManager();
		manager.bypassAudit = true;
		manager.bypassFlex = true;
		String sqlQuery = String.format("select * from r5activities where act_event = '%s' and act_act = '%s'", jobNumber, activityCode);
		GridData data = manager.getData(sqlQuery);
		if (data.fieldValues.size() > 0)
			oldMtlCode = data.getFieldAsString("ACT_MATLIST", 0);
		else
			oldMtlCode = "";

		// Only a list code containing V-- is replaced: the activity and every r5matlparts row with
		// that code take the server's MTLCODE and MTLREVISION. This matches updateActivity, which
		// drops such codes from the outgoing bean.
		if (oldMtlCode.indexOf("V--") >= 0) {
			sqlQuery = String.format("update r5activities set act_matlist = '%s', act_matlrev = '%s' where act_event = '%s' and act_act = '%s'", mtlCode, mtlRevision, jobNumber, activityCode);
			manager.executeNonQuery(sqlQuery);
			sqlQuery = String.format("update r5matlparts set mlp_matlist = '%s', mlp_matlrev = '%s' where mlp_matlist = '%s'", mtlCode, mtlRevision, sqlText(oldMtlCode));
			manager.executeNonQuery(sqlQuery);
		}
	}

	/**
	 * When EVT_RSTATUS is exactly Q, EVT_STANDWORK, its description and EVT_PARENT are cleared
	 * before upload; any other status, including null, leaves the bean as it is. The same object
	 * is returned.
	 */
	public static Object updateWorkOrder(Object bean) {
		R5EVENTS wo = (R5EVENTS) bean;
		if (wo.EVT_RSTATUS != null && wo.EVT_RSTATUS.equals("Q")) {
			wo.EVT_STANDWORK = null;
			wo.EVT_STANDWORK_DESC = null;
			wo.EVT_PARENT = null;
		}
		return wo;
	}

	/**
	 * Blanks DOC_CODE on the outgoing bean; processResponse later finds the local row by the code
	 * in requestDetails and stores the server's code there.
	 */
	public static Object updateDocument(Object bean){
		R5DOCUMENTS doc = (R5DOCUMENTS) bean;
		doc.DOC_CODE = "";
		return doc;
	}

	/**
	 * Clears the material list and revision when ACT_MATLIST is null or contains V--, so V--12 is
	 * dropped while ML-12 is kept; ACT_CONFIRMDELETE is set to confirmed in every case.
	 */
	public static Object updateActivity(Object bean) {
		R5ACTIVITIES activity = (R5ACTIVITIES) bean;
		if (activity.ACT_MATLIST == null || activity.ACT_MATLIST.indexOf("V--") >= 0) {
			activity.ACT_MATLIST = null;
			activity.ACT_MATLISTREV = null;
		}
		activity.ACT_CONFIRMDELETE = "confirmed";
		return activity;
	}

	/**
	 * Removes every r5events_erec row stored under this queue entry's QUEID; the id goes through
	 * sqlNumber, so a numeric id is compared unquoted.
	 */
	public static void deleteWorkOrderErecord(QueryParameters requestDetails){
		DBManager manager = new DBManager ( );
		manager.bypassFlex = true;
		manager.bypassAudit = true;
		Object queueID = requestDetails.getFields().get("QUEID");
		manager.executeNonQuery(String.format("delete from r5events_erec where evt_queueid = %s ", sqlNumber(queueID)));
	}

	/**
	 * Moves a record from the request's JOBNUM to the response's JOBNUM in R5EVENTS and every
	 * table below, including parent and route-parent links. The response must have at least one
	 * entry.
	 */
	public static void updateWorkOrderKey(ArrayList resultant, QueryParameters query) {
		HashMap jsonObj = (HashMap) resultant.get(0);
		String oldKey = sqlText(query.getFields().get("JOBNUM"));
		String newKey = sqlText(jsonObj.get("JOBNUM"));
		DBManager manager = new DBManager ( );
		manager.bypassAudit = true;
		manager.bypassFlex = true;
		String update = "";
		// The row itself is renamed first and marked with DMLTYPE 'N'; the statements that follow
		// repoint children and references that still hold the old key.
		update = String.format("UPDATE R5EVENTS SET EVT_CODE = '%s' , DMLTYPE='N' WHERE EVT_CODE = '%s' ", newKey, oldKey); 
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5EVENTS SET EVT_PARENT = '%s' WHERE EVT_PARENT = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5EVENTS SET EVT_ROUTEPARENT = '%s' WHERE EVT_ROUTEPARENT = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5LBSDATA SET LBS_EVENT = '%s' WHERE LBS_EVENT = '%s'", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5EVENTS_EREC SET EVT_CODE = '%s' WHERE EVT_CODE = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5EVENTS_EREC SET EVT_PARENT = '%s' WHERE EVT_PARENT = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		// A prefix LIKE selects EVNT detail codes that begin with the old key, and replace
		// rewrites it there: old 100 and new 5000 turn 100#10 into 5000#10.
		update = String.format("UPDATE R5ADDETAILS SET ADD_CODE = replace(ADD_CODE,'%s','%s') " +
				" WHERE ADD_CODE like '%s%%' AND ADD_RENTITY = 'EVNT' ", oldKey, newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5ACTCHECKLISTS SET ACK_EVENT = '%s' WHERE ACK_EVENT = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5ACTIVITIES SET ACT_EVENT = '%s' WHERE ACT_EVENT = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5TRANSACTIONS SET TRA_EVENT = '%s' WHERE TRA_EVENT = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5TRANSLINES SET TRL_EVENT = '%s' WHERE TRL_EVENT = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5MISCCOSTS SET MIS_EVENT='%s' WHERE MIS_EVENT = '%s'", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5BOOKEDHOURS SET BOO_EVENT = '%s' WHERE BOO_EVENT = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5ACTIVITYSTARTTIME SET BOO_EVENT = '%s' WHERE BOO_EVENT = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5DOCUMENTS SET DOC_ENTITYCODE = '%s' WHERE DOC_ENTITYCODE = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5EVENTPOINTS SET EPO_EVENT='%s' where EPO_EVENT='%s'", newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5ACTSCHEDULES SET ACS_EVENT = '%s' WHERE ACS_EVENT = '%s' ", newKey, oldKey);
		manager.executeNonQuery(update);
		// Pending queue entries are rewritten in both their table key and their stored parameters,
		// so later uploads of dependent records carry the server's key. Both statements use
		// substring LIKE with REPLACE.
		update = String.format("UPDATE R5QUEUE SET QUE_TABLEKEY = REPLACE(QUE_TABLEKEY,'%s','%s') WHERE QUE_TABLEKEY LIKE '%%%s%%' ", oldKey, newKey, oldKey);
		manager.executeNonQuery(update);
		update = String.format("UPDATE R5QUEUE SET QUE_PARAMETERS = REPLACE(QUE_PARAMETERS,'%s','%s') " +
				"WHERE QUE_PARAMETERS LIKE '%%%s%%' ", oldKey, newKey, oldKey);
		manager.executeNonQuery(update);
		// Renames property values only where prv_code equals the old key exactly, and marks them
		// with DMLTYPE 'N'.
		update = String.format("UPDATE r5propertyvalues SET prv_code = REPLACE(prv_code,'%s','%s'), dmltype='N' " +
				"WHERE prv_code='%s' AND prv_rentity='EVNT' ", oldKey, newKey, oldKey);
		manager.executeNonQuery(update);
	}

	/**
	 * Sets QUE_SKIPFLAG 'Y' on every R5QUEUE entry whose QUE_TABLEKEY contains the failed JOBNUM
	 * anywhere as a substring.
	 */
	public static void skipWorkOrderChildren(QueryParameters requestDetails) {
		String oldKey = sqlText(requestDetails.getFields().get("JOBNUM"));
		DBManager manager = new DBManager ( );
		manager.bypassAudit = true;
		manager.bypassFlex = true;

		String update = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLEKEY LIKE '%%%s%%' ", oldKey);
		manager.executeNonQuery(update);
	}
	
	/**
	 * Flags queued dependent entries of a failed activity add in six queue tables. Each match
	 * wraps QUE_PARAMETERS in ^ and searches for ^name=value^, so a value must match a whole
	 * entry: JOBNUM 10 gives %^JOBNUM=10^%, which does not match JOBNUM=100. R5ADDETAILS uses one
	 * combined ADD_CODE made of the job and the activity joined by #.
	 */
	public static void skipActivityChildren(QueryParameters requestDetails) {
		String jobNumber = sqlText(requestDetails.getFields().get("JOBNUM"));
		String activity = sqlText(requestDetails.getFields().get("ACTIVITYCODE"));
		DBManager manager = new DBManager ( );
		manager.bypassAudit = true;
		manager.bypassFlex = true;
		String update = "";
		
		update = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s' and " +
				"'^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
				"R5INSPECTIONTASKS", String.format("^param.workordercode=%s^",jobNumber), String.format("^param.activitycode=%s^",activity));
		manager.executeNonQuery(update);
		
		update = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s' and " + 
				"'^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
				"R5ISSUERETURNTRANSACTIONS", String.format("^TRA_EVENT=%s^",jobNumber), String.format("^TRA_ACT=%s^",activity));
		manager.executeNonQuery(update);
		
		update = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s' and " + 
				"'^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
				"R5ADDETAILS", String.format("^ADD_CODE=%s#%s^",jobNumber, activity));
		manager.executeNonQuery(update);
		
		update = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s' and " + 
				"'^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
				"R5BOOKEDLABOR", String.format("^JOBNUM=%s^",jobNumber), String.format("^ACTIVITYCODE=%s^",activity));
		manager.executeNonQuery(update);
		
		update = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s' and " + 
				"'^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
				"R5IRPLANPARTS", String.format("^JOBNUM=%s^",jobNumber), String.format("^ACTIVITYCODE=%s^",activity));
		manager.executeNonQuery(update);
		
		update = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s' and " + 
				"'^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
				"R5ADDCOSTS", String.format("^JOBNUM=%s^",jobNumber), String.format("^ACTIVITYCODE=%s^",activity));
		manager.executeNonQuery(update);
	}

	/**
	 * Rewrites R5AUDVALUES references from the old key to the new one, first in AVA_PRIMARYID and
	 * then in AVA_TO; this manager sets only the audit bypass.
	 */
	public static void updateAuditTable(String oldKey, String newKey) {
		DBManager manager = new DBManager ( );
		manager.bypassAudit = true;
		manager.executeNonQuery(GenericUtility.Format(
				"UPDATE R5AUDVALUES SET AVA_PRIMARYID = '%@' where AVA_PRIMARYID='%@'", sqlText(newKey), sqlText(oldKey)));
		manager.executeNonQuery(GenericUtility.Format(
				"UPDATE R5AUDVALUES SET AVA_TO = '%@' where AVA_TO = '%@'", sqlText(newKey), sqlText(oldKey)));
	}

	/**
	 * Prepares a value for a single-quoted SQL literal by doubling each quote, so O'Neil becomes
	 * O''Neil; a null value becomes the text null.
	 */
	private static String sqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Leaves null and plain decimal numbers as they are so they go in unquoted: null stays null,
	 * 42 and 3.5 stay as written. Anything else, such as 1e3 or A'1, is quoted through sqlText as
	 * '1e3' or 'A''1'.
	 */
	private static String sqlNumber(Object value) {
		String text = String.valueOf(value);
		return value == null || text.trim().matches("[-+]?\\d+(\\.\\d+)?") ? text : "'" + sqlText(value) + "'";
	}
}
