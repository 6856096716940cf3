package com.branerix.android.eam.common.model;

/**
 * The record a controller's screen edits; controllers without one return null.
 */
public class RecordData {
}
