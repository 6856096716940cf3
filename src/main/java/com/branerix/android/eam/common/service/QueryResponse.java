package com.branerix.android.eam.common.service;

import java.util.HashMap;

/**
 * The EAM server's answer to one record: success, or the error text, and the record it returned.
 */
public class QueryResponse {
    public final boolean success;
    public final String error;
    public final HashMap<String, String> record;

    public QueryResponse(boolean success, String error, HashMap<String, String> record) {
        this.success = success;
        this.error = error;
        this.record = record;
    }
}
