/*
 * Checks the dialog that opens from the dashboard's marker: the summary tab's item detail, the
 * geofence tab with its list, search, refresh and fence maps, and street view. Phone tests apply
 * devices from the window; tablet tests, run with the large-land qualifiers, apply them from the
 * device popup that devicePopup returns. clickMarker finds the dialog by type among the activity's
 * fragments, and openMarkerInfo also waits for the detail list. On the phone, street view opens
 * its own activity; on the tablet, it is a third tab.
 */
package com.callara.trackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dashboard.MarkerInfoFragment;
import app.util.AppConstants;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.activities.StreetViewActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The dialog of the dashboard's marker: summary, geofence and street view. */
public class MarkerInfoTest extends ScreenTestCase {

    /**
     * The last reported address, expected in every address field checked below.
     */
    private static final String LAST_ADDRESS = "SW Broadway & Main St, Portland, OR";

    /** Clicks the marker and waits for its dialog. */
    private static MarkerInfoFragment clickMarker(HomeScreenActivity activity, GoogleMap map) {
        // Calls the map's marker-click listener directly with the only marker that applyAll left.
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0));
        // A one-element array lets the lambda below hand the found fragment back.
        MarkerInfoFragment[] info = new MarkerInfoFragment[1];
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // The dialog is searched for by type rather than by tag; the last match wins.
                if (fragment instanceof MarkerInfoFragment) info[0] = (MarkerInfoFragment) fragment;
            }
            // The view must exist too, because callers read from it at once.
            return info[0] != null && info[0].getView() != null;
        });
        return info[0];
    }

    /** Applies all devices (Delivery Van first), clicks its marker and waits for the summary's detail. */
    private static MarkerInfoFragment openMarkerInfo(HomeScreenActivity activity, View devices) {
        MarkerInfoFragment info = clickMarker(activity, applyAll(activity, devices));
        // The summary's list gets its adapter only once the item detail has loaded.
        waitFor(() -> ((ListView) info.getView().findViewById(R.id.lv_details)).getAdapter() != null);
        return info;
    }

    /** On the tablet: the stored user's device popup, once the devices are loaded. */
    private View devicePopup(String userName, String password) throws Exception {
        storeUser(userName, password);
        HomeScreenActivity activity = launchHome();
        // The popup is opened only after the device list has been stored in the preferences.
        waitFor(() -> activity.getPrefs().contains("fullDeviceList"));
        activity.findViewById(R.id.devices).performClick();
        // The popup's content holds the device controls that applyAll then works in.
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The geofence tab's fragment, once shown. */
    private Fragment geofenceTab(MarkerInfoFragment info) {
        ((FragmentTabHost) info.getView().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return info.getChildFragmentManager().findFragmentByTag(context.getString(R.string.geofence_small));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The street view's panorama position once it is ready. */
    private static double panoramaLatitude(Fragment streetView) {
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) streetView.getChildFragmentManager()
                .findFragmentById(R.id.street_view_panorama_fragment)).getStreetViewPanoramaAsync(p -> panorama[0] = p);
        shadowOf(Looper.getMainLooper()).idle();
        // If the panorama were not ready after idling, the array would still be null and this line
        // would throw.
        return panorama[0].getLocation().position.latitude;
    }

    @Test
    public void summaryTabShowsTheItemDetail() throws Exception {
        HomeScreenActivity activity = launchDemo();
        View root = openMarkerInfo(activity, activity.getWindow().getDecorView()).getView();
        assertEquals("Delivery Van", text(root, R.id.tv_title));
        ListView details = root.findViewById(R.id.lv_details);
        // Row 5 of the detail list is the direction, row 0 a duration and row 6 the description.
        View direction = details.getAdapter().getView(5, null, details);
        assertEquals(context.getString(R.string.direction), text(direction, R.id.tv_heading));
        assertEquals("North", text(direction, R.id.tv_value));
        assertEquals("00 hrs 00 min", text(details.getAdapter().getView(0, null, details), R.id.tv_value));
        assertEquals("White cargo van, route north", text(details.getAdapter().getView(6, null, details), R.id.tv_value));
        assertEquals(LAST_ADDRESS, text(root, R.id.tv_address));
        assertEquals("03/13/2024", text(root, R.id.tv_date));
        assertEquals("Lat: 45.5152", text(root, R.id.tv_latitude));
        // Tapping the start section shows its view, with the altitude given in feet.
        root.findViewById(R.id.rl_start).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_start).getVisibility());
        assertEquals("Alt: 170.0ft", text(root, R.id.tv_altitude));
    }

    @Test
    public void summaryTabsWaitForTheItemDetail() throws Exception {
        HomeScreenActivity activity = launchDemo();
        GoogleMap map = applyAll(activity, activity.getWindow().getDecorView());
        // Pointing the API at a closed port after applying makes the item detail request fail.
        AppConstants.apiRoot = "http://127.0.0.1:" + closedPort() + "//APIV3";
        View root = clickMarker(activity, map).getView();
        // With no detail loaded, tapping both sections must not throw; the test has no other
        // check.
        root.findViewById(R.id.rl_start).performClick();
        root.findViewById(R.id.rl_last).performClick();
    }

    @Test
    public void geofenceTabListsRefreshesAndShowsFenceMaps() throws Exception {
        HomeScreenActivity activity = launchDemo();
        MarkerInfoFragment info = openMarkerInfo(activity, activity.getWindow().getDecorView());
        Fragment host = geofenceTab(info);
        RecyclerView list = host.getView().findViewById(R.id.device_geofence_recycler);
        // The van has three fences; the second is checked by name.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Downtown Zone", text(list.getChildAt(1), R.id.device_geofence_name));
        ((TextView) host.getView().findViewById(R.id.ed_search)).setText("route");
        // The search filters the adapter down to the one matching fence.
        assertEquals(1, list.getAdapter().getItemCount());
        ((TextView) host.getView().findViewById(R.id.ed_search)).setText("");
        SwipeRefreshLayout refresh = host.getView().findViewById(R.id.device_geofence_refresh_layout);
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());

        // The first fence is a circle, drawn on a child map fragment.
        tap(list, 0);
        waitFor(() -> host.getChildFragmentManager().findFragmentByTag("GeoFenceMapFragment") != null);
        GoogleMap map = map(host.getChildFragmentManager().findFragmentByTag("GeoFenceMapFragment"), R.id.device_geofence_map1);
        assertEquals(45.5231, map.getCircles().get(0).getCenter().latitude, 0);
        // Back from the fence map goes to the list, back from the list closes the dialog
        info.getView().findViewById(R.id.back).performClick();
        waitFor(() -> host.getChildFragmentManager().findFragmentByTag("GeoFenceMapFragment") == null);
        // The list's view is rebuilt after back, so it is looked up again instead of reusing the
        // old RecyclerView.
        RecyclerView again = host.getView().findViewById(R.id.device_geofence_recycler);
        waitFor(() -> again.getChildCount() == 3);
        tap(again, 1);
        waitFor(() -> host.getChildFragmentManager().findFragmentByTag("GeoFenceMapFragment") != null);
        map = map(host.getChildFragmentManager().findFragmentByTag("GeoFenceMapFragment"), R.id.device_geofence_map1);
        // The second fence's closed outline is a polygon of four points.
        assertEquals(4, map.getPolygons().get(0).getPoints().size());
        info.getView().findViewById(R.id.back).performClick();
        waitFor(() -> host.getChildFragmentManager().findFragmentByTag("GeoFenceMapFragment") == null);
        info.getView().findViewById(R.id.back).performClick();
        waitFor(() -> !info.isAdded());
    }

    @Test
    public void geofenceSearchOfADeviceWithoutFences() throws Exception {
        HomeScreenActivity activity = launchDemo();
        GoogleMap map = applyAll(activity, activity.getWindow().getDecorView());
        ((LinearLayout) activity.findViewById(R.id.ll_geofence_list)).getChildAt(2).performClick(); // Trailer 7
        View tab = geofenceTab(clickMarker(activity, map)).getView();
        waitFor(() -> tab.findViewById(R.id.devie_geofence_empty_view).getVisibility() == View.VISIBLE);
        ((TextView) tab.findViewById(R.id.ed_search)).setText("route");
    }

    @Test
    @Config(qualifiers = "large-land")
    public void fenceWithoutPointsOnTheTabletSaysThereIsNoPath() throws Exception {
        // The fleet account's devices come from the tablet's popup.
        View devices = devicePopup("fleet", "fleet123");
        // controller.get() is the home screen that devicePopup launched.
        geofenceTab(openMarkerInfo(controller.get(), devices));
        waitForToast(R.string.no_path); // Planned Route, first by name, has no points
    }

    @Test
    public void streetViewOpensItsOwnScreenOnThePhone() throws Exception {
        HomeScreenActivity activity = launchDemo();
        // On the phone the title starts a separate street view screen.
        openMarkerInfo(activity, activity.getWindow().getDecorView()).getView().findViewById(R.id.item_title).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), intent.getComponent().getClassName());
        // Recreating the activity must not add the street view fragment a second time: the back
        // stack still holds one entry.
        StreetViewActivity streetView = Robolectric.buildActivity(StreetViewActivity.class, intent).setup().recreate().get();
        assertEquals(1, streetView.getSupportFragmentManager().getBackStackEntryCount());
        // Two seconds of looper time let delayed work fill in the address and the panorama.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LAST_ADDRESS, text(streetView.getWindow().getDecorView(), R.id.tv_address));
        assertEquals(45.5152, panoramaLatitude(streetView.getSupportFragmentManager().findFragmentById(R.id.tabfragmentframe)), 0);
        streetView.findViewById(R.id.iv_close).performClick();
        assertTrue(streetView.isFinishing());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void streetViewIsATabOnTheTablet() throws Exception {
        View devices = devicePopup("demo", "demo123");
        HomeScreenActivity activity = controller.get();
        MarkerInfoFragment info = openMarkerInfo(activity, devices);
        View root = info.getView();
        assertEquals(LAST_ADDRESS, text(root, R.id.tv_address_start));
        FragmentTabHost tabs = root.findViewById(android.R.id.tabhost);
        // The tablet's dialog has three tabs, and the third is street view.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment streetView = info.getChildFragmentManager().findFragmentByTag(context.getString(R.string.street_view_small));
        assertEquals(LAST_ADDRESS, text(streetView.getView(), R.id.tv_address));
        assertEquals(45.5152, panoramaLatitude(streetView), 0);
        // On the tablet the title closes the dialog and starts no activity.
        root.findViewById(R.id.item_title).performClick();
        waitFor(() -> !info.isAdded());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
