/*
 * Connects the feedback panel back to its host. The host receives screenshot clicks and the
 * editor's confirm and cancel, and it supplies the directory where pending feedback is kept.
 */
package com.lanviza.activities.feedback;

import android.view.View;

/**
 * Implemented by the library's caller; the panel reports its clicks here.
 */
public interface FeedbackCallbacks {
    void onScreenshotClicked(View view);
    void onEditorConfirm();
    void onEditorCancel();

    /**
     * Absolute directory the pending feedback is saved in (FeedbackStorage); PendingBanner counts it.
     */
    String getFeedbackDirectory();
}
