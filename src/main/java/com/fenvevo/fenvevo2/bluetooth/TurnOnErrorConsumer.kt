package com.fenvevo.fenvevo2.bluetooth

import android.util.Log
import io.reactivex.functions.Consumer

/**
 * Logs a failed turn-on write under the connector's tag. The listener gets no endTurn call and
 * isTurnOn stays unchanged.
 */
class TurnOnErrorConsumer(private val owner : TurnOnConsumer) : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        Log.e(owner.connector.TAG, "turnOnScreen: turnOn(): " + throwable.message)
    }
}
