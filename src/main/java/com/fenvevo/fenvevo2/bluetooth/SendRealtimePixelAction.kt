/*
 * Runs after SendRealtimePixelFunction's high-priority request completes. It stores the connection
 * as drawRxConnection so that later frames skip that request, then writes the pending frame to the
 * realtime characteristic.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.functions.Action

internal class SendRealtimePixelAction(
    private val outer: SendRealtimePixelFunction,
    private val rxBleConnection: RxBleConnection?
) : Action {

    @Throws(Exception::class)
    override fun run() {
        outer.connector.drawRxConnection = rxBleConnection
        outer.connector
            .drawRxConnection!!
            .writeCharacteristic(outer.connector.bleChars.realtimeChar!!, outer.data!!)
            .subscribe()
    }
}
