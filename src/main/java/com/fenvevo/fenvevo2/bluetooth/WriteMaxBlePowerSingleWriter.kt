/*
 * Writes the single byte 0x01 to the connector's Bluetooth power characteristic on the given
 * connection, and the resulting Single emits the bytes written.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class WriteMaxBlePowerSingleWriter
(  private val owner: WriteMaxBlePowerConsumer) : Function<RxBleConnection, SingleSource<out ByteArray>> {

    override fun apply(rxBleConnection: RxBleConnection): SingleSource<out ByteArray> {
        val bytes = byteArrayOf(0x01)
        // bluetoothPowerChar!! throws before any write if the characteristic is null.
        return rxBleConnection.writeCharacteristic(
            owner.connector.bleChars.bluetoothPowerChar!!,
            bytes
        )
    }
}
