/* Stand-in for OneSignal's received-notification result (see OneSignal.java). */
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload = new OSNotificationPayload();
}
