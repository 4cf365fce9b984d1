package com.fenvevo.fenvevo2.device

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.fragments.devicesFragment.DevicesFragment
import com.fenvevo.fenvevo2.fragments.devicesFragment.DevicesFragmentPresenter
import com.fenvevo.fenvevo2.fragments.settingsFragment.SettingsFragment
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.polidea.rxandroidble2.mockclient.FenvevoDisplay
import com.polidea.rxandroidble2.mockclient.RxBleClientMock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Helpers of the device screen tests: the display stand-in, bounded waits, and the way to a connected display. */
object Device {
    val display get() = (App.rxBleClient as RxBleClientMock).display
    val connected get() = App.rxDeviceConnector.isConnected
    const val SQUARE = 0x2065

    /** Idles the main looper a millisecond at a time (never ahead of real time) until [condition] holds. */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; last toast: " + toast() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            Thread.sleep(1)
        }
    }

    fun toast(): CharSequence? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text

    fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.container)

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertEquals(true, it.isShowing) }

    /** Seeds the display with a catalog picture, Square (id 101, five-bit header 0x2065), and shows it. */
    fun showSquare() {
        display.pictures[SQUARE] = mutableListOf(ByteArray(FenvevoDisplay.FRAME_SIZE))
        display.shownId = SQUARE
    }

    /** The devices screen: the scanned display listed, tapped, connected and synchronized, up to the device settings. */
    fun connect(main: MainActivity = start()): MainActivity {
        main.findViewById<View>(R.id.devicesbutton).performClick()
        awaitSettings(main) { it.performClick() }
        return main
    }

    /** Waits on the devices screen until the display is listed (handed to [tap]) and its settings are up. */
    fun awaitSettings(main: MainActivity, tap: (View) -> Unit = {}) {
        var listed = false
        await("the device settings") {
            val list = main.findViewById<RecyclerView?>(R.id.device_list)
            val item = if (shown(main) is DevicesFragment && list != null) views(list).firstOrNull {
                it.id == R.id.content_layout && text(it, R.id.device_name_txt) == "Device: Fenvevo 0001"
            } else null
            if (!listed && item != null) {
                listed = true
                tap(item)
            }
            // opening, the settings raise a low BLE power (screen off, power, screen on)
            shown(main) is SettingsFragment && connected && display.blePower == 1 && display.screenOn
        }
    }

    private var started: MainActivity? = null

    /** The main screen, with no paired or found devices left in the database by earlier tests. */
    fun start(): MainActivity {
        App.database.apply { clearDatabase(); saveLocalDatabase() }
        return AppStart.mainScreen().also { started = it }
    }

    /**
     * Ends what a test leaves running or in statics: the main screen (its scans and connection),
     * the shared connector and the paired and found devices.
     */
    fun reset() {
        started?.let { InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(it); callActivityOnStop(it); callActivityOnDestroy(it) } }
        started = null
        App.rxDeviceConnector.triggerDisconnect(true)
        RxDeviceConnector.setRxDeviceConnector(null)
        App.database.apply { clearDatabase(); saveLocalDatabase() }
    }
}

@RunWith(RobolectricTestRunner::class)
class DevicesScreenTest {
    @After
    fun reset() = Device.reset()

    @Test
    fun scanListsTheDisplayAndConnectingSynchronizesItUpToItsSettings() {
        // Bluetooth is off as the screen opens, so it scans once Search is tapped
        val main = Device.start()
        val bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setEnabled(false) }
        main.findViewById<View>(R.id.devicesbutton).performClick()
        Device.await("the devices screen") { main.findViewById<View?>(R.id.scanblebutton) != null }
        bluetooth.setEnabled(true)
        // a second Search replaces the first one's watcher thread instead of adding to it
        val watchers = { Thread.getAllStackTraces().keys.count { it.javaClass.enclosingClass == DevicesFragmentPresenter::class.java } }
        val before = watchers()
        repeat(2) { main.findViewById<View>(R.id.scanblebutton).performClick() }
        Device.await("one watcher") { watchers() <= before + 1 }
        Device.awaitSettings(main) { it.performClick() }
        assertEquals(Device.display.macAddress, Config.deviceId)
        val ids = Device.display.pictures.keys.map { it and 0xFFF }
        assertEquals(ids, MainActivity.device!!.synchronizedPictures.synchronized)
        val paired = App.database.persistentDevs.single()
        assertEquals(listOf(Device.display.macAddress, ids.size, ids), listOf(paired.id, paired.numPictures, paired.syncedPicts.toList()))
        assertEquals("Synchronization :   100 %", shadowOf(DevicesFragment.alertDialog).message)
    }
}
