/*
 * Shows the geofences assigned to one item and lets the user search them and view them on a map.
 * onResume sends the assignment request (code 1), and parseAssignment turns the reply's
 * comma-separated fence names into a filter. The full fence list comes from the "geofenceListData"
 * preference cache or from a list request (code 2), whose reply is cached and filtered the same
 * way. showGeofences puts the result in a fresh adapter. The search field swaps the adapter to
 * filteredGeofences, so item clicks map positions back to geofences. rootView and map are static,
 * shared by every instance, and reset in onDestroyView.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brickhouse.trackview.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.AssignedGeofenceModel;
import com.callara.trackview.models.GeoFenceModel;
import com.callara.trackview.models.UserModel;

import app.adapters.GeoFenceSelectAdapter;
import app.api.ApiCalls;
import app.callbacks.RecyclerTouchListener;
import app.callbacks.ResponseListener;
import app.parse.GeoFenceParser;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the geofences assigned to the item whose id arrives under "ItemId". Tapping a fence draws
 * it on the embedded map in tablet mode and opens it as a new tab otherwise. The search field
 * filters the list by name.
 */
public class GeofenceFragment extends Fragment implements ResponseListener, TextWatcher, View.OnFocusChangeListener, View.OnClickListener, com.google.android.gms.maps.OnMapReadyCallback {
    /**
     * Used as the log tag and saved under "currentFrag" in onResume.
     */
    private String tag = GeofenceFragment.class.getSimpleName();
    private FrameLayout searchLayout;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    private Button clearButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * pullRefresh makes request failures show as toasts and leaves the list in place; filtering is
     * true while the search text is non-empty, which means the adapter holds filteredGeofences.
     */
    private boolean pullRefresh = false, filtering = false;
    private UserModel user;
    /**
     * Built by parseAssignment; filterAssigned reads it, so a fence list can only be filtered
     * after an assignment has been parsed.
     */
    private AssignedGeofenceModel assignedGeofence;
    private EditText searchField;
    private Context context;
    private GeoFenceSelectAdapter adapter;
    /**
     * geofences holds the assigned fences behind the unfiltered list; filteredGeofences is one
     * reused list that is cleared on every text change.
     */
    private ArrayList<GeoFenceModel> geofences, filteredGeofences;
    /**
     * Static, so it outlives this instance; onCreateView detaches a leftover view from its parent
     * before inflating a new one.
     */
    private static View rootView;
    /**
     * Set only by the callback onMapReady(GoogleMap) and reset by removeMap, so initMap registers the callback
     * again only after a reset.
     */
    private static GoogleMap map;
    /**
     * Read from the "ItemId" argument in onCreate and sent with every assignment request.
     */
    private int itemId;
    private Gson gson;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Enable pull-to-refresh only when the list is scrolled to the top
            RecyclerView list = GeofenceFragment.this.recyclerView;
            // True when the list is missing or empty, or when its first visible row is position 0.
            // For example, with rows shown and row 2 first visible, enable is false, so a downward
            // swipe scrolls the list instead of refreshing.
            boolean enable = !(list != null && list.getChildCount() > 0) || layoutManager.findFirstVisibleItemPosition() == 0;
            if (refreshLayout != null)
                refreshLayout.setEnabled(enable);
        }
    };

    /**
     * Marks the load as a pull refresh, so no progress dialog is shown and a failure becomes a
     * toast instead of replacing the list.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pullRefresh = true;
            requestAssignedGeofence();
        }
    };

    private RecyclerTouchListener.OnItemClickListener itemClickListener = new RecyclerTouchListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (adapter != null) {
                // Map the position in the filtered list back to the full list
                if (filtering)
                    position = geofences.indexOf(filteredGeofences.get(position));
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
            if (AppConstants.tabletMode) {
                if (geofences.size() > 0)
                    drawFence(geofences.get(position));
            } else
                openDetail(position);
            if (adapter != null)
                adapter.setSelectedPosition(position);
            // Setting empty text fires onTextChanged, which restores the full list in the adapter
            // and turns filtering off.
            searchField.setText(context.getResources().getString(R.string.empty_str));
            AppUtils.hideKeyboard(context, searchField);
        }
    };

    /**
     * Does nothing until onMapReady has stored a map. Earlier overlays are cleared first, so only
     * one fence is shown at a time.
     */
    private void drawCircle(GeoFenceModel geoFence) {
        if (map != null) {
            map.clear();
            // If latitude, longitude or radius is NaN, the map stays cleared and nothing is drawn.
            if (Double.valueOf(geoFence.getLat()).isNaN() || geoFence.getLon().isNaN() || geoFence.getRadius().isNaN()) {
                return;
            }
            // Scales the stored radius, e.g. radius 2 becomes 100 on a phone or 200 on a tablet.
            int multiplier = 50;
            if (AppConstants.tabletMode)
                multiplier = 100;
            CircleOptions circleOption = new CircleOptions();
            circleOption.center(new LatLng(geoFence.getLat(), geoFence.getLon().doubleValue()));
            circleOption.radius(geoFence.getRadius().doubleValue() * multiplier);
            circleOption.fillColor(getResources().getColor(R.color.map_fill_color));
            circleOption.strokeColor(getResources().getColor(R.color.map_stroke_color));
            circleOption.strokeWidth(5.0F);
            // The drawn circle is kept so that AppUtils.getZoomForCircle can pick a zoom that fits
            // it.
            com.google.android.gms.maps.model.Circle circle = map.addCircle(circleOption);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getLat(), geoFence.getLon().doubleValue())
                    , AppUtils.getZoomForCircle(circle)));
        }
    }

    /**
     * Keeps each fence whose name equals, ignoring case, one of the pieces of the assignment
     * string split on R.string.comma. The order follows allFences. A name must match a piece
     * exactly apart from case. A fence that matches two pieces is added twice.
     */
    private ArrayList<GeoFenceModel> filterAssigned(ArrayList<GeoFenceModel> allFences) {
        ArrayList<GeoFenceModel> filtered = new ArrayList<>();
        String[] assignedFences = assignedGeofence.getAssignedGeoFences().split(context.getResources().getString(R.string.comma));
        for (GeoFenceModel geofence : allFences) {
            for (String fenceName : assignedFences) {
                if (geofence.getGeoFenceName().equalsIgnoreCase(fenceName))
                    filtered.add(geofence);
            }
        }
        return filtered;
    }

    /**
     * Fields missing from the reply default to R.string.empty_str. If no fence list is cached, a
     * list request is sent and handleArrayResponse shows the result; otherwise the cached list is
     * filtered and shown at once.
     */
    private void parseAssignment(JSONObject object) {
        assignedGeofence = new AssignedGeofenceModel();
        assignedGeofence.setItemName(object.optString("ItemName", context.getResources().getString(R.string.empty_str)));
        assignedGeofence.setAssignedGeoFences(object.optString("AssignedGeofences", context.getResources().getString(R.string.empty_str)));
        String objStr = ((HomeScreenActivity) context).getPrefs().getString("geofenceListData", context.getResources().getString(R.string.empty_str));
        if (objStr.isEmpty())
            requestGeofenceList();
        else {
            try {
                // The cached value is first read by Gson as a JSON string, then parsed as the
                // array of fences.
                objStr = gson.fromJson(objStr, String.class);
                JSONArray fenceArray = new JSONArray(objStr);
                ArrayList<GeoFenceModel> allFences = new GeoFenceParser().parseGeoFences(fenceArray);
                allFences = filterAssigned(allFences);
                showGeofences(allFences);
            } catch (JSONException e) {
                Logger.error(tag, e.getMessage());
            }
        }
        // Runs on both branches, including right after a list request has been sent;
        // handleArrayResponse dismisses the dialog again when that reply arrives.
        AppUtils.dismissProgressDialog();
    }

    /**
     * Finds the views, wires the listeners and starts both lists empty, so onTextChanged and item
     * clicks have non-null lists before any reply arrives.
     */
    private void bindViews(View rootView) {
        // The map is set up only in tablet mode, the only mode that draws fences here.
        if (AppConstants.tabletMode)
            initMap();
        emptyText = rootView.findViewById(R.id.devie_geofence_empty_view);
        refreshLayout = rootView.findViewById(R.id.device_geofence_refresh_layout);
        recyclerView = rootView.findViewById(R.id.device_geofence_recycler);
        searchField = rootView.findViewById(R.id.ed_search);
        clearButton = rootView.findViewById(R.id.search_clear);
        searchLayout = rootView.findViewById(R.id.device_search_layout);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        setListeners();
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color, R.color.color_009900, R.color.color_000000);
        geofences = new ArrayList<>();
        filteredGeofences = new ArrayList<>();
        searchField.clearFocus();
    }

    // Circles are drawn as circles, closed coordinate lists as polygons and open ones as paths
    private void drawFence(GeoFenceModel fence) {
        // A non-circle fence without coordinates goes to drawPath, which says there is no path.
        if (fence.getGeoFenceType().equalsIgnoreCase("c"))
            drawCircle(fence);
        else if (!fence.getCoordinates().isEmpty() && (fence.getCoordinates().get(0)).getLatitude().equals((fence.getCoordinates().get(fence.getCoordinates().size() - 1)).getLatitude()) &&
                (fence.getCoordinates().get(0)).getLongitude().equals((fence.getCoordinates().get(fence.getCoordinates().size() - 1)).getLongitude()))
            drawPolygon(fence);
        else
            drawPath(fence);
    }

    /**
     * The parameter shadows the field and replaces it. Each call creates a new adapter with row 0
     * selected, and in tablet mode row 0 is also the fence drawn. An empty list hides the list and
     * the search bar and shows the empty message.
     */
    private void showGeofences(ArrayList<GeoFenceModel> geofences) {
        this.geofences = geofences;
        refreshLayout.setRefreshing(false);
        if (this.geofences.size() > 0) {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new GeoFenceSelectAdapter(context);
            adapter.setGeoFences(geofences);
            adapter.setSelectedPosition(0);
            recyclerView.setAdapter(adapter);
            searchLayout.setVisibility(View.VISIBLE);
            if (AppConstants.tabletMode)
                drawFence(this.geofences.get(0));
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(context.getString(R.string.empty_geofence));
            recyclerView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Draws one polyline through every coordinate in order. With zero coordinates it shows the
     * no-path toast but still clears the map and adds the empty line. Unlike drawCircle, it uses
     * map without a null check.
     */
    private void drawPath(GeoFenceModel geoFence) {
        ArrayList<LatLng> arPoints = new ArrayList<>();
        PolylineOptions polyline = new PolylineOptions();
        for (int i = 0; i < geoFence.getCoordinates().size(); i++) {
            double lat = (geoFence.getCoordinates().get(i)).getLatitude();
            double lon = (geoFence.getCoordinates().get(i)).getLongitude();
            arPoints.add(new LatLng(lat, lon));
        }
        polyline.addAll(arPoints);
        polyline.width(5.0F);
        polyline.color(context.getResources().getColor(android.R.color.holo_blue_bright));
        if (geoFence.getCoordinates().size() < 1) {
            AppUtils.showToast(context, context.getString(R.string.no_path));
        }
        map.clear();
        map.addPolyline(polyline);
        // Centers on the first point, if there is one, at a fixed zoom of 12.
        if (geoFence.getCoordinates().size() > 0) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getCoordinates().get(0).getLatitude()
                    , geoFence.getCoordinates().get(0).getLongitude()), 12));
        }
    }

    /**
     * position indexes geofences, not the filtered list. currentItem is left empty only when
     * latitude, longitude and radius are all NaN; otherwise the fence is serialized with Gson. The
     * model is also handed over directly through setGeoFence. The parent fragment must be a
     * TabHostFragment for the cast to succeed.
     */
    private void openDetail(int position) {
        GeoFenceMapFragment geoFenceMapFragment = new GeoFenceMapFragment();
        GeoFenceModel geoFence = geofences.get(position);
        Bundle args = new Bundle();

        String currentItem = Double.isNaN(geoFence.getLat()) && Double.isNaN(geoFence.getLon())
                && Double.isNaN(geoFence.getRadius()) ? context.getResources().getString(R.string.empty_str) : gson.toJson(geoFence);
        args.putString("currentItem", currentItem);
        geoFenceMapFragment.setArguments(args);
        geoFenceMapFragment.setGeoFence(geoFence);

        ((TabHostFragment) getParentFragment()).addTabFragment(geoFenceMapFragment);
    }

    private void drawPolygon(GeoFenceModel geoFence) {
        map.clear();
        PolygonOptions polygon = new PolygonOptions();
        // Stops before the last coordinate because drawFence sends only closed lists here, where
        // the last point repeats the first. For example, A,B,C,D,A gives the four points A to D,
        // and the polygon closes itself.
        for (int i = 0; i < geoFence.getCoordinates().size() - 1; i++) {
            double lat = (geoFence.getCoordinates().get(i)).getLatitude();
            double lon = (geoFence.getCoordinates().get(i)).getLongitude();
            polygon.add(new LatLng(lat, lon));
        }
        polygon.strokeColor(getResources().getColor(R.color.map_stroke_color));
        polygon.strokeWidth(5.0F);
        polygon.fillColor(getResources().getColor(R.color.map_fill_color));
        // With no points (e.g. a closed list of one coordinate), nothing is drawn and the camera
        // moves to the fence's own lat/lon.
        if (polygon.getPoints() == null || polygon.getPoints().isEmpty())
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getLat(), geoFence.getLon()), 100));
        else {
            map.addPolygon(polygon);
            // Centers on the first coordinate at zoom 16. An empty outline instead falls back to
            // the fence's own lat and lon at zoom 100.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getCoordinates()
                    .get(0).getLatitude(), geoFence.getCoordinates().get(0).getLongitude()), 16));
        }
    }

    /**
     * Uses request code 2, which handleArrayResponse and handleStringResponse switch on. A
     * JSONException is only logged, and the request is still sent.
     */
    private void requestGeofenceList() {
        JSONObject params = new JSONObject();
        try {
            params.put("SecurityToken", user.getSecurityToken());
        } catch (JSONException e) {
            Logger.error(tag, e.getMessage());
        }
        ApiCalls.getApiArray("getGeofenceList", params.toString(), this, context, 2);
    }

    /**
     * Uses request code 1, answered through handleObjectResponse on success and
     * handleStringResponse otherwise.
     */
    private void requestAssignedGeofence() {
        JSONObject params = new JSONObject();
        try {
            params.put("SecurityToken", user.getSecurityToken());
            params.put("ItemId", itemId);
        } catch (JSONException e) {
            Logger.error(tag, e.getMessage());
        }
        // A pull refresh already shows the swipe spinner, so the modal dialog is only used for
        // other loads.
        if (!pullRefresh)
            AppUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        ApiCalls.getApiObject("getAssignedGeofence", params.toString(), this, context, 1);
    }

    /**
     * Must run after the views are found; bindViews calls it right after its findViewById calls.
     */
    private void setListeners() {
        clearButton.setOnClickListener(this);
        searchField.addTextChangedListener(this);
        searchField.setOnFocusChangeListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, itemClickListener));
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Drops the assignment cached by handleObjectResponse, so the failure fallback in
     * handleStringResponse only uses an assignment saved while this fragment was alive. The
     * context must be a HomeScreenActivity.
     */
    @Override
    public void onDestroy() {
        ((HomeScreenActivity) context).removePreference("deviceGeofenceArray");
        super.onDestroy();
    }

    /**
     * Removes the child map fragment with commitAllowingStateLoss, which does not throw if the
     * activity state has already been saved. Setting map to null lets the next initMap register
     * the callback again.
     */
    private void removeMap() {
        if (map != null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.device_geofence_map);
            if (mapFragment != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.remove(mapFragment);
                ft.commitAllowingStateLoss();
            }
            map = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Only tablet mode set up the map, so only tablet mode tears it down.
        if (AppConstants.tabletMode)
            removeMap();
        // Clearing the static view makes the next onCreateView inflate a fresh layout instead of
        // reusing this one.
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Reloads the assignment on every resume and resets pullRefresh first, so the progress dialog
     * is shown and failures fill the empty view.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeScreenActivity) context).savePreference("currentFrag", tag);
        pullRefresh = false;
        requestAssignedGeofence();
    }

    /**
     * Needs Play Services and runs only while no map is stored. The layout must contain the map
     * fragment, or the cast call throws. getMapAsync later hands the map to onMapReady, which
     * stores it for the draw methods.
     */
    private void initMap() {
        if (AppUtils.checkPlayServices(context) && map == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.device_geofence_map))
                    .getMapAsync(this);
            if (map != null) {
                map.getUiSettings().setMapToolbarEnabled(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view left over from an earlier instance may still sit in its old container; it is
        // detached before being replaced.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation throws, the error is logged and bindViews runs only when rootView is
        // non-null.
        try {
            rootView = inflater.inflate(R.layout.fragment_device_geofence, container, false);
        } catch (android.view.InflateException e) {
            Logger.error(tag, e.getMessage());
        }
        if (rootView != null)
            bindViews(rootView);
        return rootView;

    }

    /**
     * Handles failed requests. responseCode 0 is shown as not connected to the internet and 1 as
     * try again later. For code 1 a pull refresh only toasts, while a normal load falls back to
     * the cached assignment or shows the empty view with the message.
     */
    @Override
    public void handleStringResponse(int requestCode, String response, int responseCode) {
        AppUtils.dismissProgressDialog();
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        switch (requestCode) {
            case 1:
                if (pullRefresh) {
                    switch (responseCode) {
                        case 0:
                            AppUtils.showToast(context, context.getResources().getString(R.string.not_connected_to_internet));
                            break;
                        case 1:
                            AppUtils.showToast(context, context.getResources().getString(R.string.please_try_again_later));
                            break;
                        default:
                            break;
                    }
                } else {
                    String obj = ((HomeScreenActivity) context).getPrefs().getString("deviceGeofenceArray", null);
                    if (obj != null) {
                        // The cached assignment is parsed again as if it were a fresh reply, which
                        // also reloads the fence list.
                        JSONObject assignment = gson.fromJson(obj, JSONObject.class);
                        parseAssignment(assignment);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);
                        switch (responseCode) {
                            case 0:
                                emptyText.setText(context.getResources().getString(R.string.not_connected_to_internet));
                                break;
                            case 1:
                                emptyText.setText(context.getResources().getString(R.string.please_try_again_later));
                            // Case 1 runs on into default, which only breaks, so the result is the
                            // same as with a break.
                            default:
                                break;
                        }
                    }
                }
                break;
            // A failed list request always replaces the list with the empty view; this case runs
            // on into default, which only breaks.
            case 2:
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                switch (responseCode) {
                    case 0:
                        emptyText.setText(context.getResources().getString(R.string.not_connected_to_internet));
                        break;
                    case 1:
                        emptyText.setText(context.getResources().getString(R.string.please_try_again_later));
                    default:
                        break;
                }
            default:
                break;
        }
    }

    /**
     * Only the list request (code 2) is handled. The raw array is cached under "geofenceListData"
     * after filtering, so later assignment parses skip the network. Any exception is logged and
     * the list is left unchanged.
     */
    @Override
    public void handleArrayResponse(int requestCode, JSONArray response) {
        switch (requestCode) {
            case 2:
                try {
                    ArrayList<GeoFenceModel> geofences = new GeoFenceParser().parseGeoFences(response);
                    geofences = filterAssigned(geofences);
                    ((HomeScreenActivity) context).savePreference("geofenceListData", response.toString());
                    showGeofences(geofences);
                } catch (Exception e) {
                    Logger.error(tag, "" + e.getMessage());
                }
                break;
            default:
                break;
        }
        AppUtils.dismissProgressDialog();
    }

    /**
     * The assignment is parsed before it is cached under "deviceGeofenceArray", where
     * handleStringResponse reads it back after a failed request.
     */
    @Override
    public void handleObjectResponse(int requestCode, JSONObject response) {
        switch (requestCode) {
            case 1:
                parseAssignment(response);
                ((HomeScreenActivity) context).savePreference("deviceGeofenceArray", response);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Matches the text case-insensitively as a substring of each name. For example, "ar" keeps
     * "Warehouse" and "Park". The adapter is switched between the two lists, and filtering tells
     * item clicks to map positions back.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        filteredGeofences.clear();
        if (charSequence.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            for (GeoFenceModel geofence : geofences) {
                if (geofence.getGeoFenceName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    filteredGeofences.add(geofence);
                }
            }
            filtering = true;
            if (adapter != null)
                adapter.setGeoFences(filteredGeofences);
        } else {
            clearButton.setVisibility(View.GONE);
            if (adapter != null)
                adapter.setGeoFences(geofences);
            filtering = false;
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * The arguments must be present, or getArguments returns null and this throws; a missing
     * "ItemId" reads as 0. The user is read from the "user_info" preference, and its security
     * token goes into every request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        itemId = getArguments().getInt("ItemId");
        String userObj = ((HomeScreenActivity) context).getPrefs().getString("user_info", context.getResources().getString(R.string.empty_str));
        gson = new Gson();
        user = gson.fromJson(userObj, UserModel.class);
    }

    /**
     * Only the clear button is handled; emptying the field restores the full list through
     * onTextChanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_clear:
                searchField.setText(context.getResources().getString(R.string.empty_str));
                break;
        }
    }

    /**
     * Shows the cursor only while the search field has focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        searchField.setCursorVisible(hasFocus);
    }

    /**
     * Stores the map in the static field. It stays there until removeMap clears it, and every draw
     * method uses it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }
}
