/*
 * On each byte array it receives, checks the shared frame and item counters, and once the upload
 * of all pictures is done, logs the upload-finished analytics event and tells the listener loading
 * is complete.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.intefaces.MultiPictureLoaderListener
import com.fenvevo.fenvevo2.category.CategoryPicture
import com.fenvevo.fenvevo2.utils.AnalyticsEvent

import io.reactivex.functions.Consumer

internal class MultiWriteCompleteConsumer(private val picGifCounter: IntArray,
                                          private val picNumGifs: IntArray,
                                          private val itemList: IntArray,
                                          private val pictures: ArrayList<CategoryPicture>,
                                          private val listener: MultiPictureLoaderListener
) : Consumer<ByteArray>
{
    @Throws(Exception::class)
    override fun accept(bytes: ByteArray)
    {
        // Both checks are needed: the frame count is reached at the end of every picture, but only
        // an item index equal to pictures.size marks the last one; with 3 pictures, finishing the
        // second leaves the index at 2 and nothing fires.
        if (picGifCounter[0] >= picNumGifs[0] && itemList[0] == pictures.size)
        {
            App.sendEvent(AnalyticsEvent.AnalyticsEventUploadDrawingFinish, null)
            listener.loadingComplete()
        }
    }
}
