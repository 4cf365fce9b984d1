/*
 * Declares the callbacks a dashboard host implements for action buttons, paired Bluetooth devices
 * and picture taps.
 */
package com.fenvevo.fenvevo2.adapter.dashboardAdapter

import com.fenvevo.fenvevo2.bluetooth.BLEDevice
import com.fenvevo.fenvevo2.category.CategoryPicture

interface DashboardItemClickListener {
    fun onActionButtonItemClick(itemType: Int)

    fun onPairedDeviceClick(bleDevice: BLEDevice)

    fun onPictureClick(picture: CategoryPicture, itemType: Int)
}
