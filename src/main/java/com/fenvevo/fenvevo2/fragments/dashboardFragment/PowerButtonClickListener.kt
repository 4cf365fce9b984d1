/*
 * Toggles the shared device's display on or off from the dashboard's power button, keeping the
 * fragment's powerOn flag, button icon and picture opacity in step. The picture's alpha is set
 * right away, and set again in each TurnOffOnListener callback. The button is made unclickable,
 * and the fragment's powerButtonRunnable is scheduled 4000 ms later when powerButtonHandler
 * exists.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import android.view.View
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener
import com.fenvevo.fenvevo2.fragments.dashboardFragment.DashboardFragment.Companion.device

class PowerButtonClickListener (val fragment: DashboardFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.powerOn) {
            device.turnRxScreenOff(object : TurnOffOnListener {
                override fun endTurn() {
                    fragment.pictureImage.alpha = 0.4f
                }
            })
            fragment.powerButton.isClickable = false
            fragment.powerButton.setImageResource(R.drawable.ic_power_button_pass)
            fragment.pictureImage.alpha = 0.4f
        } else {
            device.turnRxScreenOn(object : TurnOffOnListener {
                override fun endTurn() {
                    fragment.pictureImage.alpha = 1f
                }
            })
            fragment.powerButton.isClickable = false
            fragment.powerButton.setImageResource(R.drawable.ic_power_button)
            fragment.pictureImage.alpha = 1f
        }
        // The flag flips after the command is sent, so it records the state just requested rather
        // than a confirmed one.
        fragment.powerOn = !fragment.powerOn
        if (fragment.powerButtonHandler != null) {
            // When powerButtonHandler is null, nothing here makes the button clickable again.
            fragment.powerButtonHandler!!.postDelayed(fragment.powerButtonRunnable, 4000)
        }
    }
}
