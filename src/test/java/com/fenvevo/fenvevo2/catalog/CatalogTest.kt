/*
 * Exercises the catalog opened from the main screen's catalog button: the category grid with
 * counts and images, opening a category, search in both lists, and sorting My Drawings. The
 * file-level extensions on MainActivity drive the screens: tap and dialogTap click and then idle,
 * cells walks a RecyclerView position by position, cell by name finds a cell by its label, and
 * openCategory taps a named category. The helpers return the activity or what the grid shows, so
 * calls chain from one screen to the next.
 */
package com.fenvevo.fenvevo2.catalog

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.idle
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.category.PersistentAssetStorage
import com.fenvevo.fenvevo2.fragments.ItemFragment
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The catalog as the tool panel opens it: the categories grid and a category's pictures. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    @Test
    fun theCategoriesOfTheAssetsShowWithTheirPictureCounts() {
        val main = AppStart.mainScreen().tap(R.id.catalogbutton)
        // Each cell's name and count joined by a space; the My categories start with no items.
        assertEquals(listOf("Colors 1 items", "My Drawings 0 items", "My GIFs 0 items", "My QR Codes 0 items", "Shapes 2 items"),
            main.cells(R.id.catalog_list) { "${text(R.id.category_name_txt)} ${text(R.id.number_items_txt)}" })
        assertTrue(main.cells(R.id.catalog_list) { findViewById<ImageView>(R.id.category_image).drawable != null }.all { it })
    }

    @Test
    fun aTappedCategoryOpensWithItsPictures() {
        val main = AppStart.mainScreen().tap(R.id.catalogbutton).openCategory("Shapes")
        assertTrue(main.shown() is ItemFragment)
        assertEquals("Shapes", main.findViewById<TextView>(R.id.titlebar).text)
        assertEquals(listOf("Square", "Block"), main.pictures())
    }

    @Test
    fun searchNarrowsTheCategoriesAndACategorysPictures() {
        val main = AppStart.mainScreen().tap(R.id.catalogbutton)
        // Lower case with a trailing space still matches the three My categories.
        main.findViewById<SearchView>(R.id.catsearch).setQuery("my ", false)
        idle(100)
        assertEquals(listOf("My Drawings", "My GIFs", "My QR Codes"), main.cells(R.id.catalog_list) { text(R.id.category_name_txt) })
        // Clearing the query restores the full grid so Shapes can be found by name.
        main.findViewById<SearchView>(R.id.catsearch).setQuery("", false)
        // BLO in upper case finds Block, so picture search ignores case.
        main.openCategory("Shapes").findViewById<SearchView>(R.id.favsort).setQuery("BLO", true)
        idle(100)
        assertEquals(listOf("Block"), main.pictures())
    }

    @Test
    fun myDrawingsSortByIdNameAndAge() {
        // Saved in this order they get the ids 3001-3003; their files are made oldest to newest: cat, ant, bird
        val storage = PersistentAssetStorage(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        storage.createStorageFromDescriptor()
        val bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // Each age moves the file's time that many minutes back, e.g. cat to now minus 180000 ms.
        for ((name, age) in listOf("bird" to 1, "cat" to 3, "ant" to 2)) {
            storage.saveToOwn(name, bitmap, false)
            // getFromOwn's path is relative to filesDir.
            File(AppStart.app.filesDir, storage.getFromOwn(name).path).setLastModified(System.currentTimeMillis() - age * 60_000)
        }
        val main = AppStart.mainScreen().tap(R.id.catalogbutton).openCategory("My Drawings")
        // The dialog route opens the submenu, its sort button, then the chosen order.
        fun sortInDialog(button: Int): List<String> {
            main.tap(R.id.item_submenu).dialogTap(R.id.sort_btn).dialogTap(button)
            return main.pictures()
        }
        // The inline route uses the sort button on the screen itself.
        fun sortInline(button: Int) = main.tap(R.id.sort_button).tap(button).pictures()
        assertEquals(listOf("ant", "bird", "cat"), sortInDialog(R.id.name_az_btn))
        // By id the order is the save order: bird, cat, ant.
        assertEquals(listOf("bird", "cat", "ant"), sortInDialog(R.id.id_btn))
        assertEquals(listOf("cat", "bird", "ant"), sortInDialog(R.id.name_za_btn))
        // sortnewest puts bird, 1 minute old, first; sortlatest puts the oldest, cat, first.
        assertEquals(listOf("bird", "ant", "cat"), sortInline(R.id.sortnewest))
        assertEquals(listOf("cat", "ant", "bird"), sortInline(R.id.sortlatest))
    }
}

internal fun MainActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

/**
 * Clicks, then idles the main looper for wait ms so the next screen has settled; returns the
 * activity for chaining.
 */
internal fun MainActivity.tap(id: Int, wait: Long = 300) = apply { findViewById<View>(id).performClick(); idle(wait) }

/** Taps a button of the dialog shown last. */
internal fun MainActivity.dialogTap(id: Int) = apply { ShadowDialog.getLatestDialog().findViewById<View>(id).performClick(); idle(300) }

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** What each cell of a grid shows, in the grid's order, scrolling to each. */
internal fun <T> MainActivity.cells(list: Int, show: View.() -> T): List<T> =
    (0 until findViewById<RecyclerView>(list).adapter!!.itemCount).map { cell(list, it).show() }

internal fun MainActivity.cell(list: Int, position: Int): View {
    val grid = findViewById<RecyclerView>(list)
    // Scrolling binds the cell so findViewHolderForAdapterPosition does not return null.
    grid.scrollToPosition(position)
    idle(50)
    return grid.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The cell of a grid that shows this name. */
internal fun MainActivity.cell(list: Int, name: String): View {
    // Picture grids (imageRV) label cells with thumbname, all others with category_name_txt.
    val nameView = if (list == R.id.imageRV) R.id.thumbname else R.id.category_name_txt
    // Reads every cell's label and takes the first match; check fails naming the missing label if
    // none matches.
    return cell(list, cells(list) { text(nameView) }.indexOf(name).also { check(it >= 0) { "no $name" } })
}

internal fun MainActivity.pictures() = cells(R.id.imageRV) { text(R.id.thumbname) }

internal fun MainActivity.openCategory(name: String) = apply {
    // The click goes to content_layout inside the cell, the part that opens the category.
    cell(R.id.catalog_list, name).findViewById<View>(R.id.content_layout).performClick()
    idle(300)
}
