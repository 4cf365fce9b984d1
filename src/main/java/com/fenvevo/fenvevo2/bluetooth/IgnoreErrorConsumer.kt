package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

/**
 * Discards every error, so a failing stream ends with no further handling. Passing it as onError
 * keeps RxJava from routing the error to its global handler.
 */
object IgnoreErrorConsumer : Consumer<Throwable>
{
    @Throws(Exception::class)
    override fun accept(throwable: Throwable)
    {
    }
}
