/*
 * Describes a four-cell falling piece by its shape type, rotation, board offset and colour number.
 * newBlock picks the colour from the type. generatePieces decodes the shape from the hex table in
 * blocksPiecesData and offsets it by boardX and boardY into absolute cells of the form [x, y,
 * colorNum]. pieces() regenerates those cells on every call, so callers change the position or
 * rotation and then call it again to get the new cells.
 */
package com.fenvevo.fenvevo2.tetris;

import java.util.ArrayList;

public class Block {

    // Block constants
    public static final int kLetterI = 0;
    public static final int kLetterJ = 1;
    public static final int kLetterL = 2;
    public static final int kLetterO = 3;
    public static final int kLetterS = 4;
    public static final int kLetterT = 5;
    public static final int kLetterZ = 6;
    /**
     * Result of the last generatePieces call; it is stale once boardX, boardY or rotation change,
     * so callers read cells through pieces().
     */
    public ArrayList<ArrayList<Integer>> pieces;
    public int type;
    public int colorNum = 0;
    public int rotation = 0;
    public int boardX = 0;
    public int boardY = 0;
    /**
     * Set by the game to mark which board cells belong to this piece; copy does not carry it over.
     */
    public int ID = 0;
    /**
     * Set by the game once the piece can fall no further.
     */
    public boolean stuck;

    /**
     * One list per type constant, in the same order, each holding four rotation states; each
     * string has four hex digits, one per row from top to bottom. The whole table is rebuilt on
     * every call.
     */
    public static ArrayList<ArrayList<String>> blocksPiecesData() {
        ArrayList<ArrayList<String>> list = new ArrayList<>();
        list.add(new ArrayList<String>() {{
            add("0F00");
            add("2222");
            add("00F0");
            add("4444");
        }});
        list.add(new ArrayList<String>() {{
            add("44C0");
            add("8E00");
            add("6440");
            add("0E20");
        }});
        list.add(new ArrayList<String>() {{
            add("4460");
            add("0E80");
            add("C440");
            add("2E00");
        }});
        list.add(new ArrayList<String>() {{
            add("CC00");
            add("CC00");
            add("CC00");
            add("CC00");
        }});
        list.add(new ArrayList<String>() {{
            add("06C0");
            add("8C40");
            add("6C00");
            add("4620");
        }});
        list.add(new ArrayList<String>() {{
            add("0E40");
            add("4C40");
            add("4E00");
            add("4640");
        }});
        list.add(new ArrayList<String>() {{
            add("0C60");
            add("4C80");
            add("C600");
            add("2640");
        }});
        return list;
    }

    public static Block newBlock(int type) {
        Block block = new Block();
        block.type = type;
        // Runs before colorNum is assigned, so the cells cached here carry colour 0 until pieces()
        // is called again.
        block.generatePieces();

        switch (type) {
            case kLetterI:
                block.colorNum = 1;
                break;
            case kLetterJ:
                block.colorNum = 2;
                break;
            case kLetterL:
                block.colorNum = 3;
                break;
            case kLetterO:
                block.colorNum = 4;
                break;
            case kLetterS:
                block.colorNum = 5;
                break;
            case kLetterT:
                block.colorNum = 6;
                break;
            case kLetterZ:
                block.colorNum = 7;
                break;
            default:
        }
        return block;
    }

    public ArrayList<ArrayList<Integer>> pieces() {
        generatePieces();
        return pieces;
    }

    /**
    *    Copy block to new block
    * */
    public Block copy() {
        // Type and colour come from newBlock, then position and rotation are copied; ID and stuck
        // keep their defaults.
        Block b = newBlock(type);
        b.boardX = boardX;
        b.boardY = boardY;
        b.rotation = rotation;
        return b;
    }

    public ArrayList<ArrayList<Integer>> generatePieces() {

        ArrayList<ArrayList<Integer>> positions = new ArrayList<>();
        // rotation % 4 lets callers keep incrementing rotation, so a rotation of 5 selects the
        // same shape as 1.
        String data = blocksPiecesData().get(type).get(rotation % 4);

        // Each hex digit is a row bitmask; bit 8 is column 0, bit 1 is column 3
        for (int i = 0; i < data.length(); i++) {
            // For example, J at rotation 0 is 44C0: row 0 digit 4 gives column 1, row 1 gives
            // column 1, and row 2 digit C gives columns 0 and 1, which makes four cells, so row 3
            // is never read. A 0 digit has no case below and adds nothing.
            Integer hex = Integer.decode("0x" + data.substring(i, i + 1));

            ArrayList<ArrayList<Integer>> it = new ArrayList<>();

            int h = hex;
            switch (h) {
                case 1: {
                    ArrayList<Integer> cell = new ArrayList<>();
                    cell.add(3); cell.add(i);
                    it.add(cell);
                    break;
                }
                case 2: {
                    ArrayList<Integer> cell = new ArrayList<>();
                    cell.add(2); cell.add(i);
                    it.add(cell);
                    break;
                }
                case 4: {
                    ArrayList<Integer> cell = new ArrayList<>();
                    cell.add(1); cell.add(i);
                    it.add(cell);
                    break;
                }
                case 6:
                    for (int x = 0; x < 2; x++){
                        ArrayList<Integer> cell = new ArrayList<>();
                        cell.add(x + 1); cell.add(i);
                        it.add(cell);
                    }
                    break;
                case 8: {
                    ArrayList<Integer> cell = new ArrayList<>();
                    cell.add(0); cell.add(i);
                    it.add(cell);
                    break;
                }
                case 12:
                    for (int x = 0; x < 2; x++){
                        ArrayList<Integer> cell = new ArrayList<>();
                        cell.add(x); cell.add(i);
                        it.add(cell);
                    }
                    break;
                case 14:
                    for (int x = 0; x < 3; x++){
                        ArrayList<Integer> cell = new ArrayList<>();
                        cell.add(x); cell.add(i);
                        it.add(cell);
                    }
                    break;
                case 15:
                    for (int x = 0; x < 4; x++){
                        ArrayList<Integer> cell = new ArrayList<>();
                        cell.add(x); cell.add(i);
                        it.add(cell);
                    }
                    break;
            }

            for (int j = 0; j < it.size(); j++) {
                Integer rx = (Integer)((ArrayList)it.get(j)).get(0);
                Integer ry = (Integer)((ArrayList)it.get(j)).get(1);
                // Turns the shape-relative cell into a board cell by adding the block's position.
                rx = boardX + rx;
                ry = boardY + ry;

                ArrayList<Integer> block = new ArrayList<>();
                block.add(rx);
                block.add(ry);
                block.add(colorNum);
                positions.add(block);
            }

            // Every shape in the table has exactly four cells, so the scan stops as soon as they
            // are found.
            if (positions.size() == 4) break;
        }
        this.pieces = positions;

        return positions;
    }

}
