/*
 * Sends any click to the dashboard control listener to open the device fragment with argument 0,
 * the same as the paired-device settings action.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import android.view.View
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment.Companion.dashboardControlListener

object SettingsClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        dashboardControlListener.startDeviceFragmentFromDashboardFragment(0)
    }
}
