/*
 * For each received byte array, calls the connector's sendScreenMode with 0 and 0. The completion
 * of that call is forwarded to the optional listener through ScreenModeTurnListener.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener
import io.reactivex.functions.Consumer

class ScreenModeSendConsumer(val connector: RxDeviceConnector, val listener: TurnOffOnListener?) : Consumer<ByteArray> {
    @Throws(Exception::class)
    override fun accept(bytes: ByteArray) {
        connector.sendScreenMode(0, 0, ScreenModeTurnListener(this))
    }
}
