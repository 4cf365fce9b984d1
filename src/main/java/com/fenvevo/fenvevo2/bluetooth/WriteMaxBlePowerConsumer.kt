/*
 * On any incoming value, it takes the connector's current connection once, writes the power
 * characteristic through WriteMaxBlePowerSingleWriter, and passes the reply to
 * WriteMaxBlePowerAnswerConsumer on the main thread.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class WriteMaxBlePowerConsumer
// writeMaxBlePower
(val connector: RxDeviceConnector) : Consumer<ByteArray> {

    override fun accept(bytes: ByteArray) {
        // This throws if connectionObservable is null, and firstOrError fails if that stream
        // completes without a connection.
        val single = connector.connectionObservable!!
            .firstOrError()
            .flatMap(WriteMaxBlePowerSingleWriter(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
        // The returned Disposable is not kept, so this write cannot be cancelled here.
        single.subscribe(WriteMaxBlePowerAnswerConsumer(this))
    }
}
