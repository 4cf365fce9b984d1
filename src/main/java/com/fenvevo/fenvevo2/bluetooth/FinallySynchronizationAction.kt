/*
 * Logs at error level, under the connector's tag, that the id write-and-read notification flow has
 * reached its final step.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.util.Log
import io.reactivex.functions.Action

internal class FinallySynchronizationAction(private val owner: WriteAndReadIdFunction) : Action {

    @Throws(Exception::class)
    override fun run() {
        Log.e(owner.connector.TAG, "writeAndReadIdNotification: Finally synchronization")
    }
}
