/*
 * An action built by BrightnessWriteFunction. It stores the connection on the connector as
 * brightnessRxConnection, then writes the given bytes to the brightness characteristic through it
 * and drops the write's Disposable.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.functions.Action

internal class SetBrightnessAction internal constructor(
    private val outer: BrightnessWriteFunction,
    private val rxBleConnection: RxBleConnection?,
    private val bytes: ByteArray?
) : Action {

    @Throws(Exception::class)
    override fun run() {
        outer.connector.brightnessRxConnection = rxBleConnection
        outer
            .connector
            .brightnessRxConnection!!
            .writeCharacteristic(outer.connector.bleChars.brightnessChar!!, bytes!!)
            .subscribe()
    }
}
