/*
 * Starts a side effect inside a map step and hands the same connection on unchanged. For each
 * connection it subscribes to a high-priority request merged with the first connection-parameter
 * update. Errors from either source go to SynchroErrorConsumer.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGatt
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxSynchronizationListener
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class SynchroConnectionFunction constructor(val connector: RxDeviceConnector, val listener: RxSynchronizationListener) : io.reactivex.functions.Function<RxBleConnection, RxBleConnection> {
    @Throws(Exception::class)
    override fun apply(rxBleConnection: RxBleConnection): RxBleConnection {
        // The subscription is not kept, so it cannot be disposed from here, and the connection is
        // returned without waiting for it.
        Observable.merge(
                rxBleConnection
                        .requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 1, TimeUnit.MILLISECONDS)
                        .toObservable(),

                rxBleConnection.observeConnectionParametersUpdates().take(1))
                .doOnError(SynchroErrorConsumer(this))
                .subscribe()
        return rxBleConnection
    }
}
