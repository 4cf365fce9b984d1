/*
 * An image-count listener that ignores both the device and the count it receives.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.RxNumDeviceImageListener

internal object MultiWriteNumDeviceImageListener : RxNumDeviceImageListener
{
    override fun getNumberDeviceImages(device: BLEDevice?, count: Int)
    {

    }
}
