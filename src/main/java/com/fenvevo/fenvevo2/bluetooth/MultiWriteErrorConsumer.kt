package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

/**
 * Does nothing with a multi-write error; the error goes on to the subscriber, which reports
 * loadingError to the listener.
 */
object MultiWriteErrorConsumer : Consumer<Throwable>
{
    @Throws(Exception::class)
    override fun accept(throwable: Throwable)
    {

    }
}
