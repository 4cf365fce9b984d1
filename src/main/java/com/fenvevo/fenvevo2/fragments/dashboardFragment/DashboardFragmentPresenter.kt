/*
 * Moxy presenter that connects the app-wide RxDeviceConnector and BLEDatabase to
 * DashboardFragmentView. Each read method registers a listener on the connector. That listener
 * forwards the result through viewState, which stores the call as a command even when no view is
 * attached. At construction the presenter looks up the persisted record for the currently
 * connected device, or leaves bleDevice null when nothing is connected. The scan stop flag is set
 * from outside through setStopScanning and is the repeatUntil condition of scanDevices.
 */
package com.fenvevo.fenvevo2.fragments.dashboardFragment

import android.util.Log
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.base.mvp.BasePresenter
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase
import com.fenvevo.fenvevo2.bluetooth.BLEDevice
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector
import com.fenvevo.fenvevo2.bluetooth.intefaces.CheckedDeviceConnectionInterface
import com.fenvevo.fenvevo2.bluetooth.intefaces.ReadPictureIdNotificationListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.ReadSettingsListener
import com.fenvevo.fenvevo2.model.SettingsDevice
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.disposables.Disposable
import moxy.InjectViewState

@InjectViewState
class DashboardFragmentPresenter : BasePresenter<DashboardFragmentView>() {

    private val TAG = DashboardFragmentPresenter::class.java.simpleName
    private val DEVICE_NAME = "Fenvevo"

    private val rxConnector: RxDeviceConnector = App.rxDeviceConnector
    private val database: BLEDatabase = App.database
    var bleDevice: BLEDevice? = null

    /**
     * Written only by setStopScanning and read by the repeatUntil predicate, which is checked each
     * time the scan stream completes.
     */
    private var stopScanning = false
    private var scanDisposable: Disposable? = null

    init {
        // The lookup runs once, keyed by the connector's device at construction time, and is
        // skipped entirely when the connector reports no connection.
        bleDevice = if (rxConnector.isConnected) database.getPersistentDeviceByID(rxConnector.rxBleDevice) else null
    }

    /**
     * Unlike bleDevice, this queries the database on every read, so it reflects whichever device
     * the connector holds at that moment.
     */
    private val updateBleDevice: BLEDevice
        get() {
            return database.getPersistentDeviceByID(rxConnector.rxBleDevice)
        }

    fun setStopScanning(stopScanning: Boolean) {
        this.stopScanning = stopScanning
    }

    /**
     * Uses balanced scan mode and a filter that keeps only devices whose advertised name equals
     * DEVICE_NAME exactly.
     */
    fun scanDevices() {
        Log.e(TAG, "scanDevices: start")
        App.rxBleClient.scanBleDevices(
                ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                        .build(),
                ScanFilter.Builder()
                        .setDeviceName(DEVICE_NAME)
                        .build()
        )
                .map { it }
                .repeatUntil { stopScanning }
    }

    fun readDeviceSettings() {
        Log.e(TAG, "readDeviceSettings: start")
        rxConnector.readDeviceSettings(object : ReadSettingsListener {
            override fun readSettings(device: SettingsDevice) {
                viewState.settingsUpdate(device)
            }
        })
    }

    /**
     * Each notification carrying a picture id is forwarded unchanged to the view as the current
     * picture.
     */
    fun readIdPicture() {
        rxConnector.readIdPicturesNotification(object : ReadPictureIdNotificationListener {
            override fun readIdPicture(pictureId: Int) {
                viewState.setCurrentPicture(pictureId)
            }
        })
    }

    /**
     * The listener ignores the isConnect value apart from logging it and asks the view to refresh
     * its data on every connection change.
     */
    fun observConnection() {
        rxConnector.observConnection(object : CheckedDeviceConnectionInterface {
            override fun checkDeviceConnection(isConnect: Boolean) {
                Log.e(TAG, "observConnection: connection = $isConnect")

                // This check only logs, and updateData is called in both branches.
                if (viewState == null) {
                    Log.e(TAG, "observConnection: viewState null")
                } else {
                    Log.e(TAG, "observConnection: viewState not null")
                }
                viewState.updateData()
            }
        })
    }
}
