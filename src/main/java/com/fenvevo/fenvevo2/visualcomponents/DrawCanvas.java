/*
 * Turns a WebView into an editor for a 32x32 pixel frame and draws each pixel of workBitmap as a
 * square cell centered in the view. Touches are mapped to cells and, by draw mode, paint, erase,
 * pick a color or fill. A second finger instead pans and zooms. On finger-up the edited frame is
 * pushed onto an undo/redo list (cashBitmapsList with cashPosition) and written into the current
 * entry of the slides list, which holds up to 20 frames. Text can be rendered as a static frame,
 * or scrolled as a ticker by a background thread that replaces workBitmap under the view's lock.
 * In realtime mode each touch also sends a small color-plus-coordinates packet to the attached
 * device, and history is suppressed.
 */
package com.fenvevo.fenvevo2.visualcomponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenvevo.fenvevo2.bluetooth.FenvevoDevice;
import com.fenvevo.fenvevo2.qr.QR_Code;
import com.fenvevo.fenvevo2.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Every editing path reads or replaces workBitmap, so that field is the shared frame that onDraw,
 * history, slides, ticker and export all work on.
 */
public class DrawCanvas extends WebView {
    private static final String TAG = "DrawCanvas";

    /**
     * Font sizes passed to Paint.setTextSize, chosen from the brush: ONE_PIX gives 7, TWO_PIX
     * gives 14 and THREE_PIX gives 21.
     */
    public final static int MIDDLE_TICKER_SIZE = 14;
    public final static int SMALL_TICKER_SIZE = 7;
    public final static int LARGE_TICKER_SIZE = 21;

    /**
     * addSlide stops adding once the list holds this many frames.
     */
    public final static int MAX_SLIDES_NUMBER = 20;

    /**
     * Values stored in drawmode. setDrawMode stops a running ticker whenever the new mode is
     * anything other than TEXT_MODE.
     */
    public final static int OFF_MODE = 0;
    public final static int DRAWING_MODE = 1;
    public final static int ERASING_MODE = 2;
    public final static int TEXT_MODE = 3;
    public final static int QR_MODE = 4;
    public final static int PIPETTE_MODE = 5;
    public final static int FILL_MODE = 6;

    /**
     * Brush footprints in onTouchEvent: ONE_PIX paints the touched cell, TWO_PIX the 2x2 block
     * right and down from it, and THREE_PIX adds four cells on the left and above/below, spanning
     * columns ix-1..ix+1 and rows iy-1..iy+2.
     */
    public final static int ONE_PIX = 1;
    public final static int TWO_PIX = 2;
    public final static int THREE_PIX = 3;

    public final static int ERASE_COLOR = Color.BLACK;
    /**
     * Static and volatile because the ticker thread polls it to know when to stop, and it is
     * shared by every instance of this view.
     */
    private static volatile boolean playTicker;

    public final static int MSIZE = 32;            //matrix size

    /**
     * Layout values filled by measureElementPlacement. Cell i starts at start + i * rsize, because
     * msize + band equals rsize.
     */
    private float xstart = 0f;
    private float ystart = 0f;
    private float msize = 1f;   //full rect size = msize + band
    private float rsize = 1f;   //cell step size
    private float band = 1f;    //border size

    private Paint paint;
    /**
     * Realtime packet: 3 color bytes followed by up to 7 (x, y) pairs. Slots a touch does not fill
     * stay at 0xFF from the reset at the start of each draw or erase.
     */
    private byte[] pixelBuffer;
    private int brush = ONE_PIX;
    private int drawmode = OFF_MODE;
    private int workColor = 0xFFFFFF00;

    /**
     * Wide strip produced by textAsBitmap; the ticker thread cuts 32-column windows out of it.
     */
    private Bitmap fullTextBitmap;
    private static String tickerText = "";
    /**
     * Each ticker loop compares this with Thread.currentThread() and exits once it no longer
     * matches, so only the thread stored here keeps producing frames.
     */
    private static volatile Thread tickerThread;
    private Typeface custom_font;

    private Context context;

    /**
     * realtimeBitmap is a separate frame swapped in by setRealtimeMode, so realtime strokes never
     * touch the slide bitmaps.
     */
    private Bitmap workBitmap;
    private Bitmap realtimeBitmap;
    private Canvas workCanvas;
    private boolean realtime = false;
    private int currentSlide;

    /**
     * When true, drawText and setUndoRedoBitmap also write the new frame into the current slide.
     */
    private boolean gifActive = false;

    /**
     * While playGif is true, DRAWING_MODE touches are rejected in onTouchEvent.
     */
    public void setPlayGif(boolean playGif) {
        this.playGif = playGif;
    }

    public boolean isPlayGif() {
        return playGif;
    }

    private volatile boolean playGif;
    public boolean isPlayTicker() {
        return playTicker;
    }

    /**
     * Animation frames. removeCurrentSlide and removeAllSlides always leave at least one entry.
     */
    private ArrayList<Bitmap> slides; //slides list

    private FenvevoDevice device;
    private Activity activity;
    private String text = "";

    /**
     * Undo/redo history of frames. cashPosition indexes the entry being shown, and entries above
     * it are the redo steps.
     */
    private List<Bitmap> cashBitmapsList;
    private int cashPosition;
    private FrameLayout.LayoutParams originLayoutParams;
    private String qrText = "";

    private int delayTicker = 10;

    /**
     * Pan offset committed when the last two-finger gesture ended. It is added to touch
     * coordinates so that taps land on the cell that was scrolled under the finger.
     */
    private int xCenterMove;
    private int yCenterMove;

    /**
     * workBitmap must exist before eraseAll, which blanks it and makes the first history entry at
     * position 0; that entry is why the history list is never empty afterwards. workCanvas is
     * created only after eraseAll has replaced workBitmap. getLayoutParams may still be null at
     * construction, so onDraw fetches it again.
     */
    public DrawCanvas(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ERASE_COLOR);

        slides = new ArrayList<>();
        if (cashBitmapsList == null) {
            cashBitmapsList = new ArrayList<>();
        }
        cashPosition = 0;
        workBitmap = Bitmap.createBitmap(MSIZE, MSIZE, Bitmap.Config.ARGB_8888);
        realtimeBitmap = Bitmap.createBitmap(MSIZE, MSIZE, Bitmap.Config.ARGB_8888);
        slides.add(workBitmap);
        currentSlide = 0;
        eraseAll(true);

        workCanvas = new Canvas(workBitmap);
        pixelBuffer = new byte[18]; //color + pixel coordinates
        custom_font = Typeface.createFromAsset(context.getAssets(), "font/font.ttf");

        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());

        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);

        originLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
    }

    /**
     * Constructor used for layout inflation. It performs the same setup steps as the
     * single-argument constructor.
     */
    public DrawCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();

        if (cashBitmapsList == null) {
            cashBitmapsList = new ArrayList<>();
        }
        cashPosition = 0;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ERASE_COLOR);

        slides = new ArrayList<>();
        workBitmap = Bitmap.createBitmap(MSIZE, MSIZE, Bitmap.Config.ARGB_8888);
        realtimeBitmap = Bitmap.createBitmap(MSIZE, MSIZE, Bitmap.Config.ARGB_8888);
        slides.add(workBitmap);
        currentSlide = 0;
        eraseAll(true);

        workCanvas = new Canvas(workBitmap);
        pixelBuffer = new byte[18]; //color + pixel coordinates

        custom_font = Typeface.createFromAsset(context.getAssets(), "font/font.ttf");

        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());

        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);

        originLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public interface OperationOnDrawCanvasListener {
        void updateColorForDraw(int color);

        void setDrawMode(int color);

        void updateUndoRedo();

    }

    private OperationOnDrawCanvasListener operationOnDrawCanvasListener;

    public void setOperationOnDrawCanvasListener(OperationOnDrawCanvasListener operationOnDrawCanvasListener) {
        this.operationOnDrawCanvasListener = operationOnDrawCanvasListener;
    }

    /**
     * Before enabling, stores workBitmap into the current slide, because history operations can
     * replace workBitmap without updating slides.
     */
    public void setGifActive(boolean gifActive) {
        if (gifActive) {
            slides.set(currentSlide, workBitmap);
        }
        this.gifActive = gifActive;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        if (!this.isInEditMode()) {
            measureElementPlacement(wsize, hsize);
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        setMeasuredDimension(wsize, hsize);
    }

    //calculate cell sizes and centering
    private void measureElementPlacement(int w, int h) {
        if (w > h) rsize = (float) h / 35f;
        else rsize = (float) w / 35f;

        band = rsize / 10f;
        msize = rsize - band;
        float fullsize = rsize * (float) MSIZE;
        ystart = ((float) h - fullsize - band) / 2f;
        xstart = ((float) w - fullsize - band) / 2f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (originLayoutParams == null) {
            originLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        }
        float rx;
        float ry;

        for (int ix = 0; ix < MSIZE; ix++) {
            for (int iy = 0; iy < MSIZE; iy++) {
                paint.setColor(workBitmap.getPixel(ix, iy));
                rx = xstart + ((float) ix * (msize + band));
                ry = ystart + ((float) iy * (msize + band));
                canvas.drawRect(rx, ry, rx + msize, ry + msize, paint);
            }
        }
    }

    private ScaleGestureDetector mScaleGestureDetector;

    public void setFenvevoDevice(FenvevoDevice device) {
        this.device = device;
    }

    /**
     * Leaving TEXT_MODE while the ticker plays stops it, which restores the frame from history.
     */
    public void setDrawMode(int mode) {
        drawmode = mode;
        if (mode != TEXT_MODE) {
            if (playTicker) {
                stopPlayTicker();
            }
        }
    }

    public int getDrawMode() {
        return drawmode;
    }

    /**
     * Values outside ONE_PIX..THREE_PIX are ignored. In TEXT_MODE the current text is re-rendered
     * even if the brush did not change, so the text size follows the brush.
     */
    public void setBrush(int brush) {
        if (brush >= ONE_PIX && brush <= THREE_PIX) this.brush = brush;
        if (drawmode == TEXT_MODE) {
            drawText(text);
        }
    }

    public Bitmap getWorkBitmap() {
        return workBitmap;
    }

    public String getDrawingText() {
        return text;
    }

    /**
     * The text is stored in every mode, but it is rendered only in TEXT_MODE. Rendering blanks the
     * current frame without a history entry. Empty text therefore leaves a blank frame with
     * nothing added to history. Non-empty text becomes a new frame, goes to history, and goes to
     * the slide only when gifActive is set.
     */
    public void drawText(String text) {
        this.text = text;
        Log.d(TAG, "drawText: draw mode TEXT_MODE = " + (drawmode == TEXT_MODE));
        if (drawmode != TEXT_MODE) {
            invalidate();
            return;
        }
        workCanvas = new Canvas(workBitmap);
        eraseAll(false);
        if (text.length() == 0) {
            return;
        }
        workBitmap = textAsStaticBitmap(this.text);
        addBitmapToCashList(workBitmap);
        if (gifActive) {
            slides.set(getCurrentSlideIndex(), workBitmap);
        }
        Log.d(TAG, "drawText: added cash bitmap");
        invalidate();
    }

    /**
     * Renders left-aligned, possibly multi-line text into a 32x32 bitmap with an ERASE_COLOR
     * background, shrinking the font until the longest line fits.
     */
    private Bitmap textAsStaticBitmap(String text) {
        Log.d(TAG, "textAsStaticBitmap: text = " + "\n" + text);
        float textSize;
        float startTextSize;
        if (brush == THREE_PIX) {
            textSize = LARGE_TICKER_SIZE;

        } else if (brush == ONE_PIX) {
            textSize = SMALL_TICKER_SIZE;
        } else {
            textSize = MIDDLE_TICKER_SIZE;
        }
        startTextSize = textSize;
        List<String> lines = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        // Splits on '\n' and keeps the newline character at the end of its line. For example,
        // "AB\nC" gives the lines "AB\n" and "C".
        lines.add("");
        if (text.length() > 0) {

            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);

                stringBuilder.append(c);
                lines.set(lines.size() - 1, stringBuilder.toString());
                if (c == '\n') {
                    lines.add("");
                    stringBuilder = new StringBuilder();
                }
            }
        }
        // Multi-line text ignores the brush and starts at the middle size.
        if (lines.size() > 1) {
            textSize = MIDDLE_TICKER_SIZE;
            startTextSize = textSize;
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(custom_font);
        textPaint.setTextSize(textSize);

        int longLineNumber = 0;
        int longestLineLength = 0;
        // The longest line is chosen by character count, not by measured width; on ties the first
        // such line wins.
        for (int i = 0; i < lines.size(); i++) {
            if (longestLineLength < lines.get(i).length()) {
                longestLineLength = lines.get(i).length();
                longLineNumber = i;
            }
        }

        int w = 0;

        // Stops once the line measures at most 33 px or the size reaches 7. Only the sizes 21, 14
        // and 7 are ever used. From 21 the first overflow drops to 14. From 14 the drop to 7
        // happens only after startTextSize has counted down to 7, so the passes in between
        // re-measure at the same size.
        while (true) {
            textPaint.setTextSize(textSize);
            w = (int) textPaint.measureText(lines.get(longLineNumber));
            if (w <= 33 || textSize <= 7) break;
            startTextSize--;
            if (textSize == 21) {
                textSize = 14;
            } else if (textSize / 2 == startTextSize) {
                textSize = 7;
            }
        }

        textPaint.setColor(workColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        int heightText = 0;
        Rect textBounds = new Rect();
        textPaint.getTextBounds(lines.get(longLineNumber), 0, lines.get(longLineNumber).length(), textBounds);

        heightText += textBounds.height();
        float descent = textPaint.descent();
        // Each line gets a band of 32 / lineCount pixels. Line i's baseline is ceil((h +
        // boundsHeight) / 2) * (i + 1). For example, two lines with a bounds height of 10 give
        // h=16, a step of 13, and baselines at 13 and 26.
        float h = (float) MSIZE / lines.size();
        Bitmap textBitmap = Bitmap.createBitmap(MSIZE, MSIZE, Bitmap.Config.ARGB_8888);

        for (int ix = 0; ix < MSIZE; ix++) {
            for (int iy = 0; iy < MSIZE; iy++) {
                textBitmap.setPixel(ix, iy, ERASE_COLOR);
            }
        }

        float currentHeight = (float) 0 + (h + (float) heightText) / 2;
        Canvas textCanvas = new Canvas(textBitmap);

        for (int i = 0; i < lines.size(); i++) {
            textCanvas.drawText(lines.get(i), 0, (float) Math.ceil(currentHeight) * (i + 1), textPaint);
            if (i == 0) {
                Log.d(TAG, "textAsStaticBitmap: current height = " + (float) Math.ceil(currentHeight) * (i + 1) + "; number line = " + lines.size());
            }

        }
        return textBitmap;
    }

    /**
     * Text, delay and strip are replaced on every call. When a ticker is already running, no new
     * thread starts, and the running loop reads the new strip and delay on its next step. activity
     * must be set first, because frames are posted through runOnUiThread.
     */
    public void startPlayTicker(String text, int delay) {
        this.tickerText = text;
        this.delayTicker = delay;
        Log.d(TAG, "startPlayTicker: speed = " + delay + "ms");
        fullTextBitmap = textAsBitmap(tickerText);

        if (!playTicker) {
            playTicker = true;
            tickerThread = new Thread(() -> {
                try {
                    // The first frame is drawn only after this pause.
                    Thread.currentThread().sleep(300);  //start ticker pause
                } catch (InterruptedException e) {
                }
                int i;
                while (playTicker && tickerThread == Thread.currentThread()) {
                    // Slides a 32-column window one column per step. With a 164-px strip, windows
                    // start at columns 0..130, and at i=131 (164-1-32) it wraps back to 0, so the
                    // window never leaves the strip.
                    for (i = 0; i < fullTextBitmap.getWidth(); i++) {
                        if (playTicker) {
                            if (i >= fullTextBitmap.getWidth() - 1 - MSIZE) i = 0;

                            // Holds the same lock as stopPlayTicker and re-checks the flags inside
                            // it, so no ticker frame can overwrite the bitmap that stopPlayTicker
                            // restores.
                            synchronized (DrawCanvas.this) {
                                if (!playTicker || tickerThread != Thread.currentThread()) break;
                                workBitmap = Bitmap.createBitmap(fullTextBitmap, i, 0, MSIZE, MSIZE);
                            }
                            activity.runOnUiThread(DrawCanvas.this::invalidate);
                            try {
                                Thread.currentThread().sleep(delayTicker);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            });
            tickerThread.start();
        }
    }

    public String getTickerText() {
        return tickerText;
    }

    public int getDelayTicker() {
        return delayTicker;
    }

    /**
     * Blanks the ticker frame and shows the history entry at cashPosition, clamped into the list.
     * For example, position 5 with 3 entries uses index 2, and -1 uses index 0.
     */
    public synchronized void stopPlayTicker() {
        if (playTicker) {
            playTicker = false;
            Bitmap tempBitmap = Bitmap.createBitmap(cashBitmapsList.get(Math.max(0, Math.min(cashPosition, cashBitmapsList.size() - 1))));
            eraseAll(false);
            workBitmap = tempBitmap;
            invalidate();
        }
    }

    /**
     * Builds a single-line strip at the brush's size with no shrinking. Its width is the measured
     * text plus 64 px, and the text is centered, so about 32 blank columns lie on each side and
     * the ticker scrolls in from a blank frame.
     */
    private Bitmap textAsBitmap(String text) {
        float textSize;
        if (brush == THREE_PIX) {
            textSize = 21;
        } else if (brush == ONE_PIX) {
            textSize = 7;
        } else {
            textSize = 14;
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTypeface(custom_font);

        textPaint.setTextSize(textSize);
        textPaint.setColor(workColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = -textPaint.ascent();
        int width = (int) (textPaint.measureText(text) + 0.5f);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int heightText = 0;
        heightText += textBounds.height();

        int height = MSIZE;
        width += 64;
        float descent = textPaint.descent();
        Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int ix = 0; ix < width; ix++) {
            for (int iy = 0; iy < height; iy++) {
                textBitmap.setPixel(ix, iy, ERASE_COLOR);
            }
        }

        // Integer baseline: (32 + boundsHeight / 2) / 2. For example, a bounds height of 14 gives
        // (32 + 7) / 2 = 19.
        int currentHeight = (height + (int) heightText / 2) / 2;
        Canvas textCanvas = new Canvas(textBitmap);
        textCanvas.drawText(text, (int) width / 2, (int) currentHeight, textPaint);
        Log.d(TAG, "textAsBitmap: width = " + width + ", heightText = " + heightText);
        return textBitmap;
    }

    public int getBrush() {
        return brush;
    }

    /**
     * Clears the low three bits of each RGB channel and leaves alpha as it is. For example,
     * 0xFFFF8F0F becomes 0xFFF88808. In TEXT_MODE and QR_MODE the lit pixels are recolored
     * immediately.
     */
    public void setWorkColor(int color) {
        workColor = color & ~0x070707;
        if (drawmode == TEXT_MODE) paintMono();
        if (drawmode == QR_MODE) paintMono();
    }

    public int getWorkColor() {
        return workColor;
    }

    /**
     * A pixel counts as background only if it equals opaque Color.BLACK exactly, so every other
     * value, including fully transparent pixels, takes workColor. The result is then written to
     * the slide and added to history.
     */
    public void paintMono() {
        for (int ix = 0; ix < MSIZE; ix++) {
            for (int iy = 0; iy < MSIZE; iy++) {
                if (workBitmap.getPixel(ix, iy) != Color.BLACK)
                    workBitmap.setPixel(ix, iy, workColor);
            }
        }
        Log.d(TAG, "paintMono: add to cash");
        slides.set(currentSlide, workBitmap);
        addBitmapToCashList(Bitmap.createBitmap(workBitmap));
        invalidate();
    }

    /**
     * Scroll ranges equal the view's own size, so scrollTo offsets from panning are measured
     * against the unscaled view.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        return getWidth();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return getHeight();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Only ACTION_DOWN, MOVE and UP are handled; other action values such as pointer-down or
     * cancel return false. With two or more fingers, MOVE pans and zooms. The first single-finger
     * event after a pan only commits the offset. Every other event is mapped to a cell and applied
     * according to drawmode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (!(e.getAction() == MotionEvent.ACTION_DOWN ||
                e.getAction() == MotionEvent.ACTION_MOVE ||
                e.getAction() == MotionEvent.ACTION_UP)) {
            return false;
        }

        int ix = (int) e.getX();
        int iy = (int) e.getY();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (e.getPointerCount() > 1) {

            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                boolean scaledEvent = mScaleGestureDetector.onTouchEvent(e);
                // On the first two-finger move, the midpoint is recorded. The brush footprint that
                // the first finger painted before the second finger arrived is also blacked out,
                // so starting a pinch does not leave a stray dot.
                if (!startMoving) {
                    startMiddlePoint = calculateMiddlePointBetweenTwoPoints(
                            new Point((int) e.getX(0), (int) e.getY(0)),
                            new Point((int) e.getX(1), (int) e.getY(1)));
                    startMoving = true;
                    if (checkPixelRange(previosXPixel, previousYPixel))
                        workBitmap.setPixel(previosXPixel, previousYPixel, Color.BLACK);  //erase previous pixel

                    if (brush >= TWO_PIX) {
                        if (checkPixelRange(previosXPixel, previousYPixel + 1))
                            workBitmap.setPixel(previosXPixel, previousYPixel + 1, Color.BLACK);  //erase previous pixel
                        if (checkPixelRange(previosXPixel + 1, previousYPixel))
                            workBitmap.setPixel(previosXPixel + 1, previousYPixel, Color.BLACK);  //erase previous pixel
                        if (checkPixelRange(previosXPixel + 1, previousYPixel + 1))
                            workBitmap.setPixel(previosXPixel + 1, previousYPixel + 1, Color.BLACK);  //erase previous pixel
                    }
                    if (brush == THREE_PIX) {
                        if (checkPixelRange(previosXPixel, previousYPixel - 1))
                            workBitmap.setPixel(previosXPixel, previousYPixel - 1, Color.BLACK);  //erase previous pixel
                        if (checkPixelRange(previosXPixel, previousYPixel + 2))
                            workBitmap.setPixel(previosXPixel, previousYPixel + 2, Color.BLACK);  //erase previous pixel
                        if (checkPixelRange(previosXPixel - 1, previousYPixel))
                            workBitmap.setPixel(previosXPixel - 1, previousYPixel, Color.BLACK);  //erase previous pixel
                        if (checkPixelRange(previosXPixel - 1, previousYPixel + 1))
                            workBitmap.setPixel(previosXPixel - 1, previousYPixel + 1, Color.BLACK);  //erase previous pixel
                    }
                    invalidate();
                }
                Point currentMiddlePoint = calculateMiddlePointBetweenTwoPoints(
                        new Point((int) e.getX(0), (int) e.getY(0)),
                        new Point((int) e.getX(1), (int) e.getY(1)));
                // The pan offset is the committed offset plus how far the midpoint moved since the
                // gesture began. At scale 1 it is forced to 0, so panning only works while zoomed.
                moveX = xCenterMove + (startMiddlePoint.x - currentMiddlePoint.x);
                moveY = yCenterMove + (startMiddlePoint.y - currentMiddlePoint.y);

                if (mScaleFactor == 1.f) {
                    moveX = 0;
                    moveY = 0;
                }
                scrollTo(moveX, moveY);
                return scaledEvent || super.onTouchEvent(e);
            }
        } else if (e.getPointerCount() <= 1 && startMoving) {
            xCenterMove = moveX;
            yCenterMove = moveY;
            mScaleGestureDetector.onTouchEvent(e);
            if (startMoving) {
                if (e.getAction() == MotionEvent.ACTION_UP)
                    startMoving = false;
            }
            if (mScaleFactor == 1.f) {
                moveX = 0;
                moveY = 0;
            }
            return true;
        }

        if (!(e.getAction() == MotionEvent.ACTION_DOWN ||
                e.getAction() == MotionEvent.ACTION_MOVE ||
                e.getAction() == MotionEvent.ACTION_UP)) {
            return false;
        }


        // Converts view coordinates to cell indices with truncation toward zero. For example, with
        // xstart≈44.7 and rsize≈30.86, x=200 gives (200-44.7)/30.86≈5.03, which is cell 5, and
        // x=40 gives -0.15, which is cell 0.
        ix = (int) ((float) (ix - xstart + xCenterMove) / rsize);
        iy = (int) ((float) (iy - ystart + yCenterMove) / rsize);
        int pixelDataPosition = 0;

        if (drawmode == DRAWING_MODE) {
            // Drawing is refused while a ticker or GIF plays, because those replace workBitmap on
            // their own schedule.
            if (playTicker || playGif) {
                Log.d(TAG, "onTouchEvent: play gif " + playGif);
                return false;
            }
            for (int i = 0; i < pixelBuffer.length; i++) {
                pixelBuffer[i] = (byte) 0xFF;
            }

            // Each channel is reduced to 31 when it is above 16, and to 0 otherwise. For example,
            // 0xFFF88808 gives 31, 31 and 0.
            pixelBuffer[pixelDataPosition++] = (byte) (((float) ((workColor >> 16) & 0xFF) > 16) ? 31 : 0);
            pixelBuffer[pixelDataPosition++] = (byte) (((float) ((workColor >> 8) & 0xFF) > 16) ? 31 : 0);
            pixelBuffer[pixelDataPosition++] = (byte) (((float) (workColor & 0xFF) > 16) ? 31 : 0);


            if (checkPixelRange(ix, iy)) {
                workBitmap.setPixel(ix, iy, workColor);
                pixelBuffer[pixelDataPosition++] = (byte) ix;
                pixelBuffer[pixelDataPosition++] = (byte) iy;
                // Only the anchor cell is remembered, for the pinch-start cleanup above.
                previosXPixel = ix;
                previousYPixel = iy;
            }

            if (brush >= TWO_PIX) {
                if (checkPixelRange(ix, iy + 1)) {
                    workBitmap.setPixel(ix, iy + 1, workColor);
                    pixelBuffer[pixelDataPosition++] = (byte) ix;
                    pixelBuffer[pixelDataPosition++] = (byte) (iy + 1);
                }
                //3rd
                if (checkPixelRange(ix + 1, iy)) {
                    workBitmap.setPixel(ix + 1, iy, workColor);
                    pixelBuffer[pixelDataPosition++] = (byte) (ix + 1);
                    pixelBuffer[pixelDataPosition++] = (byte) iy;
                }
                //4th
                if (checkPixelRange(ix + 1, iy + 1)) {
                    workBitmap.setPixel(ix + 1, iy + 1, workColor);
                    pixelBuffer[pixelDataPosition++] = (byte) (ix + 1);
                    pixelBuffer[pixelDataPosition++] = (byte) (iy + 1);
                }
            }

            //3 pixels
            if (brush == THREE_PIX) {
                if (checkPixelRange(ix, iy - 1)) {
                    workBitmap.setPixel(ix, iy - 1, workColor);
                    pixelBuffer[pixelDataPosition++] = (byte) ix;
                    pixelBuffer[pixelDataPosition++] = (byte) (iy - 1);
                }
                if (checkPixelRange(ix, iy + 2)) {
                    workBitmap.setPixel(ix, iy + 2, workColor);
                    pixelBuffer[pixelDataPosition++] = (byte) ix;
                    pixelBuffer[pixelDataPosition++] = (byte) (iy + 2);
                }
                if (checkPixelRange(ix - 1, iy)) {
                    workBitmap.setPixel(ix - 1, iy, workColor);
                    pixelBuffer[pixelDataPosition++] = (byte) (ix - 1);
                    pixelBuffer[pixelDataPosition++] = (byte) iy;
                }
                // This eighth cell is painted but not added to the packet, which has room for
                // seven pairs.
                if (checkPixelRange(ix - 1, iy + 1)) {
                    workBitmap.setPixel(ix - 1, iy + 1, workColor);
                }
            }
            invalidate();
        } else if (drawmode == ERASING_MODE) {
            for (int i = 0; i < pixelBuffer.length; i++) {
                pixelBuffer[i] = (byte) 0xFF;
            }
            //set black color
            pixelBuffer[pixelDataPosition++] = (byte) 0;
            pixelBuffer[pixelDataPosition++] = (byte) 0;
            pixelBuffer[pixelDataPosition++] = (byte) 0;

            if (checkPixelRange(ix, iy)) {
                workBitmap.setPixel(ix, iy, Color.BLACK);
                pixelBuffer[pixelDataPosition++] = (byte) ix;
                pixelBuffer[pixelDataPosition++] = (byte) iy;
            }
            if (brush >= TWO_PIX) {
                if (checkPixelRange(ix, iy + 1)) {
                    workBitmap.setPixel(ix, iy + 1, Color.BLACK);
                    pixelBuffer[pixelDataPosition++] = (byte) ix;
                    pixelBuffer[pixelDataPosition++] = (byte) (iy + 1);
                }
                //3rd
                if (checkPixelRange(ix + 1, iy)) {
                    workBitmap.setPixel(ix + 1, iy, Color.BLACK);
                    pixelBuffer[pixelDataPosition++] = (byte) (ix + 1);
                    pixelBuffer[pixelDataPosition++] = (byte) iy;
                }
                //4th
                if (checkPixelRange(ix + 1, iy + 1)) {
                    workBitmap.setPixel(ix + 1, iy + 1, Color.BLACK);
                    pixelBuffer[pixelDataPosition++] = (byte) (ix + 1);
                    pixelBuffer[pixelDataPosition++] = (byte) (iy + 1);
                }
            }
            //3 pixels
            if (brush == THREE_PIX) {
                if (checkPixelRange(ix, iy - 1)) {
                    workBitmap.setPixel(ix, iy - 1, Color.BLACK);
                    pixelBuffer[pixelDataPosition++] = (byte) ix;
                    pixelBuffer[pixelDataPosition++] = (byte) (iy - 1);
                }
                if (checkPixelRange(ix, iy + 2)) {
                    workBitmap.setPixel(ix, iy + 2, Color.BLACK);
                    pixelBuffer[pixelDataPosition++] = (byte) ix;
                    pixelBuffer[pixelDataPosition++] = (byte) (iy + 2);
                }
                if (checkPixelRange(ix - 1, iy)) {
                    workBitmap.setPixel(ix - 1, iy, Color.BLACK);
                    pixelBuffer[pixelDataPosition++] = (byte) (ix - 1);
                    pixelBuffer[pixelDataPosition++] = (byte) iy;
                }
                if (checkPixelRange(ix - 1, iy + 1)) {
                    workBitmap.setPixel(ix - 1, iy + 1, Color.BLACK);
                }
            }
            invalidate();
        } else if (drawmode == PIPETTE_MODE) {

            // Negative indices are raised to 0 before reading. The listener is used without a null
            // check, so one must be set before PIPETTE_MODE is used. The color is reported on
            // every event, and setDrawMode is called only on finger-up.
            int newColorForDraw = workBitmap.getPixel(Math.max(ix, 0), Math.max(iy, 0));
            operationOnDrawCanvasListener.updateColorForDraw(newColorForDraw);
            if (e.getAction() == MotionEvent.ACTION_UP) {
                operationOnDrawCanvasListener.setDrawMode(newColorForDraw);
            }

        } else if (e.getAction() == MotionEvent.ACTION_UP && drawmode == FILL_MODE) {
            // Fill applies on finger-up only; the history entry for it is added just below.
            setFillColor();
        }
        // Every finger-up in any mode except PIPETTE_MODE adds a history entry, including taps in
        // OFF_MODE. The slide is set after the history call, so it receives the bitmap that call
        // leaves in workBitmap.
        if (e.getAction() == MotionEvent.ACTION_UP && drawmode != PIPETTE_MODE) {
            addBitmapToCashList(workBitmap);
            slides.set(currentSlide, workBitmap);
            Log.d(TAG, "onTouchEvent: added cash bitmap");
        }
        // Realtime packets go out on DOWN and MOVE only. The buffer is copied into a new array
        // before sending. In modes other than drawing and erasing, the buffer still holds the
        // previous packet. device must be set before realtime mode is used.
        if (realtime && e.getAction() != MotionEvent.ACTION_UP) {
            byte[] realtimePixelArray = new byte[pixelBuffer.length];
            System.arraycopy(pixelBuffer, 0, realtimePixelArray, 0, realtimePixelArray.length);
            device.sendRealtimePixel(realtimePixelArray);
        }
        return true;
    }

    /**
     * Integer midpoint; halves are truncated toward zero.
     */
    private Point calculateMiddlePointBetweenTwoPoints(Point firstPoint, Point
            secondPoint) {
        int x = firstPoint.x;
        int y = firstPoint.y;

        Point middlePoint = new Point();
        middlePoint.set((x + secondPoint.x) / 2, (y + secondPoint.y) / 2);
        return middlePoint;
    }

    /**
     * Pan and zoom state: moveX and moveY are the live scroll offset, startMiddlePoint is the
     * gesture's first midpoint, startMoving marks an active pan, and mScaleFactor is the zoom kept
     * by ScaleListener.
     */
    private int moveX = 0;
    private int moveY = 0;
    private Point startMiddlePoint = new Point();
    private boolean startMoving = false;
    private float mScaleFactor = 1.f;

    /**
     * Out-of-range indices are ignored. postInvalidate lets this run from any thread.
     */
    public void setCurrentSlide(int index) {
        if (index >= 0 && index < slides.size()) {
            currentSlide = index;
            workBitmap = slides.get(index);
            workCanvas = new Canvas(workBitmap);
            postInvalidate();
        }
    }

    public int getCurrentSlideIndex() {
        return currentSlide;
    }

    /**
     * May differ from getCurrentSlideForSave, because workBitmap can be replaced without the slide
     * entry being updated (for example by drawText when gifActive is false, or by ticker frames).
     */
    public Bitmap getCurrentSlide() {
        return slides.get(currentSlide);
    }

    public Bitmap getCurrentSlideForSave() {
        return workBitmap;
    }

    public ArrayList<Bitmap> getSlides() {
        return slides;
    }

    public int getSlidesNumber() {
        return slides.size();
    }

    /**
     * The new slide is built from the last slide, not the current one, and becomes current.
     * Nothing happens at MAX_SLIDES_NUMBER.
     */
    public void addSlide() {
        if (slides.size() < MAX_SLIDES_NUMBER) {
            Bitmap bitmap = Bitmap.createBitmap(slides.get(slides.size() - 1));
            slides.add(bitmap);
            workBitmap = bitmap;
            currentSlide = slides.size() - 1;
            workCanvas = new Canvas(workBitmap);
            invalidate();
        }
    }

    /**
     * The last remaining slide is never removed. Removing the final slide selects the one before
     * it. Otherwise the same index now shows the slide that followed. For example, with 3 slides,
     * removing slide 2 selects 1, and removing slide 0 shows the former slide 1 at index 0.
     */
    public void removeCurrentSlide() {
        if (slides.size() > 1) {
            int newCurrentSlide = currentSlide;
            if (currentSlide == slides.size() - 1) {
                newCurrentSlide = currentSlide - 1;
            }
            slides.remove(currentSlide);
            setCurrentSlide(newCurrentSlide);
        }
    }

    /**
     * Selects slide 0 first so that workBitmap points at it, removes the rest from the end, then
     * blanks slide 0, with a history entry only when erase is true.
     */
    public void removeAllSlides(boolean erase) {
        currentSlide = 0;
        setCurrentSlide(currentSlide);
        for (int i = slides.size() - 1; i > 0; i--) {
            slides.remove(i);
        }
        eraseAll(erase);
    }

    /**
     * workBitmap now points at realtimeBitmap, so slides are untouched, and addBitmapToCashList
     * returns early while realtime is set.
     */
    public void setRealtimeMode() {
        realtime = true;
        workBitmap = realtimeBitmap;
        eraseAll(false);
    }

    /**
     * Forces DRAWING_MODE and points workBitmap back at the current slide's bitmap.
     */
    public void clearRealtimeMode() {
        realtime = false;
        drawmode = DRAWING_MODE;
        Logger.INSTANCE.w("clearrealtime mode");
        setCurrentSlide(currentSlide);
    }

    /**
     * A -90 degree rotation turns the frame a quarter turn counterclockwise. The slide is replaced
     * by inserting the result at the current index and then removing the entry pushed to the next
     * index.
     */
    public void rotateCurrentBitmap() {
        Matrix matrix = new Matrix();
        matrix.postRotate(-90f);
        workBitmap = Bitmap.createBitmap(workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight(), matrix, true);
        addBitmapToCashList(workBitmap);
        Log.d(TAG, "rotateCurrentBitmap: added cash bitmap");

        slides.add(getCurrentSlideIndex(), workBitmap);
        slides.remove(getCurrentSlideIndex() + 1);
    }

    /**
     * Colors all 1024 pixels with no history entry; onTouchEvent's finger-up branch adds the
     * entry.
     */
    public void setFillColor() {
        for (int ix = 0; ix < MSIZE; ix++) {
            for (int iy = 0; iy < MSIZE; iy++) {
                workBitmap.setPixel(ix, iy, getWorkColor());
            }
        }
        Log.d(TAG, "setFillColor: added cash bitmap");
        invalidate();
    }

    public boolean isRealtimeMode() {
        return realtime;
    }

    /**
     * Blanks whatever bitmap workBitmap currently references, which may be a slide entry, in
     * place.
     */
    public void eraseAll(boolean addBitmapToCash) {
        Log.d(TAG, "eraseAll: addBitmapToCash " + addBitmapToCash);
        for (int ix = 0; ix < MSIZE; ix++) {
            for (int iy = 0; iy < MSIZE; iy++) {
                workBitmap.setPixel(ix, iy, Color.BLACK);
            }
        }
        if (addBitmapToCash) {
            addBitmapToCashList(workBitmap);
        }
        invalidate();
    }

    /**
     * Moves cashPosition one step even when the new value falls outside the list. In that case the
     * frame is unchanged and only the listener is notified. For example, with 3 entries, undo at
     * position 0 gives -1 and nothing is shown; redo then returns to 0 and loads entry 0.
     */
    public void setUndoRedoBitmap(boolean isUndo) {
        Log.e(TAG, "cashPosition = " + cashPosition + ", undo = " + isUndo);
        if (cashBitmapsList.size() > 0) {
            if (isUndo) {
                cashPosition--;

            } else {
                cashPosition++;
            }
        } else {
            return;
        }
        Log.e(TAG, "cashPosition = " +
                cashPosition + ", cashBitmapsList size = " + cashBitmapsList.size() + ";");
        if (cashPosition >= 0 && cashPosition < cashBitmapsList.size()) {
            workBitmap = Bitmap.createBitmap(cashBitmapsList.get(cashPosition));
            slides.set(currentSlide, workBitmap);

            if(gifActive){
                slides.set(getCurrentSlideIndex(), workBitmap);
            }
            invalidate();
        } else {
            operationOnDrawCanvasListener.updateUndoRedo();
        }

    }

    /**
     * Returns immediately in realtime mode. Otherwise it drops every entry above cashPosition
     * before appending, so a new edit discards the redo steps. For example, 5 entries at position
     * 2 remove indices 4 and 3, then append, giving 4 entries at position 3.
     */
    private void addBitmapToCashList(Bitmap cashBitmap) {
        if (isRealtimeMode()) return;
        Bitmap additionalBitmap = Bitmap.createBitmap(cashBitmap);
        // drop redo history beyond the current position
        if (cashPosition < cashBitmapsList.size() - 1) {
            for (int i = cashBitmapsList.size(); i > cashPosition; i--) {
                if (i < cashBitmapsList.size()) {
                    cashBitmapsList.remove(i);
                }
            }
        }

        cashBitmapsList.add(additionalBitmap);

        cashPosition = cashBitmapsList.size() - 1;
        // workBitmap is replaced here, so callers that keep using the old reference must re-read
        // workBitmap afterwards.
        workBitmap = Bitmap.createBitmap(additionalBitmap);
        invalidate();
        if (operationOnDrawCanvasListener != null) {
            operationOnDrawCanvasListener.updateUndoRedo();
        }

        Log.d(TAG, "addBitmapToCashList: added");
    }

    /**
     * Returns the live history list, not a copy.
     */
    public List<Bitmap> getCashList() {
        return cashBitmapsList;
    }

    public int getCurrentCashPosition() {
        return cashPosition;
    }

    /**
     * Not range-checked. stopPlayTicker clamps the value when it reads it, and setUndoRedoBitmap
     * only loads a frame when the value is in range.
     */
    public void setCashPosition(int position) {
        cashPosition = position;
    }

    /**
     * Row-major RGB with 3 bytes per pixel (3072 bytes), and alpha dropped. Pixel (x=2, y=1)
     * starts at 1*96 + 2*3 = 102.
     */
    public byte[] getCanvasData() {
        byte[] data = new byte[32*32*3];
        for(int y = 0; y < 32; y++) {
            for(int x = 0; x < 32; x++) {
                int color = workBitmap.getPixel(x, y);
                data[y * 32 *3+x*3] = (byte)((color >> 16)&0xff);     //r
                data[y * 32 *3+x*3+1] = (byte)((color >> 8)&0xff);     //g
                data[y * 32 *3+x*3+2] = (byte)((color >> 0)&0xff);     //b
            }
        }
        return data;
    }

    public void setQRCode(String url) {
        this.qrText = url;
        drawQRCode(qrText);
    }

    /**
     * Thresholds each channel at 128 into 0 or 255 and makes the result opaque by subtracting
     * 0x01000000. For example, 0xFFF88808 gives 0xFF0000 - 0x1000000 + 0xFF00 = 0xFFFFFF00. The
     * frame is filled with that color and the QR bitmap is drawn over it at (0, 0), clipped to
     * 32x32. A null QR bitmap leaves a blank frame and adds nothing to history.
     */
    public void drawQRCode(String url) {
        eraseAll(false);
        Bitmap qrBitmap = QR_Code.createQrAsBitmap(url, true);
        int r = (workColor >> 16) & 0xff;
        int g = (workColor >> 8) & 0xff;
        int b = (workColor >> 0) & 0xff;
        Log.d(TAG, "drawQRCode: r = " + r + "; g = " + g + "; b = " + b);
        int clr = 0;
        clr += (r > 128) ? (255 << 16&0xff0000): (0<<16&0xff0000 );
        clr -= 16777216;
        clr += (g > 128) ? (255 << 8&0xff00): (0<<8&0xff00 );
        clr += (b > 128) ? (255 << 0&0xff)  : (0<<0&0xff);
        Log.d(TAG, "drawQRCode: clr = " + clr + "; qrBitmap = " + (qrBitmap != null ? qrBitmap.getPixel(1, 1) : null));
        if (qrBitmap != null) {
            for (int i = 0; i < MSIZE; i++) {
                for (int a = 0; a < MSIZE; a++) {
                    workBitmap.setPixel(a, i, clr);
                }
            }
            workCanvas = new Canvas(workBitmap);
            workCanvas.drawBitmap(qrBitmap, 0, 0, paint);
            addBitmapToCashList(workBitmap);
            slides.set(currentSlide, workBitmap);
        }
    }

    /**
     * Copies at most the top-left 32x32 region. Pixels with zero alpha, and every pixel of a
     * recycled source, become black, and the area a smaller source does not cover stays black from
     * eraseAll. The result goes to history and to the current slide.
     */
    public void loadFromBitmap(Bitmap bitmap) {
        Log.d(TAG, "loadFromBitmap: added");
        eraseAll(false);
        int sizeX = bitmap.getWidth() < MSIZE ? bitmap.getWidth() : MSIZE;
        int sizeY = bitmap.getHeight() < MSIZE ? bitmap.getHeight() : MSIZE;
        for (int iy = 0; iy < sizeY; iy++) {
            for (int ix = 0; ix < sizeX; ix++) {
                Integer pixelColor = bitmap.isRecycled() ? 0 : bitmap.getPixel(ix, iy);
                if ((pixelColor & 0xFF000000) != 0) {
                    workBitmap.setPixel(ix, iy, bitmap.getPixel(ix, iy));
                } else {
                    workBitmap.setPixel(ix, iy, Color.BLACK);
                }
            }
        }
        Bitmap newBitmap = Bitmap.createBitmap(workBitmap);
        workCanvas = new Canvas(newBitmap);
        addBitmapToCashList(newBitmap);
        slides.set(currentSlide, newBitmap);
        invalidate();
    }

    /**
     * Keeps brush footprints inside 0..MSIZE-1, so cells near the edges are skipped instead of
     * written out of bounds.
     */
    private boolean checkPixelRange(int x, int y) {
        return x >= 0
                && x < MSIZE
                && y >= 0
                && y < MSIZE;
    }

    /**
     * Anchor cell of the last DRAWING_MODE touch; the pinch-start cleanup blacks out the footprint
     * around it.
     */
    private int previosXPixel = 0;
    private int previousYPixel = 0;

    /**
     * Accumulates the pinch scale, clamped to at most 3, and raises anything below 1 back to 1.
     * For example, 2.5 × 1.5 = 3.75 becomes 3, and 0.8 becomes 1. The view's scale is applied only
     * when the value changes.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float prevScaleFactor = mScaleFactor;
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 3.0f));
            if (mScaleFactor < 1.f) {
                mScaleFactor = 1.f;
            }
            if (prevScaleFactor == mScaleFactor) return true;
            setScaleX(mScaleFactor);
            setScaleY(mScaleFactor);
            return true;
        }
    }
}
