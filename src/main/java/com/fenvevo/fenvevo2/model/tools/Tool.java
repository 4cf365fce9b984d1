package com.fenvevo.fenvevo2.model.tools;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * One editor tool: its id from Tools.ID, its name and icon resources, and whether it is checked
 * and can be clicked. A new tool is unchecked and clickable.
 */
public class Tool {
    private final int id;
    private final int resName;
    private final int resIcon;
    private boolean checked;
    private boolean clickable = true;

    public Tool(int id, @StringRes int resName, @DrawableRes int resIcon) {
        this.id = id;
        this.resName = resName;
        this.resIcon = resIcon;
    }

    public int getId() {
        return id;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
