/*
 * Fills each form on the editor's QR screen, generates its code, decodes the resulting 32x32
 * canvas with ZXing, and compares the text with the expected payload. forms pairs each payload
 * with the field ids and values that should produce it. The loop reopens the QR screen after each
 * generation, and the last code is saved and read back from storage. A second test shows that an
 * empty form stays on the QR screen and raises an alert.
 */
package com.fenvevo.fenvevo2.editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import androidx.core.view.children
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.category.PersistentAssetStorage
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrTest : EditorScreen() {
    /** Each form the QR screen offers: what is typed into its fields (or chosen in its list or radio buttons), and the text its code must carry. */
    private val forms = listOf(
        "http://example.com" to listOf(R.id.qrurll to "example.com"),
        "wa.me/44207946000" to listOf(R.id.qrcc1 to "44", R.id.qrac1 to "20", R.id.qruser1 to "7946000"),
        "viber://add?number=79121234567" to listOf(R.id.qrcc2 to "7", R.id.qrac2 to "912", R.id.qruser2 to "1234567"),
        "tg://resolve?domain=fenvevo" to listOf(R.id.qruser3 to "fenvevo"),
        "weixin://dl/add?fenvevo" to listOf(R.id.qruser4 to "fenvevo"),
        "m.me/fenvevo" to listOf(R.id.qruser6 to "fenvevo"),
        "skype://fenvevo?call" to listOf(R.id.qruser8 to "fenvevo"),
        "skype://fenvevo?chat" to listOf(R.id.qruser9 to "fenvevo"),
        "vk.com/writefenvevo" to listOf(R.id.qruser10 to "fenvevo"),
        "facebook.com/fenvevo" to listOf(R.id.qruser11 to "fenvevo"),
        "instagram.com/fenvevo" to listOf(R.id.qruser12 to "fenvevo"),
        "twitter.com/fenvevo" to listOf(R.id.qruser14 to "fenvevo"),
        "vk.com/fenvevo" to listOf(R.id.qruser15 to "fenvevo"),
        "reddit.com/user/fenvevo" to listOf(R.id.qruser16 to "fenvevo"),
        "youtube.com/channel/fenvevo" to listOf(R.id.qruser17 to "fenvevo"),
        "tel:15550100" to listOf(R.id.qrcc18 to "1", R.id.qrac18 to "555", R.id.qruser18 to "0100"),
        "sms:15550100&body=hi" to listOf(R.id.qrcc19 to "1", R.id.qrac19 to "555", R.id.qruser19 to "0100", R.id.qrsmsbody to "hi"),
        "google.com/maps?@48.85,2.35" to listOf(R.id.qrlat to "48,85", R.id.qrlon to "2,35"),
        "google.com/maps?@-33.86,-151.2" to listOf(R.id.qrlat to "33.86", R.id.qrlon to "151.2", R.id.qrradios to "S", R.id.qrradiow to "W"),
        "mailto:a@b.co?subject=hi&body=yo" to listOf(R.id.qremail to "a@b.co", R.id.qremailsubj to "hi", R.id.qremailbody to "yo"),
        "LINE:fenvevo" to listOf(R.id.qruser5 to "fenvevo"),
        "google.com/maps?@1.5,2.5" to listOf(R.id.qrlat1 to "1,5", R.id.qrlon1 to "2,5", R.id.qrevtxt to "party"),
        "google.com/maps?@-1.5,-2.5" to listOf(R.id.qrlat1 to "1,5", R.id.qrlon1 to "2,5", R.id.qrradios1 to "S", R.id.qrradiow1 to "W"),
        "kakaotalk:fenvevo" to listOf(R.id.qruser7 to "fenvevo"),
        "paypal:a@b.co:cap:7:9:EUR" to listOf(R.id.payemail to "a@b.co", R.id.payitem to "cap", R.id.paycode to "7", R.id.payitemval to "9", R.id.currspinner to "EUR"),
        "BTC:1abc:2:x:y" to listOf(R.id.btcaddr to "1abc", R.id.btcamount to "2", R.id.btclabel to "x", R.id.btcmessage to "y"),
        "wifi:+Home:abc:WEP" to listOf(R.id.ssid to "Home", R.id.wifipass to "abc", R.id.wificrypt to "WEP"),
    )

    /** The text of the QR code a 32x32 picture shows (the code pads it with spaces to 50 letters). */
    private fun decode(picture: Bitmap): String {
        // Pixels are copied row by row with a stride of 32 into the array ZXing reads.
        val pixels = IntArray(32 * 32).also { picture.getPixels(it, 0, 32, 0, 0, 32, 32) }
        val code = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(32, 32, pixels)))
        // PURE_BARCODE tells ZXing the image holds only the code, with no border to search.
        // trimEnd removes the padding spaces.
        return QRCodeReader().decode(code, mapOf(DecodeHintType.PURE_BARCODE to true)).text.trimEnd()
    }

    /**
     * Finds the one form in the container that holds the given field; single fails if no form has
     * it, or if more than one does.
     */
    private fun form(field: Int) = main.findViewById<ViewGroup>(R.id.qritemscontainer).children.single { it.findViewById<View>(field) != null }

    @Test
    fun eachFormDrawsItsCodeOnTheCanvasAndOneIsSavedAmongTheQrPictures() {
        openEditor()
        click(R.id.qr_btn)
        // The two map entries share one form, as do the two entries using qrlat1, so forms are
        // counted by their first field: 27 entries give 25 forms.
        assertEquals(forms.distinctBy { it.second[0].first }.size, main.findViewById<ViewGroup>(R.id.qritemscontainer).childCount)
        // Entries that share a form come one after another. The second one finds the fields set by
        // the first and changes only the ones it lists, so the event text "party" stays typed and
        // never appears in the payload.
        for ((payload, fields) in forms) {
            val form = form(fields[0].first)
            val container = form.findViewById<View>(R.id.vcontainer)
            // The form's header is clicked only while the form is hidden.
            if (container.visibility != View.VISIBLE) click(R.id.qrtoggle, form)   // the form opens from its header
            // The payload serves as the failure message, naming which form did not open.
            assertEquals(payload, View.VISIBLE, container.visibility)
            // A Spinner is set to the item whose text matches, and first fails if none does. A
            // RadioButton's value is ignored; clicking it is the choice. Any other field must be
            // an EditText.
            for ((id, value) in fields) when (val field = form.findViewById<View>(id)) {
                is Spinner -> field.setSelection((0 until field.count).first { field.getItemAtPosition(it) == value })
                is RadioButton -> field.performClick()
                else -> (field as EditText).setText(value)
            }
            click(R.id.qrgenerate, form)
            // A successful generate leaves the QR screen, so canvas finds the editor's drawfield.
            assertEquals(payload, decode(canvas.workBitmap))
            // Reopens the QR screen from the editor for the next form.
            click(R.id.qr_btn)
        }
        click(R.id.bckbuttonqr)                                         // back to the editor with the last code
        save("home wifi")
        // Looks up the saved picture by name among the QR pictures kept by PersistentAssetStorage.
        val saved = PersistentAssetStorage(main).apply { createStorageFromDescriptor() }.getFromQR("home wifi")
        assertEquals("wifi:+Home:abc:WEP", decode(BitmapFactory.decodeStream(main.openFileInput(saved.path))))
    }

    @Test
    fun aFormWithItsFieldEmptyIsRefused() {
        openEditor()
        click(R.id.qr_btn)
        // The URL form is submitted with nothing typed.
        click(R.id.qrgenerate, form(R.id.qrurll))
        assertEquals("Empty QR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // drawfield belongs to the editor, so a null lookup shows the refused form did not leave
        // the QR screen.
        assertNull(main.findViewById<View>(R.id.drawfield))             // still on the QR screen
    }
}
