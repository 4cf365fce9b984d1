/*
 * Walks through the app's start under Robolectric: the splash with its agreement, the count of
 * starts that brings the auth screen back, and the main screen's tool buttons and exit dialog.
 * Each test gets its screens from AppStart and expects the splash either to finish or to start
 * AuthActivity.
 */
package com.fenvevo.fenvevo2.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.app
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.AppStart.next
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.data_model.preferences.LocalStorage
import com.fenvevo.fenvevo2.fragments.CategoriesFragment
import com.fenvevo.fenvevo2.fragments.InfoFragment
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment
import com.fenvevo.fenvevo2.fragments.devicesFragment.DevicesFragment
import com.fenvevo.fenvevo2.fragments.editorFragment.EditorFragment
import com.fenvevo.fenvevo2.ui.auth.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** The splash with its agreement, the auth screen's turn, and the main screen's tool panel. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun `the agreement shows on the first start, decline closes the app and accept leads to the auth screen`() {
        // The first splash is declined, so the agreement stays unaccepted and the second splash
        // shows it again.
        val declined = AppStart.splash().get()
        assertEquals(View.VISIBLE, declined.findViewById<View>(R.id.agreementLayout).visibility)
        assertTrue(declined.findViewById<TextView>(R.id.agreementTextView).text.startsWith("By using this app"))
        declined.findViewById<View>(R.id.cancelBtn).performClick()
        assertTrue(declined.isFinishing)

        val splash = AppStart.splash().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.agreementLayout).visibility)
        splash.findViewById<View>(R.id.okBtn).performClick()
        next<AuthActivity>()
        // The acceptance is stored in Config by the time the splash has started the auth screen.
        assertTrue(Config.isAcceptAgreement)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun `every fifth start after the first shows the auth screen again`() {
        // The agreement is marked as accepted, so the splash goes straight to counting the start.
        Config.isAcceptAgreement = true
        val storage = LocalStorage(app)
        // A stored count of 5 makes this the sixth start; the splash raises the count to 6 and
        // answers with the auth screen.
        storage.countEnterInApp = 5
        AppStart.splash()
        next<AuthActivity>()
        assertEquals(6, storage.countEnterInApp)
    }

    @Test
    fun `the dashboard is home, the tool panel switches screens and Back asks to close the app`() {
        val main = AppStart.mainScreen()
        // Gives the class of the fragment in the container, so each button's screen is compared by
        // type.
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.container)!!::class
        assertEquals(DashboardFragment::class, shown())
        for ((button, screen) in listOf(R.id.devicesbutton to DevicesFragment::class, R.id.catalogbutton to CategoriesFragment::class,
                R.id.editorbutton to EditorFragment::class, R.id.settingsbutton to InfoFragment::class,
                R.id.dashboardbutton to DashboardFragment::class)) {
            main.findViewById<View>(button).performClick()
            idle(100)
            assertEquals(screen, shown())
        }

        // On the dashboard, Back asks before closing the app, and the dialog's positive button
        // finishes the activity.
        main.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }
}
