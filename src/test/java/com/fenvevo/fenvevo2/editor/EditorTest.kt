/*
 * Drives the editor under Robolectric with native graphics, using canvas touches, tool-panel
 * clicks and dialog buttons. It then checks the 32x32 work bitmap pixel by pixel, along with the
 * files the editor shares and saves and the packets the connected display records. EditorScreen
 * keeps the running activity in main, so openEditor must run before any other helper. touch, tap,
 * click and tool each idle after acting, so the next assertion sees the settled screen. The
 * inherited @After disconnects after every test, however the editor was opened.
 */
package com.fenvevo.fenvevo2.editor

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.app
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.dialogs.ClearGifFramesDialog
import com.fenvevo.fenvevo2.dialogs.SavePictureDialog
import com.fenvevo.fenvevo2.dialogs.TextDisplayTypeSelectionDialog
import com.fenvevo.fenvevo2.dialogs.TickerDialog
import com.fenvevo.fenvevo2.model.tools.Tools
import com.fenvevo.fenvevo2.ui.Connected
import com.fenvevo.fenvevo2.ui.Connected.display
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.fenvevo.fenvevo2.visualcomponents.DrawCanvas
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

private const val Y = 0xFFF8F800.toInt()   // the starting yellow as the canvas keeps it (low 3 bits of each channel dropped)
/**
 * Black is what untouched cells read, and what erase and clear leave behind.
 */
private const val K = Color.BLACK

/** The editor as a user reaches it, with what a test does there; shared by the editor's and the QR screen's tests. */
abstract class EditorScreen {
    protected lateinit var main: MainActivity
    /**
     * The canvas is looked up in the current main each time, so after the editor is reopened the
     * helpers read the new canvas.
     */
    protected val canvas: DrawCanvas get() = main.findViewById(R.id.drawfield)
    protected fun pixel(x: Int, y: Int) = canvas.workBitmap.getPixel(x, y)
    /**
     * The list is row-major: index 33 is cell (1, 1).
     */
    protected fun pixels() = IntArray(32 * 32) { pixel(it % 32, it / 32) }.toList()

    protected fun openEditor(connected: Boolean = false) {
        // A connected main screen is needed only by the tests that check what reaches the display.
        main = if (connected) Connected.mainScreen() else AppStart.mainScreen()
        click(R.id.editorbutton)
    }

    @After
    fun disconnect() = Connected.disconnect()

    /** Touches the canvas cell (x, y); the canvas places its 32x32 cells when measured. */
    protected fun touch(x: Int, y: Int, vararg actions: Int = intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        // Takes r as the cell size, from the shorter side divided by 35, and centres a grid of 32r
        // plus r/10. It then aims at the middle of cell x. For a 700x700 canvas, r = 20 and x = 5
        // gives px = (700 - 640 - 2) / 2 + 5.5 * 20 = 139.
        val c = canvas
        val r = minOf(c.measuredWidth, c.measuredHeight) / 35f
        val px = (c.measuredWidth - 32 * r - r / 10) / 2 + (x + 0.5f) * r
        val py = (c.measuredHeight - 32 * r - r / 10) / 2 + (y + 0.5f) * r
        for (a in actions) c.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, px, py, 0))
        idle()
    }

    /**
     * fx and fy are fractions of the view's size, so fx = 0 presses its left edge.
     */
    protected fun tap(view: View, fx: Float = 0.5f, fy: Float = 0.5f) {
        for (a in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, view.width * fx, view.height * fy, 0))
        idle(100)
    }

    /**
     * root lets the same id be clicked inside a dialog rather than in the main window, as save_btn
     * exists in both.
     */
    protected fun click(id: Int, root: View = main.window.decorView) {
        root.findViewById<View>(id).performClick()
        idle(500)
    }

    protected fun tool(id: Int) {
        val list = main.findViewById<RecyclerView>(R.id.tool_panel_list)
        // The tool's id doubles as its adapter position. The list is scrolled first because
        // findViewHolderForAdapterPosition returns null for an unbound item, which would make the
        // !! below fail.
        list.scrollToPosition(id)
        idle(100)
        val view = list.findViewHolderForAdapterPosition(id)!!.itemView.findViewById<View>(R.id.content_layout)
        // performClick runs the listener even on a view that isn't clickable, so this assertion is
        // what catches a disabled tool.
        assertTrue(view.isClickable)
        view.performClick()
        idle(500)
    }

    /**
     * reified keeps T at run time for filterIsInstance. single fails unless exactly one dialog of
     * that type is shown.
     */
    protected inline fun <reified T : DialogFragment> dialog() = main.supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /**
     * The first click opens SavePictureDialog from the editor; the second presses that dialog's
     * own save_btn.
     */
    protected fun save(name: String) {
        click(R.id.save_btn)
        dialog<SavePictureDialog>().findViewById<EditText>(R.id.input_text).setText(name)
        click(R.id.save_btn, dialog<SavePictureDialog>())
    }

    protected fun waitFor(what: () -> Boolean) = Connected.waitUntil({ main.supportFragmentManager.fragments }, what)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest : EditorScreen() {
    /**
     * Reads the message from the toast's view; the !! fails if the latest toast has none.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text).text.toString()

    @Test
    fun penSizeEraseFillAndClearPaintTheCanvas() {
        openEditor()
        touch(5, 5)                                                     // the pen, size M: a 2x2 dot
        assertEquals(listOf(Y, Y, Y, Y, K), listOf(pixel(5, 5), pixel(6, 5), pixel(5, 6), pixel(6, 6), pixel(7, 7)))
        tool(Tools.ID.size)                                             // L: a cross three wide
        touch(20, 20)
        assertEquals(listOf(Y, Y, Y, Y, K), listOf(pixel(20, 19), pixel(19, 21), pixel(20, 22), pixel(21, 21), pixel(22, 22)))
        tool(Tools.ID.size)                                             // S: one pixel
        touch(10, 10)
        assertEquals(listOf(Y, K), listOf(pixel(10, 10), pixel(11, 11)))
        // Size is still S, so erasing clears only (5, 5) of the first dot, and (6, 6) stays
        // yellow.
        tool(Tools.ID.erase)
        touch(5, 5)
        assertEquals(listOf(K, Y), listOf(pixel(5, 5), pixel(6, 6)))
        tool(Tools.ID.fill)
        // The black area touches every black cell, so filling it from (0, 0) leaves the whole
        // canvas yellow.
        touch(0, 0)
        assertEquals(setOf(Y), pixels().toSet())
        tool(Tools.ID.clear)
        assertEquals(setOf(K), pixels().toSet())
    }

    @Test
    fun rotateUndoAndRedoStepThroughTheCanvas() {
        openEditor()
        // The pen at size M marks cells (0, 0) to (1, 1).
        touch(0, 0)
        tool(Tools.ID.rotate)                                           // a quarter turn left: (x, y) -> (y, 31 - x)
        // Traced through the turn, (0, 0) lands on (0, 31) and (1, 1) on (1, 30). Cell (0, 0) now
        // holds what was at (31, 0), which is black.
        assertEquals(listOf(K, Y, Y), listOf(pixel(0, 0), pixel(0, 31), pixel(1, 30)))
        tool(Tools.ID.undo)
        assertEquals(listOf(Y, K), listOf(pixel(0, 0), pixel(0, 31)))
        tool(Tools.ID.redo)
        assertEquals(listOf(K, Y), listOf(pixel(0, 0), pixel(0, 31)))
    }

    @Test
    fun aPickedColourPaintsThePipetteTakesOneBackAndTextIsDrawnInIt() {
        openEditor()
        touch(1, 1)
        tap(main.findViewById(R.id.color_pic_btn))                      // the swatch opens the colour field
        tap(main.findViewById(R.id.colorPicker), 0f, 0.5f)              // hue 0 at full strength: red
        click(R.id.applyBtn)
        touch(10, 10)
        // The red keeps the same low-bit loss as Y.
        assertEquals(0xFFF80000.toInt(), pixel(10, 10))
        tool(Tools.ID.pipette)
        touch(1, 1)                                                     // takes the yellow and goes back to the pen
        touch(20, 20)
        // The pen's size is still M, and it now paints the yellow the pipette took.
        assertEquals(Y, pixel(20, 20))
        tool(Tools.ID.text)
        click(R.id.static_text_btn, dialog<TextDisplayTypeSelectionDialog>())
        main.findViewById<EditText>(R.id.txtinput).setText("A")
        idle()
        val lit = pixels().filter { it != K }                           // the letter alone, in yellow shades
        // The red dot at (10, 10) must be gone for this check to hold, so the text tool is
        // expected to draw on a black canvas.
        assertTrue(lit.isNotEmpty() && lit.all { Color.red(it) == Color.green(it) && Color.blue(it) == 0 })
    }

    @Test
    fun aDrawingIsSharedSavedRefusedUnderAUsedNameFoundInTheGalleryAndPaintedBack() {
        openEditor()
        touch(3, 3)
        click(R.id.save_btn)
        // Shares from the save dialog before any name is typed; the same dialog stays open for the
        // save that follows.
        click(R.id.shareBtn, dialog<SavePictureDialog>())
        val chooser = shadowOf(main).nextStartedActivity
        // The started activity is a chooser, and the share intent travels inside its EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // single requires exactly one picture in the stream list.
        val shared = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        assertEquals(32, BitmapFactory.decodeStream(app.contentResolver.openInputStream(shared)).width)
        dialog<SavePictureDialog>().findViewById<EditText>(R.id.input_text).setText("cat")
        click(R.id.save_btn, dialog<SavePictureDialog>())
        assertEquals(app.getString(R.string.file_saved_to_category_my_drawings), ShadowToast.getTextOfLatestToast())
        // save opens the dialog again for a second save under the same name.
        save("cat")
        assertEquals(app.getString(R.string.name_already_exists_for_picture), toast())
        // The refused dialog stays open until it is cancelled.
        click(R.id.cancel_btn, dialog<SavePictureDialog>())

        // The canvas is cleared first, so the painted-back dot can only come from the saved file.
        tool(Tools.ID.clear)
        click(R.id.upload_btn)
        click(R.id.uploadGallery, ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)
        val gallery = main.findViewById<RecyclerView>(R.id.imageRV)
        // Each position is scrolled to so its holder is bound. single fails if no thumbnail, or
        // more than one, is named cat.
        val cat = (0 until gallery.adapter!!.itemCount).map { gallery.scrollToPosition(it); idle(); gallery.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.thumbname).text == "cat" }
        click(R.id.thumbpaintbbutton, cat)
        // These cells are the 2x2 dot drawn at (3, 3), and (5, 5) lies outside it.
        assertEquals(listOf(Y, Y, K), listOf(pixel(3, 3), pixel(4, 4), pixel(5, 5)))
    }

    @Test
    fun aGifOfFiveFramesPlaysIsSavedPaintedBackInOrderAfterARestartAndItsFramesCleared() {
        openEditor()
        tool(Tools.ID.gif)                                              // the frame strip shows
        touch(1, 1)
        for (frame in 1..4) {                                           // frames 2 to 5: each a copy of the one before, and one dot more
            // With frame frames made, position frame is the item just past the last one; the strip
            // lists its frames and then the plus.
            click(R.id.content_layout, main.findViewById<RecyclerView>(R.id.gif_panel_list).findViewHolderForAdapterPosition(frame)!!.itemView)
            // The extra dots fall on (7, 7), (13, 13), (19, 19) and (25, 25).
            touch(6 * frame + 1, 6 * frame + 1)
        }
        click(R.id.play_btn)
        // Only frame 1 has (7, 7) black, so seeing it black and then yellow shows that playback
        // moves between frames.
        waitFor { pixel(7, 7) == K }
        waitFor { pixel(7, 7) == Y }
        click(R.id.play_btn)
        waitFor { !canvas.isPlayGif }
        save("anim")
        // Runs the activity's pause, stop and destroy callbacks in that order, so the next
        // openEditor starts from a new main screen.
        with(InstrumentationRegistry.getInstrumentation()) { callActivityOnPause(main); callActivityOnStop(main); callActivityOnDestroy(main) }
        openEditor()                                                    // the app starts again and paints the GIF back from its gallery
        // importFrom clears the canvas before opening the upload choices.
        importFrom(R.id.uploadGallery)
        val gallery = main.findViewById<RecyclerView>(R.id.imageRV)
        click(R.id.thumbpaintbbutton, (0 until gallery.adapter!!.itemCount).map { gallery.scrollToPosition(it); idle(); gallery.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.thumbname).text == "anim" })
        assertEquals(listOf(0, 1, 2, 3, 4), canvas.slides.map { slide -> (1..4).count { slide.getPixel(6 * it + 1, 6 * it + 1) == Y } })   // frames 1 to 5, by their dots
        tool(Tools.ID.clear)
        // Clearing a GIF asks through ClearGifFramesDialog, and remove_all drops every frame but
        // one.
        click(R.id.remove_all_btn, dialog<ClearGifFramesDialog>())
        assertEquals(1, canvas.slidesNumber)
        assertEquals(2, main.findViewById<RecyclerView>(R.id.gif_panel_list).adapter!!.itemCount)   // one frame and the plus
    }

    @Test
    fun theTickerDialogSendsItsTextToTheDisplay() {
        openEditor(connected = true)
        tool(Tools.ID.text)
        click(R.id.ticker_btn, dialog<TextDisplayTypeSelectionDialog>())
        click(R.id.ok_btn, dialog<TickerDialog>())                      // nothing typed: refused
        assertEquals(app.getString(R.string.text_field_is_empty), ShadowToast.getTextOfLatestToast())
        dialog<TickerDialog>().findViewById<EditText>(R.id.input_text).setText("HELLO FENVEVO")
        click(R.id.ok_btn, dialog<TickerDialog>())
        // waitFor polls because the packets reach the display after the click returns.
        waitFor { display.ticker.size == 2 }                            // 8 letters a packet, each packet tells all 13, played on, at the default speed 53
        assertEquals(List(2) { listOf(13, 0, 53) }, display.ticker.map { p -> p.take(3).map { it.toInt() } })
        // Reads the odd bytes 5 to 19, eight per packet. The 13 letters fill thirteen slots, and
        // the second packet's last three are 0.
        assertEquals(listOf(31, 17, 45, 45, 53, 0, 27, 17, 49, 83, 17, 83, 53, 0, 0, 0), display.ticker.flatMap { p -> (5 until 20 step 2).map { p[it].toInt() } })
        waitFor { canvas.isPlayTicker }
        tool(Tools.ID.pen)
        // Choosing another tool ends the ticker playback.
        assertFalse(canvas.isPlayTicker)
    }

    @Test
    fun realtimeModeSendsEachTouchedPixelToTheDisplay() {
        openEditor(connected = true)
        tool(Tools.ID.realtime)
        // The touch is made only after the display reports being cleared.
        waitFor { display.cleared }
        touch(3, 4)
        waitFor { display.realtime.isNotEmpty() }                       // the touch, not the lift: yellow as 31, 31, 0; the 2x2 dot's cells; 0xFF past them
        // The packet's bytes are signed, so 0xFF reads back as -1. single requires exactly one
        // packet to have been recorded.
        assertEquals(listOf(31, 31, 0, 3, 4, 3, 5, 4, 4, 4, 5) + List(7) { -1 }, display.realtime.single().map { it.toInt() })
    }

    /**
     * Splits at size / 2: red top left, green top right, blue bottom left, white bottom right.
     */
    private fun quarters(size: Int) = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until size) for (y in 0 until size)
            setPixel(x, y, if (y < size / 2) (if (x < size / 2) Color.RED else Color.GREEN) else (if (x < size / 2) Color.BLUE else Color.WHITE))
    }

    /**
     * Samples 8 and 24, the middles of the canvas's 16-cell quarters, so the check holds whatever
     * source size was scaled in.
     */
    private fun assertQuarters() = assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE, Color.WHITE), listOf(pixel(8, 8), pixel(24, 8), pixel(8, 24), pixel(24, 24)))

    /**
     * Each import starts from a cleared canvas, then picks the source in the upload choice dialog.
     */
    private fun importFrom(button: Int) {
        tool(Tools.ID.clear)
        click(R.id.upload_btn)
        click(button, ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)
    }

    @Test
    fun picturesFromTheGalleryTheCameraAndAUrlAreImported() {
        openEditor()
        // A PNG is placed in MediaStore, so the gallery result can hand back a content Uri that
        // the app reads.
        val photo = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "q.png"); put(MediaStore.Images.Media.MIME_TYPE, "image/png") })!!
        app.contentResolver.openOutputStream(photo)!!.use { quarters(64).compress(Bitmap.CompressFormat.PNG, 100, it) }
        importFrom(R.id.uploadlib)
        // Takes the request the gallery button started and answers it as a picker would, with the
        // photo's Uri as the data.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        idle()
        assertQuarters()                                                // scaled from 64x64

        val camera = ComponentName("camera", "camera.Shoot")
        // Registers an activity that answers the capture intent, so the camera choice has a
        // handler to start.
        shadowOf(app.packageManager).apply { addActivityIfNotPresent(camera); addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        importFrom(R.id.uploadcamera)
        // The bitmap goes in the "data" extra, where ACTION_IMAGE_CAPTURE returns its thumbnail.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", quarters(64)))
        idle()
        assertQuarters()

        // a URL typed in: the picture is loaded as it comes (a larger one is cut to its top left 32x32)
        val png = ByteArrayOutputStream().also { quarters(32).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Port 0 lets the system choose a free port, which the URL below reads back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/q.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
            start()
        }
        try {
            importFrom(R.id.uploadurl)
            val ask = ShadowAlertDialog.getLatestAlertDialog()
            (shadowOf(ask).view as EditText).setText("http://127.0.0.1:${server.address.port}/q.png")
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Loading from the URL finishes after the click, so the test waits for the top left
            // quarter to turn red.
            waitFor { pixel(8, 8) == Color.RED }
            assertQuarters()
        } finally {
            // Stopping in finally keeps the server from outliving a failed test.
            server.stop(0)
        }
    }
}
