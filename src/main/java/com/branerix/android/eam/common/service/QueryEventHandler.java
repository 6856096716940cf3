package com.branerix.android.eam.common.service;

/**
 * Told, on the UI thread, how a Query's call to the EAM server ended.
 */
public interface QueryEventHandler {
    void QueryOnComplete(QueryResponse response);
}
