/*
 * Keeps app settings in a singleton whose properties read and write one private SharedPreferences
 * file, named by the sharedprefsname string resource and reached through App.context. No value is
 * cached in memory: every get and set opens the preferences again, so reads always see the last
 * stored value. Setters use apply(), which updates the in-memory preferences at once and writes to
 * disk in the background. App.context must be ready before any persisted property is touched.
 */
package com.fenvevo.fenvevo2.data.config

import android.content.Context
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App

object Config {

    /**
     * Reads as 0 until a value has been stored.
     */
    var screenMode: Int
        set(value) = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).edit().putInt("SCRMODE", value).apply()
        get() = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).getInt("SCRMODE", 0)

    var durationScreenMode: Int
        get() = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).getInt("DURATION_SCRMODE", 0)
        set(value) = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).edit().putInt("DURATION_SCRMODE", value).apply()

    /**
     * The getter returns an empty string when no id is stored. Setting null removes the key, so
     * the next read again returns the empty string.
     */
    var deviceId: String?
        set(value) = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).edit().putString("DEVID", value).apply()
        get() = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).getString("DEVID", "")

    /**
     * Held only in memory. It resets to true every time the process starts.
     */
    var isFirstScan = true

    var isAcceptAgreement: Boolean
        set(value) = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).edit().putBoolean("AGREEMENT", value).apply()
        get() = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).getBoolean("AGREEMENT", false)

    /**
     * Reads as 300 until a value has been stored.
     */
    var speedAnimation: Int
        get() = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).getInt("SPEED_ANIMATION", 300)
        set(value) = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).edit().putInt("SPEED_ANIMATION", value).apply()

    /**
     * Starts at 1, not 0, when the key is absent.
     */
    var connectionCount: Int
        get() = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).getInt("CONNECTION_COUNT", 1)
        set(value) = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).edit().putInt("CONNECTION_COUNT", value).apply()

    /**
     * Reads true until something stores false.
     */
    var firstStartApp: Boolean
        get() = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).getBoolean("FIRST_START_APP", true)
        set(value) = App.context.getSharedPreferences(App.context.getString(R.string.sharedprefsname), Context.MODE_PRIVATE).edit().putBoolean("FIRST_START_APP", value).apply()
}
