/*
 * Error handler for the serial-number check. It reports the error message to the listener, clears
 * startConnectionDevice and logs the throwable.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.util.Log
import io.reactivex.functions.Consumer

internal class SerialNumberErrorHandler(
    private val outer: ReadAndCheckSerialNumberProcConsumer
) : Consumer<Throwable> {

    @Throws(Throwable::class)
    override fun accept(throwable: Throwable) {
        val connector = outer.connector
        if (connector.rxBleDevice != null && throwable.message
                .equals(connector.rxBleDevice!!.macAddress, ignoreCase = true)
        ) {
            // A null message makes the !! throw before the flag is cleared and before the log
            // line.
            outer.listener.errorConnectDevice(throwable.message!!)
        } else {
            outer.listener.errorConnectDevice(throwable.message!!)
        }
        connector.startConnectionDevice = false
        Log.e(outer.connector.TAG, "" + throwable)
    }
}
