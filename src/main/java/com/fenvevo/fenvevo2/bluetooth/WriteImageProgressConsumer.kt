package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.PictureLoaderInterface
import com.fenvevo.fenvevo2.bluetooth.model.StatusDevice
import io.reactivex.functions.Consumer

internal class WriteImageProgressConsumer

/**
 * Consumes FFF2 notifications to count written blocks and GIFs and report the loading progress.
 */
(private val picBlockCounter: IntArray,
    private val readyWrite: BooleanArray, private val picGifCounter: IntArray,
    private val picNumGifs: Int, private val listener: PictureLoaderInterface
) : Consumer<ByteArray> {

    override fun accept(bytes: ByteArray?) {
        // Notifications are handled only when FFF2 is marked as read. Others change no counters.
        if (RxDeviceConnector.notFFF2!!.isRead) {
            if (RxDeviceConnector.notFFF2!!.status === StatusDevice.BLEDeviceStatusWriteBlockSucc) {
                picBlockCounter[0]++
                readyWrite[0] = true
            } else if (RxDeviceConnector.notFFF2!!.status === StatusDevice.BLEDeviceStatusFlashReady) {
                picBlockCounter[0]++
                readyWrite[0] = true
            }

            // 192 blocks of 16 bytes make 3072 bytes per GIF, the same size the progress formula
            // uses.
            if (picBlockCounter[0] >= 192) {
                // all blocks of this GIF are written; move to the next one once the flash is ready
                readyWrite[0] = false
                // Writing stays paused at 192 or more blocks until FlashReady arrives. FlashReady
                // has already added one block above.
                if (RxDeviceConnector.notFFF2!!.status === StatusDevice.BLEDeviceStatusFlashReady) {
                    readyWrite[0] = true
                    picBlockCounter[0] = 0
                    picGifCounter[0]++
                }
            }

            // With 2 GIFs, one finished and 96 blocks written: (3072 + 1536) * 100 / 6144 = 75. A
            // picNumGifs of 0 throws ArithmeticException.
            var progress = (picGifCounter[0] * 3072 + picBlockCounter[0] * 16) * 100 / (picNumGifs * 3072)
            // Capped at 100 because the block counter can pass 192.
            progress = if (progress < 100) progress else 100
            listener.progressLoading(progress)
        }
    }
}
