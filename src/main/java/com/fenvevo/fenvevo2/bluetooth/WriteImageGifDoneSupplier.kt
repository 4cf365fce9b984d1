/*
 * Reports whether the shared one-element GIF counter has reached picNumGifs, which is true at once
 * for 0.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.BooleanSupplier

internal class WriteImageGifDoneSupplier
(  private val picGifCounter: IntArray, private val picNumGifs: Int
) : BooleanSupplier {

    override fun getAsBoolean(): Boolean {
        return picGifCounter[0] >= picNumGifs
    }
}
