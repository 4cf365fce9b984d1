/*
 * Stand-in for Crashlytics (com.crashlytics.android), which the registry does not serve: a crash-reporting
 * service is not rebuilt here, so the log lines the app sends go to logcat.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
