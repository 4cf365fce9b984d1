package com.fenvevo.fenvevo2.device

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.device.Device.SQUARE
import com.fenvevo.fenvevo2.device.Device.await
import com.fenvevo.fenvevo2.device.Device.display
import com.fenvevo.fenvevo2.device.Device.text
import com.fenvevo.fenvevo2.fragments.devicesFragment.DevicesFragment
import com.fenvevo.fenvevo2.fragments.settingsFragment.SettingsFragment
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.polidea.rxandroidble2.mockclient.FenvevoDisplay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The device settings screen that connecting from the devices screen leads to. */
@RunWith(RobolectricTestRunner::class)
class DeviceSettingsTest {
    private lateinit var main: MainActivity
    private val view get() = Device.shown(main)!!.requireView()

    @After
    fun reset() = Device.reset()

    /** Connects and waits until the screen shows what it read from the display. */
    private fun settings() {
        main = Device.connect()
        await("the settings read") { text(view, R.id.brightpercent) == "${display.brightness}%" }
    }

    /** Taps [id] and answers the dialog it opens: [input] typed, then OK or Yes. */
    private fun answer(id: Int, input: String? = null) {
        view.findViewById<View>(id).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        if (input != null) Device.views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(input)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Opens the screen mode dialog and picks [mode], typing [seconds] where it asks for them. */
    private fun screenMode(mode: Int, seconds: String? = null) {
        view.findViewById<View>(R.id.screenmode).performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(mode).performClick()
        if (seconds != null) {
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            Device.views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(seconds)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    @Test
    fun theBrightnessBarSetsTheDisplaysBrightness() {
        settings()
        // the screen first writes back the brightness it read (that write keeps its connection)
        await("the first brightness write") { App.rxDeviceConnector.brightnessRxConnection != null }
        view.findViewById<SeekBar>(R.id.brightseekBar).progress = 42
        await("brightness 42") { display.brightness == 42 }
        assertEquals("42%", text(view, R.id.brightpercent))
    }

    @Test
    fun theAutoOffTimeIsSentAndKeptWithin180Seconds() {
        settings()
        answer(R.id.stimeout, "30")
        await("timeout 30") { display.timeout == 30 }
        assertEquals("30", text(view, R.id.sttimeout))
        answer(R.id.stimeout, "250")
        await("timeout 180") { display.timeout == 180 }
    }

    @Test
    fun screenModesTimedSlideshowAndConstant() {
        Device.showSquare()
        settings()
        screenMode(R.id.timedscrmode, "7")
        // the screen reads the settings again and shows the picture dimmed, as the display goes dark after 7 s
        await("timed mode") { display.pictureSeconds == 7 && view.findViewById<View>(R.id.setpicimage).alpha == 0.4f }
        assertEquals("7 sec", text(view, R.id.scrmodetext))

        ShadowToast.reset()
        screenMode(R.id.slideshowscrmode, "5")
        await("slideshow mode") { display.slideshowSeconds == 5 && display.pictureSeconds == 0 && Device.toast() == "Display mode updated" }
        assertEquals(listOf(1, 5), listOf(Config.screenMode, Config.durationScreenMode))
        assertEquals("Slideshow", text(view, R.id.scrmodetext))

        display.shownId = 0x2001 // the slideshow moved on
        screenMode(R.id.constscrmode)
        // constant mode shows the last picture again
        await("constant mode") { display.slideshowSeconds == 0 && display.pictureSeconds == 0 && display.shownId == SQUARE }
        assertEquals("Constant", text(view, R.id.scrmodetext))
    }

    @Test
    fun eraseAllEmptiesTheDisplayAndTheResynchronizationAfterItEnds() {
        settings()
        answer(R.id.erasebutton)
        // its progress dialog cannot be cancelled: the resynchronization must end by itself, with no pictures left
        await("the display erased and resynchronized") {
            display.pictures.isEmpty() && Device.toast() == "Synchronization completed" && !SettingsFragment.syncAlert.isShowing
        }
        assertEquals(emptyList<Int>(), MainActivity.device!!.synchronizedPictures.synchronized)
        assertEquals(emptyList<Int>(), App.database.persistentDevs.single().syncedPicts.toList())
    }

    @Test
    fun syncReadsWhatTheDisplayHoldsNow() {
        settings()
        // the display gained a picture since the screen opened
        display.pictures[SQUARE] = mutableListOf(ByteArray(FenvevoDisplay.FRAME_SIZE))
        view.findViewById<View>(R.id.syncbutton).performClick()
        await("the synchronization") { Device.toast() == "Synchronization completed" }
        assertEquals(display.pictures.keys.map { it and 0xFFF }, MainActivity.device!!.synchronizedPictures.synchronized)
    }

    @Test
    fun disconnectDropsTheDisplayAndScansAgain() {
        settings()
        view.findViewById<View>(R.id.discbutton).performClick()
        await("the devices screen") { !Device.connected && Device.shown(main) is DevicesFragment }
        assertEquals("", Config.deviceId)
    }

    @Test
    fun openingTheSettingsRaisesALowBlePowerToTheMaximum() {
        assertEquals(0, display.blePower)
        settings() // waits until the power is raised and the screen, off meanwhile, is on again
        assertEquals(1, display.blePower)
    }
}
