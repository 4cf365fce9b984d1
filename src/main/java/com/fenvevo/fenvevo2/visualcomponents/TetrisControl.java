/*
 * Touch gamepad that draws a gamepad bitmap scaled into a centered square and turns presses into
 * direction calls. The area around the square's center is split into four arm zones using a
 * half-width of size/6. Pressing in the left, right or up zone calls the matching listener method
 * once. The down zone calls downPressed(4) on press and downPressed(1) on release.
 */
package com.fenvevo.fenvevo2.visualcomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvevo.fenvevo2.R;

public class TetrisControl extends View {
    private Context context;
    private TetrisControlInterface listener;
    /**
     * Decoded once in the constructor; srcRect is taken from its size, and drawBitmap scales that
     * region into rect.
     */
    private Bitmap bitmap;
    private RectF rect;
    private Rect srcRect;
    private Paint paint;
    /**
     * Side of the square drawing area, 90% of the shorter side of the view; the touch zones are
     * derived from it.
     */
    private float size = 1.0f;

    public TetrisControl(Context context) {
        super(context);
        this.context = context;
        rect = new RectF();
        bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.gamepad);
        srcRect = new  Rect();
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = bitmap.getWidth() - 1;
        srcRect.bottom = bitmap.getHeight() - 1;
        paint = new Paint();
    }

    public TetrisControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rect = new RectF();
        bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.gamepad);
        srcRect = new  Rect();
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = bitmap.getWidth() - 1;
        srcRect.bottom = bitmap.getHeight() - 1;
        paint = new Paint();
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

        setMeasuredDimension(width_set_size, height_set_size);
    }

    /**
     * The square is centered on both axes. For example, a 400x300 view gives size 270, left 65,
     * right 335, top 15 and bottom 285.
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
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Scales srcRect of the bitmap into the centered square rect.
        if (bitmap != null)
            canvas.drawBitmap(bitmap, srcRect, rect, paint);
    }

    public void setListener (TetrisControlInterface listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, no touch is consumed.
        if (listener == null)
            return false;

        // The cast applies to the sum before the division by 2, so the center is an integer; rect
        // 65..335 gives centerX 200.
        int centerX = (int)(rect.left + rect.right) / 2;
        int centerY = (int)(rect.top + rect.bottom) / 2;
        int action = event.getAction();

        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE &&
                action != MotionEvent.ACTION_UP)
            return false;

        // Get the coordinates of the button press center
        int x = (int) event.getX();
        int y = (int) event.getY();

        // CHECK IF ONE OF THE EVENTS ACTIVATES THE EVENT BUTTOMS
        if (action == MotionEvent.ACTION_DOWN) {
            // Check if left is pressed and if true perform corresponding action
            if (x < (centerX - size / 6.0f) && y > (centerY - size / 6.0f) && y < (centerY + size / 6.0f)) {
                // The left zone lies left of the central band and within size/6 of centerY
                // vertically. With size 270 and center (200, 150), that is x < 155 and 105 < y <
                // 195. The four zones do not overlap, and the corners and the central square match
                // none of them.
                listener.leftPressed();
                return true;
            }

            // Check if right is pressed and if true perform corresponding action
            if (x > (centerX + size / 6.0f) && y > (centerY - size / 6.0f) && y < (centerY + size / 6.0f)) {
                listener.rightPressed();
                return true;
            }

            // Check if up is pressed and if true perform corresponding action
            if (y < centerY - size / 6.0f && x > (centerX - size / 6.0f) && x < (centerX + size / 6.0f)) {
                listener.upPressed();
                return true;
            }

            // Check if down is pressed and if true perform corresponding action
            if (y > centerY + size / 6.0f && x > (centerX - size / 6.0f) && x < (centerX + size / 6.0f)) {
                // A press in the down zone passes 4, while a release there passes 1.
                listener.downPressed(4);
                return true;
            }
        }

        // test if mouse event button released while down was on
        if (action == MotionEvent.ACTION_UP) {
            if (y > (centerY + size / 6.0f) && x > (centerX - size / 6.0f) && x < (centerX + size / 6.0f)) {
                // A release counts as down only when it lands in the down zone, wherever the press
                // began.
                listener.downPressed(1);
                return true;
            }
        }

        // Moves, and releases outside the down zone, are not consumed.
        return false;
    }

    /**
     * Receives the direction events; downPressed gets 4 on press and 1 on release, as chosen in
     * onTouchEvent.
     */
    public interface TetrisControlInterface {
        void leftPressed();
        void rightPressed();
        void upPressed();
        void downPressed(int recurrence);
    }
}
