/*
 * Sets up notifications on the connector's serial-number characteristic for a connection.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.polidea.rxandroidble2.RxBleConnection

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.Objects

internal class ReadSerialNumberCharSetup(private val connector: RxDeviceConnector) : Function<RxBleConnection, Observable
<Observable<ByteArray>>>
{
    @Throws(Exception::class)
    override fun apply(connection: RxBleConnection): Observable<Observable<ByteArray>>
    {
        // A null characteristic makes requireNonNull throw a NullPointerException before any setup
        // is attempted.
        return connection.setupNotification(Objects.requireNonNull(connector.bleChars.checkSerialNumberChar)!!)
    }
}
