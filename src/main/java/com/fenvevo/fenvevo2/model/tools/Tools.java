/*
 * Builds a fixed, ordered list of twelve drawing tools, each pairing an ID constant with a string
 * resource and a drawable. getToolList hands out the internal list itself, so a caller that adds,
 * removes or reorders entries changes it for every user of this instance. The nested annotation
 * types only serve as holders for int constants. resImage and resName repeat the drawable and
 * string references the constructor passes directly.
 */
package com.fenvevo.fenvevo2.model.tools;

import com.fenvevo.fenvevo2.R;

import java.util.ArrayList;
import java.util.List;

public class Tools {
    private List<Tool> toolList = new ArrayList<>();

    public Tools() {
        // Entries are added in ID order 0 to 11, so a tool's list index equals its ID only while
        // this order and the ID values stay in step.
        toolList.add(new Tool(Tools.ID.pen, R.string.pen, R.drawable.pen_icon));
        toolList.add(new Tool(Tools.ID.erase, R.string.erase, R.drawable.eraser_icon));
        toolList.add(new Tool(Tools.ID.size, R.string.size, R.drawable.point_size));
        toolList.add(new Tool(Tools.ID.fill, R.string.fill, R.drawable.fill_icon));
        toolList.add(new Tool(Tools.ID.pipette, R.string.pipette, R.drawable.pipette_icon));
        toolList.add(new Tool(Tools.ID.text, R.string.text, R.drawable.text_icon));
        toolList.add(new Tool(Tools.ID.rotate, R.string.rotate, R.drawable.rotate_icon));
        toolList.add(new Tool(Tools.ID.undo, R.string.undo, R.drawable.undo_icon));
        toolList.add(new Tool(Tools.ID.redo, R.string.redo, R.drawable.redo_icon));
        toolList.add(new Tool(Tools.ID.clear, R.string.clear_tool, R.drawable.clear_icon));
        toolList.add(new Tool(Tools.ID.gif, R.string.gif, R.drawable.frame_icon));
        toolList.add(new Tool(Tools.ID.realtime, R.string.realtime, R.drawable.wifi_icon));
    }

    /**
     * The mutable backing list is returned, not a copy.
     */
    public List<Tool> getToolList() {
        return toolList;
    }

    /**
     * Used as a namespace of constants: fields in an annotation type are implicitly public, static
     * and final.
     */
    public @interface ID {
        int pen = 0;
        int erase = 1;
        int size = 2;
        int fill = 3;
        int pipette = 4;
        int text = 5;
        int rotate = 6;
        int undo = 7;
        int redo = 8;
        int clear = 9;
        int gif = 10;
        int realtime = 11;
    }

    /**
     * The constructor does not read these constants. Changing a tool's icon means updating both
     * here and the matching add call.
     */
    @interface resImage {
        int pen = R.drawable.pen_icon;
        int erase = R.drawable.eraser_icon;
        int size = R.drawable.point_size;
        int fill = R.drawable.fill_icon;
        int pipette = R.drawable.pipette_icon;
        int text = R.drawable.text_icon;
        int rotate = R.drawable.rotate_icon;
        int undo = R.drawable.undo_icon;
        int redo = R.drawable.redo_icon;
        int clear = R.drawable.clear_icon;
        int gif = R.drawable.frame_icon;
        int realtime = R.drawable.wifi_icon;
    }

    /**
     * Holds the same string references as the constructor, including clear_tool for clear, and
     * must be kept in step with it by hand.
     */
    @interface resName {
        int pen = R.string.pen;
        int erase = R.string.erase;
        int size = R.string.size;
        int fill = R.string.fill;
        int pipette = R.string.pipette;
        int text = R.string.text;
        int rotate = R.string.rotate;
        int undo = R.string.undo;
        int redo = R.string.redo;
        int clear = R.string.clear_tool;
        int gif = R.string.gif;
        int realtime = R.string.realtime;
    }
}
