/*
 * Consumer that ignores the Disposable it receives, for callbacks that need no handling.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

object NoOpDisposableConsumer : Consumer<Disposable> {
    @Throws(Exception::class)
    override fun accept(disposable: Disposable) {
    }
}
