/*
 * A map step that requests high connection priority and returns the same connection immediately.
 * The request is subscribed on a new thread and its completion is observed on the main thread.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGatt
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal object TetrisConnectionPriorityFunction : Function<RxBleConnection, RxBleConnection> {

    @Throws(Exception::class)
    override fun apply(rxBleConnection: RxBleConnection): RxBleConnection {
        // Completion is delayed 100 ms after the request, but the chain does not wait for it
        // because subscribe() returns at once.
        val timeout: Long = 100
        rxBleConnection
            .requestConnectionPriority(
                BluetoothGatt.CONNECTION_PRIORITY_HIGH,
                timeout,
                TimeUnit.MILLISECONDS
            ).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe()
        return rxBleConnection
    }
}
