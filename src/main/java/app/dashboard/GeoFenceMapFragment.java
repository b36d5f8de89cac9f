package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.n;

import com.brickhouse.trackview.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.b_2;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.e_2;
import com.google.android.gms.maps.model.f;
import com.google.android.gms.maps.model.k;
import com.google.android.gms.maps.model.m;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.GeoFenceModel;

import app.helpers.JsonHelper;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The view and the map handle are static, so every instance shares them. A new instance reuses the
 * map an earlier one obtained until removeMapFragment clears it.
 */
public class GeoFenceMapFragment extends androidx.fragment.app.d_2 {

    private static View mapView;
    private String tag = GeoFenceMapFragment.class.getSimpleName();
    private static c_2 googleMap;
    private GeoFenceModel geoFence;
    private Context context;

    /**
     * Set this before the fragment draws. If it is still null at draw time, the
     * no_geofence_to_display message is shown instead.
     */
    void setGeoFence(GeoFenceModel geoFence) {
        this.geoFence = geoFence;
    }

    private void drawPolyline(GeoFenceModel geoFence) {
        List<LatLng> mLatLngs = new ArrayList<>();

        m mPolylineOptions = new m();

        for (int i = 0; i < geoFence.getCoordinates().size(); i++) {
            double lat = geoFence.getCoordinates().get(i).getLatitude();
            double lng = geoFence.getCoordinates().get(i).getLongitude();
            mLatLngs.add(new LatLng(lat, lng));
        }
        mPolylineOptions.a(mLatLngs);
        mPolylineOptions.a(5.0F);
        mPolylineOptions.a(context.getResources().getColor(android.R.color.holo_blue_bright));
        if (geoFence.getCoordinates().size() < 1) {
            AppUtils.showToast(context, context.getString(R.string.no_path));
        }
        googleMap.a();
        googleMap.a(mPolylineOptions);

        googleMap.a(b_2.a(new LatLng(geoFence.getCoordinates().get(0).getLatitude(), geoFence.getCoordinates().get(0).getLongitude()), 12.0F));
    }

    private void drawPolygon(GeoFenceModel geoFence) {
        googleMap.a();
        k polygonOptions = new k();
        // The loop stops before the last coordinate because drawGeoFence sends a fence here only
        // when its last point repeats the first, so that point is not added twice.
        for (int i = 0; i < geoFence.getCoordinates().size() - 1; i++) {
            double lat = geoFence.getCoordinates().get(i).getLatitude();
            double lng = geoFence.getCoordinates().get(i).getLongitude();
            polygonOptions.a(new LatLng(lat, lng));
        }
        polygonOptions.b(v().getColor(android.R.color.black));
        polygonOptions.a(5.0F);
        polygonOptions.a(v().getColor(R.color.color_ff7f50));

        googleMap.a(polygonOptions);
        googleMap.a(b_2.a(new LatLng(geoFence.getCoordinates().get(0).getLatitude(), geoFence.getCoordinates().get(0).getLongitude()), 16.0F));
    }

    private void drawGeoFence(GeoFenceModel geoFence) {
        // Type "c", in any case, is drawn as a circle. Any other type is a polygon when the first
        // and last coordinates are exactly equal, and an open line otherwise. The list needs at
        // least one point, since both ends are read.
        if (geoFence.getGeoFenceType().equalsIgnoreCase("c"))
            drawCircle(geoFence);
        else {
            if (geoFence.getCoordinates().get(0).getLatitude().equals(geoFence.getCoordinates().get(geoFence.getCoordinates().size() - 1).getLatitude())
                    && geoFence.getCoordinates().get(0).getLongitude().equals(geoFence.getCoordinates().get(geoFence.getCoordinates().size() - 1).getLongitude()))
                drawPolygon(geoFence);
            else
                drawPolyline(geoFence);
        }
    }

    private void drawCircle(GeoFenceModel geoFenceModel) {
        googleMap.a();
        // Nothing is drawn when the latitude, longitude or radius is NaN.
        if (!Double.valueOf(geoFenceModel.getLat()).isNaN() && !geoFenceModel.getLog().isNaN() && !geoFenceModel.getRadius().isNaN()) {
            int multiplier;
            // The radius is scaled by 100 in offline mode and by 50 otherwise, so a radius of 2
            // becomes 200 offline and 100 online.
            if (AppConstants.offlineMode)
                multiplier = 100;
            else
                multiplier = 50;
            f circleOptions = new f();
            c_2 mMap=googleMap;
            circleOptions.a(new LatLng(geoFenceModel.getLat(), geoFenceModel.getLog()));
            circleOptions.a(geoFenceModel.getRadius() * multiplier);
            circleOptions.a(v().getColor(R.color.color_ff7f50));
            circleOptions.b(v().getColor(android.R.color.black));
            circleOptions.a(5.0F);
            e_2 circle = mMap.a(circleOptions);
            googleMap.a(b_2.a(new LatLng(geoFenceModel.getLat(), geoFenceModel.getLog()), AppUtils.getZoomForCircle(circle)));
        }
    }

    private void removeMapFragment() {
        if (googleMap != null) {
            SupportMapFragment mapFragment = (SupportMapFragment) j().a(R.id.device_geofence_map1);
            if (mapFragment != null) {
                n ft = j()
                        .a();
                ft.c(mapFragment);
                ft.b();
            }
            // Clearing the shared handle makes the next initMap request a map through the callback
            // instead of drawing at once.
            googleMap = null;
        }
    }

    private void initMap() {
        // Nothing is requested or drawn when AppUtils.checkPlayServices returns false.
        if (AppUtils.checkPlayServices(context)) {
            // With no map yet, drawing waits for the callback. With a map already held, the fence
            // is drawn right away. In both paths drawing happens only when E() returns true.
            if (googleMap == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) j().a(R.id.device_geofence_map1);

                if (mapFragment != null) {
                    mapFragment.a(new com.google.android.gms.maps.e_2() {
                        @Override
                        public void a(c_2 map) {
                            googleMap = map;
                            if (googleMap != null) {
                                // Check if we were successful in obtaining the map.
                                if (E()) {
                                    if (geoFence != null)
                                        drawGeoFence(geoFence);
                                    else
                                        AppUtils.showToast(context, context.getString(R.string.no_geofence_to_display));
                                }
                            }
                            googleMap.d().a(false);
                        }
                    });
                }
            } else {
                if (E()) {
                    if (geoFence != null)
                        drawGeoFence(geoFence);
                    else
                        AppUtils.showToast(context, context.getString(R.string.no_geofence_to_display));
                }
            }
        }
    }

    @Override
    public void N() {
        // In offline mode the map fragment and the shared handle are kept.
        if (!AppConstants.offlineMode) removeMapFragment();
        super.N();
    }

    @Override
    public void Q() {
        super.Q();
        ((HomeScreenActivity) context).savePreference("currentFrag", tag);
        // This only redraws when a map is already held. Otherwise the first draw comes from
        // initMap's callback.
        if (googleMap != null) {
            googleMap.a();
            if (geoFence != null)
                drawGeoFence(geoFence);
            else
                AppUtils.showToast(context, context.getString(R.string.no_geofence_to_display));
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared view may still sit in an earlier container and has to be detached before it
        // is returned again. If inflation throws, that earlier view is what gets returned.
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
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        context = d();
        String currentpo = i().getString("currentItem");
        JsonHelper helper = new JsonHelper();
    }
}
