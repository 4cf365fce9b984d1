/*
 * Reports upload completion to analytics and the listener once the shared GIF counter reaches
 * picNumGifs.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.intefaces.PictureLoaderInterface
import com.fenvevo.fenvevo2.utils.AnalyticsEvent
import io.reactivex.functions.Consumer

internal class WriteImageFinishConsumer
(
    private val picGifCounter: IntArray,
    private val picNumGifs: Int,
    private val listener: PictureLoaderInterface
) :
    Consumer<ByteArray> {

    override fun accept(bytes: ByteArray?) {
        // WriteImageProgressConsumer increments picGifCounter[0]. The check runs on every value,
        // so each later value also fires the finish event.
        if (picGifCounter[0] >= picNumGifs) {
            App.sendEvent(AnalyticsEvent.AnalyticsEventUploadDrawingFinish, null)
            listener.loadingCompleted(0)
        }
    }
}
