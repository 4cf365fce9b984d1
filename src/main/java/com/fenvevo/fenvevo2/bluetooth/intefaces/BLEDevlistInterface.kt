/*
 * Declares the callbacks for managing a BLEDevice's connection, either persistent or
 * non-persistent.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces

import com.fenvevo.fenvevo2.bluetooth.BLEDevice

interface BLEDevlistInterface {

    fun connectToPersistent(device: BLEDevice)
    fun removeFromPersistent(device: BLEDevice)
    fun connectToNonPersistent(device: BLEDevice)

}
