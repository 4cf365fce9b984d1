/*
 * Callbacks for a device connection that stopped, or failed with an error code.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces;

import com.fenvevo.fenvevo2.bluetooth.BLEDevice;

public interface RxConnectorListener {
    void stopConnectedDevice(BLEDevice device);

    void errorConnectDevice(String errorCode);
}
