/*
 * Consumer that discards a received Observable of byte arrays without subscribing to it, so
 * nothing it emits is observed.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.Observable
import io.reactivex.functions.Consumer

object NoOpObservableConsumer : Consumer<Observable<ByteArray>> {
    @Throws(Exception::class)
    override fun accept(observable: Observable<ByteArray>) {
    }
}
