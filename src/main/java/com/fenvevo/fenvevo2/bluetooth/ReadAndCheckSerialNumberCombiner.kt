/*
 * Result selector for the serial-number flatMap. It receives the connection and the notification
 * stream of the check-serial-number characteristic, writes the encoded serial number, and pairs
 * that write with the first notification. combineLatest emits once both sources have emitted, and
 * it completes after both complete, which happens after the first reply because of take(1).
 */
package com.fenvevo.fenvevo2.bluetooth

import android.util.Log
import com.fenvevo.fenvevo2.utils.HellperByte
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

internal class ReadAndCheckSerialNumberCombiner(
    private val outer: ReadAndCheckSerialNumberProcConsumer,
    private val bytes: ByteArray
) : BiFunction<RxBleConnection, Observable<ByteArray>, Observable<ByteArray>> {

    override fun apply(
        rxBleConnection: RxBleConnection,
        apScanDataNotificationObservable: Observable<ByteArray>
    ): Observable<ByteArray> {
        // The !! throws if this characteristic was not discovered, so the stream fails before any
        // write.
        val checkSerialNumberChar = outer.connector.bleChars.checkSerialNumberChar!!
        return Observable.combineLatest(
            rxBleConnection.writeCharacteristic(
                checkSerialNumberChar,
                HellperByte.encodeSerialNumber(bytes)
            ).toObservable(),
            apScanDataNotificationObservable.take(1),
            BiFunction<ByteArray, ByteArray, ByteArray> { _, value ->
                Log.e(
                    outer.connector.TAG,
                    "readAndCheckSerialNumberProc: start check serial number"
                )
                // The write result is dropped, so subscribers receive only the device's notified
                // reply.
                value
            })
    }
}
