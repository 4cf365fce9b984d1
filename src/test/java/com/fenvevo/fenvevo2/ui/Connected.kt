package com.fenvevo.fenvevo2.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.fragments.settingsFragment.SettingsFragment
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.polidea.rxandroidble2.mockclient.FenvevoDisplay
import com.polidea.rxandroidble2.mockclient.RxBleClientMock
import org.junit.Assert.assertTrue

/** The start's screens with the display connected, and the waits their tests need. */
object Connected {
    val display: FenvevoDisplay get() = (App.rxBleClient as RxBleClientMock).display

    /**
     * The main screen connected to the display as the dashboard's "connect" does it: the display is
     * remembered, the devices tool scans and connects to it, and the device settings open once
     * its pictures are synchronized. Ends back on the dashboard.
     */
    fun mainScreen(): MainActivity {
        val main = AppStart.mainScreen()
        Config.deviceId = display.macAddress
        main.findViewById<View>(R.id.devicesbutton).performClick()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment }
        main.findViewById<View>(R.id.dashboardbutton).performClick()
        idle(100)
        return main
    }

    /** Runs the main looper while the display and Rx threads work, until [done] holds (10 s at most). */
    fun waitUntil(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            Thread.sleep(10)
            idle(10)
        }
        assertTrue("condition not reached", done())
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
