/*
 * When the serial-number check completes, this logs the checked serial as hex, at error level even
 * though it only reports completion.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.util.Log
import com.fenvevo.fenvevo2.utils.HellperByte
import io.reactivex.functions.Action

internal class SerialNumberCompleteLogger(
    private val outer: ReadAndCheckSerialNumberProcConsumer,
    private val bytes: ByteArray
) : Action {

    override fun run() {
        Log.e(
            outer.connector.TAG,
            "readAndCheckSerialNumberProc: complete serial number: " + HellperByte.bytesToHex(bytes)
        )
    }
}
