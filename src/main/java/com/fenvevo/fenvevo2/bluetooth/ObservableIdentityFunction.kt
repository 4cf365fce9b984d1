/*
 * Returns the given Observable unchanged, so flattening an Observable of Observables emits the
 * inner byte arrays directly.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object ObservableIdentityFunction : Function<Observable<ByteArray>, ObservableSource<out ByteArray>> {
    @Throws(Exception::class)
    override fun apply(observable: Observable<ByteArray>): ObservableSource<out ByteArray> {
        return observable
    }
}
