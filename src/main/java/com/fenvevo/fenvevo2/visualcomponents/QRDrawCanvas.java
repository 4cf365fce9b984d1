/*
 * Draw area backed by a 32x32 ARGB bitmap that is rendered scaled up as a grid of squares with
 * thin gaps. setQRCode fills the grid with the background color and then draws a generated QR
 * bitmap on it. setBGColor rounds a color to eight levels and recolors every cell that is not
 * erase-black. getCanvasData exports the grid as RGB bytes in row-major order, without alpha.
 */
package com.fenvevo.fenvevo2.visualcomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvevo.fenvevo2.qr.QR_Code;

public class QRDrawCanvas extends View {
    /**
     * Side length of the grid in cells; setQRCode's loops use the literal 32, which matches this
     * value.
     */
    public final static int MSIZE = 32;
    /**
     * Opaque black marks an erased cell; setBGColor leaves these cells alone.
     */
    public final static int ERASE_COLOR = 0xff000000;
    /**
     * These placement values are filled in by measureElementPlacement each time the view is
     * measured.
     */
    private float xstart = 0.0f;
    private float ystart = 0.0f;
    private float msize = 1.0f;
    private float rsize = 1.0f;
    private float band = 1.0f;
    private Context context;
    private Bitmap workBitmap;
    private Canvas workCanvas;
    private Paint paint;
    private int bgcolor = 0xffffffff;

    public QRDrawCanvas(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ERASE_COLOR);

        workBitmap = Bitmap.createBitmap(MSIZE, MSIZE, Bitmap.Config.ARGB_8888);
        // eraseAll writes pixels straight into the bitmap, so it works before workCanvas exists.
        eraseAll();
        workCanvas = new Canvas(workBitmap);
    }

    public QRDrawCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ERASE_COLOR);

        workBitmap = Bitmap.createBitmap(MSIZE, MSIZE, Bitmap.Config.ARGB_8888);
        eraseAll();
        workCanvas = new Canvas(workBitmap);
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

        // The view takes the size offered by the parent in both modes, and the grid is centered
        // inside it.
        setMeasuredDimension(width_set_size, height_set_size);
    }

    /**
     * Cell pitch rsize fits MSIZE + 3 cells into the shorter side, leaving a margin. For example,
     * 350x700 gives rsize = 350/35 = 10, band = 1 and msize = 9, so xstart = (350 - 320 - 1)/2 =
     * 14.5 and ystart = 189.5.
     */
    private void measureElementPlacement(int width, int height) {
        if (width > height) {
            rsize = height / (float) (MSIZE + 3);
        } else {
            rsize = width / (float) (MSIZE + 3);
        }

        // Separation band - a tenth of the cell size
        band = rsize / 10.0f;
        msize = rsize - band;

        ystart = (height - MSIZE * rsize - band) / 2.0f;
        xstart = (width - MSIZE * rsize - band) / 2.0f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode())
            return;

        for (int i = 0; i < MSIZE; i++)
            for (int j = 0; j < MSIZE; j++)
            {
                // msize + band equals rsize, so cell i starts at xstart + i * rsize.
                float ipos = xstart + i * (msize + band);
                float jpos = ystart + j * (band + msize);
                // Each square takes its color from the matching pixel of the work bitmap,
                // including its alpha.
                paint.setColor(workBitmap.getPixel(i, j));
                        canvas.drawRect(ipos, jpos, ipos + msize, jpos + msize, paint);            }
    }

    public void eraseAll() {
        for (int i = 0; i < MSIZE; i++)
            for (int j= 0; j < MSIZE; j++)
                workBitmap.setPixel(i, j, ERASE_COLOR);
        invalidate();
    }

    public Bitmap getWorkBitmap () {
        return workBitmap;
    }

    /**
     *
     * @return the bb info in one byte array
     */
    public byte[] getCanvasData() {
        // 32 * 32 * 3 = 3072 bytes. The pixel at (x, y) starts at (y * 32 + x) * 3, so (1, 2) is
        // at 195, with bytes in R, G, B order.
        byte[] data = new byte[MSIZE * MSIZE * 3];

        for (int y = 0; y < MSIZE; y++)
            for (int x = 0; x < MSIZE; x++) {
                int pixel = workBitmap.getPixel(x, y);
                int pos = (y * MSIZE * 3) + x * 3;
                data[pos] = (byte) ((pixel >> 16) & 0xff);
                data[pos + 1] = (byte) ((pixel >> 8) & 0xff);
                data[pos + 2] = (byte)(pixel & 0xff);
            }

        return data;
    }

    /** Create QR Code in bitmap
     *
     * @param inputText
     */
    public void setQRCode(String inputText)

    {
        // If no bitmap is produced, the grid stays as it was.
        Bitmap bitmap = QR_Code.createQrAsBitmap(inputText, true);

        if (bitmap != null) {
            // The whole grid is set to bgcolor first; then the QR bitmap is drawn at the origin,
            // and any part beyond 32x32 falls outside the work bitmap and is clipped.
            for (int y = 0; y < 32; y++)
                for (int x = 0; x < 32; x++)
                    workBitmap.setPixel(x, y, bgcolor);

            workCanvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            invalidate();
        }
    }

    /**
     * Each channel becomes 0x00 below 128 and 0xf8 from 128 up, so 0xff3380c0 becomes 0xff00f8f8.
     * A color that rounds to black equals ERASE_COLOR, so cells set to it count as erased in later
     * calls.
     */
    public void setBGColor(int newBgColor) {
        // Round each color channel to either 0x00 or 0xf8
        int r = (newBgColor >> 16) & 0xff;
        if (r >= 128) r = 0xf8; else r = 0x00;
        int g = (newBgColor >> 8) & 0xff;
        if (g >= 128) g = 0xf8; else g = 0x00;
        int b = newBgColor & 0xff;
        if (b >= 128) b = 0xf8; else b = 0x00;

        // Set the bgcolor
        bgcolor = 0xff000000 | ((r << 16) & 0xff0000) |
                ((g << 8) & 0xff00) | (b & 0xff);

        // Fill nonblack area
        for (int y = 0; y < MSIZE; y++)
            for (int x = 0; x < MSIZE; x++)
                if (workBitmap.getPixel(x, y) != ERASE_COLOR)
                    workBitmap.setPixel(x, y, bgcolor);

        // Redraws the view so the recolored cells appear.
        invalidate();
    }

    private boolean checkPixelRange(int x, int y) {
        if (x < 0 || x >= QRDrawCanvas.MSIZE || y < 0 || y >= QRDrawCanvas.MSIZE)
            return false;
        else
            return true;
    }
}
