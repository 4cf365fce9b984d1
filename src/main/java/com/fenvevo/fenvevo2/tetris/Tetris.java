/*
 * Runs a falling-block game that sends each board change to a FenvevoDevice as a 20-byte packet.
 * startGame schedules one frame, and each frame schedules the next after either spawning a piece
 * or moving the current one down a row. Before a piece spawns, full rows are scored and removed.
 * Key actions move, rotate or speed up the current piece after checking the board for collisions,
 * and redrawBlock then sends only the cells that changed. Board cells hold the ID of the owning
 * piece, so collision checks can skip the moving piece's own cells.
 */
package com.fenvevo.fenvevo2.tetris;

import com.fenvevo.fenvevo2.bluetooth.FenvevoDevice;
import com.fenvevo.fenvevo2.utils.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Tetris extends Game {

    private FenvevoDevice device;
    private ScoreListener listener;
    private Block currentBlock;

    public interface ScoreListener {
        void newScore(int score);
    }

    public Tetris(FenvevoDevice device, ScoreListener listener) {
        this.device = device;
        this.listener = listener;
        // The device must be non-null, since newGame uses it at once; the constructor does not
        // start frames, so play begins only when startGame is called.
        newGame();
    }


    /*
    ***************************************************************************
    *   keys
    ***************************************************************************
    * */

    @Override
    public void newGame() {
        initBoard();
        pause = false;
        gameOver = false;
        frameCount = 0;
        // A cancelled Timer cannot schedule again, so a fresh one replaces it; cancelling also
        // drops any pending frame.
        if (timer != null) timer.cancel();
        timer = new Timer();
        score = 0;

        device.clearRxScreen();
    }

    @Override
    public void startGame() {
        double FPSTime = 1000.0 / FPS;
        // With FPS at 2, the first frame runs after 500 ms.
        timer.schedule(new EachFrameTask(), (long) FPSTime);
    }

    public void eachFrame() {

        Logger.INSTANCE.w("Each tetris frame " + gameOver + " " + pause);
        if (gameOver || pause) {
            // After game over the board is reset but no frame is rescheduled, so play stays
            // stopped until startGame is called.
            if (gameOver) newGame();
            return;
        }

        // Incremented before a piece is created, so every piece ID is at least 1 and never equals
        // the empty value 0.
        frameCount++;
        //  Main logic --------------
        if (currentBlock == null || currentBlock.stuck) {
            checkBoardForFullRows();
            createNewBlock();
        } else {
            moveBlockDown();
        }
        // ---------------------------
        double FPSTime = 1000.0 / (FPS * FPSMultiplier);
        Logger.INSTANCE.w("Next frame scheduled " + FPSTime);
        // Each frame is a one-shot task that schedules the next; with FPSMultiplier at 4, the next
        // frame runs after 1000 / 8 = 125 ms.
        timer.schedule(new EachFrameTask(), (long) FPSTime);
    }

    @Override
    public void leftKeyAction() {
        moveBlockByX(-1);
    }

    @Override
    public void rightKeyAction() {
        moveBlockByX(1);
    }

    @Override
    public void downKeyAction(int multiplier) {
        // Any value above 1 speeds up the fall and blocks sideways moves and rotation until 1 is
        // set again.
        this.FPSMultiplier = multiplier;
    }

    @Override
    public void interactKeyAction() {
        rotateBlock();
    }

    @Override
    public void pauseKeyAction() {
        pause = !pause;
        // Pausing drops the pending frame, so resuming has to reschedule frames.
        if (pause) {
            timer.cancel();
            timer = new Timer();
        } else {
            startGame();
        }
    }

    /*
    ***************************************************************************
    *   Block actions
    ***************************************************************************
    * */

    public int randomInt(int max) {
        // Math.random is always below 1, so randomInt(7) yields 0 to 6.
        int rand = (int) (Math.random() * max);
        if (rand == max) rand--;
        Logger.INSTANCE.w(""+ max + ": Random value " + rand);
        return rand;
    }

    public void checkBoardForFullRows() {
        // Each full row adds one point, notifies the listener, and is removed by shifting the rows
        // above it down.
        for (int i = 0; i <= lastRow; i++) {
            if (isBoardRowFull(i)) {
                score++;
                if (listener != null) listener.newScore(score);
                clearBoardRow(i);
            }
        }
    }

    /**
     *   Check if row is full
     * */
    public boolean isBoardRowFull(int row) {
        boolean result = true;
        for (int i = 0; i <= lastColumn; i++) {
            if (board.get(i).get(row) == 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     *   Check if row is empty
     * */
    public boolean isBoardRowEmpty(int row) {
        boolean result = true;
        for (int i = 0; i <= lastColumn; i++) {
            if (board.get(i).get(row) != 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     *   Clear row
     * */
    public void clearBoardRow(int row) {
        for (int i = 0; i <= lastColumn; i++) {
            // Each cell takes the value of the cell above it, from the cleared row up to row 1;
            // row 0 keeps its values.
            for (int x = row; x > 0; x--) {
                board.get(i).set(x, board.get(i).get(x - 1));
            }
        }
    }

    public void createNewBlock() {
        currentBlock = Block.newBlock(randomInt(7));
        currentBlock.boardY = 0;
        currentBlock.boardX = randomInt(lastColumn - 4);
        currentBlock.ID = frameCount;
        drawBlock();
    }

    public void moveBlockDown() {
        ArrayList control = currentBlock.pieces();
        for (int i = 0; i < control.size(); i++) {
            int x = (Integer) ((ArrayList) control.get(i)).get(0);
            int y = (Integer) ((ArrayList) control.get(i)).get(1);
            // A cell on the last row means the piece has landed.
            if (y >= lastRow) {
                currentBlock.stuck = true;
                return;
            }
            ArrayList<Integer> col = (ArrayList<Integer>)board.get(x);
            // A cell below that is owned by another piece stops the fall; if this happens while
            // the piece is still at its spawn row, the game is over.
            if (col.get(y + 1) > 0 && board.get(x).get(y + 1) != currentBlock.ID) {
                currentBlock.stuck = true;
                if (currentBlock.boardY == 0) gameOver = true;
                return;
            }
        }

        // Cells are read before and after boardY changes, so redrawBlock can send only the
        // difference.
        ArrayList pre = currentBlock.pieces();
        currentBlock.boardY += 1;
        Logger.INSTANCE.w("Move block.down " + currentBlock + " " + currentBlock.boardY);
        redrawBlock(pre, currentBlock.pieces());
    }

    public void moveBlockByX(int x) {

        // No sideways moves while dropping fast
        if (FPSMultiplier > 1)
            return;

        if (currentBlock == null) return;

        ArrayList control = currentBlock.pieces();
        for (int i = 0; i < control.size(); i++) {
            int xp = (Integer) ((ArrayList) control.get(i)).get(0);
            int yp = (Integer) ((ArrayList) control.get(i)).get(1);
            // The move is refused if any cell would leave the board or enter a cell owned by
            // another piece.
            if (xp >= lastColumn && x > 0) {
                return;
            }
            else if (xp <= 0 && x < 0) {
                return;
            }
            if (board.get(xp + x).get(yp) != 0 && board.get(xp + x).get(yp) != currentBlock.ID) {
                return;
            }
        }

        ArrayList pre = currentBlock.pieces();
        currentBlock.boardX += x;

        redrawBlock(pre, currentBlock.pieces());
    }

    public void rotateBlock() {

        // No rotation while dropping fast
        if (FPSMultiplier > 1)
            return;

        if (currentBlock == null) return;

        // The rotation is tried on a copy first and is applied to the real piece only if every
        // rotated cell lies inside the board and is not owned by another piece.
        Block rotated = currentBlock.copy();
        rotated.rotation += 1;

        ArrayList<ArrayList<Integer>> control = rotated.pieces();
        for (int i = 0; i < control.size(); i++) {
            int x = (Integer) control.get(i).get(0);
            int y = (Integer) control.get(i).get(1);

            // make sure within board
            if (y > lastRow || x > lastColumn || x < 0) {
                return;
            }

            if (board.get(x).get(y) != 0 && board.get(x).get(y) != currentBlock.ID) {
                return;
            }
        }

        ArrayList pre = currentBlock.pieces();
        currentBlock.rotation += 1;

        redrawBlock(pre, currentBlock.pieces());
    }

    /*
    ***************************************************************************
    *   Block display methods
    ***************************************************************************
    * */

    public void writeBlockToBoard() {
        ArrayList lis = currentBlock.pieces();
        for (int i = 0; i < lis.size(); i++) {
            int x = (Integer) ((ArrayList)lis.get(i)).get(0);
            int y = (Integer) ((ArrayList)lis.get(i)).get(1);
            // Stores the piece's ID rather than its colour, so non-zero cells mark occupied space
            // for the collision checks.
            board.get(x).set(y, currentBlock.ID);
        }
    }

    public void writePieceToBoard(ArrayList<Integer> pc) {

        int x = (Integer) pc.get(0);
        int y = (Integer) pc.get(1);

        // Cells at a negative x or in row 0 are not recorded on the board.
        if (x < 0) return;

        if (y > 0) {
            board.get(x).set(y, currentBlock.ID);
        }
    }

    public void removeBlockFromBoard() {
        ArrayList lis = currentBlock.pieces();
        for (int i = 0; i < lis.size(); i++) {
            int x = (Integer) ((ArrayList) lis.get(i)).get(0);
            int y = (Integer) ((ArrayList) lis.get(i)).get(1);
            board.get(x).set(y, 0);
        }
    }

    public void removePieceFromBoard(ArrayList<Integer> pc) {
        int x = (Integer) pc.get(0);
        int y = (Integer) pc.get(1);
        board.get(x).set(y, 0);
    }

    /*
    *   Start draw block
    * */
    public void drawBlock() {
        // A new piece sends only painted cells with no clears, and then claims its board cells.
        rewritePixels(null, currentBlock.pieces());
        writeBlockToBoard();
    }

    public void redrawPieces(ArrayList blanks, ArrayList pixels) {
        rewritePixels(blanks, pixels);
    }

    /*
    *   Redraw block after changes
    * */
    public void redrawBlock(ArrayList<ArrayList<Integer>> oldPixs, ArrayList<ArrayList<Integer>> newPixs) {

        // Nothing is written to the board or sent to the device while the game is paused, over or
        // the piece is stuck.
        if (pause || gameOver || currentBlock.stuck) return;

        ArrayList cleared = new ArrayList();
        ArrayList painted = new ArrayList();

        for (int i = 0; i < newPixs.size(); i++) {
            int addPixel = 1;
            for (int j = 0; j < oldPixs.size(); j++) {
                if (newPixs.get(i).get(0) == oldPixs.get(j).get(0) &&
                        newPixs.get(i).get(1) == oldPixs.get(j).get(1)) {
                    addPixel = 0;
                }
            }
            int removePixel = 1;
            for (int j = 0; j < oldPixs.size(); j++) {
                if (newPixs.get(j).get(0) == oldPixs.get(i).get(0) &&
                    newPixs.get(j).get(1) == oldPixs.get(i).get(1)) {
                    removePixel = 0;
                }
            }

            if (addPixel != 0) {
                ArrayList pc = new ArrayList();
                pc.add(newPixs.get(i).get(0));
                pc.add(newPixs.get(i).get(1));
                pc.add(currentBlock.colorNum);
                painted.add(pc);
                // A cell lands only in the painted set or only in the cleared set, never both, so
                // these board writes cannot undo each other.
                writePieceToBoard(pc);
            }

            if (removePixel != 0) {
                ArrayList pc = new ArrayList();
                pc.add(oldPixs.get(i).get(0));
                pc.add(oldPixs.get(i).get(1));
                pc.add(0);
                cleared.add(pc);
                removePieceFromBoard(pc);
            }
        }

        redrawPieces(cleared, painted);
    }

    private void rewritePixels(ArrayList clearPixels, ArrayList paintPixels) {

        // Packet layout: byte 0 is 0x00, bytes 1 to 8 hold up to four cleared (x, y) pairs, byte 9
        // holds the colour, and bytes 10 to 19 hold up to five painted (x, y) pairs; unused bytes
        // stay 0xFF.
        byte[] data = new byte[20];
        for(int i=0;i<20;++i){
            data[i] = (byte) 0xFF;
        }
        data[0] = (byte) (0x00);

        // A clear list of more than four cells is left out entirely; four pairs exactly fill bytes
        // 1 to 8.
        if (clearPixels != null && clearPixels.size() > 0 && clearPixels.size() <= 4) {
            int index = 1;
            for (Object o : clearPixels) {
                ArrayList item = (ArrayList) o;
                Integer integer = (Integer) item.get(0);
                data[index++] = (byte)(integer & 0xFF);
                integer = (Integer) item.get(1);
                data[index++] = (byte)(integer & 0xFF);
            }
        }

        // paintPixels must not be null. All painted cells share the first entry's colour, and a
        // colour outside 1 to 7 is sent as 1. Four T cells give byte 9 = 6, the coordinates in
        // bytes 10 to 17, and 0xFF still in bytes 18 and 19.
        if (paintPixels.size() > 0 && paintPixels.size() < 6) {

            byte color = (byte)((Integer) ((ArrayList)paintPixels.get(0)).get(2) & 0xFF);
            if (color < 0x01 || color > 0x07) color = 0x01;

            data[9] = color;
            int index = 10;
            for (Object paintPixel : paintPixels) {
                ArrayList item = (ArrayList) paintPixel;
                Integer integer = (Integer) item.get(0);
                data[index++] = (byte) (integer & 0xFF);
                integer = (Integer) item.get(1);
                data[index++] = (byte) (integer & 0xFF);
            }
        }

        device.sendTetrisPixels(data);
    }

    /*
    ***************************************************************************
    *   Helpers
    ***************************************************************************
    * */

    private class EachFrameTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, so frame updates to the board happen there.
         */
        public void run() {
            eachFrame();
        }
    }

}
