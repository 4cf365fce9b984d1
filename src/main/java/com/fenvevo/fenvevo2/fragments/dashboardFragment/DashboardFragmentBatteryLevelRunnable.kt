/*
 * Polls the device battery level, blocking whatever thread runs it until the fragment's
 * startCheckBattery flag is cleared. Each pass sleeps one second and adds 1000 ms to the
 * fragment's secondsCheckBattery counter. Once the counter exceeds TIMEOUT_CHECK_BATTERY_LVL, it
 * requests the device settings. If the connector is still connected when they arrive, it writes
 * the charge as "N %" on the UI thread.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import android.util.Log
import com.fenvevo.fenvevo2.bluetooth.intefaces.ReadSettingsListener
import com.fenvevo.fenvevo2.model.SettingsDevice

internal class DashboardFragmentBatteryLevelRunnable(private val fragment: DashboardFragment) : Runnable {

    override fun run() {
        while (fragment.startCheckBattery) {
            Thread.sleep(1000)//1 seconds
            fragment.secondsCheckBattery += 1000
            if (fragment.secondsCheckBattery > DashboardFragment.TIMEOUT_CHECK_BATTERY_LVL) {
                fragment.rxDeviceConnector.readDeviceSettings(object : ReadSettingsListener {
                    override fun readSettings(device: SettingsDevice) {
                        if (fragment.rxDeviceConnector.isConnected) {
                            fragment.activity!!.runOnUiThread { fragment.batteryLvlText.setText(device.charge.toString() + " %") }
                        }
                    }
                })
                // The counter resets as soon as the request is issued, not when the reply arrives,
                // so reads stay one timeout apart however long the reply takes.
                fragment.secondsCheckBattery = 0
            }
        }
        if (!fragment.startCheckBattery) {
            Log.e(DashboardFragment.TAG, "startCheckBatteryLvl: stop checkBattery")
        }
    }

}
