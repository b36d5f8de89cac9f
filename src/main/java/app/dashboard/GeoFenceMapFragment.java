/*
 * Displays one geofence on a Google map, clearing the map and drawing the fence as a circle, a
 * closed polygon or an open polyline. The fence comes from setGeoFence and is drawn once the map
 * handle is available, either from the async map callback or directly in initMap and onResume. The
 * inflated view and the map handle are static, so they are shared by every instance. onCreateView
 * detaches the old view from its parent before inflating again, and onDestroyView drops the map
 * fragment and handle except in tablet mode. Without a fence set, each draw attempt shows a "no
 * geofence" toast instead.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.brickhouse.trackview.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.GeoFenceModel;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceMapFragment extends androidx.fragment.app.Fragment {

    /**
     * Static, so it outlives this fragment's view and is reused or replaced by the next
     * onCreateView.
     */
    private static View mapView;
    private String tag = GeoFenceMapFragment.class.getSimpleName();
    /**
     * Static map handle, where null means initMap must request the map asynchronously.
     */
    private static GoogleMap googleMap;
    private GeoFenceModel geoFence;
    private Context context;

    /**
     * Stored only, and drawn at the next map-ready callback, initMap call or resume.
     */
    void setGeoFence(GeoFenceModel geoFence) {
        this.geoFence = geoFence;
    }

    /**
     * Each coordinate becomes one LatLng in a 5-pixel blue line. With no coordinates it shows a
     * toast but still clears the map and adds the empty line. The camera moves to the first point
     * at zoom 12 only when one exists.
     */
    private void drawPolyline(GeoFenceModel geoFence) {
        List<LatLng> points = new ArrayList<>();

        PolylineOptions polylineOptions = new PolylineOptions();

        for (int i = 0; i < geoFence.getCoordinates().size(); i++) {
            double lat = geoFence.getCoordinates().get(i).getLatitude();
            double lng = geoFence.getCoordinates().get(i).getLongitude();
            points.add(new LatLng(lat, lng));
        }
        polylineOptions.addAll(points);
        polylineOptions.width(5.0F);
        polylineOptions.color(context.getResources().getColor(android.R.color.holo_blue_bright));
        if (geoFence.getCoordinates().size() < 1) {
            AppUtils.showToast(context, context.getString(R.string.no_path));
        }
        googleMap.clear();
        googleMap.addPolyline(polylineOptions);

        if (geoFence.getCoordinates().size() > 0) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getCoordinates().get(0).getLatitude(), geoFence.getCoordinates().get(0).getLongitude()), 12.0F));
        }
    }

    private void drawPolygon(GeoFenceModel geoFence) {
        googleMap.clear();
        PolygonOptions polygonOptions = new PolygonOptions();
        // Stops before the last coordinate because this path is chosen only when the last point
        // repeats the first, so five coordinates with the fifth equal to the first give a
        // four-vertex ring.
        for (int i = 0; i < geoFence.getCoordinates().size() - 1; i++) {
            double lat = geoFence.getCoordinates().get(i).getLatitude();
            double lng = geoFence.getCoordinates().get(i).getLongitude();
            polygonOptions.add(new LatLng(lat, lng));
        }
        polygonOptions.strokeColor(getResources().getColor(android.R.color.black));
        polygonOptions.strokeWidth(5.0F);
        polygonOptions.fillColor(getResources().getColor(R.color.color_ff7f50));

        googleMap.addPolygon(polygonOptions);
        // The list is non-empty here, since drawGeoFence checks that before choosing a polygon.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getCoordinates().get(0).getLatitude(), geoFence.getCoordinates().get(0).getLongitude()), 16.0F));
    }

    private void drawGeoFence(GeoFenceModel geoFence) {
        // Type "c", in any case, is drawn as a circle. Any other type is a polygon when the first
        // and last coordinates are exactly equal, and an open line otherwise, which is also where a
        // fence without points goes.
        if (geoFence.getGeoFenceType().equalsIgnoreCase("c"))
            drawCircle(geoFence);
        else {
            // Latitudes and longitudes are compared with equals, so the closing point must match
            // exactly.
            if (!geoFence.getCoordinates().isEmpty() && geoFence.getCoordinates().get(0).getLatitude().equals(geoFence.getCoordinates().get(geoFence.getCoordinates().size() - 1).getLatitude())
                    && geoFence.getCoordinates().get(0).getLongitude().equals(geoFence.getCoordinates().get(geoFence.getCoordinates().size() - 1).getLongitude()))
                drawPolygon(geoFence);
            else
                drawPolyline(geoFence);
        }
    }

    /**
     * Clears the map and draws only when latitude, longitude and radius are all non-NaN, otherwise
     * the map is left empty.
     */
    private void drawCircle(GeoFenceModel geoFenceModel) {
        googleMap.clear();
        if (!Double.valueOf(geoFenceModel.getLat()).isNaN() && !geoFenceModel.getLon().isNaN() && !geoFenceModel.getRadius().isNaN()) {
            int multiplier;
            // The radius is scaled by 100 in tablet mode and by 50 otherwise, so a radius of 2
            // becomes 200 on a tablet and 100 on a phone.
            if (AppConstants.tabletMode)
                multiplier = 100;
            else
                multiplier = 50;
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(geoFenceModel.getLat(), geoFenceModel.getLon()));
            circleOptions.radius(geoFenceModel.getRadius() * multiplier);
            circleOptions.fillColor(getResources().getColor(R.color.color_ff7f50));
            circleOptions.strokeColor(getResources().getColor(android.R.color.black));
            circleOptions.strokeWidth(5.0F);
            // The added circle is kept so the zoom can be derived from it.
            Circle circle = googleMap.addCircle(circleOptions);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFenceModel.getLat(), geoFenceModel.getLon()), AppUtils.getZoomForCircle(circle)));
        }
    }

    /**
     * Does nothing when no handle is held. Otherwise it removes the child map fragment and nulls
     * the shared handle, so the next initMap fetches the map again.
     */
    private void removeMapFragment() {
        if (googleMap != null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.device_geofence_map1);
            if (mapFragment != null) {
                FragmentTransaction ft = getChildFragmentManager()
                        .beginTransaction();
                ft.remove(mapFragment);
                // Lets the removal go through even after the fragment's state has been saved.
                ft.commitAllowingStateLoss();
            }
            googleMap = null;
        }
    }

    private void initMap() {
        // Nothing is drawn when this check fails.
        if (AppUtils.checkPlayServices(context)) {
            // With no map yet, drawing waits for the callback. With a map already held, the fence
            // is drawn right away. In both paths drawing happens only when isAdded() returns true.
            if (googleMap == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.device_geofence_map1);

                if (mapFragment != null) {
                    mapFragment.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            // Stored in the static handle so onResume and later initMap calls can
                            // draw without waiting.
                            googleMap = map;
                            if (googleMap != null) {
                                // Check if we were successful in obtaining the map.
                                if (isAdded()) {
                                    if (geoFence != null)
                                        drawGeoFence(geoFence);
                                    else
                                        AppUtils.showToast(context, context.getString(R.string.no_geofence_to_display));
                                }
                            }
                            // The map toolbar is disabled whether or not the fence was drawn.
                            googleMap.getUiSettings().setMapToolbarEnabled(false);
                        }
                    });
                }
            } else {
                if (isAdded()) {
                    if (geoFence != null)
                        drawGeoFence(geoFence);
                    else
                        AppUtils.showToast(context, context.getString(R.string.no_geofence_to_display));
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // In tablet mode the map fragment and the shared handle are kept.
        if (!AppConstants.tabletMode) removeMapFragment();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeScreenActivity) context).savePreference("currentFrag", tag);
        // Redraws only when a map is already held. A first-time map is drawn by the initMap
        // callback instead.
        if (googleMap != null) {
            googleMap.clear();
            if (geoFence != null)
                drawGeoFence(geoFence);
            else
                AppUtils.showToast(context, context.getString(R.string.no_geofence_to_display));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared view may still be attached to an earlier container and is detached first.
        if (mapView != null) {
            ViewGroup parent = (ViewGroup) mapView.getParent();
            if (parent != null)
                parent.removeView(mapView);
        }
        try {
            mapView = inflater.inflate(R.layout.fragment_device_geofence_map, container, false);
        } catch (InflateException e) {
            Logger.verbose(tag, "" + e.getMessage());
        }
        initMap();
        return mapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context is the activity, used for toasts, colours, Play Services checks and preferences.
        context = getActivity();
        String currentItem = getArguments().getString("currentItem");
    }
}
