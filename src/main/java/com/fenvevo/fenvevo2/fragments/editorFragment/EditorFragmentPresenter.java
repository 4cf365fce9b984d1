/*
 * Turns editor tool-bar clicks and ticker text into commands on the view state that BasePresenter
 * exposes to EditorFragmentView. One tool list is built in the constructor with its first entry
 * checked. The same list object goes to the adapter through setToolListForAdapter and to callers
 * through getToolList, so flag changes made anywhere show up everywhere. clickToolElement stops
 * ticker and GIF playback, then picks view calls by tool id. For id 11 it also rewrites flags
 * across the whole list and pushes it again. getTickerCharList converts a string into one number
 * per UTF-16 unit from a fixed table.
 */
package com.fenvevo.fenvevo2.fragments.editorFragment;

import android.util.Log;

import com.fenvevo.fenvevo2.base.mvp.BasePresenter;
import com.fenvevo.fenvevo2.model.tools.Tool;
import com.fenvevo.fenvevo2.model.tools.Tools;

import java.util.Arrays;
import java.util.List;

/**
 * Presenter, которые устанавливает UI и связывает модель-вью
 */

public class EditorFragmentPresenter extends BasePresenter<EditorFragmentView> {
    private static final String TAG = "EditorFragmentPresenter";
    /**
     * The only selection state this presenter keeps is the checked and clickable flags on these
     * Tool objects, shared with the adapter and with getToolList callers.
     */
    private List<Tool> toolList;

    /**
     * Runs once per presenter. Tools().getToolList() must return at least one tool, or get(0)
     * throws IndexOutOfBoundsException as the List contract requires and the presenter cannot be
     * created.
     */
    public EditorFragmentPresenter() {
        toolList = new Tools().getToolList();
        // The first tool in list order becomes the starting selection; any other initial flags are
        // whatever Tools produced.
        toolList.get(0).setChecked(true);
    }

    /**
     * Pushes the list object itself to the view. clickToolElement calls this again after the id 11
     * rewrite so the adapter shows the new flags.
     */
    public void setToolListForAdapter() {
        getViewState().setToolListForAdapter(toolList);
    }

    /**
     * Returns the field, not a copy, so a caller that changes a Tool's checked or clickable flag
     * changes the presenter's state as well.
     */
    public List<Tool> getToolList() {
        return toolList;
    }

    /**
     * Dispatches a click by the tool's numeric id, in a fixed order. Playback of ticker and GIF is
     * stopped and the showColorPicPanel panel is hidden before any mode call, so every mode starts
     * with both stopped. An id with no case below, such as 12, gets only those preliminary steps.
     */
    void clickToolElement(Tool clickedElement) {
        // Id 2 returns before any view call, so clicking it leaves the ticker and GIF running and
        // no flags change.
        if (clickedElement.getId() == 2) {
            return;
        }
        // Reached by every id except 2, including ids that match no case in the switch.
        getViewState().stopPlayTicker();
        getViewState().stopPlayGif();
        // Id 4 is the only id that leaves the showColorPicPanel panel as it is, and it then enters
        // pipette mode, so the panel can stay open during that mode.
        if (clickedElement.getId() != 4) {
            getViewState().showColorPicPanel(false);
        }
        switch (clickedElement.getId()) {
            // Ids 0, 3, 4, 5, 9 and 11 call setColorAfterEraseMode before their own step; ids 1,
            // 6, 7, 8 and 10 do not.
            case 0:
                getViewState().setColorAfterEraseMode();
                getViewState().setDrawMode();
                break;
            // Among ids 0, 1, 3, 4 and 5, this is the only branch that skips
            // setColorAfterEraseMode.
            case 1:
                getViewState().setEraseMode();
                break;
            case 3:
                getViewState().setColorAfterEraseMode();
                getViewState().setFillColor();
                break;
            case 4:
                getViewState().setColorAfterEraseMode();
                getViewState().setPipetteMode();
                break;
            case 5:
                getViewState().setColorAfterEraseMode();
                getViewState().startTextDialog();
                break;
            // Ids 6, 7, 8, 9 and 11 call switchTextToDraw before their own step, so the rotation,
            // undo/redo, erase dialog or realtime switch always follows it.
            case 6:
                getViewState().switchTextToDraw();
                getViewState().rotateBitmap();
                break;
            // Ids 7 and 8 differ only in the flag passed to setUndoRedo: true for 7, false for 8.
            case 7:
                getViewState().switchTextToDraw();
                getViewState().setUndoRedo(true);
                break;
            case 8:
                getViewState().switchTextToDraw();
                getViewState().setUndoRedo(false);
                break;
            // Id 9 uses the same pair of calls as id 11, setColorAfterEraseMode then
            // switchTextToDraw, before opening the erase dialog.
            case 9:
                getViewState().setColorAfterEraseMode();
                getViewState().switchTextToDraw();
                getViewState().startEraseDialog();
                break;
            // The GIF panel follows the clicked tool's checked flag as it arrives. This branch
            // reads that flag and does not change it.
            case 10:
                getViewState().setVisibilityGifPanel(clickedElement.isChecked());
                break;
            // Id 11 rewrites flags on every tool in toolList, with the clicked tool's checked flag
            // as the switch. When it is checked, ids 3, 5, 6, 7, 8 and 10 become unclickable; when
            // it is unchecked, they become clickable again. Example: with id 11 checked, tool 5
            // gets clickable=false and tool 0 gets checked=true.
            case 11:
                getViewState().setColorAfterEraseMode();
                getViewState().switchTextToDraw();
                // The loop visits the shared list in its stored order. That order only affects
                // which setVisibilityGifPanel call comes last.
                for (Tool tool : toolList) {
                    switch (tool.getId()) {
                        // Any tool with id 0 ends up checked in this branch, whether id 11 is
                        // being checked or unchecked.
                        case 0:
                            tool.setChecked(true);
                            break;
                        // Each of these six ids makes its own setVisibilityGifPanel call, so the
                        // last of them visited decides the panel. The panel is false whenever they
                        // are unclickable; otherwise it follows that tool's checked flag. These
                        // tools keep their own checked flag.
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 10:
                            // Clickability is the inverse of the clicked tool's checked flag: with
                            // id 11 checked, each of these tools gets clickable=false.
                            tool.setClickable(!clickedElement.isChecked());
                            if (tool.isClickable()) {
                                getViewState().setVisibilityGifPanel(tool.isChecked());
                            } else {
                                getViewState().setVisibilityGifPanel(false);
                            }
                            break;
                        // Copies the clicked tool's checked flag onto the list entry with id 11.
                        // If both are the same object, this leaves it unchanged.
                        case 11:
                            tool.setChecked(clickedElement.isChecked());
                            break;
                        // Every id without a case here, for example 1, 2, 4 and 9, becomes
                        // clickable and unchecked. After the loop, the checked tools are tool 0,
                        // tool 11 when it is on, and any of ids 3, 5, 6, 7, 8 or 10 that were
                        // already checked.
                        default:
                            tool.setClickable(true);
                            if (tool.getId() != 11) {
                                tool.setChecked(false);
                            }
                            break;
                    }
                }
                // The list goes to the adapter only after the loop, so the view gets every flag
                // change in one push. Realtime mode is then switched on for both states of id 11.
                setToolListForAdapter();
                getViewState().setRealtimeMode(true);
                break;
        }
    }

    /**
     * Passes the radius to the view unchanged; no range check is made here.
     */
    void setSizePoint(int radius) {
        getViewState().setSizePoint(radius);
    }


    /**
     * Passes a GIF panel position and its clicked state straight to the view's adapter update. The
     * position is not checked against any size here.
     */
    public void setPositionGif(int position, boolean clickedState) {
        getViewState().updateGifPanelAdapter(position, clickedState);
    }

    /**
     * Maps each UTF-16 unit of text to a number from the table below and returns an array of the
     * same length. A null text throws NullPointerException at text.length(), and an empty text
     * returns an empty array. A character outside the Basic Multilingual Plane takes two slots;
     * neither surrogate has a case, so both stay 0. Example: "Hi!" gives [31, 34, 95].
     */
    public int[] getTickerCharList(String text) {
        // A new int array starts filled with 0, which is the value left in any slot the loop does
        // not write.
        int[] charNumList = new int[text.length()];
        for (int charNum = 0; charNum < text.length(); charNum++) {
            char tickerChar = text.charAt(charNum);
            // 224 is what gets written when a matching case assigns no number of its own. Only 'Ż'
            // and 'ż' do that, so both give 224.
            int tickerCharNum = 224;
            // Starts true, so every matching case writes its number; only the default branch turns
            // it off. The assignments of true inside individual cases do not change it.
            boolean isBackspace = true;
            // Logs each character and its numeric code at debug level, one line per UTF-16 unit,
            // so a long text produces as many log lines as it has units.
            Log.d("editor_prsntr_log", "getTickerCharList: " + tickerChar + " = " + (int) tickerChar);
            switch (tickerChar) {
                // '0' maps to 134, while '1' to '9' take the consecutive values 125 to 133. For
                // example "10" gives [125, 134].
                case '0':
                    tickerCharNum = 134;
                    break;
                case '1':
                    tickerCharNum = 125;
                    isBackspace = true;
                    break;
                case '2':
                    tickerCharNum = 126;
                    isBackspace = true;
                    break;
                case '3':
                    tickerCharNum = 127;
                    break;
                case '4':
                    tickerCharNum = 128;
                    break;
                case '5':
                    tickerCharNum = 129;
                    break;
                case '6':
                    tickerCharNum = 130;
                    break;
                case '7':
                    tickerCharNum = 131;
                    break;
                case '8':
                    tickerCharNum = 132;
                    break;
                case '9':
                    tickerCharNum = 133;
                    break;
                // Plain Latin letters pair by case: each capital gets an odd number and its small
                // letter the next even one, as 'A' 1 and 'a' 2, or 'Z' 91 and 'z' 92. The numbers
                // skip ranges such as 3 to 10 and 19 to 26, which accented vowels further down
                // fill.
                case 'A':
                    tickerCharNum = 1;
                    break;
                case 'B':
                    tickerCharNum = 11;
                    break;
                case 'C':
                    tickerCharNum = 13;
                    break;
                case 'D':
                    tickerCharNum = 15;
                    break;
                case 'E':
                    tickerCharNum = 17;
                    break;
                case 'F':
                    tickerCharNum = 27;
                    break;
                case 'G':
                    tickerCharNum = 29;
                    break;
                case 'H':
                    tickerCharNum = 31;
                    break;
                case 'I':
                    tickerCharNum = 33;
                    break;
                case 'J':
                    tickerCharNum = 41;
                    break;
                case 'K':
                    tickerCharNum = 43;
                    break;
                case 'L':
                    tickerCharNum = 45;
                    break;
                case 'M':
                    tickerCharNum = 47;
                    break;
                case 'N':
                    tickerCharNum = 49;
                    break;
                case 'O':
                    tickerCharNum = 53;
                    break;
                case 'P':
                    tickerCharNum = 63;
                    break;
                case 'Q':
                    tickerCharNum = 65;
                    break;
                case 'R':
                    tickerCharNum = 67;
                    break;
                case 'S':
                    tickerCharNum = 69;
                    break;
                case 'T':
                    tickerCharNum = 71;
                    break;
                case 'U':
                    tickerCharNum = 73;
                    break;
                case 'V':
                    tickerCharNum = 83;
                    break;
                case 'W':
                    tickerCharNum = 85;
                    break;
                case 'X':
                    tickerCharNum = 87;
                    break;
                case 'Y':
                    tickerCharNum = 89;
                    break;
                case 'Z':
                    tickerCharNum = 91;
                    break;
                // Brackets, caret and backtick take values inside the 93 to 124 block shared with
                // the punctuation near the end of the switch.
                case '[':
                    tickerCharNum = 116;
                    break;
                case ']':
                    tickerCharNum = 117;
                    isBackspace = true;
                    break;
                case '^':
                    tickerCharNum = 109;
                    isBackspace = true;
                    break;
                case '`':
                    tickerCharNum = 124;
                    break;
                // Each small letter sits one above its capital, for example 'b' 12 after 'B' 11
                // and 'o' 54 after 'O' 53.
                case 'a':
                    tickerCharNum = 2;
                    break;
                case 'b':
                    tickerCharNum = 12;
                    break;
                case 'c':
                    tickerCharNum = 14;
                    break;
                case 'd':
                    tickerCharNum = 16;
                    break;
                case 'e':
                    tickerCharNum = 18;
                    break;
                case 'f':
                    tickerCharNum = 28;
                    break;
                case 'g':
                    tickerCharNum = 30;
                    break;
                case 'h':
                    tickerCharNum = 32;
                    break;
                case 'i':
                    tickerCharNum = 34;
                    break;
                case 'j':
                    tickerCharNum = 42;
                    break;
                case 'k':
                    tickerCharNum = 44;
                    break;
                case 'l':
                    tickerCharNum = 46;
                    break;
                case 'm':
                    tickerCharNum = 48;
                    break;
                case 'n':
                    tickerCharNum = 50;
                    break;
                case 'o':
                    tickerCharNum = 54;
                    break;
                case 'p':
                    tickerCharNum = 64;
                    break;
                case 'q':
                    tickerCharNum = 66;
                    break;
                case 'r':
                    tickerCharNum = 68;
                    break;
                case 's':
                    tickerCharNum = 70;
                    break;
                case 't':
                    tickerCharNum = 72;
                    break;
                case 'u':
                    tickerCharNum = 74;
                    break;
                case 'v':
                    tickerCharNum = 84;
                    break;
                case 'w':
                    tickerCharNum = 86;
                    break;
                case 'x':
                    tickerCharNum = 88;
                    break;
                case 'y':
                    tickerCharNum = 90;
                    break;
                case 'z':
                    tickerCharNum = 92;
                    break;
                // Braces give 114 and 115 and the tilde gives 123. Like every listed case, they
                // are stored because isBackspace is already true.
                case '{':
                    tickerCharNum = 114;
                    break;
                case '}':
                    tickerCharNum = 115;
                    isBackspace = true;
                    break;
                case '~':
                    tickerCharNum = 123;
                    isBackspace = true;
                    break;
                // The escaped code point here and the inverted exclamation and question marks take
                // 208, 211 and 210. The two escaped code points later in the switch take 213 and
                // 212.
                case '\u0097':
                    tickerCharNum = 208;
                    break;
                case '¡':
                    tickerCharNum = 211;
                    break;
                case '¿':
                    tickerCharNum = 210;
                    break;
                // Accented vowels fill the gaps between the plain letters, with capital odd and
                // small even in pairs such as 'Á' 3 and 'á' 4, 'É' 19 and 'é' 20, or 'Ü' 77 and
                // 'ü' 78.
                case 'À':
                    tickerCharNum = 5;
                    break;
                case 'Á':
                    tickerCharNum = 3;
                    break;
                case 'Â':
                    tickerCharNum = 7;
                    break;
                // 'Ã' and 'ã' both give 214, so the result does not keep the case of this letter.
                case 'Ã':
                    isBackspace = true;
                    tickerCharNum = 214;
                    break;
                case 'Ä':
                    tickerCharNum = 9;
                    break;
                case 'Å':
                    tickerCharNum = 219;
                    break;
                // Some Latin-1 letters outside that vowel pattern use values between 201 and 252,
                // for instance 'Ç' 201 and 'ç' 202, or 'Å' 219 and 'å' 218.
                case 'Æ':
                    tickerCharNum = 222;
                    break;
                case 'Ç':
                    tickerCharNum = 201;
                    break;
                case 'È':
                    tickerCharNum = 21;
                    break;
                case 'É':
                    tickerCharNum = 19;
                    break;
                case 'Ê':
                    tickerCharNum = 25;
                    break;
                case 'Ë':
                    tickerCharNum = 23;
                    break;
                // 'Ì' gives 282 while 'ì' gives 217, so this pair does not sit next to each other
                // the way 'Í' 35 and 'í' 36 do.
                case 'Ì':
                    tickerCharNum = 282;
                    break;
                case 'Í':
                    tickerCharNum = 35;
                    break;
                case 'Î':
                    tickerCharNum = 37;
                    break;
                case 'Ï':
                    tickerCharNum = 39;
                    break;
                case 'Ð':
                    tickerCharNum = 241;
                    break;
                case 'Ñ':
                    tickerCharNum = 51;
                    break;
                case 'Ò':
                    tickerCharNum = 57;
                    break;
                case 'Ó':
                    tickerCharNum = 55;
                    break;
                case 'Ô':
                    tickerCharNum = 59;
                    break;
                case 'Õ':
                    tickerCharNum = 252;
                    break;
                case 'Ö':
                    tickerCharNum = 61;
                    break;
                case 'Ø':
                    tickerCharNum = 223;
                    break;
                case 'Ù':
                    tickerCharNum = 79;
                    break;
                case 'Ú':
                    tickerCharNum = 75;
                    break;
                case 'Û':
                    tickerCharNum = 81;
                    break;
                case 'Ü':
                    tickerCharNum = 77;
                    break;
                case 'ß':
                    tickerCharNum = 216;
                    break;
                case 'à':
                    tickerCharNum = 6;
                    break;
                case 'á':
                    tickerCharNum = 4;
                    break;
                case 'â':
                    tickerCharNum = 8;
                    break;
                case 'ã':
                    isBackspace = true;
                    tickerCharNum = 214;
                    break;
                case 'ä':
                    tickerCharNum = 10;
                    break;
                case 'å':
                    tickerCharNum = 218;
                    break;
                case 'æ':
                    tickerCharNum = 220;
                    break;
                case 'ç':
                    tickerCharNum = 202;
                    break;
                case 'è':
                    tickerCharNum = 22;
                    break;
                case 'é':
                    tickerCharNum = 20;
                    break;
                case 'ê':
                    tickerCharNum = 26;
                    break;
                case 'ë':
                    tickerCharNum = 24;
                    break;
                case 'ì':
                    tickerCharNum = 217;
                    break;
                case 'í':
                    tickerCharNum = 36;
                    break;
                case 'î':
                    tickerCharNum = 38;
                    break;
                case 'ï':
                    tickerCharNum = 40;
                    break;
                case 'ñ':
                    tickerCharNum = 52;
                    break;
                case 'ò':
                    tickerCharNum = 58;
                    break;
                case 'ó':
                    tickerCharNum = 56;
                    break;
                case 'ô':
                    tickerCharNum = 60;
                    break;
                case 'õ':
                    tickerCharNum = 215;
                    break;
                case 'ö':
                    tickerCharNum = 62;
                    break;
                case 'ø':
                    tickerCharNum = 221;
                    break;
                case 'ù':
                    tickerCharNum = 80;
                    break;
                case 'ú':
                    tickerCharNum = 76;
                    break;
                case 'û':
                    tickerCharNum = 82;
                    break;
                case 'ü':
                    tickerCharNum = 78;
                    break;
                case 'ý':
                    tickerCharNum = 238;
                    break;
                // Latin Extended-A letters take values from 203 to 287, and capital and small are
                // often not adjacent: 'Ā' is 259 and 'ā' is 267.
                case 'Ā':
                    tickerCharNum = 259;
                    break;
                case 'ā':
                    tickerCharNum = 267;
                    break;
                case 'Ă':
                    tickerCharNum = 286;
                    break;
                case 'ă':
                    tickerCharNum = 284;
                    break;
                case 'Ą':
                    tickerCharNum = 271;
                    break;
                case 'ą':
                    tickerCharNum = 227;
                    break;
                case 'ć':
                    tickerCharNum = 229;
                    break;
                case 'Ċ':
                    tickerCharNum = 280;
                    break;
                case 'ċ':
                    tickerCharNum = 277;
                    break;
                case 'Č':
                    tickerCharNum = 248;
                    break;
                case 'č':
                    tickerCharNum = 235;
                    break;
                case 'đ':
                    tickerCharNum = 240;
                    break;
                case 'Ē':
                    tickerCharNum = 254;
                    break;
                case 'ē':
                    tickerCharNum = 262;
                    break;
                case 'Ė':
                    tickerCharNum = 273;
                    break;
                case 'ė':
                    tickerCharNum = 268;
                    break;
                case 'Ę':
                    tickerCharNum = 272;
                    break;
                case 'ę':
                    tickerCharNum = 232;
                    break;
                case 'ě':
                    tickerCharNum = 233;
                    break;
                // 'Ğ' and 'ğ' are adjacent at 203 and 204, unlike the 'Ā' and 'ā' pair above.
                case 'Ğ':
                    tickerCharNum = 203;
                    break;
                case 'ğ':
                    tickerCharNum = 204;
                    break;
                case 'Ġ':
                    tickerCharNum = 281;
                    break;
                case 'ġ':
                    tickerCharNum = 278;
                    break;
                case 'Ģ':
                    tickerCharNum = 256;
                    break;
                case 'ģ':
                    tickerCharNum = 264;
                    break;
                case 'Ħ':
                    tickerCharNum = 283;
                    break;
                case 'ħ':
                    tickerCharNum = 279;
                    break;
                case 'Ī':
                    tickerCharNum = 258;
                    break;
                case 'ī':
                    tickerCharNum = 266;
                    break;
                case 'Į':
                    tickerCharNum = 274;
                    break;
                case 'į':
                    tickerCharNum = 269;
                    break;
                case 'Ł':
                    tickerCharNum = 231;
                    break;
                case 'ł':
                    tickerCharNum = 226;
                    break;
                case 'Ķ':
                    tickerCharNum = 255;
                    break;
                case 'ķ':
                    tickerCharNum = 263;
                    break;
                case 'Ļ':
                    tickerCharNum = 260;
                    break;
                case 'ļ':
                    tickerCharNum = 253;
                    break;
                case 'ľ':
                    tickerCharNum = 249;
                    break;
                case 'ń':
                    tickerCharNum = 228;
                    break;
                case 'Ņ':
                    tickerCharNum = 257;
                    break;
                case 'ņ':
                    tickerCharNum = 265;
                    break;
                case 'ň':
                    tickerCharNum = 251;
                    break;
                case 'Ő':
                    tickerCharNum = 244;
                    break;
                case 'ő':
                    tickerCharNum = 242;
                    break;
                // 'Œ' and 'œ' fall through to one body, so both give 209.
                case 'Œ':
                case 'œ':
                    isBackspace = true;
                    tickerCharNum = 209;
                    break;
                case 'ř':
                    tickerCharNum = 236;
                    break;
                case 'ś':
                    tickerCharNum = 225;
                    break;
                case 'Ş':
                    tickerCharNum = 207;
                    break;
                case 'Š':
                    tickerCharNum = 246;
                    break;
                case 'š':
                    tickerCharNum = 234;
                    break;
                case 'Ţ':
                    tickerCharNum = 287;
                    break;
                case 'ţ':
                    tickerCharNum = 285;
                    break;
                case 'ť':
                    tickerCharNum = 250;
                    break;
                case 'Ū':
                    tickerCharNum = 276;
                    break;
                case 'ū':
                    tickerCharNum = 261;
                    break;
                case 'ů':
                    tickerCharNum = 239;
                    break;
                case 'Ű':
                    tickerCharNum = 245;
                    break;
                case 'ű':
                    tickerCharNum = 243;
                    break;
                case 'Ų':
                    tickerCharNum = 275;
                    break;
                case 'ų':
                    tickerCharNum = 270;
                    break;
                case 'ź':
                    tickerCharNum = 230;
                    break;
                // 'Ż' and 'ż' fall through to a body that assigns nothing. tickerCharNum keeps its
                // initial 224 and isBackspace stays true, so 224 is stored for both.
                case 'Ż':
                case 'ż':
                    break;
                case 'Ž':
                    tickerCharNum = 247;
                    break;
                case 'ž':
                    tickerCharNum = 237;
                    break;
                case '\u0363':
                    tickerCharNum = 213;
                    break;
                case '\u0366':
                    tickerCharNum = 212;
                    break;
                // Cyrillic letters run from 135 to 200, capital odd and small the next even value.
                // 'Ё' 147 and 'ё' 148 sit between 'Е'/'е' and 'Ж'/'ж'. For example "Да" gives
                // [143, 136].
                case 'Ё':
                    tickerCharNum = 147;
                    break;
                case 'А':
                    tickerCharNum = 135;
                    break;
                case 'Б':
                    tickerCharNum = 137;
                    break;
                case 'В':
                    tickerCharNum = 139;
                    break;
                case 'Г':
                    tickerCharNum = 141;
                    break;
                case 'Д':
                    tickerCharNum = 143;
                    break;
                case 'Е':
                    tickerCharNum = 145;
                    break;
                case 'Ж':
                    tickerCharNum = 149;
                    break;
                case 'З':
                    tickerCharNum = 151;
                    break;
                case 'И':
                    tickerCharNum = 153;
                    break;
                case 'Й':
                    tickerCharNum = 155;
                    break;
                case 'К':
                    tickerCharNum = 157;
                    break;
                case 'Л':
                    tickerCharNum = 159;
                    break;
                case 'М':
                    tickerCharNum = 161;
                    break;
                case 'Н':
                    tickerCharNum = 163;
                    break;
                case 'О':
                    tickerCharNum = 165;
                    break;
                case 'П':
                    tickerCharNum = 167;
                    break;
                case 'Р':
                    tickerCharNum = 169;
                    break;
                case 'С':
                    tickerCharNum = 171;
                    break;
                case 'Т':
                    tickerCharNum = 173;
                    break;
                case 'У':
                    tickerCharNum = 175;
                    break;
                case 'Ф':
                    tickerCharNum = 177;
                    break;
                case 'Х':
                    tickerCharNum = 179;
                    break;
                case 'Ц':
                    tickerCharNum = 181;
                    break;
                case 'Ч':
                    tickerCharNum = 183;
                    break;
                case 'Ш':
                    tickerCharNum = 185;
                    break;
                case 'Щ':
                    tickerCharNum = 187;
                    break;
                case 'Ъ':
                    tickerCharNum = 189;
                    break;
                case 'Ы':
                    tickerCharNum = 191;
                    break;
                case 'Ь':
                    tickerCharNum = 193;
                    break;
                case 'Э':
                    tickerCharNum = 195;
                    break;
                case 'Ю':
                    tickerCharNum = 197;
                    break;
                case 'Я':
                    tickerCharNum = 199;
                    break;
                // The small Cyrillic letters mirror the capitals one value higher, ending with 'я'
                // 200 after 'Я' 199.
                case 'а':
                    tickerCharNum = 136;
                    break;
                case 'б':
                    tickerCharNum = 138;
                    break;
                case 'в':
                    tickerCharNum = 140;
                    break;
                case 'г':
                    tickerCharNum = 142;
                    break;
                case 'д':
                    tickerCharNum = 144;
                    break;
                case 'е':
                    tickerCharNum = 146;
                    break;
                case 'ж':
                    tickerCharNum = 150;
                    break;
                case 'з':
                    tickerCharNum = 152;
                    break;
                case 'и':
                    tickerCharNum = 154;
                    break;
                case 'й':
                    tickerCharNum = 156;
                    break;
                case 'к':
                    tickerCharNum = 158;
                    break;
                case 'л':
                    tickerCharNum = 160;
                    break;
                case 'м':
                    tickerCharNum = 162;
                    break;
                case 'н':
                    tickerCharNum = 164;
                    break;
                case 'о':
                    tickerCharNum = 166;
                    break;
                case 'п':
                    tickerCharNum = 168;
                    break;
                case 'р':
                    tickerCharNum = 170;
                    break;
                case 'с':
                    tickerCharNum = 172;
                    break;
                case 'т':
                    tickerCharNum = 174;
                    break;
                case 'у':
                    tickerCharNum = 176;
                    break;
                case 'ф':
                    tickerCharNum = 178;
                    break;
                case 'х':
                    tickerCharNum = 180;
                    break;
                case 'ц':
                    tickerCharNum = 182;
                    break;
                case 'ч':
                    tickerCharNum = 184;
                    break;
                case 'ш':
                    tickerCharNum = 186;
                    break;
                case 'щ':
                    tickerCharNum = 188;
                    break;
                case 'ъ':
                    tickerCharNum = 190;
                    break;
                case 'ы':
                    tickerCharNum = 192;
                    break;
                case 'ь':
                    tickerCharNum = 194;
                    break;
                case 'э':
                    tickerCharNum = 196;
                    break;
                case 'ю':
                    tickerCharNum = 198;
                    break;
                case 'я':
                    tickerCharNum = 200;
                    break;
                case 'ё':
                    tickerCharNum = 148;
                    break;
                // 'І' and 'і' take 205 and 206, after the Cyrillic block that ends at 200.
                case 'І':
                    tickerCharNum = 205;
                    break;
                case 'і':
                    tickerCharNum = 206;
                    break;
                // Together with the bracket cases above, punctuation and symbols use each value
                // from 93 to 124 exactly once: '.' 93, ',' 94, '!' 95, '?' 96, '<' 121.
                case '№':
                    tickerCharNum = 108;
                    break;
                case '?':
                    tickerCharNum = 96;
                    break;
                case '@':
                    tickerCharNum = 97;
                    break;
                case '!':
                    tickerCharNum = 95;
                    break;
                case '(':
                    tickerCharNum = 118;
                    break;
                case ')':
                    tickerCharNum = 119;
                    break;
                case '*':
                    tickerCharNum = 102;
                    break;
                case '+':
                    tickerCharNum = 105;
                    break;
                case ',':
                    isBackspace = true;
                    tickerCharNum = 94;
                    break;
                case '-':
                    tickerCharNum = 103;
                    break;
                case '.':
                    isBackspace = true;
                    tickerCharNum = 93;
                    break;
                case '/':
                    tickerCharNum = 104;
                    break;
                case ';':
                    tickerCharNum = 110;
                    break;
                case '"':
                    tickerCharNum = 111;
                    break;
                case '\'':
                    tickerCharNum = 107;
                    break;
                case '#':
                    tickerCharNum = 98;
                    break;
                case '$':
                    tickerCharNum = 99;
                    break;
                case '%':
                    tickerCharNum = 100;
                    break;
                case '&':
                    tickerCharNum = 101;
                    break;
                case ':':
                    tickerCharNum = 120;
                    break;
                case '<':
                    tickerCharNum = 121;
                    break;
                case '=':
                    tickerCharNum = 106;
                    break;
                case '>':
                    tickerCharNum = 122;
                    break;
                case '«':
                    tickerCharNum = 112;
                    break;
                // A space maps to 0, the same value left for unlisted characters, so the returned
                // array cannot tell a space from an unknown character.
                case ' ':
                    tickerCharNum = 0;
                    break;
                case '»':
                    tickerCharNum = 113;
                    break;
                // Reached for characters such as '_', '|' or a tab. The tickerCharNum set here is
                // never stored, because isBackspace is false.
                default:
                    // unknown characters leave their slot at 0
                    tickerCharNum = 0;
                    isBackspace = false;
                    break;
            }
            // This is the only write into the array; when the check is false the slot keeps 0.
            // Example: "a_b" gives [2, 0, 12].
            if (isBackspace) {
                charNumList[charNum] = tickerCharNum;
            }
        }
        // Logs the whole result once per call, after the loop has filled it.
        Log.d("editor_prsntr_log", "getTickerCharList: charNumList = " + Arrays.toString(charNumList));
        // Each call returns a new array, so the caller can change it without affecting later
        // calls.
        return charNumList;
    }
}
