/*
 * Writes a single brightness byte to the device and returns the Disposable of the started write,
 * so the caller can cancel it. It runs as a mapping step over an RxBleConnection. Before either
 * write path starts, the byte and the no-response write type are stored on the connector's shared
 * brightness characteristic.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class BrightnessWriteFunction constructor(val connector: RxDeviceConnector, private val br: Int) : Function<RxBleConnection, Disposable> {

    @Throws(Exception::class)
    override fun apply(rxBleConnection: RxBleConnection): Disposable {
        // Only the low 8 bits are sent. For example, br=300 gives 300 and 255 = 44, and br=255
        // becomes byte -1, which is 0xFF on the wire.
        val bs = byteArrayOf((br and 0xFF).toByte())
        connector.bleChars.brightnessChar!!.value = bs
        connector.bleChars.brightnessChar!!.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        // Without a dedicated brightness connection, raise the priority first and write afterwards
        if (connector.brightnessRxConnection == null) {
            // The priority request uses a 1 ms delay. When it completes, SetBrightnessAction runs
            // on the main thread with this connection and the bytes.
            return rxBleConnection.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 1, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(SetBrightnessAction(this, rxBleConnection, bs))

        } else {
            // Writes through the separate brightness connection instead of the given one.
            return connector.brightnessRxConnection!!.writeCharacteristic(connector.bleChars.brightnessChar!!, bs)
                    .subscribe()
        }
    }
}
