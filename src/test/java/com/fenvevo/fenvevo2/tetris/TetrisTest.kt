/*
 * Plays the game on the mock display. The dashboard tile starts TetrisActivity, which Robolectric
 * builds from the started intent, and each frame the game sends is appended to display.tetris.
 * piece() replays all those packets to find the lit cells, and afterNextFrame waits for one more
 * packet after an input. The test moves right, rotates and exits, then checks that no leftover
 * frame restarts the game.
 */
package com.fenvevo.fenvevo2.tetris

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.fenvevo.fenvevo2.AppStart.app
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.app.App
import com.fenvevo.fenvevo2.ui.Connected
import com.fenvevo.fenvevo2.ui.Connected.display
import com.fenvevo.fenvevo2.ui.Connected.tapTile
import com.fenvevo.fenvevo2.ui.Connected.waitUntil
import com.fenvevo.fenvevo2.ui.tetrisActivity.TetrisActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Tetris on the display: started from the dashboard, played with the gamepad, left with Exit. */
@RunWith(RobolectricTestRunner::class)
class TetrisTest {
    @After
    fun disconnect() = Connected.disconnect()

    /** The lit cells after the display has drawn every FFFC packet: clears at bytes 1-8, paints at 10-19. */
    private fun piece(): Set<Pair<Int, Int>> {
        val lit = HashSet<Pair<Int, Int>>()
        // The list is copied under its lock, because the display thread keeps appending packets
        // while it is read.
        for (packet in synchronized(display.tetris) { display.tetris.toList() }) {
            // Each cell is a byte pair (x, y), and a pair whose x is -1 is an unused slot; for
            // example, bytes 10 and 11 holding 3 and 0 light cell (3, 0).
            val cells = { range: IntProgression -> range.map { packet[it].toInt() to packet[it + 1].toInt() }.filter { it.first != -1 } }
            // Clears are applied before paints, so a cell that one packet both clears and paints
            // ends up lit.
            lit.removeAll(cells(1..7 step 2).toSet())
            lit.addAll(cells(10..18 step 2))
        }
        return lit
    }

    /** The piece's shape, wherever it is. */
    private fun Set<Pair<Int, Int>>.shape() = map { (x, y) -> x - minOf { it.first } to y - minOf { it.second } }.toSet()

    private fun afterNextFrame(action: () -> Unit): Set<Pair<Int, Int>> {
        val sent = display.tetris.size
        action()
        // Only the count is compared, so the wait ends with the first new packet even if more
        // arrive afterwards.
        waitUntil { display.tetris.size > sent }
        return piece()
    }

    @Test
    fun `the game starts from the dashboard, the gamepad moves and rotates the piece on the display, exit restores it`() {
        val main = Connected.mainScreen()
        tapTile(main, R.string.game)
        val game = Robolectric.buildActivity(TetrisActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitUntil({ "connected ${App.rxDeviceConnector.isConnected}, cleared ${display.cleared}, ${display.tetris.size} frames" }) {
            display.cleared && piece().size == 4
        }

        val pad = game.get().findViewById<View>(R.id.tetris_control)
        val start = piece()
        val right = afterNextFrame {
            val now = SystemClock.uptimeMillis()
            // The touch lands at 90% of the pad's width and mid-height, which moves the piece
            // right; the coordinates rely on the pad already having its laid-out size.
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pad.width * 0.9f, pad.height / 2f, 0))
        }
        // Moving right adds one to every cell's x and keeps all four cells.
        assertEquals(start.map { it.first + 1 }.sorted(), right.map { it.first }.sorted())
        val rotated = afterNextFrame { game.get().findViewById<View>(R.id.tetris_action).performClick() }
        assertEquals(4, rotated.size)
        val square = setOf(0 to 0, 1 to 0, 0 to 1, 1 to 1)
        // The square looks the same after rotation, so the shape check is skipped for it.
        if (start.shape() != square) assertNotEquals(start.shape(), rotated.shape())

        game.get().findViewById<View>(R.id.tetris_exit_button).performClick()
        assertTrue(game.get().isFinishing)
        // Takes the finished activity through pause, stop and destroy as the system would, after
        // which the game must send no more frames.
        game.pause().stop().destroy()
        waitUntil { !display.cleared && display.screenOn }
        // a frame of the game left running would start a new game, which clears the display
        Thread.sleep(600)
        assertFalse(display.cleared)
    }
}
