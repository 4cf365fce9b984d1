package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

/**
 * Drops errors silently. Passing it as onError keeps RxJava from routing the error to its global
 * handler.
 */
internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
    }
}
