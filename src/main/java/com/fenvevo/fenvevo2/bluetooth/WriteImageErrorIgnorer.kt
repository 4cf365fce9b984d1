/*
 * Swallows every Throwable it receives, so stream errors go unreported.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

internal object WriteImageErrorIgnorer : Consumer<Throwable> {

    // Errors are ignored.
    override fun accept(e: Throwable) {}
}
