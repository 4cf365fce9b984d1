/*
 * Zips a write of the ID characteristic with the first upstream value, and NotificationMerger
 * combines the pair once both have arrived. Each repeat resubscribes to the zip and so issues
 * another write. repeat(0) yields an empty stream. FinallySynchronizationAction runs once after
 * completion, error or disposal, and results are delivered on the main thread.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

/**
 * This writes the ID characteristic and takes the next notification data on success,
 * repeated numberRepeat times.
 *
 * <p>Converts Observable<byte[]> to Observable<byte[]>
 */
internal class WriteAndReadIdFunction(
    val connector: RxDeviceConnector,
    private val rxConnection: RxBleConnection,
    private val numberRepeat: Int
) : Function<Observable<ByteArray>, ObservableSource<out ByteArray>> {

    override fun apply(observable: Observable<ByteArray>): ObservableSource<out ByteArray> {
        // Both `!!` reads happen when apply runs, so a null throws before anything subscribes, and
        // every round writes the same picBytes array.
        val characteristic: BluetoothGattCharacteristic = connector.bleChars.idChar!!
        val notification = RxDeviceConnector.notFFF4!!
        return Observable.zip(
            rxConnection.writeCharacteristic(characteristic, notification.picBytes).toObservable(),
            observable.take(1),
            NotificationMerger
        )
            .take(1)
            .repeat(numberRepeat.toLong())
            .doFinally(FinallySynchronizationAction(this))
            .observeOn(AndroidSchedulers.mainThread())
    }
}
