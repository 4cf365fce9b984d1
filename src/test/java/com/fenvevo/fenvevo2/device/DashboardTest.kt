package com.fenvevo.fenvevo2.device

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase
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
        await("the dashboard") { Device.shown(main) is DashboardFragment && text(main.window.decorView, R.id.batteryLvlText).isNotEmpty() }
        return Device.shown(main)!!.requireView()
    }

    /** The item views of the dashboard section titled [title]. */
    private fun section(dashboard: View, title: Int): RecyclerView {
        val titles = Device.views(dashboard).filter { it.id == R.id.titleTextView }
        return (titles.first { (it as android.widget.TextView).text == dashboard.context.getString(title) }.parent.parent as View)
            .findViewById(R.id.recyclerView)
    }

    @Test
    fun showsTheConnectedDisplaysNameBatteryBrightnessDrawingsFirmwareAndPicture() {
        Device.showSquare()
        val view = dashboard(Device.connect())
        assertEquals(listOf("Device: Fenvevo 0001", "${display.battery}%", "${display.brightness}%", "${display.pictures.size}", "Version ${display.firmware}"),
            listOf(R.id.deviceNameText, R.id.batteryLvlText, R.id.brightnessLvlText, R.id.numDrawingsText, R.id.versionText).map { text(view, it) })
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
        assertEquals(0.4f, view.findViewById<View>(R.id.pictureImage).alpha)
        AppStart.idle(4000)
        power.performClick()
        await("the screen on") { display.screenOn }
        assertEquals(1f, view.findViewById<View>(R.id.pictureImage).alpha)
    }

    @Test
    fun tappingAFavouriteUploadsItWithProgressAndTappingItAgainShowsIt() {
        PreferenceManager.getDefaultSharedPreferences(AppStart.app).edit().putStringSet("FAVORITES_PERSISTENT", setOf("101")).commit()
        val view = dashboard(Device.connect())
        section(view, R.string.favorites_images).getChildAt(0).performClick()
        val progress = Device.dialog().findViewById<ProgressBar>(R.id.progressBar)
        await("the upload") { Device.toast() == "\"Square\" uploaded" }
        assertEquals(100, progress.progress)
        val square = BitmapFactory.decodeStream(view.context.assets.open("categories/Shapes/101_Square/1.png"))
        assertEquals(1, display.pictures[SQUARE]!!.size)
        assertFalse(display.shownId == SQUARE)

        section(view, R.string.favorites_images).getChildAt(0).performClick()
        await("Square shown") { display.shownId == SQUARE }
        await("Square on the picture") {
            (view.findViewById<ImageView>(R.id.pictureImage).drawable as? BitmapDrawable)?.bitmap?.sameAs(square) == true
        }
    }

    @Test
    fun thePairedDeviceDialogOpensSettingsDisconnectsConnectsAndForgets() {
        val main = Device.connect()
        fun choose(button: Int) {
            section(dashboard(main), R.string.paired_devices).getChildAt(0).performClick()
            AppStart.idle()
            Device.dialog().findViewById<View>(button).performClick()
        }
        choose(R.id.settingsBtn)
        await("the device settings") { Device.shown(main) is SettingsFragment }

        choose(R.id.disconnectBtn)
        await("the display disconnected") { !Device.connected && text(main.window.decorView, R.id.deviceNameText) == "Offline mode" }

        choose(R.id.disconnectBtn) // now labelled "connect"
        Device.awaitSettings(main)

        choose(R.id.forgetBtn)
        await("the display forgotten") { !Device.connected }
        assertTrue(BLEDatabase.getDatabase().persistentDevs.isEmpty())
    }
}
