/*
 * Walks the feedback library end to end in one run and prints each outcome: storage, the panel and
 * its screenshot editor, sending to a stub server, then the optional update dialog. The anonymous
 * callbacks reach the panel through the shared field, so they work only once the constructor has
 * returned and the field is set. The cache directory is both the storage root and what
 * getFeedbackDirectory reports, so saves and the panel's pending count read the same place.
 */
package feedback;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanviza.activities.feedback.ColorButton;
import com.lanviza.activities.feedback.DrawingView;
import com.lanviza.activities.feedback.FeedbackCallbacks;
import com.lanviza.activities.feedback.FeedbackPanel;
import com.lanviza.activities.feedback.PendingBanner;
import com.lanviza.utils.BitmapUtils;

import feedback.http.FeedbackPayload;
import feedback.http.HttpRequest;
import feedback.http.ResponseCallback;
import feedback.send.FeedbackSender;
import feedback.storage.FeedbackStorage;
import feedback.update.BrowserUpdateLauncher;
import feedback.update.UpdateDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.FeedbackServer;

/**
 * The feedback library used as a caller would; prints what happens and asserts nothing. Run with
 * mvn -B test -Dtest=FeedbackExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedbackExample {
    private FeedbackPanel panel;

    @Test
    public void run() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String dir = activity.getCacheDir().getAbsolutePath();

        // Storage: one feedback saved before the panel opens, so it starts with a pending count
        Map<String, String> values = new HashMap<>();
        values.put("email", "user@example.com");
        values.put("text", "The map is slow");
        // Saved with null screenshot bytes; the count printed next is what the panel's banner
        // starts from.
        FeedbackStorage.saveFeedback(values, null, dir);
        int pending = FeedbackStorage.countPending(dir);
        System.out.println("storage: saved 1 feedback, pending = " + pending);

        // Panel with a screenshot and that pending count
        Bitmap screenshot = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // A white 200x300 bitmap is the screenshot the panel shows; its identity is compared later
        // to tell whether the editor replaced it.
        screenshot.eraseColor(Color.WHITE);
        // Thumbnail clicks open the editor, confirm captures a new screenshot and cancel resets
        // the panel; pending seeds the banner's count.
        panel = new FeedbackPanel(activity, new FeedbackSession(), "user@example.com", screenshot, new FeedbackCallbacks() {
            public void onScreenshotClicked(View view) {
                System.out.println("callbacks: screenshot clicked");
                panel.showEditor();
            }
            public void onEditorConfirm() {
                System.out.println("callbacks: editor confirmed");
                panel.captureScreenshot();
            }
            public void onEditorCancel() {
                panel.reset();
            }
            public String getFeedbackDirectory() {
                return dir;
            }
        }, pending, false);
        activity.setContentView(panel);
        shadowOf(getMainLooper()).idle();
        System.out.println("panel: texts " + texts(panel));

        // The thumbnail is found by its content description; the click reaches
        // onScreenshotClicked, which opens the editor.
        find(panel, "screenshot_thumbnail").performClick();
        shadowOf(getMainLooper()).idle();
        System.out.println("panel: editor visible = " + panel.isEditorVisible());
        List<View> swatches = all(panel, ColorButton.class);
        // Only sets the pressed state on the second swatch; whether the drawing picked up red
        // shows in the paint check printed below.
        swatches.get(1).setPressed(true);
        System.out.println("editor: pressed swatch 2 of " + swatches.size() + " (red)");
        DrawingView drawing = (DrawingView) all(panel, DrawingView.class).get(0);
        long t = SystemClock.uptimeMillis();
        // Using & rather than && makes all three events dispatch even when one is not consumed;
        // drawn is true only if every one was.
        boolean drawn = drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0))
                & drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 150, 0))
                & drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 150, 0));
        // A Canvas without a bitmap is enough: its shadow records each drawn path with its paint,
        // and index 0 is the stroke just made.
        Canvas board = new Canvas();
        drawing.draw(board);
        System.out.println("editor: stroke drawn on a " + drawing.getWidth() + "x" + drawing.getHeight() + " board = " + drawn
                + ", paint red = " + (shadowOf(board).getDrawnPathPaint(0).getColor() == Color.RED));
        // Pressing the OK-labelled button runs onEditorConfirm, so getScreenshot is then compared
        // by identity with the original to report a new capture.
        find(panel, activity.getString(android.R.string.ok)).performClick();
        Bitmap edited = panel.getScreenshot();
        System.out.println("panel: editor visible = " + panel.isEditorVisible() + ", screenshot now "
                + edited.getWidth() + "x" + edited.getHeight() + (edited == screenshot ? " (unchanged)" : " (new capture)"));
        // Legacy graphics draw no pixels; the bitmap's description records what was drawn into it
        System.out.println("panel: screenshot holds [" + shadowOf(edited).getDescription().replace("\n", " | ") + "]");

        // Storage: the edited feedback saved with its screenshot; the banner counts again
        byte[] png = BitmapUtils.toPngBytes(edited);
        FeedbackStorage.saveFeedback(values, png, dir);
        System.out.println("storage: pending = " + FeedbackStorage.countPending(dir));
        // reloadPending makes the panel read the count again; the banner is then found by type and
        // its text and visibility are printed.
        panel.reloadPending();
        PendingBanner banner = (PendingBanner) all(panel, PendingBanner.class).get(0);
        System.out.println("panel: banner \"" + banner.getText() + "\" visible = " + (banner.getVisibility() == View.VISIBLE));

        // Sending to the stub endpoint
        FeedbackServer server = FeedbackServer.start(0);
        FeedbackSender sender = new FeedbackSender();
        sender.endpoint = "http://127.0.0.1:" + server.port() + "/feedback";
        final List<String> results = new ArrayList<>();
        sender.sendFeedback(new FeedbackPayload(values, png), callback("feedback", results));
        sender.sendAnonymousFeedback(new FeedbackPayload(values, null), callback("anonymous feedback", results));
        // A third request goes straight through HttpRequest with method=unknown in the query, to
        // show what comes back for it.
        new HttpRequest().send(sender.endpoint + "?method=unknown", new FeedbackPayload(values, null), callback("unknown method", results));
        // Waits up to 10 seconds for the three callbacks, idling the main looper every 20 ms so
        // work posted there runs; a request that never answers just leaves its line unprinted.
        for (long end = System.currentTimeMillis() + 10000; results.size() < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Lists what the server kept for each request: FIRST_TEXT or else SECOND_TEXT by method,
        // its field names, and the decoded Base64 screenshot size when that field is present.
        for (FeedbackServer.Received r : server.received()) {
            String shot = r.fields.get("screenshot");
            System.out.println("server: kept " + (r.method.equals(com.lanviza.utils.StringTable.FIRST_TEXT) ? "FIRST_TEXT" : "SECOND_TEXT")
                    + " fields " + r.fields.keySet() + (shot == null ? "" : ", screenshot " + java.util.Base64.getDecoder().decode(shot).length + " bytes"));
        }
        server.stop();

        // Optional update dialog: Yes goes to the browser when the installer can't be used
        AlertDialog dialog = UpdateDialogs.createOptionalUpdateDialog(activity, "2.1", new BrowserUpdateLauncher() {
            public void onOpenBrowser(Activity a) {
                System.out.println("update: open browser = " + openInBrowser(a, "http://127.0.0.1/app.apk"));
            }
            public void onLaunchNative(Activity a) {
                System.out.println("update: native launch");
            }
            public void onDismissed() {
                System.out.println("update: dismissed");
            }
        });
        dialog.show();
        System.out.println("update: dialog \"" + shadowOf(dialog).getTitle() + "\" / \"" + shadowOf(dialog).getMessage() + "\"");
        // Clicking the positive button and idling lets the dialog run its launcher; the next
        // started activity shows whether an intent went out, and is null if none did.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        System.out.println("update: started " + shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Both outcomes add the label, so results counts finished requests either way and the wait
     * loop ends after three.
     */
    private static ResponseCallback callback(final String what, final List<String> results) {
        return new ResponseCallback() {
            public void onSuccess(String response) {
                results.add(what);
                System.out.println("send " + what + ": success \"" + response + "\"");
            }
            public void onFailure(Throwable error) {
                results.add(what);
                System.out.println("send " + what + ": failure " + error.getMessage());
            }
        };
    }

    /**
     * Returns the first view under root whose text or content description matches; with no match,
     * found.get(0) throws IndexOutOfBoundsException.
     */
    static View find(View root, String textOrDescription) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, textOrDescription, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /**
     * Depth-first, parents before children, and includes view itself when it matches;
     * FeedbackPanelTest relies on this order to pick swatches and boards by index.
     */
    static List<View> all(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        for (View v : all(root, TextView.class)) {
            // An empty TextView falls back to its hint; views not shown, or with neither text nor
            // hint, are left out.
            CharSequence text = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            if (v.isShown() && text != null) {
                found.add(text.toString());
            }
        }
        return found;
    }
}
