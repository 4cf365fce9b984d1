/*
 * Moxy presenter for the main activity that, when built, takes the shared BLE client and device
 * connector from the App object and starts with two empty device lists.
 */
package com.fenvevo.fenvevo2.ui.mainActivity

import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.base.mvp.BasePresenter
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector
import com.fenvevo.fenvevo2.fragments.devicesFragment.DevicesFragmentPresenter
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import moxy.InjectViewState

@InjectViewState
class MainActivityPresenter : BasePresenter<MainActivityView>() {
    private val TAG = DevicesFragmentPresenter::class.java.simpleName

    /** Имя устройств */
    private val DEVICE_NAME = "Fenvevo"

    /**
     * Read once at construction, so the presenter keeps the client App holds at that moment.
     */
    private var rxBleClient: RxBleClient = App.rxBleClient

    /** Буфер для найденных устройств */
    private var candidates: List<RxBleDevice> = mutableListOf<RxBleDevice>()

    /** Буфер списка устройств */
    private var bufferDevicesList: List<RxBleDevice> = mutableListOf<RxBleDevice>()

    private var rxConnector: RxDeviceConnector = App.rxDeviceConnector

    fun startScanDevices() {

    }
}
