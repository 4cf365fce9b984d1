package com.fenvevo.fenvevo2.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.BLEDevice
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.fragments.settingsFragment.SettingsFragment
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.polidea.rxandroidble2.mockclient.FenvevoDisplay
import com.polidea.rxandroidble2.mockclient.RxBleClientMock

/** The start's screens with the display connected, and the waits their tests need. */
object Connected {
    val display: FenvevoDisplay get() = (App.rxBleClient as RxBleClientMock).display

    /**
     * The main screen connected to the display as the dashboard's "connect" does it for a returning
     * user: the phone knows the display and the pictures on it, the devices tool scans and connects
     * to it, and the device settings open. Ends back on the dashboard.
     */
    fun mainScreen(): MainActivity {
        App.database.apply {
            moveToPersistent(addScannedBLEdevice(BLEDevice(display.macAddress, 0)).apply {
                setSyncedPicts(ArrayList(display.pictures.keys.map { it and 0xFFF }))
            })
            saveLocalDatabase()
        }
        val main = AppStart.mainScreen()
        Config.deviceId = display.macAddress
        main.findViewById<View>(R.id.devicesbutton).performClick()
        // the device settings raise the display's BLE power on opening (and turn its screen off and on for it)
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment && display.blePower == 1 }
        main.findViewById<View>(R.id.dashboardbutton).performClick()
        idle(100)
        return main
    }

    /** Runs the main looper while the display and Rx threads work, until [done] holds (20 s at most; then tells [state]). */
    fun waitUntil(state: () -> Any? = { "" }, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not reached ${state()}")
            idle()
            Thread.sleep(1)
        }
    }

    /** Drops the connection, the connector and the known devices, which outlive a test (App makes a new connector). */
    fun disconnect() {
        App.rxDeviceConnector.triggerDisconnect(true)
        RxDeviceConnector.setRxDeviceConnector(null)
        App.database.clearDatabase()
        App.database.saveLocalDatabase()
    }

    /** Taps the dashboard tile titled [title]. */
    fun tapTile(main: MainActivity, title: Int) {
        var view = find(main.window.decorView, main.getString(title))!!
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle(100)
    }

    private fun find(view: View, text: String): View? =
        if (view is TextView && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), text) } }
}
