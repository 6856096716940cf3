/*
 * Two modes; Query sends a model to the server only in ConnectedMode.
 */
package com.branerix.android.eam.common.service;

public enum ConnectionMode {
    ConnectedMode, DisconnectedMode
}
