/*
 * A map step that asks for a balanced connection priority and passes the connection on unchanged,
 * so the chain is not held up by the request.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGatt
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal object RequestSynchroPicturesConnectionPriority :
    Function<RxBleConnection, RxBleConnection> {

    @Throws(java.lang.Exception::class)
    override fun apply(rxBleConnection: RxBleConnection): RxBleConnection {
        // The request's Completable completes 50 ms after the request, but nothing here waits for
        // it.
        val timeout: Long = 50
        rxBleConnection.requestConnectionPriority(
            BluetoothGatt.CONNECTION_PRIORITY_BALANCED,
            timeout,
            TimeUnit.MILLISECONDS
        ).subscribe()
        return rxBleConnection
    }
}
