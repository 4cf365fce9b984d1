package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

/**
 * Discards every error, so a failing stream ends with no further handling.
 */
object IgnoreErrorConsumer : Consumer<Throwable>
{
    @Throws(Exception::class)
    override fun accept(throwable: Throwable)
    {
    }
}
