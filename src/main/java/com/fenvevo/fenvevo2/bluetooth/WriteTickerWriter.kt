/*
 * Writes a ticker payload to the running-line characteristic on the given connection and returns
 * the write's Single.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class WriteTickerWriter
(  private val owner: WriteTickerFunction, private val bytes: ByteArray) :
    Function<RxBleConnection, SingleSource<out ByteArray>> {

    override fun apply(rxBleConnection: RxBleConnection): SingleSource<out ByteArray> {

        // The shared characteristic object gets the value and the default write type, which asks
        // for a response, before the same bytes go to writeCharacteristic. Each `!!` throws if
        // runningLineChar is null.
        owner.connector.bleChars.runningLineChar!!.value = bytes
        owner.connector.bleChars.runningLineChar!!.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        return rxBleConnection.writeCharacteristic(owner.connector.bleChars.runningLineChar!!, bytes)
    }
}
