/*
 * Sends one realtime pixel frame. While connector.drawRxConnection is null, it requests high
 * connection priority and writes only after that completes, through SendRealtimePixelAction, which
 * also stores the connection. Later calls write directly through the stored connection. The
 * returned Disposable belongs to whichever subscription was started.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGatt
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class SendRealtimePixelFunction internal constructor(
    val connector: RxDeviceConnector,
    val data: ByteArray?
) : Function<RxBleConnection, Disposable> {

    @Throws(Exception::class)
    override fun apply(rxBleConnection: RxBleConnection): Disposable? {
        // The value is also set on the characteristic object, but the writes below pass data
        // explicitly.
        connector.bleChars.realtimeChar!!.value = data
        // 1 is BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE.
        connector.bleChars.realtimeChar!!.writeType = 1
        return if (connector.drawRxConnection == null) {
            rxBleConnection
                .requestConnectionPriority(
                    BluetoothGatt.CONNECTION_PRIORITY_HIGH,
                    1,
                    TimeUnit.MILLISECONDS
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(SendRealtimePixelAction(this, rxBleConnection))
        } else {
            // This uses the stored connection, not the rxBleConnection passed in.
            connector
                .drawRxConnection!!
                .writeCharacteristic(connector.bleChars.realtimeChar!!, data!!)
                .subscribe()
        }
    }
}
