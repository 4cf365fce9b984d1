/*
 * Handles the four actions picked in the paired-device dialog for one BLE device. It works on the
 * shared device, control listener and activity in DashboardFragment's companion, plus the fragment
 * it is given. Settings only opens the device screen. Connect always drops the current link and
 * clears Config.deviceId. Disconnect and forget do that only when the fragment's rxDeviceConnector
 * reports a connection. Disconnect and forget then refresh the fragment with updateData.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import android.util.Log
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.BLEDevice
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.dialogs.ChooseActionPairedDeviceDialog
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment.Companion.dashboardControlListener
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment.Companion.device
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment.Companion.mActivity

class PairedDeviceActionListener (private val fragment: DashboardFragment,
                                  private val bleDevice: BLEDevice
) : ChooseActionPairedDeviceDialog.ChooseActionDeviceListener {
    override fun onSettingsClick() {
        // Passes the same argument 0 that SettingsClickListener uses, so both entry points open
        // the same screen.
        dashboardControlListener.startDeviceFragmentFromDashboardFragment(0)
    }

    override fun onDisconnectClick() {
        if (fragment.rxDeviceConnector.isConnected) {
            device.disconnectIfConnected(true)
            Config.deviceId = ""
            App.viewToast(mActivity, R.string.device_disconnected)
            fragment.updateData()
        } else {
            App.viewToast(mActivity, R.string.device_not_connected)
        }
    }

    override fun onConnectClick() {
        Log.e(DashboardFragment.TAG, "onConnectClick: bleDevice = ${bleDevice.getID()}")
        // The old link is dropped and the id is cleared before the check below. So the toast
        // depends on whether rxDeviceConnector still reports a connection right after
        // disconnectIfConnected returns.
        device.disconnectIfConnected(true)
        Config.deviceId = ""
        if (fragment.rxDeviceConnector.isConnected) {
            App.viewToast(mActivity, R.string.device_disconnected)
        }
        // The one-second pause runs on a background thread so the UI thread is not blocked. The
        // connect request itself has to be posted back to the UI thread.
        val thread = Thread {
            Thread.sleep(1000)
            Log.e(
                DashboardFragment.TAG, "onConnectClick: " +
                        "thread device connected " + fragment.rxDeviceConnector.isConnected
            )
            // activity!! throws a NullPointerException if the fragment is no longer attached to an
            // activity when the pause ends.
            fragment.activity!!.runOnUiThread {
                dashboardControlListener.onConnectClick(bleDevice)
            }
        }
        thread.start()
    }

    override fun onForgetClick() {
        Log.e(DashboardFragment.TAG, "onForgetClick: ${bleDevice.getDeviceName()}")
        // Both calls need database to be non-null or the !! throws. moveFromPersistent always runs
        // before deleteFromPersistent for the same device.
        fragment.database!!.moveFromPersistent(bleDevice)
        fragment.database!!.deleteFromPersistent(bleDevice)
        if (fragment.rxDeviceConnector.isConnected) {
            device.disconnectIfConnected(true)
            Config.deviceId = ""
            App.viewToast(mActivity, R.string.device_disconnected)
        }
        fragment.updateData()
    }
}
