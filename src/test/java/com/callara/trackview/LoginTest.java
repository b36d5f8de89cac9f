/*
 * Covers the first start's language choice, the login dialog with its field, credential, access
 * and network errors, the forgotten-password form, and logout. All state goes through the default
 * shared preferences: a stored language lets the language screen go straight on, and a login
 * stores the user's info with its security token. loginDialog stores a language first and then
 * returns the dialog of the login fragment that the home screen shows when no user is stored.
 */
package com.callara.trackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.ChangeLanguageActivity;
import com.callara.trackview.activities.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** First start, login with its errors, forgot password and logout. */
public class LoginTest extends AppTestCase {

    /**
     * These are the same default preferences in which the app keeps the language and the user's
     * info.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void assertStartsHome(Activity activity) {
        // Reads the intent the activity started, without running the next screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartStoresTheChosenLanguage() {
        // setup runs create, start and resume and makes the view visible.
        Activity activity = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        ((RecyclerView) activity.findViewById(R.id.language_recycler)).getChildAt(1).performClick();
        assertEquals("Español", prefs().getString("language", null));
        assertStartsHome(activity);
    }

    @Test
    public void storedLanguageGoesStraightOn() {
        // commit writes synchronously, so the value is there when the activity is created.
        prefs().edit().putString("language", "English").commit();
        assertStartsHome(Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get());
    }

    @Test
    public void homeWithoutStoredLanguageAsksForLogin() {
        // With empty preferences the home screen adds the login fragment under this tag.
        assertTrue(launchHome().getSupportFragmentManager().findFragmentByTag("Login Fragment") != null);
    }

    /** The login dialog of a home screen with no stored user. */
    private Dialog loginDialog() {
        prefs().edit().putString("language", "English").commit();
        // The dialog belongs to the fragment, so it is taken from there after the home screen is
        // launched.
        return ((DialogFragment) launchHome().getSupportFragmentManager().findFragmentByTag("Login Fragment")).getDialog();
    }

    private Dialog login(String userName, String password) {
        Dialog dialog = loginDialog();
        ((EditText) dialog.findViewById(R.id.ed_user_name)).setText(userName);
        ((EditText) dialog.findViewById(R.id.ed_password)).setText(password);
        dialog.findViewById(R.id.bt_login).performClick();
        return dialog;
    }

    @Test
    public void loginShowsTheUsersDevices() {
        // The dialog's owner is the home screen, whose drawer fills once the login succeeds.
        ListView devices = login("demo", "demo123").getOwnerActivity().findViewById(R.id.right_drawer);
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 3);
        // The stored user info holds the security token, which the logout test later reads back.
        assertTrue(prefs().getString("user_info", "").contains("securityToken"));
    }

    @Test
    public void emptyFieldsAreMarked() {
        Dialog dialog = login("", "");
        // Empty fields are marked on the fields themselves, each with its own message.
        assertEquals(context.getString(R.string.username_error), ((EditText) dialog.findViewById(R.id.ed_user_name)).getError().toString());
        assertEquals(context.getString(R.string.password_error), ((EditText) dialog.findViewById(R.id.ed_password)).getError().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        login("demo", "wrong");
        waitForToast(R.string.unable_to_login);
        // A refused login stores no user info.
        assertNull(prefs().getString("user_info", null));
    }

    @Test
    public void userWithoutAccessIsRefused() {
        login("noaccess", "noaccess123");
        waitForToast(R.string.error_acces_message);
    }

    @Test
    public void noNetworkShowsAnAlert() {
        // Removing the active network turns the login tap into an alert instead of a request.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login("demo", "demo123");
        assertEquals(context.getString(R.string.not_connected_to_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void forgotPassword(String userName, String email) {
        loginDialog().findViewById(R.id.tv_forgot_password).performClick();
        // The form is an AlertDialog with its own user name field, separate from the login
        // dialog's.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ed_user_name)).setText(userName);
        ((EditText) dialog.findViewById(R.id.ed_mail)).setText(email);
        dialog.findViewById(R.id.bt_submit).performClick();
    }

    @Test
    public void forgotPasswordSendsTheMail() {
        forgotPassword("demo", "demo@example.com");
        waitForToast(R.string.email_success);
    }

    @Test
    public void forgotPasswordMismatchIsReported() {
        // The mail must belong to the named user; another account's address is refused.
        forgotPassword("demo", "fleet@example.com");
        waitForToast(R.string.error_changing_forgot_pwd);
    }

    @Test
    public void logoutEndsTheSessionAndAsksForLoginAgain() throws Exception {
        HomeScreenActivity activity = launchDemo();
        // The token is read before logout removes the user info.
        String token = new org.json.JSONObject(prefs().getString("user_info", "")).getString("securityToken");
        activity.findViewById(R.id.footer).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Login Fragment") != null);
        assertFalse(prefs().contains("user_info"));
        // A device list request with the old token gets status 400, so the session ended on the
        // server too, not only in the preferences.
        assertEquals(400, post("devicelist", "{\"SecurityToken\":\"" + token + "\"}"));
    }
}
