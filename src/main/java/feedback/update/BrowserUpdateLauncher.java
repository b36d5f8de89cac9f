/*
 * Base for update listeners that offers a static helper to open a download URL in whichever app
 * handles ACTION_VIEW; subclasses supply the listener callbacks themselves.
 */
package feedback.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import feedback.Tags;

/**
 * UpdateListener that launches the browser.
 */
public abstract class BrowserUpdateLauncher implements UpdateDialogs.UpdateListener {
    public static boolean openInBrowser(Activity activity, String downloadUrl) {
        // A null URL logs a warning and returns false without starting anything; true only means
        // the intent was handed to startActivity.
        if (downloadUrl == null) {
            Log.w(Tags.TAG, "Cannot download auto update from browser due to missing download url.");
            return false;
        }

        Uri uri = Uri.parse(downloadUrl).buildUpon().build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);

        return true;
    }
}
