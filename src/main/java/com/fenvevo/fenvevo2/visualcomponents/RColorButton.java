/*
 * Round color swatch view: a filled circle centered in the view, with an optional ring in a border
 * color. It stores its click listener itself instead of passing it to View, and onTouchEvent calls
 * it as soon as a finger goes down. The circle's center and radius come from the size given at
 * measure time.
 */
package com.fenvevo.fenvevo2.visualcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RColorButton extends View {
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Default fill; setColor redraws at once, but setBdColor and setWithBorder take effect only at
     * the next redraw.
     */
    private int color = 0xfffaec3e;
    private int borderColor = 0xffffffff;
    private float size = 1.0f;
    private RectF rect;
    private Paint paint;
    private boolean withBorder;
    /**
     * Computed during measure and 0 before it, so the circle has no size until the view is laid
     * out.
     */
    private float xCenterCircle;
    private float yCenterCircle;
    private float radius;

    public RColorButton(Context context) {
        super(context);
        this.context = context;
        rect = new RectF();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public RColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rect = new RectF();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    @Override
    public void onMeasure (int width_measure_spec, int height_measure_spec) {
        int width_mode = MeasureSpec.getMode(width_measure_spec);
        int height_mode = MeasureSpec.getMode(height_measure_spec);
        int width_set_size = MeasureSpec.getSize(width_measure_spec);
        int height_set_size = MeasureSpec.getSize(height_measure_spec);

        if (!isInEditMode()) {
            measureElementPlacement(width_set_size, height_set_size);
        }

        int final_width = Math.max(getMeasuredHeight(), getMeasuredWidth());
        int final_height = Math.max(getMeasuredHeight(), getMeasuredWidth());

        // The view takes the size offered by the parent; the circle is placed inside it by
        // measureElementPlacement.
        setMeasuredDimension(width_set_size, height_set_size);
    }

    /**
     * size is 90% of the shorter side and rect is centered in the view. The circle is centered in
     * rect: a 100x200 view gives center (50,100) and radius 36.
     */
    private void measureElementPlacement(int width, int height) {
        if (width > height) {
            size = height * 0.9f;
            rect.left = (width - size) / 2;
            rect.right = rect.left + size;
            rect.top = (height - size) / 2;
            rect.bottom = rect.top + size;
        } else {
            size = width * 0.9f;
            rect.top = (height - size) / 2;
            rect.bottom = rect.top + size;
            rect.left = (width - size) / 2;
            rect.right = rect.left + size;
        }

        xCenterCircle = rect.left + size / 2;
        yCenterCircle = rect.top + size / 2;
        radius = size / 2.5f;
    }

    /**
     * The listener is kept here instead of being passed to View, so View's own click handling
     * never calls it; onTouchEvent does.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setColor(int c) {
        color = c;
        invalidate();
    }

    /**
     * Returns the fill color, not the border color.
     */
    public int getcColor() {
        return color;
    }

    public void setBdColor(int c) {
        borderColor = c;
    }

    public void setWithBorder(boolean b) {
        withBorder = b;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The style and color are reset on every draw because the border pass leaves the paint in
        // stroke mode.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        canvas.drawCircle(xCenterCircle, yCenterCircle, radius, paint);
        if (withBorder) {
            paint.setStyle(Paint.Style.STROKE);
            // The ring is size/40 wide (2.25 px when size is 90) and centered on the circle's
            // edge, so half of it lies outside the radius.
            paint.setStrokeWidth(size / 40.0f);
            paint.setColor(borderColor);
            canvas.drawCircle(xCenterCircle, yCenterCircle, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction includes the pointer index for secondary-pointer events, so those never match
        // the three accepted actions and are not consumed.
        int action = event.getAction();

        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE &&
                action != MotionEvent.ACTION_UP)
            return false;

        // Get the coordinates of the button press center
        float x = event.getX();
        float y = event.getY();

        // The click fires when the finger goes down, not on release; returning true lets later
        // MOVE and UP events arrive here, where they return false.
        if (action == MotionEvent.ACTION_DOWN)
        {
            if (clickListener != null)
                clickListener.onClick(this);
            return true;
        }

        return false;
    }
}
