package com.fenvevo.fenvevo2.services

import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationReceivedResult

import java.math.BigInteger

/**
 * Builds a custom small notification layout from the payload's title and body and displays the
 * notification with it; returning true keeps the default notification from displaying as well.
 */
class NotificationExtenderBareBonesService : NotificationExtenderService() {
    override fun onNotificationProcessing(notification: OSNotificationReceivedResult): Boolean {
        var remoteViews = OverrideSettings()
        remoteViews.extender = object : NotificationCompat.Extender

        {
            override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {

                val customView = RemoteViews(packageName, R.layout.push_notification_small)

                customView.setTextViewText(R.id.textTitle, notification.payload.title)
                customView.setTextViewText(R.id.textBody, notification.payload.body)

                // 0xFF00FF00 is above Int.MAX_VALUE, so it is parsed as BigInteger and toInt()
                // keeps the low 32 bits as an ARGB int.
                return builder.setCustomContentView(customView)
                        .setColor(BigInteger("FF00FF00", 16).toInt())
                        .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                        .setChannelId(App.CHANNEL_ID)
            }
        }

        Log.e("notif_service_log", "onNotificationProcessing: "+notification.payload.title)
        displayNotification(remoteViews)
        // Return true to stop the notification from displaying.
        return true
    }
}
