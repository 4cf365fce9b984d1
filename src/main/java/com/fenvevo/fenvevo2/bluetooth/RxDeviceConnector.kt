/*
 * Keeps one Bluetooth LE connection to a device that stores and shows pictures, and turns app
 * requests into characteristic reads, writes and notifications on that connection. connectRxDevice
 * builds a shared, replayed connection stream and discovers the GATT services. It files each
 * characteristic into bleChars by a four-character fragment of its UUID, then starts a serial
 * number check. Every other command subscribes to that same stream, mostly after checking
 * isConnected and the characteristic it needs. Most subscriptions go into compositeDisposable,
 * which triggerDisconnect disposes before it ends the stream and which connectRxDevice replaces.
 * Uploads, erases and synchronization share state with helper classes through single-element
 * arrays, the readyFlash flag and the companion's notFFF2 and notFFF4.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.jakewharton.rx.ReplayingShare
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.intefaces.CheckedDeviceConnectionInterface
import com.fenvevo.fenvevo2.bluetooth.intefaces.DeviceInterface
import com.fenvevo.fenvevo2.bluetooth.intefaces.EraseListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.MultiPictureLoaderListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.PictureLoaderInterface
import com.fenvevo.fenvevo2.bluetooth.intefaces.ReadPictureIdNotificationListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.ReadSettingsListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxConnectorListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxEraseArrayPicListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxEraseImageListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxNumDeviceImageListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.RxSynchronizationListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.SlideshowListener
import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener
import com.fenvevo.fenvevo2.bluetooth.model.ReadFFF2Notification
import com.fenvevo.fenvevo2.bluetooth.model.ReadFFF4Notification
import com.fenvevo.fenvevo2.bluetooth.model.StatusDevice
import com.fenvevo.fenvevo2.category.CategoryPicture
import com.fenvevo.fenvevo2.category.SynchronizedPictures
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.utils.AnalyticsEvent
import com.fenvevo.fenvevo2.utils.ColorHelper
import com.fenvevo.fenvevo2.utils.Logger
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.RxBleDeviceServices

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.Locale
import java.util.Objects
import java.util.concurrent.TimeUnit

import kotlin.experimental.and

import rx.exceptions.OnErrorNotImplementedException

/**
 * Instances come only from the companion's rxDeviceConnector or from setRxDeviceConnector. The
 * init block at the end of the class runs for each instance, resetting the shared notFFF2 and
 * installing the process-wide RxJava error handler.
 */
class RxDeviceConnector private constructor() {
    val TAG = RxDeviceConnector::class.java.simpleName
    /**
     * Ends the connection stream through takeUntil in prepareConnectionObservable. The Boolean
     * sent by triggerDisconnect does not matter: any emission completes the stream for all of its
     * subscribers.
     */
    private val disconnectTriggerSubject = PublishSubject.create<Boolean?>()
    /**
     * A var because unDisposable leaves it disposed, and a disposed CompositeDisposable disposes
     * at once whatever is added to it. connectRxDevice puts in a new one before building any
     * pipeline.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * One-byte buffer handed to ReadFFF4Notification at the start of each synchronization; it is
     * set back to 0xA5 there first, so every run starts from the same value.
     */
    private val pictureIDByte = byteArrayOf(0xA5.toByte())
    /**
     * -1000 marks an unknown picture id; readIdPicturesNotification stores it too when a
     * notification carries fewer than two bytes.
     */
    private var currentPictureIdValue = -1000
    /**
     * Set by connectRxDevice and cleared by triggerDisconnect(true); isConnected and savedDevID
     * both read it.
     */
    var rxBleDevice: RxBleDevice? = null
    /**
     * While true, connectRxDevice returns false at once; the 30 s timeout and a failed serial
     * number check clear it.
     */
    var startConnectionDevice = false
    /**
     * Set true on each new connection and when triggerDisconnect forgets the device. erasePicById,
     * eraseArrayPictures, writeImage and multiWritePicture send turn-on and wait 400 ms whenever
     * it is false.
     */
    var isTurnOn = true
        set(val_) {
            field = val_
        }
    /**
     * Written on the main thread by readStatusDevice and polled by the erase loop in
     * eraseArrayPictures on another thread; volatile lets that loop see the change.
     */
    @Volatile private var readyFlash = false
    /**
     * Limits the connection error report in prepareConnectionObservable to one; a picture id
     * notification clears it again.
     */
    private var disconnectComplete = false
    var screenM = Config.screenMode
    var durationMode = Config.durationScreenMode
    /**
     * startSynchroPictures replaces it with an empty list on each run, and the list is copied into
     * an IntArray when the run ends.
     */
    var picturesIDs: MutableList<Int>? = null
    private var timeoutRead = false
    private var synchroComplete = false
    /**
     * Set true, together with clearing synchroThread, when a synchronization finishes with enough
     * pictures.
     */
    @Volatile var stopSynchro = false
    /**
     * Last picture count read from the device; it is also sent as "_drawingsCount" when an upload
     * fails.
     */
    var drawingsCount = 0
    private var batteryLvl = 0
    /**
     * Null until connectRxDevice sets it; every command subscribes to this one shared stream.
     */
    var connectionObservable: Observable<RxBleConnection>? = null
    var brightnessRxConnection: RxBleConnection? = null
    var drawRxConnection: RxBleConnection? = null
    var writeRxConnection: RxBleConnection? = null
    var rxConnectorListener: RxConnectorListener? = null
    var diListener: DeviceInterface? = null
    @Volatile var synchroThread: Thread? = null
    private var connectionHandler: Handler? = null
    /**
     * Slots stay null for characteristics the device does not offer, so most commands test the
     * slot first and return or report when it is null.
     */
    val bleChars = BLECharacteristics()
    /**
     * Last state reported by observConnection; each poll compares against it, so listeners hear
     * only changes.
     */
    private var connectedState = false
    /**
     * Kept so that a new multiWritePicture call disposes an upload still running before the next
     * one starts.
     */
    var multiWriteDisposable: Disposable? = null
    var preloadCountPicture = 0
    /**
     * Only tears the link down and forgets the device through triggerDisconnect(true); a new
     * connection needs another connectRxDevice call.
     */
    fun reconnectDevice() {
        if (isConnected) triggerDisconnect(true)
    }
    /**
     * MAC address of the current device, or an empty string before any connect and after
     * triggerDisconnect(true).
     */
    val savedDevID: String
        get() = if (rxBleDevice != null) rxBleDevice!!.macAddress else ""
    /**
     * Set by showPictByID to the low 12 bits of the id, and by readIdPicturesNotification to each
     * decoded id.
     */
    var currentPictureId: Int
        get() = currentPictureIdValue
        set(id) {
            currentPictureIdValue = id
        }

    /**
     * Subscribes on a new thread, delivers to observer on the main thread and registers the
     * subscription in compositeDisposable, so triggerDisconnect cancels it. No error consumer is
     * given, so RxJava passes any error to the handler installed in init as
     * OnErrorNotImplementedException.
     */
    protected fun <F> disposable(
        observable: Observable<F>,
        observer: Consumer<F>
    ) {
        observable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.computation())
            .subscribe(observer).also { compositeDisposable.add(it) }
    }

    //checked connection device
    fun observConnection(connectionListener: CheckedDeviceConnectionInterface) {
        // Seeded with the state at call time, so the first poll reports nothing unless the state
        // has changed since.
        connectedState = isConnected
        Log.e(TAG, "observConnection: start")
        // create runs once, delay holds its value for 2 s, and repeat resubscribes, so the state
        // is polled every 2 s and the listener hears only changes. The subscription is kept apart
        // from compositeDisposable, so unDisposable does not stop it; a new call from the same
        // screen (listener class) replaces that screen's earlier poll.
        observConnectionDisposables.put(connectionListener.javaClass, Observable.create(ConnectionObservableOnSubscribe(this))
            .delay(2000, TimeUnit.MILLISECONDS)
            .repeat()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { isConnect ->
                if (connectedState != isConnect) {
                    Log.e(
                        TAG, "observConnection: connectedState " + connectedState +
                                ", isConnect = " + isConnect
                    )
                    // Updated before the listener call, so each change reaches the listener once.
                    connectedState = isConnect
                    connectionListener.checkDeviceConnection(isConnect)
                }
            }))?.dispose()
    }

    var brightnessDisposable: Disposable? = null
    var readAndCheckSerialNumberDisposable: Disposable? = null
    var notifDisposable: Disposable? = null
    private var notifStateDeviceDisposable: Disposable? = null
    private var readIdPictureDisposable: Disposable? = null
    private var picWriteDisposable: Disposable? = null
    private var tetrisDisposable: Disposable? = null
    private var tickerDisposable: Disposable? = null
    private var connectionDisposable: Disposable? = null
    private val observConnectionDisposables = HashMap<Class<*>, Disposable>()
    /**
     * Both are filled as a side effect of the mapping in gattCharacteristic, from the services
     * whose UUID fragment is FFF0 or 180F.
     */
    private var batteryService: BluetoothGattService? = null
    private var mojService: BluetoothGattService? = null

    /*Read settings device*/
    fun readScreenMode(): Int {
        // Returns the cached mode, not a device read. It starts from Config.screenMode and changes
        // only after sendScreenMode or sendSlideshowScreenMode succeeds.
        return screenM
    }

    /**
     * Cached like screenM and updated by the same successful writes; it keeps the full sec even
     * though only its low byte is sent.
     */
    fun readDurationMode(): Int {
        return durationMode
    }

    /**
     * Builds a new observable on every access. Each connection emitted by connectionObservable
     * goes through GattServicesDiscoverer to an RxBleDeviceServices, and its services are
     * flattened into one list of characteristics. Returns null while connectionObservable is null,
     * and nothing runs until someone subscribes.
     */
    private val gattCharacteristic: Observable<List<BluetoothGattCharacteristic>>?
        private get() {
            val gattCharacteristicBMLDObservable: Observable<List<BluetoothGattCharacteristic>>?
            if (connectionObservable != null) {
                gattCharacteristicBMLDObservable = connectionObservable!!.flatMapSingle(
                    GattServicesDiscoverer
                ).map (fun (rxBleDeviceServices: RxBleDeviceServices): List<BluetoothGattCharacteristic> {
                    val servicesList = rxBleDeviceServices.bluetoothGattServices
                    val listCharacteristic =
                        ArrayList<BluetoothGattCharacteristic>()
                    for (service in servicesList) {
                        // The fragment is characters 4 to 7 of the uppercased UUID string: for
                        // 0000fff0-0000-1000-8000-00805f9b34fb that is FFF0. Any UUID with the
                        // same fragment matches, whatever its other digits.
                        when (service.uuid.toString().toUpperCase(Locale.getDefault()).substring(4, 8)) {
                            "FFF0" -> mojService = service
                            "180F" -> batteryService = service
                        }
                        // Characteristics of every service are collected, not only those of the
                        // two matched services.
                        listCharacteristic.addAll(service.characteristics)
                    }
                    return listCharacteristic
                })
            } else {
                gattCharacteristicBMLDObservable = null
            }
            return gattCharacteristicBMLDObservable
        }

    /**
     * Returns false without doing anything while startConnectionDevice is set. Otherwise it resets
     * per-connection state, arms a 30 s timeout check, builds the shared connection and subscribes
     * to service discovery. That discovery fills bleChars and then starts the serial number check.
     * A true result means the pipelines were set up, not that the device is connected; outcomes
     * arrive through listener.
     */
    fun connectRxDevice(bleDevice: BLEDevice, listener: RxConnectorListener): Boolean {
        Log.e(TAG, "connectRxDevice: start connect to device " + bleDevice.id)
        // a connection is already being started
        if (startConnectionDevice) return false
        try {
            // A fresh container, so subscriptions added after an earlier triggerDisconnect are not
            // disposed as soon as they are added.
            compositeDisposable = CompositeDisposable()
            brightnessRxConnection = null
            drawRxConnection = null
            if (rxBleDevice != null) Log.e(
                TAG, "connectRxDevice: device " + rxBleDevice!!.macAddress + " connect =  " +
                        isConnected
            )
            rxBleDevice = bleDevice.rxDevice
            Log.e(TAG, "connectRxDevice: start connect to device " + rxBleDevice!!.macAddress)
            timeoutRead = false
            // Drops a timeout armed by an earlier attempt, so it cannot report against this one.
            if (connectionHandler != null) {
                connectionHandler!!.removeCallbacksAndMessages(null)
                connectionHandler = null
            }
            try {
                // Handler() binds to the calling thread's Looper and throws a RuntimeException on
                // a thread without one. That exception is caught, and the connection then goes
                // ahead with no timeout check.
                connectionHandler = Handler()
                // After 30000 ms, checkConnection reports either the live connection or a timeout
                // error. startConnectionDevice is then cleared, so connectRxDevice accepts calls
                // again.
                connectionHandler!!.postDelayed(Runnable {
                    checkConnection(listener)
                    startConnectionDevice = false
                }, 30000)
            } catch (e: RuntimeException) {
                Log.e(TAG, "connectRxDevice: $e")
            }
        } catch (e: OnErrorNotImplementedException) {
            Log.e(TAG, "connectRxDevice: ERROR DISCONNECT")
        }
        // The observable returned here is only tested for null and is never subscribed;
        // prepareConnectionObservable builds the one that is.
        if (rxBleDevice != null && rxBleDevice!!.establishConnection(false) != null) {
            connectionObservable = prepareConnectionObservable(listener)
            isTurnOn = true
        }
        // For each connection the shared stream emits, the mapping runs on the main thread.
        // Matching slots are overwritten, unmatched characteristics are ignored, and then the
        // serial number check starts.
        if (gattCharacteristic != null) disposable(
            gattCharacteristic!!,
            Consumer
            { bluetoothGattCharacteristics ->
                for (bluetoothGattCharacteristic in bluetoothGattCharacteristics) {
                    when (bluetoothGattCharacteristic.uuid.toString().toUpperCase(Locale.getDefault())
                        .substring(4, 8)) {
                        "2A19" -> bleChars.batteryChar =
                            bluetoothGattCharacteristic
                        "2A26" -> bleChars.firmwareVersionChar =
                            bluetoothGattCharacteristic
                        "FFE0" -> bleChars.runningLineChar = bluetoothGattCharacteristic
                        "FFE1" -> bleChars.bluetoothPowerChar =
                            bluetoothGattCharacteristic
                        "FFE2" -> bleChars.checkSerialNumberChar =
                            bluetoothGattCharacteristic
                        "FFF1" -> bleChars.pictureChar = bluetoothGattCharacteristic
                        "FFF2" -> bleChars.stateChar = bluetoothGattCharacteristic
                        "FFF3" -> bleChars.pidChar = bluetoothGattCharacteristic
                        "FFF4" -> bleChars.countChar = bluetoothGattCharacteristic
                        "FFF5" -> bleChars.idChar = bluetoothGattCharacteristic
                        "FFF6" -> bleChars.ctrlChar = bluetoothGattCharacteristic
                        "FFF7" -> bleChars.eraseChar = bluetoothGattCharacteristic
                        "FFF8" -> bleChars.timeoutChar = bluetoothGattCharacteristic
                        "FFF9" -> bleChars.brightnessChar = bluetoothGattCharacteristic
                        "FFFB" -> bleChars.realtimeChar = bluetoothGattCharacteristic
                        "FFFC" -> bleChars.tetrisChar = bluetoothGattCharacteristic
                        "FFFD" -> bleChars.processorIdChar =
                            bluetoothGattCharacteristic
                    }
                }
                // Config.deviceId is set only after discovery has delivered, not when the
                // connection attempt starts.
                Config.deviceId = bleDevice.id
                readAndCheckSerialNumberProc(bleDevice, listener)
            })
        return true
    }

    /**
     * Called by the 30 s timeout. A live connection counts as success and is reported through
     * stopConnectedDevice(null); otherwise the timeout string goes to errorConnectDevice.
     * timeoutRead records that the timeout has fired.
     */
    private fun checkConnection(listener: RxConnectorListener?) {
        timeoutRead = true
        if (isConnected) {
            if (listener != null) listener.stopConnectedDevice(null)
        } else listener!!.errorConnectDevice(App.context.getString(R.string.error_connection_timeout))
    }

    /**
     * Reads processorIdChar once per connection emission and hands the bytes to
     * ReadAndCheckSerialNumberProcConsumer. With no observeOn, that consumer runs on the thread
     * that delivers the read. When not connected, it clears startConnectionDevice and reports a
     * connection error instead.
     */
    private fun readAndCheckSerialNumberProc(
        bleDevice: BLEDevice?,
        listener: RxConnectorListener?
    ) {
        if (isConnected) readAndCheckSerialNumberDisposable = connectionObservable!!
            .flatMapSingle({ rxBleConnection -> rxBleConnection.readCharacteristic(bleChars.processorIdChar!!) })
            .doOnNext(ReadAndCheckSerialNumberProcConsumer(this, listener!!, bleDevice))
            .subscribe().also { compositeDisposable.add(it) } else {
            startConnectionDevice = false
            listener!!.errorConnectDevice(App.context.getString(R.string.error_connection_title))
        }
    }

    fun logEvent(event: AnalyticsEvent?, params: Bundle?) {
        App.sendEvent(event, params)
    }

    /*notification read state device*/
    internal fun setupNotificationStateDevice() {
        // Turns on notifications for stateChar and sends every status byte array to
        // readStatusDevice on the main thread. setupNotification emits an Observable of values,
        // which ObservableIdentityFunction flattens. Each call makes a new subscription and keeps
        // only the latest in notifStateDeviceDisposable; writeImage calls it on every upload.
        if (isConnected) notifStateDeviceDisposable = connectionObservable!!.flatMap(
            { rxBleConnection ->
                rxBleConnection.setupNotification(
                    bleChars.stateChar!!
                )
            }
        )
            .doOnNext(NoOpObservableConsumer)
            .flatMap(ObservableIdentityFunction)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bytes -> readStatusDevice(bytes) }
            .also { compositeDisposable.add(it) }
    }

    /**
     * Listens on pidChar and reports each decoded id to listener and to currentPictureId. Each
     * value also clears disconnectComplete, re-arming the one-time connection error report. Errors
     * are only logged, after which the subscription has ended.
     */
    fun readIdPicturesNotification(listener: ReadPictureIdNotificationListener) {
        if (isConnected) readIdPictureDisposable = connectionObservable!!.flatMap(
            { rxBleConnection -> rxBleConnection.setupNotification(bleChars.pidChar!!) }
        )
            .doOnNext { observable -> Log.e(TAG, "readIdPicturesNotification: notif id read start!!!") }
            .flatMap(IdPicturesNotificationUnwrapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bs ->
                disconnectComplete = false
                // Two bytes, first byte high, keeping the low 12 bits. For [0xF2, 0x10], 0xF2 shl
                // 8 is 0xFFFFF200; masking to 0xF200 drops the sign bits, OR 0x10 gives 0xF210,
                // and the 0x0fff mask leaves 0x210, which is 528. Null or fewer than two bytes
                // give -1000.
                val value = if (bs != null && bs.size > 1) bs[0].toInt() shl 8 and 0xff00 or
                        (bs[1].toInt() and 0x00ff) and 0x0fff else -1000
                Log.e(TAG, "readIdPicturesNotification: notif subscribe id $value")
                currentPictureId = value
                listener.readIdPicture(value)
            }) { throwable -> Log.e(TAG, "" + throwable) }.also {
                compositeDisposable.add(it)
            }
    }

    /**
     * Only bytes[0] is examined, and the flags are tested from 0x01 upward, so the lowest set bit
     * decides. For 0x44, bit 0x04 yields FlashReady and sets readyFlash, while 0x40 is ignored;
     * 0x00 yields None. The caller drops the returned string.
     */
    private fun readStatusDevice(bytes: ByteArray): String {
        var statusDevice: StatusDevice?
        val status: String
        if (bytes[0] and 0x01 == 0x01.toByte()) {
            statusDevice = StatusDevice.BLEDeviceStatusWriteBlockSucc
            status = "BLEDeviceStatusWriteBlockSucc"
        } else if (bytes[0] and 0x02 == 0x02.toByte()) {
            statusDevice = StatusDevice.BLEDeviceStatusWriteBlockErr
            status = "BLEDeviceStatusWriteBlockErr"
        } else if (bytes[0] and 0x04 == 0x04.toByte()) {
            statusDevice = StatusDevice.BLEDeviceStatusFlashReady
            Log.e(TAG, "readStatusDevice: status ready")
            readyFlash = true
            status = "BLEDeviceStatusFlashReady"
        } else if (bytes[0] and 0x08 == 0x08.toByte()) {
            statusDevice = StatusDevice.BLEDeviceStatusFlashNotReady
            status = "BLEDeviceStatusFlashNotReady"
        } else if (bytes[0] and 0x10 == 0x10.toByte()) {
            statusDevice = StatusDevice.BLEDeviceStatusSlaveMCUReady
            status = "BLEDeviceStatusSlaveMCUReady"
        } else if (bytes[0] and 0x20 == 0x20.toByte()) {
            statusDevice = StatusDevice.BLEDeviceStatusImageIdReady
            status = "BLEDeviceStatusImageIdReady"
        } else if (bytes[0] and 0x40 == 0x40.toByte()) {
            statusDevice = StatusDevice.BLEDeviceStatusWriteImageSucc
            status = "BLEDeviceStatusWriteImageSucc"
        } else if (bytes[0] and 0x80.toByte() == 0x80.toByte()) {
            statusDevice = StatusDevice.BLEDeviceStatusSlaveMCUOn
            status = "BLEDeviceStatusSlaveMCUOn"
        } else {
            statusDevice = StatusDevice.BLEDeviceStatusNone
            status = "BLEDeviceStatusNone"
        }
        // The existing notFFF2 object is reused. writeImage and multiWritePicture clear isRead
        // before each block write, so isRead turns true again only when a new status arrives here.
        if (notFFF2 == null) notFFF2 =
            ReadFFF2Notification(true, bytes, statusDevice) else {
            notFFF2!!.isRead = true
            notFFF2!!.bytes = bytes
            notFFF2!!.status = statusDevice
        }
        Log.e(TAG, "readStatusDevice: status = $status")
        return status
    }

    /*Read count write device image*/
    fun readNumOfSynchroPictures(
        bleDevice: BLEDevice?,
        listener: RxNumDeviceImageListener
    ) {
        // Reads countChar once, on the current connection, after
        // RequestSynchroPicturesConnectionPriority. The count is two bytes with the first byte
        // high: [0x01, 0x02] is 258, and fewer than two bytes count as 0. Errors reach listener as
        // (null, -1); a null countChar is one of them, because its !! throws inside flatMap.
        if (isConnected) {
            if (bleChars.countChar == null) Log.e(TAG, "readNumOfSynchroPictures: countChar = null")
            compositeDisposable.add(connectionObservable!!
                .map(RequestSynchroPicturesConnectionPriority)
                .firstOrError()
                .flatMap({ rxBleConnection -> rxBleConnection.readCharacteristic(bleChars.countChar!!) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bs: ByteArray? ->
                    val count =
                        if (bs == null || bs.size == 0 || bs.size == 1) 0 else (bs[0].toInt() shl 8 and 0xff00 or
                                (bs[1].toInt() and 0x00ff))
                    drawingsCount = count
                    listener.getNumberDeviceImages(bleDevice, count)
                }) { throwable ->
                    listener.getNumberDeviceImages(null, -1)
                    Logger.e("ERROR read synchronized picture: " + throwable.message)
                    Log.e(TAG, "" + throwable)
                })
        }
    }

    var timeStartSynchro: Long = 0
    /**
     * One run resets the buffers, arms a timeout of numPictures × 500 ms and turns on idChar
     * notifications. WriteAndReadIdFunction then drives up to numPictures + numPictures / 3
     * exchanges. Each notification passes SynchroStepConsumer and then the onNext handler below.
     * For 40 pictures: a 20000 ms timeout, 53 repeats and 2.5 percent per step. Only the first
     * connection is used.
     */
    fun startSynchroPictures(
        device: BLEDevice,
        listener: RxSynchronizationListener
    ) {
        if (isConnected) {
            pictureIDByte[0] = 0xA5.toByte()
            // Single-element arrays give SynchroStepConsumer and the lambdas below shared mutable
            // counters; the picture count starts at 1.
            val synchronizedPicturesCount = intArrayOf(1)
            val stopRead = booleanArrayOf(false)
            notFFF4 = ReadFFF4Notification(false, pictureIDByte)
            picturesIDs = ArrayList()
            // Each run starts unfinished, so that its own timeout reports it.
            synchroComplete = false
            // With no pictures, each step is 0 percent and the timeout is 0 ms, so
            // checkSynchronization reports a timeout as soon as the looper reaches it.
            val loadingPercent =
                if (device.numPictures != 0) 100.0 / device.numPictures else 0.0
            // Handler() binds to the calling thread's Looper, and the timeout check runs there.
            val connectionMainHandler = Handler()
            connectionMainHandler.postDelayed(
                Runnable {
                    checkSynchronization(listener) },
                device.numPictures * 500.toLong()
            )
            notifDisposable = connectionObservable!!
                .firstOrError()
                .map(SynchroConnectionFunction(this, listener))
                .flatMapObservable { connection ->
                    writeAndReadIdNotification(
                        connection,
                        device.numPictures + device.numPictures / 3
                    )
                }
                .doOnNext(
                    SynchroStepConsumer(
                        this, synchronizedPicturesCount,
                        loadingPercent, listener, device, stopRead
                    )
                )
                .doOnError(object : io.reactivex.functions.Consumer<Throwable> {
                    // An error passes both doOnError steps, the upstream one first: the listener
                    // hears the message, then the error is logged, and both dispose
                    // notifDisposable. The subscribe error handler then logs it again.
                    override fun accept(throwable: Throwable) {
                        listener.errorSynchronized(throwable.message)
                        notifDisposable!!.dispose()
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .doOnError { throwable ->
                    Log.e(TAG, "" + throwable)
                    notifDisposable!!.dispose()
                }
                .subscribe(
                    {
                        // This is the onNext handler, so it runs after SynchroStepConsumer for
                        // every notification, and it runs off the main thread since the chain has
                        // no observeOn. It acts only when stopRead has been set through the array
                        // shared with SynchroStepConsumer, and it clears the flag. If the count is
                        // reached it finishes the run; otherwise it reports a failure and keeps
                        // listening.
                        if (stopRead[0]) {
                            stopRead[0] = false
                            if (synchronizedPicturesCount[0] >= device.numPictures) {
                                // ids keeps the order in which picturesIDs was filled, and each id
                                // is passed to SynchronizedPictures.setCurrent in that order.
                                val ids = IntArray(picturesIDs!!.size)
                                for (i in picturesIDs!!.indices) {
                                    ids[i] = picturesIDs!![i]
                                    SynchronizedPictures.setCurrent(ids[i])
                                }
                                // The run is marked complete before the timeout callbacks are
                                // removed, so a check that still runs finds it complete and
                                // reports nothing.
                                synchroComplete = true
                                connectionMainHandler.removeCallbacksAndMessages(null)
                                listener.showProgress(100)
                                diListener!!.synchroCompleted(ids)
                                stopSynchro = true
                                synchroThread = null
                                listener.endSynchronization(ids)
                                notifDisposable!!.dispose()
                            } else listener.errorSynchronized("Synchronized failed!!!")
                        }
                    }) { throwable ->
                        Log.e(
                            TAG,
                            "",
                            throwable
                        )
                    }.also { compositeDisposable.add(it) }
        }
    }

    /**
     * Called by the timeout. It reports only when the run has not finished, then marks the run
     * finished so it cannot report twice.
     */
    private fun checkSynchronization(listener: RxSynchronizationListener) {
        if (!synchroComplete) {
            listener.errorSynchronized(App.context.getString(R.string.error_synchronization_timeout))
        }
        synchroComplete = true
    }

    /**
     * WriteAndReadIdFunction receives the connection and numberRepeat only after setupNotification
     * emits, that is, once notifications on idChar are on.
     */
    private fun writeAndReadIdNotification(
        rxConnection: RxBleConnection,
        numberRepeat: Int
    ):
            Observable<ByteArray> {
        return rxConnection.setupNotification(bleChars.idChar!!)
            .flatMap(WriteAndReadIdFunction(this, rxConnection, numberRepeat))
    }

    /**
     * Builds the one connection stream that all commands share. establishConnection(false)
     * connects directly instead of waiting for the device to appear, and takeUntil ends the stream
     * on disconnectTriggerSubject. ReplayingShare lets many subscribers share one connection and
     * gives late subscribers the current RxBleConnection at once. The doOnNext and doOnError steps
     * sit after the share, so they run once per subscriber; disconnectComplete keeps the error
     * report to one.
     */
    private fun prepareConnectionObservable(listener: RxConnectorListener?):
            Observable<RxBleConnection> {
        val source = rxBleDevice!!.establishConnection(false)
            .takeUntil(disconnectTriggerSubject)
            .compose(ReplayingShare.instance())
            .subscribeOn(Schedulers.newThread())
            .doOnNext(object : io.reactivex.functions.Consumer<RxBleConnection> {
                override fun accept(rxBleConnection: RxBleConnection) {
                    timeoutRead = isConnected
                }
            })
            .doOnError(object : io.reactivex.functions.Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    if (listener != null && !disconnectComplete) {
                        disconnectComplete = true
                        listener!!.errorConnectDevice(throwable.message!!)
                    }
                    Log.e(TAG, "prepareConnectionObservable() " + Objects.requireNonNull(throwable.message))
                }
            })
        // Holds the connection open even when no command is subscribed; triggerDisconnect disposes
        // it. It has no error consumer, so connection errors also reach the handler installed in
        // init.
        connectionDisposable = source.subscribe()
        return source
    }

    /**
     * Writes 0x02, 0x06 and sec to ctrlChar whatever mode is; mode is only stored, locally and in
     * Config, once the write succeeds. sec keeps its low 8 bits, so 300 (0x12C) is sent as 0x2C,
     * which is 44. It runs over the whole connection stream instead of firstOrError, so the
     * subscription lasts until that stream ends.
     */
    fun sendScreenMode(
        mode: Int,
        sec: Int,
        listener: TurnOffOnListener
    ) {
        Log.e(TAG, "sendScreenMode: mode = $mode, sec = $sec")
        if (bleChars.ctrlChar != null && isConnected) compositeDisposable.add(connectionObservable!!
            .flatMapSingle(object : Function<RxBleConnection, Single<ByteArray>> {
                override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                    val `val` = byteArrayOf(0x02, 0x06, sec.toByte())
                    bleChars.ctrlChar!!.setValue(`val`)
                    bleChars.ctrlChar!!.writeType =
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    return rxBleConnection.writeCharacteristic(bleChars.ctrlChar!!, `val`)
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { bs: ByteArray? ->
                    screenM = mode
                    durationMode = sec
                    Logger.w("Set screen mode $mode")
                    Config.screenMode = mode
                    Config.durationScreenMode = sec
                    listener.endTurn()
                }) { throwable -> Log.e(TAG, "" + throwable) }) else {
            if (bleChars.ctrlChar == null) Log.e(
                TAG,
                "sendScreenMode: ctrlChar = null"
            )
            if (!isConnected) Log.e(TAG, "sendScreenMode: device don't connected")
        }
    }

    /**
     * Sends 0x07, 0x00 on each connection emission. The result goes to ScreenModeSendConsumer on
     * the delivering thread, with no switch to the main thread and no error consumer.
     */
    fun setScreenModeWithLastPicture(listener: TurnOffOnListener?) {
        if (bleChars.ctrlChar != null && isConnected) {
            compositeDisposable.add(connectionObservable!!
                .flatMapSingle({ connection ->
                    val `val` = byteArrayOf(0x07, 0x00)
                    connection.writeCharacteristic(bleChars.ctrlChar!!, `val`)
                })
                .subscribe(
                    ScreenModeSendConsumer(
                        this,
                        listener
                    )
                )
            )
        }
    }

    /**
     * Same write pattern as sendScreenMode, with 0x07, 0x02 and sec. ctrlChar is not checked
     * first, so a null slot makes the !! throw inside apply, and that error is only logged.
     */
    fun sendSlideshowScreenMode(mode: Int, sec: Int, listener: SlideshowListener) {
        if (isConnected) {
            Log.e(TAG, "sendSlideshowScreenMode: start slideshow mode $mode")
            compositeDisposable.add(connectionObservable!!
                .flatMapSingle(object : Function<RxBleConnection, Single<ByteArray>> {
                    override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                        val `val` = byteArrayOf(0x07, 0x02, sec.toByte())
                        bleChars.ctrlChar!!.setValue(`val`)
                        bleChars.ctrlChar!!.writeType =
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        return rxBleConnection.writeCharacteristic(bleChars.ctrlChar!!, `val`)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { bs: ByteArray? ->
                                screenM = mode
                                durationMode = sec
                                Logger.w("Set screen mode $mode")
                                Config.screenMode = mode
                                Config.durationScreenMode = sec
                                listener.typeSlideshow(mode) },
                            Consumer { throwable ->
                        Log.e(
                            TAG,
                            "sendSlideshowScreenMode: sendScreenMode() ERROR : " + throwable.message
                        )
                    })
            )
        }
    }

    /**
     * Writes 0x02, 0x01, and take(1) ends the subscription after the first result. TurnOnConsumer
     * sees that result before observeOn, on the delivering thread; IgnoreBytesConsumer gets it on
     * the main thread.
     */
    fun turnOnScreen(listener: TurnOffOnListener) {
        if (isConnected) {
            compositeDisposable.add(connectionObservable!!
                .flatMapSingle(object : Function<RxBleConnection, Single<ByteArray>> {
                    override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                        val `val` = byteArrayOf(0x02, 0x01)
                        bleChars.ctrlChar!!.setValue(`val`)
                        return rxBleConnection.writeCharacteristic(
                            bleChars.ctrlChar!!,
                            `val`
                        )
                    }
                })
                .doOnNext(TurnOnConsumer(this, listener))
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    IgnoreBytesConsumer,
                    Consumer {
                            throwable -> Log.e(TAG, "turnOnScreen: turnOn(): " + throwable.message)
                    })
            )
            Logger.w("Screen off command OK")
        }
    }

    /**
     * Writes 0x02, 0x05 and hands one result to TurnOffConsumer. subscribe() has no error
     * consumer, so a failed write goes to the handler installed in init.
     */
    fun turnOffScreen(listener: TurnOffOnListener) {
        if (isConnected) {
            compositeDisposable.add(connectionObservable!!
                .flatMapSingle(object : Function<RxBleConnection, Single<ByteArray>> {
                    override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                        val `val` = byteArrayOf(0x02, 0x05)
                        bleChars.ctrlChar!!.setValue(`val`)
                        return rxBleConnection.writeCharacteristic(bleChars.ctrlChar!!, `val`)
                    }
                })
                .doOnNext(TurnOffConsumer(this, listener))
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
            )
            Logger.w("Screen off command OK")
        }
    }

    /**
     * Six reads run through Single.zip, and ReadSettingsDeviceResultMapper combines them only when
     * all succeed. Any failure, including a null slot among the six, skips the listener and is
     * only logged. The battery level is kept in batteryLvl for the upload failure events.
     */
    fun readDeviceSettings(listener: ReadSettingsListener) {
        if (isConnected) {
            compositeDisposable.add(connectionObservable!!
                .map(RequestDeviceSettingsConnectionPriority)
                .firstOrError()
                .flatMap { rxBleConnection ->
                    Single.zip(
                        rxBleConnection.readCharacteristic(bleChars.batteryChar!!),
                        rxBleConnection.readCharacteristic(bleChars.timeoutChar!!),
                        rxBleConnection.readCharacteristic(bleChars.countChar!!),
                        rxBleConnection.readCharacteristic(bleChars.brightnessChar!!),
                        rxBleConnection.readCharacteristic(bleChars.pidChar!!),
                        rxBleConnection.readCharacteristic(bleChars.firmwareVersionChar!!),
                        ReadSettingsDeviceResultMapper
                    )
                }
                .map(SettingsDeviceMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(Consumer { settingsDevice ->
                    batteryLvl = settingsDevice.charge
                    listener.readSettings(settingsDevice)
                }, Consumer { throwable: Throwable ->
                    Log.e(TAG, "readDeviceSettings:  $throwable")
                })
            )
        }
    }

    /**
     * The write itself happens inside BrightnessWriteFunction, which gets this connector and br.
     * The subscription is kept in brightnessDisposable, outside compositeDisposable, so
     * unDisposable does not cancel it.
     */
    fun setBrightness(br: Int) {
        if (bleChars.brightnessChar == null) return
        if (isConnected) {
            brightnessDisposable = connectionObservable!!
                .firstOrError()
                .map(BrightnessWriteFunction(this, br))
                .subscribe(
                    DisposableNoOpConsumer,
                    Consumer { throwable ->
                        Log.e(
                            TAG,
                            "setBrightness: setBrightness(): " + throwable.message
                        )
                    }
                )
        }
    }

    /**
     * Drops only the cached brightness connection; connectRxDevice also clears it, along with
     * drawRxConnection.
     */
    fun clearConnection() {
        brightnessRxConnection = null
    }

    /**
     * Sends only the low byte of timeout: 300 becomes 44 and 256 becomes 0.
     */
    fun setTimeout(timeout: Int) {
        if (bleChars.timeoutChar == null) return
        if (isConnected) compositeDisposable.add(
            connectionObservable!!
                .flatMapSingle(object : Function<RxBleConnection, Single<ByteArray>> {
                    override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                        val `val` = byteArrayOf((timeout and 0xFF).toByte())
                        bleChars.timeoutChar!!.setValue(`val`)
                        return rxBleConnection.writeCharacteristic(bleChars.timeoutChar!!, `val`)
                    }
                })
                .subscribe()
        )
    }

    /**
     * currentPictureId and the analytics event get the low 12 bits, while the write sends the low
     * 16 bits with the low byte first. So id 0x1234 stores 0x234 and sends 0x34, 0x12. The
     * characteristic's write type is set to no-response before the write.
     */
    fun showPictByID(id: Int) {
        if (bleChars.pidChar == null) return
        if (isConnected) {
            currentPictureId = id and 0xFFF
            sendDrawingLog(AnalyticsEvent.AnalyticsEventShowDrawing, id and 0xFFF)
            compositeDisposable.add(connectionObservable!!
                .flatMapSingle(object : Function<RxBleConnection, Single<ByteArray>> {
                    override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                        val `val` = ByteArray(2)
                        `val`[1] = (id shr 8 and 0xff).toByte()
                        `val`[0] = (id and 0xff).toByte()
                        bleChars.pidChar!!.setValue(`val`)
                        bleChars.pidChar!!.writeType =
                            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        return rxBleConnection.writeCharacteristic(bleChars.pidChar!!, `val`)
                    }
                })
                .subscribe()
            )
        }
    }

    /**
     * Sends the id on eraseChar, low byte first, and reports the id on success or 0 on failure; a
     * missing eraseChar reports 0 at once. There is no isConnected check, so connectionObservable
     * must already be set. When the screen is off, it first sends turn-on and blocks the calling
     * thread for 400 ms.
     */
    fun erasePicById(id: Int, listener: RxEraseImageListener) {
        if (!isTurnOn) {
            turnOnScreen(ErasePicByIdTurnOffListener)
            try {
                Thread.sleep(400)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        if (bleChars.eraseChar == null) {
            listener.deviceResynchronized(0)
            return
        }
        compositeDisposable.add(connectionObservable!!
            .map(ErasePicConnectionPriorityMapper)
            .flatMapSingle(object : Function<RxBleConnection, Single<ByteArray>> {
                override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                    val `val` = ByteArray(2)
                    `val`[1] = (id shr 8 and 0xff).toByte()
                    `val`[0] = (id and 0xff).toByte()
                    Log.e(TAG, "erasePicById: start erase id $id")
                    return rxBleConnection.writeCharacteristic(bleChars.eraseChar!!, `val`)
                }
            })
            .subscribe(object : io.reactivex.functions.Consumer<ByteArray> {
                override fun accept(bs: ByteArray?) {
                    Log.e(TAG, "erasePicById: erase success, id: $id")
                    listener.deviceResynchronized(id)
                }
            }, Consumer { e ->
                // 0 tells the listener that nothing was erased.
                Log.e(TAG, "erasePicById: ERROR $e")
                listener.deviceResynchronized(0)
            })
        )
    }

    /**
     * Erases the pictures one after another, off the main thread. Each picture after the first
     * waits in a busy loop until readyFlash is set; then erasePicById runs with
     * EraseArrayImageListener holding that picture's flags. readyFlash is set only by
     * readStatusDevice, so the stateChar notification from setupNotificationStateDevice must be
     * active for any picture after the first. A picture whose is_delete_pict[1] is set becomes an
     * error, which stops the rest and calls errorErase.
     */
    fun eraseArrayPictures(
        selectedList: List<CategoryPicture>,
        listener: RxEraseArrayPicListener
    ) {
        if (isConnected) {
            if (!isTurnOn) {
                turnOnScreen(EraseArrayTurnOffListener)
                try {
                    Thread.sleep(400)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            val  numPict = intArrayOf(0)
            compositeDisposable.add(
                Observable.just(selectedList)
                    .concatMap(EraseArrayPicturesMapper)
                    .delay(150, TimeUnit.MILLISECONDS)
                    .concatMap(object: Function<CategoryPicture, ObservableSource<out CategoryPicture>> {
                        override fun apply(categoryPicture: CategoryPicture): ObservableSource<out CategoryPicture> {
                            Log.e(TAG, "eraseArrayPictures: picture " + categoryPicture.getName())
                            // [erase answered, erase failed]
                            val is_delete_pict = booleanArrayOf(false, false)
                            // busy-wait until the device reports the flash ready for the next erase
                            while (!is_delete_pict[0]) {
                                // The first picture goes without waiting. Clearing readyFlash
                                // makes each later picture wait for a fresh flash-ready status,
                                // and the loop ends once is_delete_pict[0] is true.
                                if (readyFlash || numPict[0] == 0) {
                                    readyFlash = false
                                    numPict[0] += 1
                                    Log.e(TAG, "eraseArrayPictures: start erase picture " + categoryPicture.getName())
                                    // Two bits of headerPrefix go above the 12-bit id. Prefix 2
                                    // with id 0x05A gives 0x2000 OR 0x5A, which is 0x205A; prefix
                                    // 5 keeps only 0x1000.
                                    val id: Int = (categoryPicture.headerPrefix shl 12 and 0x3000 or categoryPicture.id)
                                    erasePicById(id,EraseArrayImageListener(is_delete_pict,categoryPicture))
                                    if (is_delete_pict[0]) break
                                }
                            }
                            if (is_delete_pict[1]) return Observable.error(IllegalStateException("erase failed: " + categoryPicture.getName()))
                            return Observable.just(categoryPicture)

                        }

                    }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<CategoryPicture> {
                                categoryPicture ->
                                Log.e(TAG, "eraseArrayPictures: delete ${categoryPicture.name}")
                                listener.deleteItemComplete(categoryPicture)

                                    // Completion is found by comparing each erased picture's id
                                    // with the last item's id, so an earlier picture with that
                                    // same id also closes the progress dialog.
                                    if (selectedList[selectedList.size - 1].id == categoryPicture.id) {
                                        Log.e(
                                            TAG, "eraseArrayPictures: erase COMPLETE" +
                                                    " with delete ${selectedList.size} pictures"
                                        )
                                        listener.stopEraseProgressDialog()
                                    } },Consumer { e: Throwable ->
                                Log.e(
                                    TAG,
                                    "eraseArrayPictures: ERROR $e"
                                )
                                listener.errorErase()
                            })
            )
        }
    }

    /**
     * Reads bluetoothPowerChar once; when its first byte is 0, writeMaxBlePower sends its write,
     * and on error a CheckMaxBlePowerErrorHandler is built from the throwable. Through await, the
     * read runs on the IO scheduler, the result arrives on the main thread, and the subscription
     * is held in compositeDisposable.
     */
    fun checkMaxBlePower() {
        if (isConnected) {
            if (bleChars.bluetoothPowerChar == null) return
            val single = connectionObservable!!
                .firstOrError()
                .flatMap(object : Function<RxBleConnection, Single<ByteArray>> {
                    override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                        return rxBleConnection.readCharacteristic(bleChars.bluetoothPowerChar!!)
                    }
                })
            single.await(
                { throwable -> CheckMaxBlePowerErrorHandler(throwable) },
                { bs ->
                    val answer = bs[0]
                    Log.e(TAG, "readMaxBlePower: answer = $answer")
                    if (answer == 0x00.toByte()) writeMaxBlePower()
                })
        }
    }

    /**
     * Needs both ctrlChar and bluetoothPowerChar but writes only ctrlChar; the subscription is not
     * kept in compositeDisposable.
     */
    private fun writeMaxBlePower() {
        if (isConnected && bleChars.ctrlChar != null && bleChars.bluetoothPowerChar != null) connectionObservable!!
            .firstOrError()
            .flatMap(object : Function<RxBleConnection, Single<ByteArray>> {
                override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                    return rxBleConnection.writeCharacteristic(
                        bleChars.ctrlChar!!,
                        byteArrayOf(0x02, 0x05)
                    )
                }
            })
            .subscribe(WriteMaxBlePowerConsumer(this))
    }

    /**
     * Uploads picNumGifs frames of one picture, 16 data bytes per write. A Single built once is
     * resubscribed by repeatUntil, and each pass takes the replayed connection. The pass either
     * writes the next block, when makeNotif is true, or reads stateChar. numBlock, makeNotif and
     * numPict are shared with WriteImageProgressConsumer and WriteImageGifDoneSupplier, which hold
     * the counting and the stop test. A missing pictureChar or stateChar, or any error, ends with
     * loadingCompleted(3). The error path also sends a finish event with drawingsCount and
     * batteryLvl.
     */
    fun writeImage(picData: ByteArray, id: Int, picNumGifs: Int, listener: PictureLoaderInterface) {
        if (isConnected) {
            if (bleChars.pictureChar == null || bleChars.stateChar == null) {
                listener.loadingCompleted(3)
                return
            }
            setupNotificationStateDevice()
            if (!isTurnOn) {
                turnOnScreen(WriteImageTurnOffListener)
                try {
                    Thread.sleep(400)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            var data: ByteArray?
            val id_pict_header = id and 0xFFFF
            val numOfBlocks = 192
            val numBlock = intArrayOf(0)
            val numPict = intArrayOf(0)
            val makeNotif = booleanArrayOf(true)
            val blockSize = 16
            data = ByteArray(blockSize + 4)
            sendDrawingLog(AnalyticsEvent.AnalyticsEventUploadDrawingStart, id and 0xFFF)
            picWriteDisposable = connectionObservable!!.firstOrError()
                .map(WriteImagePriorityFunction(this))
                .flatMap(object : Function<RxBleConnection, SingleSource<out ByteArray>> {
                    @Throws(Exception::class)
                    override fun apply(rxBleConnection: RxBleConnection): SingleSource<out ByteArray> {
                        // After each write makeNotif is false, so later passes read stateChar
                        // until makeNotif is set true again.
                        if (numPict[0] < picNumGifs && makeNotif[0]) {
                            // Each 20-byte packet holds the id high byte, the id low byte, the
                            // block index, the frame index, then 16 data bytes. A frame is 192
                            // blocks of 16 bytes, 3072 bytes, so frame 1, block 2, byte 5 reads
                            // picData at 3072 + 32 + 5 = 3109. data is reused, so positions past
                            // the end of picData keep the byte from the previous packet.
                            data!![0] = (id_pict_header shr 8 and 0xFF).toByte()
                            data!![1] = (id_pict_header and 0xFF).toByte()
                            data!![2] = numBlock[0].toByte() //chunk number of image
                            data!![3] = numPict[0].toByte() //number send gifs
                            for (i in 0 until blockSize) {
                                val position =
                                    numPict[0] * (numOfBlocks * blockSize) + numBlock[0] * blockSize + i
                                try {
                                    if (picData.size > position) data!![i + 4] = picData[position]
                                } catch (exception: ArrayIndexOutOfBoundsException) {
                                }
                            }
                            makeNotif[0] = false
                            // Cleared before the write, so the next status from readStatusDevice
                            // shows up as new.
                            notFFF2!!.isRead = false
                            bleChars.pictureChar!!.value = data
                            // When set, writeRxConnection is used instead of this pass's
                            // connection; this class only clears it, once the upload completes.
                            return if (writeRxConnection != null) {
                                writeRxConnection!!.writeCharacteristic(
                                    bleChars.pictureChar!!.uuid,
                                    data
                                )
                            } else {
                                rxBleConnection.writeCharacteristic(
                                    bleChars.pictureChar!!.uuid,
                                    data
                                )
                            }
                        } else {
                            return rxBleConnection.readCharacteristic(bleChars.stateChar!!)
                        }
                    }
                })
                .repeatUntil(WriteImageGifDoneSupplier(numPict, picNumGifs))
                .doOnNext(
                    WriteImageProgressConsumer(
                        numBlock,
                        makeNotif,
                        numPict,
                        picNumGifs,
                        listener
                    )
                )
                .doOnComplete { writeRxConnection = null }
                .doOnError(WriteImageErrorIgnorer)
                .subscribe(
                    WriteImageFinishConsumer(
                        numPict,
                        picNumGifs,
                        listener
                    )
                ) { e: Throwable? ->
                    val params = Bundle()
                    params.putString("_drawingsCount", "" + drawingsCount.toString())
                    params.putString("batteryLvl", "" + batteryLvl.toString())
                    App.sendEvent(
                        AnalyticsEvent.AnalyticsEventUploadDrawingFinish,
                        params
                    )
                    listener.loadingCompleted(3)
                }
        }
    }

    /**
     * Sends event with drawingId as a string under "drawingId".
     */
    private fun sendDrawingLog(event: AnalyticsEvent, drawingId: Int) {
        val params = Bundle()
        params.putString("drawingId", "" + drawingId.toString())
        App.sendEvent(event, params)
    }

    //write cmd and pictures to device
    fun multiWritePicture(
        pictures: ArrayList<CategoryPicture>,
        activity: AppCompatActivity,
        listener: MultiPictureLoaderListener
    ) {
        // Uploads several pictures in one chain, built like writeImage but with itemList as the
        // index into pictures. All picture data is loaded first on the calling thread, so an empty
        // list fails at pictures[0] before anything is sent. A running upload is disposed first,
        // and readNumOfSynchroPictures refreshes drawingsCount alongside.
        // MultiWriteItemListChecker decides when to stop. MultiWriteProgressConsumer gets every
        // result together with the shared arrays, the activity and a one-byte array holding 0x01.
        if (isConnected) {
            if (bleChars.pictureChar == null || bleChars.stateChar == null) {
                listener.loadingError(App.context.getString(R.string.error_load_pictures))
                return
            }
            if (!isTurnOn) {
                turnOnScreen(MultiWriteTurnOffListener)
                try {
                    Thread.sleep(400)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            var id_pict_header: Int
            val numOfBlocks = 192
            val blockSize = 16
            val numBlock = intArrayOf(0)
            val numPict = intArrayOf(0)
            val itemList = intArrayOf(0)
            val data = ByteArray(blockSize + 4)
            val makeNotif = booleanArrayOf(true)
            // Starts from the first picture's gifSize and is shared with both consumers.
            val gifSize = intArrayOf(pictures[itemList[0]].gifSize)
            val picData: ArrayList<ByteArray> = ArrayList()
            for (picture in pictures) {
                picData.add(picture.getData(activity, activity.assets))
            }
            if (multiWriteDisposable != null) {
                if (!multiWriteDisposable!!.isDisposed) {
                    multiWriteDisposable!!.dispose()
                    multiWriteDisposable = null
                }
            }
            readNumOfSynchroPictures(null, MultiWriteNumDeviceImageListener)
            //write to buffer 'data'
            multiWriteDisposable = connectionObservable!!.firstOrError()
                .map(MultiWriteConnectionPriorityMapper(this))
                .flatMap(object : Function<RxBleConnection, Single<ByteArray>> {
                    override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                        if (itemList[0] < pictures.size && makeNotif[0]) {
                            val categoryPicture = pictures[itemList[0]]
                            // The start event goes out only for the very first block of the first
                            // picture.
                            if (itemList[0] == 0 && numPict[0] == 0 && numBlock[0] == 0) sendDrawingLog(
                                AnalyticsEvent.AnalyticsEventUploadDrawingStart,
                                categoryPicture.id and 0xFFF
                            )
                            // Here the whole headerPrefix is shifted and the result is cut to 16
                            // bits: prefix 1 with id 0x05A gives 0x105A, sent as 0x10, 0x5A.
                            // eraseArrayPictures keeps only two prefix bits.
                            id_pict_header = categoryPicture.headerPrefix shl 12 or
                                    categoryPicture.id and 0xFFFF
                            data!![0] = (id_pict_header shr 8 and 0xFF).toByte()
                            data!![1] = (id_pict_header and 0xFF).toByte()
                            data!![2] = numBlock[0].toByte() //chunk number of image
                            data!![3] = numPict[0].toByte() //number send gifs
                            for (i in 0 until blockSize) {
                                val position =
                                    numPict[0] * (numOfBlocks * blockSize) + numBlock[0] * blockSize + i
                                try {
                                    if (picData[itemList[0]].size > position) data!![i + 4] =
                                        picData[itemList[0]][position]
                                } catch (exception: ArrayIndexOutOfBoundsException) {
                                }
                            }
                            makeNotif[0] = false
                            notFFF2!!.isRead = false
                            bleChars.pictureChar!!.value = data
                            return if (writeRxConnection != null) {
                                writeRxConnection!!.writeCharacteristic(
                                    bleChars.pictureChar!!,
                                    data
                                )
                            } else {
                                rxBleConnection.writeCharacteristic(
                                    bleChars.pictureChar!!,
                                    data
                                )
                            }
                        } else {
                            return rxBleConnection.readCharacteristic(bleChars.stateChar!!)
                        }
                    }
                })
                .repeatUntil(MultiWriteItemListChecker(itemList, pictures))
                .doOnError(MultiWriteErrorConsumer)
                .doOnNext(
                    MultiWriteProgressConsumer(
                        this, numBlock, makeNotif, numPict,
                        itemList, pictures, listener, gifSize, activity, byteArrayOf(0x01)
                    )
                )
                .subscribe(
                    MultiWriteCompleteConsumer(numPict, gifSize, itemList, pictures, listener)
                ) { throwable ->
                    val params = Bundle()
                    params.putString("_drawingsCount", "" + drawingsCount.toString())
                    params.putString("batteryLvl", "" + batteryLvl.toString())
                    App.sendEvent(
                        AnalyticsEvent.AnalyticsEventUploadDrawingFinish,
                        params
                    )
                    listener.loadingError(throwable.message)
                }
        }
    }

    fun sendTetrisPixels(data: ByteArray?) {
        if (isConnected) {
            if (bleChars.tetrisChar == null) return
            // Writes once on the current connection; the subscription is kept in compositeDisposable.
            tetrisDisposable = connectionObservable!!.map(TetrisConnectionPriorityFunction)
                .firstOrError()
                .flatMap(object : Function<RxBleConnection, Single<ByteArray>> {
                    override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                        // tetrisChar's value is set to data before the write. A null data makes
                        // the !! throw inside flatMap; the error passes IgnoreErrorConsumer and,
                        // since subscribe has no error consumer, reaches the handler installed in
                        // init.
                        bleChars.tetrisChar!!.value = data
                        return rxBleConnection.writeCharacteristic(bleChars.tetrisChar!!, data!!)
                    }
                })
                .doOnError(IgnoreErrorConsumer)
                .subscribe(NoOpByteArrayConsumer)
            compositeDisposable.add(tetrisDisposable!!)
        }
    }

    /**
     * Declared inside the class so its subscription can go into compositeDisposable. The source
     * runs on the IO scheduler, and both callbacks run on the main thread.
     */
    fun <R> Single<R>.await(
        onError: (Throwable) -> Unit,
        onSuccess: (R) -> Unit
    ): Disposable {
        return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess, onError).also { compositeDisposable.add(it) }
    }

    /**
     * The send happens inside SendRealtimePixelFunction on the first connection emission. The
     * subscription is stored nowhere and ends after that emission.
     */
    fun sendRealtimePixel(data: ByteArray?) {
        if (isConnected) {
            if (bleChars.realtimeChar == null) return
            connectionObservable!!.take(1)
                .map(
                    SendRealtimePixelFunction(this, data)
                )
                .subscribe(NoOpDisposableConsumer)
        }
    }

    /**
     * Writes 0x07, 0x01 once. There is no error consumer, so failures reach the handler installed
     * in init.
     */
    fun clearScreen() {
        if (isConnected) {
            if (bleChars.ctrlChar == null) return
            compositeDisposable.add(connectionObservable!!
                .firstOrError()
                .flatMap(object : Function<RxBleConnection, Single<ByteArray>> {
                    override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                        val `val` = byteArrayOf(0x07, 0x01)
                        bleChars.ctrlChar!!.setValue(`val`)
                        return rxBleConnection.writeCharacteristic(bleChars.ctrlChar!!, `val`)
                    }
                })
                .subscribe()
            )
        }
    }

    /**
     * Writes 0xEA, 0xE0 once, subscribing on a new thread. Success goes to
     * EraseAllCompleteConsumer on the main thread and errors go to EraseAllErrorConsumer.
     */
    fun eraseAll(listener: EraseListener) {
        if (isConnected) {
            if (bleChars.ctrlChar == null) return
            compositeDisposable.add(connectionObservable!!
                .firstOrError()
                .flatMap(object : Function<RxBleConnection, Single<ByteArray>> {
                    override fun apply(rxBleConnection: RxBleConnection): Single<ByteArray> {
                        Logger.w("Start erase all command")
                        val `val` = byteArrayOf(0xEA.toByte(), 0xE0.toByte())
                        bleChars.ctrlChar!!.setValue(`val`)
                        return rxBleConnection.writeCharacteristic(bleChars.ctrlChar!!, `val`)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(EraseAllCompleteConsumer(listener), EraseAllErrorConsumer)
            )
        }
    }

    /**
     * Splits chars into 8-character packets. The size argument lands in takePackage's backColor
     * slot and colorNum in penColor. A running ticker is disposed before the new one starts.
     * Packets go out one at a time through WriteTickerFunction after a 200 ms delay; the delay
     * shifts the whole sequence rather than spacing the packets. The subscription is kept only in
     * tickerDisposable.
     */
    fun writeTicker(chars: IntArray, size: Int, colorNum: Int, frameDelay: Int) {
        if (isConnected) {
            val tickerSource = Single.fromCallable {
                val tickerList = ArrayList<ByteArray>()
                // The range is inclusive, so there are chars.size / 8 + 1 packets. 10 characters
                // give packets 0 and 1; 16 give three, the last carrying only the header and
                // zeros.
                for (packageNumber in 0..chars.size / 8) {
                    tickerList.add(
                        takePackage(
                            chars,
                            8, packageNumber, 20, 0, frameDelay, size, colorNum, 4, 2
                        )
                    )
                }
                tickerList
            }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

            // The old subscription is disposed only if still live, but the field is cleared in
            // either case.
            if (tickerDisposable != null) {
                if (!tickerDisposable!!.isDisposed) {
                    tickerDisposable!!.dispose()
                }
                tickerDisposable = null
            }

            tickerDisposable = tickerSource
                .flattenAsObservable(WriteTickerBytesMapper)
                .delay(200, TimeUnit.MILLISECONDS)
                .concatMapSingle(WriteTickerFunction(this))
                .subscribe()
        }
    }

    /**
     * Packs a header of chars.size, loopNumber, frameDelay and a colour byte, then one
     * charSize-byte slot per character. The slot offset i + headerSize + i*(charSize-1) equals
     * headerSize + i*charSize. With 4 and 2, character 3 takes bytes 10 and 11, and 8 characters
     * fill exactly 20 bytes. Header values keep only their low 8 bits, so 300 characters report as
     * 44.
     */
    private fun takePackage(chars: IntArray,
                            charsPerPackage: Int,
                            packageNumber: Int,
                            packageSize: Int,
                            loopNumber: Int,
                            frameDelay: Int,
                            backColor: Int,
                            penColor: Int,
                            headerSize: Int,
                            charSize: Int): ByteArray {

        val package_offset = packageNumber * charsPerPackage
        val arr = ByteArray(packageSize)

        arr[0] = (chars.size).toByte()
        arr[1] = (loopNumber).toByte()
        arr[2] = (frameDelay).toByte()
        // backColor shifted left by 3 sits above the pen colour bits from ColorHelper; backColor 2
        // gives 0x10 before the OR.
        arr[3] = ((backColor shl 3) or
                ColorHelper.getColorUIToColorRGB1(penColor)).toByte()

        for (i in 0 until charsPerPackage){
            val charNumber = i + headerSize + i*(charSize-1)
            val actualCharNumber = package_offset + i

            if (actualCharNumber > chars.size-1) {
                for (k in 0 until charSize)
                    arr[charNumber + k] = 0
            } else {
                val c = chars[actualCharNumber]

                // Both branches write the value high byte first: 0x0410 becomes 0x04, 0x10, and 65
                // becomes 0, 65. Bits above 16 are dropped, and slots past the end of chars stay
                // zero.
                if (c > 255) {
                    arr[charNumber]     = (c shr 8).toByte()
                    arr[charNumber + 1] =  c.toByte()
                } else {
                    arr[charNumber]     =  0
                    arr[charNumber + 1] =  c.toByte()
                }
            }
        }
        return arr
    }

    /**
     * Only a non-empty container is disposed. Once disposed, it disposes anything added later
     * until connectRxDevice replaces it, while an empty one stays usable. Subscriptions kept only
     * in their own fields are untouched, such as the observConnection polls, tickerDisposable and
     * brightnessDisposable.
     */
    private fun unDisposable() {
        if (compositeDisposable.size() > 0) {
            compositeDisposable.dispose()
            compositeDisposable.clear()
        }
    }

    /**
     * Asks the library for the live state on every call. It turns false once the device is
     * forgotten or the link drops, even while connectionObservable is still set.
     */
    val isConnected: Boolean
        get() = rxBleDevice != null &&
                rxBleDevice!!.connectionState == RxBleConnection.RxBleConnectionState.CONNECTED

    /**
     * Cancels pending operations first, then lets the subject end the shared connection stream for
     * every subscriber, then disposes the keep-alive subscription from
     * prepareConnectionObservable. With disconnect false the device is kept, so savedDevID and
     * isConnected still refer to it. With true, the device is forgotten and isTurnOn reset.
     */
    fun triggerDisconnect(disconnect: Boolean) {
        unDisposable()
        disconnectTriggerSubject.onNext(disconnect)
        if (connectionDisposable != null) {
            if (!connectionDisposable!!.isDisposed) connectionDisposable!!.dispose()
        }
        if (rxBleDevice != null && disconnect) {
            rxBleDevice = null
            isTurnOn = true
        }
    }

    //**static section**//
    companion object {
        /**
         * These live in the companion, so they outlive any single connector. notFFF2 holds the
         * latest status from readStatusDevice, and notFFF4 the state that startSynchroPictures
         * sets up for each run.
         */
        var notFFF2: ReadFFF2Notification? = null
        var notFFF4: ReadFFF4Notification? = null
        private var connectorInstance: RxDeviceConnector? = null
        const val CONST_SCREEN_MODE = 0
        const val SLIDESHOW_SCREEN_MODE = 1
        const val TIMED_SCREEN_MODE = 2
        const val DEVICE_CONNECTED = 100
        const val DEVICE_DISCONNECTED = 101

        /**
         * Creates the instance on first access, checking again inside a lock on the class object.
         * After setRxDeviceConnector(null), the next access creates a new instance, whose init
         * resets notFFF2.
         */
        val rxDeviceConnector: RxDeviceConnector?
            get() {
                if (connectorInstance == null) synchronized(RxDeviceConnector::class.java) {
                    if (connectorInstance == null) connectorInstance =
                        RxDeviceConnector()
                }
                return connectorInstance
            }

        fun setRxDeviceConnector(connector: RxDeviceConnector?) {
            connectorInstance = connector
        }
    }

    /**
     * Seeds notFFF2 so that writeImage and multiWritePicture can clear its isRead before any
     * status has arrived. The error handler is global to RxJava, so it receives undeliverable
     * errors from anywhere in the process.
     */
    init {
        notFFF2 = ReadFFF2Notification(
            false,
            byteArrayOf(0), StatusDevice.BLEDeviceStatusFlashNotReady
        )
        RxJavaPlugins.setErrorHandler(IgnoreErrorConsumer)
    }
}
