/*
 * Connects FenvevoDevice to the mock BLE display that App's client hands out and checks what
 * reaches the display. Each test prepares the phone, scans or builds a display and connects
 * through connect, which waits until the display has an observer on its 0xFFF2 notifications; then
 * it issues device calls and polls the display's fields. Listeners are dynamic proxies that record
 * every call by method name in calls, which called and arg read. After each test the connector is
 * disconnected and cleared so the next test builds a new one.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.category.PersistentAssetStorage
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.mockclient.FenvevoDisplay
import com.polidea.rxandroidble2.mockclient.RxBleClientMock
import com.polidea.rxandroidble2.mockclient.RxBleDeviceMock
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The rules beneath the screens' device jobs, through FenvevoDevice or RxDeviceConnector as the
 * screens call them, against the display stand-in that App gets from RxBleClient.create.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private val client get() = App.rxBleClient as RxBleClientMock
    private val display get() = client.display
    private val connector get() = App.rxDeviceConnector
    /**
     * Built on first use, after setup has prepared the phone.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    /**
     * createStorageFromDescriptor must succeed or the lazy setup fails the test.
     */
    private val storage by lazy { PersistentAssetStorage(activity).apply { assertTrue(createStorageFromDescriptor()) } }
    private val device by lazy { FenvevoDevice(activity, BluetoothAdapter.getDefaultAdapter(), storage) }
    /**
     * Concurrent because listener calls can arrive from BLE threads while the test reads on the
     * main thread.
     */
    private val calls = ConcurrentHashMap<String, MutableList<Array<Any?>?>>()

    @Before
    fun phone() = AppStart.preparePhone()

    @After
    fun disconnect() {
        connector.triggerDisconnect(true)
        RxDeviceConnector.setRxDeviceConnector(null)
    }

    /** A listener of any interface type that records its calls. */
    private inline fun <reified T> listener(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls.getOrPut(method.name) { Collections.synchronizedList(ArrayList()) }.add(args); null
        } as T

    private fun called(name: String) = calls[name]?.size ?: 0
    /**
     * Arguments of the latest call; the !! fails for a method with no arguments, whose args array
     * is null.
     */
    private fun arg(name: String, index: Int = 0) = calls.getValue(name).last()!![index]

    /**
     * Polls for up to 30 s, idling the main looper between checks so callbacks posted there run;
     * on timeout the message lists the last arguments of each recorded method.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out, calls: " + calls.mapValues { it.value.last()?.toList() } }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(1)
        }
    }

    private fun listening(display: FenvevoDisplay, characteristic: Int) =
        display.notifications(FenvevoDisplay.uuid(characteristic)).hasObservers()

    /** As the devices screen scans. */
    private fun scan(): RxBleDevice = client.scanBleDevices(
        ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(),
        ScanFilter.Builder().setDeviceName("Fenvevo").build()
    ).timeout(10, TimeUnit.SECONDS).blockingFirst().bleDevice

    /** As the devices screen connects; the state notifications start once the handshake is answered. */
    private fun connect(rxDevice: RxBleDevice = scan()): BLEDevice {
        val bleDevice = BLEDevice(rxDevice.macAddress, 0).apply { this.rxDevice = rxDevice }
        assertTrue(device.connectToRxBleDevice(bleDevice, listener()))
        // Returning only once the notifications are observed means later writes go to a display
        // that has finished the handshake.
        await { listening((rxDevice as RxBleDeviceMock).display, 0xFFF2) }
        return bleDevice
    }

    @Test
    fun theSerialHandshakeRefusesADisplayThatSignsWithAnotherSerial() {
        // A serial of bytes 0 to 11, which the handshake does not accept.
        connect(RxBleDeviceMock(FenvevoDisplay(serial = ByteArray(12) { it.toByte() })))
        assertEquals(0, called("stopConnectedDevice"))
        // without an accepted reply only the 30 s connection timeout reports, with no device
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        assertEquals(1, called("stopConnectedDevice"))
        // The timeout reports with a null device.
        assertNull(arg("stopConnectedDevice"))
    }

    @Test
    fun refusesABrightnessOutsideZeroToHundred() {
        connect()
        // Both values are out of range and must be dropped without a write.
        device.setBrightness(101)
        device.setBrightness(-1)
        // a write sent after them has arrived
        device.setRxTimeout(30)
        await { display.timeout == 30 }
        AppStart.idle(200)
        // Brightness still holds its value from before the two refused calls.
        assertEquals(60, display.brightness)
        device.setBrightness(100)
        // 100 itself is accepted, so the upper bound is inclusive.
        await { display.brightness == 100 }
    }
}
