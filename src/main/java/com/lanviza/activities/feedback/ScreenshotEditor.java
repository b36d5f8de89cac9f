/*
 * Screenshot annotation screen: a DrawingToolbar on top and below it a frame that overlays a
 * DrawingView on an ImageView of the screenshot. The toolbar's listener sends color changes to the
 * drawing view and confirm or cancel to FeedbackCallbacks. The editor starts hidden. On the
 * image's first non-empty layout, the drawing buffer and the drawing view are sized to the image,
 * so strokes line up with the picture. captureImage renders the whole frame into a bitmap.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import feedback.Tags;

public class ScreenshotEditor extends LinearLayout {

    private final DrawingToolbar toolbar;
    private final ImageView imageView;
    private final FrameLayout container;

    /**
     * Assigned after the toolbar listener is created. The listener reads this field when a color
     * changes, not when it is built.
     */
    private DrawingView drawingView;

    public ScreenshotEditor(Context ctx, Bitmap screenshot, final FeedbackCallbacks callbacks) {
        super(ctx);

        setOrientation(VERTICAL);
        toolbar = new DrawingToolbar(ctx, new DrawingListener() {
            @Override
            public void onColorChanged(int color) {
                drawingView.setColor(color);
            }

            @Override
            public void onConfirm() {
                callbacks.onEditorConfirm();
            }

            @Override
            public void onCancel() {
                callbacks.onEditorCancel();
            }
        });
        addView(toolbar);

        container = new FrameLayout(ctx);
        container.setContentDescription("drawing_board");
        imageView = new ImageView(ctx);
        imageView.setImageBitmap(screenshot);
        imageView.setAdjustViewBounds(false);
        LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageLayout.gravity = Gravity.CENTER;
        container.addView(imageView, imageLayout);
        this.setBackgroundColor(Color.GRAY);
        // Starting hidden lets FeedbackPanel show the form first.
        hide();

        drawingView = new DrawingView(ctx);
        container.addView(drawingView);
        imageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            // The flag makes the buffer be created only once. Later layout changes neither resize
            // it nor wipe the drawing, and a zero-size pass is skipped until a real size arrives.
            boolean firstLayout = true;
            @Override
            public void onLayoutChange(View source, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final int width = source.getWidth();
                final int height = source.getHeight();
                if (firstLayout && width > 0 && height > 0) {
                    firstLayout = false;
                    // For example, an image laid out at 720x1080 gets a 720x1080 drawing bitmap,
                    // and the posted runnable gives the drawing view the same size.
                    drawingView.initBuffer(width, height);
                    // The resize is posted so that it runs after the current layout pass rather
                    // than inside this callback.
                    drawingView.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(Tags.TAG, "run: set new LayoutParams");
                            // getLayoutParams is non-null because drawingView was added to
                            // container earlier in the constructor.
                            drawingView.getLayoutParams().width = width;
                            drawingView.getLayoutParams().height = height;
                            drawingView.requestLayout();
                        }
                    });

                }
            }
        });
        LayoutParams screenshotContainerLayout = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        screenshotContainerLayout.gravity = Gravity.CENTER;
        screenshotContainerLayout.setMargins(25, 25, 25, 25);
        addView(container, screenshotContainerLayout);
    }

    public void clearDrawing() {
        drawingView.clear();
    }

    public void setImage(Bitmap screenshot) {
        imageView.setImageBitmap(screenshot);
    }

    /**
     * Destroying the cache first makes buildDrawingCache render the frame again with the current
     * image and strokes instead of reusing an earlier capture.
     */
    public Bitmap captureImage() {
        container.destroyDrawingCache();
        container.buildDrawingCache();
        return Bitmap.createBitmap(container.getDrawingCache());
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
