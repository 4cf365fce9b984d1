/*
 * Returns the same list as an Iterable, the shape flatMapIterable needs to emit its arrays one by
 * one.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Function

internal object WriteTickerBytesMapper : Function<ArrayList<ByteArray>, Iterable<ByteArray>> {

    override fun apply(bytes: ArrayList<ByteArray>): Iterable<ByteArray> {
        return bytes
    }
}
