/*
 * Asks the host screen to switch to the device settings view or the devices view.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces

interface DevScannerInterface {

    fun startDeviceSettingsFragment(setCurrent: Boolean) // device for settings
    fun startDevicesFragment()

}
