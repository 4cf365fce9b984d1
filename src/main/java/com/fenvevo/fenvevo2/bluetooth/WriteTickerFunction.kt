/*
 * Maps each ticker byte array to a write on the connector's first available connection, carried
 * out by WriteTickerWriter.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class WriteTickerFunction(val connector: RxDeviceConnector) : Function<ByteArray, SingleSource<out ByteArray>> {

    /**
     * Returns null when there is no connection observable.
     */
    override fun apply(bytes: ByteArray): SingleSource<out ByteArray>? {
        // firstOrError fails if the connection stream completes without emitting.
        return connector.connectionObservable
            ?.firstOrError()
            ?.flatMap(WriteTickerWriter(this, bytes))
    }
}
