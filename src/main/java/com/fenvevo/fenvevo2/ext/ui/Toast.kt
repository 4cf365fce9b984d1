/*
 * Toast shortcuts for contexts and fragments; fragment versions do nothing when detached, and
 * every route ends in the String overload.
 */
package com.fenvevo.fenvevo2.ext.ui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * toast(R.string.message_res)
 */
fun Context.toast(@StringRes messageRes: Int) {
    toast(getString(messageRes))
}

/**
 * toast("message")
 */
fun Context.toast(message: String?) {
    // Null, empty or whitespace-only messages show nothing.
    if (message.isNullOrBlank()) {
        return
    }
    Toast.makeText(this, message,
            if (message.length > 50) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
            .show()
}

/**
 * toast(R.string.message_res)
 */
fun Fragment.toast(@StringRes messageRes: Int) {
    context?.toast(messageRes)
}

/**
 * toast("message")
 */
fun Fragment.toast(message: String?) {
    context?.toast(message)
}
