/*
 * A map step that requests a balanced connection priority and returns the same connection, so the
 * chain continues at once.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGatt
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal object RequestDeviceSettingsConnectionPriority : Function<RxBleConnection, RxBleConnection> {

    @Throws(Exception::class)
    override fun apply(rxBleConnection: RxBleConnection): RxBleConnection {
        // subscribe() starts the request without waiting. The 1 ms is the delay before the
        // Completable completes, so apply returns before the priority change takes effect.
        rxBleConnection.requestConnectionPriority(
            BluetoothGatt.CONNECTION_PRIORITY_BALANCED,
            1,
            TimeUnit.MILLISECONDS
        ).subscribe()
        return rxBleConnection
    }
}
