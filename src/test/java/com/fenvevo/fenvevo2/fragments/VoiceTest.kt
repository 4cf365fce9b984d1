/*
 * Checks voice commands from end to end. hear() feeds recognition results to the latest
 * Robolectric speech recognizer, and the tests then wait for the mock display to reflect the
 * command or read the toast that was shown. Tests built on Connected.mainScreen() hold a live BLE
 * connection, so the @After hook disconnects and clears the known devices. The last test uses the
 * unconnected AppStart.mainScreen() to check the refusal path.
 */
package com.fenvevo.fenvevo2.fragments

import android.os.Bundle
import android.speech.SpeechRecognizer
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.ui.Connected
import com.fenvevo.fenvevo2.ui.Connected.display
import com.fenvevo.fenvevo2.ui.Connected.tapTile
import com.fenvevo.fenvevo2.ui.Connected.waitUntil
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.polidea.rxandroidble2.mockclient.FenvevoDisplay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

/** Voice control: what the recognizer hears reaches the display. */
@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    /** The catalog's "Square" (id 101) as the display keys it: a five-bit picture. */
    private val square = 0x2000 or 101

    @After
    fun disconnect() = Connected.disconnect()

    private fun voiceScreen(main: MainActivity): VoiceFragment {
        tapTile(main, R.string.voice_control)
        // The voice tile replaces the container's fragment; the cast fails if any other screen
        // ends up on top.
        return main.supportFragmentManager.findFragmentById(R.id.container) as VoiceFragment
    }

    /**
     * The strings are handed over as ordered alternatives, as a recognizer reports them; the
     * fragment must already have created its recognizer, or there is no latest one to trigger.
     */
    private fun hear(vararg alternatives: String) = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(
        Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*alternatives)) })

    @Test
    fun `each spoken command reaches the display`() {
        // Stores a picture under the square's key, one blank frame long, so that "display square"
        // has something on the display to show.
        display.pictures[square] = mutableListOf(ByteArray(FenvevoDisplay.FRAME_SIZE))
        voiceScreen(Connected.mainScreen())
        for ((words, done) in listOf<Pair<String, () -> Boolean>>(
                "set maximum brightness" to { display.brightness == 100 }, "set minimum brightness" to { display.brightness == 1 },
                "set average brightness" to { display.brightness == 30 }, "set 5 seconds mode" to { display.pictureSeconds == 5 },
                "set 30 seconds mode" to { display.pictureSeconds == 30 }, "set constant mode" to { display.pictureSeconds == 0 },
                // each turn is written twice: it counts once the second write is answered
                "turn off" to { !display.screenOn && !App.rxDeviceConnector.isTurnOn }, "turn on" to { display.screenOn && App.rxDeviceConnector.isTurnOn },
                "display square" to { display.shownId == square })) {
            hear(words)
            // The wait is on the display's state, since the command reaches it through the BLE
            // threads and not at once.
            waitUntil(done = done)
            assertEquals(words, "Done", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun `of the alternatives heard the first command wins, unknown names and words are not recognized`() {
        voiceScreen(Connected.mainScreen())
        // The first two alternatives are not commands, so "set maximum brightness" wins; "turn
        // off", later in the list, is never carried out, as screenOn confirms.
        hear("hello display", "display nothing", "set maximum brightness", "turn off")
        waitUntil { display.brightness == 100 }
        assertTrue(display.screenOn)
        hear("display nothing", "hello")
        // An unrecognized phrase changes nothing on the display, so there is no state to wait for;
        // running the looper is enough for the toast.
        AppStart.idle()
        assertEquals("Voice command not recognized", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `without a connection no command is sent`() {
        voiceScreen(AppStart.mainScreen())
        hear("set maximum brightness")
        AppStart.idle()
        assertEquals("RX Device not connected", ShadowToast.getTextOfLatestToast())
        // Brightness stays at 60, the display's value before any command, which shows nothing was
        // written.
        assertEquals(60, display.brightness)
    }
}
