/*
 * A TurnOffOnListener whose endTurn does nothing, for calls that need no follow-up.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener

object ResumeTurnOffListener : TurnOffOnListener {
    override fun endTurn() {
    }
}
