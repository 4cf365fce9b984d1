package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener

/**
 * Passes endTurn on to the owner's listener, and does nothing when that listener is null.
 */
class ScreenModeTurnListener(val owner: ScreenModeSendConsumer) : TurnOffOnListener {
    override fun endTurn() {
        owner.listener?.endTurn()
    }

}
