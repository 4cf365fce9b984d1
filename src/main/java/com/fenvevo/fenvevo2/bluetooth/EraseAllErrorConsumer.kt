/*
 * An error consumer that takes any Throwable and discards it.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.functions.Consumer

object EraseAllErrorConsumer : Consumer<Throwable>
{
    @Throws(Exception::class)
    override fun accept(throwable: Throwable)
    {

    }
}
