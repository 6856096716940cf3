package com.branerix.android.eam.common.service;

import java.util.HashMap;

/**
 * The fields of a request sent to the server, by name.
 */
public class QueryParameters {
    private final HashMap<String, Object> fields = new HashMap<String, Object>();

    public HashMap<String, Object> getFields() {
        return fields;
    }
}
