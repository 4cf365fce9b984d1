/*
 * A byte-array Consumer whose accept does nothing, so every emitted value is discarded.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

internal object IgnoreBytesConsumer : Consumer<ByteArray> {
    override fun accept(bytes: ByteArray) {
    }
}
