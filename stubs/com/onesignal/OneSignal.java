/*
 * Stand-in for the OneSignal push SDK 3.x (com.onesignal). The served SDK is built on the old support library,
 * so a plain stand-in takes the calls App makes. No push service is reached: deliver(title, body) does the SDK's
 * part on receipt of a push (the app's NotificationExtender service, the notification, the received handler).
 */
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Collections;
import java.util.List;

public final class OneSignal {
    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    private static Context appContext;
    private static NotificationReceivedHandler receivedHandler;
    private static int notificationId;

    private OneSignal() {
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * A push with this title and body arrives: each service of the app declared for the action
     * com.onesignal.NotificationExtender processes it; unless one returns true, it is shown in the app's
     * notification channel with the app's ic_stat_onesignal_default icon (a service may display it itself, through
     * its extender); then the received handler hears it.
     */
    public static void deliver(String title, String body) {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload.title = title;
        result.payload.body = body;
        boolean handled = false;
        Intent action = new Intent("com.onesignal.NotificationExtender").setPackage(appContext.getPackageName());
        for (ResolveInfo service : appContext.getPackageManager().queryIntentServices(action, 0)) {
            try {
                handled |= ((NotificationExtenderService) Class.forName(service.serviceInfo.name).newInstance())
                        .processNotification(appContext, result);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!handled) {
            show(title, body, builder -> builder);
        }
        if (receivedHandler != null) {
            OSNotification notification = new OSNotification();
            notification.payload = result.payload;
            receivedHandler.notificationReceived(notification);
        }
    }

    /** Posts the notification as built here, after the extender has changed the builder. */
    static void show(String title, String body, NotificationCompat.Extender extender) {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> channels = Build.VERSION.SDK_INT >= 26
                ? manager.getNotificationChannels() : Collections.<NotificationChannel>emptyList();
        String channel = channels.isEmpty() ? "" : channels.get(0).getId();
        int icon = appContext.getResources().getIdentifier("ic_stat_onesignal_default", "drawable", appContext.getPackageName());
        manager.notify(++notificationId, new NotificationCompat.Builder(appContext, channel)
                .setSmallIcon(icon != 0 ? icon : appContext.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .extend(extender)
                .build());
    }

    public static final class Builder {
        private final Context context;
        NotificationReceivedHandler receivedHandler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            appContext = context.getApplicationContext();
            OneSignal.receivedHandler = receivedHandler;
        }
    }
}
