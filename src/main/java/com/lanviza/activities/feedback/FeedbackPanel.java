/*
 * Hosts a FeedbackForm and a ScreenshotEditor stacked in one FrameLayout and shows one at a time,
 * with an optional footer below. The editor hides itself on construction, so the form shows first,
 * and showEditor and showForm swap them. The screenshot field is the current image.
 * captureScreenshot replaces it with the editor's rendered view and hands that to both children,
 * and reset restores both from it.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import feedback.FeedbackSession;

public class FeedbackPanel extends LinearLayout {

    private final ScreenshotEditor editor;
    private FeedbackForm form;
    private Bitmap screenshot;

    public FeedbackPanel(Context ctx, FeedbackSession session, String email, Bitmap screenshot, final FeedbackCallbacks callbacks, int pendingCount, Boolean hideBadge) {
        super(ctx);

        this.screenshot = screenshot;
        setOrientation(VERTICAL);

        // Form and editor share one frame; only one of them is visible at a time
        form = new FeedbackForm(ctx, email, session, this.screenshot, callbacks, pendingCount );
        editor = new ScreenshotEditor(ctx, this.screenshot, callbacks);

        FrameLayout frame = new FrameLayout(ctx);
        frame.addView(form);
        frame.addView(editor);
        // Touches are discarded while another visible window covers this frame.
        frame.setFilterTouchesWhenObscured(true);

        LinearLayout.LayoutParams frameLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The footer has no weight, so any extra vertical space goes to the frame.
        frameLayout.weight = 0.9f;
        addView(frame, frameLayout);

        // hideBadge is unboxed here, so it must be non-null.
        if (!hideBadge) {
            TextView footer = new TextView(ctx);
            footer.setText("Powered by LanviZa");
            footer.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(footer);
        }
    }

    /**
     * Reloads the screenshot field. After captureScreenshot this is the captured image with
     * strokes, not the first screenshot.
     */
    public void reset() {
        editor.clearDrawing();
        editor.setImage(screenshot);
        form.setThumbnail(screenshot);
        showForm();
    }

    public void showEditor() {
        editor.show();
        form.hide();
    }

    public void reloadPending() {
        form.refreshPending();
    }

    public void showForm() {
        form.show();
        editor.hide();
    }

    public EditText getEmailField() {
        return form.getEmailField();
    }

    public EditText getFeedbackField() {
        return form.getFeedbackField();
    }

    public Bitmap getScreenshot() {
        return screenshot;
    }

    public boolean isEditorVisible() {
        return editor.getVisibility() == View.VISIBLE;
    }

    public boolean isThumbnailHidden() {
        return form.isThumbnailHidden();
    }

    /**
     * The captured image, which is the screenshot plus the drawn strokes, becomes the new base
     * image for the editor, the thumbnail, getScreenshot and later reset calls.
     */
    public void captureScreenshot() {
        screenshot = editor.captureImage();
        editor.setImage(screenshot);
        form.setThumbnail(screenshot);
        showForm();
    }
}
