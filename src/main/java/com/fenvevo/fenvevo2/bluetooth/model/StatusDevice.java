/*
 * Lists the states a device can report in status notifications. The constants keep their declared
 * order, so any use of ordinal() or values() depends on that order and on the position of
 * BLEDeviceStatusNone as the first one.
 */
package com.fenvevo.fenvevo2.bluetooth.model;

/**
 * Enum class status device from notifycstion com.fenvevo.fenvevo2.bluetooth.model.DeviceCharUUID#DEVICE_CHAR_UUID_STATUS_REQUEST
 */
public enum StatusDevice {
    BLEDeviceStatusNone,
    BLEDeviceStatusWriteBlockSucc,
    BLEDeviceStatusWriteBlockErr,
    BLEDeviceStatusFlashReady,
    BLEDeviceStatusFlashNotReady,
    BLEDeviceStatusSlaveMCUReady,
    BLEDeviceStatusImageIdReady,
    BLEDeviceStatusWriteImageSucc,
    BLEDeviceStatusSlaveMCUOn
}
