/*
 * A map step that turns the combined six-read ReadSettingsDeviceResult into a SettingsDevice by
 * passing it to that constructor.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.model.ReadSettingsDeviceResult
import com.fenvevo.fenvevo2.model.SettingsDevice
import io.reactivex.functions.Function

internal object SettingsDeviceMapper : Function<ReadSettingsDeviceResult, SettingsDevice> {

    @Throws(java.lang.Exception::class)
    override fun apply(readSettingsDeviceResult: ReadSettingsDeviceResult): SettingsDevice {
        return SettingsDevice(readSettingsDeviceResult)
    }
}
