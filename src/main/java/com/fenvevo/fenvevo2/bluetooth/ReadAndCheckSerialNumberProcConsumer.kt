/*
 * Runs the serial-number check when given the serial bytes. On the connector's connection it sets
 * up notifications on the check characteristic, and ReadAndCheckSerialNumberCombiner writes the
 * serial and takes the first reply. The result is flattened and delivered on the main thread. The
 * reply goes to SerialNumberAcceptor, errors go to SerialNumberErrorHandler, and
 * SerialNumberCompleteLogger logs completion.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.RxConnectorListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

internal class ReadAndCheckSerialNumberProcConsumer internal constructor(
    val connector: RxDeviceConnector,
    val listener: RxConnectorListener,
    val bleDevice: BLEDevice?
) : Consumer<ByteArray> {

    @Throws(Throwable::class)
    override fun accept(bytes: ByteArray) {
        // connectionObservable must be set before accept runs, or the !! below throws.
        val observable = connector.connectionObservable
        observable!!
            .flatMap(
                { rxBleConnection ->
                    rxBleConnection.setupNotification(connector.bleChars.checkSerialNumberChar!!)
                },
                ReadAndCheckSerialNumberCombiner(this, bytes)
            )
            .flatMap(ObservableUnwrapper)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(SerialNumberCompleteLogger(this, bytes))
            .subscribe(SerialNumberAcceptor(this, bytes), SerialNumberErrorHandler(this))
    }
}
