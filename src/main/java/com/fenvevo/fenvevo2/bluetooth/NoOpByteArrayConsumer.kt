/*
 * Consumer that ignores every byte array it receives.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

object NoOpByteArrayConsumer : Consumer<ByteArray> {
    @Throws(Exception::class)
    override fun accept(bytes: ByteArray) {
    }
}
