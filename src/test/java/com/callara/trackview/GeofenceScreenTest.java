/*
 * Checks the geofence screen opened from the menu: the user's fences, the search filter, pull to
 * refresh, and a picked fence drawn on the map as a polygon, path or circle. The menu, pull, tap
 * and map helpers come from ScreenTestCase. The last test leaves the screen before the network
 * returns and checks that nothing was loaded for it.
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
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;

/** The geofence screen of the menu: the user's fences, search, refresh, and a fence on the map. */
public class GeofenceScreenTest extends ScreenTestCase {

    @Test
    public void listSearchAndFenceOnTheMap() throws Exception {
        HomeScreenActivity activity = launchDemo();
        menu(activity, 2);
        RecyclerView list = activity.findViewById(R.id.rclr_geofence);
        // The demo account has four fences; the adapter is set once they arrive.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        ((EditText) activity.findViewById(R.id.ed_search)).setText("ZONE");
        waitFor(() -> list.getChildCount() == 1);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.activity_main_swipe_refresh_layout);
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        // Refreshing keeps the filter: there is still one item.
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list, 0);
        // The map type and the strip wait for the map
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.tv_map).performClick();
        LinearLayout strip = activity.findViewById(R.id.ll_geofence_list);
        // The strip lists all four fences, whatever the search filter shows.
        assertEquals(4, strip.getChildCount());
        strip.getChildAt(2).performClick();
        Fragment fence = activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        GoogleMap map = map(fence, R.id.map_geofence);
        // Downtown Zone: its closed list of five corners is a polygon of four
        assertEquals(4, map.getPolygons().get(0).getPoints().size());

        strip.getChildAt(3).performClick();
        // The fourth fence is a path: a polyline replaces the polygon.
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        assertTrue(map.getPolygons().isEmpty());

        activity.findViewById(R.id.rl_search_btn).performClick();
        AutoCompleteTextView search = activity.findViewById(R.id.tv_search);
        search.setText("dep");
        assertEquals(1, search.getAdapter().getCount());
        // Robolectric's ListPopupWindow shows no drop-down: the pick goes to the field's listener
        search.getOnItemClickListener().onItemClick(null, search.getAdapter().getView(0, null, null), 0, 0);
        assertEquals(45.5231, map.getCircles().get(0).getCenter().latitude, 0);
        // Picking the suggestion draws its circle and removes the earlier path.
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void fenceWithoutPointsSaysThereIsNoPath() throws Exception {
        HomeScreenActivity activity = launchAs("fleet", "fleet123", 2);
        menu(activity, 2);
        RecyclerView list = activity.findViewById(R.id.rclr_geofence);
        // This account has two fences, and the first has no points.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        tap(list, 0); // Planned Route
        waitForToast(R.string.no_path);
    }

    @Test
    public void aLeftGeofenceScreenIsNotReloaded() throws Exception {
        HomeScreenActivity activity = launchDemo();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Cuts off the network before the screen opens, so its list cannot load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu(activity, 2);
        ((EditText) activity.findViewById(R.id.ed_search)).setText("zone"); // no list yet
        // Leaves for another menu entry before the network comes back.
        menu(activity, 1);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives a reload started by the broadcast time to finish before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No fence list was stored, which shows the broadcast did not reload the screen that was
        // left.
        assertFalse(activity.getPrefs().contains("geofenceListData"));
    }
}
