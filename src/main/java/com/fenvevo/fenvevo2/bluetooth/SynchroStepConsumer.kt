package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.RxSynchronizationListener
import com.fenvevo.fenvevo2.bluetooth.model.ReadFFF4Notification
import com.fenvevo.fenvevo2.utils.Logger
import io.reactivex.functions.Consumer

/**
 * One-element arrays let the caller see the counter and stop flag changed here.
 */
class SynchroStepConsumer(
        val connector: RxDeviceConnector,
        val currentItem: IntArray,
        val factor: Double,
        val listener: RxSynchronizationListener,
        val device: BLEDevice,
        val stopRead: BooleanArray
) : Consumer<ByteArray> {

    @Throws(Exception::class)
    override fun accept(bytes: ByteArray) {
        // Each id notification arrives here once, with its own bytes: running on the main thread,
        // this may come after the next notification has already replaced notFFF4's bytes.
        RxDeviceConnector.notFFF4!!.isRead = false
        val bts = bytes
        val ind = currentItem[0]
        var id = 0
        // Payloads of 3 bytes or fewer add no id but still restart the watchdog.
        if (bts != null && bts.size > 3) {
            // Picture id is a big-endian 16-bit value in bytes 2..3
            id = (bts[2].toInt() shl 8 and 0xff00).plus(bts[3].toInt() and 0xff)
            Logger.w("Synchro next readed : ind=$ind : val=$id: initiated")
            connector.picturesIDs!!.add(id)
            // For example factor 2.5 at item 4 gives 10.
            val progress = (factor * currentItem[0]).toInt()
            listener.showProgress(progress)
            // Reaching numPictures forces progress to 100 and sets stopRead[0].
            if (currentItem[0] >= device.numPictures) {
                listener.showProgress(100)
                stopRead[0] = true
            }
            currentItem[0]++
        }
        // Stop the previous watchdog and start a new one for the next notification
        connector.timeStartSynchro = System.currentTimeMillis()
        // Ends the running watchdog's loop; the new thread clears the flag when it starts.
        connector.stopSynchro = true
        connector.synchroThread = SynchroTimeoutThread(this)
        connector.synchroThread!!.start()
    }
}
