/*
 * Freehand drawing layer that paints touch strokes into an offscreen ARGB bitmap. initBuffer
 * creates that bitmap and its canvas. Until it runs, touches are rejected, onDraw draws nothing
 * and clear is a no-op. onDraw shows the bitmap plus the path still in progress, drawn with the
 * current paint color.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View implements View.OnTouchListener {

    private Bitmap bitmap;
    private Canvas canvas;

    // draw path
    private int[] strokeSizes = new int[] { 10, 15, 40 };
    private Path path = new Path();
    private Paint paint = new Paint();
    private Paint bitmapPaint;

    public DrawingView(Context context) {
        this(context, null, 0);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(this.strokeSizes[1]);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        setFocusable(true);
        setFocusableInTouchMode(true);

        setOnTouchListener(this);
    }

    /**
     * CLEAR mode wipes every bitmap pixel to transparent. The in-progress path is left as it is.
     */
    public void clear() {
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * Takes effect for strokes painted after this call, and also for the path still being drawn,
     * since onDraw renders that path with this paint.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Called by ScreenshotEditor with the image view's measured size. Each call allocates a new
     * bitmap, so any earlier drawing is discarded.
     */
    void initBuffer(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false before the buffer exists leaves the touch unconsumed.
        if (canvas == null) {
            return false;
        }

        final float x = event.getX();
        final float y = event.getY();

        // A down event starts a subpath, a move extends it and paints it into the bitmap, and an
        // up event paints it once more and then resets it so the next stroke starts empty. Other
        // actions, such as cancel, are not consumed and do not trigger a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                canvas.drawPath(path, paint);
                break;
            case MotionEvent.ACTION_UP:
                canvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
