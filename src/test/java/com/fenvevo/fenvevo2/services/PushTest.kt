/*
 * Starts the app, delivers one push through OneSignal.deliver, and checks the three places it must
 * appear: the notification service's log, the one notification posted and the App's log. The
 * notification's title, text and channel come from the push, while its custom layout and colour
 * show that it passed through the service's extender.
 */
package com.fenvevo.fenvevo2.services

import android.app.Notification
import android.app.NotificationManager
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** A push delivered through the OneSignal stand-in to the started app. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @Test
    fun aPushIsProcessedByTheAppsServiceShownAndHandedToTheApp() {
        AppStart.mainScreen()
        OneSignal.deliver("New pictures", "Twelve winter pictures in the catalog")

        // A single processing entry shows that the service handled the push exactly once.
        assertEquals(listOf("onNotificationProcessing: New pictures"), ShadowLog.getLogsForTag("notif_service_log").map { it.msg })
        // single() fails if the push posted no notification or more than one.
        val posted = shadowOf(AppStart.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(listOf("New pictures", "Twelve winter pictures in the catalog", App.CHANNEL_ID), listOf(
            posted.extras.getString(Notification.EXTRA_TITLE), posted.extras.getString(Notification.EXTRA_TEXT), posted.channelId))
        // shown through the service's extender: its own layout and colour
        assertEquals(listOf(R.layout.push_notification_small, 0xFF00FF00.toInt()), listOf(posted.contentView?.layoutId, posted.color))
        assertEquals(listOf("notificationReceived: Twelve winter pictures in the catalog"), ShadowLog.getLogsForTag("App_log").map { it.msg })
    }
}
