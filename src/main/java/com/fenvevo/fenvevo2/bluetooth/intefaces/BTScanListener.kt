/*
 * Receives each BluetoothDevice that a Bluetooth scan reports through deviceFound.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces

import android.bluetooth.BluetoothDevice

interface BTScanListener {

    fun deviceFound(device: BluetoothDevice)
}
