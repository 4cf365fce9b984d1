/*
 * Checks PersistentAssetStorage and Favorites under Robolectric with native graphics. It confirms
 * that saved drawings, QR codes and GIFs take ids from separate ranges and can be found by a fresh
 * storage object, and that a picture is favourited only once.
 */
package com.fenvevo.fenvevo2.category

import android.graphics.Bitmap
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

    /**
     * Each call makes a new storage and asserts that createStorageFromDescriptor succeeds, so a
     * second call reads what an earlier one saved.
     */
    private fun storage() = PersistentAssetStorage(activity).apply { assertTrue(createStorageFromDescriptor()) }

    @Test
    fun savedDrawingsQrCodesAndGifsTakeIdsFromTheirOwnRanges() {
        val bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        storage().apply {
            assertTrue(saveToOwn("cat", bitmap, false))
            assertTrue(saveToQR("link", bitmap, false))
            assertTrue(saveGif("anim", arrayListOf(bitmap, bitmap), false))
        }
        val restarted = storage()
        // The first item saved of each kind gets its range's minimum plus one.
        assertEquals(listOf(PersistentAssetStorage.MIN_OWN_INDEX + 1, PersistentAssetStorage.MIN_QR_INDEX + 1, PersistentAssetStorage.MIN_GIF_INDEX + 1),
            listOf(restarted.getFromOwn("cat").id, restarted.getFromQR("link").id, restarted.getFromGif("anim").id))
    }

    @Test
    fun aPictureIsFavouritedOnce() {
        val storage = storage()
        Favorites(activity, storage).apply {
            assertTrue(addToFavorites(storage.getPictureById(101)))
            // A CategoryPicture made from the same picture counts as a duplicate, so the add
            // answers false and the favourites keep the single id 101.
            assertFalse(addToFavorites(CategoryPicture(storage.getPictureById(101))))
            assertEquals(listOf(101), favorites.map { it.id })
            // removal answers true once, when there was something to remove
            assertTrue(removeFromFavorites(storage.getPictureById(101)))
            assertFalse(removeFromFavorites(storage.getPictureById(101)))
        }
    }
}
