/*
 * Forwards warning, error and debug messages to Crashlytics.log under the tag FENVEVO with the
 * matching Log priority.
 */
package com.fenvevo.fenvevo2.utils

import android.util.Log
import com.crashlytics.android.Crashlytics

object Logger {

    /**
     * Since this is fixed at true, all three methods always forward their messages.
     */
    private val debug = true
    private val TAG = "FENVEVO"

    fun w(message: String) {
        if (debug) {
            Crashlytics.log(Log.WARN, TAG, message)
        }
    }

    fun e(message: String) {
        if (debug) {
            Crashlytics.log(Log.ERROR, TAG, message)
        }
    }

    fun d(message: String) {
        if (debug) {
            Crashlytics.log(Log.DEBUG, TAG, message)
        }
    }

}
