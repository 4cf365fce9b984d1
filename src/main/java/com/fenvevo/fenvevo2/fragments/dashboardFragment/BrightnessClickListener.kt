/*
 * Sends every click, whatever the view, to the dashboard's shared control listener as a brightness
 * request.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import android.view.View
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment.Companion.dashboardControlListener

object BrightnessClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        dashboardControlListener.onBrightnessClick()
    }
}
