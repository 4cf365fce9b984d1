/*
 * Combines two byte-array streams by storing the second value in the connector's shared
 * ReadFFF4Notification, marking it read, and passing that second value on. The first value is
 * dropped.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.model.ReadFFF4Notification
import io.reactivex.functions.BiFunction

object NotificationMerger : BiFunction<ByteArray, ByteArray, ByteArray> {
    @Throws(Exception::class)
    override fun apply(bytes: ByteArray, bytes2: ByteArray): ByteArray {
        if (RxDeviceConnector.notFFF4 != null) {
            RxDeviceConnector.notFFF4!!.isRead = true
            RxDeviceConnector.notFFF4!!.picBytes = bytes2
        } else {
            // The shared notification is created on the first pair that arrives.
            RxDeviceConnector.notFFF4 = ReadFFF4Notification(true, bytes2)
        }
        return bytes2
    }
}
