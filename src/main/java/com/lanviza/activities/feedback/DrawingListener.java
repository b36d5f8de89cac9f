/*
 * Callbacks from the drawing toolbar. ScreenshotEditor forwards colors to its DrawingView, and
 * confirm and cancel to FeedbackCallbacks.
 */
package com.lanviza.activities.feedback;

public interface DrawingListener {
    void onColorChanged(int color);
    void onConfirm();
    void onCancel();
}
