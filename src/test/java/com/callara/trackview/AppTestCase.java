/*
 * Base class for tests that drive the app's activities against TrackingServer. Before each test it
 * clears static fields that would keep maps or the progress dialog from an earlier test. It then
 * starts a stub server and points AppConstants.apiRoot and imageHost at its port, and it stops
 * that server after the test. Helpers log a user in over plain HTTP and store the user as the app
 * does. Others launch HomeScreenActivity and wait for its device drawer, or run the Robolectric
 * main looper until callbacks posted from worker threads have arrived.
 */
package com.callara.trackview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.util.AppConstants;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.UserModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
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
        // Statics of the app outlive a test in the same JVM: the maps, which only destroyed views
        // release, and the progress dialog
        for (String[] field : new String[][]{{"app.dashboard.DashboardFragment", "googleMap"}, {"app.util.AppUtils", "progressDialog"},
                {"app.dashboard.GeoFenceFragment", "map"}, {"app.dashboard.GeoFenceMapFragment", "googleMap"}, {"app.dashboard.GeofenceFragment", "map"}}) {
            // If one of these classes or fields is renamed, Class.forName or getDeclaredField
            // throws, and every subclass test fails in setup.
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            // The first null is the instance argument, which is ignored because the fields are
            // static.
            f.set(null, null);
        }
        // start is given 0, and the port actually used is read back through port() for the URLs
        // below.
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
        // The deadline is ten seconds from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs the tasks queued on the main looper, such as Handler posts from
            // network threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                // The short sleep lets background threads progress between passes without
                // busy-looping.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the latest toast to show the string. */
    protected void waitForToast(int text) {
        // The condition compares against the text of the most recent toast only, so an earlier
        // toast with the same text does not count.
        waitFor(() -> context.getString(text).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in on the stub server and stores the user and a language as the app would. */
    protected void storeUser(String userName, String password) throws Exception {
        // Goes to the login API directly, without the app's code. getString and getInt throw if
        // the answer lacks any of the four fields.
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
        // "language" is stored so the launcher skips the picker, and "user_info" is the JSON that
        // screens such as ChangePasswordActivity read back. commit writes synchronously, so both
        // values are there before an activity starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("language", "English").putString("user_info", new Gson().toJson(user)).commit();
    }

    /** Posts a request body to the stub server's API and returns the HTTP status. */
    protected int post(String api, String body) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                AppConstants.apiRoot + "/" + api + "/YOUR_API_TOKEN").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        // getResponseCode sends the body and returns the status without reading the answer.
        return connection.getResponseCode();
    }

    /** Home screen of the stored user, once that many devices are listed in the drawer. */
    protected HomeScreenActivity launchAs(String userName, String password, int count) throws Exception {
        storeUser(userName, password);
        HomeScreenActivity activity = launchHome();
        ListView devices = activity.findViewById(R.id.right_drawer);
        // count comes from the stub server's data for that user.
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == count);
        return activity;
    }

    /** Home screen of the stored demo user, once its three devices are listed. */
    protected HomeScreenActivity launchDemo() throws Exception {
        return launchAs("demo", "demo123", 3);
    }

    /** A port on 127.0.0.1 that nothing listens on. */
    protected static int closedPort() throws java.io.IOException {
        // Binding to port 0 takes a free port. Closing the socket right away leaves nothing
        // listening there, which ApiCallsTest uses for the unreachable case.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /** The stand-in map of the fragment's SupportMapFragment with that id. */
    protected static GoogleMap map(Fragment fragment, int id) {
        // The one-element array lets the lambda store the map it is given.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        // The map is delivered through the main looper, so idling it is what runs the callback.
        // map[0] stays null if it never ran.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Applies all devices of the drawer or popup; the first by name gets its marker. */
    protected static GoogleMap applyAll(HomeScreenActivity activity, android.view.View devices) {
        // Clicks select-all first and then the selected-count label, which applies the selection
        // to the map.
        devices.findViewById(R.id.selectall_check_box).performClick();
        devices.findViewById(R.id.selected_devices).performClick();
        GoogleMap map = map(activity.getDeviceFragment(), R.id.map);
        // Waits until exactly one marker is on the device map.
        waitFor(() -> map.getMarkers().size() == 1);
        return map;
    }

    /**
     * Kept from launchHome so tests can drive the activity's later lifecycle steps.
     */
    protected ActivityController<HomeScreenActivity> controller;

    protected HomeScreenActivity launchHome() {
        // setup takes the activity through create, start and resume, so its views exist and its
        // loading has begun.
        controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        return controller.get();
    }
}
