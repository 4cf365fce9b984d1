/*
 * Builds the two-byte turn-off command {2, 0}, stores it on the connector's control
 * characteristic, and returns the write as a Single that emits the written bytes.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.util.Objects

class TurnOffWriteFunction constructor(private val owner: TurnOffConsumer) :
        Function<RxBleConnection, SingleSource<out ByteArray>> {
    @Throws(Exception::class)
    override fun apply(rxBleConnection: RxBleConnection): SingleSource<out ByteArray> {
        val bs = byteArrayOf(2, 0)
        // Throws a NullPointerException when the control characteristic has not been set, before
        // any write starts.
        Objects.requireNonNull<BluetoothGattCharacteristic>(owner.connector.bleChars.ctrlChar!!).value = bs
        return rxBleConnection.writeCharacteristic(owner.connector.bleChars.ctrlChar!!,
                bs)
    }
}
