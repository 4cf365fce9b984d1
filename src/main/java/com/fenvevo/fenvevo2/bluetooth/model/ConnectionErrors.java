/*
 * Holds a single private integer constant named for a connection timeout error.
 */
package com.fenvevo.fenvevo2.bluetooth.model;

public class ConnectionErrors {
    private static final int ERROR_CONN_TIMEOUT = 2131886298;
}
