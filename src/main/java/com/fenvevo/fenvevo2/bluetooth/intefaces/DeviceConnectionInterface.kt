/*
 * Reports to a listener when a device connects and when it disconnects.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces

interface DeviceConnectionInterface {

    fun deviceConnected()
    fun deviceDisconnected()

}
