/* Part of the com.flask.colorpicker stand-in (see ColorPickerView.java): told of each colour the user touches. */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
