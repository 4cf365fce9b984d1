package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

/**
 * After a successful turn-off write, notifies the listener and then marks the connector's screen
 * as off.
 */
internal class TurnOffSuccessConsumer(private val owner: TurnOffConsumer) : Consumer<ByteArray> {
    @Throws(Exception::class)
    override fun accept(bs: ByteArray) {
        owner.listener.endTurn()
        owner.connector.isTurnOn = false
    }
}
