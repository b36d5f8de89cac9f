/*
 * Builds the feedback form in code. A PendingBanner sits on top, and below it a scroll view holds
 * an optional unsent-count label, the email and feedback fields and, only when a screenshot is
 * given, an include-screenshot checkbox, a clickable thumbnail and an edit label. Visible texts
 * mostly go through StringTable.translate. Thumbnail and label clicks go to
 * FeedbackCallbacks.onScreenshotClicked. The checkbox toggles the thumbnail and records
 * thumbnailHidden for callers to read. FeedbackPanel switches between this form and the editor
 * through hide and show.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import feedback.FeedbackSession;
import feedback.locale.StringTable;
import feedback.locale.StringTableFactory;

public class FeedbackForm extends LinearLayout {
    private final PendingBanner pendingBanner;
    private final EditText emailField;
    private final EditText feedbackField;
    /**
     * thumbnail and editLabel stay null when the form is built without a screenshot.
     */
    private ImageView thumbnail;
    private TextView editLabel;
    /**
     * Starts false to match the checkbox, which begins checked.
     */
    private boolean thumbnailHidden = false;

    public FeedbackForm(Context ctx, String email, FeedbackSession session, Bitmap screenshot, final FeedbackCallbacks callbacks, int pendingCount) {
        super(ctx);
        final StringTable stringTable = StringTableFactory.create(ctx);
        this.setOrientation(LinearLayout.VERTICAL);

        pendingBanner = new PendingBanner(ctx, callbacks);
        addView(pendingBanner);

        LinearLayout formWrapper = new LinearLayout(ctx);
        formWrapper.setOrientation(LinearLayout.VERTICAL);

        // A count of zero or less adds no label.
        if (pendingCount > 0) {
            formWrapper.addView(buildUnsentLabel(ctx, pendingCount));
        }

        emailField = new EditText(ctx);
        emailField.setContentDescription("your email");
        emailField.setHint(stringTable.translate("Your email:"));

        emailField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Prefills only a non-null, non-empty email; otherwise the hint shows.
        if (email != null && !email.isEmpty()) {
            emailField.setText(email);
        }
        // With an inactive session the email field is gone and so takes no input or space.
        if (!session.isActive()) {
            emailField.setVisibility(GONE);
        }
        LayoutParams emailParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        emailParams.setMargins(25, 25, 25, 25);
        formWrapper.addView(emailField, emailParams);


        feedbackField = new EditText(ctx);
        feedbackField.setContentDescription("feedback text");
        feedbackField.setHint(stringTable.translate("Please enter feedback"));
        feedbackField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The feedback field takes focus unless the email field is both visible and empty. For
        // example, a prefilled email or an inactive session gives focus to the feedback text; an
        // empty email in an active session leaves the user to start with the email.
        if ((email == null || email.isEmpty()) && session.isActive()) {
            // Leave focus where it is
        } else {
            feedbackField.requestFocus();
        }
        LayoutParams feedbackParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        feedbackParams.setMargins(25, 25, 25, 25);
        formWrapper.addView(feedbackField, feedbackParams);

        // The whole screenshot section depends on a non-null bitmap, which is why thumbnail and
        // editLabel can be null.
        if (screenshot != null) {
            CheckBox screenshotButton = new CheckBox(ctx);
            screenshotButton.setText(stringTable.translate("Include screenshot"));
            screenshotButton.setContentDescription("Attach screenshot checkbox");
            screenshotButton.setChecked(true);
            screenshotButton.setTextSize(11);
            screenshotButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onScreenshotToggled((CheckBox) v);
                }
            });
            LayoutParams screenshotButtonLayout = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The larger left margin, 37 against 25 for the fields, shifts the checkbox right of
            // the text fields.
            screenshotButtonLayout.setMargins(37, 0, 25, 12);
            formWrapper.addView(screenshotButton, screenshotButtonLayout);

            thumbnail = new ImageView(ctx);
            thumbnail.setContentDescription("screenshot_thumbnail");
            thumbnail.setImageBitmap(screenshot);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // setBackground(Drawable) needs API 16, so older versions show the thumbnail without a
            // border.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int borderColor = Color.BLACK;
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setStroke(2, borderColor);
                thumbnail.setBackground(gd);
            }
            thumbnail.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    callbacks.onScreenshotClicked(v);
                }
            });

            // Uses the platform thumbnail_height dimension for both sides, giving a square
            // thumbnail cropped by CENTER_CROP.
            LayoutParams screenshotThumbnailLayout = new LayoutParams(
                    ctx.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height),
                    ctx.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height));
            screenshotThumbnailLayout.setMargins(25, 0, 25, 0);
            formWrapper.addView(thumbnail, screenshotThumbnailLayout);

            editLabel = new TextView(ctx);
            editLabel.setText(stringTable.translate("Click to edit screenshot"));
            editLabel.setTextColor(Color.rgb(137, 166, 155));
            editLabel.setTextSize(11);
            editLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onScreenshotClicked(v);
                }
            });
            LayoutParams editLabelLayout = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            editLabelLayout.setMargins(50, 25, 25, 25);
            formWrapper.addView(editLabel, editLabelLayout);
        }

        // ScrollView takes a single direct child, so every form row goes into formWrapper first.
        ScrollView scrollView = new ScrollView(ctx);
        scrollView.addView(formWrapper);
        addView(scrollView);
    }

    /**
     * Builds a yellow, centered notice that is not translated. For example, 1 gives "There is 1
     * unsent feedback" and 3 gives "There are 3 unsent feedbacks". The 4dp padding is converted to
     * pixels, so a display density of 2.0 gives 8 pixels on every side.
     */
    private View buildUnsentLabel(Context ctx, int pendingCount) {
        TextView unsentFeedback = new TextView(ctx);
        unsentFeedback.setBackgroundColor(Color.YELLOW);
        unsentFeedback.setText(
                "There " + ((pendingCount == 1) ? "is " + pendingCount + " unsent feedback" : "are " + pendingCount + " unsent feedbacks"));
        unsentFeedback.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
        unsentFeedback.setPadding(padding, padding, padding, padding);
        unsentFeedback.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return unsentFeedback;
    }

    /**
     * Keeps thumbnailHidden in step with the checkbox, so callers can tell whether the user opted
     * out of attaching the screenshot.
     */
    private void onScreenshotToggled(CheckBox v) {
        if (v.isChecked()) {
            showThumbnail();
            this.thumbnailHidden = false;
        } else {
            hideThumbnail();
            this.thumbnailHidden = true;
        }
    }

    private void hideThumbnail() {
        thumbnail.setVisibility(GONE);
        editLabel.setVisibility(GONE);
    }

    private void showThumbnail() {
        thumbnail.setVisibility(VISIBLE);
        editLabel.setVisibility(VISIBLE);
    }

    public void refreshPending() {
        pendingBanner.refresh();
    }

    /**
     * Requires a form built with a screenshot, since thumbnail is null otherwise.
     */
    public void setThumbnail(Bitmap screenshot) {
        thumbnail.setImageBitmap(screenshot);
    }

    public EditText getEmailField() {
        return emailField;
    }

    public EditText getFeedbackField() {
        return feedbackField;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isThumbnailHidden() {
        return thumbnailHidden;
    }

    /**
     * Focus returns to the feedback text every time the form is shown again, for example after
     * leaving the editor.
     */
    public void show() {
        setVisibility(VISIBLE);
        feedbackField.requestFocus();
    }
}
