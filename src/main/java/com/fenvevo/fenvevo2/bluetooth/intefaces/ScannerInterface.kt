/*
 * Callbacks for a scanner's lifecycle: start, stop with the collected BluetoothDevice list, and
 * each device found.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces

import android.bluetooth.BluetoothDevice

import java.util.ArrayList

interface ScannerInterface {

    fun startFenvevoScanner()
    fun stopFenvevoScanner(devices: ArrayList<BluetoothDevice>)
    fun fenvevoDeviceFound(device: BluetoothDevice)

}
