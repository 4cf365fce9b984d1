/*
 * Requests high connection priority for the first connection it sees, stores that connection in
 * the connector once the request completes, and always passes the connection on unchanged.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGatt

import com.polidea.rxandroidble2.RxBleConnection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

internal class MultiWriteConnectionPriorityMapper(private val connector: RxDeviceConnector) : Function<RxBleConnection,
        RxBleConnection>
{
    override fun apply(rxBleConnection: RxBleConnection): RxBleConnection
    {
        // The field is set only when the request completes, so each connection passed in before
        // then makes its own priority request.
        if (connector.writeRxConnection == null)
        {
            rxBleConnection.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 1, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(Action {
                        // Only a completed request sets the field; if the request fails, it stays
                        // null and the next connection tries again.
                        connector.writeRxConnection = rxBleConnection
                    })
        }
        return rxBleConnection
    }
}
