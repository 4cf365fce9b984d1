/*
 * Groups the GATT characteristic handles for one BLE device in a single object, with one mutable,
 * nullable property per device function, each starting as null.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGattCharacteristic

/**
 * Because this is a data class, equals and hashCode use all seventeen properties, so changing any
 * of them changes the hash. A property left null means that characteristic is unset, and callers
 * must check for it.
 */
data class BLECharacteristics(

        var pictureChar: BluetoothGattCharacteristic? = null,
        var stateChar: BluetoothGattCharacteristic? = null,
        var pidChar: BluetoothGattCharacteristic? = null,
        var ctrlChar: BluetoothGattCharacteristic? = null,
        var eraseChar: BluetoothGattCharacteristic? = null,
        var batteryChar: BluetoothGattCharacteristic? = null,
        var timeoutChar: BluetoothGattCharacteristic? = null,
        var brightnessChar: BluetoothGattCharacteristic? = null,
        var countChar: BluetoothGattCharacteristic? = null,
        var idChar: BluetoothGattCharacteristic? = null,
        var realtimeChar: BluetoothGattCharacteristic? = null,
        var tetrisChar: BluetoothGattCharacteristic? = null,
        var processorIdChar: BluetoothGattCharacteristic? = null,
        var runningLineChar: BluetoothGattCharacteristic? = null,
        var bluetoothPowerChar: BluetoothGattCharacteristic? = null,
        var checkSerialNumberChar: BluetoothGattCharacteristic? = null,
        var firmwareVersionChar: BluetoothGattCharacteristic? = null
)
