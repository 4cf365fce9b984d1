package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

/**
 * After a successful turn-on write, notifies the listener and then marks the connector's screen as
 * on.
 */
internal class TurnOnSuccessConsumer(private val owner: TurnOnConsumer) : Consumer<ByteArray> {
    @Throws(Exception::class)
    override fun accept(bs: ByteArray) {
        owner.listener.endTurn()
        owner.connector.isTurnOn = true

    }
}
