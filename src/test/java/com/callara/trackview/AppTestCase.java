package com.callara.trackview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;


import app.util.AppConstants;

import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.UserModel;
import com.google.gson.Gson;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.TrackingServer;

/**
 * Runs the app under Robolectric against the stub tracking server on 127.0.0.1 (a fresh one per
 * test, with the data of stubs/server/tracking-data.json).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected TrackingServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = TrackingServer.start(0);
        AppConstants.apiRoot = "http://127.0.0.1:" + server.port() + "//APIV3";
        AppConstants.imageHost = "http://127.0.0.1:" + server.port() + "/";
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in on the stub server and stores the user and a language as the app would. */
    protected void storeUser(String userName, String password) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                AppConstants.apiRoot + "/login/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"UserName\":\"" + userName + "\",\"Password\":\"" + password + "\"}").getBytes("UTF-8"));
        org.json.JSONObject login = new org.json.JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
        UserModel user = new UserModel();
        user.setSecurityToken(login.getString("SecurityToken"));
        user.setUserId(login.getInt("UserId"));
        user.setFirstName(login.getString("FirstName"));
        user.setLastName(login.getString("LastName"));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("language", "English").putString("user_info", new Gson().toJson(user)).commit();
    }

    protected HomeScreenActivity launchHome() {
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        return controller.get();
    }
}
