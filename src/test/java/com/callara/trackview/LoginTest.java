package com.callara.trackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.dashboard.LoginFragment;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;

import org.junit.Test;

public class LoginTest extends AppTestCase {

    @Test
    public void loginShowsTheUsersDevices() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language", "English").commit();
        HomeScreenActivity activity = launchHome();
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Login Fragment");
        ((EditText) login.getDialog().findViewById(R.id.ed_user_name)).setText("demo");
        ((EditText) login.getDialog().findViewById(R.id.ed_password)).setText("demo123");
        ((Button) login.getDialog().findViewById(R.id.bt_login)).performClick();
        ListView devices = activity.findViewById(R.id.right_drawer);
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 3);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("user_info", "").contains("securityToken"));
    }
}
