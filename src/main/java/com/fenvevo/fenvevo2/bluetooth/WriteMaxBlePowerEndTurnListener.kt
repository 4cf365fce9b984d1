package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener

/**
 * One shared instance serves every caller, since the listener keeps no state.
 */
internal object WriteMaxBlePowerEndTurnListener : TurnOffOnListener {

    // Nothing to do when the turn ends.
    override fun endTurn() {}
}
