package com.fenvevo.fenvevo2.device

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.device.Device.SQUARE
import com.fenvevo.fenvevo2.device.Device.await
import com.fenvevo.fenvevo2.device.Device.display
import com.fenvevo.fenvevo2.device.Device.text
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment
import com.fenvevo.fenvevo2.fragments.settingsFragment.SettingsFragment
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The dashboard with the display connected from the devices screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashboardTest {
    @After
    fun reset() = Device.reset()

    private fun dashboard(main: MainActivity): View {
        main.findViewById<View>(R.id.dashboardbutton).performClick()
        await("the dashboard") { Device.shown(main) is DashboardFragment && !(Device.connected && status(main, R.id.batteryLvlText).isEmpty()) }
        return Device.shown(main)!!.requireView()
    }

    /** The device status panel at the bottom of the dashboard. */
    private fun status(main: MainActivity, id: Int) = text(main.findViewById(R.id.bottomFenvevoLayout), id)

    /** The first item of the dashboard section titled [title]. */
    private fun first(dashboard: View, title: Int): View {
        var item: View? = null
        await("an item of " + dashboard.context.getString(title)) {
            val titleView = Device.views(dashboard).firstOrNull { it is TextView && it.id == R.id.titleTextView && it.text == it.context.getString(title) }
            item = (titleView?.parent?.parent as View?)?.findViewById<RecyclerView>(R.id.recyclerView)?.getChildAt(0)
            item != null
        }
        return item!!
    }

    @Test
    fun showsTheConnectedDisplaysNameBatteryBrightnessDrawingsFirmwareAndPicture() {
        Device.showSquare()
        val main = Device.connect()
        val view = dashboard(main)
        assertEquals(listOf("Device: Fenvevo 0001", "${display.battery}%", "${display.brightness}%", "${display.pictures.size}", "Version ${display.firmware}"),
            listOf(R.id.deviceNameText, R.id.batteryLvlText, R.id.brightnessLvlText, R.id.numDrawingsText, R.id.versionText).map { status(main, it) })
        val square = BitmapFactory.decodeStream(view.context.assets.open("categories/Shapes/101_Square/1.png"))
        await("Square on the picture") {
            (view.findViewById<ImageView>(R.id.pictureImage).drawable as? BitmapDrawable)?.bitmap?.sameAs(square) == true
        }
    }

    @Test
    fun powerTurnsTheScreenOffAndOn() {
        val view = dashboard(Device.connect())
        val power = view.findViewById<View>(R.id.powerButton)
        power.performClick()
        await("the screen off") { !display.screenOn }
        await("the picture dimmed") { view.findViewById<View>(R.id.pictureImage).alpha == 0.4f }
        AppStart.idle(4000)
        power.performClick()
        await("the screen on") { display.screenOn }
        await("the picture lit") { view.findViewById<View>(R.id.pictureImage).alpha == 1f }
    }

    @Test
    fun tappingAFavouriteUploadsItWithProgressAndTappingItAgainShowsIt() {
        PreferenceManager.getDefaultSharedPreferences(AppStart.app).edit().putStringSet("FAVORITES_PERSISTENT", setOf("101")).commit()
        val view = dashboard(Device.connect())
        first(view, R.string.favorites_images).performClick()
        val progress = Device.dialog().findViewById<ProgressBar>(R.id.progressBar)
        await("the upload") { Device.toast() == "\"Square\" uploaded" }
        assertEquals(100, progress.progress)
        val square = BitmapFactory.decodeStream(view.context.assets.open("categories/Shapes/101_Square/1.png"))
        assertEquals(1, display.pictures[SQUARE]!!.size)
        assertFalse(display.shownId == SQUARE)

        first(view, R.string.favorites_images).performClick()
        await("Square shown") { display.shownId == SQUARE }
        await("Square on the picture") {
            (view.findViewById<ImageView>(R.id.pictureImage).drawable as? BitmapDrawable)?.bitmap?.sameAs(square) == true
        }
    }

    @Test
    fun thePairedDeviceDialogOpensSettingsDisconnectsConnectsAndForgets() {
        val main = Device.connect()
        fun choose(button: Int) {
            first(dashboard(main), R.string.paired_devices).performClick()
            AppStart.idle()
            Device.dialog().findViewById<View>(button).performClick()
        }
        choose(R.id.settingsBtn)
        await("the device settings") { Device.shown(main) is SettingsFragment }

        choose(R.id.disconnectBtn)
        await("the display disconnected") { !Device.connected && status(main, R.id.deviceNameText) == "Offline mode" }

        choose(R.id.disconnectBtn) // now labelled "connect"
        Device.awaitSettings(main)

        choose(R.id.forgetBtn)
        await("the display forgotten") { !Device.connected }
        assertTrue(App.database.persistentDevs.isEmpty())
    }
}
