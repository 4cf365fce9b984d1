/*
 * Asks the BLE connection for balanced priority as a side step and passes the same connection on
 * unchanged.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGatt

import com.polidea.rxandroidble2.RxBleConnection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

object ErasePicConnectionPriorityMapper : Function<RxBleConnection, RxBleConnection>
{
    override fun apply(rxBleConnection: RxBleConnection): RxBleConnection
    {
        // The request runs on a new thread and is not awaited, so the connection is returned
        // whether or not the priority change succeeds.
        rxBleConnection.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED, 100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe()
        return rxBleConnection

    }
}
