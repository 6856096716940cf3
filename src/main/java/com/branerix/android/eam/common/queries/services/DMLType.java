package com.branerix.android.eam.common.queries.services;

/**
 * The change a queued record carries to the server.
 */
public enum DMLType {
    DMLTypeAdd, DMLTypeUpdate, DMLTypeDelete
}
