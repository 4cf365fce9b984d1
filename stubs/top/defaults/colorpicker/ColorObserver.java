/* Part of the top.defaults.colorpicker stand-in (see ColorPickerView.java): told of each colour the picker takes. */
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
