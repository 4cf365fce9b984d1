/* Part of the com.flask.colorpicker stand-in (see ColorPickerView.java): the dialog's button, given the chosen colour. */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
