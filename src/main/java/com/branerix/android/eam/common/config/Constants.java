/*
 * Holds the application's shared constants as public static fields: XML and SOAP namespace URIs,
 * timeouts, internal intent action names, screen codes, preference and settings keys, and the
 * string values stored under some of those keys. The class has no methods and no other state. Some
 * fields are final, and the rest are plain static fields that any code can reassign at run time.
 */
package com.branerix.android.eam.common.config;

public class Constants {
    public static final String HMS_LEGACY_EAM_NS = "http://schemas.datastream.net/MP_functions/";
    /**
     * These are fixed namespace URIs: the W3C XML Schema namespace, the SOAP 1.2 envelope
     * namespace and the WS-Addressing namespace. Each must match the standard text exactly for a
     * receiving server to recognise the elements that use it.
     */
    public static final String XMLSCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
    public static final String SOAP_ENVELOPE_NS = "http://www.w3.org/2003/05/soap-envelope";
    public static final String SOAP_ADDRESSING_NS = "http://www.w3.org/2005/08/addressing";
    // Below entries for authentication using Authentication header in SOAP request
    public static final String SOAP_WSSE_NS = "http://schemas.xmlsoap.org/ws/2002/04/secext";
    public static final String SOAP_WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    /**
     * Value type URI from the WS-Security UsernameToken profile, marking a password element as
     * holding the password text itself rather than a digest.
     */
    public static final String SOAP_WSU_PASSWORD_TYPE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

    // Application session timeout in ms
    public static final long APP_SESSION_TIMEOUT = 1800000L;
    public static final int WEB_SERVICE_TIMEOUT = 180000; // Timeout in ms (milli seconds) -- 3 min

    // Names of internal Intent actions
    public static final String INTENT_ACTION_KEY = "intent.action.key";
    public static final String INTENT_ACTION_NO_BACK = "intent.action.no.back";
    public static final String INTENT_SHUTDOWNAPP_CMD = "intent.cmd.shutDownApp";
    public static final String INTENT_SESSTIMEOUT_CMD = "intent.cmd.sessTimeout";

    /**
     * The screen codes below are not final, so any code may reassign them at run time; all but the
     * hospitality phone code end in _IPAD.
     */
    public static String CFS_CODE_EQUIPMENT = "TCOBJA_IPAD";
    public static String CFS_CODE_BookLabor = "TCJBOO_IPAD";
    public static String CFS_CODE_WORKREQUEST = "TCJOBQ_IPAD";
    public static String CFS_CODE_WO = "TCJOBR_IPAD";
    public static String CFS_CODE_WO_HOSPITALITY_PHONE = "TCJOBH_IPHONE";
    public static String CFS_CODE_IssueReturn = "TCJISU_IPAD";
    public static String CFS_CODE_Activity = "TCJACT_IPAD";
    public static String CFS_CODE_AdditionalCost = "TCJADC_IPAD";
    public static String CFS_CODE_Inspection = "TCJEPO_IPAD";
    public static String CFS_CODE_Part = "TCJPAR_IPAD";
    public static String CFS_CODE_FLEX = "TCFLEX_IPAD";
    public static String CFS_CODE_EQUIPMENTFORWO = "TCJEQR_IPAD";
    public static String CFS_CODE_NEWASSET = "TCJCNA_IPAD";
    public static String CFS_CODE_CLOSEWORKORDER = "TCJCLO_IPAD";
    /**
     * These two keys, like the final PREF_ keys further down, share the eam.android.pref. prefix.
     */
    public static String PREF_CHANGE_BACKGROUND_IMAGE = "eam.android.pref.changeBackgroundImage";
    public static String PREF_IMAGE_ALIGNMENT = "eam.android.pref.imageAlignment";

    public static String LOV_OCCUPATION_TYPE = "Occupation Type";
    public static String TRANSACTION_TYPE = "ISSUE";

    public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;
    public static final String RESERVATION_HELP_FILE = "help/reservation_help";
    public static final String ABOUT_APP_FILE = "about/about_app";
    public static final float IDEAL_DISTANCE_BETWEEN_TWO_POINTS = 500f;
    public static final float USER_LOCATION_MINIMUM_DISTANCE = 5000f;
    public static final long USER_MINIMUM_LAST_FOUND_TIME = 151200L;
    public static final String PREF_IS_HOSPITALITY_EDITION = "eam.android.pref.hospitalityedition";
    public static final String PREF_PASSWORD = "eam.android.pref.password";
    // Address of the EAM web service, e.g. http://127.0.0.1:8085/
    public static final String PREF_SERVER_URL = "eam.android.pref.serverurl";
    // Device id made on the first start and kept for every later one
    public static final String PREF_DEVICE_ID = "eam.android.pref.deviceid";

    /**
     * Not final, and any string comparison against these values is exact, so their spelling and
     * case matter.
     */
    public static String RESULT_SUCCESS = "Successfull";
    public static String ERROR_3 = "3";
    public static String ERROR_5 = "5";
    public static final String GOOGLE = "GOOGLE";
    public static final String PREF_LOGENABLED = "eam.android.pref.logenabled";
    public static final String CONST_LAST_SCREEN = "LAST_SCREEN";
    public static final String CONST_ACTION_SYNCDATA = "SYNCDATA";
    public static final String CONST_ACTION_SETTINGS = "SETTINGS";
    public static final String CONST_ACTION_LOGOUT = "LOGOUT";
    public static final String CONST_ACTION_CHANGEBACKGROUNDIMAGE = "CHANGEBACKGROUNDIMAGE";
    /**
     * Sync states are the strings "0" and "1", not numbers, so they must be compared with equals.
     */
    public static final String SYNCSTARTED = "0";
    public static final String SYNCCOMPLETED = "1";
    public static final String LOCATIONPERMISSION_ACCEPTED = "LOCATIONPERMISSIONACCEPTED";
    /**
     * Flag values are the upper-case strings TRUE and FALSE, so a case-sensitive check against a
     * Boolean's toString output, which is lower-case, would not match them.
     */
    public static final String LOCATIONPERMISSION_ACCEPTED_YES = "TRUE";
    public static final String LOCATIONPERMISSION_ACCEPTED_NO = "FALSE";
    public static final String SYNCONFIGDISPLAYED = "SYNCONFIGDISPLAYED";
    public static final String EAMANDROIDAPPRESTARTED = "EAMANDROIDAPPRESTARTED";
    public static final String EAMANDROIDAPPRESTARTED_TRUE = "TRUE";
    public static final String EAMANDROIDAPPRESTARTED_FALSE = "FALSE";
    public static final String GLOBAL_INFO_PASSWORD = "password";
    public static String ANDR_EAM_VERSION = "11.0";
    public static String BL_LOV_DEPARTMENT = "BLDepartment";
    public static final String CONST_WORKORDER_SORTBY = "WORKORDERSORTBY";

}
