/*
 * Drives the catalogue galleries of MainActivity under Robolectric by tapping views, then checks
 * what the screens show and what Connected.display holds. Each test starts from
 * AppStart.mainScreen and, where the display is needed, connects it first with connectDisplay. The
 * MainActivity extensions at the bottom each return the activity after idling, so the steps chain
 * and each step sees the result of the one before. Display contents are keyed by picture id and
 * compared with frames that frame builds from the app's assets. disconnect runs both before and
 * after every test, so no connection state passes from one test to another.
 */
package com.fenvevo.fenvevo2.catalog

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.category.PersistentAssetStorage
import com.fenvevo.fenvevo2.fragments.FavoritesFragment
import com.fenvevo.fenvevo2.fragments.SynchronizedFragment
import com.fenvevo.fenvevo2.fragments.editorFragment.EditorFragment
import com.fenvevo.fenvevo2.fragments.settingsFragment.SettingsFragment
import com.fenvevo.fenvevo2.ui.Connected
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.google.android.material.tabs.TabLayout
import com.polidea.rxandroidble2.mockclient.FenvevoDisplay
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The galleries (a category, all drawings, favourites, the display's pictures) with the display stand-in. */
@RunWith(RobolectricTestRunner::class)
class GalleriesTest {
    /**
     * A getter rather than a stored value, so every access reads whatever Connected.display is at
     * that moment, including after disconnect has run.
     */
    private val display get() = Connected.display

    /** No connection, connector or known devices left over from earlier tests, nor for later ones. */
    @Before
    @After
    fun disconnect() = Connected.disconnect()

    @Test
    fun aTapChecksOnePictureAndSelectModeCountsSeveral() {
        // This category shows two cells here, Square and then Block, which is the order that cells
        // returns.
        val main = AppStart.mainScreen().tap(R.id.catalogbutton).openCategory("Shapes")
        main.tapPicture("Square")
        // After a single tap, only the tapped cell shows its tool row, so the list is true for
        // Square and false for Block.
        assertEquals(listOf(true, false), main.cells(R.id.imageRV) { findViewById<View>(R.id.thtoollayout).isShown })
        // Once select mode is on, the taps pass a wait of 0 and follow each other without idling
        // in between.
        main.tap(R.id.item_submenu).dialogTap(R.id.select_btn).tapPicture("Square", 0).tapPicture("Block", 0)
        assertEquals("selected 2 items", main.findViewById<TextView>(R.id.titlebar).text)
        // Tapping a picture that is already selected unselects it, so the count drops from 2 to 1.
        main.tapPicture("Square", 0)
        assertEquals("selected 1 item", main.findViewById<TextView>(R.id.titlebar).text)
        // Confirming leaves select mode, and the title falls back to the category name.
        main.tap(R.id.favselok)
        assertEquals("Shapes", main.findViewById<TextView>(R.id.titlebar).text)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun viewUploadsAGifToTheDisplayThenShowsIt() {
        val main = AppStart.mainScreen().connectDisplay().tap(R.id.catalogbutton).tab(R.id.galleryTabLayout, 1)
        main.tapPicture("Blink").tapIn("Blink", R.id.thumbeyebutton)
        // Waits until both frames under 0x30C9 have arrived and the latest alert dialog has
        // closed, so the frame asserts below never see a partial upload.
        Connected.waitUntil { display.pictures[0x30C9]?.size == 2 && !ShadowAlertDialog.getLatestAlertDialog().isShowing }
        assertArrayEquals(frame("categories/Colors/201_Blink/1.png"), display.pictures[0x30C9]!![0])
        assertArrayEquals(frame("categories/Colors/201_Blink/2.png"), display.pictures[0x30C9]!![1])
        // Once the upload is done, the cell's thumbcheck view is shown.
        assertTrue(main.cell(R.id.imageRV, "Blink").findViewById<View>(R.id.thumbcheck).isShown)

        // With the picture already on the display, a second tap on the eye button is expected to
        // make it the shown picture.
        main.tapIn("Blink", R.id.thumbeyebutton)
        Connected.waitUntil { display.shownId == 0x30C9 }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun selectedPicturesAreUploadedTogether() {
        val main = AppStart.mainScreen().connectDisplay().tap(R.id.catalogbutton).openCategory("Shapes")
        main.tap(R.id.item_submenu).dialogTap(R.id.select_btn).tapPicture("Square", 0).tapPicture("Block", 0).tap(R.id.favselview)
        // The upload of the selection is complete only when both ids are present and the dialog is
        // gone.
        Connected.waitUntil { display.pictures.keys.containsAll(listOf(0x2065, 0x2066)) && !ShadowAlertDialog.getLatestAlertDialog().isShowing }
        assertArrayEquals(frame("categories/Shapes/101_Square/1.png"), display.pictures[0x2065]!![0])
        assertArrayEquals(frame("categories/Shapes/102_Block/1.png"), display.pictures[0x2066]!![0])
    }

    @Test
    fun aFavouriteIsKeptAfterARestartAndSoIsItsRemoval() {
        // The favourite button toggles: this tap adds Square, and the later tap in the favourites
        // list removes it.
        var main = AppStart.mainScreen().tap(R.id.catalogbutton).openCategory("Shapes").tapIn("Square", R.id.thumbfavorbutton)
        // restart destroys the activity and starts a new one, so only what was persisted survives.
        // Tab 2 opens the favourites, as the next assert checks.
        main = restart(main).tap(R.id.catalogbutton).tab(R.id.galleryTabLayout, 2)
        assertTrue(main.shown() is FavoritesFragment)
        assertEquals(listOf("Square"), main.pictures())
        main.tapIn("Square", R.id.thumbfavorbutton)
        assertEquals(listOf<String>(), main.pictures())
        main = restart(main).tap(R.id.catalogbutton).tab(R.id.galleryTabLayout, 2)
        assertEquals(listOf<String>(), main.pictures())
    }

    @Test
    fun aDrawingIsErasedFromThePhoneAndTheDisplay() {
        // The drawing is saved before the app starts, so My Drawings lists it.
        saveDrawing("cat")
        // Puts one blank frame at 0x2BB9 on the display, the id whose removal the test later waits
        // for.
        display.pictures[0x2BB9] = mutableListOf(ByteArray(FenvevoDisplay.FRAME_SIZE))
        val main = AppStart.mainScreen().connectDisplay().tap(R.id.catalogbutton).openCategory("My Drawings")
        main.tapPicture("cat").tapIn("cat", R.id.thumbgarbbutton)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // With the display connected, the erase dialog offers deletion from both the phone and the
        // display, and both boxes start checked.
        assertTrue(dialog.findViewById<CheckBox>(R.id.checkdelsmart).isChecked)
        assertTrue(dialog.findViewById<CheckBox>(R.id.checkdelgadget).isChecked)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Connected.waitUntil { 0x2BB9 !in display.pictures }
        assertEquals(listOf<String>(), main.pictures())
        // The saved file for name cat ends in _cat.bmp, and no such file may remain.
        assertFalse(AppStart.app.fileList().any { it.endsWith("_cat.bmp") })
    }

    @Test
    fun withoutTheDisplayViewSaysSoAndEraseOffersOnlyThePhone() {
        saveDrawing("cat")
        val main = AppStart.mainScreen().tap(R.id.catalogbutton).openCategory("My Drawings")
        main.tapPicture("cat").tapIn("cat", R.id.thumbeyebutton)
        // Without a connection, the eye button only shows a toast. Its text is read from the text
        // child of the toast's view.
        assertEquals(main.getString(R.string.device_not_connected), ShadowToast.getLatestToast().view!!.text(R.id.text))
        main.tapIn("cat", R.id.thumbgarbbutton)
        val fromDisplay = ShadowAlertDialog.getLatestAlertDialog().findViewById<CheckBox>(R.id.checkdelgadget)
        // Deleting from the display must be neither enabled nor checked.
        assertFalse(fromDisplay.isEnabled || fromDisplay.isChecked)
    }

    @Test
    fun selectedPicturesAreErasedFromTheDisplay() {
        // Both pictures are placed on the display first, so the erase has something there to
        // remove.
        display.pictures[0x2065] = mutableListOf(ByteArray(FenvevoDisplay.FRAME_SIZE))
        display.pictures[0x2066] = mutableListOf(ByteArray(FenvevoDisplay.FRAME_SIZE))
        val main = AppStart.mainScreen().connectDisplay().tap(R.id.catalogbutton).openCategory("Shapes")
        main.tap(R.id.item_submenu).dialogTap(R.id.select_btn).tapPicture("Square", 0).tapPicture("Block", 0).tap(R.id.favselgarb)
        Connected.waitUntil {
            // Also waits for both cells to hide thumbcheck, so the gallery reflects the erase and
            // not only the display.
            0x2065 !in display.pictures && 0x2066 !in display.pictures && main.cells(R.id.imageRV) { findViewById<View>(R.id.thumbcheck).isShown } == listOf(false, false)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPictureOpensInTheEditorToBePainted() {
        // thumbpaintbbutton opens the picture in EditorFragment.
        val main = AppStart.mainScreen().tap(R.id.catalogbutton).openCategory("Shapes").tapPicture("Block").tapIn("Block", R.id.thumbpaintbbutton)
        val expected = asset("categories/Shapes/102_Block/1.png")
        val canvas = (main.shown() as EditorFragment).drawCanvas.currentSlide
        // Every pixel of the 32×32 asset must match the editor's current slide.
        for (x in 0 until 32) for (y in 0 until 32) assertEquals(expected.getPixel(x, y), canvas.getPixel(x, y))
    }

    @Test
    fun theDisplaysGalleryListsThePicturesItHolds() {
        // Clears the display so that it holds exactly the two pictures below, which the gallery
        // must list as Blink and then Square.
        display.pictures.clear()
        display.pictures[0x30C9] = mutableListOf(ByteArray(FenvevoDisplay.FRAME_SIZE))
        display.pictures[0x2065] = mutableListOf(ByteArray(FenvevoDisplay.FRAME_SIZE))
        val main = AppStart.mainScreen().connectDisplay().tap(R.id.drawings)
        assertTrue(main.shown() is SynchronizedFragment)
        assertEquals(listOf("Blink", "Square"), main.pictures())
        // View shows each selected picture in turn
        main.tap(R.id.sync_submenu).dialogTap(R.id.select_btn).tapPicture("Blink", 0).tapPicture("Square", 0)
        assertTrue(main.findViewById<View>(R.id.favselview).isClickable)
        // Resetting shownId to 0 means the wait below can only pass through the view command,
        // which ends on Square, the last one selected.
        display.shownId = 0
        main.tap(R.id.favselview)
        Connected.waitUntil { display.shownId == 0x2065 }
    }

    /**
     * Builds a separate activity only to give PersistentAssetStorage a context, then saves a solid
     * red 32×32 bitmap under name.
     */
    private fun saveDrawing(name: String) {
        val storage = PersistentAssetStorage(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        storage.createStorageFromDescriptor()
        storage.saveToOwn(name, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }, false)
    }

    /**
     * Decodes an asset into a Bitmap; use closes the stream even if decoding throws.
     */
    private fun asset(path: String) = AppStart.app.assets.open(path).use { BitmapFactory.decodeStream(it) }

    /** A frame as the display keeps it: 5 bits of red, green and blue a pixel, row by row. */
    private fun frame(path: String): ByteArray {
        val bitmap = asset(path)
        // Byte it is channel it % 3 of the pixel at x = it / 3 % 32, y = it / 96, with 96 bytes to
        // a row. For example, it = 100 reads the green of pixel (1, 1), and a channel value of 255
        // becomes 255 shr 3 = 31.
        return ByteArray(32 * 32 * 3) {
            val pixel = bitmap.getPixel(it / 3 % 32, it / 96)
            (intArrayOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))[it % 3] shr 3).toByte()
        }
    }

    /** The phone leaves the app, which starts again. */
    private fun restart(main: MainActivity): MainActivity {
        // Runs pause, stop and destroy on the old activity, in lifecycle order, before mainScreen
        // starts a fresh one.
        with(InstrumentationRegistry.getInstrumentation()) {
            callActivityOnPause(main)
            callActivityOnStop(main)
            callActivityOnDestroy(main)
        }
        return AppStart.mainScreen()
    }
}

/** Connects the display as a user does: the devices screen scans, a tap on the display connects it. */
internal fun MainActivity.connectDisplay() = apply {
    tap(R.id.devicesbutton)
    // Waits for the scan to list at least one device, then clicks the first row.
    Connected.waitUntil { findViewById<RecyclerView>(R.id.device_list).adapter!!.itemCount > 0 }
    cell(R.id.device_list, 0).findViewById<View>(R.id.content_layout).performClick()
    // Waits until both hold: the settings screen is shown and the connector reports a connection.
    Connected.waitUntil { shown() is SettingsFragment && App.rxDeviceConnector.isConnected }
}

/**
 * getTabAt returns null for an index out of range, which makes !! throw. The 300 ms idle lets the
 * tab's fragment appear before the next step.
 */
internal fun MainActivity.tab(tabs: Int, index: Int) = apply { findViewById<TabLayout>(tabs).getTabAt(index)!!.view.performClick(); idle(300) }

/** One tap on a picture; in single select mode the gallery waits 200 ms for a second tap. */
internal fun MainActivity.tapPicture(name: String, wait: Long = 300) = tapIn(name, R.id.fl_inner, wait)

/**
 * cell finds the grid cell by picture name. The default wait of 300 ms is longer than the
 * gallery's 200 ms second-tap window, so each tap counts as a single one.
 */
internal fun MainActivity.tapIn(name: String, button: Int, wait: Long = 300) =
    apply { cell(R.id.imageRV, name).findViewById<View>(button).performClick(); idle(wait) }
