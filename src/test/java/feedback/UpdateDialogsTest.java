/*
 * Robolectric tests for three dialogs from UpdateDialogs: the optional update dialog with its
 * browser and native launch paths, the mandatory update dialog, and the download progress dialog,
 * plus a check of the Portuguese strings. Every dialog is built on one activity, and each listener
 * call is recorded in order in the events list. After a button click the main looper is idled so
 * posted work runs before the checks. back() sends a full press and release of the back key so
 * that cancel handling gets exercised.
 */
package feedback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.KeyEvent;

import feedback.update.BrowserUpdateLauncher;
import feedback.update.UpdateDialogs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateDialogsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity and an
     * empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /** Shows the optional dialog and presses one of its buttons; the native launch fails when told to. */
    private AlertDialog optional(int button, final boolean nativeFails) {
        AlertDialog dialog = UpdateDialogs.createOptionalUpdateDialog(activity, "2.1", new BrowserUpdateLauncher() {
            public void onOpenBrowser(Activity a) {
                // Records whether openInBrowser reported success, so the browser path shows up as
                // "browser true" or "browser false".
                events.add("browser " + openInBrowser(a, "http://127.0.0.1/app.apk"));
            }
            public void onLaunchNative(Activity a) {
                if (nativeFails) {
                    // A throwing native launch makes the test check that the dialog then falls
                    // back to the browser path.
                    throw new ActivityNotFoundException();
                }
                events.add("native");
            }
            public void onDismissed() {
                events.add("dismissed");
            }
        });
        dialog.show();
        // Passing 0 only shows the dialog and presses no button.
        if (button != 0) {
            dialog.getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
        }
        return dialog;
    }

    /** Presses back; the release carries the tracking flag a window's key dispatcher would set, so an unhandled back cancels. */
    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
    }

    @Test
    public void optionalUpdateGoesNativeOrToTheBrowserOrIsDismissed() {
        AlertDialog dialog = optional(0, false);
        assertEquals("New version is available!", shadowOf(dialog).getTitle().toString());
        assertEquals("Would you like to download and install version 2.1 ?", shadowOf(dialog).getMessage().toString());
        // The back press leaves the optional dialog showing, so back neither cancels nor dismisses
        // it.
        back(dialog);
        assertTrue(dialog.isShowing());
        // Install permission has not been granted yet, so the positive button takes the browser
        // path and starts a view intent for the launcher's URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/app.apk", browser.getDataString());
        // With install permission granted, the positive button now goes to the native launch.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        optional(AlertDialog.BUTTON_POSITIVE, false);
        optional(AlertDialog.BUTTON_POSITIVE, true);
        optional(AlertDialog.BUTTON_NEGATIVE, false);
        // Trace of the four entries: the first positive click without permission gives "browser
        // true"; then with permission, a native launch gives "native"; a throwing native launch
        // falls back to "browser true"; the negative button gives "dismissed".
        assertEquals(List.of("browser true", "native", "browser true", "dismissed"), events);
        // A null URL makes openInBrowser report false instead of starting anything.
        assertFalse(BrowserUpdateLauncher.openInBrowser(activity, null));
    }

    @Test
    public void mandatoryUpdateKeepsBackAndOffersInstallOrExit() {
        // Each button gets a fresh dialog, so the events list follows the array order: positive
        // records "install", then negative records "exit".
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            AlertDialog dialog = UpdateDialogs.createMandatoryUpdateDialog(activity, new UpdateDialogs.MandatoryUpdateListener() {
                public void onExit() {
                    events.add("exit");
                }
                public void onInstall() {
                    events.add("install");
                }
            });
            dialog.show();
            back(dialog);
            // The mandatory dialog ignores the back press and stays showing, so the only way out
            // is one of its two buttons.
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(List.of("install", "exit"), events);
    }

    @Test
    public void downloadProgressShowsKilobytesOfTheVersion() {
        // The key listener lambda returns List.add's result, which is true for an ArrayList, so
        // every key counts as handled.
        ProgressDialog dialog = UpdateDialogs.createDownloadProgressDialog(activity, "Demo", "1.2", (d, keyCode, event) -> events.add("key " + keyCode));
        dialog.show();
        back(dialog);
        assertTrue(dialog.isShowing());
        // back() sends a down and an up event, so the listener sees KEYCODE_BACK (4) twice, and
        // because both are handled the dialog stays open.
        assertEquals(List.of("key 4", "key 4"), events);
        assertEquals("Downloading Demo 1.2", shadowOf(dialog).getMessage().toString());
        // The dialog starts indeterminate and is switched to determinate so that max and progress
        // apply.
        assertTrue(dialog.isIndeterminate());
        dialog.setIndeterminate(false);
        dialog.setMax(2048);
        dialog.setProgress(512);
        // ProgressDialog refreshes its number text through a handler, so the looper must run
        // before the text is read.
        shadowOf(getMainLooper()).idle();
        // Values are printed as given with " KB" appended and no unit conversion, so progress 512
        // of max 2048 reads "512 KB/2048 KB".
        assertEquals("512 KB/2048 KB", ((android.widget.TextView) dialog.findViewById(com.android.internal.R.id.progress_number)).getText().toString());
    }

    @Test
    @Config(qualifiers = "pt")
    public void optionalUpdateSpeaksTheDeviceLanguage() {
        AlertDialog dialog = optional(0, false);
        assertEquals("Nova versão está disponível!", shadowOf(dialog).getTitle().toString());
        assertEquals("Deseja baixar e instalar a versão 2.1 ?", shadowOf(dialog).getMessage().toString());
        assertEquals("Sim", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Não", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
