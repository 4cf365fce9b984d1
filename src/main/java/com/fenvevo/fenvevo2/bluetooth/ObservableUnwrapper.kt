/*
 * An identity Function used with flatMap to flatten an Observable of byte-array Observables into
 * the bytes the inner observables emit.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object ObservableUnwrapper : Function<Observable<ByteArray>, ObservableSource<out ByteArray>> {
    @Throws(Exception::class)
    override fun apply(observable: Observable<ByteArray>): ObservableSource<out ByteArray> {
        return observable
    }
}
