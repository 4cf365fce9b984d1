/*
 * On each received value, takes one connection from the connector's shared observable and writes
 * the turn-off command through TurnOffWriteFunction. The result goes to the success or error
 * consumer. Because take(1) comes before flatMapSingle, only one write is made.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener
import io.reactivex.functions.Consumer

class TurnOffConsumer constructor(val connector: RxDeviceConnector, val listener: TurnOffOnListener) : Consumer<ByteArray> {
    @Throws(Exception::class)
    override fun accept(bytes: ByteArray) {
        connector.connectionObservable!!.take(1).flatMapSingle(TurnOffWriteFunction(this))
                .subscribe(TurnOffSuccessConsumer(this), TurnOffErrorConsumer(this))
    }

}
