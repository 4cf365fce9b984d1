package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

/**
 * Swallows multi-write errors; the stream ends without notifying the listener.
 */
object MultiWriteErrorConsumer : Consumer<Throwable>
{
    @Throws(Exception::class)
    override fun accept(throwable: Throwable)
    {

    }
}
