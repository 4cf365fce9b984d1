/*
 * Stand-in for com.flask.colorpicker, which the registry does not serve: a square of density x density swatches
 * (hue across; light at the top, dark at the bottom) whose touched swatch becomes the selected colour. Every wheel
 * type shows this same square.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final Paint paint = new Paint();
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private int colorAt(int column, int row) {
        float hue = 360f * column / density;
        float saturation = Math.min(1f, 2f * (row + 1) / density);
        float value = Math.min(1f, 2f * (density - row) / density);
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / density;
        for (int column = 0; column < density; column++) {
            for (int row = 0; row < density; row++) {
                paint.setColor(colorAt(column, row));
                canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        float cell = (float) getWidth() / density;
        int column = Math.max(0, Math.min(density - 1, (int) (event.getX() / cell)));
        int row = Math.max(0, Math.min(density - 1, (int) (event.getY() / cell)));
        selectedColor = colorAt(column, row);
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
