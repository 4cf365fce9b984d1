/*
 * Maps a BLE connection to the Single that discovers its GATT services.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices

import io.reactivex.SingleSource
import io.reactivex.functions.Function

// Discovering services only
internal object GattServicesDiscoverer : Function<RxBleConnection, SingleSource<RxBleDeviceServices>>
{
    @Throws(Exception::class)
    override fun apply(connection: RxBleConnection): SingleSource<RxBleDeviceServices>
    {
        // The returned Single is only the discovery request, and it does its work when a
        // subscriber subscribes.
        return connection.discoverServices()
    }
}
