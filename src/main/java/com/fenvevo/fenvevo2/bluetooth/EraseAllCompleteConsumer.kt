/*
 * On any byte array it receives, tells the erase listener the erase is complete, ignoring the
 * bytes themselves.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.EraseListener

import io.reactivex.functions.Consumer

internal class EraseAllCompleteConsumer(private val listener: EraseListener) : Consumer<ByteArray>
{
    @Throws(Exception::class)
    override fun accept(bytes: ByteArray)
    {
        listener.eraseComplete()
    }
}
