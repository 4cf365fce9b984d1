/*
 * Reports network reachability by asking the system ConnectivityManager, reached through a
 * ContextProvider, whether its active network is connected; isOffline is the plain negation.
 */
package com.fenvevo.fenvevo2.ext.net

import android.content.Context
import android.net.ConnectivityManager
import com.fenvevo.fenvevo2.di.ContextProvider

val isOnline: Boolean
        get() {
            val connectivityManager = ContextProvider().value
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager?
            val activeNetworkInfo = connectivityManager?.activeNetworkInfo
            // A missing service or no active network both count as offline.
            return activeNetworkInfo?.isConnected == true
        }

val isOffline: Boolean get() = !isOnline
