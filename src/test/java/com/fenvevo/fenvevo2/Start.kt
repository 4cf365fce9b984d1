package com.fenvevo.fenvevo2

import android.view.View
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.AppStart.next
import com.fenvevo.fenvevo2.AppStart.picture
import com.fenvevo.fenvevo2.ui.auth.AuthActivity
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.onesignal.OneSignal
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this host (not a test: `mvn -B test -Dtest=Start`): boots App and the launcher
 * with the display stand-in, walks the splash, the auth screen and the main screen's tools,
 * writes a picture of each screen it reaches to target/start/, and delivers a push.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val splash = AppStart.splash().get()
        picture(splash, "1-agreement")
        splash.findViewById<View>(R.id.okBtn).performClick()
        val auth = next<AuthActivity>()
        picture(auth, "2-auth")
        auth.findViewById<View>(R.id.tvSkipThisStep).performClick()
        val main = next<MainActivity>()
        picture(main, "3-dashboard")
        for ((button, name) in listOf(R.id.devicesbutton to "4-devices", R.id.catalogbutton to "5-catalog",
                R.id.editorbutton to "6-editor", R.id.settingsbutton to "7-info", R.id.dashboardbutton to "8-dashboard")) {
            main.findViewById<View>(button).performClick()
            idle(500)
            picture(main, name)
        }
        OneSignal.deliver("Fenvevo", "A push delivered through the OneSignal stand-in")
    }
}
