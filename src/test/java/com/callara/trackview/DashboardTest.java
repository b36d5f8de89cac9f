/*
 * Checks the dashboard after all devices are applied: the selected device's marker, map types,
 * refresh, and the breadcrumb mode with its date range and trail. A showDashboard overload must
 * run first, because it stores the activity and the map returned by applyAll in the fields that
 * every helper and assertion reads. Breadcrumb tests enter the mode through showBreadcrumbs and
 * change the range with pick. Several tests cycle the controller through pause, save, stop, start
 * and resume to check what a rebuilt map shows.
 */
package com.callara.trackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppConstants;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.ItemListModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The dashboard with all of demo's devices applied: markers, map type, refresh and breadcrumbs. */
public class DashboardTest extends AppTestCase {

    /**
     * Null until showDashboard sets them.
     */
    private HomeScreenActivity activity;
    private GoogleMap map;

    /** Applies all devices; the first by name, Delivery Van, gets its marker. */
    private void showDashboard() throws Exception {
        showDashboard(launchDemo());
    }

    /** Applies all devices of the home screen; the first by name gets its marker. */
    private void showDashboard(HomeScreenActivity home) {
        activity = home;
        // The map that applyAll returns is the one every marker, polyline and map-type check
        // reads.
        map = applyAll(home, home.getWindow().getDecorView());
    }

    /** Types into the search field and picks its first suggestion (Robolectric shows no drop-down). */
    private void pickSuggestion(String text) {
        AutoCompleteTextView search = activity.findViewById(R.id.tv_search);
        search.setText(text);
        // Calls the listener directly with the view built for row 0, so the typed text must leave
        // at least one suggestion.
        search.getOnItemClickListener().onItemClick(null, search.getAdapter().getView(0, null, null), 0, 0);
    }

    private void assertMarkerAt(double latitude, double longitude) {
        // Markers appear asynchronously, so this waits for exactly one; a tolerance of 1e-9
        // degrees means the coordinates must match to nine decimals.
        waitFor(() -> map.getMarkers().size() == 1);
        LatLng position = map.getMarkers().get(0).getPosition();
        assertEquals(latitude, position.latitude, 1e-9);
        assertEquals(longitude, position.longitude, 1e-9);
    }

    @Test
    public void selectedDeviceMarkerAndMapType() throws Exception {
        showDashboard();
        assertMarkerAt(45.5152, -122.6784); // pin image
        LinearLayout strip = activity.findViewById(R.id.ll_geofence_list);
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(1).performClick(); // Service Truck: item image only
        // A lone old marker would already satisfy assertMarkerAt's wait, so this also waits for
        // the latitude to move off the van's 45.5152.
        waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().latitude != 45.5152);
        assertMarkerAt(45.52, -122.69);
        strip.getChildAt(2).performClick(); // Trailer 7: default pin
        assertMarkerAt(45.5985, -122.687);
        activity.findViewById(R.id.tv_satellite).performClick();
        // The satellite button selects hybrid, not plain satellite.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        activity.findViewById(R.id.tv_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void markerImageThatCannotLoadGetsTheDefaultPin() throws Exception {
        // Nothing listens on the closed port, so the marker image fails to load, and the default
        // pin must still be placed at the van's position.
        AppConstants.imageHost = "http://127.0.0.1:" + closedPort() + "/";
        showDashboard();
        assertMarkerAt(45.5152, -122.6784);
    }

    @Test
    public void refreshWithoutNewPositionSaysUpToDate() throws Exception {
        showDashboard();
        // The strip child's tag is the model that the dashboard compares a refresh against.
        ItemListModel van = (ItemListModel) ((LinearLayout) activity.findViewById(R.id.ll_geofence_list)).getChildAt(0).getTag();
        van.setLastReported("2024-03-12T00:00:00"); // the van has reported since
        activity.findViewById(R.id.iv_refresh).performClick();
        // The first refresh replaced the earlier time; the second one then finds nothing newer.
        waitFor(() -> !"2024-03-12T00:00:00".equals(van.getLastReported()));
        activity.findViewById(R.id.iv_refresh).performClick();
        waitForToast(R.string.location_uptodate);
    }

    @Test
    public void deviceWithoutPositionGetsNoMarker() throws Exception {
        showDashboard(launchAs("fleet", "fleet123", 2)); // Courier Bike gets the marker
        pickSuggestion("park");
        waitForToast(R.string.no_position_avaliable);
        assertTrue(map.getMarkers().isEmpty());
        // A restart must not bring back a marker for a device without a position.
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty());
        activity.findViewById(R.id.iv_refresh).performClick();
        waitForToast(R.string.location_uptodate);
    }

    /** Switches to breadcrumbs through the arrow's popup; the default range (yesterday to today) has no positions. */
    private void showBreadcrumbs() throws Exception {
        showDashboard();
        activity.findViewById(R.id.iv_left_arrow).performClick();
        // The arrow's popup is found through the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.breadcrumb).performClick();
        // This toast marks the empty default range as loaded before any pick.
        waitForToast(R.string.position_history_not_found);
    }

    /** Opens the date picker of the start or end date and picks a day (month zero-based). */
    private void pick(int dateLayout, int year, int month, int day) {
        activity.findViewById(dateLayout).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(DatePickerDialog.class.getName()) != null);
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag(DatePickerDialog.class.getName());
        // Sets the day on the dialog instead of tapping the calendar; month 2 is the third month.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Waiting for the dismissal keeps the next pick from finding this closing dialog by its
        // tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(DatePickerDialog.class.getName()) == null);
    }

    @Test
    public void breadcrumbsDrawTheTrailOfThePickedRange() throws Exception {
        showBreadcrumbs();
        pick(R.id.left_date_layout, 2024, 2, 11);
        // An earlier start brings six positions into range: one trail of six points and six
        // markers.
        waitFor(() -> map.getPolylines().size() == 1 && map.getMarkers().size() == 6);
        assertEquals(6, map.getPolylines().get(0).getPoints().size());
        pick(R.id.right_date_layout, 2024, 2, 12);
        // The earlier end drops one position, leaving five points.
        waitFor(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 5);
        assertEquals("03/12/2024", ((TextView) activity.findViewById(R.id.end_date)).getText().toString());
    }

    @Test
    public void backFromBreadcrumbsShowsTheStoredDevice() throws Exception {
        showBreadcrumbs(); // stores Delivery Van for back
        pickSuggestion("serv");
        waitForToast(R.string.position_history_not_found);
        // Back leaves breadcrumbs and shows the van stored on entering them.
        activity.onBackPressed();
        assertMarkerAt(45.5152, -122.6784);
    }

    @Test
    public void aLoadedTrailIsDrawnAgainWhenTheMapIsRebuilt() throws Exception {
        showBreadcrumbs();
        pick(R.id.left_date_layout, 2024, 2, 11);
        waitFor(() -> map.getPolylines().size() == 1);
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        // Because the map is cleared while stopped, a polyline after resume can only come from
        // redrawing the loaded trail.
        map.clear();
        controller.start().resume();
        waitFor(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 6);
    }

    @Test
    public void breadcrumbsWithoutATrailShowNoMarkerWhenTheMapIsRebuilt() throws Exception {
        showBreadcrumbs();
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        controller.start().resume();
        // waitFor cannot wait for an absence, so a fixed sleep lets background work post its
        // results before the looper runs them.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void startAfterEndLoadsNothing() throws Exception {
        showBreadcrumbs();
        pick(R.id.left_date_layout, 2024, 2, 11);
        pick(R.id.right_date_layout, 2024, 2, 12);
        waitFor(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 5);
        Polyline trail = map.getPolylines().get(0);
        // A start after the end is refused: the toast shows, the start field keeps its date, and
        // assertSame proves the drawn polyline was not replaced.
        pick(R.id.left_date_layout, 2024, 2, 13);
        waitForToast(R.string.start_date_should_be_greater);
        assertEquals("03/11/2024", ((TextView) activity.findViewById(R.id.start_date)).getText().toString());
        assertSame(trail, map.getPolylines().get(0));
        pick(R.id.right_date_layout, 2024, 2, 13); // the next load keeps the shown start
        waitFor(() -> map.getPolylines().get(0).getPoints().size() == 6);
        assertEquals("03/11/2024", ((TextView) activity.findViewById(R.id.start_date)).getText().toString());
    }
}
