/*
 * Each test opens the demo account's home screen, picks menu entry 3 and taps a settings entry,
 * then builds the started activity by hand from the recorded intent, because Robolectric only
 * records started activities and does not launch them. The language test hands its result back to
 * the home screen; the password tests check the outcome against the stub server's login endpoint.
 */
package com.callara.trackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConstants;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.ChangeLanguageActivity;
import com.callara.trackview.activities.ChangePasswordActivity;
import com.callara.trackview.activities.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Settings of the menu: change language, change password. */
public class SettingsTest extends ScreenTestCase {

    @Test
    public void changedLanguageRestartsTheApp() throws Exception {
        HomeScreenActivity activity = launchDemo();
        menu(activity, 3);
        activity.findViewById(R.id.change_language).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The home screen must put a true "from settings" extra on the request; that same intent
        // then builds the language screen.
        assertTrue(request.intent.getBooleanExtra("from settings", false));
        Activity language = Robolectric.buildActivity(ChangeLanguageActivity.class, request.intent).setup().get();
        ((RecyclerView) language.findViewById(R.id.language_recycler)).getChildAt(2).performClick();
        assertEquals("Português", activity.getPrefs().getString("language", null));
        assertEquals(AppConstants.languageChangedResult, shadowOf(language).getResultCode());
        assertTrue(language.isFinishing());

        // Feeds the language screen's result code back to the home screen as if it had returned;
        // the home screen must reply by starting a fresh language screen with exactly CLEAR_TOP
        // and NO_HISTORY, and by finishing itself.
        shadowOf(activity).receiveResult(request.intent, shadowOf(language).getResultCode(), null);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeLanguageActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY, restart.getFlags());
        assertTrue(activity.isFinishing());
    }

    /**
     * Shared opening of the password tests: returns the password screen built from the intent the
     * settings tap started.
     */
    private Activity changePassword() throws Exception {
        HomeScreenActivity activity = launchDemo();
        menu(activity, 3);
        activity.findViewById(R.id.change_password).performClick();
        return Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills both fields and presses the button; returns the new-password field so a test can read
     * the error set on it.
     */
    private static EditText submit(Activity activity, String current, String password) {
        ((EditText) activity.findViewById(R.id.current_password)).setText(current);
        ((EditText) activity.findViewById(R.id.new_password)).setText(password);
        activity.findViewById(R.id.change_password_button).performClick();
        return activity.findViewById(R.id.new_password);
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        Activity activity = changePassword();
        submit(activity, "demo123", "s3cret");
        waitFor(activity::isFinishing);
        assertEquals(context.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        // The server must now accept the new password and turn the old one down with 400.
        assertEquals(200, post("login", "{\"UserName\":\"demo\",\"Password\":\"s3cret\"}"));
        assertEquals(400, post("login", "{\"UserName\":\"demo\",\"Password\":\"demo123\"}"));
    }

    @Test
    public void passwordFieldsAndCurrentPasswordAreChecked() throws Exception {
        Activity activity = changePassword();
        // An empty new password is refused on the screen itself, with the error on that field only
        // and none on the current-password field.
        assertEquals(context.getString(R.string.password_error), submit(activity, "demo123", "").getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.current_password)).getError());
        submit(activity, "wrong", "s3cret");
        waitFor(() -> context.getString(R.string.please_try_again_later).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // After the refused change the old password still logs in, so the server kept it.
        assertEquals(200, post("login", "{\"UserName\":\"demo\",\"Password\":\"demo123\"}"));
    }
}
