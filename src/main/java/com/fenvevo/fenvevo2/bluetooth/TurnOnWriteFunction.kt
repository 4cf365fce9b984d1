/*
 * Builds a three-byte turn-on command from the connector's screen mode and duration, sets it on
 * the control characteristic, and returns the write as a Single.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.util.Objects

class TurnOnWriteFunction constructor(private val owner: TurnOnConsumer) : Function<RxBleConnection, SingleSource<out ByteArray>> {
    @Throws(Exception::class)
    override fun apply(rxBleConnection: RxBleConnection): SingleSource<out ByteArray> {
        val bs: ByteArray
        // For example, screenM=1 with durationMode=10 gives {7, 2, 10}. Mode 0 ignores the
        // duration, and any other mode sends three zero bytes. toByte keeps only the low 8 bits,
        // so a durationMode of 300 becomes 44.
        bs = when (owner.connector.screenM) {
            0 -> byteArrayOf(2, 6, 0)
            1 -> byteArrayOf(7, 2, owner.connector.durationMode.toByte())
            2 -> byteArrayOf(2, 6, owner.connector.durationMode.toByte())
            else -> ByteArray(3)
        }
        Objects.requireNonNull<BluetoothGattCharacteristic>(owner.connector.bleChars.ctrlChar!!).value = bs
        return rxBleConnection.writeCharacteristic(owner.connector.bleChars.ctrlChar!!,
                bs)
    }
}
