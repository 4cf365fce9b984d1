package com.fenvevo.fenvevo2.bluetooth.intefaces;

/**
 * Callback interface for the result of a device connection check
 */
public interface CheckedDeviceConnectionInterface {
    /**
     * @param value result of the device connection check
     */
    public void checkDeviceConnection(boolean value);
}
