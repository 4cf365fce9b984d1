/*
 * Returns each connection unchanged. While the connector has no stored write connection, it also
 * fires a high connection priority request as a side effect.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGatt
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class WriteImagePriorityFunction
/**
 * This requests a high priority connection once, before the first image write.
 *
 * <p>Converts Observable<RxBleConnection> to Observable<RxBleConnection>
 */
(  val connector: RxDeviceConnector) : Function<RxBleConnection, RxBleConnection> {

    override fun apply(rxBleConnection: RxBleConnection): RxBleConnection {
        // writeRxConnection is set only after the request completes, so connections mapped before
        // then each start a request.
        if (connector.writeRxConnection == null)
            // The request is subscribed separately and not returned, so the mapping never waits
            // for it. It completes 1 ms after being issued, and on failure no connection is
            // stored.
            rxBleConnection.requestConnectionPriority(
                BluetoothGatt.CONNECTION_PRIORITY_HIGH,
                1,
                TimeUnit.MILLISECONDS
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(WriteImagePriorityAction(this, rxBleConnection))
        return rxBleConnection
    }
}
