/*
 * Wraps a Kotlin function as an RxJava Consumer and discards the function's return value.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

internal class ConsumerFunctionAdapter(private val function: (Any) -> Any?) : Consumer<Any> {

    override fun accept(any: Any) {
        function(any)
    }
}
