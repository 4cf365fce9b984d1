package com.fenvevo.fenvevo2.editor

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.app
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.dialogs.SavePictureDialog
import com.fenvevo.fenvevo2.dialogs.TextDisplayTypeSelectionDialog
import com.fenvevo.fenvevo2.model.tools.Tools
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.fenvevo.fenvevo2.visualcomponents.DrawCanvas
import com.polidea.rxandroidble2.mockclient.RxBleClientMock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

private const val Y = 0xFFF8F800.toInt()   // the starting yellow as the canvas keeps it (low 3 bits of each channel dropped)
private const val K = Color.BLACK

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {
    private lateinit var main: MainActivity
    private val canvas get() = main.findViewById<DrawCanvas>(R.id.drawfield)
    private fun pixel(x: Int, y: Int) = canvas.workBitmap.getPixel(x, y)
    private fun pixels() = IntArray(32 * 32) { pixel(it % 32, it / 32) }.toList()

    private fun openEditor() {
        main = AppStart.mainScreen()
        main.findViewById<View>(R.id.editorbutton).performClick()
        idle(500)
    }

    /** The editor keeps its view for the whole process: end the screens as the activity's end does, so the next start takes it back. */
    @After
    fun leave() = main.supportFragmentManager.run { beginTransaction().apply { fragments.forEach { remove(it) } }.commitNow() }

    /** Touches the canvas cell (x, y); the canvas places its 32x32 cells when measured. */
    private fun touch(x: Int, y: Int, vararg actions: Int = intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val c = canvas
        val r = minOf(c.measuredWidth, c.measuredHeight) / 35f
        val px = (c.measuredWidth - 32 * r - r / 10) / 2 + (x + 0.5f) * r
        val py = (c.measuredHeight - 32 * r - r / 10) / 2 + (y + 0.5f) * r
        for (a in actions) c.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, px, py, 0))
        idle()
    }

    private fun tap(view: View, fx: Float = 0.5f, fy: Float = 0.5f) {
        for (a in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, view.width * fx, view.height * fy, 0))
        idle(100)
    }

    private fun click(id: Int, root: View = main.window.decorView) {
        root.findViewById<View>(id).performClick()
        idle(500)
    }

    private fun tool(id: Int) {
        val list = main.findViewById<RecyclerView>(R.id.tool_panel_list)
        list.scrollToPosition(id)
        idle(100)
        val view = list.findViewHolderForAdapterPosition(id)!!.itemView.findViewById<View>(R.id.content_layout)
        assertTrue(view.isClickable)
        view.performClick()
        idle(500)
    }

    private inline fun <reified T : DialogFragment> dialog() = main.supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle(10)
        }
    }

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
        tool(Tools.ID.erase)
        touch(5, 5)
        assertEquals(listOf(K, Y), listOf(pixel(5, 5), pixel(6, 6)))
        tool(Tools.ID.fill)
        touch(0, 0)
        assertEquals(setOf(Y), pixels().toSet())
        tool(Tools.ID.clear)
        assertEquals(setOf(K), pixels().toSet())
    }

    @Test
    fun rotateUndoAndRedoStepThroughTheCanvas() {
        openEditor()
        touch(0, 0)
        tool(Tools.ID.rotate)                                           // a quarter turn left: (x, y) -> (y, 31 - x)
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
        assertEquals(0xFFF80000.toInt(), pixel(10, 10))
        tool(Tools.ID.pipette)
        touch(1, 1)                                                     // takes the yellow and goes back to the pen
        touch(20, 20)
        assertEquals(Y, pixel(20, 20))
        tool(Tools.ID.text)
        click(R.id.static_text_btn, dialog<TextDisplayTypeSelectionDialog>())
        main.findViewById<EditText>(R.id.txtinput).setText("A")
        idle()
        val lit = pixels().filter { it != K }                           // the letter alone, in yellow shades
        assertTrue(lit.isNotEmpty() && lit.all { Color.red(it) == Color.green(it) && Color.blue(it) == 0 })
    }

    @Test
    fun aDrawingIsSharedSavedRefusedUnderAUsedNameFoundInTheGalleryAndPaintedBack() {
        openEditor()
        touch(3, 3)
        click(R.id.save_btn)
        click(R.id.shareBtn, dialog<SavePictureDialog>())
        val chooser = shadowOf(main).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        val shared = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        assertEquals(32, BitmapFactory.decodeStream(app.contentResolver.openInputStream(shared)).width)
        dialog<SavePictureDialog>().findViewById<EditText>(R.id.input_text).setText("cat")
        click(R.id.save_btn, dialog<SavePictureDialog>())
        assertEquals(app.getString(R.string.file_saved_to_category_my_drawings), ShadowToast.getTextOfLatestToast())
        click(R.id.save_btn)
        dialog<SavePictureDialog>().findViewById<EditText>(R.id.input_text).setText("cat")
        click(R.id.save_btn, dialog<SavePictureDialog>())
        assertEquals(app.getString(R.string.name_already_exists_for_picture), toast())
        click(R.id.cancel_btn, dialog<SavePictureDialog>())

        tool(Tools.ID.clear)
        click(R.id.upload_btn)
        click(R.id.uploadGallery, ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)
        val gallery = main.findViewById<RecyclerView>(R.id.imageRV)
        val cat = (0 until gallery.adapter!!.itemCount).map { gallery.scrollToPosition(it); idle(); gallery.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.thumbname).text == "cat" }
        click(R.id.thumbpaintbbutton, cat)
        assertEquals(listOf(Y, Y, K), listOf(pixel(3, 3), pixel(4, 4), pixel(5, 5)))
    }
}
