/*
 * Scans emit only while the device's BehaviorSubject reads DISCONNECTED; establishConnection moves
 * it to CONNECTING, then to CONNECTED on the display's radio scheduler, and back on disposal. Scan
 * filters match on device name alone and the scan settings are ignored, whereas RxAndroidBle
 * honours every field set in a ScanFilter. Connection calls run on that radio scheduler, not
 * through RxAndroidBle's operation queue.
 */
package com.polidea.rxandroidble2.mockclient

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.polidea.rxandroidble2.ConnectionParameters
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState
import com.polidea.rxandroidble2.RxBleCustomOperation
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.RxBleScanResult
import com.polidea.rxandroidble2.Timeout
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException
import com.polidea.rxandroidble2.internal.Priority
import com.polidea.rxandroidble2.scan.BackgroundScanner
import com.polidea.rxandroidble2.scan.ScanCallbackType
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.util.UUID
import java.util.concurrent.TimeUnit

/*
 * Stand-in for RxAndroidBle's client, device and connection (rxandroidble2's mockclient is not
 * served) in front of one FenvevoDisplay. Scans report the display while it is not connected;
 * a connection passes every read, write and notification to the display. Members the app never
 * calls throw.
 */

private fun unused(): Nothing = throw UnsupportedOperationException("not used by the app")

class RxBleClientMock(val display: FenvevoDisplay = FenvevoDisplay()) : RxBleClient() {
    val device = RxBleDeviceMock(display)

    /** Reports the display about twice a second while it advertises, i.e. while not connected. */
    override fun scanBleDevices(settings: ScanSettings, vararg filters: ScanFilter): Observable<ScanResult> =
        Observable.interval(0, 500, TimeUnit.MILLISECONDS)
            .filter { device.connectionState == RxBleConnectionState.DISCONNECTED }
            .filter { filters.isEmpty() || filters.any { it.deviceName == null || it.deviceName == display.name } }
            .map { ScanResult(device, -52, System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, null) }

    override fun getBleDevice(macAddress: String): RxBleDevice = unused()
    override fun getBondedDevices(): Set<RxBleDevice> = unused()
    override fun scanBleDevices(vararg filterServiceUUIDs: UUID): Observable<RxBleScanResult> = unused()
    override fun getBackgroundScanner(): BackgroundScanner = unused()
    override fun observeStateChanges(): Observable<State> = unused()
    override fun getState(): State = unused()
    override fun isScanRuntimePermissionGranted(): Boolean = unused()
    override fun getRecommendedScanRuntimePermissions(): Array<String> = unused()
}

class RxBleDeviceMock(val display: FenvevoDisplay) : RxBleDevice {
    private val state = BehaviorSubject.createDefault(RxBleConnectionState.DISCONNECTED)

    override fun observeConnectionStateChanges(): Observable<RxBleConnectionState> = state.distinctUntilChanged()
    override fun getConnectionState(): RxBleConnectionState = state.value!!
    override fun getName() = display.name
    override fun getMacAddress() = display.macAddress
    override fun getBluetoothDevice() = BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(display.macAddress)
    /**
     * The operation timeout is dropped here, though RxAndroidBle applies it to each operation of
     * the connection.
     */
    override fun establishConnection(autoConnect: Boolean, operationTimeout: Timeout) = establishConnection(autoConnect)

    /** Connects a moment after subscription; disposing it disconnects. One connection at a time. */
    override fun establishConnection(autoConnect: Boolean): Observable<RxBleConnection> = Observable.create { emitter ->
        if (state.value != RxBleConnectionState.DISCONNECTED) {
            emitter.onError(BleAlreadyConnectedException(display.macAddress))
            return@create
        }
        // autoConnect is ignored; in RxAndroidBle, true waits until the device is in range.
        state.onNext(RxBleConnectionState.CONNECTING)
        emitter.setCancellable { state.onNext(RxBleConnectionState.DISCONNECTED) }
        display.radio.scheduleDirect({
            if (!emitter.isDisposed) {
                state.onNext(RxBleConnectionState.CONNECTED)
                emitter.onNext(RxBleConnectionMock(display))
            }
        }, 10, TimeUnit.MILLISECONDS)
    }
}

class RxBleConnectionMock(private val display: FenvevoDisplay) : RxBleConnection {
    override fun discoverServices(): Single<RxBleDeviceServices> =
        Single.fromCallable { RxBleDeviceServices(display.services()) }.subscribeOn(display.radio)
    override fun discoverServices(timeout: Long, timeUnit: TimeUnit) = discoverServices()

    override fun setupNotification(uuid: UUID): Observable<Observable<ByteArray>> =
        Observable.fromCallable<Observable<ByteArray>> { display.notifications(uuid) }
            .concatWith(Observable.never()).subscribeOn(display.radio)
    override fun setupNotification(characteristic: BluetoothGattCharacteristic) = setupNotification(characteristic.uuid)
    /**
     * Every mode behaves alike here; in RxAndroidBle QUICK_SETUP emits before the descriptor write
     * ends and COMPAT skips that write.
     */
    override fun setupNotification(uuid: UUID, mode: NotificationSetupMode) = setupNotification(uuid)
    override fun setupNotification(characteristic: BluetoothGattCharacteristic, mode: NotificationSetupMode) =
        setupNotification(characteristic.uuid)

    override fun readCharacteristic(uuid: UUID): Single<ByteArray> =
        Single.fromCallable { display.read(uuid) }.subscribeOn(display.radio)
    override fun readCharacteristic(characteristic: BluetoothGattCharacteristic) = readCharacteristic(characteristic.uuid)

    override fun writeCharacteristic(uuid: UUID, data: ByteArray): Single<ByteArray> =
        Single.fromCallable { display.write(uuid, data); data }.subscribeOn(display.radio)
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, data: ByteArray) =
        writeCharacteristic(characteristic.uuid, data)

    /**
     * The priority is ignored and only the delay elapses, while RxAndroidBle first requests the
     * priority from Android.
     */
    override fun requestConnectionPriority(priority: Int, delay: Long, timeUnit: TimeUnit): Completable =
        Completable.timer(delay, timeUnit, display.radio)
    override fun observeConnectionParametersUpdates(): Observable<ConnectionParameters> = Observable.never()

    override fun setupIndication(uuid: UUID): Observable<Observable<ByteArray>> = unused()
    override fun setupIndication(characteristic: BluetoothGattCharacteristic): Observable<Observable<ByteArray>> = unused()
    override fun setupIndication(uuid: UUID, mode: NotificationSetupMode): Observable<Observable<ByteArray>> = unused()
    override fun setupIndication(characteristic: BluetoothGattCharacteristic, mode: NotificationSetupMode):
            Observable<Observable<ByteArray>> = unused()
    override fun getCharacteristic(uuid: UUID): Single<BluetoothGattCharacteristic> = unused()
    override fun createNewLongWriteBuilder(): RxBleConnection.LongWriteOperationBuilder = unused()
    override fun readDescriptor(service: UUID, characteristic: UUID, descriptor: UUID): Single<ByteArray> = unused()
    override fun readDescriptor(descriptor: BluetoothGattDescriptor): Single<ByteArray> = unused()
    override fun writeDescriptor(service: UUID, characteristic: UUID, descriptor: UUID, data: ByteArray): Completable = unused()
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor, data: ByteArray): Completable = unused()
    override fun readRssi(): Single<Int> = unused()
    override fun requestMtu(mtu: Int): Single<Int> = unused()
    override fun getMtu(): Int = unused()
    override fun <T> queue(operation: RxBleCustomOperation<T>): Observable<T> = unused()
    override fun <T> queue(operation: RxBleCustomOperation<T>, priority: Priority): Observable<T> = unused()
}
