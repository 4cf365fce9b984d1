package com.fenvevo.fenvevo2.category

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PersistentAssetStorageTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun storage() = PersistentAssetStorage(activity).apply { assertTrue(createStorageFromDescriptor()) }

    @Test
    fun drawingQrAndGifAreSavedAndReadBack() {
        val bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { setPixel(3, 4, Color.RED) }
        storage().apply {
            assertTrue(saveToOwn("cat", bitmap, false))
            assertTrue(saveToQR("link", bitmap, false))
            assertTrue(saveGif("anim", arrayListOf(bitmap, bitmap), false))
        }
        val restarted = storage()
        val drawing = restarted.getFromOwn("cat")
        assertEquals(PersistentAssetStorage.MIN_OWN_INDEX + 1, drawing.id)
        val decoded = BitmapFactory.decodeStream(activity.openFileInput(drawing.path))
        assertEquals(Color.RED, decoded.getPixel(3, 4))
        assertEquals(Color.BLACK, decoded.getPixel(4, 4))
        assertEquals(PersistentAssetStorage.MIN_QR_INDEX + 1, restarted.getFromQR("link").id)
        assertEquals(2, restarted.getFromGif("anim").gifSize)
    }

    @Test
    fun aPictureIsFavouritedOnce() {
        val storage = storage()
        Favorites(activity, storage).apply {
            assertTrue(addToFavorites(storage.getPictureById(101)))
            assertFalse(addToFavorites(CategoryPicture(storage.getPictureById(101))))
            assertEquals(listOf(101), favorites.map { it.id })
        }
    }
}
