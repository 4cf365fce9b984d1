package com.fenvevo.fenvevo2.category

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
    fun catalogIsLoadedFromTheAssetsDescriptor() {
        val categories = storage().categoriesList
        assertEquals(listOf("Shapes", "Colors", "My Drawings", "My QR Codes", "My GIFs"), categories.map { it.name })
        assertNotNull(categories[0].icon)
        assertEquals(listOf("Square", "Block"), categories[0].pictures.map { it.name })
        val gif = categories[1].getPictureById(201)
        assertTrue(gif.isGIF)
        assertEquals(listOf("categories/Colors/201_Blink/1.png", "categories/Colors/201_Blink/2.png"), gif.gifPaths)
    }

    @Test
    fun savedDrawingsQrCodesAndGifsTakeIdsFromTheirOwnRanges() {
        val bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        storage().apply {
            assertTrue(saveToOwn("cat", bitmap, false))
            assertTrue(saveToQR("link", bitmap, false))
            assertTrue(saveGif("anim", arrayListOf(bitmap, bitmap), false))
        }
        val restarted = storage()
        assertEquals(listOf(PersistentAssetStorage.MIN_OWN_INDEX + 1, PersistentAssetStorage.MIN_QR_INDEX + 1, PersistentAssetStorage.MIN_GIF_INDEX + 1),
            listOf(restarted.getFromOwn("cat").id, restarted.getFromQR("link").id, restarted.getFromGif("anim").id))
    }

    @Test
    fun favouritesAreAddedRemovedAndKeptAcrossARestart() {
        val first = storage()
        Favorites(activity, first).apply {
            assertTrue(addToFavorites(first.getPictureById(101)))
            assertFalse(addToFavorites(first.getPictureById(101)))
            assertTrue(addToFavorites(first.getPictureById(201)))
            saveToPersistent()
        }
        val second = storage()
        val favorites = Favorites(activity, second).apply { loadFromPersistent() }
        assertEquals(setOf(101, 201), favorites.favorites.map { it.id }.toSet())
        assertTrue(second.getPictureById(101).isFavorited)

        favorites.removeFromFavorites(second.getPictureById(101))
        favorites.saveToPersistent()
        assertEquals(listOf(201), Favorites(activity, storage()).apply { loadFromPersistent() }.favorites.map { it.id })
    }
}
