/*
 * Follows a multi-picture upload through device status notifications: it counts written blocks,
 * moves to the next frame after 192 blocks and a flash-ready status, and moves to the next picture
 * once all of a picture's frames are done. State lives in element zero of one-element arrays, so
 * any other object given the same arrays sees each update. Each handled emission ends by sending
 * the listener a percent and an "(n/total) name" label.
 */
package com.fenvevo.fenvevo2.bluetooth

import androidx.appcompat.app.AppCompatActivity

import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.bluetooth.intefaces.MultiPictureLoaderListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxNumDeviceImageListener
import com.fenvevo.fenvevo2.bluetooth.model.StatusDevice
import com.fenvevo.fenvevo2.category.CategoryPicture

import io.reactivex.functions.Consumer

internal class MultiWriteProgressConsumer(
        private val connector: RxDeviceConnector,
        private val picBlockCounter: IntArray,
        private val readyWrite: BooleanArray,
        private val picGifCounter: IntArray,
        private val itemList: IntArray,
        private val pictures: ArrayList<CategoryPicture>,
        private val listener: MultiPictureLoaderListener,
        private val picNumGifs: IntArray,
        private val activity: AppCompatActivity,
        private val answer: ByteArray) : Consumer<ByteArray>
{
    @Throws(Exception::class)
    override fun accept(bytes: ByteArray)
    {
        if (RxDeviceConnector.notFFF2!!.isRead)
        {
            // Both statuses count a block, but only write-block success lets writing resume.
            if (RxDeviceConnector.notFFF2!!.status == StatusDevice.BLEDeviceStatusWriteBlockSucc || RxDeviceConnector
                            .notFFF2!!.status === StatusDevice.BLEDeviceStatusFlashReady)
            {
                picBlockCounter[0]++
                if (RxDeviceConnector.notFFF2!!.status == StatusDevice.BLEDeviceStatusWriteBlockSucc)
                {
                    readyWrite[0] = true
                }
            }
            // At 192 blocks, writing pauses until a flash-ready status starts the next frame.
            if (picBlockCounter[0] >= 192)
            {
                readyWrite[0] = false
                if (RxDeviceConnector.notFFF2!!.status === StatusDevice.BLEDeviceStatusFlashReady)
                {
                    readyWrite[0] = true
                    picBlockCounter[0] = 0
                    picGifCounter[0]++
                }
                if (itemList[0] < pictures.size)
                {
                    listener.loadingStageComplete(pictures[itemList[0]])
                }
                // When all frames are done, the device count is checked against the drawingsCount
                // saved just before. A count that did not grow ends the whole write with an error.
                if (picGifCounter[0] >= picNumGifs[0])
                {
                    connector.preloadCountPicture = connector.drawingsCount
                    connector.readNumOfSynchroPictures(null, RxNumDeviceImageListener { device, count ->
                        if (count <= connector.preloadCountPicture)
                        {
                            itemList[0] = pictures.size
                            listener.loadingError(
                                    activity.getString(R.string.error_load_pictures)
                            )
                            connector.multiWriteDisposable!!.dispose()
                        }
                    })
                    itemList[0]++
                    if (itemList[0] < pictures.size)
                    {
                        picNumGifs[0] = pictures[itemList[0]].gifSize
                        picGifCounter[0] = 0
                    }
                }
            }

            // Each frame is 192 blocks of 16 bytes
            val writedBytes = 3072 * picGifCounter[0] +
                    16 * picBlockCounter[0]
            // For example, with 2 frames, 1 frame and 96 blocks written gives 100 * (3072 + 1536)
            // / 6144 = 75. A gifSize of zero makes total zero, and the division throws.
            val total = 3072 * picNumGifs[0]
            var percent = 100 * writedBytes / total
            if (percent >= 100)
            {
                percent = 100
            }
            // Past the last picture, the index equals the size, so no progress is sent.
            if (itemList[0] < pictures.size)
            {
                listener.progressLoading(
                        percent,
                        "(" + (itemList[0] + 1) + "/" + pictures.size + ") " + pictures[itemList[0]].name
                )
            }
            // Keeps the first byte of the notification in the shared answer buffer.
            answer[0] = bytes[0]
        }
    }
}
