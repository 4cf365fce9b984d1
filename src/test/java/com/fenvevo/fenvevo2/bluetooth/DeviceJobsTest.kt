package com.fenvevo.fenvevo2.bluetooth

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.category.CategoryPicture
import com.fenvevo.fenvevo2.category.PersistentAssetStorage
import com.fenvevo.fenvevo2.category.SynchronizedPictures
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.model.SettingsDevice
import com.fenvevo.fenvevo2.tetris.Tetris
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.mockclient.FenvevoDisplay
import com.polidea.rxandroidble2.mockclient.RxBleClientMock
import com.polidea.rxandroidble2.mockclient.RxBleDeviceMock
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Each device job through FenvevoDevice or RxDeviceConnector, called as the screens call them,
 * against the display stand-in that App gets from RxBleClient.create.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceJobsTest {
    private val client get() = App.rxBleClient as RxBleClientMock
    private val display get() = client.display
    private val connector get() = App.rxDeviceConnector
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    private val storage by lazy { PersistentAssetStorage(activity).apply { assertTrue(createStorageFromDescriptor()) } }
    private val device by lazy { FenvevoDevice(activity, BluetoothAdapter.getDefaultAdapter(), storage) }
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
    private fun arg(name: String, index: Int = 0) = calls.getValue(name).last()!![index]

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
        await { listening((rxDevice as RxBleDeviceMock).display, 0xFFF2) }
        return bleDevice
    }

    @Test
    fun scanFindsTheDisplayAndTheSerialHandshakeAcceptsOnlyAGenuineOne() {
        val found = scan()
        assertEquals("Fenvevo", found.name)
        val bleDevice = connect(found)
        assertSame(bleDevice, arg("stopConnectedDevice"))
        assertTrue(device.rxIsConnected())
        assertEquals(display.macAddress, Config.deviceId)

        device.disconnectIfConnected(true)
        calls.clear()
        connect(RxBleDeviceMock(FenvevoDisplay(serial = ByteArray(12) { it.toByte() })))
        assertEquals(0, called("stopConnectedDevice"))
        // without an accepted reply only the 30 s connection timeout reports, with no device
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        assertEquals(1, called("stopConnectedDevice"))
        assertNull(arg("stopConnectedDevice"))
    }

    @Test
    fun readsThePictureCountAndSynchronizesTheIds() {
        val bleDevice = connect()
        device.readNumOfSynchroPictures(bleDevice, listener())
        await { called("getNumberDeviceImages") > 0 }
        assertEquals(4, arg("getNumberDeviceImages", 1))

        bleDevice.setNumOfPictures(4)
        device.startRxSynchronization(bleDevice, listener())
        await { called("endSynchronization") > 0 }
        assertArrayEquals(intArrayOf(0x2001, 0x2002, 0x2003, 0x3004), arg("endSynchronization") as IntArray)
        assertEquals(100, arg("showProgress"))
        assertEquals(listOf(1, 2, 3, 4), device.synchronizedPictures.synchronized)
        assertEquals(4, SynchronizedPictures.getCurrent())
    }

    @Test
    fun readsTheSettingsShowsAPictureAndHearsWhichOneIsShown() {
        connect()
        connector.readDeviceSettings(listener())
        await { called("readSettings") > 0 }
        val settings = arg("readSettings") as SettingsDevice
        assertEquals(listOf(87, 10, 4, 60, 1, "FV1.04"), settings.run {
            listOf(charge, timeout, pictNumber, bright, currentPicture, firmwareVersion)
        })

        connector.readIdPicturesNotification(listener())
        await { listening(display, 0xFFF3) }
        device.showRxPictByID(0x3004)
        await { called("readIdPicture") > 0 }
        assertEquals(0x3004, display.shownId)
        assertEquals(4, arg("readIdPicture"))
    }

    @Test
    fun turnsTheScreenOffAndOnAndSetsItsModes() {
        connect()
        device.turnRxScreenOff(listener())
        await { called("endTurn") == 1 }
        assertFalse(display.screenOn)
        assertFalse(connector.isTurnOn)
        device.sendRxScreenMode(RxDeviceConnector.TIMED_SCREEN_MODE, 5, listener())
        await { called("endTurn") == 2 }
        assertEquals(5, display.pictureSeconds)
        assertEquals(RxDeviceConnector.TIMED_SCREEN_MODE, Config.screenMode)
        device.turnRxScreenOn(listener())
        await { called("endTurn") == 3 }
        assertTrue(display.screenOn)

        device.sendSlideshowScreenMode(RxDeviceConnector.SLIDESHOW_SCREEN_MODE, 3, listener())
        await { called("typeSlideshow") == 1 }
        assertEquals(3, display.slideshowSeconds)
        assertEquals(RxDeviceConnector.SLIDESHOW_SCREEN_MODE, arg("typeSlideshow"))
        device.clearRxScreen()
        await { display.cleared }
        connector.setScreenModeWithLastPicture(listener())
        await { called("endTurn") == 4 }
        assertEquals(listOf(0, 0, false), listOf(display.slideshowSeconds, display.pictureSeconds, display.cleared))
        assertEquals(RxDeviceConnector.CONST_SCREEN_MODE, Config.screenMode)
    }

    @Test
    fun setsTheBrightnessWithinZeroToHundredAndTheOffTimeout() {
        connect()
        device.setBrightness(101)
        device.setBrightness(-1)
        device.setRxTimeout(30)
        await { display.timeout == 30 }
        AppStart.idle(200)
        assertEquals(60, display.brightness)
        device.setBrightness(100)
        await { display.brightness == 100 }
    }

    @Test
    fun uploadsAPictureAndAGif() {
        connect()
        for (id in listOf(101, 201)) {
            val picture = storage.getPictureById(id)
            val data = picture.getData(activity, activity.assets)
            val header = picture.id or (picture.headerPrefix shl 12)
            calls.clear()
            device.tryRxToLoadPicture(data, header, picture.isGIF, picture.gifSize, listener())
            await { called("loadingCompleted") > 0 }
            assertEquals(listOf(0, 100), listOf(arg("loadingCompleted"), arg("progressLoading")))
            assertEquals(picture.gifSize, display.pictures[header]!!.size)
            assertArrayEquals(data, display.pictures[header]!!.reduce { all, frame -> all + frame })
        }
    }

    @Test
    fun uploadsSeveralPictures() {
        connect()
        val pictures = storage.categoriesList[0].pictures
        device.multiWritePictures(pictures, activity, listener())
        await { called("loadingComplete") > 0 }
        assertEquals(0, called("loadingError"))
        assertEquals(listOf(0x2001, 0x2002, 0x2003, 0x3004, 0x2065, 0x2066), display.pictures.keys.toList())
        for (picture in pictures) {
            assertArrayEquals(picture.getData(activity, activity.assets), display.pictures[picture.id or 0x2000]!![0])
        }
    }

    @Test
    fun erasesOnePictureAListAndAll() {
        connect()
        device.eraseRxPictById(0x3004, listener())
        await { called("deviceResynchronized") > 0 }
        assertEquals(listOf(0x2001, 0x2002, 0x2003), display.pictures.keys.toList())

        device.eraseArrayPic(listOf(CategoryPicture(null, "one", 1), CategoryPicture(null, "two", 2)), listener())
        await { called("stopEraseProgressDialog") > 0 }
        assertEquals(2, called("deleteItemComplete"))
        assertEquals(listOf(0x2003), display.pictures.keys.toList())

        connector.eraseAll(listener())
        await { called("eraseComplete") > 0 }
        assertTrue(display.pictures.isEmpty())
    }

    @Test
    fun raisesALowBlePowerToTheMaximum() {
        connect()
        connector.checkMaxBlePower()
        // the power is written while the screen is off, and the screen is turned on after it
        await { display.blePower == 1 && display.screenOn }
    }

    @Test
    fun sendsTetrisFrames() {
        connect()
        Tetris(device, listener()).apply { eachFrame(); gameOver = true }
        await { display.tetris.isNotEmpty() && display.cleared }
    }
}
