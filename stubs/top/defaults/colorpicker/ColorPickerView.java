/*
 * Stand-in for top.defaults.colorpicker's ColorPickerView, which the registry does not serve: a colour field (hue
 * across; white at the top, the full hue in the middle, black at the bottom) that takes the touched colour and tells
 * its observers. setInitialColor sets the colour from code and tells them too (fromUser false).
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private static final int COLUMNS = 60;
    private static final int ROWS = 41;

    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint paint = new Paint();
    private final Bitmap field = Bitmap.createBitmap(COLUMNS, ROWS, Bitmap.Config.ARGB_8888);
    private int color = Color.WHITE;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int x = 0; x < COLUMNS; x++) {
            for (int y = 0; y < ROWS; y++) {
                field.setPixel(x, y, colorAt((float) x / (COLUMNS - 1), (float) y / (ROWS - 1)));
            }
        }
    }

    /** fx, fy in 0..1: fx picks the hue, fy runs from white through the full hue to black. */
    private static int colorAt(float fx, float fy) {
        float hue = 359f * fx;
        float saturation = Math.min(1f, 2f * fy);
        float value = Math.min(1f, 2f * (1f - fy));
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    public void setInitialColor(int color) {
        this.color = color;
        notifyObservers(false);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
    }

    private void notifyObservers(boolean fromUser) {
        for (ColorObserver observer : observers) {
            observer.onColor(color, fromUser, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(field, null, new Rect(0, 0, getWidth(), getHeight()), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float fx = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        float fy = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        color = colorAt(fx, fy);
        notifyObservers(true);
        return true;
    }
}
