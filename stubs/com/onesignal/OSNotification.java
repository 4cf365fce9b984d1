/* Stand-in for OneSignal's received notification (see OneSignal.java). */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload = new OSNotificationPayload();
}
