/*
 * Picks languages from the Settings list and checks that the app recreates its main screen with
 * the new locale. A lifecycle callback records every activity that is created, since recreation
 * gives a new MainActivity that the test follows by taking the last one created. The test checks
 * the list rows first, then Spanish by its locale and a translated label, then Russian by its
 * label alone.
 */
package com.fenvevo.fenvevo2.settings

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ext.data.SP_LOCALE
import com.fenvevo.fenvevo2.profile.Session
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The language list of Settings (InfoFragment). */
@RunWith(RobolectricTestRunner::class)
class LanguagesTest {

    @Test
    fun chosenLanguageIsTheLocaleOnceTheScreensAreRecreated() {
        val created = mutableListOf<Activity>()
        // The callback is registered before the main screen starts, so the first MainActivity is
        // recorded too; only onActivityCreated does anything.
        AppStart.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) = Unit.also { created.add(activity) }
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
        val main = AppStart.mainScreen()
        Session.click(main, R.id.settingsbutton)
        Session.click(main, R.id.language_layout)
        val list = Session.find<RecyclerView>(main, R.id.list_item_languages)
        // With three languages, every row is attached as a child of the list, so all of them can
        // be read.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // the added languages, English marked as the current one
        assertEquals(listOf("English" to View.VISIBLE, "Русский" to View.GONE, "Español" to View.GONE), rows.map {
            it.findViewById<TextView>(R.id.tvLanguage).text.toString() to it.findViewById<View>(R.id.ivCurrentLang).visibility
        })

        // Index 2 is the third row, Español, in the order asserted above.
        rows[2].findViewById<View>(R.id.tvLanguage).performClick()
        idle(1000)
        val recreated = created.last() as MainActivity
        assertNotSame(main, recreated)
        // SP_LOCALE must be the locale of both the recreated activity and the application, so
        // resources read through either context are translated.
        assertEquals(SP_LOCALE, recreated.resources.configuration.locales[0])
        assertEquals(SP_LOCALE, AppStart.app.resources.configuration.locales[0])

        // the recreated screens are in Spanish; then Русский, chosen the same way, turns them Russian
        Session.click(recreated, R.id.settingsbutton)
        assertEquals("Idioma", (Session.find<ViewGroup>(recreated, R.id.language_layout).getChildAt(0) as TextView).text.toString())
        Session.click(recreated, R.id.language_layout)
        // The list keeps the same order on the Spanish screen, so index 1 is Русский.
        Session.find<RecyclerView>(recreated, R.id.list_item_languages).getChildAt(1).findViewById<View>(R.id.tvLanguage).performClick()
        idle(1000)
        val russian = created.last() as MainActivity
        Session.click(russian, R.id.settingsbutton)
        assertEquals("Язык", (Session.find<ViewGroup>(russian, R.id.language_layout).getChildAt(0) as TextView).text.toString())
    }
}
