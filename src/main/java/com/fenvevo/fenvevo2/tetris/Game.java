/*
 * Holds the shared state for a 32 by 32 block game: the board, pause and game-over flags, frame
 * and score counters, and the frame timer. The board is a list indexed by x whose inner lists are
 * indexed by y, and 0 marks an empty cell. The lifecycle and key hooks are empty here, for a
 * subclass to override.
 */
package com.fenvevo.fenvevo2.tetris;

import java.util.ArrayList;
import java.util.Timer;

public class Game {

    public Timer timer = new Timer();
    protected ArrayList<ArrayList<Integer>> board;
    public boolean gameOver;
    boolean pause;
    int frameCount;
    int score = 0;
    int FPS = 2;
    int FPSMultiplier = 1;
    /**
     * These are highest indices, so the board has 32 columns and 32 rows.
     */
    int lastColumn = 31;
    int lastRow = 31;

    public Game() {
        initBoard();
    }

    public void initBoard() {
        board = new ArrayList<>();
        for (int col = 0; col <= lastRow; col++) {
            ArrayList<Integer> row = new ArrayList<>();
            for (int b = 0; b <= lastColumn; b++) {
                row.add(0);
            }
            board.add(row);
        }
    }

    public void newGame() { }

    public void startGame() { }

    public void eachFrame() { }

    public void leftKeyAction() { }

    public void rightKeyAction() { }

    public void upKeyAction() { }

    public void downKeyAction(int multiplier) { }

    public void interactKeyAction() { }

    public void pauseKeyAction() { }

}
