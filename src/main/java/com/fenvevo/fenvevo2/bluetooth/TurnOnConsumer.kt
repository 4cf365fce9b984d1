/*
 * On each received value, writes the turn-on command from TurnOnWriteFunction over the connector's
 * shared connection and sends the result to the success or error consumer. Because take(1) comes
 * after flatMapSingle, the stream ends after the first completed write.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener
import io.reactivex.functions.Consumer

class TurnOnConsumer constructor(val connector: RxDeviceConnector, val listener: TurnOffOnListener) : Consumer<ByteArray> {
    @Throws(Exception::class)
    override fun accept(bytes: ByteArray) {
        connector.connectionObservable!!
                .flatMapSingle(TurnOnWriteFunction(this))
                .take(1)
                .subscribe(TurnOnSuccessConsumer(this), TurnOnErrorConsumer(this))
    }
}
