/*
 * Yellow, centered text view that shows how many unsent feedbacks are in the callbacks' directory.
 * It changes only when refresh is called, which recounts through FeedbackStorage.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import feedback.storage.FeedbackStorage;

/**
 * Tells how many feedbacks are still unsent; hidden until refresh finds some.
 */
public class PendingBanner extends TextView {
    private final FeedbackCallbacks callbacks;

    public PendingBanner(Context ctx, FeedbackCallbacks callbacks) {
        super(ctx);
        this.callbacks = callbacks;
        setBackgroundColor(Color.YELLOW);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void refresh() {
        int pendingCount = FeedbackStorage.countPending(callbacks.getFeedbackDirectory());
        // With 1 file it reads "There is 1 unsent feedback", and with 3 files "There are 3 unsent
        // feedbacks". A count of 0 still sets the plural text, but the view stays hidden.
        setText("There " + ((pendingCount == 1) ? "is " + pendingCount + " unsent feedback" : "are " + pendingCount + " unsent feedbacks"));
        setVisibility(pendingCount > 0 ? VISIBLE : GONE);
    }
}
