/*
 * Delivers the SynchronizedPictures result to a listener after a device resynchronizes.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces

import com.fenvevo.fenvevo2.category.SynchronizedPictures

interface SynchronizedInterface {

    fun deviceResynchronized(pictures: SynchronizedPictures)
}
