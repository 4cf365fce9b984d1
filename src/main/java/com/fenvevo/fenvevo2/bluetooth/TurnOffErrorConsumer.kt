package com.fenvevo.fenvevo2.bluetooth

import android.util.Log
import io.reactivex.functions.Consumer

/**
 * Logs a failed turn-off write under the connector's tag. The listener is not called, so endTurn
 * does not run on failure and isTurnOn keeps its value.
 */
class TurnOffErrorConsumer : Consumer<Throwable> {
    private val owner : TurnOffConsumer

    constructor(owner: TurnOffConsumer) {
        this.owner = owner
    }


    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        Log.e(owner.connector.TAG, "turnOffScreen: turnOff(): " + throwable.message)
    }
}
