package com.fenvevo.fenvevo2.device

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector
import com.fenvevo.fenvevo2.fragments.devicesFragment.DevicesFragment
import com.fenvevo.fenvevo2.fragments.settingsFragment.SettingsFragment
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.polidea.rxandroidble2.mockclient.RxBleClientMock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers shared by the device screen tests: the display stand-in and bounded waits on the main looper. */
object Device {
    val display get() = (App.rxBleClient as RxBleClientMock).display

    /** Idles the main looper a millisecond at a time (never ahead of real time) until [condition] holds. */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what " + org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            Thread.sleep(1)
        }
    }

    fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.container)

    /** The devices screen: the scanned display listed, tapped, connected and synchronized, up to the device settings. */
    fun connect(): MainActivity {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val main = AppStart.mainScreen()
        main.findViewById<View>(R.id.devicesbutton).performClick()
        await("the display listed") { main.findViewById<RecyclerView>(R.id.device_list)?.childCount ?: 0 > 0 }
        val list = main.findViewById<RecyclerView>(R.id.device_list)
        assertEquals("Device: Fenvevo 0001", list.getChildAt(0).findViewById<TextView>(R.id.device_name_txt).text)
        list.getChildAt(0).performClick()
        await("the device settings") { shown(main) is SettingsFragment }
        return main
    }

    fun disconnect() {
        App.rxDeviceConnector.triggerDisconnect(true)
        RxDeviceConnector.setRxDeviceConnector(null)
    }
}

@RunWith(RobolectricTestRunner::class)
class DevicesScreenTest {
    @After
    fun disconnect() = Device.disconnect()

    @Test
    fun scanListsTheDisplayAndConnectingLeadsToItsSettings() {
        Device.connect()
        assertTrue(App.rxDeviceConnector.isConnected)
    }
}
