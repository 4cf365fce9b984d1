/*
 * A Consumer of Disposable values that ignores each one, for places where RxJava needs an
 * onSubscribe callback.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object DisposableNoOpConsumer : Consumer<Disposable> {
    @Throws(Throwable::class)
    override fun accept(disposable: Disposable) {
        // do nothing
    }
}
