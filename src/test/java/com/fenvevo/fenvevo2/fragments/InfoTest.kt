/*
 * Drives the info screen and the dashboard tiles under Robolectric, checking which intent each
 * link starts and which analytics events reach the Facebook SDK's log. The @Before hook turns on
 * the SDK's app-event logging so that events() can read event names back from ShadowLog, and the
 * @After hook switches debug logging off again. The first test counts events before acting, so it
 * compares only its own. install registers an activity in the shadow package manager, so that
 * intent resolution finds a mail or browser handler.
 */
package com.fenvevo.fenvevo2.fragments

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.app
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.ui.Connected.tapTile
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The info screen and the dashboard's links: each opens its page or mail and logs its analytics event. */
@RunWith(RobolectricTestRunner::class)
class InfoTest {
    /** Facebook's SDK logs each app event it takes when asked to; App.sendEvent goes to it. */
    @Before
    fun logAppEvents() {
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    }

    /**
     * Debug logging is an SDK-wide setting, so it is switched off after each test instead of
     * carrying over into later tests.
     */
    @After
    fun quiet() = FacebookSdk.setIsDebugEnabled(false)

    /**
     * Pulls the _eventName value out of each "Created app event" log line; mapNotNull drops lines
     * that do not match, so the list holds event names in the order they were logged.
     */
    private fun events() = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").mapNotNull {
        Regex("Created app event .*\"_eventName\":\"([^\"]*)\"").find(it.msg)?.groupValues?.get(1)
    }

    /** A phone app that takes [filter]. */
    private fun install(name: String, filter: IntentFilter) = shadowOf(app.packageManager).run {
        // The activity is named "<name>.Main" in a package called name; for example,
        // install("mail", ...) registers mail/mail.Main.
        val component = ComponentName(name, "$name.Main")
        addActivityIfNotPresent(component)
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so the filter needs
        // that category before the package manager will match it.
        addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /**
     * The settings button shows the info screen; idle(100) lets the fragment transaction run
     * before any of its views are looked up.
     */
    private fun infoScreen(): MainActivity = AppStart.mainScreen().also {
        it.findViewById<View>(R.id.settingsbutton).performClick()
        idle(100)
    }

    private fun open(main: MainActivity, view: Int): Intent {
        main.findViewById<View>(view).performClick()
        // nextStartedActivity takes the oldest intent started on the shadow application, so each
        // call uses up one started intent.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun `info shows the version, the links open their pages and mail and log their events`() {
        install("mail", IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        val main = infoScreen()
        // Events logged while the app starts are counted here and dropped before the final
        // comparison.
        val earlier = events().size
        assertEquals("Version 1.0", main.findViewById<TextView>(R.id.version).text.toString())

        // With a mailto handler installed, the bug report is wrapped in a chooser whose
        // EXTRA_INTENT is a SENDTO intent, with the subject and body in its scheme-specific part.
        val chooser = open(main, R.id.found_bug)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("appsupport@acme.example?subject=Acme Android Bug Report&body=Hello, ", mail.data!!.schemeSpecificPart)
        // Each info row must start an intent whose data string is exactly its page address.
        for ((view, url) in listOf(R.id.faq_layout to "http://support.acme.example", R.id.about_layout to "https://acme.example/about-us/",
                R.id.buy_fenvevo_layout to "https://acme.example/product/acme-display", R.id.term_us_lyaout to "https://acme.example/terms",
                R.id.privacy_policy_lyaout to "https://acme.example/app-privacy-policy/")) {
            assertEquals(url, open(main, view).dataString)
        }

        // Activity checks are off in this test, so the shadow records any started intent and Rate
        // us keeps its market: URI.
        main.findViewById<View>(R.id.dashboardbutton).performClick()
        idle(100)
        for ((tile, url) in listOf(R.string.faq to "https://support.pixora.example/", R.string.buy_fenvevo to "https://pixora.example/product/pixora-display",
                R.string.rate_us to "market://details?id=com.fenvevo.fenvevo2")) {
            tapTile(main, tile)
            assertEquals(url, shadowOf(app).nextStartedActivity.dataString)
        }
        // Rate us adds no event here, and the FAQ and Buy events appear twice: once from the info
        // rows and once from the dashboard tiles.
        assertEquals(listOf("BugReportButtonClick", "FaqButtonClick", "AboutButtonClick", "BuyButtonClick", "TermsButtonClick", "PrivacyButtonClick",
                "FaqButtonClick", "BuyButtonClick"), events().drop(earlier))
    }

    @Test
    fun `without a mail app the bug report is a plain mail message, without a store Rate opens the store's web page`() {
        val main = infoScreen()
        // With no mail app installed, the chooser's inner intent is a plain ACTION_SEND with the
        // rfc822 type and the address in EXTRA_EMAIL.
        val mail = open(main, R.id.found_bug).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("message/rfc822", mail.type)
        assertArrayEquals(arrayOf("appsupport@acme.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // From here on, starting an intent that no activity resolves throws, and the app answers
        // the bug report click with its no-client toast.
        shadowOf(app).checkActivities(true)
        main.findViewById<View>(R.id.found_bug).performClick()         // nothing on the phone takes a mail
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast())

        // Only an http browser is installed, so the market: intent cannot resolve and Rate us
        // falls back to the store's web address.
        install("browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http") })
        main.findViewById<View>(R.id.dashboardbutton).performClick()
        idle(100)
        tapTile(main, R.string.rate_us)
        assertEquals("http://play.google.com/store/apps/details?id=com.fenvevo.fenvevo2", shadowOf(app).nextStartedActivity.dataString)
    }
}
