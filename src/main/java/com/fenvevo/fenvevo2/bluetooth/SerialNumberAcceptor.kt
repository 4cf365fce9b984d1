/*
 * Handles the device's reply to the serial-number check. It logs a device-connect analytics event
 * with the serial and the stored connection count, then increments that count. If the reply passes
 * HellperByte.validateHash, it stops the connected device through the listener and clears
 * startConnectionDevice. Finally it sets up the device-state notifications and disposes the
 * check's subscription.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.os.Bundle
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.utils.AnalyticsEvent
import com.fenvevo.fenvevo2.utils.HellperByte
import io.reactivex.functions.Consumer

internal class SerialNumberAcceptor(
    private val outer: ReadAndCheckSerialNumberProcConsumer,
    private val bytes: ByteArray
) : Consumer<ByteArray> {

    @Throws(Throwable::class)
    override fun accept(bytes: ByteArray) {
        val connectionCount = Config.connectionCount
        val bundle = Bundle()
        bundle.putString("serialNumber", HellperByte.bytesToHex(this.bytes))
        // The count is logged before the increment, so 3 is logged and 4 is stored.
        bundle.putString("connectionCount", "" + connectionCount)
        outer.connector.logEvent(AnalyticsEvent.AnalyticsEventDeviceConnect, bundle)
        Config.connectionCount = connectionCount + 1
        if (HellperByte.validateHash(bytes)) {
            outer.listener.stopConnectedDevice(outer.bleDevice!!)
            outer.connector.startConnectionDevice = false
        }
        outer.connector.setupNotificationStateDevice()
        outer.connector.readAndCheckSerialNumberDisposable!!.dispose()
    }
}
