package com.fenvevo.fenvevo2.bluetooth

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.bluetooth.intefaces.DeviceInterface
import com.fenvevo.fenvevo2.category.CategoryPicture
import com.fenvevo.fenvevo2.category.PersistentAssetStorage
import com.fenvevo.fenvevo2.category.SynchronizedPictures
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.model.SettingsDevice
import com.facebook.FacebookSdk
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.mockclient.FenvevoDisplay
import com.polidea.rxandroidble2.mockclient.RxBleClientMock
import com.polidea.rxandroidble2.mockclient.RxBleDeviceMock
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig
import org.robolectric.annotation.GraphicsMode
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/** Each device job through RxDeviceConnector, as the screens call it, against the display stand-in. */
@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(shadows = [ShadowRxBleClient::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RxDeviceConnectorTest {
    private val client get() = App.rxBleClient as RxBleClientMock
    private val display get() = client.display
    private val connector get() = App.rxDeviceConnector
    private val calls = ConcurrentHashMap<String, MutableList<Array<Any?>?>>()

    @Before
    fun startFacebookSdk() {
        // App.sendEvent logs through Facebook; on a phone its init provider starts the SDK with the app's id
        FacebookSdk.setApplicationId("0")
        FacebookSdk.sdkInitialize(App.context)
    }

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
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out, calls: " + calls.mapValues { it.value.last()?.toList() } }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(1)
        }
    }

    private fun listening(display: FenvevoDisplay, characteristic: Int) =
        display.notifications(FenvevoDisplay.uuid(characteristic)).hasObservers()

    private fun scan(): RxBleDevice = client.scanBleDevices(
        ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(),
        ScanFilter.Builder().setDeviceName("Fenvevo").build()
    ).timeout(10, TimeUnit.SECONDS).blockingFirst().bleDevice

    /** Connects as the devices screen does; the state notifications start after the handshake. */
    private fun connect(device: RxBleDevice = scan()): BLEDevice {
        val bleDevice = BLEDevice(device.macAddress, 0).apply { rxDevice = device }
        assertTrue(connector.connectRxDevice(bleDevice, listener()))
        await { listening((device as RxBleDeviceMock).display, 0xFFF2) }
        return bleDevice
    }

    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun scanFindsTheDisplayAndTheSerialHandshakeAcceptsOnlyAGenuineOne() {
        val found = scan()
        assertEquals("Fenvevo", found.name)
        val bleDevice = connect(found)
        assertSame(bleDevice, arg("stopConnectedDevice"))
        assertTrue(connector.isConnected)
        assertEquals(display.macAddress, Config.deviceId)

        connector.triggerDisconnect(true)
        calls.clear()
        val clone = FenvevoDisplay(serial = ByteArray(12) { it.toByte() })
        connect(RxBleDeviceMock(clone))
        assertEquals(0, called("stopConnectedDevice"))
        // without an accepted reply only the 30 s connection timeout reports, with no device
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        assertEquals(1, called("stopConnectedDevice"))
        assertNull(arg("stopConnectedDevice"))
    }

    @Test
    fun readsThePictureCountAndSynchronizesTheIds() {
        val bleDevice = connect()
        connector.readNumOfSynchroPictures(bleDevice, listener())
        await { called("getNumberDeviceImages") > 0 }
        assertEquals(4, arg("getNumberDeviceImages", 1))

        bleDevice.setNumOfPictures(4)
        connector.diListener = listener<DeviceInterface>()
        connector.startSynchroPictures(bleDevice, listener())
        await { called("endSynchronization") > 0 }
        val ids = intArrayOf(0x2001, 0x2002, 0x2003, 0x3004)
        assertArrayEquals(ids, arg("endSynchronization") as IntArray)
        assertArrayEquals(ids, arg("synchroCompleted") as IntArray)
        assertEquals(100, arg("showProgress"))
        assertEquals(0x004, SynchronizedPictures.getCurrent())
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
        connector.showPictByID(0x3004)
        await { called("readIdPicture") > 0 }
        assertEquals(0x3004, display.shownId)
        assertEquals(4, arg("readIdPicture"))
    }

    @Test
    fun turnsTheScreenOffAndOnAndSetsItsModes() {
        connect()
        connector.turnOffScreen(listener())
        await { called("endTurn") == 1 }
        assertFalse(display.screenOn)
        assertFalse(connector.isTurnOn)
        connector.sendScreenMode(RxDeviceConnector.TIMED_SCREEN_MODE, 5, listener())
        await { called("endTurn") == 2 }
        assertEquals(5, display.pictureSeconds)
        assertEquals(RxDeviceConnector.TIMED_SCREEN_MODE, Config.screenMode)
        connector.turnOnScreen(listener())
        await { called("endTurn") == 3 }
        assertTrue(display.screenOn)

        connector.sendSlideshowScreenMode(RxDeviceConnector.SLIDESHOW_SCREEN_MODE, 3)
        connector.clearScreen()
        await { display.slideshowSeconds == 3 && display.cleared }
        connector.setScreenModeWithLastPicture(listener())
        await { called("endTurn") == 4 }
        assertEquals(listOf(0, 0, false), listOf(display.slideshowSeconds, display.pictureSeconds, display.cleared))
        assertEquals(RxDeviceConnector.CONST_SCREEN_MODE, Config.screenMode)
    }

    @Test
    fun setsTheBrightnessAndTheOffTimeout() {
        connect()
        connector.setBrightness(42)
        connector.setTimeout(30)
        await { display.brightness == 42 && display.timeout == 30 }
    }

    @Test
    fun uploadsAPictureAndAGif() {
        connect()
        val activity = activity()
        val storage = PersistentAssetStorage(activity).apply { assertTrue(createStorageFromDescriptor()) }
        for (id in listOf(101, 201)) {
            val picture = storage.getPictureById(id)
            val data = picture.getData(activity, activity.assets)
            val header = picture.id or (picture.headerPrefix shl 12)
            calls.clear()
            connector.writeImage(data, header, picture.gifSize, listener())
            await { called("loadingCompleted") > 0 }
            assertEquals(listOf(0, 100), listOf(arg("loadingCompleted"), arg("progressLoading")))
            assertEquals(picture.gifSize, display.pictures[header]!!.size)
            assertArrayEquals(data, display.pictures[header]!!.reduce { all, frame -> all + frame })
        }
    }

    @Test
    fun uploadsSeveralPictures() {
        connect()
        val activity = activity()
        val pictures = PersistentAssetStorage(activity).apply { createStorageFromDescriptor() }.categoriesList[0].pictures
        connector.multiWritePicture(pictures, activity, listener())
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
        connector.erasePicById(0x3004, listener())
        await { called("deviceResynchronized") > 0 }
        assertEquals(listOf(0x2001, 0x2002, 0x2003), display.pictures.keys.toList())

        connector.eraseArrayPictures(listOf(CategoryPicture(null, "one", 1), CategoryPicture(null, "two", 2)), listener())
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
    fun sendsTickerTextAndRealtimePixels() {
        connect()
        connector.writeTicker("HELLO FENVEVO".map { it.code }.toIntArray(), 2, 1, 10)
        val pixels = ByteArray(18) { it.toByte() }
        connector.sendRealtimePixel(pixels)
        await { display.ticker.size == 2 && display.realtime.size == 1 }
        assertEquals(listOf<Byte>(13, 0, 10), display.ticker[0].take(3))
        assertEquals("HELLO FENVEVO", display.ticker.joinToString("") { packet ->
            (4 until 20 step 2).map { packet[it + 1].toInt().toChar() }.joinToString("").trimEnd('\u0000')
        })
        assertArrayEquals(pixels, display.realtime[0])
    }
}
