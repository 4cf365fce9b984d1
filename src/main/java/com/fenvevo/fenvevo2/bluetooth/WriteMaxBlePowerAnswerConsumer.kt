/*
 * Logs the first byte returned by the power write, then asks the connector to turn on the screen.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.util.Log
import io.reactivex.functions.Consumer

internal class WriteMaxBlePowerAnswerConsumer

(  private val owner: WriteMaxBlePowerConsumer) : Consumer<ByteArray> {

    override fun accept(bytes: ByteArray) {
        // bytes[0] throws if the returned array is empty.
        Log.e(owner.connector.TAG, "writeMaxBlePower: answer = " + bytes[0])
        owner.connector.turnOnScreen(WriteMaxBlePowerEndTurnListener)
    }
}
