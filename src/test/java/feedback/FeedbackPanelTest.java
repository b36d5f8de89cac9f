/*
 * Checks the feedback panel's screenshot editor, thumbnail toggle and pending banner, with each
 * test on a panel built fresh in openPanel. The callbacks route thumbnail clicks to showEditor,
 * confirm to captureScreenshot and cancel to reset, and the panel starts with no pending feedback.
 * View lookups reuse FeedbackExample's find and all, so tree order decides which swatch and board
 * are picked.
 */
package feedback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanviza.activities.feedback.ColorButton;
import com.lanviza.activities.feedback.DrawingView;
import com.lanviza.activities.feedback.FeedbackCallbacks;
import com.lanviza.activities.feedback.FeedbackPanel;
import com.lanviza.activities.feedback.PendingBanner;

import feedback.storage.FeedbackStorage;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackPanelTest {
    private Activity activity;
    private FeedbackPanel panel;
    private String dir;
    /**
     * JUnit makes a new test instance for each test, so every test compares against its own unused
     * bitmap with assertSame and assertNotSame.
     */
    private final Bitmap screenshot = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);

    @Before
    public void openPanel() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = activity.getCacheDir().getAbsolutePath();
        // The callbacks read the panel field, which is set when the constructor returns; they only
        // fire on later clicks.
        panel = new FeedbackPanel(activity, new FeedbackSession(), "user@example.com", screenshot, new FeedbackCallbacks() {
            public void onScreenshotClicked(View view) {
                panel.showEditor();
            }
            public void onEditorConfirm() {
                panel.captureScreenshot();
            }
            public void onEditorCancel() {
                panel.reset();
            }
            public String getFeedbackDirectory() {
                return dir;
            }
        }, 0, false);
        activity.setContentView(panel);
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Sends one event with down and event time 0, in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Opens the editor from the thumbnail, picks red and draws one stroke; returns the paint the board draws it with. */
    private int drawRedStroke() {
        find("screenshot_thumbnail").performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(panel.isEditorVisible());
        // The second ColorButton in tree order; the confirm test asserts that the stroke drawn
        // after a tap on it comes out Color.RED.
        ColorButton red = (ColorButton) all(panel, ColorButton.class).get(1);
        touch(red, MotionEvent.ACTION_DOWN, 5, 5);
        touch(red, MotionEvent.ACTION_UP, 5, 5);
        DrawingView board = (DrawingView) all(panel, DrawingView.class).get(0);
        // One stroke from (20, 20) to (120, 150): DOWN, a single MOVE, then UP.
        touch(board, MotionEvent.ACTION_DOWN, 20, 20);
        touch(board, MotionEvent.ACTION_MOVE, 120, 150);
        touch(board, MotionEvent.ACTION_UP, 120, 150);
        // A bitmap-less Canvas suffices, since its shadow records drawn paths with their paints;
        // index 0 is the stroke.
        Canvas canvas = new Canvas();
        board.draw(canvas);
        return shadowOf(canvas).getDrawnPathPaint(0).getColor();
    }

    @Test
    public void confirmedEditReplacesScreenshotWithTheDrawing() {
        assertEquals(Color.RED, drawRedStroke());
        find(activity.getString(android.R.string.ok)).performClick();
        assertFalse(panel.isEditorVisible());
        assertNotSame(screenshot, panel.getScreenshot());
        // The new screenshot's bitmap description must list a LINE_TO, the stroke carried over
        // from the board.
        assertTrue(shadowOf(panel.getScreenshot()).getDescription().contains("LINE_TO"));
    }

    @Test
    public void cancelledEditKeepsScreenshot() {
        drawRedStroke();
        View cancel = find(activity.getString(android.R.string.cancel));
        int[] at = new int[2];
        cancel.getLocationInWindow(at);
        // The Cancel button's right edge must lie within the decor view's width, so it is not
        // pushed off screen.
        assertTrue("Cancel is on screen", at[0] + cancel.getWidth() <= activity.getWindow().getDecorView().getWidth());
        cancel.performClick();
        assertFalse(panel.isEditorVisible());
        // Cancel goes to reset, and the very same bitmap object must still be the screenshot.
        assertSame(screenshot, panel.getScreenshot());
    }

    @Test
    public void screenshotToggleHidesThumbnail() {
        // Both are found by content description; two clicks must hide the thumbnail with GONE and
        // then bring it back to VISIBLE.
        View toggle = find("Attach screenshot checkbox");
        View thumbnail = find("screenshot_thumbnail");
        toggle.performClick();
        assertTrue(panel.isThumbnailHidden());
        assertEquals(View.GONE, thumbnail.getVisibility());
        toggle.performClick();
        assertFalse(panel.isThumbnailHidden());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
    }

    @Test
    public void bannerRefreshCountsSavedFeedback() throws Exception {
        PendingBanner banner = (PendingBanner) all(panel, PendingBanner.class).get(0);
        panel.reloadPending();
        // With nothing saved the banner is GONE; after one save it shows the singular text and
        // becomes VISIBLE.
        assertEquals(View.GONE, banner.getVisibility());
        FeedbackStorage.saveFeedback(Collections.singletonMap("text", "a"), null, dir);
        panel.reloadPending();
        assertEquals("There is 1 unsent feedback", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Puts at least 5 ms between the two saves before the count is expected to reach 2 with
        // the plural wording.
        Thread.sleep(5);
        FeedbackStorage.saveFeedback(Collections.singletonMap("text", "b"), null, dir);
        panel.reloadPending();
        assertEquals("There are 2 unsent feedbacks", banner.getText().toString());
    }

    private View find(String textOrDescription) {
        return FeedbackExample.find(panel, textOrDescription);
    }

    private static List<View> all(View view, Class<?> type) {
        return FeedbackExample.all(view, type);
    }
}
