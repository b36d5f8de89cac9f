/*
 * Checks the phone's device drawer, the receiver that refetches devices when the network returns,
 * and the log of API request times. The logging tests switch static flags in AppConstants on and
 * reset them in finally blocks, because those fields outlive a test and would otherwise make later
 * tests write to a log file.
 */
package com.callara.trackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.util.AppConstants;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The phone's device drawer, the network-change receiver and the API log file. */
public class DevicesTest extends AppTestCase {

    @Test
    public void searchSelectAllAndApplyFillTheItemStrip() throws Exception {
        HomeScreenActivity activity = launchDemo();
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(Gravity.RIGHT, false);
        // With the drawer open, back closes the drawer instead of finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ListView devices = activity.findViewById(R.id.right_drawer);
        EditText search = activity.findViewById(R.id.ed_search_devices);
        // The filter ignores case: this mixed-case text matches one of the three devices.
        search.setText("tRu");
        assertEquals(1, devices.getAdapter().getCount());
        search.setText("");
        assertEquals(3, devices.getAdapter().getCount());
        activity.findViewById(R.id.selectall_check_box).performClick();
        TextView selected = activity.findViewById(R.id.selected_devices);
        // Select-all updates the counter asynchronously, hence the wait for the formatted count of
        // 3.
        waitFor(() -> context.getString(R.string.selected_devices, 3).equals(selected.getText().toString()));
        // Tapping the counter applies the selection, giving one strip entry per device with the
        // van first.
        selected.performClick();
        LinearLayout strip = activity.findViewById(R.id.ll_geofence_list);
        assertEquals(3, strip.getChildCount());
        assertEquals("Delivery Van", ((TextView) strip.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void networkChangeRefetchesMissingDevices() throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the launch fetches nothing, so the drawer starts empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        storeUser("demo", "demo123");
        AppConstants.loggingEnabled = true;
        try {
            ListView devices = launchHome().findViewById(R.id.right_drawer);
            waitFor(() -> devices.getAdapter() != null);
            assertEquals(0, devices.getAdapter().getCount());
            // Back from the background: one broadcast still fetches once
            controller.pause().stop().restart().resume();
            shadowOf(connectivity).setActiveNetworkInfo(network);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> devices.getAdapter().getCount() == 3);
            // Lets any duplicate request run and reach the log before the requests are counted.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            String log = new String(Files.readAllBytes(Paths.get(AppConstants.logFilePath)), "UTF-8");
            // Counts occurrences by splitting: one request path splits the log into two pieces, so
            // minus one yields 1.
            assertEquals(log, 1, log.split("/devicelist/").length - 1);
        } finally {
            // Reset so that later tests neither log nor read this file.
            AppConstants.loggingEnabled = false;
            AppConstants.logFilePath = "";
        }
    }

    @Test
    public void requestTimesGoToTheLogFile() throws Exception {
        AppConstants.loggingEnabled = true;
        try {
            launchDemo();
            String log = new String(Files.readAllBytes(Paths.get(AppConstants.logFilePath)), "UTF-8");
            // The log names each URL under apiRoot and the time its response took.
            assertTrue(log, log.contains("API_URL:" + AppConstants.apiRoot + "/devicelist/"));
            assertTrue(log, log.contains("TIME_TAKEN_TO_FETCH_RESPONSE:"));
        } finally {
            AppConstants.loggingEnabled = false;
            AppConstants.logFilePath = "";
        }
    }
}
