/*
 * Sets up process-wide objects when the application starts and exposes them through the companion
 * object, along with small toast and analytics helpers. onCreate stores the App instance and
 * injects the context and preferences providers. It then creates the BLE client, database and
 * device connector, starts OneSignal and the locale changer, and registers the news notification
 * channel. Companion members are lateinit, so every helper and the OneSignal handler depend on
 * onCreate having run first. The two check methods query system services on each call and keep no
 * state.
 */
package com.fenvevo.fenvevo2.app

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.res.Configuration
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.RemoteViews
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.multidex.MultiDexApplication

import com.facebook.appevents.AppEventsLogger
import com.franmontiel.localechanger.LocaleChanger
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.data_model.preferences.LocalStorage
import com.fenvevo.fenvevo2.di.ContextProvider
import com.fenvevo.fenvevo2.di.PreferencesProvider
import com.fenvevo.fenvevo2.ext.data.SUPPORTED_LOCALES
import com.fenvevo.fenvevo2.utils.AnalyticsEvent
import com.onesignal.OSNotification
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import com.polidea.rxandroidble2.LogOptions
import com.polidea.rxandroidble2.RxBleClient

class App : MultiDexApplication() {

    private var firebaseAnalytics: FirebaseAnalytics? = null


    companion object {

        /**
         * Assigned first in onCreate; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: App
        lateinit var rxBleClient: RxBleClient
        /**
         * Shared mutable value, reset to 0 on every process start.
         */
        var categoriesListPosition: Int = 0
        lateinit var database: BLEDatabase
        lateinit var rxDeviceConnector : RxDeviceConnector
        /**
         * Used both to register the channel and to build notifications, so the two must stay
         * identical.
         */
        val CHANNEL_ID = "fenvevo_news_channel"


        /**
         * Builds a new AppEventsLogger from the App context on each call and logs the event under
         * a fixed name. A null event or an enum value not listed falls to the else branch.
         */
        fun sendEvent(event: AnalyticsEvent?, params: Bundle?) {

            val logger: AppEventsLogger = AppEventsLogger.newLogger(context)

            val stringEvent = when (event) {
                AnalyticsEvent.AnalyticsEventDeviceConnect -> "DeviceConnect"
                AnalyticsEvent.AnalyticsEventWebsiteOpen -> "WebsiteOpen"
                AnalyticsEvent.AnalyticsEventAboutButtonClick -> "AboutButtonClick"
                AnalyticsEvent.AnalyticsEventBuyButtonClick -> "BuyButtonClick"
                AnalyticsEvent.AnalyticsEventFaqButtonClick -> "FaqButtonClick"
                AnalyticsEvent.AnalyticsEventBugReportButtonClick -> "BugReportButtonClick"
                AnalyticsEvent.AnalyticsEventTermsButtonClick -> "TermsButtonClick"
                AnalyticsEvent.AnalyticsEventPrivacyButtonClick -> "PrivacyButtonClick"
                AnalyticsEvent.AnalyticsEventCategoryOpen -> "CategoryOpen"
                AnalyticsEvent.AnalyticsEventUploadDrawingStart -> "UploadDrawingStart"
                AnalyticsEvent.AnalyticsEventUploadDrawingFinish -> "UploadDrawingFinish"
                AnalyticsEvent.AnalyticsEventUploadDrawingError -> "UploadDrawingError"
                AnalyticsEvent.AnalyticsEventShowDrawing -> "ShowDrawing"
                else -> ""
            }

            logger.logEvent(stringEvent, params)
        }

        /**
         * Inflates the shared custom toast layout and shows it briefly near the top of the screen;
         * the String overload below differs only in how the text is set.
         */
        fun viewToast(activity: Activity, toastMessage: Int) {
            val inflaterToast = activity.layoutInflater

            // With a non-null root, inflate attaches the layout and returns that root, and the
            // text view is then searched inside it. If the activity lacks the container, the
            // freshly inflated layout is returned instead.
            val layoutToast = inflaterToast.inflate(
                R.layout.custom_toast,
                activity.findViewById(R.id.custom_toast_container)
            )
            val view2 = layoutToast.findViewById<TextView>(R.id.text)
            view2.setText(toastMessage)
            // The toast is created from the application context, not the activity; only the
            // inflation uses the activity.
            val toast = Toast(context)
            toast.setGravity(Gravity.TOP or Gravity.START or Gravity.END, 0, 0)
            toast.duration = Toast.LENGTH_SHORT
            toast.view = layoutToast
            toast.show()
        }
        fun viewToast(activity: Activity, toastMessage: String) {
            val inflaterToast = activity.layoutInflater

            val layoutToast = inflaterToast.inflate(
                R.layout.custom_toast,
                activity.findViewById(R.id.custom_toast_container)
            )
            val view2 = layoutToast.findViewById<TextView>(R.id.text)
            view2.text = toastMessage
            val toast = Toast(context)
            toast.setGravity(Gravity.TOP or Gravity.START or Gravity.END, 0, 0)
            toast.duration = Toast.LENGTH_SHORT
            toast.view = layoutToast
            toast.show()
        }



    }

    override fun onCreate() {
        super.onCreate()
        // Must come before every step below that reads the companion context, including
        // createNotificationChannel.
        context = this

        ContextProvider.inject { applicationContext }
        PreferencesProvider.inject { LocalStorage(applicationContext) }
        // Global animation speed, set once at startup before any screen reads it.
        Config.speedAnimation = 250
        // One client for the whole process; log options are set right after it is created.
        rxBleClient = RxBleClient.create(this)
        RxBleClient.updateLogOptions(
            LogOptions.Builder()
                .setLogLevel(4)
                .setMacAddressLogSetting(2)
                .setUuidsLogSetting(2)
                .setShouldLogAttributeValues(true)
                .build()
        )
        categoriesListPosition = 0
        database = BLEDatabase.getDatabase()
        // The !! throws a NullPointerException and aborts startup if the connector singleton is
        // null here.
        rxDeviceConnector = RxDeviceConnector.rxDeviceConnector!!

        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)

        // Received notifications go to NotificationReceivedHandler; notifications that arrive
        // while the app is in the foreground are still shown as system notifications.
        OneSignal.startInit(this)
            .setNotificationReceivedHandler(NotificationReceivedHandler())
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()

        // SUPPORTED_LOCALES limits the locales the app can switch between; onConfigurationChanged
        // keeps this state in step.
        LocaleChanger.initialize(this, SUPPORTED_LOCALES)

        createNotificationChannel()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleChanger.onConfigurationChanged()
    }


    /**
     * Returns true only when the device has a Bluetooth adapter and it is switched on; no runtime
     * permission is checked.
     */
    fun checkPermission(): Boolean {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter
        return adapter != null && adapter.isEnabled
    }



    /**
     * Reads the provider state fresh on each call.
     */
    fun checkLocationPermission(): Boolean{
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps_enabled = false
        var network_enabled = false

        // Returns false only when both the GPS and network providers are off.
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!gps_enabled && !network_enabled) {
            return false
        }
        return true
    }



    /**
     * Uses the companion context, so it relies on onCreate having set it before OneSignal delivers
     * anything.
     */
    private class NotificationReceivedHandler : OneSignal.NotificationReceivedHandler {
        override fun notificationReceived(notification: OSNotification) {
            val data: OSNotificationPayload = notification.payload
            Log.e("App_log", "notificationReceived: ${data.body}")
            // Fills the small custom layout with the payload's title and body.
            val contentView = RemoteViews(
                context.packageName,
                R.layout.push_notification_small
            )
            contentView.setTextViewText(R.id.textTitle, notification.payload.title)
            contentView.setTextViewText(R.id.textBody, notification.payload.body)

            // Targets CHANNEL_ID, which createNotificationChannel registers on API 26 and above.
            val builder =
                NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setCustomContentView(contentView)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
            builder.build()

        }
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.resources.getString(R.string.fenvevo)
            val description = context.resources.getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            // IMPORTANCE_HIGH matches the PRIORITY_HIGH used by the handler on older versions;
            // calling this again with the same ID is allowed.
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            // Register the channel with the system
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


}
