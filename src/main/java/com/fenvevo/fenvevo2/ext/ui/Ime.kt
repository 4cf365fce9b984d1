/*
 * Helpers that show or hide the soft keyboard through InputMethodManager for an activity, fragment
 * or view, plus copying text to the clipboard as a plain-text clip.
 */
package com.fenvevo.fenvevo2.ext.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

fun Activity.hideKeyboard() {
    // Does nothing when no view in the window has focus, since hiding needs that view's window
    // token; exceptions from the manager are printed and swallowed.
    window.currentFocus?.let {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { manager ->
            try {
                manager.hideSoftInputFromWindow(it.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/**
 * Hide IME for the currently focused view.
 */
fun Fragment.hideKeyboard() {
    // Does nothing if the fragment has no activity or nothing is focused.
    this.activity?.window?.currentFocus?.let { currentFocusedView ->
        (this.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { manager ->
            try {
                manager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

fun View.showKeyboard() {
    // Focus is requested first so the view is the input target; SHOW_FORCED keeps the keyboard
    // open until it is explicitly closed.
    this.requestFocus()
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_FORCED)
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { manager ->
        try {
            // Uses this view's own window token, so the view need not hold focus.
            manager.hideSoftInputFromWindow(this.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun Activity.copyToClipboard(text: String?) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip has an empty label; a null text is passed through as the content.
    val data = ClipData.newPlainText("", text)
    clipboard.setPrimaryClip(data)
}
