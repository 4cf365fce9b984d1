/*
 * Combiner for a six-source RxJava operator. It packs the six byte arrays into a
 * ReadSettingsDeviceResult in parameter order, so the order of the sources decides which field
 * each array fills.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.model.ReadSettingsDeviceResult
import io.reactivex.functions.Function6

internal object ReadSettingsDeviceResultMapper : Function6<ByteArray, ByteArray, ByteArray, ByteArray, ByteArray, ByteArray, ReadSettingsDeviceResult> {

    @Throws(Exception::class)
    override fun apply(
        bytes: ByteArray,
        bytes1: ByteArray,
        bytes2: ByteArray,
        bytes3: ByteArray,
        bytes4: ByteArray,
        bytes5: ByteArray
    ): ReadSettingsDeviceResult {
        return ReadSettingsDeviceResult(
            bytes, bytes1, bytes2, bytes3, bytes4, bytes5
        )
    }
}
