/*
 * Builds the Android dialogs used around app updates: an optional prompt, a mandatory prompt and a
 * download progress dialog. The two prompts only create dialogs and report the user's choice
 * through UpdateListener or MandatoryUpdateListener callbacks, leaving the actual download or exit
 * to the listener. Callers must still show each returned dialog. Only the optional prompt is
 * localized through StringTableFactory; the other two use fixed English text.
 */
package feedback.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.lanviza.utils.ActivityHelper;
import com.lanviza.utils.DialogHelper;

import feedback.Tags;
import feedback.locale.StringTable;
import feedback.locale.StringTableFactory;

/**
 * Various dialogs for app update notifications.
 */
public class UpdateDialogs {
    /**
     * Callbacks for the mandatory prompt, one per button, since the back key is swallowed there.
     */
    public interface MandatoryUpdateListener {
        void onExit();

        void onInstall();
    }

    /**
     * Callbacks for the optional prompt; an ActivityNotFoundException thrown from onLaunchNative
     * makes the dialog fall back to onOpenBrowser.
     */
    public interface UpdateListener {
        void onOpenBrowser(Activity activity);

        void onLaunchNative(Activity activity);

        void onDismissed();
    }


    /**
     * Optional update dialog.
     * Tries the native launcher first and falls back to the browser;
     * the user may also dismiss it.
     */
    public static AlertDialog createOptionalUpdateDialog(final Activity activity, String version, final UpdateListener listener) {
        // Table chosen from the activity's current locale; each literal below must match a key in
        // the locale tables exactly, or the English text is shown.
        StringTable stringTable = StringTableFactory.create(activity);
        String title = stringTable.translate("New version is available!");
        // For example, version "2.1" gives the translated prompt followed by " 2.1 ?".
        String message = stringTable.translate("Would you like to download and install version") + " " + version + " ?";
        String okText = stringTable.translate("Yes");
        String nopeThanks = stringTable.translate("No");

        // Not cancelable, so the back key cannot close it and the user must pick one of the two
        // buttons.
        return DialogHelper.createBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_popup_sync)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        boolean startedNative = false;
                        // Native launch is tried only when ActivityHelper.canLaunchNative
                        // approves; on success the return skips the browser call, so only one
                        // launcher runs per click.
                        if (ActivityHelper.canLaunchNative(activity)) {
                            try {
                                listener.onLaunchNative(activity);
                                startedNative = true;
                                return;
                            } catch (ActivityNotFoundException e) {
                                // The warning is logged and control falls through to the browser
                                // launch below.
                                Log.w(Tags.TAG, "Native activity couldn't launch for auto update. Falling back to browser.");
                            }
                        }

                        if (!startedNative) {
                            listener.onOpenBrowser(activity);
                        }
                    }
                })
                .setNegativeButton(nopeThanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismissal is reported to the listener; the dialog itself does nothing
                        // further.
                        listener.onDismissed();
                    }
                })
                .create();
    }

    /**
     * Mandatory update dialog.
     * The back key is swallowed; the user either exits the app or installs.
     */
    public static AlertDialog createMandatoryUpdateDialog(Activity activity, final MandatoryUpdateListener listener) {
        // Title, message and button labels here are fixed English text that never passes through a
        // StringTable.
        return DialogHelper.createBuilder(activity)
                .setTitle("Update required!")
                .setMessage("Update is mandatory. In order to continue using the app, please install the new version.")
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onInstall();
                    }
                })
                .setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setIcon(android.R.drawable.ic_popup_sync)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the back key, so the dialog stays until a button
                        // is pressed; every other key returns false and gets default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                })
                .setOnCancelListener(null)
                .create();
    }

    /**
     * Downloading file progress dialog.
     */
    public static ProgressDialog createDownloadProgressDialog(Context context,
                                                              String appName,
                                                              String fileVersion,
                                                              DialogInterface.OnKeyListener keyHandler) {
        // For example, appName "Notes" and fileVersion "1.2" give "Downloading Notes 1.2".
        final String msg = "Downloading " + appName + " " + fileVersion;
        ProgressDialog dialog = DialogHelper.createProgressDialog(context);
        dialog.setCancelable(false);
        // Max starts at 0 and the bar is indeterminate, so no byte count shows until a caller sets
        // a max and turns indeterminate mode off.
        dialog.setMax(0);
        dialog.setTitle("Please wait!");
        dialog.setMessage(msg);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        // The dialog is not cancelable, so the caller's key handler alone decides what the back
        // key and other keys do.
        dialog.setOnKeyListener(keyHandler);
        // The KB format is set only on Ice Cream Sandwich or later, and older devices keep the
        // default progress text; for example, progress 300 of max 1200 reads "300 KB/1200 KB".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.setProgressNumberFormat("%1d KB/%2d KB");
        }
        return dialog;
    }

}
