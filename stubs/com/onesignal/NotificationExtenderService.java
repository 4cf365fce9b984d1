/*
 * Stand-in for OneSignal's NotificationExtenderService (see OneSignal.java): the app's subclass decides how a
 * received notification is shown. OneSignal.deliver creates it and hands it each push.
 */
package com.onesignal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public abstract class NotificationExtenderService extends Service {
    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private OSNotificationReceivedResult current;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    /** Shows the notification being processed as OneSignal would, then hands its builder to the settings' extender. */
    protected void displayNotification(OverrideSettings overrideSettings) {
        OneSignal.show(current.payload.title, current.payload.body, overrideSettings.extender);
    }

    /** Created by OneSignal.deliver rather than by the system, the service gets the app's context first. */
    boolean processNotification(Context context, OSNotificationReceivedResult notification) {
        attachBaseContext(context);
        current = notification;
        return onNotificationProcessing(notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
